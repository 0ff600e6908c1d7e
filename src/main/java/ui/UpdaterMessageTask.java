/*
 * Runnable that closes the updater's progress dialog and then shows a titled message dialog with
 * one confirm button over the updater's activity; kinds other than 0 do nothing.
 */
package ui;

import android.app.AlertDialog;

// 업데이트 알림. kind 0: 진행 대화상자를 닫고 메시지를 보여 준다
public final class UpdaterMessageTask implements Runnable {

    public final AppUpdater updater;
    public final String message;
    public final int kind;

    public UpdaterMessageTask(AppUpdater updater, String message, int kind) {
        this.updater = updater;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            updater.dismissDialog();
            // The progress dialog is dismissed first, so it closes even when the activity is
            // finishing or destroyed and no message can be shown.
            if (updater.activity.isFinishing() || updater.activity.isDestroyed()) return;
            new AlertDialog.Builder(updater.activity).setTitle("업데이트").setMessage(message)
                    .setPositiveButton("확인", null).show();
        }
    }
}
