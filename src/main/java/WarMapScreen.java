/*
 * Runs the war map screen, where the player picks a start city, a troop count, generals and an
 * enemy neighbour, and then occupies or attacks that neighbour. loadStep is called again and again
 * to load images one stage at a time and to composite a static side panel into mapBuffer. paint
 * then draws the scrolled map and the panels for the current screenState on each frame.
 * moveSelection, confirm and cancel drive a small state machine: state 1 is a four-item menu,
 * state 2 is the list for the chosen item, states 3 and 4 play the occupation progress and
 * message, and state 5 plays the attack message. City ownership and general data live in the
 * static CityInfo and GeneralCatalog tables, which paint rereads each frame and confirm updates;
 * callers read attackDone and isOccupyDone to learn when a move has ended.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WarMapScreen {
	/**
	 * Frame count shared by states 3 and 4 of paint. State 3 counts it up to 15 and state 4 up to
	 * 20, and isOccupyDone reads it.
	 */
	private int frameCounter;
	/**
	 * Current loadStep stage. Stages run in the order 0, 222, 1, 100, 2, 3 and on up to 9, and the
	 * value then rests at 10, where loadStep does nothing.
	 */
	public int stage;
	private Image leftFrameImage;
	private Image rightFrameImage;
	private Image warIconImage;
	private Image expeditionCountImage;
	private Image expeditionGeneralImage;
	private Image targetCityImage;
	private Image startCityImage;
	private Image bgColorImage;
	private Image placeFont;
	private Image innerAffairsFont;
	private Image generalNameFont;
	private Image numberFont;
	private Image generalInfoFont;
	private Image personFrameImage;
	/**
	 * Map offset added to every map coordinate. scrollMap and scrollToCity keep scrollX in
	 * -222..66 and scrollY in -185..0.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * 240x320 image that holds the side panel, composited once in loadStep stage 7; paint draws it
	 * first on each frame.
	 */
	private Image mapBuffer;
	private Graphics mapBufferGraphics;
	private Image sunQuanCityImage;
	private Image caoCaoCityImage;
	private Image liuBeiCityImage;
	private Image blankCityImage;
	private Image whiteCityImage;
	private Image redCityImage;
	/**
	 * Enemy neighbours of the start city as 1-based ids from adjacentCitiesOf. paint and the
	 * centring methods recompute it, and it is indexed by targetIndex - 1.
	 */
	private int[] currentAdjacentCities;
	/**
	 * Row i lists the neighbours of city i+1, with entries as 1-based city ids. The 70 rows line
	 * up with cityPositions and with GlyphTable.placeFontCoords.
	 */
	public static int[][] adjacentCities = new int[][] {
			{62, 6, 2}, {1, 34, 3, 7}, {2, 44, 51}, {43, 63, 5}, {4, 45}, {1, 9, 63}, {2, 9, 8}, {7, 51}, {6, 7, 45}, {40, 47},
			{41, 52}, {13, 52}, {55, 12}, {53, 52}, {53, 54}, {55, 54, 58}, {53, 57}, {56, 54}, {56, 58}, {55, 64, 29, 21},
			{20, 30, 22}, {21, 66, 68}, {66, 65}, {42, 46, 65}, {27, 32, 56, 57}, {27, 64, 58}, {25, 26, 28}, {29, 62, 27, 32}, {20, 30, 28},
			{59, 29, 21}, {59, 62, 60}, {63, 25, 28}, {59, 69, 39}, {2, 35, 60}, {34, 61, 44}, {67, 68}, {38, 69, 46}, {70, 47, 37}, {70, 33, 61, 40}, {39, 10},
			{50, 11}, {24}, {5, 4, 57}, {35, 3}, {49, 5, 9}, {67, 24, 37}, {38, 10, 48}, {47}, {45}, {41}, {3, 8}, {11, 12, 14}, {14, 17, 15}, {15, 16, 18},
			{13, 16, 20}, {18, 19, 25}, {17, 43, 25}, {16, 19, 26}, {30, 31, 33}, {31, 34}, {35, 39}, {28, 1, 31}, {32, 4, 6}, {26, 20}, {23, 24}, {23, 22},
			{36, 46}, {36, 22}, {33, 37}, {39, 38}
	};
	private CityInfo cityData = new CityInfo();
	/**
	 * Instance used only for portraits and troop limits; every other GeneralCatalog call here is
	 * static.
	 */
	private GeneralCatalog actionBar = new GeneralCatalog();
	/**
	 * Pixel position of each city icon in unscrolled map coordinates, at row id - 1.
	 */
	private int[][] cityPositions = {
			{290, 246}, {250, 284}, {223, 326}, {384, 216}, {417, 195},
			{335, 251}, {303, 282}, {309, 319}, {356, 296},
			{72, 329}, {344, 33}, {257, 18}, {200, 43}, {313, 56},
			{274, 83}, {229, 105}, {372, 104}, {327, 110}, {289, 130}, {187, 157},
			{146, 135}, {122, 164}, {110, 91}, {48, 90}, {349, 152}, {268, 152},
			{313, 172}, {288, 200}, {230, 175}, {202, 190}, {242, 215}, {340, 196},
			{133, 198}, {210, 272}, {162, 284}, {71, 135}, {73, 180}, {62, 229},
			{128, 242}, {103, 285}, {392, 13}, {3, 49}, {394, 168}, {166, 325},
			{397, 249}, {11, 137}, {36, 287}, {10, 331}, {431, 318}, {425, 16},
			{266, 347},{298, 33},{306, 82},{264, 106},{189, 95},{326, 140},
			{369, 146},{250, 124},{165, 196},{210, 237},{156, 254},{269, 229},
			{360, 209},{230, 147},{76, 87},{113, 123},{37, 141},{97, 148}, 
			{101, 187}, {95, 237}
	};
	/**
	 * The player's city ids as decimal strings from CityInfo.getPlayerCityIds; cityIndex - 1 picks
	 * the start city.
	 */
	private String[] cityIds;
	/**
	 * Ids, as decimal strings, of the unlocked generals grouped under the start city; paint and
	 * confirm refresh it.
	 */
	private String[] generalIds;
	private int listScroll = 0;
	/**
	 * Number of rows drawn in the target list. It is lowered to the list length when there are
	 * fewer than 7 targets.
	 */
	private int visibleListCount = 7;
	/**
	 * The city list shows entries from cityListOffset up to but not including cityListEnd, and
	 * cityListIndex is the highlighted row inside that window (1..7).
	 */
	private int cityListOffset;
	private int cityListEnd;
	private int cityListIndex;
	/**
	 * attackListCount is the number of rows drawn in the troop-count list, with one number per
	 * row.
	 */
	private int attackListOffset;
	private int attackListCount;
	private int attackListIndex;
	/**
	 * Uses the same window scheme as the city list, applied to generalIds.
	 */
	private int generalListOffset;
	private int generalListEnd;
	private int generalListIndex;
	/**
	 * Number of unlocked generals in the start city, taken when menu items 2 and 4 are confirmed.
	 */
	private int garrisonCount;
	/**
	 * Absolute 1-based position of the start city in cityIds, unlike cityListIndex, which is only
	 * the visible row.
	 */
	private int cityIndex;
	/**
	 * Upper bound of the troop count: 5 before menu item 2 is confirmed, and min(garrisonCount, 5)
	 * after.
	 */
	private int maxVisibleActions;
	/**
	 * 1-based position in generalIds of the general under the cursor.
	 */
	private int generalSelectIndex;
	private int glyphOffsetY;
	/**
	 * Generals picked so far in the current round, compared against selectCount.
	 */
	private int selectedCount;
	/**
	 * Number of generals to dispatch, chosen in the count list and kept in 1..maxVisibleActions.
	 */
	private int selectCount;
	/**
	 * 1 is the menu, 2 the list for menuIndex, 3 the occupation progress, 4 the occupation message
	 * and 5 the attack message. Any other value draws no state content.
	 */
	private int screenState;
	/**
	 * One flag per generalIds entry, set when that general is picked and drawn as a green frame.
	 * It is allocated when menu item 3 is confirmed.
	 */
	private boolean[] generalChecked;
	private int menuIndex;
	private int actionListIndex;
	/**
	 * Picks made since the selection array was last allocated; at zero, the next pick allocates a
	 * new array.
	 */
	private int actionCount;
	/**
	 * Ids of the generals chosen for the expedition, where a zero entry is an empty slot. paint
	 * states 3 to 5 read entry 0 for the portrait and the messages.
	 */
	public int[] selectedGenerals;
	private int targetIndex;
	/**
	 * Id of the start city as last taken by confirm.
	 */
	public int selectedCity;
	/**
	 * Scratch place-font offsets of the last drawn name; each is read only right after it is set.
	 */
	private int cityDrawX = 0;
	private int cityDrawY = 0;
	/**
	 * Row 0 holds the start city's icon position and row 1 the target's, which is -9999 when there
	 * is no target. paint uses them for the blinking markers.
	 */
	private int[][] arrowPositions;
	private int targetDrawX = 0;
	private int targetDrawY = 0;
	private int defenderCount;
	/**
	 * Flipped by a failed attack check in confirm; while it is true, paint draws the notice box on
	 * top of everything.
	 */
	private boolean showMessage;
	private boolean blinkToggle;
	/**
	 * Id of the last city occupied or attacked.
	 */
	public int targetCity;
	private int attackFrameCounter = 0;
	/**
	 * Set by paint once the attack message has been shown for 19 frames; paint never clears it.
	 */
	public boolean attackDone;

	/**
	 * List cursors (the ...ListIndex fields, cityIndex, generalSelectIndex, targetIndex) are
	 * 1-based and offsets are 0-based. Lists show at most 7 rows. The screen starts on the menu
	 * (state 1) at item 1.
	 */
	public WarMapScreen() {
		stage = 0;
		frameCounter = 0;
		listScroll = 0;
		cityListOffset = 0;
		cityListEnd = 7;
		cityListIndex = 1;
		attackListOffset = 0;
		attackListCount = 7;
		attackListIndex = 1;
		generalListOffset = 0;
		generalListEnd = 7;
		generalListIndex = 1;
		garrisonCount = 0;
		cityIndex = 1;
		maxVisibleActions = 5;
		generalSelectIndex = 1;
		glyphOffsetY = 0;
		selectedCount = 0;
		selectCount = 1;
		screenState = 1;
		menuIndex = 1;
		actionListIndex = 1;
		arrowPositions = new int[2][2];
		actionCount = 0;
		selectedGenerals = null;
		targetIndex = 1;
		selectedCity = 0;
		visibleListCount = 7;


		attackDone = false;
	}

	/**
	 * Runs one loading stage per call and then moves stage to the next one; the caller repeats the
	 * call until stage reaches 10. Stage 7 needs GameUi.getBaseImage and at least one player city,
	 * because it reads cityIds[cityIndex - 1].
	 */
	public final void loadStep() {
		try {
			// Stage numbers are not in sequence: 222 sits between 0 and 1, and 100 sits between 1
			// and 2.
			switch (stage) {
				case 0 : { // Load frame, general and population icons
					rightFrameImage = Image.createImage("/SK_Map_Frame_Right.png");
					leftFrameImage = Image.createImage("/SK_Map_Frame_Left.png");
					expeditionGeneralImage = Image.createImage("/ChuZhengWuJiang.png");
					expeditionCountImage = Image.createImage("/ChuZhengRenShu.png");
					stage = 222;
					return;
				}

				case 222 : // free memory before loading the fonts
					System.gc();
					stage = 1;
					return;

				case 1 : // load general name font
					generalNameFont = Image.createImage("/font/WuJiangNameFont.png");
					stage = 100;
					return;

				case 100 : // load inner affairs font
					innerAffairsFont = Image.createImage("/font/NeiZhengFont.png");
					stage = 2;
					return;

				case 2 : // load general info font
					generalInfoFont = Image.createImage("/font/WJInfo_Font.png");
					stage = 3;
					return;

				case 3 : // load town/city font
					placeFont = Image.createImage("/font/Place_Font.png");
					stage = 4;
					return;

				case 4 : // load side panel icons and number font
					targetCityImage = Image.createImage("/TargetCity.png");
					warIconImage = Image.createImage("/Zhanzheng.png");
					startCityImage = Image.createImage("/StartCity.png");
					bgColorImage = Image.createImage("/BGColor.png");
					numberFont = Image.createImage("/font/Number.png");
					stage = 5;
					return;

				case 5 : // load person frame and first kingdom city icons
					personFrameImage = Image.createImage("/RenMingKuang.png");
					sunQuanCityImage = Image.createImage("/map/SunQuanCity.png");
					caoCaoCityImage = Image.createImage("/map/CaoCaoCity.png");
					stage = 6;
					return;


				case 6 : // remaining city icons + marker images
					liuBeiCityImage = Image.createImage("/map/LiuBeiCity.png");
					blankCityImage = Image.createImage("/map/BlankCity.png");
					whiteCityImage = Image.createImage("/map/Citywhite.png");
					redCityImage = Image.createImage("/map/CityRed.png");
					stage = 7;
					return;

				case 7 : { // composite the static side panel into an off-screen buffer
					mapBuffer = Image.createImage(240, 320);
					mapBufferGraphics = mapBuffer.getGraphics();
					mapBufferGraphics.drawImage(GameUi.getBaseImage(), 0, 0, 0);
					mapBufferGraphics.drawImage(warIconImage, 0, 0, 0);
					mapBufferGraphics.drawImage(startCityImage, 0, 19, 0);
					mapBufferGraphics.drawImage(expeditionCountImage, 0, 61, 0);
					mapBufferGraphics.drawImage(expeditionGeneralImage, 0, 103, 0);
					mapBufferGraphics.drawImage(targetCityImage, 0, 145, 0);
					// Colour tiles go in 3 columns at x 3, 23 and 43 and 4 rows at y 38, 80, 122
					// and 164, behind the person frames drawn next at the same y values.
					for (int k = 0; k < 3; k++) {
						for (int m = 0; m < 4; m++) {
							mapBufferGraphics.drawImage(bgColorImage, 3 + k * 20, 38 + m * 42, 0);
						}
					}
					for (int n = 0; n < 4; n++) {
						mapBufferGraphics.drawImage(personFrameImage, 3, 38 + n * 42, 0);
					}
					// These images are now part of mapBuffer, so their references are dropped and
					// only the buffer is kept.
					warIconImage = null;
					startCityImage = null;
					expeditionCountImage = null;
					expeditionGeneralImage = null;
					targetCityImage = null;
					bgColorImage = null;
					personFrameImage = null;
					Runtime.getRuntime().gc();
					// Sets arrowPositions and the scroll. The target is centred second, so when a
					// target exists the view ends on it.
					centerOnStartCity();
					centerOnTargetCity();
					// generalIds has to be set here, because confirming menu item 1 reads its
					// length.
					generalIds = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityIndex - 1]));
					stage = 8;
					return;
				}

				case 8 : // load map tile set 1
					GameUi.loadMap1Images();
					stage = 9;
					return;

				case 9 : // load map tile set 2
					GameUi.loadMap2Images();
					stage = 10;
					return;

					default : {
						return;
					}
			}
		} catch (IOException ex) {
			// stage is assigned only after a stage's images have loaded, so a failed stage runs
			// again on the next call.
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Drops every image and table reference and requests collection, with a 100 ms pause between
	 * the two batches; GameUi's map tiles are cleared last. cityPositions and arrowPositions
	 * become null as well, so paint and the navigation methods cannot run after this call.
	 */
	public final void releaseImages() {
		try {
			leftFrameImage = null;
			rightFrameImage = null;
			expeditionGeneralImage = null;
			generalNameFont = null;
			innerAffairsFont = null;
			expeditionCountImage = null;
			generalInfoFont = null;
			targetCityImage = null;
			placeFont = null;
			Runtime.getRuntime().gc();
			Thread.sleep(100L);
			warIconImage = null;
			startCityImage = null;
			bgColorImage = null;
			numberFont = null;
			personFrameImage = null;
			generalChecked = null;
			cityData = null;
			actionBar = null;
			whiteCityImage = null;
			redCityImage = null;
			cityPositions = null;
			generalChecked = null;
			generalIds = null;
			cityIds = null;
			currentAdjacentCities = null;
			arrowPositions = null;
			sunQuanCityImage = caoCaoCityImage = liuBeiCityImage = blankCityImage = null;
			System.gc();
			GameUi.clearMapImages();
			Runtime.getRuntime().gc();
			return;
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Draws one frame in layers: the panel buffer, the clipped map, the side frames, the state 2
	 * list, the left summary, the bottom panel for the state, the marquee and finally the
	 * surrender notice. It also advances the frame counters of states 3 to 5, so it can change
	 * screenState and attackDone.
	 */
	public final void paint(final Graphics graphics) {
		// scrollX and scrollY are read once, so the whole map layer uses a single offset.
		final int mapX = scrollX;
		final int mapY = scrollY;

		// composite the pre-rendered side panel buffer
		graphics.drawImage(mapBuffer, 0, 0, 0);

		// scrolled map tiles, city icons and city names inside the map viewport
		// Map viewport: x 66..237, y 0..187. Tile columns sit at 0, 117, 231 and 348, and rows 185
		// px apart.
		graphics.setClip(66, 0, 172, 188);
		graphics.drawImage(GameUi.map1Tile1, mapX + 0, mapY + 0, 0);
		graphics.drawImage(GameUi.map1Tile2, mapX + 117, mapY + 0, 0);
		graphics.drawImage(GameUi.map1Tile3, mapX + 231, mapY + 0, 0);
		graphics.drawImage(GameUi.map1Tile4, mapX + 348, mapY + 0, 0);
		graphics.drawImage(GameUi.map2Tile1, mapX + 0, mapY + 185, 0);
		graphics.drawImage(GameUi.map2Tile2, mapX + 117, mapY + 185, 0);
		graphics.drawImage(GameUi.map2Tile3, mapX + 231, mapY + 185, 0);
		graphics.drawImage(GameUi.map2Tile4, mapX + 348, mapY + 185, 0);
		// Row m of cityRecords is city m + 1 and matches cityPositions[m]. Field 2 holds the
		// owning king; "0" draws the blank icon, and a value matching none of the four tests draws
		// no icon.
		for (int m = 0; m < CityInfo.cityRecords.size(); m++) {
			final String[] city = (String[]) CityInfo.cityRecords.elementAt(m);
			if (city[2].equals("孫權")) {
				graphics.drawImage(sunQuanCityImage, cityPositions[m][0] + mapX, cityPositions[m][1] + mapY, 0);
			} else if (city[2].equals("曹操")) {
				graphics.drawImage(caoCaoCityImage, cityPositions[m][0] + mapX, cityPositions[m][1] + mapY, 0);
			} else if (city[2].equals("劉備")) {
				graphics.drawImage(liuBeiCityImage, cityPositions[m][0] + mapX, cityPositions[m][1] + mapY, 0);
			} else if (city[2].equals("0")) {
				graphics.drawImage(blankCityImage, cityPositions[m][0] + mapX, cityPositions[m][1] + mapY, 0);
			}
		}
		for (int m = 0; m < 70; m++) {
			// City 51 puts its name 8 px above the icon and the other cities put it 18 px below.
			// Both cases test the label origin (x - 2, y - 8) against x 66..221 and y 0..148 and
			// skip the name when it falls outside.
			if (m == 50) {
				if (cityPositions[m][0] - 2 + mapX >= 66 && cityPositions[m][0] - 2 + mapX <= 221 
						&& cityPositions[m][1] - 8 + mapY >= 0 && cityPositions[m][1] - 8 + mapY <= 148) {
					// A 23x11 clip is a window onto the place-name sheet. Shifting the sheet by
					// the glyph's placeFontCoords puts one name in the window.
					graphics.setClip(cityPositions[m][0] - 2 + mapX, cityPositions[m][1] - 8 + mapY, 23, 11);
					graphics.drawImage(placeFont, cityPositions[m][0] - 2 - GlyphTable.placeFontCoords[m][0] + mapX, 
							cityPositions[m][1] - 8 - GlyphTable.placeFontCoords[m][1] + mapY, 0);
				}
			} else {
				if (cityPositions[m][0] - 2 + mapX >= 66 && cityPositions[m][0] - 2 + mapX <= 221 
						&& cityPositions[m][1] - 8 + mapY >= 0 && cityPositions[m][1] - 8 + mapY <= 148) {
					graphics.setClip(cityPositions[m][0] - 2 + mapX, cityPositions[m][1] + 18 + mapY, 23, 11);
					graphics.drawImage(placeFont, cityPositions[m][0] - 2 - GlyphTable.placeFontCoords[m][0] + mapX, 
							cityPositions[m][1] + 18 - GlyphTable.placeFontCoords[m][1] + mapY, 0);
				}
			}
		}
		graphics.setClip(0, 0, 240, 320);

		// draw left and right side panel frames plus the status grid
		graphics.drawImage(leftFrameImage, 66, 0, 0);
		graphics.drawImage(rightFrameImage, 154, 0, 0);
		GameUi.drawFramedGrid(graphics, 1, 258, 3, 12);

		// page-level content
		switch (screenState) {
			default : {
				break;
			}
			case 1 : {
				// Menu rows are 42 px apart to match the panel slots, so menuIndex 3 puts the
				// arrow at y 125.
				GameUi.drawArrowFrame(graphics, 60, (menuIndex - 1) * 42 + 41);
				break;
			}
			case 2 : {
				switch (menuIndex) {
					case 1 : {
						GameUi.drawFramedGrid(graphics, 72, 39, 7, 3);
						// The highlight box sits 2 px above its text row: row 1 has the box at y
						// 42 and the text at y 44.
						GameUi.drawRectFrame(graphics, 74, (cityListIndex - 1) * 20 + 42, 54, 15, 0xff0000);
						GameUi.drawArrowFrame(graphics, 127, (cityListIndex - 1) * 20 + 44);
						cityIds = CityInfo.getPlayerCityIds();
						// cityListEnd is only ever lowered here; confirm and cancel reset it to 7
						// or to the city count.
						if (CityInfo.getPlayerCityIds().length < 7) {
							cityListEnd = CityInfo.getPlayerCityIds().length;
						}
						int rowY = 44;
						for (int i = cityListOffset; i < cityListEnd; i++) {
							cityDrawX = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[i]) - 1][0];
							cityDrawY = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[i]) - 1][1];
							graphics.setClip(89, rowY, 23, 11);
							graphics.drawImage(placeFont, 89 - cityDrawX, rowY - cityDrawY, 0);
							rowY += 20;
						}
						graphics.setClip(0, 0, 240, 320);
						break;
					}
					case 2 : {
						GameUi.drawFramedGrid(graphics, 72, 39, 7, 3);
						GameUi.drawRectFrame(graphics, 74, (attackListIndex - 1) * 20 + 42, 54, 15, 0xff0000);
						GameUi.drawArrowFrame(graphics, 127, (attackListIndex - 1) * 20 + 44);
						// The rows show the numbers 1..attackListCount.
						for (int i = 0; i < attackListCount; i++) {
							GameUi.drawNumber(graphics, numberFont, i + 1, 100, 44 + i * 20);
						}
						graphics.setClip(0, 0, 240, 320);
						break;
					}
					case 3 : {
						GameUi.drawFramedGrid(graphics, 72, 39, 7, 3);
						GameUi.drawRectFrame(graphics, 74, (generalListIndex - 1) * 20 + 42, 54, 15, 0xff0000);
						GameUi.drawArrowFrame(graphics, 127, (generalListIndex - 1) * 20 + 44);
						int rowY = 44;
						// With no pick yet, selectedGenerals is seeded with the first visible
						// general, so entry 0 exists before states 3 to 5 read it.
						if (selectedGenerals == null) {
							selectedGenerals = new int[1];
							selectedGenerals[0] = Integer.parseInt(generalIds[generalListOffset]);
						}
						for (int i = generalListOffset; i < generalListEnd; i++) {
							final int idIndex = Integer.parseInt(generalIds[i]) - 1;
							// generalNameFontIndexTable gives the y offset of the general's name
							// in the font sheet. Shifting the sheet by that offset puts the name
							// inside the 46x11 clip.
							glyphOffsetY = GlyphTable.generalNameFontIndexTable[idIndex];
							graphics.setClip(78, rowY, 46, 11);
							graphics.drawImage(generalNameFont, 78, rowY - glyphOffsetY, 0);
							graphics.setClip(0, 0, 240, 320);
							// generalChecked is indexed by the absolute list position i, not by
							// the visible row.
							if (generalChecked[i]) {
								GameUi.drawRectFrame(graphics, 74, rowY - 2, 54, 15, 0xff00);
							}
							rowY += 20;
						}
						graphics.setClip(0, 0, 240, 320);
						break;
					}
					case 4 : {
						GameUi.drawFramedGrid(graphics, 72, 39, 7, 3);
						GameUi.drawRectFrame(graphics, 74, (actionListIndex - 1) * 20 + 42, 54, 15, 0xff0000);
						GameUi.drawArrowFrame(graphics, 127, (actionListIndex - 1) * 20 + 44);
						currentAdjacentCities = adjacentCitiesOf(Integer.parseInt(cityIds[cityIndex - 1]));
						if (currentAdjacentCities.length < 7) {
							visibleListCount = currentAdjacentCities.length;
						}
						int rowY = 44;
						for (int i = 0; i < visibleListCount; i++) {
							targetDrawX = GlyphTable.placeFontCoords[currentAdjacentCities[i] - 1][0];
							targetDrawY = GlyphTable.placeFontCoords[currentAdjacentCities[i] - 1][1];
							graphics.setClip(89, rowY, 23, 11);
							graphics.drawImage(placeFont, 89 - targetDrawX, rowY - targetDrawY, 0);
							rowY += 20;
						}
						graphics.setClip(0, 0, 240, 320);
						break;
					}
				}
				break;
			}
		}

		// left summary panel (start city, troop count, general, target city)
		cityIds = CityInfo.getPlayerCityIds();
		final int startCity = Integer.parseInt(cityIds[cityIndex - 1]);
		generalIds = GeneralCatalog.getUnlockedIdsByGroup(startCity);
		graphics.setClip(20, 42, 23, 11);
		cityDrawX = GlyphTable.placeFontCoords[startCity - 1][0];
		cityDrawY = GlyphTable.placeFontCoords[startCity - 1][1];
		graphics.drawImage(placeFont, 20 - cityDrawX, 42 - cityDrawY, 0);
		// With no generals the count shows 0, whatever selectCount holds.
		if (generalIds.length == 0) {
			GameUi.drawNumber(graphics, numberFont, 0, 27, 85);
		} else {
			GameUi.drawNumber(graphics, numberFont, selectCount, 27, 85);
		}
		graphics.setClip(10, 125, 46, 11);
		if (generalIds.length == 0) {
			// When the city has no generals, a fixed region of the shared font sheet is shown
			// instead of a name.
			graphics.drawImage(GameUi.getFontImage(), 25, 
					-219, 0);
		} else {
			// A cursor below 1 falls back to the first general.
			int qq = generalSelectIndex - 1;
			if (qq < 0) {
				qq = 0;
			}
			final int idIndex = Integer.parseInt(generalIds[qq]) - 1;
			glyphOffsetY = GlyphTable.generalNameFontIndexTable[idIndex];
			graphics.drawImage(generalNameFont, 10, 125 - glyphOffsetY, 0);
		}
		currentAdjacentCities = adjacentCitiesOf(Integer.parseInt(cityIds[cityIndex - 1]));
		if (currentAdjacentCities.length == 0) {
			graphics.setClip(20, 168, 23, 11);
			graphics.drawImage(GameUi.getFontImage(), 33, -173, 0);
		} else {
			graphics.setClip(20, 168, 23, 11);
			// targetIndex must lie in 1..currentAdjacentCities.length here.
			targetDrawX = GlyphTable.placeFontCoords[currentAdjacentCities[targetIndex - 1] - 1][0];
			targetDrawY = GlyphTable.placeFontCoords[currentAdjacentCities[targetIndex - 1] - 1][1];
			graphics.drawImage(placeFont, 20 - targetDrawX, 168 - targetDrawY, 0);
		}
		graphics.setClip(0, 0, 240, 320);

		// bottom info panel for the current state, blinking city markers and help text
		switch (screenState) {
			case 1 :
			case 2 : {
				switch (menuIndex) {
					default : {
						break;
					}
					case 1 : {
						drawCityInfo(graphics);
						actionBar.drawPortrait(graphics, 0, 5, 264, 0);
						break;
					}
					case 2 : {
						graphics.setColor(0xffffff);
						graphics.drawString("選擇派出" + selectCount + "名武將", 68, 278, 0);
						actionBar.drawPortrait(graphics, 0, 5, 264, 0);
						break;
					}
					case 3 : {
						// generalIds is reread here so that generalSelectIndex - 1 indexes the
						// current list.
						generalIds = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityIndex - 1]));
						final String cityName = CityInfo.getCityName(Integer.parseInt(cityIds[cityIndex - 1]));
						if (generalIds.length == 0) {
							graphics.setColor(0xffffff);
							graphics.drawString(cityName + "城中沒有可", 50, 265, 0);
							graphics.drawString("執行武將!", 50, 290, 0);
						} else {
							final int idIndex = Integer.parseInt(generalIds[generalSelectIndex - 1]) - 1;
							final int glyphY = GlyphTable.generalNameFontIndexTable[idIndex];
							GameUi.drawGeneralLabels(graphics, generalNameFont, generalInfoFont, null, glyphY);
							final int generalId = Integer.parseInt(generalIds[generalSelectIndex - 1]);
							final int range = GeneralCatalog.getRange(generalId);
							final int command = GeneralCatalog.getCommand(generalId);
							final int warfare = GeneralCatalog.getWarfare(generalId);
							final int intellect = GeneralCatalog.getIntellect(generalId);
							final int politics = GeneralCatalog.getPolitics(generalId);
							// The troop limit comes from the GeneralCatalog instance, while the
							// other stats come from static lookups.
							final int troopLimit = actionBar.getTroopLimit(generalId);
							GameUi.drawGeneralNumbers(graphics, numberFont, range, command, warfare, intellect, politics, troopLimit);
							actionBar.drawPortrait(graphics, generalId, 5, 264, 0);
						}
						break;
					}
					case 4 : {
						if (currentAdjacentCities.length == 0) {
							graphics.setColor(0xffffff);
							graphics.setClip(70, 280, 23, 11);
							graphics.setClip(0, 0, 240, 320);
							graphics.drawString("沒有可進攻城市!", 50, 278, 0);
							actionBar.drawPortrait(graphics, 0, 5, 264, 0);
						} else {
							final int nameX = GlyphTable.placeFontCoords[currentAdjacentCities[targetIndex - 1] - 1][0];
							final int nameY = GlyphTable.placeFontCoords[currentAdjacentCities[targetIndex - 1] - 1][1];
							GameUi.drawCityLabels(graphics, placeFont, innerAffairsFont, nameX, nameY);
							final int generalCount = CityInfo.getWuJiangNum(currentAdjacentCities[targetIndex - 1]);
							final int soldiers = CityInfo.getShiBingNum(currentAdjacentCities[targetIndex - 1]);
							final int gold = CityInfo.getGoldNum(currentAdjacentCities[targetIndex - 1]);
							final int people = CityInfo.getPeopleNum(currentAdjacentCities[targetIndex - 1]);
							GameUi.drawCityNumbers(graphics, numberFont, generalCount, soldiers, gold, people);
							actionBar.drawPortrait(graphics, 0, 5, 264, 0);
						}
						break;
					}
				}
				graphics.setClip(66, 0, 172, 188);
				// blinkToggle flips on each paint of states 1 and 2, so both markers appear on
				// every other frame.
				if (!blinkToggle) { // blink the start and target city markers
					blinkToggle = true;
					graphics.drawImage(whiteCityImage, scrollX + arrowPositions[0][0], scrollY + arrowPositions[0][1], 0);
					// The target marker is drawn only when an enemy neighbour exists.
					if (currentAdjacentCities != null && currentAdjacentCities.length > 0) {
						graphics.drawImage(redCityImage, scrollX + arrowPositions[1][0], scrollY + arrowPositions[1][1], 0);
					}
				} else {
					blinkToggle = false;
				}
				graphics.setClip(0, 0, 240, 320);
				// The help text is set again on every frame of states 1 and 2.
				GameUi.setMarqueeText(10, 210, "上下鍵選擇。中間鍵、5鍵、右鍵、右功能鍵確認。  2 ，4 ，6 ，8鍵滾動地圖。");
				break;
			}
			case 3 :
				// Frames 1..14 show the progress bar and the start city info. On the 15th frame
				// the counter goes back to 0 and the screen moves to state 4.
				frameCounter++;
				if (frameCounter < 15) {
					GameUi.drawExecutingProgress(graphics, "攻城");
					drawCityInfo(graphics);
				} else {
					frameCounter = 0;
					screenState = 4;
				}
				graphics.setClip(0, 0, 240, 320);
				// selectedGenerals must be set before states 3 to 5. Its first entry chooses the
				// portrait.
				actionBar.drawPortrait(graphics, selectedGenerals[0], 5, 264, 0);
				graphics.setClip(0, 0, 240, 320);
				break;

			case 4 : {
				// The framed grid is drawn again to cover the bottom panel before the message.
				GameUi.drawFramedGrid(graphics, 1, 258, 3, 12);
				final int generalId = selectedGenerals[0];
				final String generalName = GeneralCatalog.getName(generalId);
				final String cityName = CityInfo.getCityName(targetCity);
				// Frames 1..19 show the occupation message. On the 20th frame the screen returns
				// to the menu and frameCounter stays at 20, which is the value isOccupyDone
				// reports.
				frameCounter++;
				if (frameCounter < 20) {
					graphics.setColor(0xffffff);
					graphics.setClip(0, 280, 0 + frameCounter * 12, 50);
					String shownCityName = cityName;
					// A target city without a name is shown with a fixed text instead.
					if (cityName == null) {
						shownCityName = "此空";
					}
					graphics.setClip(0, 0, 240, 320);
					actionBar.drawPortrait(graphics, selectedGenerals[0], 5, 264, 0);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString("我軍" + generalName + "將軍已", 50, 265, 0);
					graphics.drawString("帶部隊,占領" + shownCityName + "城!", 50, 290, 0);
				} else {
					screenState = 1;
				}
				break;
			}

			case 5 : {
				// Frames 1..19 show the attack message. On the 20th frame attackDone is set and
				// the counter is reset, but screenState stays at 5, so attackDone alone marks the
				// end.
				attackFrameCounter++;
				if (attackFrameCounter < 20) { // show the attack message for 20 frames
					GameUi.drawFramedGrid(graphics, 1, 258, 3, 12);
					final int generalId = selectedGenerals[0];
					final String generalName = GeneralCatalog.getName(generalId);
					final String cityName = CityInfo.getCityName(targetCity);
					graphics.setColor(0xffffff);
					actionBar.drawPortrait(graphics, selectedGenerals[0], 5, 264, 0);
					graphics.setClip(0, 0, 240, 320);
					graphics.drawString("我軍" + generalName + "將軍已帶", 50, 265, 0);
					graphics.drawString("部隊,攻打" + cityName + "!", 50, 290, 0);
					graphics.setClip(0, 0, 240, 320);
				} else {
					attackDone = true;
					attackFrameCounter = 0;
					graphics.setClip(0, 0, 240, 320);
				}
				break;
			}
		}

		// image box overlay
		GameUi.drawMarqueeText(graphics, GlyphTable.font);

		// surrender notice
		if (showMessage) {
			GameUi.drawFramedGrid(graphics, 80, 80, 3, 7);
			graphics.setColor(0xffffff);
			graphics.drawString("此國已歸降!", 145, 100, 17);
		}
	}

	/**
	 * n is a key code. 102 raises scrollY by 10 and 108 lowers it, within -185..0; 104 raises
	 * scrollX by 10 and 106 lowers it, within -222..66. Example: scrollY -180 with code 108 gives
	 * -190, which is clamped to -185. Any other code does nothing.
	 */
	public final void scrollMap(final int n) {
		switch (n) {
			case 102 : {
				scrollY += 10;
				if (scrollY >= 0) {
					scrollY = 0;
					return;
				}
				break;
			}

			case 108 : {
				scrollY -= 10;
				if (scrollY <= -185) {
					scrollY = -185;
					return;
				}
				break;
			}

			case 106 : {
				scrollX -= 10;
				if (scrollX <= -222) {
					scrollX = -222;
					return;
				}
				break;
			}

			case 104 : {
				scrollX += 10;
				if (scrollX >= 66) {
					scrollX = 66;
					return;
				}
				break;
			}
		}
	}

	/**
	 * Brings the city near screen position (148, 90) inside the map viewport and clamps to the
	 * scrollMap limits. City 1 at (290, 246) gives scrollX -142 and scrollY -156; city 42 at (3,
	 * 49) gives 145 and 41, which are clamped to 66 and 0.
	 */
	private void scrollToCity(final int cityId) {
		final int newScrollX = 148 - cityPositions[cityId - 1][0];
		final int newScrollY = 90 - cityPositions[cityId - 1][1];
		if (newScrollX >= 66) {
			scrollX = 66;
		} else if (newScrollX <= -222) {
			scrollX = -222;
		} else {
			scrollX = newScrollX;
		}
		if (newScrollY > 0) {
			scrollY = 0;
		} else if (newScrollY < -185) {
			scrollY = -185;
		} else {
			scrollY = newScrollY;
		}
	}

	/**
	 * Reloads cityIds, stores the start city's icon position in arrowPositions[0] and scrolls to
	 * it. It needs at least one player city and a cityIndex inside the list.
	 */
	private void centerOnStartCity() {
		cityIds = CityInfo.getPlayerCityIds();
		final int n = Integer.parseInt(cityIds[cityIndex - 1]);
		arrowPositions[0][0] = cityPositions[n - 1][0];
		arrowPositions[0][1] = cityPositions[n - 1][1];
		scrollToCity(n);
	}

	/**
	 * Stores the current target's icon position in arrowPositions[1] and scrolls to it. With no
	 * enemy neighbours the row is set to -9999 and the scroll is left unchanged; otherwise
	 * targetIndex must be in range.
	 */
	private void centerOnTargetCity() {
		cityIds = CityInfo.getPlayerCityIds();
		currentAdjacentCities = adjacentCitiesOf(Integer.parseInt(cityIds[cityIndex - 1]));
		int n = 0;
		if (currentAdjacentCities.length == 0) {
			n = -9999;
			arrowPositions[1][0] = -9999;
			arrowPositions[1][1] = -9999;
		} else {
			n = currentAdjacentCities[targetIndex - 1];
			arrowPositions[1][0] = cityPositions[n - 1][0];
			arrowPositions[1][1] = cityPositions[n - 1][1];
		}
		if (n != -9999) {
			scrollToCity(n);
		}
	}

	/**
	 * Draws the start city's name together with its general count, soldiers, gold and people. The
	 * general count is the length of the unlocked general list, not CityInfo.getWuJiangNum.
	 */
	private void drawCityInfo(final Graphics graphics) {
		final int nameX = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[cityIndex - 1]) - 1][0];
		final int nameY = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[cityIndex - 1]) - 1][1];
		GameUi.drawCityLabels(graphics, placeFont, innerAffairsFont, nameX, nameY);
		final int length = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityIndex - 1])).length;
		final int soldiers = CityInfo.getShiBingNum(Integer.parseInt(cityIds[cityIndex - 1]));
		final int gold = CityInfo.getGoldNum(Integer.parseInt(cityIds[cityIndex - 1]));
		final int people = CityInfo.getPeopleNum(Integer.parseInt(cityIds[cityIndex - 1]));
		GameUi.drawCityNumbers(graphics, numberFont, length, soldiers, gold, people);
	}

	/**
	 * n of 6 moves the cursor up and 7 moves it down; other values do nothing. State 1 cycles the
	 * menu items 1..4, state 2 moves the cursor of the list for menuIndex, and all other states
	 * ignore the call.
	 */
	public final void moveSelection(final int n) {
		switch (screenState) {
			default : {
				break;
			}
			case 1 : {
				// Only the upward move re-centres the map on the start and target cities.
				if (n == 6) {
					--menuIndex;
					if (menuIndex <= 0) {
						menuIndex = 4;
					}
					centerOnStartCity();
					centerOnTargetCity();
					return;
				}
				if (n == 7) {
					++menuIndex;
					if (menuIndex >= 5) {
						menuIndex = 1;
						return;
					}
				}
				break;
			}
			case 2 : {
				switch (screenState) {
					default : {
						break;
					}
					case 2 : {
						switch (menuIndex) {
							case 1 : {
								// With more than 7 cities the list scrolls: the row cursor stays
								// in 1..7, the window moves and wraps to the other end, and
								// cityIndex tracks the absolute position. Example with 9 cities at
								// the top: moving up gives offset 2, end 9, row 7 and cityIndex 9,
								// which is the last city.
								if (CityInfo.getPlayerCityIds().length > 7) {
									if (n == 6) {
										--cityListIndex;
										if (cityListIndex < 1) {
											cityListIndex = 1;
											--cityListOffset;
											--cityListEnd;
											if (cityListOffset < 0) {
												cityListOffset = CityInfo.getPlayerCityIds().length - 7;
												cityListEnd = CityInfo.getPlayerCityIds().length;
												cityListIndex = 7;
											}
										}
										--cityIndex;
										if (cityIndex < 1) {
											cityIndex = CityInfo.getPlayerCityIds().length;
										}
									} else if (n == 7) {
										++cityListIndex;
										if (cityListIndex > 7) {
											cityListIndex = 7;
											++cityListOffset;
											++cityListEnd;
											if (cityListEnd > CityInfo.getPlayerCityIds().length) {
												cityListOffset = 0;
												cityListEnd = 7;
												cityListIndex = 1;
											}
										}
										++cityIndex;
										if (cityIndex > CityInfo.getPlayerCityIds().length) {
											cityIndex = 1;
										}
									}
								} else if (n == 6) {
									--cityListIndex;
									if (cityListIndex < 1) {
										cityListIndex = CityInfo.getPlayerCityIds().length;
									}
									--cityIndex;
									if (cityIndex < 1) {
										cityIndex = CityInfo.getPlayerCityIds().length;
									}
								} else if (n == 7) {
									++cityListIndex;
									if (cityListIndex > CityInfo.getPlayerCityIds().length) {
										cityListIndex = 1;
									}
									++cityIndex;
									if (cityIndex > CityInfo.getPlayerCityIds().length) {
										cityIndex = 1;
									}
								}
								// Both markers and the scroll follow the new start city. The start
								// city is centred last, so the view ends on it.
								centerOnTargetCity();
                                centerOnStartCity();
                           
							break;
							}
							case 2 : {
								// The row cursor and selectCount move together and wrap within
								// 1..maxVisibleActions; with maxVisibleActions 3, moving down from
								// 3 gives 1.
								if (n == 6) {
									--attackListIndex;
									if (attackListIndex < 1) {
										attackListIndex = maxVisibleActions;
									}
									--selectCount;
									if (selectCount < 1) {
										selectCount = maxVisibleActions;
									}
								} else if (n == 7) {
									++attackListIndex;
									if (attackListIndex > maxVisibleActions) {
										attackListIndex = 1;
									}
									++selectCount;
									if (maxVisibleActions < selectCount) {
										selectCount = 1;
									}
								}
								break;
							}
							case 3 : {
								final int n2 = Integer.parseInt(cityIds[cityIndex - 1]);
								final int length = GeneralCatalog.getUnlockedIdsByGroup(n2).length;
								// Uses the same scrolling window as the city list, applied to the
								// start city's unlocked generals.
								if (length > 7) {
									if (n == 6) {
										--generalListIndex;
										if (generalListIndex < 1) {
											generalListIndex = 1;
											--generalListOffset;
											--generalListEnd;
											if (generalListOffset < 0) {
												generalListOffset = length - 7;
												generalListEnd = length;
												generalListIndex = 7;
											}
										}
										--generalSelectIndex;
										if (generalSelectIndex < 1) {
											generalSelectIndex = length;
										}
									} else if (n == 7) {
										++generalListIndex;
										if (generalListIndex > 7) {
											generalListIndex = 7;
											++generalListOffset;
											++generalListEnd;
											if (generalListEnd > length) {
												generalListOffset = 0;
												generalListEnd = 7;
												generalListIndex = 1;
											}
										}
										++generalSelectIndex;
										if (generalSelectIndex > length) {
											generalSelectIndex = 1;
										}
									}
								} else if (n == 6) {
									--generalListIndex;
									if (generalListIndex < 1) {
										generalListIndex = length;
									}
									--generalSelectIndex;
									if (generalSelectIndex < 1) {
										generalSelectIndex = length;
									}
								} else if (n == 7) {
									++generalListIndex;
									if (generalListIndex > length) {
										generalListIndex = 1;
									}
									++generalSelectIndex;
									if (generalSelectIndex > length) {
										generalSelectIndex = 1;
									}
								}
								break;
							}
							case 4 : {
								// Targets wrap within the current neighbour list. The target is
								// centred last, so the view ends on it.
								if (n == 6) {
									--actionListIndex;
									if (actionListIndex < 1) {
										actionListIndex = currentAdjacentCities.length;
									}
									--targetIndex;
									if (targetIndex < 1) {
										targetIndex = currentAdjacentCities.length;
									}
								} else if (n == 7) {
									++actionListIndex;
									if (actionListIndex > currentAdjacentCities.length) {
										actionListIndex = 1;
									}
									++targetIndex;
									if (targetIndex > currentAdjacentCities.length) {
										targetIndex = 1;
									}
								}
								centerOnStartCity();
                                centerOnTargetCity();
                            
                            break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Handles the confirm key: in state 1 it opens the list for menuIndex, in state 2 it accepts
	 * the highlighted entry, and all other states ignore it.
	 */
	public final void confirm() {
		switch (screenState) {
			default : {
				return;
			}
			case 1 : {
				switch (menuIndex) {
					case 1 : {
						// Opening the city list resets the cursors and windows of the city, count
						// and general lists.
						screenState = 2;
						cityListIndex = 1;
						cityIndex = 1;
						cityListOffset = 0;
						if (CityInfo.getPlayerCityIds().length < 7) {
							cityListEnd = CityInfo.getPlayerCityIds().length;
						} else {
							cityListEnd = 7;
						}
						attackListIndex = 1;
						selectCount = 1;
						attackListOffset = 0;
						if (garrisonCount < 7) {
							attackListCount = garrisonCount;
						} else {
							attackListCount = 7;
						}
						generalListIndex = 1;
						generalSelectIndex = 1;
						generalListOffset = 0;
						if (generalIds.length < 7) {
							generalListEnd = generalIds.length;
							break;
						}
						generalListEnd = 7;
						break;
					}
					case 2 : {
						// The count list opens only when the start city has at least one unlocked
						// general, and at most 5 can be sent.
						selectedCity = Integer.parseInt(cityIds[cityIndex - 1]);
						garrisonCount = GeneralCatalog.getUnlockedIdsByGroup(selectedCity).length;
						maxVisibleActions = Math.min(garrisonCount, 5);
						if (maxVisibleActions != 0) {
							screenState = 2;
						}
						attackListIndex = 1;
						selectCount = 1;
						attackListOffset = 0;
						attackListCount = maxVisibleActions;
						break;
					}
					case 3 : {
						final int startCity = Integer.parseInt(cityIds[cityIndex - 1]);
						generalIds = GeneralCatalog.getUnlockedIdsByGroup(startCity);
						// generalChecked is allocated again, which clears earlier ticks. The list
						// opens only when generals exist.
						if (generalIds.length != 0) {
							screenState = 2;
						}
						generalListIndex = 1;
						generalChecked = new boolean[GeneralCatalog.getUnlockedIdsByGroup(startCity).length];
						generalSelectIndex = 1;
						generalListOffset = 0;
						if (generalIds.length < 7) {
							generalListEnd = generalIds.length;
							break;
						}
						generalListEnd = 7;
						break;
					}
					case 4 : {
						if (cityIds == null) {
							return;
						}
						if (generalIds == null || generalIds.length == 0) {
							return;
						}
						// With no picks, the first selectCount generals of the list become the
						// selection, so selectCount must not exceed generalIds.length.
						if (selectedGenerals == null) {
							selectedGenerals = new int[selectCount];
							for (int i = 0; i < selectCount; i++) {
								selectedGenerals[i] = Integer.parseInt(generalIds[i]);
							}
						}
						final int startCity = Integer.parseInt(cityIds[cityIndex - 1]);
						currentAdjacentCities = adjacentCitiesOf(startCity);
						garrisonCount = GeneralCatalog.getUnlockedIdsByGroup(startCity).length;
						actionListIndex = 1;
						targetIndex = 1;
						// The target list opens only when there is a garrison and at least one
						// enemy neighbour. defenderCount is read for the first target and computed
						// again when a target is confirmed.
						if (garrisonCount == 0 || currentAdjacentCities.length == 0) {
							return;
						}
						defenderCount = CityInfo.getWuJiangNum(currentAdjacentCities[targetIndex - 1]);
						screenState = 2;
						if (defenderCount == 0) {
							screenState = 2;
						}
						break;
					}
				}
				return;
			}
			case 2 : {
				switch (menuIndex) {
					case 1 : {
						// Confirming a start city discards the picks, so generals are chosen again
						// for that city.
						actionCount = 0;
						selectedGenerals = null;
						screenState = 1;
						return;
					}
					case 2 : {
						actionCount = 0;
						screenState = 1;
						return;
					}

					case 3 : {
						// actionCount is 0 before the first pick and again after confirming in the
						// city or count list, after a finished round and after backing out. Only
						// then is a fresh array of selectCount slots made.
						if (actionCount == 0) {
							selectedGenerals = new int[selectCount];
						}
						actionCount++;
						final int generalId = Integer
								.parseInt(generalIds[generalSelectIndex - 1]);
						// Scans for the id or for the first zero slot: a repeat pick stops at its
						// own slot and adds nothing, while a new pick fills the first empty slot.
						// With selectCount 2, two different picks fill [a, b] and end the round;
						// picking a twice leaves selectedCount at 1.
						for (int i = 0; i < selectedGenerals.length; i++) {
							if (generalId == selectedGenerals[i]) {
								break;
							}
							if (selectedGenerals[i] == 0) {
								selectedGenerals[i] = generalId;
								selectedCount++;
								break;
							}
						}
						// The round ends when the count of picks reaches selectCount: the screen
						// goes back to the menu and the counters are cleared, while
						// selectedGenerals keeps the picks.
						if (selectedCount >= selectCount) {
							screenState = 1;
							selectedCount = 0;
							actionCount = 0;
						}
						// The tick is set even on a repeat pick.
						generalChecked[generalSelectIndex - 1] = true;
						return;
					}

					case 4 : {
						if (currentAdjacentCities.length == 0) {
							return;
						}
						// defenderIds comes from GeneralCatalog.getUnownedNonLordIds for the
						// target. A null or empty result leads to occupation instead of an attack.
						final int targetId = currentAdjacentCities[targetIndex - 1];
						final String[] defenderIds = GeneralCatalog
								.getUnownedNonLordIds(targetId);
						if (defenderIds == null) {
							defenderCount = 0;
						} else {
							defenderCount = defenderIds.length;
						}
						if (defenderCount != 0) {
							// defended city: start an attack
							targetCity = targetId;
							selectedCity = Integer.parseInt(cityIds[cityIndex - 1]);
							// Both the target's king and the start city's king must own more than
							// two cities. Otherwise no attack starts and the surrender notice is
							// toggled instead.
							if (!isCityValid(targetCity) || !isCityValid(selectedCity)) {
								showMessage = !showMessage;
								return;
							}
							// State 5 shows the attack message until attackDone is set, and the
							// generals of both cities are then reassigned.
							screenState = 5;
							GeneralCatalog.reassignGeneral(selectedCity);
							GeneralCatalog.reassignGeneral(targetCity);
							break;
						}
						// undefended city: occupy it directly
						final int generalId = Integer.parseInt(generalIds[generalSelectIndex - 1]);
						screenState = 3;
						// The target is added to the player's cities here, and again after its
						// king is set.
						CityInfo.addToPlayerCities(targetId, SelectScene.selectedFaction);
						GeneralCatalog.setLocked(generalId, "是");
						selectedCity = Integer.parseInt(cityIds[cityIndex - 1]);
						GeneralCatalog.reassignGeneral(selectedCity);
						GeneralCatalog.reassignGeneral(targetId);
						// When every unlocked general of the start city was dispatched, that city
						// loses its king and leaves the player's list. cityIndex then names the
						// next city, so the target cursor goes back to that city's first target.
						if (selectCount == GeneralCatalog
								.countUnlockedByGroup(selectedCity)) {
							CityInfo.setCityKing(selectedCity, 0);
							CityInfo.removePlayerCity(selectedCity);
							targetIndex = 1;
						}
						CityInfo.setCityKing(targetId, SelectScene.selectedFaction);
						CityInfo.addToPlayerCities(targetId, SelectScene.selectedFaction);
						// slotCount gates the transfer of generals and is decremented once for
						// each occupation that makes the transfer.
						if (GameScreen.slotCount >= 0) {
							// The garrison list shrinks by the dispatched generals, so the cursor
							// moves back by that count. A result below 1 is lifted to 1.
							generalSelectIndex -= selectedGenerals.length;
							if (generalSelectIndex < 1) {
								generalSelectIndex = 1;
							}
							// Each non-zero entry is moved to the target's group and locked, and
							// moved counts those entries.
							int moved = 0;
							for (int i = 0; selectedGenerals != null
									&& i < selectedGenerals.length; ++i) {
								if (selectedGenerals[i] != 0) {
									GeneralCatalog.setGroup(selectedGenerals[i],
											String.valueOf(targetId));
									GeneralCatalog.setLocked(selectedGenerals[i], "是");
									moved++;
								}
							}
							final int startCity = Integer.parseInt(cityIds[cityIndex - 1]);
							int wuJiangNum = CityInfo.getWuJiangNum(startCity);
							// Counts change by the number of generals dispatched, each way.
							CityInfo.setWuJiangNum(startCity, String.valueOf(wuJiangNum - moved));
							// Example: with moved at 2, the start city's count goes from 5 to 3
							// and the target's from 0 to 2.
							int wjNum = CityInfo.getWuJiangNum(targetId);
							CityInfo.setWuJiangNum(targetId, String.valueOf(wjNum + moved));
							--GameScreen.slotCount;
						}
						targetCity = targetId;
						// The occupied city now belongs to the player, so adjacentCitiesOf drops
						// it from the target list. Stepping the cursor back keeps targetIndex
						// inside the shorter list. At 1 it stays where it is.
						if (targetIndex > 1) {
							--targetIndex;
							return;
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks up the city's king and returns true only when that king owns more than two cities, so
	 * a king with exactly two gives false.
	 */
	private boolean isCityValid(final int cityId) {
		final String cityName = CityInfo.getKingName(cityId);
		int cityCountTotal = CityInfo.countCitiesOfKing(cityName);
		if (cityCountTotal <= 2) {
			return false;
		}
		return true;
	}

	/**
	 * Only key code 8 acts. It returns to the menu from any state and resets the cursors of the
	 * list for menuIndex.
	 */
	public final void cancel(final int n) {
		if (n == 8) {
			switch (menuIndex) {
				case 1 : {
					screenState = 1;
					cityListIndex = 1;
					cityIndex = 1;
					cityListOffset = 0;
					if (CityInfo.getPlayerCityIds().length < 7) {
						cityListEnd = CityInfo.getPlayerCityIds().length;
						return;
					}
					cityListEnd = 7;
					return;
				}
				case 2 : {
					screenState = 1;
					attackListIndex = 1;
					selectCount = 1;
					attackListOffset = 0;
					if (garrisonCount < 7) {
						attackListCount = garrisonCount;
						return;
					}
					attackListCount = 7;
					return;
				}
				case 3 : {
					screenState = 1;
					// Backing out of the general list drops all picks, so the next pick starts a
					// fresh array.
					selectedCount = 0;
					actionCount = 0;
					selectedGenerals = null;
					generalListIndex = 1;
					generalSelectIndex = 1;
					generalListOffset = 0;
					if (generalIds.length < 7) {
						generalListEnd = generalIds.length;
						return;
					}
					generalListEnd = 7;
					return;
				}
				case 4 : {
					screenState = 1;
					actionListIndex = 1;
					targetIndex = 1;
					// Backing out of the target list also drops the picked generals.
					selectedGenerals = null;
					return;
				}
				default : {
					return;
				}
			}
		}
	}

	// Neighbouring cities of the given city that are not owned by the player's faction.
	private static int[] adjacentCitiesOf(final int cityId) {
		// cityId must be in 1..70.
		final int length = adjacentCities[cityId - 1].length;
		// Works on a copy, so adjacentCities itself is never changed.
		final int[] tmpSrc = new int[length];
		for (int i = 0; i < length; i++) {
			tmpSrc[i] = adjacentCities[cityId - 1][i];
		}
		int sameCount = 0;
		for (int j = 0; j < length; j++) {
			String cityKing = "";
			// The player's king name is chosen from SelectScene.selectedFaction: 1 and 2 give the
			// first two names, and any other value gives the third. These are the same names paint
			// uses to pick city icons.
			if (SelectScene.selectedFaction == 1) {
				cityKing = "孫權";
			} else if (SelectScene.selectedFaction == 2) {
				cityKing = "曹操";
			} else {
				cityKing = "劉備";
			}
			final String ownerKing = CityInfo.getKingName(tmpSrc[j]);
			if (ownerKing.equals(cityKing)) {
				// -1 marks a neighbour the player owns for removal; ids run from 1 to 70, so -1
				// never collides with one. Example: city 1 has neighbours {62, 6, 2}, and if the
				// player holds 6 the result is {62, 2}.
				tmpSrc[j] = -1;
				sameCount++;
			}
		}
		final int[] tmpDst = new int[length - sameCount];
		int idx = 0;
		for (int j = 0; j < length; j++) {
			if (tmpSrc[j] != -1) {
				tmpDst[idx++] = tmpSrc[j];
			}
		}
		// When the player owns every neighbour the result is an empty array, never null.
		if (idx == 0) {
			return new int[0];
		}
		return tmpDst;
	}

	/**
	 * Returns true once state 4 has run its 20 frames and left frameCounter at 20. State 3 changes
	 * the counter again on the next occupation.
	 */
	public final boolean isOccupyDone() {
		if (frameCounter == 20) {
			return true;
		}
		return false;
	}
}
