/*
 * Runs one click handler chosen by kind, casting target and extra to the types that kind expects.
 * The handlers are a sound toggle, a tap sound before delegating, a shared flag flip, the daily
 * login reward, resuming a saved game, and, for any other kind, a shop task followed by a redraw
 * of the selected tab. Passing objects that don't match kind fails with ClassCastException.
 */
package ui;

import android.content.Intent;
import android.view.View;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.MainActivity;
import com.callevex.pandalink.ShopActivity;

import java.time.LocalDate;

// 액션 클릭 리스너. kind로 분기: 0=소리 토글, 1=공통 클릭음+위임, 2=라벨 토글, 3=출석 보상, 4=이어하기, 그 외=상점 작업
public final class ActionClickListener implements View.OnClickListener {

    public final Object target;
    public final Object extra;
    public final int kind;

    public ActionClickListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                GameActivity g = (GameActivity) target;
                ActionRunnable r = (ActionRunnable) extra;
                SaveStore s = g.settingsStore;
                // Inverts the stored flag, which defaults to true, so the first tap turns sound
                // off. apply() updates memory at once, so r already reads the new value.
                boolean on = !s.prefs.getBoolean("sound", true);
                s.prefs.edit().putBoolean("sound", on).apply();
                r.run();
                return;
            }
            case 1: {
                MainActivity m = (MainActivity) target;
                View.OnClickListener l = (View.OnClickListener) extra;
                SoundManager.getInstance(m).play(20);
                l.onClick(v);
                return;
            }
            case 2: {
                boolean[] stick = (boolean[]) target;
                ModeLabelUpdater ml = (ModeLabelUpdater) extra;
                // stick is a one-element array used as a shared mutable flag; it is flipped before
                // ml.run() so the label reflects the new state.
                stick[0] = !stick[0];
                ml.run();
                return;
            }
            case 3: {
                // 출석 보상 — 받을 수 있으면 코인 지급 후 효과음과 화면 갱신
                MainActivity a = (MainActivity) target;
                LocalDate t = (LocalDate) extra;
                SaveStore s = a.saveStore;
                int day = s.getLoginDay(t);
                // A negative day grants nothing, yet the sound, overlay hide and menu rebuild
                // still run. Example: 100 coins and a reward of 50 store 150 in the same edit as
                // today's epoch day and the day index.
                if (day >= 0) {
                    int reward = SaveStore.THRESHOLDS[day];
                    s.prefs.edit().putLong("login_last", t.toEpochDay())
                            .putInt("login_day", day)
                            .putInt("coins", s.getCoins() + reward).apply();
                }
                SoundManager.getInstance(a).play(15);
                a.hideOverlay();
                a.buildMainMenu();
                return;
            }
            case 4: {
                // 이어하기 — 저장된 종류/난이도/스테이지로 게임 시작
                MainActivity a = (MainActivity) target;
                // sv holds kind, difficulty and stage in that order. An empty difficulty leaves
                // the extra out, and a non-numeric stage makes parseInt throw.
                String[] sv = (String[]) extra;
                Intent r = GameActivity.createIntent(a, ProgressHelper.parseKind(sv[0]))
                        .putExtra("resume", true)
                        .putExtra("stage", Integer.parseInt(sv[2]))
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (!sv[1].isEmpty()) r.putExtra("difficulty", sv[1]);
                a.startActivity(r);
                return;
            }
            default: {
                // 상점 — 작업 실행 후 현재 탭 다시 표시
                ShopActivity a = (ShopActivity) target;
                Runnable r = (Runnable) extra;
                r.run();
                a.showTab(a.selectedTab);
                return;
            }
        }
    }
}
