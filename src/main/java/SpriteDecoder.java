import javax.microedition.lcdui.Image;

/**
 * Decodes sprite frames from the shared pixel stream. A frame of w x h is h rows, each one lead
 * byte followed by w palette indices. Index 0 is transparent; index i takes its colour from
 * palette bytes 1+3i, 2+3i and 3+3i.
 */
public final class SpriteDecoder {
    private byte[] data;
    public Image emptyImage = Image.createRGBImage(new int[1], 1, 1, true);

    public SpriteDecoder(byte[] data) {
        this.data = data;
    }

    public final Image decodeImage(byte[] palette, int offset, int width, int height) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            // Rows are width + 1 bytes apart, and the + 1 skips each row's lead byte. For width 8,
            // row 2 starts at offset + 19.
            int src = offset + row * (width + 1) + 1;
            for (int col = 0; col < width; col++) {
                int i = data[src + col] & 0xff;
                // Index 0 leaves the pixel at 0, which is fully transparent because the image is
                // created with alpha processing.
                if (i != 0) {
                    rgb[row * width + col] = 0xff000000 | (palette[1 + 3 * i] & 0xff) << 16
                            | (palette[2 + 3 * i] & 0xff) << 8 | palette[3 + 3 * i] & 0xff;
                }
            }
        }
        return Image.createRGBImage(rgb, width, height, true);
    }
}
