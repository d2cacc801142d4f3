import java.io.IOException;
import javax.microedition.lcdui.Image;

/** The sprites that drawSprite draws, one image per sprite id, and their sizes. */
public class Metrics {
    Image[] sprites = new Image[16];

    Metrics() throws IOException {
        for (int i = 0; i < sprites.length; i++) {
            // Loads sprite0.png to sprite15.png. A missing one throws, and load fails with it.
            sprites[i] = Image.createImage("/sprite" + i + ".png");
        }
    }

    int width(int id) {
        return sprites[id].getWidth();
    }

    int height(int id) {
        return sprites[id].getHeight();
    }
}
