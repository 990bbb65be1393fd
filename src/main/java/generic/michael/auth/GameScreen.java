/*
 * Runs a side-scrolling fight over three levels, with one update and one draw in each paint. The
 * static block builds frameRects and hitBoxes once, and animations maps each type, state and frame
 * to an index into them, which every draw and size lookup goes through. The stage lives in World
 * and TileMap statics that startLevel resets. spawnColumns fills units and objects as columns
 * scroll in and update moves them. A notice pauses the loop at the start of each level and at the
 * end, after which it returns to the menu.
 */
package generic.michael.auth;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fight: three levels of a scrolling stage, the player against the enemies of each level.
 */
public class GameScreen extends GameCanvas {
	static final int width = Assets.screenWidth;
	static final int height = Assets.screenHeight;
	/**
	 * 48 × 22 − 176 = 880 pixels of scroll: the stage width less one screen.
	 */
	static final int maxScroll = TileMap.columns * TileMap.tileSize - width;
	// frames of idle, walk, attack, hurt and down
	static final int[] frameCount = { 1, 2, 3, 2, 1 };
	static final int downHeight = 24;
	// the standing frame {width, height} of each type: fighters (below 10, and 12) and objects
	static final int[][] sizes = { { 34, 58 }, { 30, 54 }, { 30, 54 }, null, { 34, 50 }, null, { 36, 54 },
			{ 44, 64 }, null, null, { 12, 12 }, { 12, 4 }, { 34, 48 }, null, null, { 24, 24 }, { 30, 10 }, null,
			null, null, { 14, 14 }, { 14, 14 }, { 14, 14 }, { 14, 14 }, { 14, 14 }, { 14, 14 }, { 14, 14 },
			{ 14, 14 }, { 22, 30 }, { 22, 30 } };
	static final String[] notices = { "第", "变身结束", "游戏结束", "时间到", "恭喜通关" };
	static final int keyUp = 1, keyDown = 2, keyLeft = 4, keyRight = 8, keyFire = 16, keyForm = 32;

	// animations[type][state][frame][0]: a frame number
	static int[][][][] animations = new int[sizes.length][][][];
	// frameRects[frame]: {x, y, w, h} in its image
	static int[][] frameRects;
	// hitBoxes[frame]: {{strike box}}, then pairs of a marker ({{40}}: no box) and the body boxes
	static int[][][][] hitBoxes;
	static Image[] images = new Image[33];
	static Image idleImage;
	static Image[] hurtImages, fallImages, spriteCache;
	static Image[] tileImages = new Image[6];
	// the tiles the map draws: the wall (1) and floor (2) of the ground, the rubble (5)
	static final int[] tilesDrawn = { 1, 2, 5 };
	static Graphics graphics;
	static int level;
	static boolean running;
	// [0]: the notice shown, its width and height; [1]: its place
	static int[][] viewport = { { 0, 100, 24 }, { 0, 0 } };
	static Random rand = new Random();
	static int noticeTimer;

	private int held, pressed, tick, nextColumn;
	private boolean over;

	static {
		// Frame numbers run in order of type, state and frame, so type 0's nine frames (1+2+3+2+1)
		// take 0-8 and type 1 starts at 9.
		Vector rects = new Vector();
		Vector boxes = new Vector();
		for (int t = 0; t < sizes.length; t++) {
			if (sizes[t] == null) {
				continue;
			}
			int w = sizes[t][0], h = sizes[t][1];
			boolean fighter = t < 10 || t == 12;
			animations[t] = new int[fighter ? 5 : 2][][];
			int sheetFrame = 0;
			for (int s = 0; s < animations[t].length; s++) {
				int n = fighter ? frameCount[s] : 1;
				animations[t][s] = new int[n][];
				for (int k = 0; k < n; k++) {
					animations[t][s][k] = new int[] { rects.size() };
					// A down frame lies flat: a 30x54 fighter is drawn 54 wide and 24 high.
					int fw = fighter && s == 4 ? h : w, fh = fighter && s == 4 ? downHeight : h;
					// The player has an image for each state. An enemy's states 0-2 and its second
					// hurt frame share one sheet; its hurt and down poses are images of their own.
					int place = t < 2 ? k : (s <= 2 || s == 3 && k == 1) ? sheetFrame++ : 0;
					rects.addElement(new int[] { place * fw, 0, fw, fh });
					// Only attack frames after the first get a strike box; for a 30x54 fighter it
					// is {15, 13, 20, 13}. All other frames get an empty one.
					int[] strike = fighter && s == 2 && k > 0 ? new int[] { w / 2, h / 4, w * 2 / 3, h / 4 } : new int[4];
					boxes.addElement(new int[][][] { { strike }, { { s == 4 ? 40 : 0 } }, { { 4, 4, fw - 8, fh - 8 } } });
				}
			}
		}
		frameRects = new int[rects.size()][];
		rects.copyInto(frameRects);
		hitBoxes = new int[boxes.size()][][][];
		boxes.copyInto(hitBoxes);
	}

	public GameScreen() {
		images = new Image[33];
		hurtImages = new Image[sizes.length];
		fallImages = new Image[sizes.length];
		spriteCache = new Image[sizes.length];
		for (int i = 0; i < tilesDrawn.length; i++) {
			tileImages[tilesDrawn[i]] = Assets.navigator.loadImage("/tile" + tilesDrawn[i] + ".png");
		}
		World.loadedState = 0;
		World.loadedFacing = 0;
		World.ending = 0;
		level = 1;
		World.units[0] = new Warrior((byte) 1, (byte) 0, (byte) 0, 0, 0, 0);
		startLevel();
	}

	void startLevel() {
		TileMap.load(level);
		World.scrollX = 0;
		World.scrollSpeed = 0;
		World.time = 99;
		World.focusIndex = -1;
		nextColumn = 0;
		Warrior player = World.units[0];
		// The array is replaced so the last level's enemies are gone; only the player carries
		// over, in units[0] and objects[0].
		World.units = new Warrior[8];
		World.units[0] = player;
		World.objects = new Unit[24];
		World.objects[0] = player;
		player.state = 0;
		player.frame = 0;
		player.x = 20;
		player.y = 150 - Unit.frameSize(player.type, 0, 0, 3);
		showNotice(0);
	}

	/** Both ends included. */
	static int random(int min, int max) {
		// random(2, 4) asks nextInt(3) and adds 2, giving 2, 3 or 4.
		return min + rand.nextInt(max - min + 1);
	}

	static void loadImage(int id) {
		// Ids past the array share the slot id / 10, so 120 uses slot 12.
		int slot = id < images.length ? id : id / 10;
		if (images[slot] == null) {
			images[slot] = Assets.navigator.loadImage(id < 2 ? "/man" + id + "00.png" : "/man" + id + ".png");
		}
	}

	/**
	 * Draws a frame of a sheet at (x, y). Facing 2 takes the frame from the mirrored sheet, with its
	 * right edge at x.
	 */
	static void drawFrame(Graphics g, Image image, int x, int y, int frame, int facing) {
		int[] r = frameRects[frame];
		g.setClip(0, 0, width, height);
		// Facing 1 draws the rect as it is. Otherwise the rect is read from the mirror side and
		// anchored by its right edge; for example, x 30 with width 30 on a 180-wide sheet is read
		// at 120.
		if (facing == 1) {
			g.drawRegion(image, r[0], r[1], r[2], r[3], 0, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawRegion(image, image.getWidth() - r[0] - r[2], r[1], r[2], r[3], 0, x, y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/** Stops the fight for a moment and shows a notice over the player. */
	static void showNotice(int notice) {
		viewport[0][0] = notice;
		// After 15 frames, about 1.2 s, paint either resumes the fight or, once over is set, goes
		// to the menu.
		noticeTimer = 15;
		running = false;
	}

	static void centerOn(int x, int y) {
		// Clamps the box inside the screen: x stays within 0..76 for the 100-wide box, and y
		// within 0..196.
		viewport[1][0] = Math.max(0, Math.min(x, width - viewport[0][1]));
		viewport[1][1] = Math.max(0, Math.min(y, height - viewport[0][2]));
	}

	/** The enemy that the player's attack is on; the player itself (0) is not one. */
	static void focusEnemy(int idx) {
		if (idx > 0) {
			World.focusIndex = idx;
		}
	}

	private void end(int notice) {
		over = true;
		showNotice(notice);
	}

	private void spawnColumns() {
		// Each column spawns once, when its left edge comes within the screen; nextColumn only
		// grows until startLevel resets it.
		for (; nextColumn < TileMap.columns && nextColumn * TileMap.tileSize < World.scrollX + width; nextColumn++) {
			int x = nextColumn * TileMap.tileSize - World.scrollX;
			for (int row = 0; row < TileMap.rows; row++) {
				int feet = row * TileMap.tileSize + 20;
				int enemy = TileMap.tiles[1][row][nextColumn];
				// An enemy takes the first free slot from 1 up; when all seven are taken, it is
				// not placed.
				for (int i = 1; enemy > 0 && i < World.units.length; i++) {
					if (World.units[i] == null) {
						World.units[i] = new Warrior((byte) enemy, (byte) 0, (byte) 0, x, feet - Unit.frameSize(enemy, 0, 0, 3), 1);
						break;
					}
				}
				int object = TileMap.tiles[2][row][nextColumn];
				// Layer 2 values below 20, such as the end marker 16, are not spawned.
				if (object >= 20) {
					World.spawn((byte) object, x, feet - Unit.frameSize(object, 0, 0, 3), (byte) 0, 0, 0, 0, 0);
				}
			}
		}
	}

	private void update() {
		Warrior player = World.units[0];
		if (++tick % 12 == 0) {
			World.time--;
		}
		spawnColumns();
		// the group is cleared once none of its enemies has health left; the fallen still lie there
		boolean enemies = false;
		for (int i = 1; i < World.units.length; i++) {
			enemies |= World.units[i] != null && World.units[i].health > 0;
		}
		// Scrolling waits for the group to be cleared and stops at the stage end.
		World.canScroll = !enemies && World.scrollX < maxScroll;

		// pressed keeps, for one update, a tap that began and ended between two frames.
		int keys = held | pressed;
		pressed = 0;
		// The star turns type 1 into type 0 only from idle or walk, and only while there is ammo.
		if ((keys & keyForm) != 0 && player.type == 1 && player.ammo > 0 && player.state < 2) {
			player.type = 0;
			player.loadDefaultSprites();
		}
		if ((keys & keyFire) != 0 && player.state < 2) {
			player.state = 2;
			player.frame = 0;
		}
		// The attack advances one frame per update and checks hits on each, then returns to idle
		// after the last.
		if (player.state == 2) {
			player.checkHits();
			if (++player.frame >= animations[player.type][2].length) {
				player.state = 0;
				player.frame = 0;
			}
		} else if (player.state == 4) {
			// While down, the player slides by its own speed and the keys are ignored.
			player.move(player.speedX, player.speedY);
		} else {
			int step = Unit.moveSpeed[player.type];
			int dx = (keys & keyRight) != 0 ? step : (keys & keyLeft) != 0 ? -step : 0;
			int dy = (keys & keyDown) != 0 ? step : (keys & keyUp) != 0 ? -step : 0;
			if (dx != 0) {
				player.facing = dx > 0 ? 1 : 2;
			}
			if (dx != 0 || dy != 0) {
				player.move(dx, dy);
			} else if (player.state == 1) {
				player.state = 0;
				player.frame = 0;
			}
		}

		for (int i = 1; i < World.units.length; i++) {
			Warrior e = World.units[i];
			if (e == null) {
				continue;
			}
			e.decide();
			if (e.state == 2) {
				e.attackTarget(0);
			}
			boolean moving = e.state == 1 || e.state == 4;
			e.move(moving ? e.speedX : 0, moving ? e.speedY : 0);
			// a fallen enemy leaves once it is up again
			if (e.health <= 0 && e.state == 0) {
				World.units[i] = null;
				if (World.focusIndex == i) {
					World.focusIndex = -1;
				}
			}
		}
		for (int i = 1; i < World.objects.length; i++) {
			Unit o = World.objects[i];
			// Used-up objects (state 5) keep their slot until spawn reuses it.
			if (o != null && o.state != 5) {
				o.move(o.speedX, o.speedY);
				o.attackTarget(0);
			}
		}
		// Every Unit.move this frame already subtracted scrollSpeed from x, so applying it here
		// and clearing it keeps things fixed on the stage.
		World.scrollX += World.scrollSpeed;
		World.scrollSpeed = 0;

		// The ending wins over death, and death over the clock. A level advances only when none of
		// these holds and the player's right edge is within one step of the screen's right edge,
		// so the player must walk to the end after the last scroll.
		if (World.ending == 1) {
			end(4);
		} else if (player.health <= 0) {
			end(2);
		} else if (World.time <= 0) {
			end(3);
		} else if (level < 3 && !enemies && World.scrollX == maxScroll
				&& player.x + player.offsetX + Unit.frameSize(player.type, 0, 0, 2) >= width - Unit.moveSpeed[player.type]) {
			level++;
			startLevel();
		}
	}

	private void draw() {
		Graphics g = graphics;
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		// Nine columns are drawn from first, covering a partial tile at each edge; layer += 3
		// visits the ground (0) and the overlay (3) only.
		int first = World.scrollX / TileMap.tileSize;
		for (int layer = 0; layer < 4; layer += 3) {
			for (int row = 0; row < TileMap.rows; row++) {
				for (int column = first; column <= first + width / TileMap.tileSize && column < TileMap.columns; column++) {
					Image tile = tileImages[TileMap.tiles[layer][row][column]];
					if (tile != null) {
						g.drawImage(tile, column * TileMap.tileSize - World.scrollX, row * TileMap.tileSize, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		// Objects go under the fighters, the focused enemy's range goes under it, and the status
		// bars go over all of them.
		for (int i = 1; i < World.objects.length; i++) {
			if (World.objects[i] != null) {
				World.objects[i].render();
			}
		}
		if (World.focusIndex > 0 && World.units[World.focusIndex] != null) {
			World.units[World.focusIndex].drawRange();
		}
		for (int i = 0; i < World.units.length; i++) {
			if (World.units[i] != null) {
				World.units[i].render();
			}
		}
		for (int i = 0; i < World.units.length; i++) {
			if (World.units[i] != null) {
				World.units[i].drawStatus();
			}
		}
		g.setClip(0, 0, width, height);
		g.setColor(0xffffff);
		g.drawString(String.valueOf(World.time), width - 2, 2, Graphics.TOP | Graphics.RIGHT);
		if (!running) {
			int notice = viewport[0][0];
			g.setColor(0x7c3908);
			g.fillRect(viewport[1][0], viewport[1][1], viewport[0][1], viewport[0][2]);
			g.setColor(0xffff00);
			// Notice 0 is joined with the level number; the others are shown as they stand.
			g.drawString(notice == 0 ? notices[0] + level + "关" : notices[notice], viewport[1][0] + viewport[0][1] / 2,
					viewport[1][1] + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void paint(Graphics g) {
		graphics = g;
		if (running) {
			update();
		} else if (--noticeTimer <= 0) {
			if (over) {
				Assets.returnToMenu();
				return;
			}
			running = true;
		}
		draw();
	}

	private int keyBit(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM2:
			return keyUp;
		case Canvas.KEY_NUM8:
			return keyDown;
		case Canvas.KEY_NUM4:
			return keyLeft;
		case Canvas.KEY_NUM6:
			return keyRight;
		case Canvas.KEY_NUM5:
			return keyFire;
		case Canvas.KEY_STAR:
			return keyForm;
		}
		// Only negative codes are mapped by game action, so the number keys keep their own
		// meanings.
		if (keyCode < 0) {
			switch (Assets.instance.getGameAction(keyCode)) {
			case Canvas.UP:
				return keyUp;
			case Canvas.DOWN:
				return keyDown;
			case Canvas.LEFT:
				return keyLeft;
			case Canvas.RIGHT:
				return keyRight;
			case Canvas.FIRE:
				return keyFire;
			}
		}
		return 0;
	}

	public void keyPressed(int keyCode) {
		// the right soft key goes back to the menu
		if (keyCode == -7) {
			Assets.returnToMenu();
			return;
		}
		held |= keyBit(keyCode);
		// held follows the key until it is released; pressed is cleared by the next update.
		pressed |= keyBit(keyCode);
	}

	public void keyReleased(int keyCode) {
		held &= ~keyBit(keyCode);
	}
}
