package ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

// 업데이트 내려받기. kind: 0=새 버전 안내(UI 스레드), 1=APK 다운로드(작업 스레드)
public final class DownloadTask implements Runnable {

    public final int kind;
    public final AppUpdater updater;
    public final JSONObject manifest;
    public final int versionCode;
    public final int request;

    public DownloadTask(AppUpdater updater, int versionCode, JSONObject manifest) {
        this.kind = 0;
        this.updater = updater;
        this.manifest = manifest;
        this.versionCode = versionCode;
        this.request = 0;
    }

    public DownloadTask(AppUpdater updater, JSONObject manifest, int request) {
        this.kind = 1;
        this.updater = updater;
        this.manifest = manifest;
        this.versionCode = 0;
        this.request = request;
    }

    @Override
    public void run() {
        AppUpdater u = updater;
        switch (kind) {
            case 0: {
                // 설치된 버전보다 높을 때만 내려받기를 묻는다
                int installed;
                try {
                    installed = u.activity.getPackageManager().getPackageInfo(u.activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                if (versionCode <= installed) {
                    new UpdaterMessageTask(u, "이미 최신 버전입니다.", 0).run();
                    return;
                }
                u.dismissDialog();
                new AlertDialog.Builder(u.activity).setTitle("새 버전 " + manifest.optString("versionName"))
                        .setMessage(String.format(java.util.Locale.ROOT, "새 버전을 내려받을까요? (%.1f MB)",
                                manifest.optLong("size") / 1048576.0))
                        .setPositiveButton("다운로드", new UpdateConfirmListener(u, manifest))
                        .setNegativeButton("나중에", null)
                        .show();
                return;
            }
            default: {
                // 선언된 크기까지만 받아 candidate.apk에 쓰고, 진행률은 바뀔 때만 알린다
                int id = request;
                try {
                    long size = manifest.getLong("size");
                    u.updatesDir.mkdirs();
                    try (InputStream in = u.openStream(u.baseUrl() + manifest.getString("file"), size);
                         OutputStream out = new FileOutputStream(new File(u.updatesDir, "candidate.apk"))) {
                        byte[] buf = new byte[32768];
                        long total = 0;
                        int last = -1;
                        for (int n; (n = in.read(buf)) != -1;) {
                            if (u.requestId != id) return;
                            total += n;
                            if (total > size) throw new Exception("다운로드 파일이 예상보다 큽니다.");
                            out.write(buf, 0, n);
                            int percent = (int) (total * 100 / size);
                            if (percent != last) {
                                last = percent;
                                u.postToUi(id, new UpdateTask(u, percent, 0));
                            }
                        }
                    } finally {
                        u.cancelConnection();
                    }
                    if (u.requestId != id) return;
                    Files.write(new File(u.updatesDir, "release.json").toPath(),
                            manifest.toString().getBytes(StandardCharsets.UTF_8));
                    new UpdateTask(u, id, 2).run();
                } catch (Exception e) {
                    // 취소된 요청은 조용히 끝낸다
                    if (u.requestId != id) return;
                    u.clearPending();
                    u.reportError(id, e);
                }
                return;
            }
        }
    }
}
