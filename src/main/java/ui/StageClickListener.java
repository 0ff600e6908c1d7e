/*
 * Handles clicks on tutorial pages. When tutorial is false it shows the next page, stage + 1. When
 * it is true it records "tutorial_done", hides the overlay, and launches stage 1 only while the
 * saved stat for level 1 is still 0.
 */
package ui;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.MainActivity;

public final class StageClickListener implements android.view.View.OnClickListener {
    public final MainActivity activity;
    public final boolean tutorial;
    public final int stage;

    public StageClickListener(final MainActivity activity, final boolean tutorial, final int stage) {
        this.activity = activity;
        this.tutorial = tutorial;
        this.stage = stage;
    }

    @Override
    public final void onClick(android.view.View ignored) {
        final MainActivity activity = this.activity;
        if (!tutorial) {
            activity.showTutorialPage(StageClickListener.this.stage + 1);
            return;
        }
        activity.settingsStore.prefs.edit().putBoolean("tutorial_done", true).apply();
        activity.hideOverlay();
        // A player with a nonzero stat for level 1 only sees the overlay close, with no game
        // started.
        if (activity.saveStore.getLevelStat(1) == 0) {
            GameActivity.startWithResumeCheck(activity, GameActivity.createIntent(activity, 2).putExtra("stage", 1));
        }
    }
}
