package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A small replacement for Nokia's UI API: a DirectGraphics that draws with Graphics.drawRegion and
 * the matching Sprite transform.
 */
public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation),
                        x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    static int transform(int manipulation) {
        switch (manipulation) {
            case DirectGraphics.FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case DirectGraphics.ROTATE_180:
                return Sprite.TRANS_ROT180;
            case DirectGraphics.ROTATE_270:
                // counter-clockwise 270 degrees is clockwise 90
                return Sprite.TRANS_ROT90;
            // A combined value such as FLIP_HORIZONTAL | ROTATE_180 draws untransformed in this
            // stub, while Nokia's API applies both manipulations.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
