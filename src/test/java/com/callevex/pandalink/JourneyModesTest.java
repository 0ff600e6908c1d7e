/*
 * Robolectric tests of the journey map and the other game kinds, checked through the activities
 * and the stored preferences. They cover stage numbering in groups of 20, opening a stage from the
 * map, journey rewards and unlocks, and one-time stage tips. They also cover how rocks and the
 * table background are drawn, and the endless, blitz, daily and weekly kinds. The assertions use
 * kind numbers for createIntent: 2 journey, 3 endless, 4 blitz, 5 daily and 6 weekly.
 */
package com.callevex.pandalink;

import static com.callevex.pandalink.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.Arrays;

import kr.mxs.pandalink.R;
import ui.LevelFactory;
import ui.PuzzleUtils;
import ui.SaveStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class JourneyModesTest {
    Context app;

    @Before
    public void menuReady() {
        app = RuntimeEnvironment.getApplication();
        menuPassed(app);
    }

    SaveStore progress() {
        return new SaveStore((android.app.Activity) Robolectric.buildActivity(MainActivity.class).get());
    }

    GameActivity game(int kind, int stage) {
        GameActivity g = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, kind).putExtra("stage", stage)).setup().get();
        // The clock is advanced after setup so a stage intro, if any, is already on the overlay.
        idle(100);
        // A shown intro is dismissed so the board accepts play.
        if (g.overlay.getVisibility() == View.VISIBLE) click(g.overlay, g.getString(R.string.intro_ok));
        return g;
    }

    static void tapMap(JourneyActivity j, int level) {
        // Touches land on the node's centre in map view coordinates, and a down followed by an up
        // at the same point counts as a tap.
        float x = j.mapView.nodeX(level), y = j.mapView.nodeY(level);
        long now = SystemClock.uptimeMillis();
        j.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        j.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void stageNumbersWorldsAndBosses() {
        // 160 stages in groups of 20: stage 20 is the last of group 0 (index 19), and 21 is the
        // first of group 1.
        assertEquals(160, LevelFactory.LEVEL_LIMIT);
        assertEquals(0, LevelFactory.groupIndex(20));
        assertEquals(19, LevelFactory.stageInGroup(20));
        assertEquals(1, LevelFactory.groupIndex(21));
        assertEquals(0, LevelFactory.stageInGroup(21));
        // Stage 40, closing the second group, is a bonus level; 41 is not.
        assertTrue(LevelFactory.isBonusLevel(40));
        assertFalse(LevelFactory.isBonusLevel(41));
        // Stage 61, the first of group 3, uses theme 3 and is the first with locks, while stage 60
        // has none.
        assertEquals(3, LevelFactory.levelFor(61).theme);
        assertTrue(LevelFactory.levelFor(61).locks > 0);
        assertEquals(0, LevelFactory.levelFor(60).locks);
    }

    @Test
    public void mapOpensFromTheMenuAndPlaysAnOpenStage() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.rootLayout, m.getString(R.string.mode_journey));
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(JourneyActivity.class.getName(), open.getComponent().getClassName());
        // Stage 1 holds 3 stars and stage 2 holds one, with 77 coins.
        m.saveStore.prefs.edit().putInt("js_1", 3).putInt("js_2", 1).putInt("coins", 77).commit();
        JourneyActivity j = Robolectric.buildActivity(JourneyActivity.class, open).setup().get();
        idle(100);
        // The star total is 3 + 1 = 4, out of 160 stages times 3 = 480.
        assertNotNull(find(j.getWindow().getDecorView(), "4 / 480"));
        assertNotNull(find(j.getWindow().getDecorView(), "77"));
        // Stage 3 is the first unplayed stage, so the map opens there.
        assertEquals(3, j.mapView.currentLevel);
        // Stage 4 is not open yet, so tapping it shows no panel.
        tapMap(j, 4);
        assertEquals(View.GONE, j.overlay.getVisibility());
        tapMap(j, 3);
        // Back with the panel open closes the panel and does not finish the map.
        pressBack(j);
        assertEquals(View.GONE, j.overlay.getVisibility());
        assertFalse(j.isFinishing());
        tapMap(j, 3);
        assertEquals(View.VISIBLE, j.overlay.getVisibility());
        click(j.overlay, j.getString(R.string.journey_play));
        Intent play = shadowOf(j).getNextStartedActivity();
        // The play button starts stage 3 as a journey game.
        assertEquals(3, play.getIntExtra("stage", 0));
        assertEquals("JOURNEY", play.getStringExtra("kind"));
    }

    @Test
    public void winningAStageStoresStarsCoinsAndUnlocksTheme() {
        // Stage 20 ends group 0, so winning it unlocks theme 1.
        GameActivity g = game(2, 20);
        int coins = g.saveStore.getCoins();
        playSolution(g);
        idle(1500);
        int stars = g.saveStore.getLevelStat(20);
        assertTrue(stars >= 2);
        // The win pays at least 60 coins.
        assertTrue(g.saveStore.getCoins() >= coins + 60);
        assertTrue(g.saveStore.isThemeUnlocked(1));
        assertNotNull(find(g.overlay, g.getString(R.string.result_next)));
        assertNotNull(find(g.overlay, g.getString(R.string.result_map)));
        click(g.overlay, g.getString(R.string.result_next));
        // Next starts the following stage.
        assertEquals(21, shadowOf(g).getNextStartedActivity().getIntExtra("stage", 0));

        // A worse replay keeps the stars.
        GameActivity again = game(2, 20);
        // No hints left, five used and one second remaining make a worse result.
        again.state.hintsLeft = 0;
        again.state.hintsUsed = 5;
        again.state.remainingMillis = 1000;
        playSolution(again);
        // The stored stars stay at the earlier, better result.
        assertEquals(stars, again.saveStore.getLevelStat(20));

        GameActivity last = game(2, LevelFactory.LEVEL_LIMIT);
        playSolution(last);
        idle(1500);
        // The last stage has no following stage, so no Next button is offered.
        assertNull(find(last.overlay, last.getString(R.string.result_next)));
    }

    @Test
    public void stageTipShowsOnlyOnce() {
        GameActivity first = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 2).putExtra("stage", 61)).setup().get();
        assertNotNull(find(first.overlay, first.getString(R.string.intro_lock)));
        // A second visit to stage 61 shows no overlay, because the first visit is remembered.
        GameActivity second = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 2).putExtra("stage", 61)).setup().get();
        assertEquals(View.GONE, second.overlay.getVisibility());
        // Each gravity tip comes on a stage whose board has that gravity: down, then up, left or
        // right, then towards the centre.
        int[] stages = {23, 42, 101}, tips = {R.string.intro_gravity, R.string.intro_gravity4, R.string.intro_center};
        int[][] gravities = {{2}, {3, 4, 5}, {6, 7}};
        for (int i = 0; i < stages.length; i++) {
            GameActivity g = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 2).putExtra("stage", stages[i])).setup().get();
            // Each stage shows its tip, and its board's gravity must be in the listed set: 23
            // down, 42 up, left or right, and 101 towards the centre.
            assertNotNull(find(g.overlay, g.getString(tips[i])));
            int gravity = g.state.level.gravity;
            assertTrue(stages[i] + ": " + gravity, Arrays.stream(gravities[i]).anyMatch(x -> x == gravity));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rocksAndTheTableAreDrawn() {
        // A rock blocks paths, so it must not look like the empty corner cell.
        GameActivity g = game(2, 43);
        int rock = 0;
        while (g.state.grid.cells[rock] != 2) rock++;
        Bitmap board = Bitmap.createBitmap(g.boardView.getWidth(), g.boardView.getHeight(), Bitmap.Config.ARGB_8888);
        g.boardView.draw(new Canvas(board));
        // The flat cell index gives x = index % width and y = index / width; for example, index 13
        // on width 6 is (1, 2).
        float[] r = g.boardView.cellCenter(rock % g.state.grid.width, rock / g.state.grid.width), empty = g.boardView.cellCenter(0, 0);
        assertNotEquals(board.getPixel((int) empty[0], (int) empty[1]), board.getPixel((int) r[0], (int) r[1]));
        // The table keeps its colour after the first frame.
        android.graphics.drawable.Drawable table = ((android.view.ViewGroup) game(3, 0).findViewById(android.R.id.content)).getChildAt(0).getBackground();
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        table.setBounds(0, 0, 100, 100);
        table.draw(new Canvas(frame));
        // The frame is cleared between the draws, so the second draw alone must paint the corner
        // opaque.
        frame.eraseColor(0);
        table.draw(new Canvas(frame));
        assertEquals(255, android.graphics.Color.alpha(frame.getPixel(1, 1)));
    }

    @Test
    public void endlessDealsTheNextBoardAndEndsOnTimeOut() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.rootLayout, m.getString(R.string.mode_endless));
        GameActivity g = Robolectric.buildActivity(GameActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        idle(100);
        // Endless is kind 3.
        assertEquals(3, g.kind);
        playSolution(g);
        long before = g.state.remainingMillis;
        idle(1000);
        // One second after clearing the board, generation 2 is dealt, play continues and time has
        // been added.
        assertEquals(2, g.state.generation);
        assertEquals(1, g.state.phase);
        assertTrue(g.state.remainingMillis > before);
        // The new board holds the tile count that sizeFor(2) gives.
        assertEquals(GameActivity.sizeFor(2), g.state.grid.remainingCount());
        for (ui.Tile t : g.state.grid.pieces) {
            float[] c = g.boardView.tileCenter(t);
            // Every tile of the new deal must be drawn inside the view.
            assertTrue(c[0] > 0 && c[0] < g.boardView.getWidth() && c[1] > 0 && c[1] < g.boardView.getHeight());
        }
        g.state.remainingMillis = 100;
        idle(500);
        // Running out of time ends the run and records generation 2 as the best.
        assertNotNull(find(g.overlay, g.getString(R.string.result_endless, 2)));
        assertEquals(2, g.saveStore.prefs.getInt("endless_best", 0));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh menu shows the stored best.
        assertNotNull(find(again.rootLayout, again.getString(R.string.menu_endless_best, 2)));
    }

    @Test
    public void blitzKeepsDealingAndRecordsItsScore() {
        GameActivity g = game(4, 0);
        playSolution(g);
        idle(1000);
        // Blitz also deals a second board after a clear.
        assertEquals(2, g.state.generation);
        int score = g.state.score;
        assertTrue(score > 0);
        g.state.remainingMillis = 100;
        idle(500);
        // On time-out the final score becomes blitz_best, and the menu shows it in its number
        // format.
        assertEquals(score, g.saveStore.prefs.getInt("blitz_best", 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(find(m.rootLayout, m.getString(R.string.menu_best, m.numberFormat.format(score))));
    }

    @Test
    public void dailyBoardIsTheDaysAndCountsTheStreak() {
        GameActivity a = game(5, 0), b = game(5, 0);
        // Two daily games on the same day get the same board.
        assertEquals(Arrays.toString(a.state.grid.toArray()), Arrays.toString(b.state.grid.toArray()));
        LocalDate today = LocalDate.now();
        // With the last daily win yesterday and a streak of 6, today's win extends the streak to
        // 7.
        a.saveStore.prefs.edit().putLong("daily_last", today.minusDays(1).toEpochDay()).putInt("streak", 6).commit();
        int coins = a.saveStore.getCoins();
        playSolution(a);
        assertEquals(7, a.saveStore.prefs.getInt("streak", 0));
        // The daily win pays at least 400 coins.
        assertTrue(a.saveStore.getCoins() >= coins + 400);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(find(m.rootLayout, m.getString(R.string.menu_daily_done, 7)));
        // A second win the same day counts no daily win again.
        playSolution(b);
        assertEquals(7, b.saveStore.prefs.getInt("streak", 0));
        assertEquals(1, b.saveStore.prefs.getInt("daily_wins", 0));
        // After a missed day the streak starts again.
        b.saveStore.prefs.edit().putLong("daily_last", today.minusDays(3).toEpochDay()).commit();
        // With the last daily win three days back the streak reads 0, and the next win starts it
        // again at 1.
        assertEquals(0, b.saveStore.getStreak(today));
        playSolution(game(5, 0));
        assertEquals(1, b.saveStore.prefs.getInt("streak", 0));
    }

    @Test
    public void weeklyPaysItsRewardsOnce() {
        GameActivity a = game(6, 0), b = game(6, 0);
        assertEquals(Arrays.toString(a.state.grid.toArray()), Arrays.toString(b.state.grid.toArray()));
        // The weekly board has 8 locks.
        assertEquals(8, a.state.level.locks);
        int coins = a.saveStore.getCoins();
        playSolution(a);
        // A weekly win stores 3 stars, one golden bamboo, at least 1000 more coins and the start
        // of this week as an epoch day.
        assertEquals(3, a.saveStore.prefs.getInt("weekly_stars", 0));
        assertEquals(1, a.saveStore.prefs.getInt("golden_bamboo", 0));
        assertTrue(a.saveStore.getCoins() >= coins + 1000);
        assertEquals(PuzzleUtils.weekStart(LocalDate.now()).toEpochDay(), a.saveStore.prefs.getLong("weekly_week", 0));
        playSolution(b);
        // A second win in the same week pays no second bamboo.
        assertEquals(1, b.saveStore.prefs.getInt("golden_bamboo", 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu shows the weekly result as a three-star string.
        assertNotNull(find(m.rootLayout, m.getString(R.string.menu_weekly_stars, "\u2605\u2605\u2605")));
    }
}
