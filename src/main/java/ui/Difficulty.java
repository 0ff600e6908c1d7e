package ui;

import app.tasks.DirectionMode;

import kr.mxs.pandalink.R;

/** 캐주얼 프리셋: 시간 제한은 난이도와 분리된 시간 모드 토글로 on/off */
public enum Difficulty {
    /**
     * Argument order is label, width, height, tile types, density, time limit, combo seconds,
     * hints, shuffles, undos, multiplier.
     */
    BEGINNER(R.string.diff_beginner, 8, 6, 12, 0.20f, 300, 8, 5, 3, 5, 1.0f),
    INTERMEDIATE(R.string.diff_intermediate, 12, 7, 21, 0.55f, 480, 7, 3, 2, 3, 1.6f),
    ADVANCED(R.string.diff_advanced, 14, 8, 28, 0.80f, 660, 6, 2, 1, 2, 2.5f),
    MASTER(R.string.diff_master, 18, 8, 36, 1.00f, 900, 5, 1, 1, 1, 3.5f);

    public final int labelRes, width, height, typeCount, timeLimit, comboSeconds, hints, shuffles, undos;
    public final float density;
    public final float multiplier;

    Difficulty(int labelRes, int width, int height, int typeCount, float density, int timeLimit,
               int comboSeconds, int hints, int shuffles, int undos, float multiplier) {
        this.labelRes = labelRes; this.width = width; this.height = height;
        this.typeCount = typeCount; this.density = density; this.timeLimit = timeLimit;
        this.comboSeconds = comboSeconds; this.hints = hints; this.shuffles = shuffles;
        this.undos = undos; this.multiplier = multiplier;
    }

    /**
     * @param reachSel     0이면 시드와 난이도로 규칙을 고르고, 아니면 그 값을 규칙으로 쓴다
     * @param timed        시간 제한 사용 여부
     * @param ruleSel      보드 설정에 그대로 넘기는 값
     * @param obstacleSeed 규칙을 고를 때 쓰는 시드
     */
    public Board createLevel(int reachSel, boolean timed, int ruleSel, long obstacleSeed) {
        // All cells start as zero bytes; BEGINNER gets 8*6 = 48 cells.
        Board c = new Board(width, height, new byte[width * height]);
        c.typeCount = typeCount;
        int rule = reachSel;
        if (reachSel == 0) { // 랜덤: 시드당 결정적으로 고름
            int[] pool = DirectionMode.values(7);
            // The product keeps its top 31 bits, so k is never negative, and the same seed always
            // gives the same rule.
            int k = (int) Math.floorMod(obstacleSeed * 0x9E3779B97F4A7C15L >>> 33, 1000003L);
            // The two lowest levels always use rule 1, whatever the seed is.
            if (this == BEGINNER || this == INTERMEDIATE) {
                rule = 1;
            } else if (this == ADVANCED) {
                // ADVANCED picks only pool indices 1 to 4, so the pool needs at least five
                // entries.
                rule = pool[k % 4 + 1];
            } else {
                rule = pool[k % pool.length];
            }
        }
        c.gravity = rule;
        c.timeSeconds = timed ? timeLimit : 0; // 0 = 시간 제한 없음
        c.comboSeconds = comboSeconds; c.hints = hints; c.shuffles = shuffles; c.undos = undos; c.scoreFactor = multiplier;
        c.theme = ruleSel;
        return c;
    }
}
