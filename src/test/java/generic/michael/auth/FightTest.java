/*
 * Drives the running game through Phone's key presses, screenshots and waits, then checks the
 * World and TileMap state. choose fixes the enemies' random choices. Each change to the stage is
 * made while holding Assets.instance's lock, the same lock paint takes, so the change lands
 * between frames.
 */
package generic.michael.auth;

import static generic.michael.auth.Phone.*;
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class FightTest {
	/**
	 * Colours looked for in the screenshots: an enemy's range, a health bar and a breakable.
	 */
	static final int RANGE = 0xff0000, BAR = 0xf8f800, BREAKABLE = 0x966432;

	/** Enemies that always choose choice(n) among n. */
	static void choose(java.util.function.IntUnaryOperator choice) {
		// GameScreen.random(min, max) then yields min + choice(max - min + 1).
		GameScreen.rand = new Random() {
			public int nextInt(int n) {
				return choice.applyAsInt(n);
			}
		};
	}

	@After
	public void chance() {
		GameScreen.rand = new Random();
	}

	/** The game with no enemy left, the player standing at (x, feet) and the enemies standing still. */
	static Warrior alone(int x, int feet) throws Exception {
		game();
		choose(n -> 0);
		Warrior player = World.units[0];
		synchronized (Assets.instance) {
			for (int i = 1; i < World.units.length; i++) {
				World.units[i] = null;
			}
			player.x = x;
			// y = feet - 54, the idle height of type 1.
			player.y = feet - Unit.frameSize(1, 0, 0, 3);
		}
		return player;
	}

	static Warrior enemy(int i, int type, int x, int feet) {
		synchronized (Assets.instance) {
			Warrior enemy = new Warrior((byte) type, (byte) 0, (byte) 0, x, feet - Unit.frameSize(type, 0, 0, 3), 1);
			enemy.facing = 2;
			// Tests that want the enemy to act set cooldown to 0.
			enemy.cooldown = 30;
			World.units[i] = enemy;
			return enemy;
		}
	}

	static boolean spawned(int type) {
		for (Unit o : World.objects) {
			// Used-up objects count as gone.
			if (o != null && o.type == type && o.state != 5) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theAttackStaggersKnocksDownAndAFallenEnemyLeavesAmmo() throws Exception {
		Warrior player = alone(20, 150);
		// The player's strike spans 35..55 and the enemy's body spans 52..74, so they meet.
		Warrior enemy = enemy(1, 2, 48, 150);
		press(FIRE);
		waitFor(() -> enemy.state == 4);
		// a stagger on the first strike frame, the knockdown on the last
		assertEquals(40 - 2 * player.power, enemy.health);
		assertEquals(1, World.focusIndex);
		waitFor(() -> enemy.state == 0);
		assertTrue(has(shot(), enemy.drawX, enemy.drawY - 5, 10, 10, RANGE));

		// while it is hurt, its health bar stands beside the player's
		synchronized (Assets.instance) {
			enemy.state = 3;
			enemy.frame = 0;
			enemy.holdPosition = true;
			enemy.cooldown = 30;
		}
		assertTrue(has(shot(), 107, 204, 40, 5, BAR));
		assertFalse(has(shot(), 107, 204, 40, 5, BAR));

		synchronized (Assets.instance) {
			// Health 5 falls to one more strike. Pressing inside the wait keeps attacking until
			// update frees the slot, which happens once the fallen enemy stands.
			enemy.health = 5;
			enemy.state = 0;
			enemy.frame = 0;
			enemy.x = 48;
			enemy.y = player.y;
		}
		waitFor(() -> {
			press(FIRE);
			return World.units[1] == null;
		});
		assertTrue(spawned(27));
	}

	@Test
	public void enemiesStrikeThrowShootAndDropThingsThatHurtThePlayer() throws Exception {
		Warrior player = alone(20, 150);
		enemy(1, 4, 48, 150).cooldown = 0;
		// From here every random choice is 1.
		choose(n -> 1);
		int health = player.health;
		waitFor(() -> player.health < health);

		synchronized (Assets.instance) {
			World.units[1] = null;
			player.health = 100;
		}
		enemy(2, 2, 140, 130).cooldown = 0;
		enemy(3, 6, 140, 174).cooldown = 0;
		enemy(4, 7, 100, 174).cooldown = 0;
		// Types 2, 6 and 7 put out objects 10, 11 and 15.
		waitFor(() -> spawned(10) && spawned(11) && spawned(15));
		waitFor(() -> player.health < 100);
		// they leave the screen
		choose(n -> 0);
		// With choice 0 no more come out, and the ones already out fly off the screen and are used
		// up.
		waitFor(() -> !spawned(10) && !spawned(11) && !spawned(15));

		// the boss's other choice: a blast at its feet that runs to the player
		choose(n -> n == 3 ? 0 : 1);
		World.units[4].cooldown = 0;
		waitFor(() -> spawned(16));
	}

	@Test
	public void pickupsHealAddTimeAndAmmoUpToTheirCaps() throws Exception {
		Warrior player = alone(20, 150);
		// {type, health, time, ammo before} and after
		int[][][] pickups = { { { 20, 50, 50, 0 }, { 70, 50, 0 } }, { { 21, 95, 50, 0 }, { 100, 50, 0 } },
				{ { 23, 100, 50, 0 }, { 100, 60, 0 } }, { { 27, 100, 50, 550 }, { 100, 50, 600 } } };
		for (int[][] p : pickups) {
			synchronized (Assets.instance) {
				player.x = 20;
				player.health = p[0][1];
				World.time = p[0][2];
				player.ammo = p[0][3];
				// 150 - 14 puts the 14-high pickup on the player's feet line.
				World.spawn((byte) p[0][0], 60, 150 - 14, (byte) 0, 0, 0, 0, 0);
			}
			GameTest.hold(RIGHT, () -> !spawned(p[0][0]));
			assertEquals(p[1][0], player.health);
			// the clock may have ticked once on the way
			assertTrue(World.time == p[1][1] || World.time == p[1][1] - 1);
			assertEquals(p[1][2], player.ammo);
		}
	}

	@Test
	public void aBreakableWearsDownAndBreaksOffItsTile() throws Exception {
		// Feet at 6 * 22 + 20 = 152. The player at 41 stands left of the breakable at 66, which is
		// 30 high from y 122.
		int row = 6, column = 3, feet = row * 22 + 20;
		Warrior player = alone(column * 22 - 25, feet);
		synchronized (Assets.instance) {
			TileMap.setTile(row, column, 2, 28);
			World.spawn((byte) 28, column * 22, feet - 30, (byte) 0, 0, 0, 0, 0);
		}
		assertTrue(has(shot(), column * 22 + 5, feet - 20, 10, 10, BREAKABLE));
		waitFor(() -> {
			press(FIRE);
			return !spawned(28);
		});
		// Breaking clears the tile in layer 2 and leaves rubble in layer 3.
		assertEquals(0, TileMap.tiles[2][row][column]);
		assertEquals(5, TileMap.tiles[3][row][column]);
		assertFalse(has(shot(), column * 22 + 5, feet - 20, 10, 10, BREAKABLE));
	}

	@Test
	public void theStarKeyChangesFormWhileThereIsAmmo() throws Exception {
		Warrior player = alone(20, 150);
		synchronized (Assets.instance) {
			player.ammo = 0;
		}
		// With no ammo the star does nothing.
		press(Canvas.KEY_STAR);
		shot();
		assertEquals(1, player.type);
		synchronized (Assets.instance) {
			player.ammo = 20;
		}
		press(Canvas.KEY_STAR);
		waitFor(() -> player.type == 0);
		// Ammo runs out in form 0; the player turns back and notice 1 shows.
		waitFor(() -> player.type == 1);
		assertEquals(1, GameScreen.viewport[0][0]);
		assertTrue(player.ammo <= 0);
	}

	@Test
	public void overlapBandsAndMirroredHitBoxes() {
		// the example in computeOverlap's comment, then each axis alone
		assertEquals(3, Warrior.computeOverlap(10, 100, 25, 40, 30, 105, 20, 40, 7, 1));
		// Moved down to 130..170, the vertical overlap of 10 no longer counts with band 7.
		assertEquals(1, Warrior.computeOverlap(10, 100, 25, 40, 30, 130, 20, 40, 7, 1));
		assertEquals(2, Warrior.computeOverlap(10, 100, 25, 40, 60, 105, 20, 40, 7, 1));
		assertEquals(0, Warrior.computeOverlap(10, 100, 25, 40, 60, 130, 20, 40, 7, 1));
		// a box that starts inside a wider target overlaps it
		assertEquals(3, Warrior.computeOverlap(45, 100, 10, 40, 30, 105, 30, 40, 7, 1));
		// without the band the whole heights count
		assertEquals(3, Warrior.computeOverlap(10, 100, 25, 40, 30, 130, 20, 40, 7, 0));

		int[][] body = { { 4, 4, 22, 46 } };
		// a strike 15..35 from the attacker at 70 reaches the body at 104..126
		assertTrue(World.hitTest(body, 15, 13, 20, 13, 70, 100, 100, 100, 0, 0));
		// facing left it strikes 65..85 instead
		assertFalse(World.hitTest(body, 15, 13, 20, 13, 70, 100, 100, 100, 0, 30));
		assertTrue(World.hitTest(body, 15, 13, 20, 13, 70, 100, 40, 100, 0, 30));
		// a target facing left has its body at 34..56 of its place
		assertTrue(World.hitTest(body, 15, 13, 20, 13, 70, 100, 50, 100, 30, 30));
		// boxes that only touch do not meet
		assertFalse(World.hitTest(body, 15, 13, 19, 13, 70, 100, 100, 100, 0, 0));
	}

	@Test
	public void healAmmoAndDamageRules() throws Exception {
		start();
		Warrior player = new Warrior((byte) 1, (byte) 0, (byte) 0, 0, 0, 0);
		player.health = 90;
		// Healing caps at 100, the maximum for type 1.
		player.heal(30);
		assertEquals(100, player.health);
		player.health = 50;
		player.heal(20);
		assertEquals(70, player.health);
		player.ammo = 550;
		player.addAmmo(200);
		assertEquals(600, player.ammo);

		Unit box = new Unit();
		box.health = 3;
		// A blow that leaves health keeps the state. The last blow sets state 1, which for a
		// breakable makes Unit.move clear its tile.
		Warrior.applyDamage(1, 0, 0, box);
		assertEquals(2, box.health);
		assertEquals(0, box.state);
		box.health = 1;
		Warrior.applyDamage(1, 0, 0, box);
		assertEquals(1, box.state);
	}
}
