/*
 * Static drawing helpers and an image cache for a 240x320 screen. Load methods fill the static
 * Image fields from resources, and the clear and unload methods null them, so a load must come
 * before any draw that uses those images. Most draw methods narrow the clip to show one cell of a
 * strip image, then restore the full-screen clip. Two text effects keep their state in static
 * fields: a scrolling marquee, set by setMarqueeText and drawn each frame by drawMarqueeText, and
 * a typewriter reveal, set by setTypewriterText and advanced by drawTypewriterText until
 * isTextFinished is true.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUi {
    /**
     * Per-instance state for drawBlink: while blinking is true, blinkCount rises by one on each
     * call.
     */
    public boolean blinking;
    public int blinkCount;

    private static Image[] arrowImages = new Image[4];
    private static Random random;
    /**
     * Index of the arrow image drawn last; it is advanced before each draw, so the first call
     * shows index 1.
     */
    private static int arrowFrame = 0;

    private static Image frameLeftUp;
    private static Image frameLeftDown;
    private static Image frameRightUp;
    private static Image frameRightDown;
    private static Image frameUp;
    private static Image frameDown;
    private static Image frameLeft;
    private static Image frameRight;

    public static Image bgColor;
    private static Image baseImage;
    public static Image liuBei;
    public static Image sunQuan;
    public static Image caoCao;
    public static Image number;
    private static Image fontImage;
    public static Image liuBeiName;
    public static Image sunQuanName;
    public static Image caoCaoName;
    private static Image pmAni;
    public static Image expArrow;

    public static Image map1Tile1;
    public static Image map1Tile2;
    public static Image map1Tile3;
    public static Image map1Tile4;

    public static Image map2Tile1;
    public static Image map2Tile2;
    public static Image map2Tile3;
    public static Image map2Tile4;

    /**
     * Frame counter for drawExecutingProgress, kept between 0 and 29.
     */
    private static int animFrame = 0;
    /**
     * State for drawStateBlink: -1 keeps a steady red frame, and 0 starts the red-then-green
     * sequence.
     */
    private static int blinkState = -1;

    /**
     * Marquee geometry set by setMarqueeText: the panel origin, the x of two copies of the text,
     * and the text width plus a 10-pixel gap.
     */
    private static int popupX = 0;
    private static int popupY = 0;
    private static int popupTextX = 0;
    private static int popupTextY = 0;
    private static int popupTextX2 = 0;
    private static int popupTextWidth = 0;

    /**
     * Reused buffer for the current marquee text; comparing against it lets setMarqueeText keep
     * the scroll position when the same text is set again.
     */
    private static StringBuffer marqueeText = null;
    /**
     * Typewriter state: the wrapped lines, the line and character being revealed, and a tick
     * counter compared against charDelay.
     */
    private static String[] wrappedLines = null;
    private static int lineCount = 0;
    private static int charsInLine = 0;
    private static int lineIndex = 0;
    private static int charIndex = 0;
    private static int charDelay = 0;
    private static int charTick = 0;
    private static boolean textFinished = false;

    public static void clearMapImages() {
        map1Tile1 = null;
        map1Tile2 = null;
        map1Tile3 = null;
        map1Tile4 = null;

        map2Tile1 = null;
        map2Tile2 = null;
        map2Tile3 = null;
        map2Tile4 = null;
    }

    /**
     * Loads the image on first use. If loading fails it returns null, and the next call tries
     * again.
     */
    public static Image getBaseImage() {
        if (baseImage == null) {
            try {
                baseImage = Image.createImage("/Base.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return baseImage;
    }

    public static Image getFontImage() {
        if (fontImage == null) {
            try {
                fontImage = Image.createImage("/font/NeiZhengFont.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fontImage;
    }

    /**
     * Drops the cached references, so getBaseImage and getFontImage reload on their next call.
     */
    public static void clearBaseAndFont() {
        baseImage = null;
        fontImage = null;
    }

    /**
     * One try block covers every load, so an exception stops the remaining loads and leaves those
     * fields at their earlier values. The frame border images load only while frameLeftUp is null.
     * unloadCharacterImages never clears them, so drawPanel and drawFramedGrid keep working after
     * an unload.
     */
    public static void loadCharacterImages() {
        try {
            liuBei = Image.createImage("/LiuBei.png");
            sunQuan = Image.createImage("/SunQuan.png");
            caoCao = Image.createImage("/CaoCao.png");

            liuBeiName = Image.createImage("/font/LiuBeiName.png");
            sunQuanName = Image.createImage("/font/SunQuanName.png");
            caoCaoName = Image.createImage("/font/CaoCaoName.png");
            number = Image.createImage("/font/Number.png");
            if (frameLeftUp == null) {
                frameLeftUp = Image.createImage("/frame/frame_leftUp.png");
                frameLeftDown = Image.createImage("/frame/frame_leftDown.png");
                frameRightUp = Image.createImage("/frame/frame_rightUp.png");
                frameRightDown = Image.createImage("/frame/frame_rightDown.png");
                frameUp = Image.createImage("/frame/frame_up.png");
                frameDown = Image.createImage("/frame/frame_down.png");
                frameLeft = Image.createImage("/frame/frame_left.png");
                frameRight = Image.createImage("/frame/frame_right.png");
            }

            bgColor = Image.createImage("/BGColor.png");
            pmAni = Image.createImage("/PMAni.png");
            expArrow = Image.createImage("/expArrow.png");

            for (int i = 0; i < 4; i++) {
                arrowImages[i] = Image.createImage(new StringBuffer().append("/Arrow_").append(i + 1).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the images set by loadCharacterImages, except the frame borders, and requests a
     * garbage collection so their memory can be reclaimed.
     */
    public static void unloadCharacterImages() {
        liuBei = null;
        sunQuan = null;
        caoCao = null;

        liuBeiName = null;
        sunQuanName = null;
        caoCaoName = null;

        number = null;
        bgColor = null;
        pmAni = null;
        expArrow = null;

        for (int i = 0; i < 4; i++) {
            arrowImages[i] = null;
        }

        Runtime.getRuntime().gc();
    }

    public static void loadMap1Images() {
        try {
            map1Tile1 = Image.createImage("/map/Map1-1.png");
            map1Tile2 = Image.createImage("/map/Map1-2.png");
            map1Tile3 = Image.createImage("/map/Map1-3.png");
            map1Tile4 = Image.createImage("/map/Map1-4.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadMap2Images() {
        try {
            map2Tile1 = Image.createImage("/map/Map2-1.png");
            map2Tile2 = Image.createImage("/map/Map2-2.png");
            map2Tile3 = Image.createImage("/map/Map2-3.png");
            map2Tile4 = Image.createImage("/map/Map2-4.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws value right-aligned, with its last digit at x and each earlier digit 6 pixels further
     * left. im is a strip of 5-pixel digit cells; shifting it left by digit*5 under a 5x8 clip
     * shows that digit. For 305, the first loop counts 3 digits and the second stores them lowest
     * first as {5,0,3}, so 5 lands at x, 0 at x-6 and 3 at x-12. Zero shows the strip's first
     * cell, and a negative value draws nothing.
     */
    public static void drawNumber(Graphics g, Image im, int value, int x, int y) {
        if (value == 0) {
            g.setClip(x, y, 5, 8);
            g.drawImage(im, x, y, 0);
            g.setClip(0, 0, 240, 320);
            return;
        }

        int digitCount = 0;
        int divisor = 1;
        while ((value / divisor) > 0) {
            digitCount++;
            divisor *= 10;
        }

        int[] digits = new int[digitCount];
        divisor = 1;
        int idx = 0;
        while ((value / divisor) > 0) {
            digits[idx++] = (value / divisor) % 10;
            divisor *= 10;
        }

        for (int i = 0; i < digitCount; i++) {
            g.setClip(x, y, 5, 8);
            g.drawImage(im, x - digits[i] * 5, y, 0);
            x -= 6;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * The index advances before drawing, so successive calls show arrowImages 1, 2, 3, 0 and
     * repeat; the arrow images must be loaded first.
     */
    public static void drawArrowFrame(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        arrowFrame++;
        if (arrowFrame >= 4) {
            arrowFrame = 0;
        }

        g.drawImage(arrowImages[arrowFrame], x, y, 0);
    }

    /**
     * Two nested one-pixel rectangles give a two-pixel border that extends one pixel outside the
     * given box.
     */
    public static void drawRectFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.drawRect(x, y, width, height);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
    }

    /**
     * Fills a rows by cols block of black 20-pixel cells and borders it. Edge pieces are tiled
     * every 10 pixels, two per cell, and the bottom and right edges sit one pixel inside the
     * block. The corner pieces are offset to cover the joins, and the frame images must be loaded
     * first.
     */
    public static void drawFramedGrid(Graphics g, int x, int y, int rows, int cols) {
        g.setColor(0);
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {
                g.fillRect(x + c * 20, y + r * 20, 20, 20);
            }
        }

        for (int i = 0; i < (cols << 1); i++) {
            g.drawImage(frameUp, x + i * 10, y, 0);
        }

        for (int i = 0; i < (cols << 1); i++) {
            g.drawImage(frameDown, x + i * 10, y + rows * 20 - 1, 0);
        }

        for (int i = 0; i < (rows << 1); i++) {
            g.drawImage(frameLeft, x, y + i * 10, 0);
        }

        for (int i = 0; i < (rows << 1); i++) {
            g.drawImage(frameRight, x + cols * 20 - 1, y + i * 10, 0);
        }

        g.drawImage(frameLeftUp, x - 2, y - 2, 0);
        g.drawImage(frameLeftDown, x - 2, y + 3 + (rows - 1) * 20, 0);
        g.drawImage(frameRightUp, x + (cols - 1) * 20 + 3, y - 2, 0);
        g.drawImage(frameRightDown, x + (cols - 1) * 20 + 3, y + 3 + (rows - 1) * 20, 0);
    }

    /**
     * pmAni holds 25-pixel frames, and the clip at x=50 shows frame animFrame % 4. The method
     * returns 1 on the thirtieth call and restarts the count, otherwise 0, so a caller can wait
     * for 1 before going on.
     */
    public static int drawExecutingProgress(Graphics g, String prefix) {
        drawPanel(g, 10, 100, 3, 11);
        String msg = prefix.concat("執行中...");
        g.setColor(0xffffff);
        g.drawString(msg, 85, 120, 0);
        g.setClip(50, 118, 25, 25);
        g.drawImage(pmAni, 50 - ((animFrame % 4) * 25), 118, 0);
        animFrame++;
        if (animFrame >= 30) {
            animFrame = 0;
            return 1;
        }
        return 0;
    }

    /**
     * Same layout as drawFramedGrid, but filled with a green tone. The bottom and right edges lie
     * on the outer line of the cols*20 by rows*20 area rather than one pixel inside it.
     */
    public static final void drawPanel(Graphics g, int x, int y, int rows, int cols) {
        g.setColor(71, 137, 70);
        g.fillRect(x, y, cols * 20, rows * 20);
        for (int i = 0; i < (cols << 1); i++) {
            g.drawImage(frameUp, x + i * 10, y, 0);
        }

        for (int i = 0; i < (cols << 1); i++) {
            g.drawImage(frameDown, x + i * 10, y + rows * 20, 0);
        }

        for (int i = 0; i < (rows << 1); i++) {
            g.drawImage(frameLeft, x, y + i * 10, 0);
        }

        for (int i = 0; i < (rows << 1); i++) {
            g.drawImage(frameRight, x + cols * 20, y + i * 10, 0);
        }

        g.drawImage(frameLeftUp, x - 2, y - 2, 0);
        g.drawImage(frameLeftDown, x - 2, y + 3 + (rows - 1) * 20, 0);
        g.drawImage(frameRightUp, x + (cols - 1) * 20 + 3, y - 2, 0);
        g.drawImage(frameRightDown, x + (cols - 1) * 20 + 3, y + 3 + (rows - 1) * 20, 0);
    }

    /**
     * setColor keeps only the low 24 bits, so the two colours are red and green. Starting from
     * blinkCount 0 with blinking set: call one gives 1 and draws nothing, call two gives 2 and
     * draws red. Call three gives 3, which ends blinking, sets blinkCount to 7 and draws green.
     * After that every call draws green. The frame height is fixed at 15.
     */
    public final void drawBlink(Graphics g, int x, int y, int width, int height) {
        if (blinking) {
            blinkCount++;
        }
        if ((blinkCount % 2) == 0) {
            drawRectFrame(g, x, y, width, 15, -65536);
        }
        if (blinkCount > 2) {
            blinking = false;
            blinkCount = 7;
            drawRectFrame(g, x, y, width, 15, -16711936);
        }
    }

    /**
     * Returns early if either image is missing. Each label is clipped to a small box in the rows
     * at y 270 and 293. The first image is shifted by x,y to pick its cell, and the second is
     * placed at fixed offsets so a different part of it falls inside each box.
     */
    public static void drawCityLabels(Graphics g, Image im, Image im2, int x, int y) {
        if (im == null || im2 == null) {
            return;
        }

        g.setClip(45, 270, 23, 11);
        g.drawImage(im, 45 - x, 270 - y, 0);
        g.setClip(80, 270, 47, 11);
        g.drawImage(im2, 80, 127, 0);
        g.setClip(150, 270, 47, 11);
        g.drawImage(im2, 150, 105, 0);
        g.setClip(45, 293, 47, 11);
        g.drawImage(im2, 45, 161, 0);
        g.setClip(135, 293, 47, 11);
        g.drawImage(im2, 135, 139, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * drawNumber right-aligns each value at its x position, two per row at y 272 and 294.
     */
    public static void drawCityNumbers(Graphics g, Image image, int value1, int value2, int value3, int value4) {
        drawNumber(g, image, value1, 130, 272);
        drawNumber(g, image, value2, 210, 272);
        drawNumber(g, image, value3, 115, 294);
        drawNumber(g, image, value4, 210, 294);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Uses the same clip-window approach for seven labels. head is shifted up by x to pick its
     * cell, and a non-null alt supplies the last cell in place of normal.
     */
    public static void drawGeneralLabels(Graphics g, Image head, Image normal, Image alt, int x) {
        g.setClip(43, 270, 46, 11);
        g.drawImage(head, 43, 270 - x, 0);
        g.setClip(90, 270, 35, 11);
        g.drawImage(normal, 90, 270, 0);
        g.setClip(133, 270, 35, 11);
        g.drawImage(normal, 133, 259, 0);
        g.setClip(183, 270, 35, 11);
        g.drawImage(normal, 183, 248, 0);
        g.setClip(55, 293, 35, 11);
        g.drawImage(normal, 55, 260, 0);
        g.setClip(110, 293, 35, 11);
        g.drawImage(normal, 110, 249, 0);
        if (alt == null) {
            g.setClip(162, 293, 35, 11);
            g.drawImage(normal, 162, 238, 0);
        } else {
            g.setClip(162, 293, 35, 11);
            g.drawImage(alt, 162, 282, 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Six values, three per row at y 271 and 294, each right-aligned at its x by drawNumber.
     */
    public static void drawGeneralNumbers(Graphics g, Image image, int value1, int value2, int value3, int value4, int value5, int value6) {
        drawNumber(g, image, value1, 120, 271);
        drawNumber(g, image, value2, 170, 271);
        drawNumber(g, image, value3, 220, 271);
        drawNumber(g, image, value4, 93, 294);
        drawNumber(g, image, value5, 145, 294);
        drawNumber(g, image, value6, 223, 294);
        g.setClip(0, 0, 240, 320);
    }

    public static int getBlinkState() {
        return blinkState;
    }

    public static void setBlinkState(int value) {
        blinkState = value;
    }

    /**
     * State -1 draws red and stays at -1; state 0 draws red once and moves to 7; state 7 draws
     * green once and moves to 8. Any other state draws nothing. So setBlinkState(0) gives one red
     * frame, one green frame, then nothing.
     */
    public static void drawStateBlink(Graphics g, int x, int y, int width, int height) {
        switch (blinkState) {
            case -1:
                drawRectFrame(g, x, y, width, 15, 16711680);
                return;
            case 0:
                drawRectFrame(g, x, y, width, 15, 16711680);
                blinkState = 7;
                return;
            case 7:
                drawRectFrame(g, x, y, width, 15, 65280);
                blinkState++;
                break;
        }
    }

    /**
     * Returns a value in the inclusive range between the bounds, which may come in either order.
     * nextInt()>>>1 clears the sign bit, so the remainder runs from 0 to span-1. For example, min
     * 3 and max 5 give span 3, remainders 0..2 and results 3..5. The generator is created on first
     * use.
     */
    public static final int randomInt(int min, int max) {
        if (random == null) {
            random = new Random();
        }

        int value;
        if (min == max) {
            value = min;
        } else if (min < max) {
            value = ((random.nextInt() >>> 1) % (max - min + 1)) + min;
        } else {
            value = ((random.nextInt() >>> 1) % (min - max + 1)) + max;
        }

        return value;
    }

    /**
     * Setting the text already shown returns at once, so the scroll carries on. Otherwise the
     * panel goes at x 10 and the first copy starts 10 pixels inside it. The second copy follows at
     * the text width plus 10, or at 228, just past the 208-pixel window, if that is further right.
     * For text 90 pixels wide, the width is 100 and the copies start at 20 and 228.
     */
    public static final void setMarqueeText(int unused, int y, String text) {
        if (marqueeText == null) {
            marqueeText = new StringBuffer();
        } else if (marqueeText.toString().equals(text)) {
            return;
        } else {
            marqueeText.delete(0, marqueeText.length());
        }

        marqueeText.append(text);
        popupTextWidth = GlyphTable.font.stringWidth(text) + 10;
        popupX = 10;
        popupY = y;
        popupTextX = popupX + 10;
        popupTextY = popupY + 10;
        popupTextX2 = popupTextX + popupTextWidth;
        if (popupTextX2 < popupX + 10 + 208) {
            popupTextX2 = popupX + 10 + 208;
        }
    }

    /**
     * Draws both copies inside the clipped window, then moves each 5 pixels left. A copy that has
     * scrolled fully off the left is placed behind the other copy, or at 228 if that is further
     * right, so the two copies take turns. setMarqueeText must have been called first.
     */
    public static final void drawMarqueeText(Graphics g, Font font) {
        g.setClip(0, 0, 240, 320);
        drawPanel(g, popupX, popupY, 2, 11);
        String message = marqueeText.toString();
        g.setColor(0xffffff);
        g.setFont(font);
        g.setClip(popupX + 7, popupY + 7, 208, 35);
        g.drawString(message, popupTextX, popupTextY, 0);
        g.drawString(message, popupTextX2, popupTextY, 0);
        g.setClip(0, 0, 240, 320);
        if (popupTextX < -popupTextWidth) {
            popupTextX = (popupTextX2 + popupTextWidth > popupX + 10 + 208) ? popupTextX2 + popupTextWidth : popupX + 10 + 208;
        }
        if (popupTextX2 < -popupTextWidth) {
            popupTextX2 = (popupTextX + popupTextWidth > popupX + 10 + 208) ? popupTextX + popupTextWidth : popupX + 10 + 208;
        }
        popupTextX -= 5;
        popupTextX2 -= 5;
    }

    /**
     * Splits text into lines no wider than width pixels. A newline ends a line and is dropped, and
     * a character that would overflow starts the next line. width is raised to at least one sample
     * glyph. The remainder is always added, so non-null text yields at least one line, and empty
     * text yields one empty line. With width 30 and 12-pixel characters, "abcd" becomes "ab" and
     * "cd".
     */
    public static final String[] wrapText(String text, Font font, int width) {
        if (text == null) return null;

        if (width < font.charWidth('哈')) {
            width = font.charWidth('哈');
        }

        int index = 0;
        int currentWidth = 0;

        Vector lines = new Vector();
        while (text.length() > index) {
            char ch = text.charAt(index);
            switch (ch) {
                case '\t': {
                    // expand the tab to eight spaces and re-examine the same position
                    StringBuffer buffer = new StringBuffer(text);
                    buffer.deleteCharAt(index);
                    buffer.insert(index, "        ");
                    text = buffer.toString();
                    break;
                }
                case '\n':
                    lines.addElement(text.substring(0, index));
                    text = text.substring(index + 1);
                    currentWidth = 0;
                    index = 0;
                    break;
                default:
                    if (currentWidth + font.charWidth(ch) > width) {
                        lines.addElement(text.substring(0, index));
                        text = text.substring(index);
                        currentWidth = 0;
                        index = 0;
                    } else {
                        currentWidth += font.charWidth(ch);
                        index++;
                    }
                    break;
            }
        }

        lines.addElement(text);
        String[] wrapped = new String[lines.size()];
        lines.copyInto(wrapped);
        return wrapped;
    }

    /**
     * Draws the image, then covers a 60 by 146 area 3 pixels inside its corner with black.
     */
    public static final void drawImageBox(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, 0);
        g.setColor(0);
        g.fillRect(x + 3, y + 3, 60, 146);
    }

    /**
     * Wraps text to 180 pixels and resets the reveal to the first character of the first line.
     * text must be non-null, since the first wrapped line is read at once. Each character waits
     * delay extra calls before the next appears.
     */
    public static final void setTypewriterText(int delay, int unused, String text) {
        wrappedLines = wrapText(text, GlyphTable.font, 180);
        lineCount = wrappedLines.length;
        charsInLine = wrappedLines[0].length();
        charIndex = 0;
        lineIndex = 0;
        charTick = 0;
        charDelay = delay;
        textFinished = false;
    }

    public static final boolean isTextFinished() {
        return textFinished;
    }

    /**
     * Draws only the current line, revealed through a clip charIndex+1 fixed-width characters wide
     * and centred in a 60-pixel band at y 260. A character is added when charTick exceeds
     * charDelay, so with delay 2 one appears every third call. On the last character of the last
     * line, textFinished becomes true and charIndex stays there.
     */
    public static final void drawTypewriterText(Graphics g, int x, int unused1, int unused2) {
        // Keeps lineIndex within the array before wrappedLines is read below.
        if (lineIndex > lineCount - 1) {
            lineIndex = lineCount - 1;
        }

        g.setColor(0xffffff);
        g.setClip(x, 260, GlyphTable.charWidth * (charIndex + 1), 60);
        g.drawString(wrappedLines[lineIndex], x, 260 + ((60 - GlyphTable.lineHeight) >> 1), 0);
        if (lineIndex >= lineCount - 1 && charIndex >= wrappedLines[lineIndex].length() - 1) {
            textFinished = true;
            charIndex = wrappedLines[lineIndex].length() - 1;
        } else {
            charTick++;
            if (charTick > charDelay) {
                charTick = 0;
                // At the end of a line, the reveal restarts on the next line. An empty line is
                // passed at once.
                if (++charIndex >= charsInLine) {
                    charIndex = 0;
                    charsInLine = wrappedLines[++lineIndex].length();
                }
            }
        }

        g.setClip(0, 0, 240, 320);
    }
}
