/*
 * Owns the shared images, the display and the two long-lived canvases. The other screens read
 * these public fields and switch screens through display, currentScreen and mainMenu. On the first
 * start, a logo splash is shown. When each splash ends, splashCount rises, and showMainMenu shows
 * a second splash when the count is 1, or the menu otherwise. Showing the menu sets introShown, so
 * later calls to startApp go straight to the menu. Pausing during play opens the game's pause
 * menu.
 */
package velmerio;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DragonCanvas;
import unnamed.MainCanvas;
import unnamed.SplashCanvas;

public class VelmeRio extends MIDlet {

    public MainCanvas mainMenu;
    public DragonCanvas gameCanvas;
    public Display display;
    /**
     * Name of the active screen. Canvases check it before acting on keys, and pauseApp checks it
     * for "Dragon".
     */
    public String currentScreen;
    /**
     * Number of splash screens that have finished.
     */
    public int splashCount = 0;
    public boolean introShown = false;

    public Image btnNewGame = null;
    public Image btnBack = null;
    public Image btnHighScores = null;
    public Image btnMenu = null;
    public Image btnHelp = null;
    public Image[] selectionIcons = null;
    public Image backgroundImage = null;
    public Image labelScore = null;
    public Image labelHelp = null;
    public Image labelWords = null;
    public Image fireworksImage = null;

    public VelmeRio() {

        // All images load in one try block, so the first failure skips every load after it and
        // leaves those fields null.
        try {
            if (this.btnNewGame == null) {
                this.btnNewGame = Image.createImage("/res/button-01.png");
            }
            if (this.btnBack == null) {
                this.btnBack = Image.createImage("/res/button-02.png");
            }
            if (this.btnHighScores == null) {
                this.btnHighScores = Image.createImage("/res/button-03.png");
            }
            if (this.btnMenu == null) {
                this.btnMenu = Image.createImage("/res/button-04.png");
            }
            if (this.btnHelp == null) {
                this.btnHelp = Image.createImage("/res/button-05.png");
            }

            if (this.selectionIcons == null) {
                this.selectionIcons = new Image[2];
                this.selectionIcons[0] = Image.createImage("/res/selectedFire.png");
                this.selectionIcons[1] = Image.createImage("/res/icon-01-2.png");
            }
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/res/bg-01.png");
            }
            if (this.labelScore == null) {
                this.labelScore = Image.createImage("/res/word-01.png");
            }
            if (this.labelHelp == null) {
                this.labelHelp = Image.createImage("/res/word-02.png");
            }
            if (this.labelWords == null) {
                this.labelWords = Image.createImage("/res/word-03.png");
            }
            if (this.fireworksImage == null) {
                this.fireworksImage = Image.createImage("/res/fireworks-2.png");
            }

        } catch (IOException e) {
            System.out.println("error_load_png_VelmeRio");
        }

        // Fetched before the canvases are built, because the game canvas is given display as an
        // argument.
        display = Display.getDisplay(this);
        mainMenu = new MainCanvas(this);
        gameCanvas = new DragonCanvas(this, display);

    }

    public void pauseApp() {

        // Acts only during play. The pause menu opens with its first item selected.
        if (this.currentScreen == "Dragon") {
            gameCanvas.pauseMenuOpen = true;
            gameCanvas.menuSelection = 0;
            // Resume moves the level's start by the time since this moment.
            gameCanvas.pauseBaseTime = System.currentTimeMillis();
            gameCanvas.repaint();
        }

    }

    public void startApp() throws MIDletStateChangeException {
		// The splash runs only until introShown is set. Later starts show the main menu at once.
		if (!this.introShown)
		{
			display.setCurrent(new SplashCanvas(this, "/res/monternet.png"));
		}
		else
		{
			currentScreen="Main";
			mainMenu.startThread();
			display.setCurrent(mainMenu);
		}
    }

    /**
     * Clears the midlet's references to both canvases and to the game's three thread fields, then
     * requests garbage collection.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (mainMenu != null) {
            mainMenu = null;
        }
        if (gameCanvas != null) {
            gameCanvas.nLevelThread = null;
            gameCanvas.scoringThread = null;
            gameCanvas.dropThread = null;
            gameCanvas = null;
        }

        System.gc();
    }

    public void showGame() {
        display.setCurrent(gameCanvas);
        // Sets "Dragon", which is the value pauseApp checks.
        currentScreen = "Dragon";
    }

    public void showMainMenu() {
        // After the first splash, the count is 1, so the second splash follows. After the second
        // splash, the count is 2 and the main menu is shown.
        if (this.splashCount == 1) {
            display.setCurrent(new SplashCanvas(this,"/res/bbox.png"));
        } else {
            introShown = true;
            currentScreen = "Main";
            mainMenu.startThread();
            display.setCurrent(mainMenu);
        }

    }
}
