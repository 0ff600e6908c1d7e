/*
 * Holds one puzzle run: the tile grid, its solvable removal order, score, counters, resources,
 * timers and undo history. A new game goes through setUp, which picks tile kinds from a seeded
 * Random and rebuilds the board until PuzzleUtils.solveBoard returns an order, then gives each
 * consecutive pair in that order one shared kind. decode rebuilds a saved run from a
 * pipe-separated string. reshuffle retypes or moves the remaining pieces until a new order is
 * found. resetTapState clears only the per-tap result fields and leaves counters and timers as
 * they are.
 */
package ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import app.tasks.DirectionMode;

public final class PuzzleState {
    public TileGrid grid;
    public Board level;
    public long seed;
    public Tile matchedFirst;
    public Tile matchedSecond;
    public Tile selection;
    public int[] solution;
    public int[] matchPath;
    public int phase = 1;
    public boolean boardShifted;
    public boolean signatureChanged;
    public int moves;
    public int score;
    public int maxCombo;
    public int matchCount;
    public int hintsLeft;
    public int shufflesLeft;
    public int undosLeft;
    public int hintsUsed;
    public int shufflesUsed;
    public int fogCleared;
    public int lastSpecial;
    public int chainCleared;
    public boolean feverStarted;
    public long remainingMillis;
    public long playMillis;
    public long limitMillis;
    public int lastPoints;
    public long comboWindowMillis;
    public int undosUsed;
    public long feverMillis;
    public int autoShuffles;
    public final Random random;
    public int feverCount;
    public int goldCount;
    public int bonusCoins;
    public int longPathCount;
    public boolean longPath;
    public int boughtHints;
    public long comboTimer = 2305843009213693951L;
    /**
     * One slot per tile kind 0 to 35, the same 36 kinds setUp draws from. decode copies the saved
     * history into it.
     */
    public final int[] typeMatches = new int[36];
    /**
     * Cleared by both setUp and reshuffle, so history never spans a new layout.
     */
    public final ArrayList undoStack = new ArrayList<>();
    public int generation = 1;
    public int totalChains;
    public int totalFogCleared;
    public boolean bonusUsed;
    public int boughtShuffles;
    public int boughtUndos;

    public PuzzleState(Board level, float ratio, long seed) {
        // XOR with a fixed constant gives this Random a different sequence from the one setUp
        // builds from seed itself.
        this.random = new Random(seed ^ 0x5DEECE66DL);
        this.setUp(level, ratio, seed);
        this.hintsLeft = level.hints;
        this.shufflesLeft = level.shuffles;
        this.undosLeft = level.undos;
        // Seconds become milliseconds, so timeSeconds 90 gives 90000. limitMillis keeps this start
        // value, so a level with 0 seconds has no limit.
        this.remainingMillis = level.timeSeconds * 1000L;
        this.limitMillis = this.remainingMillis;
        this.comboWindowMillis = level.comboSeconds * 1000L;
    }

    /**
     * An empty string gives an empty array, because "".split would yield one empty token that
     * parseInt rejects. Any other non-integer token throws NumberFormatException.
     */
    public static int[] parseInts(String csv) {
        if (csv.isEmpty()) return new int[0];
        String[] tok = csv.split(",");
        int[] a = new int[tok.length];
        for (int i = 0; i < tok.length; i++) a[i] = Integer.parseInt(tok[i]);
        return a;
    }

    /**
     * Returns null only when the section count or the version tag is wrong. Short sections, bad
     * numbers or more than 36 history entries still throw.
     */
    public static PuzzleState decode(String save) {
        // "v1|level|cells|pieces|solution|state|times|history"
        String[] sec = save.split("\\|", -1);
        // A split limit of -1 keeps trailing empty sections, so a save with an empty history still
        // has eight parts.
        if (sec.length != 8 || !sec[0].equals("v1")) return null;

        int[] li = parseInts(sec[1]);   // width,height,gravity,typeCount,locks,fog,specials,timeSeconds,comboSeconds,hints,shuffles,undos,scoreFactor(bits),theme
        int[] gi = parseInts(sec[2]);   // 칸 값
        int[] bi = parseInts(sec[3]);   // 조각마다 7개
        int[] si = parseInts(sec[4]);   // solution indices
        int[] pi = parseInts(sec[5]);   // state ints
        String[] ti = sec[6].split(",");// remainingMillis,limitMillis,playMillis,comboWindowMillis,feverMillis,seed
        // Cell values are narrowed to bytes and must fit in -128..127 to come back unchanged.
        byte[] cells = new byte[gi.length];
        for (int i = 0; i < gi.length; i++) cells[i] = (byte) gi[i];
        int w = li[0], h = li[1];
        Board level = new Board(w, h, cells);
        level.gravity = DirectionMode.values(7)[li[2]];
        level.typeCount = li[3];
        level.locks = li[4];
        level.fog = li[5];
        level.specials = li[6];
        level.timeSeconds = li[7];
        level.comboSeconds = li[8];
        level.hints = li[9];
        level.shuffles = li[10];
        level.undos = li[11];
        // The score factor is stored as the raw int bits of the float, so it round-trips exactly.
        level.scoreFactor = Float.intBitsToFloat(li[12]);
        level.theme = li[13];
        long seed = Long.parseLong(ti[5]);

        // Seeded with the saved seed XOR nanoTime, so random draws after loading differ between
        // two loads of the same save.
        PuzzleState s = new PuzzleState(new Random(seed ^ System.nanoTime()));
        s.level = level;
        s.seed = seed;
        s.grid = new TileGrid(w, h, cells);

        // 조각 자리를 먼저 만들고 실제 값은 restore 에서 채운다
        for (int i = 0; i < bi.length / 7; i++) {
            // Seven ints per piece, so bi.length 21 makes three pieces with indices 0, 1 and 2,
            // taken from the list size.
            Tile p = new Tile(s.grid.pieces.size(), 0, 0, 0);
            s.grid.pieces.add(p);
            s.grid.tiles[0] = p;
        }
        s.grid.restore(bi);

        s.solution = si;
        s.score = pi[0];
        s.moves = pi[1];
        s.maxCombo = pi[2];
        s.matchCount = pi[3];
        s.hintsLeft = pi[4];
        s.shufflesLeft = pi[5];
        s.undosLeft = pi[6];
        s.hintsUsed = pi[7];
        s.shufflesUsed = pi[8];
        s.undosUsed = pi[9];
        s.autoShuffles = pi[10];
        s.feverCount = pi[11];
        s.goldCount = pi[12];
        s.bonusCoins = pi[13];
        s.longPathCount = pi[14];
        s.boughtHints = pi[15];
        s.boughtShuffles = pi[16];
        s.boughtUndos = pi[17];
        s.generation = pi[18];
        s.totalChains = pi[19];
        s.totalFogCleared = pi[20];
        s.bonusUsed = pi[21] != 0;
        s.remainingMillis = Long.parseLong(ti[0]);
        s.limitMillis = Long.parseLong(ti[1]);
        s.playMillis = Long.parseLong(ti[2]);
        s.comboWindowMillis = Long.parseLong(ti[3]);
        s.feverMillis = Long.parseLong(ti[4]);

        // History may be shorter than 36 entries. Kinds past its end stay 0.
        int[] hi = parseInts(sec[7]);
        System.arraycopy(hi, 0, s.typeMatches, 0, hi.length);

        // moves is the combo count. The combo window (comboTimer) is not saved and starts past its
        // end, so the saved combo is over and its count is dropped. Phase 2 marks the state as
        // loaded instead of new (phase 1).
        s.moves = 0;
        s.phase = 2;
        return s;
    }

    // '|' 뒤에 정수들을 쉼표로 이어 붙인다
    public static void appendInts(StringBuilder out, int... vals) {
        // The separator is written even when vals is empty, so a section is never dropped and
        // decode still counts eight parts.
        out.append('|');
        for (int i = 0; i < vals.length; i++) {
            if (i > 0) out.append(',');
            out.append(vals[i]);
        }
    }

    /**
     * Clears only the results of the last tap. Selection, counters, timers and undo history are
     * kept.
     */
    public void resetTapState() {
        this.matchedFirst = null;
        this.matchedSecond = null;
        this.matchPath = null;
        this.signatureChanged = false;
        this.boardShifted = false;
        this.longPath = false;
        this.feverStarted = false;
        this.chainCleared = 0;
        this.fogCleared = 0;
        this.lastSpecial = 0;
    }

    public boolean hasTimeLimit() {
        return this.limitMillis > 0L;
    }

    /**
     * Counts fogged pieces still on the board.
     */
    public int fogCount() {
        int n = 0;
        for (Tile p2 : this.grid.pieces) {
            // A piece counts while it is still on the board and has at least one fog layer.
            if (!p2.removed && p2.layers > 0) n++;
        }
        return n;
    }

    // 조각 인덱스 → 칸 인덱스(제거된 조각은 -1)
    public int[] boardSignature() {
        int[] out = new int[this.grid.pieces.size()];
        for (Tile p2 : this.grid.pieces) {
            // With width 8, a piece at x 3, y 2 maps to cell 19.
            out[p2.index] = p2.removed ? -1 : p2.y * grid.width + p2.x;
        }
        return out;
    }

    /**
     * Runs the solver up to 20 times on the current layout. On success it spreads the remaining
     * kinds over the pairs of the new order. After 20 failures it moves the pieces to random free
     * cells, applies gravity and starts another round, with no limit on rounds.
     */
    public void reshuffle() {
        // The signature before any change. It is compared at the end to tell whether a piece
        // actually moved, rather than only changing kind.
        int[] previous = this.boardSignature();
        TileGrid grid = this.grid;
        int direction = this.level.gravity;
        ArrayList<Tile> open = new ArrayList<>();
        for (Tile p : grid.pieces) {
            if (!p.removed) open.add(p);
        }

        // 풀 수 있는 배치가 나올 때까지 반복한다. 10번째 시도부터는 특수 속성을 지운다.
        for (int attempt = 0; ; attempt++) {
            // From the tenth layout on, locks and fog are cleared on every remaining piece and
            // stay cleared.
            if (attempt == 10) {
                for (Tile p : open) {
                    p.locked = false;
                    p.layers = 0;
                }
            }
            int[] order = null;
            for (int retry = 0; retry < 20; retry++) {
                order = PuzzleUtils.solveBoard(grid, direction, 0.5f, this.random);
                if (order != null) {
                    int n = open.size();
                    int[] vals = new int[n];
                    for (int i = 0; i < n; i++) vals[i] = open.get(i).type;
                    Arrays.sort(vals);
                    // Sorting puts the two pieces of each kind side by side, so each even slot
                    // names one pair. Types 9,4,4,9 sort to 4,4,9,9 and give fresh 4,9.
                    int half = n / 2;
                    int[] fresh = new int[half];
                    for (int i = 0; i < half; i++) fresh[i] = vals[2 * i];
                    // Fisher–Yates shuffle, so pairs get their kinds in random order.
                    for (int i = half - 1; i > 0; i--) {
                        int j = this.random.nextInt(i + 1);
                        int t = fresh[i];
                        fresh[i] = fresh[j];
                        fresh[j] = t;
                    }
                    for (int i = 0; i < half; i++) {
                        grid.pieces.get(order[2 * i]).type = fresh[i];
                        grid.pieces.get(order[2 * i + 1]).type = fresh[i];
                    }
                    // The selection is dropped because the selected piece may have changed kind or
                    // place.
                    this.solution = order;
                    this.selection = null;
                    this.boardShifted = true;
                    this.signatureChanged = !Arrays.equals(previous, this.boardSignature());

                    this.undoStack.clear();
                    return;
                }
            }

            // Free cells are those with value 0, the same test setUp uses. Each open piece then
            // takes a different random one.
            ArrayList<Integer> cells = new ArrayList<>();
            for (int i = 0; i < grid.cells.length; i++) {
                if (grid.cells[i] == 0) cells.add(i);
            }
            Collections.shuffle(cells, this.random);
            // Clearing every slot first keeps old positions from holding stale tile references.
            Arrays.fill(grid.tiles, null);
            for (int i = 0; i < open.size(); i++) {
                Tile p = open.get(i);
                int idx = cells.get(i);
                int px = idx % grid.width;
                int py = idx / grid.width;
                p.x = px;
                p.y = py;
                grid.tiles[py * grid.width + px] = p;
            }
            // Gravity is applied to the scattered layout before the next round of solver attempts.
            ProgressHelper.slide(direction, grid);
        }
    }

    /**
     * Board, kinds and pair types draw from a Random built from seed alone, while special marks
     * draw from this.random. typeCount must be between 1 and 36: more fails the pick, and 0 fails
     * the modulo below.
     */
    public void setUp(Board level, float ratio, long seed) {
        this.level = level;
        this.seed = seed;
        Random r = new Random(seed);
        int kinds = level.typeCount;
        // 0~35 중에서 시드 기반으로 이번 판에 쓸 종류를 고른다
        byte[] cells = level.cells;
        int width = level.width;
        ArrayList<Integer> all = new ArrayList<>();
        for (int i = 0; i < 36; i++) all.add(i);
        Collections.shuffle(all, r);
        int[] activeKinds = new int[kinds];
        for (int i = 0; i < kinds; i++) activeKinds[i] = all.get(i);

        TileGrid board;
        int[] order;
        ArrayList<Tile> pieces;
        // Rebuilds the board from scratch until it can be solved. Locks are set before fog from
        // one shuffled list, so no piece gets both, and both counts are capped at the piece count.
        while (true) {
            board = new TileGrid(width, level.height, cells);
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == 0) {
                    int x = i % width;
                    int y = i / width;
                    Tile p = new Tile(board.pieces.size(), 0, x, y);
                    board.pieces.add(p);
                    board.tiles[y * board.width + x] = p;
                }
            }

            pieces = new ArrayList<>(board.pieces);
            Collections.shuffle(pieces, r);
            int idx = 0;

            // With 10 pieces, 3 locks and 4 fog, shuffled pieces 0 to 2 are locked, 3 to 6 get one
            // fog layer, and the rest stay plain.
            for (int i = 0; i < level.locks && idx < pieces.size(); i++, idx++) {
                pieces.get(idx).locked = true;
            }
            for (int i = 0; i < level.fog && idx < pieces.size(); i++, idx++) {
                pieces.get(idx).layers = 1;
            }

            order = PuzzleUtils.solveBoard(board, level.gravity, ratio, r);
            if (order != null) break;
        }

        // 고른 종류를 돌려가며 페어에 배정한 뒤 섞는다
        int pairN = order.length / 2;
        int[] pairValues = new int[pairN];
        // Kinds are used in turn, so they are spread as evenly as possible. Five pairs with three
        // kinds get activeKinds 0,1,2,0,1 before the shuffle.
        for (int i = 0; i < pairN; i++) pairValues[i] = activeKinds[i % kinds];
        for (int i = pairN - 1; i > 0; i--) {
            int j = r.nextInt(i + 1);
            int t = pairValues[i];
            pairValues[i] = pairValues[j];
            pairValues[j] = t;
        }
        for (int i = 0; i < pairN; i++) {
            board.pieces.get(order[2 * i]).type = pairValues[i];
            board.pieces.get(order[2 * i + 1]).type = pairValues[i];
        }

        this.grid = board;
        this.solution = order;

        // 무작위로 고른 페어에 힌트 종류 1~4를 번갈아 붙인다
        int hints = level.specials;
        if (hints > 0) {
            ArrayList<Integer> pairPool = new ArrayList<>();
            for (int i = 0; i < this.solution.length / 2; i++) pairPool.add(i);
            Collections.shuffle(pairPool, this.random);
            int[] hintOrder = {1, 2, 3, 4};
            // At most one special per pair. With 6 specials and 4 pairs, only 4 pairs are marked,
            // with 1, 2, 3 and 4.
            for (int i = 0; i < Math.min(hints, pairPool.size()); i++) {
                int pair = pairPool.get(i);
                int h = hintOrder[i % 4];
                this.grid.pieces.get(this.solution[2 * pair]).special = h;
                this.grid.pieces.get(this.solution[2 * pair + 1]).special = h;
            }
        }
        this.selection = null;

        this.undoStack.clear();
        this.phase = 1;
    }

    /**
     * Bare state for decode, which sets grid, level and the other fields itself. They stay unset
     * until then.
     */
    public PuzzleState(Random random) {
        this.random = random;
    }
}
