/*
 * Runs an equipment screen where the player picks an owned item from a left list and applies it to
 * a general picked from a right list. loadImages loads one stage per call. Its last stage draws a
 * static back buffer and then drops the source images. paint redraws both lists every frame from
 * ItemCatalog and GeneralCatalog, and it also completes a selection: once the chosen row's blink
 * count reaches 7, it moves the cursor to the other list and clears keySelectLock. handleKey moves
 * the cursor inside the active list. handleSelect starts a selection; on the right list it changes
 * the general's stats and releases the item. Both ignore input while the lock is set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipScreen {

	/**
	 * 0 while the left item list has focus and 1 while the right general list has it; only paint
	 * switches it.
	 */
	private int menuType = 0;
	private GeneralCatalog generals = new GeneralCatalog();
	private ItemCatalog items = new ItemCatalog();
	private GameUi leftUi = new GameUi();
	private GameUi rightUi = new GameUi();
	private Image background, imgFrameDown, imgFrameUp, imgFrameRight, imgFrameLeft,
	imgFrameLeftUp, imgFrameLeftDown, imgFrameRightUp, imgFrameRightDown, bg,
	imgTitle, mapL, mapR, nameB, wuliB, skillB, weaponB, fontItem, nameFont, ImageNumber;
	private Image[] equipImg;
	/**
	 * Filled on the first paint from GeneralCatalog.getFilteredIds and kept afterwards; handleKey
	 * reads its length in mode 1.
	 */
	private String[] generalIds;
	/**
	 * Re-read from ItemCatalog on every paint; handleKey and handleSelect do nothing while it is
	 * null.
	 */
	private String[] ids;
	/**
	 * Top and bottom form the half-open window [top, bottom) of visible entries, at most 8 rows of
	 * 20 pixels, and the index is absolute into ids. Visible row r puts arrowY at 30 + 20r and
	 * leftIconY at 26 + 20r, so row 7 gives 170 and 166.
	 */
	private int leftEntryTop = 0, leftEntryBottom = 8, leftEntryIndex = 0,
	rightEntryIndex = 0, leftIconX = 5, leftIconY = 26, rightIconX = 70, 
	rightIconY = 27, arrowX = 60, arrowY = 30;
	private Image backBuffer;
	private Graphics backGraphics;

	// 開機載入參數
	int loadStep = 0;
	/**
	 * True while the right list has focus; paint then draws the right row's blink highlight.
	 */
	private boolean equipPanelVisible;
	private int rightEntryTop = 0, rightEntryBottom = 8, generalListX = 70, generalListY = 28;

	// 開機載入圖片
	final void loadImages() {
		try {
			// Each call loads one stage and advances loadStep, so loading can be spread over
			// several frames. If a stage throws IOException, loadStep stays put and the same
			// stage runs again on the next call. At 8 or above nothing is done.
			switch (loadStep) {
			case 0:
				bg = Image.createImage("/BGColor.png");
				ImageNumber = Image.createImage("/font/Number.png");
				loadStep = 1;
				break;
			case 1:
				background = Image.createImage("/Base.png");
				loadStep = 2;
				break;
			case 2:
				imgFrameDown = Image.createImage("/frame/frame_down.png");
				imgFrameUp = Image.createImage("/frame/frame_up.png");
				imgFrameRight = Image.createImage("/frame/frame_right.png");
				imgFrameLeft = Image.createImage("/frame/frame_left.png");
				imgFrameLeftUp = Image.createImage("/frame/frame_leftUp.png");
				imgFrameLeftDown = Image.createImage("/frame/frame_leftDown.png");
				imgFrameRightUp = Image.createImage("/frame/frame_rightUp.png");
				imgFrameRightDown = Image.createImage("/frame/frame_rightDown.png");
				loadStep = 3;
				break;
			case 3:
				imgTitle = Image.createImage("/EquipTitle.png");
				mapL = Image.createImage("/SK_Map_Frame_Left.png");
				mapR = Image.createImage("/SK_Map_Frame_Right.png");
				nameB = Image.createImage("/NameButton.png");
				wuliB = Image.createImage("/WuLiButton.png");
				skillB = Image.createImage("/SkillButton.png");
				weaponB = Image.createImage("/WeaponButton.png");
				loadStep = 4;
				break;
			case 4:
				fontItem = Image.createImage("/font/Things_Font.png");
				loadStep = 5;
				break;
			case 5:
				nameFont = Image.createImage("/font/WuJiangNameFont.png");
				loadStep = 6;
				break;
			case 6:
				equipImg = new Image[18];
				for(int i = 0; i<equipImg.length; i++){
					try{
						// A failed image leaves a null slot while the loop goes on, so the other
						// slots still load.
						equipImg[i] = Image.createImage("/equip/equip_"+i+".png");
					}catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				loadStep = 7;
				break;
			case 7:
				// slotCount is decremented only when at least one item is owned at this point.
				if (ItemCatalog.owned.size() != 0) {
					GameScreen.slotCount--;
				}
				// Must come after stages 1 to 3, because it draws every frame and button image
				// loaded there.
				buildBackground();
				GameUi.setMarqueeText(10, 210, "\u4e0a\u4e0b\u9375\u53ca\u6578\u5b572\uff0c8\u9375\u9078\u64c7\uff0c\u4e2d\u9593\u9375\u3001\u53f3\u529f\u80fd\u9375\u3001\u53f3\u9375\u53ca\u6578\u5b575\uff0c6\u78ba\u8a8d\u3002\u5de6\u529f\u80fd\u9375\u8fd4\u56de\u4e3b\u756b\u9762\u3002");
				loadStep = 8;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 結束釋放介面資源
	public final void releaseResources() {
		backBuffer = null;
		generals = null;
		items = null;
		leftUi = null;
		rightUi = null;
		bg = null;
		imgFrameDown = null;
		imgFrameUp = null;
		imgFrameRight = null;
		imgFrameLeft = null;
		imgFrameLeftUp = null;
		imgFrameLeftDown = null;
		imgFrameRightUp = null;
		imgFrameRightDown = null;
		background = null;
		imgTitle = null;
		mapL = null;
		mapR = null;
		nameB = null;
		wuliB = null;
		skillB = null;
		weaponB = null;
		equipImg = null;
		fontItem = null;
		generalIds = null;
		nameFont = null;
	}

	// 按鍵鎖定
	private boolean keySelectLock = false;

	// 主選單按鍵控制
	public final void handleKey(int code) {
		// Code 6 moves the cursor up and code 7 moves it down; other codes change nothing.
		if (ids == null || keySelectLock) {
			return;
		}
		int len = ids.length;
		switch (menuType) {
		case 0:// 左選單
			switch (code) {
			case 6:
				// Moving above the top visible row scrolls the window up by one instead. Scrolling
				// past the first entry wraps to the last one. Example with 12 entries at top 0:
				// top becomes -1, the window resets to [4, 12), arrowY becomes 170 and the index
				// becomes 11.
				arrowY -= 20;
				leftIconY -= 20;
				leftEntryIndex--;
				if (arrowY < 30) {
					arrowY = 30;
					leftIconY = 26;
					leftEntryTop--;
					leftEntryBottom--;
					if (leftEntryTop < 0) {
						if (len < 8) {
							leftEntryTop = 0;
							leftEntryBottom = len;
							arrowY = 30 + (len - 1) * 20;
							leftIconY = 26 + (len - 1) * 20;
						} else {
							leftEntryTop = len - 8;
							leftEntryBottom = len;
							arrowY = 170;
							leftIconY = 166;
						}
						leftEntryIndex = len - 1;
					}
				}

				break;
			case 7:
				arrowY += 20;
				leftIconY += 20;
				leftEntryIndex++;
				// With more than 8 entries, moving past row 7 scrolls the window down, and
				// scrolling past the end wraps to the top. Example with 10 entries and window [2,
				// 10): bottom becomes 11, which exceeds 10, so the window returns to [0, 8) at row
				// 0.
				if(len > 8){
					if (arrowY > 170) {
						arrowY = 170;
						leftIconY = 166;
						leftEntryTop++;
						leftEntryBottom++;
						if (leftEntryBottom > len) {
							leftEntryTop = 0;
							leftEntryBottom = 8;
							arrowY = 30;
							leftIconY = 26;
							leftEntryIndex = 0;
						}
					}
				}else{
					// With 8 or fewer entries the list never scrolls. For 3 entries the last row
					// is at arrowY 70, so moving down gives 90 and the cursor wraps to row 0.
					if (arrowY > 30+(len - 1) * 20){
						arrowY = 30;
						leftIconY = 26;
						leftEntryIndex = 0;
					}
				}
				break;
			}
			break;
		case 1:// 右選單
			// Same movement rules as the left list, with this count and icon rows based at 27
			// instead of 26.
			int count = generalIds.length;
			switch (code) {
			case 6:
				arrowY -= 20;
				rightIconY -= 20;
				rightEntryIndex--;
				if (arrowY < 30) {
					arrowY = 30;
					rightIconY = 27;
					rightEntryTop--;
					rightEntryBottom--;
					if (rightEntryTop < 0) {
						if (count < 8) {
							rightEntryTop = 0;
							rightEntryBottom = count;
							arrowY = 30 + (count - 1) * 20;
							rightIconY = 27 + (count - 1) * 20;
						} else {
							rightEntryTop = count - 8;
							rightEntryBottom = count;
							arrowY = 170;
							rightIconY = 167;
						}
						rightEntryIndex = count - 1;
						break;
					}
				}
				break;
			case 7:
				arrowY += 20;
				rightIconY += 20;
				rightEntryIndex++;
				if (count > 8) {
					if (arrowY > 170) {
						arrowY = 170;
						rightIconY = 167;
						rightEntryTop++;
						rightEntryBottom++;
						if (rightEntryBottom > count) {
							rightEntryTop = 0;
							rightEntryBottom = 8;
							arrowY = 30;
							rightIconY = 27;
							rightEntryIndex = 0;
						}
					}
				} else if (arrowY > 30 + (count - 1) * 20) {
					arrowY = 30;
					rightIconY = 27;
					rightEntryIndex = 0;
				}
				break;
			}

		}
	}

	// 右邊交換邏輯功能執行
	public final void handleSelect() {
		if (ids == null || keySelectLock) {
			return;
		}
		switch (menuType) {
		case 0:// 左選單
			// Only locks input and starts the blink here; paint moves focus to the right list when
			// the blink count reaches 7.
			keySelectLock = true;
			leftUi.blinking = true;
			break;
		case 1:// 右選單
			// Ignores a repeat press while the right row is still blinking.
			if (rightUi.blinking) {
				return;
			}
			rightUi.blinking = true;
			keySelectLock = true;
			int itemdId = Integer.parseInt(ids[leftEntryIndex]);
			int generalId = Integer.parseInt(this.generalIds[rightEntryIndex]);
			//********  兵器特殊功能
			// 武力上升
			switch (itemdId) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				// Warfare plus the item's bonus is capped at 127; for example 120 plus 10 is
				// stored as 127.
				int wuLi = (GeneralCatalog.getWarfare(generalId) + ItemCatalog.getBonus(itemdId));
				if (wuLi > 127) {
					wuLi = 127;
				}
				GeneralCatalog.setWarfare(generalId, String.valueOf(wuLi));
				// Repeated after every release: if the release shrank the owned list and the
				// cursor is not at index 0, the cursor steps back one. When the window's bottom
				// equalled the old size, it shrinks too so it stays inside the list. Example: 5
				// items, cursor 4 and bottom 5 become size 4, cursor 3 and bottom 4.
				int oldSize = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize) {
						leftEntryBottom--;
					}
				}
				break;
			}
			// 速度上升
			switch (itemdId) {
			case 21:
				// Ids 21 to 25 add 12, 10, 8, 6 and 4 in turn to the value read by getPrice,
				// capped at 99.
				int sudu = (GeneralCatalog.getPrice(generalId) + 12);
				if (sudu > 99) {
					sudu = 99;
				}
				GeneralCatalog.setPrice(generalId, String.valueOf(sudu));
				int oldSize = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize) {
						leftEntryBottom--;
					}
				}
				break;
			case 22:
				int sudu2 = (GeneralCatalog.getPrice(generalId) + 10);
				if (sudu2 > 99) {
					sudu2 = 99;
				}
				GeneralCatalog.setPrice(generalId, String.valueOf(sudu2));
				int oldSize3 = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize3 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize3) {
						leftEntryBottom--;
					}
				}
				break;
			case 23:
				int sudu3 = (GeneralCatalog.getPrice(generalId) + 8);
				if (sudu3 > 99) {
					sudu3 = 99;
				}
				GeneralCatalog.setPrice(generalId, String.valueOf(sudu3));
				int oldSize4 = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize4 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize4) {
						leftEntryBottom--;
					}
				}
				break;
			case 24:
				int sudu4 = (GeneralCatalog.getPrice(generalId) + 6);
				if (sudu4 > 99) {
					sudu4 = 99;
				}
				GeneralCatalog.setPrice(generalId, String.valueOf(sudu4));
				int oldSize5 = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize5 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize5) {
						leftEntryBottom--;
					}
				}
				break;
			case 25: 
				int sudu5 = (GeneralCatalog.getPrice(generalId) + 4);
				if (sudu5 > 99) {
					sudu5 = 99;
				}
				GeneralCatalog.setPrice(generalId, String.valueOf(sudu5));
				int oldSize6 = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize6 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize6) {
						leftEntryBottom--;
					}
				}
				break;
			}
			// 智謀上升
			switch (itemdId) {
			case 19:
				// Intellect rises by 25, capped at 100.
				int zhiMou = (GeneralCatalog.getIntellect(generalId) + 25);
				if (zhiMou > 100) {
					zhiMou = 100;
				}
				GeneralCatalog.setIntellect(generalId, String.valueOf(zhiMou));
				int oldSize = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize) {
						leftEntryBottom--;
					}
				}
				break;
			}
			// 政治上升
			switch (itemdId) {
			case 18:
			case 20:
				// Ids 18 and 20 add their catalog bonus and id 2 adds 1; every result is capped at
				// 100.
				int zhengZhi = (GeneralCatalog.getPolitics(generalId) + ItemCatalog.getBonus(itemdId));
				if (zhengZhi > 100) {
					zhengZhi = 100;
				}
				GeneralCatalog.setPolitics(generalId, String.valueOf(zhengZhi));
				int oldSize4 = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize4 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize4) {
						leftEntryBottom--;
					}
				}
				break;
			case 2:
				int zhengZhi2 = (GeneralCatalog.getPolitics(generalId) + 1);
				if (zhengZhi2 > 100) {
					zhengZhi2 = 100;
				}
				GeneralCatalog.setPolitics(generalId, String.valueOf(zhengZhi2));
				int oldSize3 = ItemCatalog.owned.size();
				// For id 2 no release happens here, so the size check below finds no change and
				// leaves the cursor alone.
				if (itemdId != 2) {
					ItemCatalog.release(itemdId);
				}
				if (oldSize3 > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize3) {
						leftEntryBottom--;
					}
				}
				break;
			}
			// 武將技能
			skill: if (getBonus(itemdId) != 0) {
				int oldcmd = GeneralCatalog.getCommand(generalId);
				// Id 2 only raises command by 1, capped at 127, and leaves the skill slot
				// untouched.
				if (itemdId == 2) { 
					int cmd = oldcmd + getBonus(itemdId);
					if (cmd > 127) {
						cmd = 127;
					}
					GeneralCatalog.setCommand(generalId,String.valueOf(cmd));
				} else {
					// The skill slot holds the id of the equipped skill item, or 0 for none. A
					// different equipped skill has its bonus taken off command and is returned
					// through acquire. If that grows the owned list, leftEntryIndex moves forward
					// one.
					int oldBonus = Integer.parseInt(GeneralCatalog.getSkillA(generalId));
					if (oldBonus > 0) {
						if (oldBonus == itemdId) {
							// 已裝備同一技能，不做任何變更
							break skill;
						} else {
							oldcmd -= getBonus(oldBonus);
							int oldSize2 = ItemCatalog.owned.size();
							ItemCatalog.acquire(oldBonus);
							int newSize = ItemCatalog.owned.size();
							if (newSize > oldSize2) {
								leftEntryIndex++;
							}
						}
					}
					if (getBonus(itemdId) != 0) {
						int cmd = oldcmd + getBonus(itemdId);
						// Command is kept within 1 to 127. Example: command 50, an old bonus of 20
						// and a new bonus of 5 give 50 - 20 + 5 = 35.
						if (cmd < 1) {
							cmd = 1;
						}
						if (cmd > 127) {
							cmd = 127;
						}
						GeneralCatalog.setCommand(generalId,String.valueOf(cmd));
						GeneralCatalog.setSkillA(generalId,String.valueOf(itemdId));
					}
				}
				int oldSize = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize) {
						leftEntryBottom--;
					}
				}
			}
			// Ids 27 to 36 are released without changing any stat.
			if (itemdId >= 27 && itemdId <= 36) {
				int oldSize = ItemCatalog.owned.size();
				ItemCatalog.release(itemdId);
				if (oldSize > ItemCatalog.owned.size() && leftEntryIndex > 0) {
					leftEntryIndex--;
					if (leftEntryBottom == oldSize) {
						leftEntryBottom--;
					}
				}
			}
			break;
		}
	}

	//  加入特殊功能
	private int getBonus(int itemdId) {
		// Gives ids 3 to 12 their catalog bonus and id 2 a fixed 1, and gives every other id 0.
		// handleSelect uses the result both as the skill test and as the change to command.
		int bonus = 0;
		switch (itemdId) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			bonus = ItemCatalog.getBonus(itemdId);
			break;
		case 2:
			bonus = 1;
			break;
		}
		return bonus;
	}

	// 各頁圖像繪圖方法
	public final void paint(Graphics g) {
		// backBuffer only exists after loadImages has reached stage 8, so paint must not run
		// before then.
		g.drawImage(backBuffer, 0, 0, 0);// 背景圖像
		// **************取出物品名稱****************
		ids = ItemCatalog.getOwnedIds();
		if (ids != null) {// 畫物品清單 刪除後 無圖像
			// With fewer than 8 items the window ends at the last item.
			if (ids.length < 8) {
				leftEntryBottom = ids.length;
			}
			int leftIconChartY = 27;
			for (int i = leftEntryTop; i < leftEntryBottom; i++) {
				// Maps the item id to a row of the fontItem strip: 26 uses row 38 and ids above 26
				// move back one. Rows are 11 pixels tall, so id 30 becomes 29, giving offset 308.
				// The clip below then shows only that row.
				int itemId = Integer.parseInt(ids[i]);
				if (itemId == 26) {
					itemId = 38;
				} else if (itemId > 26) {
					itemId--;
				}
				int fontPos = (itemId - 1) * 11;
				g.setClip(5, leftIconChartY, 58, 11);
				g.drawImage(fontItem, 5, leftIconChartY - fontPos, 0);
				// 畫下方數值
				int level = ItemCatalog.getLevel(Integer.parseInt(ids[i]));
				// Levels of 1 or less draw no number.
				if (level > 1) {
					GameUi.drawNumber(g, ImageNumber, level, 55, leftIconChartY + 2);
				}
				leftIconChartY += 20;
			}
			g.setClip(0, 0, 240, 320);
			// When the cursor lies past the end of the list, the frame stops here with no info
			// panel, cursor, marquee or right list.
			if (leftEntryIndex >= ids.length) {
				return;
			}
			drawEquipInfo(g, Integer.parseInt(ids[leftEntryIndex]));
			leftUi.drawBlink(g, leftIconX, leftIconY, 14 * 4, 15);
			if (equipPanelVisible) {
				rightUi.drawBlink(g, rightIconX, rightIconY, 12 * 4 + 2, 15);
			}
			GameUi.drawArrowFrame(g, arrowX, arrowY);

			// 移動游標
			if (keySelectLock) {
				switch (menuType) {
				case 0:
					// Requiring arrowX not to be 116 yet makes the hand-over to the right list
					// happen only once per selection.
					if (arrowX != 116 && leftUi.blinkCount == 7) {
						arrowX = 116;
						menuType = 1;
						arrowY = 30;
						rightIconX = 70;
						rightIconY = 27;
						rightEntryTop = 0;
						rightEntryBottom = 8;
						rightEntryIndex = 0;
						equipPanelVisible = true;
						keySelectLock = false;
					}
					break;
				case 1:
					// Returning to the left list resets both windows, both cursors and both blink
					// counts, then clears the lock.
					if (arrowX != 60 && rightUi.blinkCount == 7) {
						arrowX = 60;
						menuType = 0;
						arrowY = 30;
						leftIconX = 5;
						leftIconY = 26;
						leftEntryTop = 0;
						leftEntryBottom = 8;
						leftEntryIndex = 0;
						rightEntryIndex = 0;
						leftUi.blinkCount = 0;
						rightUi.blinkCount = 0;
						equipPanelVisible = false;
						keySelectLock = false;
					}
					break;
				}
			}
			GameUi.drawMarqueeText(g, GlyphTable.font);
		} else {// 物品清單 已空
			// With no items left, the info panel shows entry 26, which drawEquipInfo maps to image
			// 9 through its default case.
			drawEquipInfo(g, 26);
			// 底部跑馬燈
			GameUi.setMarqueeText(10, 210, "左功能鍵返回主畫面。          ");
		}
		GameUi.drawMarqueeText(g, GlyphTable.font);
		// 右清單
		if (generalIds == null) {
			// Fetched only once, so the general list keeps its order and membership for the whole
			// screen.
			generalIds = GeneralCatalog.getFilteredIds();
		}
		if (generalIds.length < 8) {
			rightEntryBottom = generalIds.length;
		}
		generalListY = 28;
		for (int k = rightEntryTop; k < rightEntryBottom; k++) {
			// 畫右邊武將名
			int generalId = Integer.parseInt(generalIds[k]);
			// generalNameFontIndexTable gives each general's y offset in the nameFont strip, using the general
			// id minus 1 as the index.
			int nameCharY = GlyphTable.generalNameFontIndexTable[generalId - 1];
			g.setClip(generalListX, generalListY, 46, 11);
			g.drawImage(nameFont, generalListX, generalListY - nameCharY, 0);
			// 畫武
			int wu = GeneralCatalog.getCommand(generalId);
			GameUi.drawNumber(g, ImageNumber, wu, generalListX + 40 + 21 + 2,generalListY + 2);
			// 畫政
			int zhi = GeneralCatalog.getPolitics(generalId);
			GameUi.drawNumber(g, ImageNumber, zhi, generalListX + 80 + 21 + 2,generalListY + 2);
			// 畫武將技能 1
			String skillA = GeneralCatalog.getSkillA(generalId);
			// A skill of 0 draws nothing. Otherwise the id picks row (skill - 1) of fontItem
			// directly, without the remapping the left list applies.
			int skill = Integer.parseInt(skillA);
			if (skill != 0) {
				int fontPo = (skill - 1) * 11;
				g.setClip(generalListX + 120, generalListY, 58, 11);
				g.drawImage(fontItem, generalListX + 120, generalListY - fontPo, 0);
			}
			generalListY += 20;
		}// for
		g.setClip(0, 0, 240, 320);
	}// paint

	// 繪圖初始化
	private void buildBackground() {
		// Builds a full 240 by 320 off-screen image once, which paint then copies at the start of
		// every frame.
		backBuffer = Image.createImage(240, 320);
		backGraphics = backBuffer.getGraphics();
		backGraphics.drawImage(background, 0, 0, 0);
		// 畫現狀背景圖 *******************************
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 12; x++) {
				backGraphics.drawImage(bg, x * 20, y * 20 + 4, 0);
			}
		}
		// ***************
		backGraphics.drawImage(imgTitle, 0, 0, 0);
		backGraphics.drawImage(mapL, 66, 0, 0);
		backGraphics.drawImage(mapR, 153, 0, 0);

		backGraphics.drawImage(imgFrameUp, 17, 22, 0);
		backGraphics.drawImage(imgFrameUp, 27, 22, 0);
		backGraphics.drawImage(imgFrameUp, 37, 22, 0);
		backGraphics.drawImage(imgFrameDown, 17, 184, 0);
		backGraphics.drawImage(imgFrameDown, 27, 184, 0);
		backGraphics.drawImage(imgFrameDown, 37, 184, 0);

		int leftY = 0;
		// Thirteen 10-pixel side segments cover y 38 to 167 on each side.
		for (int i = 0; i < 13; i++) {
			backGraphics.drawImage(imgFrameLeft, 2, 38 + leftY * 10, 0);
			leftY++;
		}
		int rightY = 0;
		for (int i = 0; i < 13; i++) {
			backGraphics.drawImage(imgFrameRight, 63, 38 + rightY * 10, 0);
			rightY++;
		}
		// 四個角落
		backGraphics.drawImage(imgFrameLeftUp, 0, 20, 0);
		backGraphics.drawImage(imgFrameLeftDown, 0, 168, 0);
		backGraphics.drawImage(imgFrameRightUp, 47, 20, 0);
		backGraphics.drawImage(imgFrameRightDown, 47, 168, 0);
		// 底部單元格
		GameUi.drawFramedGrid(backGraphics, 1,258, 3, 12);
		// 上方四個按鈕
		backGraphics.drawImage(nameB, 75, 10, 0);
		backGraphics.drawImage(wuliB, 115, 10, 0);
		backGraphics.drawImage(skillB, 155, 10, 0);
		backGraphics.drawImage(weaponB, 195, 10, 0);

		// 釋放空間
		backGraphics = null;
		background = null;
		bg = null;
		imgTitle = null;
		mapL = null;
		mapR = null;
		imgFrameUp = imgFrameDown = imgFrameLeft = imgFrameRight = imgFrameLeftUp = imgFrameLeftDown = imgFrameRightUp = imgFrameRightDown = null;
		nameB = wuliB = skillB = weaponB = null;
	}

	/**
	 *  畫左邊清單的 物品功能介紹 
	 */
	private void drawEquipInfo(Graphics graphics, int entryId) {
		int image;
		// Maps an item id to a slot of equipImg, which has 18 slots from 0 to 17; any unlisted id,
		// including 26, uses slot 9.
		switch (entryId) {
		case 1:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
			image = 1;
			break;
		case 2:
			image = 17;
			break;
		case 3:
		case 5:
			image = 3;
			break;
		case 4:
			image = 10;
			break;
		case 6:
			image = 0;
			break;
		case 7:
			image = 11;
			break;
		case 8:
			image = 14;
			break;
		case 9:
			image = 13;
			break;
		case 10:
			image = 8;
			break;
		case 11:
			image = 12;
			break;
		case 12:
			image = 4;
			break;
		case 21:
			image = 16;
			break;
		case 22:
			image = 7;
			break;
		case 23:
			image = 6;
			break;
		case 24:
			image = 15;
			break;
		case 25:
			image = 2;
			break;
		default:
			image = 9;
			break;
		}
		// 畫出 左下區 方片圖 素材物品用到
		graphics.drawImage(equipImg[image], 4,264,0);
		// 畫出 左下區 文字敍述
		String title = ItemCatalog.getName(entryId);
		String detail = ItemCatalog.getDescription(entryId);
		graphics.setColor(0xffffff);
		graphics.drawString(title, 50, 265, 0);
		graphics.drawString(detail, 50, 290,0);
	}
}
