/*
 * Shows a timed celebration splash and then a wrapping list of labelled rows with two soft-key
 * buttons at the bottom. start() loads the splash image and message, plays cheers and sets state
 * 2. paint keeps showing the splash until 4000 ms have passed, then frees it, moves to state 1 and
 * starts the theme; from then on each paint draws the list. handleKey moves the selection and
 * forwards the OK command or the BACK command to the attached listener with a null Displayable.
 * onHide and onShow work with the paused flag so that the theme restarts after the screen returns.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CelebrationScreen extends Screen {
    public static int[] colors = {0xff0000ff, 0xffd5dfff, 0xffff0000};

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private CommandListener listener;
    private String title;
    public byte imageMode = 0;
    private Vector images = new Vector();
    private Vector labels = new Vector();
    public int selected;
    private int maxImageWidth = 0;
    private int offsetY = 46;
    private int baseY = 46;
    private int rowSpacing = 0;
    private int scrollY = baseY;
    private int frameCount;
    private Image background;
    private long startTime;
    private String message;
    public int state = 0;
    private boolean drawn = false;
    private boolean paused = false;

    /**
     * Drawn as the bottom-left button; the button shows string 45, not this command's own label.
     */
    private Command okCommand = new Command(Strings.getString(50), Command.SCREEN, 0);
    /**
     * Set only by attachCommand with a BACK command; while it is null the right button is not
     * drawn and key -7 is ignored.
     */
    private Command secondaryCommand = null;

    static {
        font.getHeight();
    }

    /**
     * images may be null; otherwise it must be at least as long as labels, because entry i is
     * paired with label i.
     */
    public CelebrationScreen(String title, String[] labels, Image[] images) {
        this.title = new String(BitmapFont.toUpperCase(title));
        for (int i = 0; i < labels.length; i++) {
            addItem(labels[i], images != null ? images[i] : null);
        }
    }

    public final void attachListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * labels and images grow in step, so index i of each always describes the same row. rowSpacing
     * is reset on every add to the selected-row image height plus 6.
     */
    private void addItem(String label, Image image) {
        labels.addElement(label);
        images.addElement(image);
        if (image != null && image.getWidth() > maxImageWidth) {
            maxImageWidth = image.getWidth();
        }
        rowSpacing = Images.menuSelectedImage.getHeight() + 6;
    }

    public final void removeItem(int index) {
        labels.removeElementAt(index);
        images.removeElementAt(index);
    }

    /**
     * Commands of any other type are ignored.
     */
    public final void attachCommand(Command command) {
        if (command.getCommandType() == Command.BACK) {
            secondaryCommand = command;
        }
    }

    public final void start() {
        background = ResourceLoader.loadImage("/Celebration.png");
        message = Strings.getString(13);
        Audio.getInstance().playCheers();
        startTime = System.currentTimeMillis();
        state = 2;
    }

    public final void paint(Graphics graphics) {
        // The clip is reset at the start of every paint because the button drawing at the end
        // leaves it narrowed to one button.
        graphics.setClip(0, 0, 320, 240);
        if (state == 2) {
            // Once 4000 ms have passed since start, the splash assets are released for the
            // collector and the theme starts. The frame that makes this switch draws nothing, and
            // the list appears from the next paint.
            if (startTime + 4000 < System.currentTimeMillis()) {
                background = null;
                message = null;
                System.gc();
                state = 1;
                Audio.getInstance().playTheme();
            } else {
                graphics.drawImage(background, 0, 0, 0);
                GameEngine.drawCenteredText(graphics, message, graphics.getClipWidth(), graphics.getClipHeight(), true);
                return;
            }
        } else {
            paintBackground(graphics);
            graphics.setFont(font);
            frameCount++;
            int buttonWidth = Images.bottomButtonsImage.getWidth();
            int buttonHeight = Images.bottomButtonsImage.getHeight();

            if (!drawn) {
                paintBackground(graphics);
                for (int i = 0; i < labels.size(); i++) {
                }
                drawn = true;
            }

            for (int i = 0; i < labels.size(); i++) {
                int y = scrollY + rowSpacing * i;
                if (y + rowSpacing < 0 || y > 240) {
                    continue;
                }

                String label = (String) labels.elementAt(i);
                Image image = (Image) images.elementAt(i);

                if (i == selected) {
                    graphics.drawImage(Images.menuSelectedImage, 0, y, 0);
                } else {
                    // The unselected image is shifted right so that its right edge lines up with
                    // the right edge of the selected image.
                    graphics.drawImage(Images.menuUnselectedImage, Images.menuSelectedImage.getWidth() - Images.menuUnselectedImage.getWidth(), y, 0);
                }

                int textX;
                // A label too wide for the space right of x 62 is right-aligned to 320; others are
                // centred in 62..320. For example, a 100-pixel label gives 62 + (258 - 100) / 2 =
                // 141.
                if (BitmapFont.textWidth(label, 0) + 62 > 320) {
                    textX = 320 - BitmapFont.textWidth(label, 0);
                } else {
                    textX = 62 + (320 - 62 - BitmapFont.textWidth(label, 0)) / 2;
                }

                BitmapFont.drawText(label, graphics, textX, y + 3, 0);
                // In mode 1 the row's image is drawn at the left edge, 5 pixels above the row; the
                // entry is null when no images were passed.
                if (imageMode == 1) {
                    graphics.drawImage(image, 0, y - 5, 0);
                }
            }

            BitmapFont.drawCentered(title, graphics, 0, 1);

            if (okCommand != null) {
                // One strip image holds both buttons; this clip keeps only its left half for the
                // OK button.
                graphics.setClip(0, 240 - buttonHeight, buttonWidth / 2, buttonHeight);
                graphics.drawImage(Images.bottomButtonsImage, 0, 240 - buttonHeight, 0);
                BitmapFont.drawText(Strings.getString(45), graphics, buttonWidth / 4 - 15, 240 - buttonHeight, 0);
            }

            if (secondaryCommand != null) {
                // For the right button the strip is drawn flush right and clipped to its right
                // half. A label wider than a quarter of the strip is right-aligned to the screen
                // edge instead of placed at the fixed offset.
                graphics.setClip(320 - buttonWidth / 2, 240 - buttonHeight, buttonWidth / 2, buttonHeight);
                graphics.drawImage(Images.bottomButtonsImage, 320 - buttonWidth, 240 - buttonHeight, 0);
                String text;
                if (BitmapFont.textWidth(text = Strings.getString(46), 0) > buttonWidth / 4) {
                    BitmapFont.drawText(text, graphics, 320 - BitmapFont.textWidth(text, 0), 240 - buttonHeight, 0);
                } else {
                    BitmapFont.drawText(Strings.getString(46), graphics, 320 - buttonWidth / 4 - 4, 240 - buttonHeight, 0);
                }
            }
        }
    }

    /**
     * Only type 0 is handled. Any such key, even one ignored below, resumes a paused screen and
     * restarts the theme.
     */
    public final void handleKey(int keyCode, int type) {
        if (type != 0) {
            return;
        }

        if (paused) {
            resume();
        }

        // 50, 56 and 53 equal Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5; each shares a branch with a
        // negative device key code.
        switch (keyCode) {
            case -1:
            case 50:
                selected--;
                break;
            case -2:
            case 56:
                selected++;
                break;
            case -5:
            case -6:
            case 53:
                if (listener != null) {
                    listener.commandAction(okCommand, null);
                }
                break;
            case -7:
                if (secondaryCommand == null) {
                    return;
                }
                if (listener != null) {
                    listener.commandAction(secondaryCommand, null);
                }
                break;
            default:
                return;
        }

        // The selection wraps: moving up from row 0 lands on the last row, and moving down past
        // the last row lands on 0.
        if (selected < 0) {
            selected = labels.size() - 1;
        } else if (selected >= labels.size()) {
            selected = 0;
        }
    }

    private void pause() {
        paused = true;
    }

    private void resume() {
        paused = false;
        Audio.getInstance().playTheme();
    }

    public final void onShow() {
        if (paused) {
            resume();
        }
    }

    /**
     * Stops all sound and marks the screen paused. The next key press or onShow restarts the
     * theme.
     */
    public final void onHide() {
        Audio.getInstance().stopAll();
        pause();
    }

    /**
     * Uses the full background image when one is loaded. Otherwise, if only the overlay is loaded,
     * it paints the fallback below; with neither image it draws nothing.
     */
    public static void paintBackground(Graphics graphics) {
        if (Images.backgroundImage != null) {
            graphics.drawImage(Images.backgroundImage, 0, 0, 20);
        } else if (Images.overlayImage != null) {
            // Ten 24-pixel bands fill all 240 lines from the bottom up and grow brighter toward
            // the top. For example, band i = 5 sits at y 96 and gets the colour (88, 49, 25).
            for (int i = 0; i < 10; i++) {
                graphics.setColor(17600 * i / 1000, 9900 * i / 1000, 5000 * i / 1000);
                graphics.fillRect(0, 24 * (10 - i - 1), 320, 24);
            }
            graphics.setColor(2984467);
            graphics.fillRect(0, 0, 320, 40);
            graphics.setColor(15591507);
            graphics.drawLine(0, 38, 320, 38);
            graphics.setColor(11905315);
            graphics.drawLine(0, 39, 320, 39);
            graphics.setColor(15591507);
            graphics.drawLine(0, 40, 320, 40);
            graphics.drawImage(Images.overlayImage, 0, 240 - Images.overlayImage.getHeight(), 20);
        }
    }
}
