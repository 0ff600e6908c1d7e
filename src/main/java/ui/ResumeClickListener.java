package ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

// 저장된 이어하기 정보를 지우고 인텐트를 실행하는 다이얼로그 버튼
public final class ResumeClickListener implements DialogInterface.OnClickListener {
    public final SaveStore prefs;
    public final Activity activity;
    public final Intent intent;

    public ResumeClickListener(SaveStore p, Activity a, Intent i) { prefs = p; activity = a; intent = i; }

    /**
     * The resume entry is removed before the activity starts. apply() updates the in-memory
     * preferences at once, so the new screen already sees it gone.
     */
    @Override public void onClick(DialogInterface d, int w) {
        prefs.prefs.edit().remove("resume").apply();   // 저장된 이어하기 정보 삭제
        activity.startActivity(intent);
    }
}
