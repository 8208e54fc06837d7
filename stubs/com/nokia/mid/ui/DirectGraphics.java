package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * A small replacement for Nokia's UI API: only the image manipulations the game uses. The values
 * are those of Nokia's API.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int ROTATE_180 = 180;
    /** Nokia's rotations turn counter-clockwise. */
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
