/*
 * Drives one combat unit: it chooses actions, moves, attacks, collects pickups, animates and draws
 * itself along with a health panel. For units on a side other than 0, decide picks a state, speeds
 * and a cooldown. move then applies a step, testing it with computeOverlap against World.objects
 * to start attacks, collect items, block movement or run the knockback fall of state 4. checkHits
 * hands each live unit to attackTarget, which uses checkHit to change the target's health, state
 * and motion, while render swaps sheets through loadSprites, draws the current frame and moves
 * states 3 and 2 back to idle. All of this shares static state in World, GameScreen, Unit and
 * TileMap, with World.units[0] as the host unit that enemies chase and face.
 */
package generic.michael.auth;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Warrior extends Unit
{
    /**
     * Two panel images shared by every instance. drawStatus reads them and each constructor
     * reloads them.
     */
    static Image[] images;
    /**
     * Set only for types 0 and 1. For a side-0 unit of type 0, render spends one unit of it per
     * call.
     */
    int ammo;
    /**
     * Ticks left before decide picks a new action. decide lowers it by one per call, and attack
     * setups reset it to 2 or 4.
     */
    int cooldown;
    /**
     * Set by checkHits to whether any attackTarget call in its last pass landed.
     */
    boolean hasTarget;
    /**
     * Set on a target by attackTarget. It keeps state 3 alive in render for one more call instead
     * of returning to idle, and render clears it at the end of every call.
     */
    boolean holdPosition;
    /**
     * decide treats the value 2 specially: it never idles, it steers away from the host and it
     * faces along speedX while attacking. attackTarget sets a hit target's value to 0.
     */
    int mode;

    /**
     * 0 marks the host-controlled unit. Every other side advances its attack frames in
     * attackTarget, turns around when blocked in move and is pushed left by world scrolling.
     */
    int side;
    static
    {
        // Only allocates the two slots. The images are loaded by each constructor.
        Warrior.images = new Image[2];
    }

    /**
     * health and power come from the Unit tables indexed by type, so type must be a valid index
     * into them. facing starts at 1 and mode at 1.
     */
    public Warrior(final byte type, final byte state, final byte frame, final int x, final int y, final int side) {
        this.cooldown = 0;
        this.mode = 1;
        this.hasTarget = true;
        this.holdPosition = false;
        this.side = side;
        this.type = type;
        this.state = state;
        this.frame = frame;
        this.x = x;
        this.y = y;
        this.facing = 1;
        this.health = Unit.maxHealth[type];
        this.power = Unit.powerOfType[type];
        if (type < 2) {
            this.ammo = Unit.maxAmmo[type];
        }
        // Makes sure the sprite sheet for this type is present before the first render.
        GameScreen.loadImage(type);
        // Each construction replaces both shared panel images. If a load fails, the trace is
        // printed and that slot keeps its earlier image, or null on the first construction.
        try {
            Warrior.images[0] = Image.createImage("/blood.png");
            Warrior.images[1] = Image.createImage("/face.png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public boolean attackTarget(final int idx) {
        boolean bHit = false;
        if (this.state == 2) {
            // Units other than the host advance their own attack frame here, wrapping modulo the
            // animation length, so each call shows the next attack frame.
            if (this.side != 0) {
                ++this.frame;
                this.frame %= GameScreen.animations[this.type][this.state].length;
            }
            GameScreen.focusEnemy(idx);
            // The assignment inside the test keeps the contact result for the return value even
            // when no damage branch runs.
            if (bHit = this.checkHit(idx)) {
                if (World.units[idx].health > this.power) {
                    World.units[idx].health -= this.power;
                    // The host knocks a surviving target down only on the last frame of its attack
                    // animation. Earlier frames just stagger it.
                    if (this.side == 0 && this.frame == GameScreen.animations[this.type][2].length - 1) {
                        World.units[idx].state = 4;
                        // Drops the cached sprite for the target's type so it is not drawn with
                        // the pose from before the fall.
                        GameScreen.spriteCache[World.units[idx].type] = null;
                        World.units[idx].frame = 0;
                        World.units[idx].fallTimer = 12;
                        // Knockback horizontal direction follows the host's facing (units[0]), not
                        // the attacker's. speedY -12 launches upward and accelY 3 pulls it back
                        // down.
                        World.units[idx].speedX = ((World.units[0].facing == 1) ? 3 : -3);
                        World.units[idx].speedY = -12;
                        World.units[idx].accelX = 0;
                        World.units[idx].accelY = 3;
                        World.units[idx].animTimer = 0;
                    }
                    else {
                        // Stagger: the target freezes in place. holdPosition makes render keep
                        // state 3 for as long as hits keep arriving.
                        World.units[idx].mode = 0;
                        this.cooldown = 1;
                        World.units[idx].speedX = 0;
                        World.units[idx].speedY = 0;
                        World.units[idx].holdPosition = true;
                        // A first hit starts state 3 at frame 0, and a repeated hit moves it to
                        // frame 1. render then alternates these two frames while the target is
                        // held.
                        if (World.units[idx].state != 3) {
                            World.units[idx].state = 3;
                            World.units[idx].frame = 0;
                        }
                        else {
                            World.units[idx].frame = 1;
                        }
                    }
                }
                else if (World.units[idx].state < 4) {
                    if (World.units[idx].health > 0) {
                        World.units[idx].health -= this.power;
                        World.units[idx].state = 4;
                        GameScreen.spriteCache[World.units[idx].type] = null;
                        World.units[idx].frame = 0;
                        World.units[idx].fallTimer = 12;
                        World.units[idx].speedX = ((World.units[0].facing == 1) ? 3 : -3);
                        World.units[idx].speedY = -12;
                        World.units[idx].accelX = 0;
                        World.units[idx].accelY = 3;
                        World.units[idx].animTimer = 0;
                    }
                }
            }
        }
        return bHit;
    }

    /**
     * Returns true only if the coarse foot-band test passes and one of the target frame's hit
     * boxes meets this unit's attack box. Both are looked up through GameScreen.animations and
     * GameScreen.hitBoxes for the current type, state and frame.
     */
    public boolean checkHit(final int idx) {
        boolean bHit = false;
        // Offsets must match the current frame before any position is built from them.
        this.updateOffsets();
        // Coarse test first: the attacker box, advanced by its horizontal step speedX and vertical
        // step speedY, must share the target's foot band (7 pixels, or 4 for type 6, whose box is
        // lowered by 30). Only a result of 3 (both axes) goes on to the per-hitbox test.
        final int overlap = computeOverlap(this.x + this.offsetX + this.speedX, this.y + this.offsetY + this.speedY, Unit.frameSize(this.type, this.state, this.frame, 2), Unit.frameSize(this.type, this.state, this.frame, 3), World.units[idx].x + World.units[idx].offsetX, World.units[idx].y + World.units[idx].offsetY + ((World.units[idx].type == 6) ? 30 : 0), Unit.frameSize(World.units[idx].type, World.units[idx].state, World.units[idx].frame, 2), Unit.frameSize(World.units[idx].type, World.units[idx].state, World.units[idx].frame, 3), (World.units[idx].type == 6) ? 4 : 7, 1);
        if (overlap > 2) {
            // Entries of the target frame's box list are read in pairs. Index i is a header whose
            // first value selects the kind, and i + 1 holds the box data passed to World.hitTest.
            for (int i = 1; i < GameScreen.hitBoxes[GameScreen.animations[World.units[idx].type][World.units[idx].state][World.units[idx].frame][0]].length; i += 2) {
                if (GameScreen.hitBoxes[GameScreen.animations[World.units[idx].type][World.units[idx].state][World.units[idx].frame][0]][i][0][0] == 40) {
                    if (GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][0] > 0 && World.units[idx].state < 4) {}
                }
                else {
                    // For facing 2, the standing-frame width is passed so that World.hitTest can
                    // mirror a box drawn for facing 1. For facing 1, 0 is passed.
                    final int attackerMirror = (this.facing == 1) ? 0 : Unit.frameSize(this.type, 0, 0, 2);
                    final int targetMirror = (World.units[idx].facing == 1) ? 0 : Unit.frameSize(World.units[idx].type, 0, 0, 2);
                    final int x2 = World.units[idx].x + World.units[idx].offsetX;
                    final int y2 = World.units[idx].y + World.units[idx].offsetY;
                    // Only attack frames whose first box has a positive first value can hit, and
                    // only targets below state 4.
                    if (GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][0] > 0 && World.units[idx].state < 4) {
                        bHit = World.hitTest(GameScreen.hitBoxes[GameScreen.animations[World.units[idx].type][World.units[idx].state][World.units[idx].frame][0]][i + 1], GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][0], GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][1], GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][2], GameScreen.hitBoxes[GameScreen.animations[this.type][this.state][this.frame][0]][0][0][3], this.x + this.offsetX, this.y + this.offsetY, x2, y2, targetMirror, attackerMirror);
                    }
                }
                // The first matching box ends the search.
                if (bHit) {
                    break;
                }
            }
        }
        return bHit;
    }

    /**
     * Reverses speed along one axis by result code. 1 flips vertical, 2 flips vertical and stops
     * horizontal, 3 flips horizontal, 4 flips horizontal and stops vertical; any other value
     * changes nothing. move passes values from GameScreen.random(3, 4) when blocked sideways and
     * from random(1, 2) when blocked vertically.
     */
    public void flipDirection(final int result) {
        switch (result) {
            case 1: {
                this.speedY = -this.speedY;
                break;
            }
            case 2: {
                this.speedY = -this.speedY;
                this.speedX = 0;
                break;
            }
            case 3: {
                this.speedX = -this.speedX;
                break;
            }
            case 4: {
                this.speedX = -this.speedX;
                this.speedY = 0;
                break;
            }
        }
    }

    public void checkHits() {
        // Type 2 makes no melee checks. decide and move give it a spawned type 10 object instead.
        if (this.type == 2) {
            return;
        }
        boolean bHit = false;
        // Index 0, the host, is never a target. attackTarget runs before the OR, so every live
        // unit is tested even after an earlier hit.
        for (int j = 1; j < World.units.length; ++j) {
            if (World.units[j] != null && World.units[j].state < 4) {
                final boolean hit = this.attackTarget(j);
                bHit = (bHit || hit);
            }
        }
        this.hasTarget = bHit;
        // Objects of type above 27 that are not yet in state 5 can be struck. Their box is widened
        // by 10 and compared over a 7-pixel foot band, or 4 for type 6.
        for (final Unit currentP : World.objects) {
            if (currentP != null && currentP.type > 27 && currentP.state != 5) {
                if (computeOverlap(this.x + this.offsetX + this.speedX, this.y + this.offsetY + this.speedY, Unit.frameSize(this.type, this.state, this.frame, 2), Unit.frameSize(this.type, this.state, this.frame, 3), currentP.x + currentP.offsetX, currentP.y + currentP.offsetY + ((currentP.type == 6) ? 20 : 0), Unit.frameSize(currentP.type, currentP.state, currentP.frame, 2) + 10, Unit.frameSize(currentP.type, currentP.state, currentP.frame, 3), (currentP.type == 6) ? 4 : 7, 1) <= 2 || this.state != 2) {
                    continue;
                }
                // Converts the object's foot point to world coordinates by adding scrollX.
                // coords[0] is then passed as the row and coords[1] as the column.
                final int[] coords = Unit.tileAt(currentP.x + World.scrollX, currentP.y + Unit.frameSize(currentP.type, currentP.state, currentP.frame, 3));
                // A blow counts only if the attacker faces the tile column. With facing 1 its left
                // edge must be at or left of the column's screen x. With facing 2 its left edge
                // plus 10 must reach it, so with the column at 48 on screen a left edge of 38 or
                // more qualifies.
                if ((this.facing != 1 || this.x + this.offsetX > TileMap.tileSize * coords[1] - World.scrollX) && (this.facing != 2 || this.x + this.offsetX + 10 < TileMap.tileSize * coords[1] - World.scrollX)) {
                    continue;
                }
                // Each qualifying call deals 1 damage, so sturdier objects take several attack
                // frames.
                applyDamage(1, coords[0], coords[1], currentP);
            }
        }
    }

    public void heal(final int health) {
        // Clamps at the type maximum: with a maximum of 100, health 90 healed by 20 becomes 100.
        this.health = ((this.health + health > Unit.maxHealth[this.type]) ? Unit.maxHealth[this.type] : (this.health + health));
    }

    public void addTime(final int time) {
        // Adds to the shared World.time, not to this unit.
        World.time += time;
    }

    public void addAmmo(final int ammo) {
        // Clamps like heal. Unit.maxAmmo must have an entry for this type.
        this.ammo = ((this.ammo + ammo > Unit.maxAmmo[this.type]) ? Unit.maxAmmo[this.type] : (this.ammo + ammo));
    }

    public void loadDefaultSprites() {
        // Set 3 reloads both the idle sheet and the state sheet.
        this.loadSprites(3);
    }

    /**
     * Resource names are "/man" + type + (facing - 1) + state + ".png". Type 1 with facing 2 and
     * loaded state 2 gives "/man112.png". Set 2 reloads only the state sheet, while sets 1 and 3
     * also reload the idle sheet.
     */
    public void loadSprites(final int spriteSet) {
        // State 0 keeps the last non-idle state recorded, so the state sheet is not reloaded for
        // idle, which draws from idleImage.
        if (this.state != 0) {
            World.loadedState = this.state;
        }
        try {
            switch (spriteSet) {
                case 3:
                case 1: {
                    GameScreen.idleImage = Image.createImage("/man" + this.type + (this.facing - 1) + "0.png");
                    break;
                }
            }
            if (spriteSet == 3) {
                GameScreen.images[this.type] = Image.createImage("/man" + this.type + (this.facing - 1) + World.loadedState + ".png");
            }
            else if (this.state < 3) {
                GameScreen.images[this.type] = Image.createImage("/man" + this.type + (this.facing - 1) + World.loadedState + ".png");
            }
            else {
                // With set 1 or 2 in states 3 and up, the file for facing 1 is always loaded.
                GameScreen.images[this.type] = Image.createImage("/man" + this.type + 0 + this.state + ".png");
                if (this.facing == 2) {
                    // States 3 and 4 ship only a right-facing file. TRANS_MIRROR
                    // flips it for facing 2.
                    GameScreen.images[this.type] = Image.createImage(GameScreen.images[this.type], 0, 0, GameScreen.images[this.type].getWidth(), GameScreen.images[this.type].getHeight(), Sprite.TRANS_MIRROR);
                }
            }
            // Releases the other sheet to keep one loaded: type 1's when this is type 0, and type
            // 0's for any other type.
            if (GameScreen.images[(this.type == 0) ? 1 : 0] != null) {
                GameScreen.images[(this.type == 0) ? 1 : 0] = null;
            }
            // Recorded only after every load succeeds. If a load throws, loadedFacing stays stale
            // and render calls loadSprites(1) again on its next call.
            World.loadedFacing = this.facing;
        }
        catch (Exception ex) {}
    }

    /**
     * Writes 0 and then 5 through TileMap.setTile at the given row and column.
     */
    public static void clearTile(final int row, final int column, final Unit instance) {
        TileMap.setTile(row, column, 2, 0);
        TileMap.setTile(row, column, 3, 5);
    }

    // 0: no overlap, 1: overlap on x only, 2: overlap on y only, 3: overlap on both axes
    public static int computeOverlap(final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2, final int band, final int feetOnly) {
        // With feetOnly 1 only a band around each box's foot line is compared, so units overlap
        // vertically only when they stand on nearly the same depth. For example, with x1 10,
        // width1 25, x2 30, width2 20, y1 100, height1 40, y2 105, height2 40 and band 7:
        // x3 is -20, which lies in [-25, 20]; bottoms are 133 and 138, so y3 is -5, which lies in
        // [-14, 14]; the result is 3.
        int bottom1;
        int bottom2;
        int range1;
        int range2;
        // With feetOnly 0, the full heights are compared: y3 must then lie between -height2 and
        // height1.
        if (feetOnly == 1) {
            bottom1 = y1 + height1 - band;
            bottom2 = y2 + height2 - band;
            range1 = band * 2;
            range2 = band * 2;
        }
        else {
            bottom1 = y1 + height1;
            bottom2 = y2 + height2;
            range1 = height1;
            range2 = height2;
        }
        // x3 below zero means box 1 starts left of box 2. The two branches test the gap against
        // different width limits.
        final int x3 = x1 - x2;
        final int y3 = bottom1 - bottom2;
        int output = 0;
        if (x3 < 0) {
            if (x3 >= -width1 && x3 <= width2) {
                if (y3 >= -range2 && y3 <= range1) {
                    output = 3;
                }
                else {
                    output = 1;
                }
            }
            else if (y3 >= -range2 && y3 <= range1) {
                output = 2;
            }
        }
        else if (x3 >= -width2 && x3 <= width2) {
            if (y3 >= -range2 && y3 <= range1) {
                output = 3;
            }
            else {
                output = 1;
            }
        }
        else if (y3 >= -range2 && y3 <= range1) {
            output = 2;
        }
        return output;
    }

    public void drawStatus() {
    	// Moves the whole panel down by 12 pixels.
    	int shiftY = 12;
        // Full panel for the host, except during the ending sequence. Other units get a right-side
        // panel only while staggered in state 3.
        if (this.side == 0 && World.ending != 1) {
            GameScreen.graphics.setClip(7, 185 + shiftY, 24, 17);
            GameScreen.graphics.drawImage(Warrior.images[0], 7, 185 + shiftY, 0);
            GameScreen.graphics.setClip(8, 186 + shiftY, 15, 15);
            // Shifting the face sheet left by type * 15 inside a 15-pixel clip shows that type's
            // 15-pixel column.
            GameScreen.graphics.drawImage(Warrior.images[1], 8 - this.type * 15, 186 + shiftY, 0);
            // Scales health to a 60-pixel bar. Scaling both sides by 10 keeps the divisor nonzero
            // for a maximum health of 6 or more. With a maximum of 120 the divisor is 20, so
            // health 60 draws 30 pixels.
            final int health1 = this.health * 10 / (Unit.maxHealth[this.type] * 10 / 60);
            GameScreen.graphics.setClip(31, 190 + shiftY, health1, 5);
            GameScreen.graphics.setColor(248, 176, 0);
            // Five one-pixel lines in three shades, darkest on the outer rows, give the bar a
            // rounded look. The clip stops them at the bar width.
            GameScreen.graphics.drawLine(31, 190 + shiftY, 31 + health1, 190 + shiftY);
            GameScreen.graphics.drawLine(31, 194 + shiftY, 31 + health1, 194 + shiftY);
            GameScreen.graphics.setColor(248, 208, 16);
            GameScreen.graphics.drawLine(31, 191 + shiftY, 31 + health1, 191 + shiftY);
            GameScreen.graphics.drawLine(31, 193 + shiftY, 31 + health1, 193 + shiftY);
            GameScreen.graphics.setColor(248, 248, 0);
            GameScreen.graphics.drawLine(31, 192 + shiftY, 31 + health1, 192 + shiftY);
            if (this.type < 2) {
                // The divisor is nonzero only for a maximum ammo of at least 60. A maximum of 600
                // gives 10, so ammo 250 draws 25 pixels.
                final int ammoBar = this.ammo / (Unit.maxAmmo[this.type] / 60);
                GameScreen.graphics.setClip(31, 196 + shiftY, ammoBar, 5);
                GameScreen.graphics.setColor(0, 0, 248);
                GameScreen.graphics.drawLine(31, 196 + shiftY, 31 + ammoBar, 196 + shiftY);
                GameScreen.graphics.drawLine(31, 200 + shiftY, 31 + ammoBar, 200 + shiftY);
                GameScreen.graphics.setColor(48, 128, 248);
                GameScreen.graphics.drawLine(31, 197 + shiftY, 31 + ammoBar, 197 + shiftY);
                GameScreen.graphics.drawLine(31, 199 + shiftY, 31 + ammoBar, 199 + shiftY);
                GameScreen.graphics.setColor(130, 246, 248);
                GameScreen.graphics.drawLine(31, 198 + shiftY, 31 + ammoBar, 198 + shiftY);
            }
            GameScreen.graphics.setColor(0);
            // The track outline is drawn unclipped from x 31 to 91, which is the full 60-pixel
            // length.
            GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
            GameScreen.graphics.drawLine(31, 189 + shiftY, 91, 189 + shiftY);
            GameScreen.graphics.drawLine(31, 201 + shiftY, 91, 201 + shiftY);
            // Drawing the frame image at x 66 under a clip from 91 to 99 shows only its columns 25
            // to 33, which form the panel's end cap.
            GameScreen.graphics.setClip(91, 185 + shiftY, 8, 17);
            GameScreen.graphics.drawImage(Warrior.images[0], 66, 185 + shiftY, 0);
        }
        else if (this.state == 3) {
            GameScreen.graphics.setClip(147, 185 + shiftY, 22, 17);
            GameScreen.graphics.drawImage(Warrior.images[0], 111, 185 + shiftY, 0);
            GameScreen.graphics.setClip(153, 186 + shiftY, 15, 15);
            GameScreen.graphics.drawImage(Warrior.images[1], 153 - this.type * 15, 186 + shiftY, 0);
            // This bar grows leftward from x 147 and is scaled to 40 pixels. It needs a maximum
            // health of 40 or more; a maximum of 80 gives a divisor of 2, so health 50 draws 25
            // pixels.
            final int health3 = this.health / (Unit.maxHealth[this.type] / 40);
            GameScreen.graphics.setClip(147 - health3, 192 + shiftY, health3, 5);
            GameScreen.graphics.setColor(248, 176, 0);
            GameScreen.graphics.drawLine(147, 192 + shiftY, 147 - health3, 192 + shiftY);
            GameScreen.graphics.drawLine(147, 196 + shiftY, 147 - health3, 196 + shiftY);
            GameScreen.graphics.setColor(248, 208, 16);
            GameScreen.graphics.drawLine(147, 193 + shiftY, 147 - health3, 193 + shiftY);
            GameScreen.graphics.drawLine(147, 195 + shiftY, 147 - health3, 195 + shiftY);
            GameScreen.graphics.setColor(248, 248, 0);
            GameScreen.graphics.drawLine(147, 194 + shiftY, 147 - health3, 194 + shiftY);
            GameScreen.graphics.setColor(0);
            GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
            GameScreen.graphics.drawLine(107, 191 + shiftY, 147, 191 + shiftY);
            GameScreen.graphics.drawLine(107, 197 + shiftY, 147, 197 + shiftY);
            GameScreen.graphics.setClip(103, 185 + shiftY, 4, 17);
            GameScreen.graphics.drawImage(Warrior.images[0], 74, 185 + shiftY, 0);
        }
    }

    public void drawRange() {
        GameScreen.graphics.setColor(255, 0, 0);
        GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
        // A red band 10 pixels high, centred on drawY, as wide as the standing frame.
        GameScreen.graphics.fillRect(this.drawX, this.drawY - 5, Unit.frameSize(this.type, 0, 0, 2), 10);
    }

    /**
     * row and column are not read. An object in state 0 with more health than damage loses health;
     * any other case sets state 1. For example, with damage 1, health 3 becomes 2, but health 1
     * goes straight to state 1.
     */
    public static void applyDamage(final int damage, final int row, final int column, final Unit instance) {
        if (instance.health > damage && instance.state == 0) {
            instance.health -= damage;
        }
        else {
            instance.state = 1;
        }
    }

    public static boolean intersects(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int x4, final int y4) {
        // Rectangles are given as (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4). Strict comparisons mean
        // that edges which only touch do not intersect.
        return x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1;
    }

    public boolean isSpecial() {
        // These types attack by spawning objects or with a custom attack pattern in decide and
        // move rather than plain melee.
        return this.type == 2 || this.type == 6 || this.type == 7;
    }

    @Override
	public void move(int deltaX, int deltaY) {
        // One-time trigger on level 3. When the host passes world x 880 while that tile holds 16,
        // the ending starts. Clearing the tile stops it from firing again, and this call's step is
        // cancelled.
        if (this.side == 0 && GameScreen.level == 3 && World.scrollX + this.x > 880 && TileMap.tiles[2][0][47] == 16) {
            World.ending = 1;
            TileMap.tiles[2][0][47] = 0;
            deltaX = 0;
            deltaY = 0;
            this.state = 0;
            this.frame = 0;
        }
        try {
            boolean bMoveX = true;
            boolean bMoveY = true;
            // State 4 is the knockback flight started by attackTarget. The caller's deltas are not
            // used here, except that deltaX gates horizontal motion and deltaY is used for
            // vertical motion.
            if (this.state == 4) {
                this.speedX += this.accelX;
                this.speedY += this.accelY;
                this.updateOffsets();
                // drawY was frozen at the ground foot line when render last ran in a lower state.
                // Crossing it while descending costs 8 of fallTimer and bounces upward with the
                // remainder: 12 gives a bounce of -4, then 4 gives a bounce of 4 and the flight
                // ends.
                if (this.y + Unit.frameSize(this.type, this.state, this.frame, 3) + this.offsetY > this.drawY && this.speedY >= 0 && this.fallTimer > 0) {
                    this.fallTimer -= 8;
                    this.speedY = -this.fallTimer;
                }
                // Horizontal knockback uses speedX but needs deltaX pointing toward an edge that
                // is still inside the screen.
                if ((this.x + this.offsetX + Unit.frameSize(this.type, this.state, this.frame, 2) < GameScreen.width && deltaX > 0) || (this.x > 0 && deltaX < 0)) {
                    this.x += this.speedX;
                }
                // 197 is the screen floor for the foot line. Reaching it also counts as a landing.
                if (this.y + deltaY + Unit.frameSize(this.type, this.state, this.frame, 3) + this.offsetY < 197) {
                    this.y += deltaY;
                }
                else {
                    this.fallTimer -= 8;
                    this.speedY = -this.fallTimer;
                }
                // Once fallTimer is spent, motion stops and animTimer counts calls until the unit
                // gets up.
                if (this.fallTimer <= 0) {
                    this.speedX = 0;
                    this.speedY = 0;
                    this.accelX = 0;
                    this.accelY = 0;
                    ++this.animTimer;
                }
                // After 12 grounded calls, the unit stands again with its foot line at drawY. A
                // unit with no health left spawns a type 27 object at the same foot line, which
                // move later gives out as ammo.
                if (this.animTimer == 12) {
                    this.animTimer = 0;
                    this.state = 0;
                    this.y = this.drawY - Unit.frameSize(this.type, 0, 0, 3);
                    if (this.health <= 0) {
                        World.spawn((byte)27, this.x, this.y + Unit.frameSize(this.type, 0, 0, 3) - Unit.frameSize(27, 0, 0, 3), (byte)0, 0, 0, 0, 0);
                    }
                }
            }
            else if ((deltaX != 0 || deltaY != 0) && this.state < 4) {
                this.state = 1;
                ++this.frame;
                this.frame %= GameScreen.animations[this.type][this.state].length;
                this.updateOffsets();
                if (deltaX != 0 || deltaY != 0) {
                    for (final Unit currentP : World.objects) {
                        // Objects below type 20 are tested only when this unit is type 2 or above
                        // and the object is type 0 or 1. Pickups (20 to 27) and breakables (above
                        // 27) are always tested, and consumed objects (state 5) never are.
                        if (currentP == null || (currentP.type < 20 && (this.type < 2 || currentP.type >= 2)) || currentP.state == 5) {
                            continue;
                        }
                        final int overlap = computeOverlap(this.x + this.offsetX + deltaX, this.y + this.offsetY + deltaY, Unit.frameSize(this.type, this.state, this.frame, 2), Unit.frameSize(this.type, this.state, this.frame, 3), currentP.x + currentP.offsetX, currentP.y + currentP.offsetY, Unit.frameSize(currentP.type, currentP.state, currentP.frame, 2), Unit.frameSize(currentP.type, currentP.state, currentP.frame, 3), 5, 1);
                        // An enemy that fully overlaps a type 0 or 1 unit (band 5) stops and
                        // attacks, unless the ending has begun.
                        if (this.type >= 2 && currentP.type < 2 && World.ending == 0) {
                            if (this.isSpecial() && overlap == 3) {
                                this.mode = 1;
                                deltaX = 0;
                                deltaY = 0;
                                this.state = 2;
                                this.frame = 0;
                                if (this.type == 2) {
                                    this.cooldown = 2;
                                    // Type 2 spawns a type 10 object at its body. The signs of its
                                    // first and third values follow facing.
                                    World.spawn((byte)10, this.x + this.offsetX, this.y + this.offsetY + 20, (byte)0, (this.facing == 1) ? 10 : -10, 5, (this.facing == 1) ? 1 : -1, -5);
                                }
                                else if (this.type == 6) {
                                    this.cooldown = 2;
                                }
                                if (this.type == 7) {
                                    // Type 7 either spawns a type 16 object at itself or drops a
                                    // type 15 object from just above the top edge at the host's x.
                                    // The latter also stops the scan of further objects for this
                                    // call.
                                    if (GameScreen.random(0, 2) == 0) {
                                        this.cooldown = 2;
                                        World.spawn((byte)16, this.x + this.offsetX, this.y + this.offsetY, (byte)0, 0, 0, 0, 0);
                                    }
                                    else {
                                        this.cooldown = 2;
                                        World.spawn((byte)15, World.units[0].x, -Unit.frameSize(15, 0, 0, 3), (byte)0, 0, 15, 0, 0);
                                        break;
                                    }
                                }
                                continue;
                            }
                            // Plain melee types attack with a longer cooldown of 4.
                            if (overlap == 3) {
                                this.mode = 1;
                                deltaX = 0;
                                deltaY = 0;
                                this.state = 2;
                                this.frame = 0;
                                this.cooldown = 4;
                            }
                        }
                        else if (overlap != 3 && bMoveX && bMoveY) {
                            bMoveX = true;
                            bMoveY = true;
                        }
                        else if (overlap == 3 && currentP.type <= 27) {
                            // Only the host collects. Types 20 to 22 heal, 23 to 26 add time and
                            // 27 adds ammo, each by the object's power. State 5 then removes the
                            // object from later scans.
                            if (this.side == 0) {
                                if (currentP.type <= 22) {
                                    this.heal(currentP.power);
                                    currentP.health = 0;
                                    currentP.state = 5;
                                }
                                else if (currentP.type > 22 && currentP.type < 27) {
                                    this.addTime(currentP.power);
                                    currentP.health = 0;
                                    currentP.state = 5;
                                }
                                else if (currentP.type == 27) {
                                    this.addAmmo(currentP.power);
                                    currentP.health = 0;
                                    currentP.state = 5;
                                }
                            }
                            // A pickup never blocks on its own, but it keeps a block set by an
                            // earlier object.
                            if (bMoveX && bMoveY) {
                                bMoveX = true;
                                bMoveY = true;
                            }
                            else {
                                bMoveX = false;
                                bMoveY = false;
                            }
                        }
                        else {
                            // A non-host unit that bumps into something sidesteps. It moves 5
                            // pixels up while its foot line stays below 104, otherwise 5 down,
                            // when moving sideways; when moving vertically it moves 5 along its
                            // facing.
                            if (overlap == 3 && this.side != 0 && deltaX != 0) {
                                if (this.y + Unit.frameSize(this.type, this.state, this.frame, 3) - 5 > 104) {
                                    this.y -= 5;
                                }
                                else if (this.y + Unit.frameSize(this.type, this.state, this.frame, 3) + 5 < 195) {
                                    this.y += 5;
                                }
                            }
                            else if (overlap == 3 && this.side != 0 && deltaY != 0) {
                                this.x += (this.facing == 1) ? 5 : -5;
                            }
                            bMoveX = false;
                            bMoveY = false;
                        }
                    }
                    // Horizontal step rules. Moving right is allowed inside the left 70 pixels, or
                    // when scrolling is off and the right edge is still on screen. Moving left is
                    // allowed while x is positive, and any move is allowed during the ending.
                    if ((this.x + this.offsetX < 70 && deltaX > 0) || (deltaX > 0 && !World.canScroll && this.x + this.offsetX + Unit.frameSize(this.type, this.state, this.frame, 2) < GameScreen.width) || (this.x > 0 && deltaX < 0) || World.ending != 0) {
                        if (bMoveX) {
                            this.x += deltaX;
                        }
                    }
                    else {
                        // A blocked non-host unit turns around horizontally and moves with the
                        // original deltaX, or stays put in state 4 or during the ending.
                        if (this.side != 0) {
                            if (this.state != 4 && World.ending == 0) {
                                flipDirection(GameScreen.random(3, 4));
                            }
                            else {
                                deltaX = 0;
                            }
                            this.x += deltaX;
                        }
                        // A host pushing right past the limit scrolls the world at 5 instead of
                        // moving.
                        if (deltaX > 0 && this.side == 0 && this.state != 4 && World.canScroll) {
                            World.scrollSpeed = 5;
                        }
                    }
                    // Keeps the foot line between 104 and 195. Types 12 and 4 add a clearance, so
                    // a type 12 unit with its foot at 180 stepping down by 5 tests 197 and stays
                    // put, where other types would move.
                    if ((this.y + this.offsetY + deltaY + Unit.frameSize(this.type, this.state, this.frame, 3) > 104 && deltaY < 0) || (this.y + this.offsetY + deltaY + Unit.frameSize(this.type, this.state, this.frame, 3) < 195 && deltaY > 0) || World.ending != 0) {
                        int footClearance = 0;
                        if (this.type == 12) {
                            footClearance = 12;
                        }
                        if (this.type == 4) {
                            footClearance = 7;
                        }
                        if (this.type == 12 || this.type == 4) {
                            if (((this.y + this.offsetY + deltaY + Unit.frameSize(this.type, this.state, this.frame, 3) + footClearance > 104 && deltaY < 0) || (this.y + this.offsetY + deltaY + Unit.frameSize(this.type, this.state, this.frame, 3) + footClearance < 195 && deltaY > 0)) && bMoveY) {
                                this.y += deltaY;
                            }
                        }
                        else if (bMoveY) {
                            this.y += deltaY;
                        }
                    }
                    else if (this.side != 0 && World.ending == 0) {
                        // A non-host unit blocked vertically reverses speedY, or also stops
                        // speedX, but still applies this call's deltaY.
                        flipDirection(GameScreen.random(1, 2));
                        this.y += deltaY;
                    }
                }
            }
            // Non-host units shift left with the scroll so they keep their place in the world.
            if (World.scrollSpeed != 0 && this.side != 0) {
                this.x -= World.scrollSpeed;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only units below state 4 think. Each call lowers cooldown, and at zero or below a random
     * choice of idle, attack or chase sets state, speeds and a new cooldown. Facing is updated on
     * every call, whether or not cooldown ran out.
     */
    public void decide() {
        if (this.state < 4) {
            --this.cooldown;
            if (this.cooldown <= 0) {
                int dec = GameScreen.random(0, 3);
                // Mode 2 never idles: an idle pick becomes an attack.
                if (this.mode == 2 && dec == 0) {
                    dec = 1;
                }
                switch (dec) {
                    case 0: {
                        this.mode = 1;
                        this.state = 0;
                        this.frame = 0;
                        this.speedX = 0;
                        this.speedY = 0;
                        // Idle lasts between 10 and 20 calls, as returned by GameScreen.random.
                        this.cooldown = GameScreen.random(10, 20);
                        break;
                    }
                    case 1: {
                        this.mode = 1;
                        this.state = 2;
                        this.frame = 0;
                        this.speedX = 0;
                        this.speedY = 0;
                        if (this.isSpecial()) {
                            if (this.type == 2) {
                                this.cooldown = 2;
                                World.spawn((byte)10, this.x + this.offsetX, this.y + this.offsetY + 20, (byte)0, (this.facing == 1) ? 10 : -10, 5, (this.facing == 1) ? 1 : -1, -5);
                                break;
                            }
                            if (this.type == 6) {
                                // Type 6 spawns nothing here. render spawns its type 11 object
                                // when the attack reaches frame 1.
                                this.cooldown = 2;
                            }
                            if (this.type == 7) {
                                if (GameScreen.random(0, 2) == 0) {
                                    this.cooldown = 2;
                                    World.spawn((byte)16, this.x + this.offsetX, this.y + this.offsetY, (byte)0, 0, 0, 0, 0);
                                    break;
                                }
                                this.cooldown = 2;
                                World.spawn((byte)15, World.units[0].x, -Unit.frameSize(15, 0, 0, 3), (byte)0, 0, 15, 0, 0);
                            }
                            break;
                        }
                        this.cooldown = 4;
                        break;
                    }
                    case 2: {
                        final int speed = Unit.moveSpeed[this.type];
                        final int thisColumn = this.columnOf(this);
                        final int thisRow = this.rowOf(this);
                        final int hostColumn = this.columnOf(World.units[0]);
                        final int hostRow = this.rowOf(World.units[0]);
                        // Mode 1 moves vertically toward the host's foot line. Otherwise the unit
                        // moves away when it is in a different row, and crosses to the other row
                        // when they share one: row 1 goes down, row 2 goes up.
                        if (this.mode == 1) {
                            this.speedY = (World.units[0].y + Unit.frameSize(World.units[0].type, 0, 0, 3) - this.y - Unit.frameSize(this.type, 0, 0, 3) < 0) ? (-speed) : speed;
                        }
                        else if (thisRow != hostRow) {
                            this.speedY = (World.units[0].y + Unit.frameSize(World.units[0].type, 0, 0, 3) - this.y - Unit.frameSize(this.type, 0, 0, 3) < 0) ? speed : (-speed);
                        }
                        else if (thisRow == 1) {
                            this.speedY = speed;
                        }
                        else {
                            this.speedY = -speed;
                        }
                        // Most types chase horizontally: with the host at x 120 and this unit at
                        // 150, speedX becomes -speed. Types 2 and 7, and any unit in mode 2, keep
                        // away or cross to the other column instead.
                        if (this.type != 2 && this.type != 7 && this.mode != 2) {
                            this.speedX = (World.units[0].x - this.x < 0) ? (-speed) : speed;
                        }
                        else if (thisColumn != hostColumn) {
                            this.speedX = (World.units[0].x - this.x < 0) ? speed : (-speed);
                        }
                        else if (thisColumn == 1) {
                            this.speedX = speed;
                        }
                        else {
                            this.speedX = -speed;
                        }
                        this.state = 1;
                        this.frame = 0;
                        this.cooldown = GameScreen.random(10, 20);
                        break;
                    }
                }
            }
            // A mode-2 attacker faces its direction of travel. Every other unit faces the host and
            // uses facing 1 when level with it.
            if (this.mode == 2 && this.state == 2) {
                if (this.speedX > 0) {
                    this.facing = 1;
                }
                else {
                    this.facing = 2;
                }
            }
            else if (World.units[0].x - this.x >= 0) {
                this.facing = 1;
            }
            else {
                this.facing = 2;
            }
        }
    }

    @Override
	public void render() {
        // Types 0 and 1 reload sheets lazily. A facing change reloads the idle sheet as well, and
        // a new non-idle state reloads only the state sheet.
        if (this.type < 2) {
            if (World.loadedFacing != this.facing) {
                this.loadSprites(1);
            }
            else if (this.state != 0 && World.loadedState != this.state) {
                this.loadSprites(2);
            }
        }
        try {
            if (this.side == 0 && this.type == 0) {
                // While not falling, the host of type 0 spends one ammo per render. When ammo runs
                // out during play, it shows a notice and switches to type 1 with fresh sheets.
                if (this.ammo <= 0 && this.state < 4 && GameScreen.running) {
                    GameScreen.showNotice(1);
                    this.type = 1;
                    this.loadDefaultSprites();
                }
                else if (this.state < 4) {
                    --this.ammo;
                }
            }
            this.updateOffsets();
            // drawX and drawY are updated only below state 4. This freezes the ground line that
            // move uses to bounce a falling unit.
            if (this.state < 4) {
                this.drawX = this.x + this.offsetX;
                this.drawY = this.y + Unit.frameSize(this.type, this.state, this.frame, 3) + this.offsetY;
                if (this.type == 6) {
                    this.drawY += 12;
                }
            }
            if (this.facing == 1) {
                if (this.state <= 2) {
                    if (GameScreen.images[this.type] == null) {
                        GameScreen.loadImage(this.type);
                    }
                    // Idle frames of types 0 and 1 come from idleImage. All other frames come from
                    // the per-type sheet.
                    if (this.type < 2 && this.state == 0) {
                        GameScreen.drawFrame(GameScreen.graphics, GameScreen.idleImage, this.x + this.offsetX, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    }
                    else {
                        GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[this.type], this.x + this.offsetX, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    }
                }
                else if (this.type < 2) {
                    GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[this.type], this.x + this.offsetX, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    if (this.state == 3) {
                        this.state = 0;
                        this.frame = 0;
                    }
                }
                else if (this.type == 7) {
                    this.state = 3;
                    this.speedX = 10;
                    this.speedY = 10;
                    this.frame = 0;
                }
                else if (this.state == 3 && this.frame == 1) {
                    GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[this.type], this.x + this.offsetX, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    if (!this.holdPosition) {
                        this.state = 0;
                        this.frame = 0;
                    }
                    else {
                        this.frame = 0;
                    }
                }
                else {
                    // Stagger and fall poses for types 2 and up are single images, "/man0" + type
                    // + "1.png" and "/man0" + type + "2.png". Each is loaded on first use and
                    // cached per type.
                    if (this.state == 3) {
                        if (GameScreen.hurtImages[this.type] == null) {
                            GameScreen.hurtImages[this.type] = Image.createImage("/man0" + this.type + "1.png");
                        }
                        GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
                        GameScreen.graphics.drawImage(GameScreen.hurtImages[this.type], this.x + this.offsetX, this.y + this.offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.state == 4) {
                        if (GameScreen.fallImages[this.type] == null) {
                            GameScreen.fallImages[this.type] = Image.createImage("/man0" + this.type + "2.png");
                        }
                        GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
                        GameScreen.graphics.drawImage(GameScreen.fallImages[this.type], this.x + this.offsetX, this.y + this.offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.state == 3) {
                        if (!this.holdPosition) {
                            this.state = 0;
                            this.frame = 0;
                        }
                        else {
                            this.frame = 1;
                        }
                    }
                }
            }
            else if (this.state <= 2) {
                if (this.type < 2) {
                    // With facing 2, the standing-frame width is added to x for types 0 and 1.
                    // Other types draw through drawMirrored.
                    final int mirrorOffset = Unit.frameSize(this.type, 0, 0, 2);
                    if (this.state == 0) {
                        GameScreen.drawFrame(GameScreen.graphics, GameScreen.idleImage, this.x + this.offsetX + mirrorOffset, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    }
                    else {
                        GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[this.type], this.x + this.offsetX + mirrorOffset, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                    }
                }
                else {
                    drawMirrored(GameScreen.images[this.type], this.type);
                }
            }
            else if (this.type < 2) {
                final int mirrorOffset = Unit.frameSize(this.type, 0, 0, 2);
                GameScreen.drawFrame(GameScreen.graphics, GameScreen.images[this.type], this.x + this.offsetX + mirrorOffset, this.y + this.offsetY, GameScreen.animations[this.type][this.state][this.frame][0], this.facing);
                if (this.state == 3) {
                    this.state = 0;
                    this.frame = 0;
                }
            }
            else if (this.type == 7) {
                this.state = 3;
                this.speedX = 10;
                this.speedY = 10;
                this.frame = 0;
            }
            else if (this.state == 3 && this.frame == 1) {
                drawMirrored(GameScreen.images[this.type], this.type);
                if (!this.holdPosition) {
                    this.state = 0;
                    this.frame = 0;
                }
                else {
                    this.frame = 0;
                }
            }
            else {
                if (this.state == 3) {
                    if (GameScreen.hurtImages[this.type] == null) {
                        GameScreen.hurtImages[this.type] = Image.createImage("/man0" + this.type + "1.png");
                    }
                    drawMirroredPose(GameScreen.hurtImages[this.type], this.type, 1);
                }
                else if (this.state == 4) {
                    if (GameScreen.fallImages[this.type] == null) {
                        GameScreen.fallImages[this.type] = Image.createImage("/man0" + this.type + "2.png");
                    }
                    drawMirroredPose(GameScreen.fallImages[this.type], this.type, 2);
                }
                if (this.state == 3) {
                    if (!this.holdPosition) {
                        this.state = 0;
                        this.frame = 0;
                    }
                    else {
                        this.frame = 1;
                    }
                }
            }
            // Clearing the flag here means a staggered unit stays held only while attackTarget
            // sets it again before the next render.
            this.holdPosition = false;
            if (this.type == 6) {
                // Type 6 draws an extra image 12 pixels below its foot line, placed 25 pixels into
                // the frame when facing 1. When facing 2 it is placed 50 pixels in from the
                // frame's right edge.
                int X = (this.facing == 1) ? (this.x + this.offsetX + 25) : (this.x + this.offsetX + Unit.frameSize(this.type, 0, 0, 2) - 50);
                if (this.state < 4) {
                    GameScreen.loadImage(321);
                    GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
                    GameScreen.graphics.drawImage(GameScreen.images[32], X, this.y + this.offsetY + Unit.frameSize(this.type, this.state, this.frame, 3) + 12, Graphics.TOP | Graphics.LEFT);
                }
                // The type 6 attack fires a type 11 object from its front edge at frame 1 and then
                // returns to idle, so each attack fires once.
                if (this.state == 2 && this.frame == 1) {
                    World.spawn((byte)11, (this.facing == 1) ? (this.x + this.offsetX + Unit.frameSize(this.type, this.state, this.frame, 2)) : (this.x + this.offsetX + Unit.frameSize(this.type, 0, 0, 2) - Unit.frameSize(this.type, this.state, this.frame, 2)), this.y + this.offsetY + 66, (byte)0, this.facing, 0, 0, 0);
                    this.state = 0;
                }
            }
            // Outside play, the view is centred horizontally on the host's frame: its x minus half
            // of the gap between viewport[0][1] and the frame width. Vertically the host's foot
            // line is placed relative to viewport[0][2].
            if (!GameScreen.running && (this.type == 0 || this.type == 1)) {
                GameScreen.centerOn(World.units[0].x - (GameScreen.viewport[0][1] - GameScreen.frameRects[GameScreen.animations[World.units[0].type][World.units[0].state][World.units[0].frame][0]][2]) / 2, World.units[0].y + GameScreen.frameRects[GameScreen.animations[World.units[0].type][World.units[0].state][World.units[0].frame][0]][3] - GameScreen.viewport[0][2]);
            }
            // Idle frames advance here. Walk frames advance in move, and for non-host units attack
            // frames advance in attackTarget.
            if (this.state == 0) {
                this.frame = (this.frame + 1) % GameScreen.animations[this.type][this.state].length;
            }
            // During the ending, every unit on the focused unit's side advances that unit's frame
            // once per render, so it advances faster with more such units.
            if (World.ending == 1 && World.focusIndex >= 0 && this.side == World.units[World.focusIndex].side) {
                World.units[World.focusIndex].frame++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int columnOf(final Unit instance) {
        // Column 2 once the frame's right edge passes x 88, otherwise column 1.
        if (instance.x + instance.offsetX + Unit.frameSize(instance.type, instance.state, instance.frame, 2) > 88) {
            return 2;
        }
        return 1;
    }

    public int rowOf(final Unit instance) {
        // Row 2 once the foot line passes y 149, otherwise row 1.
        if (instance.y + instance.offsetY + Unit.frameSize(instance.type, instance.state, instance.frame, 3) > 149) {
            return 2;
        }
        return 1;
    }
}
