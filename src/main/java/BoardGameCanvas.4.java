import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's full-screen canvas.
public final class BoardGameCanvas extends FullCanvas implements Runnable {
	
	private static BoardGameCanvas instance = null;

	private boolean running = false;
	
	// Main resources.
	private Image backButton;
	private int mapWidth;
	private int mapHeight;
	private byte [][] cellsMain; // the indices of this array is (the X, the Y) coordinates
	private byte [][] cellsAlt; // the indices of this array is (the X, the Y) coordinates
	private byte [][] cellsExtra; // the indices of this array is (the X, the Y) coordinates
	
	// Screen dimensions.
	private short screenWidth = 240;
	private short screenHeight = 320;

	private byte activePlayers;
	private byte cardLevel = 0;
	
	private byte actionArg = 0;	// splash screen step
	
	// Various resources.
	private Image [] logoImages = new Image [2];	// Logo images.
	/**
	 * Time the last logo was drawn; the splash delay is measured from here.
	 */
	private long lastTick;
	
	// For map data.
	private byte [][] mapData;
	/**
	 * Indexed by y * mapWidth + x; holds a mapData row or -1.
	 */
	private byte [] cellIndex;
		
	// For card structure data.
	private byte [][] cardData;
	/**
	 * Indexed by y * mapWidth + x; holds a cardData row or -1.
	 */
	private byte [] boardMap;
	
	private int pendingCommand;
	
	private void paintLogo (Graphics g) {
		try {
			final long SPLASH_DELAY = 1500;
			
			// Render current state.	
			switch (actionArg++) {
				// actionArg is post-incremented on every paint. Step 0 draws nothing and values
				// above 3 do nothing.
				case 0: // NONE.
					return;
					
				case 1: // First logo.
					{
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
						
						// The clip is reset so the white clear covers the whole screen.
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0xffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						
						// Draw first logo.
						g.drawImage(logoImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						
						lastTick = System.currentTimeMillis();
						
						// Skip the second logo.
						if (GameConfig.logoCount < 2) {
							// The extra increment makes the next paint run step 3.
							actionArg++;
							return;
						}
					}
					break;
					
				case 2: // Second logo.
					{
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
						
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0xffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						
						// Draw second logo.
						g.drawImage(logoImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						
						lastTick = System.currentTimeMillis();
					}
					break;
					
				case 3:
					{
						// The action runs first; the remaining splash delay is waited out after
						// it.
						applyAction((byte) 5, 0);
						
						// Add delay.
						if ((SPLASH_DELAY - (System.currentTimeMillis() - lastTick)) > 0 && pendingCommand == 9999) {
							Thread.sleep(SPLASH_DELAY - (System.currentTimeMillis() - lastTick));
						}
					}
			}
		}
		catch (Exception e) {
			// Any failure here, including an interrupted sleep, is only printed.
			System.out.print("error in logo");
		}
	}
		
	private void loadMap (int mapIndex) {
		InputStream is = null;
		DataInputStream dis = null;
		String mapPath= null;
		try {
		mapPath = "/map" + mapIndex;
		is = MainMidlet.instance.getClass().getResourceAsStream(mapPath);
		dis = new DataInputStream(is);
		
		// Load map dimension.
		mapWidth = (short)dis.readByte();
		// readByte is signed, so adding 256 maps -128..-1 to 128..255, giving sizes 0..255.
		// Example: 0xC8 reads as -56 and becomes 200.
		if (mapWidth < 0) {
			mapWidth = (short)(256 + mapWidth);
		}
		mapHeight = (short)dis.readByte();
		if (mapHeight < 0) {
			mapHeight = (short)(256 + mapHeight);
		}
		
		// Load map data.
		int realWidth = mapWidth;
		cellsMain = new byte [realWidth][mapHeight];
		cellsAlt = new byte [realWidth][mapHeight];
		cellsExtra = new byte [realWidth][mapHeight];
		
		// Handles de-RLE.
		short tempSkipCount = 0;
		
		// This buffer starts zeroed and is kept between cells, so a run that comes before any
		// literal triple fills cells with zeros.
		byte [] tempData = new byte [3];
		
		// The stream is read column by column: all y for x = 0, then x = 1, and so on.
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 0; j < mapHeight; j++) {
				if (tempSkipCount > 0) {
					--tempSkipCount;
				}
				else {
					byte mapReadData;
					
					// Read the first byte of the group.
					mapReadData = dis.readByte();
					
					if (mapReadData == (byte) 0xfe) {	// Special case, this is skip count.
						// A 0xfe marker and its count repeat the last literal triple still held in
						// tempData. This cell takes one copy and the next count-1 cells take the
						// rest without reading. Example: a count of 4 fills this cell plus 3 more.
						// Runs can carry on into the next column.
						tempSkipCount = (short)(dis.readShort() - 1);	// -1 because this body copies first instance itself.
					}
					else {	// Not the special case.
						tempData[0] = mapReadData;
						tempData[1] = dis.readByte();
						tempData[2] = dis.readByte();
					}
				}
				
				cellsMain[i][j] = tempData[0];
				cellsAlt[i][j] = tempData[1];
				cellsExtra[i][j] = tempData[2];
			}
		}
		
		// This needs cellsExtra fully filled, so it runs after the decode loop.
		buildPaths();
		dis.close();
		}
		catch (Exception e) {
			// Any read failure is only printed; fields keep whatever was assigned before it.
			System.out.println("loadMap error");
		}
	}
	
	private void buildPaths() {
		int stepCount = 0;
		for (int i = 0; i < cellsExtra.length; i++) {
			for (int j = 0; j < cellsExtra[i].length; j++) {
				if (cellsExtra[i][j] >= 20 && cellsExtra[i][j] <= 39) {
					++stepCount;
				}
			}
		}
		
		// 10 values per path cell: [0] cell type, [1] x, [2] y, [6] path number.
		mapData = new byte[stepCount][10];
		// Lookup by y * mapWidth + x to a mapData row, -1 where there is no path cell. Example:
		// with mapWidth 10, cell (3,2) is slot 23. The cells arrays themselves are indexed [x][y].
		cellIndex = new byte[mapWidth * mapHeight];
		
		for (int i = 0; i < cellIndex.length; i++) {
			cellIndex[i] = -1;
		}
		
		int offset = 0;
		for (byte i = 0; i < cellsExtra.length; i++) {
			for (byte j = 0; j < cellsExtra[i].length; j++) {
				if (cellsExtra[i][j] >= 20 && cellsExtra[i][j] <= 39) {
					mapData[offset][0] = cellsExtra[i][j];
					mapData[offset][1] = i;
					mapData[offset][2] = j;
					mapData[offset][3] = -1;
					mapData[offset][4] = 0;
					mapData[offset][5] = -1;
					mapData[offset][6] = -1;
					// Row numbers are kept as bytes here and in the loop counters above.
					cellIndex[j * mapWidth + i] = (byte) offset++;
				}
			}
		}
		
		byte pathNumber = 0;
		for (byte i = 0; i < mapData.length; i++) {
			// for each path cell not yet assigned to a path
			if (mapData[i][0] == 20 && mapData[i][6] == -1) {
				mapData[i][6] = pathNumber;
				
				// The second walk only runs if the first one found no neighbour.
				boolean continueCheckingPrevious = true;
				boolean continueCheckingNext = true;
				byte checkingFixedX2 = mapData[i][1];
				byte checkingFixedY2 = mapData[i][2];
				byte counterPath2 = 0;
				
				// State 0 walks one way until it stops, state 1 returns to the start cell, and
				// state 2 walks the opposite way. The loop then ends.
				while (continueCheckingNext) {
					switch (counterPath2) {
						case 0: // walk towards +x, +y
							if ((checkingFixedX2 += 2) <= mapWidth && ++checkingFixedY2 <= mapHeight) {
								if (cellsExtra[checkingFixedX2][checkingFixedY2] == 20) {
									byte j;
									for (j = 0; j < mapData.length; j++) {
										// Cells already given a path number are skipped, so a walk
										// stops at another path.
										if (mapData[j][1] == checkingFixedX2 && mapData[j][2] == checkingFixedY2 && mapData[j][6] == -1) {
											mapData[j][6] = pathNumber;
											continueCheckingPrevious = false;
											break;
										}
									}
									if (j == mapData.length) {	// no next step
										counterPath2 = 1;
									}
								}
								else {	// no next step
									counterPath2 = 1;
								}
							}
							else {
								counterPath2 = 1;
							}
							break;
							
						case 1: // restart from the path start
							checkingFixedX2 = mapData[i][1];
							checkingFixedY2 = mapData[i][2];
							counterPath2 = 2;
							break;
							
						case 2: // walk towards -x, -y
							if ((checkingFixedX2 -= 2) >= 0 && --checkingFixedY2 >= 0) {
								if (cellsExtra[checkingFixedX2][checkingFixedY2] == 20) {
									byte j;
									for (j = 0; j < mapData.length; j++) {
										if (mapData[j][1] == checkingFixedX2 && mapData[j][2] == checkingFixedY2 && mapData[j][6] == -1) {
											mapData[j][6] = pathNumber;
											continueCheckingPrevious = false;
											break;
										}
									}
									if (j == mapData.length) {	// no next step
										continueCheckingNext = false;
									}
								}
								else {	// no next step
									continueCheckingNext = false;
								}
								
							}
							else {
								continueCheckingNext = false;
							}
							break;
					}	
				}
				
				// Walk along the other diagonal.
				byte checkingFixedX3 = mapData[i][1];
				byte checkingFixedY3 = mapData[i][2];
				byte counterPath3 = 0;
				
				while (continueCheckingPrevious) {
					switch (counterPath3) {
						case 0: // walk towards +x, -y
							if ((checkingFixedX3 += 2) <= mapWidth && --checkingFixedY3 >= 0) {
								if (cellsExtra[checkingFixedX3][checkingFixedY3] == 20) {
									byte j;
									for (j = 0; j < mapData.length; j++) {
										if (mapData[j][1] == checkingFixedX3 && mapData[j][2] == checkingFixedY3 && mapData[j][6] == -1) {
											mapData[j][6] = pathNumber;
											break;
										}
									}
									if (j == mapData.length) {	// no prev step
										counterPath3 = 1;
									}
								}
								else {	// no prev step
									counterPath3 = 1;
								}
							}
							else {
								counterPath3 = 1;
							}
							break;
							
						case 1: // restart from the path start
							checkingFixedX3 = mapData[i][1];
							checkingFixedY3 = mapData[i][2];
							counterPath3 = 2;
							break;
							
						case 2: // walk towards -x, +y
							if ((checkingFixedX3 -= 2) >= 0 && ++checkingFixedY3 <= mapHeight) {
								if (cellsExtra[checkingFixedX3][checkingFixedY3] == 20) {
									byte j;
									for (j = 0; j < mapData.length; j++) {
										if (mapData[j][1] == checkingFixedX3 && mapData[j][2] == checkingFixedY3 && mapData[j][6] == -1) {
											mapData[j][6] = pathNumber;
											break;
										}
									}
									if (j == mapData.length) {	// no prev step
										continueCheckingPrevious = false;
									}
								}
								else {	// no prev step
									continueCheckingPrevious = false;
								}
								
							}
							else {
								continueCheckingPrevious = false;
							}
							break;
					}	
				}
				
				pathNumber++;																				// next path!
			}
		
		}
		
	
		// This stays 0 when the map has no type 10 cell. Otherwise it ends as the last such card
		// index.
		cardLevel  = 0;
		
		// Cursor cell used while walking the board track.
		byte [][] cellIndex = new byte [1][2];
		
		// Count track cells and remember the first one.
		int cardCount = 0;
		// Track cells have types 0..19. The start is the first one met scanning by x, then by y.
		for (int i = 0; i < cellsExtra.length; i++) {
			for (int j = 0; j < cellsExtra[i].length; j++) {
				if (cellsExtra[i][j] >= 0 && cellsExtra[i][j] <= 19) {
					if (cardCount++ == 0) {
						cellIndex[0][0] = (byte) i;
						cellIndex[0][1] = (byte) j;
					}
				}
			}
		}
		cardData = new byte [cardCount][10];
		
		cardData[0][0] = cellIndex[0][0];
		cardData[0][1] = cellIndex[0][1];
		
		int cardCursor = 1;
		// These hold the grid width and height, used below as exclusive bounds.
		int mapCursorX = cellsExtra.length;
		int mapCursorY = cellsExtra[0].length;
		
		// This only ends once every track cell has been placed. The track cells must therefore
		// form one chain reachable step by step from the start cell.
		while (cardCursor < cardData.length) {
			// The first step has no earlier cell to exclude. Directions are tried in a fixed
			// order, so the first match sets which way the track is walked.
			if (cardCursor - 2 < 0) { // for first step
				if ((cellIndex[0][0] + 2) < mapCursorX && (cellIndex[0][1] + 1) < mapCursorY && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] + 1] >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] + 1] <= 19) {	// try +x, +y
					cellIndex[0][1]++;
					cellIndex[0][0] = (byte) (cellIndex[0][0] + 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] + 2) < mapCursorX && (cellIndex[0][1] - 1) >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] - 1] >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] - 1] <= 19) {	// try +x, -y
					cellIndex[0][1]--;
					cellIndex[0][0] = (byte) (cellIndex[0][0] + 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] - 2) >= 0 && (cellIndex[0][1] - 1) >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] - 1] >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] - 1] <= 19) {	// try -x, -y
					cellIndex[0][1]--;
					cellIndex[0][0] = (byte) (cellIndex[0][0] - 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] - 2) >= 0 && (cellIndex[0][1] + 1) < mapCursorY && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] + 1] >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] + 1] <= 19) {	// try -x, +y
					cellIndex[0][1]++;
					cellIndex[0][0] = (byte) (cellIndex[0][0] - 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				
			}
			else { // not first step: never step back onto the previous cell
				if ((cellIndex[0][0] + 2) < mapCursorX && (cellIndex[0][1] + 1) < mapCursorY && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] + 1] >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] + 1] <= 19 &&
					(cellIndex[0][1] + 1 != cardData[cardCursor-2][1] || cellIndex[0][0] + 2 != cardData[cardCursor-2][0])) {	// try +x, +y
					cellIndex[0][1]++;
					cellIndex[0][0] = (byte) (cellIndex[0][0] + 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] + 2) < mapCursorX && (cellIndex[0][1] - 1) >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] - 1] >= 0 && cellsExtra[cellIndex[0][0] + 2][cellIndex[0][1] - 1] <= 19 &&
					(cellIndex[0][1] - 1 != cardData[cardCursor-2][1] || cellIndex[0][0] + 2 != cardData[cardCursor-2][0])) {	// try +x, -y
					cellIndex[0][1]--;
					cellIndex[0][0] = (byte) (cellIndex[0][0] + 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] - 2) >= 0 && (cellIndex[0][1] - 1) >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] - 1] >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] - 1] <= 19&&
					(cellIndex[0][1] - 1 != cardData[cardCursor-2][1] || cellIndex[0][0] - 2 != cardData[cardCursor-2][0])) {	// try -x, -y
					cellIndex[0][1]--;
					cellIndex[0][0] = (byte) (cellIndex[0][0] - 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
				else if ((cellIndex[0][0] - 2) >= 0 && (cellIndex[0][1] + 1) < mapCursorY && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] + 1] >= 0 && cellsExtra[cellIndex[0][0] - 2][cellIndex[0][1] + 1] <= 19&&
					(cellIndex[0][1] + 1 != cardData[cardCursor-2][1] || cellIndex[0][0] - 2 != cardData[cardCursor-2][0])) {	// try -x, +y
					cellIndex[0][1]++;
					cellIndex[0][0] = (byte) (cellIndex[0][0] - 2);
					cardData[cardCursor][0] = cellIndex[0][0];
					cardData[cardCursor][1] = cellIndex[0][1];
					cardCursor++;
				}
			}
		}
		// Construct card properties.
		for (int i = 0; i < cardData.length; i++) {
			// Copies position data and tile index.
			int posXIndex = cardData[i][0];
			int posYIndex = cardData[i][1];
			cardData[i][0] = cellsAlt[posXIndex][posYIndex];	// Alt cells are used.
			cardData[i][1] = (byte) posXIndex;
			cardData[i][2] = (byte) posYIndex;
			
			// The cell type for the original cell is used.
			cardData[i][3] = cellsExtra[posXIndex][posYIndex];
										
			cardData[i][4] = -1;
			cardData[i][5] = -1;	// index of the linked path cell
			cardData[i][6] = -1;	// type of the linked path cell
			cardData[i][7] = -1;	// direction to the next step
			cardData[i][8] = -1;	// direction from the previous step
			cardData[i][9] = 0;
			
			// Cells of type 0..2 are linked to an adjacent path cell.
			if (cardData[i][3] >= 0 && cardData[i][3] <= 2) {
			
				// diagonal path checking
				if ((posXIndex - 2) >= 0 && (posYIndex - 1) >= 0 && ((cellsExtra[posXIndex - 2][posYIndex - 1] == 20) || (cellsExtra[posXIndex - 2][posYIndex - 1] == 21))) {
					for (int j = 0; j < mapData.length; j++) {
						if (mapData[j][1] == posXIndex - 2 && mapData[j][2] == posYIndex - 1) {				// path found
							cardData[i][5] = (byte) j;
							cardData[i][6] = (byte) cellsExtra[posXIndex - 2][posYIndex - 1];
							break;
						}
					}
				}
				else if ((posXIndex + 2) < cellsExtra.length && (posYIndex - 1) >= 0 && ((cellsExtra[posXIndex + 2][posYIndex - 1] == 20) || (cellsExtra[posXIndex + 2][posYIndex - 1] == 21))) {
					for (int j = 0; j < mapData.length; j++) {
						if (mapData[j][1] == posXIndex + 2 && mapData[j][2] == posYIndex - 1) {				// path found
							cardData[i][5] = (byte) j;
							cardData[i][6] = (byte) cellsExtra[posXIndex + 2][posYIndex - 1];
							break;
						}
					}
				}
			
				// horizontal path checking
				else if ((posXIndex - 4) >= 0 && (cellsExtra[posXIndex - 4][posYIndex] == 21)) {
					for (int j = 0; j < mapData.length; j++) {
						if (mapData[j][1] == posXIndex - 4 && mapData[j][2] == posYIndex) {		// path found
							cardData[i][5] = (byte) j;
							cardData[i][6] = (byte) cellsExtra[posXIndex - 4][posYIndex];
							break;
						}
					}
				}
				else if ((posXIndex + 4) < cellsExtra.length && (cellsExtra[posXIndex + 4][posYIndex] == 21)) {
					for (int j = 0; j < mapData.length; j++) {
						if (mapData[j][1] == posXIndex + 4 && mapData[j][2] == posYIndex) {		// path found
							cardData[i][5] = (byte) j;
							cardData[i][6] = (byte) cellsExtra[posXIndex + 4][posYIndex];
							break;
						}
					}
				}
			}
		}
		
		// next step and prev step direction restoring.
		for (int i = 0; i < cardData.length; i++) {
			
			// the track is a loop: the last cell is followed by the first
			int j = 0;
			// If the last cell is not a diagonal neighbour of the first, only the message is
			// printed and its [7] and the first cell's [8] stay -1.
			if (i + 1 != cardData.length) {
				j = i + 1;
			}

			if (cardData[i][1] + 2 == cardData[j][1] && cardData[i][2] - 1 == cardData[j][2]) {		// next step is +x, -y
				cardData[i][7] = 2;
				cardData[j][8] = 1;
			}
			else if (cardData[i][1] - 2 == cardData[j][1] && cardData[i][2] - 1 == cardData[j][2]) {		// next step is -x, -y
				cardData[i][7] = 4;
				cardData[j][8] = 3;
			}
			else if (cardData[i][1] - 2 == cardData[j][1] && cardData[i][2] + 1 == cardData[j][2]) { 		// next step is -x, +y
				cardData[i][7] = 1;
				cardData[j][8] = 2;
			}
			else if (cardData[i][1] + 2 == cardData[j][1] && cardData[i][2] + 1 == cardData[j][2]) {		// next step is +x, +y
				cardData[i][7] = 3;
				cardData[j][8] = 4;
			}
			else {
				System.out.println("error in constructPath()");
			}
		}
		
		// Constructs card index map.
		boardMap = new byte [mapWidth * mapHeight];
		int i = 0;
		while (i < boardMap.length) {
			boardMap[i++] = -1;
		}
		
		for (byte j = 0; j < cardData.length; j++) {
			boardMap[cardData[j][2] * mapWidth + cardData[j][1]] = j;
			
			// remember the cell of type 10.
			switch (cardData[j][3]) {
				case 10:
					cardLevel= j;
					break;
					
			}
		}
	
	}
		
	// Calculates -single- text wrapping over here.
	private static String [] wrapText (String text, int maxWidth, Font font, char brokenCharacter) {
		Vector lines = new Vector();
		int position = 0;
		int textLength = text.length();
		
		while (position < textLength) {
			// A '\n' straight after a line break yields an empty line. Example: "a\n\nb" gives
			// "a", "", "b", while "ab\n" gives only "ab".
			if (text.charAt(position) == '\n') {	// Begins a new line.
				lines.addElement(new String(""));	// Empty string.
				position++;
			}
			else {
				boolean lineFound = false;
				
				// Starting at i = 1 puts at least one character on each line, even one wider than
				// maxWidth.
				for (int i = 1; (position + i) < textLength; i++) {
					if (text.charAt(position + i) == '\n') {	// Found a line!
						lines.addElement(text.substring(position, position + i));
						position += i + 1;	// Don't forget about the '\n' character.
						
						lineFound = true;
						break;
					}
					else if (font.charsWidth(text.toCharArray(), position, i + 1) > maxWidth) {
						lines.addElement(text.substring(position, position + i));	// Chop the last character!
						position += i;
						
						lineFound = true;
						break;
					}
				}
				
				// Line not found.
				if (!lineFound) {
					// The rest of the text fits on one line or contains no more '\n'. Empty text
					// returns an empty array.
					lines.addElement(text.substring(position));
					break;
				}
			}
		}
		
		String [] resulting = new String [lines.size()];
		for (int i = 0; i < resulting.length; i++) {
			resulting[i] = (String) lines.elementAt(i);
		}
		
		return (String []) resulting;
	}

	/**
	 * The last argument is ignored. Anchor 0 puts posX, posY at the top-left corner.
	 */
	private static void drawImageUnrotated (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.FLIP_HORIZONTAL);
	}

	private static void drawImageRotated180 (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.ROTATE_180);
	}

	private static void drawImageRotated270 (Graphics g, Image source, int posX, int posY, int dummy) {
		DirectGraphics gr = DirectUtils.getDirectGraphics(g);
		gr.drawImage(source, posX, posY, 0, DirectGraphics.ROTATE_270);
	}
	

}
