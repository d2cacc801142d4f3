/*
 * Checks startup and the drawn sizes of values. The first test paints a canvas whose thread has
 * not started, then paints the MIDlet's own displayed canvas on the host's event thread. The other
 * tests use a canvas from started() and call its paint and lookup helpers directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startShowsLoadingThenThePartyScreen() throws Exception {
        // a canvas before its thread has loaded anything, as the MIDlet's own starts
        Image loading = paint(new GameCanvas(midlet), 1);
        // The corner is black, and more than 20 pixels in a central 120 by 20 band have a blue
        // channel above 0x80.
        assertEquals(0, rgb(loading, 5, 5));
        int light = 0;
        for (int x = 60; x < 180; x++) {
            for (int y = 150; y < 170; y++) {
                light += (rgb(loading, x, y) & 0xFF) > 0x80 ? 1 : 0;
            }
        }
        assertTrue(light > 20);

        // This is the canvas the MIDlet put on screen, not a new one, and the test waits up to 5 s
        // for it to reach state 2.
        final GameCanvas canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        for (int i = 0; i < 500 && canvas.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, canvas.state);
        // painted on the host's event thread, between its own paints
        final Image party = Image.createImage(240, 320);
        final CountDownLatch painted = new CountDownLatch(1);
        // callSerially runs the paint on the event thread. The latch lets the test wait up to 10
        // s, and a timeout fails the assertion.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                canvas.paint(party.getGraphics());
                painted.countDown();
            }
        });
        assertTrue(painted.await(10, TimeUnit.SECONDS));
        assertEquals(0xC4AC88, rgb(party, 165, 90));
        assertEquals(0xC4AC88, rgb(party, 165, 182));
        assertEquals(0x82623C, rgb(party, 50, 240));
    }

    @Test
    public void gaugesAndDigitsTakeTheirWidths() throws Exception {
        GameCanvas canvas = started();
        Image party = paint(canvas, 1);
        // EXP gauge: 36 * 180 / 300 = 21 px of green; HP bar: 96 * 37 / 120 = 29 px of red
        assertEquals(0x2B8400, rgb(party, 145, 57));
        // Each pair samples the last filled pixel and the one after it, so a width that is one
        // pixel off fails.
        assertEquals(0, rgb(party, 146, 57));
        assertEquals(0xCC3333, rgb(party, 146, 76));
        assertEquals(0x605040, rgb(party, 147, 76));
        press(canvas, Canvas.FIRE);
        // "96/120" in 5 px cells from x 58
        Image detail = paint(canvas, 1);
        // Six 5 px cells starting at x 58 cover x 58 to 87, so x 87 is still dark and x 88 is
        // background.
        assertEquals(0x303030, rgb(detail, 87, 133));
        assertEquals(0xC4AC88, rgb(detail, 88, 133));
    }

    @Test
    public void listRowsShowEntriesFromTheTopOne() throws Exception {
        GameCanvas canvas = started();
        // With entry 2 as the top entry, row 3 shows entry 5. With entry 3 on top the same row
        // would be entry 6, which these arguments report as -1.
        assertEquals(5, canvas.entryAtRow(3, 2, 6, 4));
        assertEquals(-1, canvas.entryAtRow(3, 3, 6, 4));
    }

    @Test
    public void itemIdsResolveToTheirEntries() throws Exception {
        GameCanvas canvas = started();
        assertEquals(-1, canvas.itemEntry(-1));
        // Ids and entries agree up to 2, but id 5 resolves to entry 3. The group that holds id 5
        // has three items.
        assertEquals(2, canvas.itemEntry(2));
        assertEquals(3, canvas.itemEntry(5));
        assertEquals(2, canvas.itemGroups[canvas.groupIndex(5)].length - 1);
    }
}
