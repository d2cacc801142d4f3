import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that the host starts: it shows the game's canvas full screen and runs its loop. */
public class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        // startApp can run again after a pause, so the canvas and its thread are made only once.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the canvas loop on its next pass.
        canvas.running = false;
    }

    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
