package com.callevex.pandalink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import ui.Tile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class ClassicGameTest {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Finds the first view whose text contains the given text. */
    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view or its nearest clickable parent. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(50);
    }

    static void tap(GameActivity g, Tile t) {
        float[] c = g.boardView.tileCenter(t);
        long now = SystemClock.uptimeMillis();
        g.boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        g.boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }

    /** Plays every pair of the dealt solution, in order. */
    static void playSolution(GameActivity g) {
        int[] order = g.state.solution;
        for (int i = 0; i + 1 < order.length && g.state.phase == 1; i += 2) {
            tap(g, g.state.grid.pieces.get(order[i]));
            tap(g, g.state.grid.pieces.get(order[i + 1]));
        }
    }

    static ActivityController<GameActivity> classic(String difficulty, int gravity, boolean timed) {
        Intent i = GameActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1)
                .putExtra("difficulty", difficulty).putExtra("gravity", gravity).putExtra("timed", timed);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, i).setup();
        idle(100);
        return c;
    }

    @Test
    public void classicBoardPlaysToWinAndRecordsResult() {
        GameActivity g = classic("BEGINNER", -1, true).get();
        assertEquals(1, g.state.phase);
        assertEquals(48, g.state.grid.remainingCount());
        playSolution(g);
        assertEquals(3, g.state.phase);
        assertEquals(0, g.state.grid.remainingCount());
        idle(1500);
        assertNotNull(find(g.overlay, g.getString(kr.mxs.pandalink.R.string.result_win)));
        assertEquals(1, g.saveStore.prefs.getInt("wins_BEGINNER", 0));
        assertEquals(1, g.saveStore.prefs.getInt("plays_BEGINNER", 0));
        assertTrue(g.saveStore.getBest(ui.Difficulty.BEGINNER) > 0);
        assertTrue(g.saveStore.getCoins() > 0);
    }
}
