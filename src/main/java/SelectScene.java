/*
 * Drives the faction-selection screen: first a scrolling intro text, then a scrollable map with
 * blinking city markers, place-name labels, and the chosen ruler's portrait and figures.
 * loadNextAsset must be called repeatedly beforehand, each call loading one batch of images or
 * text and advancing loadStep, because render reads every field those steps fill. Once loading is
 * done, render runs once per frame, switchFaction cycles selectedFaction and jumps the map to that
 * faction's preset offset, and handleKey scrolls the map within fixed bounds. releaseImages then
 * drops the images and the city table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectScene {
    /**
     * Static and one-based: 1, 2 and 3 pick the Wu, Wei and Shu rows of cityPositions, plus the
     * portrait, the figures and the arrow row.
     */
    public static int selectedFaction = 1;
    /**
     * Map scroll in screen pixels, added to every tile and city coordinate; the starting pair
     * equals the faction 1 preset in switchFaction.
     */
    private int offsetX = -222;
    private int offsetY = -182;
    private Image titleImage;
    private Image frameImage;
    private Image mapFrameLeft;
    private Image mapFrameRight;
    private Image dataFrame;
    private Image cityWu;
    private Image cityWei;
    private Image cityShu;
    private Image cityBlank;
    private Image cityWhite;
    private Image cityRed;
    private Image fontImage;
    /**
     * While true, render draws only the intro text; render itself clears it once the text has
     * scrolled off the top.
     */
    public boolean scrollingIntro = true;
    private String introText = null;
    private String[] introLines;
    private int lineCount;
    /**
     * Top y of the first intro line. It starts at 321, one pixel below the 320-pixel screen, and
     * falls by 3 each frame.
     */
    private int scrollY;
    /**
     * Total height of the wrapped text block, used to tell when its bottom edge has passed y 6.
     */
    private int scrollHeight;
    /**
     * Rows 0–9 get the Wu marker, 10–31 Wei, 32–39 Shu and 40–69 the blank/red neutral marker. The
     * row index also selects the label in GlyphTable.placeFontCoords, so rows must not be reordered.
     */
    private int[][] cityPositions = {
            {290, 246},
            {250, 284},
            {223, 326},
            {384, 216},
            {417, 195},
            {335, 251},
            {303, 282},
            {309, 319},
            {356, 296},
            {72, 329},
            {344, 33},
            {257, 18},
            {200, 43},
            {313, 56},
            {274, 83},
            {229, 105},
            {372, 104},
            {327, 110},
            {289, 130},
            {187, 157},
            {146, 135},
            {122, 164},
            {110, 91},
            {48, 90},
            {349, 152},
            {268, 152},
            {313, 172},
            {288, 200},
            {230, 175},
            {202, 190},
            {242, 215},
            {340, 196},
            {133, 198},
            {210, 272},
            {162, 284},
            {71, 135},
            {73, 180},
            {62, 229},
            {128, 242},
            {103, 285},
            {392, 13},
            {3, 49},
            {394, 168},
            {166, 325},
            {397, 249},
            {11, 137},
            {36, 287},
            {10, 331},
            {431, 318},
            {425, 16},
            {266, 347},
            {298, 33},
            {306, 82},
            {264, 106},
            {189, 95},
            {326, 140},
            {369, 146},
            {250, 124},
            {165, 196},
            {210, 237},
            {156, 254},
            {269, 229},
            {360, 209},
            {230, 147},
            {76, 87},
            {113, 123},
            {37, 141},
            {97, 148},
            {101, 187},
            {95, 237}
    };
    /**
     * Flipped on every map frame, so the selected faction's white backing and the neutral red
     * markers appear only on alternate frames and blink.
     */
    private boolean highlightOn = true;
    /**
     * Counts finished loading steps from 0 to 10; loadNextAsset does nothing more once it reaches
     * 10.
     */
    public int loadStep = 0;

    public final void render(Graphics g) {
        if (scrollingIntro) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(10, 10, 220, 300);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < lineCount; i++) {
                // Centred on x 120. Lines are spaced lineHeight + 2
                // apart.
                g.drawString(introLines[i], 120, scrollY + i * (GlyphTable.lineHeight + 2), Graphics.HCENTER | Graphics.TOP);
            }
            // Tested after drawing, so the frame on which it passes still shows the text. If
            // lineHeight were 12 with 10 lines, scrollHeight would be 138 and the intro would end
            // once scrollY reached -132 or less.
            if (scrollY + scrollHeight <= 6) {
                scrollingIntro = false;
            }
            scrollY -= 3;
            return;
        }

        g.drawImage(GameUi.getBaseImage(), 0, 0, 0);
        // Limits drawing to the 172 by 188 map window that starts at x 66, so tiles and markers
        // outside it are cut off.
        g.setClip(66, 0, 172, 188);
        // The map is eight tiles in two rows, with the second row 185 pixels lower; each tile is
        // placed relative to offsetX and offsetY.
        g.drawImage(GameUi.map1Tile1, offsetX + 0, offsetY + 0, 0);
        g.drawImage(GameUi.map1Tile2, offsetX + 117, offsetY + 0, 0);
        g.drawImage(GameUi.map1Tile3, offsetX + 231, offsetY + 0, 0);
        g.drawImage(GameUi.map1Tile4, offsetX + 348, offsetY + 0, 0);
        g.drawImage(GameUi.map2Tile1, offsetX + 0, offsetY + 185, 0);
        g.drawImage(GameUi.map2Tile2, offsetX + 117, offsetY + 185, 0);
        g.drawImage(GameUi.map2Tile3, offsetX + 231, offsetY + 185, 0);
        g.drawImage(GameUi.map2Tile4, offsetX + 348, offsetY + 185, 0);
        int i;
        // On a highlight frame, the selected faction's cities get the white image drawn first,
        // under their marker, while the other two factions get plain markers. Every marker sits
        // one pixel up and left of its table point.
        if (highlightOn) {
            switch (selectedFaction) {
                case 1:
                    for (i = 0; i < 10; i++) {
                        g.drawImage(cityWhite, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                        g.drawImage(cityWu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 10; i < 32; i++) {
                        g.drawImage(cityWei, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 32; i < 40; i++) {
                        g.drawImage(cityShu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    break;
                case 2:
                    for (i = 10; i < 32; i++) {
                        g.drawImage(cityWhite, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                        g.drawImage(cityWei, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 0; i < 10; i++) {
                        g.drawImage(cityWu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 32; i < 40; i++) {
                        g.drawImage(cityShu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    break;
                case 3:
                    for (i = 32; i < 40; i++) {
                        g.drawImage(cityWhite, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                        g.drawImage(cityShu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 0; i < 10; i++) {
                        g.drawImage(cityWu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    for (i = 10; i < 32; i++) {
                        g.drawImage(cityWei, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
                    }
                    break;
            }
            highlightOn = false;
        } else {
            for (i = 0; i < 10; i++) {
                g.drawImage(cityWu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
            }
            for (i = 10; i < 32; i++) {
                g.drawImage(cityWei, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
            }
            for (i = 32; i < 40; i++) {
                g.drawImage(cityShu, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
            }
            highlightOn = true;
        }

        // highlightOn has already flipped, so red appears on the same frame as the faction
        // highlight.
        for (i = 40; i < 70; i++) {
            if (!highlightOn) {
                g.drawImage(cityRed, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
            }
            g.drawImage(cityBlank, cityPositions[i][0] + offsetX - 1, cityPositions[i][1] + offsetY - 1, 0);
        }

        // Each label is cut from the place-name sheet through a 23 by 11 clip, with the sheet
        // shifted by placeFontCoords[i] so the right glyphs fall inside it. Row 50 is drawn 8
        // pixels above its point and every other row 18 below, but the visibility test uses the y
        // - 8 position for all rows. With the faction 1 offsets (-222, -182), row 0 at (290, 246)
        // gives x 66 and y 56, which pass the 66..215 and 0..148 test, so its clip sits at (66,
        // 82).
        for (i = 0; i < 70; i++) {
            if (i == 50) {
                if (cityPositions[i][0] - 2 + offsetX >= 66 && cityPositions[i][0] - 2 + offsetX <= 215
                        && cityPositions[i][1] - 8 + offsetY >= 0 && cityPositions[i][1] - 8 + offsetY <= 148) {
                    g.setClip(cityPositions[i][0] - 2 + offsetX, cityPositions[i][1] - 8 + offsetY, 23, 11);
                    g.drawImage(fontImage,
                            cityPositions[i][0] - 2 - GlyphTable.placeFontCoords[i][0] + offsetX,
                            cityPositions[i][1] - 8 - GlyphTable.placeFontCoords[i][1] + offsetY, 0);
                }
            } else if (cityPositions[i][0] - 2 + offsetX >= 66 && cityPositions[i][0] - 2 + offsetX <= 215
                    && cityPositions[i][1] - 8 + offsetY >= 0 && cityPositions[i][1] - 8 + offsetY <= 148) {
                g.setClip(cityPositions[i][0] - 2 + offsetX, cityPositions[i][1] + 18 + offsetY, 23, 11);
                g.drawImage(fontImage,
                        cityPositions[i][0] - 2 - GlyphTable.placeFontCoords[i][0] + offsetX,
                        cityPositions[i][1] + 18 - GlyphTable.placeFontCoords[i][1] + offsetY, 0);
            }
        }

        // The clip from the last label is still active, so it is widened back to the whole screen
        // before the frame art is drawn.
        g.setClip(0, 0, 240, 320);
        g.drawImage(titleImage, 0, 0, 0);
        g.drawImage(mapFrameLeft, 66, 0, 0);
        g.drawImage(mapFrameRight, 154, 0, 0);
        GameUi.drawImageBox(g, frameImage, 0, 35);
        g.drawImage(dataFrame, 61, 249, 0);
        g.setColor(0);
        // Blacks out the inside of the data frame, inset 3 pixels on the left and 4 on the other
        // sides, giving a plain background for the figures drawn next.
        g.fillRect(64, 253, dataFrame.getWidth() - 7, dataFrame.getHeight() - 8);
        g.drawImage(GameUi.sunQuanName, 20, 55, 0);
        g.drawImage(GameUi.caoCaoName, 20, 95, 0);
        g.drawImage(GameUi.liuBeiName, 20, 135, 0);
        g.setClip(0, 0, 240, 320);
        switch (selectedFaction) {
            case 1:
                g.drawImage(GameUi.sunQuan, 0, 249, 0);
                drawStats(g, 10, 255000, 38380, 51, 2106500, 60);
                break;
            case 2:
                g.drawImage(GameUi.caoCao, 0, 249, 0);
                drawStats(g, 22, 475000, 82420, 95, 4355000, 60);
                break;
            case 3:
                g.drawImage(GameUi.liuBei, 0, 249, 0);
                drawStats(g, 8, 360000, 33300, 72, 1844500, 60);
                break;
        }

        // The arrow y is 55, 95 or 135 for factions 1 to 3, matching the y of the three name
        // images drawn above.
        GameUi.drawArrowFrame(g, 50, 55 + (selectedFaction - 1) * 40);
        GameUi.drawMarqueeText(g, GlyphTable.font);
    }

    /**
     * Each label is cut from the font sheet by a 47 by 11 clip. Drawing the sheet at y 194 under a
     * clip at y 260 shows sheet rows 66 to 76, and the same pattern picks the other five labels.
     * The figures are not drawn in parameter order: the right column shows weaponSupply, then
     * commanders, then population.
     */
    private static void drawStats(Graphics g, int gold, int soldiers, int grain, int commanders, int population, int weaponSupply) {
        Image labels = GameUi.getFontImage();
        g.setClip(70, 260, 47, 11);
        g.drawImage(labels, 70, 194, 0);
        g.setClip(70, 280, 47, 11);
        g.drawImage(labels, 70, 115, 0);
        g.setClip(70, 300, 47, 11);
        g.drawImage(labels, 70, 168, 0);
        g.setClip(150, 260, 47, 11);
        g.drawImage(labels, 150, 139, 0);
        g.setClip(150, 280, 47, 11);
        g.drawImage(labels, 150, 137, 0);
        g.setClip(150, 300, 47, 11);
        g.drawImage(labels, 150, 146, 0);
        GameUi.drawNumber(g, GameUi.number, gold, 116, 262);
        GameUi.drawNumber(g, GameUi.number, soldiers, 140, 282);
        GameUi.drawNumber(g, GameUi.number, grain, 134, 302);
        GameUi.drawNumber(g, GameUi.number, weaponSupply, 196, 262);
        GameUi.drawNumber(g, GameUi.number, commanders, 196, 282);
        GameUi.drawNumber(g, GameUi.number, population, 226, 302);
    }

    public final void switchFaction(int keyCode) {
        // Code 6 steps back and code 7 steps forward, wrapping between 1 and 3; any other code
        // keeps the faction but still resets the offsets below.
        if (keyCode == 6) {
            selectedFaction--;
            if (selectedFaction == 0) {
                selectedFaction = 3;
            }
        } else if (keyCode == 7) {
            selectedFaction++;
            if (selectedFaction == 4) {
                selectedFaction = 1;
            }
        }
        // Each preset pair lies inside the clamps that handleKey applies.
        switch (selectedFaction) {
            case 1:
                offsetX = -222;
                offsetY = -182;
                break;
            case 2:
                offsetX = -120;
                offsetY = -50;
                break;
            case 3:
                offsetX = 46;
                offsetY = -125;
                break;
        }
    }

    public final void handleKey(int keyCode) {
        // Each key moves the map 10 pixels and then clamps, keeping offsetY within -185..0 and
        // offsetX within -222..66. From the faction 1 start (-222, -182), code 108 gives -192,
        // which is clamped to -185.
        switch (keyCode) {
            case 102:
                offsetY += 10;
                if (offsetY >= 0) {
                    offsetY = 0;
                }
                break;
            case 104:
                offsetX += 10;
                if (offsetX >= 66) {
                    offsetX = 66;
                }
                break;
            case 106:
                offsetX -= 10;
                if (offsetX <= -222) {
                    offsetX = -222;
                }
                break;
            case 108:
                offsetY -= 10;
                if (offsetY <= -185) {
                    offsetY = -185;
                }
                break;
        }
    }

    public final void loadNextAsset() {
        // A failed load is caught and printed before loadStep is advanced, so the next call
        // retries the same step.
        try {
            switch (loadStep) {
                case 0:
                    titleImage = Image.createImage("/SelectKing_Title.png");
                    frameImage = Image.createImage("/SelectKing_Frame.png");
                    loadStep = 1;
                    break;
                case 1:
                    mapFrameLeft = Image.createImage("/SK_Map_Frame_Left.png");
                    mapFrameRight = Image.createImage("/SK_Map_Frame_Right.png");
                    loadStep = 2;
                    break;
                case 2:
                    dataFrame = Image.createImage("/Data_Frame.png");
                    cityWu = Image.createImage("/map/SunQuanCity.png");
                    loadStep = 3;
                    break;
                case 3:
                    cityWei = Image.createImage("/map/CaoCaoCity.png");
                    loadStep = 4;
                    break;
                case 4:
                    cityShu = Image.createImage("/map/LiuBeiCity.png");
                    loadStep = 5;
                    break;
                case 5:
                    cityBlank = Image.createImage("/map/BlankCity.png");
                    cityWhite = Image.createImage("/map/Citywhite.png");
                    cityRed = Image.createImage("/map/CityRed.png");
                    loadStep = 6;
                    break;
                case 6:
                    fontImage = Image.createImage("/font/Place_Font.png");
                    loadStep = 7;
                    break;
                case 7:
                    // Resets the choice to 1; offsetX and offsetY are not touched here.
                    selectedFaction = 1;
                    introText = "背景介紹\n在赤壁之戰後，劉備取得了荊州，並聽從軍師諸葛亮的建議進攻益州。在劉備取得了益州後，三國鼎立的局面正式形成。當時情勢大體是：北方為曹操盤踞，勢力最強；劉備則占據益州與荊州；孫權則控製長江下遊一帶。後來曹操的兒子曹丕與劉備、孫權均稱帝，史學家稱為魏、蜀、吳三國鼎立。";
                    // Wraps the intro to 220 pixels, the width of the intro clip in render.
                    introLines = GameUi.wrapText(introText, GlyphTable.font, 220);
                    lineCount = introLines.length;
                    scrollY = 321;
                    // Each line is lineHeight tall with a 2-pixel gap between lines, matching the
                    // spacing render uses, so n lines take lineHeight * n + 2 * (n - 1) pixels.
                    scrollHeight = GlyphTable.lineHeight * lineCount + 2 * (lineCount - 1);
                    GameUi.setMarqueeText(10, 198, "上下鍵選擇，中間鍵確認。 2 ，4 ，6 ，8鍵滾動地圖。 ");
                    loadStep = 8;
                    break;
                case 8:
                    // Steps 8 and 9 fill the GameUi tiles that render's map branch draws.
                    GameUi.loadMap1Images();
                    loadStep = 9;
                    break;
                case 9:
                    GameUi.loadMap2Images();
                    loadStep = 10;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseImages() {
        // Clears the images set by loadNextAsset steps 0 to 6, and also cityPositions, which no
        // loading step rebuilds, so this instance cannot render the map again afterwards. The gc
        // call only requests a collection.
        titleImage = null;
        frameImage = null;
        dataFrame = null;
        mapFrameLeft = null;
        mapFrameRight = null;
        cityWu = null;
        cityWei = null;
        cityShu = null;
        cityBlank = null;
        cityWhite = null;
        cityRed = null;
        cityPositions = null;
        GameUi.clearMapImages();
        Runtime.getRuntime().gc();
    }
}
