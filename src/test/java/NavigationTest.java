/*
 * Drives a freshly started canvas from the party screen into each screen by simulated key presses,
 * then checks canvas fields and single pixels of painted frames. Every test gets its own canvas
 * from started(), while all of them share the one MIDlet that GameTestBase launches. The last test
 * quits that MIDlet and then relaunches the host, so any test run after it still has a MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class NavigationTest extends GameTestBase {
    /**
     * Highlight colour sampled at whichever row or slot should hold the focus.
     */
    static final int YELLOW = 0xF8FF77;

    @Test
    public void partyMenuWrapsAndOpensEveryScreen() throws Exception {
        GameCanvas canvas = started();
        // UP from the top row wraps to the bottom row, lit at y 286, and DOWN from there wraps
        // back to the top row at y 46.
        press(canvas, Canvas.UP);
        assertEquals(YELLOW, rgb(paint(canvas, 1), 200, 286));
        press(canvas, Canvas.DOWN);
        assertEquals(YELLOW, rgb(paint(canvas, 1), 200, 46));
        // The state each party row opens, from top to bottom. After each screen, BACK returns to
        // state 2 and DOWN moves to the next row, so loop pass i opens screens[i].
        int[] screens = {3, 4, 5, 6, 11, 31, 32, 33, 34};
        for (int row = 0; row < 9; row++) {
            press(canvas, Canvas.FIRE);
            assertEquals(screens[row], canvas.state);
            // Two frames are painted so that each screen's paint runs before the test leaves it.
            paint(canvas, 2);
            press(canvas, BACK, Canvas.DOWN);
            assertEquals(2, canvas.state);
        }
    }

    @Test
    public void detailPagesThroughTheMembers() throws Exception {
        GameCanvas canvas = started();
        press(canvas, Canvas.FIRE);
        // the EXP gauge: 32 px for the first member, 20 px for the second
        assertEquals(0x2B8400, rgb(paint(canvas, 1), 190, 144));
        press(canvas, Canvas.RIGHT);
        // Paging wraps at both ends: two RIGHT presses come back to member 0, and LEFT from member
        // 0 goes to member 1.
        assertEquals(0, rgb(paint(canvas, 1), 190, 144));
        press(canvas, Canvas.RIGHT);
        assertEquals(0, canvas.selectedIndex);
        press(canvas, Canvas.LEFT);
        assertEquals(1, canvas.selectedIndex);
    }

    @Test
    public void equipmentFocusFollowsTheSlotLayout() throws Exception {
        GameCanvas canvas = started();
        // The second party row opens state 4. DOWN, RIGHT, RIGHT puts the focus on slot 4, but one
        // more RIGHT gives slot 2, so the slot numbers do not follow screen order.
        press(canvas, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT);
        assertEquals(4, canvas.subSelect);
        assertEquals(YELLOW, rgb(paint(canvas, 1), 184, 90));
        press(canvas, Canvas.RIGHT);
        assertEquals(2, canvas.subSelect);
        press(canvas, Canvas.DOWN, Canvas.DOWN);
        assertEquals(0, canvas.subSelect);
        press(canvas, Canvas.UP, Canvas.LEFT);
        assertEquals(6, canvas.subSelect);
        // KEY_NUM3 steps the member while the equipment screen is open: 0 becomes 1, and a second
        // press gives 0 again.
        press(canvas, Canvas.KEY_NUM3);
        assertEquals(1, canvas.selectedIndex);
        press(canvas, Canvas.KEY_NUM3);
        assertEquals(0, canvas.selectedIndex);
    }

    @Test
    public void tabsWrapBothWays() throws Exception {
        GameCanvas canvas = started();
        // The third row opens the tab screen, and LEFT from tab 0 wraps to the last tab, 3.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.LEFT);
        assertEquals(3, canvas.activeTab);
        assertEquals(0xF8E0A0, rgb(paint(canvas, 1), 151, 30));
        press(canvas, Canvas.KEY_NUM3, Canvas.RIGHT);
        assertEquals(1, canvas.activeTab);
        // From tab 1, KEY_NUM1 selects tab 0.
        press(canvas, Canvas.KEY_NUM1);
        assertEquals(0, canvas.activeTab);
    }

    @Test
    public void selectionMovesTheRowAndTheMember() throws Exception {
        GameCanvas canvas = started();
        // Six UP presses from row 0 over nine rows go 8, 7, 6, 5, 4, 3, so FIRE opens screens[3],
        // which is 6.
        press(canvas, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(6, canvas.state);
        press(canvas, Canvas.DOWN);
        assertEquals(YELLOW, rgb(paint(canvas, 1), 12, 96));
        press(canvas, Canvas.UP, Canvas.UP);
        assertEquals(3, canvas.subSelect);
        press(canvas, Canvas.LEFT);
        // LEFT changes the member while subSelect keeps the row.
        assertEquals(1, canvas.selectedIndex);
    }

    @Test
    public void combineChoosesASlotAndStepsItsItem() throws Exception {
        GameCanvas canvas = started();
        // Five UP presses reach row 4, which opens state 11. The test then presses RIGHT at once.
        press(canvas, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.RIGHT);
        assertEquals(11, canvas.state);
        assertEquals(YELLOW, rgb(paint(canvas, 1), 149, 58));
        press(canvas, Canvas.DOWN);
        // DOWN sets the second compared id to 0, and two UP presses from there give 4.
        assertEquals(0, canvas.compareIds[1]);
        press(canvas, Canvas.UP, Canvas.UP);
        assertEquals(4, canvas.compareIds[1]);
    }

    @Test
    public void listSlidesInScrollsAndGrowsTheSelectedRow() throws Exception {
        GameCanvas canvas = started();
        // Four UP presses reach row 5, which opens the list screen, state 31.
        press(canvas, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(31, canvas.state);
        paint(canvas, 1);
        // One frame after opening, the list is still offset 120 px, and twenty more frames let it
        // settle.
        assertEquals(120, canvas.scrollOffset);
        paint(canvas, 20);
        for (int i = 0; i < 6; i++) {
            press(canvas, Canvas.DOWN);
        }
        // Six DOWN presses select entry 5 on row 3, so the list has scrolled until entry 2 is the
        // top row.
        assertEquals(5, canvas.selectedEntry);
        assertEquals(3, canvas.selectedListRow);
        Image growing = paint(canvas, 1);
        // One frame after the move, the selected row has grown by 8 px.
        assertEquals(8, canvas.rowExpansion);
        // row 3 is lit at y 141; its bar shows once the row is fully open
        assertEquals(YELLOW, rgb(growing, 5, 150));
        // The same pixel changes between 5 and 25 more frames as the row finishes opening.
        assertEquals(0xC4AC88, rgb(paint(canvas, 5), 11, 185));
        assertEquals(0x453119, rgb(paint(canvas, 20), 11, 185));
    }

    @Test
    public void pagesShowPortraitsThenFigures() throws Exception {
        GameCanvas canvas = started();
        // Three UP presses reach row 6 (state 32). After BACK, DOWN reaches row 7 (state 33),
        // whose first frame shows a different colour at the same spot.
        press(canvas, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(0x8899AA, rgb(paint(canvas, 1), 40, 100));
        assertEquals(0x82623C, rgb(paint(canvas, 1), 33, 142));
        press(canvas, BACK, Canvas.DOWN, Canvas.FIRE);
        assertEquals(0x99AA88, rgb(paint(canvas, 1), 40, 100));
    }

    @Test
    public void menuMovesItsRowsReturnsAndQuits() throws Exception {
        GameCanvas canvas = started();
        // One UP press reaches the last row, which opens state 34.
        press(canvas, Canvas.UP, Canvas.FIRE);
        assertEquals(34, canvas.state);
        assertEquals(0xE8DCC0, rgb(paint(canvas, 1), 73, 186));
        press(canvas, Canvas.DOWN, Canvas.RIGHT);
        Image menu = paint(canvas, 1);
        // After DOWN and RIGHT, the pixel that was light is now the background colour, and the
        // highlight moves to x 180.
        assertEquals(0xC4AC88, rgb(menu, 73, 186));
        assertEquals(YELLOW, rgb(menu, 180, 150));
        press(canvas, Canvas.UP, Canvas.FIRE);
        assertEquals(2, canvas.state);
        // This reopens the menu, moves down a row and confirms. That stops the MIDlet's own canvas
        // rather than the test's canvas.
        press(canvas, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(false, midlet.canvas.running);
        // Clearing midlet makes startHost launch the MIDlet again.
        midlet = null;
        startHost();
    }
}
