/*
 * Builds the four-layer grid of a level. load lays wall on rows 0-3 and floor on rows 4-8, then
 * writes the placements of levels[level - 1], so level counts from 1. A fresh array on each call
 * wipes the last level's pickups and rubble.
 */
package generic.michael.auth;

/**
 * The stage of a level: tiles[layer][row][column], 22-pixel tiles, 10 rows of 48 columns.
 * Layer 0 is the ground, layer 1 places the enemies (their type), layer 2 the pickups and
 * breakables (their type) and, on level 3, the end marker 16; layer 3 is drawn over the ground
 * (5: the rubble of a breakable).
 */
public class TileMap {
	static final int tileSize = 22;
	static final int rows = 10;
	static final int columns = 48;
	static int[][][] tiles;

	// for each level: {layer, row, column, value}
	static final int[][][] levels = {
			{ { 1, 6, 5, 2 }, { 2, 5, 9, 28 }, { 1, 5, 12, 4 }, { 1, 7, 14, 12 }, { 2, 7, 17, 20 }, { 1, 6, 22, 2 },
					{ 2, 5, 26, 29 }, { 1, 7, 30, 4 }, { 2, 6, 34, 23 }, { 1, 5, 38, 12 }, { 1, 7, 40, 2 } },
			{ { 1, 6, 6, 6 }, { 1, 7, 15, 4 }, { 2, 5, 20, 28 }, { 1, 5, 24, 6 }, { 2, 6, 28, 21 }, { 1, 7, 33, 12 },
					{ 2, 5, 38, 24 }, { 1, 6, 42, 2 } },
			{ { 1, 6, 8, 2 }, { 2, 5, 12, 29 }, { 1, 5, 18, 6 }, { 2, 7, 24, 22 }, { 1, 7, 28, 12 }, { 2, 6, 36, 25 },
					{ 2, 5, 40, 26 }, { 1, 6, 44, 7 }, { 2, 0, 47, 16 } } };

	static void load(int level) {
		tiles = new int[4][rows][columns];
		// Row 9 keeps 0, whose tile image is never loaded, so that row stays black.
		for (int row = 0; row < rows - 1; row++) {
			for (int column = 0; column < columns; column++) {
				// a wall above the walking strip, the floor under it
				tiles[0][row][column] = row < 4 ? 1 : 2;
			}
		}
		int[][] placed = levels[level - 1];
		for (int i = 0; i < placed.length; i++) {
			setTile(placed[i][1], placed[i][2], placed[i][0], placed[i][3]);
		}
	}

	/**
	 * Here the row and column come before the layer, unlike in the levels entries.
	 */
	static void setTile(int row, int column, int layer, int value) {
		tiles[layer][row][column] = value;
	}
}
