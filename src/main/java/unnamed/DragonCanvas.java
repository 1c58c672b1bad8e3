package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velmerio.VelmeRio;

/**
 * Game board screen for a 7-row, 5-column grid of rotatable tiles. The board is drawn into an
 * off-screen buffer by paint and by four stage threads (new level, scoring, rocket, drop), which
 * hand over through flags and wait/notify.
 */
public class DragonCanvas extends FullCanvas implements Runnable {
	public Image buffer = null;
	public Graphics bufferGraphics = null;

	public int level, pathsLeft, score, completedPaths, specialQuota;
	public Image I_BG = null;
	public Image I_TOP = null;
	public Image I_FRAME = null;
	public Image I_Timer_Bright = null;
	public Image I_Timer_Dark = null;
	public Image I_Launcher = null;
	public Image I_Rocket = null;
	public Image I_levelUp = null;
	public Image I_youlose = null;
	public Image N_Tile[][] = null;
	public Image N_Coin[] = null;
	public RotatingBitPattern i_tile[][] = null;
	public final byte ROWS, COLUMNS;
	public final int slotWidth, slotHeight;
	public int cursorCol = 0, cursorRow = 0;
	public long levelStartTime = 0, lastTimeStamp = 0;
	// volatile, and read before gameStarted in run(): the paths back to the menu clear gameStarted
	// first, so run() can't start the clock again for the game that just ended.
	public volatile boolean timerRunning = false;
	public boolean showLoseScreen = false, levelUpShown = false;
	public boolean backgroundDrawn, fireworkRunning, fallingActive, //
			rocketActive, redrawGrid;
	public boolean pendingRefresh = false, gameStarted = false;
	public boolean refresh;
	public int difficulty, soundMode;
	public long timeStamp = 0, fireDuration = 0, dropDuration = 0;
	// volatile: the clock loop in run() reads it first on each pass, so the JVM can't keep the
	// flags that the other threads set from one pass to the next.
	public volatile boolean paused;
	// top left corner of the tile board
	public byte boardX = 53, boardY = 38;
	public Font font;
	public Vector cells;
	public RotatingBitPattern[] matchedArray;
	public Random r = new Random();

	public Thread gameThread;
	public HighScoreTable highScores;
	public int menuSelection = 0;
	public boolean pauseMenuOpen = false;
	public boolean savedFireworkRunning, savedFalling;
	public long pauseBaseTime = 0, resumeTime = 0;

	public int timerLimit;
	public long nowTime;
	public int gameWidth, gameHeight;

	public boolean isBusy = false;

	public VelmeRio app;
	private Display display;

	public DragonCanvas(final VelmeRio inst, Display disp) {
		app = inst;
		display = disp;

		difficulty = app.mainMenu.optionCanvas.selectedDifficulty;
		soundMode = app.mainMenu.optionCanvas.selectedSound;
		cells = new Vector();

		gameWidth = getWidth();
		gameHeight = getHeight();
		// All drawing goes to this off-screen image, and paint copies it to the screen in one
		// call.
		buffer = Image.createImage(gameWidth, gameHeight);
		bufferGraphics = buffer.getGraphics();
		paused = false;

		// The timer loop starts before the fields below are set. It does nothing until gameStarted
		// is true.
		gameThread = new Thread(this);
		gameThread.setPriority(Thread.MIN_PRIORITY);
		gameThread.start();

		gameStarted = false;
		fireworkRunning = false;
		fallingActive = false;
		rocketActive = false;

		try {
			I_TOP = Image.createImage("/res/house.png");
			I_FRAME = Image.createImage("/res/frame.png");
			// Rows are the images picked by tileIndex; columns are the flow states picked by
			// flowIndex.
			N_Tile = new Image[15][4];
			N_Tile[00][0] = Image.createImage("/res/1-1.png");
			N_Tile[00][1] = Image.createImage("/res/1-2.png");
			N_Tile[00][2] = Image.createImage("/res/1-3.png");
			N_Tile[00][3] = Image.createImage("/res/1-4.png");
			N_Tile[01][0] = Image.createImage("/res/2-1.png");
			N_Tile[01][1] = Image.createImage("/res/2-2.png");
			N_Tile[01][2] = Image.createImage("/res/2-3.png");
			N_Tile[01][3] = Image.createImage("/res/2-4.png");
			N_Tile[02][0] = Image.createImage("/res/3-1.png");
			N_Tile[02][1] = Image.createImage("/res/3-2.png");
			N_Tile[02][2] = Image.createImage("/res/3-3.png");
			N_Tile[02][3] = Image.createImage("/res/3-4.png");
			N_Tile[03][0] = Image.createImage("/res/4-1.png");
			N_Tile[03][1] = Image.createImage("/res/4-2.png");
			N_Tile[03][2] = Image.createImage("/res/4-3.png");
			N_Tile[03][3] = Image.createImage("/res/4-4.png");
			N_Tile[04][0] = Image.createImage("/res/5-1.png");
			N_Tile[04][1] = Image.createImage("/res/5-2.png");
			N_Tile[04][2] = Image.createImage("/res/5-3.png");
			N_Tile[04][3] = Image.createImage("/res/5-4.png");
			N_Tile[05][0] = Image.createImage("/res/6-1.png");
			N_Tile[05][1] = Image.createImage("/res/6-2.png");
			N_Tile[05][2] = Image.createImage("/res/6-3.png");
			N_Tile[05][3] = Image.createImage("/res/6-4.png");
			N_Tile[06][0] = Image.createImage("/res/7-1.png");
			N_Tile[06][1] = Image.createImage("/res/7-2.png");
			N_Tile[06][2] = Image.createImage("/res/7-3.png");
			N_Tile[06][3] = Image.createImage("/res/7-4.png");
			N_Tile[07][0] = Image.createImage("/res/8-1.png");
			N_Tile[07][1] = Image.createImage("/res/8-2.png");
			N_Tile[07][2] = Image.createImage("/res/8-3.png");
			N_Tile[07][3] = Image.createImage("/res/8-4.png");
			N_Tile[8][0] = Image.createImage("/res/9-1.png");
			N_Tile[8][1] = Image.createImage("/res/9-2.png");
			N_Tile[8][2] = Image.createImage("/res/9-3.png");
			N_Tile[8][3] = Image.createImage("/res/9-4.png");
			N_Tile[9][0] = Image.createImage("/res/10-1.png");
			N_Tile[9][1] = Image.createImage("/res/10-2.png");
			N_Tile[9][2] = Image.createImage("/res/10-3.png");
			N_Tile[9][3] = Image.createImage("/res/10-4.png");
			N_Tile[10][0] = Image.createImage("/res/11-1.png");
			N_Tile[10][1] = Image.createImage("/res/11-2.png");
			N_Tile[10][2] = Image.createImage("/res/11-3.png");
			N_Tile[10][3] = Image.createImage("/res/11-4.png");
			N_Tile[11][0] = Image.createImage("/res/12-1.png");
			N_Tile[11][1] = Image.createImage("/res/12-2.png");
			N_Tile[11][2] = Image.createImage("/res/12-3.png");
			N_Tile[11][3] = Image.createImage("/res/12-4.png");
			N_Tile[12][0] = Image.createImage("/res/13-1.png");
			N_Tile[12][1] = Image.createImage("/res/13-2.png");
			N_Tile[12][2] = Image.createImage("/res/13-3.png");
			N_Tile[12][3] = Image.createImage("/res/13-4.png");
			N_Tile[13][0] = Image.createImage("/res/14-1.png");
			N_Tile[13][1] = Image.createImage("/res/14-2.png");
			N_Tile[13][2] = Image.createImage("/res/14-3.png");
			N_Tile[13][3] = Image.createImage("/res/14-4.png");
			N_Tile[14][0] = Image.createImage("/res/15-1.png");
			N_Tile[14][1] = Image.createImage("/res/15-2.png");
			N_Tile[14][2] = Image.createImage("/res/15-3.png");
			N_Tile[14][3] = Image.createImage("/res/15-4.png");

			N_Coin = new Image[2];
			N_Coin[0] = Image.createImage("/res/coin_2.png");
			N_Coin[1] = Image.createImage("/res/coin_5.png");

			I_Launcher = Image.createImage("/res/icon-05.png");
		} catch (IOException e) {
			System.err.println("error_load_png_DragonCanvas");
		}

		// load sounds

		int sound1Length = 5000;
		InputStream inStream1 = Runtime.getRuntime().getClass()
				.getResourceAsStream("/res/Rotate.wav");
		// The resource is read into a fixed buffer of this many bytes in a single read call, so a
		// longer sound is cut.
		byte[] rotateData = new byte[sound1Length];
		try {
			inStream1.read(rotateData, 0, sound1Length);
			inStream1.close();
		} catch (IOException e) {
			System.err.println(e.toString());
		}

		rotateSound = new Sound(rotateData, Sound.FORMAT_WAV);
		rotateSound.init(rotateData, Sound.FORMAT_WAV);

		int sound2Length = 50000;
		InputStream inStream2 = Runtime.getRuntime().getClass()
				.getResourceAsStream("/res/Fie.wav");
		byte[] fireData = new byte[sound2Length];
		try {
			inStream2.read(fireData, 0, sound2Length);
			inStream2.close();
		} catch (IOException e) {
			System.err.println(e.toString());
		}

		fireSound = new Sound(fireData, Sound.FORMAT_WAV);
		fireSound.init(fireData, Sound.FORMAT_WAV);

		int sound3Length = 79980;

		byte[] musicData = new byte[sound3Length];
		InputStream inStream3 = Runtime.getRuntime().getClass()
				.getResourceAsStream("/res/BGM.wav");
		try {
			inStream3.read(musicData, 0, sound3Length);
			inStream3.close();
		} catch (IOException e) {
			System.err.println(e.toString());
		}

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		slotWidth = 20;
		slotHeight = 20;
		ROWS = 7;
		COLUMNS = 5;
		i_tile = new RotatingBitPattern[ROWS][COLUMNS];

		highScores = HighScoreTable.loadHighScores();

		System.gc();
	}

	public void finishLevel() {
		// Ignored before the level is dealt and while the drop is animating.
		if (!gameStarted || fallingActive)
			return;

		// Marks the matched tiles with flow 4 and done before copying them, so drawTiles skips
		// them while the firework runs.
		setMatchedFlow(4, true);
		matchedArray = new RotatingBitPattern[cells.size()];
		cells.copyInto(matchedArray);
		fireworkRunning = true;
		specialQuota = completedPaths = 0;
		// Counts matched tiles in the last column that are open to the right, one per path leaving
		// the board on that side.
		for (int col = 0; col < matchedArray.length; col++) {
			if (matchedArray[col].column == (COLUMNS - 1)
					&& matchedArray[col].bits[0] == 1) {
				completedPaths++;
			}
		}
		// One coin is allowed per completed path beyond the first. Example: 3 paths give
		// specialQuota 2 for the refill.
		specialQuota = completedPaths - 1;

		if (gameStarted && !fallingActive) {
			startScoring();
		}
	}

	public void markAllCleared() {
		for (int hi = 0; hi < ROWS; hi++) {
			for (int hj = 0; hj < COLUMNS; hj++) {
				// Every cell must already hold a tile. done hides a tile from drawTiles.
				i_tile[hi][hj].done = true;
			}
		}
	}

	public void drawLevelUp() {
		if (I_levelUp == null) {
			try {
				I_levelUp = Image.createImage("/res/levelup.png");
			} catch (IOException exIO) {
				System.out.println("fail in loading 'levelup.png' !");
			}
		}
		bufferGraphics.drawImage(I_levelUp, 53, 75, Graphics.TOP
				| Graphics.LEFT);
	}

	public void drawYouLose() {
		if (I_youlose == null) {
			try {
				I_youlose = Image.createImage("/res/youlose.png");
			} catch (IOException exIO) {
				System.out.println("fail in loading the 'youlose.png' ! ");
			}
		}
		bufferGraphics.drawImage(I_youlose, 53, 75, Graphics.TOP
				| Graphics.LEFT);
	}

	public void drawTimer() {
		if (I_Timer_Bright == null || I_Timer_Dark == null) {
			try {
				I_Timer_Bright = Image.createImage("/res/light-bright.png");
				I_Timer_Dark = Image.createImage("/res/light-dark.png");
			} catch (IOException exIO) {
				System.out.println("error_load_light_png");
			}
		}
		// Eight lamps, 11 px apart from x=60. All are drawn bright first, then the elapsed ones
		// dark on top.
		for (int i = 0; i < 8; i++) {
			bufferGraphics.drawImage(I_Timer_Bright, 60 + i * 11, 21,
					Graphics.TOP | Graphics.LEFT);
		}

		if (timerRunning) {
			nowTime = System.currentTimeMillis();
			// number of elapsed eighths of the time limit
			int eighths = (int) ((nowTime - levelStartTime) / (timerLimit / 8));
			for (int j = 0; j < eighths; j++) {
				bufferGraphics.drawImage(I_Timer_Dark, 60 + j * 11, 21,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Every paint that finds a stage flag set calls that stage's start method, which notifies its
	 * thread. Each thread draws one frame into the buffer, calls repaint and waits, so the
	 * animation moves on one step per paint.
	 */
	public void paint(Graphics g) {
		if (!paused) {
			if (!backgroundDrawn || !gameStarted) {
				if (I_BG == null) {
					try {
						I_BG = Image.createImage("/res/bg.png");
					} catch (IOException exIO) {
						System.err.println(exIO.getMessage());
					}
				}
				bufferGraphics.drawImage(I_BG, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				bufferGraphics.drawImage(I_FRAME, 30, 10, Graphics.TOP
						| Graphics.LEFT);
				backgroundDrawn = true;
			}

			bufferGraphics.drawImage(I_TOP, 0, 15, Graphics.TOP
					| Graphics.LEFT);
			bufferGraphics.drawImage(app.fireworksImage, 0, 133,
					Graphics.TOP | Graphics.LEFT);
			// draw score and paths left
			bufferGraphics.setFont(font);
			bufferGraphics.setColor(0xFFFF00);
			bufferGraphics.drawString(String.valueOf(score), 18, 81, Graphics.BASELINE
					| Graphics.HCENTER);

			bufferGraphics.drawString(String.valueOf(pathsLeft), 12, 127, Graphics.BASELINE
					| Graphics.HCENTER);
			bufferGraphics.setClip(4, 28, 39, 16);
			// Each difficulty label is a 39 px wide cell of labelWords, shown through the 39 x 16
			// clip. The offsets step by 39.
			switch (difficulty) {
			case 0:
				bufferGraphics.drawImage(app.labelWords, -113, 30,
						Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				bufferGraphics.drawImage(app.labelWords, -152, 30,
						Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				bufferGraphics.drawImage(app.labelWords, -191, 30,
						Graphics.TOP | Graphics.LEFT);
				break;
			}
			bufferGraphics.setClip(0, 0, getWidth(), getHeight());

			drawTimer();
			// Invoking Level Thread
			if (!gameStarted)
				startNewLevel();

			// Fire-work Method
			if (gameStarted && fireworkRunning)
				startScoring();

			// Fall-down Method
			if (gameStarted && fallingActive)
				startDropping();

			// Rocket-falling Method
			if (rocketActive)
				startRocketEffect();
			if (!rocketActive) {
				// flow method
				if (!gameStarted)
					startFlow();
				// The flow is traced only after a rotation, a new level or a drop has set
				// redrawGrid.
				if (gameStarted && redrawGrid) {
					startFlow();
					redrawGrid = false;
				}
				// draw tiles
				drawTiles();
				drawTiles();
			}

			bufferGraphics.setColor(100, 100, 100);
			for (int i = 0; i < COLUMNS; i++) {
				for (int j = 0; j < ROWS; j++) {
					// A drawRect of size 0 marks one pixel at the top-left corner of each slot.
					bufferGraphics.drawRect(boardX + i * slotWidth, boardY + j
							* slotHeight, 0, 0);
				}
			}

			bufferGraphics.setColor(255, 255, 255);
			// if last row
			if (cursorCol == (COLUMNS - 1) && cursorRow == (ROWS - 1))
				bufferGraphics.drawRect(boardX + cursorCol * slotWidth, boardY
						+ cursorRow * slotHeight, slotWidth - 1, slotHeight - 1);
			else if (cursorRow == (ROWS - 1))
				bufferGraphics.drawRect(boardX + cursorCol * slotWidth, boardY
						+ cursorRow * slotHeight, slotWidth, slotHeight - 1);
			else if (cursorCol == (COLUMNS - 1))
				bufferGraphics.drawRect(boardX + cursorCol * slotWidth, boardY
						+ cursorRow * slotHeight, slotWidth - 1, slotHeight);
			else
				bufferGraphics.drawRect(boardX + cursorCol * slotWidth, boardY
						+ cursorRow * slotHeight, slotWidth, slotHeight);

			// Showing 'You Lose' and 'Level Up!'
			if (gameStarted) {
				if (showLoseScreen)
					drawYouLose();
				if (levelUpShown)
					drawLevelUp();
			}
		}

		if (pauseMenuOpen) {
			// pause panel
			if (menuSelection == 0) {
				bufferGraphics.setClip(90, 120, 70, 48);
				bufferGraphics.drawImage(app.btnBack, 90, 120,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(app.btnBack, 90, 144,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setClip(100, 120, 45, 50);
				bufferGraphics.drawImage(app.labelHelp, -251, 125,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(app.labelHelp, -95, 149,
						Graphics.TOP | Graphics.LEFT);
			} else {
				bufferGraphics.setClip(90, 120, 70, 48);
				bufferGraphics.drawImage(app.btnBack, 90, 120,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(app.btnBack, 90, 144,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.setClip(100, 120, 45, 50);
				bufferGraphics.drawImage(app.labelHelp, -173, 125,
						Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(app.labelHelp, -290, 149,
						Graphics.TOP | Graphics.LEFT);
			}

		}
		// flush buffer
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawTiles() {
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {

				if (i_tile[i][j] != null) {
					final int coin = i_tile[i][j].coin;
					int imageRow = tileIndex(i_tile[i][j].pattern,
							i_tile[i][j].phase);
					int imageColumn = flowIndex(i_tile[i][j].flow);

					// Matched tiles (flow 4) are left to the scoring thread while the firework
					// runs, and done tiles are not drawn.
					if (!(i_tile[i][j].flow == 4 && fireworkRunning)
							&& !i_tile[i][j].done) {
						bufferGraphics.drawImage(N_Tile[imageRow][imageColumn],
								boardX + j * slotWidth, boardY + i * slotHeight,
								Graphics.TOP | Graphics.LEFT);

						if (coin != 0) {
							switch (coin) {

							case 1:
								// draw coin
								bufferGraphics.drawImage(N_Coin[0], boardX + j
										* slotWidth, boardY + i * slotHeight,
										Graphics.TOP | Graphics.LEFT);
								break;

							case 2:
								// draw coin
								bufferGraphics.drawImage(N_Coin[1], boardX + j
										* slotWidth, boardY + i * slotHeight,
										Graphics.TOP | Graphics.LEFT);
								break;
							}// end of Switch

						}// end if offset!=0
					}
				}
			}// end Inner For loop
		}// end Outer For loop
	}// end drawTiles Method

	public int pickCoin() {// picks the coin value for a new tile

		int rnd = 0;
		// 0 means no coin, 1 the coin_2 image and 2 the coin_5 image, which score 100 or 200 times
		// (1 + difficulty). With one completed path or fewer it always returns 0.
		if (completedPaths <= 1) {
			rnd = 0;
		} else if (completedPaths == 2) {
			rnd = Math.abs(r.nextInt()) % 5;
			if (rnd == 0) {
				if ((Math.abs(r.nextInt()) % 8) == 1) {
					rnd = 2;
				} else {
					rnd = 0;
				}
			}

		} else if (completedPaths == 3) {
			// With 3 paths: 2 in 5 give 1. Of the rest, 1 in 3 give 2 and the others 0.
			rnd = Math.abs(r.nextInt()) % 5;
			if (rnd <= 1) {
				rnd = 1;
			} else if ((Math.abs(r.nextInt()) % 3) == 1) {
				rnd = 2;
			} else {
				rnd = 0;
			}
		} else if (completedPaths == 4) {
			rnd = Math.abs(r.nextInt()) % 5;
			if (rnd == 0) {
				rnd = 1;
			} else if (rnd <= 3) {
				rnd = 2;
			}
		} else if (completedPaths == 5) {
			rnd = Math.abs(r.nextInt()) % 10;// 10%

			if (rnd == 0) {
				rnd = 1;
			} else {

				rnd = Math.abs(r.nextInt()) % 5;
				if (rnd <= 2) {
					rnd = 2;
				}
			}
		} else {

			rnd = Math.abs(r.nextInt()) % 10;// 10%
			if (rnd == 0) {
				rnd = 1;
			} else {
				rnd = Math.abs(r.nextInt()) % 4;
				if (rnd <= 3) {
					rnd = 2;
				}
			}
		}

		return rnd;
	}

	public int pickRandPattern() {
		int rnd = 0;

		// Pattern 4 appears only from level 15, 10 or 5 for difficulty 0, 1 or 2. Below that,
		// patterns are 0 to 3.
		if (((level >= 15) && (difficulty == 0))
				|| ((level >= 10) && (difficulty == 1))
				|| ((level >= 5) && (difficulty == 2))) {
			rnd = Math.abs(r.nextInt()) % 5;
			if (rnd == 4) {
				if ((Math.abs(r.nextInt()) % 6) == 0) {
					rnd = 4;
				} else {
					rnd = 2;
				}
			} else if (rnd == 3) {
				if ((Math.abs(r.nextInt()) % 9) > 4) {
					rnd = 1;
				}
			} else if (rnd == 2) {
				rnd = 0;
			}
		} else {
			rnd = Math.abs(r.nextInt()) % 4;
			if (rnd == 2) {
				if ((Math.abs(r.nextInt()) % 3) == 0) {
					rnd = 0;
				}
			} else if (rnd == 3) {
				if ((Math.abs(r.nextInt()) % 9) > 3) {
					rnd = 1;
				}
			}
		}
		return rnd;
	}

	public void keyReleased(int keyCode) {
		// the right soft key opens the pause menu, once: a second press would save the cleared
		// stage flags and move the pause's start
		if (keyCode == KEY_SOFTKEY2 && gameStarted && !pauseMenuOpen) {
			pauseMenuOpen = true;
			paused = true;
			// Stage flags are saved and cleared so the stage threads idle while paused. Resuming
			// from the menu restores them.
			savedFireworkRunning = fireworkRunning;
			savedFalling = fallingActive;
			fireworkRunning = false;
			fallingActive = false;
			pauseBaseTime = System.currentTimeMillis();
			repaint();
		}
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case Canvas.UP:
			if (pauseMenuOpen) {
				// Java's % keeps the sign, so going up from 0 gives -1. paint draws any value
				// other than 0 like the second entry.
				--menuSelection;
				menuSelection %= 2;
				repaint();
			} else {
				if (cursorRow > 0) {
					cursorRow--;
					repaint(boardX + cursorCol * slotWidth, boardY
							+ (cursorRow + 1) * slotHeight, boardX
							+ (cursorCol + 1) * slotWidth, boardY
							+ (cursorRow + 2) * slotHeight);
					repaint(boardX + cursorCol * slotWidth, boardY
							+ cursorRow * slotHeight, boardX
							+ (cursorCol + 1) * slotWidth, boardY
							+ (cursorRow + 1) * slotHeight);
				} else if (cursorRow == 0) {
					cursorRow = ROWS - 1;
					repaint(boardX + cursorCol * slotWidth, boardY,
							boardX + (cursorCol + 1) * slotWidth, boardY
									+ slotHeight);
					repaint(boardX + cursorCol * slotWidth, boardY
							+ cursorRow * slotHeight, boardX
							+ (cursorCol + 1) * slotWidth, boardY
							+ (cursorRow + 1) * slotHeight);
				}
			}
			break;
		case Canvas.LEFT:
			if (cursorCol > 0) {
				cursorCol--;
				repaint(boardX + (cursorCol + 1) * slotWidth, boardY
						+ (cursorRow) * slotHeight, boardX
						+ (cursorCol + 2) * slotWidth, boardY
						+ cursorRow * slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);
			} else if (cursorCol == 0) {
				cursorCol = COLUMNS - 1;
				repaint(boardX, boardY + cursorRow * slotHeight, boardX
						+ slotWidth, boardY + cursorRow * slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);
			}
			break;
		case Canvas.RIGHT:
			if (cursorCol < COLUMNS - 1) {

				cursorCol++;
				repaint(boardX + (cursorCol - 1) * slotWidth, boardY
						+ cursorRow * slotHeight, boardX + cursorCol
						* slotWidth, boardY + cursorRow * slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);

			} else if (cursorCol == COLUMNS - 1) {

				cursorCol = 0;
				repaint(boardX + (COLUMNS - 1) * slotWidth, boardY
						+ (cursorRow) * slotHeight, boardX + COLUMNS
						* slotWidth, boardY + (cursorRow) * slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);
			}
			break;
		case Canvas.DOWN:
			if (pauseMenuOpen) {
				++menuSelection;
				menuSelection %= 2;
				repaint();
			} else if (cursorRow < ROWS - 1) {
				cursorRow++;
				repaint(boardX + cursorCol * slotWidth, boardY
						+ (cursorRow - 1) * slotHeight, boardX
						+ (cursorCol + 1) * slotWidth, boardY
						+ cursorRow * slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);
			} else if (cursorRow == ROWS - 1) {
				cursorRow = 0;
				repaint(boardX + cursorCol * slotWidth, boardY
						+ (ROWS - 1) * slotHeight, boardX
						+ (cursorCol + 1) * slotWidth, boardY + ROWS
						* slotHeight);
				repaint(boardX + cursorCol * slotWidth, boardY + cursorRow
						* slotHeight, boardX + (cursorCol + 1) * slotWidth,
						boardY + (cursorRow + 1) * slotHeight);
			}
			break;
		case Canvas.FIRE:
			if (soundMode == 0) {
				// play only when the sound is not already playing
				if (rotateSound.getState() != Sound.SOUND_PLAYING)
					rotateSound.play(1);
			}
			if (pauseMenuOpen) {
				if (menuSelection == 0) {
					// Restart paused action
					fireworkRunning = savedFireworkRunning;
					fallingActive = savedFalling;
					// shift the level start by the paused time
					resumeTime = System.currentTimeMillis();
					// The pause length is added to levelStartTime so paused time doesn't count.
					// Example: paused at 10000 ms and resumed at 13000 ms moves the start 3000 ms
					// later.
					levelStartTime = (resumeTime - pauseBaseTime)
							+ levelStartTime;
					paused = false;
					pauseMenuOpen = false;
				} else {
					// Exit clears the board and every stage flag before handing back to the menu.
					pauseMenuOpen = false;
					paused = false;
					markAllCleared();
					score = 0;
					fireworkRunning = false;
					fallingActive = false;
					redrawGrid = false;
					refresh = true;
					levelUpShown = false;
					showLoseScreen = false;
					gameStarted = false;
					timerRunning = false;
					app.currentScreen = "Main";
					app.mainMenu.startThread();
					display.setCurrent(app.mainMenu);
				}
				repaint();
				break;
			}
			// Rotating the tile under the cursor sets redrawGrid, so the next paint traces the
			// flow again.
			if (i_tile[cursorRow][cursorCol] != null) {
				i_tile[cursorRow][cursorCol].rotateBits();
				redrawGrid = true;
				repaint(boardX, boardY, boardX + COLUMNS * slotWidth, boardY
						+ (ROWS) * slotHeight);
			}

			break;
		// Returns to the menu without marking tiles done or zeroing the score. The level thread
		// resets the score when the next game is dealt.
		case Canvas.GAME_C:
			fireworkRunning = false;
			fallingActive = false;
			redrawGrid = false;
			refresh = true;
			levelUpShown = false;
			showLoseScreen = false;
			gameStarted = false;
			timerRunning = false;
			app.showMainMenu();
			break;
		}// end switch
	}

	public void run() {
		int time = 0;
		int digit = 0;
		while (true) {
			if (!paused) {
				if (!timerRunning && gameStarted && !pauseMenuOpen) {
					// track the game level time
					levelStartTime = System.currentTimeMillis();
					timerRunning = true;
				}
				// level timer
				if (!paused && !pauseMenuOpen && timerRunning
						&& !fireworkRunning && !fallingActive) {

					// The firework and drop durations are taken off this reading only and then
					// zeroed. The time-limit check below uses the full elapsed time. The lamp area
					// is repainted only when the count of elapsed eighths changes.
					int eighths = (int) (System.currentTimeMillis() - levelStartTime
							- fireDuration - dropDuration)
							/ (timerLimit / 8);
					fireDuration = 0;
					dropDuration = 0;
					if (eighths != time) {
						time = eighths;
						repaint(60, 13, 150, 28);
					}

					// check time limit
					if ((System.currentTimeMillis() - levelStartTime) >= timerLimit) {
						// Time is up; game loss
						if (pathsLeft > 0) {
							showLoseScreen = true;
							repaint();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException ex) {
							}
							app.currentScreen = "Main";
							app.mainMenu.startThread();
							app.display.setCurrent(app.mainMenu);
							gameStarted = false;
							markAllCleared();
							timerRunning = false;

							// The score goes to the name dialog only if it beats the entry at
							// index 6 of the high-score table. The dialog's buffer is emptied
							// first so it holds just the score.
							if (score > highScores.getScore(6)) {
								// call input name panel
								if (app.mainMenu.nameInputCanvas.scoreBuffer.length() > 0)
									app.mainMenu.nameInputCanvas.scoreBuffer
											.delete(0, app.mainMenu.nameInputCanvas.scoreBuffer
													.length());
								app.mainMenu.nameInputCanvas.scoreBuffer.append(score);
								app.currentScreen = "InputCanvas";
								display.setCurrent(app.mainMenu.nameInputCanvas);
								System.out.println("After inputScore ... ");
							}
						}
					} else {
						// no paths left before the time is up: next level
						if (pathsLeft <= 0) {
							// levelUpShown must be set before gameStarted goes false. The level
							// thread reads it to keep level and set pathsLeft instead of restarting
							// at level 1, then clears it.
							levelUpShown = true;
							repaint();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException ex) {
							}
							timerRunning = false;
							markAllCleared();
							gameStarted = false;
							startNewLevel();
						}
					}

				}
			}// end pause
		}// end while
	}

	/**
	 * Depth-first walk over tiles joined by facing openings. Each visited tile goes into cells so
	 * that loops end. bits[0..3] are the right, up, left and down openings: a move right needs
	 * bits[0] here and bits[2] on the neighbour. from is the move that led here (1 right, 2 up, 3
	 * left, 4 down), and its reverse is skipped. myRight is the state carried along: 2 means the
	 * path touches the left edge, 3 the right edge, 4 both. A value of 1 leaves a tile's flow
	 * unchanged. Returns 999 for an empty cell.
	 */
	public int propagateFlow(int i, int k, int myRight, int from) {
		if (i_tile[i][k] == null) {
			return 999;
		}
		if (cells.isEmpty()) {
			cells.addElement(i_tile[i][k]);
		} else {
			if (cells.contains(i_tile[i][k])) {
				return myRight;
			} else {
				cells.addElement(i_tile[i][k]);
			}
		}
		if (myRight != 1) {
			i_tile[i][k].flow = myRight;
		}

		// A first-column tile open to the left turns a right-edge state of 3 into 4, meaning both
		// edges are joined.
		if (k == 0 && i_tile[i][k].bits[2] == 1) {
			if (myRight == 0) {
				myRight = 2;
			} else if (myRight == 3) {
				myRight = 4;
			}
		}
		if (k == COLUMNS - 1 && i_tile[i][k].bits[0] == 1) {
			if (myRight == 0) {
				myRight = 3;
			} else if (myRight == 2) {
				myRight = 4;
			}
		}

		// flow goes right
		if (from != 3) {
			if (k != COLUMNS - 1 && i_tile[i][k + 1] != null) {
				if (i_tile[i][k].bits[0] == 1 && !i_tile[i][k + 1].done) {
					if (i_tile[i][k + 1].bits[2] == 1) {
						myRight = propagateFlow(i, k + 1, myRight, 1);
					}
				}
			}
		}

		// flow goes up
		if (from != 4) {
			if (i != 0 && i_tile[i - 1][k] != null) {
				if (i_tile[i][k].bits[1] == 1 && !i_tile[i - 1][k].done) {
					if (i_tile[i - 1][k].bits[3] == 1) {
						myRight = propagateFlow(i - 1, k, myRight, 2);
					}
				}
			}
		}

		// flow goes left
		if (from != 1) {
			if (k != 0 && i_tile[i][k - 1] != null) {
				if (i_tile[i][k].bits[2] == 1 && !i_tile[i][k - 1].done) {
					if (i_tile[i][k - 1].bits[0] == 1) {
						myRight = propagateFlow(i, k - 1, myRight, 3);
					}
				}
			}
		}

		// flow goes down
		if (from != 2) {
			if (i != ROWS - 1 && i_tile[i + 1][k] != null) {
				if (i_tile[i][k].bits[3] == 1 && !i_tile[i + 1][k].done) {
					if (i_tile[i + 1][k].bits[1] == 1) {
						myRight = propagateFlow(i + 1, k, myRight, 4);
					}
				}
			}
		}
		return myRight;

	}

	/**
	 * Maps a pattern and its phase to a row of N_Tile. Pattern 0 has 2 images (rows 0-1). Patterns
	 * 1, 2 and 4 have 4 each (rows 2-5, 6-9, 11-14). Pattern 3 has one (row 10). The 15 rows match
	 * the size of N_Tile.
	 */
	public int tileIndex(int pattern, int phase) {
		int imageRow;
		if (pattern == 0)
			imageRow = 0 + (phase % 2);
		else if (pattern == 1)
			imageRow = 2 + (phase % 4);
		else if (pattern == 2)
			imageRow = 6 + (phase % 4);
		else if (pattern == 3)
			imageRow = 10;
		else
			imageRow = 11 + (phase % 4);
		return imageRow;

	}

	/**
	 * Maps a flow state to an image column of N_Tile. States 1 to 4 give columns 0 to 3, and
	 * anything else gives column 1.
	 */
	public int flowIndex(int flow) {
		switch (flow) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		case 4:
			return 3;
		default:
			return 1;
		}
	}

	public void startFlow() {

		// propagate flow caused by user rotations
		for (int i = 0; i < ROWS; i++) {
			for (int k = 0; k < COLUMNS; k++) {
				// Tiles already matched (flow 4) keep their state. All others fall back to 1
				// before the flow is traced again.
				if (i_tile[i][k] != null && i_tile[i][k].flow != 4) {
					i_tile[i][k].flow = 1;
				}
			}
		}
		// Right-edge seeds run first with state 3, then left-edge seeds with state 2. Only the
		// left pass can return 4, when its component also reaches an open right edge. cells is the
		// visited set and is cleared after every seed.
		for (int i = 0; i < ROWS; i++) {
			if (i_tile[i][COLUMNS - 1] != null
					&& i_tile[i][COLUMNS - 1].bits[0] == 1
					&& !i_tile[i][COLUMNS - 1].done) {
				propagateFlow(i, COLUMNS - 1, 3, 0);
				cells.removeAllElements();
			}
		}

		for (int i = 0; i < ROWS; i++) {
			if (i_tile[i][0] != null && i_tile[i][0].bits[2] == 1
					&& !i_tile[i][0].done) {
				int edges = propagateFlow(i, 0, 2, 0);
				if (edges == 4 && !fallingActive && gameStarted) {
					// finishLevel must run before cells is emptied, because it copies the tiles
					// gathered by this search into matchedArray.
					finishLevel();
				}
				cells.removeAllElements();
			}
		}
	}// end of StartFlow Method

	public void setMatchedFlow(int value, boolean done) {
		int len = cells.size();
		RotatingBitPattern obj = null;
		for (int i = 0; i < len; i++) {
			obj = (RotatingBitPattern) cells.elementAt(i);
			i_tile[obj.row][obj.column].flow = value;
			if (done) {
				i_tile[obj.row][obj.column].done = true;
			}
		}
	}

	// new Level Method

	public Thread nLevelThread = null;

	public void startNewLevel() {
		if (nLevelThread == null) {
			nLevelThread = new Thread() {
				public void run() {

					while (true) {
						// A new board is dealt only on the Dragon screen while the game is not
						// started. Otherwise the thread waits for the next notify.
						if (!gameStarted && bufferGraphics != null
								&& app.currentScreen == "Dragon") {
							isBusy = true;
							// if Not level-up ... then initialize the
							// game
							if (!levelUpShown) {
								level = 1;
								pathsLeft = 5;
								score = 0;
							} else {
								// pathsLeft is the number of right-edge paths still needed to
								// clear the level. Example: a level-up at level 4 gives 5 + 3 * 2
								// = 11, and at level 12 gives 3 * 12 - 5 = 31.
								if (level > 10) {
									pathsLeft = 3 * level - 5;
								} else {
									pathsLeft = 5 + ((level - 1) * 2);
								}
							}

							switch (difficulty) {
							case 0:
								// Worked out from pathsLeft and level before level is incremented.
								// Example: difficulty 0 at the first level gives (40 - 1/36 = 40)
								// * 5 * 1000 = 200000 ms, so each timer eighth is 25000 ms.
								// timerLimit must stay at 8 or more, since the lamp code divides
								// by timerLimit / 8. From level 27 on difficulty 2 (33 on 1, 38 on
								// 0) the level term reaches the base, so the line after the switch
								// keeps one second a path.
								timerLimit = (40 - (((level * level) / 36))) * pathsLeft * 1000;
								break;
							case 1:
								timerLimit = (30 - (((level * level) / 36))) * pathsLeft * 1000;
								break;
							case 2:
								timerLimit = (20 - (((level * level) / 36))) * pathsLeft * 1000;
								break;
							}
							timerLimit = Math.max(timerLimit, pathsLeft * 1000);

							level++; // increase level value

							int tileCoin = 0, pattern = 0;

							specialQuota = completedPaths = 0;
							fireworkRunning = false;
							fallingActive = false;
							redrawGrid = false;
							refresh = true;
							levelUpShown = false;
							showLoseScreen = false;

							int coin = 0;

							for (int i = ROWS - 1; i >= 0; i--) {
								for (int k = 0; k < COLUMNS; k++) {
									if (i_tile[i][k] == null) {
										i_tile[i][k] = new RotatingBitPattern(k,
												i);
									}

									// set new direction
									int dir = (Math.abs(r.nextInt()) % 4);

									// set new coin
									coin = 0;

									// set new pattern
									pattern = pickRandPattern();

									// specialQuota was zeroed above, so tiles dealt here never
									// carry a coin.
									if (specialQuota > 0) {
										coin = pickCoin();
										if (coin != 0)
											specialQuota--;
									}

									i_tile[i][k].reset(k, i, pattern, dir, coin);

								}// end Inner For loop
								// let the new row slide down
								int slideY = -5;
								// Slides the freshly dealt row down from the top: one 5 px step
								// from -5 to 0, then one slot per frame while below (i - 1) slots.
								// Each frame waits for the next paint to notify this thread.
								while (slideY < (i - 1) * slotHeight) {
									if (slideY < 0)
										slideY += 5;
									else
										slideY += slotHeight;
									for (int k = 0; k < COLUMNS; k++) {
										int imageRow = tileIndex(
												i_tile[i][k].pattern,
												i_tile[i][k].phase);
										int imageColumn = flowIndex(i_tile[i][k].flow);
										tileCoin = i_tile[i][k].coin;

										bufferGraphics
												.drawImage(
														N_Tile[imageRow][imageColumn],
														boardX + k * slotWidth,
														boardY + slideY,
														Graphics.TOP
																| Graphics.LEFT);
										if (tileCoin != 0) {
											switch (tileCoin) {
											case 1:
												// draw coin
												bufferGraphics.drawImage(
														N_Coin[0], boardX + k
																* slotWidth,
														boardY + slideY,
														Graphics.TOP
																| Graphics.LEFT);
												break;
											case 2:
												// draw coin
												bufferGraphics.drawImage(
														N_Coin[1], boardX + k
																* slotWidth,
														boardY + slideY,
														Graphics.TOP
																| Graphics.LEFT);
												break;
											}// end of Switch

										}// end if offset!=0

									}// end Inner For loop
									try {
										synchronized (this) {
											repaint();
											nLevelThread.wait();
										}
									} catch (InterruptedException ex) {
									}
								}

							}// end Outer For loop
							System.gc();
							// gameStarted is set only after every row is dealt. run() starts the
							// level clock from it.
							gameStarted = true;
							isBusy = false;
							redrawGrid = true;
							repaint();
						} else {
							try {
								synchronized (this) {
									nLevelThread.wait();
								}
							} catch (InterruptedException ex) {
							}
						}
					}
				}
			};// end thread
			nLevelThread.start();
		}
		synchronized (nLevelThread) {
			nLevelThread.notify();
		}

	}

	// scoring method
	public Thread scoringThread = null;

	public void startScoring() {

		if (scoringThread == null) {
			// The thread is created once and then loops forever. Later calls only notify it.
			// Inside the anonymous class, this is the thread object itself, so the wait on
			// scoringThread and the notify below share one monitor.
			scoringThread = new Thread() {
				public void run() {

					while (true) {
						if (!fireworkRunning || fallingActive || paused) {
							try {
								synchronized (this) {
									scoringThread.wait();
								}
							} catch (InterruptedException ex) {
							}
						}

						if (fireworkRunning && !fallingActive) {

							long startTime;
							startTime = System.currentTimeMillis();
							fireDuration = 0;

							// This method increases player score during the
							// fire-work stage

							// Fill the cell under the cursor
							RotatingBitPattern temp = i_tile[cursorRow][cursorCol];
							int imageRow = tileIndex(temp.pattern,
									temp.phase);
							int imageColumn = flowIndex(temp.flow);
							int cursorX = boardX + temp.column * slotWidth;
							int cursorY = boardY + temp.row * slotHeight;
							bufferGraphics
									.drawImage(
											N_Tile[imageRow][imageColumn],
											cursorX, cursorY,
											Graphics.TOP
													| Graphics.LEFT);

							// Scoring Algorithm
							for (int arr = 0; arr < matchedArray.length; arr++) {
								// All amounts scale with 1 + difficulty. Example at difficulty 1
								// with 6 matched cells, 2 right exits and one value-1 coin: 60 +
								// 200 + 200, plus the bonus below of 200, gives 660, and pathsLeft
								// drops by 2.
								score += (5 * (1 + difficulty)); // matched cell
								if (matchedArray[arr].column == (COLUMNS - 1)
										&& matchedArray[arr].bits[0] == 1) {
									// path reaches the right edge
									score += (50 * (1 + difficulty));
									// Each path out of the right edge uses up one of the paths
									// still required this level. run() moves to the next level
									// once pathsLeft reaches 0.
									pathsLeft--;
								}
								int coin = matchedArray[arr].coin;
								if (coin != 0) {
									if (coin == 1) {
										// score bonus for a coined cell
										score += (100 * (1 + difficulty));
									} else if (coin == 2) {
										// score bonus for a coinedSilver cell
										score += (200 * (1 + difficulty));
									}
								}

								// Fill the matched-flow cell
								int matchedX = boardX
										+ matchedArray[arr].column
										* slotWidth;
								int matchedY = boardY + matchedArray[arr].row
										* slotHeight;
								int matchedImageRow = tileIndex(
										matchedArray[arr].pattern,
										matchedArray[arr].phase);
								int matchedImageColumn = flowIndex(4);
								bufferGraphics.drawImage(
										N_Tile[matchedImageRow][matchedImageColumn],
										matchedX, matchedY, Graphics.TOP
												| Graphics.LEFT);

								refresh = true;
								try {
									synchronized (this) {
										repaint();
										scoringThread.wait();
									}
								} catch (InterruptedException ex) {
								}

							}// end Scoring-Algorithm inner for

							if (completedPaths > 1) {
								score += ((completedPaths - 1) * 100 * (1 + difficulty));
							}
							// let's Fire the Rocket
							rocketActive = true;
							fireworkRunning = false;
							try {
								synchronized (this) {
									repaint();
									scoringThread.wait();
								}
							} catch (InterruptedException ex) {
							}

							// Clears the board area by redrawing the background inside a clip,
							// then restores the full clip.
							bufferGraphics.setClip(boardX, boardY, COLUMNS
									* slotWidth, ROWS * slotHeight);
							bufferGraphics.drawImage(I_BG, 0, 0, Graphics.TOP
									| Graphics.LEFT);
							bufferGraphics.setClip(0, 0, gameWidth, gameHeight);
							repaint();
							System.gc();
							// Read and cleared by the timer loop in run().
							fireDuration = System.currentTimeMillis()
									- startTime;

							// enable FallingStage
							fireworkRunning = false;
							// The board is refilled only while paths are still required. At 0 the
							// timer loop in run() handles the level-up.
							if (pathsLeft > 0) {
								fallingActive = true;
								startDropping();
							}
							matchedArray = null;
						}// end if fireworkRunning
					}// end infinite while
				}// end run()
			};
			scoringThread.start();
		}
		synchronized (scoringThread) {
			scoringThread.notify();
		}
	}// end startScoring()

	// sound effects
	public Sound rotateSound, fireSound;

	// the fall-down method
	public Thread dropThread = null;

	public void startDropping() {
		if (dropThread == null) {
			dropThread = new Thread() {
				public void run() {
					while (true) {

						if (! fallingActive || paused) {
							try {
								synchronized (this) {
									dropThread.wait();
								}
							} catch (InterruptedException ex) {
							}
							continue;
						} else {
							long startTime;
							startTime = System.currentTimeMillis();
							dropDuration = 0;
							fireworkRunning = false;

							// drop algorithm - for loop for columns
							for (int k = 0; k < COLUMNS; k++) {

								int offset = 0;

								// start falling algorithm - do for each column
								int offVar = 0;
								// Scans bottom-up. offVar counts the matched (flow 4) tiles found
								// so far in this column, which is how many rows each tile above
								// them falls. Example: matched tiles at rows 5 and 6 make the tile
								// at row 4 fall 2 slots to row 6.
								for (int i = ROWS - 1; i >= 0; i--) {
									// count removed elements
									if (i_tile[i][k].flow == 4) {
										offVar++;
									}

									// begin falling movement
									if (offVar == 0) {
										continue;
									}
									int imageRow = tileIndex(
											i_tile[i][k].pattern,
											i_tile[i][k].phase);
									int imageColumn = flowIndex(i_tile[i][k].flow);
									if (i_tile[i][k].flow != 4) {
										// The source cell is marked done so drawTiles skips it.
										// The destination is unmarked after the copy.
										i_tile[i][k].done = true;
										offset = 0;
										while ((offset < offVar * slotHeight)) {

											bufferGraphics.setClip(boardX,
													boardY, COLUMNS * slotWidth,
													ROWS * slotHeight);
											bufferGraphics.drawImage(I_BG, 0, 0,
													Graphics.TOP
															| Graphics.LEFT);
											bufferGraphics.setClip(0, 0,
													gameWidth, gameHeight);
											offset += slotHeight;

											bufferGraphics
													.drawImage(
															N_Tile[imageRow][imageColumn],
															boardX + k
																	* slotWidth,
															boardY
																	+ (i * slotHeight)
																	+ offset,
															Graphics.TOP
																	| Graphics.LEFT);
											try {
												synchronized (this) {
													repaint();
													dropThread.wait();
												}
											} catch (InterruptedException ex) {
											}

										}
										// copy the moved Tile to
										// the new position
										i_tile[i + offVar][k]
												.copyFrom(i_tile[i][k]);
										i_tile[i + offVar][k].done = false;
									}

								}// end inner for(i)

								// create new tiles for the emptied top cells
								for (int i = offVar - 1; i >= 0; i--) {
									int offset_ = 0;

									// set new direction
									int dir = (Math.abs(r.nextInt()) % 4);
									int pattern;
									int coin = 0;
									// set new pattern
									pattern = pickRandPattern();
									if (specialQuota > 0) {
										coin = pickCoin();
										if (coin != 0)
											specialQuota--;
									}

									RotatingBitPattern temp = new RotatingBitPattern(
											k, i, pattern, dir, coin);
									int imageRow = tileIndex(temp.pattern,
											temp.phase);
									int imageColumn = flowIndex(temp.flow);

									// fall the new tile
									while ((offset_ < i * slotHeight)) {

										redrawGrid = false;
										bufferGraphics.setClip(boardX, boardY,
												COLUMNS * slotWidth, ROWS
														* slotHeight);
										bufferGraphics.drawImage(I_BG, 0, 0,
												Graphics.TOP
														| Graphics.LEFT);
										bufferGraphics.setClip(0, 0, gameWidth,
												gameHeight);

										offset_ += slotHeight;
										redrawGrid = true;
										bufferGraphics
												.drawImage(
														N_Tile[imageRow][imageColumn],
														boardX + k * slotWidth,
														boardY + offset_,
														Graphics.TOP
																| Graphics.LEFT);

										if (coin != 0) {
											switch (coin) {
											case 1:
												// draw coin
												bufferGraphics.drawImage(
														N_Coin[0], boardX + k
																* slotWidth,
														boardY + offset_,
														Graphics.TOP
																| Graphics.LEFT);
												break;
											case 2:
												// draw coin
												bufferGraphics.drawImage(
														N_Coin[1], boardX + k
																* slotWidth,
														boardY + offset_,
														Graphics.TOP
																| Graphics.LEFT);
												break;
											}// end of Switch
										}// end if offset!=0
										try {
											synchronized (this) {
												repaint();
												dropThread.wait();
											}
										} catch (InterruptedException ex) {
										}
									}

									i_tile[i][k].copyFrom(temp);
								}
							}// end for(columns)

							// update fallingActive

							boolean cur = true;
							for (int i = 0; i < ROWS; i++) {
								for (int k = 0; k < COLUMNS; k++) {
									cur = (cur && i_tile[i][k].done);
								}
							}
							fallingActive = cur;
							redrawGrid = true;
							System.gc();
							if (!fallingActive) {
								// dropDuration is kept only once the drop has ended. run()
								// subtracts it from the lamp count and clears it.
								dropDuration = System.currentTimeMillis()
										- startTime;
							}
							repaint();
						}

					}
				}
			};
			dropThread.start();
		}
		synchronized (dropThread) {
			dropThread.notify();
		}
	}

	// the rocket effect Thread
	public Thread rocketThread = null;

	public void startRocketEffect() {
		if (rocketThread == null) {
			rocketThread = new Thread() {
				public void run() {
					while (true) {
						// The rocket thread also idles once the game has ended.
						if (!rocketActive || paused || !gameStarted) {
							try {
								synchronized (this) {
									rocketThread.wait();
								}
							} catch (InterruptedException ex) {
							}
							continue;
						} else {
							fireworkRunning = false;
							int y;

							if (I_Rocket == null) {
								try {
									I_Rocket = Image
											.createImage("/res/icon.png");
								} catch (IOException exIO) {
									System.err
											.println("error_load_png_fireRocketThread");
								}
							}

							for (int i = 0; i < matchedArray.length; i++) {
								if (matchedArray[i].column == COLUMNS - 1
										&& matchedArray[i].bits[0] == 1) {
									// The rocket row is 25 + 20 per board row + 5. Example: row 2
									// gives y = 70.
									y = 25 + (matchedArray[i].row * 20);

									y += 5;

									// play fire sound
									if (gameStarted) { // if game not finished

										if (soundMode == 0) {
											// play only when the sound is not already playing
											if (fireSound.getState() != Sound.SOUND_PLAYING)
												fireSound.play(1);
										}

										// animate the icon beside the row
										for (int arr = 0; arr < 3; arr++) {
											// Three frames of the I_Launcher strip, 32 px apart,
											// shown through a 32 x 32 clip at x=135.
											bufferGraphics.setClip(135, y, 32, 32);
											bufferGraphics
													.drawImage(
															I_Launcher,
															135 - (32 * arr),
															y,
															Graphics.TOP
																	| Graphics.LEFT);
											try {
												synchronized (this) {
													repaint(135, y, 32, 32);
													rocketThread.wait();
												}
											} catch (InterruptedException ex) {
											}
										}

										// draw the flying Rocket
										int indexLoop = 0;
										// Six steps of 5 px up and to the right. The previous
										// rocket position is repainted with the background first.
										while (indexLoop < 30) {
											bufferGraphics.setClip(135 + 22
													+ indexLoop, y - indexLoop,
													25, 25);
											bufferGraphics.drawImage(I_BG, 0, 0,
													Graphics.TOP
															| Graphics.LEFT);
											if (indexLoop == 0
													|| indexLoop == 5) {
												bufferGraphics.setClip(135, y,
														32, 32);
												bufferGraphics
														.drawImage(I_Launcher,
																135 - 64,
																y,
																Graphics.TOP
																		| Graphics.LEFT);
											}
											indexLoop += 5;
											bufferGraphics
													.drawImage(I_Rocket,
															135 + 22
																	+ indexLoop,
															y - indexLoop,
															Graphics.TOP
																	| Graphics.LEFT);
											try {
												synchronized (this) {
													repaint();
													rocketThread.wait();
												}
											} catch (InterruptedException ex) {
											}
										}
									}
								}
							}
							// erase the rocket
							bufferGraphics.setClip(151, 20, 26, 188);
							bufferGraphics.drawImage(I_BG, 0, 0,
									Graphics.TOP | Graphics.LEFT);
							bufferGraphics.drawImage(I_FRAME, 30, 10,
									Graphics.TOP | Graphics.LEFT);
							repaint(152, 20, 24, 188);

							// alternating boolean values
							rocketActive = false;
							// fireworkRunning goes true before startScoring, so the scoring thread
							// (waiting since it launched the rocket) goes on to clear the board
							// and start the drop.
							fireworkRunning = true;
							System.gc();
							startScoring(); // let's move to the scoring thread
						}
					}
				}
			};
			rocketThread.start();
		}
		synchronized (rocketThread) {
			rocketThread.notify();
		}
	}

}// end DragonCanvas
