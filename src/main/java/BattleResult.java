import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resolves one battle into game-state changes and a paged report, all inside the constructor.
 * After that, draw and advancePage only page through the messages.
 */
public final class BattleResult {
   private int sourceCityId;

   /**
    * Indexed in step with enemyIds. An entry of 1 or more raises that general's stats.
    */
   private int[] enemyStates;

   /** Outcome per general: -2 captured, -1 or above escaped. */
   private int[] playerStates;

   /** General ids of the generals that took part in the battle. */
   private int[] playerIds;

   /**
    * General ids held as decimal strings and parsed with Integer.parseInt, so each must be
    * numeric.
    */
   private String[] enemyIds;

   private int enemyCount;

   private int playerCount;

   private GeneralCatalog statisticsMap;

   private CityInfo cityMap;

   private String kingName;

   private int enemyFactionId;

   private int targetCityId;

   /**
    * Three header lines followed by one line per general in playerIds, so the length is
    * playerCount + 3.
    */
   private String[] messages;

   private int frameCount;

   /**
    * Page p shows messages 2p and 2p + 1.
    */
   private int pageIndex;

   Image background;

   int counter;

   public BattleResult() {
      this.statisticsMap = new GeneralCatalog();
      this.cityMap = new CityInfo();
      this.background = null;
      this.counter = 0;
   }

   public BattleResult(int[] info, int[] playerStates, int[] playerIds, int[] enemyStates, String[] enemyIds) {
      this.background = null;
      this.enemyStates = null;
      this.playerIds = null;
      this.playerStates = null;
      this.enemyIds = null;
      this.statisticsMap = new GeneralCatalog();
      this.cityMap = new CityInfo();
      this.kingName = null;
      this.messages = null;
      this.counter = 0;
      // Layout is [0] mode, [1] sourceCityId, [2] targetCityId, [3] enemyFactionId. Mode 1 leaves the
      // target city with its owner and mode 0 hands it to enemyFactionId. Any other mode changes
      // nothing and leaves messages null.
      int mode = info[0];
      this.sourceCityId = info[1];
      this.targetCityId = info[2];
      this.enemyFactionId = info[3];
      this.kingName = getLeaderName(this.enemyFactionId);
      this.frameCount = 0;
      this.pageIndex = 0;
      if (mode == 1) {
         this.resolveFailedAttack(playerStates, playerIds, enemyStates, enemyIds);
      } else if (mode == 0) {
         this.resolveLostDefense(playerStates, playerIds, enemyStates, enemyIds);
      }

   }

   /**
    * Captured generals stay in targetCityId, and escaped ones go back to sourceCityId.
    */
   private void resolveFailedAttack(int[] playerStates, int[] playerIds, int[] enemyStates, String[] enemyIds) {
      this.playerStates = playerStates;
      this.playerIds = playerIds;
      this.enemyStates = enemyStates;
      this.enemyIds = enemyIds;
      this.playerCount = this.playerStates.length;
      this.messages = new String[this.playerCount + 3];
      // all generals of the city were captured
      if (this.playerCount == GeneralCatalog.countUnlockedByGroup(this.sourceCityId)) {
         // That side loses its king and city only when every general counted for sourceCityId fought
         // and none escaped.
         boolean allCaptured = true;

         for(int index = 0; index < this.playerCount; ++index) {
            // The leader counts as escaped here too, as in the loop below.
            if (this.playerStates[index] != -2 || GeneralCatalog.getName(this.playerIds[index]).equals(getLeaderName(SelectScene.selectedFaction))) {
               allCaptured = false;
               break;
            }
         }

         if (allCaptured) {
            CityInfo.setCityKing(this.sourceCityId, 0);
            CityInfo.removePlayerCity(this.sourceCityId);
         }
      }

      int defectedCount = 0;
      this.messages[0] = new StringBuffer().append(getLeaderName(SelectScene.selectedFaction)).append(":").toString();
      String cityName = CityInfo.getCityName(this.targetCityId);
      this.messages[1] = "我軍作戰失敗，";
      this.messages[2] = new StringBuffer().append("沒有攻下").append(cityName).toString();

      for(int index = 0; index < this.playerCount; ++index) {
         int generalId = this.playerIds[index];
         String generalName = GeneralCatalog.getName(generalId);
         // The leader's status is forced to 0, so the player's leader always counts as escaped and
         // is never captured and never defects.
         if (generalName.equals(getLeaderName(SelectScene.selectedFaction))) {
            this.playerStates[index] = 0;
         }

         if (this.playerStates[index] == -2) {
            // Only a general priced under 50 can defect, and then only when randomInt returns 1.
            if (GeneralCatalog.getPrice(generalId) < 50 && GameUi.randomInt(0, 1) == 1) {
               GeneralCatalog.setFaction(generalId, this.kingName);
               GeneralCatalog.setOwner(generalId, "");
               int range;
               // Troop count becomes range capped at 10, so range 14 gives 10 and range 7 gives 7.
               GeneralCatalog.setTroopCount(generalId, String.valueOf((range = GeneralCatalog.getRange(generalId)) <= 10 ? range : 10));
               GeneralCatalog.setGroup(generalId, String.valueOf(this.targetCityId));
               this.messages[index + 3] = new StringBuffer().append(generalName).append("投靠敵軍了。").toString();
               ++defectedCount;
            } else {
               GeneralCatalog.setOwner(generalId, this.kingName);
               GeneralCatalog.setTroopCount(generalId, "0");
               GeneralCatalog.setGroup(generalId, String.valueOf(this.targetCityId));
               this.messages[index + 3] = new StringBuffer().append(generalName).append("被俘虜了。").toString();
            }
         } else if (this.playerStates[index] >= -1) {
            GeneralCatalog.setGroup(generalId, String.valueOf(this.sourceCityId));
            this.messages[index + 3] = new StringBuffer().append(generalName).append("逃了回來。").toString();
         }
      }

      // These two arrays describe a second list of generals, and all of them are counted into
      // targetCityId.
      this.enemyCount = this.enemyStates.length;
      int total = 0;

      for(int index = 0; index < this.enemyCount; ++index) {
         int generalId = Integer.parseInt(this.enemyIds[index]);
         // Troops are summed before the raise below, so the soldier total uses pre-battle counts.
         // Counts 9 and 4 give 13 even if the 9 then becomes 10.
         total += GeneralCatalog.getTroopCount(generalId);
         // Each rise is capped: range +1 up to 100, intellect and warfare +3 up to 100, troops +1 up
         // to 10.
         if (this.enemyStates[index] >= 1) {
            int value = GeneralCatalog.getRange(generalId);
            if (++value > 100) {
               value = 100;
            }

            GeneralCatalog.setRange(generalId, String.valueOf(value));
            value = GeneralCatalog.getIntellect(generalId);
            value += 3;
            if (value >= 100) {
               value = 100;
            }

            GeneralCatalog.setIntellect(generalId, String.valueOf(value));
            value = GeneralCatalog.getWarfare(generalId);
            value += 3;
            if (value > 100) {
               value = 100;
            }

            GeneralCatalog.setWarfare(generalId, String.valueOf(value));
            value = GeneralCatalog.getTroopCount(generalId);
            if (++value > 10) {
               value = 10;
            }

            GeneralCatalog.setTroopCount(generalId, String.valueOf(value));
         }
      }

      CityInfo.setShiBingNum(this.targetCityId, String.valueOf(total));
      // Defectors joined targetCityId, so they are added to its general count.
      CityInfo.setWuJiangNum(this.targetCityId, String.valueOf(this.enemyCount + defectedCount));
      // Rebuild the player's general and city lists after the changes above.
      GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
      CityInfo.selectFactionCities(SelectScene.selectedFaction);
   }

   /**
    * The target city falls to enemyFactionId. Defectors and captives change owner but keep their
    * group, while survivors retreat or go free.
    */
   private void resolveLostDefense(int[] playerStates, int[] playerIds, int[] enemyStates, String[] enemyIds) {
      this.playerStates = playerStates;
      this.playerIds = playerIds;
      this.enemyStates = enemyStates;
      this.enemyIds = enemyIds;
      this.playerCount = this.playerStates.length;
      this.messages = new String[this.playerCount + 3];
      int defectedCount = 0;
      this.messages[0] = new StringBuffer().append(getLeaderName(SelectScene.selectedFaction)).append(":").toString();
      this.messages[1] = "我軍作戰失敗，";
      String cityName = CityInfo.getCityName(this.targetCityId);
      this.messages[2] = new StringBuffer().append(cityName).append("失守。").toString();

      for(int index = 0; index < this.playerCount; ++index) {
         int generalId = this.playerIds[index];
         String generalName = GeneralCatalog.getName(generalId);
         if (generalName.equals(getLeaderName(SelectScene.selectedFaction))) {
            this.playerStates[index] = 0;
         }

         if (this.playerStates[index] == -2) {
            // Same defection roll as in resolveFailedAttack, but here a defector's troops drop to 0.
            if (GeneralCatalog.getPrice(generalId) < 50 && GameUi.randomInt(0, 1) == 1) {
               GeneralCatalog.setFaction(generalId, this.kingName);
               GeneralCatalog.setOwner(generalId, "");
               GeneralCatalog.setTroopCount(generalId, "0");
               this.messages[index + 3] = new StringBuffer().append(generalName).append("投靠敵軍了。").toString();
               ++defectedCount;
            } else {
               GeneralCatalog.setOwner(generalId, this.kingName);
               GeneralCatalog.setTroopCount(generalId, "0");
               this.messages[index + 3] = new StringBuffer().append(generalName).append("被俘虜了。").toString();
            }
         } else if (this.playerStates[index] >= -1) {
            this.messages[index + 3] = new StringBuffer().append(generalName).append("逃了回來。").toString();
         }
      }

      // look for an adjacent city of the player's faction to retreat to
      int[] neighbours = WarMapScreen.adjacentCities[this.targetCityId - 1];
      int neighbourCount = neighbours.length;

      int found;
      // adjacentCities is indexed by targetCityId - 1, so city ids are 1-based. The first
      // neighbour whose king is the player's leader is used, and found == neighbourCount means
      // there is none.
      for(found = 0; found < neighbourCount && !CityInfo.getKingName(neighbours[found]).equals(getLeaderName(SelectScene.selectedFaction)); ++found) {
      }

      if (found < neighbourCount) {
         int retreated = 0;

         for(int index = 0; index < this.playerCount; ++index) {
            int generalId = this.playerIds[index];
            if (this.playerStates[index] != -2) {
               ++retreated;
               GeneralCatalog.setGroup(generalId, String.valueOf(neighbours[found]));
            }
         }

         int generalCount = CityInfo.getCityWJNum(neighbours[found]);
         CityInfo.setWuJiangNum(neighbours[found], String.valueOf(generalCount + retreated));
      } else {
         // With no friendly neighbour, surviving generals lose their faction and are marked as
         // lords with "是".
         for(int index = 0; index < this.playerCount; ++index) {
            int generalId = this.playerIds[index];
            if (this.playerStates[index] != -2) {
               GeneralCatalog.setLord(generalId, "是");
               GeneralCatalog.setFaction(generalId, "");
            }
         }
      }

      this.enemyCount = this.enemyStates.length;
      int total = 0;

      for(int index = 0; index < this.enemyCount; ++index) {
         int generalId = Integer.parseInt(this.enemyIds[index]);
         total += GeneralCatalog.getTroopCount(generalId);
         if (this.enemyStates[index] >= 1) {
            int value = GeneralCatalog.getRange(generalId);
            // In this branch range is capped at 50, while intellect and warfare stay capped at 100
            // and troops at 10.
            if (++value > 50) {
               value = 50;
            }

            GeneralCatalog.setRange(generalId, String.valueOf(value));
            value = GeneralCatalog.getIntellect(generalId);
            value += 3;
            if (value >= 100) {
               value = 100;
            }

            GeneralCatalog.setIntellect(generalId, String.valueOf(value));
            value = GeneralCatalog.getWarfare(generalId);
            value += 3;
            if (value > 100) {
               value = 100;
            }

            GeneralCatalog.setWarfare(generalId, String.valueOf(value));
            value = GeneralCatalog.getTroopCount(generalId);
            if (++value > 10) {
               value = 10;
            }

            GeneralCatalog.setTroopCount(generalId, String.valueOf(value));
         }

         // Every general in enemyIds moves into the captured city, whether raised or not.
         GeneralCatalog.setGroup(generalId, String.valueOf(this.targetCityId));
      }

      CityInfo.setShiBingNum(this.targetCityId, String.valueOf(total));
      CityInfo.setCityKing(this.targetCityId, this.enemyFactionId);
      CityInfo.setDefense(this.targetCityId, "0");
      CityInfo.setWuJiangNum(this.targetCityId, String.valueOf(this.enemyCount + defectedCount));
      int people = CityInfo.getPeopleNum(this.targetCityId);
      // Population and development are halved with integer division, so 1001 people become 500.
      CityInfo.setPeople(this.targetCityId, String.valueOf(people / 2));
      int gold = CityInfo.getPlayerGoldTotal();
      // Gold comes from the player's total, not the city's own gold. A total of 301 gives 150.
      CityInfo.setGold(this.targetCityId, String.valueOf(gold / 2));
      int develop = CityInfo.getDevelopNum(this.targetCityId);
      CityInfo.setDevelop(this.targetCityId, String.valueOf(develop / 2));
      GeneralCatalog.filterAvailableByKingdom(SelectScene.selectedFaction);
      CityInfo.selectFactionCities(SelectScene.selectedFaction);
   }

   public final void dispose() {
      this.background = null;
      this.playerStates = null;
      this.enemyStates = null;
      this.enemyIds = null;
      this.playerIds = null;
      this.statisticsMap = null;
      this.cityMap = null;
      this.messages = null;
   }

   public final void draw(Graphics graphics) {
      ++this.frameCount;
      graphics.drawImage(GameUi.getBaseImage(), 0, 0, 0);
      graphics.setClip(139, 0, 101, 70);
      graphics.drawImage(this.background, 139, 0, 0);
      graphics.setClip(139, 70, 101, 200);
      graphics.drawImage(this.background, 139, -70, 0);
      // The clip is reset to the full 240x320 screen after each clipped strip so later draws are
      // not cut.
      graphics.setClip(0, 0, 240, 320);
      
      switch(SelectScene.selectedFaction) {
      case 1:
         graphics.drawImage(GameUi.sunQuan, 159, 15, 0);
         graphics.drawImage(GameUi.sunQuanName, 195, 105, 0);
         break;
      case 2:
         graphics.drawImage(GameUi.caoCao, 159, 15, 0);
         graphics.drawImage(GameUi.caoCaoName, 195, 105, 0);
          break;
      case 3:
         graphics.drawImage(GameUi.liuBei, 159, 15, 0);
         graphics.drawImage(GameUi.liuBeiName, 195, 105, 0);
          break;
      default:
    	  break;
      }
      
      Image fontImage = GameUi.getFontImage();
      // Each clip window shows one slice of the shared font image, chosen by the y offset passed
      // to drawImage.
      graphics.setClip(155, 90, 47, 11);
      graphics.drawImage(fontImage, 155, 13, 0);
      graphics.setClip(210, 90, 47, 11);
      graphics.drawImage(fontImage, 210, -9, 0);
      GameUi.drawNumber(graphics, GameUi.number, GameScreen.year, 202, 92);
      graphics.setClip(155, 105, 47, 11);
      graphics.drawImage(fontImage, 155, 17, 0);
      graphics.setClip(0, 0, 240, 320);
      GameUi.drawFramedGrid(graphics, 11, 240, 3, 11);
      graphics.setColor(16777215);
      // two message lines per page
      if (this.pageIndex << 1 <= this.playerCount + 2) {
         graphics.drawString(this.messages[this.pageIndex << 1], 20, 249, 0);
      }

      // With 2 generals the messages run 0..4. Page 2 then shows only index 4, since 5 exceeds
      // playerCount + 2.
      if ((this.pageIndex << 1) + 1 <= this.playerCount + 2) {
         graphics.drawString(this.messages[(this.pageIndex << 1) + 1], 20, 269, 0);
      }

   }

   public final boolean advancePage() {
      ++this.pageIndex;
      // Returns true once the page just left held the last message. With playerCount 2, the third
      // call returns true.
      return this.pageIndex << 1 > this.playerCount + 2;
   }

   /**
    * Leader name for factions 1 to 3, and null for any other value.
    */
   private static String getLeaderName(int faction) {
      if (faction == 1) {
         return "孫權";
      } else if (faction == 2) {
         return "曹操";
      } else if (faction == 3) {
         return "劉備";
      } else {
    	  return null;
      }
   }
}
