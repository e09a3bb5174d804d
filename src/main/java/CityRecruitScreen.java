/*
 * Runs the recruitment screen in four states: pick one of the player's cities on a scrolling map,
 * pick one of that city's generals, then adjust the general's troop type and troop count. The
 * caller invokes load repeatedly, one resource group per call, until loadStep reaches 10. After
 * that, paint redraws the map, lists, cursors and stat panels each frame, and release drops
 * everything. The key handlers change shared cursor, scroll and state fields that the next paint
 * reads. When a blink marker's count reaches 7 during paint, the screen moves from state 1 to 2 or
 * from 2 to 3. Edited values are written back through GeneralCatalog setters.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 城市征兵界面（加载/绘制/卸载/输入）。
 */
public final class CityRecruitScreen {

    private Image zhengBeiImage;               // 征招文字
    private Image cityPickTitle;               // 选择城镇文字
    private Image generalPickTitle;            // 选择武将文字
    private Image adjustTitle;                 // 调整标题文字
    private Image frameLeft;                   // 边框左
    private Image frameRight;                  // 边框右
    private Image arrowImage;                  // 箭头
    private Image placeFont;                   // 地点文字字库
    private Image generalNameFont;             // 将官姓名字库
    private Image neiZhengFont;                // 内政体力金钱字库
    private Image numberFont;                  // 数字字库
    private Image troopTypeImage;              // 兵种类型图片
    private Image infoFont;                    // 武将信息字库
    /**
     * Map scroll offset added to every map tile, icon, label and cursor coordinate. scrollMap and
     * centerOnCity keep offsetX within -222..66 and offsetY within -185..0.
     */
    private int offsetX;                       // 地图偏移X坐标
    private int offsetY;                       // 地图偏移Y坐标
    private Image cursorImage;                 // 光标图片
    private Image sunQuanCityImage;            // 孙权城镇图片
    private Image caoCaoCityImage;             // 曹操城镇图片
    private Image liuBeiCityImage;             // 刘备城镇图片
    private Image blankCityImage;              // 空白城镇图片

    // 地图上70个城镇的坐标
    private int[][] cityPositions = {
        {290, 246}, {250, 284}, {223, 326}, {384, 216}, {417, 195},
        {335, 251}, {303, 282}, {309, 319}, {356, 296}, {72, 329},
        {344, 33}, {257, 18}, {200, 43}, {313, 56}, {274, 83},
        {229, 105}, {372, 104}, {327, 110}, {289, 130}, {187, 157},
        {146, 135}, {122, 164}, {110, 91}, {48, 90}, {349, 152},
        {268, 152}, {313, 172}, {288, 200}, {230, 175}, {202, 190},
        {242, 215}, {340, 196}, {133, 198}, {210, 272}, {162, 284},
        {71, 135}, {73, 180}, {62, 229}, {128, 242}, {103, 285},
        {392, 13}, {3, 49}, {394, 168}, {166, 325}, {397, 249},
        {11, 137}, {36, 287}, {10, 331}, {431, 318}, {425, 16},
        {266, 347}, {298, 33}, {306, 82}, {264, 106}, {189, 95},
        {326, 140}, {369, 146}, {250, 124}, {165, 196}, {210, 237},
        {156, 254}, {269, 229}, {360, 209}, {230, 147}, {76, 87},
        {113, 123}, {37, 141}, {97, 148}, {101, 187}, {95, 237}
    };

    private CityInfo cityData = new CityInfo(); // 城镇信息数据
    /**
     * City ids as numeric strings, 1-based, so each use subtracts 1 before indexing cityPositions
     * or placeFontCoords. Filled by centerOnCity during loading and again on every state-1 paint.
     */
    private String[] cityIds;               // 玩家城镇序号数组
    private GeneralCatalog generalStore = new GeneralCatalog();        // 武将信息数据
    /**
     * Unlocked generals of the selected city, taken from GeneralCatalog.getUnlockedIdsByGroup. It
     * is rebuilt on every state-1 key press, and built lazily in paint when still null.
     */
    private String[] generalList;              // 当前城镇的武将序号数组
    /**
     * cityCursor is a 1-based index into cityIds. cityRow is the 1-based screen row, from 1 to
     * 7.
     */
    private int cityCursor = 1;                // 城镇光标序号
    /**
     * 1-based index into generalList; handleKeyPress keeps it equal to generalScrollStart +
     * generalRow.
     */
    private int generalCursor = 1;             // 筛选出来的武将序号
    /**
     * The start and end values form the half-open window of at most 7 entries that paint lists.
     * With fewer than 7 entries, paint lowers the end to the list length.
     */
    private int cityScrollStart = 0;           // 城镇列表当前屏显示的开始序号
    private int cityScrollEnd = 7;             // 城镇列表当前屏显示的结束序号
    private int generalScrollStart = 0;        // 武将列表当前屏显示的开始序号
    private int generalScrollEnd = 7;          // 武将列表当前屏显示的结束序号
    /**
     * Counts paints while the troop type is being edited. The arrows show on even counts, so they
     * flash during editing and show steadily once handleSelect resets the count to 0.
     */
    private int troopEditTick = 0;             // 兵种编辑计数器
    private int countEditTick = 0;             // 带兵数编辑计数器
    private boolean troopEditing = false;      // 兵种是否正在被编辑
    private boolean countEditing = false;      // 带兵数是否正在被编辑
    /**
     * Blink marker for the city list: handleSelect sets blinking, paint draws it and reads
     * blinkCount, and every input handler returns early while it blinks.
     */
    private GameUi cityMenu = new GameUi();        // 城镇选择闪烁标记
    private GameUi generalMenu = new GameUi();         // 武将选择闪烁标记
    /**
     * During editing this cycles from 0 up to the general's getTroopLimit divided by 5000.
     */
    private int troopCount = 0;                // 带兵数量
    /**
     * All three input handlers branch on this value. States 3 and 4 share one panel and differ
     * only in which row the arrow marks and which value can be edited.
     */
    private int screenState = 1;               // 1 - 选择城镇画面
                                               // 2 - 选择武将画面
                                               // 3 - 调整画面
                                               // 4 - 带兵数画面
    private int cityRow = 1;                   // 屏幕第几行的城镇光标
    private int generalRow = 1;                // 屏幕第几行的将官光标

    /**
     * Package-visible so the caller can follow progress. Values 0 to 9 select the next resource
     * group, and 10 means loading is done, after which load does nothing.
     */
    int loadStep = 0;                          // 加载步骤计数器
    /**
     * Toggled on every paint; the city cursor is drawn only on the paint that turns it on, so it
     * shows on alternate frames.
     */
    private boolean cursorBlinkOn;             // 光标闪烁开关
    /**
     * Only row 0 is used, holding the map coordinate of the selected city as set by centerOnCity.
     */
    private int[][] selectedCityPos = new int[2][2]; // 当前城镇在地图上的坐标
    /**
     * Troop type for the adjust panel. Editing cycles it through 1 to 7, and paint uses it to
     * choose a 10-pixel row of troopTypeImage.
     */
    private int troopLevel = 1;                // 兵种序号


    // ----------------------------------------------------------------
    // 方法：加载 - 分步加载资源
    // ----------------------------------------------------------------
    final void load() {
        // Each call loads one group and advances loadStep by one, so loading is spread over ten
        // calls. If createImage throws, loadStep is left unchanged and the same step runs again on
        // the next call.
        try {
            switch (loadStep) {
                case 0:
                    frameLeft = Image.createImage("/SK_Map_Frame_Left.png");      // 加载画面边框左侧
                    frameRight = Image.createImage("/SK_Map_Frame_Right.png");     // 加载画面边框右侧
                    cityPickTitle = Image.createImage("/XuanZeChengShi.png"); // 加载选择城镇文字
                    generalPickTitle = Image.createImage("/XuanZeWuJiang.png");    // 加载选择武将文字
                    loadStep = 1;
                    break;

                case 1:
                    generalNameFont = Image.createImage("/font/WuJiangNameFont.png");     // 加载武将姓名字库
                    loadStep = 2;
                    break;

                case 2:
                    neiZhengFont = Image.createImage("/font/NeiZhengFont.png");     // 加载内政体力金钱字库
                    loadStep = 3;
                    break;

                case 3:
                    infoFont = Image.createImage("/font/WJInfo_Font.png");     // 加载武将信息字库
                    loadStep = 4;
                    break;

                case 4:
                    placeFont = Image.createImage("/font/Place_Font.png");    // 加载地点文字字库
                    loadStep = 5;
                    break;

                case 5:
                    adjustTitle = Image.createImage("/TiaoZheng.png");   // 加载调整文字
                    troopTypeImage = Image.createImage("/font/BingZhong.png");       // 加载兵种字库
                    zhengBeiImage = Image.createImage("/ZhengBei.png");   // 加载征招文字
                    arrowImage = Image.createImage("/JianTou.png");    // 加载箭头
                    loadStep = 6;
                    break;

                case 6:
                    numberFont = Image.createImage("/font/Number.png");
                    sunQuanCityImage = Image.createImage("/map/SunQuanCity.png");
                    caoCaoCityImage = Image.createImage("/map/CaoCaoCity.png");
                    liuBeiCityImage = Image.createImage("/map/LiuBeiCity.png");
                    blankCityImage = Image.createImage("/map/BlankCity.png");
                    cursorImage = Image.createImage("/map/Citywhite.png");      // 加载光标图片
                    loadStep = 7;
                    break;

                case 7:
                    // Map tiles live in static GameUi fields; paint reads them from there and
                    // release clears them through GameUi.clearMapImages.
                    GameUi.loadMap1Images();    // 加载地图1图片
                    loadStep = 8;
                    break;

                case 8:
                    GameUi.loadMap2Images();    // 加载地图2图片
                    loadStep = 9;
                    break;

                case 9:
                    // Runs last because it fills cityIds and selectedCityPos, which every later
                    // paint and key press reads.
                    centerOnCity();  // 地图定位到当前城镇
                    // Runs once, when loading finishes; moving loadStep to 10 keeps this step from
                    // repeating.
                    GameScreen.slotCount--;
                    loadStep = 10;
                    return;
            }

            // Reached once loadStep is 10, since no case matches.
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    // ----------------------------------------------------------------
    // 方法：卸载 - 释放资源
    // ----------------------------------------------------------------
    public final void release() {
        // After this the menus, catalogs and position array are null, so paint and the key
        // handlers must not run on this instance again.
        frameLeft = null;               // 释放画面边框左侧
        frameRight = null;              // 释放画面边框右侧
        cityPickTitle = null;          // 释放选择城镇文字
        generalPickTitle = null;         // 释放选择武将文字
        neiZhengFont = null;          // 释放内政体力金钱字库
        generalNameFont = null;          // 释放将官姓名字库
        infoFont = null;          // 释放武将信息字库
        placeFont = null;               // 释放地点文字字库
        troopTypeImage = null;          // 释放兵种字库
        adjustTitle = null;          // 释放调整文字
        zhengBeiImage = null;         // 释放征招文字
        arrowImage = null;           // 释放箭头
        numberFont = null;             // 释放数字字库
        cursorImage = null;     // 释放光标图片
        cityMenu = null;               // 销毁城镇选择闪烁标记
        generalMenu = null;               // 销毁武将选择闪烁标记
        cityData = null;              // 销毁城镇信息数据
        generalStore = null;            // 销毁武将信息数据
        cityIds = null;               // 销毁城镇序号数组
        generalList = null;  // 销毁武将序号数组
        selectedCityPos = null;
        sunQuanCityImage = null;
        caoCaoCityImage = null;
        liuBeiCityImage = null;
        blankCityImage = null;
        GameUi.clearMapImages();          // 释放地图图片
        // Asks the VM to collect garbage so the dropped images can be reclaimed.
        Runtime.getRuntime().gc();          // 回收内存
    }


    // ----------------------------------------------------------------
    // 方法：绘制 - 画内容
    // ----------------------------------------------------------------
    public final void paint(Graphics g) {

        // 画背景
        g.drawImage(GameUi.getBaseImage(), 0, 0, 0);

        // 画地图
        int x = offsetX;
        int y = offsetY;

        // 画地图第1部份
        int clipW = 154 + 18;
        // The map shows through a 172 by 188 window starting at x 66. Each map image is placed at
        // its fixed position plus the scroll offset.
        int clipH = 184 + 4;
        g.setClip(66, 0, clipW, clipH);

        // Top row of four tiles at x 0, 117, 231 and 348; the second row uses the same x
        // positions, 185 pixels lower.
        g.drawImage(GameUi.map1Tile1, 0 + x, 0 + y, 0);
        g.drawImage(GameUi.map1Tile2, 117 + x, 0 + y, 0);
        g.drawImage(GameUi.map1Tile3, 231 + x, 0 + y, 0);
        g.drawImage(GameUi.map1Tile4, 348 + x, 0 + y, 0);

        // 画地图第2部份
        g.drawImage(GameUi.map2Tile1, 0 + x, 148 + 37 + y, 0);
        g.drawImage(GameUi.map2Tile2, 117 + x, 148 + 37 + y, 0);
        g.drawImage(GameUi.map2Tile3, 231 + x, 148 + 37 + y, 0);
        g.drawImage(GameUi.map2Tile4, 348 + x, 148 + 37 + y, 0);

        // 画城镇 - 根据城镇所属势力画城镇图标
        for (int i = 0; i < CityInfo.cityRecords.size(); i++) {
            // Record i is drawn at cityPositions[i], so CityInfo.cityRecords must keep the same
            // order and hold at most 70 entries. Column 2 names the owner: an owner of "0" draws
            // the blank icon, and any value not tested here draws nothing.
            String[] cityData = (String[]) CityInfo.cityRecords.elementAt(i);
            if (cityData[2].equals("孫權"))
                g.drawImage(sunQuanCityImage, cityPositions[i][0] + x, cityPositions[i][1] + y, 0);
            else if (cityData[2].equals("曹操"))
                g.drawImage(caoCaoCityImage, cityPositions[i][0] + x, cityPositions[i][1] + y, 0);
            else if (cityData[2].equals("劉備"))
                g.drawImage(liuBeiCityImage, cityPositions[i][0] + x, cityPositions[i][1] + y, 0);
            else if (cityData[2].equals("0"))
                g.drawImage(blankCityImage, cityPositions[i][0] + x, cityPositions[i][1] + y, 0);
        }

        // 画地点
        for (int i = 0; i < 70; i++) {
            // Label 50 is drawn 8 pixels above its icon and every other label 18 pixels below. The
            // visibility test uses the above-icon position for all of them, keeping labels whose x
            // lands in 66..221 and y in 0..148 after scrolling.
            if (i == 50) {
                if ((cityPositions[i][0] - 2) + x >= 66 && (cityPositions[i][0] - 2) + x <= 221
                        && (cityPositions[i][1] - 8) + y >= 0 && (cityPositions[i][1] - 8) + y <= 148) {
                    // A 23 by 11 clip cuts one name out of placeFont: the sheet is shifted left
                    // and up by that name's placeFontCoords, so only its glyph falls inside the
                    // clip.
                    g.setClip((cityPositions[i][0] - 2) + x, (cityPositions[i][1] - 8) + y, 23, 11);
                    g.drawImage(placeFont, (cityPositions[i][0] - 2) - GlyphTable.placeFontCoords[i][0] + x, (cityPositions[i][1] - 8) - GlyphTable.placeFontCoords[i][1] + y, 0);
                }
            } else {
                if ((cityPositions[i][0] - 2) + x >= 66 && (cityPositions[i][0] - 2) + x <= 221
                        && (cityPositions[i][1] - 8) + y >= 0 && (cityPositions[i][1] - 8) + y <= 148) {
                    g.setClip((cityPositions[i][0] - 2) + x, (cityPositions[i][1] + 18) + y, 23, 11);    // y+18
                    g.drawImage(placeFont, (cityPositions[i][0] - 2) - GlyphTable.placeFontCoords[i][0] + x, (cityPositions[i][1] + 18) - GlyphTable.placeFontCoords[i][1] + y, 0);
                }
            }
        }

        g.setClip(0, 0, 240, 320);

        // 画光标 - 当前城镇的闪烁标记
        g.setClip(66, 0, clipW, clipH);
        if (cursorBlinkOn == false) {
            cursorBlinkOn = true;
            // The cursor point is the city's map coordinate plus the current scroll, so it moves
            // with scrollMap as well.
            g.drawImage(cursorImage, selectedCityPos[0][0] + offsetX, selectedCityPos[0][1] + offsetY, 0);
        } else
            cursorBlinkOn = false;

        g.setClip(0, 0, 240, 320);

        // 画地图上的边框
        g.drawImage(frameLeft, 66, 0, 0);
        g.drawImage(frameRight, 154, 0, 0);

        // 画"征招"文字
        g.drawImage(zhengBeiImage, 0, 0, 0);

        // 画地图左侧显示框
        GameUi.drawFramedGrid(g, 2, 46, 7, 3);

        // 画地图下方人物资料框
        GameUi.drawFramedGrid(g, 1, 258, 3, 12);

        // This first switch draws the panel content for the current state.
        switch (screenState) {
            case 1:
                // 画"选择城市"文字
                g.drawImage(cityPickTitle, 0, 24, 0);
                // cityIds is refreshed from CityInfo on every paint of this screen.
                cityIds = CityInfo.getPlayerCityIds();

                // 画文字地点 - 根据指定城镇序号遍历地点数组取得文字
                if (CityInfo.getPlayerCityIds().length < 7)
                    cityScrollEnd = CityInfo.getPlayerCityIds().length;

                // Rows start at y 52 and step down 20 pixels each. For example, with a window
                // start of 2, cityIds[2] is drawn at y 52 and cityIds[3] at y 72.
                int textY = 52;
                for (int i = cityScrollStart; i < cityScrollEnd; i++) {
                    // Ids are 1-based, so city id 5 reads placeFontCoords[4].
                    int glyphX = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[i]) - 1][0];
                    int glyphY = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[i]) - 1][1];
                    g.setClip(20, textY, 23, 11);
                    g.drawImage(placeFont, 20 - glyphX, textY - glyphY, 0);
                    textY += 20;
                }

                g.setClip(0, 0, 240, 320);

                // 文字跑马灯出现
                GameUi.setMarqueeText(10, 205, "上下鍵選擇，中間鍵、5鍵、右鍵、右功能鍵確認。2 ，4 ，6 ，8鍵滾動地圖。");

                // 画武将头像
                generalStore.drawPortrait(g, 0, 5, 264, 0);
                break;

            case 2:
                // 画"选择武将"文字
                g.drawImage(generalPickTitle, 0, 24, 0);

                // Counts the selected city's unlocked generals; this count sizes the lazy list
                // build and caps the scroll window.
                int generalCount = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])).length;

                // 创建过滤后的字串组
                if (generalList == null) {
                    // The copy takes as many entries as getUnlockedIdsByGroup reports.
                    generalList = new String[generalCount];
                    System.arraycopy(GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])), 0, generalList, 0, generalCount);
                    // When the list is built here, the panel values come from the cursor general,
                    // with troopLevel set to one less than the parsed getSkillB value.
                    int troopType = Integer.parseInt(GeneralCatalog.getSkillB(Integer.parseInt(generalList[generalCursor - 1])));
                    troopLevel = troopType - 1;
                    troopCount = GeneralCatalog.getTroopCount(Integer.parseInt(generalList[generalCursor - 1]));
                }

                // 画武将姓名 - 根据武将序号取得姓名字库偏移
                if (generalCount < 7)
                    generalScrollEnd = generalCount;

                // Names use the same 20-pixel row layout as the city list. Each name is cut from
                // generalNameFont by a 46 by 11 clip, with the sheet shifted up by that general's
                // table offset.
                int generalTextY = 52;
                for (int i = generalScrollStart; i < generalScrollEnd; i++) {
                    int nameOffsetY = GlyphTable.generalNameFontIndexTable[Integer.parseInt(generalList[i]) - 1];
                    g.setClip(10, generalTextY, 46, 11);
                    g.drawImage(generalNameFont, 10, generalTextY - nameOffsetY, 0);
                    generalTextY += 20;
                }

                g.setClip(0, 0, 240, 320);

                // 文字跑马灯出现
                GameUi.setMarqueeText(10, 210, "上下鍵選擇，中間鍵、5鍵、右鍵、右功能鍵確認。左鍵返回選擇城市。");

                // 画武将头像
                int generalId = Integer.parseInt(generalList[generalCursor - 1]);
                // States 1, 3 and 4 pass id 0 to drawPortrait; only the general list shows the
                // cursor general's portrait.
                generalStore.drawPortrait(g, generalId, 5, 264, 0);
                break;

            case 3:
            case 4:
                // 画"调整"文字
                g.drawImage(adjustTitle, 0, 24, 0);

                // 16777215 is 0xFFFFFF, white, used for the two drawString labels.
                g.setColor(16777215);
                // 画兵种文字
                g.drawString("兵種", 9, 47, 0);

                // 画兵种箭头
                if (troopEditing) troopEditTick++;
                if (troopEditTick % 2 == 0)
                    for (int i = 0; i < 2; i++) {
                        // The clip and image x positions grow by 52 and 46 per arrow. For i 0, the
                        // clip spans x 5..10 and shows image columns 0 to 5. For i 1, the clip
                        // spans 57..62 over an image drawn at 51, showing columns 6 to 11, so each
                        // side shows a different part of arrowImage.
                        g.setClip(5 + 0 + (i * 52), 72, 6, 10);
                        g.drawImage(arrowImage, 5 + 0 + (i * 46), 72, 0);
                    }

                // 画兵种IMAGE
                g.setClip(17, 72, 34, 10);
                // troopTypeImage stacks one 10-pixel row per type. Level 3 shifts the sheet up 20
                // pixels so that row falls into the 34 by 10 clip at y 72.
                g.drawImage(troopTypeImage, 17, 72 - ((troopLevel - 1) * 10), 0);

                g.setClip(0, 0, 240, 320);

                // 画带兵数文字
                g.drawString("帶兵數", 5, 87, 0);

                // 画带兵数箭头
                if (countEditing) countEditTick++;
                // Same flashing rule as the troop arrows, driven by countEditTick.
                if (countEditTick % 2 == 0)
                    for (int i = 0; i < 2; i++) {
                        g.setClip(5 + 0 + (i * 52), 107, 6, 10);
                        g.drawImage(arrowImage, 5 + 0 + (i * 46), 107, 0);
                    }

                g.setClip(39, 117, 60, 10);

                // 画带兵数字IMAGE
                GameUi.drawNumber(g, numberFont, troopCount, 31, 107);

                g.setClip(0, 0, 240, 320);

                // 文字跑马灯出现
                GameUi.setMarqueeText(10, 210, "中間鍵確認，左右鍵調整數值。左鍵後退，左功能鍵返回主畫面。");

                // 画武将头像
                generalStore.drawPortrait(g, 0, 5, 264, 0);
                break;
        }

        // 根据画面当前状态绘制光标的选择状态
        switch (screenState) {
            case 1:
                // The blink box sits 2 pixels above its text row and moves 20 pixels per row.
                int cityMenuY = 50 + ((cityRow - 1) * 20);
                cityMenu.drawBlink(g, 6, cityMenuY, 54, 15);

                // handleSelect starts the blinking. The state advances here once the marker's
                // count reaches 7, and handleNumericKey clears the count when stepping back.
                if (cityMenu.blinkCount == 7)
                    screenState = 2;
                break;

            case 2:
                int generalMenuY = 50 + ((generalRow - 1) * 20);
                generalMenu.drawBlink(g, 6, generalMenuY, 54, 15);

                if (generalMenu.blinkCount == 7)
                    screenState = 3;
                break;
        }

        // 画选择光标
        switch (screenState) {
            case 1:    // 选择城镇状态
                // The arrow sits beside the current row and moves 20 pixels per row, in step with
                // the text.
                GameUi.drawArrowFrame(g, 55, 53 + ((cityRow - 1) * 20));
                break;

            case 2:    // 选择武将状态
                GameUi.drawArrowFrame(g, 55, 53 + ((generalRow - 1) * 20));
                break;

            case 3:    // 调整画面状态
                // States 3 and 4 point at the troop type row and the troop count row, 40 pixels
                // apart.
                GameUi.drawArrowFrame(g, 55, 51);
                break;

            case 4:    // 带兵数状态
                GameUi.drawArrowFrame(g, 55, 91);
                break;
        }

        // 画资料
        switch (screenState) {
            // This last switch fills the lower panel: city figures in state 1, and the cursor
            // general's stats in states 2 to 4.
            case 1:
                // 画地点文字
                int glyphX = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[cityCursor - 1]) - 1][0];
                int glyphY = GlyphTable.placeFontCoords[Integer.parseInt(cityIds[cityCursor - 1]) - 1][1];
                GameUi.drawCityLabels(g, placeFont, neiZhengFont, glyphX, glyphY);

                // The general count shown here comes from getUnlockedIdsByGroup, whereas
                // handleSelect uses getUnlockedFilteredIds to decide whether the city can be
                // chosen.
                int generals = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])).length;
                int soldiers = CityInfo.getShiBingNum(Integer.parseInt(cityIds[cityCursor - 1]));
                int gold = CityInfo.getGoldNum(Integer.parseInt(cityIds[cityCursor - 1]));
                int people = CityInfo.getPeopleNum(Integer.parseInt(cityIds[cityCursor - 1]));
                GameUi.drawCityNumbers(g, numberFont, generals, soldiers, gold, people);
                break;

            case 2:
            case 3:
            case 4:
                // 创建过滤后的字串组
                int generalCount = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])).length;
                // Builds generalList if it is still null, the same way as the state-2 branch
                // above, but without touching the troop values.
                if (generalList == null) {
                    generalList = new String[generalCount];
                    System.arraycopy(GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])), 0, generalList, 0, generalCount);
                }

                // 画将官文字
                int nameOffsetY = GlyphTable.generalNameFontIndexTable[Integer.parseInt(generalList[generalCursor - 1]) - 1];
                GameUi.drawGeneralLabels(g, generalNameFont, infoFont, null, nameOffsetY);

                // 画数值界面
                int range = GeneralCatalog.getRange(Integer.parseInt(generalList[generalCursor - 1]));
                int command = GeneralCatalog.getCommand(Integer.parseInt(generalList[generalCursor - 1]));
                int warfare = GeneralCatalog.getWarfare(Integer.parseInt(generalList[generalCursor - 1]));
                int intellect = GeneralCatalog.getIntellect(Integer.parseInt(generalList[generalCursor - 1]));
                int politics = GeneralCatalog.getPolitics(Integer.parseInt(generalList[generalCursor - 1]));
                int troops = GeneralCatalog.getTroopCount(Integer.parseInt(generalList[generalCursor - 1]));
                GameUi.drawGeneralNumbers(g, numberFont, range, command, warfare, intellect, politics, troops);
                break;
        }

        // 绘制跑马灯文字
        GameUi.drawMarqueeText(g, GlyphTable.font);
    }

    // ----------------------------------------------------------------
    // 方法：滚动地图 - 根据值实现地图滚动
    // ----------------------------------------------------------------
    public final void scrollMap(int code) {

        // Codes 102 and 108 move the view vertically and 104 and 106 horizontally, 10 pixels per
        // press. Each result is clamped to the same range centerOnCity uses. Return and break
        // both end the method here.
        switch (code) {
            // Example: offsetY -5 plus 10 gives 5, which is clamped to 0.
            case 102:
                offsetY += 10;
                if (offsetY >= 0) {
                    offsetY = 0;
                    return;
                }
                break;

            case 104:
                offsetX += 10;
                if (offsetX >= 66) {
                    offsetX = 66;
                    return;
                }
                break;

            case 106:
                offsetX -= 10;
                // Example: offsetX -215 minus 10 gives -225, which is clamped to -222.
                if (offsetX <= -222) {
                    offsetX = -222;
                    return;
                }
                break;

            case 108:
                offsetY -= 10;
                if (offsetY <= -185) {
                    offsetY = -185;
                    return;
                }
                break;
        }
    }


    // ----------------------------------------------------------------
    // 方法：定位 - 根据城镇ID定位地图视角
    // ----------------------------------------------------------------
    private void centerOnCity() {
        // 取得城镇序号数组
        cityIds = CityInfo.getPlayerCityIds();
        // Reads the city under cityCursor, so the player's city list must be non-empty.
        int cityId = Integer.parseInt(cityIds[cityCursor - 1]);

        // 记录当前城镇坐标 - 供闪烁光标使用
        selectedCityPos[0][0] = cityPositions[cityId - 1][0];
        selectedCityPos[0][1] = cityPositions[cityId - 1][1];

        // 计算偏移位置 - 让城镇显示在地图中间
        int offsetX = 148 - cityPositions[cityId - 1][0];
        // Subtracting from 148 and 90 puts the city at screen point (148, 90) when no clamp
        // applies. For example, city 1 at (290, 246) gives offsets -142 and -156, both in range.
        // City 10 at (72, 329) gives 76 and -239, which are clamped to 66 and -185. The locals
        // shadow the fields, so the clamp assigns through this.
        int offsetY = 90 - cityPositions[cityId - 1][1];

        // 边界检测
        if (offsetX >= 66)
            this.offsetX = 66;
        else if (offsetX <= -222)
            this.offsetX = -222;
        else
            this.offsetX = offsetX;

        // The same -185..0 range that scrollMap keeps.
        if (offsetY > 0)
            this.offsetY = 0;
        else if (offsetY < -185)
            this.offsetY = -185;
        else
            this.offsetY = offsetY;
    }

    // ----------------------------------------------------------------
    // 方法：按键 - 处理方向键
    // ----------------------------------------------------------------
    public final void handleKeyPress(int keyCode) {
        // Input is ignored while either marker blinks, so the selection holds still until the
        // screen advances. Key code 6 moves the cursor up and 7 moves it down.
        if (cityMenu.blinking || generalMenu.blinking) return;
        switch (screenState) {
            case 1: // 选择城镇
                if (cityMenu.blinking || generalMenu.blinking) return;

                // With fewer than 7 cities the whole list fits, so row and cursor wrap together
                // between 1 and the list length.
                if (CityInfo.getPlayerCityIds().length < 7) {        // 小于7城
                    if (keyCode == 6) {
                        cityRow--;
                        if (cityRow < 1) cityRow = CityInfo.getPlayerCityIds().length; // 光标回到底部
                        cityCursor--;
                        if (cityCursor < 1) cityCursor = CityInfo.getPlayerCityIds().length;
                    } else if (keyCode == 7) {
                        cityRow++;
                        if (cityRow > CityInfo.getPlayerCityIds().length) cityRow = 1; // 光标回到顶部
                        cityCursor++;
                        if (cityCursor > CityInfo.getPlayerCityIds().length) cityCursor = 1;
                    }
                } else {        // 不少于7城
                    // With 7 or more cities, the row stays within 1..7 and the window scrolls
                    // instead, keeping cityCursor equal to cityScrollStart + cityRow. For example,
                    // with 9 cities at row 7, window 0..7 and cursor 7: key 7 gives window 1..8
                    // and cursor 8, then 2..9 and cursor 9, and one more press wraps to window
                    // 0..7, row 1, cursor 1.
                    if (keyCode == 6) {
                        cityRow--;
                        if (cityRow < 1) {
                            cityRow = 1;
                            cityScrollStart--;
                            cityScrollEnd--;
                            if (cityScrollStart < 0) {
                                // Wrapping up from the first entry shows the last full page, with
                                // the cursor on its bottom row.
                                cityScrollStart = CityInfo.getPlayerCityIds().length - 7; // 翻到最后一屏
                                cityScrollEnd = CityInfo.getPlayerCityIds().length;
                                cityRow = 7;
                            }
                        }
                        cityCursor--;
                        if (cityCursor < 1) cityCursor = CityInfo.getPlayerCityIds().length;
                    } else if (keyCode == 7) {
                        cityRow++;
                        if (cityRow > 7) {
                            cityRow = 7;
                            cityScrollStart++;
                            cityScrollEnd++;
                            if (cityScrollEnd > CityInfo.getPlayerCityIds().length) {
                                cityScrollStart = 0;
                                cityScrollEnd = 7;
                                cityRow = 1;
                            }
                        }
                        cityCursor++;
                        if (cityCursor > CityInfo.getPlayerCityIds().length) cityCursor = 1;
                    }
                }

                // 根据城镇序号创建将官数组
                int listSize = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])).length;
                // This runs after any key in state 1, not only 6 and 7, so generalList and the map
                // view follow the city under the cursor before state 2 is reached.
                generalList = new String[listSize];
                System.arraycopy(GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])), 0, generalList, 0, listSize);
                centerOnCity();
                break;

            case 2: // 选择武将
                if (cityMenu.blinking || generalMenu.blinking) return;

                // Same scrolling rules as the city list, applied to generalList with generalRow,
                // generalCursor and the general scroll window.
                int generalCount = GeneralCatalog.getUnlockedIdsByGroup(Integer.parseInt(cityIds[cityCursor - 1])).length;

                if (generalCount < 7) {        // 小于7个将官
                    if (keyCode == 6) {
                        generalRow--;
                        if (generalRow < 1) generalRow = generalCount; // 光标回到底部
                        generalCursor--;
                        if (generalCursor < 1) generalCursor = generalCount;
                    } else if (keyCode == 7) {
                        generalRow++;
                        if (generalRow > generalCount) generalRow = 1; // 光标回到顶部
                        generalCursor++;
                        if (generalCursor > generalCount) generalCursor = 1;
                    }
                } else {        // 不少于7个将官
                    if (keyCode == 6) {
                        generalRow--;
                        if (generalRow < 1) {
                            generalRow = 1;
                            generalScrollStart--;
                            generalScrollEnd--;
                            if (generalScrollStart < 0) {
                                generalScrollStart = generalCount - 7; // 翻到最后一屏
                                generalScrollEnd = generalCount;
                                generalRow = 7;
                            }
                        }
                        generalCursor--;
                        if (generalCursor < 1) generalCursor = generalCount;
                    } else if (keyCode == 7) {
                        generalRow++;
                        if (generalRow > 7) {
                            generalRow = 7;
                            generalScrollStart++;
                            generalScrollEnd++;
                            if (generalScrollEnd > generalCount) {
                                generalScrollEnd = 7;
                                generalScrollStart = 0;
                                generalRow = 1;
                            }
                        }
                        generalCursor++;
                        if (generalCursor > generalCount) generalCursor = 1;
                    }
                }

                // 根据将官序号查询兵种与带兵数
                troopLevel = Integer.parseInt(GeneralCatalog.getSkillB(Integer.parseInt(generalList[generalCursor - 1])));
                // Keeps troopLevel and troopCount in step with the cursor general, so the adjust
                // panel opens on that general's values.
                troopCount = GeneralCatalog.getTroopCount(Integer.parseInt(generalList[generalCursor - 1]));
                break;

            case 3:
                // Down from the troop type row moves to the troop count row, but not while the
                // troop type is being edited.
                if (!troopEditing && keyCode == 7) screenState = 4;
                break;

            case 4:
                // Up from the troop count row returns to the troop type row, but not while the
                // count is being edited.
                if (!countEditing && keyCode == 6) screenState = 3;
                break;
        }
    }


    /**
     * Confirm action. In state 1 it starts the city blink only when getUnlockedFilteredIds returns
     * at least one general, so a city without one cannot be chosen. In state 2 it starts the
     * general blink and loads the general's troop values.
     */
    public final void handleSelect() {
        if (cityMenu.blinking || generalMenu.blinking) return;

        switch (screenState) {
            case 1:
                if (GeneralCatalog.getUnlockedFilteredIds(Integer.parseInt(cityIds[cityCursor - 1])).length != 0)
                    cityMenu.blinking = true;
                break;

            case 2:
                generalMenu.blinking = true;
                int generalId = Integer.parseInt(generalList[generalCursor - 1]);
                troopLevel = Integer.parseInt(GeneralCatalog.getSkillB(generalId));
                troopCount = GeneralCatalog.getTroopCount(generalId);
                break;

            case 3:
                // The first press starts editing. The second stops it, resets the arrow tick so
                // the arrows show steadily, and stores troopLevel as a string through setSkillB.
                if (troopEditing) {
                    troopEditing = false;
                    troopEditTick = 0;
                    GeneralCatalog.setSkillB(Integer.parseInt(generalList[generalCursor - 1]), String.valueOf(troopLevel));
                } else
                    troopEditing = true;
                break;

            case 4:
                // Same two-press edit for the troop count, stored with setTroopCount.
                if (countEditing) {
                    countEditing = false;
                    countEditTick = 0;
                    GeneralCatalog.setTroopCount(Integer.parseInt(generalList[generalCursor - 1]), String.valueOf(troopCount));
                } else
                    countEditing = true;
                break;
        }
    }


    /**
     * Handles keys 8 and 9. While a value is being edited, they step it down and up with
     * wraparound; otherwise key 8 steps back one screen.
     */
    public final void handleNumericKey(int pressed) {
        if (cityMenu.blinking || generalMenu.blinking) return;

        if (troopEditing || countEditing) {
            switch (screenState) {
                case 3:
                    if (troopEditing) {
                        // The troop level wraps: 1 minus one gives 7, and 7 plus one gives 1.
                        if (pressed == 8) {
                            troopLevel--;
                            if (troopLevel < 1) troopLevel = 7;
                            break;
                        }
                        if (pressed == 9) {
                            troopLevel++;
                            if (troopLevel > 7) troopLevel = 1;
                        }
                    }
                    return;

                case 4:
                    if (countEditing) {
                        // The upper bound is the general's troop limit divided by 5000 with
                        // integer division. For example, a limit of 23000 gives 4, so counting
                        // down from 0 wraps to 4 and counting up from 4 wraps to 0.
                        int generalId = Integer.parseInt(generalList[generalCursor - 1]);
                        if (pressed == 8) {
                            troopCount--;
                            if (troopCount < 0)
                                troopCount = generalStore.getTroopLimit(generalId) / 5000;
                            break;
                        }
                        if (pressed == 9) {
                            troopCount++;
                            if (troopCount > generalStore.getTroopLimit(generalId) / 5000)
                                troopCount = 0;
                        }
                    }
                    break;
            }
        } else if (!cityMenu.blinking && !generalMenu.blinking) {
            // Stepping back only happens when nothing is being edited.
            if (pressed == 8) {
                switch (screenState) {
                    // Leaving the general list clears the city blink so it can start again, and
                    // puts the general row and cursor back to 1 and the general scroll window back
                    // to the top, as the next city's list may be shorter or longer.
                    case 2:
                        cityMenu.blinkCount = 0;
                        cityMenu.blinking = false;
                        generalRow = 1;
                        generalCursor = 1;
                        generalScrollStart = 0;
                        generalScrollEnd = 7;
                        break;

                    // Returning to the general list clears its blink so it can run again;
                    // generalList and the general cursor stay as they were.
                    case 3:
                        generalMenu.blinkCount = 0;
                        generalMenu.blinking = false;
                        break;
                }

                // Key 8 never leaves state 4. It moves state 3 to 2 and state 2 to 1, and in state
                // 1 the decrement to 0 is clamped back to 1.
                if (screenState != 4) {
                    screenState--;
                    if (screenState <= 1) screenState = 1;
                }
            }
        }
    }
}
