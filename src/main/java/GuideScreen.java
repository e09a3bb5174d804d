/*
 * Shows a paged help screen of three text sections (game description, controls, background story)
 * drawn over a background image on a 240×320 display. loadStep must be called repeatedly first.
 * Its first stage measures the font, wraps each text to the 200-pixel text width and works out how
 * many pages each section needs. Its second stage loads the background. paint then maps the shared
 * 1-based currentPage onto one section and a page within it, draws that slice of lines, and picks
 * soft-key hint strips by whether the page is first, middle or last; release drops the image and
 * text afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideScreen {
   private Image background;
   // 使用独立的字符串存放不同部分
   private String introText =
           "遊戲說明： 知名PC game經典移植!群雄奮起，決戰天下! 由遠景互動授權、雲帆科技企畫開發製作的手機版《三國群英傳》霸氣登場! 承襲PC版的華麗「百人斬」戰鬥元素，保留「內政」、「軍政」系統，開發、搜索、整備、招募人才，全靠你運籌帷幄!  方天畫戟，青龍偃月刀等20種裝備道具，暢快炫目的武將技能、70餘座城池，可即時操作部隊，享受一般策略遊戲所無法感受的敵陣突入、千軍萬馬魄力滿分的激烈攻防戰! 本遊戲為雲帆科技提供 客服電話：00-0000-0000(週一~週五10:00am~06:00pm，例假日除外) 想獲得更多破解游戏，请手机登陆wap.sample.example。";
   private String controlsText =
           "   操作方式\n左功能鍵--取消/上一步\n右功能鍵--確認/下一步\n確認鍵/數字5--確認\n/下一步\n上/數字2--選擇框向上\n下/數字8--選擇框向下\n左/數字4--選擇框向左\n/上一步\n右/數字6--選擇框向右\n/下一步";
   private String historyText =
           "   背景介紹\n在赤壁之戰後，劉備取得了荊州，並聽從軍師諸葛亮的建議進攻益州。在劉備取得了益州後，三國鼎立的局面正式形成。當時情勢大體是：北方為曹操盤踞，勢力最強；劉備則占據益州與荊州；孫權則控製長江下遊一帶。後來曹操的兒子曹丕與劉備、孫權均稱帝，史學家稱為魏、蜀、吳三國鼎立。";
   private String[] introLines;
   private String[] controlsLines;
   private String[] historyLines;
   /**
    * 1-based page number across all three sections in order: pages 1..introPageCount are the
    * description, the next controlsPageCount pages are the controls, and the rest are the history.
    * paint draws no text for a value outside 1..totalPages, so callers should keep it in that
    * range.
    */
   public int currentPage = 1;

   private int introPageCount;
   private int controlsPageCount;
   private int historyPageCount;

   /**
    * These layout values are set only by the first loadStep stage and stay zero until then.
    */
   private int linesPerPage;
   private int lineSpacing;
   private int lineHeight;
   private int textX;
   private int textY;
   private int textWidth;
   private int textHeight;

   // 总页数
   public int totalPages;

   /**
    * Loading stage for loadStep: 0 means layout not yet computed, 1 means layout done but
    * background not loaded, 2 means fully loaded.
    */
   int loadState = 0;

   public final void paint(Graphics graphics) {
      // 清屏并绘制背景
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(this.background, 0, 0, 0);

      // 设置显示裁剪区域及文字颜色
      graphics.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
      graphics.setColor(16777215);

      // 判断当前页属于哪一部分，并分别处理
      // 第一部分：游戏说明
      if (this.currentPage >= 1 && this.currentPage <= this.introPageCount) {
         // 游戏说明只有一页时
         if (this.introPageCount == 1) {
            // 先绘制游戏说明首行与操作方式首行
            graphics.drawString(this.introLines[0], this.textX, this.textY, 0);
            graphics.drawString(this.controlsLines[0], 20, 90, 0);
            // 再遍历整个数组绘制
            for (int row = 0; row < this.introLines.length; row++) {
               graphics.drawString(
                       this.introLines[row],
                       this.textX,
                       this.textY + row * this.lineHeight,
                       0);
            }
         }
         // 当游戏说明不止一页时，分多页显示
         else if (this.introPageCount > 1) {
            // In the description section the global page is already the section page, so no offset
            // is subtracted.
            int pageIndex = this.currentPage;
            // 非最后一页：显示满整页
            if (pageIndex != this.introPageCount) {
               // A full page starts at index (pageIndex-1)*linesPerPage; with 9 lines per page,
               // page 2 draws indices 9..17.
               for (int row = 0; row < this.linesPerPage; row++) {
                  graphics.drawString(
                          this.introLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            }
            // 最后一页：显示剩余行数
            else {
               // The last page draws only what is left: with 20 lines at 9 per page, page 3 starts
               // at index 18 and draws 20-18 = 2 lines.
               for (int row = 0; row < this.introLines.length - (pageIndex - 1) * this.linesPerPage; row++) {
                  graphics.drawString(
                          this.introLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            }
         }
      }
      // 第二部分：操作方式
      else if (this.currentPage >= this.introPageCount + 1 && this.currentPage <= this.introPageCount + this.controlsPageCount) {
         if (this.controlsPageCount == 1) {
            for (int row = 0; row < this.controlsLines.length; row++) {
               graphics.drawString(
                       this.controlsLines[row],
                       this.textX,
                       this.textY + row * this.lineHeight,
                       0);
            }
         } else if (this.controlsPageCount > 1) {
            // Turns the global page into a page within the controls section; with 3 description
            // pages, global page 4 becomes controls page 1.
            int pageIndex = this.currentPage - this.introPageCount;
            if (pageIndex != this.controlsPageCount) {
               for (int row = 0; row < this.linesPerPage; row++) {
                  graphics.drawString(
                          this.controlsLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            } else {
               for (int row = 0; row < this.controlsLines.length - (pageIndex - 1) * this.linesPerPage; row++) {
                  graphics.drawString(
                          this.controlsLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            }
         }
      }
      // 第三部分：背景介绍
      else if (this.currentPage >= this.introPageCount + this.controlsPageCount + 1 && this.currentPage <= this.introPageCount + this.controlsPageCount + this.historyPageCount) {
         if (this.historyPageCount == 1) {
            for (int row = 0; row < this.historyLines.length; row++) {
               graphics.drawString(
                       this.historyLines[row],
                       this.textX,
                       this.textY + row * this.lineHeight,
                       0);
            }
         } else if (this.historyPageCount > 1) {
            // Subtracts both earlier sections; with 3 description pages and 2 control pages,
            // global page 6 becomes history page 1.
            int pageIndex = this.currentPage - (this.introPageCount + this.controlsPageCount);
            if (pageIndex != this.historyPageCount) {
               for (int row = 0; row < this.linesPerPage; row++) {
                  graphics.drawString(
                          this.historyLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            } else {
               for (int row = 0; row < this.historyLines.length - (pageIndex - 1) * this.linesPerPage; row++) {
                  graphics.drawString(
                          this.historyLines[row + (pageIndex - 1) * this.linesPerPage],
                          this.textX,
                          this.textY + row * this.lineHeight,
                          0);
               }
            }
         }
      }

      // 恢复裁剪区域为全屏
      graphics.setClip(0, 0, 240, 320);

      // 绘制左右软键提示
      Image fontImage = GameUi.getFontImage();
      // The soft-key hints are strips of the shared font image, chosen by a negative y offset
      // inside a 47×11 left clip and a 35×11 right clip. Middle pages use -1 and -12, the first
      // page swaps the left strip to -23, and the last page uses -23 and -1. The page-1 test comes
      // first, so a one-page guide gets the first-page strips.
      if (this.currentPage == 1) {
         graphics.setClip(2, 307, 47, 11);
         graphics.drawImage(fontImage, 2, -23, 0);
         graphics.setClip(205, 307, 35, 11);
         graphics.drawImage(fontImage, 205, -12, 0);
      } else if (this.currentPage > 1 && this.currentPage < this.totalPages) {
         graphics.setClip(2, 307, 47, 11);
         graphics.drawImage(fontImage, 2, -1, 0);
         graphics.setClip(205, 307, 35, 11);
         graphics.drawImage(fontImage, 205, -12, 0);
      } else {
         graphics.setClip(2, 307, 47, 11);
         graphics.drawImage(fontImage, 2, -23, 0);
         graphics.setClip(205, 307, 35, 11);
         graphics.drawImage(fontImage, 205, -1, 0);
      }

      // 恢复整个屏幕裁剪区域
      graphics.setClip(0, 0, 240, 320);
   }

   final void loadStep() {
      try {
         // Each call runs at most one stage and advances loadState, so the caller keeps calling
         // until it reaches 2. If a stage throws, the exception is printed and loadState is not
         // advanced, so the next call retries that stage.
         switch (this.loadState) {
            case 0:
               // 显示区域及间距等设置
               this.textX = 20;
               this.textY = 100;
               this.textWidth = 200;
               this.textHeight = 200;
               this.lineSpacing = 5;
               // Vertical advance per line used by paint: font height plus 5 pixels of spacing.
               this.lineHeight = GlyphTable.font.getHeight() + this.lineSpacing;

               // 使用自动换行函数分别解析三个字符串
               this.introLines = GameUi.wrapText(this.introText, GlyphTable.font, this.textWidth);
               // All three sections are wrapped to the same 200-pixel width, and paint indexes
               // these arrays directly, so this stage must finish before the first paint.
               this.controlsLines = GameUi.wrapText(this.controlsText, GlyphTable.font, this.textWidth);
               this.historyLines = GameUi.wrapText(this.historyText, GlyphTable.font, this.textWidth);

               // 每页最多显示的行数
               this.linesPerPage = (this.textHeight + this.lineSpacing)
                       / (GlyphTable.font.getHeight() + this.lineSpacing);

               // 分别计算每部分的页数
               this.introPageCount = (this.introLines.length % this.linesPerPage == 0)
                       ? (this.introLines.length / this.linesPerPage)
                       : (this.introLines.length / this.linesPerPage + 1);

               // A ceiling division like the description count above: 20 lines at 9 per page gives
               // 20/9+1 = 3 pages, while 18 lines gives exactly 2. Lines per page comes from n
               // lines needing n*fontHeight + (n-1)*5 ≤ 200 pixels, so a 16-pixel font gives
               // (200+5)/21 = 9. An empty section gets 0 pages and is never shown.
               this.controlsPageCount = (this.controlsLines.length % this.linesPerPage == 0)
                       ? (this.controlsLines.length / this.linesPerPage)
                       : (this.controlsLines.length / this.linesPerPage + 1);

               this.historyPageCount = (this.historyLines.length % this.linesPerPage == 0)
                       ? (this.historyLines.length / this.linesPerPage)
                       : (this.historyLines.length / this.linesPerPage + 1);

               // 总页数为各部分页数之和
               this.totalPages = this.introPageCount + this.controlsPageCount + this.historyPageCount;

               // Reached only when every computation above succeeded; an exception skips it, so
               // the whole layout stage runs again on the next call.
               this.loadState = 1;
               break;
            case 1:
               // Loaded in its own stage; paint draws this image as its backdrop, so loadStep
               // should reach stage 2 before the first paint.
               this.background = Image.createImage("/Guide_bg.png");
               this.loadState = 2;
               return;
            default:
               return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops the background, texts and wrapped lines and asks the VM to collect them. paint reads
    * the line arrays, so this belongs after the screen is no longer shown.
    */
   public final void release() {
      this.background = null;
      this.introText = null;
      this.controlsText = null;
      this.historyText = null;
      this.introLines = null;
      this.controlsLines = null;
      this.historyLines = null;
      Runtime.getRuntime().gc();
   }
}
