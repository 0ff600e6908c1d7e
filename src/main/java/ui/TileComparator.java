/*
 * Orders tiles by ascending view.tileY and breaks ties by ascending view.tileX.
 */
package ui;

import java.util.Comparator;

public final class TileComparator implements Comparator {
    public final BoardView view;

    public TileComparator(BoardView view) { this.view = view; }

    @Override
    public final int compare(Object o1, Object o2) {
        Tile ta = (Tile) o1, tb = (Tile) o2;
        float ya = view.tileY(ta), yb = view.tileY(tb);
        if (ya != yb) return Float.compare(ya, yb);
        return Float.compare(view.tileX(ta), view.tileX(tb));
    }
}
