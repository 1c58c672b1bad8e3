/*
 * Drives the game through its real screens and key handlers, from the splash screens to the exit,
 * and checks the high-score store, tile rotation, flow tracing and image lookup directly. Each
 * test relies on run() to reset its deadline and reach the menu, and on newGame() to reach a dealt
 * board with the clock running. The board helpers then lay out the tiles the game is to trace.
 * Waits poll the game's fields through pause(), so a stuck stage fails an assertion at the
 * deadline instead of hanging. Order matters: t08 deletes the store that t07 saved.
 */
package velmerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.Supplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.runner.RunWith;

import unnamed.DragonCanvas;
import unnamed.HighScoreTable;
import unnamed.MainCanvas;
import unnamed.NameInputCanvas;
import unnamed.OptionsCanvas;
import unnamed.RecordStorage;
import unnamed.RotatingBitPattern;
import unnamed.SplashCanvas;

/**
 * One test a job, through the MIDlet that MicroEmulator started, then the rules under them. The
 * tests share that MIDlet and run in name order (see MidletRunner): each begins on the main menu
 * and leaves it there with the game ended, and the last one exits the MIDlet. The headless host
 * paints the game on its own thread when the game asks for a repaint, and each paint moves the
 * game's dealing, scoring, rocket and drop threads on by a frame. The tests wait on the game's own
 * repaints, and ask for one only where they set redrawGrid in place of a key's rotation.
 */
@RunWith(MidletRunner.class)
public class VelmeRioTest implements Runnable {

    // The host's key codes.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * GAME_C and POUND are the character codes of '7' and '#', as in Canvas.KEY_NUM7 and
     * KEY_POUND. The arrows, fire and soft keys use the host's negative codes.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, GAME_C = 55, POUND = 35;

    // RotatingBitPattern's patterns, and the phase of SINGLE that opens only the left side.
    static final int ALT_2 = 0, ALT_4 = 1, ALT_3 = 2, FULL = 3, SINGLE = 4, OPEN_LEFT = 2;

    final VelmeRio app;
    final Supplier<MIDlet> host;
    final MainCanvas menu;
    final DragonCanvas game;
    /**
     * Set by run() before each test and read by pause(), so all the waits in one test share one
     * twenty-second budget.
     */
    long deadline;

    public VelmeRioTest(MIDlet midlet, Supplier<MIDlet> host) {
        this.app = (VelmeRio) midlet;
        this.host = host;
        this.menu = app.mainMenu;
        this.game = app.gameCanvas;
        // Deals and refills only vertical pipes, which join neither edge: no path forms on the
        // board but those that a test sets.
        game.r = new Random() {
            public int nextInt() {
                return 0;
            }
        };
    }

    /** Before each test: gives it twenty seconds and waits for the host's start to reach the menu. */
    public void run() {
        deadline = System.currentTimeMillis() + 20000;
        try {
            while (!app.introShown && pause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertEquals("Main", app.currentScreen);
    }

    /** Sleeps a moment; false once the test's time is up. */
    boolean pause() throws InterruptedException {
        Thread.sleep(2);
        return System.currentTimeMillis() < deadline;
    }

    /** No stage is running: no path being scored, no rocket, no drop. */
    boolean settled() {
        return !game.fireworkRunning && !game.rocketActive && !game.fallingActive
                && game.matchedArray == null;
    }

    /** Fires menu entry index, reached with the right key. */
    void open(int index) {
        // Steps right only and has no deadline. Per t02 the right key visits 0, 1, 2, 3 and 5 and
        // then wraps, so index 4 is never reached.
        while (menu.menuIndex != index) {
            menu.keyReleased(RIGHT);
        }
        menu.keyReleased(FIRE);
    }

    /** New game from the menu, until the board is dealt and traced and the level's clock runs. */
    void newGame() throws InterruptedException {
        open(0);
        while (!(game.gameStarted && !game.redrawGrid) && pause());
        assertTrue(game.gameStarted);
        while (!game.timerRunning && pause());
        assertTrue(game.timerRunning);
    }

    void tile(int row, int col, int pattern, int phase) {
        // reset takes the column before the row, like the constructor in t16, while i_tile is
        // indexed row first.
        game.i_tile[row][col].reset(col, row, pattern, phase, 0);
    }

    /** Tiles open only to the left, so that nothing joins the right edge. */
    void blankBoard() {
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k < 5; k++) {
                tile(i, k, SINGLE, OPEN_LEFT);
            }
        }
    }

    /** A board where row 3 alone joins the two edges; redrawGrid has the next paint trace it. */
    void onePath() {
        blankBoard();
        for (int k = 0; k < 5; k++) {
            // FULL is open on all four sides at any phase (t16), so the five tiles join row 3 from
            // edge to edge.
            tile(3, k, FULL, 0);
        }
    }

    /** Runs the level's clock out; the game shows its loss for two seconds, then leaves. */
    void timeUp() throws InterruptedException {
        // Backdating the start by the whole limit makes the elapsed time reach the limit at the
        // game's next check.
        game.levelStartTime = System.currentTimeMillis() - game.timerLimit;
        while (game.timerRunning && pause());
        Thread.sleep(100);
    }

    /** The host shows a screen set current a moment later. */
    void assertShown(Object screen) throws InterruptedException {
        while (app.display.getCurrent() != screen && pause());
        assertSame(screen, app.display.getCurrent());
    }

    void assertOnMenu() throws InterruptedException {
        assertEquals("Main", app.currentScreen);
        assertShown(menu);
    }

    public void t01StartShowsTwoSplashesThenTheMenu() throws Exception {
        // As the host starts a new MIDlet; a key ends the first splash early.
        app.introShown = false;
        app.splashCount = 0;
        app.startApp();
        while (!(app.display.getCurrent() instanceof SplashCanvas) && pause());
        SplashCanvas first = (SplashCanvas) app.display.getCurrent();
        Thread.sleep(200);
        long pressed = System.currentTimeMillis();
        first.keyPressed(FIRE);
        while (app.display.getCurrent() == first && pause());
        // Under a second from the key to the next screen, so the key ended the first splash, not
        // its own timing.
        assertTrue(System.currentTimeMillis() - pressed < 1000);
        assertEquals(1, app.splashCount);
        assertTrue(app.display.getCurrent() instanceof SplashCanvas);

        while (app.display.getCurrent() != menu && pause());
        Thread.sleep(500);
        assertEquals(2, app.splashCount);
        assertTrue(app.introShown);
        assertOnMenu();
    }

    public void t02MainMenuMovesOverItsEntriesAndOpensThem() throws Exception {
        // The menu's thread steps the icons' frame while the display paints them.
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int i = 0; i < 50000; i++) {
            menu.paint(g);
        }
        while (menu.menuIndex != 0) {
            menu.keyReleased(RIGHT);
        }
        int[] right = {1, 2, 3, 5, 0};
        for (int i = 0; i < right.length; i++) {
            menu.keyReleased(RIGHT);
            assertEquals(right[i], menu.menuIndex);
            // selectorX falls by 39 per index from 68: index 2 gives 68 - 78 = -10, and index 5
            // gives -127.
            assertEquals(68 - 39 * right[i], menu.selectorX);
        }
        int[] left = {5, 3, 2, 1, 0};
        for (int i = 0; i < left.length; i++) {
            menu.keyReleased(LEFT);
            assertEquals(left[i], menu.menuIndex);
        }

        Object[] screens = {game, menu.optionCanvas, menu.topScoresCanvas, menu.helpCanvas};
        String[] names = {"Dragon", "Option", "TopScores", "HelpCanvas"};
        for (int i = 0; i < screens.length; i++) {
            open(i);
            assertEquals(names[i], app.currentScreen);
            assertShown(screens[i]);
            app.showMainMenu();
        }
        assertOnMenu();
    }

    public void t03NewGameDealsTheBoardMovesTheCursorAndRotatesTiles() throws Exception {
        game.difficulty = 0;
        newGame();
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k < 5; k++) {
                assertFalse(game.i_tile[i][k].done);
            }
        }
        assertEquals(0, game.score);
        assertEquals(5, game.pathsLeft);
        // Seconds per path times paths times 1000: 40 s at difficulty 0 for 5 paths gives 200000
        // ms.
        assertEquals(40 * 5 * 1000, game.timerLimit);

        game.cursorRow = 0;
        game.cursorCol = 0;
        // Each row holds a key, the expected row and the expected column. Up from row 0 wraps to
        // 6, and left from column 0 wraps to 4.
        int[][] moves = {{UP, 6, 0}, {DOWN, 0, 0}, {LEFT, 0, 4}, {RIGHT, 0, 0}, {LEFT, 0, 4}};
        for (int i = 0; i < moves.length; i++) {
            game.keyReleased(moves[i][0]);
            assertEquals(moves[i][1], game.cursorRow);
            assertEquals(moves[i][2], game.cursorCol);
        }

        // Fire turns the tile under the cursor from down to right, the only one open there.
        blankBoard();
        // SINGLE is open on one side only, {1,0,0,0} at phase 0 (t16), and one press turns phase 3
        // to phase 0.
        tile(0, 4, SINGLE, 3);
        game.keyReleased(FIRE);
        assertEquals(0, game.i_tile[0][4].phase);
        assertArrayEquals(new byte[] {1, 0, 0, 0}, game.i_tile[0][4].bits);
        // The trace first marks the right edge, and ends with the left edge's last row.
        while (!(game.i_tile[0][4].flow == 3 && game.i_tile[6][0].flow == 2) && pause());
        assertEquals(3, game.i_tile[0][4].flow);
        for (int i = 0; i < 7; i++) {
            assertEquals(2, game.i_tile[i][0].flow);
            assertEquals(1, game.i_tile[i][1].flow);
        }
        assertEquals(0, game.score);
        game.keyReleased(GAME_C);
    }

    public void t04ScoringCountsThePathDownTheLivesAndRefillsTheBoard() throws Exception {
        game.difficulty = 1;
        newGame();
        onePath();
        // ALT_4 at phase 0 sits under row 3's right end, giving the second path and the second
        // right exit counted below.
        tile(4, 4, ALT_4, 0);
        game.i_tile[3][2].coin = 1;
        game.redrawGrid = true;
        game.repaint();
        while (!(game.score > 0 && settled()) && pause());
        // 6 cells, 2 right exits, a coin of value 1 and one path beyond the first, times 2.
        assertEquals((6 * 5 + 2 * 50 + 100 + 100) * 2, game.score);
        assertEquals(5 - 2, game.pathsLeft);
        // The matched row and the cell below its right end are filled from above.
        for (int i = 0; i < 7; i++) {
            for (int k = 0; k < 5; k++) {
                RotatingBitPattern t = game.i_tile[i][k];
                assertFalse(t.done);
                // Rows 2 and below must hold blank tiles shifted down from above. Column 4 lost
                // two cells, so only rows 0 and 1 can hold newly dealt tiles.
                if (i >= 2) {
                    assertEquals(SINGLE, t.pattern);
                    assertEquals(OPEN_LEFT, t.phase);
                }
            }
        }
        game.keyReleased(GAME_C);
    }

    public void t05LevelUpDealsTheNextLevelWhenNoPathsAreStillNeeded() throws Exception {
        game.difficulty = 0;
        newGame();
        int level = game.level;
        // With one path left, the row that onePath lays finishes the level.
        game.pathsLeft = 1;
        onePath();
        game.redrawGrid = true;
        game.repaint();
        while (!(game.gameStarted && game.level == level + 1) && pause());
        assertEquals(level + 1, game.level);
        // Counted from the level just ended: level 3 would give 5 + 2 * 2 = 9 paths, and 3 * 3 /
        // 36 = 0 keeps 40 s per path.
        assertEquals(5 + (level - 1) * 2, game.pathsLeft);
        assertEquals((40 - level * level / 36) * game.pathsLeft * 1000, game.timerLimit);
        assertEquals(5 * 5 + 50, game.score);
        game.keyReleased(GAME_C);
    }

    public void t06TimeUpEndsTheGameWithNameEntryOnlyAboveRankSeven() throws Exception {
        newGame();
        // Index 6 is the seventh rank. A score equal to it ends the game with no name entry, and
        // one point more opens the input screen.
        game.score = game.highScores.getScore(6);
        timeUp();
        assertFalse(game.gameStarted);
        assertOnMenu();

        newGame();
        game.score = game.highScores.getScore(6) + 1;
        timeUp();
        assertEquals("InputCanvas", app.currentScreen);
        assertShown(menu.nameInputCanvas);
        assertEquals(String.valueOf(game.score), menu.nameInputCanvas.scoreBuffer.toString());
        app.showMainMenu();
    }

    public void t07NameEntrySavesTheScoreWithTheName() throws Exception {
        newGame();
        game.score = game.highScores.getScore(6) + 1;
        timeUp();
        NameInputCanvas entry = menu.nameInputCanvas;
        // The letter grid is seven wide. (1,0) is letter 7, 'H', and (3,4) is 3 * 7 + 4 = 25, 'Z'.
        // Down from (2,6) stays put because row 3 ends at column 4, and right from that last cell
        // wraps to (0,0).
        int[][] steps = {{LEFT, 0, 0}, {UP, 0, 0}, {RIGHT, 0, 1}, {RIGHT, 0, 2}, {RIGHT, 0, 3},
            {RIGHT, 0, 4}, {RIGHT, 0, 5}, {RIGHT, 0, 6}, {RIGHT, 1, 0}, {FIRE, 1, 0}, {LEFT, 0, 6},
            {DOWN, 1, 6}, {DOWN, 2, 6}, {DOWN, 2, 6}, {LEFT, 2, 5}, {LEFT, 2, 4}, {DOWN, 3, 4},
            {FIRE, 3, 4}, {RIGHT, 0, 0}};
        for (int i = 0; i < steps.length; i++) {
            entry.keyReleased(steps[i][0]);
            assertEquals(steps[i][1], entry.selectedRow);
            assertEquals(steps[i][2], entry.selectedCol);
        }
        assertEquals("HZ", entry.nameBuffer.toString());
        // Nine presses on 'A' add only eight letters, so the name stops at ten characters.
        for (int i = 0; i < 9; i++) {
            entry.keyReleased(FIRE);
        }
        assertEquals("HZAAAAAAAA", entry.nameBuffer.toString());
        entry.keyReleased(SOFT_RIGHT);
        assertEquals("HZAAAAAAA", entry.nameBuffer.toString());

        entry.keyReleased(SOFT_LEFT);
        assertEquals("TopScores", app.currentScreen);
        assertShown(menu.topScoresCanvas);
        HighScoreTable saved = HighScoreTable.loadHighScores();
        int rank = 0;
        // Searches ranks 0 to 8; if none of them matches, rank 9 is the one asserted.
        while (rank < 9 && saved.getScore(rank) != game.score) {
            rank++;
        }
        assertEquals("HZAAAAAAA", saved.getName(rank));
        menu.topScoresCanvas.keyReleased(SOFT_RIGHT);
    }

    public void t08HighScoresKeepTheTopTenInTheRecordStore() throws Exception {
        // The store must exist, as t07's save leaves it, because MIDP's deleteRecordStore throws
        // RecordStoreNotFoundException otherwise.
        RecordStore.deleteRecordStore("HighScores");
        // With no store the table loads its defaults, score 0 (t15), so each of the scores 10 to
        // 100 enters.
        HighScoreTable table = HighScoreTable.loadHighScores();
        for (int i = 1; i <= 10; i++) {
            assertTrue(table.addScore(i * 10, "P" + i));
        }
        // A tie with the lowest score does not enter. 50 enters below the 50 already held and
        // pushes P1's 10 off the end.
        assertFalse(table.addScore(10, "TIE"));
        assertTrue(table.addScore(50, "NEW"));

        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        HighScoreTable read = HighScoreTable.loadHighScores();
        String[] names = {"P10", "P9", "P8", "P7", "P6", "NEW", "P5", "P4", "P3", "P2"};
        int[] scores = {100, 90, 80, 70, 60, 50, 50, 40, 30, 20};
        for (int i = 0; i < 10; i++) {
            assertEquals(names[i], read.getName(i));
            assertEquals(scores[i], read.getScore(i));
        }
    }

    public void t09TopScoresReturnToTheMenuOnTheRightSoftKey() throws Exception {
        open(2);
        menu.topScoresCanvas.keyReleased(FIRE);
        assertEquals("TopScores", app.currentScreen);
        menu.topScoresCanvas.keyReleased(SOFT_RIGHT);
        assertOnMenu();
    }

    public void t10OptionsHandDifficultyAndSoundToTheGame() throws Exception {
        open(1);
        OptionsCanvas options = menu.optionCanvas;
        // Each pair is a key and the expected cursor. Up from 0 wraps to 4, and fire at 1 and at 4
        // picks the values asserted below.
        int[][] steps = {{UP, 4}, {DOWN, 0}, {DOWN, 1}, {FIRE, 1}, {DOWN, 2}, {DOWN, 3}, {DOWN, 4},
            {FIRE, 4}};
        for (int i = 0; i < steps.length; i++) {
            options.keyReleased(steps[i][0]);
            assertEquals(steps[i][1], options.cursor);
        }
        assertEquals(1, options.selectedDifficulty);
        assertEquals(1, options.selectedSound);

        // Accepting copies both choices into the game canvas.
        options.keyReleased(SOFT_LEFT);
        assertOnMenu();
        assertEquals(1, game.difficulty);
        assertEquals(1, game.soundMode);
        newGame();
        // Difficulty 1 gives 30 s per path: 30 * 5 * 1000 = 150000 ms.
        assertEquals(30 * 5 * 1000, game.timerLimit);
        game.keyReleased(GAME_C);
    }

    public void t11HelpReturnsToTheMenuOnAnyKey() throws Exception {
        open(3);
        menu.helpCanvas.keyReleased(POUND);
        assertOnMenu();
    }

    public void t12PauseResumesTheStageOrExitsTheGame() throws Exception {
        game.difficulty = 0;
        newGame();
        onePath();
        game.cursorRow = 0;
        game.cursorCol = 0;
        long start = game.levelStartTime;
        // The trace that a paint makes starts the scoring, and the pause comes before the next
        // frame: both on the host's event thread, which paints between them.
        final boolean[] keyed = {false};
        // The one-element array carries the block's finish back to this thread, as an anonymous
        // class captures only final locals.
        app.display.callSerially(new Runnable() {
            public void run() {
                game.startFlow();
                game.keyReleased(SOFT_RIGHT);
                keyed[0] = true;
            }
        });
        while (!keyed[0] && pause());
        assertTrue(game.pauseMenuOpen && game.paused);
        // The running stage is parked in savedFireworkRunning. With fireworkRunning clear, the
        // score must not move during the 100 ms sleep.
        assertTrue(game.savedFireworkRunning);
        assertFalse(game.fireworkRunning);
        int score = game.score;
        Thread.sleep(100);
        assertEquals(score, game.score);
        // A second press on the open menu keeps the saved stage and the pause's start.
        game.keyReleased(SOFT_RIGHT);

        // A pixel of the pause panel over the board: after Resume it shows the tile again without
        // the test asking for a frame.
        int[] panel = new int[1], now = new int[1];
        // Offset 0, scan length 1 and a 1 by 1 area copy the single pixel at (95, 130) of the
        // game's buffer.
        game.buffer.getRGB(panel, 0, 1, 95, 130, 1, 1);
        int phase = game.i_tile[0][0].phase;
        game.keyReleased(FIRE);
        assertFalse(game.pauseMenuOpen || game.paused);
        // On the open menu, fire only resumes and does not rotate: the tile under the cursor keeps
        // its phase.
        assertEquals(phase, game.i_tile[0][0].phase);
        long shown = System.currentTimeMillis() + 1000;
        do {
            game.buffer.getRGB(now, 0, 1, 95, 130, 1, 1);
        } while (now[0] == panel[0] && System.currentTimeMillis() < shown && pause());
        assertTrue(now[0] != panel[0]);
        long paused = game.resumeTime - game.pauseBaseTime;
        assertTrue(paused >= 100);
        // The clock's start moves forward by exactly the paused span, so the pause uses up no
        // level time.
        assertEquals(start + paused, game.levelStartTime);
        while (!settled() && pause());
        assertEquals(5 * 5 + 50, game.score);

        game.keyReleased(SOFT_RIGHT);
        // Down selects entry 1, and fire on it leaves the game: the game is no longer started, the
        // score is back to 0 and the menu shows.
        game.keyReleased(DOWN);
        assertEquals(1, game.menuSelection);
        game.keyReleased(FIRE);
        assertFalse(game.gameStarted || game.pauseMenuOpen);
        assertEquals(0, game.score);
        assertOnMenu();
    }

    public void t13GameCReturnsToTheMenu() throws Exception {
        newGame();
        game.keyReleased(GAME_C);
        assertFalse(game.gameStarted || game.timerRunning);
        assertOnMenu();
        assertTrue(menu.thread.isAlive());
        // The level clock in run() reads the flags on its own thread. Leaving a game, again and
        // again, must never leave that clock running.
        for (int n = 0; n < 1000; n++) {
            Thread menuThread = menu.thread;
            // The test expects the menu's thread to end once the screen is "Dragon", and join
            // waits for that.
            app.currentScreen = "Dragon";
            menuThread.join();
            // Starting the game from outside starts the level clock in run(); the spin below waits
            // for it with no deadline.
            game.gameStarted = true;
            while (!game.timerRunning) Thread.yield();
            game.keyReleased(GAME_C);
            Thread.sleep(1);
            assertFalse(game.timerRunning);
        }
    }

    public void t14HostPauseOpensThePauseMenuAndTheLevelResumesWhereItStood() throws Exception {
        newGame();
        long start = game.levelStartTime;
        long before = System.currentTimeMillis();
        // The host's pause opens the game's pause menu on entry 0, and the host's start then
        // brings back the main menu.
        app.pauseApp();
        assertTrue(game.pauseMenuOpen);
        assertEquals(0, game.menuSelection);
        Thread.sleep(100);
        app.startApp();
        assertOnMenu();

        open(0);
        // Re-entering the game finds the pause menu still open, and fire takes entry 0 and
        // resumes.
        game.keyReleased(FIRE);
        long after = System.currentTimeMillis();
        assertFalse(game.pauseMenuOpen);
        // The pause began after before and ended by after, and the clock's start moved by exactly
        // that span.
        assertTrue(game.pauseBaseTime >= before && game.resumeTime <= after);
        assertEquals(start + game.resumeTime - game.pauseBaseTime, game.levelStartTime);
        game.keyReleased(SOFT_RIGHT);
        game.keyReleased(DOWN);
        game.keyReleased(FIRE);
        assertOnMenu();
    }

    public void t15HighScoreDataRoundTripsAndUnreadableDataGivesDefaults() throws Exception {
        // A one-entry table with a twelve-letter name. The name reads back cut to ten characters,
        // and ranks 1 to 9 read back score 0 and name "-".
        HighScoreTable table = new HighScoreTable(new int[] {7}, new String[] {"ABCDEFGHIJKL"});
        assertTrue(HighScoreTable.saveHighScores(table));
        HighScoreTable read = HighScoreTable.loadHighScores();
        assertEquals(7, read.getScore(0));
        assertEquals("ABCDEFGHIJ", read.getName(0));
        assertEquals(0, read.getScore(9));
        assertEquals("-", read.getName(9));

        // The three bytes that readRecord gives on a store failure.
        assertTrue(RecordStorage.writeRecord("HighScores", "000".getBytes()));
        assertEquals(0, HighScoreTable.loadHighScores().getScore(0));
        assertTrue(HighScoreTable.saveHighScores(table));
        RecordStore.deleteRecordStore("HighScores");
        assertNull(RecordStorage.readRecord("HighScores"));
        assertEquals("-", HighScoreTable.loadHighScores().getName(0));
    }

    public void t16RotatingBitPatternsAndRotation() {
        // Bits at phase 0, indexed by pattern. Index 5, past SINGLE, is closed on every side.
        byte[][] bits = {{0, 1, 0, 1}, {1, 1, 0, 0}, {1, 1, 1, 0}, {1, 1, 1, 1}, {1, 0, 0, 0},
            {0, 0, 0, 0}};
        for (int pattern = 0; pattern < bits.length; pattern++) {
            assertArrayEquals(bits[pattern], new RotatingBitPattern(0, 0, pattern, 0, 0).bits);
        }
        // The arguments are column, row, pattern, phase and coin. Each phase moves every bit to
        // the next index and the last bit to the front: ALT_3's {1,1,1,0} is {1,1,0,1} at phase 3,
        // and one more turn wraps to phase 0.
        RotatingBitPattern t = new RotatingBitPattern(1, 2, ALT_3, 3, 2);
        assertArrayEquals(new byte[] {1, 1, 0, 1}, t.bits);
        assertEquals(3, t.phase);
        t.rotateBits();
        assertArrayEquals(new byte[] {1, 1, 1, 0}, t.bits);
        assertEquals(0, t.phase);

        RotatingBitPattern copy = new RotatingBitPattern(4, 6);
        assertEquals(ALT_4, copy.pattern);
        // The copy takes t's bits, pattern and coin but keeps its own column and row. t's later
        // turn leaves the copy's bits unchanged.
        copy.copyFrom(t);
        t.rotateBits();
        assertArrayEquals(new byte[] {1, 1, 1, 0}, copy.bits);
        assertEquals(ALT_3, copy.pattern);
        assertEquals(2, copy.coin);
        assertEquals(4, copy.column);
        assertEquals(6, copy.row);
    }

    public void t17PropagateFlowCarriesEdgeStatesAndEndsOnVisitedTiles() {
        // The fresh array leaves every cell null except those set below. Row 0 stays null, and a
        // trace started there returns 999.
        game.i_tile = new RotatingBitPattern[7][5];
        for (int k = 0; k < 5; k++) {
            // ALT_2 at phase 1 is {1,0,1,0}, so row 1 is a straight run of five.
            game.i_tile[1][k] = new RotatingBitPattern(k, 1, ALT_2, 1, 0);
        }
        game.i_tile[3][0] = new RotatingBitPattern(0, 3, ALT_2, 1, 0);
        game.i_tile[3][1] = new RotatingBitPattern(1, 3, SINGLE, OPEN_LEFT, 0);
        // A ring of four corners.
        game.i_tile[5][0] = new RotatingBitPattern(0, 5, ALT_4, 3, 0);
        game.i_tile[5][1] = new RotatingBitPattern(1, 5, ALT_4, 2, 0);
        game.i_tile[6][1] = new RotatingBitPattern(1, 6, ALT_4, 1, 0);
        game.i_tile[6][0] = new RotatingBitPattern(0, 6, ALT_4, 0, 0);

        assertEquals(999, game.propagateFlow(0, 0, 2, 0));
        // From column 0 the trace records all five cells and stamps its third argument, 2, on the
        // far tile. From column 4 it stamps 3 the same way.
        assertEquals(4, game.propagateFlow(1, 0, 2, 0));
        assertEquals(5, game.cells.size());
        assertEquals(2, game.i_tile[1][4].flow);
        game.cells.removeAllElements();
        assertEquals(4, game.propagateFlow(1, 4, 3, 0));
        assertEquals(3, game.i_tile[1][0].flow);
        game.cells.removeAllElements();
        game.i_tile[1][2].done = true;
        assertEquals(2, game.propagateFlow(1, 0, 2, 0));
        game.cells.removeAllElements();

        assertEquals(2, game.propagateFlow(3, 0, 2, 0));
        assertEquals(2, game.i_tile[3][1].flow);
        game.cells.removeAllElements();
        // The trace visits each corner of the ring once and stops on reaching a tile it has
        // already visited.
        assertEquals(1, game.propagateFlow(5, 0, 1, 0));
        assertEquals(4, game.cells.size());
        game.cells.removeAllElements();
    }

    public void t18TileIndexAndFlowIndexPickTheTileImage() {
        // Rows are patterns and columns are phases. ALT_2 alternates two images, FULL uses one
        // image for every phase, and the others use four each.
        int[][] index = {{0, 1, 0, 1}, {2, 3, 4, 5}, {6, 7, 8, 9}, {10, 10, 10, 10}, {11, 12, 13, 14}};
        for (int pattern = 0; pattern < 5; pattern++) {
            for (int phase = 0; phase < 4; phase++) {
                assertEquals(index[pattern][phase], game.tileIndex(pattern, phase));
            }
        }
        int[] column = {1, 0, 1, 2, 3, 1};
        for (int flow = 0; flow < column.length; flow++) {
            assertEquals(column[flow], game.flowIndex(flow));
        }
    }

    public void t19LevelsAboveTenNeedMorePathsAndHardTimeIsShorter() throws Exception {
        game.difficulty = 2;
        newGame();
        blankBoard();
        // With pathsLeft at 0, the game moves on to level 13 by itself, with no path on the blank
        // board.
        game.level = 12;
        game.pathsLeft = 0;
        while (!(game.gameStarted && game.level == 13) && pause());
        // Above ten the count is 3 * level - 5, which is 31 for level 12. At difficulty 2 the
        // limit is (20 - 144 / 36) * 31 * 1000 = 496000 ms.
        assertEquals(3 * 12 - 5, game.pathsLeft);
        assertEquals((20 - 144 / 36) * 31 * 1000, game.timerLimit);
        // Where the level term reaches the base, each path keeps a second.
        game.level = 27;
        game.pathsLeft = 0;
        while (!(game.gameStarted && game.level == 28) && pause());
        // 27 * 27 / 36 = 20 in integer division, which leaves 0 s of base, and 3 * 27 - 5 = 76
        // paths give 76000 ms.
        assertEquals((3 * 27 - 5) * 1000, game.timerLimit);
        game.keyReleased(GAME_C);
    }

    public void t20MainMenuExitEndsTheMidlet() throws Exception {
        open(5);
        assertNull(app.mainMenu);
        assertNull(app.gameCanvas);
        while (host.get() == app && pause());
        assertNotSame(app, host.get());
    }
}
