/*
 * Drive a started game canvas with key sequences and painted frames, then check its fields and
 * sampled pixel colours. Each test covers one action: equipping, taking off, combining with the
 * follow-up amount box, buying, the limits of the amount entry, and choosing a member from the
 * team overview. All of them begin from the starting team and items that load sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ActionsTest extends GameTestBase {
    @Test
    public void equipPreviewsTheItemThenPutsItInTheSlot() throws Exception {
        GameCanvas canvas = started();
        // Row 1 opens the equipment screen; slot 0 holds the sword, so FIRE opens the popup with
        // both options.
        press(canvas, Canvas.DOWN, Canvas.FIRE);
        paint(canvas, 1);
        press(canvas, Canvas.FIRE);
        assertEquals(0xC4AC88, rgb(paint(canvas, 1), 168, 85));
        // FIRE picks the equip option, and three RIGHTs move to itemIds[3], the first stone (id
        // 3).
        press(canvas, Canvas.FIRE, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT);
        assertTrue(canvas.choosingItem);
        // the sword (attack +8) would give way to a stone (speed +2)
        assertEquals(12, canvas.previewStats[GameCanvas.STAT_ATTACK]);
        assertEquals(14, canvas.previewStats[GameCanvas.STAT_SPEED]);
        Image preview = paint(canvas, 1);
        assertEquals(0xCC2222, rgb(preview, 90, 185));
        assertEquals(0x22AA22, rgb(preview, 218, 275));
        press(canvas, Canvas.FIRE);
        // The stone is in the slot, and the sword (id 0) has taken its place on hand.
        assertEquals(3, canvas.heroTable.equipSlots[0][0]);
        assertEquals(14, canvas.team.stats[0][GameCanvas.STAT_SPEED]);
        assertEquals(0, canvas.itemIds[3]);
        assertTrue(canvas.showPanel);
        // Any key hides the report panel.
        press(canvas, Canvas.DOWN);
        assertFalse(canvas.showPanel);
    }

    @Test
    public void takeOffPutsTheItemBackOnHand() throws Exception {
        GameCanvas canvas = started();
        // DOWN then RIGHT moves from slot 0 to slot 2 to slot 3, which holds the leather armour;
        // DOWN moves the popup to take off. Defense drops by 6 from 11, and the item is appended
        // at index 8.
        press(canvas, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals(-1, canvas.heroTable.equipSlots[0][3]);
        assertEquals(5, canvas.team.stats[0][GameCanvas.STAT_DEFENSE]);
        assertEquals(8, canvas.lastItem);
        assertEquals(1, canvas.itemIds[8]);
        assertEquals(0xC4AC88, rgb(paint(canvas, 1), 20, 100));
    }

    @Test
    public void twoOfOneIdCombineIntoTheNextAndTheBoxOffersMore() throws Exception {
        GameCanvas canvas = started();
        // Five UPs wrap from row 0 to row 4, the combining screen.
        press(canvas, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        // Both columns land on different ids (0 and 1), so FIRE combines nothing.
        press(canvas, Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertFalse(canvas.animating);
        // Column 1 moves on to position 3 and then 5, column 0 to position 3, so both hold id 3 at
        // different positions; two 3s become a 4.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertTrue(canvas.animating);
        assertEquals(4, canvas.resultItem);
        assertEquals(2, canvas.countOf(3));
        // the slots slide in 40, 20, 10, 5, 3, 2, 1, 0; the flash takes that last frame and one more
        paint(canvas, 7);
        assertTrue(canvas.animating);
        paint(canvas, 1);
        assertFalse(canvas.animating);
        Image result = paint(canvas, 1);
        assertEquals(0x333333, rgb(result, 111, 73));
        assertEquals(0xFFCC00, rgb(result, 116, 73));
        // The run loop opens the amount box on its own thread, so the test waits for it; with two
        // 3s left the maximum is 1.
        for (int i = 0; i < 100 && !canvas.showMessage; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, canvas.inputMode);
        assertEquals(1, canvas.maxAmount);
        press(canvas, Canvas.FIRE);
        // Combining twice more uses up both 3s and leaves three 4s.
        assertEquals(0, canvas.countOf(3));
        assertEquals(3, canvas.countOf(4));
    }

    @Test
    public void buyingAddsTheAmountToTheItemsOnHand() throws Exception {
        GameCanvas canvas = started();
        // Row 2 opens the tabs screen; RIGHT picks tab 1, whose item id is 1.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
        assertEquals(7, canvas.inputMode);
        assertEquals(0xE8DCC0, rgb(paint(canvas, 1), 30, 160));
        assertEquals(0xC4AC88, rgb(paint(canvas, 12), 30, 160));
        // Two DOWNs raise the amount from 1 to 3, so the one id 1 item becomes four.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertFalse(canvas.showMessage);
        assertEquals(4, canvas.countOf(1));
    }

    @Test
    public void theAmountStaysWithinOneAndTheMaximum() throws Exception {
        GameCanvas canvas = started();
        // On the ones digit, UP from 1 stays at 1.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.UP);
        assertEquals(1, canvas.onesDigit);
        press(canvas, Canvas.LEFT, Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN);
        // The maximum is 32, so the tens digit stops at 3.
        assertEquals(31, canvas.tensDigit * 10 + canvas.onesDigit);
        press(canvas, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN);
        assertEquals(32, canvas.tensDigit * 10 + canvas.onesDigit);
        press(canvas, Canvas.LEFT, Canvas.UP, Canvas.UP, Canvas.UP);
        assertEquals(2, canvas.tensDigit * 10 + canvas.onesDigit);
        // BACK closes the box without buying anything.
        press(canvas, BACK);
        assertFalse(canvas.showMessage);
        assertEquals(7, canvas.lastItem);
    }

    @Test
    public void theOverviewChoosesAMember() throws Exception {
        GameCanvas canvas = started();
        // Row 3 opens screen 6, and FIRE opens the overview on member 0.
        press(canvas, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
        assertTrue(canvas.showDialog);
        Image overview = paint(canvas, 1);
        assertEquals(0x82623C, rgb(overview, 82, 184));
        assertEquals(0x453119, rgb(overview, 126, 184));
        // Two RIGHTs go from member 0 to 1 and then to -1.
        press(canvas, Canvas.RIGHT, Canvas.RIGHT);
        assertEquals(-1, canvas.focusedMember);
        press(canvas, Canvas.LEFT, Canvas.FIRE);
        assertFalse(canvas.showDialog);
        assertEquals(1, canvas.selectedIndex);
    }
}
