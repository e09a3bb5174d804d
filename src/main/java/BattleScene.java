/*
 * Runs one battle between two generals and their soldiers on a 720-pixel field seen through a
 * 240-pixel-wide view. The constructor reads both generals from GeneralCatalog and builds the
 * units table. loadStep must then be called until stateCode reaches 5, loading one group of images
 * per call, because paint draws those images. Each frame, the update methods move generals and
 * soldiers, fire and resolve projectiles and pick enemy skills; paint draws the scene and also
 * steps the running skill animations, the rage gauges and the countdown. checkWinner decides the
 * outcome, and saveResults writes hp, mp and survivors back to GeneralCatalog.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {

  /**
   * paint draws index 0 as the slow far layer, index 1 as the ground tile and, on stages 2 and 5,
   * index 3 along y 200. loadStep fills this array only when BattleFormationPanel.startMode is 0
   * or more, and paint needs it filled.
   */
  private Image[] backgroundImages;    // 战斗场景背景资源数组
  /**
   * World-to-screen offset: a unit at field x is drawn at x + scrollX. scrollByKey, updateCamera
   * and most skill cases keep it within -480 to 0, so the 240-pixel view covers field x 0 to 720.
   */
  private int scrollX;              // 战场水平滚动偏移
  /**
   * Index 0 to 5 into the stage name and frame count tables in loadStep; paint also picks its fill
   * colour and layer heights by it.
   */
  private int stageType;               // 关卡类型编号

  private Image stateBarImage;

  /**
   * A vertical strip of digit glyphs; paint shows one 11 by 11 cell of it per digit through
   * setClip.
   */
  private Image timeIcon;           // 战斗倒计时数字图片

  /**
   * Counts down from 99 in paint, one step per 32 paints while input is enabled, and stops at 2.
   */
  private int countdown = 99;              // 战斗剩余时间

  private Image commandIcon;

  private Image generalIcon;

  /**
   * 0 means no menu, 1 the seven-row order menu, 2 the skill menu built from menuItems; handleKey
   * and confirmMenu move between them.
   */
  int menuState = 0;


  /**
   * Row under the red frame. In state 1 it wraps within 0 to 6, in state 2 within 0 to menuCount -
   * 1, and row 4 of state 1 opens the skill menu.
   */
  int menuCursor;


  private Image numberFont;


  private Image hpBarImage;

  private Image mpBarImage;


  /**
   * Both are drawn each paint at x 42 and 137 on the rage gauge row.
   */
  private Image bloodImage1 = null;
  private Image bloodImage2 = null;

  /**
   * paint repeats this image one pixel apart to draw both rage gauges, up to 47 columns each.
   */
  private Image healImage;

  private int rageA;              // 我方武将技蓄力值，满值为1000

  private int rageB;              // 敌方武将技蓄力值，满值为1000

  /**
   * Nine horse frames: 0 standing, 1 to 5 running and 6 to 8 falling, chosen through frameIndices
   * by drawWujiang.
   */
  private Image[] horseFrames;

  /**
   * Eleven body frames for the player general, picked by rank in loadStep; drawWujiang indexes
   * them with units column 9.
   */
  private Image[] wujiangFramesA;

  private Image[] wujiangFramesB;

  /**
   * Six weapon frames chosen through weaponTypeIndex: frame 1 while standing or running, frames 2
   * to 5 and then 1 during an attack.
   */
  private Image[] weaponFramesA;

  private Image[] weaponFramesB;

  // 单位数据：0 x，1 y，2 血量，3 类别，4 状态，5 速度，6 朝向，其余为动画与目标数据
  private int[][] units;

  /**
   * Permutation of unit indices rebuilt and sorted by y in every paint, so units lower on screen
   * are drawn over higher ones.
   */
  private int[] drawOrder;

  /**
   * The effect frame arrays below stay null until a skill that needs them triggers; the load
   * helpers fill each at most once and release drops them.
   */
  private Image[] dianFrames;

  private Image[] fengFrames;

  private Image[] fireFrames;

  private Image[] hmingFrames;

  private Image[] yueHuoFrames;

  private Image[] gongJianBingFrames;

  private Image[] nuBingFrames;

  private Image[] yueHuoExtraFrames;

  // 技能动画帧编号
  private int frameIndex = 0;

  // 技能动画计时
  private int subFrame = 0;

  // 技能施放者起始X坐标
  private int startX;

  // 技能施放者起始Y坐标
  private int startY;

  // 技能特效绘制X坐标
  private int drawX;

  // 技能特效绘制Y坐标
  private int drawY;

  // 施放技能前的战场滚动值
  private int savedScroll;

  // 我方武将形象类型
  private int wujiangIndexA;

  // 敌方武将形象类型
  private int wujiangIndexB;

  // 我方士兵兵种
  private int soldierTypeA;

  // 敌方士兵兵种
  private int soldierTypeB;

  // 武将数据
  private GeneralCatalog dataStore = new GeneralCatalog();

  // 士兵绘制器
  private SoldierSprites unitDrawer;

  // 我方武将编号
  private int playerIdA;

  // 敌方武将编号
  private int playerIdB;

  // 我方武将行动指令
  private int actionStateA = 1;

  // 我方士兵行动指令
  private int actionStateB = 1;

  // 敌方武将行动指令
  private int actionStateC = 1;

  // 敌方士兵行动指令
  private int actionStateD = 1;

  // 帧计数器
  private int tickCounter;

  // 结束台词的随机选择
  private int randomFlag;

  /**
   * Set once in initialize; updateEnemyGeneral keeps the enemy general standing until 5000 ms have
   * passed since then.
   */
  private long startTime;

  private long nowTime;

  /**
   * Forty projectile slots of six shorts: [0] is 1 for a free slot and 0 for a flying one, [1]
   * kind 0 to 2, [2] team (0 hits enemy soldiers, 1 hits player soldiers), [3] facing, [4] field x
   * and [5] y. updateSoldiers fills free slots, updateProjectiles moves and frees them, and paint
   * draws them.
   */
  private short[][] projectiles = new short[40][6];

  /**
   * Row k is {minimum command, minimum warfare} the player general needs for skill k to appear in
   * the skill menu; paint's pendingAction cases 0 to 6 run the matching effect.
   */
  private byte[][] skillCosts = { { 50, 20 }, { 60, 60 }, { 85, 30 },
      { 20, 70 }, { 10, 80 }, { 20, 90 }, { 80, 20 } };

  /**
   * Skill ids the player general qualifies for, in ascending order; null when none qualify, with
   * menuCount then 0.
   */
  private byte[] menuItems = null;

  private int menuCount = 0;

  /**
   * Passive effect copied from BattleFormationPanel.pendingAction: 4 regenerates player hp and 9
   * player mp in applyPassiveBonus, 3 doubles the player's rage gain and 11 the enemy's in paint.
   */
  private int skillType;

  /**
   * Step of the loadStep sequence; it starts at 0 and ends at 5 once every image group is loaded.
   */
  public int stateCode = 0;

  private Image hudBgImage;

  private Image lifeIcon;

  private Image skillIcon;

  private Image soldierIcon;

  private Image hpBarBgImage;

  private Image portraitA;

  private Image portraitB;

  /**
   * Player skill being animated by paint, 0 to 6, or -1 when none; set by confirmMenu and cleared
   * by the matching case in paint.
   */
  private int pendingAction = -1;

  /**
   * Enemy skill being animated, set by updateEnemySkill and cleared by paint; -1 when none.
   */
  private int pendingActionB = -1;

  /**
   * One row per body type (rank 0 to 2): [0] and [1] place the body relative to the horse and [2]
   * and [3] the weapon relative to the body when facing 0; [4] to [7] are the same two pairs for
   * facing 1.
   */
  private int[][] attackOffsets = {
      { 6, -10, 22, -5, 8, -10, -11, -5 },
      { 6, -10, 25, -9, 8, -10, -16, -7 },
      { 6, -10, 22, -5, 8, -10, -11, -5 } };

  /**
   * Horse frame ranges: {0} standing, {1, 5} the running loop, {6, 8} falling, which ends held on
   * frame 8.
   */
  private int[][] frameIndices = { { 0 }, { 1, 5 }, { 6, 8 } };

  /**
   * [0][0] is the weapon frame shown while standing or running; [1] bounds the attack loop, in
   * which the weapon column runs 2, 3, 4, 5, 1 and again.
   */
  private int[][] attackFrameIndices = { { 1 }, { 1, 5 } };

  /**
   * Body frames 5 to 8 played while a general falls; the fall pose offsets are indexed from 5.
   */
  private int[] attackDelays = { 5, 8 };

  /**
   * Body frame loop during an attack: column 9 runs 1, 2, 3, 4, 0 and again, and the general
   * updates land a blow when they read 4.
   */
  private int[] attackFrameRange = { 0, 4 };

  /**
   * Paints since the countdown last moved.
   */
  private int idleTimer = 0;

  /**
   * Offsets of each of the 17 lightning steps from the enemy caster's point, used with hitFrameMap
   * in pendingActionB case 6.
   */
  private int[][] hitOffsets = { { 0, 0 }, { 8, -47 }, { 0, 0 }, { 8, -47 },
      { 8, -47 }, { 7, -55 }, { 7, -55 }, { 0, 0 }, { 0, 0 }, { -14, -32 },
      { -7, -27 }, { -102, -7 }, { -102, -7 }, { -102, -7 }, { -102, -7 },
      { -102, -7 }, { -102, -7 } };

  /**
   * Maps lightning step 0 to 16 to a dianFrames index, -1 meaning nothing is drawn that step; its
   * 17 entries are why both lightning cases end when frameIndex reaches 17.
   */
  private int[] hitFrameMap = { -1, 0, -1, 1, 2, 3, 4, -1, -1, 5, 6, 7, 8, 9,
      10, 9, 10 };

  /**
   * Per-step lightning offsets for the player's cast in pendingAction case 6, where the frames are
   * drawn mirrored.
   */
  private int[][] hitOffsetTable = { { 0, 0 }, { 0, -46 }, { 0, 0 },
      { 0, -46 }, { 0, -46 }, { 0, -55 }, { 0, -55 }, { 0, 0 }, { 0, 0 },
      { 34, -32 }, { 28, -28 }, { 78, -5 }, { 78, -5 }, { 78, -5 }, { 78, -5 },
      { 78, -5 }, { 78, -5 } };

  /**
   * Shared by updateIntro and paintResult; each leaves it at 0 when it finishes, so the other can
   * start from the beginning.
   */
  private int introStep = 0;

  /**
   * Index 0 to 2 of the player's opening taunt; initialize moves randomChoiceB off it so the two
   * lines differ.
   */
  private int randomChoiceA;

  /**
   * The enemy's taunt index; the value 2 also keeps the enemy general from retreating in
   * updateEnemySkill.
   */
  private int randomChoiceB;

  /**
   * Both ids index GeneralCatalog; the soldier types and ranks they yield must fit the tables
   * below, and drawing needs loadStep to have run its full sequence first.
   */
  public BattleScene(int playerIdA, int playerIdB) {
    this.playerIdA = playerIdA;
    this.playerIdB = playerIdB;
    // initialize must run first, because buildUnits reads soldierTypeA and soldierTypeB for the
    // counter table.
    initialize();
    buildUnits();
  }

  private void initialize() {
    // getSkillB holds the troop type as a 1-based number string, so subtracting 1 gives the
    // 0-based index used by the counter table, fillHitBox and the attack tables; those have seven
    // entries, so the result must be 0 to 6. A string that is not a number makes parseInt throw
    // NumberFormatException.
    soldierTypeA = Integer.parseInt(GeneralCatalog.getSkillB(playerIdA)) - 1;
    soldierTypeB = Integer.parseInt(GeneralCatalog.getSkillB(playerIdB)) - 1;
    // Rank picks one of three body image sets in loadStep and the attackOffsets row, so it must be
    // 0 to 2.
    wujiangIndexA = GeneralCatalog.getRank(playerIdA);
    wujiangIndexB = GeneralCatalog.getRank(playerIdB);
    unitDrawer = new SoldierSprites(soldierTypeA, soldierTypeB);
    startTime = System.currentTimeMillis();
    randomChoiceA = GameUi.randomInt(0, 2);
    randomChoiceB = GameUi.randomInt(0, 2);
    randomFlag = GameUi.randomInt(1, 2);
    // When both rolls match, the enemy's index moves to the next one with wraparound: A 1 and B 1
    // give B 2; A 2 and B 2 give B 0.
    if (randomChoiceB == randomChoiceA) {
      if (randomChoiceA + 1 > 2) {
        randomChoiceB = 0;
      } else {
        randomChoiceB = randomChoiceA + 1;
      }
    }
    String name = GeneralCatalog.getName(playerIdA);
    String taunt = null;
    switch (randomChoiceA) {
    case 0:
      taunt = "：你個逆賊，速速投降吧！";
      break;
    case 1:
      taunt = "：與我交戰，是你一生最大的錯誤！";
      break;
    case 2:
      taunt = "：看我取你狗頭！";
      break;
    default:
      break;
    }
    // Queues the player's taunt for the typewriter; updateIntro draws it and then queues the
    // enemy's line.
    GameUi.setTypewriterText(3, 180, name + taunt);
    // Consumes the formation's pending passive once and resets the source to 0, so a later battle
    // does not pick it up again.
    if (BattleFormationPanel.pendingAction != 0) {
      skillType = BattleFormationPanel.pendingAction;
      BattleFormationPanel.pendingAction = 0;
    }
    // Marks all 40 projectile slots free (flag 1) before any soldier can fire.
    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i][0] = 1;
    }
    // With no qualifying skill the menu has no rows, and confirmMenu treats menuCount 0 as
    // blocked.
    this.menuItems = availableMenuItems(playerIdA);
    if (menuItems == null) {
      menuCount = 0;
      return;
    }
    menuCount = menuItems.length;
  }

  /**
   * Counts qualifying skills first so the array is sized exactly, then fills it in the same order.
   * Example: command 60 and warfare 60 meet {50, 20} and {60, 60} and no other row, giving {0, 1}.
   */
  private byte[] availableMenuItems(int playerId) {
    int matchCount = 0;
    int command = GeneralCatalog.getCommand(playerId);
    int warfare = GeneralCatalog.getWarfare(playerId);
    for (int k = 0; k < 7; k++) {
      if (command >= skillCosts[k][0] && warfare >= skillCosts[k][1]) {
        matchCount++;
      }
    }
    if (matchCount == 0) {
      return null;
    }
    byte[] items = new byte[matchCount];
    int fill = 0;
    for (int k = 0; k < 7; k++) {
      if (command >= skillCosts[k][0] && warfare >= skillCosts[k][1]) {
        items[fill] = (byte) k;
        fill++;
      }
    }
    return items;
  }

  /**
   * Acts on paints whose tickCounter is a multiple of 20, including 0. Passive 4 adds 50 stored hp
   * (5 shown) up to 1000; passive 9 adds 3 mp up to 100; other passives do nothing here.
   */
  public final void applyPassiveBonus() {
    if (tickCounter % 20 != 0) {
      return;
    }
    switch (skillType) {
    case 4:
      units[0][2] += 50;
      if (units[0][2] > 1000) {
        units[0][2] = 1000;
        return;
      }
      break;
    case 9:
      units[0][7] += 3;
      if (units[0][7] > 100) {
        units[0][7] = 100;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Loads one group per call so no single call takes long. From stateCode 0 the order is 0, 1111,
   * 110, 111 to 116, 99999, 117, 118, -100, 888, 1, 8, 2, 3, 4, ending at 5 after 19 calls; 5 and
   * unknown codes fall to default and do nothing.
   */
  public final void loadStep() {
    try {
      switch (stateCode) {
      case -100:
        this.stageType = BattleFormationPanel.startMode;
        // A negative startMode leaves backgroundImages null.
        if (this.stageType >= 0) {
          String[] stageNames = { "Lea", "Desert", "Snow", "DrakLea",
              "DarkDesert", "DarkSnow" };
          int[] frameCounts = { 3, 3, 4, 3, 4, 6 };
          this.backgroundImages = loadFrames(stageNames[this.stageType],
              frameCounts[this.stageType]);
          Runtime.getRuntime().gc();
        }
        this.stateCode = 888;
        break;
      case 0:
        GameUi.clearBaseAndFont();
        GameUi.unloadCharacterImages();
        stateCode = 1111;
        break;
      // A failed image here prints its trace and skips the rest of this group, leaving those
      // fields null, while the sequence still advances.
      case 1:
        try {
          this.hudBgImage = Image.createImage("/fight/KongXue.png");
          this.hpBarBgImage = Image.createImage("/fight/ShengMingTiao.png");
          this.lifeIcon = Image.createImage("/fight/Life.png");
          this.skillIcon = Image.createImage("/fight/JiNeng.png");
          this.soldierIcon = Image.createImage("/fight/ShiBing.png");
          this.portraitA = Image
              .createImage(GeneralCatalog.getPortraitPath(this.playerIdA));
          this.portraitB = Image
              .createImage(GeneralCatalog.getPortraitPath(this.playerIdB));
        } catch (IOException error) {
          error.printStackTrace();
        }
        Runtime.getRuntime().gc();
        stateCode = 8;
        break;
      case 2:
        try {
          this.bloodImage1 = Image.createImage("/fight/Blood1.png");
          this.bloodImage2 = Image.createImage("/fight/Blood2.png");
        } catch (IOException error) {
          error.printStackTrace();
        }
        stateCode = 3;
        break;
      // Rank indexes the three body prefixes, and getSkillA's weapon code is parsed and mapped
      // through weaponTypeIndex to one of five weapon prefixes.
      case 3:
        this.horseFrames = loadFrames("horse_", 9);
        String[] raceNames = { "NanWuJiang", "NvWuJiang", "WenGuan" };
        this.wujiangFramesA = loadFrames(raceNames[this.wujiangIndexA], 11);
        this.wujiangFramesB = loadFrames(raceNames[this.wujiangIndexB], 11);
        String[] weaponNames = { "Jian", "Qiang", "Dao", "ChangDao", "Fu" };
        int weaponTypeA = Integer.parseInt(GeneralCatalog.getSkillA(playerIdA));
        int weaponTypeB = Integer.parseInt(GeneralCatalog.getSkillA(playerIdB));
        this.weaponFramesA = loadFrames(
            weaponNames[weaponTypeIndex(weaponTypeA)], 6);
        this.weaponFramesB = loadFrames(
            weaponNames[weaponTypeIndex(weaponTypeB)], 6);
        stateCode = 4;
        break;
      // Step 4 only moves to 5, which has no case, so later calls change nothing.
      case 4:
        stateCode = 5;
        return;
      case 8:
        stateCode = 2;
        break;
      case 110:
        stateCode = 111;
        break;
      case 111:
        this.timeIcon = Image.createImage("/fight/Time.png");
        stateCode = 112;
        break;
      case 112:
        this.numberFont = Image.createImage("/font/Number.png");
        stateCode = 113;
        break;
      case 113:
        this.stateBarImage = Image.createImage("/fight/State.png");
        stateCode = 114;
        break;
      case 114:
        this.hpBarImage = Image.createImage("/fight/XueTiao.png");
        stateCode = 115;
        break;
      case 115:
        this.mpBarImage = Image.createImage("/fight/mp.png");
        stateCode = 116;
        break;
      case 116:
        this.healImage = Image.createImage("/fight/JiaXue.png");
        stateCode = 99999;
        break;
      case 117:
        this.commandIcon = Image.createImage("/fight/ZhiLing.png");
        stateCode = 118;
        break;
      case 118:
        this.generalIcon = Image.createImage("/fight/WuJiangJi.png");
        stateCode = -100;
        break;
      case 888:
        this.stateCode = 1;
        break;
      case 1111:
        Runtime.getRuntime().gc();
        this.stateCode = 110;
        break;
      case 99999:
        Runtime.getRuntime().gc();
        this.stateCode = 117;
        break;
      default:
        break;
      }
    } catch (IOException error) {
      error.printStackTrace();
    }
  }

  /**
   * Each loader returns at once when its array is already set, so repeated casts reuse the frames;
   * a file that fails to load leaves a null entry through loadImage.
   */
  private void loadDianFrames() {
    if (this.dianFrames == null) {
      this.dianFrames = new Image[11];
      for (int i = 0; i < 11; i++) {
        this.dianFrames[i] = loadImage("/fight/Dian" + i + ".png");
      }
    }
  }

  private void loadFengFrames() {
    if (this.fengFrames == null) {
      this.fengFrames = new Image[3];
      for (int i = 0; i < 3; i++) {
        this.fengFrames[i] = loadImage("/fight/Feng" + i + ".png");
      }
    }
  }

  private void loadFireFrames() {
    if (this.fireFrames == null) {
      this.fireFrames = new Image[2];
      for (int i = 0; i < 2; i++) {
        this.fireFrames[i] = loadImage("/fight/Fire" + i + ".png");
      }
    }
  }

  private void loadHmingFrames() {
    if (this.hmingFrames == null) {
      this.hmingFrames = new Image[11];
      for (int i = 0; i < 11; i++) {
        this.hmingFrames[i] = loadImage("/fight/Hming" + i + ".png");
      }
    }
  }

  /**
   * Loads YueHuo1 to YueHuo4 into slots 0 to 3; the flight cases in paint draw slots 0 and 1.
   */
  private void loadYueHuoFrames() {
    if (this.yueHuoFrames == null) {
      this.yueHuoFrames = new Image[4];
      for (int i = 0; i < 4; i++) {
        this.yueHuoFrames[i] = loadImage("/fight/YueHuo" + (i + 1) + ".png");
      }
    }
  }

  /**
   * Any exception, not only IOException, is printed and turns into a null image.
   */
  private static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return image;
  }

  /**
   * Row layout: 0 x, 1 y, 2 hp, 3 category (0 player general, 1 enemy general, 2 player soldier, 3
   * enemy soldier), 4 state, 5 speed, 6 facing (0 right, 1 left). For generals, 7 is mp, 8 to 10
   * the horse, body and weapon frames and 11 starts at -1; for soldiers, 7 is the animation frame,
   * 8 the target index, 9 a countdown and 10 a lane flag.
   */
  private void buildUnits() {
    int countA = GeneralCatalog.getTroopCount(playerIdA);
    int countB = GeneralCatalog.getTroopCount(playerIdB);
    // Stored general hp is intellect times 10 and the HUD divides by 10, so intellect 80 starts at
    // 800 and shows 80. The player general starts at x 70 facing right and the enemy at x 550
    // facing left, both at speed 6, with politics as mp.
    int[][] baseA = {
        { 70, 100, GeneralCatalog.getIntellect(playerIdA) * 10, 0, 0, 6, 0,
            GeneralCatalog.getPolitics(playerIdA), 0, 0, 0, -1 },
        { 550, 100, GeneralCatalog.getIntellect(playerIdB) * 10, 1, 0, 6, 1,
            GeneralCatalog.getPolitics(playerIdB), 0, 0, 0, -1 } };

    // 兵种相克加成，按我方兵种与敌方兵种查表
    int offsetBase = new int[][] { { 0, 44, -42, -30, -20, 20, 30 },
        { -44, 0, -46, -35, -25, -10, -10 },
        { 42, -10, 0, 10, 10, -20, -30 }, { 30, 35, -10, 0, 20, -20, -10 },
        { 30, 20, 10, 20, 0, 30, 10 }, { -44, 30, 10, -20, -30, 0, -10 },
        { -30, 10, 20, 20, -10, 10, 0 } }[this.soldierTypeA][this.soldierTypeB];
    // Only 10 template rows exist per side, so getTroopCount must give 0 to 10 for each general.
    // Example: types 0 against 1 give +44, so the first player soldier starts at randomInt(60, 80)
    // plus 44 and the first enemy soldier at randomInt(60, 80) minus 44.
    int[][] unitsA = {
        { 40, 190, GameUi.randomInt(60, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 40, 50, GameUi.randomInt(40, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 40, 150, GameUi.randomInt(40, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 40, 90, GameUi.randomInt(30, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 90, 190, GameUi.randomInt(30, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 90, 50, GameUi.randomInt(30, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 90, 150, GameUi.randomInt(30, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 90, 90, GameUi.randomInt(30, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 130, 170, GameUi.randomInt(50, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 },
        { 130, 70, GameUi.randomInt(50, 80) + offsetBase, 2, 0,
            GameUi.randomInt(2, 4), 0, 0, -1, 0, 0 } };
    for (int i = 0; i < unitsA.length; i++) {
      unitsA[i][4] = 0;
    }
    int[][] unitsB = {
        { 580, 190, GameUi.randomInt(60, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 580, 50, GameUi.randomInt(40, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 580, 150, GameUi.randomInt(40, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 580, 90, GameUi.randomInt(30, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 530, 190, GameUi.randomInt(30, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 530, 50, GameUi.randomInt(30, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 530, 150, GameUi.randomInt(30, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 530, 90, GameUi.randomInt(30, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 490, 170, GameUi.randomInt(50, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 },
        { 490, 70, GameUi.randomInt(50, 80) - offsetBase, 3, 0,
            GameUi.randomInt(2, 4), 1, 0, -1, 0, 0 } };
    // Rows 0 and 1 are the generals, the next countA rows the first countA player templates, the
    // rest the first countB enemy templates. Example: countA 3 and countB 2 give 7 rows, with
    // player soldiers in 2 to 4 and enemy soldiers in 5 and 6. With ten templates a side there are
    // at most 22 rows.
    this.units = new int[countA + 2 + countB][];
    this.drawOrder = new int[countA + 2 + countB];
    for (int i = 0; i < 2; i++) {
      this.units[i] = baseA[i];
    }
    int indexA = 0;
    int slotA = 2;
    while (slotA < countA + 2) {
      this.units[slotA] = unitsA[indexA];
      slotA++;
      indexA++;
    }
    int indexB = 0;
    int slotB = countA + 2;
    while (slotB < countA + 2 + countB) {
      this.units[slotB] = unitsB[indexB];
      slotB++;
      indexB++;
    }
    Runtime.getRuntime().gc();
  }

  /**
   * Maps the catalog weapon code to an index of {Jian, Qiang, Dao, ChangDao, Fu} in loadStep: 3
   * and 5 give 2; 4, 8, 10 and 12 give 1; 6 gives 4; 11 gives 3; any other code gives 0.
   */
  private static int weaponTypeIndex(int weaponType) {
    int index;
    switch (weaponType) {
    case 3:
    case 5:
      index = 2;
      break;
    case 4:
    case 8:
    case 10:
    case 12:
      index = 1;
      break;
    case 6:
      index = 4;
      break;
    case 11:
      index = 3;
      break;
    default:
      index = 0;
    }
    return index;
  }

  /**
   * Drops every image reference and asks unitDrawer to free its own images. unitDrawer is then
   * null, so neither paint nor a second release can run afterwards.
   */
  public final void release() {
    backgroundImages = null;
    stateBarImage = null;
    timeIcon = null;
    commandIcon = null;
    generalIcon = null;
    numberFont = null;
    hpBarImage = null;
    mpBarImage = null;
    healImage = null;
    horseFrames = null;
    wujiangFramesA = null;
    weaponFramesA = null;
    wujiangFramesB = null;
    weaponFramesB = null;
    dataStore = null;
    unitDrawer.releaseImages();
    unitDrawer = null;
    this.dianFrames = null;
    this.fengFrames = null;
    this.fireFrames = null;
    this.hmingFrames = null;
    this.yueHuoFrames = null;
    this.gongJianBingFrames = null;
    this.nuBingFrames = null;
    this.yueHuoExtraFrames = null;
    this.bloodImage1 = null;
    this.bloodImage2 = null;
    this.hudBgImage = null;
    this.hpBarBgImage = null;
    this.lifeIcon = null;
    this.skillIcon = null;
    this.soldierIcon = null;
    this.portraitA = null;
    this.portraitB = null;
    Runtime.getRuntime().gc();
  }

  /**
   * Builds /fight/<prefix><i>.png for i from 0 to count - 1; a frame that fails to load stays null
   * while the others still load. A null prefix or a count of 0 or less gives null.
   */
  private static Image[] loadFrames(String prefix, int count) {
    if (prefix == null || count <= 0) {
      return null;
    }
    Image[] images = new Image[count];
    for (int i = 0; i < count; i++) {
      try {
        images[i] = Image
            .createImage("/fight/" + prefix + i + ".png");
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return images;
  }

  /**
   * Keys 6 and 7 move the cursor back and forward with wraparound; in the skill menu it stays put
   * when the list is empty. Key 8 goes from the skill menu back to the order menu with the cursor
   * on row 4, and from any other state opens the order menu. Key 9 on row 4 of the order menu
   * opens the skill menu at row 0.
   */
  public final void handleKey(int key) {
    if (this.menuState == 1) {
      if (key == 6) {
        if (--this.menuCursor < 0) {
          this.menuCursor = 6;
        }
      } else if (key == 7 && ++this.menuCursor > 6) {
        this.menuCursor = 0;
      }
    } else if (this.menuState == 2) {
      if (key == 6) {
        if (this.menuCount != 0 && --this.menuCursor < 0) {
          this.menuCursor = this.menuCount - 1;
        }
      } else if (key == 7 && this.menuCount != 0
          && ++this.menuCursor > this.menuCount - 1) {
        this.menuCursor = 0;
      }
    }
    if (key == 8) {
      if (this.menuState == 2) {
        this.menuCursor = 4;
      }
      int nextState;
      if (this.menuState == 2) {
        this.menuState = (nextState = this.menuState - 1);
      } else {
        nextState = 1;
      }
      this.menuState = nextState;
      return;
    } else if (key == 9 && this.menuCursor == 4 && this.menuState == 1) {
      this.menuCursor = 0;
      this.menuState++;
    }
  }

  private void loadYueHuoExtraFrames() {
    if (this.yueHuoExtraFrames == null) {
      this.yueHuoExtraFrames = new Image[2];
      this.yueHuoExtraFrames[0] = loadImage(
          "/fight/YueHuo3.png");
      this.yueHuoExtraFrames[1] = loadImage(
          "/fight/YueHuo4.png");
    }
  }

  /**
   * In the order menu, row 4 opens the skill menu and rows 0, 1, 2, 3 and 5 issue orders unless
   * the player general has fallen; other rows only close the menu. In the skill menu the chosen
   * skill starts only if the gate and its cost pass. Either way the menu closes with the cursor
   * reset.
   */
  public final void confirmMenu() {
    if (this.menuState == 1) {
      if (this.menuCursor == 4) {
        this.menuState = 2;
        this.menuCursor = 0;
        return;
      }
      if (this.units[0][4] != 3) {
        switch (this.menuCursor) {
        // Row 0: soldiers advance, and a retreating general turns right at speed 6 and is marked
        // advancing.
        case 0:
          if (this.actionStateB != 2) {
            setTeamState(1, 0, 2);
            this.actionStateB = 2;
          }
          if (this.actionStateA == 3) {
            this.units[0][6] = 0;
            this.units[0][5] = 6;
            this.actionStateA = 2;
          }
          break;
        // Row 1: soldiers and general stop and face right.
        case 1:
          if (this.actionStateB != 1) {
            setTeamState(0, 0, 2);
            this.actionStateB = 1;
          }
          if (this.actionStateA != 1) {
            setUnitState(0, 0);
            this.units[0][6] = 0;
            this.actionStateA = 1;
          }
          break;
        // Row 2: soldiers and general advance; the general moves right at speed 6.
        case 2:
          if (this.actionStateB != 2) {
            setTeamState(1, 0, 2);
            this.actionStateB = 2;
          }
          if (this.actionStateA != 2) {
            setUnitState(1, 0);
            this.units[0][6] = 0;
            this.units[0][5] = 6;
            this.actionStateA = 2;
          }
          break;
        // Row 3: the general advances alone, unless the soldiers are retreating or it is advancing
        // already.
        case 3:
          if (this.actionStateB != 3 && this.actionStateA != 2) {
            setUnitState(1, 0);
            this.units[0][6] = 0;
            this.units[0][5] = 6;
            this.actionStateA = 2;
          }
          break;
        // Row 5: everyone retreats facing left, and the general slows to speed 4.
        case 5:
          if (this.actionStateB != 3) {
            setTeamState(1, 1, 2);
            this.actionStateB = 3;
          }
          if (this.actionStateA != 3) {
            setUnitState(1, 0);
            this.units[0][6] = 1;
            this.units[0][5] = 4;
            this.actionStateA = 3;
          }
          break;
        default:
          break;
        }
      }
      this.menuState = 0;
      this.menuCursor = 0;
      return;
    } else if (this.menuState == 2) {
      // Skills are refused while MainCanvas.inputEnabled is false, which a running skill keeps it,
      // or while either general stands outside field x 60 to 650.
      boolean blocked = !MainCanvas.inputEnabled || this.units[0][0] < 60
          || this.units[0][0] > 650 || this.units[1][0] < 60
          || this.units[1][0] > 650;
      if (this.menuCount == 0) {
        blocked = true;
      }
      if (blocked) {
        this.menuState = 0;
        this.menuCursor = 0;
        return;
      }
      boolean triggered = false;
      // handleKey keeps the cursor within 0 to menuCount - 1 in this menu, so it indexes menuItems
      // directly.
      byte itemType = this.menuItems[this.menuCursor];
      switch (itemType) {
      case 0:
        // Each skill costs 20 mp and needs a full rage gauge (1000 or more); paying resets rage to
        // 0 and loads that skill's frames before paint needs them.
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          loadFireFrames();
          loadYueHuoExtraFrames();
          triggered = true;
        }
        break;
      case 1:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          loadFengFrames();
          triggered = true;
        }
        break;
      case 2:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          loadYueHuoFrames();
          loadYueHuoExtraFrames();
          triggered = true;
        }
        break;
      case 3:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          loadHmingFrames();
          triggered = true;
        }
        break;
      case 4:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          // Slots 0 to 4 hold the standing and attack poses and slot 5 the bolt image that paint
          // case 4 draws.
          if (this.nuBingFrames == null) {
            this.nuBingFrames = new Image[6];
            this.nuBingFrames[0] = loadImage(
                "/NuBing/NuBing_ZhanLi_0.png");
            this.nuBingFrames[1] = loadImage(
                "/NuBing/NuBing_GongJi_0.png");
            this.nuBingFrames[2] = loadImage(
                "/NuBing/NuBing_GongJi_1.png");
            this.nuBingFrames[3] = loadImage(
                "/NuBing/NuBing_GongJi_2.png");
            this.nuBingFrames[4] = loadImage(
                "/NuBing/NuBing_GongJi_3.png");
            this.nuBingFrames[5] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_4.png");
          }
          Runtime.getRuntime().gc();
          // drawX -1 is the no-target mark that paint case 5 tests before picking a target.
          this.drawX = -1;
          triggered = true;
        }
        break;
      case 5:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          if (this.gongJianBingFrames == null) {
            this.gongJianBingFrames = new Image[6];
            this.gongJianBingFrames[0] = loadImage(
                "/GongJianBing/GongJianBing_ZhanLi_0.png");
            this.gongJianBingFrames[1] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_0.png");
            this.gongJianBingFrames[2] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_1.png");
            this.gongJianBingFrames[3] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_2.png");
            this.gongJianBingFrames[4] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_3.png");
            this.gongJianBingFrames[5] = loadImage(
                "/GongJianBing/GongJianBing_GongJi_5.png");
          }
          this.drawX = -1;
          triggered = true;
        }
        break;
      case 6:
        if (this.units[0][7] >= 20 && this.rageA >= 1000) {
          this.units[0][7] -= 20;
          this.rageA = 0;
          loadDianFrames();
          triggered = true;
        }
        break;
      default:
        break;
      }
      // Starting a skill locks input and saves the view so the skill case in paint can restore
      // both when done, resets the shared animation counters and puts the general into cast state
      // 4, whose pose drawWujiang plays.
      if (triggered) {
        MainCanvas.inputEnabled = false;
        this.savedScroll = this.scrollX;
        this.frameIndex = 0;
        this.subFrame = 0;
        this.pendingAction = itemType;
        setUnitState(4, 0);
      }
      this.menuState = 0;
      this.menuCursor = 0;
      return;
    }
  }

  /**
   * hp of exactly 0 marks the general fallen. State 3 is final: the first call after the fall
   * orders the soldiers to retreat, and later calls skip everything. Once the enemy general has
   * fallen, the player general goes idle.
   */
  public final void updatePlayerGeneral() {
    if (this.units[0][2] == 0) {
      this.units[0][4] = 3;
    }
    if (this.units[0][4] == 3 && this.actionStateB == 3) {
      return;
    }
    // Once the enemy general has fallen, the player general returns to standing and nothing else
    // happens this call.
    if (this.units[1][4] == 3 && this.units[0][4] != 3) {
      if (this.units[0][4] != 0) {
        setUnitState(0, 0);
      }
      return;
    }
    // Per state: 0 waits until the enemy general is within 60 px, 1 walks by the current order, 2
    // strikes on body frame 4, 3 orders the retreat once.
    switch (this.units[0][4]) {
    case 0:
      // Example: player at 490 and enemy at 550 give 490 + 60 >= 550, so the player general
      // attacks.
      if (this.units[0][0] + 60 >= this.units[1][0]) {
        setUnitState(2, 0);
        return;
      }
      break;
    // Advancing: step right by speed and attack once within 60 px, or within 40 px when the enemy
    // is retreating. Retreating: step left facing left. Otherwise stand.
    case 1:
      if (this.actionStateA == 2) {
        setUnitAction(0, 0, false);
        if (this.actionStateC == 3) {
          if (this.units[0][0] + 40 >= this.units[1][0]) {
            setUnitState(2, 0);
            return;
          }
        } else if (this.units[0][0] + 60 >= this.units[1][0]) {
          setUnitState(2, 0);
          return;
        }
        break;
      }
      if (this.actionStateA == 3) {
        setUnitAction(0, 1, false);
        return;
      }
      setUnitState(0, 0);
      return;
    // When the gap opens past 60 px the general goes back to standing or walking by its order.
    // Inside it, body frame 4 comes once per five-paint attack loop: against a holding enemy the
    // blow lands when randomInt(1, 2) returns 1, against a moving one it always lands. Enemy
    // stored hp under 10 fells it and the player general stands.
    case 2:
      if (this.units[0][0] + 60 < this.units[1][0]) {
        if (this.actionStateA == 1) {
          setUnitState(0, 0);
        } else if (this.actionStateA == 2) {
          setUnitState(1, 0);
        }
      } else {
        if (this.actionStateC != 2 && this.actionStateC != 3) {
          if (this.units[0][9] == 4) {
            int roll;
            if ((roll = GameUi
                .randomInt(1, 2)) == 1) {
              this.units[1][2] -= weaponHitDamage(0);
              if (this.units[1][2] < 10) {
                setUnitState(3, 1);
                setUnitState(0, 0);
              }
            }
          }
          return;
        }
        if (this.units[0][9] == 4) {
          this.units[1][2] -= weaponHitDamage(0);
          if (this.units[1][2] < 10) {
            setUnitState(3, 1);
            setUnitState(0, 0);
          }
        }
      }
      break;
    case 3:
      if (this.actionStateB != 3) {
        setTeamState(1, 1, 2);
        this.actionStateB = 3;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Damage in stored hp is 2 + command / 3: command 75 gives 27, which the HUD shows as about 2.7
   * less.
   */
  private int weaponHitDamage(int side) {
    int command;
    if (side == 0) {
      command = GeneralCatalog.getCommand(this.playerIdA);
    } else {
      command = GeneralCatalog.getCommand(this.playerIdB);
    }
    return 2 + command / 3;
  }

  /**
   * Mirror of updatePlayerGeneral for row 1, walking left to advance and right to retreat, with a
   * start delay: the enemy general stands until 5000 ms after initialize, then it and its soldiers
   * advance together.
   */
  public final void updateEnemyGeneral() {
    if (this.units[1][2] == 0) {
      this.units[1][4] = 3;
    }
    if (this.units[1][4] == 3 && this.actionStateD == 3) {
      return;
    }
    if (this.units[0][4] == 3 && this.units[1][4] != 3) {
      if (this.units[1][4] != 0) {
        setUnitState(0, 1);
      }
      return;
    }
    switch (this.units[1][4]) {
    case 0:
      // startTime is set only in initialize, so once 5000 ms have passed the enemy general leaves
      // state 0 on the first call that finds it standing.
      this.nowTime = System.currentTimeMillis();
      if (this.nowTime - this.startTime > 5000L) {
        setUnitState(1, 1);
        this.units[1][5] = 6;
        this.actionStateC = 2;
        setTeamState(1, 1, 3);
        this.actionStateD = 2;
        return;
      }
      break;
    case 1:
      if (this.actionStateC == 2) {
        setUnitAction(1, 1, false);
        if (this.actionStateA == 3) {
          if (this.units[0][0] + 40 >= this.units[1][0]) {
            setUnitState(2, 1);
            return;
          }
        } else if (this.units[0][0] + 60 >= this.units[1][0]) {
          setUnitState(2, 1);
          return;
        }
      } else if (this.actionStateC == 3) {
        setUnitAction(1, 0, false);
        return;
      }
      break;
    case 2:
      if (this.units[0][0] + 60 < this.units[1][0]) {
        if (this.actionStateC == 1) {
          setUnitState(0, 1);
        } else if (this.actionStateC == 2) {
          setUnitState(1, 1);
        }
      } else {
        if (this.actionStateA != 2 && this.actionStateA != 3) {
          if (this.units[1][9] == 4) {
            int roll;
            if ((roll = GameUi
                .randomInt(1, 2)) == 1) {
              this.units[0][2] -= weaponHitDamage(1);
              if (this.units[0][2] < 10) {
                setUnitState(3, 0);
                setUnitState(0, 1);
              }
            }
          }
          return;
        }
        if (this.units[1][9] == 4) {
          this.units[0][2] -= weaponHitDamage(1);
          if (this.units[0][2] < 10) {
            setUnitState(3, 0);
            setUnitState(0, 1);
          }
        }
      }
      break;
    // The enemy general has fallen: its soldiers turn right and run, ordered once.
    case 3:
      if (this.actionStateD != 3) {
        setTeamState(1, 0, 3);
        this.actionStateD = 3;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Runs unless the enemy general has fallen: first it decides whether to retreat, then which
   * skill to try. A skill starts only when the same gate and cost as the player's skill menu pass.
   */
  public final void updateEnemySkill() {
    if (this.units[1][4] == 3) {
      return;
    }
    int shouldRetreat;
    // Retreats when its taunt index is not 2, its stored hp is 1 to 49 and no higher than the
    // player's, and it has started moving (actionStateC not 1). Example: hp 40 against 300 with
    // randomChoiceB 0 sends the general and its soldiers right, the general at speed 4.
    if (this.actionStateC != 3
        && (shouldRetreat = this.randomChoiceB != 2 && this.units[1][2] < 50
            && this.units[1][2] > 0 && this.units[0][2] >= this.units[1][2]
            && this.actionStateC != 1 ? 1 : 0) != 0) {
      setUnitState(1, 1);
      this.units[1][6] = 0;
      this.units[1][5] = 4;
      this.actionStateC = 3;
      setTeamState(1, 0, 3);
      this.actionStateD = 3;
    }
    // Skill choice is skipped while the enemy is casting (state 4) or retreating.
    if (this.units[1][4] != 4 && this.actionStateC != 3) {
      int attackType;
      // Against a player who is not retreating, a roll of 1 to 4 maps 1 to skill 0, 2 to 2, 3 to 3
      // and anything else to 6; against a retreating player, 1 maps to 0 and anything else to 2. A
      // new roll is made every call, so the first call after rage fills tries whatever it rolls.
      if (this.actionStateA != 3) {
        int roll;
        if ((roll = GameUi.randomInt(1, 4)) == 1) {
          attackType = 0;
        } else if (roll != 2) {
          if (roll == 3) {
            attackType = 3;
          } else {
            attackType = 6;
          }
        } else {
          attackType = 2;
        }
      } else {
        int roll;
        if ((roll = GameUi
            .randomInt(1, 2)) == 1) {
          attackType = 0;
        } else {
          attackType = 2;
        }
      }
      int triggered = 0;
      int notReady;
      // Same gate as the player's skill menu: input enabled and both generals within field x 60 to
      // 650.
      if ((notReady = !MainCanvas.inputEnabled
          || this.units[1][0] < 60 || this.units[1][0] > 650
          || this.units[0][0] > 650 || this.units[0][0] < 60 ? 1 : 0) == 0) {
        switch (attackType) {
        case 0:
          if (this.units[1][7] >= 20 && this.rageB >= 1000) {
            this.units[1][7] -= 20;
            this.rageB = 0;
            loadFireFrames();
            loadYueHuoExtraFrames();
            triggered = 1;
          }
          break;
        case 1:
          if (this.units[1][7] >= 20 && this.rageB >= 1000) {
            this.units[1][7] -= 20;
            this.rageB = 0;
            loadFengFrames();
            triggered = 1;
          }
          break;
        case 2:
          if (this.units[1][7] >= 20 && this.rageB >= 1000) {
            this.units[1][7] -= 20;
            this.rageB = 0;
            loadYueHuoFrames();
            loadYueHuoExtraFrames();
            triggered = 1;
          }
          break;
        case 3:
          if (this.units[1][7] >= 20 && this.rageB >= 1000) {
            this.units[1][7] -= 20;
            this.rageB = 0;
            loadHmingFrames();
            triggered = 1;
          }
          break;
        case 6:
          if (this.units[1][7] >= 20 && this.rageB >= 1000) {
            this.units[1][7] -= 20;
            this.rageB = 0;
            loadDianFrames();
            triggered = 1;
          }
          break;
        default:
          break;
        }
        if (triggered == 1) {
          MainCanvas.inputEnabled = false;
          MainCanvas.leftKeyHeld = false;
          MainCanvas.rightKeyHeld = false;
          this.savedScroll = this.scrollX;
          this.frameIndex = 0;
          this.subFrame = 0;
          this.pendingActionB = attackType;
          setUnitState(4, 1);
        }
      }
    }
  }

  /**
   * Draws in layers: sky fill, far layer, ground tiles, stage props, units by depth, HUD, gauges
   * and countdown, then the running player and enemy skills and the flying projectiles. It also
   * changes state: rage gauges grow or drain, the countdown ticks, each running skill advances one
   * step and tickCounter counts the paint.
   */
  public final void paint(Graphics canvas) {
    // Fills the top 150 px: stages 3 to 5 with 4400057, the others with white.
    switch (this.stageType) {
    case 0:
    case 1:
    case 2:
      canvas.setColor(16777215);
      canvas.fillRect(0, 0, 240, 150);
      break;
    case 3:
      canvas.setColor(4400057);
      canvas.fillRect(0, 0, 240, 150);
      break;
    case 4:
      canvas.setColor(4400057);
      canvas.fillRect(0, 0, 240, 150);
      break;
    case 5:
      canvas.setColor(4400057);
      canvas.fillRect(0, 0, 240, 150);
      break;
    default:
      canvas.setColor(16777215);
      canvas.fillRect(0, 0, 240, 150);
      break;
    }
    // The far layer moves at a tenth of the field scroll and is drawn twice, 240 px apart: scrollX
    // -480 puts the copies at x -48 and 192.
    switch (this.stageType) {
    case 0:
      for (int i = 0; i < 2; i++) {
        canvas.drawImage(this.backgroundImages[0],
            this.scrollX / 10 + i * 240, 38, 0);
      }
      break;
    case 4:
      for (int i = 0; i < 2; i++) {
        canvas.drawImage(this.backgroundImages[0],
            this.scrollX / 10 + i * 240, 10, 0);
      }
      break;
    default:
      for (int i = 0; i < 2; i++) {
        canvas.drawImage(this.backgroundImages[0],
            this.scrollX / 10 + i * 240, 17, 0);
      }
      break;
    }
    // Twelve 60-pixel ground columns span the 720-pixel field, four rows deep. A column is drawn
    // only when its span touches the screen: with scrollX -200, column 3 at -20 is drawn and
    // column 2 at -80 is skipped, since -80 + 60 < 0.
    switch (this.stageType) {
    case 4:
      for (int i = 0; i < 12; i++) {
        for (int j = 0; j < 4; j++) {
          int screenX;
          if ((screenX = this.scrollX + i * 60) + 60 >= 0
              && screenX <= 240) {
            canvas.drawImage(this.backgroundImages[1],
                this.scrollX + i * 60, 47 + j * 60, 0);
          }
        }
      }
      break;
    default:
      for (int i = 0; i < 12; i++) {
        for (int j = 0; j < 4; j++) {
          int screenX;
          if ((screenX = this.scrollX + i * 60) + 60 >= 0
              && screenX <= 240) {
            canvas.drawImage(this.backgroundImages[1],
                this.scrollX + i * 60, 54 + j * 60, 0);
          }
        }
      }
      break;
    }
    // Stages 2 and 5 add layer 3 three times, 300 px apart, moving with the field.
    switch (this.stageType) {
    case 2:
    case 5:
      for (int i = 0; i < 3; i++) {
        canvas.drawImage(this.backgroundImages[3],
            10 + this.scrollX + i * 300, 200, 0);
      }
      break;
    default:
      break;
    }
    // drawOrder is reset to row order first, so every paint sorts the current positions from
    // scratch.
    for (int i = 0; i < this.drawOrder.length; i++) {
      this.drawOrder[i] = i;
    }
    // 按纵坐标排序绘制顺序，武将的基准点下移35
    for (int i = 0; i < this.units.length - 1; i++) {
      for (int j = 0; j < this.units.length - i - 1; j++) {
        // Example: a general at y 100 sorts as 135, so a soldier at y 130 is drawn before it and
        // one at y 150 after it.
        int orderY = this.units[this.drawOrder[j]][1];
        int nextY = this.units[this.drawOrder[j + 1]][1];
        if (this.drawOrder[j] == 0 || this.drawOrder[j] == 1) {
          orderY += 35;
        }
        if (this.drawOrder[j + 1] == 0 || this.drawOrder[j + 1] == 1) {
          nextY += 35;
        }
        if (orderY > nextY) {
          int swap = this.drawOrder[j];
          this.drawOrder[j] = this.drawOrder[j + 1];
          this.drawOrder[j + 1] = swap;
        }
      }
    }
    for (int i = 0; i < this.drawOrder.length; i++) {
      int unitIndex = this.drawOrder[i];
      switch (this.units[unitIndex][3]) {
      case 0:
        drawWujiang(canvas, this.wujiangFramesA, this.weaponFramesA,
            unitIndex, this.wujiangIndexA);
        break;
      case 1:
        drawWujiang(canvas, this.wujiangFramesB, this.weaponFramesB,
            unitIndex, this.wujiangIndexB);
        break;
      case 2:
        drawUnit(canvas, unitIndex, this.soldierTypeA);
        break;
      case 3:
        drawUnit(canvas, unitIndex, this.soldierTypeB);
        break;
      default:
        break;
      }
    }
    // The HUD starts at y 272: a 240 by 60 backdrop of 20-pixel squares, then frames, icons and
    // both portraits, the enemy's mirrored with transform 2 (Sprite.TRANS_MIRROR).
    int baseY = 272;
    for (int i = 0; i < 12; i++) {
      for (int j = 0; j < 3; j++) {
        canvas.setColor(14079);
        canvas.fillRect(i * 20, j * 20 + baseY, 20, 20);
      }
    }
    for (int i = 0; i < 47; i++) {
      for (int j = 0; j < 2; j++) {
        canvas.drawImage(this.hudBgImage, 56 + i + j * 81, baseY + 12,
            0);
      }
    }
    canvas.drawImage(this.hpBarBgImage, 55, baseY + 24, 0);
    canvas.drawImage(this.hpBarBgImage, 152, baseY + 24, 0);
    canvas.drawImage(this.hpBarBgImage, 55, baseY + 36, 0);
    canvas.drawImage(this.hpBarBgImage, 152, baseY + 36, 0);
    canvas.drawImage(this.lifeIcon, 43, baseY + 22, 0);
    canvas.drawImage(this.lifeIcon, 186, baseY + 22, 0);
    canvas.drawImage(this.skillIcon, 43, baseY + 34, 0);
    canvas.drawImage(this.skillIcon, 186, baseY + 34, 0);
    canvas.drawImage(this.soldierIcon, 108, baseY + 22, 0);
    canvas.drawImage(this.soldierIcon, 122, baseY + 22, 0);
    canvas.drawImage(this.portraitA, 3, baseY + 2, 0);
    canvas.drawRegion(this.portraitB, 0, 0, this.portraitB.getWidth(),
        this.portraitB.getHeight(), 2, 199, baseY + 2, 0);
    canvas.drawImage(this.stateBarImage, 0, baseY - 6, 0);
    // Stored hp is shown divided by 10 and mp as stored.
    int hpA = this.units[0][2] / 10;
    int mpA = this.units[0][7];
    int hpB = this.units[1][2] / 10;
    int mpB = this.units[1][7];
    GameUi.drawNumber(canvas, this.numberFont, hpA, 98, baseY + 24);
    GameUi.drawNumber(canvas, this.numberFont, mpA, 98, baseY + 36);
    GameUi.drawNumber(canvas, this.numberFont, hpB, 143, baseY + 24);
    GameUi.drawNumber(canvas, this.numberFont, mpB, 143, baseY + 36);
    // The troop numbers are the catalog counts read now, not a count of the living soldier rows.
    int unitCountA = GeneralCatalog
        .getTroopCount(this.playerIdA);
    GameUi.drawNumber(canvas, this.numberFont, unitCountA, 110, baseY + 35);
    int unitCountB = GeneralCatalog.getTroopCount(this.playerIdB);
    GameUi.drawNumber(canvas, this.numberFont, unitCountB, 125, baseY + 35);
    // Bar pixels are value * 32 / 100, so 100 fills 32 px: shown hp 75 gives 2400 / 100 = 24.
    // Player bars grow right from x 56, enemy bars left from x 184.
    int barA = (hpA << 5) / 100;
    for (int i = 0; i < barA; i++) {
      canvas.drawImage(this.hpBarImage, i + 56, baseY + 25, 0);
    }
    int barB = (hpB << 5) / 100;
    for (int i = 0; i < barB; i++) {
      canvas.drawImage(this.hpBarImage, 184 - i, baseY + 25, 0);
    }
    int mpBarA = (mpA << 5) / 100;
    for (int i = 0; i < mpBarA; i++) {
      canvas.drawImage(this.mpBarImage, i + 56, baseY + 37, 0);
    }
    int mpBarB = (mpB << 5) / 100;
    for (int i = 0; i < mpBarB; i++) {
      canvas.drawImage(this.mpBarImage, 184 - i, baseY + 37, 0);
    }
    // Rage rises only while input is enabled, so not during skills: 8 per paint, or 16 with
    // passive 3 for the player and 11 for the enemy. The limit is checked before adding, so rage
    // can end up to 15 above 1000, for example 992 + 16 = 1008.
    if (MainCanvas.inputEnabled) {
      if (this.skillType == 3) {
        if (this.rageA < 1000) {
          this.rageA += 16;
        }
      } else if (this.rageA < 1000) {
        this.rageA += 8;
      }
    }
    // The gauge is 47 px at 1000: rage 500 gives 47 * 500 / 1000 = 23.
    for (int i = 0; i < 47 * this.rageA / 1000; i++) {
      canvas.drawImage(this.healImage, i + 55, baseY + 12, 0);
    }
    // A player general facing left loses 20 rage per paint while input is enabled, a net 12 or 4
    // after the gain; the check comes before subtracting, so rage can dip below 0 by up to 19.
    if (this.units[0][6] == 1 && MainCanvas.inputEnabled) {
      if (this.rageA > 0) {
        this.rageA -= 20;
      }
    }
    if (MainCanvas.inputEnabled) {
      if (this.skillType == 11) {
        if (this.rageB < 1000) {
          this.rageB += 16;
        }
      } else if (this.rageB < 1000) {
        this.rageB += 8;
      }
    }
    for (int i = 0; i < 47 * this.rageB / 1000; i++) {
      canvas.drawImage(this.healImage, 184 - i, baseY + 12, 0);
    }
    // The enemy drains the same way while facing right, away from the player.
    if (this.units[1][6] == 0 && MainCanvas.inputEnabled) {
      if (this.rageB > 0) {
        this.rageB -= 20;
      }
    }
    canvas.drawImage(this.bloodImage1, 42, baseY + 12, 0);
    canvas.drawImage(this.bloodImage2, 137, baseY + 12, 0);
    // idleTimer is tested before it grows, so the decrement comes on every 32nd paint; the
    // countdown moves only while input is enabled and never below 2.
    if (this.countdown > 1 && this.idleTimer++ > 30) {
      this.idleTimer = 0;
      if (MainCanvas.inputEnabled && this.countdown > 2
          && this.countdown <= 99) {
        this.countdown--;
      }
    }
    // Splits the countdown into digits, least significant first: 57 gives digitCount 2 and digits
    // {7, 5}.
    int digitX = 120 + 1;
    int digitCount = 0;
    int divisor = 1;
    while (this.countdown / divisor > 0) {
      divisor *= 10;
      digitCount++;
    }
    int[] digits = new int[digitCount];
    int place = 1;
    int digitIndex = 0;
    while (this.countdown / place > 0) {
      digits[digitIndex] = this.countdown / place % 10;
      place *= 10;
      digitIndex++;
    }
    // The glyph for digit d is cut (d - 1) * 11 px into timeIcon through an 11 by 11 clip. A
    // single digit is centred on x 121: digit 7 is drawn at x 116 with offset 66.
    int halfWidth = digitCount * 11 >> 1;
    if (digitCount == 1) {
      canvas.setClip(digitX - halfWidth, baseY, 11, 11);
      canvas.drawImage(this.timeIcon,
          digitX - halfWidth, baseY + 5 - (digits[0] - 1) * 11 - 5, 0);
    } else if (digitCount == 2) {
      // Tens digit 1: the value 10 draws one cell from offset 99 at x 116; 11 to 19 draw the
      // offset-99 cell at x 110 and the units digit 10 px right of it.
      if (digits[digitCount - 1] == 1) {
        if (digits[0] == 0) {
          canvas.setClip(116, baseY, 11, 11);
          canvas.drawImage(this.timeIcon, 116, baseY - 99, 0);
        } else {
          canvas.setClip(digitX - halfWidth, baseY, digitCount * 11, 11);
          canvas.drawImage(this.timeIcon,
              digitX - halfWidth, baseY - 99, 0);
          canvas.drawImage(this.timeIcon,
              digitX - halfWidth + 10, baseY + 5 - (digits[0] - 1) * 11 - 5,
              0);
        }
      } else {
        // Other two-digit values: a units digit of 0 draws the tens digit at x 110 and the
        // offset-99 cell at 120; otherwise the tens digit goes at 105, the offset-99 cell at 115
        // and the units digit at 125, all through one 33-pixel clip.
        int fullHalf = 11 * (digitCount + 1) >> 1;
        if (digits[0] == 0) {
          canvas.setClip(110, baseY, 22, 11);
          canvas.drawImage(this.timeIcon, 110, baseY + 5 - (digits[1] - 1) * 11 - 5,
              0);
          canvas.drawImage(this.timeIcon,
              110 + 10, baseY - 99, 0);
        } else {
          for (int k = digitCount - 1; k >= 0; k--) {
            canvas.setClip(digitX - fullHalf, baseY,
                11 * (digitCount + 1), 11);
            canvas.drawImage(this.timeIcon,
                digitX - fullHalf, baseY + 5 - (digits[k] - 1) * 11 - 5, 0);
            digitX += 10;
            if (k == 1) {
              canvas.drawImage(this.timeIcon,
                  digitX - fullHalf, baseY - 99, 0);
              digitX += 10;
            }
          }
        }
      }
    }
    // Resets the clip to the full 240 by 320 screen so the skill effects and projectiles below are
    // not cut to the last digit cell.
    canvas.setClip(0, 0, 240, 320);
    // Both skill branches share frameIndex, subFrame, startX/Y, drawX/Y and savedScroll. Starting
    // either one needs MainCanvas.inputEnabled and clears it, and each branch sets it back when
    // done. So the two do not run at once unless something else turns input back on.
    switch (this.pendingAction) {
    // Player flame charge. It waits, with the view held on the caster, while the caster's body
    // column is below -5, which covers the first eight paints of cast state 4.
    case 0: {
      int[] self;
      if ((self = findUnitByType(0))[9] < -5) {
        this.scrollX = -self[0]
            + 70;
        break;
      }
      int done = 0;
      // The first moving step records the caster's field position; later steps measure the flight
      // from it.
      if (this.subFrame == 0) {
        int[] caster = findUnitByType(0);
        this.startX = caster[0];
        this.startY = caster[1];
      }
      int[] enemyB = findUnitByType(1);
      // Steps 0 to 99 fly 10 px per paint from the caster and hit once drawX + 40 reaches the
      // enemy general, unless it has fallen or is already in hit state 7. Example: caster at 200
      // and enemy at 400 hit at step 16, where 360 + 40 = 400. A hit jumps to step 100 and puts
      // the enemy into state 7.
      if (this.subFrame >= 0 && this.subFrame < 100) {
        this.drawX = this.startX
            + 10 * this.subFrame;
        int hitNow;
        if ((hitNow = this.drawX + 40 >= enemyB[0] && enemyB[4] != 3
            && enemyB[4] != 7 ? 1 : 0) != 0) {
          this.subFrame = 100;
          setUnitState(7, 1);
          done = 1;
        }
        if (this.drawX == 500 + 200) {
          done = 2;
        }
        // The view follows the flame with a left clamp at -480, then drawX becomes a screen x:
        // field x plus scrollX plus 47.
        this.scrollX = -this.drawX + 70;
        if (this.scrollX < -480) {
          this.scrollX = -480;
        }
        this.drawX = this.scrollX + this.drawX + 47;
        this.drawY = this.startY + 5;
      } else if (this.subFrame >= 100 && this.subFrame <= 119) {
        if (checkWinner() == -1) {
          enemyB[2] -= 8;
        }
        if (enemyB[2] < 10 && enemyB[4] != 3) {
          setUnitState(3, 1);
          this.subFrame = 120;
          done = 3;
        } else {
          done = 1;
        }
      } else if (this.subFrame == 120) {
        setUnitState(1, 1);
        done = 4;
      } else if (this.subFrame >= 121 && this.subFrame <= 129) {
        done = 5;
      } else if (this.subFrame == 130) {
        done = 6;
      }
      this.subFrame++;
      // Only flight steps (done 0) draw, mirrored with transform 2, alternating fireFrames 0 and
      // 1.
      if (done == 0) {
        if (this.frameIndex < 0 || this.frameIndex > 1) {
          this.frameIndex = 0;
        }
        int width = this.fireFrames[this.frameIndex].getWidth();
        int height = this.fireFrames[this.frameIndex].getHeight();
        canvas.drawRegion(this.fireFrames[this.frameIndex], 0, 0,
            width, height, 2, this.drawX, this.drawY, 0);
        this.frameIndex++;
        if (this.frameIndex == 2) {
          this.frameIndex = 0;
        }
      } else if (done == 6) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    // Player wind. The sweep array is shaped like a unit row whose category [3] is 4, so
    // collideUnits treats it as a point at (startX + 120, startY + 25); each living enemy soldier
    // whose box holds that point loses 5 hp per paint and falls at 0 or below.
    case 1: {
      int done = 0;
      int[] sweepBox = new int[4];
      sweepBox[3] = 4;
      if (this.subFrame == 0) {
        this.startX = this.units[0][0];
        this.startY = this.units[0][1];
        this.scrollX = -this.startX + 70;
        if (this.scrollX > 0) {
          this.scrollX = 0;
        }
        if (this.scrollX < -480) {
          this.scrollX = -480;
        }
        this.drawX = this.scrollX
            + this.startX + 50 + 60;
        this.drawY = this.startY - 50;
      }
      sweepBox[0] = this.startX + 70
          + 50;
      sweepBox[1] = this.drawY + 75;
      for (int k = 0; k < this.units.length; k++) {
        int qualifies;
        if ((qualifies = this.units[k][3] == 3 && this.units[k][4] != 3
            && this.units[k][4] != 6 ? 1 : 0) != 0
            && collideUnits(sweepBox, this.units[k])) {
          this.units[k][2] -= 5;
          if (this.units[k][2] <= 0) {
            setUnitState(3, k);
          }
        }
      }
      // The point stays fixed for the 31 paints from step 0 to 30, so a soldier at 70 hp standing
      // on it falls on its 14th paint.
      if (this.subFrame == 30) {
        done = 1;
      }
      this.subFrame++;
      drawWindEffect(canvas);
      if (done != 0) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    // Player second flame: the same flight and hit steps as case 0, but 15 stored hp per hit paint
    // and yueHuoFrames slots 0 and 1.
    case 2: {
      if (this.units[0][9] < -5) {
        this.scrollX = -this.units[0][0] + 70;
        break;
      }
      int done = 0;
      if (this.subFrame == 0) {
        int[] self = findUnitByType(0);
        this.startX = self[0];
        this.startY = self[1];
      }
      int[] enemy = findUnitByType(1);
      if (this.subFrame >= 0 && this.subFrame < 100) {
        this.drawX = this.startX
            + 10 * this.subFrame;
        int hitNow;
        if ((hitNow = this.drawX + 40 >= enemy[0] && enemy[4] != 3
            && enemy[4] != 7 ? 1 : 0) != 0) {
          this.subFrame = 100;
          setUnitState(7, 1);
          done = 1;
        }
        if (this.drawX == 500 + 200) {
          done = 2;
        }
        this.scrollX = -this.drawX + 70;
        if (this.scrollX < -480) {
          this.scrollX = -480;
        }
        this.drawX = this.scrollX + this.drawX + 47;
        this.drawY = this.startY + 5;
      } else if (this.subFrame >= 100 && this.subFrame <= 119) {
        if (checkWinner() == -1) {
          enemy[2] -= 15;
        }
        if (enemy[2] < 10 && enemy[4] != 3) {
          setUnitState(3, 1);
          this.subFrame = 120;
          done = 3;
        } else {
          done = 1;
        }
      } else if (this.subFrame == 120) {
        setUnitState(1, 1);
        done = 4;
      } else if (this.subFrame >= 121 && this.subFrame <= 129) {
        done = 5;
      } else if (this.subFrame == 130) {
        done = 6;
      }
      this.subFrame++;
      if (done == 0) {
        if (this.frameIndex < 0 || this.frameIndex > 1) {
          this.frameIndex = 0;
        }
        int width = this.yueHuoFrames[this.frameIndex].getWidth();
        int height = this.yueHuoFrames[this.frameIndex].getHeight();
        canvas.drawRegion(this.yueHuoFrames[this.frameIndex], 0, 0,
            width, height, 2, this.drawX, this.drawY, 0);
        this.frameIndex++;
        if (this.frameIndex == 2) {
          this.frameIndex = 0;
        }
      } else if (done == 6) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    case 3: {
      // The heal recentres on the caster every paint and adds 10 hp up to 1000. drawHealEffect
      // takes 23 calls to report done, so at most 230 stored hp, 23 shown.
      this.startX = this.units[0][0];
      this.startY = this.units[0][1];
      this.scrollX = -this.startX + 70;
      if (this.scrollX > 0) {
        this.scrollX = 0;
      }
      if (this.scrollX < -480) {
        this.scrollX = -480;
      }
      this.drawX = this.scrollX
          + this.startX + 47;
      this.drawY = this.startY + 62;
      this.units[0][2] += 10;
      if (this.units[0][2] >= 1000) {
        this.units[0][2] = 1000;
      }
      boolean done;
      if (done = drawHealEffect(canvas)) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    // Player crossbow volley. nearest is the smallest x among living enemy soldiers, 1500 if none.
    // The volley front targetX stays at 20 for frames 0 to 3, then moves 15 px per paint from 55,
    // so frame 10 gives 160. Living enemy soldiers within targetX - 20 to targetX + 10 fall on a
    // one-in-three roll each paint.
    case 4: {
      int nearest = 1500;
      int qualifyCount = 0;
      for (int k = 0; k < this.units.length; k++) {
        if (this.units[k][3] == 3 && this.units[k][4] != 3) {
          qualifyCount++;
          if (this.units[k][0] < nearest) {
            nearest = this.units[k][0];
          }
        }
      }
      int targetX;
      if (this.frameIndex <= 3) {
        targetX = 20;
      } else {
        targetX = 20 + 35 + (this.frameIndex - 3) * 15;
      }
      // With no enemy soldiers nothing is felled, and nearest becomes the enemy general's x only
      // to decide when the volley ends.
      if (qualifyCount == 0) {
        nearest = this.units[1][0];
      } else {
        for (int k = 0; k < this.units.length; k++) {
          if (this.units[k][3] == 3 && this.units[k][4] != 3
              && this.units[k][0] >= targetX - 20
              && this.units[k][0] <= targetX + 10) {
            if (GameUi
                .randomInt(1, 3) == 1) {
              setUnitState(3, k);
            }
          }
        }
      }
      updateCamera(targetX);
      int reached;
      int reachedFlag;
      // Ends once the front passes nearest + 200 or 600. Example: with the enemy general at 550
      // and no soldiers, frame 39 gives 595 and frame 40 gives 55 + 37 * 15 = 610 > 600, so frame
      // 40 ends the skill without drawing.
      if ((reachedFlag = (reached = targetX <= nearest + 200 && targetX <= 600
          ? 0 : 1) != 0 ? 1 : 0) == 0) {
        // Eight rows of crossbowmen, 20 px apart, are drawn mirrored at the view's left edge:
        // frames 0 to 3 play the attack poses, and from frame 3 the bolt in slot 5 is drawn ahead
        // of them, moving 15 px per paint from frame 4.
        for (int k = 0; k < 8; k++) {
          if (this.frameIndex >= 0 && this.frameIndex <= 2) {
            int width = this.nuBingFrames[this.frameIndex].getWidth();
            int height = this.nuBingFrames[this.frameIndex].getHeight();
            canvas.drawRegion(this.nuBingFrames[this.frameIndex], 0, 0,
                width, height, 2, this.scrollX, 40 + k * 20, 0);
          } else if (this.frameIndex == 3) {
            int width = this.nuBingFrames[this.frameIndex].getWidth();
            int height = this.nuBingFrames[this.frameIndex].getHeight();
            canvas.drawRegion(this.nuBingFrames[this.frameIndex], 0, 0,
                width, height, 2, this.scrollX, 40 + k * 20, 0);
            width = this.nuBingFrames[5].getWidth();
            height = this.nuBingFrames[5].getHeight();
            canvas.drawRegion(this.nuBingFrames[5], 0, 0,
                width, height, 2, this.scrollX + 50, 56 + k * 20,
                0);
          } else if (this.frameIndex >= 4) {
            int width = this.nuBingFrames[0].getWidth();
            int height = this.nuBingFrames[0].getHeight();
            canvas.drawRegion(this.nuBingFrames[0], 0, 0,
                width, height, 2, this.scrollX, 40 + k * 20, 0);
            width = this.nuBingFrames[5].getWidth();
            height = this.nuBingFrames[5].getHeight();
            canvas.drawRegion(this.nuBingFrames[5], 0, 0,
                width, height, 2,
                this.scrollX + 50 + (this.frameIndex - 3) * 15,
                56 + k * 20, 0);
          }
        }
        this.frameIndex++;
      } else {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    // Player archer volley. Steps 0 to 10 keep the view at the left and play the firing phase of
    // drawArcherVolley. From step 11 one living enemy soldier is picked at random, once, and its
    // row index kept in drawX; with none left, the enemy general's row 1 is used.
    case 5: {
      boolean finished = false;
      int targetX;
      if (this.subFrame >= 0 && this.subFrame <= 10) {
        targetX = 20;
      } else {
        if (this.drawX == -1) {
          int qualifyCount = 0;
          for (int k = 0; k < this.units.length; k++) {
            if (this.units[k][3] == 3 && this.units[k][4] != 3) {
              qualifyCount++;
            }
          }
          if (qualifyCount != 0) {
            int pick = GameUi.randomInt(1, qualifyCount);
            int seen = 0;
            for (int scan = 0; scan < this.units.length; scan++) {
              if (this.units[scan][3] == 3
                  && this.units[scan][4] != 3) {
                seen++;
                if (seen == pick) {
                  this.drawX = scan;
                  break;
                }
              }
            }
          } else {
            this.drawX = 1;
          }
        }
        // Each paint from step 11, living enemy soldiers less than 20 px from the target's x fall
        // on a one-in-three roll, and the view follows the target.
        targetX = this.units[this.drawX][0];
        for (int k = 0; k < this.units.length; k++) {
          if (this.units[k][3] == 3
              && this.units[k][4] != 3
              && this.units[k][0] > this.units[this.drawX][0] - 20
              && this.units[k][0] < this.units[this.drawX][0] + 20) {
            if (GameUi.randomInt(1, 3) == 1) {
              setUnitState(3, k);
            }
          }
        }
      }
      updateCamera(targetX);
      this.subFrame++;
      int phase;
      // Phase 0 reaches frame 10 on step 10 and leaves frameIndex at 1, so phase 1 draws frames 1
      // to 6 and reports finished at 6: 17 paints in all, 6 of them rolling for kills.
      if ((phase = this.subFrame - 1) <= 10) {
        drawArcherVolley(canvas, 0);
      } else {
        finished = drawArcherVolley(canvas, 1);
      }
      if (finished) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    // Player lightning. Step 0 centres the view on the caster without clamping, and each step
    // draws the bolt at offsets from the caster's screen point.
    case 6: {
      if (this.subFrame == 0) {
        int[] self = findUnitByType(0);
        this.startX = self[0];
        this.startY = self[1];
        this.scrollX = -this.startX + 70;
      }
      this.drawX = this.scrollX + this.startX + 3;
      this.drawY = this.startY - 11;
      int[] enemy = findUnitByType(1);
      // On steps 11 and 12, if the enemy's x is at most the player's x + 100 and it has not
      // fallen, it loses 75 stored hp while checkWinner is -1 and falls under 10: at most 150 in
      // all.
      if (this.subFrame >= 11 && this.subFrame <= 12) {
        if (this.units[0][0] + 100 >= this.units[1][0]
            && this.units[1][4] != 3) {
          if (checkWinner() == -1) {
            enemy[2] -= 75;
          }
          if (enemy[2] < 10) {
            setUnitState(3, 1);
          }
        }
      } else if (this.subFrame >= 11 && this.subFrame <= 12
          && this.units[0][0] + 100 >= this.units[1][0]
          && this.units[1][4] != 3) {
        enemy[2] -= 75;
        if (enemy[2] < 10) {
          setUnitState(3, 1);
        }
      }
      this.subFrame++;
      int done;
      // Each paint draws hitFrameMap's frame for the current step with hitOffsetTable, mirrored;
      // the 18th paint, at step 17, ends the skill.
      if (this.frameIndex == 17) {
        done = 1;
      } else {
        if (this.hitFrameMap[this.frameIndex] != -1) {
          int width = this.dianFrames[this.hitFrameMap[this.frameIndex]]
              .getWidth();
          int height = this.dianFrames[this.hitFrameMap[this.frameIndex]]
              .getHeight();
          canvas.drawRegion(
              this.dianFrames[this.hitFrameMap[this.frameIndex]], 0, 0,
              width, height, 2,
              this.drawX + this.hitOffsetTable[this.frameIndex][0],
              this.drawY + this.hitOffsetTable[this.frameIndex][1], 0);
        }
        this.frameIndex++;
        done = 0;
      }
      if (done != 0) {
        this.pendingAction = -1;
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
      }
      break;
    }
    default:
      break;
    }
    // Enemy skills mirror the player's with directions reversed, the flames and lightning drawn
    // unmirrored, and use the same step counters, saved view and input lock.
    switch (this.pendingActionB) {
    case 0: {
      if (this.units[1][9] < -5) {
        this.scrollX = -this.units[1][0] + 70;
        break;
      }
      int done = 0;
      if (this.subFrame == 0) {
        int[] self = findUnitByType(1);
        this.startX = self[0];
        this.startY = self[1];
      }
      int[] enemy = findUnitByType(0);
      // The flame flies left 10 px per paint and hits when drawX reaches the player general's x.
      // It is not drawn while at x -50 or below, and the view follows with only a right clamp at
      // 0.
      if (this.subFrame >= 0 && this.subFrame < 100) {
        this.drawX = this.startX
            - 10 * this.subFrame;
        int hitNow;
        if ((hitNow = this.drawX <= enemy[0] && enemy[4] != 3
            && enemy[4] != 7 ? 1 : 0) != 0) {
          this.subFrame = 100;
          setUnitState(7, 0);
          done = 1;
        }
        if (this.drawX <= -50) {
          done = 2;
        }
        this.scrollX = -this.drawX + 70;
        if (this.scrollX > 0) {
          this.scrollX = 0;
        }
        this.drawX = this.scrollX + this.drawX + 47;
        this.drawY = this.startY + 5;
      } else if (this.subFrame >= 100 && this.subFrame <= 119) {
        if (checkWinner() == -1) {
          enemy[2] -= 8;
        }
        if (enemy[2] < 10 && enemy[4] != 3) {
          setUnitState(3, 0);
          this.subFrame = 120;
          done = 3;
        } else {
          done = 1;
        }
      } else if (this.subFrame == 120) {
        setUnitState(1, 0);
        done = 4;
      } else if (this.subFrame >= 121 && this.subFrame <= 122) {
        done = 5;
      } else if (this.subFrame == 123) {
        done = 6;
      }
      this.subFrame++;
      if (done == 0) {
        if (this.frameIndex < 0 || this.frameIndex > 1) {
          this.frameIndex = 0;
        }
        canvas.drawImage(this.fireFrames[this.frameIndex],
            this.drawX, this.drawY, 0);
        this.frameIndex++;
        if (this.frameIndex == 2) {
          this.frameIndex = 0;
        }
      } else if (done == 6) {
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
        this.pendingActionB = -1;
      }
      break;
    }
    // Enemy wind: the point is at (startX - 20, startY + 25) and hits living player soldiers, 5 hp
    // per paint for 31 paints.
    case 1: {
      int done = 0;
      int[] sweepBox = new int[4];
      sweepBox[3] = 4;
      if (this.subFrame == 0) {
        this.startX = this.units[1][0];
        this.startY = this.units[1][1];
        this.scrollX = -this.startX + 70;
        if (this.scrollX > 0) {
          this.scrollX = 0;
        }
        if (this.scrollX < -480) {
          this.scrollX = -480;
        }
        this.drawX = this.scrollX
            + this.startX - 50 - 60;
        this.drawY = this.startY - 50;
      }
      sweepBox[0] = this.startX - 70
          + 50;
      sweepBox[1] = this.drawY + 75;
      for (int k = 0; k < this.units.length; k++) {
        int qualifies;
        if ((qualifies = this.units[k][3] == 2 && this.units[k][4] != 3
            && this.units[k][4] != 6 ? 1 : 0) != 0
            && collideUnits(sweepBox, this.units[k])) {
          this.units[k][2] -= 5;
          if (this.units[k][2] <= 0) {
            setUnitState(3, k);
          }
        }
      }
      if (this.subFrame == 30) {
        done = 1;
      }
      this.subFrame++;
      drawWindEffect(canvas);
      if (done != 0) {
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
        this.pendingActionB = -1;
      }
      break;
    }
    // Enemy second flame starts 77 px left of the caster and hits when drawX + 30 reaches the
    // player general's x; 15 stored hp per hit paint.
    case 2: {
      if (this.units[1][9] < -5) {
        this.scrollX = -this.units[1][0] + 70;
        break;
      }
      int done = 0;
      if (this.subFrame == 0) {
        int[] self = findUnitByType(1);
        this.startX = self[0];
        this.startY = self[1];
      }
      int[] enemy = findUnitByType(0);
      if (this.subFrame >= 0 && this.subFrame < 100) {
        this.drawX = this.startX
            - 10 * this.subFrame - 77;
        int hitNow;
        if ((hitNow = this.drawX + 30 <= enemy[0] && enemy[4] != 3
            && enemy[4] != 7 ? 1 : 0) != 0) {
          this.subFrame = 100;
          setUnitState(7, 0);
          done = 1;
        }
        if (this.drawX <= -50) {
          done = 2;
        }
        this.scrollX = -this.drawX + 70;
        if (this.scrollX > 0) {
          this.scrollX = 0;
        }
        this.drawX = this.scrollX + this.drawX + 47;
        this.drawY = this.startY + 5;
      } else if (this.subFrame >= 100 && this.subFrame <= 119) {
        if (checkWinner() == -1) {
          enemy[2] -= 15;
        }
        if (enemy[2] < 10 && enemy[4] != 3) {
          setUnitState(3, 0);
          this.subFrame = 120;
          done = 3;
        } else {
          done = 1;
        }
      } else if (this.subFrame == 120) {
        setUnitState(1, 0);
        done = 4;
      } else if (this.subFrame >= 121 && this.subFrame <= 122) {
        done = 5;
      } else if (this.subFrame == 123) {
        done = 6;
      }
      this.subFrame++;
      if (done == 0) {
        if (this.frameIndex < 0 || this.frameIndex > 1) {
          this.frameIndex = 0;
        }
        canvas.drawImage(this.yueHuoFrames[this.frameIndex],
            this.drawX, this.drawY, 0);
        this.frameIndex++;
        if (this.frameIndex == 2) {
          this.frameIndex = 0;
        }
      } else if (done == 6) {
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
        this.pendingActionB = -1;
      }
      break;
    }
    // Enemy heal: the same as player case 3, applied to row 1.
    case 3: {
      this.startX = this.units[1][0];
      this.startY = this.units[1][1];
      this.scrollX = -this.startX + 70;
      if (this.scrollX > 0) {
        this.scrollX = 0;
      }
      if (this.scrollX < -480) {
        this.scrollX = -480;
      }
      this.drawX = this.scrollX
          + this.startX + 47;
      this.drawY = this.startY + 62;
      this.units[1][2] += 10;
      if (this.units[1][2] >= 1000) {
        this.units[1][2] = 1000;
      }
      boolean done;
      if (done = this.drawHealEffect(canvas)) {
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
        this.pendingActionB = -1;
      }
      break;
    }
    // Enemy lightning: the same two damage steps and 17-step sequence as player case 6, hitting
    // the player general, with hitOffsets and unmirrored frames.
    case 6: {
      if (this.subFrame == 0) {
        this.startX = this.units[1][0];
        this.startY = this.units[1][1];
        this.scrollX = -this.startX + 70;
      }
      this.drawX = this.scrollX + this.startX + 9;
      this.drawY = this.startY - 11;
      if (this.subFrame >= 11 && this.subFrame <= 12) {
        if (this.units[0][0] + 100 >= this.units[1][0]
            && this.units[0][4] != 3) {
          if (checkWinner() == -1) {
            this.units[0][2] -= 75;
          }
          if (this.units[0][2] < 10) {
            setUnitState(3, 0);
          }
        }
      } else if (this.subFrame >= 11 && this.subFrame <= 12
          && this.units[0][0] + 100 >= this.units[1][0]
          && this.units[0][4] != 3) {
        this.units[0][2] -= 75;
        if (this.units[0][2] < 10) {
          setUnitState(3, 0);
        }
      }
      this.subFrame++;
      int done;
      if (this.frameIndex == 17) {
        done = 1;
      } else {
        if (this.hitFrameMap[this.frameIndex] != -1) {
          canvas.drawImage(this.dianFrames[this.hitFrameMap[this.frameIndex]],
              this.drawX + this.hitOffsets[this.frameIndex][0],
              this.drawY + this.hitOffsets[this.frameIndex][1], 0);
        }
        this.frameIndex++;
        done = 0;
      }
      if (done != 0) {
        this.scrollX = this.savedScroll;
        MainCanvas.inputEnabled = true;
        this.pendingActionB = -1;
      }
      break;
    }
    default:
      break;
    }
    // Draws the flying slots (flag 0) at their screen x. Kinds 0 and 1 use the arrow calls and
    // kind 2 the dart calls; facing 0 uses the Region variant.
    for (int l = 0; l < this.projectiles.length; l++) {
      if (this.projectiles[l][0] != 0) {
        continue;
      }
      switch (this.projectiles[l][1]) {
      case 0:
      case 1:
        if (this.projectiles[l][3] == 0) {
          this.unitDrawer.drawArrowRegion(canvas,
              this.projectiles[l][4] + this.scrollX,
              this.projectiles[l][5]);
        } else {
          this.unitDrawer.drawArrow(canvas,
              this.projectiles[l][4] + this.scrollX,
              this.projectiles[l][5]);
        }
        break;
      case 2:
        if (this.projectiles[l][3] == 0) {
          this.unitDrawer.drawDartRegion(canvas,
              this.projectiles[l][4] + this.scrollX,
              this.projectiles[l][5]);
        } else {
          this.unitDrawer.drawDart(canvas,
              this.projectiles[l][4] + this.scrollX,
              this.projectiles[l][5]);
        }
        break;
      default:
        break;
      }
    }
    if (canvas == null) {
      GameUi.drawPanel(canvas, 1, 258, 3, 12);
      canvas.setColor(16777215);
      switch (this.menuCursor) {
      case 1:
        canvas.drawString("真對敵方武將使用的武將技", 57,
            270, 0);
        canvas.drawString("只能對武將造成25-30點傷害", 57, 290,
            0);
        break;
      case 2:
        canvas.drawString("對敵人士兵造成傷害的武將技", 57, 270,
            0);
        canvas.drawString("對敵方武將無效可傷害到1-3個", 57, 290,
            0);
        break;
      case 3:
        canvas.drawString("可對敵武將與士兵都造成傷害路上", 57, 260,
            0);
        canvas.drawString("碰倒的每個人敵人士兵(造成2000", 57, 280,
            0);
        canvas.drawString("人傷亡) 對敵武將造成20點傷害", 57, 300,
            0);
        break;
      case 4:
        canvas.drawString("使武將加百分之30-百分之35的血", 57, 280,
            0);
        break;
      case 5:
        canvas.drawString("使用後從玩家方陣最後出現", 57,
            270, 0);
        canvas.drawString("10個士兵", 57, 290, 0);
        break;
      case 6:
        canvas.drawString("使用後從敵人方陣後出現", 57, 270,
            0);
        canvas.drawString("10個士兵", 57, 290, 0);
        break;
      default:
        break;
      }
    }
    // Counts paints; applyPassiveBonus acts when it is a multiple of 20.
    this.tickCounter++;
  }

  /**
   * Weapon offsets from the body during an attack, one row per weapon column value 2, 3, 4, 5 and
   * 1 (row = column - 1). side 0 serves facing 0 and side 1 facing 1, and type is the body type 0
   * to 2; other values give null.
   */
  private static int[][] getAttackOffsets(int side, int type) {
    if (side == 0) {
      switch (type) {
      case 0: {
        int[][] offsets;
        return offsets = new int[][] { { 22, -5 }, { 30, -35 },
            { -21, -17 }, { 42, 22 }, { 65, 16 } };
      }
      case 1: {
        int[][] offsets;
        return offsets = new int[][] { { 25, -9 }, { 35, -37 },
            { -7, -20 }, { 54, 24 }, { 58, 22 } };
      }
      case 2: {
        int[][] offsets;
        return offsets = new int[][] { { 23, -5 }, { 31, -32 },
            { -14, -12 }, { 55, 23 }, { 71, 22 } };
      }
      default:
        break;
      }
    } else if (side == 1) {
      switch (type) {
      case 0: {
        int[][] offsets;
        return offsets = new int[][] { { -11, -5 }, { 22, -33 },
            { 43, -17 }, { -17, 23 }, { -49, 18 } };
      }
      case 1: {
        int[][] offsets;
        return offsets = new int[][] { { -17, -12 }, { 17, -36 },
            { 33, -18 }, { -21, 25 }, { -53, 22 } };
      }
      case 2: {
        int[][] offsets;
        return offsets = new int[][] { { -11, -5 }, { 22, -33 },
            { 39, -14 }, { -17, 23 }, { -49, 18 } };
      }
      default:
        break;
      }
    }
    return null;
  }

  /**
   * Draws a soldier by its side's troop type 0 to 6 and its state: 0 standing, 1 moving, 2
   * attacking, 3 fallen; other states draw nothing. Standing is drawn here, mirrored with
   * transform 2 for facing 0. The other states call unitDrawer's Region variant for facing 0 and
   * its plain variant for facing 1, passing the whole row.
   */
  private void drawUnit(Graphics canvas, int unitIndex, int unitType) {
    int state;
    int screenX;
    int screenY;
    int facing;
    switch (unitType) {
    case 0:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      // Column 7 is set to 0 when outside 0 and 1, since standing has only two frames, and then
      // toggles each paint.
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.daoIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.daoIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.daoIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX - 17, screenY - 28, 0);
        } else {
          canvas.drawImage(this.unitDrawer.daoIdleFrames[unit[7]],
              screenX - 17, screenY - 28, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawDaoRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawDaoRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawDaoAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawDaoAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawDaoDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawDaoDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 1:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.archerIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.archerIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.archerIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX + 5, screenY - 16, 0);
        } else {
          canvas.drawImage(this.unitDrawer.archerIdleFrames[unit[7]],
              screenX + 5, screenY - 16, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawArcherRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawArcherRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawArcherAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawArcherAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawArcherDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawArcherDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 2:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.spearIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.spearIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.spearIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX, screenY - 11, 0);
        } else {
          canvas.drawImage(this.unitDrawer.spearIdleFrames[unit[7]],
              screenX, screenY - 11, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawSpearRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawSpearRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawSpearAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawSpearAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawSpearDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawSpearDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 3:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.warriorIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.warriorIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.warriorIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX, screenY - 7, 0);
        } else {
          canvas.drawImage(this.unitDrawer.warriorIdleFrames[unit[7]],
              screenX - 10, screenY - 7, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawWarriorRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawWarriorRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawWarriorAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawWarriorAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawWarriorDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawWarriorDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 4:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.vineIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.vineIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.vineIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX - 13, screenY - 14, 0);
        } else {
          canvas.drawImage(this.unitDrawer.vineIdleFrames[unit[7]],
              screenX - 13, screenY - 14, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawVineRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawVineRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawVineAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawVineAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawVineDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawVineDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 5:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.girlIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.girlIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.girlIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX, screenY - 11, 0);
        } else {
          canvas.drawImage(this.unitDrawer.girlIdleFrames[unit[7]],
              screenX + 9, screenY - 11, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawGirlRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawGirlRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawGirlAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawGirlAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawGirlDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawGirlDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    case 6:
      state = this.units[unitIndex][4];
      screenX = this.units[unitIndex][0] + this.scrollX;
      screenY = this.units[unitIndex][1];
      facing = this.units[unitIndex][6];
      switch (state) {
      case 0: {
        int[] unit = this.units[unitIndex];
        if (unit[7] < 0 || unit[7] > 1) {
          unit[7] = 0;
        }
        if (facing == 0) {
          int width = this.unitDrawer.crossbowIdleFrames[unit[7]].getWidth();
          int height = this.unitDrawer.crossbowIdleFrames[unit[7]].getHeight();
          canvas.drawRegion(this.unitDrawer.crossbowIdleFrames[unit[7]], 0, 0,
              width, height, 2, screenX + 10, screenY - 10, 0);
        } else {
          canvas.drawImage(this.unitDrawer.crossbowIdleFrames[unit[7]],
              screenX + 10, screenY - 10, 0);
        }
        unit[7]++;
        if (unit[7] >= 2) {
          unit[7] = 0;
        }
        break;
      }
      case 1:
        if (facing == 0) {
          this.unitDrawer.drawCrossbowRunRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawCrossbowRun(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 2:
        if (facing == 0) {
          this.unitDrawer.drawCrossbowAttackRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawCrossbowAttack(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      case 3:
        if (facing == 0) {
          this.unitDrawer.drawCrossbowDeathRegion(canvas, screenX, screenY,
              this.units[unitIndex]);
        } else {
          this.unitDrawer.drawCrossbowDeath(canvas, screenX, screenY,
              this.units[unitIndex]);
        }
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Draws a general as horse, body and weapon layers from units columns 8, 9 and 10, advancing
   * those columns as it goes; typeIndex is the rank and selects the attackOffsets row. Facing 0
   * draws every layer mirrored with drawRegion and transform 2; facing 1 uses drawImage. States 0
   * to 5 and 7 are drawn, and 6 draws nothing.
   */
  private void drawWujiang(Graphics canvas, Image[] wujiangFrames,
      Image[] weaponFrames, int unitIndex, int typeIndex) {
    int screenX = this.units[unitIndex][0] + this.scrollX;
    int screenY = this.units[unitIndex][1];
    // Every horse frame is drawn with frame 0's size, so the nine frames must share one size.
    int width = this.horseFrames[0].getWidth();
    int height = this.horseFrames[0].getHeight();
    if (this.units[unitIndex][6] == 0) {
      switch (this.units[unitIndex][4]) {
      case 0: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        if (this.units[unitIndex][9] != 0) {
          this.units[unitIndex][9] = 0;
        }
        width = wujiangFrames[this.units[unitIndex][9]].getWidth();
        height = wujiangFrames[this.units[unitIndex][9]].getHeight();
        int bodyX = screenX + attackOffsets[typeIndex][0];
        int bodyY = screenY + attackOffsets[typeIndex][1];
        canvas.drawRegion(wujiangFrames[this.units[unitIndex][9]],
            0, 0, width, height, 2, bodyX, bodyY, 0);
        int weaponX = bodyX + attackOffsets[typeIndex][2];
        int weaponY = bodyY + attackOffsets[typeIndex][3];
        width = weaponFrames[1].getWidth();
        height = weaponFrames[1].getHeight();
        canvas.drawRegion(weaponFrames[attackFrameIndices[0][0]], 0, 0,
            width, height, 2, weaponX, weaponY, 0);
        break;
      }
      // Running: the horse loops frames 1 to 5 while body and weapon keep their standing frames.
      case 1: {
        if (this.units[unitIndex][8] < frameIndices[1][0]) {
          this.units[unitIndex][8] = frameIndices[1][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        if (++this.units[unitIndex][8] > frameIndices[1][1]) {
          this.units[unitIndex][8] = frameIndices[1][0];
        }
        if (this.units[unitIndex][9] != 0) {
          this.units[unitIndex][9] = 0;
        }
        width = wujiangFrames[this.units[unitIndex][9]].getWidth();
        height = wujiangFrames[this.units[unitIndex][9]].getHeight();
        int bodyX = screenX + attackOffsets[typeIndex][0];
        int bodyY = screenY + attackOffsets[typeIndex][1];
        canvas.drawRegion(wujiangFrames[this.units[unitIndex][9]],
            0, 0, width, height, 2, bodyX, bodyY, 0);
        int weaponX = bodyX + attackOffsets[typeIndex][2];
        int weaponY = bodyY + attackOffsets[typeIndex][3];
        width = weaponFrames[1].getWidth();
        height = weaponFrames[1].getHeight();
        canvas.drawRegion(weaponFrames[attackFrameIndices[0][0]], 0, 0,
            width, height, 2, weaponX, weaponY, 0);
        break;
      }
      // Attacking: the horse stands, the body loops 1, 2, 3, 4, 0 and the weapon 2, 3, 4, 5, 1,
      // placed by getAttackOffsets at row column - 1.
      case 2: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        if (++this.units[unitIndex][9] > attackFrameRange[1]) {
          this.units[unitIndex][9] = attackFrameRange[0];
        }
        int bodyX = screenX + attackOffsets[typeIndex][0];
        int bodyY = screenY + attackOffsets[typeIndex][1];
        int bodyWidth = wujiangFrames[this.units[unitIndex][9]].getWidth();
        int bodyHeight = wujiangFrames[this.units[unitIndex][9]].getHeight();
        canvas.drawRegion(wujiangFrames[this.units[unitIndex][9]], 0,
            0, bodyWidth, bodyHeight, 2, bodyX, bodyY, 0);
        int[][] hitTable = getAttackOffsets(0, typeIndex);
        if (this.units[unitIndex][10] < attackFrameIndices[1][0]) {
          this.units[unitIndex][10] = attackFrameIndices[1][0];
        }
        if (++this.units[unitIndex][10] > attackFrameIndices[1][1]) {
          this.units[unitIndex][10] = attackFrameIndices[1][0];
        }
        int weaponX = bodyX + hitTable[this.units[unitIndex][10] - 1][0];
        int weaponY = bodyY + hitTable[this.units[unitIndex][10] - 1][1];
        width = weaponFrames[this.units[unitIndex][10]].getWidth();
        height = weaponFrames[this.units[unitIndex][10]].getHeight();
        canvas.drawRegion(weaponFrames[this.units[unitIndex][10]], 0, 0,
            width, height, 2, weaponX, weaponY, 0);
        break;
      }
      // Falling: the horse goes 7, 8 and holds 8; the body goes 6, 7, 8 and holds 8, placed by
      // hitPoints at column - 5. No weapon is drawn.
      case 3: {
        if (this.units[unitIndex][8] < frameIndices[2][0]) {
          this.units[unitIndex][8] = frameIndices[2][0];
        }
        if (++this.units[unitIndex][8] >= frameIndices[2][1]) {
          this.units[unitIndex][8] = frameIndices[2][1];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        if (this.units[unitIndex][9] < attackDelays[0]) {
          this.units[unitIndex][9] = attackDelays[0];
        }
        if (++this.units[unitIndex][9] > attackDelays[1]) {
          this.units[unitIndex][9] = attackDelays[1];
        }
        int[][] hitPoints = { { 15, -9 }, { 15, -27 }, { 15, 12 },
            { 0, 57 } };
        int bodyX = screenX + hitPoints[this.units[unitIndex][9] - 5][0];
        int bodyY = screenY + hitPoints[this.units[unitIndex][9] - 5][1];
        width = wujiangFrames[this.units[unitIndex][9]].getWidth();
        height = wujiangFrames[this.units[unitIndex][9]].getHeight();
        canvas.drawRegion(wujiangFrames[this.units[unitIndex][9]], 0,
            0, width, height, 2, bodyX, bodyY, 0);
        break;
      }
      // Cast pose: column 9 is set to -14 and counts up each paint, picking seq[column + 14]; at 0
      // the general switches to walking state 1. The flame cases in paint wait on this column
      // while it is below -5.
      case 4: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        int[] seq = { 9, 10, 9, 10, 9, 10, 9, 10, 4, 4, 4, 4, 4, 4 };
        if (this.units[unitIndex][9] >= 0) {
          this.units[unitIndex][9] = -seq.length;
        }
        int bodyX = screenX + attackOffsets[typeIndex][0];
        int bodyY = screenY + attackOffsets[typeIndex][1];
        width = wujiangFrames[seq[this.units[unitIndex][9] + seq.length]]
            .getWidth();
        height = wujiangFrames[seq[this.units[unitIndex][9] + seq.length]]
            .getHeight();
        canvas.drawRegion(wujiangFrames[seq[this.units[unitIndex][9] + seq.length]],
            0, 0, width, height, 2, bodyX, bodyY, 0);
        this.units[unitIndex][9]++;
        if (this.units[unitIndex][9] == 0) {
          setUnitState(1, unitIndex);
        }
        break;
      }
      // A nine-paint pose of body frame 4, counted the same negative way, then back to standing.
      case 5: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        int[] seq = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
        if (this.units[unitIndex][9] >= 0) {
          this.units[unitIndex][9] = -seq.length;
        }
        int bodyX = screenX + attackOffsets[typeIndex][0];
        int bodyY = screenY + attackOffsets[typeIndex][1];
        width = wujiangFrames[seq[this.units[unitIndex][9] + seq.length]]
            .getWidth();
        height = wujiangFrames[seq[this.units[unitIndex][9] + seq.length]]
            .getHeight();
        canvas.drawRegion(wujiangFrames[seq[this.units[unitIndex][9] + seq.length]],
            0, 0, width, height, 2, bodyX, bodyY, 0);
        if (++this.units[unitIndex][9] == 0) {
          this.units[unitIndex][4] = 0;
        }
        break;
      }
      case 6:
      default:
        break;
      // Hit state 7: the horse stands and the two yueHuoExtraFrames alternate at (x + 30, y - 5)
      // until a skill case sets another state.
      case 7: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawRegion(this.horseFrames[this.units[unitIndex][8]], 0,
            0, width, height, 2, screenX, screenY, 0);
        if (this.units[unitIndex][9] < 0 || this.units[unitIndex][9] > 1) {
          this.units[unitIndex][9] = 0;
        }
        width = this.yueHuoExtraFrames[this.units[unitIndex][9]]
            .getWidth();
        height = this.yueHuoExtraFrames[this.units[unitIndex][9]]
            .getHeight();
        canvas.drawRegion(this.yueHuoExtraFrames[this.units[unitIndex][9]],
            0, 0, width, height, 2, screenX + 30, screenY - 5,
            0);
        if (++this.units[unitIndex][9] == 0) {
          this.units[unitIndex][9] = 0;
        }
        break;
      }
      }
    } else if (this.units[unitIndex][6] == 1) {
      switch (this.units[unitIndex][4]) {
      case 0: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        if (this.units[unitIndex][9] != 0) {
          this.units[unitIndex][9] = 0;
        }
        int bodyX = screenX + attackOffsets[typeIndex][4];
        int bodyY = screenY + attackOffsets[typeIndex][5];
        canvas.drawImage(wujiangFrames[this.units[unitIndex][9]], bodyX,
            bodyY, 0);
        int weaponX = bodyX + attackOffsets[typeIndex][6];
        int weaponY = bodyY + attackOffsets[typeIndex][7];
        canvas.drawImage(weaponFrames[attackFrameIndices[0][0]], weaponX, weaponY,
            0);
        break;
      }
      case 1: {
        if (this.units[unitIndex][8] < frameIndices[1][0]) {
          this.units[unitIndex][8] = frameIndices[1][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        if (++this.units[unitIndex][8] > frameIndices[1][1]) {
          this.units[unitIndex][8] = frameIndices[1][0];
        }
        if (this.units[unitIndex][9] != 0) {
          this.units[unitIndex][9] = 0;
        }
        int bodyX = screenX + attackOffsets[typeIndex][4];
        int bodyY = screenY + attackOffsets[typeIndex][5];
        canvas.drawImage(wujiangFrames[this.units[unitIndex][9]], bodyX,
            bodyY, 0);
        int weaponX = bodyX + attackOffsets[typeIndex][6];
        int weaponY = bodyY + attackOffsets[typeIndex][7];
        canvas.drawImage(weaponFrames[attackFrameIndices[0][0]], weaponX, weaponY,
            0);
        break;
      }
      case 2: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        if (++this.units[unitIndex][9] > attackFrameRange[1]) {
          this.units[unitIndex][9] = attackFrameRange[0];
        }
        int bodyX = screenX + attackOffsets[typeIndex][4];
        int bodyY = screenY + attackOffsets[typeIndex][5];
        canvas.drawImage(wujiangFrames[this.units[unitIndex][9]], bodyX,
            bodyY, 0);
        int[][] hitTable = getAttackOffsets(1, typeIndex);
        if (this.units[unitIndex][10] < attackFrameIndices[1][0]) {
          this.units[unitIndex][10] = attackFrameIndices[1][0];
        }
        if (++this.units[unitIndex][10] > attackFrameIndices[1][1]) {
          this.units[unitIndex][10] = attackFrameIndices[1][0];
        }
        int weaponX = bodyX + hitTable[this.units[unitIndex][10] - 1][0];
        int weaponY = bodyY + hitTable[this.units[unitIndex][10] - 1][1];
        canvas.drawImage(weaponFrames[this.units[unitIndex][10]], weaponX, weaponY,
            0);
        break;
      }
      case 3: {
        if (this.units[unitIndex][8] < frameIndices[2][0]) {
          this.units[unitIndex][8] = frameIndices[2][0];
        }
        if (++this.units[unitIndex][8] >= frameIndices[2][1]) {
          this.units[unitIndex][8] = frameIndices[2][1];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        if (this.units[unitIndex][9] < attackDelays[0]) {
          this.units[unitIndex][9] = attackDelays[0];
        }
        if (++this.units[unitIndex][9] > attackDelays[1]) {
          this.units[unitIndex][9] = attackDelays[1];
        }
        int[][] hitPoints = { { 15, -9 }, { 15, -27 }, { 15, 12 },
            { 0, 57 } };
        int bodyX = screenX + hitPoints[this.units[unitIndex][9] - 5][0];
        int bodyY = screenY + hitPoints[this.units[unitIndex][9] - 5][1];
        canvas.drawImage(wujiangFrames[this.units[unitIndex][9]], bodyX,
            bodyY, 0);
        break;
      }
      case 4: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        int[] seq = { 9, 10, 9, 10, 9, 10, 9, 10, 4, 4, 4, 4, 4, 4 };
        if (this.units[unitIndex][9] >= 0) {
          this.units[unitIndex][9] = -seq.length;
        }
        int bodyX = screenX + attackOffsets[typeIndex][4];
        int bodyY = screenY + attackOffsets[typeIndex][5];
        canvas.drawImage(wujiangFrames[seq[this.units[unitIndex][9] + seq.length]],
            bodyX, bodyY, 0);
        if (++this.units[unitIndex][9] == 0) {
          setUnitState(1, unitIndex);
        }
        break;
      }
      case 5: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        int[] seq = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
        if (this.units[unitIndex][9] >= 0) {
          this.units[unitIndex][9] = -seq.length;
        }
        int bodyX = screenX + attackOffsets[typeIndex][4];
        int bodyY = screenY + attackOffsets[typeIndex][5];
        canvas.drawImage(wujiangFrames[seq[this.units[unitIndex][9] + seq.length]],
            bodyX, bodyY, 0);
        if (++this.units[unitIndex][9] == 0) {
          this.units[unitIndex][4] = 0;
          this.units[unitIndex][8] = 0;
          this.units[unitIndex][9] = 0;
          this.units[unitIndex][10] = 0;
        }
        break;
      }
      case 6:
      default:
        break;
      case 7: {
        if (this.units[unitIndex][8] != frameIndices[0][0]) {
          this.units[unitIndex][8] = frameIndices[0][0];
        }
        canvas.drawImage(this.horseFrames[this.units[unitIndex][8]],
            screenX, screenY, 0);
        if (this.units[unitIndex][9] < 0 || this.units[unitIndex][9] > 1) {
          this.units[unitIndex][9] = 0;
        }
        this.yueHuoExtraFrames[this.units[unitIndex][9]].getWidth();
        this.yueHuoExtraFrames[this.units[unitIndex][9]].getHeight();
        canvas.drawImage(this.yueHuoExtraFrames[this.units[unitIndex][9]],
            screenX + 30, screenY - 5, 0);
        if (++this.units[unitIndex][9] == 0) {
          this.units[unitIndex][9] = 0;
        }
        break;
      }
      }
    }
  }

  /**
   * Moves a row one step: 0 up 10, 1 down 10, 2 left by speed, 3 right by speed; commit also sets
   * facing on horizontal moves. Returns true when the new spot overlaps any other row not in state
   * 3 or 6, or y is 210 or more or 30 or less. The move is kept either way, so callers undo a
   * blocked step with the opposite direction.
   */
  private boolean moveUnit(int unitIndex, int direction, boolean commit) {
    boolean blocked = false;
    switch (direction) {
    case 0:
      this.units[unitIndex][1] -= 10;
      break;
    case 1:
      this.units[unitIndex][1] += 10;
      break;
    case 2:
      if (commit) {
        this.units[unitIndex][6] = 1;
      }
      this.units[unitIndex][0] -= this.units[unitIndex][5];
      break;
    case 3:
      if (commit) {
        this.units[unitIndex][6] = 0;
      }
      this.units[unitIndex][0] += this.units[unitIndex][5];
      break;
    default:
      break;
    }
    for (int k = 0; k < this.units.length; k++) {
      int qualifies;
      if (k != unitIndex
          && (qualifies = this.units[k][4] != 3 && this.units[k][4] != 6 ? 1
              : 0) != 0
          && collideUnits(this.units[unitIndex], this.units[k])) {
        blocked = true;
        break;
      }
    }
    if (this.units[unitIndex][1] >= 150 + 60 || this.units[unitIndex][1] <= 30) {
      blocked = true;
    }
    return blocked;
  }

  /**
   * Forces walking state 1 and one speed step: action 0 right with facing 0, action 1 left with
   * facing 1. It does not test for collisions.
   */
  private void setUnitAction(int unitIndex, int action, boolean commit) {
    switch (action) {
    case 0:
      this.units[unitIndex][6] = 0;
      this.units[unitIndex][4] = 1;
      this.units[unitIndex][0] += this.units[unitIndex][5];
      break;
    case 1:
      this.units[unitIndex][6] = 1;
      this.units[unitIndex][4] = 1;
      this.units[unitIndex][0] -= this.units[unitIndex][5];
      if (this.units[unitIndex][6] != 1) {
        this.units[unitIndex][6] = 1;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Key 104 moves the view 20 px toward field x 0 and key 106 moves it 20 px toward 720, kept
   * within -480 to 0.
   */
  public final void scrollByKey(int key) {
    if (key == 104) {
      this.scrollX += 20;
      if (this.scrollX > 0) {
        this.scrollX = 0;
        return;
      }
    } else if (key == 106) {
      this.scrollX -= 20;
      if (this.scrollX < -480) {
        this.scrollX = -480;
      }
    }
  }

  /**
   * Order menu: seven 10-pixel rows cut from commandIcon, row i shown at y 57 + 20i by shifting
   * the strip up 10i. Skill menu: row i shows skill menuItems[i], shifting generalIcon up 11 px
   * per skill id. The cursor frame is red (16711680) at y 54 + 20 * cursor.
   */
  public final void paintMenu(Graphics canvas) {
    switch (this.menuState) {
    case 1:
      GameUi.drawPanel(canvas, 1, 50, 7, 3);
      for (int i = 0; i < 7; i++) {
        canvas.setClip(8, 57 + i * 20, 50, 10);
        canvas.drawImage(this.commandIcon, 8, 57 + i * 20 - i * 10, 0);
      }
      canvas.setClip(0, 0, 240, 320);
      GameUi.drawRectFrame(canvas, 3, 54 + this.menuCursor * 20, 54, 15, 16711680);
      break;
    case 2:
      GameUi.drawPanel(canvas, 1, 50, 7, 3);
      if (this.menuCount != 0) {
        for (int i = 0; i < this.menuCount; i++) {
          canvas.setClip(8, 57 + i * 20, 50, 11);
          byte itemType = this.menuItems[i];
          canvas.drawImage(this.generalIcon, 8, 57 + i * 20 - itemType * 11, 0);
        }
      }
      canvas.setClip(0, 0, 240, 320);
      GameUi.drawRectFrame(canvas, 3, 54 + this.menuCursor * 20, 54, 15, 16711680);
      break;
    default:
      break;
    }
  }

  /**
   * Draws a 3 by 3 block of wind frames, rows 30 px apart, each column 10 px lower with its frame
   * offset by one, then advances frameIndex through 0 to 2. It returns false in every case, so
   * callers end the wind by step count.
   */
  private boolean drawWindEffect(Graphics canvas) {
    for (int i = 2; i >= 0; i--) {
      for (int j = 2; j >= 0; j--) {
        canvas.drawImage(this.fengFrames[(this.frameIndex + j) % 3],
            this.drawX, this.drawY + i * 30 + j * 10, 0);
      }
    }
    if (++this.frameIndex == 3) {
      this.frameIndex = 0;
    }
    return false;
  }

  /**
   * One heal step per call, returning true with frameIndex reset once it reaches 22. Step 0 draws
   * nothing; 1 to 4 alternate base frames 0 and 1; 5 adds frame 2; 6 to 8 also stack 0, 1 and 2
   * copies of frame 3 upward 31 px apart; 9 and 10 draw frames 4 and 5 high above; 11 to 21 stack
   * eight copies of frames 6 to 10 in turn.
   */
  private boolean drawHealEffect(Graphics canvas) {
    if (this.frameIndex == 22) {
      this.frameIndex = 0;
      return true;
    }
    switch (this.frameIndex) {
    case 1:
    case 2:
    case 3:
    case 4: {
      int k = (this.frameIndex - 1) % 2;
      canvas.drawImage(this.hmingFrames[k], this.drawX - 37,
          this.drawY - 18, 0);
      break;
    }
    case 5: {
      int k = (this.frameIndex - 1) % 2;
      canvas.drawImage(this.hmingFrames[k], this.drawX - 37,
          this.drawY - 18, 0);
      canvas.drawImage(this.hmingFrames[2], this.drawX - 37,
          this.drawY - 20, 0);
      break;
    }
    case 6:
    case 7:
    case 8: {
      int k = (this.frameIndex - 1) % 2;
      canvas.drawImage(this.hmingFrames[k], this.drawX - 37,
          this.drawY - 18, 0);
      int count = this.frameIndex - 5;
      for (int j = 1; j < count; j++) {
        canvas.drawImage(this.hmingFrames[3], this.drawX - 1,
            this.drawY - 12 - j * 31, 0);
      }
      canvas.drawImage(this.hmingFrames[2], this.drawX - 37,
          this.drawY - 20, 0);
      break;
    }
    case 9:
      canvas.drawImage(this.hmingFrames[4], this.drawX - 3,
          this.drawY - 110, 0);
      break;
    case 10:
      canvas.drawImage(this.hmingFrames[5], this.drawX - 12,
          this.drawY - 110, 0);
      break;
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21: {
      // Example: step 11 uses frame 6, step 15 frame 10 and step 16 frame 6 again.
      int k = (this.frameIndex - 11) % 5 + 6;
      for (int j = 1; j <= 8; j++) {
        canvas.drawImage(this.hmingFrames[k], this.drawX - 27,
            this.drawY + 13 - j * 15, 0);
      }
      break;
    }
    default:
      break;
    }
    this.frameIndex++;
    return false;
  }

  /**
   * Phase 0: eight archers at x 5, 20 px apart, play frames 0 to 2; at 3 an arrow (slot 5,
   * transform 3, Sprite.TRANS_ROT180) appears at x 55, and from 4 to 10 it moves 30 px right and
   * 30 px up per step. Phase 1: eight arrows come down at x -10 + 30f, y -70 + 20i + 30f for
   * frames up to 6. Each phase reports finished on its last frame and resets frameIndex to 0,
   * which the final increment makes 1.
   */
  private boolean drawArcherVolley(Graphics canvas, int phase) {
    boolean finished = false;
    if (phase == 0) {
      for (int i = 0; i < 8; i++) {
        if (this.frameIndex >= 0 && this.frameIndex <= 2) {
          int width = this.gongJianBingFrames[this.frameIndex].getWidth();
          int height = this.gongJianBingFrames[this.frameIndex].getHeight();
          canvas.drawRegion(this.gongJianBingFrames[this.frameIndex], 0,
              0, width, height, 2, 5, 40 + i * 20, 0);
        } else if (this.frameIndex == 3) {
          int width = this.gongJianBingFrames[this.frameIndex].getWidth();
          int height = this.gongJianBingFrames[this.frameIndex].getHeight();
          canvas.drawRegion(this.gongJianBingFrames[this.frameIndex], 0,
              0, width, height, 2, 5, 40 + i * 20, 0);
          width = this.gongJianBingFrames[5].getWidth();
          height = this.gongJianBingFrames[5].getHeight();
          canvas.drawRegion(this.gongJianBingFrames[5], 0, 0,
              width, height, 3, 55, 40 + i * 20, 0);
        } else if (this.frameIndex >= 4 && this.frameIndex <= 10) {
          int width = this.gongJianBingFrames[0].getWidth();
          int height = this.gongJianBingFrames[0].getHeight();
          canvas.drawRegion(this.gongJianBingFrames[0], 0, 0,
              width, height, 2, 5, 40 + i * 20, 0);
          width = this.gongJianBingFrames[5].getWidth();
          height = this.gongJianBingFrames[5].getHeight();
          canvas.drawRegion(this.gongJianBingFrames[5], 0, 0,
              width, height, 3, 55 + (this.frameIndex - 3) * 30,
              15 + i * 20 - (this.frameIndex - 3) * 30, 0);
        }
      }
      if (this.frameIndex == 10) {
        this.frameIndex = 0;
        finished = true;
      }
    } else if (this.frameIndex <= 6) {
      for (int i = 0; i < 8; i++) {
        int width = this.gongJianBingFrames[5].getWidth();
        int height = this.gongJianBingFrames[5].getHeight();
        canvas.drawRegion(this.gongJianBingFrames[5], 0, 0, width, height, 2,
            -10 + this.frameIndex * 30, -70 + i * 20 + this.frameIndex * 30, 0);
      }
      if (this.frameIndex == 6) {
        this.frameIndex = 0;
        finished = true;
      }
    }
    this.frameIndex++;
    return finished;
  }

  /**
   * A soldier's box is its position plus the fillHitBox box for its side's soldier type, and a
   * general's is 74 x 10 at its position plus (5, 62). A category outside 0 to 3 gives a zero-size
   * box at the row's own x and y.
   */
  private boolean collideUnits(int[] unitA, int[] unitB) {
    int pivot = -1;
    int ax1 = unitA[0];
    int ay1 = unitA[1];
    int aw1 = 0;
    int ah1 = 0;
    // Example: a general at (70, 100) gets box x 75, y 162, 74 by 10; a type 0 soldier at (40,
    // 190) gets x 75, y 236, 15 by 10.
    if (unitA[3] == 0 || unitA[3] == 1) {
      ax1 += 5;
      ay1 += 62;
      aw1 = 74;
      ah1 = 10;
    } else if (unitA[3] == 2 || unitA[3] == 3) {
      if (unitA[3] == 2) {
        pivot = this.soldierTypeA;
      } else if (unitA[3] == 3) {
        pivot = this.soldierTypeB;
      }
      int[] box;
      fillHitBox(box = new int[4], pivot);
      ax1 += box[0];
      ay1 += box[1];
      aw1 = box[2];
      ah1 = box[3];
    }
    int bx1 = unitB[0];
    int by1 = unitB[1];
    int bw1 = 0;
    int bh1 = 0;
    if (unitB[3] == 0 || unitB[3] == 1) {
      bx1 += 5;
      by1 += 62;
      bw1 = 74;
      bh1 = 10;
    } else if (unitB[3] == 2 || unitB[3] == 3) {
      if (unitB[3] == 2) {
        pivot = this.soldierTypeA;
      }
      if (unitB[3] == 3) {
        pivot = this.soldierTypeB;
      }
      int[] box;
      fillHitBox(box = new int[4], pivot);
      bx1 += box[0];
      by1 += box[1];
      bw1 = box[2];
      bh1 = box[3];
    }
    return rectOverlap(ax1, ay1, aw1, ah1, bx1, by1, bw1, bh1);
  }

  /**
   * Foot box of a soldier type relative to its row position: x offset, y offset 46, width, and
   * height 10. An unknown type leaves box as it was, which is all zeros for a new array.
   */
  private static void fillHitBox(int[] box, int level) {
    switch (level) {
    case 0:
      box[0] = 35;
      box[1] = 46;
      box[2] = 15;
      box[3] = 10;
      break;
    case 1:
      box[0] = 10;
      box[1] = 46;
      box[2] = 50;
      box[3] = 10;
      break;
    case 2:
      box[0] = 9;
      box[1] = 46;
      box[2] = 30;
      box[3] = 10;
      break;
    case 3:
      box[0] = 21;
      box[1] = 46;
      box[2] = 30;
      box[3] = 10;
      break;
    case 4:
      box[0] = 24;
      box[1] = 46;
      box[2] = 24;
      box[3] = 10;
      break;
    case 5:
      box[0] = 20;
      box[1] = 46;
      box[2] = 20;
      box[3] = 10;
      break;
    case 6:
      box[0] = 5;
      box[1] = 46;
      box[2] = 45;
      box[3] = 10;
      break;
    default:
      break;
    }
  }

  /**
   * Edges are inclusive, so boxes that only touch count as overlapping. Example: a box from x 0
   * with width 10 and one starting at x 10 overlap, since 0 + 10 < 10 is false.
   */
  private static boolean rectOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
    if ((by + bh < ay ? 1 : 0) == 0
        && (ay + ah < by ? 1 : 0) == 0
        && (bx + bw < ax ? 1 : 0) == 0
        && (ax + aw < bx ? 1 : 0) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the last row with that category, so for 0 and 1 the general built at row 0 or 1; null
   * when no row matches.
   */
  private int[] findUnitByType(int type) {
    int[] found = null;
    for (int index = 0; index < this.units.length; index++) {
      if (this.units[index][3] == type) {
        found = this.units[index];
      }
    }
    return found;
  }

  /**
   * Checks in order: player general left of x -90 gives 3, enemy general right of x 700 gives 1,
   * player general fallen gives 2, enemy general fallen gives 0, otherwise -1. For 0 and 1 the
   * player general speaks in showResultText and paintResult; for 2 and 3 the enemy general.
   */
  public final int checkWinner() {
    if (this.units[0][0] < -90) {
      return 3;
    }
    if (this.units[1][0] > 700) {
      return 1;
    }
    if (this.units[0][4] == 3) {
      return 2;
    }
    if (this.units[1][4] == 3) {
      return 0;
    }
    return -1;
  }

  /**
   * Returns -1 while drawing, 0 on the one call after the enemy's taunt has been queued, and 1
   * when both lines are done, resetting introStep. The player's line shows with its portrait at
   * the left until the typewriter finishes, then the enemy's with a mirrored portrait at the
   * right.
   */
  public final int updateIntro(Graphics canvas) {
    int result = -1;
    GameUi.drawPanel(canvas, 1, 258, 3, 12);
    canvas.setColor(16777215);
    if (this.introStep >= 0 && this.introStep <= 29) {
      this.dataStore.drawPortrait(canvas, this.playerIdA, 6,
          268, 0);
      GameUi.drawTypewriterText(canvas, 50, 260, 60);
      if (GameUi.isTextFinished()) {
        String name = GeneralCatalog.getName(this.playerIdB);
        String taunt = null;
        switch (this.randomChoiceB) {
        case 0:
          taunt = "：你個逆賊，速速投降吧！";
          break;
        case 1:
          taunt = "：與我交戰，是你一生最大的錯誤！";
          break;
        case 2:
          taunt = "：看我取你狗頭！";
          break;
        default:
          break;
        }
        GameUi.setTypewriterText(1, 180, name + taunt);
        this.introStep = 30;
      }
    } else if (this.introStep == 30) {
      result = 0;
      this.introStep = 31;
    } else if (this.introStep >= 31 && this.introStep <= 60) {
      this.dataStore.drawMirroredPortrait(canvas, this.playerIdB, 200,
          268);
      GameUi.drawTypewriterText(canvas, 10, 260, 60);
      if (GameUi.isTextFinished()) {
        this.introStep = 61;
      }
    } else if (this.introStep == 61) {
      this.introStep = 0;
      result = 1;
    }
    return result;
  }

  /**
   * Queues the closing line: for results 0 and 1 the player general speaks, for 2 and 3 the enemy
   * general, with randomFlag 1 or 2 choosing between two lines. It needs checkWinner to return
   * something other than -1.
   */
  public final void showResultText() {
    String text = null;
    String name = null;
    int winner;
    switch (winner = checkWinner()) {
    case 0:
      if (this.randomFlag == 1) {
        text = "：真是不堪一擊！";
      } else {
        text = "：就這點本事，也敢出來！";
      }
      name = GeneralCatalog.getName(this.playerIdA);
      break;
    case 1:
      if (this.randomFlag == 1) {
        text = "：別跑！與我再戰三百回合。";
      } else {
        text = "：沒看出來,你逃跑滿在行的！";
      }
      name = GeneralCatalog.getName(this.playerIdA);
      break;
    case 2:
      if (this.randomFlag == 1) {
        text = "：真是不堪一擊！";
      } else {
        text = "：憑這兩三招，也敢出來獻醜！";
      }
      name = GeneralCatalog.getName(this.playerIdB);
      break;
    case 3:
      if (this.randomFlag == 1) {
        text = "：別跑！與我再戰三百回合。";
      } else {
        text = "：沒看出來,你逃跑滿在行的！";
      }
      name = GeneralCatalog.getName(this.playerIdB);
      break;
    default:
      break;
    }
    GameUi.setTypewriterText(2, 180, name + text);
  }

  /**
   * Draws the speaker's portrait and the typewriter line; returns false until the text finishes
   * and true on the next call, which resets introStep to 0.
   */
  public final boolean paintResult(Graphics canvas) {
    GameUi.drawPanel(canvas, 1, 258, 3, 12);
    int winner;
    if ((winner = checkWinner()) == 0 || winner == 1) {
      this.dataStore.drawPortrait(canvas, this.playerIdA, 6,
          268, 0);
    } else {
      this.dataStore.drawPortrait(canvas, this.playerIdB, 6,
          268, 0);
    }
    canvas.setColor(16777215);
    if (this.introStep >= 0 && this.introStep <= 29) {
      GameUi.drawTypewriterText(canvas, 50, 260, 60);
      if (GameUi.isTextFinished()) {
        this.introStep = 30;
      }
      return false;
    }
    this.introStep = 0;
    return true;
  }

  /**
   * Moves the view 20 px per call so that -scrollX approaches offset, returning true once within
   * 10 px. Example: offset 300 from scrollX 0 reaches -300 on the 15th call.
   */
  public final boolean scrollToward(int offset) {
    int step;
    if (offset + this.scrollX > 0) {
      step = 20;
    } else {
      step = -20;
    }
    this.scrollX -= step;
    if (-this.scrollX >= offset - 10 && -this.scrollX <= offset + 10) {
      return true;
    }
    return false;
  }

  /**
   * Writes the battle back: intellect becomes stored hp / 10, troops the count of living soldiers,
   * politics the final mp. A general at 0 hp or below is saved with intellect 1 and no troops; 1
   * to 9 is raised to 10 so it saves as 1. Example: hp 437 saves intellect 43.
   */
  public final void saveResults() {
    if (this.units[0][2] <= 0) {
      GeneralCatalog.setIntellect(this.playerIdA, "1");
      GeneralCatalog.setTroopCount(this.playerIdA, "0");
    } else {
      if (this.units[0][2] < 10) {
        this.units[0][2] = 10;
      }
      GeneralCatalog.setIntellect(this.playerIdA,
          String.valueOf(this.units[0][2] / 10));
      GeneralCatalog.setTroopCount(this.playerIdA,
          String.valueOf(countAlive(2)));
    }
    GeneralCatalog.setPolitics(this.playerIdA,
        String.valueOf(this.units[0][7]));
    if (this.units[1][2] <= 0) {
      GeneralCatalog.setIntellect(this.playerIdB, "1");
      GeneralCatalog.setTroopCount(this.playerIdB, "0");
    } else {
      if (this.units[1][2] < 10) {
        this.units[1][2] = 10;
      }
      GeneralCatalog.setIntellect(this.playerIdB,
          String.valueOf(this.units[1][2] / 10));
      GeneralCatalog.setTroopCount(this.playerIdB,
          String.valueOf(countAlive(3)));
    }
    GeneralCatalog.setPolitics(this.playerIdB,
        String.valueOf(this.units[1][7]));
  }

  /**
   * Counts rows of a category in any state except 3.
   */
  private int countAlive(int type) {
    int count = 0;
    for (int i = 0; i < this.units.length; i++) {
      if (this.units[i][3] == type && this.units[i][4] != 3) {
        count++;
      }
    }
    return count;
  }

  /**
   * Keeps targetX at screen x 120 within -480 to 0: target 300 gives -180, 90 gives 0, 650 gives
   * -480.
   */
  private void updateCamera(int targetX) {
    if (targetX < 120) {
      this.scrollX = 0;
      return;
    }
    if (targetX > 600) {
      this.scrollX = -480;
      return;
    }
    this.scrollX = 120 - targetX;
  }

  /**
   * Acts only on a change, so repeating the current state keeps its animation running. Generals
   * clear their horse, body and weapon columns; soldiers clear their frame column 7.
   */
  private void setUnitState(int state, int unitIndex) {
    if (this.units[unitIndex][4] != state) {
      this.units[unitIndex][4] = state;
      if (unitIndex == 0 || unitIndex == 1) {
        this.units[unitIndex][8] = 0;
        this.units[unitIndex][9] = 0;
        this.units[unitIndex][10] = 0;
        return;
      }
      this.units[unitIndex][7] = 0;
    }
  }

  /**
   * Sets state and facing for every living row of the category and restarts its frame column 7,
   * even when the state is unchanged.
   */
  private void setTeamState(int state, int facing, int type) {
    for (int i = 0; i < this.units.length; i++) {
      if (this.units[i][3] == type && this.units[i][4] != 3) {
        this.units[i][4] = state;
        this.units[i][6] = facing;
        this.units[i][7] = 0;
      }
    }
  }

  /**
   * Tests the foot line between a soldier and its target against the boxes of other living
   * soldiers. The line starts at the x of whichever of the pair stands further left and runs at
   * this soldier's y. With no target (-1) it is never blocked.
   */
  private boolean isBlocked(int unitIndex) {
    boolean blocked = false;
    int targetIndex;
    if ((targetIndex = this.units[unitIndex][8]) == -1) {
      return false;
    }
    int x1;
    int y1;
    int gap;
    if (this.units[unitIndex][0] < this.units[targetIndex][0]) {
      x1 = this.units[unitIndex][0];
      y1 = this.units[unitIndex][1];
      gap = this.units[targetIndex][0] - this.units[unitIndex][0];
    } else {
      x1 = this.units[targetIndex][0];
      y1 = this.units[unitIndex][1];
      gap = this.units[unitIndex][0] - this.units[targetIndex][0];
    }
    int level = -1;
    int[] box = new int[4];
    switch (this.units[unitIndex][3]) {
    case 2:
      level = this.soldierTypeA;
      break;
    case 3:
      level = this.soldierTypeB;
      break;
    default:
      break;
    }
    fillHitBox(box, level);
    int probeX = x1 + box[0];
    int probeY = y1 + box[1];
    // Starts at row 2, so the generals never block the line.
    for (int k = 2; k < this.units.length; k++) {
      if (k != unitIndex && k != targetIndex && this.units[k][4] != 3) {
        switch (this.units[k][3]) {
        case 2:
          level = this.soldierTypeA;
          break;
        case 3:
          level = this.soldierTypeB;
          break;
        default:
          break;
        }
        fillHitBox(box, level);
        if (rectsIntersect(probeX, probeY, gap,
            this.units[k][0] + box[0], this.units[k][1] + box[1], box[2],
            box[3])) {
          return true;
        }
      }
    }
    return blocked;
  }

  // 判断从(x, y)起长为length的水平线段是否穿过矩形
  private static boolean rectsIntersect(int x, int y, int length, int rectX, int rectY, int rectW, int rectH) {
    // Example: a line from x 100 at y 236 with length 50 meets a box at x 140, y 230, 15 by 10,
    // since 230 < 236 < 240 and 140 < 150 while 155 > 100.
    if ((rectY < y ? 1 : 0) != 0 && (rectY + rectH > y ? 1 : 0) != 0
        && (rectX < x + length ? 1 : 0) != 0 && (rectX + rectW > x ? 1 : 0) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Pacing of a soldier that waits near row otherIndex: it steps along its facing and turns back
   * when blocked. Each time column 9 counts down to 0 it faces the other row, reloads 3 to 7, and
   * unless randomInt(0, 2) gives 0 steps 10 px toward the other row's y, undoing the step if
   * blocked. updateSoldiers sets column 9 to 5 when it first gives a soldier a waiting target.
   */
  private void hoverNear(int unitIndex, int otherIndex) {
    if (this.units[unitIndex][6] == 0) {
      if (moveUnit(unitIndex, 3, true)) {
        moveUnit(unitIndex, 2, false);
        moveUnit(unitIndex, 2, true);
      }
    } else if (moveUnit(unitIndex, 2, true)) {
      moveUnit(unitIndex, 3, false);
      moveUnit(unitIndex, 3, true);
    }
    this.units[unitIndex][9]--;
    if (this.units[unitIndex][9] == 0) {
      if (this.units[unitIndex][0] >= this.units[otherIndex][0]) {
        this.units[unitIndex][6] = 1;
      } else {
        this.units[unitIndex][6] = 0;
      }
      this.units[unitIndex][9] = GameUi.randomInt(3,
          7);
      if (GameUi.randomInt(0, 2) != 0) {
        if (this.units[unitIndex][1] >= this.units[otherIndex][1]) {
          if (moveUnit(unitIndex, 0, false)) {
            moveUnit(unitIndex, 1, false);
            return;
          }
        } else if (moveUnit(unitIndex, 1, false)) {
          moveUnit(unitIndex, 0, false);
        }
      }
    }
  }

  /**
   * Picks an opponent for a soldier. First choice is the first living opposing soldier in row
   * order with no target (-1) or only a waiting target (30 or more); next the opposing general, if
   * alive with column 11 not -1. Otherwise it returns a waiting target: a random living opposing
   * soldier's index + 30, or the opposing general's + 30. With at most 22 rows, 30 and up cannot
   * be real indices, and hoverNear takes the value minus 30.
   */
  private int findTarget(int unitIndex) {
    int target = -1;
    int wantedA = -1;
    int wantedB = -1;
    switch (this.units[unitIndex][3]) {
    case 2:
      wantedA = 3;
      wantedB = 1;
      break;
    case 3:
      wantedA = 2;
      wantedB = 0;
      break;
    default:
      break;
    }
    for (int k = 2; k < this.units.length; k++) {
      if (this.units[k][3] == wantedA && this.units[k][4] != 3
          && (this.units[k][8] == -1 || this.units[k][8] >= 30)) {
        target = k;
        break;
      }
    }
    if (target == -1) {
      if (this.units[wantedB][4] != 3
          && this.units[wantedB][11] != -1) {
        target = wantedB;
      }
    }
    if (target == -1) {
      int count = 0;
      for (int k = 2; k < this.units.length; k++) {
        if (this.units[k][3] == wantedA && this.units[k][4] != 3) {
          count++;
        }
      }
      int pick = GameUi.randomInt(1, count);
      int seen = 0;
      for (int k = 2; k < this.units.length; k++) {
        if (this.units[k][3] == wantedA && this.units[k][4] != 3) {
          seen++;
        }
        if (seen == pick) {
          target = k + 30;
          break;
        }
      }
    }
    if (target == -1) {
      target = wantedB + 30;
    }
    return target;
  }

  /**
   * True when the two rows' boxes overlap and they share exactly the same y; out-of-range indices,
   * such as waiting targets from 30 up, give false.
   */
  private boolean areAligned(int first, int second) {
    if (first >= 0 && first < this.units.length && second >= 0 && second < this.units.length) {
      boolean overlap = collideUnits(this.units[first], this.units[second]);
      boolean sameLane = this.units[first][1] == this.units[second][1];
      if (overlap && sameLane) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Frames in a soldier type's attack; on frame count - 1 updateSoldiers ends the attack if the
   * pair is no longer aligned. Type 0 gives 8, so the check comes on frame 7.
   */
  private static int attackFramesOf(int type) {
    int range = -1;
    switch (type) {
    case 0:
      range = 8;
      break;
    case 1:
      range = 15;
      break;
    case 2:
      range = 4;
      break;
    case 3:
      range = 3;
      break;
    case 4:
      range = 3;
      break;
    case 5:
      range = 15;
      break;
    case 6:
      range = 15;
      break;
    default:
      break;
    }
    return range;
  }

  /**
   * Frame on which a soldier type's blow or shot lands: type 0 on frame 6, types 3 and 4 on 2, the
   * others on 3; unknown types give -1.
   */
  private static int strikeFrameOf(int type) {
    int range = -1;
    switch (type) {
    case 0:
      range = 6;
      break;
    case 1:
      range = 3;
      break;
    case 2:
      range = 3;
      break;
    case 3:
      range = 2;
      break;
    case 4:
      range = 2;
      break;
    case 5:
      range = 3;
      break;
    case 6:
      range = 3;
      break;
    default:
      break;
    }
    return range;
  }

  /**
   * One speed step toward the target row's x, facing it; a blocked step is kept.
   */
  private void approachTarget(int unitIndex, boolean unused) {
    int targetIndex = this.units[unitIndex][8];
    int facing;
    if ((facing = this.units[targetIndex][0] > this.units[unitIndex][0] ? 0 : 1) == 0) {
      if (moveUnit(unitIndex, 3, true)) {
        return;
      }
    } else {
      moveUnit(unitIndex, 2, true);
    }
  }

  // 逆着朝向后退一步
  private void stepBack(int unitIndex, boolean unused) {
    moveUnit(unitIndex, this.units[unitIndex][6] == 0 ? 2 : 3, false);
  }

  // 沿朝向前进一步，受阻则退回
  private void stepForward(int unitIndex, boolean unused) {
    int forward;
    int backward = (forward = this.units[unitIndex][6] == 0 ? 3 : 2) == 2 ? 3 : 2;
    if (moveUnit(unitIndex, forward, false)) {
      moveUnit(unitIndex, backward, false);
    }
  }

  /**
   * Within 60 px of its target horizontally, the soldier steps one speed away from it and undoes
   * the step if blocked. Further off, until its column 10 is 1, it lines up vertically 10 px at a
   * time: if the target has column 10 set it steps toward the target's y; otherwise it tries up,
   * then down, and sets column 10 to 1 once isBlocked finds the line to the target clear.
   */
  private void chaseUnit(int unitIndex) {
    int targetIndex = this.units[unitIndex][8];
    int[] unit = this.units[unitIndex];
    int[] target = this.units[targetIndex];
    if (Math.abs(unit[0] - target[0]) <= 60) {
      targetIndex = this.units[unitIndex][8];
      int facing;
      if ((facing = this.units[targetIndex][0] > this.units[unitIndex][0] ? 1 : 0) == 0) {
        if (moveUnit(unitIndex, 3, true)) {
          moveUnit(unitIndex, 2, false);
          return;
        }
      } else if (moveUnit(unitIndex, 2, true)) {
        moveUnit(unitIndex, 3, false);
      }
      return;
    }
    if (unit[10] != 1) {
      if (target[10] == 1) {
        if (target[1] < unit[1] && moveUnit(unitIndex, 0, false)) {
          moveUnit(unitIndex, 1, false);
        }
        if (target[1] > unit[1] && moveUnit(unitIndex, 1, false)) {
          moveUnit(unitIndex, 0, false);
          return;
        }
      } else if (!moveUnit(unitIndex, 0, false)) {
        if (!isBlocked(unitIndex)) {
          unit[10] = 1;
          return;
        }
        moveUnit(unitIndex, 1, false);
        if (!moveUnit(unitIndex, 1, false)) {
          if (!isBlocked(unitIndex)) {
            unit[10] = 1;
            return;
          }
          moveUnit(unitIndex, 0, false);
          return;
        }
      } else if (!moveUnit(unitIndex, 1, false)) {
        if (!isBlocked(unitIndex)) {
          unit[10] = 1;
          return;
        }
        return;
      }
    }
  }

  /**
   * Checks the foot line from the soldier to the left edge (facing 1) or to x 700 (facing 0);
   * backward 1 checks the opposite way. Returns 0 if an own-side soldier is on the line, else 1
   * if an enemy soldier is, else -1.
   */
  private int scanFiringLine(int unitIndex, int backward) {
    int result = -1;
    int[] unit;
    int side;
    // refA is the troop type of this soldier's side and refB of the other side, so each row's box
    // uses its own side's type.
    int opposite = (side = (unit = this.units[unitIndex])[3]) == 2 ? 3 : 2;
    int refA = 0;
    int refB = 0;
    if (side == 2) {
      refA = this.soldierTypeA;
      refB = this.soldierTypeB;
    } else if (side == 3) {
      refB = this.soldierTypeA;
      refA = this.soldierTypeB;
    }
    int direction;
    int lineX;
    int lineLength;
    int lineY;
    if ((direction = backward == 0 ? unit[6] : unit[6] == 0 ? 1
        : 0) == 1) {
      lineX = 0;
      lineY = unit[1];
      lineLength = unit[0];
    } else {
      lineX = unit[0];
      lineY = unit[1];
      lineLength = 700 - lineX;
    }
    int[] box;
    fillHitBox(box = new int[4], refA);
    int probeX = lineX + box[0];
    int probeY = lineY + box[1];
    for (int k = 2; k < this.units.length; k++) {
      if (k != unitIndex && this.units[k][3] == side
          && this.units[k][4] != 3) {
        fillHitBox(box, refA);
        if (rectsIntersect(probeX, probeY, lineLength, this.units[k][0] + box[0],
            this.units[k][1] + box[1], box[2], box[3])) {
          result = 0;
          break;
        }
      }
    }
    if (result == -1) {
      for (int k = 2; k < this.units.length; k++) {
        if (k != unitIndex && this.units[k][3] == opposite
            && this.units[k][4] != 3) {
          fillHitBox(box, refB);
          if (rectsIntersect(probeX, probeY, lineLength, this.units[k][0] + box[0],
              this.units[k][1] + box[1], box[2], box[3])) {
            return 1;
          }
        }
      }
    }
    return result;
  }

  /**
   * Moves each flying slot and resolves hits. Kind 0 moves 10, kind 1 9 and kind 2 8 px per call,
   * right for facing 0 and left otherwise. The hit box is relative to the projectile: 30 by 5 at
   * (-15, 50) for kinds 0 and 1, 14 by 6 at (-7, 50) for kind 2. Team 0 tests living enemy
   * soldiers and team 1 living player soldiers, taking the first overlap in row order.
   */
  public final void updateProjectiles() {
    for (int i = 0; i < this.projectiles.length; i++) {
      if (this.projectiles[i][0] == 0) {
        int dir = this.projectiles[i][3] == 0 ? 1 : -1;
        switch (this.projectiles[i][1]) {
        case 0:
          this.projectiles[i][4] += dir * 10;
          break;
        case 1:
          this.projectiles[i][4] += dir * 9;
          break;
        case 2:
          this.projectiles[i][4] += dir << 3;
          break;
        default:
          break;
        }
        int hitTarget = -1;
        int[] box = new int[4];
        switch (this.projectiles[i][1]) {
        case 0:
        case 1:
          box[0] = -15;
          box[1] = 50;
          box[2] = 30;
          box[3] = 5;
          break;
        case 2:
          box[0] = -7;
          box[1] = 50;
          box[2] = 14;
          box[3] = 6;
          break;
        default:
          break;
        }
        int px = this.projectiles[i][4] + box[0];
        int py = this.projectiles[i][5] + box[1];
        int pw = box[2];
        int ph = box[3];
        if (this.projectiles[i][2] == 0) {
          for (int k = 2; k < this.units.length; k++) {
            if (this.units[k][3] == 3 && this.units[k][4] != 3) {
              fillHitBox(box, this.soldierTypeB);
              if (rectOverlap(px, py, pw, ph, this.units[k][0] + box[0],
                  this.units[k][1] + box[1], box[2], box[3])) {
                hitTarget = k;
                break;
              }
            }
          }
        } else {
          for (int k = 2; k < this.units.length; k++) {
            if (this.units[k][3] == 2 && this.units[k][4] != 3) {
              fillHitBox(box, this.soldierTypeA);
              if (rectOverlap(px, py, pw, ph, this.units[k][0] + box[0],
                  this.units[k][1] + box[1], box[2], box[3])) {
                hitTarget = k;
                break;
              }
            }
          }
        }
        // A hit frees the slot and costs 20, 15 or 10 hp by kind, and a soldier falls at 0 or
        // below; a miss frees the slot once x is 20 or less or 700 or more. Example: kind 0 arrows
        // fell a 70 hp soldier with the fourth hit.
        if (hitTarget != -1) {
          this.projectiles[i][0] = 1;
          int hp = this.units[hitTarget][2];
          int damage = 0;
          switch (this.projectiles[i][1]) {
          case 0:
            damage = 20;
            break;
          case 1:
            damage = 15;
            break;
          case 2:
            damage = 10;
            break;
          default:
            break;
          }
          this.units[hitTarget][2] = hp - damage;
          if (this.units[hitTarget][3] == 0 || this.units[hitTarget][3] == 1) {
            if (this.units[hitTarget][2] < 10) {
              setUnitState(3, hitTarget);
            }
          } else if (this.units[hitTarget][2] <= 0) {
            setUnitState(3, hitTarget);
          }
        } else if (this.projectiles[i][4] <= 20 || this.projectiles[i][4] >= 700) {
          this.projectiles[i][0] = 1;
        }
      }
    }
  }

  /**
   * Reads getTroopCount again, so these counts must match the ones buildUnits used. Types 1, 5 and 6
   * take the ranged branch; the rest take the melee branch. order is the side's order: 1 hold,
   * 2 advance, 3 retreat.
   */
  public final void updateSoldiers() {
    int countA = GeneralCatalog
        .getTroopCount(this.playerIdA);
    int countB = GeneralCatalog
        .getTroopCount(this.playerIdB);
    // Steps every soldier row, skipping fallen ones; troop types 1, 5 and 6 take the ranged branch
    // further down.
    for (int i = 2; i < countA + 2 + countB; i++) {
      if (this.units[i][4] == 3) {
        continue;
      }
      int level;
      if ((level = this.units[i][3] == 2 ? this.soldierTypeA : this.soldierTypeB) != 1 && level != 5 && level != 6) {
        // 近战兵种
        int[] unit;
        int targetIndex = (unit = this.units[i])[8];
        int state = unit[7];
        int side = unit[3];
        int order = -1;
        int soldierType = -1;
        if (side == 2) {
          soldierType = this.soldierTypeA;
          order = this.actionStateB;
        }
        if (side == 3) {
          soldierType = this.soldierTypeB;
          order = this.actionStateD;
        }
        switch (unit[4]) {
        // Standing: with a real target, attack once aligned; without one, ask findTarget and, for
        // a real index, point both rows at each other. A standing melee soldier does not move.
        case 0: {
          if (targetIndex >= 0 && targetIndex < this.units.length) {
            if (areAligned(i, targetIndex)) {
              setUnitState(2, i);
            }
            continue;
          }
          int found;
          if ((found = findTarget(i)) >= 0
              && found < this.units.length) {
            unit[8] = found;
            this.units[found][8] = i;
            continue;
          }
          unit[8] = found;
          continue;
        }
        // Advancing order: aligned with the target, step back once and attack; on the target's
        // exact row with a clear line, approach; otherwise chase. A waiting target means pacing
        // near it while searching again; no target means a step forward and a new search, starting
        // the pacing countdown at 5 if only a waiting target turns up. Retreat order: player
        // soldiers walk left and enemy soldiers right, undoing blocked steps.
        case 1:
          if (order == 2) {
            if (targetIndex >= 0 && targetIndex < this.units.length) {
              if (areAligned(i, targetIndex)) {
                stepBack(i, false);
                setUnitState(2, i);
              } else if (unit[1] == this.units[targetIndex][1]
                  && !isBlocked(i)) {
                approachTarget(i, false);
              } else {
                chaseUnit(i);
              }
            } else if (targetIndex >= 30) {
              hoverNear(i, targetIndex - 30);
              int found;
              if ((found = findTarget(i)) >= 0
                  && found < this.units.length) {
                unit[8] = found;
                this.units[found][8] = i;
              }
            } else if (targetIndex == -1) {
              stepForward(i, true);
              int found;
              if ((found = findTarget(i)) >= 0
                  && found < this.units.length) {
                unit[8] = found;
                this.units[found][8] = i;
              } else {
                unit[8] = found;
                unit[9] = 5;
              }
            }
          } else if (order == 3) {
            if (side == 2) {
              if (moveUnit(i, 2, true)) {
                moveUnit(i, 3, false);
              }
            } else if (side == 3) {
              if (moveUnit(i, 3, true)) {
                moveUnit(i, 2, false);
              }
            }
          }
          break;
        // Only states 1 and 2 reach the frame checks below; state 0 and any other state go
        // straight to the next row.
        case 2:
          break;
        default:
          continue;
        }
        // 移动与攻击状态下都按动画帧判断出手与收招
        if (targetIndex >= 0 && targetIndex <= this.units.length) {
          // On frame attackFramesOf - 1 the attack ends if the pair is no longer aligned; on frame
          // strikeFrameOf the blow lands. Damage for types 0 to 6 is 8, 2, 4, 3, 3, 2, 2. Generals
          // fall under 10 and soldiers at 0 or below; the attacker then drops the target and goes
          // back to its order.
          if (state == attackFramesOf(soldierType) - 1) {
            if (!areAligned(i, targetIndex)) {
              if (order == 1) {
                setUnitState(0, i);
              } else if (order == 2) {
                setUnitState(1, i);
              }
            }
          } else if (state == strikeFrameOf(soldierType)) {
            int damageAmount = -1;
            switch (soldierType) {
            case 0:
              damageAmount = 8;
              break;
            case 1:
              damageAmount = 2;
              break;
            case 2:
              damageAmount = 4;
              break;
            case 3:
              damageAmount = 3;
              break;
            case 4:
              damageAmount = 3;
              break;
            case 5:
              damageAmount = 2;
              break;
            case 6:
              damageAmount = 2;
              break;
            default:
              break;
            }
            // Example: type 0 takes 8 per blow, so a soldier at 70 hp falls to the ninth blow.
            this.units[targetIndex][2] -= damageAmount;
            if ((targetIndex == 0 || targetIndex == 1 ? this.units[targetIndex][2] < 10
                : this.units[targetIndex][2] <= 0)) {
              setUnitState(3, targetIndex);
              unit[8] = -1;
              if (order == 1) {
                setUnitState(0, i);
              } else if (order == 2) {
                setUnitState(1, i);
              }
            }
          }
        } else if (order == 1) {
          setUnitState(0, i);
        } else if (order == 2) {
          setUnitState(1, i);
        }
        continue;
      }
      // 远程兵种
      int[] unit;
      int targetIndex = (unit = this.units[i])[8];
      int state = unit[7];
      int side = unit[3];
      int order = -1;
      int soldierType = -1;
      if (side == 2) {
        soldierType = this.soldierTypeA;
        order = this.actionStateB;
      }
      if (side == 3) {
        soldierType = this.soldierTypeB;
        order = this.actionStateD;
      }
      switch (unit[4]) {
      // Standing archer: shoots forward when the forward line holds an enemy soldier or nothing at
      // all, and turns round to shoot when the rear line's scan reports an enemy; otherwise it
      // keeps waiting.
      case 0: {
        int facing;
        if ((facing = scanFiringLine(i, 0)) == 1
            || facing == -1) {
          setUnitState(2, i);
        } else if (scanFiringLine(i, 1) == 1) {
          unit[6] = unit[6] == 0 ? 1 : 0;
          setUnitState(2, i);
        }
        break;
      }
      // Advancing archer: a fallen target is dropped. On the target's row with a clear line it
      // approaches, then shoots at once if aligned (after stepping back) or when its column 9
      // countdown reaches 0; off the row it chases. Waiting and missing targets are handled as for
      // melee, and the retreat order walks away from the enemy side.
      case 1:
        if (order == 2) {
          if (targetIndex >= 0 && targetIndex < this.units.length) {
            if (this.units[targetIndex][4] == 3) {
              unit[8] = -1;
            } else if (unit[1] == this.units[targetIndex][1]
                && !isBlocked(i)) {
              approachTarget(i, false);
              if (areAligned(i, targetIndex)) {
                stepBack(i, false);
                setUnitState(2, i);
              } else {
                unit[9]--;
                if (unit[9] <= 0) {
                  setUnitState(2, i);
                }
              }
            } else {
              chaseUnit(i);
            }
          } else if (targetIndex >= 30) {
            hoverNear(i, targetIndex - 30);
            int found;
            if ((found = findTarget(i)) >= 0
                && found < this.units.length) {
              unit[8] = found;
              this.units[found][8] = i;
            }
          } else if (targetIndex == -1) {
            stepForward(i, true);
            int found;
            if ((found = findTarget(i)) >= 0
                && found < this.units.length) {
              unit[8] = found;
              this.units[found][8] = i;
            } else {
              unit[8] = found;
              unit[9] = 5;
            }
          }
        } else if (order == 3) {
          if (side == 2 && moveUnit(i, 2, true)) {
            moveUnit(i, 3, false);
          }
          if (side == 3 && moveUnit(i, 3, true)) {
            moveUnit(i, 2, false);
          }
        }
        break;
      case 2:
        // Same frame rule as melee: the attack ends on attackFramesOf - 1 and the shot fires on
        // strikeFrameOf. An advancing archer goes back to moving with countdown 5.
        if (state == attackFramesOf(soldierType) - 1) {
          if (order == 1) {
            setUnitState(0, i);
          }
          if (order == 2) {
            setUnitState(1, i);
            unit[9] = 5;
          }
        } else if (state == strikeFrameOf(soldierType)) {
          // team 0 for player soldiers and 1 for enemy soldiers; troop type 1 fires kind 0, type 6
          // kind 1 and type 5 kind 2.
          int team = side == 2 ? 0 : 1;
          int posX = unit[0];
          int posY = unit[1];
          int kind = -1;
          switch (soldierType) {
          case 1:
            kind = 0;
            break;
          case 5:
            kind = 2;
            break;
          case 6:
            kind = 1;
            break;
          default:
            break;
          }
          int facing = unit[6];
          // 取一个空闲槽位发射飞行道具
          for (int k = 0; k < this.projectiles.length; k++) {
            if (this.projectiles[k][0] == 1) {
              this.projectiles[k][0] = 0;
              this.projectiles[k][1] = (short) kind;
              this.projectiles[k][2] = (short) team;
              this.projectiles[k][3] = (short) facing;
              int[] offset = new int[2];
              // The spawn offset depends on team, not facing: player shots start 70 or 74 px right
              // of the row's x, enemy shots 6, 20 or 28 px left, and 4, 6 or 22 px lower by kind.
              // When all 40 slots are busy no shot is fired.
              switch (kind) {
              case 0:
                if (team == 1) {
                  offset[0] = -6;
                  offset[1] = 4;
                } else {
                  offset[0] = 70;
                  offset[1] = 4;
                }
                break;
              case 1:
                if (team == 1) {
                  offset[0] = -20;
                  offset[1] = 6;
                } else {
                  offset[0] = 70;
                  offset[1] = 6;
                }
                break;
              case 2:
                if (team == 1) {
                  offset[0] = -28;
                  offset[1] = 22;
                } else {
                  offset[0] = 74;
                  offset[1] = 22;
                }
                break;
              default:
                break;
              }
              this.projectiles[k][4] = (short) (posX + offset[0]);
              this.projectiles[k][5] = (short) (posY + offset[1]);
              break;
            }
          }
        }
        break;
      default:
        break;
      }
    }
  }
}
