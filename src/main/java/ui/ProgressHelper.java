/*
 * Static helpers for board gravity and for lookup tables that map small integer codes to
 * resources, score thresholds and names. slide picks a direction from the gravity value and runs
 * moveCells once per line or half line, and moveCells does the packing, treating any nonzero cell
 * as a wall. getGravityRes accepts codes 1 to 7, while getThreshold, getTitleRes and getKindName
 * accept 1 to 6; any other code throws a NullPointerException from throw null. getKindName and
 * parseKind map the same six names and codes in opposite directions.
 */
package ui;

import app.tasks.DirectionMode;

import kr.mxs.pandalink.R;

public abstract class ProgressHelper {
    /**
     * Applies one slide to every line of the board, using the mode DirectionMode.ordinal gives. Mode
     * 0 leaves the board unchanged. Modes 1 to 4 pack each column or row toward one edge. Mode 5
     * and any other value split the board in two and pack both halves toward the middle.
     */
    public static final void slide(int gravity, TileGrid board) {
        final int h, half;
        switch (DirectionMode.ordinal(gravity)) {
            case 0:
                break;
            case 1:
                // Each column is scanned upward from the bottom row, so tiles pack toward the
                // bottom.
                for (int i = 0; i < board.width; i++) {
                    moveCells(board, i, board.height -1, 0, -1, board.height);
                }
                break;
            case 2:
                // Each column is scanned downward from row 0, so tiles pack toward the top.
                for (int i = 0; i < board.width; i++) {
                    moveCells(board, i, 0, 0, 1, board.height);
                }
                break;
            case 3:
                // Each row is scanned from column 0, so tiles pack to the left.
                for (int i = 0; i < board.height; i++) {
                    moveCells(board, 0, i, 1, 0, board.width);
                }
                break;
            case 4:
                // Each row is scanned from the last column, so tiles pack to the right.
                for (int i = 0; i < board.height; i++) {
                    moveCells(board, board.width -1, i, -1, 0, board.width);
                }
                break;
            case 5:
                // Each row is split at h and both halves pack toward the centre; with width 7, h
                // is 3, so the left half is columns 2 to 0 and the middle column belongs to the
                // right half of 4 cells.
                h = board.width / 2;
                for (int i = 0; i < board.height; i++) {
                    moveCells(board, h-1, i, -1, 0, h);
                    moveCells(board, h, i, 1, 0, board.width -h);
                }
                break;
            default:
                // This is the same split done on columns, with the upper half packed down toward
                // the middle and the lower half packed up toward it.
                half = board.height / 2;
                for (int i = 0; i < board.width; i++) {
                    moveCells(board, i, half -1, 0, -1, half);
                    moveCells(board, i, half, 0, 1, board.height -half);
                }
        }
    }

    // Packs the tiles of one line toward its start; a blocked cell acts as a wall.
    public static boolean moveCells(TileGrid board, int startX, int startY, int dx, int dy, int count) {
        // kx, ky is the next free target cell; it only advances past a placed tile or jumps past a
        // wall.
        int kx = startX;
        int ky = startY;
        boolean moved = false;
        for (int i = 0; i < count; i++) {
            int x = dx * i + startX;
            int y = startY + dy * i;
            int width = board.width;
            int index = y * width + x;
            // A blocked cell is never moved and puts the target just beyond it, so tiles never
            // cross a wall, e.g. [A, wall, empty, B] leaves A in place and moves B into the empty
            // cell.
            if (board.cells[index] != 0) {
                kx = x + dx;
                ky = y + dy;
                continue;
            }
            Tile tile = board.tiles[index];
            if (tile != null) {
                // A tile already at the target stays in place; otherwise its old slot is cleared
                // and its own x and y are updated so they match its new index, e.g. [A, empty, B]
                // moves B into slot 1 and returns true.
                if (x != kx || y != ky) {
                    board.tiles[index] = null;
                    moved = true;
                    tile.x = kx;
                    tile.y = ky;
                    board.tiles[width * ky + kx] = tile;
                }
                kx += dx;
                ky += dy;
            }
        }
        return moved;
    }

    /**
     * These are the raw direction codes that getGravityRes understands, numbered from 1 to 7.
     */
    static final int GRAVITY_NONE = 1;
    static final int GRAVITY_DOWN = 2;
    static final int GRAVITY_UP = 3;
    static final int GRAVITY_LEFT = 4;
    static final int GRAVITY_RIGHT = 5;
    static final int GRAVITY_CENTER_H = 6;
    static final int GRAVITY_CENTER_V = 7;

    /**
     * first and second become the child's width and height in the LinearLayout parameters.
     */
    public static void addSizedView(int first, int second, android.widget.LinearLayout layout, android.widget.LinearLayout child) {
        layout.addView(child, new android.widget.LinearLayout.LayoutParams(first, second));
    }

    public static int getGravityRes(int direction) {
        switch (direction) {
            case GRAVITY_DOWN:
                return R.string.grav_down;
            case GRAVITY_UP:
                return R.string.grav_up;
            case GRAVITY_LEFT:
                return R.string.grav_left;
            case GRAVITY_RIGHT:
                return R.string.grav_right;
            case GRAVITY_NONE:
                return R.string.grav_none;
            case GRAVITY_CENTER_V:
                return R.string.grav_center_v;
            case GRAVITY_CENTER_H:
                return R.string.grav_center_h;
        }
        throw null;
    }

    /**
     * Score thresholds rise with level, and level 1 starts at 0 so every score reaches at least
     * level 1.
     */
    public static int getThreshold(int level) {
        switch (level) {
            case 1:
                return 0;
            case 2:
                return 60;
            case 3:
                return 180;
            case 4:
                return 400;
            case 5:
                return 750;
            case 6:
                return 1200;
        }
        throw null;
    }

    public static int getTitleRes(int level) {
        int res;
        switch (level) {
            case 1:
                res = R.string.title_sprout;
                break;
            case 2:
                res = R.string.title_bamboo;
                break;
            case 3:
                res = R.string.title_valley;
                break;
            case 4:
                res = R.string.title_cloud;
                break;
            case 5:
                res = R.string.title_legend;
                break;
            case 6:
                res = R.string.title_envoy;
                break;
            default:
                throw null;
        }
        return res;
    }

    public static String getKindName(int kind) {
        String result;
        switch (kind) {
            case 1:
                result = "CLASSIC";
                break;
            case 2:
                result = "JOURNEY";
                break;
            case 3:
                result = "ENDLESS";
                break;
            case 4:
                result = "BLITZ";
                break;
            case 5:
                result = "DAILY";
                break;
            case 6:
                result = "WEEKLY";
                break;
            default:
                throw null;
        }
        return result;
    }
    /**
     * A null name throws with its own message and any unknown name throws
     * IllegalArgumentException, so only the six exact upper-case names parse.
     */
    public static int parseKind(final String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "CLASSIC":
                return 1;
            case "JOURNEY":
                return 2;
            case "ENDLESS":
                return 3;
            case "BLITZ":
                return 4;
            case "DAILY":
                return 5;
            case "WEEKLY":
                return 6;
            default:
                throw new IllegalArgumentException("No enum constant com.callevex.pandalink.Progress.Kind." + name);
        }
    }
}
