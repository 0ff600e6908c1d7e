package ui;

/** 보드 위의 타일 한 장: 짝을 맞출 종류, 특수 효과, 잠금과 안개 층. */
public final class Tile {
    public final int index;
    public int type, special, x, y, layers;
    public boolean locked, removed;

    public Tile(int index, int type, int x, int y) {
        this.index = index;
        this.type = type;
        this.x = x;
        this.y = y;
    }

    /** 잠기지 않았고 안개가 모두 걷힌 타일만 고를 수 있다. */
    public boolean isSelectable() {
        return !locked && layers == 0;
    }
}
