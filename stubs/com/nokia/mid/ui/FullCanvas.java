package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A small replacement for Nokia's UI API (not served for MicroEmulator): FullCanvas is a MIDP 2.0
 * Canvas in full-screen mode.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
