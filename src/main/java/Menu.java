import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays a list of string options to the user.
 */
public final class Menu extends Screen {

	private static Font font;
	public boolean open = false;
	public boolean centered = false;

	private int top;

	/** Left margin added to the item x position */
	private int margin;

	/** Padding around options */
	private int padding;

	/** Number of visible rows */
	private int visibleRows;

	private int panelHeight;
	private int panelWidth;

	/** Vertical span used to spread six items evenly */
	private int listSpan = 162;

	/** Number entry dialog shown over the menu, if any */
	public NumberBox dialog = null;

	/** All current menu items */
	public Vector items = new Vector();

	/** Individual menu item heights */
	private Vector itemHeights = new Vector();

	/** The current total menu item height */
	private int totalHeight = 0;

	/** Vertical scroll offset of the item list in pixels */
	private int scrollOffset = 0;

	/** The vertical distance in pixels when scrolling */
	private int scrollStep;

	private CommandListener commandListener = null;
	private Command backCommand = null;
	private Command okCommand = null;

	/** The screen title */
	private String title;

	/** Which item is currently selected, numbered from 0 */
	private int selectedIndex = 0;

	/** Whether the theme music has to be resumed */
	private boolean paused = false;

	/** Screen mode; in mode 2 the select key notifies the listener */
	public int mode = 0;

	/** 0 draws the items, 1 the standings, 2 the matches */
	public int viewMode = 0;

	/* Static initialiser */
	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		font.getHeight();
	}

	public Tournament tournament = null;

	/**
	 * Returns 0 when no item is focused, including when the list is empty.
	 */
	public final int getFocusedIndex() {
		for (int iIndex = 0; iIndex < items.size(); ++iIndex)
			if (((MenuItem) items
					.elementAt(iIndex)).isFocused())
				return iIndex;
		return 0;
	}

	/**
	 * Instantiate menu
	 * 
	 * @param sTitle
	 *            The title of the new menu
	 */
	public Menu(String sTitle) {
		// One scroll step moves TextMenuItem.rowHeight pixels.
		scrollStep = TextMenuItem.rowHeight;
		title = new String(BitmapFont.toUpperCase(sTitle));
	}

	public final void layout() {
		// center menu on the screen
		open = true;
		top = 36;
		margin = 3;
		padding = 11;
		panelWidth = 236;
		panelHeight = 146;
		// With padding 11 and height 146 this gives (146 - 22) / 17 = 7 rows. 17 is the row pitch
		// in pixels used for clipping and scroll limits.
		visibleRows = (panelHeight - (2 * padding)) / 17;
	}

	private boolean isScrollable() {
		if (items.size() > visibleRows) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a new static text item to the menu
	 * 
	 * @param sText
	 *            The static text to add
	 */
	public final void addText(String sText) {
		addItem(new TextMenuItem(sText));
	}

	/**
	 * Get item at index
	 * 
	 * @param iIndex
	 *            the index of the requested element
	 * @return MenuItem the element
	 */
	public final MenuItem getItem(int iIndex) {
		return (MenuItem) items
				.elementAt(iIndex);
	}

	/**
	 * Adds an item to the menu
	 * 
	 * @param item
	 *            The item to add
	 */
	public final void addItem(MenuItem item) {
		// Only the first item is focused on insertion, and only if it is visible.
		if (items.size() == 0 && item.isFocusable()) {
			item.setFocused(true);
		}
		items.addElement(item);
		// Heights are recorded when the item is added, so later changes to an item's height are
		// not reflected here.
		totalHeight += item.getHeight();
		itemHeights.addElement(new Integer(item.getHeight()));
	}

	/**
	 * Draws a pop-up box
	 * 
	 * @param g
	 *            Graphics to draw on
	 * @param x
	 *            Left X position
	 * @param y
	 *            Top Y position
	 * @param width
	 *            Width of the pop up
	 * @param height
	 *            Height of the pop up
	 */
	private static void drawFrame(Graphics g, int x, int y, int width,
			int height) {
		// Background fill
		g.setColor(0x117606);
		g.fillRect(x, y, width, height);
		// The border layers
		g.setColor(0x005500);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
		g.setColor(0x010101);
		g.drawRect(x - 2, y - 2, width + 3, height + 3);
		g.setColor(0xEDE74E);
		g.drawRect(x - 3, y - 3, width + 5, height + 5);
		g.setColor(0xB3A51E);
		g.drawRect(x - 4, y - 4, width + 7, height + 7);
	}

	/**
	 * Draws the menu on the provided Graphics instance
	 * 
	 * @param g
	 *            The graphics to draw on
	 */
	public final void paint(Graphics g) {
		g.setFont(font);
		CelebrationScreen.paintBackground(g);
		int buttonWidth = Images.bottomButtonsImage.getWidth();
		int buttonHeight = Images.bottomButtonsImage.getHeight();
		if (open) {
			// Centres the panel on the 320-pixel-wide screen: (320 - 236) / 2 = 42.
			drawFrame(g, (320 - panelWidth) / 2, top, panelWidth, panelHeight);
			if (isScrollable()) {
				if (scrollOffset != 0) {
					g.drawImage(Images.popupUpImage, 160, top + 2,
							Graphics.HCENTER | Graphics.TOP);
				}

				// The arrow is hidden only when the offset equals the clamp value set at the end
				// of handleKey.
				if (scrollOffset != totalHeight - 1 - visibleRows * 17) {
					g.drawImage(Images.popupDownImage, 160, top - 2
							+ panelHeight - Images.popupDownImage.getHeight(),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		int iStart = 0;
		if (!open) {
			iStart = 30;
		}

		iStart = iStart - scrollOffset;

		if (viewMode == 0) {
			int iY = iStart;
			for (int i = 0; i < items.size(); ++i) {
				MenuItem item = (MenuItem) items
						.elementAt(i);
				if (open) {
					if (isScrollable()) {

						// Only items whose top lies within visibleRows * 17 pixels of the content
						// top are drawn. Items advance by their own stored heights, not by 17.
						if (iY + top + padding >= top + padding
								&& iY + top + padding < top + padding
										+ visibleRows * 17)

							item.paintRect(g, panelWidth, visibleRows * 17,
									margin + ((320 - panelWidth) >> 1), iY + top
											+ padding);

					} else {

						// Without scrolling, the window is extended by the down-arrow height and
						// items are shifted up by the up-arrow height.
						if (iY + top + padding >= top + padding
								&& iY + top + padding < top + padding
										+ visibleRows * 17
										+ Images.popupDownImage.getHeight()) {

							item.paintRect(g, panelWidth, visibleRows * 16,
									margin + ((320 - panelWidth) >> 1), iY + top
											+ padding - Images.popupUpImage.getHeight());

						}
					}
				} else if (centered) {
					item.paintCentered(g, 60);
				} else if (items.size() == 6) {
					// Exactly six items on a closed menu are spread evenly: 162 / 6 = 27 pixels
					// apart, starting at y 30.
					item.paintRect(g, 320, 240, 9, 30 + i
							* (listSpan / (items.size())));
				} else {
					item.paintRect(g, 320, 240, 9, iY + top + padding);
				}
				iY += ((Integer) itemHeights.elementAt(i))
						.intValue();
			}
		} else if (viewMode == 1) {
			tournament.paintStandings(g);
		} else if (viewMode == 2) {
			tournament.paintMatches(g);
		}

		BitmapFont.drawCentered(title, g, 0, 1);

		int iRightWidth = 0;
		// The left label is also drawn once ScreenController.finished is set, even without
		// okCommand.
		if (okCommand != null || ScreenController.finished) {
			g.setClip(0, 240 - buttonHeight, buttonWidth / 2, buttonHeight);
			g.drawImage(Images.bottomButtonsImage, 0, 240 - buttonHeight, 0);
			BitmapFont.drawText(Strings.getString(45), g, buttonWidth / 4 - 15,
					240 - buttonHeight, 0);
		}
		if (backCommand != null) {
			g.setClip(320 - buttonWidth / 2, 240 - buttonHeight, buttonWidth / 2, buttonHeight);
			g.drawImage(Images.bottomButtonsImage, 320 - buttonWidth,
					240 - buttonHeight, 0);
			String sLabel = Strings.getString(46);
			iRightWidth += BitmapFont.textWidth(sLabel, 0);
			// Labels wider than a quarter of the image width are right-aligned to the screen edge.
			if (iRightWidth > buttonWidth / 4) {
				BitmapFont.drawText(sLabel, g, 320
						- BitmapFont.textWidth(sLabel, 0), 240 - buttonHeight, 0);
			} else {
				BitmapFont.drawText(Strings.getString(46), g, 320 - buttonWidth / 4
						- 4, 240 - buttonHeight, 0);
			}
		}
		// The dialog is painted last so it covers the menu. It ticks only after it has been sent.
		if (dialog != null) {
			if (dialog.sent) {
				dialog.tick();
			}

			g.setClip(0, 240 - buttonHeight, buttonWidth / 2, buttonHeight);
			g.drawImage(Images.bottomButtonsImage, 0, 240 - buttonHeight, 0);
			BitmapFont.drawText(Strings.getString(45), g, buttonWidth / 4 - 15,
					240 - buttonHeight, 0);

			dialog.paint(g);
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	/** Handles a keypress and performs the appropriate action */
	public final void handleKey(int keyCode, int type) {
		if (type != 0) {
			return;
		}
		if (dialog != null) {
			// Key codes 48 to 57 are the digits '0' to '9'.
			if ((keyCode - 48) < 10 && (keyCode - 48) > -1) {
				// A digit is part of the number only; it does not move or confirm the menu.
				dialog.appendDigit(keyCode - 48);
				return;
			} else if (keyCode == -6) {
				dialog.sendSms();

			} else if (keyCode == -3) {
				dialog.backspace();
			}

		}

		// Resume the theme if it was stopped
		if (paused) {
			resume();
		}

		// With no items, elementAt throws and is caught here, and the soft key handling below
		// still runs.
		try {

			MenuItem item = (MenuItem) items
					.elementAt(selectedIndex);
			if (keyCode == -1 || keyCode == 50) {
				// Scroll up the menu
				if (item.isFocusable()) {
					// Move to the previous item
					--selectedIndex;
					if (selectedIndex < 0) {
						selectedIndex = items.size() - 1;
					} else if (selectedIndex >= items.size()) {
						selectedIndex = 0;
					}
					if (selectedIndex >= 0) {
						MenuItem itemNext = (MenuItem) items
								.elementAt(selectedIndex);
						// If the next item is invisible, the index still moves but focus stays on
						// the old item.
						if (itemNext.isFocusable()) {
							// Set focus on the new item and remove focus from the
							// old item
							itemNext.setFocused(true);
							item.setFocused(false);
						}
					}
				} else if (isScrollable()) {
					scrollOffset -= scrollStep;
				}
			} else if (keyCode == -2 || keyCode == 56) {
				// Scroll down the menu
				if (item.isFocusable()) {
					// Move to the next item
					++selectedIndex;

					if (selectedIndex < 0) {
						selectedIndex = items.size() - 1;
					} else if (selectedIndex >= items.size()) {
						selectedIndex = 0;
					}
					if (selectedIndex <= items.size() - 1) {
						
						MenuItem itemNext = (MenuItem) items
								.elementAt(selectedIndex);
						if (itemNext.isFocusable()) {
							// Set focus on the new item and remove focus from the
							// old item
							itemNext.setFocused(true);
							item.setFocused(false);
						}
					}
				} else if (isScrollable()) {

					scrollOffset += scrollStep;
				}
			} else if ((keyCode == -5 || keyCode == 53)
					&& commandListener != null && mode == 2) {
				commandListener.commandAction(null, null);
			}
			// While a dialog is open, left and right go to the dialog rather than to the item.
			if (dialog == null) {
				if (keyCode == -3 || keyCode == 52) {
					item.handleKey(3);
				} else if (keyCode == -4 || keyCode == 54) {
					item.handleKey(4);
				}
			}
		} catch (Exception e) {
			System.out.println("8+" + e);
			e.printStackTrace();
		}

		// Left soft key, fire and '5' all confirm. With a dialog open, -6 has already called
		// sendSms above.
		if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
			if (commandListener != null && okCommand != null) {
				commandListener.commandAction(okCommand, null);
			}
		}
		if (keyCode == -7) {
			if (backCommand != null && commandListener != null
					&& backCommand != null) {
				commandListener.commandAction(backCommand, null);
			}
		}

		if (isScrollable()) {
			// Keep the scroll offset in range
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset >= totalHeight - (visibleRows * 17)) {
				// The largest offset is totalHeight - 1 - visibleRows * 17. For example,
				// totalHeight 200 gives 200 - 1 - 119 = 80. The down arrow in paint is hidden
				// only at exactly this value, so keep both expressions in step.
				scrollOffset = totalHeight - 1 - (visibleRows * 17);
			}
		}

		if (selectedIndex < 0) {
			selectedIndex = items.size() - 1;
		} else {
			if (selectedIndex >= items.size()) {
				selectedIndex = 0;
			}
		}
	}

	/**
	 * Sets the listener that is notified of menu commands
	 */
	public final void attachListener(CommandListener listener) {
		commandListener = listener;
	}

	/**
	 * Registers a command; BACK commands go to the right soft key, all others
	 * to the left one
	 */
	public final void attachCommand(Command command) {
		// Only one command of each kind is kept, and a later one replaces the earlier.
		if (command.getCommandType() == Command.BACK) {
			backCommand = command;
			return;
		}
		okCommand = command;
	}

	/** Marks the theme music as to be resumed */
	private void pause() {
		paused = true;
	}

	/** Clears the paused flag and resumes the theme music */
	private void resume() {
		paused = false;
		Audio.getInstance().playTheme();
	}

	/** Resumes the theme music if it was stopped */
	public final void onShow() {
		if (paused) {
			resume();
		}
	}

	/** Stops all sound and marks the theme music to be resumed */
	public final void onHide() {

		Audio.getInstance().stopAll();
		pause();
	}
}
