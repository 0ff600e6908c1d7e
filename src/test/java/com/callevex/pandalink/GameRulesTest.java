/*
 * Plain JUnit tests of the board rules that need no Android runtime. They cover linking paths of
 * at most three straight lines, which may run outside the grid, and locks and fog opening beside a
 * cleared pair. They also cover the seven gravity settings, seeded deals that clear in their
 * stored order, reshuffling, and the refusal of malformed saves. Boards are built from text rows,
 * so expected coordinates can be read off the picture.
 */
package com.callevex.pandalink;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Random;

import ui.Board;
import ui.TileGrid;
import ui.Difficulty;
import ui.LevelFactory;
import ui.ProgressHelper;
import ui.PuzzleState;
import ui.PuzzleUtils;
import ui.Tile;

public class GameRulesTest {

    /** A board from rows of text: a letter is a tile of that type, '.' empty, '#' a rock. */
    static TileGrid board(String... rows) {
        // Width comes from row 0, so every row must be as long as the first.
        int w = rows[0].length(), h = rows.length;
        byte[] cells = new byte[w * h];
        TileGrid b = new TileGrid(w, h, cells);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                char c = rows[y].charAt(x);
                // Cell value 2 marks a rock; letters and dots leave the cell at 0.
                if (c == '#') cells[y * w + x] = 2;
                if (Character.isLetter(c)) {
                    // Tile ids follow the pieces order, so the first letter found row by row is
                    // piece 0; the type is the letter minus 'A', so 'C' is type 2.
                    Tile t = new Tile(b.pieces.size(), c - 'A', x, y);
                    b.pieces.add(t);
                    b.tiles[y * w + x] = t;
                }
            }
        }
        return b;
    }

    static int[] path(TileGrid b, int ax, int ay, int bx, int by) {
        // Returns the path's corner points as flat x,y pairs, or null when no path exists.
        return PuzzleUtils.findPath(b, b.tileAt(ax, ay), b.tileAt(bx, by), false);
    }

    @Test
    public void pathsHaveAtMostThreeLines() {
        TileGrid b = board(
                "AB.CD",
                "E.F.G",
                "HIJKL");
        assertArrayEquals(new int[]{0, 0, 1, 0}, path(b, 0, 0, 1, 0));                  // neighbours
        assertArrayEquals(new int[]{2, 1, 2, 0, 3, 0}, path(b, 2, 1, 3, 0));            // one turn
        assertArrayEquals(new int[]{1, 0, 3, 0}, path(b, 1, 0, 3, 0));                  // across an empty cell
        assertArrayEquals(new int[]{0, 0, 1, 0, 1, 1, 3, 1}, path(board("A.#.", "B..A"), 0, 0, 3, 1)); // two turns
        // Row -1 and the row at the board's height are the empty ring outside the grid, which
        // paths may use.
        assertArrayEquals(new int[]{0, 0, 0, -1, 4, -1, 4, 0}, path(b, 0, 0, 4, 0));    // round the outside
        assertArrayEquals(new int[]{0, 2, 0, 3, 4, 3, 4, 2}, path(b, 0, 2, 4, 2));      // under the board
        // E and G each reach only cells closed in by tiles, so no route of three lines exists.
        assertNull(path(b, 0, 1, 4, 1));                                                 // walled in
        TileGrid rock = board("A#A");
        // The rock blocks the straight line, so the path goes round through row -1.
        assertArrayEquals(new int[]{0, 0, 0, -1, 2, -1, 2, 0}, path(rock, 0, 0, 2, 0));
        TileGrid twisty = board(
                "A.BC",
                "DE.F",
                "GH.A");
        assertNull(path(twisty, 0, 0, 3, 2));                                            // would need four lines
    }

    @Test
    public void locksAndFogOpenWhenANeighbourGoes() {
        TileGrid b = board("ABAC");
        Tile locked = b.tileAt(1, 0), fogged = b.tileAt(3, 0);
        locked.locked = true;
        fogged.layers = 2;
        assertFalse(locked.isSelectable());
        // A locked tile cannot be selected and gets no path.
        assertNull(PuzzleUtils.findPath(b, locked, b.tileAt(0, 0), true));
        // Clearing (0,0) and (2,0) with gravity 1, which moves nothing, opens the lock on (1,0)
        // and peels one fog layer from (3,0).
        b.removePair(b.tileAt(0, 0), b.tileAt(2, 0), 1);
        assertTrue(locked.isSelectable());
        assertEquals(1, fogged.layers);
        // One fog layer remains, so the fogged tile still cannot be selected.
        assertFalse(fogged.isSelectable());
        assertEquals(2, b.remainingCount());
    }

    @Test
    public void gravityPacksTilesTheWayItNames() {
        String[] start = {
                "A...",
                "....",
                ".#..",
                "...B"};
        String[][] expected = {
                null,
                {"....", "....", ".#..", "A..B"},          // 2 down
                {"A..B", "....", ".#..", "...."},          // 3 up
                {"A...", "....", ".#..", "B..."},          // 4 left
                {"...A", "....", ".#..", "...B"},          // 5 right
                {".A..", "....", ".#..", "..B."},          // 6 to the middle columns
                {"....", "A...", ".#.B", "...."}};         // 7 to the middle rows
        // Gravity 1 leaves the board as it was, so expected[0] stays null and the start rows are
        // checked instead.
        for (int gravity = 1; gravity <= 7; gravity++) {
            TileGrid b = board(start);
            ProgressHelper.slide(gravity, b);
            String[] want = gravity == 1 ? start : expected[gravity - 1];
            for (int y = 0; y < 4; y++) {
                for (int x = 0; x < 4; x++) {
                    Tile t = b.tileAt(x, y);
                    char c = want[y].charAt(x);
                    assertEquals("gravity " + gravity + " at " + x + "," + y, Character.isLetter(c) ? c - 'A' : -1, t == null ? -1 : t.type);
                    // Moved tiles must also carry their new x and y, not just sit in a new grid
                    // slot.
                    if (t != null) assertTrue(t.x == x && t.y == y);
                }
            }
        }
    }

    /** Plays the solution of a dealt board the way the game does: each pair must link, then it goes. */
    static void clearsInOrder(PuzzleState s) {
        int[] order = s.solution;
        // The solution names every remaining tile once, two per pair.
        assertEquals(s.grid.remainingCount(), order.length);
        for (int i = 0; i < order.length; i += 2) {
            Tile a = s.grid.pieces.get(order[i]), b = s.grid.pieces.get(order[i + 1]);
            assertEquals(a.type, b.type);
            assertNotNull("pair " + i / 2, PuzzleUtils.findPath(s.grid, a, b, true));
            // Gravity runs after each removal, so every later pair is checked on the moved board.
            s.grid.removePair(a, b, s.level.gravity);
        }
        assertEquals(0, s.grid.remainingCount());
    }

    @Test
    public void dealtBoardsCanBeClearedAndRepeatForTheirSeed() {
        for (Difficulty d : Difficulty.values()) {
            // Every difficulty, dealt with fixed seeds, must produce a board that its stored
            // solution clears.
            clearsInOrder(new PuzzleState(d.createLevel(0, true, 0, 7L), d.density, 11L));
        }
        Board journey = LevelFactory.levelFor(159);
        // Stage 159 is used because it has locks, fog and specials together.
        assertTrue(journey.locks > 0 && journey.fog > 0 && journey.specials > 0);
        PuzzleState first = new PuzzleState(journey, 1f, 5L);
        assertEquals(journey.locks, first.grid.pieces.stream().filter(t -> t.locked).count());
        String dealt = Arrays.toString(first.grid.toArray());
        clearsInOrder(first);
        // The same level with seed 5 deals the same board again, while seed 6 deals a different
        // one.
        assertEquals(dealt, Arrays.toString(new PuzzleState(LevelFactory.levelFor(159), 1f, 5L).grid.toArray()));
        PuzzleState other = new PuzzleState(LevelFactory.levelFor(159), 1f, 6L);
        assertNotEquals(dealt, Arrays.toString(other.grid.toArray()));
    }

    @Test
    public void reshuffleKeepsPairsAndStaysSolvable() {
        PuzzleState s = new PuzzleState(Difficulty.INTERMEDIATE.createLevel(2, true, 0, 1L), 0.5f, 3L);
        int[] order = s.solution;
        s.grid.removePair(s.grid.pieces.get(order[0]), s.grid.pieces.get(order[1]), s.level.gravity);
        s.reshuffle();
        assertTrue(s.boardShifted);
        // The 36 slots assume tile types below 36; every type must still appear an even number of
        // times so all tiles can pair.
        int[] counts = new int[36];
        for (Tile t : PuzzleUtils.listTiles(s.grid)) counts[t.type]++;
        for (int c : counts) assertEquals(0, c % 2);
        // The reshuffle also rebuilt the solution, which must clear the new board.
        clearsInOrder(s);
    }

    @Test
    public void saveWithAnotherVersionOrShapeIsRefused() {
        // A different version prefix is refused even with enough fields, and the right prefix with
        // too few fields is refused too.
        assertNull(PuzzleState.decode("v2|1|2|3|4|5|6|7"));
        assertNull(PuzzleState.decode("v1|1|2"));
    }
}
