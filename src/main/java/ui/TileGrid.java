/*
 * Holds a width×height board. tiles indexes live tiles at y*width+x, pieces keeps every tile
 * including removed ones, and a cell value of 2 blocks a cell. removePair clears two tiles,
 * weakens their orthogonal neighbours, then calls ProgressHelper.slide. toArray and restore
 * round-trip every piece as seven ints, in pieces order.
 */
package ui;

import java.util.ArrayList;

public final class TileGrid {
    /**
     * dx[dir] and dy[dir] together give one of the four orthogonal steps.
     */
    public static final int[] dx = {1, -1, 0, 0};
    public static final int[] dy = {0, 0, 1, -1}; // 동서남북
    public final int width, height;
    public final Tile[] tiles; // width*height
    public final ArrayList<Tile> pieces = new ArrayList<>();
    public final byte[] cells;

    public TileGrid(int w, int h, byte[] cells) {
        this.width = w; this.height = h; this.cells = cells;
        this.tiles = new Tile[w * h];
    }

    public final Tile tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) return null;
        return this.tiles[y * this.width + x];
    }

    // 지나갈 수 있는 칸인지: 보드 바깥 한 칸 테두리는 비어 있고, 안쪽은 막힌 칸(2)도 타일도 없어야 한다.
    public final boolean isFree(int x, int y) {
        // The range -1 to width inclusive is accepted. With width 6, x = -1 and x = 6 lie on the
        // free border ring, while x = 7 is rejected.
        if (x < -1 || y < -1 || x > this.width || y > this.height) return false;
        if (x >= 0 && y >= 0 && x < this.width && y < this.height) {
            int idx = y * this.width + x;
            if (this.cells[idx] == 2 || this.tiles[idx] != null) return false;
        }
        return true;
    }

    public final int remainingCount() {
        int n = 0;
        for (Tile tile : this.pieces) { if (!tile.removed) n++; }
        return n;
    }

    /**
     * Both tiles are cleared before the neighbours are scanned, so they never affect each other. A
     * neighbour touching both tiles is handled twice: it is unlocked first, or loses one layer,
     * and then loses a layer, and it is added to the list twice. The list is built before the
     * slide.
     */
    public final ArrayList removePair(Tile a, Tile b, int gravity) {
        ArrayList<Tile> out = new ArrayList<>();
        Tile[] both = {a, b};
        for (int i = 0; i < 2; i++) {
            Tile pa = both[i];
            pa.removed = true;
            int idx = pa.y * this.width + pa.x;
            this.tiles[idx] = null;
        }
        for (int i = 0; i < 2; i++) {
            Tile pa = both[i];
            for (int dir = 0; dir < 4; dir++) {
                Tile n = tileAt(pa.x + dx[dir], pa.y + dy[dir]);
                if (n != null) {
                    if (n.locked) { n.locked = false; out.add(n); }
                    else if (n.layers > 0) { n.layers--; out.add(n); }
                }
            }
        }
        ProgressHelper.slide(gravity, this);
        return out;
    }

    public final void restore(int[] snap) {
        // Clearing first ensures that removed pieces leave no stale cell reference. snap must
        // follow the toArray layout and hold at least seven ints per piece.
        java.util.Arrays.fill(this.tiles, null);
        for (int i = 0; i < this.pieces.size(); i++) {
            Tile tile = this.pieces.get(i);
            int j = i * 7;
            tile.x = snap[j++]; tile.y = snap[j++]; tile.type = snap[j++];
            tile.layers = snap[j++]; tile.locked = snap[j++] != 0; tile.removed = snap[j++] != 0; tile.special = snap[j++];
            if (!tile.removed) this.tiles[tile.y * this.width + tile.x] = tile;
        }
    }

    public final int[] toArray() {
        // Each piece is stored as x, y, type, layers, locked, removed and special, with the two
        // booleans written as 1 or 0.
        int[] out = new int[this.pieces.size() * 7];
        for (int i = 0; i < this.pieces.size(); i++) {
            Tile tile = this.pieces.get(i);
            int j = i * 7;
            out[j++] = tile.x; out[j++] = tile.y; out[j++] = tile.type;
            out[j++] = tile.layers; out[j++] = tile.locked ? 1 : 0; out[j++] = tile.removed ? 1 : 0; out[j++] = tile.special;
        }
        return out;
    }
}
