/*
 * Runs the main menu: five entries slide in from the left over nine painted frames, after which
 * input is enabled. Then either an arrow marks the chosen entry or, in load mode, a six-slot save
 * list is shown with a highlight drawn by GameUi.drawStateBlink. The constructor marks existing
 * save slots through GameScreen and wraps a hint text. loadImages must be called repeatedly until
 * loadState reaches 4 before paint, since paint uses the images it loads; releaseImages drops
 * images and tables afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   // 菜单项选择索引：1～5
   public int currentItem = 1;

   // 屏幕模式：1=主菜单，2=读档菜单
   public int screenMode = 1;

   // 读档界面中当前选中的存档槽（1～6）
   public int selectedSlot = 1;

   // 动画帧计数
   private int frameCounter = 0;

   // 定义每个菜单项的起始x坐标偏移量（共9帧）
   private int[][] itemOffsets = new int[][]{
           {-100, -51, -23, -2, 17, 17, 17, 17, 17},
           {-100, -100, -51, -25, -11, 17, 17, 17, 17},
           {-100, -100, -100, -51, -29, -9, 17, 17, 17},
           {-100, -100, -100, -100, -51, -25, -3, 17, 17},
           {-100, -100, -100, -100, -100, -51, -23, -5, 17}
   };

   // 菜单项图片和边框图片
   private Image itemImage;
   private Image frameImage;

   // 背景图片
   private Image backgroundImage;

   // 图片加载状态
   public int loadState = 0;

   // 用于提示菜单下显示的文字
   private String hintText =
           "提示內容：\nMore Fun Game!\n更多精彩遊戲，等你下載!只要按下確定就可立即瀏覽喔!";
   String[] hintLines; // 分行后的提示文字
   int dialogFrames = 0;

   // 在构造器中执行存档检测逻辑，并对提示文字进行自动换行（最大宽度160）
   public MenuScreen() {
      checkSaves();
      this.hintLines = GameUi.wrapText(hintText, GlyphTable.font, 160);
   }

   // 逐一检测 1～6 号存档槽，存在存档则设置对应标记
   private static void checkSaves() {
      // Only sets flags for slots that have a save; a flag already set for a slot with no save is
      // not cleared here.
      for (int i = 1; i <= 6; i++) {
         if (GameScreen.hasSaveSlot(i)) {
            GameScreen.setFlag(i);
         }
      }
   }

   // 绘制菜单（或读档界面）
   public final void paint(Graphics graphics) {
      // 绘制背景图
      graphics.drawImage(this.backgroundImage, 0, 0, 0);

      // 绘制5个边框图片（每项起始帧由 itemOffsets 决定）
      for (int i = 0; i < 5; i++) {
         // Each row of itemOffsets is one entry's x position per frame. Entries start at -100
         // off-screen and reach 17 in staggered order (entry 0 at frame 4, entry 4 at frame 8), so
         // at frame 8 all five frames sit at x=17, spaced 21 pixels apart from y=139.
         graphics.drawImage(this.frameImage, this.itemOffsets[i][this.frameCounter], 139 + i * 21, 0);
      }

      // 绘制菜单项文字（裁剪区域绘制）
      for (int i = 0; i < 5; i++) {
         graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 46, 10);
         if (i == 0) {
            graphics.setClip(this.itemOffsets[0][this.frameCounter] + 10, 143, 46, 10);
            // Each entry shows its own strip of itemImage by drawing the image above the clip.
            // Here a clip top of 143 and a draw y of 133 expose image rows 10–19, while entry 1
            // draws at its clip top and shows rows 0–9.
            graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21 - 10, 0);
         } else if (i == 1) {
            graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 46, 10);
            graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 0);
         } else if (i == 4) {
            graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 46, 10);
            // Entry 4 has a clip top of 227 and the image at 178, so rows 49–58 show.
            graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 144 + i * 21 - 50, 0);
         } else if (i == 3) {
            // Entry 3 picks its strip from the sound setting: rows 29–38 (clip 206, draw 177) when
            // soundOn is set, rows 39–48 (draw 167) otherwise.
            if (MainCanvas.soundOn) {
               graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 46, 10);
               graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 144 + i * 21 - i * 10, 0);
            } else {
               graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 143 + i * 21, 46, 10);
               graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 144 + i * 21 - (i + 1) * 10, 0);
            }
         } else {
            // Entry 2 uses a 9-pixel clip starting at 186 with the image at 166, exposing rows
            // 20–28.
            graphics.setClip(this.itemOffsets[i][this.frameCounter] + 10, 144 + i * 21, 46, 9);
            graphics.drawImage(this.itemImage, this.itemOffsets[i][this.frameCounter] + 10, 144 + i * 21 - i * 10, 0);
         }
      }

      // 获取文字图片，用于后续绘制存档槽标签
      Image fontImage = GameUi.getFontImage();

      // 前9帧为入场动画，动画结束后允许按键操作（inputEnabled 为 true）
      this.frameCounter++;
      // frameCounter is held at 8, the last column of itemOffsets, so it never indexes past the
      // table; input is switched on once the animation has reached that frame.
      if (this.frameCounter >= 9) {
         this.frameCounter = 8;
         MainCanvas.inputEnabled = true;
         graphics.setClip(0, 0, 240, 320);

         // 菜单模式：绘制选择箭头框
         if (this.screenMode == 1) {
            // currentItem ranges 1..5, giving y = 144+(currentItem-1)*21. Item 3 is at 186.
            GameUi.drawArrowFrame(graphics, 90, 144 + (this.currentItem - 1) * 21);
         }
         // 读档模式：绘制存档槽
         else if (this.screenMode == 2) {
            graphics.setClip(0, 0, 240, 320);
            GameUi.drawFramedGrid(graphics, 88, 141, 6, 3);

            // 遍历6个存档槽，绘制槽位标签，未设置标记的槽位额外绘制标识
            for (int i = 0; i < 6; i++) {
               graphics.setClip(95, 146 + i * 20, 47, 11);
               // Slot labels are consecutive 11-pixel strips of the font image: clip top 146+20i
               // minus draw y -74+9i gives rows 220+11i, so slot 1 shows rows 220–230 and slot 2
               // shows rows 231–241.
               graphics.drawImage(fontImage, 95, -74 + i * 9, 0);
               if (!GameScreen.isFlagSet(i + 1)) {
                  graphics.setClip(133, 146 + i * 20, 11, 11);
                  // The mark always comes from row 341 of the font image, because the draw y is
                  // the clip top minus 341.
                  graphics.drawImage(fontImage, 133, 146 + i * 20 - 341, 0);
               }
            }
            graphics.setClip(0, 0, 240, 320);
            // The highlight and arrow move 20 pixels per slot from selectedSlot, which is expected
            // to stay within 1..6.
            GameUi.drawStateBlink(graphics, 92, 144 + (this.selectedSlot - 1) * 20, 53, 15);
            GameUi.drawArrowFrame(graphics, 138, 145 + (this.selectedSlot - 1) * 20);
         }
      }
   }

   // 分步加载图片资源，每次调用执行一步
   public final void loadImages() {
      try {
         // Loads one image per call, and stage 2 loads nothing and only advances. A failed load
         // prints its exception and leaves loadState unchanged, so the next call retries it.
         switch (this.loadState) {
            case 0:
               this.itemImage = Image.createImage("/MenuItem.png");
               this.loadState = 1;
               break;
            case 1:
               this.frameImage = Image.createImage("/MenuFrame.png");
               this.loadState = 2;
               break;
            case 2:
               this.loadState = 3;
               break;
            case 3:
               this.backgroundImage = Image.createImage("/Menu_BG.png");
               this.loadState = 4;
               return;
            default:
               return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // 释放资源
   public final void releaseImages() {
      this.itemImage = null;
      this.frameImage = null;
      this.backgroundImage = null;
      // itemOffsets is dropped too, and paint indexes it, so paint must not run after this call.
      this.itemOffsets = null;
      this.hintLines = null;
      this.hintText = null;
      Runtime.getRuntime().gc();
   }
}
