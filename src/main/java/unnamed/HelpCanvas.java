/*
 * Shows a help picture over a tiled background, and any released key returns to the main menu. The
 * help image is loaded on the first paint and then kept.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velmerio.VelmeRio;

public class HelpCanvas extends FullCanvas {

    public VelmeRio midlet;
    public Image helpImage = null;

    public HelpCanvas(VelmeRio midlet) {
        this.midlet = midlet;
    }

    public void paint(Graphics g) {

        // A failed load leaves helpImage null, so the next paint tries to load it again.
        if (helpImage == null) {
            try {
                helpImage = Image.createImage("/res/s60.png");
            }
            catch (IOException e)
            {
            }
        }

        // Tiles the shared background in a 5 by 6 grid at a 39-pixel step from -10, so the last
        // tile starts at (146, 185).
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 6; y++) {
                g.drawImage(this.midlet.backgroundImage, -10 + x*39, -10 + y*39, Graphics.LEFT|Graphics.TOP);
            }
        }

		g.drawImage(helpImage, 0,0, Graphics.LEFT|Graphics.TOP);
    }

    /**
     * Acts on every released key, with no check of midlet.currentScreen.
     */
    public void keyReleased(int keyCode) {
        this.midlet.currentScreen = "Main";

        this.midlet.mainMenu.startThread();
        this.midlet.display.setCurrent(this.midlet.mainMenu);

    }
}
