/*
 * Runs the screen that moves a player's generals from one city to another: mode 1 picks the start
 * city, mode 2 toggles which of its generals go, and modes 3 and 4 list the destination cities,
 * while a scrollable map shows owners, labels and blinking start and target markers. loadImages
 * must be called until loadStep reaches 9 before paint, because paint reads the lists and images
 * it fills. The input handlers (handleNavigation, pressSelect, checkConfirm, applyAssignment,
 * cancelAssign) change the mode and cursors, and paint redraws every frame from that shared state.
 * commitAssignment writes the move into GeneralCatalog and CityInfo and may take the start city
 * away from the player.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen {

	private Image moveTitleImage;
	private Image wuJiangButtonImage;
	private Image selectKingFrameImage;
	private Image startCityImage;
	private Image targetCityImage;
	private Image placeFontImage;
	private Image wjInfoFontImage;
	private Image cityZhongChengFontImage;
	private Image wuJiangNameFontImage;

	private CityInfo gameData = new CityInfo();
	/**
	 * The only instance use in this class is drawPortrait; every other catalog access here is
	 * static.
	 */
	private GeneralCatalog banner = new GeneralCatalog();
	/**
	 * City id strings (1-based) for mode 1. Rows cityListStart..cityListEnd-1 are on screen, and
	 * cityCursor is an absolute index into this array, not a screen row.
	 */
	private String[] cityIds;
	private int cityListStart = 0;
	private int cityListEnd = 7;
	private int cityCursor = 0;
	private int selectedCityId = 0;

	/**
	 * Same layout as cityIds, for the destination list of modes 3 and 4. destCityId is refreshed
	 * from destCursor on each draw and each move.
	 */
	private String[] destCityIds;
	private int destListStart = 0;
	private int destListEnd = 7;
	private int destCursor = 0;
	private int destCityId = 0;

	/**
	 * Parallel arrays sized to generalCount. assignedIds holds a chosen general id, with 0 marking
	 * a free slot. assignedIndexes holds that general's row in generalIds, with -1 marking a free
	 * slot.
	 */
	private String[] generalIds;
	private int generalListStart = 0;
	private int generalListEnd = 7;
	private int generalCursor = 0;
	private int[] assignedIds;
	private int[] assignedIndexes;
	private int selectedGeneralId;
	private int generalCount = 0;

	/**
	 * 1 = start city, 2 = general selection, 3 = destination choice. 4 draws the destination list
	 * without its title, and handleNavigation and pressSelect do nothing in it.
	 */
	public int mode = 1;
	/**
	 * Both are set by checkConfirm and cleared at the start of every handleNavigation, so the
	 * message replaces the city info panel until the next direction key.
	 */
	private boolean sameCityError;
	private boolean emptyCityError;

	/**
	 * Scroll offset added to every tile, city marker and label position. centerMapOn clamps X to
	 * -222..66 and Y to -185..0.
	 */
	int mapOffsetX = 0;
	int mapOffsetY = 0;
	/**
	 * Next resource step for loadImages; 9 means loading is finished.
	 */
	int loadStep = 0;

	private int menuX;
	private int menuY;

	/**
	 * Alternates between menuX+116 (confirm) and menuX+176 (cancel); getConfirmChoice decodes it.
	 */
	private int buttonCursorX;

	private int buttonCursorY;

	/**
	 * 0 shows the marquee, 1 the confirm dialog, 2 the result popup.
	 */
	public int popupState;

	/**
	 * Page of the result popup, 0 to 2.
	 */
	public int infoState;

	private boolean targetBlink;
	private boolean startBlink;

	private Image sunQuanCityImage;
	private Image caoCaoCityImage;
	private Image liuBeiCityImage;
	private Image blankCityImage;
	private Image whiteCityImage;
	private Image redCityImage;

	private Image mapFrameLeftImage;
	private Image mapFrameRightImage;

	/**
	 * Map-space marker coordinates indexed by city id minus 1. The ownership loop and the label
	 * loop in paint use the same index order.
	 */
	private int[][] cityPositions = {{290, 246}, {250, 284}, {223, 326}, {384, 216}, {417, 195}, {335, 251}, {303, 282}, {309, 319}, {356, 296}, {72, 329},
	                                 {344, 33}, {257, 18}, {200, 43}, {313, 56}, {274, 83}, {229, 105}, {372, 104}, {327, 110}, {289, 130}, {187, 157},
	                                 {146, 135}, {122, 164}, {110, 91}, {48, 90}, {349, 152}, {268, 152}, {313, 172}, {288, 200}, {230, 175}, {202, 190},
	                                 {242, 215}, {340, 196}, {133, 198}, {210, 272}, {162, 284}, {71, 135}, {73, 180}, {62, 229}, {128, 242}, {103, 285},
	                                 {392, 13}, {3, 49}, {394, 168}, {166, 325}, {397, 249}, {11, 137}, {36, 287}, {10, 331}, {431, 318}, {425, 16},
	                                 {266, 347}, {298, 33}, {306, 82}, {264, 106}, {189, 95}, {326, 140}, {369, 146}, {250, 124}, {165, 196}, {210, 237},
	                                 {156, 254}, {269, 229}, {360, 209}, {230, 147}, {76, 87}, {113, 123}, {37, 141}, {97, 148}, {101, 187}, {95, 237}};
	/**
	 * Row 0 is the start marker and row 1 the target marker, both in map space. -1000 pushes the
	 * target out of the viewport to hide it.
	 */
	private int[][] cursorPositions = new int[2][2];

	// Loads resources one step per call so loading can be spread over several frames.
	final void loadImages() {
		// If createImage throws, loadStep is not advanced, so the next call retries the whole step
		// and reloads any image that step already set. Once step 8 sets 9, further calls hit
		// default and do nothing.
		try {
			switch (loadStep) {
				case 0 :
					moveTitleImage = Image.createImage("/MoveTitle.png");
					wuJiangButtonImage = Image.createImage("/WuJiangButton.png");
					selectKingFrameImage = Image.createImage("/SelectKing_Frame.png");
					loadStep = 1;
					break;
				case 1 :
					placeFontImage = Image.createImage("/font/Place_Font.png");
					loadStep = 2;
					break;
				case 2 :
					startCityImage = Image.createImage("/StartCity.png");
					targetCityImage = Image.createImage("/TargetCity.png");
					sunQuanCityImage = Image.createImage("/map/SunQuanCity.png");
					caoCaoCityImage = Image.createImage("/map/CaoCaoCity.png");
					liuBeiCityImage = Image.createImage("/map/LiuBeiCity.png");
					blankCityImage = Image.createImage("/map/BlankCity.png");
					whiteCityImage = Image.createImage("/map/Citywhite.png");
					redCityImage = Image.createImage("/map/CityRed.png");
					loadStep = 3;
					break;
				case 3 :
					wjInfoFontImage = Image.createImage("/font/WJInfo_Font.png");
					loadStep = 4;
					break;
				case 4 :
					wuJiangNameFontImage = Image.createImage("/font/WuJiangNameFont.png");
					loadStep = 5;
					break;
				case 5 :
					cityZhongChengFontImage = Image.createImage("/font/CityAndZhongCheng_Font.png");
					loadStep = 6;
					break;
				case 6 :
					GameUi.loadMap1Images();
					loadStep = 7;
					break;
				case 7 :
					GameUi.loadMap2Images();
					loadStep = 8;
					break;
				case 8 :
					// Needs CityInfo's player data to be ready. Both lists come from the same
					// call, so start and destination offer the same cities.
					cityIds = CityInfo.getPlayerCityIds();
					destCityIds = CityInfo.getPlayerCityIds();
					cursorPositions[1][0] = -1000;
					cursorPositions[1][1] = -1000;
					// -1111 matches no direction case, so this only builds the general list and
					// places the start marker without moving the cursor.
					moveCityCursor(-1111);
					// The dialog's arrow starts on the confirm column: 108 px across plus 8, and
					// 8+10 px down from the menu origin.
					menuX = 10;
					menuY = 200;
					buttonCursorX = menuX + 108 + 8;
					buttonCursorY = menuY + 8 + 10;
					popupState = 0;
					loadStep = 9;
					break;
				default :
					break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Also nulls cityPositions and cursorPositions, so paint and the cursor methods would fail if
	 * called afterwards. Only the map frame images are reloaded lazily by paint.
	 */
	public final void release() {
		moveTitleImage = null;
		wuJiangButtonImage = null;
		selectKingFrameImage = null;
		placeFontImage = null;
		startCityImage = null;
		targetCityImage = null;
		wjInfoFontImage = null;
		wuJiangNameFontImage = null;
		cityZhongChengFontImage = null;
		sunQuanCityImage = null;
		caoCaoCityImage = null;
		liuBeiCityImage = null;
		blankCityImage = null;
		whiteCityImage = null;
		redCityImage = null;
		cityPositions = null;
		mapFrameLeftImage = null;
		mapFrameRightImage = null;
		cursorPositions = null;
		GameUi.clearMapImages();
		Runtime.getRuntime().gc();
	}

	public final void paint(Graphics gfx) {
		// These locals are scratch slots reused for unrelated values. posX and scrollY carry the
		// map scroll while the map is drawn, then hold stats for the info panel.
		int posY = 0;
		int posX = 0;
		int rowY = 0;
		int scrollX = 0;
		int scrollY = 0;
		int frameHeight = 0;
		// Layers go back to front: background, portrait frame, list, map tiles, owners, labels,
		// blinking markers, map frame, info panel, then popup or marquee.
		gfx.drawImage(GameUi.getBaseImage(), 0, 0, 0);
		GameUi.drawFramedGrid(gfx, 1, 258, 3, 12);
		// selectedGeneralId is only refreshed in mode 2 while the list is non-empty, so the
		// portrait keeps the last general shown.
		banner.drawPortrait(gfx, selectedGeneralId, 5, 264, 0);
		gfx.drawImage(moveTitleImage, 1, 2, 0);
		GameUi.drawImageBox(gfx, selectKingFrameImage, 0, 35);
		switch (mode) {
			case 1 :
				gfx.drawImage(startCityImage, 1, 20, 0);
				rowY = 31 + 15;
				selectedCityId = Integer.parseInt(cityIds[cityCursor]);
				// Each row clips a 23x11 window at x 21 and shifts the place-font strip so the
				// city's glyph lands in it. Example: a glyph at (40, 22) in the strip is drawn at
				// (21-40, rowY-22), which exposes it at (21, rowY).
				for (int i = cityListStart; i < cityListEnd; i++) {
					int fontIdx = Integer.parseInt(cityIds[i]) - 1;
					posX = GlyphTable.placeFontCoords[fontIdx][0];
					posY = GlyphTable.placeFontCoords[fontIdx][1];
					gfx.setClip(21, rowY, 23, 11);
					gfx.drawImage(placeFontImage, 21 - posX, rowY - posY, 0);
					rowY += 20;
				}
				gfx.setClip(0, 0, 240, 320);
				GameUi.setMarqueeText(10, 200, "上下鍵選擇，中間鍵確認。"
				                                         + "2 ，4 ，6 ，8鍵滾動地圖。左功能鍵返回主界面");
				break;
			case 2 :
				gfx.drawImage(wuJiangButtonImage, 1, 20, 0);
				rowY = 31 + 15;
				// With no generals the list stays empty, and selectedGeneralId keeps its old
				// value.
				if (generalCount != 0) {
					selectedGeneralId = Integer.parseInt(generalIds[generalCursor]);
					for (int i = generalListStart; i < generalListEnd; i++) {
						int fontIdx = Integer.parseInt(generalIds[i]) - 1;
						// generalNameFontIndexTable gives the vertical offset of this general's name in the
						// name-font strip. The clip exposes one 11-px row of it.
						frameHeight = GlyphTable.generalNameFontIndexTable[fontIdx];
						gfx.setClip(1 + 10, rowY, 1 + 45, 11);
						gfx.drawImage(wuJiangNameFontImage, 11, rowY - frameHeight, 0);
						rowY += 20;
					}
				}
				gfx.setClip(0, 0, 240, 320);
				GameUi.setMarqueeText(10, 200,
				                                         "上下鍵選擇，中間鍵、右功能鍵確認。左鍵返回出發城市，右鍵進入到達城市。左功能鍵返回主界面");
				break;
			// Falls through, so mode 3 adds its title image to the list that mode 4 also draws.
			case 3 :
				gfx.drawImage(targetCityImage, 1, 20, 0);
			case 4 :
				drawDestList(gfx);
				break;
			default :
				break;
		}

		scrollX = mapOffsetX;
		scrollY = mapOffsetY;
		posX = scrollX;
		// fillMapTiles leaves the clip on the map viewport (66,0, 172x188), and that clip also
		// bounds the ownership markers drawn next.
		fillMapTiles(gfx);

		// record[2] is the owner. Each of the three ruler names picks its own marker, "0" picks
		// the blank one, and any other value draws nothing. Record i is placed at
		// cityPositions[i], so the record order must follow the city ids.
		for (int i = 0; i < CityInfo.cityRecords.size(); i++) {
			String[] record;
			if ((record = (String[]) CityInfo.cityRecords.elementAt(i))[2].equals("孫權")) {
				gfx.drawImage(sunQuanCityImage, posX + cityPositions[i][0], scrollY + cityPositions[i][1], 0);
			} else if (record[2].equals("曹操")) {
				gfx.drawImage(caoCaoCityImage, posX + cityPositions[i][0], scrollY + cityPositions[i][1], 0);
			} else if (record[2].equals("劉備")) {
				gfx.drawImage(liuBeiCityImage, posX + cityPositions[i][0], scrollY + cityPositions[i][1], 0);
			} else if (record[2].equals("0")) {
				gfx.drawImage(blankCityImage, posX + cityPositions[i][0], scrollY + cityPositions[i][1], 0);
			}
		}

		// City name labels; city 50 gets its label above the marker, all others below.
		for (int i = 0; i < 70; i++) {
			if (i == 50) {
				if (posX + cityPositions[i][0] - 2 >= 66 && posX + cityPositions[i][0] - 2 <= 66 + 155
				        && scrollY + cityPositions[i][1] - 8 >= 0 && scrollY + cityPositions[i][1] - 8 <= 50 + 98) {
					gfx.setClip(posX + cityPositions[i][0] - 2, scrollY + cityPositions[i][1] - 8, 23, 11);
					gfx.drawImage(placeFontImage, posX + cityPositions[i][0] - 2 - GlyphTable.placeFontCoords[i][0],
					                                         scrollY + cityPositions[i][1] - 8 - GlyphTable.placeFontCoords[i][1], 0);
				}
			} else if (posX + cityPositions[i][0] - 2 >= 66 && posX + cityPositions[i][0] - 2 <= 66 + 155
			        && scrollY + cityPositions[i][1] - 8 >= 0 && scrollY + cityPositions[i][1] - 8 <= 50 + 98) {
				gfx.setClip(posX + cityPositions[i][0] - 2, scrollY + cityPositions[i][1] + 18, 23, 11);
				gfx.drawImage(placeFontImage, posX + cityPositions[i][0] - 2 - GlyphTable.placeFontCoords[i][0],
				                                         scrollY + cityPositions[i][1] + 18 - GlyphTable.placeFontCoords[i][1], 0);
			}
		}
		gfx.setClip(0, 0, 240, 320);

		// Start and target markers blink by drawing on every other frame.
		gfx.setClip(66, 0, 155 + 17, 188);
		if (cursorPositions[0] != null) {
			if (!startBlink) {
				startBlink = true;
				gfx.drawImage(whiteCityImage, posX + cursorPositions[0][0], scrollY + cursorPositions[0][1],
				                         0);
			} else {
				startBlink = false;
			}
		}
		if (cursorPositions[1] != null) {
			if (!targetBlink) {
				targetBlink = true;
				gfx.drawImage(redCityImage, posX + cursorPositions[1][0], scrollY + cursorPositions[1][1],
				                         0);
			} else {
				targetBlink = false;
			}
		}
		gfx.setClip(0, 0, 240, 320);

		// The frame images are loaded on first paint rather than in loadImages, and they are
		// loaded again after release nulls them.
		if (mapFrameLeftImage == null) {
			try {
				mapFrameLeftImage = Image.createImage("/SK_Map_Frame_Left.png");
				mapFrameRightImage = Image.createImage("/SK_Map_Frame_Right.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		gfx.drawImage(mapFrameLeftImage, 66, 0, 0);
		gfx.drawImage(mapFrameRightImage, 154, 0, 0);
		switch (mode) {
			case 1 :
				// The highlight row is the cursor clamped to 6. Once the cursor passes row 5 the
				// list scrolls, and the cursor stays on the last visible row. Rows sit 20 px
				// apart, starting at y 44.
				posY = cityCursor > 5 ? 6 : cityCursor;
				GameUi.drawStateBlink(gfx, 8, 44 + posY * 20, 50, 15);
				if (popupState == 0) {
					GameUi.drawArrowFrame(gfx, 44 + 10, 46 + posY * 20);
				}
				if (emptyCityError) {
					gfx.setColor(0xFFFFFF);
					gfx.drawString("此城池沒有武將！", 40 + 8, 257 + 10, 0);
				} else {
					// City ids are 1-based, hence the minus 1 when indexing the glyph table.
					posX = GlyphTable.placeFontCoords[selectedCityId - 1][0];
					posY = GlyphTable.placeFontCoords[selectedCityId - 1][1];
					GameUi.drawCityLabels(gfx, placeFontImage, GameUi.getFontImage(), posX, posY);
					// Info panel values: the city's general count, then its soldiers, gold and
					// population, held in the reused scratch locals.
					posX = GeneralCatalog.getFilteredIdsByGroup(selectedCityId).length;
					frameHeight = CityInfo.getShiBingNum(selectedCityId);
					scrollY = CityInfo.getGoldNum(selectedCityId);
					scrollX = CityInfo.getPeopleNum(selectedCityId);
					GameUi.drawCityNumbers(gfx, GameUi.number, posX, frameHeight, scrollY, scrollX);
				}
				break;
			case 2 :
				for (int i = 0; i < generalCount; i++) {
					// Frames assigned generals in green, but only when their row lies inside the
					// visible window. The screen row is the list index minus generalListStart.
					if (assignedIndexes[i] != -1 && assignedIndexes[i] >= generalListStart && assignedIndexes[i] < generalListEnd) {
						GameUi.drawRectFrame(gfx, 8, 44 + (assignedIndexes[i] - generalListStart) * 20,
						                                    50, 15, 0xFF00FF00);
					}
				}
				posY = generalCursor > 5 ? 6 : generalCursor;
				GameUi.drawStateBlink(gfx, 8, 44 + posY * 20, 50, 15);
				if (popupState == 0) {
					GameUi.drawArrowFrame(gfx, 44 + 10, 46 + posY * 20);
				}
				// Uses the selectedGeneralId refreshed in the list pass above, so mode 2 needs it
				// to hold a valid 1-based id.
				frameHeight = GlyphTable.generalNameFontIndexTable[selectedGeneralId - 1];
				GameUi.drawGeneralLabels(gfx, wuJiangNameFontImage, wjInfoFontImage, cityZhongChengFontImage,
				                                        frameHeight);
				posX = GeneralCatalog.getRange(selectedGeneralId);
				posY = GeneralCatalog.getCommand(selectedGeneralId);
				frameHeight = GeneralCatalog.getWarfare(selectedGeneralId);
				scrollY = GeneralCatalog.getIntellect(selectedGeneralId);
				scrollX = GeneralCatalog.getPolitics(selectedGeneralId);
				int price = GeneralCatalog.getPrice(selectedGeneralId);
				GameUi.drawGeneralNumbers(gfx, GameUi.number, posX, posY, frameHeight, scrollY, scrollX,
				                                      price);
				break;
			case 3 :
			case 4 :
				posY = destCursor > 5 ? 6 : destCursor;
				GameUi.drawStateBlink(gfx, 8, 44 + posY * 20, 50, 15);
				if (popupState == 0) {
					GameUi.drawArrowFrame(gfx, 44 + 10, 46 + posY * 20);
				}
				if (sameCityError) {
					gfx.setColor(0xFFFFFF);
					gfx.drawString("不能選擇同一城池！", 40 + 8, 257 + 10, 0);
				} else {
					posX = GlyphTable.placeFontCoords[destCityId - 1][0];
					posY = GlyphTable.placeFontCoords[destCityId - 1][1];
					GameUi.drawCityLabels(gfx, placeFontImage, GameUi.getFontImage(), posX, posY);
					posX = GeneralCatalog.getFilteredIdsByGroup(destCityId).length;
					frameHeight = CityInfo.getShiBingNum(destCityId);
					scrollY = CityInfo.getGoldNum(destCityId);
					scrollX = CityInfo.getPeopleNum(destCityId);
					GameUi.drawCityNumbers(gfx, GameUi.number, posX, frameHeight, scrollY, scrollX);
				}
				break;
			default :
				break;
		}
		// The popup layer is drawn last, above everything else; the marquee is drawn only when no
		// popup is open.
		if (popupState == 1) {
			gfx.setClip(0, 0, 240, 320);
			GameUi.drawPanel(gfx, menuX, menuY, 2, 11);
			String[] options = new String[]{"執行命令？", "確認", "取消"};
			// Label columns: the title at menuX+10, confirm at menuX+108, cancel at menuX+168. The
			// arrow sits 8 px right of the chosen button column.
			int[] columnXs = new int[]{menuX + 0 + 10, menuX + 108 + 0, menuX + 228 - 60};
			gfx.setFont(GlyphTable.font);
			gfx.setColor(0xFFFFFF);
			gfx.drawString(options[0], columnXs[0], menuY + 0 + 10, 0);
			gfx.drawString(options[1], columnXs[1], menuY + 0 + 10, 0);
			gfx.drawString(options[2], columnXs[2], menuY + 0 + 10, 0);
			GameUi.drawArrowFrame(gfx, buttonCursorX, buttonCursorY);
		} else if (popupState == 2) {
			drawResultPopup(gfx, 10, 190);
		} else {
			GameUi.drawMarqueeText(gfx, GlyphTable.font);
		}
	}

	/**
	 * Draws the 2x4 grid of map tiles, with columns at 0, 117, 231 and 348 and rows at 0 and 185,
	 * offset by the scroll and clipped to the viewport. The clip is left set for the caller.
	 */
	private void fillMapTiles(Graphics g) {
		int xBase = mapOffsetX;
		int yBase = mapOffsetY;
		g.setClip(66, 0, 155 + 17, 188);
		g.drawImage(GameUi.map1Tile1, xBase + 0, yBase + 0, 0);
		g.drawImage(GameUi.map1Tile2, xBase + 117, yBase + 0, 0);
		g.drawImage(GameUi.map1Tile3, xBase + 231, yBase + 0, 0);
		g.drawImage(GameUi.map1Tile4, xBase + 348, yBase + 0, 0);
		g.drawImage(GameUi.map2Tile1, xBase + 0, yBase + 185, 0);
		g.drawImage(GameUi.map2Tile2, xBase + 117, yBase + 185, 0);
		g.drawImage(GameUi.map2Tile3, xBase + 231, yBase + 185, 0);
		g.drawImage(GameUi.map2Tile4, xBase + 348, yBase + 185, 0);
	}

	/**
	 * Keys 8 and 9 both flip the arrow between the two buttons. Any other key, or an arrow at
	 * neither position, changes nothing.
	 */
	public final void toggleButtonCursor(int dir) {
		if (dir == 8) {
			if (buttonCursorX == menuX + 108 + 8) {
				buttonCursorX = menuX + 168 + 8;
			} else if (buttonCursorX == menuX + 168 + 8) {
				buttonCursorX = menuX + 108 + 8;
			}
		} else if (dir == 9) {
			if (buttonCursorX == menuX + 108 + 8) {
				buttonCursorX = menuX + 168 + 8;
			} else if (buttonCursorX == menuX + 168 + 8) {
				buttonCursorX = menuX + 108 + 8;
			}
		}
	}

	/**
	 * Returns 0 for confirm and 1 for cancel. Any other position closes the popup, puts the arrow
	 * back on confirm and returns 3.
	 */
	public final int getConfirmChoice() {
		if (buttonCursorX == menuX + 108 + 8) {
			return 0;
		} else if (buttonCursorX == menuX + 168 + 8) {
			return 1;
		} else {
			popupState = 0;
			buttonCursorX = menuX + 108 + 8;
			return 3;
		}
	}

	public final void drawResultPopup(Graphics g, int x, int y) {
		g.setClip(0, 0, 240, 320);
		GameUi.drawPanel(g, 10, y, 3, 11);
		String srcCity = CityInfo.getCityName(selectedCityId);
		String dstCity = CityInfo.getCityName(destCityId);
		// The general in the first slot heads the message. If the catalog returns null for that
		// id, a generic army label is used instead.
		String owner = GeneralCatalog.getName(assignedIds[0]);
		if (owner == null) {
			owner = "我軍";
		}
		String msg = new StringBuffer().append(owner).append("部隊已從").toString();
		String msg2 = new StringBuffer().append(srcCity).append("移動至").append(dstCity).toString();
		g.setFont(GlyphTable.font);
		g.setColor(0xFFFFFF);
		// Page 0 reports the move, page 1 the destination's new general count, and page 2 its
		// soldier total with an exit label. Pages 0 and 1 also draw the arrow image at x 210.
		switch (infoState) {
			case 0 :
				g.drawString(msg, 10 + 10, y + 10, 0);
				g.drawString(msg2, 10 + 10, y + 10 + GlyphTable.font.getHeight() + 5, 0);
				g.drawImage(GameUi.expArrow, 210, y + 10 + 10 + 20, 0);
				break;
			case 1 :
				g.drawString(dstCity, 10 + 10, y + 10, 0);
				g.drawString(new StringBuffer().append("武將數增加至:").append(GeneralCatalog.getFilteredIdsByGroup(destCityId).length)
				                                .toString(), 10 + 10, y + 10 + GlyphTable.font.getHeight() + 5, 0);
				g.drawImage(GameUi.expArrow, 210, y + 10 + 10 + 20, 0);
				break;
			case 2 :
				g.drawString(dstCity, 10 + 10, y + 10, 0);
				g.drawString(
				                new StringBuffer().append("總兵數:").append(CityInfo.getShiBingNum(destCityId))
				                                .toString(), 10 + 10,
				                y + 10 + GlyphTable.font.getHeight() + 5, 0);
				g.drawString("退出", 172, y + 10 + GlyphTable.font.getHeight() + 5, 0);
			default :
				break;
		}
	}

	/**
	 * Reads destCityId from the cursor, places the target marker on that city and centres the map
	 * there.
	 */
	private void updateDestCity() {
		destCityId = Integer.parseInt(destCityIds[destCursor]);
		if (cursorPositions[1] == null) {
			cursorPositions[1] = new int[2];
		}
		cursorPositions[1][0] = cityPositions[destCityId - 1][0];
		cursorPositions[1][1] = cityPositions[destCityId - 1][1];
		centerMapOn(destCityId);
	}

	// Scrolls the map so the city is centred, clamped to the map's edges.
	private void centerMapOn(int cityId) {
		int centerX = 148;
		int centerY = 90;
		// Example: city 1 at (290,246) gives dx -142 and dy -156, both in range, so the offsets
		// become (-142,-156) and the city lands at screen (148,90). A city at (3,49) gives dx 145,
		// clamped to 66, and dy 41, clamped to 0.
		int dx = centerX - cityPositions[cityId - 1][0];
		int dy = centerY - cityPositions[cityId - 1][1];
		if (dx >= 66) {
			mapOffsetX = 66;
		} else if (dx <= -222) {
			mapOffsetX = -222;
		} else {
			mapOffsetX = dx;
		}
		if (dy > 0) {
			mapOffsetY = 0;
		} else if (dy < -185) {
			mapOffsetY = -185;
		} else {
			mapOffsetY = dy;
		}
	}

	/**
	 * Draws the destination rows with the same glyph-window method as mode 1 and sets the
	 * destination instructions. It also refreshes destCityId from the cursor.
	 */
	private void drawDestList(Graphics g) {
		int y = 46;
		destCityId = Integer.parseInt(destCityIds[destCursor]);
		for (int i = destListStart; i < destListEnd; i++) {
			int fontIdx = Integer.parseInt(destCityIds[i]) - 1;
			int offX = GlyphTable.placeFontCoords[fontIdx][0];
			int offY = GlyphTable.placeFontCoords[fontIdx][1];
			g.setClip(21, y, 23, 11);
			g.drawImage(placeFontImage, 21 - offX, y - offY, 0);
			y += 20;
		}
		g.setClip(0, 0, 240, 320);
		GameUi.setMarqueeText(10, 200,
		                                         "上下鍵選擇，中間鍵、右鍵、右功能鍵確認。左鍵返回執行武將。左功能鍵返回主界面");
	}

	/**
	 * Direction 6 moves up and 7 moves down, wrapping at both ends. Any other value leaves the
	 * cursor where it is but still rebuilds everything below. An empty city list does nothing.
	 */
	private void moveCityCursor(int dir) {
		int len;
		if ((len = cityIds.length) != 0) {
			switch (dir) {
				case 6 :
					if (cityCursor != 0) {
						// The window shifts only when the cursor is past the last row (index above
						// 6), which keeps the cursor on the bottom row while it is 6 or more.
						if (cityCursor > 6) {
							cityListStart--;
							cityListEnd--;
						}
						cityCursor--;
					} else {
						cityCursor = len - 1;
						// Wrapping up shows the last 7 entries. With fewer than 7 this start goes
						// negative, and the clamp below repairs it. Example: 4 cities give start
						// -3, which is reset to 0..4.
						cityListStart = len - 7;
						cityListEnd = len;
					}
					break;
				case 7 :
					if (cityCursor == len - 1) {
						cityCursor = 0;
						cityListStart = 0;
						cityListEnd = 7;
					} else {
						// Example with 10 cities: cursor 6 moving down shifts the window from 0..7
						// to 1..8, and the cursor becomes 7, still on row 6.
						if (cityCursor > 5) {
							cityListStart++;
							cityListEnd++;
						}
						cityCursor++;
					}
				default :
					break;
			}
			if (len < 7) {
				cityListStart = 0;
				cityListEnd = len;
			}
			selectedCityId = Integer.parseInt(cityIds[cityCursor]);
			// Each city move replaces the general list with that city's unlocked generals and
			// drops any assignment, because the arrays below are recreated.
			generalIds = GeneralCatalog.getUnlockedIdsByGroup(selectedCityId);
			generalCount = generalIds.length;
			if (generalCount < 7) {
				generalListStart = 0;
				generalListEnd = generalCount;
			} else {
				generalListStart = 0;
				generalListEnd = 7;
			}
			// New int arrays start at 0, which already marks every id slot free. Only the index
			// array needs filling with -1.
			assignedIds = new int[generalCount];
			assignedIndexes = new int[generalCount];
			int idx = 0;
			while (idx < assignedIndexes.length) {
				assignedIndexes[idx] = -1;
				idx++;
			}
			selectedCityId = Integer.parseInt(cityIds[cityCursor]);
			if (cursorPositions[0] == null) {
				cursorPositions[0] = new int[2];
			}
			cursorPositions[0][0] = cityPositions[selectedCityId - 1][0];
			cursorPositions[0][1] = cityPositions[selectedCityId - 1][1];
			centerMapOn(selectedCityId);
		}
	}

	/**
	 * Uses the same 7-row window rules as moveCityCursor, and does nothing when the city has no
	 * generals.
	 */
	private void moveGeneralCursor(int dir) {
		int total;
		if ((total = generalCount) != 0) {
			switch (dir) {
				case 6 :
					if (generalCursor == 0) {
						generalCursor = total - 1;
						generalListStart = total - 7;
						generalListEnd = total;
					} else {
						if (generalCursor > 6) {
							generalListStart--;
							generalListEnd--;
						}
						generalCursor--;
					}
					break;
				case 7 :
					if (generalCursor == total - 1) {
						generalCursor = 0;
						generalListStart = 0;
						generalListEnd = 7;
					} else {
						if (generalCursor > 5) {
							generalListStart++;
							generalListEnd++;
						}
						generalCursor++;
					}
				default :
					break;
			}
			if (total < 7) {
				generalListStart = 0;
				generalListEnd = total;
			}
		}
	}

	/**
	 * Returns 1 and sets an error flag when the step can't be confirmed: mode 1 with no unlocked
	 * general, or mode 3 with the destination equal to the start. Otherwise it starts the blink
	 * state and returns 0. Mode 2 always passes.
	 */
	public final int checkConfirm() {
		switch (mode) {
			case 1 :
				if (generalCount > 0) {
					GameUi.setBlinkState(0);
				} else {
					emptyCityError = true;
					return 1;
				}
				break;
			case 2 :
				GameUi.setBlinkState(0);
				break;
			case 3 :
				if (selectedCityId != destCityId) {
					GameUi.setBlinkState(0);
				} else {
					sameCityError = true;
					return 1;
				}
			default :
				break;
		}
		return 0;
	}

	/**
	 * Mode 1 enters general selection, and mode 3 returns 3 for the caller to act on. Mode 2
	 * toggles the general under the cursor.
	 */
	public final int pressSelect() {
		switch (mode) {
			case 1 :
				mode = 2;
				break;
			case 2 :
				// If the general is already assigned, free its slot, move the cursor down and
				// return. General ids must be nonzero, since 0 marks a free slot.
				int generalId = Integer.parseInt(generalIds[generalCursor]);
				int idx = 0;
				while (idx < generalCount) {
					if (assignedIds[idx] == generalId) {
						assignedIds[idx] = 0;
						assignedIndexes[idx] = -1;
						moveGeneralCursor(7);
						return 0;
					}
					idx++;
				}
				// Otherwise take the first free slot and record the list row for the green frame.
				// There are as many slots as generals, so a free one exists whenever this general
				// is unassigned. Example: generals 12, 30 and 7, with 30 picked at cursor 1, give
				// slot 0 = 30 and index 1, and the cursor moves to 2.
				idx = 0;
				while (idx < generalCount) {
					if (assignedIds[idx] == 0) {
						assignedIds[idx] = generalId;
						assignedIndexes[idx] = generalCursor;
						moveGeneralCursor(7);
						break;
					}
					idx++;
				}
				break;
			case 3 :
				return 3;
			default :
				break;
		}
		return 0;
	}

	/**
	 * Steps back one mode. From 2, the general list and assignments are rebuilt for the current
	 * city; from 3, the assignments are kept. The target marker is hidden in every case.
	 */
	public final void cancelAssign() {
		switch (mode) {
			case 2 :
				mode = 1;
				generalListStart = 0;
				generalListEnd = 7;
				generalCursor = 0;
				// Direction 0 matches no case, so this rebuilds the general list and clears
				// assignments without moving the city cursor.
				moveCityCursor(0);
				break;
			case 3 :
				mode = 2;
			default :
				break;
		}
		cursorPositions[1][0] = -1000;
		cursorPositions[1][1] = -1000;
	}

	/**
	 * Enters mode 3 only if some slot is assigned. In mode 2, updateDestCity runs either way, so
	 * the target marker and the map centre move to the destination even when the mode stays 2.
	 */
	public final void applyAssignment() {
		switch (mode) {
			case 2 :
				for (int i = 0; i < generalCount; i++) {
					if (assignedIds[i] != 0) {
						mode = 3;
					}
				}
				updateDestCity();
			default :
				break;
		}
	}

	/**
	 * Clears both error messages, then moves the current mode's cursor with key 6 (up) or 7
	 * (down). In mode 3 the destination list follows the same window rules as moveCityCursor and
	 * then updates the target.
	 */
	public final void handleNavigation(int dir) {
		sameCityError = false;
		emptyCityError = false;
		switch (mode) {
			case 1 :
				moveCityCursor(dir);
				break;
			case 2 :
				moveGeneralCursor(dir);
				break;
			case 3 :
				int len;
				if ((len = destCityIds.length) != 0) {
					switch (dir) {
						case 6 :
							if (destCursor != 0) {
								if (destCursor > 6) {
									destListStart--;
									destListEnd--;
								}
								destCursor--;
							} else {
								destCursor = len - 1;
								destListStart = len - 7;
								destListEnd = len;
							}
							break;
						case 7 :
							if (destCursor == len - 1) {
								destCursor = 0;
								destListStart = 0;
								destListEnd = 7;
							} else {
								if (destCursor > 5) {
									destListStart++;
									destListEnd++;
								}
								destCursor++;
							}
						default :
							break;
					}
					if (len < 7) {
						destListStart = 0;
						destListEnd = len;
					}
					updateDestCity();
				}
			default :
				break;
		}
	}

	/**
	 * Applies the chosen move, once per available slot: GameScreen.slotCount must be 0 or more,
	 * and it is decremented at the end. Each assigned general joins the destination and is marked
	 * locked with "是". Both cities' general counts then shift by the number moved.
	 */
	public final void commitAssignment() {
		if (GameScreen.slotCount < 0) {
			return;
		}
		int moved = 0;
		for (int i = 0; i < generalCount; i++) {
			if (assignedIds[i] != 0) {
				String cityId = String.valueOf(destCityId);
				GeneralCatalog.setGroup(assignedIds[i], cityId);
				GeneralCatalog.setLocked(assignedIds[i], "是");
				moved++;
			}
		}
		int idx = selectedCityId;
		int count = CityInfo.getWuJiangNum(selectedCityId) - moved;
		CityInfo.setWuJiangNum(idx, String.valueOf(count));
		generalListEnd--;
		idx = destCityId;
		count = CityInfo.getWuJiangNum(destCityId) + moved;
		CityInfo.setWuJiangNum(idx, String.valueOf(count));
		int cityFromId = selectedCityId;
		int cityToId = destCityId;
		String kingName = "";
		boolean hasSameFaction = false;
		int[] sameFactionIds;
		// A city left without any general of its ruler's faction loses its ruler.
		if ((sameFactionIds = GeneralCatalog.getIdsByGroup(cityFromId)) != null && sameFactionIds.length != 0) {
			// The id list here holds every general still grouped at the start city, of any
			// faction. If none of them belongs to the ruler, all of them move to the destination,
			// the city gets ruler 0 and it is removed from the player's list.
			kingName = CityInfo.getKingName(cityFromId);
			for (int i = 0; i < sameFactionIds.length; i++) {
				if (kingName.equals(GeneralCatalog.getFaction(sameFactionIds[i]))) {
					hasSameFaction = true;
					break;
				}
			}
			if (!hasSameFaction) {
				for (int i = 0; i < sameFactionIds.length; i++) {
					GeneralCatalog.setGroup(sameFactionIds[i], String.valueOf(cityToId));
				}
				CityInfo.setCityKing(cityFromId, 0);
				CityInfo.removePlayerCity(cityFromId);
			}
		} else {
			// A start city left with no generals at all is handled the same way.
			CityInfo.setCityKing(cityFromId, 0);
			CityInfo.removePlayerCity(cityFromId);
		}
		GameScreen.slotCount--;
	}
}
