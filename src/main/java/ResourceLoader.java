/*
 * Loads text and images from resources. loadStrings pulls the language file's values by key,
 * parseRecords splits delimited text into rows of fields, and loadImage falls back to a blank
 * image when a file cannot be read.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    public static String[] loadStrings() {
        InputStream stream = null;
        String content = "";
        try {
            stream = new Object().getClass().getResourceAsStream(Strings.getLanguageFile());
            // Only the first 4200 bytes are read; a longer resource is cut short and unread space
            // stays zero bytes.
            byte[] data = new byte[4200];
            int read = 0;
            int count;
            while (read < data.length && (count = stream.read(data, read, data.length - read)) > 0) {
                read += count;
            }
            // ISO-8859-1 turns each byte into one char, so every code stays in 0..255.
            content = new String(data, "ISO-8859-1");
            stream.close();
        } catch (Exception e) {
            System.out.println("Exception inload");
            e.printStackTrace();
        }

        // Each value follows its key and runs up to the next ';'
        String[] result = new String[Strings.keys.length];
        int cursor = 0;
        int idx;
        // Each search starts where the last value ended, so keys must appear in the file in
        // Strings.keys order. With keys K1 and K2 and text K1Hi;K2Yo; the values are Hi and Yo.
        for (idx = 0; idx < Strings.keys.length; idx++) {
            int start = content.indexOf(Strings.keys[idx], cursor) + Strings.keys[idx].length();
            cursor = content.indexOf(';', start);
            result[idx] = content.substring(start, cursor);
        }
        System.gc();
        return result;
    }

    /**
     * delim1 ends a field and delim2 ends a row; empty fields are dropped, and a delim1 as the
     * last character also ends the row. With tab and newline, a\t\tb\nc\n gives rows {a, b} and
     * {c}, and characters after the last delimiter form no field.
     */
    public static String[][] parseRecords(char delim1, char delim2, String text) {
        int len = text.length();
        StringBuffer buf = new StringBuffer();
        Vector records = new Vector();
        Vector fields = new Vector();
        for (int idx = 0; idx < len; idx++) {
            char ch = text.charAt(idx);
            if (ch == delim1 || ch == delim2) {
                if (buf.length() != 0) {
                    fields.addElement(buf.toString());
                }
                buf = new StringBuffer();
                if (ch != delim1 || idx + 1 == text.length()) {
                    String[] row = new String[fields.size()];
                    for (int j = 0; j < row.length; j++) {
                        row[j] = (String) fields.elementAt(j);
                    }
                    records.addElement(row);
                    fields.removeAllElements();
                }
            } else if (ch != '\r' && ch != '\n') {
                buf.append(ch);
            }
        }
        String[][] out = new String[records.size()][];
        for (int i = 0; i < records.size(); i++) {
            out[i] = (String[]) records.elementAt(i);
        }
        // A two-character text that gives only an empty row (a section holding just a line
        // break) is replaced by a single row of two nulls.
        if (len == 2 && out.length > 0 && out[0].length == 0) {
            out[0] = new String[2];
            out[0][0] = null;
            out[0][1] = null;
        }
        return out;
    }

    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("No image ").append(path).append(" Empty created").toString());
            // The fallback is a 1x1 image with alpha processing and an all-zero pixel, so it draws
            // as transparent.
            img = Image.createRGBImage(new int[4], 1, 1, true);
        }
        return img;
    }
}
