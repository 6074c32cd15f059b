/*
 * Menu row that shows a title followed by one of several text choices, with an optional image per
 * choice. Keys 3 and 4 step the choice backward and forward with wraparound, passing over the
 * value chosen in the parent menu's other option row. paintRect draws the background, the text and
 * the arrows. In modes 1 and 2 it also applies the choice to the preview squad's page or column
 * and draws the mini map.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionMenuItem extends MenuItem {

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private String title;
    private Vector items;
    public Vector images;
    public int selectedIndex;
    public byte mode;
    public byte showImage;
    public boolean focused;
    private Menu parent;

    public final void paintCentered(Graphics gfx, int y) {
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    public OptionMenuItem(String title, Menu parent) {
        items = new Vector();
        images = new Vector();
        selectedIndex = 0;
        mode = 0;
        showImage = 0;
        focused = false;
        this.title = new String(title);
        this.parent = parent;
    }

    /**
     * Text and image share an index, so images.elementAt(selectedIndex) matches the shown text.
     */
    public final void addItem(String text, Image image) {
        items.addElement(text);
        images.addElement(image);
    }

    /**
     * A false select leaves the selection unchanged.
     */
    public final void setSelected(int index, boolean select) {
        if (select) {
            selectedIndex = index;
        }
    }

    // True when the other option item of the parent menu has the same selection
    private boolean isSkipped() {
        // Row 0 is compared with row 1, and any other row with row 0; equals decides whether this
        // item is row 0.
        if (parent != null) {
            int base = 0;
            if (equals(parent.getItem(0))) {
                base = 1;
            }
            int compare = ((OptionMenuItem) parent.getItem(base)).selectedIndex;
            if (selectedIndex == compare) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean handleKey(int direction) {
        switch (direction) {
            case 4:
                // After a skip the next value is taken without a second check: with three choices,
                // selection 2 and the other row on 0, pressing forward lands on 1. Every case
                // returns false.
                if (++selectedIndex >= items.size()) {
                    selectedIndex = 0;
                }
                if (isSkipped()) {
                    if (++selectedIndex >= items.size()) {
                        selectedIndex = 0;
                    }
                    return false;
                }
                return false;
            case 3:
                if (--selectedIndex < 0) {
                    selectedIndex = items.size() - 1;
                }
                if (isSkipped()) {
                    if (--selectedIndex < 0) {
                        selectedIndex = items.size() - 1;
                    }
                    return false;
                }
                return false;
        }
        return false;
    }

    public final void paintRect(Graphics gfx, int width, int height, int x, int y) {
        int arrowHeight;
        int arrowWidth;
        gfx.setColor(0);
        gfx.setFont(font);
        gfx.setClip(0, 0, 320, 240);
        if (focused) {
            gfx.drawImage(Images.menuSelectedImage, 0, y, 0);
        } else {
            // The unfocused image is right-aligned with the focused one.
            gfx.drawImage(Images.menuUnselectedImage, Images.menuSelectedImage.getWidth() - Images.menuUnselectedImage.getWidth(), y, 0);
        }
        String display = new StringBuffer().append(title).append(" ").append((String) items.elementAt(selectedIndex)).toString();
        // The text is centered in the 219 pixels right of x = 101, which end at 320. Text too wide
        // for that is left-aligned at 101.
        if (101 + BitmapFont.textWidth(display, 0) > 320) {
            BitmapFont.drawText(display, gfx, 101, y + 3, 0);
        } else {
            BitmapFont.drawText(display, gfx, 101 + (219 - BitmapFont.textWidth(display, 0)) / 2, y + 3, 0);
        }
        // Modes 1 and 2 lay out the preview squad on every paint, so the preview follows the
        // current selection.
        if (mode >= 1 && mode <= 2) {
            if (mode == 1) {
                GameEngine.previewSquad.page = selectedIndex;
                GameEngine.previewSquad.layoutUnits(selectedIndex, GameEngine.previewSquad.column, GameEngine.previewPitch);
            } else {
                GameEngine.previewSquad.column = selectedIndex;
                GameEngine.previewSquad.layoutUnits(GameEngine.previewSquad.page, selectedIndex, GameEngine.previewPitch);
            }
            for (int idx = 0; idx < GameEngine.previewSquad.units.length; idx++) {
                GameEngine.previewSquad.units[idx].moveTo(GameEngine.previewSquad.units[idx].posX, GameEngine.previewSquad.units[idx].posY);
                if (!GameEngine.previewSquad.units[idx].moving) {
                    GameEngine.previewSquad.units[idx].speed = GameEngine.previewSquad.units[idx].baseSpeed;
                } else {
                    // Moving units run at ten times scaledSpeed in the preview; units that have
                    // arrived go back to baseSpeed.
                    GameEngine.previewSquad.units[idx].speed = 10 * GameEngine.previewSquad.units[idx].scaledSpeed;
                    // Nothing else moves the preview squad: it walks one step toward its slots per paint.
                    GameEngine.previewSquad.units[idx].walk();
                }
            }
            GameEngine.drawMiniMap(gfx, (short) width, (short) height, true, true);
        }
        if (items.size() > 1) {
            arrowHeight = Images.arrowsImage.getHeight();
            // The arrows image holds four frames side by side. The clips show the first frame at x
            // = 85 and, by drawing the image two frame widths left of the right edge, the second
            // frame at that edge. Both are centered on the background's height.
            arrowWidth = Images.arrowsImage.getWidth() / 4;
            gfx.setClip(85, y + (Images.menuSelectedImage.getHeight() - Images.arrowsImage.getHeight()) / 2, arrowWidth, arrowHeight);
            gfx.drawImage(Images.arrowsImage, 85, y + (Images.menuSelectedImage.getHeight() - Images.arrowsImage.getHeight()) / 2, 0);
            gfx.setClip(width - arrowWidth, y + (Images.menuSelectedImage.getHeight() - Images.arrowsImage.getHeight()) / 2, arrowWidth, arrowHeight);
            gfx.drawImage(Images.arrowsImage, width - arrowWidth - arrowWidth, y + (Images.menuSelectedImage.getHeight() - Images.arrowsImage.getHeight()) / 2, 0);
            // Clip reset so later drawing is not cut to the arrow frames.
            gfx.setClip(0, 0, 320, 240);
        }
        if (showImage == 1) {
            Image image = (Image) images.elementAt(selectedIndex);
            if (image != null) {
                gfx.drawImage(image, 15, y, 0);
            }
        }
    }

    public final int getHeight() {
        // Background height plus 6 pixels of spacing.
        return Images.menuSelectedImage.getHeight() + 6;
    }
}
