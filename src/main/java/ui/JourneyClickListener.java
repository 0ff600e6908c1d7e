package ui;

import android.view.View;

import com.callevex.pandalink.JourneyActivity;

/** 여정 지도 클릭. kind 0=홈, 그 외=스테이지 카드 닫기 */
public final class JourneyClickListener implements View.OnClickListener {
    public final JourneyActivity activity;
    public final int kind;

    public JourneyClickListener(JourneyActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) activity.finish();
        else activity.overlay.setVisibility(View.GONE);
    }
}
