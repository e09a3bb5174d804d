/*
 * Runs the pre-battle face-off screen between two lists of generals: the player's side in heroIds
 * on the left and the opponent's in enemyIds on the right. The constructor fills both lists, the
 * faction and the result array, loadImages is then called repeatedly until imgLoadStep reaches 4,
 * and after that paint and the input methods drive a small state machine. handleKey records each
 * duel outcome in heroStateA and heroStateB, and resultState reports when one side is exhausted.
 * confirm can apply one strategy per panel, either by writing general stats through GeneralCatalog
 * or by setting the static pendingAction.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleFormationPanel {
   private Image duiImage;

   /**
    * Screen mode: 1 is the main four-item menu, 2 is the sub-mode picked by menuCursor (2 chooses
    * a general, 3 browses strategies), 3 shows a timed message and then drops back to 1.
    */
   public int state = 1;
   /**
    * Used only for its portrait drawing methods. releaseAll sets it to null, so paint needs it to
    * be non-null.
    */
   private GeneralCatalog numberRenderer = new GeneralCatalog();
   /**
    * Index into heroIds and heroStateA of the left general currently facing the enemy. Only
    * moveSelection changes it.
    */
   private int heroSel;
   /**
    * Highlighted row (1..7) inside the visible seven-row strategy window.
    */
   private int listCursor = 1;
   private int enemyCount;
   /**
    * Static, so it outlives this panel. confirm sets it to the strategy number for strategies 3,
    * 4, 7, 9, 11, 12 and 14, and init resets it to 0.
    */
   public static int pendingAction;
   /**
    * Static value chosen at random in init from {2, 5} or {0, 1, 3, 4}, depending on the season.
    */
   public static int startMode;
   private String[] enemyIds;
   private Image wuzhikuangImage;
   private Image arrowRightImage;
   private Image arrowLeftImage;
   private Image mingkuangImage;
   private Image toukuangImage;
   private Image bgColorImage;
   private int selectedValue;
   private int heroValue;
   private int[] heroIds;
   public int heroRemaining;
   /**
    * Index into enemyIds and heroStateB of the right general currently facing the hero. handleKey
    * moves it to the first enemy slot that is still non-negative.
    */
   private int nameIndex;
   public int valueRemaining;
   private int playerCount;
   private int faction;
   private Image renMingKuangImage;
   /**
    * 0 while both sides still have generals, 1 once valueRemaining hits 0 (every enemy is out), 2
    * once heroRemaining hits 0.
    */
   public int resultState;
   private int[] result;
   private Image choiceListImage;
   private Image battleArmyImage;
   private Image numberFont;
   public int imgLoadStep = 0;
   private Image heroNameFont;
   /**
    * Per-general record for heroIds: a value of 0 or more counts the duels won, and -1 or -2 marks
    * the general as out. heroStateB plays the same role for enemyIds.
    */
   private int[] heroStateA;
   private int[] heroStateB;
   /**
    * Main menu row from 1 to 4. handleInput wraps it, and confirm acts on rows 2, 3 and 4 only.
    */
   public int menuCursor = 1;
   public int animFrame = 0;
   /**
    * listTop (inclusive) and listBottom (exclusive) bound the seven strategy entries shown out of
    * fourteen. They always stay seven apart.
    */
   private int listTop = 0;
   private int listBottom = 7;
   private int drawX = 0;
   private int drawY = 0;
   /**
    * Absolute strategy number from 1 to 14. handleInput keeps it equal to listTop + listCursor;
    * for example, listTop 3 with listCursor 2 gives 5.
    */
   private int pageNum = 1;
   private int drawOffset = 0;
   private Image soldierTypeImage;
   public boolean finished = false;
   /**
    * Frame counter shared by state 3, which exits at 18, and by the retreat sequence, where 15
    * means the text is done.
    */
   private int waitFrame = 0;
   private boolean retreating = false;
   /**
    * Becomes 1 after any strategy is confirmed. Choosing the strategy menu again then enters state
    * 3 instead of state 2, which limits each panel to one strategy.
    */
   private int hasAdvised = 0;

   public BattleFormationPanel(int attackCity, int defendCity, int[] generalIds, boolean playerAttacking) {
      this.init(attackCity, defendCity, generalIds, playerAttacking);
   }

   private void init(int attackCity, int defendCity, int[] generalIds, boolean playerAttacking) {
      this.resultState = 0;
      this.result = new int[4];
      this.result[1] = attackCity;
      this.result[2] = defendCity;
      // result holds [attacking flag, attack city, defend city, faction id]. The defending city's
      // generals go in enemyIds when playerAttacking is set, and in heroIds otherwise.
      if(playerAttacking) {
         this.result[0] = 1;
         // faction belongs to the opponent's king. It is the defending city's king when the player
         // attacks and the attacking city's king otherwise, and paint draws it as the right-hand
         // banner.
         this.faction = getFactionId(CityInfo.getKingName(defendCity));
         this.result[3] = this.faction;
         this.heroIds = generalIds;
         this.enemyIds = GeneralCatalog.getUnownedNonLordIds(defendCity);
      } else {
         this.result[0] = 0;
         this.faction = getFactionId(CityInfo.getKingName(attackCity));
         this.result[3] = this.faction;
         String[] cityGenerals;
         int count;
         // The defending city's generals become the left-hand heroIds here. The ids arrive as
         // strings and are parsed to ints.
         this.heroIds = new int[count = (cityGenerals = GeneralCatalog.getUnownedNonLordIds(defendCity)).length];

         for(int index = 0; index < count; ++index) {
            this.heroIds[index] = Integer.parseInt(cityGenerals[index]);
         }

         // enemyIds holds general ids as decimal strings. Every read parses them back with
         // Integer.parseInt, so each entry must be numeric.
         this.enemyIds = new String[generalIds.length];

         for(count = 0; count < generalIds.length; ++count) {
            this.enemyIds[count] = String.valueOf(generalIds[count]);
         }
      }

      // Both the fixed totals (playerCount, enemyCount) and the live counters (heroRemaining,
      // valueRemaining) start at the list lengths. handleKey and confirm decrement only the live
      // counters.
      this.playerCount = this.heroIds.length;
      this.enemyCount = this.enemyIds.length;
      this.heroRemaining = this.heroIds.length;
      this.valueRemaining = this.enemyIds.length;
      // heroStateA has one slot per heroIds entry and heroStateB one per enemyIds entry.
      // handleKey and paint index them with heroSel and nameIndex.
      this.heroStateA = new int[this.playerCount];
      this.heroStateB = new int[this.enemyCount];
      // When season equals 12, startMode is either 2 or 5. Otherwise randomInt(0, 3) maps 0, 1, 2,
      // 3 onto 0, 1, 3, 4, so 2 and 5 only occur in that season.
      if(GameScreen.season == 12) {
         startMode = GameUi.randomInt(0, 1) == 0?2:5;
      } else {
         switch(GameUi.randomInt(0, 3)) {
         case 0:
            startMode = 0;
            break;
         case 1:
            startMode = 1;
            break;
         case 2:
            startMode = 3;
            break;
         case 3:
            startMode = 4;
         }
      }

      pendingAction = 0;
   }

   /**
    * Records one duel result between heroSel and nameIndex. Outcomes 0 and 1 mean the hero won:
    * its win count rises and the enemy slot becomes negative. Outcomes 2 and 3 mean the enemy won,
    * and the hero slot is marked the same way. Any other value changes nothing except the rescan
    * at the end.
    */
   public final void handleKey(int outcome) {
      if(outcome == 0 || outcome == 1) {
         ++this.heroStateA[this.heroSel];
         // outcome - 2 turns 0 or 1 into -2 or -1, so every beaten slot ends below zero. That is
         // the test getSelectedValue and the selection code use.
         this.heroStateB[this.nameIndex] = outcome - 2;
         --this.valueRemaining;
         if(this.valueRemaining == 0) {
            this.resultState = 1;
         }
      } else if(outcome == 2 || outcome == 3) {
         ++this.heroStateB[this.nameIndex];
         // outcome - 4 maps 2 or 3 onto -2 or -1 in the same way. heroSel is not moved here; the
         // player steps away from a beaten hero with moveSelection.
         this.heroStateA[this.heroSel] = outcome - 4;
         --this.heroRemaining;
         if(this.heroRemaining == 0) {
            this.resultState = 2;
         }
      }

      // Moves nameIndex to the first enemy still standing. If every enemy is out, nameIndex keeps
      // its old value, so paint still has a valid index.
      for(int index = 0; index < this.enemyIds.length; ++index) {
         if(this.heroStateB[index] >= 0) {
            this.nameIndex = index;
            break;
         }
      }

   }

   public final int getHeroValue() {
      // Returns -1 when the selected hero is out, and otherwise the hero's general id.
      return this.heroStateA[this.heroSel] < 0?-1:this.heroIds[this.heroSel];
   }

   public final int getSelectedValue() {
      // Same rule for the selected enemy, with the id parsed from its decimal string.
      return this.heroStateB[this.nameIndex] < 0?-1:Integer.parseInt(this.enemyIds[this.nameIndex]);
   }

   public final int[] getResult() {
      return this.result;
   }

   public final int[] getHeroStateA() {
      return this.heroStateA;
   }

   public final int[] getHeroStateB() {
      return this.heroStateB;
   }

   public final int[] getValues() {
      return this.heroIds;
   }

   public final String[] getNames() {
      return this.enemyIds;
   }

   /**
    * Key code 8 steps the hero selection backwards, wrapping from the first to the last general.
    */
   public final void moveUp() {
      this.moveSelection(8);
   }

   // Loads one resource per call; imgLoadStep walks the sequence until it reaches 4.
   public final void loadImages() {
      try {
         // Calls walk the steps 0, 1111, 110, 111, 112, 113, 1, 222, 223, 224, 2, 333, 11111, 334,
         // 3, 444, 4. That makes sixteen calls, two of which only run the garbage collector. Step
         // 4 has no case, so calls after completion do nothing.
         switch(this.imgLoadStep) {
         case 0:
            Runtime.getRuntime().gc();
            this.imgLoadStep = 1111;
            break;
         case 1:
            this.bgColorImage = Image.createImage("/BGColor1.png");
            this.imgLoadStep = 222;
            break;
         case 2:
            this.wuzhikuangImage = Image.createImage("/fightChoiceList/wuzhikuang.png");
            this.imgLoadStep = 333;
            break;
         case 3:
            this.battleArmyImage = Image.createImage("/fightChoiceList/DuiZhanJunZhu.png");
            this.imgLoadStep = 444;
            break;
         case 110:
            this.duiImage = Image.createImage("/fightChoiceList/dui.png");
            this.imgLoadStep = 111;
            break;
         case 111:
            this.numberFont = Image.createImage("/font/Number.png");
            this.imgLoadStep = 112;
            break;
         case 112:
            this.arrowRightImage = Image.createImage("/fightChoiceList/jiantouyou.png");
            this.imgLoadStep = 113;
            break;
         case 113:
            this.arrowLeftImage = Image.createImage("/fightChoiceList/jiantouzuo.png");
            this.imgLoadStep = 1;
            break;
         case 222:
            this.toukuangImage = Image.createImage("/fightChoiceList/toukuang.png");
            this.imgLoadStep = 223;
            break;
         case 223:
            this.choiceListImage = Image.createImage("/fightChoiceList/choiceList.png");
            this.imgLoadStep = 224;
            break;
         case 224:
            this.mingkuangImage = Image.createImage("/fightChoiceList/mingkuang.png");
            this.imgLoadStep = 2;
            break;
         case 333:
            Runtime.getRuntime().gc();
            this.imgLoadStep = 11111;
            break;
         case 334:
            this.renMingKuangImage = Image.createImage("/fightChoiceList/RenMingKuang.png");
            this.imgLoadStep = 3;
            break;
         case 444:
            this.soldierTypeImage = Image.createImage("/fightChoiceList/JunShiJi.png");
            this.imgLoadStep = 4;
            break;
         case 1111:
            this.imgLoadStep = 110;
            break;
         case 11111:
            this.heroNameFont = Image.createImage("/font/WuJiangNameFont.png");
            this.imgLoadStep = 334;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Drops every image and also numberRenderer before asking for a garbage collection. Neither
    * release method resets imgLoadStep.
    */
   public final void releaseAll() {
      this.duiImage = null;
      this.numberFont = null;
      this.arrowRightImage = null;
      this.arrowLeftImage = null;
      this.toukuangImage = null;
      this.bgColorImage = null;
      this.choiceListImage = null;
      this.wuzhikuangImage = null;
      this.renMingKuangImage = null;
      this.heroNameFont = null;
      this.mingkuangImage = null;
      this.battleArmyImage = null;
      this.soldierTypeImage = null;
      this.numberRenderer = null;
      System.gc();
   }

   /**
    * Same as releaseAll, except that numberRenderer is kept.
    */
   public final void releaseImages() {
      this.duiImage = null;
      this.numberFont = null;
      this.arrowRightImage = null;
      this.arrowLeftImage = null;
      this.toukuangImage = null;
      this.bgColorImage = null;
      this.choiceListImage = null;
      this.wuzhikuangImage = null;
      this.renMingKuangImage = null;
      this.heroNameFont = null;
      this.mingkuangImage = null;
      this.battleArmyImage = null;
      this.soldierTypeImage = null;
      System.gc();
   }

   public final void paint(Graphics g) {
      // animFrame counts up to 5 and then stays there, so it never overflows across long sessions.
      if(this.animFrame < 5) {
         ++this.animFrame;
      }

      g.setColor(0);
      g.fillRect(0, 0, 240, 320);

      int i;
      int j;
      int k;
      // The frame is built in layers: bgColorImage tiles are laid first, and the frame images
      // (mingkuang, wuzhikuang, RenMingKuang) are drawn over them at the same anchors. All
      // coordinates assume a 240 by 320 screen.
      for(i = 0; i < 3; ++i) {
         for(j = 0; j < 2; ++j) {
            for(k = 0; k < 2; ++k) {
               g.drawImage(this.bgColorImage, 3 + i * 13 + k * 186, 3 + j * 20, 0);
            }
         }
      }

      for(i = 0; i < 2; ++i) {
         for(j = 0; j < 2; ++j) {
            g.drawImage(this.mingkuangImage, 3 + j * 186, 3 + i * 20, 0);
         }
      }

      for(i = 0; i < 2; ++i) {
         for(j = 0; j < 2; ++j) {
            for(k = 0; k < 4; ++k) {
               g.drawImage(this.bgColorImage, 19 + (k << 4) + i * 134, 180 + j * 20, 0);
            }
         }
      }

      for(i = 0; i < 2; ++i) {
         g.drawImage(this.wuzhikuangImage, 18 + i * 135, 180, 0);
      }

      for(i = 0; i < 2; ++i) {
         for(j = 0; j < 3; ++j) {
            g.drawImage(this.bgColorImage, 28 + i * 137 + j * 13, 150, 0);
         }
      }

      for(i = 0; i < 2; ++i) {
         g.drawImage(this.mingkuangImage, 28 + i * 135, 150, 0);
      }

      for(i = 0; i < 4; ++i) {
         for(j = 0; j < 5; ++j) {
            g.drawImage(this.bgColorImage, 85 + j * 13, 165 + i * 20, 0);
         }
      }

      for(i = 0; i < 4; ++i) {
         g.drawImage(this.renMingKuangImage, 85, 165 + i * 20, 0);
      }

      for(i = 0; i < 2; ++i) {
         g.drawImage(this.arrowLeftImage, 17 + i * 136, 157, 0);
      }

      for(i = 0; i < 2; ++i) {
         g.drawImage(this.arrowRightImage, 80 + i * 136, 157, 0);
      }

      // The portraits are drawn here and again after the state overlays below, so they stay on top
      // of the strategy list and the message boxes.
      this.heroValue = this.heroIds[this.heroSel];
      this.selectedValue = Integer.parseInt(this.enemyIds[this.nameIndex]);
      this.numberRenderer.drawPortrait(g, this.heroValue, 31, 97, 0);
      this.numberRenderer.drawMirroredPortrait(g, this.selectedValue, 168, 97);

      for(i = 0; i < 2; ++i) {
         g.drawImage(this.toukuangImage, 30 + i * 135, 95, 0);
      }

      g.drawImage(this.duiImage, 111, 70, 0);

      // Each of the four menu rows clips an 11-pixel band of the choiceList strip. For example,
      // row 2 is clipped at y 210 with the image drawn at y 188, which shows strip pixels 22 to
      // 32.
      for(i = 0; i < 4; ++i) {
         g.setClip(98, 170 + i * 20, 47, 11);
         g.drawImage(this.choiceListImage, 98, 170 - i * 11 + i * 20, 0);
      }

      // battleArmyImage is a vertical strip of 10-pixel banners. With the clip at y 8, drawing at
      // y -12, 8 or -2 shows strip offset 20, 0 or 10. The player's faction 1, 2 or 3 therefore
      // picks its own band, and other values draw nothing.
      switch(SelectScene.selectedFaction) {
      case 1:
         g.setClip(8, 8, 34, 10);
         g.drawImage(this.battleArmyImage, 8, -12, 0);
         break;
      case 2:
         g.setClip(8, 8, 34, 10);
         g.drawImage(this.battleArmyImage, 8, 8, 0);
         break;
      case 3:
         g.setClip(8, 8, 34, 10);
         g.drawImage(this.battleArmyImage, 8, -2, 0);
      }

      // Both sides draw the band at strip offset 30 (clip y 28, image y -2) under their faction
      // banner.
      for(i = 0; i < 2; ++i) {
         g.setClip(8 + i * 185, 28, 34, 10);
         g.drawImage(this.battleArmyImage, 8 + i * 185, -2, 0);
      }

      g.setClip(0, 0, 240, 320);
      g.setClip(194, 8, 34, 10);
      // The right-hand banner uses this panel's faction with the same 20, 0 and 10 offsets as the
      // left one. The clip is set once before the switch.
      switch(this.faction) {
      case 1:
         g.drawImage(this.battleArmyImage, 194, -12, 0);
         break;
      case 2:
         g.drawImage(this.battleArmyImage, 194, 8, 0);
         break;
      case 3:
         g.drawImage(this.battleArmyImage, 194, -2, 0);
      }

      g.setClip(0, 0, 240, 320);
      // These are the total list lengths, not the live counters, so the numbers do not drop as
      // generals are beaten.
      int leftCount = this.heroIds.length;
      GameUi.drawNumber(g, this.numberFont, leftCount, 36, 30);
      int rightCount = this.enemyIds.length;
      GameUi.drawNumber(g, this.numberFont, rightCount, 223, 30);
      g.setClip(0, 0, 240, 320);
      // Command, warfare, intellect and politics of the selected hero go in a 2 by 2 grid at x 47
      // and 78, y 188 and 208. The enemy's values are mirrored at x 182 and 213.
      int stat = GeneralCatalog.getCommand(this.heroIds[this.heroSel]);
      GameUi.drawNumber(g, this.numberFont, stat, 47, 188);
      stat = GeneralCatalog.getWarfare(this.heroIds[this.heroSel]);
      GameUi.drawNumber(g, this.numberFont, stat, 78, 188);
      stat = GeneralCatalog.getIntellect(this.heroIds[this.heroSel]);
      GameUi.drawNumber(g, this.numberFont, stat, 47, 208);
      stat = GeneralCatalog.getPolitics(this.heroIds[this.heroSel]);
      GameUi.drawNumber(g, this.numberFont, stat, 78, 208);
      int enemyId = Integer.parseInt(this.enemyIds[this.nameIndex]);
      stat = GeneralCatalog.getCommand(enemyId);
      GameUi.drawNumber(g, this.numberFont, stat, 182, 188);
      stat = GeneralCatalog.getWarfare(enemyId);
      GameUi.drawNumber(g, this.numberFont, stat, 213, 188);
      stat = GeneralCatalog.getIntellect(enemyId);
      GameUi.drawNumber(g, this.numberFont, stat, 182, 208);
      stat = GeneralCatalog.getPolitics(enemyId);
      GameUi.drawNumber(g, this.numberFont, stat, 213, 208);
      g.setClip(0, 0, 240, 320);
      // State overlays: state 2 with menu row 3 draws the seven-row strategy list plus the hint
      // text box, and state 3 shows the fixed message for 17 frames before returning to state 1.
      switch(this.state) {
      case 2:
         switch(this.menuCursor) {
         case 3:
            for(i = 0; i < 7; ++i) {
               for(j = 0; j < 5; ++j) {
                  g.drawImage(this.bgColorImage, 85 + j * 13, 109 + i * 19, 0);
               }
            }

            for(i = 0; i < 7; ++i) {
               g.drawImage(this.renMingKuangImage, 85, 109 + i * 19, 0);
            }

            this.drawX = 98;
            this.drawY = 113;

            // Each strategy name is a 10-pixel band of the soldierType strip, chosen by the
            // absolute index i. For example, with listTop 3 the first visible row shows strip
            // pixels 30 to 39, and rows are spaced 19 pixels apart from y 113.
            for(i = this.listTop; i < this.listBottom; ++i) {
               this.drawOffset = i * 10;
               g.setClip(this.drawX, this.drawY, 46, 10);
               g.drawImage(this.soldierTypeImage, this.drawX, this.drawY - this.drawOffset, 0);
               this.drawY += 19;
            }

            g.setClip(0, 0, 240, 320);
            GameUi.drawFramedGrid(g, 1, 258, 3, 12);
            this.heroValue = this.heroIds[this.heroSel];
            this.selectedValue = Integer.parseInt(this.enemyIds[this.nameIndex]);
            this.numberRenderer.drawPortrait(g, this.heroValue, 10, 264, 0);
            this.numberRenderer.drawPortrait(g, this.heroValue, 31, 97, 0);
            this.numberRenderer.drawMirroredPortrait(g, this.selectedValue, 168, 97);
            g.setColor(16777215);
            GameUi.drawTypewriterText(g, 50, 260, 60);
            g.setClip(0, 0, 240, 320);
         }
         break;
      case 3:
         // waitFrame rises once per paint. At 18 the state returns to 1 and the counter resets, so
         // the message lasts 17 frames.
         ++this.waitFrame;
         if(this.waitFrame < 18) {
            GameUi.drawFramedGrid(g, 1, 258, 3, 12);
            this.numberRenderer.drawPortrait(g, this.heroValue, 10, 264, 0);
            g.setClip(60, 270, 240, 100);
            g.setColor(16777215);
            g.drawString("已使用過軍師計！", 60, 278, 0);
            g.setClip(0, 0, 240, 320);
         } else {
            this.state = 1;
            this.waitFrame = 0;
         }
      }

      this.heroValue = this.heroIds[this.heroSel];
      this.selectedValue = Integer.parseInt(this.enemyIds[this.nameIndex]);
      this.numberRenderer.drawPortrait(g, this.heroValue, 31, 97, 0);
      this.numberRenderer.drawMirroredPortrait(g, this.selectedValue, 168, 97);
      // States 1 and 3 put the red frame on the main menu row. In state 2 it marks either the
      // fixed row with an arrow by the left name (general choice) or the current strategy row.
      switch(this.state) {
      case 1:
      case 3:
         GameUi.drawRectFrame(g, 87, 167 + (this.menuCursor - 1) * 20, 67, 16, -65536);
         GameUi.drawArrowFrame(g, 153, 170 + (this.menuCursor - 1) * 20);
         break;
      case 2:
         switch(this.menuCursor) {
         case 2:
            GameUi.drawRectFrame(g, 87, 187, 67, 16, -65536);
            GameUi.drawArrowFrame(g, 70, 155);
            break;
         case 3:
            GameUi.drawRectFrame(g, 87, 110 + (this.listCursor - 1) * 19, 67, 16, -65536);
            GameUi.drawArrowFrame(g, 150, 112 + (this.listCursor - 1) * 19);
         }
      }

      this.heroValue = this.heroIds[this.heroSel];
      // General ids are 1-based here, so id 1 reads generalNameFontIndexTable[0]. The value shifts the name font
      // strip up into the 11-pixel clip.
      int heroGlyph = GlyphTable.generalNameFontIndexTable[this.heroValue - 1];
      g.setClip(28, 155, 46, 11);
      g.drawImage(this.heroNameFont, 28, 155 - heroGlyph, 0);
      g.setClip(0, 0, 240, 320);
      this.selectedValue = Integer.parseInt(this.enemyIds[this.nameIndex]);
      int enemyGlyph = GlyphTable.generalNameFontIndexTable[this.selectedValue - 1];
      g.setClip(163, 155, 46, 11);
      g.drawImage(this.heroNameFont, 163, 155 - enemyGlyph, 0);
      g.setClip(0, 0, 240, 320);
      // The retreat line set by confirm types out in the text box. Once GameUi reports it
      // finished, waitFrame is forced to 15, and the next paint sets finished.
      if(this.retreating) {
         if(this.waitFrame >= 15) {
            this.finished = true;
            this.retreating = true;
            this.waitFrame = 0;
         } else {
            GameUi.drawFramedGrid(g, 1, 258, 3, 12);
            this.heroValue = this.heroIds[this.heroSel];
            this.numberRenderer.drawPortrait(g, this.heroValue, 10, 264, 0);
            GameUi.drawTypewriterText(g, 50, 260, 60);
            if(GameUi.isTextFinished()) {
               this.waitFrame = 15;
            }
         }
      }
   }

   /**
    * Key 6 moves up and key 7 moves down. All input is ignored once a retreat has started. In
    * state 1 the menu row wraps between 1 and 4, and in state 2 the keys go to the general or
    * strategy selection.
    */
   public final void handleInput(int key) {
      if(!this.retreating) {
         switch(this.state) {
         case 1:
            if(key == 6) {
               --this.menuCursor;
               if(this.menuCursor <= 0) {
                  this.menuCursor = 4;
               }
            } else if(key == 7) {
               ++this.menuCursor;
               if(this.menuCursor >= 5) {
                  this.menuCursor = 1;
               }
            }
            break;
         case 2:
            switch(this.menuCursor) {
            case 2:
               this.moveSelection(key);
               break;
            case 3:
               // Moving up past the first row scrolls the window by one. Moving up from entry 1
               // (listTop 0) wraps to listTop 7, listBottom 14 and cursor 7, which is entry 14,
               // and pageNum wraps from 0 to 14 to match.
               if(key == 6) {
                  --this.listCursor;
                  if(this.listCursor < 1) {
                     this.listCursor = 1;
                     --this.listTop;
                     --this.listBottom;
                     if(this.listTop < 0) {
                        this.listTop = 7;
                        this.listBottom = 14;
                        this.listCursor = 7;
                     }
                  }

                  --this.pageNum;
                  if(this.pageNum < 1) {
                     this.pageNum = 14;
                  }
               } else if(key == 7) {
                  // Moving down from entry 14 pushes listBottom to 15, which resets the window to
                  // 0 to 7 with cursor 1, and pageNum wraps from 15 back to 1.
                  ++this.listCursor;
                  if(this.listCursor > 7) {
                     this.listCursor = 7;
                     ++this.listTop;
                     ++this.listBottom;
                     if(this.listBottom >= 15) {
                        this.listTop = 0;
                        this.listBottom = 7;
                        this.listCursor = 1;
                     }
                  }

                  ++this.pageNum;
                  if(this.pageNum > 14) {
                     this.pageNum = 1;
                  }
               }

               // The hint box follows the highlighted entry after every up or down key.
               showStrategyHint(this.pageNum);
            }
         }
      }

   }

   /**
    * Acts on the current selection, and does nothing while retreating. In state 1: row 2 opens
    * general selection, row 3 opens the strategy list (or state 3 if a strategy was already used),
    * and row 4 starts the retreat.
    */
   public final void confirm() {
      if(!this.retreating) {
         String text;
         int heroId;
         int current;
         int updated;
         switch(this.state) {
         case 1:
            switch(this.menuCursor) {
            case 2:
               this.state = 2;
               break;
            case 3:
               // The list always opens showing the hint for entry 1, but listCursor, listTop and
               // pageNum keep their previous values.
               if(this.hasAdvised != 1) {
                  showStrategyHint(1);
                  this.state = 2;
               } else {
                  this.state = 3;
               }
               break;
            case 4:
               this.retreating = true;
               heroId = this.heroIds[this.heroSel];
               text = "：形勢不妙，我軍及早撤退！";
               // The retreat line is the hero's name followed by the fixed text, and is handed to
               // GameUi for the typewriter box read by paint.
               String retreatLine = GeneralCatalog.getName(heroId);
               retreatLine = (new StringBuffer()).append(retreatLine).append(text).toString();
               GameUi.setTypewriterText(1, 180, retreatLine);
            }
            break;
         case 2:
            switch(this.menuCursor) {
            case 2:
               this.state = 1;
               break;
            case 3:
               heroId = this.heroIds[this.heroSel];
               int enemyId = Integer.parseInt(this.enemyIds[this.nameIndex]);
               // pageNum picks the effect. Some entries change stats directly through
               // GeneralCatalog setters, which take decimal strings; the rest only set
               // pendingAction. Example for entry 2: an enemy price of 10 becomes max(10 - 15, 0)
               // = 0. Entry 1 adds 20 to command with no upper cap.
               switch(this.pageNum) {
               case 1:
                  current = GeneralCatalog.getCommand(heroId);
                  updated = current + 20;
                  text = String.valueOf(updated);
                  GeneralCatalog.setCommand(heroId, text);
                  break;
               case 2:
                  current = GeneralCatalog.getPrice(enemyId);
                  updated = current - 15;
                  if(updated < 0) {
                     updated = 0;
                  }

                  text = String.valueOf(updated);
                  GeneralCatalog.setPrice(enemyId, text);
                  break;
               case 3:
                  pendingAction = 3;
                  break;
               case 4:
                  pendingAction = 4;
                  break;
               case 5:
                  current = GeneralCatalog.getTroopCount(enemyId);
                  updated = current - 5;
                  if(updated < 0) {
                     updated = 0;
                  }

                  text = String.valueOf(updated);
                  GeneralCatalog.setTroopCount(enemyId, text);
                  break;
               case 6:
                  // Entry 6 succeeds only if the enemy's price is below 50 and the random roll is
                  // 0. The enemy is then marked out with -2, its owner is set to the hero's
                  // faction, and nameIndex steps to the next slot or resultState becomes 1.
                  if(GeneralCatalog.getPrice(enemyId) < 50 && GameUi.randomInt(0, 1) == 0) {
                     this.heroStateB[this.nameIndex] = -2;
                     --this.valueRemaining;
                     if(this.valueRemaining > 0) {
                        ++this.nameIndex;
                     } else {
                        this.resultState = 1;
                     }

                     text = GeneralCatalog.getFaction(heroId);
                     GeneralCatalog.setOwner(enemyId, text);
                  }
                  break;
               case 7:
                  pendingAction = 7;
                  break;
               case 8:
                  current = GeneralCatalog.getIntellect(heroId);
                  updated = current + 50;
                  if(updated > 100) {
                     updated = 100;
                  }

                  text = String.valueOf(updated);
                  GeneralCatalog.setIntellect(heroId, text);
                  break;
               case 9:
                  pendingAction = 9;
                  break;
               case 10:
                  current = GeneralCatalog.getPolitics(heroId);
                  updated = current + 50;
                  if(updated > 100) {
                     updated = 100;
                  }

                  text = String.valueOf(updated);
                  GeneralCatalog.setPolitics(heroId, text);
                  break;
               case 11:
                  pendingAction = 11;
                  break;
               case 12:
                  pendingAction = 12;
                  break;
               case 13:
                  current = GeneralCatalog.getPrice(heroId);
                  updated = current + 20;
                  if(updated > 100) {
                     updated = 100;
                  }

                  text = String.valueOf(updated);
                  GeneralCatalog.setPrice(heroId, text);
                  break;
               case 14:
                  pendingAction = 14;
               }

               // Reached for every entry, including a failed entry 6, so any confirmation uses up
               // the panel's single strategy and returns to the main menu.
               this.hasAdvised = 1;
               this.state = 1;
            }
         }
      }

   }

   // Steps to the next or previous general, skipping defeated ones for at most 20 tries.
   private void moveSelection(int key) {
      int tries = 0;
      int nextTries;
      if(key == 8) {
         --this.heroSel;
         if(this.heroSel < 0) {
            this.heroSel = this.heroIds.length - 1;
         }

         while(true) {
            nextTries = tries + 1;
            // The loop stops on the first general whose state is 0 or more, or after 20 extra
            // steps. If every hero is out, heroSel lands on a beaten general instead of looping
            // forever.
            if(tries + 1 > 20 || this.heroStateA[this.heroSel] > -1) {
               break;
            }

            --this.heroSel;
            if(this.heroSel < 0) {
               this.heroSel = this.heroIds.length - 1;
            }

            tries = nextTries;
         }
      } else if(key == 9) {
         ++this.heroSel;
         if(this.heroSel >= this.heroIds.length) {
            this.heroSel = 0;
         }

         while(true) {
            nextTries = tries + 1;
            // Key 9 runs the same skip forwards, wrapping from the last index back to 0.
            if(tries + 1 > 20 || this.heroStateA[this.heroSel] > -1) {
               break;
            }

            ++this.heroSel;
            if(this.heroSel >= this.heroIds.length) {
               this.heroSel = 0;
            }

            tries = nextTries;
         }
      }

   }

   /**
    * Puts the fixed description for strategy 1 to 14 into the typewriter box. Any other number
    * passes a null hint to GameUi.
    */
   private static void showStrategyHint(int strategy) {
      String hint = null;
      switch(strategy) {
      case 1:
         hint = "使自己武將攻擊力提升3-8格";
         break;
      case 2:
         hint = "使敵方武將忠誠度下降5";
         break;
      case 3:
         hint = "使自己武將集氣快百分之20";
         break;
      case 4:
         hint = "使武將在戰鬥過程中每2秒回復1點體力";
         break;
      case 5:
         hint = "使敵方士兵叛逃2人";
         break;
      case 6:
         hint = "對敵將進行勸降";
         break;
      case 7:
         hint = "使用此技武將戰鬥後經驗多百分之30";
         break;
      case 8:
         hint = "使武將體力增加25";
         break;
      case 9:
         hint = "使武將在戰鬥過程中每2秒回復1點技力";
         break;
      case 10:
         hint = "使武將技力增加25";
         break;
      case 11:
         hint = "使敵方武將集氣速度減緩百分之20";
         break;
      case 12:
         hint = "使自己士兵攻擊效果加百分之50";
         break;
      case 13:
         hint = "使武將忠誠度上升6點";
         break;
      case 14:
         hint = "化解敵方的軍事技";
      }

      GameUi.setTypewriterText(2, 180, hint);
   }

   /**
    * Compares name with == against three constant strings and returns 1, 2 or 3 for a match. Any
    * other name gives -1, and then neither banner switch in paint draws the right-hand faction.
    */
   private static int getFactionId(String name) {
      if(name == "\u5b6b\u6b0a") {
         return 1;
      } else if(name == "\u66f9\u64cd") {
         return 2;
      } else {
         return name == "\u5289\u5099"?3:-1;
      }
   }
}
