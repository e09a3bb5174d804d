/*
 * Runs the whole game on one full-screen Canvas as a two-level state machine: state picks the
 * active screen object and phase picks the step within it. keyPressed only turns device key codes
 * into phase codes (6 up, 7 down, 8 left, 9 right, 10 left soft, 11 right soft, 12 select). A
 * background thread from startThread calls repaint every 120 ms, and paint does the work for the
 * current state and phase, usually resetting phase to 0. Every screen change goes in the same
 * order: pauseAndWait, release and null the old screen, set state and phase 8888 with input off,
 * build the new screen, then startThread. The static flags inputEnabled, soundOn and the held-key
 * flags are shared by the key callbacks, paint and the refresh thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves every screen. The screen objects below hold each screen's data, while this
 * class holds only navigation, input gating and music state.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	private static Displayable instance= null;
	/**
	 * Loop flag for the refresh thread. Each run loop exits once it reads true, and stepBattle
	 * advances the battle only while it is false. It starts as true, so no loop counts as running
	 * until startThread clears it.
	 */
	private boolean stopped = true;
	/**
	 * Active screen: 10 LogoScreen, 11 MenuScreen, 12 SelectScene, 13 GuideScreen, 15 GameScreen,
	 * 16 GeneralSearchScreen, 17 MapScreen, 18 EquipScreen, 19 DevelopScreen, 20
	 * BattleResultScreen, 22 CityRecruitScreen, 23 WarMapScreen, 24 BattleFormationPanel, 25
	 * BattleScene, 26 BattleResult, 27 EndingScreen. run reads it only once, when a thread starts,
	 * so it must be set before startThread.
	 */
	private int state;
	/**
	 * Step within the current state. Key handlers write the input codes, and applyHeldKeys writes
	 * 102, 104, 106 and 108. 8888 always means loading. Values such as 111, 222, 555 or 1001 are
	 * multi-frame steps that paint advances by itself from tick to tick.
	 */
	private int phase;

	/**
	 * Held-key flags. keyPressed sets them and keyReleased clears them in states 12, 17, 22, 23
	 * and 25. applyHeldKeys turns them into scroll phases on each tick, and paintStage reads the
	 * left and right flags directly.
	 */
	private static boolean upKeyHeld = false;
	private static boolean downKeyHeld = false;
	public static boolean leftKeyHeld = false;
	public static boolean rightKeyHeld = false;

	/**
	 * Shared gate for keyPressed and keyReleased: while it is false, every key event is dropped.
	 * Each screen change sets it false and the loading phase sets it true once the screen is
	 * ready, so keys cannot reach a half-built screen.
	 */
	public static boolean inputEnabled = true;
	/**
	 * Whether background music should play. playBgmByIndex returns at once while this is false.
	 */
	public static boolean soundOn = false;
	/**
	 * Name of the track currently loaded. playBgmByIndex uses it so that a track already playing
	 * is not restarted, and muteSound sets it back to "NO" so the next enable loads a track again.
	 */
	private static String currentScreenName = "NO";

	//bgm
	private MidiPlayer sound;
	
	//old Screens
	private LogoScreen logoScreen;
	/**
	 * Each screen object is built when its state is entered, then released and set to null when
	 * that state is left, so normally only the current screen's field is non-null. formationPage
	 * is the exception: it stays alive through state 25 so the battle can hand its outcome back to
	 * it.
	 */
	private MenuScreen menuScreen;
	private SelectScene storyPage;
	private GuideScreen guide;
	private GameScreen mainGame;
	private GeneralSearchScreen searchPage;
	private EquipScreen roster;
	private MapScreen mapScreen;
	private BattleResultScreen battleResult;
	private DevelopScreen developPage;
	private CityRecruitScreen recruitPage;
	private WarMapScreen warmap;
	private BattleFormationPanel formationPage;
	private BattleScene battleMid;
	private BattleResult result;
	private EndingScreen endPage;

	/**
	 * Creates the single canvas on first use. The constructor starts the logo sequence and the
	 * refresh thread, so the first call also starts the game.
	 */
	static Displayable getInstance()
	{
		if (instance == null)
		{
			instance = new MainCanvas();
		}
		return instance;
	}

	/**
	 * 初始化Canvas
	 */
	public MainCanvas()
	{
		super();
		// Full-screen mode gives the fixed 240 by 320 area that the dialog drawing in paint
		// assumes.
		setFullScreenMode( true );
        sound=new MidiPlayer();
		GameUi.loadCharacterImages(); //載入base圖
        // Begins at state 10, phase 0, the first logo frame. startThread then starts the 120 ms
        // loop that walks the logo sequence.
        state = 10;
        phase = 0; 
        logoScreen = new LogoScreen(); //載入開端圖
        startThread();
	}

	/**
	 * Called from phase 10 or 11 of the logo state after soundOn has been chosen, so
	 * playBgmByIndex(0) starts music only when the player accepted it. It runs inside paint, so
	 * pauseAndWait holds that paint for half a second while the logo loop exits.
	 */
	private void openMenuFromLogo()
	{
		inputEnabled = false;
		pauseAndWait();
		logoScreen.releaseImages();
		logoScreen = null;
		playBgmByIndex(0);
		state = 11;
		phase = 8888;
		inputEnabled = false;
		menuScreen = new MenuScreen();
		startThread();
	}

	/**
	 * Dispatches on state and then on phase. Most input phases are handled once and reset to 0, so
	 * the following ticks only redraw. The held-key and multi-step phases move on by themselves.
	 */
	protected final void paint(Graphics g)
    {
		switch(state)
		{
		case 10:
            // One logo step per tick: 0 first logo, 111 wait 1.7 s, 888 second logo, 999 load
            // first map images and wait 1.5 s, 222 third logo, 333 load second map images and wait
            // 1.5 s, 666 sound prompt, 777 open input. Phases 10 and 11 come only from keyPressed,
            // and only after input is on.
            switch(phase)
            {
            case 0: // draw first logo
            	inputEnabled = false;
                logoScreen.drawFirstLogo(g); 
                phase = 111;
                break;
            case 10: // 按下左soft key
            	soundOn = true;
            	//跳到主要選單
                openMenuFromLogo();
                break;
            case 11: // 按下右soft key
                //不要聲音
                soundOn = false;
                openMenuFromLogo();
                break;

            case 111: // logo delay frame
                sleepMillis(1700);
                phase = 888; // next logo
                break;
            case 222:
                logoScreen.drawThirdLogo(g);
                phase = 333;
                break;
            case 333:
            	GameUi.loadMap2Images();
                // delay frame
                sleepMillis(1500);
                phase = 666;
                break;
            case 666: // 詢問是否開啟音樂
                logoScreen.drawSoundPrompt(g);
                phase = 777;
                break;

            // Phase stays 777, so every tick sleeps one more second and sets inputEnabled again,
            // until a key press switches to 10 or 11.
            case 777: // 開啟按鍵輸入
                sleepMillis(1000);
                inputEnabled = true;
                break;

            case 888: 
                logoScreen.drawSecondLogo(g);
                phase = 999;
                break;

            case 999: 
                GameUi.loadMap1Images();
                // delay frame
                sleepMillis(1500);
                phase = 222;
                break;
            }
			
			break;
			
			
		case 11:
            switch(phase) 
            {
            case 0: // draw menu
                menuScreen.paint(g);
                break;
            case 6: // up
            case 7: // down
                {
                    // screenMode 1 is the item list, with currentItem 1 to 5. screenMode 2 is the
                    // save-slot list, with selectedSlot 1 to 6. Both wrap: up from item 1 gives 0,
                    // which becomes 5, and down from slot 6 gives 7, which becomes 1.
                    if (menuScreen.screenMode == 1) 
                    {
                        switch (phase) 
                        {
                            case 6:
                                menuScreen.currentItem--;
                                if (menuScreen.currentItem == 0)
                                    menuScreen.currentItem = 5;
                                break;

                            case 7:
                                menuScreen.currentItem++;
                                if (menuScreen.currentItem == 6)
                                    menuScreen.currentItem = 1;
                                break;
                        }
                    } 
                    else if (menuScreen.screenMode == 2) 
                    {
                        switch (phase) 
                        {
                            case 6:
                                menuScreen.selectedSlot--;
                                if (menuScreen.selectedSlot == 0)
                                    menuScreen.selectedSlot = 6;
                                break;

                            case 7:
                                menuScreen.selectedSlot++;
                                if (menuScreen.selectedSlot == 7)
                                    menuScreen.selectedSlot = 1;
                                break;
                        }
                    }
                    menuScreen.paint(g);
                    phase = 0;
                }
                break;
            // The left key and the left soft key both leave the slot list for the item list. On
            // the item list they only redraw.
            case 8: // left
            case 10: // l soft
                if (menuScreen.screenMode == 2) // if saving / loading game
                    menuScreen.screenMode = 1;
                menuScreen.paint(g);
                phase = 0;
                break;
            case 12: // select soft key
                // On the item list, item 1 opens the slot list, 2 starts a new game, 3 opens the
                // guide, 4 toggles music and 5 asks to exit. On the slot list, select loads the
                // chosen slot.
                if (menuScreen.screenMode == 1) 
                {
                    switch (menuScreen.currentItem) 
                    {
                        case 1: 
                            // go to save / load screen
                            menuScreen.screenMode = 2;
                            menuScreen.selectedSlot = 1;
                            menuScreen.paint(g);
                            phase = 0;
                            break;

                        // clearCaches reloads every catalog and resets GameScreen defaults, so a
                        // new game never inherits data from a loaded save or a finished game.
                        case 2: 
                            // go to new page
                            clearCaches();
                            pauseAndWait();
                            menuScreen.releaseImages();
                            menuScreen = null;
                            playBgmByIndex(1);
                            state = 12;
                            phase = 8888;
                            inputEnabled = false;
                            storyPage = new SelectScene();
                            startThread();
                            break;

                        case 3: 
                            // go to guide screen
                            menuScreen.paint(g);
                            pauseAndWait();
                            menuScreen.releaseImages();
                            menuScreen = null;
                            state = 13;
                            phase = 8888;
                            inputEnabled = false;
                            guide = new GuideScreen();
                            startThread();
                            break;
                        case 4: //sound on or off
                            //if sound originally on => turn sound off
                            if (soundOn) 
                            {
                            	// muteSound must run while soundOn is still true, because stopBgm
                            	// stops the player only when sound is on.
                            	muteSound();
                            } 
                            else 
                            {
                            	//turnSoundOn
                                soundOn = true;
                                playBgmByIndex(0);
                            }
                            phase = 0;
                            break;
                        case 5://結束
                            menuScreen.paint(g);
                            inputEnabled = false;
                            // Phase 555 draws the exit dialog. Input stays off until the dialog
                            // has been drawn five times, so a key still pressed from the menu
                            // cannot answer it at once.
                            phase = 555; //go to are you sure?
                            break;
                    }
                } 
                else if (menuScreen.screenMode == 2) //means saving / loading
                {
                    // Selecting a slot for which hasSaveSlot is false drops back to phase 0 and
                    // stays on the slot list.
                    if( GameScreen.hasSaveSlot(menuScreen.selectedSlot))
                    {
                    	// The slot is copied before menuScreen is released and set to null. Phase 555
                    	// of state 15 then runs the load-and-fade path.
                    	int saveIndex = menuScreen.selectedSlot;//釋放menu圖 載入save圖
                    	pauseAndWait();
                        menuScreen.releaseImages();
                        menuScreen = null;
                        playBgmByIndex(1);
                        state = 15;
                        phase = 555;
                        inputEnabled = false;
                        // The GameScreen is built before the save is loaded through GameScreen's
                        // static loadGame. Phase 555 of state 15 then loads images and fades the
                        // loaded game in.
                        mainGame = new GameScreen();//不用緩衝
                        GameScreen.loadGame(saveIndex);//根據index載入存檔
                        startThread();
                    }
                    else
                    {
                        phase = 0;
                    }
                }
                break;

            // Drawn every tick while phase stays 555. The whole 240 by 320 area is cleared to
            // black first, and the two short labels sit in the bottom corners.
            case 555: // dialog phase  use in menu
                {
                    //畫出選單	
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0xffffff);
                    //畫出提示文字
                    int i = (320 - ( menuScreen.hintLines.length * (GlyphTable.font.getHeight() + 2))) >> 1;
                    for (int j = 0; j < menuScreen.hintLines.length; j++) 
                    {
                        g.drawString(menuScreen.hintLines[j],120,i,Graphics.TOP|Graphics.HCENTER);
                        i += (GlyphTable.font.getHeight() + 2);
                    }
                    g.drawString("是", 0, 320, Graphics.LEFT|Graphics.BOTTOM);
                    g.drawString("否", 240, 320, Graphics.RIGHT|Graphics.BOTTOM);
                    // dialogFrames counts dialog paints. On the fifth it is reset and input comes
                    // back. keyPressed then moves the dialog to 666 or 777.
                    if (++menuScreen.dialogFrames >= 5) 
                    {
                        menuScreen.dialogFrames = 0;
                        inputEnabled = true;
                    }
                    phase = 555;
                }
                break;

            // Both exits go through quitGame. Phase 777 first calls GameMIDlet.openUrl and then
            // quits the same way.
            case 666: // exit the game
            	inputEnabled = false;
            	quitGame();
                break;

            case 777: // open browser
            	inputEnabled = false;
        		GameMIDlet.openUrl("http://www.portal.example");
                quitGame();
                break;

            // One loadImages step runs per tick. loadState 4 means the menu is ready, and it is
            // then reset to 0.
            case 8888: //開始載入動畫
            	menuScreen.loadImages();
                if (menuScreen.loadState == 4)
                {
                	menuScreen.loadState = 0;
                    inputEnabled = true;
                    phase = 0;
                } 
                break;
            }
			
			break;

		// While the intro scrolls, every tick renders it, and only the select key (phase 12) ends
		// it. Phase 8888 is excluded so loading finishes first. Other key phases have no effect
		// until the intro is over.
		case 12:
            // if mode is scrolling intro && phase is not loading images
            if (storyPage.scrollingIntro && phase != 8888)
            {
                storyPage.render(g);

                if (phase == 12)
                {
                    storyPage.scrollingIntro = false;
                    phase = 0;
                }
            }
            else 
            {
                switch (phase) {
                case 0: // draw
                    storyPage.render(g);
                    break;

                // The arrow codes -1 and -2 switch faction. The numeric keys 2, 8, 4 and 6 arrive
                // as held-key phases 102 to 108 through applyHeldKeys.
                case 6: //faction select key
                case 7:
                    {
                        storyPage.switchFaction(phase);
                        storyPage.render(g);
                        phase = 0;
                    }
                    break;

                case 102: //held direction keys
                case 104:
                case 106:
                case 108:
                    {
                        storyPage.handleKey(phase);
                        storyPage.render(g);
                        phase = 0;
                    }
                    break;

                // Reached from the left soft key, the left arrow or key 1. It returns to the main
                // menu and switches the music back to track 0.
                case 10: // return to menu
                    {
                    	inputEnabled = false;
                    	pauseAndWait();
                    	storyPage.releaseImages();
                    	storyPage=null;
                        playBgmByIndex(0);
                        state = 11;
                        phase = 8888;
                        inputEnabled = false;
                        menuScreen = new MenuScreen();
                        startThread();
                    }
                    break;

                // The chosen faction decides which cities and generals the new game starts with,
                // and owned items are cleared. The music is left alone because the menu already
                // switched to track 1 when it opened this screen.
                case 12: //select soft key: select the scene
                    {
                    	CityInfo.selectFactionCities(SelectScene.selectedFaction);
                    	GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
                    	ItemCatalog.clearOwned();
                    	pauseAndWait();
                        storyPage.releaseImages();
                        storyPage = null;
                        state = 15;
                        phase = 8888;
                        inputEnabled = false;
                        mainGame = new GameScreen();
                        startThread();
                    }
                    break;

                // loadStep 10 marks the selection screen as ready.
                case 8888: //start image load loop
                    {
                    	storyPage.loadNextAsset();
                        if (storyPage.loadStep == 10)
                        {
                            inputEnabled = true;
                            storyPage.loadStep = 0;
                            phase = 0;
                        } 
                    }
                    break;
                }
            }
			
			break;

		case 13:
            switch (phase) 
            {
            case 0: // draw
                guide.paint(g);
                break;

            // On a middle page the left soft key goes back one page. On the first or last page it
            // returns to the menu. With 5 pages, page 3 goes to 2, while pages 1 and 5 leave the
            // guide.
            case 10: // l soft key
            	//如果不是第1(首)頁或最後一頁
                if (guide.currentPage != 1 && guide.currentPage != guide.totalPages)
                {
                    // not page 1 nor last page
                    guide.currentPage--; // 減一頁
                    guide.paint(g);
                    phase = 0;
                } 
                else 
                {
                	// is page 1 or last page
                	//主要選單
                	backToMenuFromGuide();
                }
                break;

            // On the last page the right soft key steps back one page, so with 5 pages page 5 goes
            // to 4. On any other page it moves forward.
            case 11: // r soft key
                //是不是最後一頁
            	if (guide.currentPage == guide.totalPages)
                {
                    guide.currentPage--;
                    guide.paint(g);
                    phase = 0;
                } 
                else 
                {
                    guide.currentPage++; // else: not the last page// 就加一頁
                    guide.paint(g);
                    phase = 0;
                }
                break;

            case 12: // enter
                //回主選單
            	backToMenuFromGuide();
                break;

            // Guide loading is complete when loadState reaches 2.
            case 8888://loading images
                {
                    guide.loadStep();
                    if (guide.loadState == 2)//完成後loadState
                    {
                    	inputEnabled = true;
                        guide.loadState = 0;//改為0
                        phase = 0;
                    }
                }
                break;
            }
			
			break;
			
			
		case 15:
            switch (phase) 
            {
            case 0: // draw city menu
                mainGame.paintMenu(g);
                break;
            case 6: // up
            case 7: // down
                {
                    // handleKey moves the cursor of whichever menu level is open.
                    mainGame.handleKey(phase);
                    mainGame.paintMenu(g);
                    phase = 0;
                }
                break;

            // Goes up one menu level, from 3 to 2 or from 2 to 1. At level 1 it only redraws.
            case 10: // l soft
                {
                    //if in the middle level
                    if (mainGame.menuLevel == 3)
                        mainGame.menuLevel = 2;
                    else if (mainGame.menuLevel == 2)
                        mainGame.menuLevel = 1;

                    mainGame.paintMenu(g);
                    phase = 0;
                }
                break;

            case 12://select
                switch (mainGame.menuLevel) 
                {
    	            // slotCount counts the actions left this season. It is reset to 6 when the
    	            // season ends, and the war map takes one per attack. At 0, only section 3 (end
    	            // of season) and section 4 (system) can be opened. Other sections only redraw.
    	            case 1: // first menu // jump to page depend on what you choose
    	                if (GameScreen.slotCount == 0)
                        {
                            if (mainGame.menuSection == 3) // 軍師後詢問是否要攻打
                            {
                                // plus 3 months to current time
                                GameScreen.season += 3;
                                // season has just grown by 3 and wraps to 3 with a new year. From
                                // 9 it becomes 12 and stays. From 12 it becomes 15, which is over
                                // 12, so year grows by one and season becomes 3.
                                if (GameScreen.season > 12)
                                {
                                    GameScreen.year++;
                                    GameScreen.season = 3;
                                }
                                // reset attack slot
                                GameScreen.slotCount = 6;
                                // use ai to control cities
                                mainGame.planCampaign();
                                GameScreen.updateAllegiances();
                                // get new menu
                                mainGame.prerenderMenu();
                                // 關閉控制
                                inputEnabled = false;
                                // The season-end chain is 667 (development summary), 333 (random
                                // events), 444 (rest of the event text), then 666 and 777 if an
                                // enemy attacks. Input stays off until the chain returns to phase
                                // 0.
                                phase = 667;
                            }
                            else if (mainGame.menuSection == 4) // system settings
                            {
                                mainGame.systemCursor = 1;
                                mainGame.menuLevel = 2; // entering second menu
                                phase = 0;
                            }
                            else 
                            {
                                phase = 0;
                            }
                        }
                        else // slot count > 0
                        {
                            // With actions left, section 3 ends the season the same way. Sections
                            // 1, 2 and 4 open their second-level list with the cursor on its first
                            // entry.
                            if (mainGame.menuSection == 3)
                            {
                                GameScreen.season += 3;
                                if (GameScreen.season > 12)
                                {
                                    GameScreen.year++;
                                    GameScreen.season = 3;
                                }
                                GameScreen.slotCount = 6;
                                //ai control city
                                mainGame.planCampaign();
                                GameScreen.updateAllegiances();
                                //關閉控制
                                inputEnabled = false;
                                mainGame.prerenderMenu();
                                phase = 667;
                            }
                            else 
                            {
                                switch (mainGame.menuSection) 
                                {
                                    case 1: // first menu City
                                        mainGame.cityCursor = 1;
                                        break;

                                    case 2: // general catalog
                                        mainGame.generalCursor = 1;
                                        break;

                                    case 4: // system config
                                        mainGame.systemCursor = 1;
                                        break;
                                }

                                mainGame.menuLevel = 2; // entering second menu
                                phase = 0;
                            }
                        }
                        mainGame.paintMenu(g);
                        break;

                    // Every choice on a second-level list first plays the confirm animation. Blink
                    // state 0 starts it, phase 111 redraws until GameUi reports 8, and then 222
                    // acts on the choice.
                    case 2: // second menu: confirm box
                    	GameUi.setBlinkState(0);
                        inputEnabled = false;
                        phase = 111;
                        break;

                    // Level 3 is reached only from the system section. systemCursor 1 saves, 2
                    // loads and 3 toggles sound.
                    case 3: // 3rd menu: slot save / load
                        switch (mainGame.systemCursor) 
                        {
                            case 1: //save slot
                                // systemCursor 1 saves to the slotCursor slot and marks it used once
                                // the save completes. 2 loads only a marked slot. 3 toggles sound.
                                if (mainGame.saveGame(mainGame.slotCursor))
                                    GameScreen.setFlag(mainGame.slotCursor);
                                break;
                            // The return skips the reset to level 2 below. After a load, the menu
                            // goes back to level 1 and phase 555 fades the loaded game in. With no
                            // save in the slot, only phase 0 is set.
                            case 2: //will load game
                                phase = 0;
                                if (GameScreen.isFlagSet(mainGame.slotCursor)) 
                                {
                                    GameScreen.loadGame(mainGame.slotCursor);
                                    mainGame.prerenderMenu();
                                    mainGame.menuLevel = 1; // back to base level 1 menu
                                    mainGame.fadeStep = 0;
                                    phase = 555;
                                    mainGame.loadStep = 4;
                                    inputEnabled = false;
                                }
                                return;

                            case 3: //開start end sound
                                if (soundOn)
                                {
                                	muteSound();
                                } 
                                else 
                                {
                                    soundOn = true;
                                    playBgmByIndex(1);
                                }
                                break;
                            // Any other cursor value returns without changing level or phase.
                            default:
                                return;
                        }
                        // go back to 2nd level menu
                        mainGame.menuLevel = 2;
                        phase = 0;
                        break;
                }
                break;

            // Waits for the blink animation to reach 8, then sets blink state -1 and moves on to
            // act on the choice.
            case 111: // confirm box
                mainGame.paintMenu(g);
                if (GameUi.getBlinkState() == 8)
                {
                    GameUi.setBlinkState(-1);
                    phase = 222;
                }
                break;

            case 222: // after confirm box
                mainGame.paintMenu(g);
                inputEnabled = true;
                // With no actions left, only the system section can act. Any other choice resets
                // the menu to level 1, section 1.
                if (mainGame.menuSection != 4 && GameScreen.slotCount == 0)
                {
                    mainGame.menuLevel = 1;
                    mainGame.menuSection = 1;
                    break;
                }
                // City cursors 1 to 5 open the map, general search, development, battle result and
                // equipment screens. General cursor 1 opens recruitment and 2 the war map, both
                // with track 2. System cursors 1 and 2 open the slot list, 3 the sound page, and 4
                // returns to the main menu.
                switch (mainGame.menuSection)
                {
                    case 1:
                        switch (mainGame.cityCursor)
                        {
                            case 1:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                state = 17;
                                phase = 8888;
                                inputEnabled = false;
                                mapScreen = new MapScreen();
                                startThread();
                                break;
                            case 2:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                state = 16;
                                phase = 8888;
                                inputEnabled = false;
                                searchPage = new GeneralSearchScreen();
                                startThread();
                                break;
                            case 3:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                state = 19;
                                phase = 8888;
                                inputEnabled = false;
                                developPage = new DevelopScreen();
                                startThread();
                                break;
                            case 4:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                playBgmByIndex(1);
                                state = 20;
                                phase = 8888;
                                inputEnabled = false;
                                battleResult = new BattleResultScreen();
                                startThread();
                                break;
                            case 5:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                state = 18;
                                phase = 8888;
                                inputEnabled = false;
                                roster = new EquipScreen();
                                startThread();
                                break;
                        }
                        break;
                    case 2:
                        switch (mainGame.generalCursor)
                        {
                            case 1:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                playBgmByIndex(2);
                                state = 22;
                                phase = 8888;
                                inputEnabled = false;
                                recruitPage = new CityRecruitScreen();
                                startThread();
                                break;
                            case 2:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                playBgmByIndex(2);
                                state = 23;
                                phase = 8888;
                                inputEnabled = false;
                                warmap = new WarMapScreen();
                                startThread();
                                break;
                        }
                        break;
                    case 4:
                        switch (mainGame.systemCursor)
                        {
                            case 1:
                                mainGame.menuLevel = 3;
                                mainGame.slotCursor = 1;
                                phase = 0;
                                break;
                            case 2:
                                mainGame.menuLevel = 3;
                                mainGame.slotCursor = 1;
                                phase = 0;
                                break;
                            case 3:
                                mainGame.menuLevel = 3;
                                // soundSetting is copied from soundOn so the sound page starts
                                // from the real music state.
                                mainGame.soundSetting = soundOn;
                                phase = 0;
                                break;
                            case 4:
                                pauseAndWait();
                                mainGame.release();
                                mainGame = null;
                                playBgmByIndex(0);
                                state = 11;
                                phase = 8888;
                                inputEnabled = false;
                                menuScreen = new MenuScreen();
                                startThread();
                                break;
                        }
                        break;
                }
                break;

            // Input stays off for the whole AI turn. Whether or not an event was shown,
            // resetEventStats runs next, and chooseRoute decides whether an enemy attacks a player
            // city or play returns to phase 0.
            case 333: // ai turns
                inputEnabled = false;
                // paintEventText returns true once the event text has finished showing, and phase 444
                // keeps drawing until then. Afterwards an attack on a player city goes through 666
                // and 777 into a defence battle.
                if (mainGame.triggerRandomEvent())
                {
                    if (mainGame.paintEventText(g))
                    {
                        mainGame.resetEventStats();
                        if (mainGame.chooseRoute())
                        {
                            phase = 666;
                        }
                        else
                        {
                            inputEnabled = true;
                            phase = 0;
                        }
                    }
                    else
                    {
                        phase = 444;
                    }
                }
                else
                {
                    mainGame.resetEventStats();
                    if (mainGame.chooseRoute())
                    {
                        phase = 666;
                    }
                    else
                    {
                        inputEnabled = true;
                        phase = 0;
                    }
                }
                break;

            case 444:
                if (mainGame.paintEventText(g))
                {
                    mainGame.resetEventStats();
                    if (mainGame.chooseRoute())
                    {
                        phase = 666;
                    }
                    else
                    {
                        inputEnabled = true;
                        phase = 0;
                    }
                }
                break;

            // Reached after loading a save, from the main menu or from the system menu. The screen
            // becomes usable when loadStep is 4 and paintFade reports the fade finished.
            case 555: // after loading a save
                mainGame.loadImages();
                if (mainGame.loadStep == 4 && mainGame.paintFade(g))
                {
                    mainGame.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;

            // The city menu is drawn under the warning on every frame. paintAttackMessage returns
            // true once the warning has been shown.
            case 666: // player city attacked
                mainGame.paintMenu(g);
                if (mainGame.paintAttackMessage(g))
                {
                    phase = 777;
                }
                break;

            // The city menu is drawn under the development summary until paintDevelopment returns
            // true, and then the AI turn begins.
            case 667: // season change
                mainGame.paintMenu(g);
                if (mainGame.paintDevelopment(g))
                {
                    phase = 333;
                }
                break;

            case 777: // go to defence battle
                {
                    inputEnabled = true;
                    // Attacker, defender and route are read into locals because mainGame is
                    // released and set to null before the panel is built. The false flag marks a
                    // defence, while the war map passes true for an attack.
                    int attacker = mainGame.routePair[0];
                    int defender = mainGame.routePair[1];
                    int[] route = mainGame.routeCities;
                    pauseAndWait();
                    mainGame.release();
                    mainGame = null;
                    state = 24;
                    phase = 8888;
                    inputEnabled = false;
                    formationPage = new BattleFormationPanel(attacker, defender, route, false);
                    GeneralCatalog.reassignGeneral(attacker);
                    GeneralCatalog.reassignGeneral(defender);
                    startThread();
                }
                break;

            // The city menu is ready when loadStep reaches 4.
            case 8888: // loading images
                mainGame.loadImages();
                if (mainGame.loadStep == 4)
                {
                    mainGame.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;
            }
			
			break;
			
			
			
		case 16:
            switch (phase)
            {
            case 0: // draw menu
                searchPage.paint(g);
                break;
            case 6: // up
            case 7: // down
            {
                //上下移動選項
                searchPage.handleKey(phase);
                searchPage.paint(g);
                phase = 0;
            }
            break;
            // Left goes back to the city list inside the search screen instead of leaving it.
            case 8: // left
            {
            	searchPage.backToCityList();
                searchPage.paint(g);
                phase = 0;
            }
            break;

            case 10: // l soft key
            {
                //回主選單
            	System.out.println("LEFT_SOFT_PRESSED");
            	backToGameFromSearch();
            }
            break;

            case 12: // enter key
            {
                // screenState 4 is the closing menu reached through phase 666, where select leaves
                // the screen. Otherwise, confirmSelection returning 1 means the player declined,
                // and any other value starts the confirm animation.
                if (searchPage.screenState == 4)
                {
                	backToGameFromSearch();
                } else 
                {
                    //確認畫面
                    if(( searchPage.confirmSelection() == 1))
                    {//選擇否
                    	phase = 0;
                    }
                    else//選擇是
                    {
                    	inputEnabled = false;
                    	phase = 111;
                    }
                       
                    // screenState 3 is the hiring talk after a general has been found. This check
                    // runs after the confirm result and overrides its phase. Each select raises
                    // subState: at 2 the ruler's invitation is typed out, at 3 the reply is shown,
                    // and once subState is 3 the next select goes to phase 666.
                    if (searchPage.screenState == 3)//select the final head
                    {
                        inputEnabled = true;
                        if (searchPage.subState < 3) //0,1,2
                        { 
                            searchPage.subState++;
                            //selected
                            if (searchPage.subState == 2)
                            {
                                String selectrulerName = GameScreen.getRulerName();
                                String speak = null;
                                // randomInt(1, 2) picks one of the two invitation lines, and each
                                // starts with the ruler's name.
                                int rnd = GameUi.randomInt(1, 2);
                                switch (rnd)
                                {
                                    case 1: //basic
                                        {
                                            speak = new StringBuffer().append(selectrulerName).append("：將軍，請加入我方，共創和平大業。").toString();
                                        }
                                        break;

                                    case 2: //intelligence
                                        {
                                            speak = new StringBuffer().append(selectrulerName).append("：將軍，像你這樣的人才。來我這裏才能發揮作用。").toString();
                                        }
                                        break;
                                }
                                GameUi.setTypewriterText(2, 180, speak); //setTW
                            } else if (searchPage.subState == 3)//僱用方詢問野人答應不答應
                            {
                            	searchPage.showReply();
                            }

                            phase = 0;
                        } else
                        {
                            phase = 666;
                        }
                    }

                    searchPage.paint(g);
                }
            }
            break;

        
            case 111: // confirm box
                searchPage.paint(g);
                if (GameUi.getBlinkState() == 8) 
                {
                    GameUi.setBlinkState(-1);
                    phase = 222;
                }
                break;

            // screenState 1 moves on to 2 and returns to input. In screenState 2, a confirmed
            // search plays the progress animation in 333, and performSearch runs once the
            // animation ends.
            case 222: // after confirm box
            {
                int yesno = 0;
                switch (searchPage.screenState)
                {
                case 1: // 文字打完時 
                	searchPage.screenState = 2;
                    break;
                case 2: // search button pressed
                	//開始搜尋
                	yesno = 2;
                    break;
                }
                //偽執行
                if (yesno == 2) 
                {
                    phase = 333;
                } else 
                {
                //純說話向
                    phase = 0;
                    inputEnabled = true;
                }
            }
            break;

            // drawExecutingProgress returns 1 when the animation is over. The search runs only
            // then, before the result is drawn in 444.
            case 333: // 開啟偽執行(執行searchGeneral)
                if (GameUi.drawExecutingProgress(g, "搜索") == 1) 
                {
                    // animation ended
                    phase = 444;
                    //搜索
                    searchPage.performSearch();
                }
                break;

            case 444: // 點到種子或野人
            	searchPage.showSearchResult();
                //draw
                searchPage.paint(g);
                searchPage.screenState = 3;
                phase = 555;
                break;

            // Outcomes 1 and 3 show typed text and keep input off until it is finished, then go to
            // the closing menu. Any other outcome turns input on here, so the next select is
            // handled as the screenState 3 talk.
            case 555: // 野人或是剛好Find -> txt animating
            	if (searchPage.searchOutcome == 1
            			|| searchPage.searchOutcome == 3) 
            	{
            		//wait for finished typing
                	if (GameUi.isTextFinished())
                		phase = 666;
            	} else
            		inputEnabled = true;

            	searchPage.paint(g);
                break;

            case 666: // show a menu
            	inputEnabled = true;
                // screen state == selection of submenu
                searchPage.screenState = 4;
                phase = 777;
                break;

            // pauseAndWait stops the refresh thread. After that, the screen is repainted only when
            // a key handler calls repaint itself, and in this state the select and soft keys do.
            case 777:
            {
            	pauseAndWait();
            }
            break;

            // The search screen is ready when loadStep reaches 6.
            case 8888: //開始loadImage
            	searchPage.loadImages();
                if (searchPage.loadStep== 6)
                {
                	searchPage.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;
            }

			
			break;
			
		case 17:
			switch (phase)
			{
			case 0: // draw
                mapScreen.paint(g);
                break;
        	case 6: // up key
            case 7: // down key
            {
                // popupState 1 is the button popup, 2 is the information popup, and 0 is the plain
                // map.
                if (mapScreen.popupState == 1)//選單移動
                {
                    mapScreen.toggleButtonCursor(phase);
                }
                else if (mapScreen.popupState == 2) //搜索用
                {
                    // In the information popup only down counts. Each press raises infoState, and
                    // the third press brings phase 555, which returns to the city menu after one
                    // second. The break leaves the switch before the redraw and the phase reset.
                    int go = 0;
                    if (phase == 7)
                    {
                        if (++mapScreen.infoState >= 3)
                        {
                            go = 1;
                        }
                    }

                    if (go == 1)
                    {
                        phase = 555;
                        break;
                    }
                }
                else //正常地圖
                {
                	mapScreen.handleNavigation(phase);
                }

                mapScreen.paint(g);
                phase = 0;
            }
        	break;

			// In the button popup, left and right move the button cursor. On the plain map they
			// cancel or apply an assignment. In the information popup they only redraw.
			case 8: // left key
            {
                if (mapScreen.popupState == 1)//選單移動
                {
                    mapScreen.toggleButtonCursor(phase);
                }
                else if (mapScreen.popupState != 2)
                {
                    mapScreen.cancelAssign();
                }
                mapScreen.paint(g);
                phase = 0;
            }
            break;
            case 9: // right key
            {
                if (mapScreen.popupState == 1)//選單移動
                    mapScreen.toggleButtonCursor(phase);
                else if (mapScreen.popupState != 2)
                    mapScreen.applyAssignment();

                mapScreen.paint(g);
                phase = 0;
            }
            break;
            case 10: // l soft key
                //回主選單
                backToGameFromMap();
                break;
            case 12://進下一狀態
            {
            	mapScreen.paint(g);

                // In the button popup, getConfirmChoice 0 commits the assignment and goes straight
                // to 222, and 1 closes the popup.
                if (mapScreen.popupState == 1)//選單移動
                {
                    int y = mapScreen.getConfirmChoice();

                    if (y == 0)
                    {
                    	mapScreen.commitAssignment();
                        phase = 222;
                    }
                    else if (y == 1)
                    {
                    	mapScreen.popupState = 0;
                        phase = 0;
                    }
                }
                else if (mapScreen.popupState == 2)
                {
                    phase = 0;
                }
                else //正常狀態
                {
                    // checkConfirm returning 1 means there is nothing to confirm. Any other value
                    // starts the blink confirm.
                    int go = mapScreen.checkConfirm();
                    if (go == 1)
                    {
                        phase = 0;
                    }
                    else
                    {
                        inputEnabled = false;
                        phase = 111;
                    }
                }
            }
            break;

            // Held keys scroll the map 10 pixels per tick within fixed bounds: Y from -185 to 0
            // and X from -222 to 66. For example, X at 60 plus 10 gives 70, which is clamped to
            // 66.
            case 102: // scroll map keys
            case 104:
            case 106:
            case 108:
                switch (phase)
                {
                case 102:
                    mapScreen.mapOffsetY += 10;
                    if (mapScreen.mapOffsetY >= 0)
                        mapScreen.mapOffsetY = 0;
                    break;
                case 104:
                    mapScreen.mapOffsetX += 10;
                    if (mapScreen.mapOffsetX >= 66)
                        mapScreen.mapOffsetX = 66;
                    break;
                case 106:
                    mapScreen.mapOffsetX -= 10;
                    if (mapScreen.mapOffsetX <= -222)
                        mapScreen.mapOffsetX = -222;
                    break;
                case 108:
                    mapScreen.mapOffsetY -= 10;
                    if (mapScreen.mapOffsetY <= -185)
                        mapScreen.mapOffsetY = -185;
                    break;
                }
                mapScreen.paint(g);
                phase = 0;
                break;

            case 111: // confirm box
                mapScreen.paint(g);

                if (GameUi.getBlinkState() == 8) 
                {
                    GameUi.setBlinkState(-1);
                    // mode 3 is the cannot-fight notice, which returns to the button popup with
                    // input on. Other modes go on to pressSelect.
                    if (mapScreen.mode == 3) // cannot fight box
                    {
                        phase = 0; // 不用翻名片
                        mapScreen.popupState = 1;
                        inputEnabled = true;
                    } else 
                    {
                        phase = 222;
                        inputEnabled = false;
                    }
                }
                break;

            case 222: // after confirm box
            {
                int partyState = 0;
                // pressSelect returning 3 starts the progress animation, after which popupState 2
                // shows the information popup. Any other value returns to the map.
                partyState = mapScreen.pressSelect();

                if (partyState == 3)
                {
                    phase = 333;
                    inputEnabled = false;     //進入翻名牌
                }
                else
                {
                    phase = 0;    //returnToMap
                    inputEnabled = true;
                }
            }
            break;

            case 333: // 開啟偽執行(movePlayer)
                if (GameUi.drawExecutingProgress(g, "移動") == 1) 
                {
                    phase = 0;
                    inputEnabled = true;
                    mapScreen.popupState = 2;
                    mapScreen.paint(g);
                }
                break;

            case 444: // setUpInfoGathered
                mapScreen.mode = 4;
                mapScreen.paint(g);
                mapScreen.drawResultPopup(g, 10, 180);
                break;

            // The one-second sleep inside paint keeps the last information page visible before
            // leaving.
            case 555: // back to map
                sleepMillis(1000);
                backToGameFromMap();
                break;

            // The map screen is ready when loadStep reaches 9.
            case 8888: //開start Load Images
            	mapScreen.loadImages();
                if (mapScreen.loadStep == 9)
                {
                	mapScreen.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;
			}
			
			
			break;
			
	
			
			
		case 18:
            switch (phase)
            {
                case 0: // draw menu
                    roster.paint(g);
                    phase = 0;
                    break;
           	    case 6:
           	    case 7:
           	   {
           	roster.handleKey(phase);
           	roster.paint(g);
           	phase = 0;
           }
            break;

        case 12: // select
            roster.handleSelect();
         
            roster.paint(g);
            phase = 0;
            break;
        // Returns to the city menu at level 2, with the equipment entry (city cursor 5) selected.
        case 10:
        	//退回主選單
        	pauseAndWait();
            roster.releaseResources();
            roster = null;
            state = 15;
            phase = 8888;
            inputEnabled = false;
            mainGame = new GameScreen();
            startThread();
            // set menuLevel to 2 level menu
            mainGame.menuLevel = 2;
            // set initial city cursor
            mainGame.cityCursor = 5;
            break;
        // The equipment screen is ready when loadStep reaches 8.
        case 8888: // loading images
        	roster.loadImages();
            if (roster.loadStep== 8)
            {
            	roster.loadStep = 0;
                inputEnabled = true;
                phase = 0;
            } 
            break;
        // Left and right only redraw on this screen.
        case 8:
            roster.paint(g);
            phase = 0;
            break;
        case 9:
            roster.paint(g);
            phase = 0;
            break;
        }
			
			
			break;

		case 19:
            switch (phase) 
            {
            case 0: // draw dev menu
                developPage.paint(g);
                break;
            case 6: // up arrow
            case 7: // down arrow
                developPage.onKey(phase);
                developPage.paint(g);
                phase = 0;
                break;
            // Left goes back to city mode inside the development screen.
            case 8: // left key
                developPage.backToCityMode();
                developPage.paint(g);
                phase = 0;
                break;
            // The left soft key leaves development at any point.
            case 10: // end dev phase
                backToGameFromDevelop();
                break;
            case 12:// select key
                // mode 4 is the finished screen reached through 555, where select leaves.
                // Otherwise, confirm returning 1 means the player declined.
                if (developPage.mode == 4)
                {
                	backToGameFromDevelop();
                }
                else 
                {
                    if ((developPage.confirm() == 1))//選擇否
                    {
                    	phase = 0;
                    }
                    else
                    {
	                    inputEnabled = false;
	                    phase = 111;
                    }
                }
                break;
            case 111: // confirm box->制定方針之後按選擇鍵選擇是後到這
                developPage.paint(g);
                if (GameUi.getBlinkState() == 8) 
                {
                    GameUi.setBlinkState(-1);
                    phase = 222;
                }
                break;
            // mode 1 moves to mode 2. In mode 2, a confirmed development plays the progress
            // animation in 333, and upgradeCity applies it when the animation ends.
            case 222: // after confirm box
            {
                int dev = 0;
                switch (developPage.mode)
                {
                case 1:
                	developPage.mode = 2;
                    break;
                case 2: // 詢問是否開發
                    dev = 2;
                    break;
                }
                
                //是的話偽執行
                if (dev == 2)
                {
                    phase = 333;
                } else
                {
                    phase = 0;
                    inputEnabled = true;
                }
            }
            break;

            case 333: // animation(開啟偽執行)
                if (GameUi.drawExecutingProgress(g, "開發") == 1)
                {
                	developPage.upgradeCity();  // update city levels
                    phase = 444;
                }
                break;

            // 444 shows the result in mode 3, 555 switches to mode 4 and turns input on, and 666
            // stops the refresh thread. From then on the select and left soft key handlers repaint
            // by themselves, which is how the player leaves.
            case 444: // re-draw menu
            	developPage.mode = 3;
                developPage.paint(g);
                phase = 555;
                break;

            case 555:
            	inputEnabled = true;
            	developPage.mode = 4;
                phase = 666;
                break;

            case 666:
                pauseAndWait();
                break;

            case 8888: // loading
            	developPage.loadImages();
                if (developPage.loadStep == 6)
                {
                	developPage.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                } 
                break;
        }
			
			break;
			
		case 20:
        	switch (phase) {
            // The result screen is ready when loadStep reaches 6.
            case 8888:
                battleResult.loadImages();
                if (battleResult.loadStep == 6) // 繪圖所有圖片都載入
                {
                	battleResult.loadStep = 0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;

            case 0:
                battleResult.render(g);//繪畫
                phase = 0;
                break;
            // Up and down go to onKey, left to onBack and select to onSelect. Each is drawn and
            // reset in the same tick.
            case 6:
            case 7: //up down
                battleResult.onKey(phase);
                battleResult.render(g);
                phase = 0;
                break;
            case 8: //left
                battleResult.onBack();
                battleResult.render(g); 
                phase = 0;
                break;
            case 12: //select
                battleResult.onSelect();
                battleResult.render(g);
                phase = 0;
                break;
            }
        	
        	//end game processing
            if (BattleResultScreen.battleFinished || phase == 10) 
            {
            	// battleFinished is a static flag. When it is set, the recruit result is applied.
            	// Then, as after the left soft key (phase 10), hasBalancedForces leads to the
            	// winning ending, and otherwise play returns to the city menu.
            	if (BattleResultScreen.battleFinished)
            	{
            		// confirmRightSelection runs before applyRecruitResult, so the recruit result
            		// uses the last selection.
            		battleResult.confirmRightSelection();
            		battleResult.applyRecruitResult();
            	}

                if (battleResult.hasBalancedForces())
                {
                    pauseAndWait();
                    battleResult.release();
                    battleResult=null;
                    state = 27;
                    phase = 111;
                    inputEnabled = false;
                    endPage = new EndingScreen(true);
                    startThread();
                } 
                else 
                {
                    backToGameFromBattleResult();
                }
            }
			
			break;
			
			
		case 22:
            switch (phase)
            {
	            case 0: // draw
                recruitPage.paint(g);
                phase = 0;
                break;
	
		        case 6: // up
		        case 7: // down
		        {
		        	recruitPage.handleKeyPress(phase);
		        	recruitPage.paint(g);
		        	phase = 0;
		        }
		        break;
		        	
		        // Left and right change a value through handleNumericKey, which receives phase 8
		        // or 9.
		        case 8: // left
		        case 9: // right
		        {
		        	recruitPage.handleNumericKey(phase); //8 or 9
		        	recruitPage.paint(g);
		        	phase = 0;
		        }
		        break;
	        // Returns to the city menu on the general section with recruitment (cursor 1)
	        // selected, and switches the music back to track 1.
	        case 10: //軟體鍵
	        	//返回上方
		        	pauseAndWait();
		        	recruitPage.release();
		        	recruitPage=null;
		        	playBgmByIndex(1);
		        	state = 15;
		        	phase = 8888;
		        	inputEnabled = false;
		        	mainGame = new GameScreen();
		        	mainGame.menuLevel = 2;
		        	mainGame.menuSection = 2;
		        	mainGame.generalCursor = 1;
		        	startThread();
		        break;
		        //CONFIRM
		        case 12:
		        	recruitPage.handleSelect();
		        	recruitPage.paint(g);
		        	phase = 0;

		        break;
		        case 102:
		        case 104:
		        case 106:
		        case 108: // scroll map keys
		        {
		        	recruitPage.scrollMap(phase);
		        	recruitPage.paint(g);
		        	phase = 0;
		        }
		        break;
		        
		        // The recruitment screen is ready when loadStep reaches 10.
		        case 8888: // initializing
		        	recruitPage.load();
		        	
			        if (recruitPage.loadStep== 10)
			        {
			        	recruitPage.loadStep = 0;
			        	inputEnabled = true;
			        	phase = 0;
			        }
			        
			        break;
            	}
			
			break;
			
			
		case 23:
            switch (phase)
            {
            case 0: // draw war map
                warmap.paint(g);
                phase= 0;
                break;

            case 6: // up arrow key
            case 7: // down arrow key
                warmap.moveSelection(phase);
                warmap.paint(g);
                phase = 0;
                break;

            // Left cancels the current war-map selection.
            case 8: // left
           	warmap.cancel(phase);
           	warmap.paint(g);
            phase = 0;
            break;
            
       		case 10: // l soft key
       		{
       			phase=0;
       			backToGameFromWarMap();
       		}
       		// Returns instead of breaking because backToGameFromWarMap has just set warmap to null. The
       		// attackDone check below the switch would dereference it.
       		return;
       		
           	case 12: // 選擇鍵
	           	warmap.confirm();
	           	warmap.paint(g);
	           	phase = 0;
	           	break;

            case 102: // scroll map keys
            case 104:
            case 106:
            case 108:
                {
                	warmap.scrollMap(phase);
                    warmap.paint(g);
                    phase = 0;
                }
                break;
            // The war map is ready when stage reaches 10.
            case 8888: // LOADING PHASE
            	warmap.loadStep();
                if (warmap.stage == 10)
                {
                	warmap.stage=0;
                    inputEnabled = true;
                    phase = 0;
                }
                break;
            }
            
            // An attack uses one action from slotCount and starts the battle music. Attacker,
            // defender and chosen generals are read into locals before warmap is set to null, and
            // true marks a player attack. When no attack is pending, an occupation returns to the
            // city menu instead.
            if (warmap.attackDone) 
            {
                pauseAndWait();
                warmap.releaseImages();
                GameScreen.slotCount--;
                playBgmByIndex(3); //battle BGM
                state = 24;
                phase = 8888;
                inputEnabled = false;
                int attacker = warmap.selectedCity;
                int defender = warmap.targetCity;
                int[] route = warmap.selectedGenerals;
                warmap = null;
                
                formationPage = new BattleFormationPanel( attacker,defender, route, true);
                startThread();
            }
            else if (warmap.isOccupyDone())
                backToGameFromWarMap();
			
			break;
			
			
		case 24:
            // These checks run before the key switch on every tick, so an outcome reported by the
            // panel overrides any pending key phase. resultState 1 leads through 111 to the result
            // screen of state 20. resultState 2, or finished, leads through 112 to the summary of
            // state 26, and finished wins over 1.
            if (formationPage.resultState == 1)
                phase = 111;
            else if ( formationPage.resultState == 2)
                phase = 112;

            if (formationPage.finished) //戰鬥結束
            {
                 phase = 112; //battleResult
            }
            switch (phase) {
            
            case 0:
                formationPage.paint(g);
                phase = 0;
                break;
                
            case 6:
            case 7: //up down
                formationPage.handleInput(phase);
                formationPage.paint(g);
                phase = 0;
                break;
                
            case 8: //left right
            case 9:
            	formationPage.handleInput(phase);
                formationPage.paint(g);
                phase = 0;
                break;
            case 10:
                formationPage.paint(g);
                phase = 0;
                break;

            // The right soft key acts only in panel state 2 with the cursor on entry 3, where it
            // returns to state 1.
            case 11: // r soft key
                if (formationPage.state == 2 && formationPage.menuCursor == 3)
                {
                    formationPage.state = 1;
                }
                formationPage.paint(g);
                phase = 0;
                break;
                
            case 12: //select
                {
                    // A battle starts only when cursor 1 is chosen after at least five animation
                    // frames, both remaining counts are positive and both selected values are
                    // non-negative. Otherwise confirm() handles the key. If the counts are ready
                    // but a value is negative, the key only redraws.
                    boolean countsReady = false;
                    if (formationPage.menuCursor == 1 && formationPage.animFrame >= 5)
                    {
                        if (formationPage.valueRemaining > 0 && formationPage.heroRemaining > 0)
                        {
                            countsReady = true;
                        }
                    }

                    boolean shouldDoFight = false;
                    if (countsReady)
                    {
                    	if (formationPage.getHeroValue() >= 0 && formationPage.getSelectedValue() >= 0)
                            shouldDoFight = true;
                    } 
                    else
                    {
                    	formationPage.confirm();
                    }

                    if (shouldDoFight)
                    {
                    	startStage();
                    }
                    else
                    {
                    	formationPage.paint(g);
                        phase = 0;
                    }
                }
                break;
                
            // All result arrays are read before pauseAndWait and passed to BattleResultScreen.
            // Only after that is the panel released.
            case 111: //finished
            {
               	int[] config = formationPage.getResult();
               	int[] heroStates = formationPage.getHeroStateA();
               	int[] heroIds = formationPage.getValues();
               	int[] valueStates = formationPage.getHeroStateB();
               	String[] valueStrings = formationPage.getNames();
               	pauseAndWait();
                state = 20;
                phase = 8888;
                inputEnabled = false;
                battleResult = new BattleResultScreen(config, heroStates, heroIds, valueStates, valueStrings);
                formationPage.releaseAll();
        		formationPage=null;
                startThread();
            }
            break;
            
            case 112:
                //battle result
                openResultScreen(formationPage.getResult(), formationPage.getHeroStateA(), formationPage.getValues(), formationPage.getHeroStateB(), formationPage.getNames());
                break;
                
            // Used both on entry and on return from a battle, when the panel reloads the images
            // that startStage released. It is ready when imgLoadStep reaches 4.
            case 8888: //start image load
                formationPage.loadImages();
                if (formationPage.imgLoadStep == 4) // image loading finish
                {
                    inputEnabled = true;
                    formationPage.imgLoadStep = 0;
                    phase = 0;
                }
                break;
            }
			
			break;
			
			
		case 25:
			  paintStage(g);
			  
			break;
			
		case 26:
			paintResult(g);
			  
			break;
			
			
		case 27:
			paintEnding(g);
			break;
		}
    }
	
	/**
	 * Runs the live battle. The winner check comes first on every tick, so once checkWinner is not
	 * -1 the result sequence in phase 1002 takes over from any phase. The held flags are cleared
	 * so scrolling stops.
	 */
	private void paintStage(Graphics g)
    {
		if (battleMid.checkWinner() != -1 && phase != 1002)
        {
            leftKeyHeld = false;
            rightKeyHeld = false;
            inputEnabled = false;
            battleMid.showResultText();
            phase = 1002;
        }
		
		
		// Start-up runs 8888 (load until stateCode 5), then 1001 (intro). updateIntro returning 0
		// pans the background toward 480 in 1003 and comes back to 1001. Returning 1 pans back to
		// 0 in 1004, after which play starts in phase 0 with input on.
		switch (phase) {
        case 0: //draw
            // menuState 0 is live play: each tick advances the simulation and draws the field. Any
            // other value draws the command menu instead.
            if (battleMid.menuState == 0)
            {
            	stepBattle();
                battleMid.paint(g);
            } 
            else 
            {
                battleMid.paintMenu(g);
            }
            break;

        case 6: //up key
        case 7: //down key
        case 8: //left key
        case 9: //right key
            // Arrow keys move the menu cursor only in menu states 1 and 2. During live play they
            // only add a tick, because scrolling comes from the held flags below.
            if (battleMid.menuState == 0)
            {
            	stepBattle();
                battleMid.paint(g);              
            }
            else
            {
                if (battleMid.menuState == 1 || battleMid.menuState == 2)
                    battleMid.handleKey(phase);
                battleMid.paintMenu(g);

            }

            phase = 0;
            break;
            
        case 10: //l softkey
            if (battleMid.menuState == 0) 
            {
            	stepBattle();
                battleMid.paint(g);
            } 
            else 
            {
                battleMid.paintMenu(g);
            }
            break;
            
        case 12: //selector
            if (battleMid.menuState == 0) 
            {
                // Stopping the loop freezes the battle, because stepBattle only advances
                // the simulation while stopped is false. The 100 ms sleep gives the loop time to
                // see the flag before the menu opens.
                stopped = true;
                sleepMillis(100);
                battleMid.menuState++;
                battleMid.paintMenu(g);
            } 
            else 
            {
                // Menu state 1 with cursor 4 keeps the loop stopped. Other choices in state 1, and
                // any choice in state 2, restart the refresh thread so the battle resumes. While
                // the loop is stopped, keyPressed repaints by itself for each key.
                if (battleMid.menuState == 1)//action selection menu
                {
                    if (battleMid.menuCursor == 4)
                    {
                        ;
                    }
                    else
                    {
                        startThread();
                    }
                }

                if (battleMid.menuState == 2)//最後給一個動作
                {
                    startThread();
                }

                battleMid.confirmMenu();
                stepBattle();
                battleMid.paintMenu(g);

            }

            phase = 0;
            break;
            
            
        case 1001:
        	battleMid.paint(g);
            int shakeParam = battleMid.updateIntro(g);

            if (shakeParam == 0) 
            {
                phase = 1003;
            } 
            else if (shakeParam == 1)
            {
                phase = 1004;
            }
            break;
            
        // waiting for finished typing
        case 1002: 
        	stepBattle();
        	battleMid.paint(g);
        	// paintResult returns true once the outcome text is done. The results are saved, the
        	// winner code from checkWinner is read before the scene is released, and the panel
        	// then receives it.
        	if (battleMid.paintResult(g))
            {
        		phase = 0;
                inputEnabled = true;
                battleMid.saveResults();
                int finishedBattle = battleMid.checkWinner();
                pauseAndWait();
                battleMid.release();
                battleMid=null;
     
                // After handleKey and moveUp, the panel reloads its images in state 24, and the
                // character images are loaded again as well.
                formationPage.handleKey(finishedBattle);
                formationPage.moveUp();
                phase = 8888;
                inputEnabled = false;
                sleepMillis(200);
                GameUi.loadCharacterImages();
                state = 24;
                startThread();
            }
        	break;
        	
            
        case 1003: //下為之後背景圖快速移動
        	battleMid.paint(g);
            if (battleMid.scrollToward(480))
            {
                phase = 1001;
            }
            break;
            
        case 1004:
            battleMid.paint(g);
            if (battleMid.scrollToward(0))
            {
                phase = 0;
                inputEnabled = true;
            }
            break;
            
        case 8888: //LOADING
        	battleMid.loadStep();
            if (battleMid.stateCode == 5) 
            {
            	battleMid.stateCode = 0;
                phase = 1001;
            }

        }

		// A held left or right key scrolls the battlefield with the same 104 and 106 codes the map
		// screens use, once per tick on top of the normal draw. The battle loop in run does not
		// call applyHeldKeys, so the flags are read here.
		if (leftKeyHeld)
        {
            battleMid.scrollByKey(104);
            battleMid.paint(g);
        } 
        else if (rightKeyHeld)
        {
        	battleMid.scrollByKey(106);
            battleMid.paint(g);
        }
	}
	
	/**
	 * Called from every drawing path of the battle, including the menu confirm. A frame drawn
	 * while stopped is true leaves the simulation unchanged.
	 */
	private void stepBattle()
	{
		if (stopped)
		{
			;
		}
		else
		{
			battleMid.updatePlayerGeneral();
			battleMid.updateEnemySkill();
			battleMid.updateEnemyGeneral();
			battleMid.updateSoldiers();
			battleMid.applyPassiveBonus();
			battleMid.updateProjectiles();
		}
	}
	
	/**
	 * Only the main menu calls this, since it releases menuScreen. Phase -999 matches no case, so
	 * any paint still pending draws nothing.
	 */
	private void quitGame()
	{
		 pauseAndWait();  //等執行緒停下來
		 menuScreen.releaseImages();
         menuScreen = null;
         phase = -999;
         GameMIDlet.exit();
	}
	
	/**
	 * Empties and rebuilds the city, general and item lists and resets GameScreen defaults. It is
	 * shared by the new-game path and the return from the ending.
	 */
	static private void clearCaches()
	{
		CityInfo.cityRecords.removeAllElements(); 
        CityInfo.initCities();
        
        GeneralCatalog.generals.removeAllElements();
        GeneralCatalog.loadGenerals();
        
        ItemCatalog.catalog.removeAllElements();
        ItemCatalog.initCatalog();
        
        GameScreen.resetDefaults();
	}
	
	/**
	 * Loading takes two ticks: counter goes from 0 to 1 on the first and the background image is
	 * loaded on the second. Phase 0 then draws the summary, and select turns its pages.
	 */
	private void paintResult(Graphics g)
	{
		 switch (phase) 
	        {
	        case 8888: // image load
	            try 
	            {
	                switch (result.counter) 
	                {
	                case 0:
	                	result.counter = 1;
	                	break;
	                // If createImage throws, counter stays 1 and the load is tried again on the
	                // next tick, with input still off.
	                case 1: // load pic
	                    result.background = Image.createImage("/MainRightFrame.png");
	                    result.counter = 2;
	                    break;
	                }
	            } 
	            catch (IOException e) 
	            {
	                e.printStackTrace();
	            }

	            if (result.counter == 2) //load finished 
	            {
	            	result.counter = 0;
	                inputEnabled = true;
	                phase = 0;
	            }
	            break;

	        case 0: //draw txt
	        	result.draw(g);
	            break;

	        case 6: // scroll
	        case 7:
	            break;

	        case 12:
	            // advancePage returns true after the last page. A player with 2 or fewer cities
	            // gets the losing ending, and otherwise play returns to the city menu. The return
	            // skips the redraw and phase reset because result is already null.
	            if ( result.advancePage())
	            {
	            	if (CityInfo.getPlayerCityCount() <=2)
	            	{
	                    pauseAndWait();
	                    result.dispose();
	                    result = null;
	                    state = 27; // EndingScreen
	                    phase = 111;
	                    inputEnabled = false;
	                    endPage = new EndingScreen(false);  //lose false
	                    
	                    startThread();
	            	}
	            	else
	            	{
	                    pauseAndWait();
	                    result.dispose();
	                    result= null;
	                    state = 15;
	                    phase = 8888;
	                    inputEnabled = false;
	                    mainGame = new GameScreen();
	                    startThread();
	            	}
	            	return;
	            }
	            else
	            	result.draw(g);
	            
	            phase = 0;
	            break;
	        }
	}
	
	/**
	 * Phase 111 draws the slides until isFinished, then turns input on and keeps drawing in phase
	 * 0. Either soft key or select (phase 10 or 12) resets all game data and returns to the main
	 * menu.
	 */
	private void paintEnding(Graphics g)
	{
		switch (phase) 
        {
        case 111: // display slide show
        	endPage.draw(g);

            if (endPage.isFinished()) 
            {
            	inputEnabled = true;
                phase = 0;
            }

            break;

        case 0: // draw slide show
        	endPage.draw(g);
            break;

        case 10: // open menuScreen
        case 12: // back to menuScreen
        	clearCaches();
        	pauseAndWait();
        	endPage.dispose();
        	endPage=null;
            playBgmByIndex(0);
            state = 11;
            phase = 8888;
            inputEnabled = false;
            menuScreen = new MenuScreen();
            startThread();
            break;
		}
	}
	

	/**
	 * 繪畫執行緒: 每120毫秒重繪一次, 直到stopped
	 */
	public final void run()
	{
		// Each thread reads state once and loops in that state's branch, sleeping 120 ms and then
		// calling repaint, until stopped is set. Only the scrolling screens 12, 17, 22 and 23 also
		// poll the held-key flags. A state with no branch ends the thread at once.
		switch(state)
		{
		case 10:
			while (!stopped) 
            {
                sleepMillis(120); 
                repaint();
            }
			break;
			
		case 11:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
            }
			
			break;
			
		case 12:
			while (!stopped) 
            {
                sleepMillis(120);
                applyHeldKeys();
                repaint();
            }
			
			
			break;
			
		case 13:
			while (!stopped) 
            {
                sleepMillis(120); 
                repaint();
            }
			
			break;
			
		case 15:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
            }
			   
			break;
			
		                        
		case 16:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
            }
			break;
			
		case 17:
			while (!stopped) 
            {
                sleepMillis(120);
                applyHeldKeys();
                repaint();
            }
			break;
			
		case 18:
			 while (!stopped) 
             {
                 sleepMillis(120); 
                 repaint();
             }
			 
			 break;
		case 19:
            while (!stopped) 
            {
                sleepMillis(120);
                repaint();
                
            }
            break;
            
        case 20:
            while (!stopped) 
            {
                sleepMillis(120);
                repaint();
            }
			break;
			
		case 22:
			while (!stopped) 
            {
                sleepMillis(120);
                applyHeldKeys();
                repaint();
            }
			
			break;
			
		case 23:
			while (!stopped) 
            {
                sleepMillis(120);
                applyHeldKeys();
                repaint();
            }
			break;
			
		case 24: 
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
                
            }
			
			break;
			
		case 25:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
                
            }
			break;
		
		case 26:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
                
            }
			
			break;
			
		case 27:
			while (!stopped) 
            {
                sleepMillis(120);
                repaint();
                
            }
			break;
		}
	}
	
	/**
	 * Later checks override earlier ones, so with several keys held the priority is right, left,
	 * down, up. The codes 102 up, 104 left, 106 right and 108 down match the scroll cases in
	 * paint. While input is off a held flag is not applied, so it cannot replace a loading or
	 * confirm phase.
	 */
	private void applyHeldKeys() 
    {
        if (!inputEnabled)
            return;
        if (MainCanvas.upKeyHeld)   //102上 104左 106右 108下
            phase = 102;
        if (MainCanvas.downKeyHeld)
            phase = 108;
        if (MainCanvas.leftKeyHeld)
            phase = 104;
        if (MainCanvas.rightKeyHeld)
            phase = 106;
    }
	
	/**
	 * Only clears held flags, and only in the states that set them. In the battle, -3 and -4 also
	 * clear left and right, matching the arrow keys that set them there. A release that arrives
	 * while input is off is dropped like a press.
	 */
	protected final void keyReleased(int keyCode)
    {
		if (!inputEnabled)
        {
            return;
        }
		switch (state) 
		{
		  case 12:         
	    	  switch (keyCode )
	  	        {
	  	        case Canvas.KEY_NUM2:
	  	        	upKeyHeld = false;
	  	        	break; //up key
	  	        case Canvas.KEY_NUM8:
	  	        	downKeyHeld = false;
	  	        	break; //down key
	  	        case Canvas.KEY_NUM4:
	  	        	leftKeyHeld = false;
	  	        	break; //left key
	  	        case Canvas.KEY_NUM6:
	  	        	rightKeyHeld = false;
	  	        	break; //right key
	  	        }
	        break;
	        
	        case 17:
	        	switch (keyCode )
	  	        {
	  	        case Canvas.KEY_NUM2:
	  	        	upKeyHeld = false;
	  	        	break; //up key
	  	        case Canvas.KEY_NUM8:
	  	        	downKeyHeld = false;
	  	        	break; //down key
	  	        case Canvas.KEY_NUM4:
	  	        	leftKeyHeld = false;
	  	        	break; //left key
	  	        case Canvas.KEY_NUM6:
	  	        	rightKeyHeld = false;
	  	        	break; //right key
	  	        }
	        	
	        break;
	        
	        case 22:
		    	  switch (keyCode )
		  	        {
		  	        case Canvas.KEY_NUM2:
		  	        	upKeyHeld = false;
		  	        	break; //up key
		  	        case Canvas.KEY_NUM8:
		  	        	downKeyHeld = false;
		  	        	break; //down key
		  	        case Canvas.KEY_NUM4:
		  	        	leftKeyHeld = false;
		  	        	break; //left key
		  	        case Canvas.KEY_NUM6:
		  	        	rightKeyHeld = false;
		  	        	break; //right key
		  	        }
		        break;
		                
		        case 23:
		        	switch (keyCode )
		  	        {
		  	        case Canvas.KEY_NUM2:
		  	        	upKeyHeld = false;
		  	        	break; //up key
		  	        case Canvas.KEY_NUM8:
		  	        	downKeyHeld = false;
		  	        	break; //down key
		  	        case Canvas.KEY_NUM4:
		  	        	leftKeyHeld = false;
		  	        	break; //left key
		  	        case Canvas.KEY_NUM6:
		  	        	rightKeyHeld = false;
		  	        	break; //right key
		  	        }
		        	
		        break;
	        
		 // The battle clears the held flags for both the arrow codes and the numeric keys, because
		 // keyPressed sets the left and right flags from either.
		 case 25:
			 switch (keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                rightKeyHeld = false;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                leftKeyHeld = false;
                break;
            case Canvas.KEY_NUM2:
                upKeyHeld = false;
                break;
            case Canvas.KEY_NUM8:
                downKeyHeld = false;
                break;
			 }
		}
    }
	
	/**
	 * Maps device key codes to phase codes for each state and does no game work itself; paint acts
	 * on the phase on the next tick. In most states, numeric keys 2, 4, 6 and 8 act as arrows and
	 * 1, 3 and 5 as left soft, right soft and select.
	 */
	protected final void keyPressed(int keyCode)
    {
		if (!inputEnabled)
        {
            return;
        }

        // delegate key-press handling per state
		switch (state) 
		{
		case 10:
		{
    	 switch (keyCode)
         {
             case -6:
             case -5:
             case Canvas.KEY_NUM5://enter
                 phase = 10; //戳主選單畫面
                 break;
             case -7: // r soft key
                 phase = 11;
                 break;
         }
 		}
 		break;
 		case 11:
	 	{
	 		// While the exit dialog is shown, the right soft key or 3 quits, and the left soft
	 		// key, centre key, 1 or 5 go to phase 777.
	 		if (phase == 555) // exit dialog
	 		{
	 			switch (keyCode)
	 			{
	 			case -7:
	 			case Canvas.KEY_NUM3:
	 				phase = 666; // exit
	 				break;
	 			case -6:
	 			case -5:
	 			case Canvas.KEY_NUM1:
	 			case Canvas.KEY_NUM5:
	 				phase = 777; // open browser
	 				break;
	 			}
	 		}
	 		else
	 		{
	    	 switch (keyCode)
	         {
	    		 case Canvas.KEY_NUM2:
	    		 case -1:
	    			 phase = 6; //up
	    			 break;
	    		 case Canvas.KEY_NUM8:
	    		 case -2: 
	    			 phase = 7; //down
	    			 break;
	    		 case Canvas.KEY_NUM4:
	    		 case -3: //left
	    			 phase = 8;
	    			 break;
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	             case -7:  //按下右
	             case Canvas.KEY_NUM3:
	                 phase = 12;
	             	 break;
	             case -5:
	             case Canvas.KEY_NUM5://enter
	             case -4:
	             case Canvas.KEY_NUM6:
	                 phase = 12; //select soft key is pressed to choose the menu item
	                 break;
	         }
	 		}
	 	}
 		break;
 		case 12:
		{
	    	 // Numeric direction keys only set held flags here, so they scroll on every tick
	    	 // through applyHeldKeys. The arrow codes give single steps, and the left arrow counts
	    	 // as back.
	    	 switch (keyCode)
	         {
	    		 case Canvas.KEY_NUM2:
	                 upKeyHeld = true;
                     break; //up key
	    		 case Canvas.KEY_NUM8:
	    			 downKeyHeld = true;
	    			 break;
	    		 case Canvas.KEY_NUM4:
	                 leftKeyHeld = true; 
                     break;
	    		 case Canvas.KEY_NUM6:
	                 rightKeyHeld = true; 
                     break;
	    		 case -1:
	    			 phase = 6; //up
	    			 break;
	    		 case -2:
	    			 phase = 7; //down
	    			 break;
	    		 
	             case -6: //按下左
	             case -3:
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	             case -5: //中
	             case -4:
	             case Canvas.KEY_NUM3:
	             case Canvas.KEY_NUM5://enter
	             case -7:  //按下右
	                 phase = 12;
	                 break;
	         }
	 	}
 		break;
 		case 13:
	 	{
	    	 switch (keyCode)
	         {
	    		   	case -6: //按下左
	    		   	case Canvas.KEY_NUM1:
	    		   		phase = 10;
	    		   		break;
	             case -5: //中
	             case Canvas.KEY_NUM5:
	            	 phase = 12;
	                 break;
	             case -7:
	             case Canvas.KEY_NUM3:
	            	 phase = 11;
	            	 break;
	         }
	 	}
 		break;
 		
 		case 15:
		{
	    	 switch (keyCode)
	         {
	    		 case -1: //up
	    		 case Canvas.KEY_NUM2:
	                 phase = 6; //向上
                     break; //up key
                     
	    		 case -2: //down
	    		 case Canvas.KEY_NUM8:
	    			 phase = 7;
	    			 break;
	    			 
	    		 // In the city menu, left goes up a level like the left soft key, and right
	    		 // selects.
	    		 case Canvas.KEY_NUM4:
	    		 case -3: //left
	                 phase = 10;
                     break;
                     
	    		 case Canvas.KEY_NUM6:
	    		 case -4: //right
	                 phase = 12;
                     break;
	    		 
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	                 
	             case -5: //中
	             case -7:  //按下右
	             case Canvas.KEY_NUM5://enter
	             case Canvas.KEY_NUM3:
	                 phase = 12;
	                 break;
	         }
	 	}
 		break;
 		
 		case 16:
		{
	    	 switch (keyCode)
	         {
	    		 case Canvas.KEY_NUM2:
	    		 case -1:
	                 phase = 6; //向上
                     break; //up key
                     
	    		 case Canvas.KEY_NUM8:
	    		 case -2: 
	    			 phase = 7;
	    			 break;
	    			 
	    		 case Canvas.KEY_NUM4:
	    		 case -3: //back to menu
	                 phase = 8;
                     break;
                     
	    		 // Select and soft keys also call repaint, so their phase is painted even after
	    		 // phase 777 has stopped the refresh thread.
	    		 case Canvas.KEY_NUM6:
	    		 case -4:
	                 phase = 12;
	                 repaint();
                     break;
	    		 
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 repaint();
	                 break;
	                 
	             case -5: //中
	             case -7:  //按下右
	             case Canvas.KEY_NUM5://enter
	             case Canvas.KEY_NUM3:
	                 phase = 12;
	                 repaint();
	                 break;
	         }
	 	}
 		break;
 		
 		case 17:
		{
	    	 switch (keyCode)
	         {
	    		 case -1:
	    			 phase = 6; //up
	    			 break;
	    		 case -2:
	    			 phase = 7; //down
	    			 break;
	    		 case -3:
	    			 phase = 8; //left
	    			 break;
	    		 // The right arrow acts as select in map mode 1 or 3 when the button popup is
	    		 // closed. Otherwise it is a right move.
	    		 case -4: //right
	    			 if (mapScreen.mode != 1 && mapScreen.mode != 3)
	    			 {
	    				 phase = 9;
	    			 }
	    			 else if (mapScreen.popupState == 1)
	    			 {
	    				 phase = 9;
	    			 }
	    			 else
	    			 {
	    				 phase = 12;
	    			 }
	    			 break;
	    		 case Canvas.KEY_NUM2:
	                 upKeyHeld = true;
                     break; //up key
	    		 case Canvas.KEY_NUM8:
	    			 downKeyHeld = true;
	    			 break;
	    		 case Canvas.KEY_NUM4:
	                 leftKeyHeld = true; 
                     break;
	    		 case Canvas.KEY_NUM6:
	                 rightKeyHeld = true; 
                     break;
	    		 
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	                 
	             case Canvas.KEY_NUM3:
	             case -7:  //按下右
	             case -5: //中
	             case Canvas.KEY_NUM5://enter
	            	 phase = 12;
	          	     break;
	         }
	 	}
 		break;
 		
 		case 18:
		{
	    	 switch (keyCode)
	         {
    		 case Canvas.KEY_NUM2:
    		 case -1:
                 phase = 6; //向上
                 break; //up key
                 
    		 case -2:
    		 case Canvas.KEY_NUM8:
    			 phase = 7;
    			 break;
    			 
    		 case Canvas.KEY_NUM4:
    		 case -3:
                 phase = 8;
                 break;
                 
    		 case Canvas.KEY_NUM6:
    		 case -4:
                 phase = 12;
                 break;
    		 
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	                 
	             case Canvas.KEY_NUM3:
	             case -5: //中
	             case -7:  //按下右
	             case Canvas.KEY_NUM5://enter
	            	 phase = 12;
	          	     break;
	         }
	 	}
 		break;
 		
 		
 		case 22:
		{
	    	 switch (keyCode)
	         {
		    		 case Canvas.KEY_NUM2:
		    			 upKeyHeld = true;
	                     break; //up key
		    		 case Canvas.KEY_NUM8:
		    			 downKeyHeld = true;
		    			 break;
		    		 case Canvas.KEY_NUM4:
		    			 leftKeyHeld = true; 
	                     break;
		    		 case Canvas.KEY_NUM6:
		    			 rightKeyHeld = true; 
	                     break;
		    		 case -1:
		    			 phase = 6; //up
		    			 break;
		    		 case -2:
		    			 phase = 7; //down
		    			 break;
		    		 case -3:
		    			 phase = 8; //left
		    			 break;
		    		 case -4:
		    			 phase = 9; //right
		    			 break;
	    		 	 
		             case -6: //按下左
		             case Canvas.KEY_NUM1:
		                 phase = 10; //戳主選單畫面
		                 break;
	    		 //CONFIRM
	    		 case Canvas.KEY_NUM3:
	    		 case -7:  //按下右
	    		 	phase = 12;
	    		 	
	    		case Canvas.KEY_NUM5://enter
	    		case -5: //中
	    			phase = 12;
	         }
	 	}
 		break;
 		case 23:
	{
    	 switch (keyCode)
         {
	    		 case Canvas.KEY_NUM2:
	    			 upKeyHeld = true;
               	 	break;
	    		 case Canvas.KEY_NUM8:
	    			 downKeyHeld = true;
	    			 break;
	    		 case Canvas.KEY_NUM4:
	    			 leftKeyHeld = true; 
              	     break;
	    		 case Canvas.KEY_NUM6:
	    			 rightKeyHeld = true; 
              	     break;
	    		 case -1:
	    			 phase = 6; //up
	    			 break;
	    		 case -2:
	    			 phase = 7; //down
	    			 break;
	    		 case -3:
	    			 phase = 8; //left
	    			 break;

	    		 case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 break;
	    		 //CONFIRM
	    		 case Canvas.KEY_NUM3:
	    		 case -7:  //按下右
	    		 // On the war map, the right arrow also counts as select.
	    		 case -4:
	    		 	phase = 12;
	    		 	
	    		case Canvas.KEY_NUM5://enter
	    		case -5: //中
	    			phase = 12;
         }
 	}
		break;	
 		case 20:
 			switch (keyCode) {
             case -5:
             case -7:
             case Canvas.KEY_NUM3:
             case Canvas.KEY_NUM5:
                 phase = 12;
                 break;
                 
             case -6:
             case Canvas.KEY_NUM1:
                 phase = 10;
                 break;
                 
             case Canvas.KEY_NUM2: // up
             case -1:
                 phase = 6;
                 break;

             case -2:
             case Canvas.KEY_NUM8: // down
                 phase = 7;
                 break;

             case Canvas.KEY_NUM4: // cursor left
             case -3:
                 phase = 8;
                 break;

             // On the battle result screen, right acts as select. This state has no phase 9.
             case Canvas.KEY_NUM6: // cursor right
             case -4:
                 phase = 12;
                 break;
         }
 			
 			break;
 			
 		case 19:
 		{
	    	 switch (keyCode)
	         {
    		 case Canvas.KEY_NUM2:
    		 case -1:
                 phase = 6; //向上
                 break; //up key
                 
    		 case -2:
    		 case Canvas.KEY_NUM8:
    			 phase = 7;
    			 break;
    			 
    		 case Canvas.KEY_NUM4:
    		 case -3:
                 phase = 8;
                 break;
                 
    		 case Canvas.KEY_NUM6:
    		 case -4:
                 phase = 12;
                 repaint();
                 break;
    		 
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10; //戳主選單畫面
	                 repaint();
	                 break;
	                 
	             case -5: //中
	             case -7:  //按下右
	             case Canvas.KEY_NUM5://enter
	             case Canvas.KEY_NUM3:
	                 phase = 12;
	                 repaint();
	                 break;
	         }
	 	}
 		break;
 		
		case 24:
 			switch (keyCode) {
	             case -6: //按下左
	             case Canvas.KEY_NUM1:
	                 phase = 10;
	                 break;
	                 
	             case -5: //按下中
	             case Canvas.KEY_NUM5://enter
	                 phase = 12;
	                 break;
	          
	             case -3:
	             case Canvas.KEY_NUM4:
	                 phase = 8;
	                 break;
	             case -4:
	             case Canvas.KEY_NUM6:
	                 phase = 9;
	                 break;
	             case -1:
	             case Canvas.KEY_NUM2:
                     phase = 6; //向上
                     break; //up key
                     
     		 case -2:
     		 case Canvas.KEY_NUM8:
     			 phase = 7;
     			 break;
     			 
	             // On the formation panel, the right soft key is phase 11, which only acts in
	             // panel state 2.
	             case -7:  //按下右
	             case Canvas.KEY_NUM3:
	                 phase = 11;
	                 break;
	         }
 			
 			break;
 			
 			case 25:
 			// While the command menu is open the refresh thread is stopped, so each key repaints
 			// by itself. During live play, the left and right arrows set held flags for scrolling
 			// and also set phases 8 and 9, which only add a tick.
 			switch (keyCode) { 
            case -7: //右
            case -5:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM5:
                phase = 12;
            	if (battleMid.menuState != 0)
                {
                    // force repaint to prevent drop
                    repaint();
                }
                break;
                
            case -6:
            case Canvas.KEY_NUM1:
                if (battleMid.menuState != 0)
                {
                    // force repaint to prevent drop
                    repaint();
                }
            	phase = 10; 
                break;

            case -4:
            	if (battleMid.menuState == 0)
                {
                    MainCanvas.rightKeyHeld = true;
                }
                phase = 9;
                if (battleMid.menuState != 0)
                {
                    // force repaint to prevent drop
                    repaint();
                }
                break;

            case -3:
                if (battleMid.menuState == 0)
                {
                    MainCanvas.leftKeyHeld = true;
                }
                phase = 8;
                if (battleMid.menuState != 0)
                {
                    // force repaint to prevent drop
                    repaint();
                }
                break;

            case -2:
                phase = 7;
                if (battleMid.menuState != 0)
                {
                    repaint();
                }
                break;

            case -1:
                phase = 6;
                if (battleMid.menuState != 0)
                {
                    repaint();
                }
                break;
                
            case Canvas.KEY_NUM2:
            	MainCanvas.upKeyHeld = true;
                break;
                
            case Canvas.KEY_NUM4:
                MainCanvas.leftKeyHeld = true;
                break;
                
            case Canvas.KEY_NUM6:
                MainCanvas.rightKeyHeld = true;
                break;
                
            case Canvas.KEY_NUM8:
                MainCanvas.downKeyHeld = true;
                break;
        }
		
		break;
			case 26:
			{
				switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5: 
                phase = 12;
                break;
            }
			} 
			break;
			case 27:
			{
				switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5: 
            case -7:  //按下右鍵 return to game menu
            case Canvas.KEY_NUM3: 
                phase = 12;
                break;
                
            case -6:
            case Canvas.KEY_NUM1:
            	phase = 10;
            	break;
            }
			} 
				break;
		}
    }
	

	   /**
	    * Every call makes a new thread whose run reads state once, so callers set state and phase
	    * first. stopped is cleared before start so the new loop does not exit at once.
	    */
	   private void startThread() {
	        stopped = false;
	        Thread t = new Thread(this);
	        t.start();
	    }

	    /**
	     * 500 ms covers one full loop pass: a thread in its 120 ms sleep wakes, repaints once more
	     * and then sees the flag. When called from paint, it holds that paint for the whole half
	     * second.
	     */
	    private void pauseAndWait() 
	    {
	        stopped = true;
	        sleepMillis(500); // let the paint thread finish its loop
	    }

	    /**
	     * An interruption or other exception is printed and the sleep simply ends early.
	     */
	    private static void sleepMillis(int x) {
	        try {
	            Thread.sleep(x); 
	        } 
	        catch (Exception e) {
	            e.printStackTrace();
	        }

	    }

	    // sound
	    
	    private void playBgmByIndex(int bgm)
	    {
	        // Indexes 0 to 3 choose the tracks named open, day, setup and fight. Nothing happens
	        // when sound is off, when the track is already current or when the index is unknown,
	        // so calling this on every screen change keeps one track playing across screens that
	        // share it.
	        if (soundOn == false) 
	        {
	            return;
	        }
	        switch (bgm)
	        {
	        case 0:
	        	if(!(currentScreenName.equals("open")))
	        	{
		        	stopBgm();
		        	playBgm("open");
		        	sound.play();
		        	currentScreenName = "open";
				}
	            break;
	        case 1:
	        	if(!(currentScreenName.equals("day")))
	        	{
		        	stopBgm();
		        	playBgm("day");
		        	sound.play();
		        	currentScreenName = "day";
	        	}
	        	break;
	        case 2:
	        	if(!(currentScreenName.equals("setup")))
	        	{
		        	stopBgm();
		        	playBgm("setup");
		        	sound.play();
		        	currentScreenName = "setup";
	        	}
	        	break;
	        case 3:
	        	if(!(currentScreenName.equals("fight")))
	        	{
	        	stopBgm();
	        	playBgm("fight");
	        	sound.play();
	        	currentScreenName = "fight";
	        	}
	        	break;
	        }
	    }
	    
	    /**
	     * Unlike the other returns to the menu, this does not call playBgmByIndex, because the
	     * guide is entered from the menu without changing track.
	     */
	    private void backToMenuFromGuide()
	    {
	    	pauseAndWait();
	    	guide.release();
	    	guide=null;
            state = 11;
            phase = 8888;
            inputEnabled = false;
            menuScreen = new MenuScreen();
            startThread();
	    }

	    /**
	     * Returns to the general section at level 2 with the war map (cursor 2) selected, and
	     * switches back to track 1.
	     */
	    private void backToGameFromWarMap()
	    {
	    	pauseAndWait();
	    	warmap.releaseImages();
	    	warmap=null;
	        playBgmByIndex(1);
	        mainGame = new GameScreen();
	        state = 15;
	        phase = 8888;
	        inputEnabled = false;
	        mainGame.menuLevel = 2;
	        mainGame.menuSection = 2;
	        mainGame.generalCursor = 2;
	        startThread();
	    }
	    
	    /**
	     * Returns to city level 2 with the map entry (cursor 1) selected.
	     */
	    private void backToGameFromMap() //from 17
	    {
	    	pauseAndWait();
	    	mapScreen.release();
	    	mapScreen=null;
	        state = 15;
	        phase = 8888;
	        inputEnabled = false;
	        mainGame = new GameScreen();
	        startThread();
	        mainGame.menuLevel = 2;
	        mainGame.cityCursor = 1;
	    }
	    
	    private void backToGameFromBattleResult() 
	    {
	    	pauseAndWait();
	    	battleResult.release();
	    	battleResult=null;
	        state = 15;
	        phase = 8888;
	        inputEnabled = false;
	        mainGame = new GameScreen();
	        startThread();
	        // pagingActive 1 returns to the top-level menu. Otherwise play returns to the city
	        // list at level 2 with the battle entry (cursor 4) selected.
	        if (BattleResultScreen.pagingActive == 1)
	        {
	            mainGame.menuLevel = 1;
	            mainGame.cityCursor = 1;
	        }
	        else
	        {
	            mainGame.menuLevel = 2;
	            mainGame.cityCursor = 4; //battle
	        }
	    } 
	    
	    /**
	     * Returns to city level 2 with the search entry (cursor 2) selected.
	     */
	    private void backToGameFromSearch()
	    {
	    	pauseAndWait();
	    	searchPage.releaseImages();
	        searchPage = null;
	        state = 15;
	        phase = 8888;
	        inputEnabled = false;
	        mainGame = new GameScreen();
	        startThread();
	        mainGame.menuLevel = 2;
	        mainGame.cityCursor = 2;
	    }
	    
	    /**
	     * Returns to city level 2 with the development entry (cursor 3) selected.
	     */
	    private void backToGameFromDevelop()
	    {
	    	pauseAndWait();
	    	developPage.release();
	    	developPage = null;
	        state = 15;
	        phase = 8888;
	        inputEnabled = false;
	        mainGame = new GameScreen();
	        startThread();
	        mainGame.menuLevel = 2;
	        mainGame.cityCursor = 3;
	    }
	    
	    /**
	     * Builds the summary screen from the panel's results before releasing the panel, and
	     * switches the music back to track 1.
	     */
	    private void openResultScreen(   //from 24 to 26
	    		int[] config, int[] heroStates, int[] heroIds, int[] valueStates, String[] valueStrings)
	    {
	    	pauseAndWait();
	    	playBgmByIndex(1);
	        state = 26;
	        phase = 8888;
	        inputEnabled = false;
	        result = new BattleResult(config, heroStates, heroIds, valueStates, valueStrings);
	        
	        formationPage.releaseAll();
	        formationPage = null;
	        startThread();
	    }
	    
	    /**
	     * Only the panel's images are released. The panel itself stays so that paintStage can
	     * return the outcome to it.
	     */
	    private void startStage()
	    {
	    	pauseAndWait();
	    	formationPage.releaseImages();
	    	state = 25;
	    	phase = 8888;
	    	inputEnabled = false;
	    	int oppForce = formationPage.getHeroValue();
	    	int player = formationPage.getSelectedValue();
	    	// The scene and battle music start only when both values differ from -1. The select
	    	// path in state 24 reaches this only after checking both are non-negative.
	    	if (oppForce != -1 && player != -1)
	        {
	            playBgmByIndex(3);
	            battleMid = new BattleScene(oppForce, player);
	        }
	    	startThread();
	    }
	    
	    /**
	     * stopBgm runs before soundOn is cleared because it stops the player only while sound is
	     * on.
	     */
	    private void muteSound()
	    {
	    	stopBgm(); //sound off
	        soundOn = false;
	        currentScreenName = "NO";
	    }
	    
	    /**
	     * Loads the named track and sets the volume to 100. playBgmByIndex then calls play on the
	     * player.
	     */
	    private void playBgm(String songName)
	    {
	    	sound.load(songName,0xffffffff);
	    	sound.setVolume(100);
	    }
	    
	    private void stopBgm()
	    {
	    	if (soundOn==true)
	    	{
	    		sound.stop();
	    	}
	    	
	    }
}
