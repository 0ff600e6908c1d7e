/*
 * Robolectric tests of classic play, driven through real activities. They check how menu choices
 * reach the game intent, how tiles link, the game tools, pausing, reviving after a time-out,
 * saving and resuming a run, and scoring and stars. Each test first calls menuPassed on the
 * application context. It then starts games through the TestSupport helpers and checks both the
 * on-screen state and the values written to the save preferences.
 */
package com.callevex.pandalink;

import static com.callevex.pandalink.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import kr.mxs.pandalink.R;
import ui.PuzzleState;
import ui.Tile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class ClassicGameTest {
    Context app;

    @Before
    public void menuReady() {
        app = RuntimeEnvironment.getApplication();
        menuPassed(app);
    }

    @Test
    public void classicPanelStartsTheChosenGame() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.rootLayout, m.getString(R.string.mode_classic));
        click(m.overlay, m.getString(R.string.diff_advanced));
        click(m.overlay, m.getString(R.string.grav_left));
        click(m.overlay, m.getString(R.string.classic_timed));
        click(m.overlay, m.getString(R.string.classic_start));
        // The shadow records the started intent instead of launching it, so its extras can be
        // read.
        Intent started = shadowOf(m).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ADVANCED", started.getStringExtra("difficulty"));
        // The left gravity choice arrives as the extra value 3.
        assertEquals(3, started.getIntExtra("gravity", -1));
        assertFalse(started.getBooleanExtra("timed", true));

        // With a run saved, starting another one asks first.
        classic("BEGINNER", 0, true).pause();
        // With a run saved, the check shows a dialog instead of starting the activity, so no
        // intent is recorded.
        GameActivity.startWithResumeCheck(m, GameActivity.createIntent(m, 3));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void classicBoardPlaysToWinAndRecordsResult() {
        // The beginner board deals 48 tiles.
        GameActivity g = classic("BEGINNER", -1, true).get();
        assertEquals(48, g.state.grid.remainingCount());
        // playSolution clears the board pair by pair; phase 3 is the won state.
        playSolution(g);
        assertEquals(3, g.state.phase);
        // The result overlay is filled in after a delay, so the clock is advanced before looking
        // for its text.
        idle(1500);
        assertNotNull(find(g.overlay, g.getString(R.string.result_win)));
        // The level-up row shows the level that the stored xp gives: 100 xp reach level 2, 250 level 3.
        int xp = g.saveStore.prefs.getInt("xp", 0);
        // Example: 180 stored xp expects the level 2 line, and 260 expects level 3.
        assertNotNull(find(g.overlay, g.getString(R.string.result_level, xp >= 250 ? 3 : 2)));
        assertEquals(1, g.saveStore.prefs.getInt("wins_BEGINNER", 0));
        assertEquals(1, g.saveStore.prefs.getInt("plays_BEGINNER", 0));
        assertTrue(g.saveStore.getBest(ui.Difficulty.BEGINNER) > 0);
        assertTrue(g.saveStore.getCoins() > 0);
        assertTrue(g.saveStore.prefs.getInt("stars_total", 0) >= 2);
        assertTrue(g.saveStore.prefs.getStringSet("achievements", null).contains("FIRST_WIN"));
        click(g.overlay, g.getString(R.string.result_home));
        // The home button on the result overlay starts the menu activity.
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingSelectsDeselectsAndRefusesUnlinkedPairs() {
        // The MASTER board deals 144 tiles, so (3,3) and (9,4) sit inside a full grid.
        GameActivity g = classic("MASTER", 0, true).get();
        PuzzleState s = g.state;
        Tile a = s.grid.tileAt(0, 0);
        tap(g, a);
        assertSame(a, s.selection);
        // A second tap on the selected tile clears the selection.
        tap(g, a);
        assertNull(s.selection);
        // Two equal tiles in the middle with tiles all around cannot be linked.
        Tile x = s.grid.tileAt(3, 3), y = s.grid.tileAt(9, 4);
        // Forcing the same type makes the pair a match by type, so only the missing path can
        // refuse it.
        y.type = x.type;
        tap(g, x);
        tap(g, y);
        assertEquals(144, s.grid.remainingCount());
        assertEquals(g.getString(R.string.toast_no_path), g.messageText.getText().toString());
        // After a refused pair the last tapped tile stays selected, so the next tap pairs with it.
        assertSame(y, s.selection);
        idle(1200);
        // The no-path message fades out: after 1.2 s its alpha is near 0.
        assertEquals(0f, g.messageText.getAlpha(), 0.01f);
    }

    @Test
    public void toolsHintShuffleAndUndo() {
        GameActivity g = classic("BEGINNER", 0, true).get();
        PuzzleState s = g.state;
        int hints = s.hintsLeft;
        // Using a hint spends one and stores the suggested pair on the board view.
        click(g.hintButton, g.getString(R.string.tool_hint));
        assertEquals(hints - 1, s.hintsLeft);
        Tile[] pair = g.boardView.hint;
        assertEquals(pair[0].type, pair[1].type);
        tap(g, pair[0]);
        tap(g, pair[1]);
        // Matching the hinted pair takes the count from 48 to 46; undo puts both tiles back and
        // takes the points away.
        assertEquals(46, s.grid.remainingCount());
        click(g.undoButton, g.getString(R.string.tool_undo));
        assertEquals(48, s.grid.remainingCount());
        assertEquals(0, s.score);
        int[] before = s.boardSignature();
        String types = java.util.Arrays.toString(s.grid.toArray());
        click(g.shuffleButton, g.getString(R.string.tool_shuffle));
        // A changed type array shows the shuffle moved tiles, while an unchanged signature length
        // shows none were added or removed.
        assertNotEquals(types, java.util.Arrays.toString(s.grid.toArray()));
        assertEquals(before.length, s.boardSignature().length);
        // A solver with a fixed seed must still find an order that clears the shuffled board.
        assertNotNull(ui.PuzzleUtils.solveBoard(s.grid, 1, 0.5f, new java.util.Random(1)));
    }

    @Test
    public void pauseStopsTheClockAndSwitchesSound() {
        GameActivity g = classic("BEGINNER", 0, true).get();
        // One second of play comes first, so the remaining time has moved before the pause.
        idle(1000);
        pressBack(g);
        // Back pauses instead of leaving: phase 2 is the paused state and the activity keeps
        // running.
        assertEquals(2, g.state.phase);
        assertFalse(g.isFinishing());
        long left = g.state.remainingMillis;
        idle(3000);
        // Three seconds pass while paused without the clock moving.
        assertEquals(left, g.state.remainingMillis);
        click(g.overlay, g.getString(R.string.pause_sound_on));
        // The sound button writes false into the settings and relabels itself.
        assertFalse(g.settingsStore.prefs.getBoolean("sound", true));
        assertNotNull(find(g.overlay, g.getString(R.string.pause_sound_off)));
        click(g.overlay, g.getString(R.string.pause_resume));
        assertEquals(1, g.state.phase);
        idle(1000);
        // After resuming, in phase 1, the clock runs again.
        assertTrue(g.state.remainingMillis < left);
    }

    @Test
    public void timeOutOffersReviveOnceThenEnds() {
        GameActivity g = classic("BEGINNER", 0, true).get();
        // 500 coins cover one 300-coin revive.
        g.saveStore.prefs.edit().putInt("coins", 500).commit();
        g.state.remainingMillis = 150;
        idle(500);
        // Leaving 150 ms and advancing 500 ms runs the timer out; phase 4 is the revive offer.
        assertEquals(4, g.state.phase);
        click(g.overlay, "300");
        // The revive takes 300 coins (500 to 200), returns to play and adds more than 50 s.
        assertEquals(200, g.saveStore.getCoins());
        assertEquals(1, g.state.phase);
        assertTrue(g.state.remainingMillis > 50000);
        g.state.remainingMillis = 150;
        idle(500);
        // The second time-out shows no revive button, so a run gets one revive.
        assertNull(find(g.overlay, "300"));
        click(g.overlay, g.getString(R.string.lose_end));
        assertNotNull(find(g.overlay, g.getString(R.string.result_lose)));
        assertEquals(0, g.saveStore.prefs.getInt("wins_BEGINNER", 0));
        // A loss still counts as a play.
        assertEquals(1, g.saveStore.prefs.getInt("plays_BEGINNER", 0));
    }

    @Test
    public void leavingSavesTheRunAndTheResumeCardRestoresIt() {
        ActivityController<GameActivity> c = classic("INTERMEDIATE", 2, true);
        GameActivity g = c.get();
        // Clearing the first solution pair and letting 2 s pass gives a score, a changed board and
        // less time to compare after the restore.
        int[] order = g.state.solution;
        tap(g, g.state.grid.pieces.get(order[0]));
        tap(g, g.state.grid.pieces.get(order[1]));
        idle(2000);
        int score = g.state.score;
        String board = java.util.Arrays.toString(g.state.grid.toArray());
        long left = g.state.remainingMillis;
        // Pausing and stopping the activity writes the run to the save store.
        c.pause().stop();

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu shows a resume card for the saved run, and the intent it starts is fed to a new
        // GameActivity.
        click(m.rootLayout, m.getString(R.string.menu_resume));
        Intent resume = shadowOf(m).getNextStartedActivity();
        GameActivity r = Robolectric.buildActivity(GameActivity.class, resume).setup().get();
        idle(100);
        // The restored run opens paused, with the same score, remaining time, board and gravity it
        // was left with.
        assertEquals(2, r.state.phase);
        assertEquals(score, r.state.score);
        assertEquals(left, r.state.remainingMillis);
        assertEquals(board, java.util.Arrays.toString(r.state.grid.toArray()));
        assertEquals(g.state.level.gravity, r.state.level.gravity);
        assertNotNull(find(r.overlay, r.getString(R.string.pause_title)));

        // A damaged save is dropped instead of crashing the menu.
        m.saveStore.prefs.edit().putString("resume", "CLASSIC;BEGINNER;0;v1|1,2").commit();
        assertNull(m.saveStore.readResume());
        assertFalse(m.saveStore.prefs.contains("resume"));
    }

    @Test
    public void comboWindowAndFeverScoring() {
        GameActivity g = classic("BEGINNER", 0, true).get();
        PuzzleState s = g.state;
        // solution lists piece indices in pairs, so match k uses order[2k-2] and order[2k-1].
        int[] order = s.solution;
        for (int k = 1; k <= 7; k++) {
            if (k == 7) idle(8500); // past BEGINNER's 8 s combo window: the combo starts again
            // Fever is read before the match, because this match's points depend on whether fever
            // was already running.
            boolean fever = s.feverMillis > 0;
            tap(g, s.grid.pieces.get(order[2 * k - 2]));
            tap(g, s.grid.pieces.get(order[2 * k - 1]));
            int combo = k == 7 ? 1 : k;
            // Example: the fourth quick match without a long path gives 100 * 1.6 = 160, or 320 in
            // fever; after the wait the combo is 1 and the match gives 100.
            float points = 100f * (1 + 0.2f * (combo - 1)) * (s.longPath ? 1.5f : 1f);
            assertEquals("match " + k, Math.round(fever ? points * 2 : points), s.lastPoints);
            // moves follows the current combo count, so it drops back to 1 on the seventh match.
            assertEquals(combo, s.moves);
        }
        // Six quick matches start fever exactly once, and the reset seventh match leaves the
        // highest combo at 6.
        assertEquals(1, s.feverCount);
        assertEquals(6, s.maxCombo);
        assertEquals(7, s.matchCount);
    }

    @Test
    public void starsCountToolsAndTimeLeft() {
        GameActivity g = classic("BEGINNER", 0, true).get();
        playSolution(g);
        // A timed win with no tools and plenty of time gives three stars; stars_total keeps adding
        // across games because they share the preferences.
        assertEquals(3, g.saveStore.prefs.getInt("stars_total", 0));
        GameActivity h = classic("BEGINNER", 0, true).get();
        click(h.hintButton, h.getString(R.string.tool_hint));
        h.state.remainingMillis = 10000; // under 40 % of the limit
        playSolution(h);
        // One hint and low time leave a single star, so the total becomes 4.
        assertEquals(3 + 1, h.saveStore.prefs.getInt("stars_total", 0));
        GameActivity zen = classic("BEGINNER", 0, false).get();
        // An untimed game has no limit to fall short of, so it earns three stars and the total
        // reaches 7.
        assertFalse(zen.state.hasTimeLimit());
        playSolution(zen);
        assertEquals(4 + 3, zen.saveStore.prefs.getInt("stars_total", 0));
    }
}
