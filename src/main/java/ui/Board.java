package ui;

/**
 * 한 판의 설정: 크기와 칸(0 빈 칸, 2 바위), 중력, 타일 종류 수, 잠금·안개·특수 타일 수, 제한 시간,
 * 콤보 시간, 시작 도구 수, 점수 배율, 테마.
 */
public final class Board {
    public final int width, height;
    public final byte[] cells;
    public int gravity = ProgressHelper.GRAVITY_NONE, typeCount, locks, fog, specials, timeSeconds, comboSeconds, hints, shuffles, undos, theme;
    public float scoreFactor = 1f;

    public Board(int width, int height, byte[] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
    }

    /** 타일이 놓이는 칸 수. */
    public int size() {
        int n = 0;
        for (byte cell : cells) if (cell == 0) n++;
        return n;
    }

    public int pairCount() {
        return size() / 2;
    }
}
