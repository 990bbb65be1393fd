/*
 * Drives the running game from the tests and checks what it does and draws. Each test starts level
 * 1 with game(), then presses keys or writes the shared static state (World.units, World.scrollX,
 * World.time, GameScreen.level). The game keeps moving between the test's calls, so results are
 * awaited with waitFor instead of being read at once. Edits that must not interleave with the game
 * are made while holding the Assets.instance monitor, the same one shot() paints under.
 */
package generic.michael.auth;

import static generic.michael.auth.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest {
	/**
	 * has() accepts any pixel within 80 per channel of these, so the values need only be near the
	 * drawn colours.
	 */
	static final int WALL = 0x3c3c50, FLOOR = 0x6e6450, PLAYER = 0x005ac8, ENEMY = 0xc82828, FACE = 0xe6b48c,
			BAR = 0xf8f800;

	/** Holds a key down until the condition holds. */
	static void hold(int key, java.util.function.BooleanSupplier until) throws Exception {
		Assets.instance.keyPressed(key);
		// The release sits in finally so that a timed-out waitFor does not leave the key down for
		// the next test, which shares the same running MIDlet.
		try {
			waitFor(until);
		} finally {
			Assets.instance.keyReleased(key);
		}
	}

	static void clearEnemies() {
		synchronized (Assets.instance) {
			// Slot 0 is the player in every test, so only slots from 1 up are treated as enemies
			// and nulled.
			for (int i = 1; i < World.units.length; i++) {
				World.units[i] = null;
			}
		}
	}

	@Test
	public void theGameDrawsStagePlayerEnemiesAndStatus() throws Exception {
		game();
		Image image = shot();
		// The screen is 176 by 220; the bands below are the wall at the top, the floor under it,
		// sprite pixels 10 right and 20 down from each unit's position, and the face and bar in
		// the status area at the bottom.
		Warrior player = World.units[0], enemy = World.units[1];
		assertEquals(2, enemy.type);
		assertTrue(has(image, 0, 0, 176, 80, WALL));
		assertTrue(has(image, 0, 100, 176, 90, FLOOR));
		assertTrue(has(image, player.x + 10, player.y + 20, 4, 4, PLAYER));
		assertTrue(has(image, enemy.x + 10, enemy.y + 20, 4, 4, ENEMY));
		assertTrue(has(image, 8, 198, 15, 15, FACE));
		assertTrue(has(image, 31, 204, 60, 1, BAR));
	}

	@Test
	public void theKeysWalkThePlayerWithinTheStrip() throws Exception {
		game();
		Warrior player = World.units[0];
		int x = player.x;
		hold(RIGHT, () -> player.x > x);
		// KEY_NUM4 walks left like LEFT, and KEY_NUM8 walks down: y grows downward.
		assertEquals(1, player.facing);
		hold(Canvas.KEY_NUM4, () -> player.x < x);
		assertEquals(2, player.facing);
		int y = player.y;
		hold(Canvas.KEY_NUM8, () -> player.y > y);
		hold(UP, () -> player.y < y - 30);
		Thread.sleep(500);
		// After the climb of more than 30 rows, y plus frameSize(type, 0, 0, 3) must still pass
		// 104, so the walk up stops at the top of the walkable strip. With the enemy still
		// standing, scrollX stays 0.
		assertTrue(player.y + Unit.frameSize(player.type, 0, 0, 3) > 104);
		assertEquals(0, World.scrollX);
	}

	@Test
	public void aClearedGroupLetsTheStageScrollAndTheFallenKeepTheirPlace() throws Exception {
		game();
		Warrior player = World.units[0];
		Warrior enemy = World.units[1];
		// the group stands: the player walks to the edge of the screen, the stage stays
		hold(RIGHT, () -> player.x > 120);
		assertEquals(0, World.scrollX);
		synchronized (Assets.instance) {
			// the last enemy lies on the ground with no health left
			enemy.x = 150;
			enemy.health = 0;
			enemy.state = 4;
			enemy.frame = 0;
			// Every speed and timer is zeroed so the fallen enemy does not drift on its own and
			// only scrolling can move it on screen.
			enemy.speedX = enemy.speedY = enemy.accelX = enemy.accelY = enemy.fallTimer = enemy.animTimer = 0;
			player.x = 60;
		}
		// The enemy's stage position, screen x plus scroll. If the scroll reaches 24, enemy.x must
		// read 126.
		int ground = enemy.x + World.scrollX;
		hold(RIGHT, () -> World.scrollX > 20);
		// The player moved back to 60 stays below 80, because the stage scrolls under the held key
		// instead.
		assertTrue(player.x < 80);
		synchronized (Assets.instance) {
			assertEquals(ground, enemy.x + World.scrollX);
		}
	}

	/** Clears each group as it comes, at the end of the stage, until the level changes. */
	static void finishLevel(int level) throws Exception {
		synchronized (Assets.instance) {
			// Jumping to maxScroll puts the player at the stage's end, where each group that comes
			// is removed on every poll until the level counter moves on.
			World.scrollX = GameScreen.maxScroll;
		}
		Assets.instance.keyPressed(RIGHT);
		try {
			waitFor(() -> {
				clearEnemies();
				return GameScreen.level != level;
			});
		} finally {
			Assets.instance.keyReleased(RIGHT);
		}
	}

	@Test
	public void theLevelsLeadToTheEndingAndBackToTheMenu() throws Exception {
		game();
		finishLevel(1);
		assertEquals(2, GameScreen.level);
		// A new level begins unscrolled and does not run at once, hence the wait for running
		// before the next clear.
		assertEquals(0, World.scrollX);
		waitFor(() -> GameScreen.running);
		finishLevel(2);
		assertEquals(3, GameScreen.level);
		waitFor(() -> GameScreen.running);
		synchronized (Assets.instance) {
			World.scrollX = GameScreen.maxScroll;
		}
		clearEnemies();
		hold(RIGHT, () -> World.ending == 1);
		assertEquals(0, TileMap.tiles[2][0][47]);
		waitFor(() -> Assets.instance.screen instanceof AuthScreen);
	}

	@Test
	public void noHealthNoTimeOrTheRightSoftKeyEndTheGame() throws Exception {
		game();
		// Zero health, zero time and the right soft key each end the game; game() restarts it
		// between the checks.
		World.units[0].health = 0;
		waitFor(() -> Assets.instance.screen instanceof AuthScreen);
		game();
		World.time = 0;
		waitFor(() -> Assets.instance.screen instanceof AuthScreen);
		game();
		press(RIGHT_SOFT);
		// No wait is needed here: press runs the key handler on this thread, and that handler
		// already switches to the menu.
		assertTrue(Assets.instance.screen instanceof AuthScreen);
	}
}
