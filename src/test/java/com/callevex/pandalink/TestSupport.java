/*
 * Helpers shared by the Robolectric tests: they advance the main looper, find views by the text
 * they contain and tap them, send Back and touch events, and build and play classic games. click
 * and pressBack end with a short idle so that posted work runs before the caller's checks.
 */
package com.callevex.pandalink;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ui.Tile;

/** Shared steps: let the main looper run, find and tap views by their text, tap board tiles. */
final class TestSupport {
    private TestSupport() {}

    /** Marks the tutorial done and today's login reward taken, so the main menu opens bare. */
    static void menuPassed(android.content.Context app) {
        app.getSharedPreferences("panda_settings", 0).edit().putBoolean("tutorial_done", true).commit();
        // A login_last of today makes getLoginDay return -1, so no reward is offered.
        app.getSharedPreferences("panda_progress", 0).edit()
                .putLong("login_last", java.time.LocalDate.now().toEpochDay()).commit();
        ui.SoundManager.instance = null;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task that falls due, with no real
        // time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Finds the first view whose text contains the given text. */
    static View find(View root, String text) {
        // The search is depth-first and checks parents before children, so the outermost match
        // wins. Matching is by substring, so a short text can hit a longer label, and null comes
        // back when nothing matches.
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
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton)) v = (View) v.getParent();
        // The climb above stops at a view with a listener or at a CompoundButton, which handles
        // its own clicks; if no ancestor qualifies, the climb ends in an exception.
        v.performClick();
        idle(50);
    }

    /** Presses the device's Back key: down and up through the window, as Android delivers it. */
    static void pressBack(android.app.Activity a) {
        // Both key actions are needed, because Back is acted on only when a down is followed by an
        // up.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle(50);
    }

    static void tap(GameActivity g, Tile t) {
        float[] c = g.boardView.tileCenter(t);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap with no movement.
        g.boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        g.boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }

    /** Plays every pair of the dealt solution, in order. */
    static void playSolution(GameActivity g) {
        // solution lists piece indices in pairs. The loop stops once phase is no longer 1, or when
        // only one unpaired index is left.
        int[] order = g.state.solution;
        for (int i = 0; i + 1 < order.length && g.state.phase == 1; i += 2) {
            tap(g, g.state.grid.pieces.get(order[i]));
            tap(g, g.state.grid.pieces.get(order[i + 1]));
        }
    }

    static ActivityController<GameActivity> classic(String difficulty, int gravity, boolean timed) {
        Intent i = GameActivity.createIntent(RuntimeEnvironment.getApplication(), 1)
                .putExtra("difficulty", difficulty).putExtra("gravity", gravity).putExtra("timed", timed);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, i).setup();
        // Lets the start-up work the game screen posts run before the caller acts.
        idle(100);
        return c;
    }

}
