import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BoardGameCanvas extends FullCanvas implements Runnable {
    private static BoardGameCanvas instance = null;
    public GameState game;
    public boolean dirty = false;
    private static int timeLimit = 400;
    private boolean running = false;
    private Image arrowImage;
    private Image background;
    private Image frameImage;
    private Image[] actionImages;
    private Image buttonImage;
    private Image cursorImage;
    private int scrollOffset;
    private String[] menuItems;
    private byte lastDir;
    private byte difficulty = 1;
    private byte playerCount = 2;
    private static final Font font;
    private static final int fontHeight = BoardGameCanvas.font.getHeight();
    private Random random = new Random();
    private int mapWidth;
    private short screenWidth = 240;
    private short screenHeight = 320;
    private byte activeSlot;
    private byte[] playerOrder = new byte[4];
    private byte[][] playerData = new byte[4][20];
    private byte activePlayers;
    private boolean[] playerAlive = new boolean[4];
    private short multiplier = 1;
    private final short[] lowPriceTable = { 200, 400, 600, 1000, 1200 };
    private final short[] lowRentTable = { 200, 400, 600, 1000, 1200 };
    private final short[] buildTable = { 600, 800, 1000, 1200, 1500 };
    private final short[] highRentTable = { 600, 800, 1000, 1200, 1500 };
    private long[] playerMoney = new long[4];
    private long[] baseRents = new long[buildTable.length];
    private long[] buildingPrices = new long[highRentTable.length];
    private long[] priceTimes = new long[lowPriceTable.length];
    private long[] landPrices = new long[lowRentTable.length];
    private int[] cardCounts = new int[4];
    private int[] playerPoints = new int[4];
    private byte[][] cardCounts2 = new byte[4][30];
    private byte[] handCards = new byte[100];
    private int handSize = 0;
    public byte gameMode = 0;
    private byte actionArg = 0;
    private byte animCount = 0;
    private Image[] heartImages = new Image[4];
    private byte[][] mapData;
    private byte[][] cardData;
    private byte bankruptMode;
    private int bankruptCount;
    private int cpuTargetPlayer;
    private boolean[] cardUsable;
    private int lastRoll;
    private byte activePlayer;
    private String currentText;
    private boolean[] infoShown;
    private String[] eventTexts2;
    private byte eventKind;
    private boolean cardPlayed;
    private boolean fullReset;
    private boolean autoPlay;
    private byte cardMode;
    private byte cardSubMode;
    private byte eventResult;
    private String[] cardLabels;
    private boolean[] blockedDirs;
    private byte[] buyIndices;
    private int buyCount;
    private boolean menuOpen;
    private int pendingCommand;
    private int creditsFrame;
    private int creditsScroll;
    private int barLeft;
    private int barTop;
    private short bankLimit;
    private short currentMonth;
    private short currentDay2;
    private boolean[] playerActive;
    private int[] hpBars;
    private String gameHelpText;
    private String[] playerNames;
    private String[] cardNames;
    private int[] cardCosts;

    private void scalePrices() {
        long richest = 0;

        // Only living players among the first playerCount entries of playerOrder count.
        for (int i = 0; i < playerCount; i++) {
            byte playerId = playerOrder[i];
            if (playerAlive[playerId] && playerMoney[playerId] > richest) {
                richest = playerMoney[playerId];
            }
        }

        // Integer division: richest 65000 gives multiplier 3, so priceTimes[0] = 600 and
        // baseRents[4] = 4500. Between 20001 and 39999 the quotient is 1 and nothing is rescaled.
        // At 20000 or below, the multiplier and all four tables keep their previous values.
        if (richest > 20000L) {
            multiplier = (short) (richest / 20000L);
            
            if (multiplier > 1) {
                for (int i = 0; i < lowPriceTable.length; i++) {
                    priceTimes[i] = multiplier * lowPriceTable[i];
                    landPrices[i] = multiplier * lowRentTable[i];
                }

                for (int i = 0; i < buildTable.length; i++) {
                    baseRents[i] = buildTable[i] * multiplier;
                    buildingPrices[i] = highRentTable[i] * multiplier;
                }
            }
        }
    }

    /**
     * Returns the card id the CPU player plays now, or -1 when no card in the hand fits.
     */
    private byte chooseCpuCard(int who) {
        byte chosen = -1;
        pickCandidates(who);

        if (handSize > 0) {
            // These side outputs are reset to -1 so a caller can tell which one the chosen card
            // filled. Cases 3, 6 and 7 put a tile index in cpuTargetPlayer; case 10 puts a map
            // index in bankruptCount.
            cpuTargetPlayer = -1;
            bankruptCount = -1;
            bankruptMode = -1;
            // Bounds the random draws. With 3 hand cards and 10 card names, guard is 30 and the
            // loop body runs at most 31 times.
            int guard = handSize * cardNames.length;

            // draw random hand cards until one applies or the attempts run out
            do {
                byte card = handCards[Math.abs(random.nextInt()) % handSize];
                if (cardUsable[card]) {
                    switch (card) {
                    case 3:
                        // Values 0 and 1 out of 0..9, so this card is considered on about one draw
                        // in five.
                        if (Math.abs(random.nextInt()) % 10 < 2) {
                            // Looks 1 to 6 tiles away. Direction flag 0 walks to lower indices,
                            // wrapping past 0 to the end of the board.
                            for (int step = 1; step <= 6; step++) {
                                int tile;
                                if (playerData[who][1] == 0) {
                                    tile = activeSlot - step;
                                    if (tile < 0) {
                                        tile = cardData.length + tile;
                                    }
                                } else {
                                    tile = (activeSlot + step) % cardData.length;
                                }

                                // Only reachable when the board has fewer tiles than the step
                                // count; the process then exits.
                                if (tile < 0 || tile >= cardData.length) {
                                    System.out.println("error 3 in cpuSelectCard(int who)");
                                    System.exit(0);
                                }

                                // Same test assignCard uses: the slot is empty (-1) and column 9
                                // is 0.
                                if (cardData[tile][9] == 0 && cardData[tile][4] == -1) {
                                    chosen = card;
                                    cpuTargetPlayer = tile;
                                    break;
                                }
                            }
                        }

                        break;
                    case 4: {
                        // Column 5 of the current card slot is used as a map index and is
                        // range-checked before use.
                        byte cost = cardData[activeSlot][5];

                        if (cost >= 0 && cost < mapData.length && mapData[cost][0] == 20
                                && mapData[cost][3] == who
                                && mapData[cost][4] < landPrices.length - 1) {
                            chosen = 4;
                        }

                        break;
                    }
                    case 5:
                        // About one draw in ten.
                        if (Math.abs(random.nextInt()) % 10 == 0) {
                            chosen = 5;
                        }

                        break;
                    case 6: {
                        // Scans 1 to 7 tiles with the direction test inverted relative to card 3:
                        // here flag 1 walks to lower indices.
                        for (int step = 1; step <= 7; step++) {
                            int tile;
                            if (playerData[who][1] == 1) {
                                tile = activeSlot - step;
                                if (tile < 0) {
                                    tile = cardData.length + tile;
                                }
                            } else {
                                tile = (activeSlot + step) % cardData.length;
                            }

                            if (tile < 0 || tile >= cardData.length) {
                                System.out.println("error 3 in cpuSelectCard(int who)");
                                System.exit(0);
                            }

                            // Slot content 3 is what hasCardOfKind(1, ...) matches.
                            if (cardData[tile][4] == 3) {
                                chosen = card;
                                cpuTargetPlayer = tile;
                                break;
                            }
                        }

                        break;
                    }
                    case 7:
                        for (int off = -5; off <= 5; off++) {
                            // Java's % keeps the sign, so negative offsets near index 0 stay
                            // negative and are wrapped by adding the length.
                            int tile = (activeSlot + off) % cardData.length;

                            if (tile < 0) {
                                tile = cardData.length + tile;
                            }

                            if (tile < 0 || tile >= cardData.length) {
                                System.out.println("error 3 in cpuSelectCard(int who)");
                                System.exit(0);
                            }

                            if (tile != activeSlot) {
                                computeBlockedDirs(cardData[tile][1], cardData[tile][2]);

                                if (blockedDirs[0]) {
                                    for (int dir = 1; dir < blockedDirs.length; dir++) {
                                        // Index dir of blockedDirs is read as player dir - 1. Only
                                        // players whose column 7 is 0, shown as walking on the
                                        // panel, count.
                                        if (blockedDirs[dir] && playerData[dir - 1][7] == 0) {
                                            cpuTargetPlayer = tile;
                                            // Returns at once, so chosen stays unset and the
                                            // remaining draws are skipped.
                                            return card;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 10: {
                        byte cost = cardData[activeSlot][5];

                        if (cost >= 0 && cost < mapData.length
                                && (mapData[cost][0] == 20 || mapData[cost][0] == 21)
                                && mapData[cost][3] >= 0 && mapData[cost][3] != who) {
                            chosen = 10;
                            // Receives the map index of the tile the card targets.
                            bankruptCount = cost;
                        }

                        break;
                    }
                    default:
                        break;
                    }
                }
            } while (chosen < 0 && guard-- > 0);

            return chosen;
        }

        return chosen;
    }

    private boolean advanceTick(int interval) {
        // Fires on every interval-th call: with interval 3 the calls return false, false, true,
        // then start over. An interval of 1 or less fires on every call.
        if (++lastRoll < interval) {
            return false;
        }

        lastRoll = 0;
        return true;
    }

    private void drawPlayerPanel(Graphics g) {
        g.setClip(0, 0, screenHeight, screenHeight);
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

        int playerIndex = playerOrder[activePlayer];
        // The two halves cancel, so rowY starts at 25 for any font height.
        int rowY = 25 + fontHeight / 2 - fontHeight / 2;

        g.drawImage(heartImages[playerIndex], 91, rowY - 10, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);

        currentText = "状态:";
        switch (playerData[playerIndex][7]) {
        case 0:
            currentText += "行走中";
            break;
        case 1:
            currentText += "住院中";
            break;
        case 2:
            currentText += "坐牢中";
            break;
        case 3:
            currentText += "住旅馆中";
            break;
        }
        currentText += "还剩" + playerData[playerIndex][8] + "天";

        int left = 91 + heartImages[playerIndex].getWidth() + 5;
        g.drawString(playerNames[playerIndex], left, rowY - 10 + fontHeight, Graphics.LEFT | Graphics.TOP);

        int infoY = 20 + heartImages[playerIndex].getHeight();
        String infoText = "金钱:" + playerMoney[playerIndex];
        rowY = infoY + 3;
        g.drawString(infoText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String houseText = "房屋:" + cardCounts[playerIndex];
        rowY = infoY + (fontHeight + 3) * 1;
        g.drawString(houseText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String pointsText = "点卷:" + playerPoints[playerIndex];
        rowY = infoY + (fontHeight + 3) * 2;
        g.drawString(pointsText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        String multText = "物价指数:" + multiplier;
        rowY = infoY + (fontHeight + 3) * 3;
        g.drawString(multText, 86, rowY, Graphics.LEFT | Graphics.TOP);

        // The card list is built once per visit and rebuilt after infoShown is cleared by leaving
        // or switching players.
        if (!infoShown[playerIndex]) {
            infoShown[playerIndex] = true;
            pickCandidates(playerIndex);
            
            if (handSize > 0) {
                for (int i = 0; i < handSize; i++) {
                    cardLabels[i] = cardNames[handCards[i]] + "×" + cardCounts2[playerIndex][handCards[i]];
                }
            } else {
                // An empty hand still shows one row holding the placeholder, so handSize is
                // overwritten to 1.
                handSize = 1;
                cardLabels[0] = "没有卡片";
            }
        }

        rowY = 20 + heartImages[playerIndex].getHeight() + 4 * (fontHeight + 3);
        g.setClip(0, 0, screenHeight, screenHeight);
        
        drawMenu(true, g, handSize, cardLabels, 2, 76, rowY, false, false);
        drawNavButtons(g, false, true);

        switch (pendingCommand) {
        case -7:
            menuOpen = false;
            infoShown[playerIndex] = false;
            activePlayer = 0;
            actionArg = 0;
            // 9999 marks the key as consumed so it is not handled again on the next frame.
            pendingCommand = 9999;
            break;
        case -4:
            menuOpen = false;
            infoShown[playerIndex] = false;
            // Skips dead players. It needs at least one living player in playerOrder, or the loop
            // never ends; the same holds for stepping backwards.
            do {
                activePlayer++;
                if (activePlayer == playerCount) {
                    activePlayer = 0;
                }
            } while (!playerAlive[playerOrder[activePlayer]]);
            pendingCommand = 9999;
            break;
        case -3:
            menuOpen = false;
            infoShown[playerIndex] = false;
            do {
                activePlayer--;
                if (activePlayer < 0) {
                    activePlayer = (byte) (playerCount - 1);
                }
            } while (!playerAlive[playerOrder[activePlayer]]);
            pendingCommand = 9999;
            break;
        }
    }

    private void drawScreen2(Graphics g) {
        switch (animCount) {
        case 0:
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, 0);

            for (byte i = 0; i < eventTexts2.length; i++) {
                // dark outline around each entry
                g.setColor(0);
                // Four copies shifted one pixel left, right, down and up form the outline before
                // the coloured text is drawn on top.
                g.drawString(eventTexts2[i], (screenWidth+1)>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
                g.drawString(eventTexts2[i], (screenWidth-1)>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
                g.drawString(eventTexts2[i], screenWidth>>1, 40 + i * 20 + 1, Graphics.HCENTER | Graphics.TOP);
                g.drawString(eventTexts2[i], screenWidth>>1, 40 + i * 20 - 1, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);

                // The selected entry is drawn in red instead of white.
                if (i == eventKind) {
                    g.setColor(0xff0000);
                }

                g.drawString(eventTexts2[i], screenWidth>>1, 40 + i * 20, Graphics.HCENTER | Graphics.TOP);
            }

            drawNavButtons(g, true, true);

            switch (pendingCommand) {
            case -7:
                eventKind = 0;
                actionArg = 0;
                break;
            case -6:
            case -5:
                switch (eventKind) {
                case 0:
                    eventKind = 0;
                    actionArg = 0;
                    break;
                case 1:
                    if (saveGame()) {
                        pushMessage("保存成功", -1, true);
                    }

                    break;
                case 2:
                    cardPlayed = true;
                    gameMode = 6;
                    break;
                case 3:
                    cardPlayed = true;
                    scrollOffset = 5;
                    // The help text is wrapped to the screen width less 20 pixels before mode 7
                    // shows it.
                    menuItems = wrapText(helpStrings[0], screenWidth - 20, font, '\n');
                    gameMode = 7;
                    break;
                case 4:
                    actionArg = 20;
                    break;
                }

                break;
            case -2:
                // Moving down past the last entry wraps to the first, and moving up past the first
                // wraps to the last.
                if (eventKind == eventTexts2.length - 1) {
                    eventKind = 0;
                } else {
                    eventKind++;
                }
                break;
            case -1:
                if (eventKind == 0) {
                    eventKind = (byte) (eventTexts2.length - 1);
                } else {
                    eventKind--;
                }
                break;
            }

            pendingCommand = 9999;
            break;
        case 1:
            String description = this.gameHelpText;
            String title = "帮助";
            String text = description;
            Graphics gc = g;
            BoardGameCanvas self = this;
            gc.setClip(0, 0, self.screenWidth, self.screenHeight);
            gc.setColor(0);
            gc.fillRect(0, 0, self.screenWidth, self.screenHeight);
            gc.drawImage(self.background, 0, 0, 0);
            int length = text.length();

            if (0 < length) {
                gc.setColor(0xffffff);
                int width = 1000;
                self.drawWrappedText(gc, text, 20,
                        self.barLeft - self.creditsScroll, 0,
                        width, self.barTop);
            }

            // text scrolls up on its own
            self.creditsScroll += 2;
            int fillColor = 0xffffff;
            String rightText = "返回";
            String leftText = "";
            Graphics cgc = gc;
            BoardGameCanvas cself = self;
            cgc.setClip(0, 0, cself.screenWidth, cself.screenHeight);
            cgc.setColor(fillColor);

            if (leftText.length() != 0) {
                cgc.drawString(leftText, 1, cself.screenHeight - 1,
                        Graphics.LEFT | Graphics.BOTTOM);
            }

            if (rightText.length() != 0) {
                cgc.drawString(rightText, cself.screenWidth - 1, cself.screenHeight - 1,
                        Graphics.RIGHT | Graphics.BOTTOM);
            }

            gc.setColor(0xffffff);
            gc.drawString(title, self.screenWidth >> 1, 10,
                    Graphics.HCENTER | Graphics.TOP);

            switch (self.pendingCommand) {
            case -7:
                // Leaving resets the scroll so the next visit starts at the top, and goes back to
                // the menu at animCount 0.
                self.creditsFrame = 0;
                self.creditsScroll = 0;
                self.pendingCommand = 9999;
                self.animCount = 0;
                break;
            case -1:
                // Key -1 scrolls back 40 pixels, while confirm and -2 jump 20 forward, on top of
                // the 2 per frame.
                self.creditsScroll -= 40;
                self.pendingCommand = 9999;
                break;
            case -6:
            case -5:
            case -2:
                self.creditsScroll += 20;
                self.pendingCommand = 9999;
                break;
            }

            break;
        }
    }

    /**
     * Saved layout, read back by loadGame field for field in this exact order. It starts with 11
     * header bytes. Then come 68 bytes for each of all four player slots, whatever playerCount is:
     * 1+1+8+4+4, plus 30 card counts and 20 data bytes. After that come 3 bytes per map tile, 2
     * per card slot and 5 per bar entry. With 40 map tiles and 40 card slots that is
     * 11+272+120+80+20 = 503 bytes.
     */
    private boolean saveGame() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeByte(difficulty);
            dos.writeByte(playerCount);
            dos.writeByte(activePlayers);
            dos.writeShort(multiplier);
            dos.writeShort(bankLimit);
            dos.writeShort(currentMonth);
            dos.writeShort(currentDay2);

            for (int p = 0; p < 4; p++) {
                dos.writeByte(playerOrder[p]);
                dos.writeBoolean(playerAlive[p]);
                dos.writeLong(playerMoney[p]);
                dos.writeInt(cardCounts[p]);
                dos.writeInt(playerPoints[p]);

                for (int c = 0; c < cardCounts2[p].length; c++) {
                    dos.writeByte(cardCounts2[p][c]);
                }

                for (int v = 0; v < playerData[p].length; v++) {
                    dos.writeByte(playerData[p][v]);
                }
            }

            for (int m = 0; m < mapData.length; m++) {
                dos.writeByte(mapData[m][3]);
                dos.writeByte(mapData[m][4]);
                dos.writeByte(mapData[m][5]);
            }

            for (int s = 0; s < cardData.length; s++) {
                dos.writeByte(cardData[s][4]);
                dos.writeByte(cardData[s][9]);
            }

            for (int h = 0; h < 4; h++) {
                dos.writeInt(hpBars[h]);
                dos.writeBoolean(playerActive[h]);
            }

            byte[] record = bos.toByteArray();
            
            dos.close();
            bos.close();

            // the whole game is kept in the first record
            RecordStore store = RecordStore.openRecordStore("baichi999", true);
            
            // Record IDs in a new store start at 1, so setRecord(1, ...) overwrites the record
            // added on the first save.
            if (store.getNumRecords() <= 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            
            store.closeRecordStore();
            System.gc();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads only the leading difficulty byte of the record saveGame writes. Returns false when the
     * store holds no record.
     */
    private boolean loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("baichi999", true);

            if (store.getNumRecords() <= 0) {
                pushMessage("没有记录", -1, true);
                store.closeRecordStore();
                return false;
            } else {
                byte[] record = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream bis = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bis);

                difficulty = dis.readByte();
                fullReset = true;

                dis.close();
                bis.close();
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Must read exactly the layout saveGame writes. mapData and cardData need the same lengths as
     * when the record was written, or every later field shifts.
     */
    private boolean loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("baichi999", true);

            if (store.getNumRecords() <= 0) {
                pushMessage("没有记录", -1, true);
                store.closeRecordStore();
                return false;
            }

            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            
            ByteArrayInputStream bis = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bis);

            difficulty = dis.readByte();
            playerCount = dis.readByte();
            activePlayers = dis.readByte();
            multiplier = dis.readShort();
            bankLimit = dis.readShort();
            currentMonth = dis.readShort();
            currentDay2 = dis.readShort();

            for (int p = 0; p < 4; p++) {
                playerOrder[p] = dis.readByte();
                playerAlive[p] = dis.readBoolean();
                playerMoney[p] = dis.readLong();
                cardCounts[p] = dis.readInt();
                playerPoints[p] = dis.readInt();

                for (int c = 0; c < cardCounts2[p].length; c++) {
                    cardCounts2[p][c] = dis.readByte();
                }

                for (int v = 0; v < playerData[p].length; v++) {
                    playerData[p][v] = dis.readByte();
                }
            }

            for (int m = 0; m < mapData.length; m++) {
                mapData[m][3] = dis.readByte();
                mapData[m][4] = dis.readByte();
                mapData[m][5] = dis.readByte();
            }

            for (int c = 0; c < cardData.length; c++) {
                cardData[c][4] = dis.readByte();
                cardData[c][9] = dis.readByte();
            }

            for (int h = 0; h < 4; h++) {
                hpBars[h] = dis.readInt();
                playerActive[h] = dis.readBoolean();
            }

            dis.close();
            bis.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    private boolean hasCardOfKind(int type, byte card) {
        // Negative content, such as -1 for an empty slot, never matches. Type 0 matches slot
        // content 0 and type 1 matches content 3.
        if (cardData[card][4] < 0) {
            return false;
        }

        switch (type) {
        case 0:
            switch (cardData[card][4]) {
            case 0:
                return true;
            default:
                return false;
            }
        case 1:
            switch (cardData[card][4]) {
            case 3:
                return true;
            default:
                return false;
            }
        default:
            return false;
        }
    }

    /**
     * Enabling keeps the slot and remembers its content in eventResult. Disabling empties the slot
     * to -1, the marker assignCard looks for.
     */
    private void setCardSelection(boolean enabled, byte slot) {
        cardMode = 0;
        autoPlay = enabled;

        if (enabled) {
            cardSubMode = slot;
            eventResult = cardData[slot][4];
            // Drops the queued key so the selection does not act on the press that opened it.
            pendingCommand = 9999;
        } else {
            cardSubMode = -1;
            eventResult = -1;
            cardData[slot][4] = -1;
        }
    }

    private boolean assignCard(byte slot, byte type) {
        // Out-of-range slots return false instead of throwing. Only empty slots (-1) whose column
        // 9 is 0 accept a card.
        if (slot >= 0 && slot < cardData.length && cardData[slot][4] == -1
                && cardData[slot][9] == 0) {
            cardData[slot][4] = type;
            return true;
        } else {
            return false;
        }
    }

    private void payCardCosts(int who) {
        // The loop reads buyIndices and buyCount as left by pickCandidates(-1).
        pickCandidates(-1);

        for (int c = 0; c < buyCount; c++) {
            // A cost is paid only if points stay above zero, so 100 points and a cost of 100 are
            // not paid. Each candidate is checked against the balance already reduced by earlier
            // ones.
            if (playerPoints[who] - cardCosts[buyIndices[c]] > 0 && canMoveTo(who, buyIndices[c])) {
                playerPoints[who] -= cardCosts[buyIndices[c]];
            }
        }
    }
}
