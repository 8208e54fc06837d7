import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardGameCanvas extends FullCanvas implements Runnable {

    private static BoardGameCanvas instance = null;
    public GameState game;
    private static int menuMode = 0;
    private boolean running = false;
    private Image backButton;
    int fadeFrame;
    private byte difficulty = 1;
    private int mapWidth;
    private int mapHeight;
    private byte[][] cellsMain;
    private byte[][] cellsD;
    private int cellRows;
    /**
     * Defaults used for clipping and for bottom-anchored drawing.
     */
    private short screenWidth = 240;
    private short screenHeight = 320;
    private int boxWidth;
    private int boxHeight;
    private byte cursorCol = 0;
    private byte cursorRow = 0;
    private byte dir;
    private byte heroOffsetX = 0;
    private byte heroOffsetY = 0;
    private byte walkFrame = 0;
    private byte heroCounter = 0;
    private byte currentPlayer = 0;
    /**
     * One row per player. Index 4 holds the facing direction that paintUnits uses.
     */
    private byte[][] playerData = new byte[4][20];
    /**
     * RGB outline colours, indexed by player number 0..3.
     */
    private final int[] playerColors = new int[]{16187277, 16711680, 65280, 255};
    private byte playerCount;
    private short roundNumber = 1;
    private long[] playerMoney = new long[4];
    private int[] playerCards = new int[4];
    public byte gameMode = 0;
    private byte actionParam = 0;
    private Image mapImg;
    private Image[] heroImages = new Image[4];
    private Image[][] tokenImages = new Image[40][4];
    private Image[][] buildingFrames = new Image[20][4];
    private Image statusBarImage;
    private Image[] moveArrows = new Image[1];
    private Image[] playerPortraits = new Image[4];
    private Image heroAltImage;
    private Image barFrameImage;
    private Image dateImage;
    private int frame = 0;
    private byte[][] cellsB;
    private byte[] cellIndex;
    private byte[][] mapObjects;
    private int heroState;
    private byte cellX;
    private byte cellY;
    private short tileX;
    private short tileY;
    private short drawX;
    private short drawY;
    private int tileCol;
    private int tileRow;
    private short startCol;
    private short startRow;
    private short endCol;
    private short endRow;
    private short originX;
    private short originY;
    private boolean active;
    private int edgeFlags;
    private int objX;
    private int objY;
    private int heroX;
    private int heroY;
    private int heroFrameOffset;
    private int pendingCommand;
    private int bannerMax;
    private short bankLimit;
    private short currentMonth;
    private short currentDay;
    private int[] hpBars;
    private byte[][][] buildPriceCoordinates;
    private byte[][] moveCoordinates;

    private void paintMap(Graphics graphics) {
        // The view starts two tiles left and one tile up, pulled back by the hero's sub-tile
        // offset so the map scrolls by pixels.
        this.drawX = (byte) (-this.heroOffsetX - 32);
        this.drawY = (byte) (-this.heroOffsetY - 16);
        this.originX = this.drawX;
        this.originY = this.drawY;
        this.startCol = (short) this.cellX;
        this.startRow = (short) this.cellY;
        this.endCol = (short) (this.startCol + this.boxWidth + 4);
        this.endRow = (short) (this.startRow + this.boxHeight + 2);
        this.updateEdgeFlags();
        // When a flag is set the map stops moving on that axis, and the hero takes over the offset
        // below.
        if ((this.edgeFlags & 1) > 0) {
            this.originX = -32;
        }

        if ((this.edgeFlags & 2) > 0) {
            this.originY = -16;
        }

        // ground tiles
        this.drawX = this.originX;
        this.drawY = this.originY;
        this.tileY = this.startRow;
        while (this.tileY < this.endRow) {
            this.tileX = this.startCol;

            while (this.tileX < this.endCol) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    // A cell code packs a sheet position as row * cellRows + col. With cellRows 8,
                    // code 19 gives row 2, col 3, so the sheet is shifted 48 left and 32 up.
                    this.tileRow = this.cellsMain[this.tileX][this.tileY] / this.cellRows;
                    this.tileCol = this.cellsMain[this.tileX][this.tileY] - this.tileRow * this.cellRows;
                    if (this.cellsMain[this.tileX][this.tileY] >= 0) {
                        graphics.setClip(this.drawX, this.drawY, 16, 16);
                        // Shifting the whole sheet under a 16x16 clip shows only the chosen tile.
                        // Anchor 20 is TOP|LEFT.
                        graphics.drawImage(this.mapImg, this.drawX - (this.tileCol << 4), this.drawY - (this.tileRow << 4), 20);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(this.drawX, this.drawY, 16, 16);
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = this.originX;
            this.drawY += 16;
            this.tileY++;
        }

        // map tokens (codes 0..19)
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Tokens are drawn one tile up and one tile left of their cell. The scan therefore starts
        // a column early and runs one column and one row further than the ground pass.
        this.drawX = (short) (this.originX - 16);
        this.drawY = this.originY;
        this.tileY = this.startRow;
        while (this.tileY < this.endRow + 1) {
            this.tileX = (short) (this.startCol - 1);

            while (this.tileX < this.endCol + 1) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    if (this.cellsD[this.tileX][this.tileY] >= 0 && this.cellsD[this.tileX][this.tileY] <= 19) {
                        switch (this.cellsD[this.tileX][this.tileY]) {
                            case 0:
                            case 1:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                graphics.drawImage(this.tokenImages[this.cellsD[this.tileX][this.tileY]][0], this.drawX - 16, this.drawY - 16, 20);
                                break;
                            case 2:
                                // Code 2 cycles through three frames using the frame counter.
                                graphics.drawImage(this.tokenImages[this.cellsD[this.tileX][this.tileY]][this.frame % 3], this.drawX - 16, this.drawY - 16, 20);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = (short) (this.originX - 16);
            this.drawY += 16;
            this.tileY++;
        }

        // buildings (codes 20..39) with owner markers
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawX = (short) (this.originX - 48);
        this.drawY = this.originY;
        this.tileY = this.startRow;
        // The scan reaches three columns past each side and eight rows below the view, so building
        // cells that far outside the screen are still drawn.
        while (this.tileY < this.endRow + 8) {
            this.tileX = (short) (this.startCol - 3);

            while (this.tileX < this.endCol + 3) {
                if (this.tileX >= 0 && this.tileY >= 0 && this.tileX < this.mapWidth && this.tileY < this.mapHeight) {
                    if (this.cellsD[this.tileX][this.tileY] >= 20 && this.cellsD[this.tileX][this.tileY] <= 39) {
                        byte building;
                        // cellIndex is row-major (y * mapWidth + x), while cellsMain and cellsD
                        // are indexed [x][y]. An index outside cellsB ends the application.
                        if ((building = this.cellIndex[this.tileY * this.mapWidth + this.tileX]) < 0 || building >= this.cellsB.length) {
                            String message = "error in mapBuildAssitant[y*mapWidth+x] = " + building;
                            System.out.println(message);
                            System.exit(0);
                        }

                        switch (this.cellsB[building][0]) {
                            case 20:
                                if (this.cellsB[building][4] > 0) {
                                    // (difficulty - 1) / 2 picks the offset set: difficulty 1 and
                                    // 2 use set 0, and 3 and 4 use set 1. The level
                                    // cellsB[building][4] picks the offset row and, minus one, the
                                    // frame, so it must stay within 1..4.
                                    graphics.drawImage(this.tokenImages[20][this.cellsB[building][4] - 1], this.drawX + this.buildPriceCoordinates[(this.difficulty - 1) / 2][this.cellsB[building][4]][0], this.drawY + this.buildPriceCoordinates[(this.difficulty - 1) / 2][this.cellsB[building][4]][1], 20);
                                    // A negative owner means no outline. Otherwise three lines one
                                    // pixel apart (offset -1..1) trace the lower edges in that
                                    // player's colour.
                                    if (this.cellsB[building][3] >= 0) {
                                        graphics.setColor(this.playerColors[this.cellsB[building][3]]);
                                        for (byte offset = -1; offset <= 1; offset++) {
                                            graphics.drawLine(this.drawX - 16, this.drawY + offset - 3, this.drawX + 16, this.drawY + 16 + offset - 3);
                                            graphics.drawLine(this.drawX + 16, this.drawY + 16 + offset - 3, this.drawX + 48, this.drawY + offset - 3);
                                        }
                                    }
                                }
                                break;
                            case 21:
                                if (this.cellsB[building][4] > 0) {
                                    if (this.cellsB[building][5] == 0) {
                                        // This type places its two variants, cellsB[building][5] 0
                                        // or 1, with offset rows 5 and 6. Any other variant value
                                        // draws the outline but no image.
                                        graphics.drawImage(this.tokenImages[21][0], this.drawX + this.buildPriceCoordinates[(this.difficulty - 1) / 2][5][0], this.drawY + this.buildPriceCoordinates[(this.difficulty - 1) / 2][5][1], 20);
                                    } else if (this.cellsB[building][5] == 1) {
                                        graphics.drawImage(this.tokenImages[21][1], this.drawX + this.buildPriceCoordinates[(this.difficulty - 1) / 2][6][0], this.drawY + this.buildPriceCoordinates[(this.difficulty - 1) / 2][6][1], 20);
                                    }

                                    if (this.cellsB[building][3] >= 0) {
                                        graphics.setColor(this.playerColors[this.cellsB[building][3]]);
                                        for (byte offset = -1; offset <= 1; offset++) {
                                            graphics.drawLine(this.drawX - 48, this.drawY - 16 + offset - 3, this.drawX + 16, this.drawY + 16 + offset - 3);
                                            graphics.drawLine(this.drawX + 16, this.drawY + 16 + offset - 3, this.drawX + 80, this.drawY - 16 + offset - 3);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(this.drawX, this.drawY, 16, 16);
                }

                this.drawX += 16;
                this.tileX++;
            }

            this.drawX = (short) (this.originX - 48);
            this.drawY += 16;
            this.tileY++;
        }

        this.paintUnits(graphics);
        if (this.heroState < 0 || this.heroState == 1) {
            // Positions are counted from startCol - 2 and startRow - 1 to match the -32/-16
            // origin. The +5 and -34 place the 24x40 sprite on its cell, the same as paintUnits
            // does.
            this.heroX = (this.cursorCol - this.startCol - 2 << 4) + 5;
            this.heroY = (this.cursorRow - this.startRow - 1 << 4) - 34;
            this.updateEdgeFlags();
            if ((this.edgeFlags & 1) > 0) {
                this.heroX += this.heroOffsetX;
            }

            if ((this.edgeFlags & 2) > 0) {
                this.heroY += this.heroOffsetY;
            }

            if (this.heroCounter != 0) {
                // The counter is drawn above the hero only when it is nonzero.
                this.drawCharSprites(graphics, 1, this.heroCounter + "", this.heroX + 22, this.heroY - 16, 0);
            }

            graphics.setClip(this.heroX, this.heroY, 24, 40);
            // Each direction, dir 1..4, owns a 72-pixel strip of three 24-pixel frames. Walk steps
            // 0, 1, 2, 3 show frames 0, 1, 0, 2; for example, dir 3 at step 3 shifts the sheet by
            // 144 + 48.
            this.heroFrameOffset = (this.dir - 1) * 72;
            Image image = this.heroImages[this.currentPlayer];
            // heroState 1 swaps in heroAltImage, which uses the same frame layout.
            if (this.heroState == 1) {
                image = this.heroAltImage;
            }

            switch (this.walkFrame) {
                case 0:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset, this.heroY, 20);
                    break;
                case 1:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset - 24, this.heroY, 20);
                    break;
                case 2:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset, this.heroY, 20);
                    break;
                case 3:
                    graphics.drawImage(image, this.heroX - this.heroFrameOffset - 48, this.heroY, 20);
                    break;
                default:
                    break;
            }

            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        // heroState 0 shows the move arrow at the cursor instead of the hero.
        if (this.heroState == 0) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.heroX = this.cursorCol - this.startCol - 2 << 4;
            this.heroY = this.cursorRow - this.startRow - 1 << 4;
            this.updateEdgeFlags();
            if ((this.edgeFlags & 1) > 0) {
                this.heroX += this.heroOffsetX;
            }

            if ((this.edgeFlags & 2) > 0) {
                this.heroY += this.heroOffsetY;
            }

            graphics.drawImage(this.moveArrows[0], this.heroX + 14, this.heroY - 7, 20);
        }

        // status bar
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Anchor 36 is BOTTOM|LEFT, so the bar rests on the bottom edge of the screen.
        graphics.drawImage(this.statusBarImage, 0, this.screenHeight, 36);
        graphics.drawImage(this.playerPortraits[this.currentPlayer], 16, this.screenHeight - 28, 36);
        this.drawCharSprites(graphics, 1, this.playerMoney[this.currentPlayer] + "", 91, this.screenHeight - 40, 1);
        this.drawCharSprites(graphics, 1, this.playerCards[this.currentPlayer] + "", 91, this.screenHeight - 27, 1);
        graphics.drawImage(this.dateImage, 3, 2, 20);
        this.drawCharSprites(graphics, 1, "" + this.bankLimit + "/" + this.currentMonth + "/" + this.currentDay, 29, 4, 1);
        this.drawCharSprites(graphics, 1, this.roundNumber + "", 29, 18, 1);
        byte player = this.currentPlayer;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The bar is 111 pixels wide: a red track with a yellow fill of hpBars[player] pixels. A
        // value of 0 or less shows only the track.
        if (this.hpBars[player] < 111) {
            graphics.setColor(16711680);
            graphics.fillRect(45, this.screenHeight - 10, 111, 3);
            graphics.setColor(16776960);
            if (this.hpBars[player] > 0) {
                graphics.fillRect(45, this.screenHeight - 10, this.hpBars[player], 3);
            }
        }

        // a full bar blinks
        if (this.hpBars[player] >= 111) {
            // The full bar alternates colour with the parity of the frame counter.
            if (this.frame % 2 == 0) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16776960);
            }

            graphics.fillRect(45, this.screenHeight - 10, 111, 3);
        }

        graphics.drawImage(this.barFrameImage, 14, this.screenHeight - 16, 20);
    }

    // bit 1: view stops scrolling horizontally, bit 2: vertically
    private void updateEdgeFlags() {
        // Recomputed on every call from dir, the cursor and the view. active forces both bits, and
        // a dir outside 1..4 leaves only what active sets.
        this.edgeFlags = 0;
        switch (this.dir) {
            case 1:
                if (this.endRow > this.mapHeight || this.cellY < 0 && this.cursorRow - this.cellY - 1 < 10) {
                    this.edgeFlags |= 2;
                }

                if (this.cellX < -1 || this.cursorCol - this.cellX - 2 > 7) {
                    this.edgeFlags |= 1;
                }
                break;
            case 2:
                if (this.cellY < 0 || this.cursorRow - 10 - 1 > this.cellY) {
                    this.edgeFlags |= 2;
                }

                if (this.cellX < -1 && this.cursorCol - 7 - 2 < this.cellX || this.endCol > this.mapWidth) {
                    this.edgeFlags |= 1;
                }
                break;
            case 3:
                if (this.cellX < -1 && this.cursorCol - this.cellX - 2 < 7 || this.endCol > this.mapWidth) {
                    this.edgeFlags |= 1;
                }

                if (this.endRow > this.mapHeight || this.cellY < 0 && this.cursorRow - this.cellY - 1 < 10) {
                    this.edgeFlags |= 2;
                }
                break;
            case 4:
                if (this.cellX < -1 || this.cursorCol - this.cellX > 9) {
                    this.edgeFlags |= 1;
                }

                if (this.cellY < 0 || this.cursorRow - this.cellY > 11) {
                    this.edgeFlags |= 2;
                }
                break;
            default:
                break;
        }

        if (this.active) {
            this.edgeFlags |= 3;
        }

    }

    private void paintUnits(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.drawX = (short) (this.originX - 16);
        this.drawY = this.originY;

        // Each mapObjects row holds [1] column, [2] row, [4] kind and [9] player bits. Only kinds
        // 0 and 3 have an image here.
        for (byte index = 0; index < this.mapObjects.length; index++) {
            if (this.mapObjects[index][1] >= this.startCol - 1 && this.mapObjects[index][1] < this.endCol + 1 && this.mapObjects[index][2] >= this.startRow && this.mapObjects[index][2] < this.endRow + 1) {
                // Counted from startCol - 1 because drawX starts one tile left of originX.
                this.objX = (this.mapObjects[index][1] - (this.startCol - 1) << 4) + this.drawX;
                this.objY = (this.mapObjects[index][2] - this.startRow << 4) + this.drawY;
                if (this.mapObjects[index][4] >= 0) {
                    switch (this.mapObjects[index][4]) {
                        case 0:
                            graphics.drawImage(this.buildingFrames[0][0], this.objX + this.moveCoordinates[0][0], this.objY + this.moveCoordinates[0][1], 20);
                            break;
                        case 3:
                            graphics.drawImage(this.buildingFrames[3][0], this.objX + this.moveCoordinates[3][0], this.objY + this.moveCoordinates[3][1], 20);
                            break;
                        default:
                            break;
                    }
                }

                // bits 1, 2, 4, 8: players standing on this object
                if (this.mapObjects[index][9] != 0) {
                    this.objX += 5;
                    this.objY -= 34;
                    graphics.setClip(this.objX, this.objY, 24, 40);
                    // The current player's hero is skipped while heroState is negative, because
                    // paintMap draws it walking then. Every other hero faces its stored direction
                    // playerData[p][4], and all of them share one spot.
                    if ((this.mapObjects[index][9] & 1) == 1 && (this.currentPlayer != 0 || this.currentPlayer == 0 && this.heroState >= 0)) {
                        int frameOffset = (this.playerData[0][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[0], this.objX - frameOffset, this.objY, 20);
                    }

                    if ((this.mapObjects[index][9] & 2) == 2 && (this.currentPlayer != 1 || this.currentPlayer == 1 && this.heroState >= 0)) {
                        int frameOffset = (this.playerData[1][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[1], this.objX - frameOffset, this.objY, 20);
                    }

                    if ((this.mapObjects[index][9] & 4) == 4 && (this.currentPlayer != 2 || this.currentPlayer == 2 && this.heroState >= 0)) {
                        int frameOffset = (this.playerData[2][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[2], this.objX - frameOffset, this.objY, 20);
                    }

                    if ((this.mapObjects[index][9] & 8) == 8 && (this.currentPlayer != 3 || this.currentPlayer == 3 && this.heroState >= 0)) {
                        int frameOffset = (this.playerData[3][4] - 1) * 72;
                        graphics.drawImage(this.heroImages[3], this.objX - frameOffset, this.objY, 20);
                    }

                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
        }

    }

    private int translateKey(int key) {
        // bannerMax is used as the working value here and keeps the last translated key after
        // return.
        this.bannerMax = Math.abs(key);
        int rawKey = this.bannerMax;

        // getGameAction can throw for a code the device does not know. The key then keeps its
        // plain absolute value.
        try {
            switch (this.getGameAction(key)) {
                case 1:
                    this.bannerMax = -1;
                    break;
                case 2:
                    this.bannerMax = -3;
                    break;
                case 5:
                    this.bannerMax = -4;
                    break;
                case 6:
                    this.bannerMax = -2;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // Only values not already turned into a direction reach here. For example, a key code of 6
        // or -6 becomes -6.
        switch (this.bannerMax) {
            case 5:
            case 8:
            case 20:
                this.bannerMax = -5;
                break;
            case 6:
            case 21:
                this.bannerMax = -6;
                break;
            case 7:
            case 22:
                this.bannerMax = -7;
                break;
            default:
                break;
        }

        // This is checked last, on the raw code, so a digit key keeps its digit even if the device
        // also mapped it to a direction. The ASCII letters j u m r t y f g h v b n map to # * 0 1
        // 2 3 4 5 6 7 8 9.
        switch (rawKey) {
            case 35:
            case 106:
                this.bannerMax = 35;
                break;
            case 42:
            case 117:
                this.bannerMax = 42;
                break;
            case 48:
            case 109:
                this.bannerMax = 48;
                break;
            case 49:
            case 114:
                this.bannerMax = 49;
                break;
            case 50:
            case 116:
                this.bannerMax = 50;
                break;
            case 51:
            case 121:
                this.bannerMax = 51;
                break;
            case 52:
            case 102:
                this.bannerMax = 52;
                break;
            case 53:
            case 103:
                this.bannerMax = 53;
                break;
            case 54:
            case 104:
                this.bannerMax = 54;
                break;
            case 55:
            case 118:
                this.bannerMax = 55;
                break;
            case 56:
            case 98:
                this.bannerMax = 56;
                break;
            case 57:
            case 110:
                this.bannerMax = 57;
                break;
            default:
                break;
        }

        return this.bannerMax;
    }

    protected final void keyPressed(int keyCode) {
        this.pendingCommand = this.translateKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // 9999 means no key is held. pendingCommand keeps only the latest press.
        this.pendingCommand = 9999;
    }

    private Image loadImage(Image image, String path) {
        // An image that is already loaded is returned as it is. On a load failure the path is
        // logged and null is returned, so a later call tries again.
        if (image == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                String message = "create Image error:" + path;
                System.out.println(message);
                return image;
            }
        }

        return image;
    }

    private void applyAction(byte mode, int param) {
        this.gameMode = mode;
        // A param outside byte range leaves the previous actionParam in place.
        if (param <= 127 && param >= -128) {
            this.actionParam = (byte) param;
        }

        switch (this.gameMode) {
            // Mode -3 only moves to mode 1 when menuMode is 1 and GameState.ready is set.
            // Otherwise gameMode stays -3.
            case -3:
                switch (menuMode) {
                    case 1:
                        if (GameState.ready) {
                            this.gameMode = 1;
                            this.game.phase = 0;
                            GameState.resume();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 0:
                this.loadStep(-1, true, 999);
                break;
            case 1:
                this.loadStep(-1, false, 999);
                this.loadStep(2, false, 999);
                this.loadStep(0, true, 999);
                break;
            case 2:
                this.loadStep(0, false, 999);
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                break;
        }

    }

}
