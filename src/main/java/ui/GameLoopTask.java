/*
 * Runs on the activity's handler, with tag choosing one of two loops. Tag 0 adds the uptime
 * elapsed since activity.uptimeStart to the play, combo and fever timers, but only while phase is
 * 1, and counts remainingMillis down when a time limit applies. When the time runs out, it sets
 * phase 4 and shows either the result screen or a lose panel. Otherwise tag 0 reposts itself every
 * 100 ms while activity.ticking holds. Any other tag repeatedly taps a matchable pair, preferring
 * the pair at the current position in state.solution.
 */
package ui;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.pandalink.GameActivity;

import java.util.ArrayList;

import kr.mxs.pandalink.R;

// 게임 루프 Runnable (0: 틱 진행과 시간 초과 처리, 그 밖: 정답 순서를 따르는 자동 탭).
public final class GameLoopTask implements Runnable {
    public final int tag;
    public final GameActivity activity;

    public GameLoopTask(GameActivity a, int tag) { this.tag = tag; this.activity = a; }

    @Override
    public final void run() {
        switch (tag) {
            case 0: {
                // uptimeStart is reset to now on every tick, so each tick adds only the time since
                // the previous tick. For example, a 100 ms post that arrives 104 ms later adds
                // 104.
                long now = SystemClock.uptimeMillis(), dt = now - activity.uptimeStart;
                PuzzleState st = activity.state;
                boolean go = false;
                if (st.phase == 1) {
                    st.playMillis += dt;
                    // feverMillis counts down and is clamped at 0. comboTimer only grows.
                    st.comboTimer += dt; st.feverMillis = Math.max(0L, st.feverMillis - dt);
                    // The subtraction happens in place. With 60 left and dt of 104, remaining
                    // becomes -44 and is clamped to 0.
                    if (st.hasTimeLimit() && (st.remainingMillis -= dt) <= 0L) {
                        st.remainingMillis = 0L; st.selection = null; st.phase = 4; go = true;
                    }
                }
                // uptimeStart advances even outside phase 1, so time spent paused is never counted
                // later.
                activity.uptimeStart = now; activity.updateHud();
                if (go) {
                    // Clearing ticking stops the reposting below.
                    activity.ticking = false;
                    // The "resume" entry is removed only when one loads for this kind, difficulty
                    // and stage.
                    if (activity.saveStore.loadResume(activity.kind, activity.difficulty, activity.stage) != null) {
                        activity.saveStore.prefs.edit().remove("resume").apply();
                    }
                    activity.sound.play(18); activity.boardView.hint = null;
                    if (activity.kind == 3 || activity.kind == 4) {
                        // Kinds 3 and 4 go to the result screen, and resultRecorded prevents
                        // showing it twice.
                        if (!activity.resultRecorded) activity.showResult(activity.buildResultStats());
                    } else {
                        activity.overlay.removeAllViews();
                        LinearLayout pan = activity.createPanel(R.drawable.panda_sad,
                                activity.getString(R.string.lose_title), activity.getString(R.string.lose_msg));
                        LinearLayout row = PuzzleUtils.createRow(activity);
                        row.setGravity(Gravity.CENTER);
                        // The revive button appears only if bonusUsed is false and is enabled at
                        // 300 or more coins. Its label is formatted with 60 and 300.
                        if (!activity.state.bonusUsed) {
                            TextView rb = PuzzleUtils.createButton(activity, activity.getString(R.string.lose_revive, 60L, 300), PuzzleUtils.ACCENT, 15,
                                    new GameClickListener(activity, 6));
                            rb.setEnabled(activity.saveStore.getCoins() >= 300);
                            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rp.setMargins(PuzzleUtils.dpToPx(activity, 6), 0, PuzzleUtils.dpToPx(activity, 6), 0);
                            row.addView(rb, rp);
                        }
                        TextView eb = PuzzleUtils.createButton(activity, activity.getString(R.string.lose_end), PuzzleUtils.NEUTRAL, 15,
                                new GameClickListener(activity, 7));
                        LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ep.setMargins(PuzzleUtils.dpToPx(activity, 6), 0, PuzzleUtils.dpToPx(activity, 6), 0);
                        row.addView(eb, ep);
                        LinearLayout.LayoutParams rowP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        rowP.setMargins(0, PuzzleUtils.dpToPx(activity, 14), 0, 0);
                        pan.addView(row, rowP);
                        activity.showOverlay(pan);
                    }
                } else if (activity.ticking) {
                    // The loop ends once ticking is false or the time has run out.
                    activity.handler.postDelayed(this, 100L);
                }
                return;
            }
            default: {
                Handler hh = activity.handler;
                // Tapping only happens in phase 1 with no overlay shown. Otherwise the task polls
                // again with zero delay.
                if (activity.state.phase == 1 && activity.overlay.getVisibility() != View.VISIBLE) {
                    ArrayList<Tile[]> prs = PuzzleUtils.findPairs(activity.state.grid);
                    // With no pairs left, the break skips any repost and ends this loop.
                    if (prs.isEmpty()) {
                        break;
                    }
                    Tile[] hp = prs.get(0);
                    // solution holds tile indices in pairs. For example, autoTapIndex 3 reads
                    // solution[6] and solution[7].
                    int seq = activity.autoTapIndex * 2;
                    if (seq + 1 < activity.state.solution.length) {
                        Tile ta = activity.state.grid.pieces.get(activity.state.solution[seq]);
                        Tile tb = activity.state.grid.pieces.get(activity.state.solution[seq + 1]);
                        // If that solution pair is not currently matchable, the first found pair
                        // is tapped instead.
                        for (Tile[] p : prs) {
                            if ((p[0] == ta && p[1] == tb) || (p[0] == tb && p[1] == ta)) hp = p;
                        }
                    }
                    // The index advances even when the fallback pair is used.
                    activity.autoTapIndex++;
                    Log.i("PL", "AUTO tap " + hp[0].index + " " + hp[1].index);
                    activity.onTileSelected(hp[0]); activity.onTileSelected(hp[1]);
                    // The task reposts only while the game is still in phase 1 after the two taps.
                    if (activity.state.phase == 1) hh.postDelayed(this, 0);
                } else hh.postDelayed(this, 0);
                return;
            }
        }
    }
}
