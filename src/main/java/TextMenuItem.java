/*
 * A menu row that shows one line of bitmap text. The constructor keeps only the first line that
 * TextWrapper.wrap produces at width 500, so anything wrapped past it is dropped.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMenuItem extends MenuItem {
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int rowHeight = 17;
    private String text;

    /**
     * Never focusable. Its height is always the fixed row height of 17.
     */
    public final boolean isFocusable() {
        return false;
    }

    public TextMenuItem(String text) {
        this.text = TextWrapper.wrap(text, font, 500)[0];
    }

    public final void paintRect(Graphics graphics, int width, int height, int x, int y) {
        BitmapFont.drawText(text, graphics, x, y, 0);
    }

    public final void paintCentered(Graphics graphics, int y) {
        // The text is drawn one row height below the given y.
        BitmapFont.drawWrapped(text, graphics, y + rowHeight, 1);
    }

    public final int getHeight() {
        return rowHeight;
    }

}
