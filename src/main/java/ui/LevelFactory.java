package ui;

/**
 * 여정 모드: 8개 지역 × 20 스테이지. 스테이지 번호는 1부터, 각 지역의 마지막(20번째) 스테이지가 보스다.
 * 지역이 올라갈수록 판이 커지고 모양·특수 타일·중력·바위·잠금·안개·가운데 중력이 차례로 등장한다.
 */
public final class LevelFactory {
    public static final int WORLD_COUNT = 8;
    public static final int LEVEL_LIMIT = WORLD_COUNT * 20;

    private LevelFactory() {}

    public static int groupIndex(int level) {
        return (level - 1) / 20;
    }

    public static int stageInGroup(int level) {
        return (level - 1) % 20;
    }

    public static boolean isBonusLevel(int level) {
        return stageInGroup(level) == 19;
    }

    /** 스테이지의 판. 같은 스테이지는 언제나 같은 판이다. */
    public static Board levelFor(int level) {
        int world = groupIndex(level), stage = stageInGroup(level);
        boolean boss = isBonusLevel(level);
        int width = Math.min(18, 6 + world + stage / 5 + (boss ? 2 : 0));
        int height = Math.min(8, 4 + (world + 1) / 2 + (boss ? 1 : 0));
        byte[] cells = new byte[width * height];
        // 지역 1의 7번째 스테이지부터 네 귀퉁이를 비운 모양 판
        if (world > 0 || stage >= 6) {
            cells[0] = cells[width - 1] = cells[(height - 1) * width] = cells[height * width - 1] = 1;
        }
        // 지역 3의 3번째 스테이지부터 가운데 줄에 바위
        if (world > 2 || (world == 2 && stage >= 2)) {
            int rocks = Math.min(width / 3, 1 + stage / 6 + world / 3);
            for (int i = 0; i < rocks; i++) cells[(height / 2) * width + 1 + i * (width - 2) / Math.max(1, rocks)] = 2;
        }
        int playable = 0;
        for (byte c : cells) if (c == 0) playable++;
        if (playable % 2 != 0) cells[(height - 1) * width + width / 2] = 1;
        Board b = new Board(width, height, cells);
        b.typeCount = Math.min(36, 6 + world * 3 + stage / 4);
        b.gravity = ProgressHelper.GRAVITY_NONE;
        if (world >= 5 && stage % 3 == 0) b.gravity = ProgressHelper.GRAVITY_CENTER_H + stage % 2;
        else if (world >= 2 && stage % 2 == 1) b.gravity = ProgressHelper.GRAVITY_DOWN + (stage / 2 + 1) % 4;
        else if (world >= 1 && stage >= 2 && stage % 2 == 0) b.gravity = ProgressHelper.GRAVITY_DOWN;
        if (world >= 1) b.specials = 1 + world / 2 + (boss ? 2 : 0);
        if (world >= 3) b.locks = 2 + world + stage / 5;
        if (world >= 4) b.fog = 2 + world + stage / 5;
        b.timeSeconds = 60 + width * height * 3 + (boss ? 60 : 0);
        b.comboSeconds = 6;
        b.hints = 3;
        b.shuffles = 2;
        b.undos = 3;
        b.scoreFactor = 1f + world * 0.25f + (boss ? 0.5f : 0f);
        b.theme = world;
        return b;
    }
}
