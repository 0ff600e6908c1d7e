package ui;

import android.view.View;
import android.window.OnBackInvokedCallback;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.JourneyActivity;
import com.callevex.pandalink.MainActivity;

/** API 33 이상의 뒤로 가기. kind 0=게임, 1=여정 지도, 그 외=메인 메뉴 */
public final class BackCallback implements OnBackInvokedCallback {
    public final Object activity;
    public final int kind;

    public BackCallback(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onBackInvoked() {
        switch (kind) {
            case 0:
                ((GameActivity) activity).handleBack();
                return;
            case 1: {
                JourneyActivity j = (JourneyActivity) activity;
                if (j.overlay.getVisibility() == View.VISIBLE) j.overlay.setVisibility(View.GONE);
                else j.finish();
                return;
            }
            default: {
                MainActivity m = (MainActivity) activity;
                if (m.overlay != null && m.overlay.getVisibility() == View.VISIBLE) m.hideOverlay();
                else m.finish();
            }
        }
    }
}
