/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas that puts
 * itself in full-screen mode, so the game has the whole screen and the soft keys reach the
 * canvas's key methods. Only the members that this project uses are here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand is inherited here, unlike Nokia's FullCanvas, which throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    /** The host's left soft key code (MicroEmulator's). */
    public static final int KEY_SOFTKEY1 = -6;

    /** The host's right soft key code (MicroEmulator's). */
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
