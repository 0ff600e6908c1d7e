/*
 * Runs the in-app update flow for the settings screen. A pending-install flag in the "updater"
 * preferences and the files under filesDir/updates persist between runs, and the constructor keeps
 * them only when the staged release.json reports a versionCode above 6. Background work runs one
 * task at a time on a single-thread executor. Each started request increments requestId, and that
 * id travels with UpdateTask and DelayedTask. openStream restricts downloads to URLs under
 * baseUrl, and verifyApk throws unless an APK matches its release metadata and the installed app.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.callevex.pandalink.SettingsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.tasks.DelayedTask;

// 앱 업데이트: 대기 중인 설치는 내려받은 버전이 더 높을 때만 이어 가고, 크기·SHA-256·패키지·버전·서명을 검증한다
public final class AppUpdater {
    public final SettingsActivity activity;
    public final File updatesDir;
    /**
     * Tasks run one at a time in submission order, so two update tasks never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AlertDialog dialog;
    /**
     * Written by openStream on the worker thread and cleared by cancelConnection, which can run on
     * another thread, hence volatile.
     */
    public volatile HttpURLConnection connection;
    public volatile int requestId;
    /**
     * busy makes resumePendingInstall return early. It is set by showProgress and by a queued
     * resume, and cleared by dismissDialog.
     */
    public boolean busy, resumed;

    /**
     * Missing or mistyped fields throw JSONException from the getters, and out-of-range values
     * throw a plain Exception. For example, file "pandalink-1.2.apk" passes but "../a.apk" fails,
     * and a size of 150,000,001 fails.
     */
    public static void validateReleaseInfo(JSONObject info) throws Exception {
        if (info.getInt("versionCode") < 1 ||
                info.getString("versionName").length() > 40 ||
                !info.getString("file").matches("pandalink-[0-9A-Za-z._-]+\\.apk") ||
                !info.getString("sha256").matches("[0-9a-f]{64}") ||
                info.getLong("size") < 1 || info.getLong("size") > 150_000_000) {
            // Uses the exact Exception class so that reportError shows this message verbatim.
            throw new Exception("올바르지 않은 업데이트 정보입니다.");
        }
    }

    public AppUpdater(SettingsActivity activity) {
        this.activity = activity;
        updatesDir = new File(activity.getFilesDir(), "updates");
        boolean restorable = prefs().getBoolean("install_pending", false);
        if (restorable) {
            int staged;
            try {
                // Any failure here, such as a missing file, bad JSON or a missing key, yields -1,
                // which drops the pending state.
                staged = new JSONObject(new String(Files.readAllBytes(
                        new File(updatesDir, "release.json").toPath()),
                        StandardCharsets.UTF_8)).getInt("versionCode");
            } catch (Exception ex) { staged = -1; }
            // A staged versionCode of 7 keeps the pending install, while 6 or -1 lets the
            // constructor clear it.
            restorable = staged > 6;
        }
        if (!restorable) clearPending(); // 이어 갈 설치가 없으면 내려받은 업데이트 파일을 지운다
    }

    public final void resumePendingInstall() {
        resumed = true;
        if (busy || !prefs().getBoolean("install_pending", false)) return;
        // The flag is removed before the permission check. If the user declines, later calls
        // return early, and the next construction deletes the staged files.
        prefs().edit().remove("install_pending").apply();
        // Without permission to install packages, this only shows a dialog and queues no task.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            new AlertDialog.Builder(activity).setTitle("설치 허용이 필요합니다")
                    .setMessage("Android 설정에서 판다 잇기의 \u2018이 출처 허용\u2019을 켜고 돌아오면 설치 화면이 열립니다.")
                    .setPositiveButton("설정 열기", new DialogClickListener(0, this))
                    .setNegativeButton("나중에", null)
                    .show();
            return;
        }
        busy = true;
        int id = ++requestId;
        // A fresh id is taken so that results from any earlier request carry an older id.
        executor.execute(new UpdateTask(this, id, 2));
    }

    /**
     * Returns the new request id for the caller's task. The dialog can only be closed by its
     * cancel button or by dismissDialog.
     */
    public final int showProgress(String title, String message) {
        busy = true;
        int id = ++requestId;
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton("취소", new DialogClickListener(1, this)).show();
        return id;
    }

    public final void clearPending() {
        File[] list = updatesDir.listFiles();
        // listFiles returns null when the directory is missing, and only direct children are
        // deleted.
        if (list != null) for (File f : list) f.delete();
        prefs().edit().remove("install_pending").apply();
    }

    public final void cancelConnection() {
        // The field is read once and nulled, so each connection is disconnected at most once
        // through this path. Disconnecting also interrupts a blocked read on the worker.
        HttpURLConnection current = connection;
        connection = null;
        if (current != null) current.disconnect();
    }

    public final void dismissDialog() {
        busy = false;
        if (dialog != null) {
            // The dialog is not dismissed on a destroyed activity, but the reference is still
            // dropped.
            if (!activity.isDestroyed()) dialog.dismiss();
            dialog = null;
        }
    }

    public final void reportError(int id, Exception ex) {
        cancelConnection();
        // A plain Exception keeps its own text. A JSONException, for example from getInt on a
        // missing key, gets the read-failure text. Every other type, such as an IOException, gets
        // the connection and storage text.
        final String msg = ex.getClass() == Exception.class ? ex.getMessage() :
                ex instanceof JSONException
                        ? "업데이트 정보를 읽을 수 없습니다. 잠시 뒤 다시 시도하세요."
                        : "서버에 연결하지 못했습니다. 인터넷 연결과 저장 공간을 확인하세요.";
        postToUi(id, new UpdaterMessageTask(this, msg, 0));
    }

    // 허용된 주소에서만 받고, 응답 코드와 크기 한도를 확인한다
    public final InputStream openStream(String url, long maxLength) throws Exception {
        // This is a plain prefix test against the configured base. Redirects are disabled below,
        // so a 3xx response fails the 200 check instead of leaving the base.
        if (!url.startsWith(baseUrl())) {
            throw new Exception("허용되지 않은 다운로드 주소입니다.");
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Cache-Control", "no-cache");
        // getContentLengthLong returns -1 when the length is unknown, which passes this test, so
        // maxLength is only enforced against a declared length.
        if (connection.getResponseCode() != 200 || connection.getContentLengthLong() > maxLength) {
            throw new Exception("업데이트 서버 응답을 확인할 수 없습니다.");
        }
        // The connection stays in the field so that cancelConnection can abort the read.
        return connection.getInputStream();
    }

    public final SharedPreferences prefs() {
        return activity.getSharedPreferences("updater", Context.MODE_PRIVATE);
    }

    // 업데이트 서버 주소. "updater" 설정의 update_base로 바꿀 수 있다
    public final String baseUrl() {
        return prefs().getString("update_base", "https://updates.example/games/pandalink/");
    }

    public final void postToUi(int id, Runnable action) {
        // The action is wrapped in a DelayedTask together with the request id before it is posted
        // to the UI thread.
        activity.runOnUiThread(new DelayedTask(this, id, action, 1));
    }

    public final void verifyApk(File apk, JSONObject info) throws Exception {
        // Checks run from cheapest to costliest: metadata, then file size, then a full SHA-256
        // pass, then package parsing.
        validateReleaseInfo(info);
        if (apk.length() != info.getLong("size")) throw new Exception("파일 크기 검증에 실패했습니다.");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (java.io.InputStream in = new java.io.FileInputStream(apk)) {
            byte[] buffer = new byte[32768];
            for (int read; (read = in.read(buffer)) != -1;) digest.update(buffer, 0, read);
        }
        StringBuilder text = new StringBuilder();
        for (byte item : digest.digest())
            text.append(String.format(java.util.Locale.ROOT, "%02x", item & 255));
        if (!text.toString().equals(info.getString("sha256")))
            throw new Exception("다운로드 파일의 SHA-256이 다릅니다.");

        PackageManager pm = activity.getPackageManager();
        // GET_SIGNATURES is always requested, and GET_SIGNING_CERTIFICATES is added on API 28 and
        // later.
        int sigFlags = (Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : 0)
                | PackageManager.GET_SIGNATURES;
        PackageInfo next = pm.getPackageArchiveInfo(apk.getAbsolutePath(), sigFlags);
        PackageInfo current = pm.getPackageInfo(activity.getPackageName(), sigFlags);
        // next is null when the archive cannot be parsed. For example, with the installed app at 7
        // and metadata at 8, an APK at 8 passes, but an APK at 7 fails both version tests.
        if (next == null || !activity.getPackageName().equals(next.packageName) ||
                next.versionCode != info.getInt("versionCode") ||
                next.versionCode <= current.versionCode)
            throw new Exception("앱 또는 버전 검증에 실패했습니다.");
        // Signers come from signingInfo when it is available on API 28 and later, otherwise from
        // the legacy signatures array.
        Signature[] nextSig = Build.VERSION.SDK_INT >= 28 && next.signingInfo != null
                ? next.signingInfo.getApkContentsSigners() : next.signatures;
        Signature[] currentSig = Build.VERSION.SDK_INT >= 28 && current.signingInfo != null
                ? current.signingInfo.getApkContentsSigners() : current.signatures;
        // Arrays.equals compares element by element and in order, so the signer lists must match
        // exactly.
        if (nextSig == null || nextSig.length == 0 || !java.util.Arrays.equals(nextSig, currentSig))
            throw new Exception("기존 앱과 서명이 다릅니다.");
    }
}
