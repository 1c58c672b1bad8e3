/*
 * Lists the first seven entries of gameCanvas.highScores, each with its rank, name and score, over
 * the tiled background with header images. The list is read from the table on every paint, so a
 * repaint shows the latest scores. The second soft key returns to the main menu, but only while
 * midlet.currentScreen is "TopScores".
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import velmerio.VelmeRio;

public class TopScoresCanvas extends FullCanvas {

    public VelmeRio midlet;

    public TopScoresCanvas(VelmeRio midlet) {
        
        this.midlet = midlet;

    }

    public void paint(Graphics g) {

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 6; y++) {
                g.drawImage(this.midlet.backgroundImage, -10 + x*39, -10 + y*39, Graphics.LEFT|Graphics.TOP);
            }
        }

        g.drawImage(this.midlet.btnNewGame, 47, 13, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnMenu, 6, 5, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnHighScores, 7, 42, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnBack, 100, 172, Graphics.LEFT|Graphics.TOP);

        g.setColor(0);
        // Ranks 1 to 7 read table indexes 0 to 6. Rows are 15 pixels apart, starting at y 67.
        for (int i = 1; i <= 7; i++) {
            g.drawString(String.valueOf(i), 25, 52 + i*15, Graphics.LEFT|Graphics.TOP);
            g.drawString(this.midlet.gameCanvas.highScores.getName(i-1), 60, 52 + i*15, Graphics.LEFT|Graphics.TOP);
            g.drawString(String.valueOf((this.midlet.gameCanvas.highScores.getScore(i - 1))), 120, 52 + i*15, Graphics.LEFT|Graphics.TOP);
        }
        // Each clip and offset pair cuts one header out of a shared strip image.
        g.setClip(58, 18, 60, 15);
        g.drawImage(this.midlet.labelScore, -2, 18, Graphics.LEFT|Graphics.TOP);

        g.setClip(116, 177, 40, 13);
        g.drawImage(this.midlet.labelHelp, -164, 177, Graphics.LEFT|Graphics.TOP);

        g.setClip(20, 48, 40, 15);
        g.drawImage(this.midlet.labelWords, -604, 48, Graphics.LEFT|Graphics.TOP);

        g.setClip(60, 48, 34, 15);
        g.drawImage(this.midlet.labelWords, 21, 48, Graphics.LEFT|Graphics.TOP);

        g.setClip(120, 48, 40, 15);
        g.drawImage(this.midlet.labelWords, -543, 48, Graphics.LEFT|Graphics.TOP);
    }

    public void keyReleased(int keyCode) {

        // Other keys, or this key on any other screen, do nothing.
        if (this.midlet.currentScreen == "TopScores") {
            if (keyCode == FullCanvas.KEY_SOFTKEY2) {
                this.midlet.currentScreen = "Main";

                this.midlet.mainMenu.startThread();
                this.midlet.display.setCurrent(this.midlet.mainMenu);

            }
        }
    }
}
