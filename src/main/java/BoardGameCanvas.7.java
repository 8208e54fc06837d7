import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//---------------------------------------------------------------------------------------
public final class BoardGameCanvas extends FullCanvas implements Runnable {

  private static BoardGameCanvas instance = null;
  private static int moveSpeed = 400;
  private boolean isRunning = false;

  private Image[] cardImages;
  private Image cursorImage;
  private Image expImage;
  private Image[] cardManageImage;
  private Image tiger;
  private String[] botStr;

  private byte playerCount = 2;//总客户数

  private Random rand = new Random();

  private int yellowBoxWidth, yellowBoxHeight;//地图宽 地图高(地图格数)
  private short screenWidth = 240, screenHeight = 320;

  private int boxWidth, boxHeight;
  private byte isInitPlayer;
  private byte tx = 0, ty = 0;

  private boolean ifOpening = true;
  private byte currPlayerIndx2 = 0, currPlayerIndx = 0;
  /**
   * Turn order: seat number to player index. uvc[0] is the seat that gets menus.
   */
  private byte[] uvc = new byte[4];
  private byte[][] piece_player = new byte[4][20];

  private byte alivePlayerCount;
  private boolean[] playerNormalAlive = new boolean[4];
  private long[] playerAsset = new long[4];
  private long[] roomPrices = new long[roomPriceTable.length];
  private long[] hotelPrices = new long[hotelPriceTable.length];
  private long[] alliancePrices = new long[alliancePriceTable.length];
  private long[] buildPrices = new long[buildPriceTable.length];
  private int[] useTimes = new int[4];
  private byte[][] ai_card_about = new byte[4][30];
  private byte[] ai_all_card_id = new byte[100];
  private int ai_player_card_count = 0;

  private byte reqState = 0;

  private boolean ifCardAct;
  /**
   * Per-tile rows: [0] kind, [1] and [2] tile x and y, [3] owner or -1, [4] level, [5] building
   * type or -1.
   */
  private byte[][] dis_map;
  private byte[][] mapCells;
  private byte cardStep;
  private int[] actionWeights;
  private int secondDelState;
  private int tmpIndxForDel;
  private int shopTopIndex;
  private int lastCard;
  private byte shopCursorIndex;
  private String[] buyCardId;//可供购买的卡片
  private String[] highRentInfo; //存放房地类型
  private String[] choiceInfo;
  private int serviceMultiple;
  private int currentActionState, actionLastState;
  private byte landOwner, new_layer;
  private int new_index, groundSlotIndex;
  private byte rand_tmp;
  private String[] allCardInfo;
  private byte[] shopCardIds;
  private int numshove;
  private byte cursorOffsetX, cursorOffsetY;
  private String[] country_Str;
  private String[] cardName_0;//卡片名称
  private int[] cardPercent;
  private String[][][] vipInfo; //vip发生行为随机数存放

  // 随机挑选电脑玩家的行为
  private int pickAction(int currentPlayerIndex) {
    // Draws until the action is allowed for this player. actionWeights lists action ids, so an id
    // listed more often is picked more often, and ids outside 0..9 are drawn again. If every
    // listed id needs owned tiles and useTimes is 0, this never returns.
    while (true) {
      int act;
      switch (act = actionWeights[Math.abs(rand.nextInt()) % actionWeights.length]) {
        case 0:
        case 4:
        case 6:
        case 8:
        case 9:
          return act;
        case 1:
        case 2:
        case 3:
        case 7:
          // Actions 1, 2, 3 and 7 take a tile away, so they need useTimes above 0.
          if (useTimes[currentPlayerIndex] > 0) {
            return act;
          }
          continue;
        case 5:
          if (useTimes[currentPlayerIndex] > 0) {
            for (int i = 0; i < dis_map.length; i++) {
              // 0x15 is 21, the id of the hotel branch in handleAction, and [5] == 1 is the
              // service-fee building type. aiDoEvent case 5 searches with the same test and exits
              // the program if nothing matches, so the two tests must stay identical.
              if (dis_map[i][3] == currentPlayerIndex && dis_map[i][0] == 0x15 &&
                  dis_map[i][5] == 1) {
                return act;
              }
            }
          }
          continue;
        default:
          continue;
      }
    }
  }

  // 电脑玩家执行所选行为, 完成时返回true
  private boolean aiDoEvent(int currentPlayerIndex, int forwardTimes) {
    // forwardTimes is the action id from pickAction. secondDelState moves one step per call, and
    // the caller must set it to 0 before a new action. Reaching 100 returns true and leaves it at
    // -1, which no branch handles, so nothing happens until it is set to 0 again.
    switch (forwardTimes) {
      case 0:
      case 9:
        switch (secondDelState) {
          case 0:
            switch (forwardTimes) {
              case 0:
                // Actions 0 and 9 are fines of 3000 and 5000 paid to nobody. Effect 99 appears
                // only when the fine eliminates the player.
                if (transferPlayerAsset(currentPlayerIndex, 3000L, -1))
                  spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                break;
              case 9:
                if (transferPlayerAsset(currentPlayerIndex, 5000L, -1))
                  spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                break;
              default:
                break;
            }
            pushMessage(vipInfo[currentPlayerIndex][1][ (Math.abs(rand.nextInt())) %
                vipInfo[currentPlayerIndex][1].length], currentPlayerIndex, true);
            secondDelState = 1;
            break;
          case 1:
            secondDelState = 100;
            break;
          default:
            break;
        }
        break;
      case 1:
      case 2:
      case 3:
      case 7:
        switch (secondDelState) {
          case 0: {
            int i;
            // Takes the first tile the player owns. pickAction offers these ids only when useTimes
            // is above 0, so finding no tile here ends the program.
            for (i = 0; i < dis_map.length; i++) {
              if (dis_map[i][3] == currentPlayerIndex) {
                tmpIndxForDel = i;
                secondDelState = 1;
                setMode(2);
                break;
              }
            }
            if (i == dis_map.length) {
              System.out.println("error in whichRndBuild = i;");
              System.exit(0);
            }
            break;
          }
          case 1:
            // moveCursor moves one tile per call, so this state repeats until the cursor is on the
            // tile.
            if (moveCursor(dis_map[tmpIndxForDel][1],
                           dis_map[tmpIndxForDel][2]))
              secondDelState = 2;
            break;
          case 2:
            if (forwardTimes == 1) {
              // Tile coordinates become pixels with << 4 (16 px per tile) after taking off the
              // scroll offset and the -2/-1 margins that moveCursor allows. Tile x 7 with
              // cursorOffsetX 1 gives (7-1-2)*16 = 64, then the -52 and -72 shifts apply for
              // effect 101.
              spawnEffect((byte) 101,
                          ( ( (dis_map[tmpIndxForDel][1] - cursorOffsetX - 2) << 4) - 52),
                          ( ( (dis_map[tmpIndxForDel][2] - cursorOffsetY - 1) << 4) - 72));
            }
            if (forwardTimes == 3) {
              spawnEffect((byte) 100,
                          ( (dis_map[tmpIndxForDel][1] - cursorOffsetX - 2 + 1) << 4),
                          ( (dis_map[tmpIndxForDel][2] - cursorOffsetY - 1) << 4));
            }
            secondDelState = 3;
            break;
          case 3:
            // Resets owner, level and building type to the unowned values that handleAction
            // checks, and takes one off useTimes.
            dis_map[tmpIndxForDel][3] = -1;
            dis_map[tmpIndxForDel][4] = 0;
            dis_map[tmpIndxForDel][5] = -1;
            useTimes[currentPlayerIndex]--;
            pushMessage(vipInfo[currentPlayerIndex][1][ (Math.abs(rand.nextInt())) %
                vipInfo[currentPlayerIndex][1].length], currentPlayerIndex, true);
            secondDelState = 4;
            break;
          case 4:
            changeDrawPoint2(-1, currentPlayerIndex);
            secondDelState = 100;
            break;
          default:
            break;
        }
        break;
      case 4:
      case 6:
      case 8:
        switch (secondDelState) {
          case 0:
            switch (forwardTimes) {
              case 4:
                // Actions 4, 6 and 8 are gifts of 5000, 3000 and 10000 from nobody.
                playerAsset[currentPlayerIndex] += 5000L;
                break;
              case 6:
                playerAsset[currentPlayerIndex] += 3000L;
                break;
              case 8:
                playerAsset[currentPlayerIndex] += 10000L;
                break;
              default:
                break;
            }

            pushMessage(vipInfo[currentPlayerIndex][0][ (Math.abs(rand.nextInt())) %
                vipInfo[currentPlayerIndex][0].length], currentPlayerIndex, true);
            secondDelState = 1;
            break;
          case 1:
            secondDelState = 100;
            break;
          default:
            break;
        }
        break;
      case 5:
        switch (secondDelState) {
          case 0: {
            int i;
            for (i = 0; i < dis_map.length; i++) {
              if (dis_map[i][3] == currentPlayerIndex &&
                  dis_map[i][0] == 0x15 && dis_map[i][5] == 1) {
                tmpIndxForDel = i;
                secondDelState = 1;
                setMode(2);
                break;
              }
            }
            if (i == dis_map.length) {
              System.out.println("error in whichRndBuild = i;");
              System.exit(0);
            }
            break;
          }
          case 1:
            if (moveCursor(dis_map[tmpIndxForDel][1],
                           dis_map[tmpIndxForDel][2])) {
              secondDelState = 2;
              pushMessage(vipInfo[currentPlayerIndex][1][ (Math.abs(rand.
                  nextInt())) % vipInfo[currentPlayerIndex][1].length],
                          currentPlayerIndex, true);
            }
            break;
          case 2:
            // This fine only reaches owners of a service-type hotel, which pickAction checks
            // before offering action 5.
            if (transferPlayerAsset(currentPlayerIndex, 2000L, -1))
              spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
            changeDrawPoint2(-1, currentPlayerIndex);
            secondDelState = 100;
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }

    if (secondDelState == 100) {
      tmpIndxForDel = -1;
      secondDelState = -1;
      return true;
    }

    return false;
  }

  /**
   * Moves tx and ty one tile toward (x, y) on each axis per call, dragging the scroll offsets
   * along, and returns true once both match. Offsets are clamped to -2..yellowBoxWidth-2-boxWidth
   * and -1..yellowBoxHeight-1-boxHeight. With a map 30 wide and a box 15 wide, the X offset tops
   * out at 13.
   */
  private boolean moveCursor(int x, int y) {
    if (tx > x) {
      tx--;
      cursorOffsetX--;
    }
    if (tx < x) {
      tx++;
      cursorOffsetX++;
    }
    if (ty > y) {
      ty--;
      cursorOffsetY--;
    }
    if (ty < y) {
      ty++;
      cursorOffsetY++;
    }

    if (cursorOffsetX < -2) {
      cursorOffsetX = -2;
    }
    if (cursorOffsetY < -1) {
      cursorOffsetY = -1;
    }
    if ( (cursorOffsetX + 2 + boxWidth) > yellowBoxWidth) {
      cursorOffsetX = (byte) ( (yellowBoxWidth - 2 - boxWidth));
    }

    if ( (cursorOffsetY + 1 + boxHeight) > yellowBoxHeight) {
      cursorOffsetY = (byte) (yellowBoxHeight - 1 - boxHeight);
    }

    if (tx == x && ty == y) {
      return true;
    }
    else
      return false;
  }

  /**
   * Opens the card shop for player index, which also picks the ai_card_about row, so it must be
   * 0..3. Cards for sale read "name percent" and cards held read "name×count".
   */
  private void loadRegion(int index) {
    shopCursorIndex = 0;
    shopTopIndex = 0;
    lastCard = index;
    reqState = 5; //正在购买卡片

    pickCandidates( -1);
    // Only the first numshove entries are rebuilt. Slots past that keep text from earlier opens.
    if (numshove > 0) {
      for (int i = 0; i < numshove; i++) {
        buyCardId[i] = cardName_0[shopCardIds[i]] + " " +
            cardPercent[shopCardIds[i]];
      }
    }
    else
      pushMessage("买卡片出错", -1, true);

    pickCandidates(lastCard);
    if (ai_player_card_count > 0) {
      for (int i = 0; i < ai_player_card_count; i++) {
        allCardInfo[i] = cardName_0[ai_all_card_id[i]] + "\u00d7" +  //乘号
            ai_card_about[lastCard][ (int) ai_all_card_id[i]];
      }
    }
  }

  private void updateCardList(int type, int del_index_ite) {
    switch (type) {
      case 0: //购买卡片

        // Removes the bought entry by shifting later ones left. With 4 entries and index 1
        // removed, entries 2 and 3 move to 1 and 2, numshove becomes 3, and the old last slot
        // keeps a stale copy.
        for (int i = del_index_ite; i + 1 < numshove; i++) {
          shopCardIds[i] = shopCardIds[i + 1];
          buyCardId[i] = buyCardId[i + 1];
        }
        numshove--;

        pickCandidates(lastCard);
        if (ai_player_card_count > 0) {
          for (int i = 0; i < ai_player_card_count; i++) {
            allCardInfo[i] = cardName_0[ai_all_card_id[i]] + "\u00d7" + //乘号
                ai_card_about[lastCard][ (int) ai_all_card_id[i]];
          }
        }
        break;

      case 1:

        // Type 1 only refreshes the held-card lines.
        pickCandidates(lastCard);
        if (ai_player_card_count > 0) {
          for (int i = 0; i < ai_player_card_count; i++) {
            allCardInfo[i] = cardName_0[ai_all_card_id[i]] + "\u00d7" + //乘号
                ai_card_about[lastCard][ (int) ai_all_card_id[i]];
          }
        }
        break;

      default:
        break;
    }
  }

  private void resetState() {
    cardStep = 0;
    reqState = 10;
  }

  private void advancePlayer() {
    // Steps through seats in uvc order and skips eliminated players. At least one player must
    // still be alive or this loop never ends.
    do {
      currPlayerIndx2 = (byte) ( ++currPlayerIndx2 % playerCount);
      currPlayerIndx = uvc[currPlayerIndx2];
    }
    while (!playerNormalAlive[currPlayerIndx]);

    if (piece_player[currPlayerIndx][7] != 0) { //可借宿标示
      piece_player[currPlayerIndx][8]--; //剩余借宿回合数
      // A count of 2 survives two more turns (1, then 0), and the flag clears on the third turn,
      // when the count reaches -1.
      if (piece_player[currPlayerIndx][8] < 0) {
        piece_player[currPlayerIndx][7] = 0;
      }
    }

    // Only the player in uvc[0] gets ifOpening, which makes handleAction show menus. For every
    // other player the first choice, or a random one, is taken.
    if (currPlayerIndx == uvc[0]) {
      ifOpening = true;
    }
    else {
      ifOpening = false;
    }
    cardStep = 0;
    reqState = 0;
  }

  /**
   *
   * @param g Graphics
   * @param actionId int //土地行为状态
   * @param currentIndex int
   */
  private void handleAction(Graphics g, int actionId, int currentIndex) {
    // Runs once per frame. -1 marks a new landing, so the tile is read once and held in fields
    // while the steps spread over later frames.
    if (currentActionState == -1) {
      groundSlotIndex = currentIndex;
      // mapCells[..][5] links a board square to its dis_map row. dis_map[..][3] is the owner
      // (negative for none), and [4] is the level that indexes every price table.
      new_index = mapCells[groundSlotIndex][5];
      landOwner = dis_map[new_index][3];
      new_layer = dis_map[new_index][4];
      actionLastState = 0;
      currentActionState++;
    }
    switch (actionId) {
      case 20:
        switch (currentActionState) {
          case 0:
            if (landOwner < 0) {
              currentActionState = 1;
              break;
            }
            if (landOwner == currPlayerIndx) {//玩家自己
              // Each upgrade pays the price of the current level and adds one, so the level stops
              // at buildPrices.length - 1.
              if (new_layer < buildPrices.length - 1) {//可升级
                currentActionState = 2;
                break;
              }
              currentActionState = 100;//已升到顶
              break;
            }
            currentActionState = 3;
            break;
          case 1:
            switch (actionLastState) {
              case 0:
                // Testing the difference against 0 lets a player spend the exact balance and end
                // on 0.
                if (playerAsset[currPlayerIndx] - buildPrices[new_layer] < 0L) {
                  pushMessage("你的钱不够!", -1, true);
                  currentActionState = 100;
                  break;
                }
                pushMessage("是否购买此地? " + buildPrices[new_layer] + "元", -1, true);
                actionLastState = 1;
                break;
              case 1:
                if (!ifCardAct) {
                  byte tyy;
                  if (ifOpening) {
                    tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true);
                  }
                  else {
                    tyy = 0;
                  }
                  // -1 and 1 decline and 0 accepts. Any other value means the menu is still open,
                  // so this state draws it again next frame.
                  if (tyy == -1 || tyy == 1) {
                    currentActionState = 100;
                  }
                  if (tyy == 0) {
                    // useTimes counts bought tiles. pickAction relies on it before choosing an
                    // action that takes a tile.
                    useTimes[currPlayerIndx]++;
                    playerAsset[currPlayerIndx] -= buildPrices[new_layer];
                    dis_map[new_index][3] = currPlayerIndx;
                    // Only a level 0 tile moves to 1. A tile freed by elimination keeps its level
                    // and is sold again at that level's price.
                    if (dis_map[new_index][4] == 0) {
                      dis_map[new_index][4]++;
                    }
                    pushMessage("恭喜你获得土地一块!", -1, true);
                    currentActionState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 2:
            switch (actionLastState) {
              case 0:
                if (playerAsset[currPlayerIndx] - buildPrices[new_layer] < 0L) {
                  pushMessage("你的钱不够升级!", -1, true);
                  currentActionState = 100;
                  break;
                }
                pushMessage("是否升级此地? " + buildPrices[new_layer] + "元", -1, true);
                actionLastState = 1;
                break;
              case 1:
                if (!ifCardAct) {
                  byte tyy;
                  if (ifOpening) {
                    tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true);
                  }
                  else {
                    tyy = 0;
                  }
                  if (tyy == -1 || tyy == 1) {
                    currentActionState = 100;
                  }
                  if (tyy == 0) {
                    playerAsset[currPlayerIndx] -= buildPrices[new_layer];
                    dis_map[new_index][4]++;
                    currentActionState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 3://租别人房间
            switch (actionLastState) {
              case 0:
                pushMessage("此地为" + country_Str[landOwner] +
                            "所有," + "请付" + alliancePrices[new_layer] + "元", -1, true);
                actionLastState = 1;
                break;
              case 1:
                if (!ifCardAct) {
                  if (next_ai(currPlayerIndx, 8)) {
                    if (ifOpening) {
                      pushMessage("是否使用免费卡?", -1, true);
                      actionLastState = 2;
                    }
                    else {
                      showHint(currPlayerIndx, 8);
                      currentActionState = 100;
                    }
                  }
                  else {
                    if (transferPlayerAsset(currPlayerIndx, alliancePrices[new_layer], landOwner))
                      spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                    currentActionState = 100;//交租
                  }
                }
                break;
              case 2:
                if (!ifCardAct) {
                  byte tyy;
                  // Here declining (-1 or 1) pays the rent and 0 uses the free card.
                  if ((tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true)) != -1
                      && tyy != 1) {
                    if (tyy == 0) {
                      showHint(currPlayerIndx, 8);
                      currentActionState = 100;
                    }
                  }
                  else {
                    if (transferPlayerAsset(currPlayerIndx, alliancePrices[new_layer], landOwner))
                      spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                    currentActionState = 100;//交租
                  }
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;

      case 21:
        switch (currentActionState) {
          case 0:
            if (landOwner < 0) {
              currentActionState = 1;
              break;
            }
            if (landOwner == currPlayerIndx) {
              currentActionState = 100;
              break;
            }
            currentActionState = 3;
            break;
          case 1:
            switch (actionLastState) {
              case 0:
                if (playerAsset[currPlayerIndx] - hotelPrices[new_layer] < 0L) {
                  pushMessage("你的钱不够!", -1, true);
                  currentActionState = 100;
                  break;
                }
                pushMessage("是否购买此地? " + hotelPrices[new_layer] + "元", -1, true);
                actionLastState = 1;
                break;
              case 1:
                if (!ifCardAct) {
                  byte tyy;
                  if (ifOpening) {
                    tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true);
                  }
                  else {
                    tyy = 0;
                  }
                  if (tyy == -1 || tyy == 1) {
                    currentActionState = 100;
                  }
                  if (tyy == 0) {
                    useTimes[currPlayerIndx]++;
                    playerAsset[currPlayerIndx] -= hotelPrices[new_layer];
                    dis_map[new_index][3] = currPlayerIndx;
                    // A level 0 tile needs a building type next. A tile that kept its level from
                    // an earlier owner keeps its old type.
                    if (dis_map[new_index][4] == 0) {
                      dis_map[new_index][4]++;
                      pushMessage("请选择建盖类型", -1, true);
                      actionLastState = 2;
                    }
                    else {
                      currentActionState = 100;
                    }
                  }
                }
                break;
              case 2:
                if (!ifCardAct) {
                  byte type;
                  if (ifOpening) {
                    type = drawMenu(true, g, highRentInfo.length, highRentInfo, 2, 30, 50, true, false);
                  }
                  else {
                    type = (byte) (Math.abs(rand.nextInt()) % highRentInfo.length);
                  }
                  // An out-of-range result keeps this state, so the type is asked for again.
                  if (type >= 0 && type < highRentInfo.length) {
                    dis_map[new_index][5] = type;
                    currentActionState = 100;
                  }
                }
                break;
              default:
                break;
            }
            break;
          case 2:
            currentActionState = 100;
            break;

          case 3:
            // [5] is the highRentInfo index chosen at purchase. 0 charges lodging by days and 1
            // charges a service fee by multiplier.
            switch (dis_map[new_index][5]) {
              case 0: //住宿费
                switch (actionLastState) {
                  case 0:
                    // Kept in a field because the days shown here are charged frames later in
                    // state 1 or 2, and a fresh draw there would charge a different amount than
                    // the message. The range is 1..6, so 4 days at a room price of 500 costs 2000.
                    rand_tmp = (byte) (Math.abs(rand.nextInt()) % 6 + 1);
                    pushMessage(country_Str[landOwner] + "的" + highRentInfo[0] +
                                "进来休息" + rand_tmp + "天", -1, true);
                    pushMessage("付给" + country_Str[landOwner] +
                                rand_tmp * roomPrices[new_layer] + "元", -1, true);
                    actionLastState = 1;
                    break;
                  case 1:
                    if (!ifCardAct) {
                      if (next_ai(currPlayerIndx, 8)) {
                        if (ifOpening) {
                          pushMessage("是否使用免费卡?", -1, true);
                          actionLastState = 2;
                        }
                        else {
                          showHint(currPlayerIndx, 8);
                          currentActionState = 100;
                        }
                      }
                      else {
                        if (transferPlayerAsset(currPlayerIndx,
                                                roomPrices[new_layer] * rand_tmp, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        else {
                          // Only reached when the payer survived. [8] holds the days drawn above,
                          // and advancePlayer counts it down until [7] clears.
                          piece_player[currPlayerIndx][8] = rand_tmp;
                          piece_player[currPlayerIndx][7] = 3;
                        }
                        currentActionState = 100;
                      }
                    }
                    break;
                  case 2:
                    if (!ifCardAct) {
                      byte tyy;
                      if ((tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true)) != -1
                          && tyy != 1) {
                        if (tyy == 0) {
                          showHint(currPlayerIndx, 8);
                          currentActionState = 100;
                        }
                      }
                      else {
                        if (transferPlayerAsset(currPlayerIndx,
                                                roomPrices[new_layer] * rand_tmp, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        else {
                          piece_player[currPlayerIndx][8] = rand_tmp;
                          piece_player[currPlayerIndx][7] = 3;
                        }
                        currentActionState = 100;
                      }
                    }
                    break;
                  default:
                    break;
                }
                break;

              case 1: //服务费
                switch (actionLastState) {
                  case 0:
                    // Kept in a field for the same reason as rand_tmp: the multiplier shown here
                    // is the one charged later. It is reset to 0 when the action ends.
                    serviceMultiple = Math.abs(rand.nextInt()) % 6 + 1;
                    pushMessage(country_Str[landOwner] + "的" + highRentInfo[1] + "你的消费倍数为"
                                + serviceMultiple + ",付给" + country_Str[landOwner] +
                                serviceMultiple * roomPrices[new_layer] + "元", -1, true);
                    actionLastState = 1;
                    break;
                  case 1:
                    if (!ifCardAct) {
                      if (next_ai(currPlayerIndx, 8)) {
                        if (ifOpening) {
                          pushMessage("是否使用免费卡?", -1, true);
                          actionLastState = 2;
                        }
                        else {
                          showHint(currPlayerIndx, 8);
                          currentActionState = 100;
                        }
                      }
                      else {
                        if (transferPlayerAsset(currPlayerIndx,
                                                roomPrices[new_layer] * serviceMultiple, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        currentActionState = 100;
                      }
                    }
                    break;
                  case 2:
                    if (!ifCardAct) {
                      byte tyy;
                      if ((tyy = drawMenu(true, g, choiceInfo.length, choiceInfo, 2, 30, 50, true, true)) != -1
                          && tyy != 1) {
                        if (tyy == 0) {
                          showHint(currPlayerIndx, 8);
                          currentActionState = 100;
                        }
                      }
                      else {
                        if (transferPlayerAsset(currPlayerIndx,
                                                roomPrices[new_layer] * serviceMultiple, landOwner))
                          spawnEffect((byte) 99, screenWidth >> 1, screenHeight >> 1);
                        currentActionState = 100;
                      }
                    }
                    break;
                  default:
                    break;
                }
                break;

              default:
                break;
            }
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }
    // Cleanup waits until no card action is running, so a card that finishes over several frames
    // still sees the tile fields.
    if (currentActionState == 100 && !ifCardAct) {
      currentActionState = -1;
      actionLastState = 0;
      landOwner = -1;
      new_layer = 0;
      new_index = -1;
      groundSlotIndex = -1;
      resetState();
      serviceMultiple = 0;
    }
  }

  // 转移资产, 资产耗尽时玩家出局并返回true
  private boolean transferPlayerAsset(int playerIdx, long amount, int receiver) {
    // The charge is capped at the balance, so the payer never goes negative and the receiver gets
    // only what was left. A balance of 1200 against rent of 2000 passes 1200 and leaves 0. Because
    // the test is <=, paying exactly the whole balance also ends in elimination.
    if (playerAsset[playerIdx] <= amount) {
      amount = playerAsset[playerIdx];
    }
    playerAsset[playerIdx] -= amount;
    // A receiver outside 0..3, such as the -1 used for fines, means the money leaves the game.
    if (receiver >= 0 && receiver < 4) {
      playerAsset[receiver] += amount;
    }
    if (playerAsset[playerIdx] <= 0L) {
      playerAsset[playerIdx] = 0L;
      playerNormalAlive[playerIdx] = false;
      alivePlayerCount--;
      removePlayer(false, (byte) playerIdx, isInitPlayer);
      // Every tile the eliminated player owned becomes unowned, so a later landing offers it for
      // sale again at the level it kept.
      for (int i = 0; i < dis_map.length; i++) {
        if (dis_map[i][3] == playerIdx) {
          dis_map[i][3] = -1;
        }
      }
      return true;
    }
    return false;
  }

}
