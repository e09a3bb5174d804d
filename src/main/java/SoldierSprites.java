/*
 * Loads animation frames for unit types from PNG resources and draws them, either as stored or
 * mirrored, driven by a frame counter the caller keeps. The constructor loads two unit types
 * through loadUnits, so only those types' arrays are filled; the arrays of every other type stay
 * null. Each draw method reads the frame index from state[7], resets it to 0 when it is outside
 * that animation's range, draws, then advances it. Run and attack cycles wrap around, while death
 * sequences stop on their last frame and return true once done. The Region variants draw the same
 * frame through drawRegion with a mirror transform and their own offsets, and releaseImages drops
 * every reference.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 各兵种的动画帧图片。绘制方法以 state[7] 作为当前帧序号，每次绘制后推进一帧。
 */
public final class SoldierSprites {
	public Image[] daoIdleFrames;// 刀兵站立图片。
	private Image[] daoRunFrames;// 刀兵奔跑图片。
	private Image[] daoAttackFrames;// 刀兵攻击图片。
	private Image[] daoDeathFrames;// 刀兵死亡图片。
	public Image[] archerIdleFrames;// 弓箭手站立图片。
	private Image[] archerRunFrames;// 弓箭手奔跑图片。
	private Image[] archerAttackFrames;// 弓箭手攻击图片。
	private Image[] archerDeathFrames;// 弓箭手死亡图片。
	private Image archerArrow;// 弓箭手和弩兵共用的箭图片。
	public Image[] crossbowIdleFrames;// 弩兵站立图片。
	private Image[] crossbowRunFrames;// 弩兵奔跑图片。
	private Image[] crossbowAttackFrames;// 弩兵攻击图片。
	private Image[] crossbowDeathFrames;// 弩兵死亡图片。

	public Image[] girlIdleFrames;// 女兵站立图片。
	private Image[] girlRunFrames;// 女兵奔跑图片。
	private Image[] girlAttackFrames;// 女兵攻击图片。
	private Image[] girlDeathFrames;// 女兵死亡图片。
	private Image dart;// 女兵的飞镖图片。

	public Image[] spearIdleFrames;// 枪兵站立图片。
	private Image[] spearRunFrames;// 枪兵奔跑图片。
	private Image[] spearAttackFrames;// 枪兵攻击图片。
	private Image[] spearDeathFrames;// 枪兵死亡图片。

	public Image[] vineIdleFrames;// 藤甲兵站立图片。
	private Image[] vineRunFrames;// 藤甲兵奔跑图片。
	private Image[] vineAttackFrames;// 藤甲兵攻击图片。
	private Image[] vineDeathFrames;// 藤甲兵死亡图片。

	public Image[] warriorIdleFrames;// 武兵站立图片。
	private Image[] warriorRunFrames;// 武兵奔跑图片。
	private Image[] warriorAttackFrames;// 武兵攻击图片。
	private Image[] warriorDeathFrames;// 武兵死亡图片。

	/**
	 * Passing the same type twice reloads it and replaces its arrays. A type outside 0–6 loads
	 * nothing, because the switch has no default.
	 */
	public SoldierSprites(int firstUnit, int secondUnit) {
		loadUnits(firstUnit);
		loadUnits(secondUnit);
	}

	// 按兵种编号加载对应的动画帧。
	private void loadUnits(int unitType) {
		// Each case fills the idle, run, attack and death arrays of one type. Cases 1 and 6 also
		// load the shared arrow image, and case 5 loads the dart.
		switch (unitType) {
		// Type 0 loads its two idle frames inline, while every other type uses a loadXxxIdle
		// helper for that step.
		case 0:
			this.daoIdleFrames = new Image[2];
			for (int i = 0; i < 2; i++) {
				// The try sits inside the loop, so a missing file leaves only its own slot null
				// and the later frames still load.
				try {
					this.daoIdleFrames[i] = Image
							.createImage("/DaoBing/DaoBing_ZhanLi_" + i
									+ ".png");
				} catch (IOException e) {
					// The failure is only printed. The slot keeps its default null and the loop
					// goes on to the next index.
					e.printStackTrace();
				}
			}
			loadDaoRun();
			loadDaoAttack();
			loadDaoDeath();
			break;
		case 1:
			loadArcherIdle();
			loadArcherRun();
			loadArcherAttack();
			loadArcherDeath();
			loadArcherArrow();
			break;
		case 2:
			loadSpearIdle();
			loadSpearRun();
			loadSpearAttack();
			loadSpearDeath();
			break;
		case 3:
			loadWarriorIdle();
			loadWarriorRun();
			loadWarriorAttack();
			loadWarriorDeath();
			break;
		case 4:
			loadVineIdle();
			loadVineRun();
			loadVineAttack();
			loadVineDeath();
			break;
		case 5:
			loadGirlIdle();
			loadGirlRun();
			loadGirlAttack();
			loadGirlDeath();
			// If this load fails, dart stays null, the same as when type 5 was never requested.
			try {
				this.dart = Image.createImage("/NvBing/FeiBiao.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			loadCrossbowIdle();
			loadCrossbowRun();
			loadCrossbowAttack();
			loadCrossbowDeath();
			// Type 6 reuses the archer's arrow image, so loading both types 1 and 6 just writes
			// the same field twice.
			loadArcherArrow();
			break;
		}
	}

	/**
	 * The arrow image is frame 4 of the archer attack set on disk, loaded on its own into
	 * archerArrow for drawArrow and drawArrowRegion.
	 */
	private void loadArcherArrow() {
		try {
			this.archerArrow = Image
					.createImage("/GongJianBing/GongJianBing_GongJi_4.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the references of all types, loaded or not, then requests garbage collection. After
	 * this every draw method meets null arrays, so this instance is not drawable again.
	 */
	public final void releaseImages() {
		this.daoIdleFrames = null;
		this.daoRunFrames = null;
		this.daoAttackFrames = null;
		this.daoDeathFrames = null;
		this.archerIdleFrames = null;
		this.archerRunFrames = null;
		this.archerAttackFrames = null;
		this.archerDeathFrames = null;
		this.archerArrow = null;
		this.crossbowIdleFrames = null;
		this.crossbowRunFrames = null;
		this.crossbowAttackFrames = null;
		this.crossbowDeathFrames = null;
		this.archerArrow = null;
		this.girlIdleFrames = null;
		this.girlRunFrames = null;
		this.girlAttackFrames = null;
		this.girlDeathFrames = null;
		this.dart = null;
		this.spearIdleFrames = null;
		this.spearRunFrames = null;
		this.spearAttackFrames = null;
		this.spearDeathFrames = null;
		this.vineIdleFrames = null;
		this.vineRunFrames = null;
		this.vineAttackFrames = null;
		this.vineDeathFrames = null;
		this.warriorIdleFrames = null;
		this.warriorRunFrames = null;
		this.warriorAttackFrames = null;
		this.warriorDeathFrames = null;
		// gc() is only a request, and an image is reclaimed only if nothing else still holds it,
		// such as a caller that kept one of the public idle arrays.
		Runtime.getRuntime().gc();
	}

	private void loadWarriorIdle() {
		this.warriorIdleFrames = new Image[2];
		for (int i = 0; i < 2; i++) {
			try {
				this.warriorIdleFrames[i] = Image
						.createImage("/WuBing/WuBing_ZhanLi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadWarriorRun() {
		this.warriorRunFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.warriorRunFrames[i] = Image.createImage("/WuBing/WuBing_Pao_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadWarriorAttack() {
		this.warriorAttackFrames = new Image[3];
		// Here the try wraps the whole loop and catches any Exception, so the first failing frame
		// ends the loop and leaves that slot and all later ones null. The warrior death loader and
		// all four vine loaders use the same pattern.
		try {
			for (int i = 0; i < 3; i++) {
				this.warriorAttackFrames[i] = Image
						.createImage("/WuBing/WuBing_GongJi_" + i + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadWarriorDeath() {
		this.warriorDeathFrames = new Image[3];
		try {
			for (int i = 0; i < 3; i++) {
				this.warriorDeathFrames[i] = Image
						.createImage("/WuBing/WuBing_SiWang_" + i + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSpearIdle() {
		this.spearIdleFrames = new Image[2];
		for (int i = 0; i < 2; i++) {
			try {
				this.spearIdleFrames[i] = Image
						.createImage("/QiangBing/QiangBing_ZhanLi_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadSpearRun() {
		this.spearRunFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.spearRunFrames[i] = Image.createImage("/QiangBing/QiangBing_Pao_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadSpearAttack() {
		this.spearAttackFrames = new Image[4];
		for (int i = 0; i < 4; i++) {
			try {
				this.spearAttackFrames[i] = Image
						.createImage("/QiangBing/QiangBing_GonJi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadSpearDeath() {
		this.spearDeathFrames = new Image[3];
		for (int i = 0; i < 3; i++) {
			try {
				this.spearDeathFrames[i] = Image
						.createImage("/QiangBing/QiangBing_SiWang_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadGirlIdle() {
		this.girlIdleFrames = new Image[2];
		for (int i = 0; i < 2; i++) {
			try {
				this.girlIdleFrames[i] = Image
						.createImage("/NvBing/NvBing_ZhanLi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadGirlRun() {
		this.girlRunFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.girlRunFrames[i] = Image.createImage("/NvBing/NvBing_Pao_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadGirlAttack() {
		this.girlAttackFrames = new Image[5];
		for (int i = 0; i < 5; i++) {
			try {
				this.girlAttackFrames[i] = Image.createImage("/NvBing/NvBing_GongJi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadGirlDeath() {
		this.girlDeathFrames = new Image[3];
		for (int i = 0; i < 3; i++) {
			try {
				this.girlDeathFrames[i] = Image.createImage("/NvBing/NvBing_SiWang_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadArcherIdle() {
		this.archerIdleFrames = new Image[2];
		for (int i = 0; i < 2; i++) {
			try {
				this.archerIdleFrames[i] = Image
						.createImage("/GongJianBing/GongJianBing_ZhanLi_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadArcherRun() {
		// The archer run has five frames, not six like most types, so drawArcherRun wraps at 5.
		this.archerRunFrames = new Image[5];
		for (int i = 0; i < 5; i++) {
			try {
				this.archerRunFrames[i] = Image
						.createImage("/GongJianBing/GongJianBing_Pao_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadArcherAttack() {
		// Six attack frames are loaded, but the archer attack draw methods index only 0–3. Index 4
		// is the same file that loadArcherArrow reads.
		this.archerAttackFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.archerAttackFrames[i] = Image
						.createImage("/GongJianBing/GongJianBing_GongJi_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadArcherDeath() {
		this.archerDeathFrames = new Image[3];
		for (int i = 0; i < 3; i++) {
			try {
				this.archerDeathFrames[i] = Image
						.createImage("/GongJianBing/GongJianBing_SiWang_" + i
								+ ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadDaoRun() {
		this.daoRunFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.daoRunFrames[i] = Image.createImage("/DaoBing/DaoBing_Pao_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadDaoAttack() {
		// Eight frames, matching the 0–7 counter range and the eight-row offset tables in
		// drawDaoAttack and drawDaoAttackRegion.
		this.daoAttackFrames = new Image[8];
		for (int i = 0; i < 8; i++) {
			try {
				this.daoAttackFrames[i] = Image
						.createImage("/DaoBing/DaoBing_GonJi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadDaoDeath() {
		this.daoDeathFrames = new Image[3];
		for (int i = 0; i < 3; i++) {
			try {
				this.daoDeathFrames[i] = Image.createImage("/DaoBing/DaoBing_SiWang_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadCrossbowIdle() {
		this.crossbowIdleFrames = new Image[2];
		for (int i = 0; i < 2; i++) {
			try {
				this.crossbowIdleFrames[i] = Image
						.createImage("/NuBing/NuBing_ZhanLi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadCrossbowRun() {
		this.crossbowRunFrames = new Image[6];
		for (int i = 0; i < 6; i++) {
			try {
				this.crossbowRunFrames[i] = Image.createImage("/NuBing/NuBing_Pao_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadCrossbowAttack() {
		this.crossbowAttackFrames = new Image[4];
		for (int i = 0; i < 4; i++) {
			try {
				this.crossbowAttackFrames[i] = Image.createImage("/NuBing/NuBing_GongJi_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadCrossbowDeath() {
		this.crossbowDeathFrames = new Image[3];
		for (int i = 0; i < 3; i++) {
			try {
				this.crossbowDeathFrames[i] = Image.createImage("/NuBing/NuBing_SiWang_" + i + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadVineIdle() {
		this.vineIdleFrames = new Image[2];
		// The whole loop is inside one try, so a failure leaves that frame and every later one
		// null.
		try {
			for (int i = 0; i < 2; i++) {
				this.vineIdleFrames[i] = Image
						.createImage("/TengJiaBing/TengJiaBing_ZhanLi_" + i
								+ ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadVineRun() {
		// The vine run has four frames, which is why drawVineRun cycles 0–3.
		this.vineRunFrames = new Image[4];
		try {
			for (int i = 0; i < 4; i++) {
				this.vineRunFrames[i] = Image
						.createImage("/TengJiaBing/TengJiaBing_Pao_" + i
								+ ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadVineAttack() {
		this.vineAttackFrames = new Image[3];
		try {
			for (int i = 0; i < 3; i++) {
				this.vineAttackFrames[i] = Image
						.createImage("/TengJiaBing/TengJiaBing_GongJi_" + i
								+ ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadVineDeath() {
		this.vineDeathFrames = new Image[3];
		try {
			for (int i = 0; i < 3; i++) {
				this.vineDeathFrames[i] = Image
						.createImage("/TengJiaBing/TengJiaBing_SiWang_" + i
								+ ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one vine run frame with its top-left at (x, y-2); anchor 0 is treated as TOP|LEFT. It
	 * then advances the four-step cycle 0,1,2,3,0.
	 */
	public final void drawVineRun(Graphics g, int x,
			int y, int[] state) {
		// state[7] is the one counter for every animation of a unit, so a value left by a longer
		// animation (for example 6 from an archer attack step) is out of range here and restarts
		// this cycle at 0.
		if ((state[7] < 0) || (state[7] > 3))
			state[7] = 0;
		g.drawImage(this.vineRunFrames[state[7]],
				x, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 4)
			state[7] = 0;
	}

	/**
	 * Mirrored form of drawVineRun. drawRegion copies the whole frame with transform 2
	 * (Sprite.TRANS_MIRROR), which flips it horizontally, at the same (x, y-2).
	 */
	public final void drawVineRunRegion(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 3))
			state[7] = 0;
		// Width and height come from the frame being drawn, so the region always covers the full
		// image even if frame sizes differ.
		int width = this.vineRunFrames[state[7]].getWidth();
		int height = this.vineRunFrames[state[7]].getHeight();
		g.drawRegion(this.vineRunFrames[state[7]], 0, 0,
				width, height, 2, x, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 4)
			state[7] = 0;
	}

	/**
	 * The vine attack is a three-frame loop drawn 12 px left of x and 14 px above y.
	 */
	public final void drawVineAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.vineAttackFrames[state[7]],
				x - 12, y - 14, 0);
		state[7] += 1;
		if (state[7] >= 3)
			state[7] = 0;
	}

	/**
	 * The mirrored attack keeps the same (-12, -14) offset as the unmirrored one.
	 */
	public final void drawVineAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.vineAttackFrames[state[7]].getWidth();
		int height = this.vineAttackFrames[state[7]].getHeight();
		g.drawRegion(this.vineAttackFrames[state[7]], 0,
				0, width, height, 2, x - 12, y - 14, 0);
		state[7] += 1;
		if (state[7] >= 3)
			state[7] = 0;
	}

	/**
	 * Plays the death frames once. A counter of 0 draws frame 0, becomes 1 and returns false. A
	 * counter of 1 draws frame 1, becomes 2 and returns true. From then on each call draws frame
	 * 2, the counter becomes 3 and is pinned back to 2, and true is returned again, so the unit
	 * stays on its last frame.
	 */
	public final boolean drawVineDeath(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.vineDeathFrames[state[7]],
				x - 17, y, 0);
		state[7] += 1;
		// The test is >= 2, so true is first returned right after frame 1 is drawn, one call
		// before frame 2 appears.
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The mirrored death uses x unchanged, while drawVineDeath shifts 17 px left.
	 */
	public final boolean drawVineDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.vineDeathFrames[state[7]].getWidth();
		int height = this.vineDeathFrames[state[7]].getHeight();
		g.drawRegion(this.vineDeathFrames[state[7]], 0,
				0, width, height, 2, x, y, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The dao run is a six-frame loop drawn 6 px above y.
	 */
	public final void drawDaoRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		g.drawImage(this.daoRunFrames[state[7]],
				x, y - 6, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	public final void drawDaoRunRegion(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		int width = this.daoRunFrames[state[7]].getWidth();
		int height = this.daoRunFrames[state[7]].getHeight();
		g.drawRegion(this.daoRunFrames[state[7]], 0, 0,
				width, height, 2, x, y - 6, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * The dao attack loops over eight frames, each placed at a base of (x-17, y-28) plus its own
	 * offset.
	 */
	public final void drawDaoAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 7))
			state[7] = 0;
		// Row i is the (dx, dy) for frame i. Counter 0 draws at (x-17+38, y-28+9) = (x+21, y-19),
		// counter 1 at (x-18, y-29), and counters 3–7 at the base itself.
		int[][] offsets = { { 38, 9 }, { -1, -1 }, { 40, 14 }, { 0, 0 },
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		g.drawImage(this.daoAttackFrames[state[7]],
				x - 17 + offsets[state[7]][0], y
				- 28 + offsets[state[7]][1], 0);
		state[7] += 1;
		if (state[7] >= 8)
			state[7] = 0;
	}

	public final void drawDaoAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 7))
			state[7] = 0;
		int width = this.daoAttackFrames[state[7]].getWidth();
		int height = this.daoAttackFrames[state[7]].getHeight();
		// The mirrored table differs from drawDaoAttack's. Counter 0 here lands at (x-17+25,
		// y-28+10) = (x+8, y-18), and counter 2 at (x-16, y-14).
		int[][] offsets = { { 25, 10 }, { 3, 1 }, { 1, 14 }, { 1, 0 },
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		g.drawRegion(this.daoAttackFrames[state[7]], 0,
				0, width, height, 2, x - 17 + offsets[state[7]][0],
				y - 28 + offsets[state[7]][1], 0);
		state[7] += 1;
		if (state[7] >= 8)
			state[7] = 0;
	}

	/**
	 * Same once-through death logic as drawVineDeath, drawn at (x, y-2).
	 */
	public final boolean drawDaoDeath(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.daoDeathFrames[state[7]],
				x, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawDaoDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.daoDeathFrames[state[7]].getWidth();
		int height = this.daoDeathFrames[state[7]].getHeight();
		// The mirrored death frame is drawn 39 px further left than the unmirrored one.
		g.drawRegion(this.daoDeathFrames[state[7]], 0, 0,
				width, height, 2, x - 39, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The archer run is a five-frame loop drawn 7 px above y.
	 */
	public final void drawArcherRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 4))
			state[7] = 0;
		g.drawImage(this.archerRunFrames[state[7]],
				x, y - 7, 0);
		state[7] += 1;
		if (state[7] >= 5)
			state[7] = 0;
	}

	public final void drawArcherRunRegion(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 4))
			state[7] = 0;
		int width = this.archerRunFrames[state[7]].getWidth();
		int height = this.archerRunFrames[state[7]].getHeight();
		g.drawRegion(this.archerRunFrames[state[7]], 0,
				0, width, height, 2, x, y - 7, 0);
		state[7] += 1;
		if (state[7] >= 5)
			state[7] = 0;
	}

	/**
	 * The archer attack runs a 15-step cycle (counter 0–14). Steps 0–3 show attack frames 0–3, and
	 * steps 4–14 hold idle frame 0, so the shooting pose fills 4 of every 15 calls.
	 */
	public final void drawArcherAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		if ((state[7] >= 0) && (state[7] <= 3)) {
			g.drawImage(this.archerAttackFrames[state[7]],
					x + 5, y - 17, 0);
		}
		// This step draws from archerIdleFrames, which case 1 of loadUnits fills alongside the
		// attack frames.
		if (state[7] > 3) {
			g.drawImage(this.archerIdleFrames[0], x + 5,
					y - 17, 0);
		}
		state[7] += 1;
		// The check > 14 is the same bound as >= 15. After step 14 the cycle restarts at attack
		// frame 0.
		if (state[7] > 14)
			state[7] = 0;
	}

	/**
	 * Mirror of drawArcherAttack, with the same 15-step timing and the same (x+5, y-17) position
	 * for both the attack and idle frames.
	 */
	public final void drawArcherAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		int width;
		int height;
		if ((state[7] >= 0) && (state[7] <= 3)) {
			width = this.archerAttackFrames[state[7]].getWidth();
			height = this.archerAttackFrames[state[7]].getHeight();
			g.drawRegion(
					this.archerAttackFrames[state[7]], 0, 0, width, height, 2,
					x + 5, y - 17, 0);
		} else if (state[7] > 3) {
			width = this.archerIdleFrames[0].getWidth();
			height = this.archerIdleFrames[0].getHeight();
			g.drawRegion(this.archerIdleFrames[0], 0, 0, width, height, 2,
					x + 5, y - 17, 0);
		}
		state[7] += 1;
		if (state[7] > 14)
			state[7] = 0;
	}

	/**
	 * Once-through death drawn at (x+3, y). The mirrored version draws at x-13.
	 */
	public final boolean drawArcherDeath(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.archerDeathFrames[state[7]],
				x + 3, y, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawArcherDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.archerDeathFrames[state[7]].getWidth();
		int height = this.archerDeathFrames[state[7]].getHeight();
		g.drawRegion(this.archerDeathFrames[state[7]], 0,
				0, width, height, 2, x - 13, y, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The crossbow run is a six-frame loop drawn 6 px above y.
	 */
	public final void drawCrossbowRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		g.drawImage(this.crossbowRunFrames[state[7]],
				x, y - 6, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	public final void drawCrossbowRunRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		int width = this.crossbowRunFrames[state[7]].getWidth();
		int height = this.crossbowRunFrames[state[7]].getHeight();
		g.drawRegion(this.crossbowRunFrames[state[7]], 0,
				0, width, height, 2, x, y - 6, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * The crossbow attack uses the archer's 15-step timing. Steps 0–3 draw all four crossbow
	 * attack frames, and steps 4–14 draw idle frame 0, all at (x-1, y-11).
	 */
	public final void drawCrossbowAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		if ((state[7] >= 0) && (state[7] <= 3)) {
			g.drawImage(this.crossbowAttackFrames[state[7]],
					x - 1, y - 11, 0);
		} else if (state[7] > 3) {
			g.drawImage(this.crossbowIdleFrames[0], x - 1,
					y - 11, 0);
		}
		state[7] += 1;
		if (state[7] > 14)
			state[7] = 0;
	}

	public final void drawCrossbowAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		int width;
		int height;
		if ((state[7] >= 0) && (state[7] <= 3)) {
			width = this.crossbowAttackFrames[state[7]].getWidth();
			height = this.crossbowAttackFrames[state[7]].getHeight();
			// The mirrored attack and idle frames are drawn 12 px further right than the
			// unmirrored ones, at (x+11, y-11).
			g.drawRegion(this.crossbowAttackFrames[state[7]],
					0, 0, width, height, 2, x + 11, y - 11, 0);
		} else if (state[7] > 3) {
			width = this.crossbowIdleFrames[0].getWidth();
			height = this.crossbowIdleFrames[0].getHeight();
			g.drawRegion(this.crossbowIdleFrames[0], 0, 0, width, height, 2,
					x + 11, y - 11, 0);
		}
		state[7] += 1;
		if (state[7] > 14)
			state[7] = 0;
	}

	/**
	 * Once-through death drawn at (x+8, y-3). The mirrored version draws at (x-41, y-3).
	 */
	public final boolean drawCrossbowDeath(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.crossbowDeathFrames[state[7]],
				x + 8, y - 3, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawCrossbowDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.crossbowDeathFrames[state[7]].getWidth();
		int height = this.crossbowDeathFrames[state[7]].getHeight();
		g.drawRegion(this.crossbowDeathFrames[state[7]],
				0, 0, width, height, 2, x - 41, y - 3, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The warrior run is a six-frame loop drawn 5 px above y.
	 */
	public final void drawWarriorRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		g.drawImage(this.warriorRunFrames[state[7]],
				x, y - 5, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	public final void drawWarriorRunRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		int width = this.warriorRunFrames[state[7]].getWidth();
		int height = this.warriorRunFrames[state[7]].getHeight();
		g.drawRegion(this.warriorRunFrames[state[7]], 0,
				0, width, height, 2, x, y - 5, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * The warrior attack is a three-frame loop drawn at (x-10, y-7).
	 */
	public final void drawWarriorAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.warriorAttackFrames[state[7]],
				x - 10, y - 7, 0);
		state[7] += 1;
		if (state[7] >= 3)
			state[7] = 0;
	}

	public final void drawWarriorAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.warriorAttackFrames[state[7]].getWidth();
		int height = this.warriorAttackFrames[state[7]].getHeight();
		// The mirrored attack drops the -10 x shift used by drawWarriorAttack.
		g.drawRegion(this.warriorAttackFrames[state[7]],
				0, 0, width, height, 2, x, y - 7, 0);
		state[7] += 1;
		if (state[7] >= 3)
			state[7] = 0;
	}

	/**
	 * Once-through death drawn 30 px right of x. The mirrored version draws at x itself.
	 */
	public final boolean drawWarriorDeath(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.warriorDeathFrames[state[7]],
				x + 30, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawWarriorDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.warriorDeathFrames[state[7]].getWidth();
		int height = this.warriorDeathFrames[state[7]].getHeight();
		g.drawRegion(this.warriorDeathFrames[state[7]],
				0, 0, width, height, 2, x, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * Each spear run frame sits at a base of (x-2, y-9) plus its own offset.
	 */
	public final void drawSpearRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		// Counter 0 draws at (x-2+3, y-9-2) = (x+1, y-11), counter 2 at (x-2, y-11), counter 3 at
		// (x, y-9), and counters 1, 4 and 5 at the base.
		int[][] offsets = { { 3, -2 }, { 0, 0 }, { 0, -2 }, { 2, 0 },
				{ 0, 0 }, { 0, 0 } };
		g.drawImage(this.spearRunFrames[state[7]],
				x - 2 + offsets[state[7]][0], y
				- 9 + offsets[state[7]][1], 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * Unlike most mirrored pairs, the spear run mirror uses exactly the same offset table and base
	 * as the unmirrored method.
	 */
	public final void drawSpearRunRegion(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		int[][] offsets = { { 3, -2 }, { 0, 0 }, { 0, -2 }, { 2, 0 },
				{ 0, 0 }, { 0, 0 } };
		int width = this.spearRunFrames[state[7]].getWidth();
		int height = this.spearRunFrames[state[7]].getHeight();
		g.drawRegion(this.spearRunFrames[state[7]], 0, 0,
				width, height, 2, x - 2 + offsets[state[7]][0],
				y - 9 + offsets[state[7]][1], 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * The spear attack is a four-frame loop drawn at (x, y-11).
	 */
	public final void drawSpearAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 3))
			state[7] = 0;
		g.drawImage(this.spearAttackFrames[state[7]],
				x, y - 11, 0);
		state[7] += 1;
		if (state[7] >= 4)
			state[7] = 0;
	}

	public final void drawSpearAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 3))
			state[7] = 0;
		int width = this.spearAttackFrames[state[7]].getWidth();
		int height = this.spearAttackFrames[state[7]].getHeight();
		g.drawRegion(this.spearAttackFrames[state[7]], 0,
				0, width, height, 2, x, y - 11, 0);
		state[7] += 1;
		if (state[7] >= 4)
			state[7] = 0;
	}

	/**
	 * Once-through death drawn 25 px right of x. The mirrored version draws 39 px left of x.
	 */
	public final boolean drawSpearDeath(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.spearDeathFrames[state[7]],
				x + 25, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawSpearDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.spearDeathFrames[state[7]].getWidth();
		int height = this.spearDeathFrames[state[7]].getHeight();
		g.drawRegion(this.spearDeathFrames[state[7]], 0,
				0, width, height, 2, x - 39, y - 2, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * The girl run is a six-frame loop drawn at (x+9, y-17).
	 */
	public final void drawGirlRun(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		g.drawImage(this.girlRunFrames[state[7]],
				x + 9, y - 17, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	public final void drawGirlRunRegion(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 5))
			state[7] = 0;
		int width = this.girlRunFrames[state[7]].getWidth();
		int height = this.girlRunFrames[state[7]].getHeight();
		// The mirrored run is drawn without the +9 x shift.
		g.drawRegion(this.girlRunFrames[state[7]], 0, 0,
				width, height, 2, x, y - 17, 0);
		state[7] += 1;
		if (state[7] >= 6)
			state[7] = 0;
	}

	/**
	 * The girl attack runs a 15-step cycle. Steps 0–4 draw all five attack frames with per-frame
	 * offsets, and steps 5–14 show idle frame 0 at (x+9, y-11).
	 */
	public final void drawGirlAttack(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		if ((state[7] >= 0) && (state[7] <= 4)) {
			// The offsets are added to a base of (x+9, y-9). For example, step 3 draws at (x+9-16,
			// y-9+10) = (x-7, y+1).
			int[][] offsets = { { 0, -2 }, { 0, -7 }, { -4, -2 },
					{ -16, 10 }, { -3, 6 } };
			g.drawImage(this.girlAttackFrames[state[7]],
					x + 9 + offsets[state[7]][0], y
					- 9 + offsets[state[7]][1], 0);
		} else if (state[7] > 4) {
			g.drawImage(this.girlIdleFrames[0], x + 9,
					y - 11, 0);
		}
		state[7] += 1;
		if (state[7] > 14)
			state[7] = 0;
	}

	public final void drawGirlAttackRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 14))
			state[7] = 0;
		int width;
		int height;
		if ((state[7] >= 0) && (state[7] <= 4)) {
			// This table holds the whole x offset with no +9 base. Step 3 lands at (x+15, y+1) and
			// step 0 at (x, y-11), where the mirrored idle frame is also drawn.
			int[][] offsets = { { 0, -2 }, { 13, -7 }, { 14, -2 },
					{ 15, 10 }, { 11, 6 } };
			width = this.girlAttackFrames[state[7]].getWidth();
			height = this.girlAttackFrames[state[7]].getHeight();
			g.drawRegion(this.girlAttackFrames[state[7]],
					0, 0, width, height, 2, x + offsets[state[7]][0],
					y
					+ offsets[state[7]][1] - 9, 0);
		} else if (state[7] > 4) {
			width = this.girlIdleFrames[0].getWidth();
			height = this.girlIdleFrames[0].getHeight();
			g.drawRegion(this.girlIdleFrames[0], 0, 0, width, height, 2,
					x, y - 11, 0);
		}
		state[7] += 1;
		if (state[7] > 14)
			state[7] = 0;
	}

	/**
	 * Once-through death drawn at (x-30, y-3). The mirrored version draws at (x+3, y-3).
	 */
	public final boolean drawGirlDeath(Graphics g, int x,
			int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		g.drawImage(this.girlDeathFrames[state[7]],
				x - 30, y - 3, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	public final boolean drawGirlDeathRegion(Graphics g,
			int x, int y, int[] state) {
		if ((state[7] < 0) || (state[7] > 2))
			state[7] = 0;
		int width = this.girlDeathFrames[state[7]].getWidth();
		int height = this.girlDeathFrames[state[7]].getHeight();
		g.drawRegion(this.girlDeathFrames[state[7]], 0, 0,
				width, height, 2, x + 3, y - 3, 0);
		state[7] += 1;
		if (state[7] >= 2) {
			state[7] = 2;
			return true;
		}
		return false;
	}

	/**
	 * Anchor 3 is HCENTER|VCENTER, so the arrow is centred on (x, y), unlike the frame methods,
	 * which place a top-left corner. archerArrow is loaded only for types 1 and 6.
	 */
	public final void drawArrow(Graphics g, int x,
			int y) {
		g.drawImage(this.archerArrow, x, y, 3);
	}

	/**
	 * Same centring as drawArrow, with the image flipped horizontally by transform 2.
	 */
	public final void drawArrowRegion(Graphics g, int x,
			int y) {
		int width = this.archerArrow.getWidth();
		int height = this.archerArrow.getHeight();
		g.drawRegion(this.archerArrow, 0, 0, width, height, 2, x,
				y, 3);
	}

	/**
	 * Centres the dart on (x, y). The dart is loaded only for type 5.
	 */
	public final void drawDart(Graphics g, int x,
			int y) {
		g.drawImage(this.dart, x, y, 3);
	}

	/**
	 * Horizontally flipped dart, centred on (x, y) like drawDart.
	 */
	public final void drawDartRegion(Graphics g, int x,
			int y) {
		int width = this.dart.getWidth();
		int height = this.dart.getHeight();
		g.drawRegion(this.dart, 0, 0, width, height, 2, x, y,
				3);
	}
}
