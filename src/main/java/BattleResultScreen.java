/*
 * Applies a battle's outcome to the shared game state, pages through a report of it, then runs a
 * screen for recruiting captured generals. The second constructor calls setupWin or setupLoss,
 * which update GeneralCatalog and CityInfo and fill messages. onSelect pages through messages two
 * lines at a time. loadImages must be called repeatedly until loadStep reaches 6 before render can
 * draw, because render paints canvasBuffer, built in step 5. After paging, render shows two name
 * lists and also drives transitions between modes, while onKey, onSelect and onBack read the same
 * mode, resultPhase and lock flags, so render has to run every frame. The static pagingActive and
 * battleFinished and the counter GameScreen.slotCount are shared with other code.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleResultScreen 
{
	private Image baseImage;
	private Image titleImage;
	private Image recruitButtonImage;
	private Image wuJiangButtonImage;
	private Image selectFrameImage;
	private Image nameFontImage;
	private Image numberFontImage;
	private Image infoFontImage;
	/**
	 * Render draws portraits and troop limits through generalCard; territory is assigned here and
	 * cleared in release.
	 */
	private CityInfo territory = new CityInfo();
	private GeneralCatalog generalCard = new GeneralCatalog();
	/**
	 * cursor blinks over the left list and subCursor over the right list. Render switches mode
	 * when their blinkCount reaches 7.
	 */
	private GameUi cursor = new GameUi();
	private GameUi subCursor = new GameUi();
	/**
	 * The list origins are reset to 33/61 and 163/61 on every render and then advanced 20 px per
	 * drawn row.
	 */
	private int leftListX = 0;
	private int leftListY = 0;
	private int spareR = 0;
	private int rowOffset = 0;
	/**
	 * firstIndex..endIndex (end exclusive) is the window of at most 7 left-list entries on screen.
	 * selectedIndex is a 1-based index into the whole list, and leftRow is the 1-based row on
	 * screen.
	 */
	private int firstIndex = 0;
	private int endIndex = 7;
	private int selectedIndex = 1;
	private int rightListX = 0;
	private int rightListY = 0;
	private int spareY = 0;
	private int rightRowOffset = 0;
	private int rightFirstIndex = 0;
	private int rightEndIndex = 7;
	private int rightSelectedIndex = 1;
	/**
	 * Render sets both ids from the right and left list selections on each frame. onSelect and
	 * applyRecruitResult act on selectedGeneralId.
	 */
	private int rightGeneralId = 1;
	private int selectedGeneralId = 1;
	private boolean recruitSucceeded = false;
	/**
	 * These four arrays are the constructor arguments, kept so release can drop them. generalIds
	 * and battleResults run in parallel, and enemyIds pairs with captureStates.
	 */
	private int[] generalIds = null;
	private int[] battleResults = null;
	private String[] enemyIds = null;
	private int[] captureStates = null;
	private int generalCount;
	private int sourceTerritory;
	private int targetTerritory;
	private int factionId;
	private String factionName = null;
	/**
	 * The report lines: a ruler name, two header lines, then one line per own general at index +
	 * 3.
	 */
	private String[] messages = null;
	/**
	 * Page number of the report. Page i shows messages[2i] and messages[2i+1].
	 */
	private int messageIndex;
	/**
	 * Set to 1 by the battle constructor, which lets onSelect page through the report.
	 */
	public static int pagingActive;
	/**
	 * Controls what the bottom panel shows: 1 shows stats, 2 the recruitment offer text, 3 the
	 * general's reply.
	 */
	private short resultPhase = 1;
	private int leftRow = 1;
	private int rightRow = 1;
	/**
	 * mode 1 picks on the left list, 2 picks on the right list, 3 shows a progress dialog and 4
	 * shows the offer and reply dialogue.
	 */
	private int mode = 1;
	/**
	 * Next loading step for loadImages. Step 6 means all images are ready.
	 */
	int loadStep = 0;
	private Image canvasBuffer;
	private Graphics offscreenGraphics;
	/**
	 * Set after the reply has been confirmed, which stops onSelect and onBack from acting.
	 */
	public static boolean battleFinished = false;
	/**
	 * Counts render calls while mode is 3. The 11th call ends the progress dialog.
	 */
	private int dialogTicks = 0;
	private boolean inputLocked = false;
	private boolean dialogOpen = false;
	/**
	 * Each variant is 1 or 2 and picks one of two offer or reply texts, fixed for the lifetime of
	 * this screen.
	 */
	private int replyVariant = 0;
	private int offerVariant = 0;
	
	/**
	 * Used when no battle report exists. With messageIndex at 9999, messageIndex << 1 is 19998,
	 * which is above generalCount + 2 = 2, so render goes straight to recruitment. pagingActive 0
	 * keeps onSelect from paging.
	 */
	public BattleResultScreen()
	{
		battleFinished = false;
		pagingActive = 0;
		offerVariant = GameUi.randomInt(1, 2);
		replyVariant = GameUi.randomInt(1, 2);
		messageIndex = 9999;
	}
	
	/**
	 * info holds outcome, source city, target city and enemy faction id, in that order. Only
	 * outcome 1 (win) or 0 (loss) applies the results.
	 */
	public BattleResultScreen(int[] info, int[] battleResults, int[] generalIds, int[] captureStates, String[] enemyIds)
	{
		offerVariant = GameUi.randomInt(1, 2);
		replyVariant = GameUi.randomInt(1, 2);
		int outcome = info[0];
		sourceTerritory = info[1];
		targetTerritory = info[2];
		factionId = info[3];
		factionName = kingdomName(factionId);
		pagingActive = 1;
		// Adds one recruitment attempt. onSelect uses it up once a reply has been confirmed.
		GameScreen.slotCount++;
		messageIndex = 0;
		battleFinished = false;
		if (outcome == 1)
		{
			setupWin(battleResults, generalIds, captureStates, enemyIds);
			return;
		}
		if (outcome == 0)
		{
			setupLoss(battleResults, generalIds, captureStates, enemyIds);
			return;
		}
	}
	
	/**
	 * The order matters: our generals move and get promoted first, then enemy generals are
	 * captured or scattered, then the captured city is reset. The catalog filters are rebuilt
	 * last, so the render lists match the new owners.
	 */
	private void setupWin(int[] battleResults,
			int[] generalIds,
			int[] captureStates,
			String[] enemyIds)
	{
		this.battleResults = battleResults;
		this.generalIds = generalIds;
		this.captureStates = captureStates;
		this.enemyIds = enemyIds;
		this.generalCount = this.battleResults.length;
		// When the number of attacking generals equals the count
		// GeneralCatalog.countUnlockedByGroup gives for the source city, that city loses its king
		// and leaves the player's city list.
		if (this.generalCount == GeneralCatalog.countUnlockedByGroup(sourceTerritory))
		{
			CityInfo.setCityKing(sourceTerritory, 0);
			CityInfo.removePlayerCity(sourceTerritory);
		}
		// Three header lines, plus one line for each general.
		messages = new String[generalCount + 3];
		messages[0] = kingdomName(SelectScene.selectedFaction);
		messages[1] = "我軍作戰勝利，";
		String cityName = CityInfo.getCityName(targetTerritory);
		messages[2] = new StringBuffer().append("我軍占領了").append(cityName).toString();
		int costTotal = 0;
		for (int index = 0; index < generalCount; index++)
		{
			int generalId = generalIds[index];
			// Every attacker is reassigned to the captured city.
			GeneralCatalog.setGroup(generalId, String.valueOf(targetTerritory));
			// The troop count is summed before the promotion below, so the new garrison uses
			// values from before the increment. A general at 4 adds 4, even though it is then
			// raised to 5.
			costTotal += GeneralCatalog.getTroopCount(generalId);
			String generalName = GeneralCatalog.getName(generalId);
			if (battleResults[index] == -2)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("被救了回來.").toString();
			}
			else if (battleResults[index] == -1)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("此次臨陣退縮.").toString();
			}
			else if (battleResults[index] == 0)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("此次無功而返.").toString();
			}
			else if (battleResults[index] >= 1)
			{
				// A result of 1 or more promotes the general. Range +1 capped at 50, intellect and
				// warfare +3 capped at 100, troop count +1 capped at 10. For example, intellect 98
				// becomes 100 and range 50 stays 50. The message shows the new range.
				int range = GeneralCatalog.getRange(generalId);
				range++;
				if (range > 50)
				{
					range = 50;
				}
				GeneralCatalog.setRange(generalId, String.valueOf(range));
				int intellect = GeneralCatalog.getIntellect(generalId);
				intellect += 3;
				if (intellect >= 100)
				{
					intellect = 100;
				}
				GeneralCatalog.setIntellect(generalId, String.valueOf(intellect));
				int warfare = GeneralCatalog.getWarfare(generalId);
				warfare += 3;
				if (warfare > 100)
				{
					warfare = 100;
				}
				GeneralCatalog.setWarfare(generalId, String.valueOf(warfare));
				int cost = GeneralCatalog.getTroopCount(generalId);
				cost++;
				if (cost > 10)
				{
					cost = 10;
				}
				GeneralCatalog.setTroopCount(generalId, String.valueOf(cost));
				messages[index + 3] = new StringBuffer().append(generalName).append("升到").append(range).append("級.").toString();
			}
		}
		CityInfo.setCityKing(targetTerritory, SelectScene.selectedFaction);
		// enemyIds holds enemy general ids as decimal strings, one per captureStates entry.
		for (int index = 0; index < captureStates.length; index++)
		{
			int generalId = Integer.parseInt(enemyIds[index]);
			String generalName = GeneralCatalog.getName(generalId);
			// A general whose name matches the enemy ruler's name is forced to state 0, so that
			// general always escapes and is never captured.
			if (factionName.equals(generalName))
			{
				captureStates[index] = 0;
			}
			// -2 means captured. The general changes owner with troop count 0 and intellect 1.
			if (captureStates[index] == -2)
			{
				GeneralCatalog.setTroopCount(generalId, "0");
				GeneralCatalog.setOwner(generalId, kingdomName(SelectScene.selectedFaction));
				GeneralCatalog.setIntellect(generalId, "1");
			}
			else
			{
				// Any other state means the general escapes to a random city of the enemy king.
				// That city gains one general and soldiers equal to the general's troop count.
				String[] targetCityIds = CityInfo.getCityIdsByKing(factionName);
				// Picks one of the enemy king's cities by index with randomInt. That city's
				// general count rises by 1, and the general's troop count is added to its
				// soldiers.
				int rollIndex = GameUi.randomInt(0, targetCityIds.length - 1);
				GeneralCatalog.setGroup(generalId, targetCityIds[rollIndex]);
				int rollCityId = Integer.parseInt(targetCityIds[rollIndex]);
				String generalCountText = String.valueOf(CityInfo.getCityWJNum(rollCityId) + 1);
				CityInfo.setWuJiangNum(rollCityId, generalCountText);
				CityInfo.setSoldierNum(rollCityId, String.valueOf(CityInfo.getShiBingNum(rollCityId) + GeneralCatalog.getTroopCount(generalId)));
			}
		}
		// The captured city is reset. Soldiers become the summed troop count, defense 0, generals
		// equal the attackers, people and development are halved with integer division (7 becomes
		// 3), and gold is half the player's gold total (301 becomes 150).
		CityInfo.setShiBingNum(targetTerritory, String.valueOf(costTotal));
		CityInfo.setDefense(targetTerritory, "0");
		CityInfo.setWuJiangNum(targetTerritory, String.valueOf(generalCount));
		int peopleNum = CityInfo.getPeopleNum(targetTerritory);
		CityInfo.setPeople(targetTerritory, String.valueOf(peopleNum / 2));
		int goldTotal = CityInfo.getPlayerGoldTotal();
		CityInfo.setGold(targetTerritory, String.valueOf(goldTotal / 2));
		int developNum = CityInfo.getDevelopNum(targetTerritory);
		CityInfo.setDevelop(targetTerritory, String.valueOf(developNum / 2));
		GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
		CityInfo.selectFactionCities(SelectScene.selectedFaction);
	}
	
	/**
	 * The same promotion rules as a win apply, but our generals keep their groups, and the
	 * report's third line is left empty.
	 */
	private void setupLoss(int[] battleResults,
			int[] generalIds,
			int[] captureStates,
			String[] enemyIds)
	{
		this.battleResults = battleResults;
		this.generalIds = generalIds;
		this.captureStates = captureStates;
		this.enemyIds = enemyIds;
		this.generalCount = this.battleResults.length;
		messages = new String[generalCount + 3];
		messages[0] = kingdomName(SelectScene.selectedFaction);
		messages[1] = "我軍作戰勝利，";
		messages[2] = "";
		int costTotal = 0;
		for (int index = 0; index < generalCount; index++)
		{
			int generalId = generalIds[index];
			costTotal += GeneralCatalog.getTroopCount(generalId);
			String generalName = GeneralCatalog.getName(generalId);
			if (battleResults[index] == -2)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("被救了回來.").toString();
			}
			else if (battleResults[index] == -1)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("此次臨陣退縮.").toString();
			}
			else if (battleResults[index] == 0)
			{
				messages[index + 3] = new StringBuffer().append(generalName).append("此次無功而返.").toString();
			}
			else if (battleResults[index] >= 1)
			{
				int range = GeneralCatalog.getRange(generalId);
				range++;
				if (range > 50)
				{
					range = 50;
				}
				GeneralCatalog.setRange(generalId, String.valueOf(range));
				int intellect = GeneralCatalog.getIntellect(generalId);
				intellect += 3;
				if (intellect >= 100)
				{
					intellect = 100;
				}
				GeneralCatalog.setIntellect(generalId, String.valueOf(intellect));
				int warfare = GeneralCatalog.getWarfare(generalId);
				warfare += 3;
				if (warfare > 100)
				{
					warfare = 100;
				}
				GeneralCatalog.setWarfare(generalId, String.valueOf(warfare));
				int cost = GeneralCatalog.getTroopCount(generalId);
				cost++;
				if (cost > 10)
				{
					cost = 10;
				}
				GeneralCatalog.setTroopCount(generalId, String.valueOf(cost));
				messages[index + 3] = new StringBuffer().append(generalName).append("升到").append(range).append("級.").toString();
			}
		}
		for (int index = 0; index < captureStates.length; index++)
		{
			int generalId = Integer.parseInt(enemyIds[index]);
			String generalName = GeneralCatalog.getName(generalId);
			if (factionName.equals(generalName))
			{
				captureStates[index] = 0;
			}
			// Captured enemies join the player under the target city with troop count 0 and
			// intellect 1. All others are placed back in the source city group.
			if (captureStates[index] == -2)
			{
				GeneralCatalog.setGroup(generalId, String.valueOf(targetTerritory));
				GeneralCatalog.setTroopCount(generalId, "0");
				GeneralCatalog.setOwner(generalId, kingdomName(SelectScene.selectedFaction));
				GeneralCatalog.setIntellect(generalId, "1");
			}
			else
			{
				GeneralCatalog.setGroup(generalId, String.valueOf(sourceTerritory));
			}
		}
		// Only the target city's soldier count is written, with the summed troop counts from
		// before the promotions.
		CityInfo.setShiBingNum(targetTerritory, String.valueOf(costTotal));
		GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
		CityInfo.selectFactionCities(SelectScene.selectedFaction);
	}
	
	/**
	 * Loads one step per call so the work is spread over frames. If an IOException occurs,
	 * loadStep does not advance, so the next call retries the same step.
	 */
	final void loadImages()
	{
		try {
			switch(loadStep)
			{
			case 0:
				baseImage = Image.createImage("/Base.png");
				loadStep = 1;
				break;
			case 1:
				titleImage = Image.createImage("/PeopleTitle.png");
				recruitButtonImage = Image.createImage("/ZhaoXiangWuJiangButton.png");
				selectFrameImage = Image.createImage("/SelectKing_Frame.png");
				loadStep = 2;
				break;
			case 2:
				nameFontImage = Image.createImage("/font/WuJiangNameFont.png");
				loadStep = 3;
				break;
			case 3:
				wuJiangButtonImage = Image.createImage("/WuJiangButton.png");
				numberFontImage = Image.createImage("/font/Number.png");
				loadStep = 4;
				break;
			case 4:
				infoFontImage = Image.createImage("/font/WJInfo_Font.png");
				loadStep = 5;
				break;
			case 5:
				// Step 5 draws all static artwork into a 240x320 buffer once, then drops the
				// source images. Only the fonts and wuJiangButtonImage stay in memory.
				canvasBuffer = Image.createImage(240, 320);
				offscreenGraphics = canvasBuffer.getGraphics();
				offscreenGraphics.drawImage(baseImage, 0, 0, 0);
				offscreenGraphics.setClip(0, 0, 240, 320);
				offscreenGraphics.drawImage(titleImage, 88, 6, 0);
				offscreenGraphics.drawImage(wuJiangButtonImage, 153, 31, 0);
				GameUi.drawImageBox(offscreenGraphics, selectFrameImage, 24, 51);
				GameUi.drawImageBox(offscreenGraphics, selectFrameImage, 153, 51);
				offscreenGraphics.drawImage(recruitButtonImage, 24, 31, 0);
				baseImage = null;
				titleImage = null;
				recruitButtonImage = null;
				selectFrameImage = null;
				recruitButtonImage = null;
				selectFrameImage = null;
				offscreenGraphics = null;
				loadStep = 6;
				break;		
			default:
				break;
			}
		}catch (IOException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Clears every image, helper and array reference, then asks the VM to collect them. Using this
	 * screen after release will fail on the null fields.
	 */
	public final void release()
	{
		baseImage = null;
		titleImage = null;
		recruitButtonImage = null;
		selectFrameImage = null;
		nameFontImage = null;
		wuJiangButtonImage = null;
		infoFontImage = null;
		numberFontImage = null;
		territory = null;
		generalCard = null;
		cursor = null;
		subCursor = null;
		canvasBuffer = null;
		battleResults = null;
		captureStates = null;
		enemyIds = null;
		generalIds = null;
		messages = null;
		factionName = null;
		Runtime.getRuntime().gc();
	}
	
	public final void render(Graphics graphics)
	{
		graphics.drawImage(canvasBuffer, 0, 0, 0);
		GameUi.drawFramedGrid(graphics, 1, 258, 3, 12);
		// Read once before the lists are drawn, and used later to choose the empty-list message.
		int ownedCount = GeneralCatalog.getOwnedByPlayer().length;
		int count;
		if ((count = GeneralCatalog.getOwnedByPlayer().length) != 0)
		{
			String[] ownedByPlayer = new String[count];
			System.arraycopy(GeneralCatalog.getOwnedByPlayer(), 0, ownedByPlayer, 0, count);
			// selectedIndex is 1-based, so the entry is at selectedIndex - 1.
			selectedGeneralId = Integer.parseInt(ownedByPlayer[selectedIndex - 1]);
			leftListX = 33;
			leftListY = 61;
			// A list of at most 7 names fits on screen entirely. Longer lists use the firstIndex
			// and endIndex window moved by onKey.
			if (count <= 7)
			{
				firstIndex = 0;
				endIndex = count;
			}
			if (count != 0)
			{
				for (int index = firstIndex; index < endIndex; index++)
				{
					// Each name is one strip of the font image. A 46x11 clip shows just the strip
					// selected by generalNameFontIndexTable for this id, and rows sit 20 px apart from y 61.
					rowOffset = GlyphTable.generalNameFontIndexTable[Integer.parseInt(ownedByPlayer[index]) - 1];
					graphics.setClip(leftListX, leftListY, 46, 11);
					graphics.drawImage(nameFontImage, leftListX, leftListY - rowOffset, 0);
					leftListY += 20;
				}
			}
		}
		if ((count = GeneralCatalog.getSelectableByPlayer().length) != 0)
		{
			String[] selectableByPlayer = new String[count];
			System.arraycopy(GeneralCatalog.getSelectableByPlayer(), 0, selectableByPlayer, 0, count);
			rightGeneralId = Integer.parseInt(selectableByPlayer[rightSelectedIndex - 1]);
			rightListX = 163;
			rightListY = 61;
			if (count <= 7)
			{
				rightFirstIndex = 0;
				rightEndIndex = count;
			}
			if (count != 0)
			{
				for (int index = rightFirstIndex; index < rightEndIndex; index++)
				{
					rightRowOffset = GlyphTable.generalNameFontIndexTable[Integer.parseInt(selectableByPlayer[index]) - 1];
					graphics.setClip(rightListX, rightListY, 46, 11);
					graphics.drawImage(nameFontImage, rightListX, rightListY - rightRowOffset, 0);
					rightListY += 20;
				}
			}
		}
		graphics.setClip(0, 0, 240, 320);
		// The highlight sits 2 px above each name row. For example, leftRow 3 gives y = 59 + 40 =
		// 99, and the name is drawn at 101.
		cursor.drawBlink(graphics, 31, 59 + (leftRow - 1) * 20, 50, 15);
		// Paging is over once 2 * messageIndex passes the last message index. With 2 generals
		// there are 5 messages (indices 0 to 4). Page 2 still shows index 4, and page 3 (6 > 4)
		// switches to recruitment.
		if (messageIndex << 1 > generalCount + 2)
		{
			// If the player owns no generals, a notice is shown and the method returns early,
			// which also skips the marquee draw.
			if (ownedCount == 0)
			{
				graphics.setColor(16777215);
				graphics.drawString("無任何招降武將", 50, 279, 0);
				return;
			}
			switch(resultPhase)
			{
			case 1:
				generalCard.drawPortrait(graphics, rightGeneralId, 5, 264, 0);
				int spriteIndex = GlyphTable.generalNameFontIndexTable[selectedGeneralId - 1];
				// In mode 1 the stats belong to the left selection. In modes 2 and 3 they belong
				// to the right selection.
				switch (mode) 
				{
				case 1:
					GameUi.drawGeneralLabels(graphics, nameFontImage, infoFontImage, null, spriteIndex);
					int range = GeneralCatalog.getRange(selectedGeneralId);
					int command = GeneralCatalog.getCommand(selectedGeneralId);
					int warfare = GeneralCatalog.getWarfare(selectedGeneralId);
					int intellect = GeneralCatalog.getIntellect(selectedGeneralId);
					int politics = GeneralCatalog.getPolitics(selectedGeneralId);
					int costLimit = generalCard.getTroopLimit(selectedGeneralId);
					GameUi.drawGeneralNumbers(graphics, numberFontImage, range, command, warfare, intellect, politics, costLimit);
					break;
				case 2:
				case 3:
					spriteIndex = GlyphTable.generalNameFontIndexTable[rightGeneralId - 1];
					GameUi.drawGeneralLabels(graphics, nameFontImage, infoFontImage, null, spriteIndex);
					range = GeneralCatalog.getRange(rightGeneralId);
					command = GeneralCatalog.getCommand(rightGeneralId);
					warfare = GeneralCatalog.getWarfare(rightGeneralId);
					intellect = GeneralCatalog.getIntellect(rightGeneralId);
					politics = GeneralCatalog.getPolitics(rightGeneralId);
					costLimit = generalCard.getTroopLimit(rightGeneralId);
					GameUi.drawGeneralNumbers(graphics, numberFontImage, range, command, warfare, intellect, politics, costLimit);
					break;
				default:
					break;
				}
				break;
			case 2:
				// Phase 2 shows the faction leader's portrait during the offer. Phase 3 shows the
				// selected general's portrait during the reply.
				spriteIndex = GeneralCatalog.getLeaderId(SelectScene.selectedFaction);
				generalCard.drawPortrait(graphics, spriteIndex, 5, 264, 0);
				GameUi.drawTypewriterText(graphics, 50, 260, 60);
				break;
			case 3:
				spriteIndex = selectedGeneralId;
				generalCard.drawPortrait(graphics, spriteIndex, 5, 264, 0);
				GameUi.drawTypewriterText(graphics, 50, 260, 60);
				break;
			default:
				break;
			}
			graphics.setClip(0, 0, 240, 320);
			if (GeneralCatalog.getOwnedByPlayer().length != 0)
			{
				switch (mode) 
				{
				case 1:
					GameUi.drawArrowFrame(graphics, 90, 61 + (leftRow - 1) * 20);
					// onSelect starts the blink and locks input. When the blink count reaches 7,
					// the left choice is confirmed here, control passes to the right list and
					// input is unlocked.
					if (cursor.blinkCount == 7)
					{
						mode = 2;
						inputLocked = false;
					}
					GameUi.setMarqueeText(10, 210, "上下鍵選擇，中間鍵、右鍵、右功能鍵確認。");
					generalCard.drawPortrait(graphics, selectedGeneralId, 5, 264, 0);
					break;
				case 2:
					GameUi.drawArrowFrame(graphics, 220, 61 + (rightRow - 1) * 20);
					subCursor.drawBlink(graphics, 161, 59 + (rightRow - 1) * 20, 50, 15);
					// After a right-list confirm, input stays locked until this blink has run.
					if (subCursor.blinkCount == 7)
					{
						inputLocked = false;
					}
					GameUi.setMarqueeText(10, 210, "上下鍵選擇，中間鍵、右鍵、右功能鍵確認。左鍵後退，左功能鍵返回主畫面。");
					generalCard.drawPortrait(graphics, rightGeneralId, 5, 264, 0);
					break;
				// The progress dialog runs for 11 frames with input locked. It then moves to mode
				// 4, resultPhase 2, and starts the offer text chosen by offerVariant, naming the
				// ruler and the selected general.
				case 3:
					subCursor.drawBlink(graphics, 161, 59 + (rightRow - 1) * 20, 50, 15);
					GameUi.drawExecutingProgress(graphics, "人才");
					inputLocked = true;
					dialogOpen = true;
					dialogTicks++;
					if (dialogTicks > 10)
					{
						dialogOpen = false;
						mode = 4;
						resultPhase = 2;
						String rulerName = GameScreen.getRulerName();
						String generalName = GeneralCatalog.getName(selectedGeneralId);
						String replyText = null;
						switch (offerVariant)
						{
						case 1:
							replyText = new StringBuffer().append(rulerName)
									.append("：").append(generalName)
									.append("將軍，請加入我方，共創和平大業。").toString();
							break;
						case 2:
							replyText = new StringBuffer().append(rulerName)
									.append("：").append(generalName)
									.append("將軍，像你這樣的人才。來我這裏才能發揮作用。").toString();
							break;
						default:
							break;
						}
						GameUi.setTypewriterText(2, 180, replyText);
					}
					break;
				case 4:
					subCursor.drawBlink(graphics, 161, 59 + (rightRow - 1) * 20, 50, 15);
					break;
				default:
					break;
				}
			}
		}
		else 
		{
			// Two report lines per page. The bounds checks handle an odd number of messages, where
			// the second line of the last page is missing.
			graphics.setColor(16777215);
			if (messageIndex << 1 < generalCount + 3) {
				graphics.drawString(messages[messageIndex << 1], 50, 263, 0);
			}
			if ((messageIndex << 1) + 1 < generalCount + 3) {
				graphics.drawString(messages[(messageIndex << 1) + 1], 50, 284, 0);
			}
		}
		GameUi.drawMarqueeText(graphics, GlyphTable.font);
	}
	
	/**
	 * Only modes 1 and 2 react to keys. Key 6 moves the selection back and key 7 moves it forward,
	 * both wrapping at the ends.
	 */
	public final void onKey(int key)
	{
		if (inputLocked) {
			return;
		}
		if (dialogOpen) {
			return;
		}
		switch (mode)
		{
		case 1:
			int keyCode = key;
			int count;
			if ((count = GeneralCatalog.getOwnedByPlayer().length) != 0)
			{
				// For short lists, selectedIndex and leftRow move together, because the row on
				// screen is the same as the list position.
				if (count <= 7)
				{
					if (keyCode == 6)
					{
						selectedIndex--;
						if (selectedIndex < 1)
						{
							selectedIndex = count;
						}
						leftRow--;
						if (leftRow < 1)
						{
							leftRow = count;
						}
					}
					else if (keyCode == 7)
					{
						selectedIndex++;
						if (selectedIndex > count)
						{
							selectedIndex = 1;
						}
						leftRow++;
						if (leftRow > count)
						{
							leftRow = 1;
						}
					}
				}
				else 
				{
					// For long lists the row stops at 1 or 7, and the 7-row window scrolls
					// instead. With 10 entries and the window at 3..10 on row 7, moving forward
					// wraps the selection to 1, pushes the window to 4..11, and since 11 > 10
					// resets it to 0..7 on row 1.
					if (keyCode == 6)
					{
						selectedIndex--;
						if (selectedIndex < 1)
						{
							selectedIndex = count;
						}
						leftRow--;
						if (leftRow < 1)
						{
							leftRow = 1;
							firstIndex--;
							endIndex--;
							if (firstIndex < 0)
							{
								firstIndex = count - 7;
								endIndex = count;
								leftRow = 7;
							}
						}
					}
					else if (keyCode == 7)
					{
						selectedIndex++;
						if (selectedIndex > count)
						{
							selectedIndex = 1;
						}
						leftRow++;
						if (leftRow > 7)
						{
							leftRow = 7;
							firstIndex++;
							endIndex++;
							if (endIndex > count)
							{
								firstIndex = 0;
								endIndex = 7;
								leftRow = 1;
							}
						}
					}
				}
			}	
			break;
		// The right list uses the same rules as the left, with its own index, row and window.
		case 2:
			keyCode = key;
			if ((count = GeneralCatalog.getSelectableByPlayer().length) != 0)
			{
				if (count <= 7)
				{
					if (keyCode == 6)
					{
						rightSelectedIndex--;
						if (rightSelectedIndex < 1)
						{
							rightSelectedIndex = count;
						}
						rightRow--;
						if (rightRow < 1)
						{
							rightRow = count;
						}
					}
					else if (keyCode == 7)
					{
						rightSelectedIndex++;
						if (rightSelectedIndex > count)
						{
							rightSelectedIndex = 1;
						}
						rightRow++;
						if (rightRow > count)
						{
							rightRow = 1;
						}
					}
				}
				else 
				{
					if (keyCode == 6)
					{
						rightSelectedIndex--;
						if (rightSelectedIndex < 1)
						{
							rightSelectedIndex = count;
						}
						if (rightGeneralId < 1)
						{
							rightGeneralId = count;
						}
						rightRow--;
						if (rightRow < 1)
						{
							rightRow = 1;
							rightFirstIndex--;
							rightEndIndex--;
							if (rightFirstIndex < 0)
							{
								rightFirstIndex = count - 7;
								rightEndIndex = count;
								rightRow = 7;
							}
						}
					}
					else if (keyCode == 7)
					{
						rightSelectedIndex++;
						if (rightSelectedIndex > count)
						{
							rightSelectedIndex = 1;
						}
						rightRow++;
						if (rightRow > 7)
						{
							rightRow = 7;
							rightFirstIndex++;
							rightEndIndex++;
							if (rightEndIndex > count)
							{
								rightFirstIndex = 0;
								rightEndIndex = 7;
								rightRow = 1;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * While report pages remain, each press only advances the page. After that, a press needs a
	 * remaining slot, an unfinished screen, no open dialog and at least one owned general.
	 */
	public final void onSelect()
	{
		if (pagingActive == 1 && messageIndex << 1 < generalCount + 3)
		{
			messageIndex++;
			return;
		}
		if (GameScreen.slotCount <= 0) {
			return;
		}
		if (battleFinished)
		{
			return;
		}
		if (dialogOpen) {
			return;
		}
		int count;
		if ((count = GeneralCatalog.getOwnedByPlayer().length) == 0)
		{
			return; 
		}
		switch(mode)
		{
		// The switch to mode 2 happens later in render, when the blink ends.
		case 1:
			cursor.blinking = true;
			inputLocked = true;
			return;
		// The result is decided here from the left-selected general's price. A price of 20 or less
		// succeeds, so 20 succeeds and 21 fails.
		case 2:
			subCursor.blinking = true;
			inputLocked = true;
			mode = 3;
			resultPhase = 1;
			if (mode == 3 && GameScreen.slotCount > 0)
			{
				int price;
				if ((price = GeneralCatalog.getPrice(selectedGeneralId)) <= 20)
				{
					recruitSucceeded = true;
				}
				else 
				{
					recruitSucceeded = false;
				}
			}
			else 
			{
				return;
			}
			break;
		case 3:
			inputLocked = true;
			dialogOpen = true;
			resultPhase = 1;
			return;
		// The first press in phase 2 shows the general's reply, chosen by recruitSucceeded and
		// replyVariant. The press in phase 3 uses up one slot (not going below 0) and ends the
		// screen.
		case 4:
			dialogOpen = false;
			String generalName;
			String replyText;
			if (resultPhase == 2)
			{
				generalName = GeneralCatalog.getName(selectedGeneralId);
				replyText = null;
				if (recruitSucceeded)
				{
					switch (replyVariant) 
					{
					case 1:
						replyText = new StringBuffer().append(generalName)
								.append("：多謝大人,我願效犬馬之勞！").toString();
						break;
					case 2:
						replyText = new StringBuffer().append(generalName)
								.append("：能追隨大人,是我三生有幸。").toString();
						break;
					default:
						break;
					}
				}
				else {
					switch (replyVariant) {
					case 1:
						replyText = new StringBuffer().append(generalName)
								.append("：大人軍中人才濟濟，不缺我一個。").toString();
						break;
					case 2:
						replyText = new StringBuffer().append(generalName)
								.append("：對不起，我是不會為你效忠的。").toString();
						break;
					default:
						break;
					}
				}
				GameUi.setTypewriterText(2, 180, replyText);
				resultPhase = 3;
			}
			else if (resultPhase == 3)
			{
				if (--GameScreen.slotCount < 0)
				{
					GameScreen.slotCount = 0;
				}
				inputLocked = true;
				dialogOpen = true;
				battleFinished = true;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only leaving mode 2 is handled. Both blink counts are reset so that render does not see 7
	 * again and switch straight back to mode 2.
	 */
	public final void onBack()
	{
		if (inputLocked) {
			return;
		}
		if (dialogOpen) {
			return;
		}
		int count;
		if ((count = GeneralCatalog.getOwnedByPlayer().length) == 0)
		{
			return;
		}
		if (battleFinished)
		{
			return;
		}
		if (mode == 2)
		{
			mode = 1;
			subCursor.blinkCount = 0;
			cursor.blinkCount = 0;
		}
	}
	
	/**
	 * On success, the selected general is added to the filtered list, marked locked and given the
	 * player's kingdom name. On failure, the price drops by 10 with a floor of 0, so 25 becomes
	 * 15, which meets the 20 limit on the next attempt.
	 */
	public final void applyRecruitResult()
	{
		if (recruitSucceeded)
		{
			GeneralCatalog.addToFiltered(selectedGeneralId);
			GeneralCatalog.setOwner(selectedGeneralId, "");
			GeneralCatalog.setLocked(selectedGeneralId, "是");
			GeneralCatalog.setFaction(selectedGeneralId, kingdomName(SelectScene.selectedFaction));
		}
		else {
			int price = GeneralCatalog.getPrice(selectedGeneralId);
			price -= 10;
			if (price < 0)
			{
				price = 0;
			}
			GeneralCatalog.setPrice(selectedGeneralId, String.valueOf(price));
		}
	}
	
	/**
	 * Faction ids 1 to 3 map to fixed ruler-name strings. Any other id returns null.
	 */
	private static String kingdomName(int kingdomId) {
		if (kingdomId == 1) {
			return "孫權";
		}
		if (kingdomId == 2) {
			return "曹操";
		}
		if (kingdomId == 3) {
			return "劉備";
		}
		return null;
	}
	
	/**
	 * Takes the two rulers other than the player's faction. Returns true only when each of them
	 * holds 2 cities or fewer, as counted by CityInfo.countCitiesOfKing.
	 */
	public final boolean hasBalancedForces()
	{
		boolean balanced = false;
		String controlledA = null;
		String controlledB = null;
		switch (SelectScene.selectedFaction)
		{
		case 1:
			controlledA = "曹操";
			controlledB = "劉備";
			break;
		case 2:
			controlledA = "孫權";
			controlledB = "劉備";
			break;
		case 3:
			controlledA = "孫權";
			controlledB = "曹操";
			break;
		default:
			break;
		}
		if (CityInfo.countCitiesOfKing(controlledA) <= 2 && CityInfo.countCitiesOfKing(controlledB) <= 2)
		{
			balanced = true;
		}
		return balanced;
	}
	
	/**
	 * Marks the right-list selection as locked. The id is the one render last read from
	 * rightSelectedIndex.
	 */
	public final void confirmRightSelection()
	{
		GeneralCatalog.setLocked(rightGeneralId, "是");
	}
}
