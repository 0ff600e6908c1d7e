/*
 * Handles the difficulty dialog's start button: saves the chosen theme (stored only if unlocked),
 * closes the overlay, then launches the game with difficulty, gravity and timed flag as intent
 * extras.
 */
package ui;

import android.view.View;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.MainActivity;

/** 난이도 선택 모달 시작 버튼 — 선택한 테마를 장착 저장한 뒤 선택한 조건으로 시작. */
public final class StartGameClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Each array is read at index 0 on click, so selections made after construction are used.
     */
    public final int[] themes;
    public final Difficulty[] difficulties;
    public final int[] gravities;
    public final boolean[] timedFlags;

    public StartGameClickListener(MainActivity activity, int[] themes, Difficulty[] difficulties,
                           int[] gravities, boolean[] timedFlags) {
        this.activity = activity;
        this.themes = themes;
        this.difficulties = difficulties;
        this.gravities = gravities;
        this.timedFlags = timedFlags;
    }

    @Override public void onClick(View v) {
        activity.saveStore.saveEquipTheme(themes[0]);
        activity.hideOverlay();
        // The difficulty is sent by enum name, so the receiver can restore it with
        // Difficulty.valueOf.
        GameActivity.startWithResumeCheck(activity, GameActivity.createIntent(activity, 1)
                .putExtra("difficulty", difficulties[0].name())
                .putExtra("gravity", gravities[0])
                .putExtra("timed", timedFlags[0]));
    }
}
