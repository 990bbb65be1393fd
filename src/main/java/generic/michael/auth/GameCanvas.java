/*
 * Assets forwards to this interface one paint a frame and every key press and release, all under
 * the canvas lock.
 */
package generic.michael.auth;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the one canvas, Assets, shows: it paints itself and takes the keys.
 */
public abstract class GameCanvas {

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);
}
