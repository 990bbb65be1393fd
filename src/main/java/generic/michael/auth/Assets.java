/*
 * Holds the one full-screen canvas and the statics every screen reaches: the navigator, the midlet
 * and the screen now shown. The constructor starts a thread that repaints, waits for that paint to
 * finish and sleeps frameTime, and it never stops. Paint and the keys reach screen under the
 * canvas lock, so a page method that swaps screen inside a paint or key call takes effect on the
 * next call. Every swap first calls leave on the outgoing screen.
 */
package generic.michael.auth;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas: it shows the current screen and repaints it from its own thread.
 */
public class Assets extends Canvas implements Runnable {
	static final int canvasWidth = 176;
	static final int canvasHeight = 220;
	static final int screenWidth = 176;
	static final int screenHeight = 220;
	/**
	 * 12 frames take 960 ms, which GameScreen counts as one second of its clock.
	 */
	static final int frameTime = 80;
	// the back key of the info pages, whose back label is drawn on the left
	static final int keyBack = -6;
	static boolean soundOn = true;
	// 0 = verified; Main sets it from the saved state
	static int authState = 1;
	static Assets instance;
	static Navigator navigator;
	static Main midlet;
	private static Hashtable steps = new Hashtable();
	GameCanvas screen;
	final SidePanel sidePanel = new SidePanel();

	/** Keeps the sound side (1 on, 0 off) of a page that stopped the tune, for the way back. */
	static class SidePanel {
		int side;

		void setSide(int side) {
			this.side = side;
		}
	}

	public Assets(Main mid, Navigator nav) {
		setFullScreenMode(true);
		instance = this;
		navigator = nav;
		midlet = mid;
		screen = new AuthScreen(this, nav, mid);
		new Thread(this).start();
	}

	/** False until ms milliseconds have passed since the step was first asked about. */
	static boolean startStep(String step, int ms) {
		// The first call stores the time under the name and nothing removes it, so each step waits
		// only once for the program's life.
		Long start = (Long) steps.get(step);
		if (start == null) {
			start = new Long(System.currentTimeMillis());
			steps.put(step, start);
		}
		return System.currentTimeMillis() - start.longValue() >= ms;
	}

	private static void leave() {
		if (instance.screen instanceof AuthScreen) {
			((AuthScreen) instance.screen).release();
		} else if (instance.screen instanceof InfoScreen) {
			((InfoScreen) instance.screen).clearText();
		}
	}

	/** Page 2 is the game. */
	static void showPage(int page) {
		if (page == 2) {
			leave();
			instance.screen = new GameScreen();
		}
	}

	/** The help page. */
	static void showHelp() {
		leave();
		instance.screen = new InfoScreen(1);
	}

	/** The about page. */
	void showAbout() {
		leave();
		screen = new InfoScreen(0);
	}

	static void returnToMenu() {
		leave();
		// Back from the about page, soundOn is restored from the side kept in sidePanel, and the
		// mark is cleared.
		if (navigator.menu == 1) {
			soundOn = instance.sidePanel.side == 1;
			navigator.showMenu(0);
		}
		instance.screen = new AuthScreen(instance, navigator, midlet);
	}

	// paint runs on the frame thread and the keys on the host's, so they take turns
	protected synchronized void paint(Graphics g) {
		screen.paint(g);
	}

	protected synchronized void keyPressed(int keyCode) {
		screen.keyPressed(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		screen.keyReleased(keyCode);
	}

	public void run() {
		while (true) {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(frameTime);
			} catch (InterruptedException e) {
			}
		}
	}
}
