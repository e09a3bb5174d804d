/*
 * Shows the end-of-game screen. The constructor picks three text lines and a background image by
 * whether the game was won. Each draw call paints them, then masks part of the screen in black by
 * an amount that shrinks as the frame counter grows. A caller keeps calling draw until isFinished
 * reports true and then calls dispose, which drops the image and the lines.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingScreen {
   private int frame;
   private boolean success;
   private String[] lines = null;
   private Image background = null;

   public EndingScreen(boolean success) {
      this.success = success;
      this.frame = 0;
      // Years of campaign count from 219, so GameScreen.year 230 gives 11.
      int years = GameScreen.year - 219;
      int faction = SelectScene.selectedFaction;
      // Faction ids other than 1 to 3 give null, which StringBuffer appends as the text "null".
      String leaderName = getLeaderName(faction);
      if (success) {
         this.lines = new String[3];
         this.lines[0] = new StringBuffer().append("經過").append(years).append("年的征戰,").toString();
         this.lines[1] = new StringBuffer().append(leaderName).append("終於在西元").toString();
         this.lines[2] = new StringBuffer().append(GameScreen.year).append("統一中國!").toString();
      } else {
         this.lines = new String[3];
         this.lines[0] = new StringBuffer().append(leaderName).append(": 真遺憾,").toString();
         this.lines[1] = "統一中國的夢想";
         this.lines[2] = "無法實現了...";
      }

      // If loading fails, the stack trace is printed and background stays null.
      try {
         if (success) {
            this.background = Image.createImage("/Success_bg.png");
         } else {
            this.background = Image.createImage("/Fail_bg.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void dispose() {
      this.background = null;
      this.lines = null;
      Runtime.getRuntime().gc();
   }

   public final void draw(Graphics graphics) {
      graphics.setColor(2236962);
      graphics.fillRect(0, 0, 240, 320);
      // The image is centred on 120,160.
      graphics.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      graphics.setColor(16777215);

      // Lines sit 20 pixels apart, at y 130, 150 and 170.
      for(int line = 0; line < 3; ++line) {
         graphics.drawString(this.lines[line], 50, 130 + line * 20, 0);
      }

      graphics.setColor(0);
      byte step;
      if (this.success) {
         step = 4;
         // Two black bars open from the middle. At frame 10 the top bar covers y 0 to 140 and the
         // lower one starts at 180.
         if (this.frame << 2 <= 320) {
            graphics.fillRect(0, 0, 240, 160 - this.frame * step / 2);
            graphics.fillRect(0, 160 + this.frame * step / 2, 240, 160);
         }
      } else {
         step = 4;
         if (this.frame << 2 <= 320) {
            // One bar shrinks toward the centre from both edges. At frame 10 it spans y 20 to 300.
            graphics.fillRect(0, this.frame * step / 2, 240, 320 - this.frame * step);
         }
      }

      ++this.frame;
   }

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

   public final boolean isFinished() {
      // Only an exact count of 30 gives true, and each draw call adds one to the count.
      return this.frame == 30;
   }
}
