package ui;

import java.util.ArrayList;

/** 한 판을 마친 결과: 얻은 보상과 기록, 새로 얻은 업적. */
public final class GameState {
    public int xp, coins, stars, streak, levelBefore, levelAfter, titleBefore, titleAfter;
    public int completedDex = -1;
    public boolean newBest, dailyWin, weeklyPerfect, themeUnlocked;
    public final ArrayList<Integer> newDex = new ArrayList<>();
    public final ArrayList<Connection> achievements = new ArrayList<>();
}
