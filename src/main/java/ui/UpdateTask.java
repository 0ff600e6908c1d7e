/*
 * Runs one step of the app update, chosen by mode. Mode 0 shows download progress in the dialog.
 * Mode 1 fetches and validates the release manifest, then hands its version to a DownloadTask. Any
 * other mode checks the downloaded APK against the saved manifest before posting the install step.
 * Results go back through postToUi with the request id, and failures through reportError.
 */
package ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

// 업데이트 작업. mode: 0=진행률 갱신, 1=매니페스트 수신, 그 외=받은 APK 검증 후 설치
public final class UpdateTask implements Runnable {

    public final int mode;
    public final AppUpdater updater;
    public final int requestId;

    public UpdateTask(AppUpdater updater, int requestId, int mode) {
        this.mode = mode;
        this.updater = updater;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // In mode 0 the requestId field carries the percentage, not a request id.
                if (updater.dialog != null) updater.dialog.setMessage(requestId + "% · 다운로드 중");
                return;
            // Though listed before case 1, default still receives only modes other than 0 and 1,
            // because Java matches case labels regardless of their order.
            default: {
                int id = requestId;
                AppUpdater u = updater;
                try {
                    JSONObject manifest = new JSONObject(new String(
                            Files.readAllBytes(new File(u.updatesDir, "release.json").toPath()), StandardCharsets.UTF_8));
                    File apk = new File(u.updatesDir, "candidate.apk");
                    u.verifyApk(apk, manifest);
                    u.postToUi(id, new ActionRunnable(u, apk, 1));
                } catch (Exception e) {
                    // Any failure in reading, parsing or verifying clears the pending state before
                    // it is reported.
                    u.clearPending();
                    u.reportError(id, e);
                }
                return;
            }
            case 1: {
                // mode 1: 배포 매니페스트를 받아 검증한 뒤 버전 정보를 UI로 넘김
                int id = requestId;
                AppUpdater u = updater;
                try {
                    JSONObject manifest;
                    try (InputStream in = u.openStream(u.baseUrl() + "release.json", 65536L)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            // Caps the manifest at 64 KiB: with 63000 bytes already read, another
                            // 4096 would exceed 65536 and abort the read.
                            if (out.size() + n > 65536) throw new Exception("업데이트 정보가 너무 큽니다.");
                            out.write(buf, 0, n);
                        }
                        manifest = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    } finally {
                        // The connection is released whether the read succeeds or throws.
                        u.cancelConnection();
                    }
                    AppUpdater.validateReleaseInfo(manifest);
                    int versionCode = manifest.getInt("versionCode");
                    u.postToUi(id, new DownloadTask(u, versionCode, manifest));
                } catch (Exception e) {
                    u.reportError(id, e);
                }
                return;
            }
        }
    }
}
