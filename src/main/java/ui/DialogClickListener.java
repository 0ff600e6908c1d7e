/*
 * Handles dialog button presses by kind: opening the system screen that lets this app install
 * packages, cancelling an update in progress, or wiping saved progress. The pressed-button
 * argument is ignored.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.callevex.pandalink.SettingsActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Object target;
    public final int kind;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (kind) {
            case 0: {
                // 설치 대기 플래그를 저장하고 알 수 없는 앱 설치 허용 화면을 연다
                AppUpdater u = (AppUpdater) target;
                SettingsActivity a = u.activity;
                // commit() writes synchronously, so the pending flag is stored before control
                // leaves for the settings screen.
                u.prefs().edit().putBoolean("install_pending", true).commit();
                try {
                    a.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + a.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(a, "설정 화면을 열 수 없습니다. Android 설정에서 직접 허용해 주세요.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                // 취소 — 요청 번호를 올리고 연결을 끊은 뒤 다이얼로그를 닫는다
                AppUpdater u = (AppUpdater) target;
                // Incrementing requestId makes it differ from the id each running UpdateTask
                // copied when it was created.
                u.requestId++;
                u.cancelConnection();
                u.dismissDialog();
                return;
            }
            default: {
                // 진행 정보 전부 초기화
                SettingsActivity s = (SettingsActivity) target;
                // Clears both the progress and the seen preference files entirely; apply() writes
                // them asynchronously.
                s.getSharedPreferences("panda_progress", Context.MODE_PRIVATE).edit().clear().apply();
                s.getSharedPreferences("panda_seen", Context.MODE_PRIVATE).edit().clear().apply();
                return;
            }
        }
    }
}
