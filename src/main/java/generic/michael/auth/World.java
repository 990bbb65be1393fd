/*
 * Shared stage state held in statics, which GameScreen.startLevel resets for each level. spawn
 * fills the object slots, and hitTest decides strikes against a list of boxes.
 */
package generic.michael.auth;

/**
 * What is on the stage: the fighters, the objects, the scroll and the time.
 */
public class World {
	// units[0] is the player
	static Warrior[] units = new Warrior[8];
	// projectiles, pickups and breakables; objects[0] is the player too, so that the enemies
	// that walk into it meet it (see Warrior.move)
	static Unit[] objects = new Unit[24];
	/**
	 * scrollX is the stage x at the screen's left edge; scrollSpeed is the shift of the current
	 * frame only.
	 */
	static int scrollX, scrollSpeed, time, loadedState, loadedFacing, ending, focusIndex;
	static boolean canScroll;

	/**
	 * Puts an object on the stage in a free place. A shot (11) flies the way speedX says its shooter
	 * faces, and the boss's blast (16) runs along the ground toward the player.
	 */
	static void spawn(byte type, int x, int y, byte state, int speedX, int speedY, int accelX, int accelY) {
		Unit u = new Unit();
		u.type = type;
		u.state = state;
		u.x = x;
		u.y = y;
		u.facing = 1;
		u.health = Unit.maxHealth[type];
		u.power = Unit.powerOfType[type];
		u.speedX = speedX;
		u.speedY = speedY;
		u.accelX = accelX;
		u.accelY = accelY;
		if (type == 11 || type == 16) {
			// For a shot, speedX 1 means right; the blast goes right when it starts left of the
			// player.
			u.speedX = (type == 11 ? speedX == 1 : x < units[0].x) ? Unit.moveSpeed[type] : -Unit.moveSpeed[type];
		}
		// A slot is free when it is empty or used up; with all 23 slots busy, the object is
		// dropped.
		for (int i = 1; i < objects.length; i++) {
			if (objects[i] == null || objects[i].state == 5) {
				objects[i] = u;
				return;
			}
		}
	}

	/**
	 * Whether the strike box (sx, sy, sw, sh) of the attacker at (ax, ay) meets one of the target's
	 * boxes at (tx, ty). A mirror value above 0 is the idle frame width of a fighter that faces left,
	 * whose boxes are flipped within it.
	 */
	static boolean hitTest(int[][] boxes, int sx, int sy, int sw, int sh, int ax, int ay, int tx, int ty,
			int targetMirror, int attackerMirror) {
		// A strike {15, 13, 20, 13} from an attacker at 70 spans 85..105; with attackerMirror 30
		// it spans 70 + 30 - 15 - 20 = 65..85.
		int left = ax + (attackerMirror == 0 ? sx : attackerMirror - sx - sw);
		int top = ay + sy;
		for (int i = 0; i < boxes.length; i++) {
			int[] b = boxes[i];
			int boxLeft = tx + (targetMirror == 0 ? b[0] : targetMirror - b[0] - b[2]);
			if (Warrior.intersects(left, top, left + sw, top + sh, boxLeft, ty + b[1], boxLeft + b[2], ty + b[1] + b[3])) {
				return true;
			}
		}
		return false;
	}
}
