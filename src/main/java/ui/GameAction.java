/*
 * Runs one in-game effect selected by action: a sound, the auto-shuffle sound and message, fading
 * the message out, swapping in the next board, or resetting the panda image for any other action.
 */
package ui;

import android.view.View;

import com.callevex.pandalink.GameActivity;

import java.util.Random;

import kr.mxs.pandalink.R;

// 게임씬에서 일어나는 UI 액션들. action 상수에 따라 효과음/토스트/페이드/다음 판 등을 실행
public final class GameAction implements Runnable {

    public final GameActivity activity;
    public final int action;

    public GameAction(GameActivity g, int action) {
        this.activity = g;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.sound.play(7);
                return;
            case 1:
                activity.sound.play(8);
                return;
            case 2:
                activity.sound.play(9);
                return;
            case 3: {
                GameActivity a = activity;
                a.sound.play(11);
                a.showMessage(-1, a.getString(R.string.toast_auto_shuffle));
                return;
            }
            case 4: {
                // Fades the message out over 300 ms after a 700 ms delay.
                activity.messageText.animate().alpha(0f).setStartDelay(700).setDuration(300).start();
                return;
            }
            case 5: {
                // 다음 판 — 새 보드를 만들고 제한시간을 늘린다
                GameActivity a = activity;
                Random random = a.random;
                PuzzleState state = a.state;
                // Kind 3 builds a seeded board sized by sizeFor the next generation, while other
                // kinds rebuild an easy board at the current level's size. Both use generation +
                // 1, which is the value generation holds after the increment below.
                Board level = a.kind == 3
                        ? PuzzleUtils.buildSeededLevel(1 + state.generation, a.sizeFor(1 + state.generation), random.nextLong())
                        : PuzzleUtils.buildEasyLevel(1 + state.generation, a.state.level.size());
                float fill;
                long limit;
                if (a.kind == 3) {
                    // Fill grows by 0.07 per generation and caps at 1: a next generation of 3
                    // gives 0.2 + 0.21 = 0.41, and from 12 on it stays at 1. The time bonus is 2 s
                    // per pair, so 12 pairs add 24000 ms.
                    fill = Math.min(1f, 0.2f + 0.07f * (1 + state.generation));
                    limit = level.pairCount() * 2000L;
                } else { // 고정 여유 시간
                    fill = 0.35f;
                    limit = 15000;
                }
                // The old theme is copied so the board keeps its look across boards.
                level.theme = state.level.theme;
                state.setUp(level, fill, random.nextLong());
                a.boardView.relayout();
                state.generation++;
                // Time is extended by moving remainingMillis forward. limitMillis is then raised so it
                // never falls below remainingMillis.
                state.remainingMillis += limit;                                  // 이어지는 제한시간
                if (state.limitMillis < state.remainingMillis) state.limitMillis = state.remainingMillis;
                a.sound.play(21);
                // Shows the new generation and the added time in whole seconds, for example 15000
                // ms as 15.
                a.showMessage(-1, a.getString(R.string.toast_next_board, state.generation, limit / 1000));
                a.updateHud();
                a.resumeTicking();
                // The hint is shown only when it is enabled and not already visible, so it isn't
                // re-triggered.
                if (a.hintEnabled && a.hintView.getVisibility() != View.VISIBLE) a.showHint();
                return;
            }
            default: {
                activity.pandaView.setImageResource(R.drawable.panda_idle);
                return;
            }
        }
    }
}
