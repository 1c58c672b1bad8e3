/*
 * Lets the player spell a name by moving a cursor over a grid of 26 letters: rows 0 to 2 have
 * seven letters each, and row 3 has five. The first soft key records the game's score under the
 * typed name in the shared high-score table, then switches to the top-scores screen, which it
 * repaints first. The second soft key deletes the last letter. Keys act only while
 * midlet.currentScreen is "InputCanvas". The arrow and fire handling keeps the cursor on a real
 * letter.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velmerio.VelmeRio;

/** Shows a screen that asks the player for a name.
 */
public class NameInputCanvas extends FullCanvas {

    public VelmeRio midlet;

    /**
     * Cursor row (0 to 3) and column (0 to 6). Row 3 reaches only column 4, so that row*7+col
     * stays below 26.
     */
    public int selectedRow;
    public int selectedCol;

    /**
     * Indexed by selectedRow*7+selectedCol. For example, row 3, column 4 gives 25, which is 'Z'.
     */
    public char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Holds the name being typed. FIRE keeps it to at most 10 letters.
     */
    public StringBuffer nameBuffer;
    public StringBuffer scoreBuffer;
    public Image letterImage = null;

    public NameInputCanvas(VelmeRio midlet) {
        this.midlet = midlet;

        nameBuffer = new StringBuffer();
        scoreBuffer = new StringBuffer();

        if (this.letterImage == null) {
            try {
                this.letterImage = Image.createImage("/res/word-04.png");
            } catch (IOException e) {
                System.out.println("error_load_png_word_04");
            }
        }
        selectedRow = 0;
        selectedCol = 0;
    }

    public void paint(Graphics g) {

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 6; y++) {
                g.drawImage(this.midlet.backgroundImage, -10 + x*39, -10 + y*39, Graphics.LEFT|Graphics.TOP);
            }
        }

        g.drawImage(this.midlet.btnNewGame, 47, 13, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnHighScores, 7, 42, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnHelp, 7, 85, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnBack, 18, 182, Graphics.LEFT|Graphics.TOP);
        g.drawImage(this.midlet.btnBack, 100, 182, Graphics.LEFT|Graphics.TOP);

        g.setColor(0);
        g.drawString(String.valueOf(this.midlet.gameCanvas.score), 85, 48, Graphics.LEFT|Graphics.TOP);
        g.drawString(this.nameBuffer.toString(), 85, 67, Graphics.LEFT|Graphics.TOP);

        // Each setClip and offset pair shows one window of a larger strip image. The x offset
        // slides the wanted part of the strip under the clip rectangle.
        g.setClip(58, 17, 63, 17);
        g.drawImage(this.midlet.labelScore, -62, 17, Graphics.LEFT|Graphics.TOP);

        g.setClip(33, 187, 40, 13);
        g.drawImage(this.midlet.labelHelp, -207, 187, Graphics.LEFT|Graphics.TOP);

        g.setClip(116, 187, 40, 13);
        g.drawImage(this.midlet.labelHelp, -164, 187, Graphics.LEFT|Graphics.TOP);

        g.setClip(27, 48, 39, 15);
        g.drawImage(this.midlet.labelWords, 27, 48, Graphics.LEFT|Graphics.TOP);

        g.setClip(27, 67, 39, 15);
        g.drawImage(this.midlet.labelWords, -12, 67, Graphics.LEFT|Graphics.TOP);

        // Each letter cell is an 8 by 16 clip at (25+j*20, 98+i*20). The strip is read in 7-pixel
        // slots. The selected cell shows slot count, and the other cells show slot count+26. For
        // example, 'C' at i=0, j=2 has its clip at x 65 and draws the image at 51 when selected,
        // or at -131 otherwise.
        int count, i, j;
        count = 0;

        for (i = 0; i < 4; i++) {
            for (j = 0; j < 7; j++) {
                // This break leaves only the inner loop. Because it happens at i=3, the last outer
                // pass, it also ends drawing after the 26th letter.
                if (count == 26) {
                    break;
                }
                g.setClip(25 + j*20, 98 + i*20, 8, 16);
                if (selectedRow == i && selectedCol == j) {
                    g.drawImage(this.letterImage, 25 + j*20 -  (count)*7, 98 + i*20, Graphics.LEFT|Graphics.TOP);
                } else {
                    g.drawImage(this.letterImage, 25 + j*20 -  (count+26)*7, 98 + i*20, Graphics.LEFT|Graphics.TOP);
                }
                count++;
            }
        }
    }

    public void keyReleased(int keyCode) {
        
        if (this.midlet.currentScreen == "InputCanvas") {

            // On an empty name this key does nothing.
            if (keyCode == FullCanvas.KEY_SOFTKEY2) {
                if (nameBuffer.length() >= 1) {
                    nameBuffer.deleteCharAt(nameBuffer.length()-1);
                }
            }

            if (keyCode == FullCanvas.KEY_SOFTKEY1) {
                // addScore saves only a qualifying score; the next line writes the table anyway.
                this.midlet.gameCanvas.highScores.addScore(this.midlet.gameCanvas.score, nameBuffer.toString());
                HighScoreTable.saveHighScores(this.midlet.gameCanvas.highScores);

                // Repaints the top-scores canvas so that it shows the updated table.
                this.midlet.mainMenu.topScoresCanvas.repaint();

                this.midlet.currentScreen = "TopScores";
                this.midlet.display.setCurrent(this.midlet.mainMenu.topScoresCanvas);

            }

            switch (getGameAction(keyCode)) {

                case FullCanvas.UP:

                    if (selectedRow > 0) {
                        selectedRow--;
                    }
                    break;

                // Moves along a row and then on to the start of the next row. Past 'Z' (row 3,
                // column 4) it wraps to row 0, column 0. For example, row 2, column 6 goes to row
                // 3, column 0.
                case FullCanvas.RIGHT:

                    if (selectedRow == 3) {
                        if (selectedCol < 4) {
                            selectedCol++;
                        } else {
                            selectedRow = 0;
                            selectedCol = 0;
                        }
                    } else {
                        if (selectedCol < 6) {
                            selectedCol++;
                        } else {
                            if (selectedRow < 3) {
                                selectedRow++;
                                selectedCol = 0;
                            }

                        }
                    }

                    break;

                // The cursor moves from row 2 to row 3 only when the column is below 5. This keeps
                // it off the two empty cells at the end of row 3.
                case FullCanvas.DOWN:

                    if (selectedRow < 2) {
                        selectedRow++;
                    } else {
                        if (selectedRow == 2) {
                            if (selectedCol < 5) {
                                selectedRow++;
                            }
                        }

                    }

                    break;

                // From column 0 the cursor goes to column 6 of the row above. At row 0, column 0
                // it stays put. Row 3 is entered from above at most at column 4, so it never
                // reaches an empty cell this way.
                case FullCanvas.LEFT:

                    if (selectedCol > 0) {
                        selectedCol--;
                    } else {
                        if (selectedRow > 0) {
                            selectedRow--;
                            selectedCol = 6;
                        }
                    }
                    break;

                case FullCanvas.FIRE:

                    // The 10-letter cap matches the length that HighScoreTable keeps when it reads
                    // names back.
                    if (nameBuffer.length() < 10) {
                        nameBuffer.append(letters[selectedRow*7+selectedCol]);
                    }
                    break;
            }

            // Repaints after every key handled on this screen, including the soft keys.
            this.repaint();
        }
    }
}
