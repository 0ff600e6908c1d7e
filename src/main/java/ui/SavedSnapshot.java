package ui;

/** 되돌리기용: 짝을 지우기 직전의 보드와 점수·카운터. */
public final class SavedSnapshot {
    public final int[] board, typeMatches;
    public final int score, moves, matchCount, hintsLeft, goldCount, bonusCoins, longPathCount, feverCount,
            totalChains, totalFogCleared;

    public SavedSnapshot(PuzzleState s) {
        board = s.grid.toArray();
        typeMatches = s.typeMatches.clone();
        score = s.score;
        moves = s.moves;
        matchCount = s.matchCount;
        hintsLeft = s.hintsLeft;
        goldCount = s.goldCount;
        bonusCoins = s.bonusCoins;
        longPathCount = s.longPathCount;
        feverCount = s.feverCount;
        totalChains = s.totalChains;
        totalFogCleared = s.totalFogCleared;
    }

    public void restore(PuzzleState s) {
        s.grid.restore(board);
        System.arraycopy(typeMatches, 0, s.typeMatches, 0, typeMatches.length);
        s.score = score;
        s.moves = moves;
        s.matchCount = matchCount;
        s.hintsLeft = hintsLeft;
        s.goldCount = goldCount;
        s.bonusCoins = bonusCoins;
        s.longPathCount = longPathCount;
        s.feverCount = feverCount;
        s.totalChains = totalChains;
        s.totalFogCleared = totalFogCleared;
        s.selection = null;
    }
}
