/*
 * Draws text with three bitmap fonts, sizes 0, 1 and 2. Each font is read from a resource into an
 * image array plus a 256-entry table that maps a character code to a glyph index, and load must
 * run before glyphs can be measured or drawn. textWidth adds up the same advances drawGlyph
 * returns, so drawCentered and drawWrapped can place text that drawText paints left to right.
 * drawTextReversed paints right-aligned, ending at x.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private static Image[] smallGlyphs;
    private static Image[] mediumGlyphs;
    private static Image[] largeGlyphs;
    private static byte[] smallCodes;
    private static byte[] mediumCodes;
    private static byte[] largeCodes;
    // true while the glyph files still have to be read
    private static boolean glyphsPending;

    static {
        smallGlyphs = new Image[140];
        mediumGlyphs = new Image[81];
        largeGlyphs = new Image[70];
        smallCodes = new byte[256];
        mediumCodes = new byte[256];
        largeCodes = new byte[256];
        glyphsPending = true;
    }

    /**
     * glyphsPending makes repeat calls do nothing.
     */
    public static void load() {
        if (glyphsPending) {
            glyphsPending = false;
            loadGlyphs("/fp.dat", smallCodes, smallGlyphs, 0);
            loadGlyphs("/ft.dat", mediumCodes, mediumGlyphs, 0);
            loadGlyphs("/fbig.dat", largeCodes, largeGlyphs, 0);
            System.gc();
        }
    }

    public static String toUpperCase(String input) {
        for (int idx = 0; idx < input.length(); idx++) {
            if ((input.charAt(idx) > '`' && input.charAt(idx) < '{') || input.charAt(idx) > '\u00df') {
                input = input.replace(input.charAt(idx), (char) (input.charAt(idx) - 32));
            }
        }
        return input;
    }

    // File layout: glyph count, then 5-byte entries (character code, little-endian image offset)
    private static void loadGlyphs(String path, byte[] codeMap, Image[] glyphs, int offset) {
        InputStream stream = new Object().getClass().getResourceAsStream(path);
        byte[] data = new byte[0];
        try {
            // available() is taken as the full file length.
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first byte is the glyph count. The entry for glyph idx keeps its character code at
        // byte 1 + 5*idx, followed by a four-byte offset.
        int count = data[0] & 0xFF;
        for (int idx = 0; idx < count; idx++) {
            int off = 2 + 5 * idx;
            int startOffset = ((data[3 + off] & 0xFF) << 24) + ((data[2 + off] & 0xFF) << 16) + ((data[1 + off] & 0xFF) << 8) + (data[off] & 0xFF);
            off = 2 + 5 * (idx + 1);
            // The next entry's offset marks where this image ends, so the table carries an offset
            // past the last glyph. Offsets 300 and 420 give a 120-byte image starting at byte 300.
            int endOffset = ((data[3 + off] & 0xFF) << 24) + ((data[2 + off] & 0xFF) << 16) + ((data[1 + off] & 0xFF) << 8) + (data[off] & 0xFF);
            // Codes with no entry keep index 0 and so map to glyph 0.
            codeMap[data[5 * idx + 1] & 0xFF] = (byte) (idx + offset);
            glyphs[idx + offset] = Image.createImage(data, startOffset, endOffset - startOffset);
        }
    }

    public static int lineHeight(int size) {
        if (size == 0) {
            return 17;
        }
        if (size == 1) {
            return 21;
        }
        if (size == 2) {
            return 24;
        }
        return 0;
    }

    public static int textWidth(String input, int size) {
        int width = 0;
        Image[] fontSet = null;
        byte[] encoding = null;
        if (size == 0) {
            fontSet = smallGlyphs;
            encoding = smallCodes;
        } else if (size == 1) {
            fontSet = mediumGlyphs;
            encoding = mediumCodes;
            // Uppercased as drawText does, so the measured text matches the drawn one.
            input = toUpperCase(input);
        } else if (size == 2) {
            fontSet = largeGlyphs;
            encoding = largeCodes;
            input = toUpperCase(input);
        }
        // The advances drawGlyph uses: its spacing (4, 5, 6) for a space, 9 for '#', and the small
        // glyph for the medium '/'.
        for (int idx = 0; idx < input.length(); idx++) {
            int ch = input.charAt(idx) & 0xFF;
            if (ch == 32) {
                width += 4 + size;
            } else if (ch == '#') {
                width += 9;
            } else if (ch == '/' && size == 1) {
                width += smallGlyphs[smallCodes[ch] & 0xFF].getWidth();
            } else {
                width += fontSet[encoding[ch] & 0xFF].getWidth();
            }
        }
        return width;
    }

    /**
     * Returns the horizontal advance so callers can step x. Anchor 20 is TOP|LEFT and 24 is
     * TOP|RIGHT, which lets drawTextReversed put each glyph's right edge at x.
     */
    private static int drawGlyph(Graphics gfx, int ch, int x, int y, int size, boolean ltr) {
        Image[] fontSet = null;
        byte[] encoding = null;
        int spacing = 0;
        ch = ch & 0xFF;
        int anchor;
        if (ltr) {
            anchor = 20;
        } else {
            anchor = 24;
        }
        if (size == 0) {
            fontSet = smallGlyphs;
            encoding = smallCodes;
            spacing = 4;
        } else if (size == 1) {
            fontSet = mediumGlyphs;
            encoding = mediumCodes;
            spacing = 5;
        } else if (size == 2) {
            fontSet = largeGlyphs;
            encoding = largeCodes;
            spacing = 6;
        }
        if (ch == 32) {
            return spacing;
        }
        // The medium '/' borrows the small glyph, drawn 2 pixels lower.
        if (ch == '/' && size == 1) {
            gfx.drawImage(smallGlyphs[smallCodes[ch] & 0xFF], x, y + 2, anchor);
            return smallGlyphs[smallCodes[ch] & 0xFF].getWidth();
        }
        if (ch == '#') {
            // '#' is drawn as a white bold small system-font character with a fixed 9-pixel
            // advance.
            gfx.setColor(16777215);
            gfx.setFont(Font.getFont(0, 1, 8));
            gfx.drawChar((char) ch, x, y, anchor);
            return 9;
        }
        gfx.drawImage(fontSet[encoding[ch] & 0xFF], x, y, anchor);
        return fontSet[encoding[ch] & 0xFF].getWidth();
    }

    public static void drawText(String input, Graphics gfx, int x, int y, int size) {
        int offset = 0;
        if (size == 2 || size == 1) {
            input = toUpperCase(input);
        }
        for (int idx = 0; idx < input.length(); idx++) {
            // The char is cast to byte and masked back in drawGlyph, so only its low 8 bits choose
            // the glyph.
            offset += drawGlyph(gfx, (byte) input.charAt(idx), x + offset, y, size, true);
        }
    }

    public static void drawCentered(String input, Graphics gfx, int y, int size) {
        int width = textWidth(input, size);
        // Clamped so the start x is never negative: a 200-pixel text starts at (320 - 200) / 2 =
        // 60.
        if (width > 320) {
            width = 320;
        }
        drawText(input, gfx, (320 - width) / 2, y, size);
    }

    public static void drawTextReversed(String input, Graphics gfx, int x, int y, int size) {
        int offset = 0;
        int idx = 0;
        if (size == 2 || size == 1) {
            input = toUpperCase(input);
        }
        // Walks backward from the last character, each right edge moved left by the widths already
        // drawn.
        for (idx = input.length(); idx > 0; idx--) {
            offset += drawGlyph(gfx, (byte) input.charAt(idx - 1), x - offset, y, size, false);
        }
    }

    // Text wider than the screen is split into lines at character 164
    public static void drawWrapped(String input, Graphics gfx, int y, int size) {
        Vector lines = new Vector();
        int start = 0;
        int idx;
        int lineHeight = 0;
        if (size == 0) {
            lineHeight = 17;
        } else if (size == 1) {
            lineHeight = 21;
        } else if (size == 2) {
            lineHeight = 24;
        }
        // Splits only when the whole text is wider than 320, and the separator characters are
        // dropped from the lines; text that fits keeps them. Each line is centered, lineHeight
        // apart: two separators give three lines at y, y + h and y + 2h.
        if (textWidth(input, size) > 320) {
            for (idx = 0; idx < input.length(); idx++) {
                int ch = input.charAt(idx) & 0xFF;
                if (ch == 164) {
                    lines.addElement(input.substring(start, idx));
                    start = idx + 1;
                }
            }
        }
        lines.addElement(input.substring(start, input.length()));
        for (idx = 0; idx < lines.size(); idx++) {
            drawCentered((String) lines.elementAt(idx), gfx, y + idx * lineHeight, size);
        }
    }
}
