/*
 * Starts the update download when the confirm button is pressed. The press is ignored while the
 * updater is busy; otherwise it opens the progress dialog and queues a DownloadTask on the
 * updater's executor with the request id that showProgress returned.
 */
package ui;

import android.content.DialogInterface;

import org.json.JSONObject;

// 업데이트 확인
public final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    public final AppUpdater updater;
    public final JSONObject manifest;

    public UpdateConfirmListener(AppUpdater updater, JSONObject manifest) {
        this.updater = updater;
        this.manifest = manifest;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        AppUpdater u = updater;
        if (u.busy) return;
        int request = u.showProgress("업데이트 다운로드", "0% · 다운로드 준비 중");
        u.executor.execute(new DownloadTask(u, manifest, request));
    }
}
