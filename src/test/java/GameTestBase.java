import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless host; drives canvases by keys and paints them. */
public abstract class GameTestBase {
    /**
     * Raw key code. It is negative, so press sends it unmapped.
     */
    static final int BACK = -7;
    static GameMIDlet midlet;

    @BeforeClass
    public static void startHost() throws Exception {
        // The host starts once per JVM and every test class shares it. Clearing midlet forces a
        // restart.
        if (midlet == null) {
            // The 240x320 device matches the size of the images paint draws into.
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            // Waits up to 500 x 10 ms = 5 s for a current displayable, and does not fail if none
            // appears.
            for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == null; i++) {
                Thread.sleep(10);
            }
        }
    }

    /** A canvas started as the MIDlet starts its own, once it shows the party screen. */
    static GameCanvas started() throws InterruptedException {
        GameCanvas canvas = new GameCanvas(midlet);
        new Thread(canvas).start();
        for (int i = 0; i < 500 && canvas.state != 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(canvas.state == 2);
        return canvas;
    }

    /** Presses keys: game actions (Canvas.UP ... Canvas.FIRE) or raw key codes. */
    static void press(GameCanvas canvas, int... keys) {
        for (int i = 0; i < keys.length; i++) {
            // Values 1 to 12 are game actions and go through getKeyCode. Anything else, such as
            // BACK or KEY_NUM3, is sent as a raw code.
            canvas.keyPressed(keys[i] > 0 && keys[i] < 13 ? canvas.getKeyCode(keys[i]) : keys[i]);
        }
    }

    /** Paints the canvas the given number of frames and returns the last one. */
    static Image paint(GameCanvas canvas, int frames) {
        // Every frame draws into the same image, so only the last frame's state shows.
        Image image = Image.createImage(240, 320);
        for (int i = 0; i < frames; i++) {
            canvas.paint(image.getGraphics());
        }
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }
}
