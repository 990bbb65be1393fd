/*
 * GameScreen moves objects once a frame, makes them strike the player and draws them. State 5
 * marks an object as used up: it is no longer moved or drawn, and World.spawn may reuse its slot.
 * Sizes come from the idle frame through frameSize, and offsetX and offsetY line other frames up
 * with it.
 */
package generic.michael.auth;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Anything on the stage: the fighters (Warrior) and the plain objects, which are projectiles
 * (10, 11, 15, 16), pickups (20-27) and breakables (above 27).
 */
public class Unit {
	int type, state, frame, x, y, facing, health, power;
	int speedX, speedY, accelX, accelY, animTimer, fallTimer;
	int offsetX, offsetY, drawX, drawY;

	// by type: 0, 1 the player, 2-7 and 12 enemies, then the objects
	static final int[] maxHealth = { 150, 100, 40, 0, 60, 0, 60, 200, 0, 0, 1, 1, 80, 0, 0, 1, 1, 0, 0, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 3, 5 };
	static final int[] maxAmmo = { 600, 600 };
	// a hit's damage, or a pickup's value (health 20-22, time 23-26, ammo 27)
	static final int[] powerOfType = { 20, 10, 5, 0, 6, 0, 8, 12, 0, 0, 8, 10, 7, 0, 0, 15, 10, 0, 0, 0,
			20, 40, 60, 10, 20, 30, 40, 200, 0, 0 };
	/**
	 * Lists types 0-16 only; World.spawn reads it for types 11 and 16.
	 */
	static final int[] moveSpeed = { 6, 5, 3, 0, 4, 0, 3, 3, 0, 0, 0, 8, 4, 0, 0, 0, 6 };

	/** i 2 is the width, 3 the height of that frame. */
	static int frameSize(int type, int state, int frame, int i) {
		// For example, frameSize(0, 4, 0, 2) is 58: the flat down frame of a 34x58 fighter.
		return GameScreen.frameRects[GameScreen.animations[type][state][frame][0]][i];
	}

	/** The {row, column} of the tile under a stage point. */
	static int[] tileAt(int x, int y) {
		// Works in stage coordinates, so callers add scrollX to a screen x.
		return new int[] { y / TileMap.tileSize, x / TileMap.tileSize };
	}

	/** A frame other than the idle one is centred on it and keeps its feet on the same line. */
	void updateOffsets() {
		// For a type 2 down frame, offsetX = (30 - 54) / 2 = -12 and offsetY = 54 - 24 = 30.
		offsetX = (frameSize(type, 0, 0, 2) - frameSize(type, state, frame, 2)) / 2;
		offsetY = frameSize(type, 0, 0, 3) - frameSize(type, state, frame, 3);
	}

	/** A frame of a right-facing sheet drawn facing left; spriteCache keeps the mirrored sheet. */
	void drawMirrored(Image image, int type) {
		if (GameScreen.spriteCache[type] == null) {
			// The mirrored sheet is made once per type and per game, since GameScreen's
			// constructor empties the cache.
			GameScreen.spriteCache[type] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
					Sprite.TRANS_MIRROR);
		}
		// The right edge of the idle frame is passed, and drawFrame anchors the frame there.
		GameScreen.drawFrame(GameScreen.graphics, GameScreen.spriteCache[type], x + offsetX + frameSize(type, 0, 0, 2),
				y + offsetY, GameScreen.animations[type][state][frame][0], 2);
	}

	/** A whole pose image (1 hurt, 2 down) drawn facing left. */
	void drawMirroredPose(Image image, int type, int pose) {
		GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
		GameScreen.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR,
				x + offsetX + frameSize(type, 0, 0, 2), y + offsetY, Graphics.TOP | Graphics.RIGHT);
	}

	/** A projectile that meets the fighter idx takes its damage, hurts it and is used up. */
	public boolean attackTarget(int idx) {
		Warrior target = World.units[idx];
		// Pickups and breakables never strike, and a fighter in state 3 or above is not hit again.
		if (type >= 20 || state == 5 || target == null || target.state >= 3) {
			return false;
		}
		// Band 0 compares the whole heights, and only 3 (overlap on both axes) counts as a hit.
		if (Warrior.computeOverlap(x, y, frameSize(type, state, frame, 2), frameSize(type, state, frame, 3),
				target.x + target.offsetX, target.y + target.offsetY, frameSize(target.type, target.state, target.frame, 2),
				frameSize(target.type, target.state, target.frame, 3), 0, 0) != 3) {
			return false;
		}
		target.health -= power;
		target.state = 3;
		target.frame = 0;
		state = 5;
		return true;
	}

	/** Moves by the step, keeps its place on the ground while the stage scrolls, and is used up off screen. */
	public void move(int deltaX, int deltaY) {
		// Subtracting scrollSpeed keeps the object in its place on the stage as the view moves.
		x += deltaX - World.scrollSpeed;
		y += deltaY;
		// The speed changes after the step, so an acceleration shows from the next frame.
		speedX += accelX;
		speedY += accelY;
		// A breakable in state 1 clears the tile under its feet and is used up.
		if (type > 27 && state == 1) {
			int[] tile = tileAt(x + World.scrollX, y + frameSize(type, 0, 0, 3));
			Warrior.clearTile(tile[0], tile[1], this);
			state = 5;
		}
		if (x + frameSize(type, 0, 0, 2) < 0 || x > GameScreen.width || y + frameSize(type, 0, 0, 3) < 0
				|| y > GameScreen.height) {
			state = 5;
		}
	}

	public void render() {
		if (state == 5) {
			return;
		}
		// Always drawn facing 1, from images[type].
		GameScreen.loadImage(type);
		GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[type], x, y,
				GameScreen.animations[type][state][frame][0], 1);
	}
}
