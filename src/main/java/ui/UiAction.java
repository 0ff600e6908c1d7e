/*
 * Runs one small UI step chosen by kind: closing the update dialog and, when the updater is
 * resumed, resuming the pending install; scrolling the journey map to the first unlocked node;
 * restoring the idle panda image; or playing sound 19 through the HUD's helper.
 */
package ui;

import android.widget.ImageView;

import com.callevex.pandalink.JourneyActivity;

import kr.mxs.pandalink.R;

// kind에 따라 다이얼로그 닫기, 지도 스크롤, 이미지 복원, 효과음 재생을 실행
public final class UiAction implements Runnable {

    public final Object target;
    public final int kind;

    public UiAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AppUpdater updater = (AppUpdater) target;
                updater.dismissDialog();
                if (updater.resumed) updater.resumePendingInstall();
                return;
            }
            case 1: {
                JourneyActivity j = (JourneyActivity) target;
                int unlocked = j.saveStore.findFirstUnlocked();
                float x = j.mapView.nodeX(unlocked);
                // Centers the node horizontally and clamps at 0. For example, a node at x=300 in a
                // 1080-wide scroller gives -240, so the map scrolls to 0.
                j.scroller.scrollTo(Math.max(0, (int) x - j.scroller.getWidth() / 2), 0);
                return;
            }
            case 2: {
                ((ImageView) target).setImageResource(R.drawable.panda_idle);
                return;
            }
            default: {
                // 그 외: 레벨업 효과음
                ((GameHud) target).helper.play(19);
                return;
            }
        }
    }
}
