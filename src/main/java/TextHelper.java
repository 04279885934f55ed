import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures a line of text in the system font; style is a Font style.
 */
public final class TextHelper {

    /**
     * With the TOP | LEFT anchor, (x, y) is the top-left corner of the text.
     */
    public final void draw(Graphics g, String text, int x, int y, int style) {
        g.setFont(font(style));
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * This uses the same font as draw, so the width matches the drawn text.
     */
    public static int measure(String text, int style) {
        return font(style).stringWidth(text);
    }

    private static Font font(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
    }
}
