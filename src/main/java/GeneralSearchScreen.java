/*
 * Runs a search screen where the player picks one of their own cities, then a general in it, and
 * sends that general to search; the result is a found lord who may defect, an item, or nothing,
 * shown as typewriter text. screenState drives both paint and handleKey: 1 browses cities, 2
 * browses that city's generals, 3 and 4 show the result. loadImages must be called repeatedly
 * until loadStep reaches 6 before paint can run. A search is performSearch followed by
 * showSearchResult, and showReply gives the found lord's answer; every search that starts uses up
 * one GameScreen.slotCount.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GeneralSearchScreen
{
	private Image img_SearchTitle;
	private Image img_WuJiangButton;
	private Image img_SelectKing_Frame;
	private Image img_SelectFont;
	private Image img_WuJiangNameFont;
	private Image img_CitySearchTitle;
	private Image img_CityFont;
	private Image img_WuJiangInfoFont;
	
	/**
	 * Set by confirmSelection when the chosen city has no generals, and cleared whenever
	 * scrollCityList reloads the city's generals; while set, paint shows the notice instead of
	 * city figures.
	 */
	private boolean IsNoWuJiang = false;
	private String[] cityIds;
	/**
	 * cityListStart and cityListEnd form the half-open window of at most 7 rows that paint draws,
	 * while cityCursor indexes cityIds directly, not the window.
	 */
	private int cityListStart = 0;
	private int cityListEnd = 7;
	private int cityCursor = 0;
	private int cur_city = 0;
	
	/**
	 * Decimal-string IDs of the current city's generals from getUnlockedIdsByGroup, refreshed by
	 * scrollCityList; wuJiangCount holds their number.
	 */
	private String generalIds[];
	private int generalListStart = 0;
	private int generalListEnd = 7;
	private int generalCursor = 0;
	private int chosenGeneralId;
	private int wuJiangCount = 0;
	private boolean IsAgree;
	
	public int screenState = 1;
	/**
	 * Picks the portrait shown in states 3 and 4: 1 the chosen general, 2 the leader of
	 * SelectScene.selectedFaction, 3 the found lord.
	 */
	public int subState = 1;
	
	private CityInfo cityList = new CityInfo();
	private GeneralCatalog wuJiangPanel = new GeneralCatalog();
	private ItemCatalog itemPanel = new ItemCatalog();
	
	int loadStep = 0;
	
	private String SpyWuJiangName;
	private int found_WuJiangId;
	/**
	 * Item name from triggerRandomEvent, or "NO"; it keeps its value from one search to the next.
	 */
	private String SpyResult;
	
	/**
	 * 1 nothing found, 2 lord found, 3 item found; written by performSearch and read by
	 * showSearchResult.
	 */
	public int searchOutcome = 1;
	
	// Loads one group of resources per call; step 5 also builds the city list
	final void loadImages()
	{
		// If a resource fails to load, loadStep is not advanced, so the same step is retried on the
		// next call. From 6 on, calls do nothing.
		try
		{
			switch (loadStep)
			{
				case 0:
					this.img_SearchTitle = Image.createImage("/SearchTitle.png");
					this.img_WuJiangButton = Image.createImage("/WuJiangButton.png");
					this.img_SelectKing_Frame = Image.createImage("/SelectKing_Frame.png");
					
					this.img_CitySearchTitle = Image.createImage("/CitySearchTitle.png");
					
					loadStep = 1;
					break;
				case 1:
					this.img_SelectFont = Image.createImage("/font/Place_Font.png");
					loadStep = 2;
					break;
				case 2:
					this.img_WuJiangNameFont = Image.createImage("/font/WuJiangNameFont.png");
					loadStep = 3;
					break;
				case 3:
					this.img_WuJiangInfoFont = Image.createImage("/font/WJInfo_Font.png");
					loadStep = 4;
					break;
				case 4:
					this.img_CityFont = Image.createImage("/font/CityAndZhongCheng_Font.png");
					loadStep = 5;
					break;
				case 5:
					// paint parses cityIds[cityCursor], so it needs this step to have run
					// and the array to be non-empty.
					cityIds = CityInfo.getPlayerCityIds();
					
					// Key 0 moves nothing, so this only sets the window and loads the generals of
					// the first city.
					scrollCityList(0);
					loadStep = 6;
					break;
				default:
					break;
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * paint uses every one of these references, so it must not be called after this runs.
	 */
	public final void releaseImages()
	{
		this.img_SearchTitle = null;
		this.img_WuJiangButton = null;
		this.img_SelectKing_Frame = null;
		
		this.img_SelectFont = null;
		this.img_WuJiangNameFont = null;
		
		this.img_CitySearchTitle = null;
		this.img_CityFont = null;
		this.img_WuJiangInfoFont = null;
		this.cityList = null;
		this.wuJiangPanel = null;
		Runtime.getRuntime().gc();
	}
	
	public final void paint(Graphics g)
	{
		int tempCount = 0;
		int glyphX = 0;
		
		g.drawImage(GameUi.getBaseImage(), 0, 0, 0);
		g.drawImage(this.img_SearchTitle, 88, 6, 0);
		g.drawImage(this.img_CitySearchTitle, 24, 31, 0);
		g.drawImage(this.img_WuJiangButton, 153, 31, 0);
		
		GameUi.drawImageBox(g, this.img_SelectKing_Frame, 24, 51);
		GameUi.drawImageBox(g, this.img_SelectKing_Frame, 153, 51);
		
		GameUi.drawFramedGrid(g, 1, 258, 3, 12);
		
		tempCount = 61;
		
		// Recomputed each frame from cityCursor, so the stats always follow the cursor.
		this.cur_city = Integer.parseInt(this.cityIds[this.cityCursor]);
		
		for (int i = this.cityListStart; i < this.cityListEnd; i++)
		{
			// IDs are 1-based, so ID "3" reads row 2 of placeFontCoords; the 23x11 clip plus the
			// sheet drawn shifted by that glyph's coordinates shows only that city's name, one row
			// every 20 pixels from y 61.
			int index = Integer.parseInt(this.cityIds[i]) - 1;
			int temp_X = GlyphTable.placeFontCoords[index][0];
			int temp_Y = GlyphTable.placeFontCoords[index][1];
			
			g.setClip(43, tempCount, 23, 11);
			g.drawImage(this.img_SelectFont, 43 - temp_X, tempCount - temp_Y, 0);
			
			tempCount += 20;
		}
		
		// Restores the full 240x320 clip so later drawing is not cut to the last name cell.
		g.setClip(0, 0, 240, 320);
		
		tempCount = 61;
		// With no generals the list is skipped and chosenGeneralId keeps its previous value.
		if (this.wuJiangCount != 0)
		{
			this.chosenGeneralId = Integer.parseInt(this.generalIds[this.generalCursor]);
			for (int i = this.generalListStart; i < this.generalListEnd; i++)
			{
				int index = Integer.parseInt(this.generalIds[i]) - 1;
				// The name sheet needs only a vertical offset per general, because x stays fixed
				// at 163.
				int temp_Y = GlyphTable.generalNameFontIndexTable[index];
				
				g.setClip(163, tempCount, 46, 11);
				
				g.drawImage(this.img_WuJiangNameFont, 163, tempCount - temp_Y, 0);
				tempCount += 20;
			}
			
			g.setClip(0, 0, 240, 320);
		}
		
		switch (screenState)
		{
			case 1:
				this.wuJiangPanel.drawPortrait(g, this.chosenGeneralId, 5, 264, 0);
				
				int row = 0;
				// Cursors 0 to 5 highlight their own row; any larger cursor sits on row 6, because
				// the window scrolls instead. For example, cursor 9 with window 3..10 gives row 6
				// at y 59 + 120 = 179.
				if (this.cityCursor > 5)
				{
					row = 6;
				}
				else
				{
					row = this.cityCursor;
				}
				GameUi.drawStateBlink(g, 31, 59 + row * 20, 50, 15);
				
				GameUi.drawArrowFrame(g, 80, 61 + row * 20);
				
				if (this.IsNoWuJiang)
				{
					g.setColor(16777215);
					g.drawString("此城池沒有武將！", 48, 267, 0);
				}
				else
				{
					tempCount = this.cur_city - 1;
					glyphX = GlyphTable.placeFontCoords[tempCount][0];
					tempCount = GlyphTable.placeFontCoords[tempCount][1];
					GameUi.drawCityLabels(g, this.img_SelectFont, GameUi.getFontImage(), glyphX, tempCount);
					
					// The general count comes from getFilteredIdsByGroup, which is not the
					// getUnlockedIdsByGroup call that fills the column.
					int wJAmount = GeneralCatalog.getFilteredIdsByGroup(this.cur_city).length;
					int choose_city_sol = CityInfo.getShiBingNum(this.cur_city);
					
					int gold = CityInfo.getGoldNum(this.cur_city);
					int people = CityInfo.getPeopleNum(this.cur_city);
					GameUi.drawCityNumbers(g, GameUi.number, wJAmount, choose_city_sol, gold, people);
				}
				
				GameUi.setMarqueeText(10, 210, "上下鍵及數字2，8鍵選擇，中間鍵、右功能鍵、右鍵及數字5，6確認。");
				
				break;
			case 2:
				this.wuJiangPanel.drawPortrait(g, this.chosenGeneralId, 5, 264, 0);
				row = 0;
				if (this.cityCursor > 5)
				{
					row = 6;
				}
				else
				{
					row = this.cityCursor;
				}
				// green frame around the chosen city
				GameUi.drawRectFrame(g, 31, 59 + row * 20, 50, 15, -16711936);
				
				if (this.generalCursor > 5)
				{
					row = 6;
				}
				else
				{
					row = this.generalCursor;
				}
				
				GameUi.drawStateBlink(g, 161, 59 + row * 20, 50, 15);
				
				GameUi.drawArrowFrame(g, 210, 61 + row * 20);
				
				tempCount = GlyphTable.generalNameFontIndexTable[this.chosenGeneralId - 1];
				GameUi.drawGeneralLabels(g, this.img_WuJiangNameFont, this.img_WuJiangInfoFont, this.img_CityFont,
						tempCount);
				
				int range = GeneralCatalog.getRange(this.chosenGeneralId);
				int command = GeneralCatalog.getCommand(this.chosenGeneralId);
				int warfare = GeneralCatalog.getWarfare(this.chosenGeneralId);
				int intellect = GeneralCatalog.getIntellect(this.chosenGeneralId);
				int politics = GeneralCatalog.getPolitics(this.chosenGeneralId);
				// The sixth figure passed to drawGeneralNumbers is read from getPrice.
				int loyalty = GeneralCatalog.getPrice(this.chosenGeneralId);
				GameUi.drawGeneralNumbers(g, GameUi.number, range, command, warfare, intellect, politics, loyalty);
				
				GameUi.setMarqueeText(10, 210, "上下鍵及數字2，8鍵選擇，中間鍵、右功能鍵、右鍵及數字5，6確認。左功能鍵返回主畫面。");
				
				break;
			case 3:
			case 4:
				switch (subState)
				{
					case 1:
						this.wuJiangPanel.drawPortrait(g, this.chosenGeneralId, 5, 264, 0);
						
						GameUi.drawTypewriterText(g, 50, 260, 60);
						break;
					case 2:
						this.wuJiangPanel.drawPortrait(g, GeneralCatalog.getLeaderId(SelectScene.selectedFaction), 5, 264,
								0);
						
						GameUi.drawTypewriterText(g, 50, 260, 60);
						break;
					case 3:
						this.wuJiangPanel.drawPortrait(g, this.found_WuJiangId, 5, 264, 0);
						GameUi.drawTypewriterText(g, 50, 260, 60);
						
						// Once the found-lord text has fully typed out, paint itself moves the
						// screen to state 4.
						if (GameUi.isTextFinished())
						{
							this.screenState = 4;
						}
						break;
					default:
						break;
				}
				
				GameUi.setMarqueeText(10, 210, "中間鍵及5鍵返回主畫面。                                             ");
				
				break;
			default:
				break;
		}
		
		GameUi.drawMarqueeText(g, GlyphTable.font);
	}
	
	/**
	 * Key 6 moves the active cursor up and key 7 moves it down, both wrapping at the ends; other
	 * states ignore keys.
	 */
	public final void handleKey(int keyCode)
	{
		int count = 0;
		
		switch (screenState)
		{
			case 1:
				scrollCityList(keyCode);
				break;
			case 2:
				if ((count = this.wuJiangCount) != 0)
				{
					switch (keyCode)
					{
						// Wrapping up from the top with 10 generals gives cursor 9 and window
						// 3..10. With fewer than 7 the start goes negative, and the check after
						// the switch repairs it.
						case 6:
							if (this.generalCursor == 0)
							{
								this.generalCursor = count - 1;
								this.generalListStart = count - 7;
								this.generalListEnd = count;
							}
							else
							{
								// A cursor of 7 or more means the window starts above 0. For
								// example, cursor 7 with window 1..8 becomes cursor 6 with window
								// 0..7.
								if (this.generalCursor > 6)
								{
									this.generalListStart--;
									this.generalListEnd--;
								}
								
								this.generalCursor--;
							}
							break;
						case 7:
							if (this.generalCursor == count - 1)
							{
								this.generalCursor = 0;
								this.generalListStart = 0;
								this.generalListEnd = 7;
							}
							else
							{
								if (this.generalCursor > 5)
								{
									this.generalListStart++;
									this.generalListEnd++;
								}
								
								this.generalCursor++;
							}
							break;
						default:
							break;
					}
					
					// Short lists always show every entry from 0, which overrides any window
					// change made above.
					if (count < 7)
					{
						this.generalListStart = 0;
						this.generalListEnd = count;
					}
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Moves the city cursor like handleKey does for generals, then always reloads that city's
	 * generals and resets their window. Any key other than 6 or 7 only performs the reload.
	 */
	private void scrollCityList(int keyCode)
	{
		int count = 0;
		
		// With no cities it returns before touching anything, so generalIds keeps its earlier
		// value.
		if ((count = cityIds.length) == 0)
		{
			return;
		}
		
		switch (keyCode)
		{
			case 6:
				if (this.cityCursor == 0)
				{
					this.cityCursor = count - 1;
					this.cityListStart = count - 7;
					this.cityListEnd = count;
				}
				else
				{
					if (this.cityCursor > 6)
					{
						this.cityListStart--;
						this.cityListEnd--;
					}
					
					this.cityCursor--;
				}
				break;
			case 7:
				if (this.cityCursor == count - 1)
				{
					this.cityCursor = 0;
					this.cityListStart = 0;
					this.cityListEnd = 7;
				}
				else
				{
					// Moving down from index 6 or beyond scrolls the 7-row window. This matches
					// paint, which highlights row min(cityCursor, 6).
					if (this.cityCursor > 5)
					{
						this.cityListStart++;
						this.cityListEnd++;
					}
					
					this.cityCursor++;
				}
				break;
			default:
				break;
		}
		
		if (count < 7)
		{
			this.cityListStart = 0;
			this.cityListEnd = count;
		}
		
		// 載入城池名
		this.cur_city = Integer.parseInt(this.cityIds[this.cityCursor]);
		// generalCursor is not reset here; backToCityList resets it before calling this.
		this.generalIds = GeneralCatalog.getUnlockedIdsByGroup(this.cur_city);
		this.wuJiangCount = this.generalIds.length;
		this.IsNoWuJiang = false;
		if (this.wuJiangCount < 7)
		{
			this.generalListStart = 0;
			this.generalListEnd = this.wuJiangCount;
			return;
		}
		this.generalListStart = 0;
		this.generalListEnd = 7;
	}
	
	/**
	 * Returns 1 and raises the no-generals notice when the city chosen in state 1 has none;
	 * otherwise it resets the blink and returns 0. It never changes screenState itself.
	 */
	public final int confirmSelection()
	{
		switch (screenState)
		{
			case 1:
				if (this.wuJiangCount <= 0)
				{
					this.IsNoWuJiang = true;
					return 1;
				}
				GameUi.setBlinkState(0);
				break;
			case 2:
				GameUi.setBlinkState(0);
				break;
			default:
				break;
		}
		return 0;
	}
	
	/**
	 * Acts only in state 2: it resets the general list, and the zero-key call clears IsNoWuJiang
	 * and reloads the current city's generals.
	 */
	public final void backToCityList()
	{
		if (this.screenState == 2)
		{
			this.screenState = 1;
			this.generalListStart = 0;
			this.generalListEnd = 7;
			this.generalCursor = 0;
			scrollCityList(0);
		}
	}
	
	/**
	 * Nothing happens without a search slot. Every path past this guard, including the early
	 * return further down, decrements slotCount exactly once.
	 */
	public final void performSearch()
	{
		if (GameScreen.slotCount <= 0)
		{
			return;
		}
		int roll = GameUi.randomInt(1, 100);
		
		String[] lordIds = GeneralCatalog.getLordIdsByGroup(this.cur_city);
		int warfare = GeneralCatalog.getWarfare(chosenGeneralId);
		// The searcher's warfare sets the thresholds. At warfare 80 this is 10, so rolls 1..10
		// find nothing, 11..60 find a lord and 61..100 trigger an event. At warfare 0 it is 50, so
		// no roll can find a lord. Integer division rounds down: warfare 33 gives 50 - 16 = 34.
		int warfarePart = 50 - warfare * 50 / 100;
		
		if (lordIds.length > 0)
		{
			if (roll > warfarePart)
			{
				if (roll <= 70 - warfarePart)
				{
					// 機率找到
					this.found_WuJiangId = Integer
							.parseInt(lordIds[GameUi.randomInt(0, lordIds.length - 1)]);
					this.SpyWuJiangName = GeneralCatalog.getName(found_WuJiangId);
					// The searching general is passed to setLocked only when a lord is found.
					GeneralCatalog.setLocked(chosenGeneralId, "\u662f");
					
					// A fresh roll: defection needs 1..49, which is 49 of 100.
					roll = GameUi.randomInt(1, 100);
					
					// Only a found lord can defect. For factions other than 1 to 3, kingName
					// stays null and is passed on as is.
					if (roll < 50)
					{
						// 機率投降
						String kingName = null;
						switch (SelectScene.selectedFaction)
						{
							case 1:
								kingName = "孫權";
								break;
							case 2:
								kingName = "曹操";
								break;
							case 3:
								kingName = "劉備";
								break;
							default:
								break;
						}
						GeneralCatalog.setFaction(found_WuJiangId, kingName);
						GeneralCatalog.setLord(found_WuJiangId, "否");
						
						// The faction filter is rebuilt after the lord's faction changes, so the
						// catalog reflects the new member.
						GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
						
						// 回覆是
						IsAgree = true;
					}
					this.searchOutcome = 2;
				}
				else
				{
					// 機率特殊事件
					triggerRandomEvent();
					// A "NO" result from this event is not checked here; showSearchResult later
					// turns it into outcome 1.
					this.searchOutcome = 3;
				}
			}
			else
			{
				this.searchOutcome = 1;
			}
		}
		// 無武將
		else if (roll <= 60)
		{
			triggerRandomEvent();
			// When no cities have lords, an event that yields no item counts as nothing found but
			// still uses up the slot.
			if (SpyResult.equals("NO"))
			{
				this.searchOutcome = 1;
				GameScreen.slotCount--;
				return;
			}
			this.searchOutcome = 3;
		}
		else
		{
			this.searchOutcome = 1;
		}
		GameScreen.slotCount--;
	}
	
	/**
	 * Roll 1 gives item 11, or item 3 if 11 is already held. Rolls 2-5 give 10 or 4, rolls 6-7
	 * give 12 or 5, and anything above 7 picks a random item. Each branch names its item in
	 * SpyResult.
	 */
	private void triggerRandomEvent()
	{
		// Rolls split as 1 for 1%, 2..5 for 4%, 6..7 for 2% and 8..100 for 93%.
		int tempNum = GameUi.randomInt(1, 100);
		if (tempNum == 1)
		{
			if (ItemCatalog.getLevel(11) == 0)
			{
				SpyResult = ItemCatalog.getName(11);
				ItemCatalog.acquire(11);
			}
			else
			{
				SpyResult = ItemCatalog.getName(3);
				ItemCatalog.acquire(3);
			}
		}
		else
		{
			if (tempNum <= 5)
			{
				if (ItemCatalog.getLevel(10) == 0)
				{
					SpyResult = ItemCatalog.getName(10);
					ItemCatalog.acquire(10);
				}
				else
				{
					SpyResult = ItemCatalog.getName(4);
					ItemCatalog.acquire(4);
				}
			}
			else if (tempNum > 7)
			{
				// pick a random ordinary item below level 20, giving up after 200 tries
				int tries = 0;
				while (true)
				{
					// Draws an ID from 1 to the catalog size. IDs 10, 11, 12 and 26 are skipped
					// without counting, and only picks already at level 20 or more count toward
					// the 200 tries.
					tempNum = GameUi.randomInt(1, ItemCatalog.catalog.size());
					if ((tempNum != 11) && (tempNum != 10) && (tempNum != 12) && (tempNum != 26))
					{
						if (ItemCatalog.getLevel(tempNum) < 20)
						{
							SpyResult = ItemCatalog.getName(tempNum);
							ItemCatalog.acquire(tempNum);
							
							break;
						}
						
						tries++;
						if (tries >= 200)
						{
							SpyResult = "NO";
							break;
						}
					}
				}
				
			}
			else
			{
				if (ItemCatalog.getLevel(12) == 0)
				{
					SpyResult = ItemCatalog.getName(12);
					ItemCatalog.acquire(12);
				}
				else
				{
					SpyResult = ItemCatalog.getName(5);
					ItemCatalog.acquire(5);
				}
			}
		}
		
		if (SpyResult == "兵符")
		{
			SpyResult = "NO";
		}
		else if (SpyResult == null)
		{
			SpyResult = "NO";
		}
	}
	
	/**
	 * Builds the result line and hands it to setTypewriterText, which paint types out in states 3
	 * and 4. If the outcome is not 1 to 3, the message stays null.
	 */
	public final void showSearchResult()
	{
		String tempName = GeneralCatalog.getName(chosenGeneralId);
		
		String spyMessage = null;
		// An event that found no item ("NO") turns the item result into the nothing-found message.
		if (SpyResult == "NO")
		{
			this.searchOutcome = 1;
		}
		
		// When the searcher is the ruler, the lines use the royal first person.
		if (tempName.equals(GameScreen.getRulerName()))
		{
			switch (searchOutcome)
			{
				case 1:
					spyMessage = new StringBuffer().append(tempName).append("：寡人什麼都沒找到......").toString();
					break;
				case 2:
					spyMessage = new StringBuffer().append(tempName).append("：寡人找到了").append(this.SpyWuJiangName).append(
							".....").toString();
					break;
				case 3:
					spyMessage = new StringBuffer().append(tempName).append("：哈哈，寡人找到了").append(this.SpyResult)
							.append("！").toString();
					break;
				default:
					break;
			}
		}
		else
		{
			switch (searchOutcome)
			{
				case 1:
					spyMessage = new StringBuffer().append(tempName).append("：什麼都沒找到......").toString();
					break;
				case 2:
					spyMessage = new StringBuffer().append(tempName).append("：我找到了").append(this.SpyWuJiangName)
							.append("將軍,請大人會見他.").toString();
					break;
				case 3:
					spyMessage = new StringBuffer().append(tempName).append("：大人，我找到了").append(this.SpyResult)
							.append("！").toString();
					break;
				default:
					break;
			}
		}
		
		GameUi.setTypewriterText(2, 180, spyMessage);
	}
	
	/**
	 * IsAgree, set in performSearch when the lord defects, chooses between two accepting and two
	 * refusing lines, one picked at random.
	 */
	public final void showReply()
	{
		String message = null;
		
		if (IsAgree)
		{
			switch (GameUi.randomInt(1, 2))
			{
				case 1:
					message = new StringBuffer().append(SpyWuJiangName).append("：多謝大人,我願效犬馬之勞！").toString();
					break;
				case 2:
					message = new StringBuffer().append(SpyWuJiangName).append("：能追隨大人,是我三生有幸。").toString();
					break;
				default:
					break;
			}
			
		}
		else
		{
			switch (GameUi.randomInt(1, 2))
			{
				case 1:
					message = new StringBuffer().append(SpyWuJiangName).append("：大人軍中人才濟濟，不缺我一個。").toString();
					break;
				case 2:
					message = new StringBuffer().append(SpyWuJiangName).append("：對不起，我是不會為你效忠的。").toString();
					break;
				default:
					break;
			}
		}
		
		GameUi.setTypewriterText(2, 180, message);
	}
}
