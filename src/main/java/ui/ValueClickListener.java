/*
 * Click handler carrying one target object and one int; by kind it casts the target to the
 * matching screen and passes the value on. The caller must pair each kind with a target of the
 * right type, or the cast throws ClassCastException on click.
 */
package ui;

import android.view.View;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.JourneyActivity;
import com.callevex.pandalink.MainActivity;
import com.callevex.pandalink.ShopActivity;
import com.callevex.pandalink.StatsActivity;

/** 값 하나를 가진 클릭. kind 0=여정 스테이지 시작, 1=튜토리얼 이전 쪽, 2=결과 화면 버튼, 3=상점 탭, 그 외=기록 탭 */
public final class ValueClickListener implements View.OnClickListener {
    public final Object target;
    public final int value;
    public final int kind;

    public ValueClickListener(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                JourneyActivity j = (JourneyActivity) target;
                // Starts a game of kind 2, the journey kind in the tests, at the stage held in
                // value, going through the resume check first.
                GameActivity.startWithResumeCheck(j, GameActivity.createIntent(j, 2).putExtra("stage", value));
                return;
            }
            case 1:
                ((MainActivity) target).showTutorialPage(value - 1);
                return;
            case 2:
                // 0=홈, 1=다시 하기/새 게임, 2=다음 스테이지, 3=지도
                ((GameHud) target).activity.navigate(value);
                return;
            case 3:
                ((ShopActivity) target).showTab(value);
                return;
            default:
                ((StatsActivity) target).showTab(value);
        }
    }
}
