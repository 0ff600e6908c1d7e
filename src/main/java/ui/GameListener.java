package ui;

/** 보드에서 타일을 눌렀을 때 알림을 받는다. */
public interface GameListener {
    void onTileSelected(Tile tile);
}
