/*
 * Draws the startup screens on a 240 by 320 area: three logo images loaded once in the
 * constructor, each drawn centred on a solid white or black fill, then a text prompt with answer
 * labels in the two bottom corners. A load failure is caught and printed, leaving the failed image
 * and any later ones null. releaseImages drops all three references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen {
    private Image firstLogo;
    private Image secondLogo;
    private Image thirdLogo;

    public LogoScreen() {
        try {
            this.firstLogo = Image.createImage("/logo/uj_logo.png");
            this.secondLogo = Image.createImage("/logo/Gemmy_Logo.png");
            this.thirdLogo = Image.createImage("/logo/Showina_Logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawFirstLogo(Graphics g) {
        fillWhite(g);
        // Point 120,160 with HCENTER|VCENTER places the image's centre at the middle of the 240 by
        // 320 area.
        g.drawImage(this.firstLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawSecondLogo(Graphics g) {
        fillBlack(g);
        g.drawImage(this.secondLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawThirdLogo(Graphics g) {
        fillWhite(g);
        g.drawImage(this.thirdLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawSoundPrompt(Graphics g) {
        fillBlack(g);
        g.setColor(0xffffff);
        String s = "是否開啟音效？";
        // Subtraction binds tighter than >>, so x is (240 - width) / 2, which centres the text; a
        // 98-pixel string starts at x 71. MIDP treats anchor 0 as TOP|LEFT.
        g.drawString(s, 240 - GlyphTable.font.stringWidth(s) >> 1, 160, 0);
        g.drawString("是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void releaseImages() {
        firstLogo = null;
        secondLogo = null;
        thirdLogo = null;
    }

    private static void fillWhite(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
    }

    private static void fillBlack(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
    }
}
