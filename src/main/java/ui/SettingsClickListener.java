/*
 * Handles the settings screen's button clicks, with the action fixed when the listener is built.
 * Action 0 closes the screen. Action 1 clears tutorial_done and returns to the main activity.
 * Action 2 starts an update check unless one is running. Any other value asks for confirmation
 * before a reset.
 */
package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.callevex.pandalink.MainActivity;
import com.callevex.pandalink.SettingsActivity;

import kr.mxs.pandalink.R;

public final class SettingsClickListener implements View.OnClickListener {

    public final int action;
    public final SettingsActivity settings;
    public SettingsClickListener(SettingsActivity activity, int action) {
        this.action = action;
        settings = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                settings.finish();
                break;
            case 1:
                settings.prefs.prefs.edit().putBoolean("tutorial_done", false).apply();
                // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and removes
                // screens above it, instead of stacking a new copy.
                settings.startActivity(new Intent(settings, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                settings.finish();
                break;
            case 2: {
                AppUpdater controller = settings.controller;
                // busy keeps a second check from starting while one runs. The id from showProgress
                // goes to UpdateTask.
                if (!controller.busy) {
                    int progressId = controller.showProgress("\ud310\ub2e4 \uc787\uae30 \uc5c5\ub370\uc774\ud2b8",
                            "\uc0c8 \ubc84\uc804\uc744 \ud655\uc778\ud558\uace0 \uc788\uc2b5\ub2c8\ub2e4\u2026");
                    controller.executor.execute(new UpdateTask(controller, progressId, 1));
                }
                break;
            }
            default:
                // Confirming hands over to DialogClickListener with 2; cancelling only closes
                // the dialog.
                new AlertDialog.Builder(settings).setTitle(R.string.opt_reset).setMessage(R.string.opt_reset_confirm).setPositiveButton(R.string.opt_reset_yes, new DialogClickListener(2, settings)).setNegativeButton(R.string.opt_reset_no, null).show();
        }
    }
}
