import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game's main Canvas class. */
public final class GameCanvas extends Canvas implements Runnable {

	private volatile boolean running;

	private Screen currentScreen;
	public Screen nextScreen;

	private static GameCanvas instance = null;

	public static GameCanvas getInstance() {
		if (instance == null)
			instance = new GameCanvas();
		return instance;
	}

	/** Creates and starts the Canvas and a worker thread */
	private GameCanvas() {
		new Vector();
		running = true;
		currentScreen = null;
		nextScreen = null;
		new Thread(this).start();
	}

	/** Forwards key presses to the current screen */
	public final void keyPressed(int keyCode) {
		if (currentScreen!=null)
			currentScreen.onKeyPressed(keyCode);
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
		// Key releases are delivered to the screen as onKeyReleased.
		if (currentScreen!=null)
			currentScreen.onKeyReleased(keyCode);
	}

	/**
	 * Performs regular processing for this game screen
	 */
	private void tickScreen() {
		if (currentScreen!=null)
			currentScreen.tick();
	}

	/**
	 * Draws the Canvas
	 * 
	 * @param g
	 *            The Graphics to draw on
	 */
	public final void paint(Graphics g) {
		if (currentScreen!=null)
			currentScreen.paint(g);
		// Screens narrow the clip for the soft keys, so it is reset to the full 320x240 screen
		// before the overlay.
		g.setClip(0, 0, 320, 240);
		if (Images.cursorImage != null) {
			Images.screen.paintAt(g, 320, 240);
		}
	}

	public final void showNotify() {
		if (currentScreen!=null)
			currentScreen.onShow();
	}

	public final void hideNotify() {
		if (currentScreen!=null)
			currentScreen.onHide();
	}

	/**
	 * Tick forwarding and mode changes
	 */
	public final void run() {
		setFullScreenMode(true);

		while (running) {
			try {
				long started = System.currentTimeMillis();
								
				if (nextScreen!=null) {
					System.out.println("iNextTarget="+nextScreen);
					// Screen changes take effect only at the start of a frame, before its tick and
					// repaint.
					currentScreen = nextScreen;
					nextScreen = null;
				}

				// Move the Game forward one step
				tickScreen();

				// Request a redraw on the screen
				repaint();
				// This blocks until paint has run, so the loop's tick and paint never overlap.
				serviceRepaints();

				// Delay execution to maintain a constant framerate on all
				// phones
				long delta = 80 - (System.currentTimeMillis() - started);
				if (delta > 0) {
					Thread.sleep(delta);
				}
			} catch (Exception ex) {
				System.out.println("17-" + ex);
				ex.printStackTrace();
			}
		}
		
	}

	public final void stop() {
		// The thread exits after its current frame. A later getInstance builds a new canvas and
		// thread.
		running = false;
		instance = null;
	}
}
