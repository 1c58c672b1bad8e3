/*
 * Keeps the difficulty and sound choices locally while the cursor wraps through the entries. FIRE
 * marks the entry under the cursor. The first soft key copies both choices into gameCanvas and
 * returns to the main menu, so leaving any other way applies nothing. Painting draws each entry
 * from a shared word strip, in a highlighted or plain form that depends on the cursor.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velmerio.VelmeRio;

/**
 * Settings screen. The cursor runs over five entries: 0 to 2 choose the difficulty and 3 to 4
 * choose the sound mode.
 */
public class OptionsCanvas extends FullCanvas {

    public VelmeRio midlet;
    public Image bellImage;

    /**
     * Marked choices, 0 to 2 and 0 to 1. They reach the game only on the first soft key.
     */
    public int selectedDifficulty;
    public int selectedSound;
    public int cursor;

    public OptionsCanvas(VelmeRio midlet) {
        this.midlet = midlet;
        try {
            // If the load fails, a message is printed and bellImage stays null.
            this.bellImage = Image.createImage("/res/selectedBell.png");
        } catch (IOException e) {
            System.err.println("selectedBell.png load error");
        }
        selectedDifficulty = 0;
        selectedSound = 0;
        cursor = 0;
    }

    public void paint(Graphics g) {

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 6; y++) {
                g.drawImage(this.midlet.backgroundImage, -10 + x*39, -10 + y*39, Graphics.LEFT|Graphics.TOP);
            }
        }

        g.drawImage(this.midlet.btnMenu, 6, 5, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnNewGame, 47, 13, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnHighScores, 7, 42, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnBack, 18, 172, Graphics.LEFT|Graphics.TOP);

        g.setClip(58, 18, 60, 15);
        g.drawImage(this.midlet.labelScore, 58, 18, Graphics.LEFT|Graphics.TOP);
        g.setClip(33, 177, 40, 13);
        g.drawImage(this.midlet.labelHelp, -207, 177, Graphics.LEFT|Graphics.TOP);


        g.setClip(27, 62, 39, 15);
        
        // The left heading's picture depends on whether the cursor is in the difficulty group (0
        // to 2) or the sound group (3 to 4).
        if (cursor < 3) {
            g.drawImage(this.midlet.labelWords, -324,62, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -51, 62, Graphics.LEFT|Graphics.TOP);
        }

        // The marker y is 60 + 20*selectedDifficulty, giving 60, 80 or 100. This sits beside the
        // entries drawn at 62, 82 and 102.
        g.setClip(70, 60 + selectedDifficulty*20, 11, 17);
        g.drawImage(this.midlet.selectionIcons[0], 70, 60 + selectedDifficulty*20, Graphics.LEFT|Graphics.TOP);

        g.setClip(85, 62, 39, 15);

        // For each entry, the highlighted form is taken 273 pixels further along labelWords than
        // the plain form. For example, -305 and -32 differ by 273.
        if (cursor == 0) {
            g.drawImage(this.midlet.labelWords, -305, 62, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -32, 62, Graphics.LEFT|Graphics.TOP);
        }

        g.setClip(85, 82, 39, 15);
        
        if (cursor == 1) {
            g.drawImage(this.midlet.labelWords, -344, 82, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -71, 82, Graphics.LEFT|Graphics.TOP);
        }

        g.setClip(85, 102, 39, 15);

        if (cursor == 2) {
            g.drawImage(this.midlet.labelWords, -383, 102, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -110, 102, Graphics.LEFT|Graphics.TOP);
        }

        g.setClip(27, 122, 39, 15);
        
        if (cursor < 3) {
            g.drawImage(this.midlet.labelWords, -207, 122, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -480, 122, Graphics.LEFT|Graphics.TOP);
        }

        // The bell y is 60 + 20*(3+selectedSound), giving 120 or 140. This lines up with the sound
        // entries at 122 and 142.
        g.setClip(68, 60 + 20*(3 + selectedSound), 19, 18);
        g.drawImage(bellImage, 68, 60 + 20*(3 + selectedSound), Graphics.LEFT|Graphics.TOP);

        g.setClip(85, 122, 39, 15);

        if (cursor == 3) {
            g.drawImage(this.midlet.labelWords, -461, 122, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -188, 122, Graphics.LEFT|Graphics.TOP);
        }

        g.setClip(85, 142, 39, 15);

        if (cursor == 4) {
            g.drawImage(this.midlet.labelWords, -500, 142, Graphics.LEFT|Graphics.TOP);
        } else {
            g.drawImage(this.midlet.labelWords, -227, 142, Graphics.LEFT|Graphics.TOP);
        }
    }

    public void keyReleased(int keyCode) {

        // Returns early, so this canvas does not repaint after the screen has switched.
        if (keyCode == FullCanvas.KEY_SOFTKEY1) {
            midlet.gameCanvas.difficulty = selectedDifficulty;
            midlet.gameCanvas.soundMode = selectedSound;

            midlet.currentScreen = "Main";

            midlet.mainMenu.startThread();
            midlet.display.setCurrent(midlet.mainMenu);
            return;
        }

        switch (getGameAction(keyCode)) {
            // The cursor wraps from entry 0 to entry 4.
            case FullCanvas.UP:
                if (cursor > 0) {
                    cursor--;
                } else {
                    cursor = 4;
                }
                break;

            // The cursor wraps from entry 4 to entry 0.
            case FullCanvas.DOWN:
                if (cursor < 4) {
                    cursor++;
                } else {
                    cursor = 0;
                }
                break;

            case FullCanvas.FIRE:
                // Entries 0 to 2 set the difficulty directly. Entries 3 and 4 set the sound to
                // cursor-3, so cursor 4 gives sound 1.
                if (cursor < 3) {
                    selectedDifficulty = cursor;
                }

                if (cursor >= 3) {
                    selectedSound = cursor - 3;
                }

                break;
        }
        this.repaint();
    }
}
