import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;

public final class BoardGameCanvas extends FullCanvas implements Runnable{

	private static BoardGameCanvas instance = null;
	
	private boolean running = false;

	private Image logoImage;
	private Image cloudImage;
	private Image[] buildingImages;
	private Image buttonImage;
	private Image frameImage;

	private Player player;
	private Control[] controls;
	private byte lastDir;
	private byte playerCount = 2;

	/**
	 * Falls back to 18 pixels when the font reports zero width for the sample character.
	 */
	private static final int cjkCharWidth = font.charWidth('国')==0? 18:font.charWidth('国');
	private static final int fontHeight = font.getHeight();
	
	private Random random = new Random();

	private int mapWidth; 		//地图所占单元格
	private int mapHeight;		//地图所占单元格
	private short screenWidth = 240;
	private short screenHeight = 320;
	private int boxWidth;
	private int boxHeight;

	private byte activeSlot; 		
	private boolean forward;  		//true move forward false move backward
	private byte cursorCol = 0;	//当前列
	private byte cursorRow = 0;	//当前行
	private byte heroDir; 			
	private byte heroOffsetX = 0;	//画图的xy偏移
	private byte heroOffsetY = 0;	
	private byte bonusCount = 0;
	private byte damageNumber = 0;
	private byte currentPlayer3 = 0;

	/**
	 * Per player: [0] is the route tile, [1] is 0 for forward or 1 for backward, [2]/[3] is the
	 * tile position, [4] is the facing, and [5]/[6] is the view origin. A nonzero [7] gives a
	 * random direction in moveTo2 and is ignored by computeBlockedDirs.
	 */
	private byte playerData[][] = new byte[4][20];

	//0-3号对应4位角色哪些卡牌
	private byte cardCounts2[][] = new byte[4][30];   

	private byte[] handCards = new byte[100];
	private int handSize = 0;

	private Image bulletImage;
	private Image[] animFrames = new Image[4];
	private Image bannerImage;
	private Image iconImage;

	//每格数据: [7]/[8] 正向/反向移动的方向, [9] 站在该格的玩家位
	private byte cardData[][];

	private byte boardMap[];	 //1D map

	private int cursorTile;
	private byte debugLevel;
	private byte cursorHighlight;
	private boolean[] blockedDirs;
	private byte cardPhase;
	private boolean animPlaying;
	private byte[] animActive;
	private byte[] animOffset;
	private int[] effectTargetX;
	private int[] effectTargetY;
	private int[] effectX;
	private int[] effectY;
	private int[] effectCooldown;
	private boolean[] effectActive;
	private byte buyCandidates[];
	private int buyableCount;
	private byte playerTurnOrder;
	private byte playerJailed;
	private byte lastVisibleRow;
	private byte playerBankrupt;
	private boolean menuOpen;
	private int[] menuLayout;
	private byte[] menuPadding;
	private byte viewCol;		//视图左上角所在的列
	private byte viewRow;		//视图左上角所在的行
	private boolean active;
	private int bannerType;
	private int keyCode; //保存当前按键信息
	private final byte[] cardSlots;
	private String eventTexts[][][]; 

	private void turnaround2(int playerIndex) {
		if (playerIndex < 0 || playerIndex >= 4) {
			System.out.println("error in turnaround(int)");
			return;
		}
		// abs(x - 1) flips 0 and 1. The new value then picks the forward [7] or backward [8]
		// direction of the current tile.
		playerData[playerIndex][1] = (byte) Math
				.abs(playerData[playerIndex][1] - 1);
		if (playerData[playerIndex][1] == 0)
			playerData[playerIndex][4] = cardData[playerData[playerIndex][0]][7];
		else
			playerData[playerIndex][4] = cardData[playerData[playerIndex][0]][8];
	}

	
	/*
	 * 玩家手中是否有 8 号卡牌（cardNum 未使用）
	 */
	private boolean isActorReady(int playerIndex,int cardNum) {
		// The index and the array length are checked before type 8 is read.
		if (playerIndex < 0 || playerIndex >= 4 || 8 >= cardCounts2[playerIndex].length)
			return false;
		return cardCounts2[playerIndex][8] > 0;
	}
	
	/*
	 * 移除 8 号卡牌成功后显示对应信息
	 */
	private void showHint(int who,int cardType) {
		if(removeCard(who,8)) pushMessage(eventTexts[8][0][who], who, true);
	}
	

	// 标记站在(x, y)格子上的玩家
	private void computeBlockedDirs(int x, int y) {
		for (int i = 0; i < blockedDirs.length; i++) {
			blockedDirs[i] = false;
		}
		if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
			int tileIndex = y * mapWidth + x;
			
			if (boardMap[tileIndex] >= 0 && boardMap[tileIndex] < cardData.length) {
				// Bit p of [9] marks player p on the tile, and only players whose [7] is 0 count.
				// Any such player sets slot 0, and player p also sets slot p + 1, so blockedDirs
				// needs at least 5 entries.
				if ((cardData[boardMap[tileIndex]][9] & 1) == 1
						&& playerData[0][7] == 0) {
					blockedDirs[0] = blockedDirs[1] = true;
				}

				if ((cardData[boardMap[tileIndex]][9] & 2) == 2
						&& playerData[1][7] == 0) {
					blockedDirs[0] = blockedDirs[2] = true;
				}

				if ((cardData[boardMap[tileIndex]][9] & 4) == 4
						&& playerData[2][7] == 0) {
					blockedDirs[0] = blockedDirs[3] = true;
				}

				if ((cardData[boardMap[tileIndex]][9] & 8) == 8
						&& playerData[3][7] == 0) {
					blockedDirs[0] = blockedDirs[4] = true;
				}
			}
		}	
	}

	// 自由移动光标，返回按键选择结果
	private byte updateMoving() {
		byte directionChosen;
		directionChosen = -1;
		if (cardPhase == 0){
			bonusCount++;
			switch (heroDir) {
			case 1:
				heroOffsetY = (byte) (heroOffsetY + 4);
				heroOffsetX = (byte) (heroOffsetX - 8);
				break;
			case 2:
				heroOffsetY = (byte) (heroOffsetY - 4);
				heroOffsetX = (byte) (heroOffsetX + 8);
				break;
			case 3:
				heroOffsetX = (byte) (heroOffsetX + 8);
				heroOffsetY = (byte) (heroOffsetY + 4);
				break;
			case 4:
				heroOffsetX = (byte) (heroOffsetX - 8);
				heroOffsetY = (byte) (heroOffsetY - 4);
				break;
			default:
				break;
			}

			// Four frames of 8 by 4 pixels finish one tile step of 32 by 16 pixels, after which
			// the cursor moves two columns and one row.
			if (bonusCount >= 4) {
				cardPhase = 1;
				bonusCount = 0;
				heroOffsetX = heroOffsetY = 0;
				// This runs before bannerType is tested. Bit 2 holds the view row and bit 1 holds
				// the view column while the cursor still moves.
				updateEdgeFlags();
				switch (heroDir) {
				case 1:
					if ((bannerType & 2) == 0)
						viewRow = (byte) (viewRow + 1);
					if ((bannerType & 1) == 0)
						viewCol = (byte) (viewCol - 2);
					cursorRow = (byte) (cursorRow + 1);
					cursorCol = (byte) (cursorCol - 2);
					break;
				case 2:
					if ((bannerType & 2) == 0)
						viewRow = (byte) (viewRow - 1);
					if ((bannerType & 1) == 0)
						viewCol = (byte) (viewCol + 2);
					cursorRow = (byte) (cursorRow - 1);
					cursorCol = (byte) (cursorCol + 2);
					break;
				case 3:
					if ((bannerType & 2) == 0)
						viewRow = (byte) (viewRow + 1);
					if ((bannerType & 1) == 0)
						viewCol = (byte) (viewCol + 2);
					cursorRow = (byte) (cursorRow + 1);
					cursorCol = (byte) (cursorCol + 2);
					break;
				case 4:
					if ((bannerType & 2) == 0)
						viewRow = (byte) (viewRow - 1);
					if ((bannerType & 1) == 0)
						viewCol = (byte) (viewCol - 2);
					cursorRow = (byte) (cursorRow - 1);
					cursorCol = (byte) (cursorCol - 2);
					break;
				default:
					break;
				}

			}
		}
		if (cardPhase == 1){
			// These are Nokia key codes: -1 to -4 are up, down, left and right, -5 is select, and
			// -6 and -7 are the soft keys. Setting keyCode to 9999 marks the key as consumed.
			switch (keyCode) {
			case -7:
				directionChosen = 0;
				keyCode = 9999;
				break;				
			case -6:
			case -5:
				directionChosen = 1;
				keyCode = 9999;
				break;
			// Direction keys leave keyCode as it is, so the step repeats on later calls until
			// keyCode changes. heroDir is set even when the move is refused, but then cardPhase
			// stays 1.
			case -4:
				if (canMoveTo(cursorCol + 2, cursorRow + 1))
					cardPhase = 0;
				heroDir = 3;
				break;
			case -3:
				if (canMoveTo(cursorCol - 2, cursorRow - 1))
					cardPhase = 0;
				heroDir = 4;
				break;
			case -2:
				if (canMoveTo(cursorCol - 2, cursorRow + 1))
					cardPhase = 0;
				heroDir = 1;
				break;
			case -1:
				if (canMoveTo(cursorCol + 2, cursorRow - 1))
					cardPhase = 0;
				heroDir = 2;
				break;
			default:
				break;
			}			
			
		}
		return directionChosen;
		
	}

	// 判断能否移动到该格
	private boolean canMoveTo(int nx, int ny) {
		// 视图锁定时只能在视图范围内移动
		if (active && cursorTile == 0 && cursorHighlight >= 0) {
			// In the locked view, nx runs from viewCol + 3 to viewCol + boxWidth and ny from
			// viewRow + 2 to viewRow + boxHeight.
			if (nx >= viewCol + 3 && nx + 1 < viewCol + 2 + boxWidth
					&& ny >= viewRow + 2 && ny < viewRow + 1 + boxHeight)
				return true;
			return false;
		}
		// Column nx + 1 must also lie on the map, so valid columns run from 1 to mapWidth - 2 and
		// rows from 1 to mapHeight - 1.
		if (nx <= 0 || nx + 1 >= mapWidth || ny <= 0 || ny >= mapHeight)
			return false;
		return true;
	}

	private void spawnEffect(byte animType, int x, int y) {
		// The first free one of 20 slots is used, and when all are busy the request is dropped.
		// Every effect array needs at least 20 entries.
		for (int i = 0; i < 20; i++) {
			if (!effectActive[i]) {
				animPlaying = true;
				effectActive[i] = true;
				animOffset[i] = animType;
				animActive[i] = 0;
				effectTargetX[i] = x;
				effectTargetY[i] = y;
				effectX[i] = effectTargetX[i];
				effectY[i] = effectTargetY[i];
				effectCooldown[i] = 0;
				return;
			}
		}
	}

	private void updateEffects() {
		animPlaying = false;
		for (int j = 0; j < 20; j++) {
			if (!effectActive[j])
				continue;
			animPlaying = true;
			switch (animOffset[j]) {
			case 2:
				switch (animActive[j]) {
				case 0:
					effectX[j] = effectTargetX[j];
					effectY[j] = -20;
					animActive[j] = 1;
					break;
				case 1:
					break;
				default:
					continue;		
				}

				effectY[j] = effectY[j] + 20;
				if (effectY[j] >= effectTargetY[j]) {
					// The slot is freed before the follow-up spawns, so the spawn finds a free
					// slot even when all 20 were busy.
					effectActive[j] = false;
					spawnEffect((byte) 100, effectTargetX[j], effectTargetY[j]);
				}
				break;
			case 80:
				switch (animActive[j]) {
				case 0:
					effectY[j] = effectY[j] - 3;
					// The effect starts at its target, so it rises 3 pixels a tick and ends after
					// 10 ticks, 30 pixels up.
					if (Math.abs(effectTargetY[j] - effectY[j]) >= 30)
						effectActive[j] = false;
					break;
				default:
					break;					
				}
				break;
			case 99:
				switch (animActive[j]) {
				case 0:
					effectX[j] = screenWidth >> 1;
					effectY[j] = -30;
					animActive[j] = 1;
					break;
				case 1:
					break;
				case 2:
					// The landed banner is held until 20 frames have been drawn since landing.
					if (effectCooldown[j] >= 20)
						effectActive[j] = false;
					continue;
				default:
					continue;					
				}
				effectY[j] = effectY[j] + 20;
				if (effectY[j] >= effectTargetY[j]) {
					animActive[j] = 2;
					effectY[j] = effectTargetY[j];
					effectCooldown[j] = 0;
				}
				break;
			case 100:
				if (animActive[j] == 0) {
					effectX[j] = effectTargetX[j];
					effectY[j] = effectTargetY[j];
					animActive[j] = 1;
				}
				break;
			case 101:
				switch (animActive[j]) {
				case 0:
					effectX[j] = effectTargetX[j];
					effectY[j] = effectTargetY[j];
					animActive[j] = 1;
					break;
				case 1:
					effectX[j] = effectX[j] + 1;
					// Moves one pixel right per tick and ends after 12 drawn frames.
					if (effectCooldown[j] >= 12) {
						effectActive[j] = false;
					}
					break;
				default:
					break;					
				}
				break;
			default:
				break;					
			}
		}
	}

	private void drawEffects(Graphics g) {
		if (animPlaying) {
			for (int k = 0; k < 20; k++) {
				if (effectActive[k]) {
					switch (animOffset[k]) {
					case 2:
						g.drawImage(bulletImage, effectX[k], effectY[k],
								Graphics.TOP | Graphics.HCENTER);
						break;
					case 99:
						g.drawImage(bannerImage, effectX[k], effectY[k],
								Graphics.HCENTER | Graphics.VCENTER);
						try {
							// Each drawn frame of the banner pauses the drawing thread for 100 ms.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					case 100:
						// Frame index is cooldown % (2 * length) / length; with 4 frames,
						// cooldowns 0-3 show frame 0 and 4-7 show frame 1, and the effect ends
						// after the draw at cooldown 7.
						g.drawImage(animFrames[effectCooldown[k]
						        						% (animFrames.length << 1) / animFrames.length],
							effectX[k], effectY[k],
						Graphics.HCENTER | Graphics.VCENTER);
						if (effectCooldown[k] >= (animFrames.length << 1) - 1)
						effectActive[k] = false;
						break;
					case 101:
						// The 151 by 107 clip shows one frame of a horizontal strip, with the
						// frame number equal to cooldown. The full-screen clip is restored for
						// later drawing.
						g.setClip(effectX[k], effectY[k], 151, 107);
						g.drawImage(iconImage, effectX[k]
								- effectCooldown[k] * 151, effectY[k],
								Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0, screenWidth, screenHeight);
						break;
					default:
						break;		
					}
					// Effect timers advance only here, so the cooldown limits in updateEffects
					// count painted frames, not update ticks.
					effectCooldown[k]++;
				}
				
			}
		}
	}

	// 人物移动到路线上的某一格
	private void moveTo2(byte playerIndex, byte mapIndex) {
		if (playerIndex >= 4 || playerIndex < 0 || mapIndex < 0
				|| mapIndex >= cardData.length) {
			System.out.println("error in moveTo()");
			return;
		}
		playerData[playerIndex][0] = mapIndex;
		if (playerData[playerIndex][7] != 0)
			playerData[playerIndex][1] = (byte) (Math
					.abs(random.nextInt()) % 2);
		playerData[playerIndex][2] = cardData[mapIndex][1];
		playerData[playerIndex][3] = cardData[mapIndex][2];
		if (playerData[playerIndex][1] == 0)
			playerData[playerIndex][4] = cardData[mapIndex][7];
		else
			playerData[playerIndex][4] = cardData[mapIndex][8];
		// The view origin puts the player 9 columns and 11 rows in from its corner; a player at
		// column 20, row 15 gives origin (11, 4). The origin is then clamped to at least (-2, -1)
		// and pulled back until the view fits the map.
		playerData[playerIndex][5] = (byte) (playerData[playerIndex][2]
				- 7 - 2);
		playerData[playerIndex][6] = (byte) (playerData[playerIndex][3]
				- 10 - 1);
		if (playerData[playerIndex][5] < -2)
			playerData[playerIndex][5] = -2;
		if (playerData[playerIndex][6] < -1)
			playerData[playerIndex][6] = -1;
		while (playerData[playerIndex][5] + 2 + boxWidth > mapWidth)
			playerData[playerIndex][5]--;
		while (playerData[playerIndex][6] + 1 + boxHeight > mapHeight)
			playerData[playerIndex][6]--;
		setBlockBit(true, playerIndex, mapIndex);
	}

	private void changeDrawPoint2(int horizonal, int key) {
		setMode(-1);
		// setMode(-1) runs first and clears active. An out-of-range player index ends the
		// application.
		if(key>=0&&key<4)
		swapPlayerParams(true, key);
		else{
			System.out.println("error in changeDrawPoint(int whichPoint,int who)");
			System.exit(0);
			}
	}

	private void setMode(int mode) {
		cursorTile = mode;
		// Mode 0 sets active only for the listed debugLevel values and never clears it; only mode
		// -1 clears it.
		if (cursorTile == 0 || cursorTile == 1) {
			if (cursorTile == 0) {
				switch (debugLevel) {
				case 0:
				case 3:
				case 5:
				case 7:
				case 9:
					active = true;
					break;
				default:
					break;
				}
			}
			// This gives seven steps for advanceSteps, which is 28 frames at four frames per step.
			if (cursorTile == 1)
				damageNumber = 7;
		}
		if (cursorTile == -1) {
			active = false;
			if (cursorHighlight >= 0)
				swapPlayerParams(true, cursorHighlight);
		}
	}

	// 整理玩家手牌；玩家编号非法时随机挑选可购买的卡牌
	private void pickCandidates(int key) {
		// handCards lists owned card types in ascending order; all 30 types fit in its 100
		// entries.
		if (key>=0&&key <4) {
			handSize = 0;
			for (byte j = 0; j <cardCounts2[key].length; j++){
				if (cardCounts2[key][j] > 0) {
					//记录玩家持有的卡牌编号
					handCards[handSize] = j;	
					handSize++;
				}
			}
			return;
		}else {
			byte k = 0;
			byte l = 0;
			buyableCount =(byte) (Math.abs(random.nextInt())% cardSlots.length  + 1);
			// Values are drawn from cardSlots by rejection until they are distinct, so cardSlots
			// must hold at least buyableCount distinct entries and buyCandidates must fit
			// cardSlots.length items.
			while (k < buyableCount) {
				byte k2 = cardSlots[(Math.abs(random.nextInt())
						% cardSlots.length)];
				for (l = 0; l < k && buyCandidates[l] != k2; l++)
					;
				if (l != k) continue;
				buyCandidates[k++] = k2;
			}
		}

	}

	private byte drawMenu(boolean showFrame, Graphics g, int optionCount,
			String[] lines, int fontRowNum, int px, int py, boolean checkBit,
			boolean cancelSelectOnefontRow) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (!menuOpen) {
			menuOpen = true;
			menuLayout[0] = 0;
			for (int q = 0; q < optionCount; q++) {
				if (lines[q].length() > menuLayout[0])
					menuLayout[0] = lines[q].length();
			}
			// The layout is computed once per opening and reused until a choice ends the menu.
			// Width is the longest line times cjkCharWidth plus twice padding[2]; lines of at most
			// 4 characters with padding 4 give 4 * 18 + 8 = 80 pixels.
			menuLayout[3] = optionCount < fontRowNum ? optionCount
					: fontRowNum;
			menuLayout[4] = menuLayout[0] * cjkCharWidth
					+ (menuPadding[2] << 1);
			menuLayout[5] = fontHeight * menuLayout[3]
					+ (menuPadding[3] << 1)
					+ (menuLayout[3] - 1) * menuPadding[0];
			lastVisibleRow = (byte) (menuLayout[3] - 1);
			playerBankrupt = 0;
			playerTurnOrder = 0;
			playerJailed = 0;
		}
		// -2 means no choice yet, -1 means cancel, and any other value is the option index.
		byte selected = -2;
		if (showFrame) {
			g.setColor(9711714);
			g.fillRect(px, py, menuLayout[4], menuLayout[5]);
			g.setColor(-1);
			g.drawRect(px - 1, py - 1, menuLayout[4] + 1, menuLayout[5] + 1);
			g.setColor(0);
			g.drawRect(px - 2, py - 2, menuLayout[4] + 2, menuLayout[5] + 2);
		}
		// playerTurnOrder is the chosen option, playerBankrupt is the highlighted visible row, and
		// playerJailed is the index of the first visible option.
		for (int q2 = 0; q2 <= lastVisibleRow; q2++) {
			g.setColor(0);
			if (q2 == playerBankrupt)
				g.setColor(16776960);
			g.drawString(lines[q2 + playerJailed], px + (menuLayout[4] >> 1), py
					+ menuPadding[3] + q2 * (fontHeight + menuPadding[0]),
					Graphics.TOP | Graphics.HCENTER);
		}
		switch (keyCode) {
		case -7:
			if (cancelSelectOnefontRow) {
				selected = -1;
				keyCode = 9999;
			}
			break;
		case -6:
			if (checkBit) {
				selected = playerTurnOrder;
				keyCode = 9999;
			}
			break;
		case -5:
			selected = playerTurnOrder;
			keyCode = 9999;
			break;
		// The list scrolls only when the highlight is already on the last visible row and options
		// remain below.
		case -2:
			if (playerBankrupt == lastVisibleRow && playerTurnOrder < optionCount - 1)
				playerJailed++;
			if (playerTurnOrder < optionCount - 1)
				playerTurnOrder = (byte) (playerTurnOrder + 1);
			if (playerBankrupt < lastVisibleRow)
				playerBankrupt = (byte) (playerBankrupt + 1);

			keyCode = 9999;
			break;
		case -1:
			if (playerBankrupt == 0 && playerTurnOrder > 0)
				playerJailed--;
			if (playerTurnOrder > 0)
				playerTurnOrder--;
			if (playerBankrupt > 0)
				playerBankrupt--;
			keyCode = 9999;
			break;
		default:
			break;
		}
		
		//一次完成菜单选择后，重置menuOpen
		if(selected!=-2) menuOpen = false;
		return selected;
	}

	private void drawPanel(Graphics g, int x, int y, int w, int h, int color, boolean shadow) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(16777215);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(255, 255, 231);
		g.drawLine(x, y, x + 4, y); // 左上角
		g.drawLine(x, y, x, y + 4);
		g.drawLine(x, y + h - 1, x + 4, y + h - 1); // 左下角
		g.drawLine(x, y + h - 1, x, y + h - 4 - 1);
		g.drawLine(x + w - 1, y, x + w - 4 - 1, y); // 右上角
		g.drawLine(x + w - 1, y, x + w - 1, y + 4);
		g.drawLine(x + w - 1, y + h - 1, x + w - 4 - 1, y + h - 1); // 右下角
		g.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 4 - 1);
	}

	//设置或清除格子上玩家 bitLevel 的标记位
	private void setBlockBit(boolean yes, byte bitLevel, byte num) {
		if (yes)
			switch (bitLevel) {
			case 0:
				cardData[num][9] = (byte) (cardData[num][9] | 0x01);
				break;
			case 1:
				cardData[num][9] = (byte) (cardData[num][9] | 0x02);
				break;
			case 2:
				cardData[num][9] = (byte) (cardData[num][9] | 0x04);
				break;
			case 3:
				cardData[num][9] = (byte) (cardData[num][9] | 0x08);
				break;
				default:
					break;
			}
		else
			switch (bitLevel) {
			case 0:
				// The clear masks keep only the low four bits, so any higher bits in [9] are
				// dropped along with the player's bit.
				cardData[num][9] = (byte) (cardData[num][9] & 0x0e);
				break;
			case 1:
				cardData[num][9] = (byte) (cardData[num][9] & 0x0d);
				break;
			case 2:
				cardData[num][9] = (byte) (cardData[num][9] & 0x0b);
				break;
			case 3:
				cardData[num][9] = (byte) (cardData[num][9] & 0x07);
				break;		
				default:
					break;
			}

	}
	
	//按剩余步数沿路线移动
	private byte advanceSteps() {
		byte b1 = -1;
		if (damageNumber > 0) {
			bonusCount++;
			switch (heroDir) {
			case 1:
				heroOffsetY = (byte) (heroOffsetY + 4);
				heroOffsetX = (byte) (heroOffsetX - 8);
				break;
			case 2:
				heroOffsetY = (byte) (heroOffsetY - 4);
				heroOffsetX = (byte) (heroOffsetX + 8);
				break;
			case 3:
				heroOffsetX = (byte) (heroOffsetX + 8);
				heroOffsetY = (byte) (heroOffsetY + 4);
				break;
			case 4:
				heroOffsetX = (byte) (heroOffsetX - 8);
				heroOffsetY = (byte) (heroOffsetY - 4);
				break;
			default:
				break;
			}

			if (bonusCount >= 4) {
				b1 = 0;
				damageNumber--;
				bonusCount = 0;
				heroOffsetX = heroOffsetY = 0;
				updateEdgeFlags();
				switch (heroDir) {
				case 1:
					if ((bannerType & 2) == 0) viewRow++;
					if ((bannerType & 1) == 0) viewCol -= 2;
					cursorRow++;
					cursorCol -= 2;
					break;
				case 2:
					if ((bannerType & 2) == 0) viewRow--;
					if ((bannerType & 1) == 0) viewCol += 2;
					cursorRow--;
					cursorCol += 2;
					break;
				case 3:
					if ((bannerType & 2) == 0) viewRow++;
					if ((bannerType & 1) == 0) viewCol += 2;
					cursorRow++;
					cursorCol += 2;
					break;
				case 4:
					if ((bannerType & 2) == 0) viewRow--;
					if ((bannerType & 1) == 0) viewCol -= 2;
					cursorRow--;
					cursorCol -= 2;
					break;
				default:
					break;
				}
				// The tile's player bit follows the walker only while cursorTile is negative.
				if (cursorTile < 0) setBlockBit(false, currentPlayer3, activeSlot);
				if (forward == true) {
					// Forward wraps from the last tile to 0 and backward wraps from 0 to the last,
					// so the route is a loop.
					activeSlot = (byte) ((activeSlot + 1) % cardData.length );
					heroDir = cardData[activeSlot][7];
				} else {
					activeSlot = (byte) ((activeSlot - 1) < 0 ? (cardData.length - 1) : (activeSlot - 1));
					heroDir = cardData[activeSlot][8];
				}
				if (cursorTile < 0) setBlockBit(true, currentPlayer3, activeSlot);
			}
		}
		// Returns -1 mid-step, 0 when a step completes, and 1 once no steps remain; 1 overrides 0
		// on the final step.
		if (damageNumber <= 0)b1 = 1;
		return b1;
	}

}
