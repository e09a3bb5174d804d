/*
 * Runs the in-game main screen. It loads the menu images over several steps and pre-renders a
 * static background with the player's totals into an off-screen buffer. Each frame it draws that
 * buffer plus cursors and submenus chosen by menuLevel and the section cursors. It also runs turn
 * logic on the static tables in CityInfo, GeneralCatalog and ItemCatalog: random events that
 * change a city's population, gold, troops or items, a per-turn pass over all generals, and growth
 * and border fights for the two rival factions. Save slots are record stores whose names join a
 * fixed prefix and the slot number, each holding four records that saveGame writes and loadGame
 * reads back in the same layout. Results of events and attacks are kept in fields so the
 * multi-frame painters can show them, and each painter returns true when its animation ends.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主界面 -
 * 处理主菜单、随机事件、势力发展、存档管理等
 */
public final class GameScreen {

    /* ── 图片资源 ── */
    private Image rightFrameImage;
    /**
     * itemImage, menuFontImage and rightFrameImage are only needed while prerenderMenu draws them
     * into backBuffer, and it nulls them afterwards. tokenImage and cityFontImage stay because
     * paintMenu draws them every frame until release.
     */
    private Image itemImage;
    private Image tokenImage;
    private Image menuFontImage;
    private Image cityFontImage;

    /* ── 游戏状态 ── */
    public static short slotCount = 6;
    /**
     * year, season and slotCount are static so the save header, loadGame and the painters all
     * share one copy. paintDevelopment matches season against 3, 6, 9 and 12. slotCount is the
     * number of tokens paintMenu draws along the bottom edge.
     */
    public static int year = 219;
    public static int season = 3;

    /**
     * These instances are not used for lookups here, because every call goes through static
     * members of the catalog classes. release nulls cityData.
     */
    private CityInfo      cityData      = new CityInfo();
    private GeneralCatalog  generalData   = new GeneralCatalog();
    private ItemCatalog itemData = new ItemCatalog();

    /* ── 菜单状态 ── */
    public short menuLevel   = 1;   // 1=main, 2=submenu, 3=detail
    /**
     * menuSection picks which submenu paintMenu draws at levels 2 and 3. Only sections 1, 2 and 4
     * have a drawn submenu. Section 3 makes paintMenu return early.
     */
    public short menuSection = 1;   // 当前选中的菜单项
    /**
     * Each cursor is 1-based. The painters subtract 1 and multiply by a 20-pixel row height to
     * place the highlight and the arrow.
     */
    public short cityCursor    = 1;
    public short generalCursor    = 1;
    public short systemCursor    = 1;
    public short slotCursor = 1;

    /** 存档标记位 */
    private static byte flagBits = 0;
    /** 淡入渐显步进 */
    public int fadeStep = 0;
    /** 取自 MainCanvas.soundOn 的开关状态 */
    public boolean soundSetting;

    /* ── 渲染缓冲 ── */
    private Image backBuffer;
    /**
     * backGraphics draws into backBuffer. It is only valid after prerenderMenu has created the
     * buffer, and only that method uses it.
     */
    private Graphics backGraphics;

    /* ── 预加载状态 ── */
    int loadStep = 0;

    /* ── 事件相关 ── */
    private int eventType;
    /**
     * frameTick counts the frames of the current event message. paintEventText ends the message
     * when it reaches 40 and also uses it to choose the flashing colour.
     */
    private int frameTick;
    private int eventCityId;
    private int secondaryCityId;
    /**
     * eventGeneralId is −1 when event 9 finds no enemy general to name.
     */
    private int eventGeneralId;
    private int populationLoss;
    private int goldAmount;
    /**
     * soldierLoss also carries soldier gains (events 10, 14, 15, 25 and 30). For events 16 and 22
     * it carries an item id, which paintEventText passes to ItemCatalog.getName.
     */
    private int soldierLoss;

    /* ── 会战/征伐相关 ── */
    public int[] routeCities = null;
    /**
     * Set by chooseRoute to [enemy city id, bordering player city id], or null when no border pair
     * was found. paintAttackMessage reads both entries without a null check.
     */
    public int[] routePair   = null;

    // 动画计时器
    private int animTick = 0;

    /* ──────────────────────────────────────────
     * 默认数据
     * ────────────────────────────────────────── */

    /**
     * 重置游戏默认数据
     */
    public static void resetDefaults(){
        // Only the three static turn values are restored. flagBits and the city, general and item
        // tables keep whatever they hold.
        slotCount = 6;
        year      = 219;
        season    = 3;
    }

    /* ──────────────────────────────────────────
     * 主菜单渲染（预渲染到缓冲）
     * ────────────────────────────────────────── */
    public final void prerenderMenu(){
        // Builds a 240×320 off-screen image. paintMenu and paintFade draw it every frame, so this
        // method must run before either of them.
        backBuffer = Image.createImage(240, 320);
        backGraphics = backBuffer.getGraphics();

        // The four images are loaded here again, so this method works even when loadImages has not
        // run its earlier steps. An IOException is only printed.
        try {
            menuFontImage  = Image.createImage("/MainMenuFont.png");
            itemImage      = Image.createImage("/MainItem.png");
            tokenImage     = Image.createImage("/LingPai.png");
            rightFrameImage = Image.createImage("/MainRightFrame.png");
        } catch(IOException e) {
            e.printStackTrace();
        }

        // 背景
        backGraphics.drawImage(GameUi.getBaseImage(), 0, 0, 0);

        // 左侧菜单列表背景
        for(int i=0;i<4;i++){
            backGraphics.drawImage(itemImage, 0, 10+i*30, 0);
        }

        // 菜单文字
        for(int i=0;i<4;i++){
            // Each label is cut from one strip image. The clip is a 35×11 window on row i, and the
            // strip is shifted up by i×11 so its i-th 11-pixel band lands in the window. For i = 2
            // the window starts at y 73 and the strip is drawn at 73 − 22 = 51.
            backGraphics.setClip(16, 13+i*30, 35, 11);
            backGraphics.drawImage(menuFontImage, 16, 13+i*30-i*11, 0);
        }
        // The clip is reset to the full screen, or the following frame and grid draws would be cut
        // to the last label window.
        backGraphics.setClip(0,0,240,320);

        backGraphics.drawImage(rightFrameImage, 139, 0, 0);
        // Fills a 4-column by 9-row grid of 20-pixel tiles inside the right-hand frame.
        for(int i=0;i<9;i++){
            for(int j=0;j<4;j++){
                backGraphics.drawImage(
                    GameUi.bgColor, 150+j*20, 13+i*20, 0);
            }
        }

        // Draws the portrait and name image for selectedFaction 1, 2 or 3. Any other value draws
        // neither.
        switch(SelectScene.selectedFaction){
        case 1:
            backGraphics.drawImage(GameUi.sunQuan, 159, 15, 0);
            backGraphics.drawImage(GameUi.sunQuanName, 195, 105, 0);
            break;
        case 2:
            backGraphics.drawImage(GameUi.caoCao, 159, 15, 0);
            backGraphics.drawImage(GameUi.caoCaoName, 195, 105, 0);
            break;
        case 3:
            backGraphics.drawImage(GameUi.liuBei, 159, 15, 0);
            backGraphics.drawImage(GameUi.liuBeiName, 195, 105, 0);
            break;
        }

        // 右侧信息面板
        Image fontImg = GameUi.getFontImage();

        // The right-hand panel uses the same clip-and-shift method. Each 47×11 clip shows one band
        // of the shared font image, and the vertical offset chooses which band.
        backGraphics.setClip(155, 90, 47, 11);
        backGraphics.drawImage(fontImg, 155, 13, 0);
        backGraphics.setClip(210, 90, 47, 11);
        backGraphics.drawImage(fontImg, 210, -9, 0);
        // 年份数值
        GameUi.drawNumber(backGraphics,
            GameUi.number, year, 202, 92);

        backGraphics.setClip(155, 105, 47, 11);
        backGraphics.drawImage(fontImg, 155, 17, 0);
        backGraphics.setClip(155, 120, 47, 11);
        backGraphics.drawImage(fontImg, 155, -23, 0);
        // Counts the generals that GeneralCatalog reports as available for the player's ruler
        // name. That name comes from rulerNameOf(selectedFaction).
        int rulerCount = GeneralCatalog.countAvailable(
            rulerNameOf(SelectScene.selectedFaction));
        GameUi.drawNumber(backGraphics,
            GameUi.number, rulerCount, 205, 122);

        backGraphics.setClip(155, 135, 47, 11);
        backGraphics.drawImage(fontImg, 155, 69, 0);
        // The city count and the soldier, gold and population totals are read once here and baked
        // into the buffer. They only change on screen when prerenderMenu runs again.
        int cityCount = CityInfo.getPlayerCityCount();
        GameUi.drawNumber(backGraphics,
            GameUi.number, cityCount, 205, 137);

        backGraphics.setClip(155, 150, 47, 11);
        backGraphics.drawImage(fontImg, 155, -15, 0);
        int totalSoldiers = CityInfo.getPlayerShiBingTotal();
        GameUi.drawNumber(backGraphics,
            GameUi.number, totalSoldiers, 225, 152);

        backGraphics.setClip(155, 165, 47, 11);
        backGraphics.drawImage(fontImg, 155, 33, 0);
        int totalGold = CityInfo.getPlayerGoldTotal();
        GameUi.drawNumber(backGraphics,
            GameUi.number, totalGold, 225, 167);

        backGraphics.setClip(155, 180, 47, 11);
        backGraphics.drawImage(fontImg, 155, 26, 0);
        int totalPop = CityInfo.getPlayerPeopleTotal();
        GameUi.drawNumber(backGraphics,
            GameUi.number, totalPop, 225, 182);

        // The clip is reset so that later draws into the buffer are not limited to the last label
        // window.
        backGraphics.setClip(0, 0, 240, 320);

        // Only the images already baked into backBuffer are dropped. tokenImage and cityFontImage
        // are still needed by paintMenu.
        itemImage = null;
        menuFontImage = null;
        rightFrameImage = null;
    }

    /* ──────────────────────────────────────────
     * 分帧加载步骤
     * ────────────────────────────────────────── */
    final void loadImages(){
        // Each call does one step and advances loadStep, spreading the loading over several
        // frames. No case matches 4 or above, so once loadStep is 4 further calls do nothing. If
        // an image fails to load, loadStep is not advanced and the next call retries the same
        // step.
        try {
            switch(loadStep){
            case 0:
                menuFontImage = Image.createImage(
                    "/MainMenuFont.png");
                rightFrameImage = Image.createImage(
                    "/MainRightFrame.png");
                loadStep = 1;
                return;
            case 1:
                itemImage = Image.createImage(
                    "/MainItem.png");
                tokenImage = Image.createImage(
                    "/LingPai.png");
                cityFontImage = Image.createImage(
                    "/font/SomeFont.png");
                loadStep = 2;
                return;
            case 2:
                // prerenderMenu loads its four images again and then nulls three of them after
                // drawing, so only tokenImage and cityFontImage survive this step.
                prerenderMenu();
                loadStep = 3;
                return;
            case 3:
                // The sound setting is copied so the system submenu can show it without reading
                // MainCanvas every frame.
                soundSetting = MainCanvas.soundOn;
                // Sets the flag bit of every slot from 1 to 6 whose record store exists. paintMenu
                // uses these bits to mark slots that have no save.
                for(int i=1;i<=6;i++){
                    if(hasSaveSlot(i))
                        setFlag(i);
                }
                loadStep = 4;
                return;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /* ──────────────────────────────────────────
     * 释放图片资源
     * ────────────────────────────────────────── */
    public final void release(){
        // Drops the image references and the buffer, then asks for a garbage collection.
        // backBuffer must be rebuilt by prerenderMenu before paintMenu or paintFade is used again.
        menuFontImage = null;
        rightFrameImage = null;
        itemImage = null;
        tokenImage = null;
        cityFontImage = null;
        cityData = null;
        backBuffer = null;
        Runtime.getRuntime().gc();
    }

    /* ──────────────────────────────────────────
     * 每帧绘制
     * ────────────────────────────────────────── */
    public final void paintMenu(Graphics g){
        // 绘制预渲染底图
        g.drawImage(backBuffer, 0, 0, 0);

        // 令牌
        for(int i=0;i<slotCount;i++){
            // Draws slotCount tokens 20 pixels apart at y 288. With slotCount 6 they sit at x 8,
            // 28, … 108.
            g.drawImage(tokenImage,
                8+i*20, 288, 0);
        }

        // At level 1 only the arrow beside the chosen main item is drawn, at y 12 + (menuSection −
        // 1) × 30. This lines up with the 30-pixel rows baked into the buffer.
        if(menuLevel == 1){
            // 主菜单箭头
            GameUi.drawArrowFrame(g, 76,
                12+(menuSection-1)*30);
            return;
        }

        // Levels 2 and 3 draw the submenu of menuSection. The highlight and arrow move 20 pixels
        // per cursor step, so cityCursor 3 puts the arrow at y 18 + 40 = 58.
        switch(menuSection){
        case 1:
            GameUi.drawFramedGrid(
                g, 73, 13, 5, 3);
            GameUi.drawArrowFrame(g, 125,
                18+(cityCursor-1)*20);
            GameUi.drawStateBlink(g, 80,
                16+(cityCursor-1)*20, 40, 15);

            // Five city entries are drawn. The fourth entry is taken from cityFontImage instead of
            // the shared font image.
            Image font1 = GameUi.getFontImage();
            g.setClip(90, 18, 47, 11);
            g.drawImage(font1, 90, 18, 0);
            g.setClip(90, 38, 25, 11);
            g.drawImage(font1, 90, 27, 0);
            g.setClip(90, 58, 47, 11);
            g.drawImage(font1, 90, 36, 0);
            g.setClip(90, 78, 47, 11);
            g.drawImage(cityFontImage, 90, 78, 0);
            g.setClip(90, 98, 47, 11);
            g.drawImage(font1, 90, 65, 0);
            break;
        case 2:
            GameUi.drawFramedGrid(
                g, 73, 43, 2, 3);
            GameUi.drawArrowFrame(g, 125,
                48+(generalCursor-1)*20);
            GameUi.drawStateBlink(g, 80,
                46+(generalCursor-1)*20, 40, 15);

            // The general submenu has two entries, matching the range 1–2 that handleKey allows
            // for generalCursor.
            Image font2 = GameUi.getFontImage();
            g.setClip(90, 48, 47, 11);
            g.drawImage(font2, 90, 4, 0);
            g.setClip(90, 68, 47, 11);
            g.drawImage(font2, 90, 13, 0);
            break;
        case 4:
            // The system submenu has four entries, 20 pixels apart from y 108. Their labels come
            // from bands of the shared font image.
            Image font4 = GameUi.getFontImage();
            GameUi.drawFramedGrid(
                g, 73, 103, 4, 3);
            GameUi.drawStateBlink(g, 77,
                106+(systemCursor-1)*20, 53, 15);
            // 菜单项文字
            g.setClip(80, 108, 47, 11);
            g.drawImage(font4, 80, -68, 0);
            g.setClip(80, 128, 47, 11);
            g.drawImage(font4, 80, -59, 0);
            g.setClip(80, 148, 47, 11);
            g.drawImage(font4, 80, -61, 0);
            g.setClip(80, 168, 47, 11);
            g.drawImage(font4, 80, -30, 0);
            g.setClip(0, 0, 240, 320);

            // At level 2 the arrow marks the system entry. At level 3 a second panel opens for the
            // chosen entry instead.
            if(menuLevel == 2){
                GameUi.drawArrowFrame(g,
                    130, 108+(systemCursor-1)*20);
            } else if(menuLevel == 3){
                // Entries 1 and 2 open the same six-slot list, and slotCursor selects a row in it.
                if(systemCursor == 1 ||
                   systemCursor == 2){
                    // 存档槽列表，未占用的槽位加标记
                    GameUi.drawFramedGrid(g, 140, 103, 6, 3);
                    for(int i=0;i<6;i++){
                        g.setClip(147, 108+i*20, 47, 11);
                        g.drawImage(font4, 147, i*9-112, 0);
                        // isFlagSet takes the 1-based slot number, hence i + 1. The extra 11×11
                        // cut is drawn at the right end of the row.
                        if(!isFlagSet(i+1)){
                            g.setClip(185, 108+i*20, 11, 11);
                            g.drawImage(font4, 185, 108+i*20-341, 0);
                        }
                    }
                    g.setClip(0,0,240,320);
                    // The highlight and arrow follow slotCursor in 20-pixel steps, the same as the
                    // rows of the slot list.
                    GameUi.drawStateBlink(g, 144, 106+(slotCursor-1)*20, 53, 15);
                    GameUi.drawArrowFrame(g, 190, 108+(slotCursor-1)*20);
                } else if(systemCursor == 3){
                    GameUi.drawFramedGrid(g, 140, 143, 2, 3);
                    // The two branches differ only in where the strip is placed under the fixed
                    // 11×11 clip at x 165. At x 165 one glyph shows, and at 12 pixels to the left
                    // (x 153) another shows, so the on and off states look different.
                    if(soundSetting){
                        g.setClip(159, 148, 23, 11);
                        g.drawImage(font4, 159, -138, 0);
                        g.setClip(165, 168, 11, 11);
                        g.drawImage(font4, 165, -129, 0);
                    } else {
                        g.setClip(159, 148, 23, 11);
                        g.drawImage(font4, 159, -138, 0);
                        g.setClip(165, 168, 11, 11);
                        g.drawImage(font4, 153, -129, 0);
                    }
                }
            }
            break;
        default:
            // Section 3 and any unknown section return without drawing a submenu. Nothing in this
            // path changed the clip, so the final reset is not needed.
            return;
        }
        // Leaves the clip at the full screen for whatever the caller draws next.
        g.setClip(0, 0, 240, 320);
    }

    /* ──────────────────────────────────────────
     * 方向键处理
     * ────────────────────────────────────────── */
    public final void handleKey(int direction){
        // Direction 6 moves a cursor back and 7 moves it forward, and every cursor wraps within
        // its range: menuSection 1–4, cityCursor 1–5, generalCursor 1–2, systemCursor 1–4,
        // slotCursor 1–6. Other directions change nothing.
        switch(menuLevel){
        case 1: // 主菜单
            if(direction == 6){
                menuSection--;
                if(menuSection == 0)
                    menuSection = 4;
            } else if(direction == 7){
                menuSection++;
                if(menuSection == 5)
                    menuSection = 1;
            }
            break;
        // Section 3 has no cursor of its own, so a key pressed there only reaches the slot switch
        // below.
        case 2: // 子菜单
            switch(menuSection){
            case 1:
                if(direction == 6){
                    cityCursor--;
                    if(cityCursor == 0)
                        cityCursor = 5;
                } else if(direction == 7){
                    cityCursor++;
                    if(cityCursor == 6)
                        cityCursor = 1;
                }
                break;
            case 2:
                if(direction == 6){
                    generalCursor--;
                    if(generalCursor == 0)
                        generalCursor = 2;
                } else if(direction == 7){
                    generalCursor++;
                    if(generalCursor == 3)
                        generalCursor = 1;
                }
                break;
            case 3:
                break;
            case 4:
                if(direction == 6){
                    systemCursor--;
                    if(systemCursor == 0)
                        systemCursor = 4;
                } else if(direction == 7){
                    systemCursor++;
                    if(systemCursor == 5)
                        systemCursor = 1;
                }
                break;
            }
            // 继续处理详情层的光标
        case 3: // 详情
            // Level 2 also reaches this switch, so at level 2 one key press also moves slotCursor
            // whenever systemCursor is 1 or 2.
            switch(systemCursor){
            // With systemCursor 3 or 4 no cursor moves here, so only entries 1 and 2 use
            // slotCursor.
            case 1:
            case 2:
                if(direction == 6){
                    slotCursor--;
                    if(slotCursor == 0)
                        slotCursor = 6;
                } else if(direction == 7){
                    slotCursor++;
                    if(slotCursor == 7)
                        slotCursor = 1;
                }
                break;
            case 3:
                break;
            }
            break;
        }
    }

    /* ──────────────────────────────────────────
     * 位标记 helpers
     * ────────────────────────────────────────── */
    public static boolean isFlagSet(int slot){
        // Slot n maps to bit n − 1, so slot 4 tests mask 8. Slots outside 1–6 give false.
        boolean flag = false;
        switch(slot){
        case 1: flag = (flagBits & 1)  == 1;  break;
        case 2: flag = (flagBits & 2)  == 2;  break;
        case 3: flag = (flagBits & 4)  == 4;  break;
        case 4: flag = (flagBits & 8)  == 8;  break;
        case 5: flag = (flagBits & 16) == 16; break;
        case 6: flag = (flagBits & 32) == 32; break;
        }
        return flag;
    }

    /**
     * Sets bit n − 1 for slot n, and other values do nothing. Nothing in this class clears a bit,
     * so once a slot is marked it stays marked.
     */
    public static void setFlag(int slot){
        switch(slot){
        case 1: flagBits |= 1;  break;
        case 2: flagBits |= 2;  break;
        case 3: flagBits |= 4;  break;
        case 4: flagBits |= 8;  break;
        case 5: flagBits |= 16; break;
        case 6: flagBits |= 32; break;
        }
    }

    /* ──────────────────────────────────────────
     * 随机事件文字渲染
     * ────────────────────────────────────────── */
    public final boolean paintEventText(Graphics g){
        // Called once per frame while an event message is shown. It returns true after 40 calls.
        // It returns true on the first call when eventType has no message, which means 0 or
        // outside 1–30, as after resetEventStats.
        boolean done = false;
        GameUi.drawPanel(g, 10, 200, 4, 11);

        // The text flashes red on every fourth frame and is white on the others.
        if(frameTick % 4 == 0)
            g.setColor(0xff0000);
        else if(frameTick % 8 == 0)
            g.setColor(0x00ff00);
        else
            g.setColor(0xffffff);

        g.setFont(GlyphTable.font);
        // Text lines sit at y 206, 206 + lineH and so on, where lineH is the font's line height
        // plus 2 pixels of spacing.
        int lineH = GlyphTable.lineHeight + 2;
        // All three names are looked up every frame, even for event types whose message uses none
        // of them.
        String cityName = CityInfo.getCityName(eventCityId);
        String secondaryCityName = CityInfo.getCityName(secondaryCityId);
        String genName = GeneralCatalog.getName(eventGeneralId);

        // Each case draws two to four lines from the numbers triggerRandomEvent stored.
        // Population, gold and soldier fields are used for losses and gains alike.
        switch(eventType){
        case 1:
            g.drawString("大旱"+cityName+"城顆粒無收，",
                    20, 206, 0);
            g.drawString("人們紛紛背井離鄉，",20,206+lineH,0);
            g.drawString("人口減少"+populationLoss+" 人。",20,206+lineH*2,0);
            break;
        case 2:
            g.drawString("最近雨水漸多，",20,206,0);
            g.drawString("導致"+cityName+"發生洪流，",20,206+lineH,0);
            g.drawString("人口減少"+populationLoss+"人。",20,206+lineH*2,0);
            break;
        case 3:
            g.drawString(cityName+"城的士兵繞",20,206,0);
            g.drawString("到了我"+secondaryCityName+"城後，",20,206+lineH,0);
            g.drawString("搶走了"+goldAmount+"金。",20,206+lineH*2,0);
            break;
        case 4:
            g.drawString(cityName+"城發生暴亂，",20,206,0);
            g.drawString("損失金錢"+goldAmount+"，",20,206+lineH,0);
            g.drawString("人口減少"+populationLoss+"人。",20,206+lineH*2,0);
            break;
        case 5:
            g.drawString("豐收的季節到了，",20,206,0);
            g.drawString(cityName+"城收成格外好，",20,206+lineH,0);
            g.drawString("金錢增長"+goldAmount+"金。",20,206+lineH*2,0);
            break;
        case 6:
            g.drawString("草寇突然來到"+cityName+"城，",20,206,0);
            g.drawString("搶走了財物，",20,206+lineH,0);
            g.drawString("損失"+goldAmount+"金。",20,206+lineH*2,0);
            break;
        case 7:
            g.drawString("一場大雨，",20,206,0);
            g.drawString("把河床衝垮了，",20,206+lineH,0);
            g.drawString(cityName+"城損失"+goldAmount+"金。",20,206+lineH*2,0);
            break;
        case 8:
            g.drawString("天氣幹旱，",20,206,0);
            g.drawString(cityName+"城軍營失火了，",
                    20,206+lineH,0);
            g.drawString("兵數減少"+soldierLoss+"人。",20,206+lineH*2,0);
            break;
        case 9:
            g.drawString(cityName+"城糧草被"+genName+"軍截獲，",20,206,0);
            g.drawString("士兵餓死"+soldierLoss+"人。",20,206+lineH,0);
            break;
        case 10:
            g.drawString("最近我軍大勝，",20,206,0);
            g.drawString(cityName + "城的參軍人數",20,206+lineH,0);
            g.drawString("突增"+soldierLoss+"士兵。",20,206+lineH*2,0);
            break;
        case 11:
            g.drawString(cityName+"城由於士兵缺",20,206,0);
            g.drawString("少軍餉，士兵減少",20,206+lineH,0);
            g.drawString(soldierLoss+"人。",20,206+lineH*2,0);
            break;
        case 12:
            g.drawString(cityName+"城的富商犒勞",20,206,0);
            g.drawString("將士，捐出了"+goldAmount,20,206+lineH,0);
            g.drawString("金。",20,206+lineH*2,0);
            break;
        case 13:
            g.drawString(cityName+"城發生地震，",20,206,0);
            g.drawString("財務損失"+goldAmount+"金。",20,206+lineH,0);
            break;
        case 14:
            g.drawString(secondaryCityName+"逃兵，",20,206,0);
            g.drawString("來投"+cityName+"城。",20,206+lineH,0);
            g.drawString("增加"+soldierLoss+"士兵"+cityName+"城。",20,206+lineH*2,0);
            break;
        case 15:
            g.drawString(cityName+"城的參軍人數上升，",20,206,0);
            g.drawString("增加"+soldierLoss+"士兵。",20,206+lineH,0);
            break;
        case 16:
            // For event 16, soldierLoss holds the item id from 27 to 36 that was given to the
            // player.
            String weapName = ItemCatalog.getName(soldierLoss);
            g.drawString(cityName+"城的居民獻上",20,206,0);
            g.drawString("了"+weapName+"兵符。",20,206+lineH,0);
            break;
        case 17:
            g.drawString("有人在"+cityName+"城發現",20,206,0);
            g.drawString("了一件珠寶。",20,206+lineH,0);
            break;
        case 18:
            g.drawString(cityName+"城官兵殲滅山賊",20,206,0);
            g.drawString("後，得到黃金一箱。",20,206+lineH,0);
            break;
        case 19:
            g.drawString(cityName+"城郊外發現",20,206,0);
            g.drawString("美女一人。",20,206+lineH,0);
            break;
        case 20:
            g.drawString(cityName+"城商人捐出布",20,206,0);
            g.drawString("一匹。",20,206+lineH,0);
            break;
        case 21:
            g.drawString(cityName+"城發現玉器一",20,206,0);
            g.drawString("件。",20,206+lineH,0);
            break;
        case 22:
            g.drawString("有絕世飛賊出現，",20,206,0);
            g.drawString("在"+cityName+"城裏偷盜",20,206+lineH,0);
            // For event 22, soldierLoss holds the id of the item taken, or -1.
            String weapName2 = ItemCatalog.getName(soldierLoss);
            g.drawString("軍營中"+weapName2+"丟失。",20,206+lineH*2,0);
            break;
        case 23:
            g.drawString("有人傳言"+cityName+"城鬧",20,206,0);
            g.drawString("鬼，人口減少",20,206+lineH,0);
            g.drawString(populationLoss+"人。",20,206+lineH*2,0);
            break;
        case 24:
            // Event 24 reports population and soldier losses. Gold is also reduced by
            // triggerRandomEvent, but the message does not show that amount.
            g.drawString("多年不見的大災。降臨了",20,206,0);
            g.drawString(cityName+"城，人口減少"+populationLoss,20,206+lineH,0);
            g.drawString("人。士兵減少"+soldierLoss+"人",20,206+lineH*2,0);
            break;
        case 25:
            g.drawString("國泰民安",20,206,0);
            // For event 25, populationLoss holds the population added, 1000 to 9999, not a loss.
            g.drawString(cityName+"城人口增長"+populationLoss+"人",20,206+lineH,0);
            g.drawString("士兵增長"+soldierLoss+"人，",20,206+lineH*2,0);
            g.drawString("金錢增加"+goldAmount+"金。",20,206+lineH*3,0);
            break;
        case 26:
            g.drawString("我軍"+cityName+"城士兵，",20,206,0);
            // For event 26, goldAmount is what was taken from the enemy city. The separate gain
            // added to the player city is not shown.
            g.drawString("突襲"+secondaryCityName+"國邊城，獲得"+goldAmount+"金。",20,206+lineH,0);
            break;
        case 27:
            g.drawString(cityName+"城武將得到君主",20,206,0);
            g.drawString("的認定，忠誠大大提升，",20,206+lineH,0);
            g.drawString("城中武將忠誠度加30點。",20,206+lineH*2,0);
            break;
        case 28:
            g.drawString(cityName+"城武將受挑撥，",20,206,0);
            g.drawString("忠誠下降 ，城中武將",20,206+lineH,0);
            g.drawString("忠誠度減少20點。",20,206+lineH*2,0);
            break;
        case 29:
            g.drawString("探子回報，",20,206,0);
            g.drawString(cityName + "國現在兵力極少，",20,206+lineH,0);
            g.drawString("可以去奪取的。",20,206+lineH*2,0);
            break;
        case 30:
            g.drawString("有一群山賊投靠"+cityName+"城。",20,206,0);
            g.drawString("士兵增加 "+soldierLoss+"人。",20,206+lineH,0);
            break;
        default:
            return true;
        }

        // frameTick advances only on frames where a message was drawn, so the default case never
        // counts toward the 40.
        frameTick++;
        if(frameTick >= 40)
            done = true;
        return done;
    }

    /** 重置事件统计 */
    public final void resetEventStats(){
        // Clears every event field so that a later paintEventText returns true on its first call
        // until a new event is set.
        eventCityId = eventGeneralId = populationLoss
                = goldAmount = soldierLoss
                = secondaryCityId = frameTick = 0;
        eventType = 0;
    }

    /* ──────────────────────────────────────────
     * 随机事件触发
     * ────────────────────────────────────────── */
    public final boolean triggerRandomEvent(){
        // The return value is false when nothing happened or when an event found nothing to act
        // on. That covers event 9 without a general, 22 without an item, 27 and 28 with no
        // generals in the group, and 29 when the player's faction is weakest.
        boolean success = true;
        // Only rolls 1 to 10 out of 1–30 go on, so about one turn in three gets an event.
        int roll = GameUi.randomInt(1, 30);
        if(roll < 1 || roll > 10)
            return false;

        eventType = GameUi.randomInt(1, 30);
        // The base city is drawn from every city with a ruler, enemy cities included. Some cases
        // then replace it with a player city or an enemy city.
        Vector cityPool = listActiveCities();
        String[] cityRow =
            (String[])cityPool.elementAt(
                GameUi.randomInt(0, cityPool.size()-1));
        // Column 0 of a city row holds the city id as text.
        eventCityId = Integer.parseInt(cityRow[0]);

        switch(eventType){
        case 1: // 大旱
        case 2: // 洪流
            // Digits 3 makes the loss 1000–9999 people. reduceResource clamps the city at 0 and
            // then reports 0.
            populationLoss = reduceResource(
                eventCityId, 3, 1);
            break;

        case 3: // 敌兵抢金
            // Event 3 names an enemy city as the raider in eventCityId. Gold is taken from a
            // random player city, which is kept in secondaryCityId.
            eventCityId = pickEnemyCity();
            secondaryCityId = pickRandomCity();
            goldAmount = reduceResource(
                secondaryCityId, 2, 2);
            break;

        case 4: // 暴乱
            populationLoss = reduceResource(
                eventCityId, 2, 1);
            goldAmount = reduceResource(
                eventCityId, 2, 2);
            break;

        case 5: // 豐收
            // increaseGold does not use its digits argument, so every gold gain here is 100–999.
            goldAmount = increaseGold(
                eventCityId, 2);
            break;

        case 6: // 草寇
            goldAmount = reduceResource(
                eventCityId, 1, 2);
            break;

        case 7: // 大雨
            goldAmount = reduceResource(
                eventCityId, 2, 2);
            break;

        case 8: // 军营失火
            // Digits 1 drains 10–99 soldiers. When fewer soldiers are present, all of them are
            // drained and that count is reported.
            soldierLoss = drainReserve(
                eventCityId, 1);
            break;

        case 9: // 糧草被截
            int generalGroup;
            int[] ids = null;
            int loopCount = 0;
            // Up to 40 random enemy cities are tried until one yields available generals. Soldiers
            // are drained from the base city even when no general is found.
            while(ids == null || ids.length == 0){
                generalGroup = pickEnemyCity();
                ids = GeneralCatalog
                    .getAvailableIdsByGroup(generalGroup);
                loopCount++;
                if(loopCount >= 40
                   && ids.length == 0)
                    break;
            }
            eventGeneralId =
                (ids == null || ids.length == 0)
                ? -1
                : ids[GameUi.randomInt(
                       0, ids.length - 1)];
            if(eventGeneralId == -1)
                success = false;
            soldierLoss = drainReserve(
                eventCityId, 1);
            break;

        case 10: // 参军人数突增
            // Event 10 always applies to a player city. When the player has none, the event is
            // dropped and false is returned.
            eventCityId = pickRandomCity();
            if(eventCityId == -1)
                return false;
            soldierLoss = growReserve(
                eventCityId, 1);
            break;

        case 11: // 缺军餉
            soldierLoss = drainReserve(
                eventCityId, 1);
            break;

        case 12: // 富商犒勞
            goldAmount = increaseGold(
                eventCityId, 2);
            break;

        case 13: // 地震
            goldAmount = reduceResource(
                eventCityId, 2, 3);
            break;

        case 14: // 逃兵投城
            eventCityId = pickRandomCity();
            secondaryCityId = pickEnemyCity();
            if(eventCityId == -1)
                return false;
            // The amount drained from the enemy city is not kept. The message shows only the gain
            // that the case 30 code below adds to the player city.
            drainReserve(
                secondaryCityId, 2);
            // 继续执行下一分支增加兵力

        case 30: // 山贼投靠
            soldierLoss = growReserve(
                eventCityId, 2);
            break;

        case 15: // 参军人数上升
            soldierLoss = growReserve(
                eventCityId, 2);
            break;

        case 16: // 獻兵符
            // The item id is drawn from 27 to 36 and kept in soldierLoss so the message can name
            // the item.
            soldierLoss = GameUi.randomInt(27, 36);
            ItemCatalog.acquire(soldierLoss);
            break;

        case 17: // 拾獲珠寶
            // Events 17 to 21 each give one fixed item id and change no city values.
            ItemCatalog.acquire(21);
            break;

        case 18: // 剿匪得黃金
            eventCityId = pickRandomCity();
            ItemCatalog.acquire(22);
            break;

        case 19: // 拾獲美女
            ItemCatalog.acquire(23);
            break;

        case 20: // 捐布
            ItemCatalog.acquire(25);
            break;

        case 21: // 拾獲玉器
            ItemCatalog.acquire(24);
            break;

        case 22: // 絕世飛賊
            eventCityId = pickRandomCity();
            int itemIdx = -1;
            // pickRandomIndex returns a 1-based index into the owned items, or −1 when nothing is
            // owned. The id at that index is released from the player.
            if((itemIdx = ItemCatalog
                    .pickRandomIndex()) != -1){
                itemIdx = Integer.parseInt(ItemCatalog.getOwnedIds()[itemIdx - 1]);
                ItemCatalog.release(itemIdx);
            }
            if(itemIdx == -1)
                success = false;
            // The item id is kept for the message; it is -1 when there was nothing to take.
            soldierLoss = itemIdx;
            break;

        case 23: // 鬧鬼
            populationLoss = reduceResource(
                eventCityId, 2, 1);
            break;

        case 24: // 大災
            populationLoss = reduceResource(
                eventCityId, 2, 3);
            goldAmount = reduceResource(
                eventCityId, 2, 3);
            soldierLoss = drainReserve(
                eventCityId, 3);
            break;

        case 25: // 國泰民安
            // Event 25 raises gold, soldiers and population of one city together. The population
            // rise of 1000–9999 is added directly through setPeople.
            goldAmount = increaseGold(
                eventCityId, 2);
            soldierLoss = growReserve(
                eventCityId, 2);
            int popAdd = GameUi.randomInt(
                1000, 9999);
            CityInfo.setPeople(
                eventCityId,
                String.valueOf(
                    CityInfo.getPeopleNum(
                        eventCityId)
                    + popAdd));
            populationLoss = popAdd;
            break;

        case 26: // 突襲邊城
            eventCityId = pickRandomCity();
            secondaryCityId =
                pickEnemyCity();
            // Gold is taken from the enemy city, 100–999 capped by what it holds. The player city
            // gains its own separate random 100–999, whose value is not kept.
            goldAmount = reduceResource(
                secondaryCityId, 2, 3);
            increaseGold(
                eventCityId, 2);
            break;

        case 27: // 得君主認定
            // eventCityId is passed as the group key. Every general in that group has the value
            // behind getPrice raised by 30 with no upper cap, and goldAmount only records the 30
            // for the message.
            int[] loyaltyGroup =
                GeneralCatalog.getIdsByGroup(
                    eventCityId);
            boolean patched = false;
            if(loyaltyGroup != null
               && loyaltyGroup.length != 0){
                for(int idx=0;idx<loyaltyGroup.length;idx++){
                    int base = GeneralCatalog
                        .getPrice(loyaltyGroup[idx]);
                    GeneralCatalog.setPrice(
                        loyaltyGroup[idx],
                        String.valueOf(base + 30));
                }
                patched = true;
            }
            if(patched)
                goldAmount = 30;
            else
                success = false;
            break;

        case 28: // 受挑撥
            int[] patchGroup =
                GeneralCatalog.getIdsByGroup(
                    eventCityId);
            patched = false;
            if(patchGroup != null
               && patchGroup.length != 0){
                for(int idx=0;idx<patchGroup.length;idx++){
                    int current = GeneralCatalog
                        .getPrice(patchGroup[idx]);
                    // The value is lowered by 20 and floored at 0, so 12 becomes 0 and 45 becomes
                    // 25.
                    int newVal = (current - 20 < 0)
                        ? 0
                        : (current - 20);
                    GeneralCatalog.setPrice(
                        patchGroup[idx],
                        String.valueOf(newVal));
                }
                patched = true;
            }
            if(patched)
                goldAmount = 20;
            else
                success = false;
            break;

        case 29: // 可奪城
            int troopDiff;
            int[] points = new int[3];
            int[] factions = new int[3];
            // Troop totals of factions 1–3 are summed, then bubble-sorted in ascending order. The
            // factions array moves in step, holding faction − 1. Totals 500, 200, 900 sort to
            // points 200, 500, 900 with factions 1, 0, 2.
            for(int i=0;i<points.length;i++){
                points[i] =
                    CityInfo.sumFactionTroops(i + 1);
            }
            factions[0] = 0;
            factions[1] = 1;
            factions[2] = 2;
            // 按兵力升序排序，factions 记录对应势力
            for(int sortPass=0;sortPass<points.length-1;sortPass++){
                for(int i=0;i<points.length-sortPass-1;i++){
                    if(points[i] > points[i+1]){
                        int temp = factions[i];
                        factions[i] = factions[i+1];
                        factions[i+1] = temp;
                        int tempPoints = points[i];
                        points[i] = points[i+1];
                        points[i+1] = tempPoints;
                    }
                }
            }
            // troopDiff is −1 only when the player's faction sorts first, meaning it has the
            // smallest total. Only that −1 affects the result.
            if(SelectScene.selectedFaction == 1){
                if(factions[0] == 0)
                    troopDiff = -1;
                else if(factions[1] == 0)
                    troopDiff = points[0];
                else if(factions[2] == 0)
                    troopDiff = points[0];
                else
                    troopDiff = 0;
            } else if(SelectScene.selectedFaction == 2){
                if(factions[0] == 1)
                    troopDiff = -1;
                else if(factions[1] == 1)
                    troopDiff = points[0];
                else if(factions[2] == 1)
                    troopDiff = points[0];
                else
                    troopDiff = 0;
            } else if(SelectScene.selectedFaction == 3){
                if(factions[0] == 2)
                    troopDiff = -1;
                else if(factions[1] == 2)
                    troopDiff = points[0];
                else if(factions[2] == 2)
                    troopDiff = points[0];
                else
                    troopDiff = 0;
            } else {
                troopDiff = 0;
            }
            if(troopDiff == -1)
                success = false;
            break;
        }
        return success;
    }

    /** 获取玩家阵营君主名称 */
    public static String getRulerName(){
        // Factions 1 and 2 return their ruler names. Any other value, including 3, returns the
        // third name.
        if(SelectScene.selectedFaction == 1)
            return "孫權";
        if(SelectScene.selectedFaction == 2)
            return "曹操";
        return "劉備";
    }

    /** 随机选择一个玩家城池的ID */
    private int pickRandomCity(){
        // Returns −1 when the player holds no city. Otherwise it parses one of the player's city
        // ids chosen at random.
        String[] cityList = CityInfo.getPlayerCityIds();
        if(cityList == null
           || cityList.length == 0)
            return -1;
        int idx = GameUi.randomInt(
            0, cityList.length - 1);
        return Integer.parseInt(cityList[idx]);
    }

    /** 获取有城主的城市列表 */
    private static Vector listActiveCities(){
        // City index i corresponds to id i + 1. Rows whose ruler is "0" are unowned and left out.
        // The result holds the same row arrays as cityRecords, so callers can remove rows from it
        // by identity.
        Vector active = new Vector();
        for(int i=0;i<CityInfo.cityRecords.size();i++){
            boolean hasKing = !CityInfo
                .getKingName(i+1).equals("0");
            if(hasKing)
                active.addElement(
                    CityInfo.cityRecords.elementAt(i));
        }
        return active;
    }

    /** 随机选择一个非玩家势力的城市ID */
    private int pickEnemyCity(){
        // Starts from every ruled city and removes the rows held by the player's ruler. At least
        // one city must be held by another ruler for the random index range to be valid.
        Vector enemyCities = listActiveCities();
        String myKing = getRulerName();
        for(int i=0;i<CityInfo.cityRecords.size();i++){
            if(CityInfo.getKingName(i+1)
                .equals(myKing)){
                enemyCities.removeElement(
                    CityInfo.cityRecords.elementAt(i));
            }
        }
        String[] chosen = (String[])
            enemyCities.elementAt(
                GameUi.randomInt(
                    0, enemyCities.size() - 1));
        return Integer.parseInt(chosen[0]);
    }

    /** 减少资源（人口或金钱） */
    private int reduceResource(int cityId,
                               int digits, int type){
        // digits is clamped to 1–4 and sets the size of the loss. lo becomes 10^digits and hi
        // becomes 10^(digits + 1), so digits 2 gives a loss of 100–999. type 1 changes population
        // and any other type changes gold.
        int loss = 0;
        if(digits > 4) digits = 4;
        if(digits < 1) digits = 1;
        int lo = 1, hi = 10;
        for(int i=1;i<=digits;i++){
            lo *= 10;
            hi *= 10;
        }
        loss = GameUi.randomInt(lo, hi - 1);

        if(type == 1){ // 人口
            int pop = CityInfo.getPeopleNum(cityId);
            // When the result would be 0 or below, the value is set to "0" and the returned loss
            // is 0. Population 300 with a loss of 450 is left at 0 and reports 0.
            if(pop - loss <= 100 && pop - loss > 0){
                CityInfo.setPeople(cityId,
                    String.valueOf(pop - loss));
            } else if(pop - loss <= 0){
                CityInfo.setPeople(cityId, "0");
                loss = 0;
            } else {
                CityInfo.setPeople(cityId,
                    String.valueOf(pop - loss));
            }
        } else { // 金钱
            int gold = CityInfo.getGoldNum(cityId);
            // Gold follows the same rule: a loss that would reach 0 or below sets the gold to "0"
            // and returns 0.
            if(gold - loss <= 50 && gold - loss > 0){
                CityInfo.setGold(cityId,
                    String.valueOf(gold - loss));
            } else if(gold - loss <= 0){
                CityInfo.setGold(cityId, "0");
                loss = 0;
            } else {
                CityInfo.setGold(cityId,
                    String.valueOf(gold - loss));
            }
        }
        return loss;
    }

    /** 增加金钱 */
    private int increaseGold(int cityId, int digits){
        // The digits argument is not read. The gain is always 100–999, added to the city's gold
        // and returned.
        int amount = GameUi.randomInt(100, 999);
        int gold = CityInfo.getGoldNum(cityId);
        CityInfo.setGold(cityId,
            String.valueOf(gold + amount));
        return amount;
    }

    /** 减少兵力 */
    private int drainReserve(int cityId, int digits){
        // Uses the same digit scheme as reduceResource. When the loss exceeds the soldiers
        // present, they are set to 0 and the returned loss is what was there, so 40 soldiers and a
        // loss of 75 leaves 0 and returns 40.
        int loss = 0;
        if(digits > 4) digits = 4;
        if(digits < 1) digits = 1;
        int lo = 1, hi = 10;
        for(int i=1;i<=digits;i++){
            lo *= 10;
            hi *= 10;
        }
        loss = GameUi.randomInt(lo, hi - 1);
        int soldiers = CityInfo.getShiBingNum(cityId);
        if(soldiers - loss >= 0){
            CityInfo.setShiBingNum(cityId,
                String.valueOf(soldiers - loss));
        } else if(soldiers - loss < 0){
            CityInfo.setShiBingNum(cityId,
                String.valueOf(0));
            loss = soldiers;
        }
        return loss;
    }

    /** 增加兵力 */
    private int growReserve(int cityId, int digits){
        // Uses the same digit scheme with no upper cap on the city's soldiers. Digits 2 adds
        // 100–999.
        int gain = 0;
        if(digits > 4) digits = 4;
        if(digits < 1) digits = 1;
        int lo = 1, hi = 10;
        for(int i=1;i<=digits;i++){
            lo *= 10;
            hi *= 10;
        }
        gain = GameUi.randomInt(lo, hi - 1);
        int soldiers = CityInfo.getShiBingNum(cityId);
        CityInfo.setShiBingNum(cityId,
            String.valueOf(soldiers + gain));
        return gain;
    }

    /* ──────────────────────────────────────────
     * 回合结算：调整所有武将的数据
     * ────────────────────────────────────────── */
    public static void updateAllegiances(){
        // Runs once per turn over every general row. Rows with an empty gen[13] raise gen[4] by 30
        // and gen[5] by 20, both capped at 100, and may have gen[15] reset from gen[11]. Other
        // rows lower gen[8] by 10, floored at 0. Every row ends with gen[14] set to "否".
        int enemyA, enemyB;
        int me = SelectScene.selectedFaction;
        // The rivals are the next two faction ids after the player's, wrapping from 3 back to 1,
        // so player 2 gives rivals 3 and 1.
        enemyA = (me + 1 > 3) ? 1 : me + 1;
        enemyB = (enemyA + 1 > 3) ? 1 : enemyA + 1;
        String enemyAName = rulerNameOf(enemyA);
        String enemyBName = rulerNameOf(enemyB);
        for(int i=0;i<GeneralCatalog.generals.size();i++){
            String[] gen = (String[])
                GeneralCatalog.generals.elementAt(i);
            if(gen[13] == ""){
                // For rows not under the player's ruler, gen[15] takes gen[11] capped at 10. The
                // rival check below then overwrites it with the uncapped gen[11]. The cap
                // therefore stays only when gen[10] names neither rival: gen[11] 25 gives 25 for a
                // rival's general and 10 otherwise.
                if(!gen[10]
                    .equals(rulerNameOf(SelectScene.selectedFaction))){
                    int loyalty = Integer.parseInt(gen[11]);
                    if(loyalty > 10) loyalty = 10;
                    gen[15] = String.valueOf(loyalty);
                }
                int valor = Integer.parseInt(gen[4]);
                valor += 30;
                if(valor > 100) valor = 100;
                gen[4] = String.valueOf(valor);
                int warfare = Integer.parseInt(gen[5]);
                warfare += 20;
                if(warfare > 100) warfare = 100;
                gen[5] = String.valueOf(warfare);
                if(gen[10].equals(enemyAName)
                   || gen[10].equals(enemyBName)){
                    gen[15] = String.valueOf(
                        Integer.parseInt(gen[11]));
                }
            } else {
                int courage = Integer.parseInt(gen[8]);
                courage -= 10;
                if(courage < 0) courage = 0;
                gen[8] = String.valueOf(courage);
            }
            gen[14] = "否";
        }
    }

    /* ──────────────────────────────────────────
     * 规划作战 (planCampaign)
     * ────────────────────────────────────────── */
    public final void planCampaign(){
        // Grows both rival factions each turn. For each rival it boosts two cities and two
        // generals and hands out up to two items to its generals. Then one rival, chosen at
        // random, tries to take one city that borders it. The player's own cities and generals are
        // not touched except as targets.
        int enemyA, enemyB;
        int me = SelectScene.selectedFaction;
        enemyA = (me + 1 > 3) ? 1 : me + 1;
        enemyB = (enemyA + 1 > 3) ? 1 : enemyA + 1;

        // rulerA is the name for enemyA and rulerB for the id after it, which is always enemyB.
        String rulerA = "", rulerB = "";
        switch(enemyA){
        case 1: rulerA = "孫權"; rulerB = "曹操"; break;
        case 2: rulerA = "曹操"; rulerB = "劉備"; break;
        case 3: rulerA = "劉備"; rulerB = "孫權"; break;
        }

        // Each rival needs at least one city and one general, because indices are drawn from 0 to
        // length − 1.
        String[] citiesA = CityInfo.getCityIdsByKing(rulerA);
        String[] citiesB = CityInfo.getCityIdsByKing(rulerB);
        int f1Count = citiesA.length;
        int f2Count = citiesB.length;

        String[] gen1Ids = GeneralCatalog.getIdsByFaction(rulerA);
        String[] gen2Ids = GeneralCatalog.getIdsByFaction(rulerB);
        int gen1Len = gen1Ids.length;
        int gen2Len = gen2Ids.length;

        // 强化 faction A cities
        int rx = GameUi.randomInt(0, f1Count - 1);
        int p1 = GameUi.randomInt(0, f1Count - 1);
        if(p1 == rx){
            p1 = (rx + 1 > f1Count - 1) ? 0 : rx + 1;
        }
        boostCity(Integer.parseInt(citiesA[rx]));
        boostCity(Integer.parseInt(citiesA[p1]));

        // 强化 faction A generals
        int firstItem = pickItemId();
        int secondItem = pickItemId();
        // Only item ids 3 to 12 are handed out. The item goes to the first listed general with an
        // empty owner and skillA "0". That general's command rises by the item's bonus, capped at
        // 127.
        if(firstItem >= 3 && firstItem <= 12){
            for(int i=0;i<gen1Len;i++){
                int gid = Integer.parseInt(gen1Ids[i]);
                // Both item loops stop at the first matching general, so each item goes to at most
                // one general. The two items can go to two generals in list order.
                if(GeneralCatalog.getOwner(gid) == ""
                   && "0".equals(GeneralCatalog.getSkillA(gid))){
                    GeneralCatalog.setSkillA(gid,
                        String.valueOf(firstItem));
                    int cost = ItemCatalog.getBonus(firstItem);
                    int cmd = GeneralCatalog.getCommand(gid);
                    cmd += cost;
                    if(cmd > 127) cmd = 127;
                    GeneralCatalog.setCommand(gid,
                        String.valueOf(cmd));
                    break;
                }
            }
        }
        if(secondItem >= 3 && secondItem <= 12){
            for(int i=0;i<gen1Len;i++){
                int gid = Integer.parseInt(gen1Ids[i]);
                if(GeneralCatalog.getOwner(gid) == ""
                   && "0".equals(GeneralCatalog.getSkillA(gid))){
                    GeneralCatalog.setSkillA(gid,
                        String.valueOf(secondItem));
                    int cost = ItemCatalog.getBonus(secondItem);
                    int cmd = GeneralCatalog.getCommand(gid);
                    cmd += cost;
                    if(cmd > 127) cmd = 127;
                    GeneralCatalog.setCommand(gid,
                        String.valueOf(cmd));
                    break;
                }
            }
        }
        // Generals use the same two-index scheme as cities, so a rival with one general boosts it
        // twice.
        rx = GameUi.randomInt(0, gen1Len - 1);
        p1 = GameUi.randomInt(0, gen1Len - 1);
        if(p1 == rx){
            p1 = (rx + 1 > gen1Len - 1) ? 0 : rx + 1;
        }
        boostGeneral(Integer.parseInt(gen1Ids[rx]));
        boostGeneral(Integer.parseInt(gen1Ids[p1]));

        // 强化 faction B cities
        int ry = GameUi.randomInt(0, f2Count - 1);
        int p2 = GameUi.randomInt(0, f2Count - 1);
        if(p2 == ry){
            p2 = (ry + 1 > f2Count - 1) ? 0 : ry + 1;
        }
        boostCity(Integer.parseInt(citiesB[ry]));
        boostCity(Integer.parseInt(citiesB[p2]));

        // 强化 faction B generals
        firstItem = pickItemId();
        secondItem = pickItemId();
        if(firstItem >= 3 && firstItem <= 12){
            for(int i=0;i<gen2Len;i++){
                int gid = Integer.parseInt(gen2Ids[i]);
                if(GeneralCatalog.getOwner(gid) == ""
                   && "0".equals(GeneralCatalog.getSkillA(gid))){
                    GeneralCatalog.setSkillA(gid,
                        String.valueOf(firstItem));
                    int cost = ItemCatalog.getBonus(firstItem);
                    int cmd = GeneralCatalog.getCommand(gid);
                    cmd += cost;
                    if(cmd > 127) cmd = 127;
                    GeneralCatalog.setCommand(gid,
                        String.valueOf(cmd));
                    break;
                }
            }
        }
        if(secondItem >= 3 && secondItem <= 12){
            for(int i=0;i<gen2Len;i++){
                int gid = Integer.parseInt(gen2Ids[i]);
                if(GeneralCatalog.getOwner(gid) == ""
                   && "0".equals(GeneralCatalog.getSkillA(gid))){
                    GeneralCatalog.setSkillA(gid,
                        String.valueOf(secondItem));
                    int cost = ItemCatalog.getBonus(secondItem);
                    int cmd = GeneralCatalog.getCommand(gid);
                    cmd += cost;
                    if(cmd > 127) cmd = 127;
                    GeneralCatalog.setCommand(gid,
                        String.valueOf(cmd));
                    break;
                }
            }
        }
        rx = GameUi.randomInt(0, gen2Len - 1);
        p1 = GameUi.randomInt(0, gen2Len - 1);
        if(p1 == rx){
            p1 = (rx + 1 > gen2Len - 1) ? 0 : rx + 1;
        }
        boostGeneral(Integer.parseInt(gen2Ids[rx]));
        boostGeneral(Integer.parseInt(gen2Ids[p1]));

        // 寻找边境争夺城池
        boolean attackingA = (GameUi.randomInt(0, 1) == 0);
        int attacker = attackingA ? enemyA : enemyB;
        int defender = attackingA ? enemyB : enemyA;
        String atkRuler =
            (attacker == enemyA) ? rulerA : rulerB;
        String defRuler =
            (defender == enemyA) ? rulerA : rulerB;
        int srcCity = -1, tgtCity = -1;
        boolean attackFirst = false;
        // Scans every attacker city in order and stops at its first neighbour that is unowned or
        // held by the defender. The outer loop keeps going, so the last attacker city with such a
        // neighbour sets srcCity and tgtCity.
        for(int i=0;i<CityInfo.cityRecords.size();i++){
            String[] cityInfo = (String[])
                CityInfo.cityRecords.elementAt(i);
            if(!cityInfo[2].equals(atkRuler))
                continue;
            // adjacentCities is indexed by city index (id − 1) and lists neighbour ids, which are
            // 1-based. Hence the − 1 when reading the neighbour row.
            int[] neighbours = WarMapScreen
                .adjacentCities[i];
            for(int j=0;j<neighbours.length;j++){
                String[] neighbour = (String[])
                    CityInfo.cityRecords.elementAt(
                        neighbours[j]-1);
                if(neighbour[2].equals("0")){
                    srcCity = i+1;
                    tgtCity = neighbours[j];
                    attackFirst = true;
                    break;
                } else if(neighbour[2].equals(defRuler)){
                    srcCity = i+1;
                    tgtCity = neighbours[j];
                    attackFirst = false;
                    break;
                }
            }
        }
        // Nothing happens when no border city was found. Nothing happens either when the ruler of
        // either city holds two or fewer cities, as isCityUsable reports.
        if(srcCity != -1){
            if(!isCityUsable(tgtCity)
               || !isCityUsable(srcCity))
                return;
            if(attackFirst){
                // 空城争夺
                String[] available = GeneralCatalog
                    .getUnownedNonLordIds(srcCity);
                // The last listed general always stays behind and only the first length − 1 move,
                // so with 3 available, 2 move in.
                if(available.length > 1){
                    // 移送武将到目标城
                    int[] moveGens = new int[available.length-1];
                    for(int k=0;k<available.length-1;k++){
                        moveGens[k] = Integer
                            .parseInt(available[k]);
                    }
                    moveGenerals(srcCity, tgtCity, moveGens);
                    // 夺取城池
                    String[] targetCity = (String[])
                        CityInfo.cityRecords.elementAt(tgtCity-1);
                    // Taking an unowned city only rewrites column 2 of its row to the attacker's
                    // name. Counts move through moveGenerals above.
                    targetCity[2] = atkRuler;
                } else {
                    // 无可用武将 - 从相邻城池调兵
                    for(int k=0;k<WarMapScreen.adjacentCities[srcCity-1].length;k++){
                        int neighIdx = WarMapScreen
                            .adjacentCities[srcCity-1][k];
                        String[] neighCity = (String[])
                            CityInfo.cityRecords.elementAt(
                                neighIdx-1);
                        if(neighCity[2].equals(atkRuler)){
                            String[] nearbyGens = GeneralCatalog
                                .getUnownedNonLordIds(neighIdx);
                            if(nearbyGens.length >= 2){
                                int[] dispatch = new int[nearbyGens.length-1];
                                for(int m=0;m<nearbyGens.length-1;m++){
                                    dispatch[m] = Integer
                                        .parseInt(nearbyGens[m]);
                                }
                                moveGenerals(neighIdx, srcCity, dispatch);
                                break;
                            }
                        }
                    }
                }
            } else {
                // 交战争夺
                String[] attackerGens = GeneralCatalog
                    .getUnownedNonLordIds(srcCity);
                // Attackers keep one general home as above. Every listed general of the target
                // city defends.
                if(attackerGens.length > 1){
                    int[] atkGens = new int[attackerGens.length-1];
                    for(int k=0;k<attackerGens.length-1;k++){
                        atkGens[k] = Integer
                            .parseInt(attackerGens[k]);
                    }
                    String[] defGens = GeneralCatalog
                        .getUnownedNonLordIds(tgtCity);
                    int[] defIds = new int[defGens.length];
                    for(int k=0;k<defGens.length;k++){
                        defIds[k] = Integer
                            .parseInt(defGens[k]);
                    }
                    // Power per general = troops + politics + 3 × command + 3 × intellect. Example:
                    // 5 + 40 + 3×70 + 3×60 = 435.
                    int atkPower = 0;
                    for(int k=0;k<atkGens.length;k++){
                        atkPower += (
                            GeneralCatalog.getTroopCount(atkGens[k])
                            + GeneralCatalog.getPolitics(atkGens[k])
                            + GeneralCatalog.getCommand(atkGens[k])*3
                            + GeneralCatalog.getIntellect(atkGens[k])*3);
                    }
                    int defPower = 0;
                    for(int k=0;k<defIds.length;k++){
                        defPower += (
                            GeneralCatalog.getTroopCount(defIds[k])
                            + GeneralCatalog.getPolitics(defIds[k])
                            + GeneralCatalog.getCommand(defIds[k])*3
                            + GeneralCatalog.getIntellect(defIds[k])*3);
                    }
                    if(atkPower > defPower){
                        // 攻方胜利
                        for(int k=0;k<atkGens.length;k++){
                            // Winning attackers with command above 60 gain 1 range, capped at 50.
                            if(GeneralCatalog.getCommand(atkGens[k]) > 60){
                                int skillPts = GeneralCatalog
                                    .getRange(atkGens[k]);
                                skillPts++;
                                if(skillPts > 50) skillPts = 50;
                                GeneralCatalog.setRange(atkGens[k],
                                    String.valueOf(skillPts));
                            }
                        }
                        // The attackers move in and the city changes ruler. Every listed defender
                        // moves to a random city still held by the defender's ruler.
                        moveGenerals(srcCity, tgtCity, atkGens);
                        String[] captured = (String[])
                            CityInfo.cityRecords.elementAt(tgtCity-1);
                        captured[2] = atkRuler;
                        String[] defCities =
                            CityInfo.getCityIdsByKing(defRuler);
                        int destCity = GameUi.randomInt(
                            0, defCities.length - 1);
                        int destId = Integer.parseInt(
                            defCities[destCity]);
                        moveGenerals(tgtCity, destId, defIds);
                    } else {
                        // 守方胜利
                        for(int k=0;k<defIds.length;k++){
                            // Winning defenders with command above 60 gain 1 range, capped at 100
                            // rather than the attackers' 50.
                            if(GeneralCatalog.getCommand(defIds[k]) > 60){
                                int skillPts = GeneralCatalog
                                    .getRange(defIds[k]);
                                skillPts++;
                                if(skillPts > 100) skillPts = 100;
                                GeneralCatalog.setRange(defIds[k],
                                    String.valueOf(skillPts));
                            }
                        }
                    }
                    // 精力消耗
                    for(int k=0;k<atkGens.length;k++){
                        int vitality = GeneralCatalog
                            .getPolitics(atkGens[k]);
                        vitality -=
                            GameUi.randomInt(12, 50);
                        if(vitality < 0) vitality = 0;
                        GeneralCatalog.setPolitics(atkGens[k],
                            String.valueOf(vitality));
                        int stamina = GeneralCatalog
                            .getIntellect(atkGens[k]);
                        stamina -=
                            GameUi.randomInt(30, 100);
                        if(stamina < 1) stamina = 1;
                        GeneralCatalog.setIntellect(atkGens[k],
                            String.valueOf(stamina));
                    }
                    for(int k=0;k<defIds.length;k++){
                        int vitality = GeneralCatalog
                            .getPolitics(defIds[k]);
                        vitality -=
                            GameUi.randomInt(12, 50);
                        if(vitality < 0) vitality = 0;
                        GeneralCatalog.setPolitics(defIds[k],
                            String.valueOf(vitality));
                        int stamina = GeneralCatalog
                            .getIntellect(defIds[k]);
                        stamina -=
                            GameUi.randomInt(30, 100);
                        if(stamina < 1) stamina = 1;
                        GeneralCatalog.setIntellect(defIds[k],
                            String.valueOf(stamina));
                    }
                }
            }
        }
    }

    /** 移动武将到另一城 */
    private static void moveGenerals(int srcCity, int dstCity, int[] genIds){
        // Sets each general's gen[9] to the destination id and sums their gen[15] values. Generals
        // are found at index id − 1. Moving 2 generals with 300 and 200 lowers the source row's
        // column 7 by 2 and column 8 by 500, and raises the destination's by the same amounts.
        int totalSoldiers = 0;
        for(int i=0;i<genIds.length;i++){
            String[] gen = (String[])
                GeneralCatalog.generals.elementAt(
                    genIds[i]-1);
            gen[9] = String.valueOf(dstCity);
            totalSoldiers += Integer.parseInt(gen[15]);
        }
        String[] src = (String[])
            CityInfo.cityRecords.elementAt(srcCity-1);
        int newCount = Integer.parseInt(src[7])
                      - genIds.length;
        src[7] = String.valueOf(newCount);
        int newSoldiers = Integer.parseInt(src[8])
                        - totalSoldiers;
        src[8] = String.valueOf(newSoldiers);

        String[] dst = (String[])
            CityInfo.cityRecords.elementAt(dstCity-1);
        newCount = Integer.parseInt(dst[7]) + genIds.length;
        dst[7] = String.valueOf(newCount);
        newSoldiers = Integer.parseInt(dst[8]) + totalSoldiers;
        dst[8] = String.valueOf(newSoldiers);
    }

    /** 强化城池属性 */
    private void boostCity(int cityId){
        // Development rises by 100 and defence by 5000. Population is multiplied by 1.02 and
        // truncated, so 5000 becomes 5100 but 49 stays 49.
        int dev = CityInfo.getDevelopNum(cityId);
        dev += 100;
        CityInfo.setDevelop(cityId,
            String.valueOf(dev));
        int pop = CityInfo.getPeopleNum(cityId);
        pop = (int)(pop * 1.02);
        CityInfo.setPeople(cityId,
            String.valueOf(pop));
        int def = CityInfo.getDefenseNum(cityId);
        def += 5000;
        CityInfo.setDefense(cityId,
            String.valueOf(def));
    }

    /** 随机抽取一个道具编号，失败时返回 -1 */
    private static int pickItemId(){
        // A roll of 1 gives 11, 2–5 give 10 and 6–7 give 12 (1%, 4% and 2%). Other rolls draw any
        // catalog id except 10, 11, 12 and 26. After 40 tries that only hit those ids, it returns
        // −1. Callers keep only ids 3 to 12.
        int skill = -1;
        int roll = GameUi.randomInt(1, 100);
        if(roll == 1){
            skill = 11;
        } else if(roll <= 5){
            skill = 10;
        } else if(roll <= 7){
            skill = 12;
        } else {
            int tries = 0;
            do {
                int picked = GameUi.randomInt(
                    1, ItemCatalog.catalog.size());
                if(picked == 11 || picked == 10
                   || picked == 12 || picked == 26)
                    continue;
                return picked;
            } while(++tries < 40);
        }
        return skill;
    }

    /** 强化武将属性 */
    private void boostGeneral(int genId){
        // Range +1 (cap 50), intellect and warfare +3 (cap 100), troops +1 (cap 10).
        int range = GeneralCatalog.getRange(genId);
        range++;
        if(range > 50) range = 50;
        GeneralCatalog.setRange(genId,
            String.valueOf(range));
        int value = GeneralCatalog.getIntellect(genId);
        value += 3;
        if(value >= 100) value = 100;
        GeneralCatalog.setIntellect(genId,
            String.valueOf(value));
        value = GeneralCatalog.getWarfare(genId);
        value += 3;
        if(value > 100) value = 100;
        GeneralCatalog.setWarfare(genId,
            String.valueOf(value));
        value = GeneralCatalog.getTroopCount(genId);
        value++;
        if(value > 10) value = 10;
        GeneralCatalog.setTroopCount(genId,
            String.valueOf(value));
    }

    /** 随机选择敌军进攻路线 */
    public final boolean chooseRoute(){
        // Decides whether a rival attacks the player. On true, routePair holds [enemy city,
        // bordering player city] and routeCities holds the attacking general ids. On false,
        // routeCities keeps its previous contents.
        boolean available = false;
        int enemyA, enemyB;
        int me = SelectScene.selectedFaction;
        enemyA = (me + 1 > 3) ? 1 : me + 1;
        enemyB = (enemyA + 1 > 3) ? 1 : enemyA + 1;
        int roll = GameUi.randomInt(1, 1);
        if(roll == 1){
            // A coin flip picks which rival looks for a border with the player.
            if(GameUi.randomInt(1,2) == 1){
                routePair = findRoutePair(enemyA);
            } else {
                routePair = findRoutePair(enemyB);
            }
        }
        if(routePair != null){
            // The generals come from the enemy city routePair[0], the same list planCampaign uses
            // for its moves.
            String[] genIds = GeneralCatalog
                .getUnownedNonLordIds(routePair[0]);
            if(genIds == null)
                return false;
            int[] gens = new int[genIds.length];
            for(int i=0;i<genIds.length;i++){
                gens[i] = Integer.parseInt(genIds[i]);
            }
            int genCount = gens.length;
            // Uses the same guard as planCampaign. Both rulers must hold more than two cities for
            // an attack to go ahead.
            if(!isCityUsable(routePair[0])
               || !isCityUsable(routePair[1]))
                return false;
            // At least two listed generals are needed because the last one stays home, so 4 listed
            // means 3 attackers.
            if(genCount <= 1){
                available = false;
            } else {
                routeCities = new int[genCount-1];
                for(int j=0;j<genCount-1;j++){
                    routeCities[j] = gens[j];
                }
                available = true;
            }
        }
        return available;
    }

    /** 寻找路线对 */
    private static int[] findRoutePair(int enemyFaction){
        // Tries up to 20 random cities of the given rival for a neighbour ruled by the player. It
        // returns [rival city, player city] or null. The same city can be drawn more than once, so
        // a suitable border can still be missed.
        String source = "";
        switch(SelectScene.selectedFaction){
        case 1: source = "孫權"; break;
        case 2: source = "曹操"; break;
        case 3: source = "劉備"; break;
        }
        String target = "";
        switch(enemyFaction){
        case 1: target = "孫權"; break;
        case 2: target = "曹操"; break;
        case 3: target = "劉備"; break;
        }
        // A null list gives null at once. Otherwise the rival must hold at least one city for the
        // random index range.
        String[] targetCities = CityInfo.getCityIdsByKing(target);
        if(targetCities == null) return null;
        int cityCount = targetCities.length;
        int cx = -1, cy = -1;
        String matched = null;
        int tries = 0;
        while(matched == null){
            cx = Integer.parseInt(
                targetCities[GameUi.randomInt(
                    0, cityCount - 1)]);
            int[] neighbours = WarMapScreen
                .adjacentCities[cx-1];
            for(int i=0;i<neighbours.length;i++){
                String king = CityInfo.getKingName(
                    neighbours[i]);
                if(king == source){
                    cy = neighbours[i];
                    matched = String.valueOf(cy);
                    break;
                }
            }
            tries++;
            if(tries == 20) break;
        }
        if(matched == null) return null;
        int[] pair = new int[2];
        pair[0] = cx;
        pair[1] = cy;
        return pair;
    }

    /* ──────────────────────────────────────────
     * 存档管理
     * ────────────────────────────────────────── */
    public static boolean hasSaveSlot(int slot){
        // The store name joins the prefix and the slot number, so slot 3 adds "3" to the prefix.
        return recordStoreExists(
            new StringBuffer()
                .append("SanGuo996")
                .append(slot)
                .toString());
    }

    private static boolean recordStoreExists(String name){
        try {
            // Lists every record store of the MIDlet suite. A null or empty list, or any
            // exception, counts as absent.
            String[] stores = RecordStore.listRecordStores();
            if(stores == null || stores.length == 0)
                return false;
            for(int i=0;i<stores.length;i++){
                if(stores[i].equals(name))
                    return true;
            }
            return false;
        } catch(Exception e){
            return false;
        }
    }

    /**
     * 保存游戏到RMS
     * @param slot 存档槽位 (1-6)
     * @return false when the save did not complete
     */
    public final boolean saveGame(int slot){
        // Writes four records to the slot's store: header, generals, cities and items. A first
        // save adds them in that order, so a new store numbers them 1 to 4. Later saves overwrite
        // those ids with setRecord.
        String storeName = new StringBuffer()
            .append("SanGuo996")
            .append(slot)
            .toString();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            int saveCount = 0;
            // A save counter is kept in header bytes 0 and 1 as hundreds and units. Bytes 2 and 7
            // read as 207, and the new header stores 208 as 2 and 8.
            if(store.getNumRecords() != 0){
                byte[] existing = store.getRecord(1);
                saveCount = existing[0] * 100 + existing[1];
            }

            // 记录1: 基本信息
            byte[] header = new byte[6];
            header[0] = (byte)((saveCount + 1) / 100);
            header[1] = (byte)((saveCount + 1) % 100);
            header[2] = (byte)SelectScene.selectedFaction;
            // The year is stored as year − 300 in one signed byte, so 219 becomes −81. loadGame
            // adds 300 back, and any year from 172 to 427 fits.
            header[3] = (byte)(year - 300);
            header[4] = (byte)season;
            header[5] = (byte)slotCount;
            if(saveCount == 0)
                store.addRecord(header, 0, header.length);
            else
                store.setRecord(1, header, 0, header.length);

            // 记录2: 武将数据
            int genCount = GeneralCatalog.generals.size();
            // An empty general table returns false with only the header written.
            if(genCount == 0) return false;
            // Each general takes 14 bytes. Bytes 0–7 are gen[2] to gen[9], byte 8 is the ruler id
            // of gen[10], 9 is gen[11], 10 is a flag from gen[12], 11 is the ruler id of gen[13],
            // 12 is a flag from gen[14] and 13 is gen[15]. Each number must lie in −128..127 to
            // come back unchanged.
            byte[] genBuf = new byte[genCount * 14];
            for(int i=0;i<genCount;i++){
                String[] gen = (String[])
                    GeneralCatalog.generals.elementAt(i);
                for(int j=2;j<=9;j++){
                    genBuf[i*14+j-2] = (byte)
                        Integer.parseInt(gen[j]);
                }
                genBuf[i*14+8] = (byte)
                    rulerIdOf(gen[10]);
                genBuf[i*14+9] = (byte)
                    Integer.parseInt(gen[11]);
                // Byte 0 stands for "否" and 1 for anything else. loadGame turns 1 back into "是".
                genBuf[i*14+10] = gen[12] == "否" ? (byte)0 : (byte)1;
                genBuf[i*14+11] = (byte)
                    rulerIdOf(gen[13]);
                genBuf[i*14+12] = gen[14] == "否" ? (byte)0 : (byte)1;
                genBuf[i*14+13] = (byte)
                    Integer.parseInt(gen[15]);
            }
            if(saveCount == 0)
                store.addRecord(genBuf, 0, genBuf.length);
            else
                store.setRecord(2, genBuf, 0, genBuf.length);

            // 记录3: 城池数据
            int cityCount = CityInfo.cityRecords.size();
            if(cityCount == 0) return false;
            // Each city takes 25 bytes. Byte 0 is the ruler code: 0 for unowned, 1–3 for the
            // rulers, −1 otherwise. Columns 3 to 8 follow as four big-endian bytes each at offset
            // 1 + (j − 3) × 4, so column 5 uses bytes 9 to 12.
            byte[] cityBuf = new byte[cityCount * 25];
            for(int i=0;i<cityCount;i++){
                String[] city = (String[])
                    CityInfo.cityRecords.elementAt(i);
                String king = city[2];
                cityBuf[i*25] = (byte)(
                    king == "0" ? 0
                    : king == "孫權" ? 1
                    : king == "曹操" ? 2
                    : king == "劉備" ? 3 : -1);
                for(int j=3;j<=8;j++){
                    int val = Integer.parseInt(city[j]);
                    // Because − binds tighter than <<, j-3<<2 means (j − 3) × 4. A value of 70000
                    // is split into the bytes 0, 1, 17 and 112.
                    cityBuf[i*25+1+(j-3<<2)] = (byte)(val >> 24);
                    cityBuf[i*25+2+(j-3<<2)] = (byte)(val >> 16);
                    cityBuf[i*25+3+(j-3<<2)] = (byte)(val >> 8);
                    cityBuf[i*25+4+(j-3<<2)] = (byte)(val);
                }
            }
            if(saveCount == 0)
                store.addRecord(cityBuf, 0, cityBuf.length);
            else
                store.setRecord(3, cityBuf, 0, cityBuf.length);

            // 记录4: 物品数据
            int itemCount = ItemCatalog.owned.size();
            // The item record holds a count byte and then one pair per owned item: item[0], its
            // id, and item[4], which loadGame restores through setLevel. The count must stay below
            // 128 to fit the signed byte.
            byte[] itemBuf = new byte[1 + itemCount * 2];
            itemBuf[0] = (byte)itemCount;
            if(itemCount != 0){
                for(int i=0;i<itemCount;i++){
                    String[] item = (String[])
                        ItemCatalog.owned.elementAt(i);
                    itemBuf[1+i*2] = (byte)
                        Integer.parseInt(item[0]);
                    itemBuf[2+i*2] = (byte)
                        Integer.parseInt(item[4]);
                }
            }
            if(saveCount == 0)
                store.addRecord(itemBuf, 0, itemBuf.length);
            else
                store.setRecord(4, itemBuf, 0, itemBuf.length);
            return true;
        } catch(Exception e){
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the store on every exit, including the early false returns
            // inside the try.
            closeStore(store);
        }
    }

    /** Closes a store that was opened; a store that failed to open is null. */
    private static void closeStore(RecordStore store){
        if(store == null)
            return;
        try {
            store.closeRecordStore();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载游戏
     * @param slot 存档槽位
     * @return 存档信息 [year, faction]
     */
    public static int[] loadGame(int slot){
        // 确保城池、武将和物品数据已加载
        if(CityInfo.cityRecords.size() == 0)
            CityInfo.initCities();
        if(GeneralCatalog.generals.size() == 0)
            GeneralCatalog.loadGenerals();
        if(ItemCatalog.catalog.size() == 0)
            ItemCatalog.initCatalog();

        // info stays all zero when the slot has no store. It is filled right after the header is
        // read, so a later read error still returns the loaded year and faction while the tables
        // are only partly restored.
        int[] info = new int[2];
        info[0] = 0; // year
        info[1] = 0; // faction

        String storeName = new StringBuffer()
            .append("SanGuo996")
            .append(slot)
            .toString();
        if(!recordStoreExists(storeName))
            return info;

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);

            // 基本信息
            byte[] record = store.getRecord(1);
            // The header bytes are read in the same order saveGame wrote them, and the year gets
            // its 300 back.
            SelectScene.selectedFaction = record[2];
            year = record[3] + 300;
            season = record[4];
            slotCount = (short)record[5];
            info[0] = year;
            info[1] = SelectScene.selectedFaction;

            // 武将数据
            record = store.getRecord(2);
            // Exactly 237 general rows and 70 city rows are read. Both the tables and the saved
            // records must have at least that many entries.
            for(int i=0;i<237;i++){
                String[] gen = (String[])
                    GeneralCatalog.generals.elementAt(i);
                for(int j=2;j<=9;j++)
                    gen[j] = String.valueOf(record[i*14+j-2]);
                // Ruler ids become names again: 0 gives an empty name and an unknown id gives
                // null.
                gen[10] = rulerNameOf(record[i*14+8]);
                gen[11] = String.valueOf(record[i*14+9]);
                gen[12] = record[i*14+10] == 0 ? "否" : "是";
                gen[13] = rulerNameOf(record[i*14+11]);
                gen[14] = record[i*14+12] == 0 ? "否" : "是";
                gen[15] = String.valueOf(record[i*14+13]);
            }
            int filteredCount = GeneralCatalog.filteredGenerals.size();
            // The filtered general list is rebuilt for the loaded faction, and emptied first when
            // it already holds entries, so old entries do not stay alongside the new ones.
            if(filteredCount == 0)
                GeneralCatalog.filterAvailableByKingdom(
                    SelectScene.selectedFaction);
            else {
                GeneralCatalog.filteredGenerals.removeAllElements();
                GeneralCatalog.filterAvailableByKingdom(
                    SelectScene.selectedFaction);
            }

            // 城池数据
            record = store.getRecord(3);
            for(int i=0;i<70;i++){
                String[] city = (String[])
                    CityInfo.cityRecords.elementAt(i);
                byte ruler = record[i*25];
                city[2] = ruler == 0 ? "0"
                    : ruler == 1 ? "孫權"
                    : ruler == 2 ? "曹操"
                    : ruler == 3 ? "劉備" : null;
                for(int j=3;j<=8;j++){
                    int val = 0;
                    byte b;
                    // Each byte is widened to 0–255 before shifting so a negative byte does not
                    // spread its sign bits. The bytes 0, 1, 17 and 112 give 65536 + 4352 + 112 =
                    // 70000.
                    if((b = record[i*25+1+(j-3<<2)]) < 0)
                        val += (b+256)<<24;
                    else
                        val += b<<24;
                    if((b = record[i*25+2+(j-3<<2)]) < 0)
                        val += (b+256)<<16;
                    else
                        val += b<<16;
                    if((b = record[i*25+3+(j-3<<2)]) < 0)
                        val += (b+256)<<8;
                    else
                        val += b<<8;
                    if((b = record[i*25+4+(j-3<<2)]) < 0)
                        val += (b+256);
                    else
                        val += b;
                    city[j] = String.valueOf(val);
                }
            }
            // The player's city list is rebuilt from the loaded rulers in the same way as the
            // general list.
            filteredCount = CityInfo.playerCities.size();
            if(filteredCount == 0)
                CityInfo.selectFactionCities(
                    SelectScene.selectedFaction);
            else {
                CityInfo.playerCities.removeAllElements();
                CityInfo.selectFactionCities(
                    SelectScene.selectedFaction);
            }

            // 物品数据
            record = store.getRecord(4);
            int count = record[0];
            // The owned list is cleared, then each saved id is acquired again and its level set by
            // position i. This keeps the saved order.
            ItemCatalog.owned.removeAllElements();
            if(count != 0){
                for(int i=0;i<count;i++){
                    ItemCatalog.acquire(record[1+i*2]);
                    ItemCatalog.setLevel(i, record[2+i*2]);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
        return info;
    }

    /** 淡入渐显 */
    public final boolean paintFade(Graphics g){
        // Draws the menu, then two black bars that shrink away from the middle. offset grows by 8
        // pixels per call. The top bar covers 0 to 160 − offset/2 and the bottom bar starts at 160
        // + offset/2. Starting from fadeStep 0, it returns true on the 42nd call, when offset
        // first passes 320. fadeStep is not reset here.
        boolean done = false;
        paintMenu(g);
        g.setColor(0);
        int offset = fadeStep << 3;
        if(offset <= 320){
            g.fillRect(0, 0, 240, 160 - offset / 2);
            g.fillRect(0, 160 + offset / 2, 240, 160);
        } else {
            done = true;
        }
        fadeStep++;
        return done;
    }

    /** 君主名称转 ID */
    private static int rulerIdOf(String ruler){
        // This is the inverse of rulerNameOf: an empty name gives 0, the three ruler names give
        // 1–3 and anything else gives −1.
        if(ruler == "") return 0;
        if(ruler == "孫權") return 1;
        if(ruler == "曹操") return 2;
        if(ruler == "劉備") return 3;
        return -1;
    }

    /** 君主 ID 转 名称 */
    private static String rulerNameOf(int ruler){
        // 0 maps to an empty name and any id outside 0–3 maps to null.
        if(ruler == 0) return "";
        if(ruler == 1) return "孫權";
        if(ruler == 2) return "曹操";
        if(ruler == 3) return "劉備";
        return null;
    }

    /* ──────────────────────────────────────────
     * 敌军入侵消息
     * ────────────────────────────────────────── */
    public final boolean paintAttackMessage(Graphics g){
        // Needs routePair from a successful chooseRoute. It names the ruler of the enemy city
        // routePair[0] and the player city routePair[1], and returns true on every 20th call.
        int nameId = routePair[0];
        String name = CityInfo.getKingName(nameId);
        int cityId = routePair[1];
        String cityName = CityInfo.getCityName(cityId);
        GameUi.drawPanel(g, 10, 200, 4, 11);
        int lineH = GlyphTable.lineHeight + 2;
        g.setColor(0xffffff);
        g.drawString("我方"+cityName+"城遭到",20,205,0);
        g.drawString(name+"軍的攻擊!",20,205+lineH,0);
        // animTick is shared with paintDevelopment. Each method sets it back to 0 when it
        // finishes, so the next one starts from 0.
        animTick++;
        if(animTick == 20){
            animTick = 0;
            return true;
        }
        return false;
    }

    /* ──────────────────────────────────────────
     * 展示发展效果
     * ────────────────────────────────────────── */
    public final boolean paintDevelopment(Graphics g){
        // Shows the year and season and the two rivals' names with a trail of dots. The trail
        // grows by two dots per frame over a five-frame cycle (0, 2, 4, 6, 8 dots), and the method
        // returns true after 30 frames.
        int me = SelectScene.selectedFaction;
        int enemyA = (me + 1 > 3) ? 1 : me + 1;
        int enemyB = (enemyA + 1 > 3) ? 1 : enemyA + 1;
        String keyA = rulerNameOf(enemyA);
        String keyB = rulerNameOf(enemyB);
        GameUi.drawPanel(g, 10, 200, 4, 11);
        int lineH = GlyphTable.lineHeight + 2;
        g.setColor(0xffffff);
        String seasonName = null;
        switch(season){
        case 3: seasonName = "春";break;
        case 6: seasonName = "夏";break;
        case 9: seasonName = "秋";break;
        case 12: seasonName = "冬";break;
        }
        g.drawString("西元"+year+"年"+seasonName,20,205,0);
        // animTick % 5 picks the length of the dot trail, so frames 0, 5, 10 and so on show no
        // dots.
        int idx = animTick % 5;
        switch(idx){
        case 0:
            g.drawString(keyA+"發展中",20,205+lineH,0);
            g.drawString(keyB+"發展中",
                            20,205+lineH*2,0);
            break;
        case 1:
            g.drawString(keyA+"發展中..",20,205+lineH,0);
            g.drawString(keyB+"發展中..",
                            20,205+lineH*2,0);
            break;
        case 2:
            g.drawString(keyA+"發展中....",20,205+lineH,0);
            g.drawString(keyB+"發展中....",
                            20,205+lineH*2,0);
            break;
        case 3:
            g.drawString(keyA+"發展中......",20,205+lineH,0);
            g.drawString(keyB+"發展中......",
                            20,205+lineH*2,0);
            break;
        case 4:
            g.drawString(keyA+"發展中........",
                            20,205+lineH,0);
            g.drawString(keyB+"發展中........",
                            20,205+lineH*2,0);
            break;
        }
        animTick++;
        if(animTick == 30){
            animTick = 0;
            return true;
        }
        return false;
    }

    /** 该城所属势力的城池数是否大于 2 */
    private boolean isCityUsable(int cityId){
        // True only when the city's ruler holds three or more cities. A ruler with exactly 2
        // cities gives false. For an unowned city this counts the cities whose ruler is "0".
        String ruler = CityInfo.getKingName(cityId);
        int remaining = CityInfo.countCitiesOfKing(ruler);
        return remaining > 2;
    }
}
