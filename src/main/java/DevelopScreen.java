/*
 * Drives a screen where the player picks one of their own cities and then a general stationed
 * there, sees their figures, and raises the city's development. loadImages must be called
 * repeatedly, one stage per call, until loadStep reaches 6, because paint and the key handlers
 * read cityIds and the font atlases it sets up. onKey routes key codes to the city list (through
 * moveCursor) in mode 1 or to the general list in mode 2, and moveCursor also reloads the general
 * list for the city under the cursor. The public mode field chooses what paint draws; apart from
 * backToCityMode, only outside code changes it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DevelopScreen
{
  private Image developTitleImage, wuJiangButtonImage, selectKingFrameImage, placeFontImage, wuJiangNameFontImage,
  cityDevelopTitleImage, cityZhongChengFontImage, wjInfoFontImage;
  /**
   * Set by confirm when the chosen city has no listed general so paint shows a warning; cleared
   * again by every moveCursor call that gets past the empty-list check.
   */
  private boolean noGeneral = false;
  /** 待選城池ID清單 */
  private String[] cityIds;
  /** 名單顯示索引起始點 */
  private int cityScrollStart = 0;
  /** 名單顯示索引終點 */
  private int cityScrollEnd = 7;
  /** 城池選取游標 */
  private int cityCursor = 0;
  /** 選取城池ID */
  private int selectedCityId = 0;
  /** 待選武將ID清單 */
  private String[] generalIds;
  /** 名單顯示索引起始點 */
  private int generalScrollStart = 0;
  /** 名單顯示索引終點 */
  private int generalScrollEnd = 7;
  /** 武將選取游標 */
  private int generalCursor = 0;
  /** 選取武將ID */
  private int selectedGeneralId;
  /** 可用武將數量 */
  private int generalCount = 0;
  /**
   * 1 means choosing a city, 2 means choosing a general, 3 shows the development result; paint and
   * onKey branch on these values.
   */
  public int mode = 1;
  private CityInfo cityData = new CityInfo();
  private GeneralCatalog generalData = new GeneralCatalog();
  private Image background;
  /**
   * Loading progress; each loadImages call does one stage and advances it, so the work is spread
   * over several frames, and 6 means finished.
   */
  int loadStep = 0;

  /**
   * A failed image load is only printed, and loadStep is left unchanged, so the same stage is
   * tried again on the next call.
   */
  final void loadImages()
  {
    try
    {
      switch (this.loadStep)
      {
        case 0:
          this.developTitleImage = Image.createImage("/DevelopTitle.png");
          this.wuJiangButtonImage = Image.createImage("/WuJiangButton.png");
          this.selectKingFrameImage = Image.createImage("/SelectKing_Frame.png");
          this.cityDevelopTitleImage = Image.createImage("/CityDevelopTitle.png");
          this.loadStep = 1;
          break;
        case 1:
          this.placeFontImage = Image.createImage("/font/Place_Font.png");
          this.loadStep = 2;
          break;
        case 2:
          this.wuJiangNameFontImage = Image.createImage("/font/WuJiangNameFont.png");
          this.loadStep = 3;
          break;
        case 3:
          this.wjInfoFontImage = Image.createImage("/font/WJInfo_Font.png");
          this.loadStep = 4;
          break;
        case 4:
          this.cityZhongChengFontImage = Image.createImage("/font/CityAndZhongCheng_Font.png");
          this.loadStep = 5;
          break;
        case 5:
          // Bakes the parts of the screen that never change into one 240x320 image, so paint can
          // redraw them with a single drawImage.
          this.background = Image.createImage(240, 320);

          Graphics g = this.background.getGraphics();
          g.drawImage(GameUi.getBaseImage(), 0, 0, 0);
          g.drawImage(this.developTitleImage, 88, 6, 0);
          g.drawImage(this.cityDevelopTitleImage, 24, 31, 0);
          g.drawImage(this.wuJiangButtonImage, 153, 31, 0);
          
          GameUi.drawImageBox(g, this.selectKingFrameImage, 24, 51);
          GameUi.drawImageBox(g, this.selectKingFrameImage, 153, 51);
          
          // These four images are only needed for the baked background, so dropping them here
          // frees memory; release nulls them again harmlessly.
          this.developTitleImage = null;
          this.cityDevelopTitleImage = null;
          this.wuJiangButtonImage = null;
          this.selectKingFrameImage = null;

          this.cityIds = CityInfo.getPlayerCityIds();
          // Key code 0 matches no case in moveCursor, so this only sets up the scroll window, the
          // selected city and its general list without moving the cursor.
          moveCursor(0);
          this.loadStep = 6;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Drops the image and data references; loadImages has to run from stage 0 again before this
   * screen can be painted.
   */
  public final void release()
  {
    this.developTitleImage = null;
    this.wuJiangButtonImage = null;
    this.selectKingFrameImage = null;
    this.placeFontImage = null;
    this.wuJiangNameFontImage = null;
    this.cityDevelopTitleImage = null;
    this.cityZhongChengFontImage = null;
    this.wjInfoFontImage = null;
    this.cityData = null;
    this.generalData = null;
  }

  public final void paint(Graphics g)
  {
    g.drawImage(this.background, 0, 0, 0);

    GameUi.drawFramedGrid(g, 1, 258, 3, 12);

    // The selected city is taken again from the cursor on every frame, so the stats below always
    // match the highlighted row.
    this.selectedCityId = Integer.parseInt(this.cityIds[this.cityCursor]);
    // Draws at most seven rows, 20 pixels apart from y=61, for the indices from cityScrollStart up
    // to but not including cityScrollEnd.
    for (int i = this.cityScrollStart, y = 61; i < this.cityScrollEnd; y += 20)
    {
      // City ids are 1-based, while the glyph coordinate table is 0-based.
      int id = Integer.parseInt(this.cityIds[i]) - 1;
      int sx = GlyphTable.placeFontCoords[id][0];
      int sy = GlyphTable.placeFontCoords[id][1];
      // The clip cuts one city name out of the place font atlas; shifting the atlas by the glyph's
      // coordinates puts that name at the row position.
      g.setClip(43, y, 23, 11);
      g.drawImage(this.placeFontImage, 43 - sx, y - sy, 0);
      i++;
    }
    
    if (this.generalCount != 0)
    {
      int i, y;

      this.selectedGeneralId = Integer.parseInt(this.generalIds[this.generalCursor]);
      for (i = this.generalScrollStart, y = 61; i < this.generalScrollEnd; 
           y += 20,
           i++)
      {
        int id = Integer.parseInt(this.generalIds[i]) - 1;
        int sy = GlyphTable.generalNameFontIndexTable[id];
        g.setClip(163, y, 46, 11);
        g.drawImage(this.wuJiangNameFontImage, 163, y - sy, 0);
      }

      // Clipping is reset so the portrait and labels drawn afterwards are not cut to the last name
      // row.
      g.setClip(0, 0, 240, 320);
    }

    // When the city has no generals, selectedGeneralId is not refreshed above, so this draws the
    // last general chosen.
    this.generalData.drawPortrait(g, this.selectedGeneralId, 5, 264, 0);
    
    switch (this.mode)
    {
      case 1:
        // Turns the cursor index into a visible row: the list scrolls once the cursor passes row
        // 6, so for example cursor 9 with the window starting at 3 is drawn on row 6.
        int offset;
        if (this.cityCursor > 5)
          offset = 6;
        else {
          offset = this.cityCursor;
        }
        GameUi.drawStateBlink(g, 31, 59 + offset * 20, 50, 15);
        GameUi.drawArrowFrame(g, 80, 61 + offset * 20);

        if (this.noGeneral)
        {
          g.setColor(16777215);
          g.drawString("此城池沒有武將！", 48, 267, 0);
        }
        else
        {
          int glyphX = GlyphTable.placeFontCoords[this.selectedCityId - 1][0];
          int glyphY = GlyphTable.placeFontCoords[this.selectedCityId - 1][1];
          
          GameUi.drawCityLabels(g, this.placeFontImage, GameUi.getFontImage(), glyphX, glyphY);
          
          // The general count shown comes from getFilteredIdsByGroup, while the list on screen
          // comes from getUnlockedIdsByGroup in moveCursor.
          int generals = GeneralCatalog.getFilteredIdsByGroup(this.selectedCityId).length;
          int soldiers = CityInfo.getShiBingNum(this.selectedCityId);
          int gold = CityInfo.getGoldNum(this.selectedCityId);
          int people = CityInfo.getPeopleNum(this.selectedCityId);
          
          GameUi.drawCityNumbers(g, GameUi.number, generals, soldiers, gold, people);
        }
        GameUi.setMarqueeText(10, 210, "上下鍵及數字2，8鍵選擇，中間鍵及數字5鍵，右鍵及右功能鍵確認。");
        break;
      case 2:
        if (this.cityCursor > 5)
          offset = 6;
        else {
          offset = this.cityCursor;
        }
        // In general mode the chosen city keeps a fixed frame instead of blinking, while the blink
        // moves to the general list.
        GameUi.drawRectFrame(g, 31, 59 + offset * 20, 50, 15, -16711936);
        if (this.generalCursor > 5)
          offset = 6;
        else {
          offset = this.generalCursor;
        }
        GameUi.drawStateBlink(g, 161, 59 + offset * 20, 50, 15);
        GameUi.drawArrowFrame(g, 210, 61 + offset * 20);
        // offset is reused here as the vertical position of the general's name inside the name
        // font atlas.
        offset = GlyphTable.generalNameFontIndexTable[this.selectedGeneralId - 1];
        
        GameUi.drawGeneralLabels(g, this.wuJiangNameFontImage, this.wjInfoFontImage, this.cityZhongChengFontImage, offset);
        
        int range = GeneralCatalog.getRange(this.selectedGeneralId);
        int command = GeneralCatalog.getCommand(this.selectedGeneralId);
        int warfare = GeneralCatalog.getWarfare(this.selectedGeneralId);
        int intellect = GeneralCatalog.getIntellect(this.selectedGeneralId);
        int politics = GeneralCatalog.getPolitics(this.selectedGeneralId);
        int price = GeneralCatalog.getPrice(this.selectedGeneralId);
    	
    	GameUi.drawGeneralNumbers(g, GameUi.number, range, command, warfare, intellect, politics, price);
       
        GameUi.setMarqueeText(10, 210, "上下鍵數字2，8鍵選擇，中間鍵及數字5鍵,右鍵及右功能鍵確認。左鍵及數字4鍵後退。左功能鍵返回主畫面。");
        break;
      case 3:
        // Result view: shows the city's name and the population that upgradeCity has just written.
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        String cityName = CityInfo.getCityName(this.selectedCityId);
        String population = String.valueOf(CityInfo.getPeopleNum(this.selectedCityId));
        g.drawString(new StringBuffer().append(cityName).append("城繁榮度上升，").toString(), 50, 265, 0);
        g.drawString(new StringBuffer().append("人口增加到").append(population).append("人").toString(), 50, 290, 0);
        g.setColor(0);
        break;
    }

    GameUi.drawMarqueeText(g, GlyphTable.font);
  }

  /**
   * Key code 6 moves the cursor back and 7 moves it forward, and both wrap around the ends of the
   * list; other codes are ignored in mode 2.
   */
  public final void onKey(int k)
  {
    switch (this.mode)
    {
      case 1:
        moveCursor(k);
        break;
      case 2:
        int count = this.generalCount;
        if (count != 0)
          switch (k)
          {
            case 6:
              if (this.generalCursor == 0)
              {
                // Wrapping to the end puts the window on the last seven entries; with fewer than
                // seven the start goes negative, for example count 4 gives -3, and the check below
                // corrects it.
                this.generalCursor = (count - 1);
                this.generalScrollStart = (count - 7);
                this.generalScrollEnd = count;
              }
              else
              {
                // Scrolling only starts once the cursor leaves the top seven rows, which keeps the
                // highlight on the bottom row while stepping back through a long list.
                if (this.generalCursor > 6)
                {
                  this.generalScrollStart -= 1;
                  this.generalScrollEnd -= 1;
                }
                this.generalCursor -= 1;
              }
              break;
            case 7:
              if (this.generalCursor == count - 1)
              {
                this.generalCursor = 0;
                this.generalScrollStart = 0;
                this.generalScrollEnd = 7;
              }
              else
              {
                if (this.generalCursor > 5)
                {
                  this.generalScrollStart += 1;
                  this.generalScrollEnd += 1;
                }
                this.generalCursor += 1;
              }
          }if (count < 7)
        {
          // Short lists always show every entry from index 0, which undoes any negative start set
          // by wrapping.
          this.generalScrollStart = 0;
          this.generalScrollEnd = count;
        }
    }
  }

  /**
   * Moves the city cursor like the general branch of onKey and then reloads the general list of
   * the city now under the cursor, resetting that list's window to the top.
   */
  private void moveCursor(int n)
  {
    int maxIndex = this.cityIds.length;
    // With no cities nothing is changed, so selectedCityId and generalIds keep their earlier
    // values.
    if (maxIndex == 0)
    {
      return;
    }
    switch (n)
    {
      case 6:
        if (this.cityCursor == 0)
        {
          this.cityCursor = (maxIndex - 1);
          this.cityScrollStart = (maxIndex - 7);
          this.cityScrollEnd = maxIndex;
        }
        else
        {
          if (this.cityCursor > 6)
          {
            this.cityScrollStart -= 1;
            this.cityScrollEnd -= 1;
          }
          this.cityCursor -= 1;
        }
        break;
      case 7:
        if (this.cityCursor == maxIndex - 1)
        {
          this.cityCursor = 0;
          this.cityScrollStart = 0;
          this.cityScrollEnd = 7;
        }
        else
        {
          if (this.cityCursor > 5)
          {
            this.cityScrollStart += 1;
            this.cityScrollEnd += 1;
          }
          this.cityCursor += 1;
        }
    }if (maxIndex < 7)
    {
      this.cityScrollStart = 0;
      this.cityScrollEnd = maxIndex;
    }

    this.selectedCityId = Integer.parseInt(this.cityIds[this.cityCursor]);
    this.generalIds = GeneralCatalog.getUnlockedIdsByGroup(this.selectedCityId);
    this.generalCount = this.generalIds.length;
    this.noGeneral = false;
    // The general window is reset on every city change; generalCursor is not touched here, and
    // backToCityMode is where it goes back to 0.
    if (this.generalCount < 7)
    {
      this.generalScrollStart = 0;
      this.generalScrollEnd = this.generalCount;
    }
    else
    {
      this.generalScrollStart = 0;
      this.generalScrollEnd = 7;
    }
  }

  /**
   * Returns 1 when a city with no generals is confirmed in mode 1, so paint shows the warning, and
   * 0 otherwise; this method does not change mode.
   */
  public final int confirm()
  {
    switch (this.mode)
    {
      case 1:
        if (this.generalCount <= 0)
        {
          this.noGeneral = true;
          return 1;
        }
        GameUi.setBlinkState(0);
        break;
      case 2:
        GameUi.setBlinkState(0);
        break;
    }

    return 0;
  }

  /**
   * Only acts in general mode; it clears the general selection and calls moveCursor(0) to refresh
   * the city's data without moving the city cursor.
   */
  public final void backToCityMode()
  {
    if (this.mode == 2)
    {
      this.mode = 1;
      this.generalScrollStart = 0;
      this.generalScrollEnd = 7;
      this.generalCursor = 0;
      moveCursor(0);
    }
  }

  /**
   * Spends one GameScreen.slotCount per upgrade and does nothing when none are left.
   */
  public final void upgradeCity()
  {
    if (GameScreen.slotCount <= 0)
    {
      return;
    }
    int newDevelop = CityInfo.getDevelopNum(this.selectedCityId) + 100;
    CityInfo.setDevelop(this.selectedCityId, String.valueOf(newDevelop));
    // Population grows by 2 percent and is truncated, for example 10050 becomes 10251; the
    // variable is reused for the defense value below.
    newDevelop = (int)(CityInfo.getPeopleNum(this.selectedCityId) * 1.02D);
    CityInfo.setPeople(this.selectedCityId, String.valueOf(newDevelop));
    newDevelop = CityInfo.getDefenseNum(this.selectedCityId);
    newDevelop += 5000;
    CityInfo.setDefense(this.selectedCityId,String.valueOf(newDevelop));

    GameScreen.slotCount -= 1;
  }
}
