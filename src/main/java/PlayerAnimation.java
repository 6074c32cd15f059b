/*
 * Builds and draws recoloured character sprite frames for four groups, plus a ball sprite sheet.
 * init records fixed frame counts and which frame slots are blank, then picks palette records: the
 * two team arguments for groups 0 and 1, and the two records after StringTable.count for groups 2
 * and 3. buildFrames then decodes each frame from one shared pixel stream, once per group with
 * that group's palette. All state is static: init must run before draw, and release drops the
 * images so that a later init can rebuild them. draw picks a frame by row and column and records
 * which frames have been shown.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerAnimation {
    /**
     * Indexed [group][frame]. A slot is null when the frame lies past the group's count, and all
     * slots flagged empty share one blank image.
     */
    public static Image[][] frames;
    private static int[] paletteIndices;
    private static Image ballImage;
    private static boolean initialized = false;
    private static int[] frameCounts;
    private static boolean[][] emptyFrames;
    /**
     * Set true for each frame draw has shown, per group; each row is sized to that group's frame
     * count.
     */
    public static boolean[][] drawnFrames = new boolean[4][];

    public static void init(int homeTeam, int awayTeam) {
        // These tables are rebuilt on every call, including a repeated call that returns early
        // below.
        drawnFrames[0] = new boolean[71];
        drawnFrames[1] = new boolean[71];
        drawnFrames[2] = new boolean[87];
        drawnFrames[3] = new boolean[70];
        frameCounts = new int[4];
        frameCounts[0] = 71;
        frameCounts[1] = 71;
        frameCounts[3] = 70;
        frameCounts[2] = 87;
        emptyFrames = new boolean[4][90];
        emptyFrames[0][2] = true;
        emptyFrames[0][5] = true;
        emptyFrames[0][8] = true;
        emptyFrames[0][11] = true;
        emptyFrames[0][14] = true;
        emptyFrames[0][17] = true;
        emptyFrames[0][20] = true;
        emptyFrames[0][23] = true;
        emptyFrames[0][26] = true;
        emptyFrames[0][29] = true;
        emptyFrames[0][32] = true;
        emptyFrames[0][35] = true;
        emptyFrames[0][38] = true;
        emptyFrames[0][41] = true;
        emptyFrames[0][44] = true;
        emptyFrames[0][47] = true;
        emptyFrames[0][50] = true;
        emptyFrames[0][56] = true;
        emptyFrames[0][59] = true;
        emptyFrames[0][65] = true;
        emptyFrames[0][68] = true;
        // Groups 0 and 1 share one array, so a flag set for either applies to both.
        emptyFrames[1] = emptyFrames[0];
        emptyFrames[2][2] = true;
        emptyFrames[2][5] = true;
        emptyFrames[2][7] = true;
        emptyFrames[2][8] = true;
        emptyFrames[2][11] = true;
        emptyFrames[2][12] = true;
        emptyFrames[2][13] = true;
        emptyFrames[2][14] = true;
        emptyFrames[2][15] = true;
        emptyFrames[2][16] = true;
        emptyFrames[2][17] = true;
        emptyFrames[2][20] = true;
        emptyFrames[2][23] = true;
        emptyFrames[2][25] = true;
        emptyFrames[2][26] = true;
        emptyFrames[2][27] = true;
        emptyFrames[2][28] = true;
        emptyFrames[2][29] = true;
        emptyFrames[2][32] = true;
        emptyFrames[2][33] = true;
        emptyFrames[2][34] = true;
        emptyFrames[2][35] = true;
        emptyFrames[2][38] = true;
        emptyFrames[2][41] = true;
        emptyFrames[2][43] = true;
        emptyFrames[2][44] = true;
        emptyFrames[2][47] = true;
        emptyFrames[2][50] = true;
        emptyFrames[2][52] = true;
        emptyFrames[2][56] = true;
        emptyFrames[2][59] = true;
        emptyFrames[2][61] = true;
        emptyFrames[2][62] = true;
        emptyFrames[2][65] = true;
        emptyFrames[2][68] = true;
        emptyFrames[2][70] = true;
        emptyFrames[2][71] = true;
        emptyFrames[2][74] = true;
        emptyFrames[2][75] = true;
        emptyFrames[2][78] = true;
        emptyFrames[2][79] = true;
        emptyFrames[2][80] = true;
        emptyFrames[2][84] = true;
        emptyFrames[2][85] = true;
        emptyFrames[3][2] = true;
        emptyFrames[3][5] = true;
        emptyFrames[3][7] = true;
        emptyFrames[3][8] = true;
        emptyFrames[3][11] = true;
        emptyFrames[3][14] = true;
        emptyFrames[3][16] = true;
        emptyFrames[3][17] = true;
        emptyFrames[3][20] = true;
        emptyFrames[3][23] = true;
        emptyFrames[3][25] = true;
        emptyFrames[3][26] = true;
        emptyFrames[3][29] = true;
        emptyFrames[3][32] = true;
        emptyFrames[3][34] = true;
        emptyFrames[3][35] = true;
        emptyFrames[3][38] = true;
        emptyFrames[3][41] = true;
        emptyFrames[3][43] = true;
        emptyFrames[3][44] = true;
        emptyFrames[3][47] = true;
        emptyFrames[3][50] = true;
        emptyFrames[3][52] = true;
        emptyFrames[3][53] = true;
        emptyFrames[3][56] = true;
        emptyFrames[3][59] = true;
        emptyFrames[3][61] = true;
        emptyFrames[3][62] = true;
        emptyFrames[3][65] = true;
        emptyFrames[3][68] = true;

        // A repeated init without release only warns. homeTeam and awayTeam are then ignored and the
        // old frames stay.
        if (initialized) {
            System.out.println("WARNING - trying reinit animation");
            return;
        }

        // The palette indices must be set before buildFrames, which reads them through
        // loadPalettes; they are dropped afterwards.
        loadPaletteIndices();
        paletteIndices[0] = homeTeam;
        paletteIndices[1] = awayTeam;
        frames = buildFrames();
        paletteIndices = null;
        System.gc();

        ballImage = ResourceLoader.loadImage("/const_graph/ball.png");
        initialized = true;
        System.out.println("[animation initialized]");
    }

    public static void release() {
        if (!initialized) {
            System.out.println("WARNING - recleaning animation");
        } else {
            paletteIndices = null;
            frames = null;
            initialized = false;
            ballImage = null;
            frameCounts = null;
            System.gc();
            System.out.println("[animation released]");
        }
    }

    private static Image[][] buildFrames() {
        System.gc();
        // 87 slots per group covers the largest count, which belongs to group 2; groups with
        // smaller counts leave their tail null.
        Image[][] images = new Image[4][87];
        byte[] characters = readResource("/const_graph/characters.dat");
        byte[][] palettes = loadPalettes();
        byte[] header = readResource("/const_graph/header.dat");
        int offset = 0;
        SpriteDecoder reader = new SpriteDecoder(characters);

        // Frames are built frame by frame: each frame is made for all four groups before the
        // offset moves on. Every group therefore decodes the same bytes, each with its own
        // palette.
        for (int frame = 0; frame < 87; frame++) {
            for (int group = 0; group < 4; group++) {
                if (!emptyFrames[group][frame]) {
                    if (frameCounts[group] > frame) {
                        // Both header bytes for the frame are read unsigned and passed with the
                        // group's palette and the current offset.
                        images[group][frame] = reader.decodeImage(palettes[group], offset, header[frame * 2] & 0xff, header[frame * 2 + 1] & 0xff);
                    }
                } else {
                    // Slots flagged blank all point at the decoder's single empty image instead of
                    // being decoded.
                    images[group][frame] = reader.emptyImage;
                }
            }
            // The offset moves on for every frame, blank or not, by the product of the two header
            // bytes plus the second byte. For example, bytes 10 and 20 move it by 10 * 20 + 20 =
            // 220.
            offset += (header[frame * 2] & 0xff) * (header[frame * 2 + 1] & 0xff) + (header[frame * 2 + 1] & 0xff);
        }

        // After this, the blank image is referenced only by the frame slots that use it.
        reader.emptyImage = null;
        System.gc();
        return images;
    }

    private static byte[] readResource(String path) {
        // A length of 0 means the whole stream is read.
        return readResourceRange(path, 0, 0);
    }

    private static byte[] readResourceRange(String path, int offset, int length) {
        byte[] data = null;
        InputStream stream = null;
        try {
            System.out.println(path);
            stream = new Object().getClass().getResourceAsStream(path);
            // The buffer size is available() plus offset, and the first offset bytes are left
            // unfilled. With length 0, everything after those bytes is filled. On failure,
            // whatever buffer exists at that point, or null, is returned.
            data = new byte[stream.available() + offset];
            if (length == 0) {
                new DataInputStream(stream).readFully(data, offset, data.length - offset);
            } else {
                new DataInputStream(stream).readFully(data, offset, length);
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            System.gc();
        }
        return data;
    }

    private static byte[][] loadPalettes() {
        // Each palette is one leading byte set to -1, followed by 768 bytes copied from the
        // group's record.
        byte[][] palettes = new byte[4][769];
        // 26248 bytes hold 34 records of 772 bytes; record n starts at 772 * n, and only its first
        // 768 bytes are copied.
        byte[] data = new byte[26248];
        try {
            InputStream stream = new Object().getClass().getResourceAsStream("/palettes.dat");
            new DataInputStream(stream).readFully(data);
            stream.close();
            System.gc();
            for (int i = 0; i < 4; i++) {
                System.arraycopy(data, 772 * paletteIndices[i], palettes[i], 1, 768);
                palettes[i][0] = -1;
            }
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return palettes;
    }

    private static void loadPaletteIndices() {
        paletteIndices = new int[4];
        // Groups 2 and 3 use the two palette records that directly follow StringTable.count.
        paletteIndices[2] = StringTable.count;
        System.out.println(new StringBuffer().append(" pal_name[GOAL_KEEPER] = ").append(paletteIndices[2]).toString());
        paletteIndices[3] = StringTable.count + 1;
        System.out.println(new StringBuffer().append(" pal_name[JUDGE]       = ").append(paletteIndices[3]).toString());
    }

    public static void draw(Graphics graphics, int kind, int row, int column, int x, int y) {
        int index = 0;
        // Kind 4 is the ball. row and column pick a 7x7 cell of the ball sheet, which is shown by
        // clipping to the cell and shifting the sheet; the clip is then reset to the full 320x240
        // screen.
        if (kind == 4) {
            graphics.setClip(x, y, 7, 7);
            graphics.drawImage(ballImage, x - column * 7, y - row * 7, 20);
            graphics.setClip(0, 0, 320, 240);
            return;
        }
        try {
            // The sprite is centred on x, with its bottom edge 8 pixels below y, using frame 0's
            // size for every frame of the kind. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            int drawX = x - (frames[kind][0].getWidth() >> 1);
            int drawY = y - (frames[kind][0].getHeight() - 8);
            // Frames are laid out nine per row, so row 2, column 3 is frame 21.
            index = row * 9 + column;
            drawnFrames[kind][index] = true;
            graphics.drawImage(frames[kind][index], drawX, drawY, 20);
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("image not loaded - ").append(kind).append(" - ").append(index).toString());
        }
        // A second message is printed when a frame exists but is at most 2 pixels wide.
        if (frames != null && frames[kind][index] != null && frames[kind][index].getWidth() <= 2) {
            System.out.println(new StringBuffer().append("image not loaded - ").append(kind).append(" - ").append(index).toString());
        }
    }
}
