import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BoardGameCanvas extends FullCanvas implements Runnable {

        private static BoardGameCanvas instance = null;
	
	public boolean dirty=false;
	
	private static int timeLimit=400;
    
    private boolean running=false;

    private Image bgImage;
    private Image buttonImage;
    private Image frameImage;
    private Image cloudImage;
    private Image[] cardFrames;
    private Image spriteImage;

	private Player player;
	private Control[] controls;
	private VolumeControl volumeControl;

    private byte currentPlayer;
    private byte roundStep;
    public int counter;

    // selects the resource pack of the map
    private byte difficulty = 1;
    private byte playerCount = 2;
	
    private static final int fontHeight = font.getHeight();

	private Random random = new Random();
    private int mapWidth;
    private byte[][] cellsMain;
    private byte[][] cellsAlt;
	private byte[][] cellsExtra;
    private int cellRows;
    private short screenWidth=240;
    private short screenHeight=320;
    private int boxWidth;

    private byte cursorCol=0;
    private byte cursorRow=0;

    private boolean firstRound = true;
    
    private byte currentPlayer3=0;	// cur player
    
    private byte[] playerOrder = new byte[4];
	private byte[][] playerData = new byte[4][20];
	
    private byte activePlayers;
    private boolean[] playerAlive = new boolean[4];
    private long[] playerMoney = new long[4];
    
    private int[] playerPoints = new int[4];
    
    // cards held, per player and card type
	private byte[][] cardCounts2 = new byte[4][30];
    private byte actionArg = 0;

    private Image[] logoImages = new Image[2];	// logo file array
    private Image mapImage;	// map
    private Image[] menuImages;	// mN.png

	private Image logoImage;	// title.png
	private Image[] heroImages = new Image[4];	 // pN.png
	private Image[][] cardImages = new Image[40][4];
    private Image[][] flagFrames = new Image[20][4];	// item_N_M.png
    private Image shadowImage;	// statusBar.png
    private Image[] cursorImages = new Image[1];	// cursor_N.png
    private Image[] buttonPressFrames = new Image[2];	// numN.png
	private Image bulletImage;	// subShot.png
	private Image[] animFrames = new Image[4]; // boom_N.png
	private Image[] heartImages = new Image[4];	// h_N.png
	private Image bannerImage;	// die.png
	private Image cardBackImage;	// card.png
	private Image cardBackImage2;	// gauze.png
	private Image babyImage;	// baby.png
	private Image iconImage;	// wind.png
	private Image[] arrowImages = new Image[2];
	private Image[] bigIconFrames = new Image[4];
	private Image emptyLotImage;	// zhu.png
	private Image dateImage;	// date.png
	
    private boolean dialogOpen;
    private byte[][] mapData;
    private byte[] cellIndex;
    private byte[][] cardData;

    private byte[] boardMap;
    private int cursorTile;
	
    private boolean busy;

/*============================
 * Message queue
 * ============================ */
private String[] cardNames3;
private int[] cardCounts3;
private boolean[] cardOwned;
private int playerTurn;
private int loadSlot;
private boolean autoAdvance;
private int charIndex;
/**
* currently displaying message.
*/
private String currentMessage;	
private int bonusCounter;
/**
* index of the portrait shown beside the message
*/
private int messageSpeaker;

// line spacing and text offsets in the message box
private final byte[] dayOffsets;

private int boxX;
private int boxY;
private int keyTimer;
// glyph width of each number image strip
private int[] calendarStart;

private boolean[] playerActive;

private int[] hpBars;
private int lastEventId;
private int eventCount;
private String[] playerNames;
private final byte[] cardSlots;
private String[] cardNames4;

	private boolean loadStep(int step,boolean is,int mode){
		// is true loads the images for a step and false releases them. Step -1 handles the logo
		// images, and unknown steps print an error and return false.
		switch(step){
	    	case 0:
	    		return loadCommonImages(is);
	    	case 1:
	    		return loadStageImages(is,mode);
	    	case 2:
	    		return loadPackImages(is,mode);
	    	case -1:
	    		if(is){
	    			for(int i=0;i<logoImages.length;i++){
	    				logoImages[i]=loadImage(logoImages[i],"/logo"+i+".png");
	    			}
	    		}
	    	else{
			for(int i=0;i<logoImages.length;i++){
	    			logoImages[i]=null;
	    		}
	    	}
	    		return true;
	    	default:
	    		System.out.print("error in loadData(int step,boolean is)");
	    		System.out.print("step = "+step);
		  return false;
	    }
	}
	

	private boolean loadCommonImages(boolean is){
  		if(is){
			logoImage=loadImage(logoImage,"/title.png");
			menuImages=new Image[7];
			for(int i=0;i<menuImages.length;i++){
			menuImages[i]=loadImage(menuImages[i],"/m"+i+".png");	
  			}
			
			for(int i=0;i<heartImages.length;i++){
				heartImages[i]=loadImage(heartImages[i],"/h_"+i+".png");
			}
			
			for(int i=0;i<buttonPressFrames.length;i++){
			buttonPressFrames[i]=loadImage(buttonPressFrames[i],"/num"+i+".png");
  			}
			cardBackImage2=loadImage(cardBackImage2,"/gauze.png");
			for(int i=0;i<arrowImages.length;i++){
				arrowImages[i]=loadImage(arrowImages[i],"/ar"+i+".png");
			}
		
			for(int i=0;i<bigIconFrames.length;i++){
				bigIconFrames[i]=loadImage(bigIconFrames[i],"/star"+i+".png");
			}
			
  		}else{
  			logoImage=null;
			for(int i=0;i<heartImages.length;i++){
			heartImages[i]=null;
  			}
  			
  			System.gc();
		}return true;	
	}
	private boolean loadStageImages(boolean is,int mode){
  		// Only mode 50 returns true, marking the end of the stage list. Every other mode, and
  		// every call with is false, returns false.
  		if(mode<0){
				System.out.print("error in loadData_1 guage < 0");
		}
  		else 
			if(is){
				switch(mode){
  	    		
  	    		case 0: 
			for(int i=0;i<4;i++){
				heroImages[i] = loadImage(heroImages[i],"/p"+i+".png");
			}
						break;
  	    		case 30:
  	    		flagFrames[0][0]=loadImage(flagFrames[0][0],"/item_0_0.png");
  	    		break;
  	    		case 10:
  	    		cardImages[10][0]=loadImage(cardImages[10][0],"/_10_0.png");
  	    		break;
  	    		case 11:
  	    		cardImages[11][0]=loadImage(cardImages[11][0],"/_11_0.png");
  	    		break;
  	    		case 12:
  	    		cardImages[12][0]=loadImage(cardImages[12][0],"/_12_0.png");
  	    		break;
  	    		case 13:
  	    		cardImages[13][0]=loadImage(cardImages[13][0],"/_13_0.png");
  	    		break;
  	    		case 14:
  	    		cardImages[14][0]=loadImage(cardImages[14][0],"/_14_0.png");
  	    		break;
  	    		case 1:
  	    		babyImage=loadImage(babyImage,"/baby.png");
  	    		break;
  	    		case 2:
  	    		iconImage=loadImage(iconImage,"/wind.png");
  	    		break;
  	    		case 31:
  	    		bannerImage=loadImage(bannerImage,"/die.png");
  	    		break;
  	    		case 32:
  	    		shadowImage=loadImage(shadowImage,"/statusBar.png");
  	    		break;
  	    		case 34:
  	    		for(int i=0;i<cursorImages.length;i++){
  	    			cursorImages[i] = loadImage(cursorImages[i],"/cursor_"+i+".png");
  	    		}
  	    		break;
  	    		case 35:
  	    		for(int i=0;i<buttonPressFrames.length;i++){
  	    			buttonPressFrames[i]=loadImage(buttonPressFrames[i],"/num"+i+".png");
  	    		}
  	    		break;
  	    		case 36:
  	    		bulletImage=loadImage(bulletImage,"/subShot.png");
  	    		break;
  	    		case 37:
  	    		for(int i=0;i<animFrames.length;i++){
  	    			animFrames[i]=loadImage(animFrames[i],"/boom_"+i+".png");
  	    		}
  	    		break;
  	    		case 38:
  	    		flagFrames[3][0]=loadImage(flagFrames[3][0],"/item_3_0.png");
  	    		break;
  	    		case 39:
  	    			for(int i=0;i<heartImages.length;i++){
  	    				heartImages[i]=loadImage(heartImages[i],"/h_"+i+".png");
  	    			}
  	    		break;
  	    		case 40:
  	    		cardBackImage=loadImage(cardBackImage,"/card.png");
  	    		break;
  	    		case 41:
  	    		emptyLotImage=loadImage(emptyLotImage,"/zhu.png");
  	    		break;
  	    		case 42:
  	    		dateImage=loadImage(dateImage,"/date.png");
  	    		break;
  	    		case 50:

  	    		return true;
				
			}
		
  		}
  		return false;
	}
	
	private boolean loadPackImages(boolean is,int mode){
		if(mode<0){
			System.out.print("error in loadData_2 guage < 0");
			
		}else if(is){
  			
			String rsPre="";
			// Difficulty 1 and 2 read from pack1, 3 and 4 from pack2. Any other value leaves the
			// prefix empty and reads from the resource root.
			switch(difficulty){
			case 1:
			case 2:rsPre ="/pack1/";
				break;
			case 3:
			case 4:rsPre ="/pack2/";
				break;
			}
			switch(mode){
  	    		
			case 0: cardImages[0][0]=loadImage(cardImages[0][0],rsPre+"_0_0.png");
				break;
			case 49: 
				mapImage=loadImage(mapImage,rsPre+"map.png");
				// This assumes 16-pixel tiles, so a 256-pixel-wide map image gives 16.
				cellRows = mapImage.getWidth()/16;
				break;
			case 50: 
				// Mode 50 builds the map after its image is loaded and is the only mode here that
				// returns true.
				loadMap(difficulty);
				  return true;
			case 30:
				for(int i=0;i<4;i++){
					cardImages[20][i]=loadImage(cardImages[20][i],rsPre+"_20_"+i+".png");
				}
				break;
			case 31:
				for(int i=0;i<2;i++){
	 	    			cardImages[21][i]=loadImage(cardImages[21][i],rsPre+"_21_"+i+".png");
	 	    		}
				break;
			}
			
		}else{
			// Freeing drops every card image and all map arrays, then asks for collection. The
			// pack must be reloaded before the map is used again.
			for(int ty=0;ty<cardImages.length;ty++){
				for(int tz=0;tz<cardImages[ty].length;tz++){
					cardImages[ty][tz]=null;
				}
			}
			
		cellsMain = null;
		cellsAlt = null;
		cellsExtra = null;
		cardData = null;
		boardMap=null;
		mapData=null;
		cellIndex = null;
		mapImage = null;
		System.gc();
  		}
		return false;

		}
	
	/*
	 * Message queue functions. queue init
	 */
    private void clearMessages(){
	 playerTurn = 0;
	 loadSlot =0;
    }

    private boolean isMessageQueueEmpty(){
        // playerTurn is the write index and loadSlot the read index. They are equal only when
        // nothing is queued.
        return playerTurn == loadSlot;
    }

    private boolean popMessage(){
        if (isMessageQueueEmpty()) {
            return false;
        } else {
            currentMessage = cardNames3[loadSlot];
            messageSpeaker = cardCounts3[loadSlot];
            autoAdvance = cardOwned[loadSlot];
            dialogOpen = true;
            bonusCounter = 0;
            charIndex = 0;
        }
        // The read index advances only after the slot has been copied into the current message.
        loadSlot = (loadSlot + 1) % 20;
        return true;
    }

    private boolean pushMessage(String s, int slotIn ,boolean b) {
        // One slot always stays empty so that a full queue differs from an empty one. The 20-slot
        // ring holds at most 19 messages.
        if (((playerTurn + 1) % 20) == loadSlot) {
            return false;
        }
        cardNames3[playerTurn] = s;
        cardCounts3[playerTurn] = slotIn;
        cardOwned[playerTurn] = true;

        playerTurn = (playerTurn + 1) % 20;

        // show it at once when no message is open
        if (!dialogOpen) {
            popMessage();
        }

        return true;
    }

   
    private void drawMessageBox(Graphics g) {
		g.setClip(0,0,screenWidth, screenHeight);
            drawPanel(g,8, 20, boxX, boxY, 0xe10807,true);
            drawPanel(g,11, 22, boxX-6, boxY -4, 0xffdf4c,true);
        // A speaker of -1, or any index outside the portrait array, draws the text with no
        // portrait.
        if(messageSpeaker>= 0 && messageSpeaker < heartImages.length){
            g.drawImage(heartImages[messageSpeaker], 8, 20+boxY, Graphics.LEFT | Graphics.TOP);
        }

        // skip the lines already shown
        int lines = 0, j = 0;
        int k;
        // This counts characters of the lines already shown. A line ends after keyTimer characters
        // or at a newline, and the scan stops once bonusCounter lines are passed.
        for(k =0;k<currentMessage.length() && lines<bonusCounter ;k++){
            j++;
            if(j>=keyTimer || currentMessage.charAt(k)=='\n'){
                lines++;
                j=0;
            }
        }
        // Characters left after the skipped lines mean the message is not finished. Only one line
        // is drawn, starting at k.
        if(k<currentMessage.length()){
            g.setColor(0xe10807);
			drawWrappedText(g,currentMessage, 8+dayOffsets[1], 20+dayOffsets[2],k,1,keyTimer);
            return;
        }
            // The message is exhausted, so the box is closed and the next queued message, if any,
            // opens at once.
            bonusCounter = 0;
            currentMessage = "";
            autoAdvance=false;
            charIndex=0;
            dialogOpen = false;
            if (!isMessageQueueEmpty()) {
                popMessage();
            }
    }

    private void drawWrappedText(Graphics g, String string, int x, int y, int j,int lines, int width) {
		String string1 = "";
		int lines1 = 0, j1 = 0;
		for(int k =j;k<string.length() && lines1<lines ;k++){
			// Newlines and '&' only control line breaks and never appear in the drawn text.
			if(string.charAt(k)!='\n'&&string.charAt(k)!='&'){
				string1+=string.charAt(k);
			}
			// The last character always flushes the line being built, so a short final line is
			// still drawn.
			if((++j1>=width) || string.charAt(k)=='\n' || k>=string.length()-1){
                g.drawString(string1, x, y+(lines1*(dayOffsets[0]+fontHeight)), 0);
				j1=0;
                string1 = "";
                lines1++;
			}
			// '&' restarts the line width count
			if(string.charAt(k)=='&'){
				j1=0;
			}
		}
	}
    

   // draws each character as a glyph cut from a horizontal number image strip
   private void drawCharSprites(Graphics g, int i, String s, int x, int y,int mode) {

		for(int k = 0;k < s.length();k++){
			// For a one-character string, String.hashCode() equals that character's code, so i2 is
			// the code minus 32. In mode 0, glyph index i2-16 is the code minus 48, so '7' (55)
			// shifts the strip left by seven glyph widths and shows its eighth cell.
			int h1 = s.substring(k, k + 1).hashCode(), i2 = h1-32;
			// The clip limits drawing to a single glyph cell, so only one glyph of the shifted
			// strip shows. It is reset to the full screen after the loop.
			g.setClip(k*calendarStart[mode] + x, y, calendarStart[mode], buttonPressFrames[mode].getHeight());
			switch(mode){
				case 0:
					g.drawImage(buttonPressFrames[mode], 
						(k*calendarStart[mode]+x)-calendarStart[mode]*(i2-16), 
						y,
						Graphics.LEFT | Graphics.TOP);
						break;
				case 1:
					g.drawImage(buttonPressFrames[mode], 
					(k*calendarStart[mode]+x)-calendarStart[mode]*(i2-13), 
						y, 
						Graphics.LEFT | Graphics.TOP);
						break;
			}
		}	
		g.setClip(0,0,screenWidth,screenHeight);
	}

    /*
     * log(Debug) module
     */
    private static void logLine(String msg){
        System.out.println(msg);
    }
	
	/*
	 * Adds one card of the given type to a player, at most 9 of a type
	 */
	private boolean addCard(int playerID, int cardID){
		// At most 9 cards of one type are held per player. A full type returns false and leaves
		// the count unchanged.
		if(cardCounts2[playerID][cardID] >= 9){
			System.out.println("this type card is MAX");
			return false;
		}
		if(cardID < 0 || cardID >= cardNames4.length){
			System.out.println("no like this card type");
			return false;
		}
		cardCounts2[playerID][cardID]++;
		return true;
	}
    /*
     * Removes one card of the given type from a player
     * @param playerID the player index
     * @param cardID the card type
     * @return true if a card was removed
     */
    private boolean removeCard(int playerID, int cardID){
        // Out-of-range arguments or a zero count return false, so a count never goes negative.
        if(playerID >=0 &&
                playerID < 4 &&
                cardID >=0 &&
                cardID < cardCounts2[playerID].length &&
                cardCounts2[playerID][cardID] > 0){
            cardCounts2[playerID][cardID]--;
            return true;
        }
        return false;
    }
	
    /*
     * Picks a random living player other than the current one
     * whose state byte 7 is zero, and returns that player's index
     */
    private int pickRandomPerson(int style){
        int max = 0;
        do{
            // At least one other living player with state byte 7 at zero must exist, or this loop
            // never ends.
            max = Math.abs(random.nextInt()) % playerCount;
        } while(!playerAlive[playerOrder[max]] || playerData[playerOrder[max]][7] != 0 || playerOrder[max] == currentPlayer3);
            if(max < 0){
                System.out.println("error in rndAPeople(int style)");
	}
        return playerOrder[max];
    }
	
	private int pickRandomPath(int style){
        int robin = 0;
        do{
            // At least one row with a negative byte 4 and a zero byte 9 must exist, or this loop
            // never ends. These are the same rows the chosen move accepts.
            robin = Math.abs(random.nextInt())%cardData.length;
        } while(cardData[robin][4] >= (byte)0 || cardData[robin][9] != 0);
        if(robin < 0){
            System.out.println("error in rndAPath(int style)");
        }
        return robin;
    }
	
    /*
     * Runs one step of a special skill
     *
     * @param skill skill index, also the index of the player it belongs to
     * @return true once the skill has finished
     */
    private boolean useSkill(int skill){
        // No step runs while a message is open or the canvas is busy, so every queued line is read
        // before the next step.
        if(dialogOpen || busy){
            return false;
        }
        // lastEventId drives this state machine. -1 means not started, 0 and up are skill steps,
        // 90 waits on a tick, 99 cancels, and 100 drains the bar.
        if(lastEventId == -1){

            pushMessage(playerNames[skill] + "\u4f7f\u7528\u7279\u6280",-1,true);
            lastEventId = 0;
        }

        switch(skill){
    		
                /*
                 * Gives the player a random card
                 */
                case 0:
                    switch(lastEventId){
                        case 0:
                            eventCount = cardSlots[Math.abs(random.nextInt()) % cardSlots.length];
                        	lastEventId = 1;
                            break;
                        case 1:
                            if(addCard(skill, eventCount)){
                                pushMessage("\u5f97\u5230" + cardNames4[eventCount] + "\u4e00\u5f20",-1,true);
                            }else{
                                pushMessage("\u4f60\u7684" + cardNames4[eventCount] + "\u5df2\u6ee1",-1,true);
                            }
                            lastEventId = 100;
                            break;
                        }
       		break;
                    /*
                     * Moves the current player to another place
                     */
                case 1:
                    if(firstRound){
                        switch(lastEventId){
			case 0:
			    {
				pushMessage("\u8bf7\u9009\u62e9\u4f60\u8981\u79fb\u52a8\u5230\u7684\u5730\u65b9", -1, true);
                        	lastEventId = 1;
                        	break;
			    }
			case 1:
			    // With no tile under the cursor, the step switches mode and waits for a later
			    // call.
			    if(cursorTile < 0){
				setMode(0);
				break;
			    }
                            switch(updateMoving()){
		    		case 0:
		    	    	    // updateMoving returning 0 cancels the skill through state 99, so the
		    	    	    // bar is not drained.
		    	    	    lastEventId = 99;
		    	    	    break;
		    	    	case 1:
                            // A target is accepted only if the cell maps to a valid row whose byte
                            // 9 is zero and byte 4 is negative.
                            if(boardMap[cursorRow * mapWidth + cursorCol] <0 || boardMap[cursorRow * mapWidth + cursorCol] >= cardData.length){
                                pushMessage("\u4e0d\u80fd\u79fb\u52a8\u5230\u8fd9\u91cc",-1,true);
                                break;
                            }
                            if(cardData[boardMap[cursorRow * mapWidth + cursorCol]][9] != (byte)0 || cardData[boardMap[cursorRow * mapWidth + cursorCol]][4] >= (byte)0){
                                pushMessage("\u4e0d\u80fd\u79fb\u52a8\u5230\u8fd9\u91cc", -1, true);
                            	break;
                            }
                           // The mark on the player's old position is cleared before moving, so
                           // the old tile does not stay marked.
                           setBlockBit(false,currentPlayer3, playerData[currentPlayer3][0]);
		    				moveTo2(currentPlayer3, boardMap[cursorRow*mapWidth+cursorCol]);
                            lastEventId = 100;
                            break;
						}
				break;
			default:
			    break;
	        }
		// In the first round the player picks the target by hand, and this break skips the random
		// move below.
		break;
		}
		
		switch(lastEventId){
			case 0:
			    {
					pushMessage("\u8bf7\u9009\u62e9\u4f60\u8981\u79fb\u52a8\u5230\u7684\u5730\u65b9", -1, true);
					eventCount = pickRandomPath(0);
					setMode(2);
					lastEventId = 1;
					break;
			    }
			case 1:
			    // moveCursor is called on every pass until the cursor reaches the chosen row's
			    // position. Only then does the player move.
			    if(moveCursor(cardData[eventCount][1], cardData[eventCount][2])){
					setBlockBit(false,currentPlayer3, playerData[currentPlayer3][0]);
					moveTo2(currentPlayer3, (byte)eventCount);
					lastEventId = 100;
			    }
			    break;
			default:
			    break;
		}
		break;
                    /*
                     * Asks a random player for a tenth of his money
                     */
                case 2:
                    switch(lastEventId){
                        case 0:
                            pushMessage("\u5411\u4e00\u4f4d\u73a9\u5bb6\u8ba8\u8981\u91d1\u94b1", -1, true);
                            lastEventId = 1;
                            break;
                        case 1:
                            eventCount = pickRandomPerson(1);
                            setMode(2);
                            lastEventId = 2;
                            break;
                        case 2:
                            if(moveCursor(cardData[playerData[eventCount][0]][1], cardData[playerData[eventCount][0]][2])){
                                // Roughly half of all ints are negative, so the target refuses
                                // about half the time.
                                if(random.nextInt() < 0){
                               		pushMessage("\u6709\u94b1\u4e5f\u4e0d\u7ed9\u4f60", eventCount, true);
                                }
				 else 
				{
					pushMessage("\u4e0b\u6b21\u522b\u627e\u6211\u8981\u62c9!", eventCount, true);
					// Integer division drops the remainder, so 1234 becomes 123. The same amount
					// is passed to transferMoney.
					pushMessage("\u5411"+playerNames[eventCount]+"\u8ba8\u5f97"+(playerMoney[eventCount] / (long) 10) + "\u5143",
					-1, true);
					pushMessage("\u8c22\u8c22\u4f60\uff0c\u4f60\u771f\u662f\u6211\u7684\u518d\u751f\u7236\u6bcd!",
					currentPlayer3, true);
					// The effect is spawned only when transferMoney reports success.
					if(transferMoney(eventCount, playerMoney[eventCount] / (long) 10, currentPlayer3)){
						spawnEffect((byte)99,screenWidth>>1 ,screenHeight>>1);
					}
				}
                                lastEventId = 100;
                            }
                            break;
                        default:
                            break;
				}
       		break;
                    /*
                     * Takes 10 points from each other living player
                     */
                case 3:
                    switch(lastEventId){
                        case 0:
                            pushMessage("\u5411\u6bcf\u4f4d\u73a9\u5bb6\u6536\u53d610\u70b9\u70b9\u5377", -1, true);
                            // The loop starts at 1, skipping playerOrder[0]. Only players holding
                            // more than 10 points pay, so none drops below 1.
                            for(int i = 1; i < playerCount; i++){
                                if(playerAlive[playerOrder[i]] && playerPoints[playerOrder[i]] > 10){
                                    playerPoints[playerOrder[i]] -= 10;
                                    // The skill index doubles as the receiving player's index.
                                    // Three paying players add 30.
                                    playerPoints[skill] += 10;
                                }
                            }
                            pushMessage("\u597d\u6ee1\u8db3\u54e6\uff01", skill, true);
                            lastEventId = 100;
                            break;
                        default:
                            break;
                     }
                     break;
                default:
                    break;
        }
		
        if(lastEventId == 90){
            if(advanceTick(10)){
                lastEventId = 100;
            }
        }
        // State 99 cancels the skill. It resets to -1 without draining the bar and reports the
        // skill as not finished.
        if(lastEventId == 99){
            lastEventId = -1;
            actionArg = (byte)0;
            changeDrawPoint2(-1, currentPlayer3);
            eventCount = 0;
            return false;	// skill not finished!
        }
        else if(lastEventId == 100){
            // Each call in state 100 takes 10 from the bar and keeps the state, so the bar drains
            // over several calls. From 30 it goes 20, 10, 0, -10, and the skill finishes on the
            // fourth call.
            if((hpBars[currentPlayer3] -= 10) < 0){
                lastEventId = -1;
                changeDrawPoint2(-1, currentPlayer3);
                playerActive[currentPlayer3] = false;
                hpBars[currentPlayer3] = 0;
				eventCount = 0;
                return true;	// skill finished
            }
            return false;	// skill not finish!
        }else{
            return false;	// skill not over!
        }
    }
}
