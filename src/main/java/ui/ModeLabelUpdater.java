/*
 * Runnable that sets a label to the timed or untimed classic mode text and then highlights it
 * through the activity.
 */
package ui;

import android.widget.TextView;

import com.callevex.pandalink.MainActivity;

import kr.mxs.pandalink.R;

/** 난이도 선택 라벨의 모드 텍스트를 갱신한다. */
public final class ModeLabelUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView label;
    /**
     * Only element 0 is read, and it is read when run executes, so a change made after
     * construction still shows.
     */
    public final boolean[] timedFlags;

    public ModeLabelUpdater(MainActivity activity, TextView label, boolean[] timedFlags) {
        this.activity = activity;
        this.label = label;
        this.timedFlags = timedFlags;
    }

    @Override
    public void run() {
        label.setText(activity.getString(timedFlags[0] ? R.string.classic_timed : R.string.classic_zen));
        activity.setHighlight(label, true);
    }
}
