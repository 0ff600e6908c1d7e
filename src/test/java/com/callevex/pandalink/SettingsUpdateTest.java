/*
 * Robolectric tests for the settings screen and its in-app update flow. Each setting is checked by
 * its effect elsewhere: volume and muting through the sound singleton's shadowed SoundPool, path
 * speed and the keep-screen-on flag through newly built game screens, and reset and tutorial
 * replay through the stored preferences. The update tests write a release.json and an APK into a
 * temporary folder served by a local UpdateServer, and point the updater at that server through
 * the "updater" preferences. The check answers from a background executor, so these tests
 * alternately idle the main looper and sleep real time until a result dialog appears.
 */
package com.callevex.pandalink;

import static com.callevex.pandalink.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Random;

import kr.mxs.pandalink.R;
import stubs.UpdateServer;
import ui.SoundManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class SettingsUpdateTest {
    Context app;
    UpdateServer server;
    Path dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        menuPassed(app);
        // Each test gets its own empty folder, so files served for one test never show up in
        // another.
        dir = Files.createTempDirectory("updates");
        // Port 0 lets the system pick a free port, and baseUrl then carries the port actually
        // used.
        server = UpdateServer.start(dir, 0);
        // The updater takes its server address from this preference, so it must be set before any
        // settings screen starts a check.
        app.getSharedPreferences("updater", 0).edit().putString("update_base", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stops the HTTP server so its port and thread do not outlive the test.
        server.stop();
    }

    SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    ShadowSoundPool pool() {
        // Creates or reuses the sound singleton, which menuPassed cleared, and exposes the
        // playbacks its pool recorded.
        return shadowOf(SoundManager.getInstance(app).soundPool);
    }

    @Test
    public void settingsReachTheGameAndTheSound() {
        SettingsActivity s = settings();
        // The volume slider is taken to be the second child of the row that holds its label.
        SeekBar volume = (SeekBar) ((android.view.ViewGroup) find(s.optionsContainer, s.getString(R.string.opt_volume)).getParent()).getChildAt(1);
        // Calls the listener directly, as a user drag would, with fromUser set to true.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        SoundManager.getInstance(app).play(20);
        // The expected 0.2 is 0.5 times the slider's 40 read as 0.4.
        assertEquals(0.5f * 0.4f, pool().getResourcePlaybacks(R.raw.sfx_tap).get(0).leftVolume, 0.001f);
        click(s.optionsContainer, s.getString(R.string.opt_sound));
        // Clears earlier playbacks so the empty check below sees only the play made while muted.
        pool().clearPlayed();
        SoundManager.getInstance(app).play(20);
        assertTrue(pool().getResourcePlaybacks(R.raw.sfx_tap).isEmpty());

        click(s.optionsContainer, s.getString(R.string.opt_fast));
        click(s.optionsContainer, s.getString(R.string.opt_keep_on));
        // Settings are read when a game screen starts, so each check builds a fresh GameActivity.
        GameActivity g = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 1)
                .putExtra("difficulty", "BEGINNER")).setup().get();
        // After the fast option, the path speed is 0.6.
        assertEquals(0.6f, g.boardView.pathSpeed, 0);
        // After the first keep-on tap the flag is clear, and the second tap below sets it, so the
        // option toggles.
        assertEquals(0, g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(s.optionsContainer, s.getString(R.string.opt_keep_on));
        g = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 1)
                .putExtra("difficulty", "BEGINNER")).setup().get();
        assertNotEquals(0, g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void replayTutorialAndResetProgress() {
        app.getSharedPreferences("panda_progress", 0).edit().putInt("coins", 900).commit();
        app.getSharedPreferences("panda_seen", 0).edit().putBoolean("intro_1", true).commit();
        SettingsActivity s = settings();
        // Reset asks first, and only the dialog's positive button clears anything.
        click(s.optionsContainer, s.getString(R.string.opt_reset));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the reset's posted work finish before the preferences are read.
        idle(50);
        assertFalse(app.getSharedPreferences("panda_progress", 0).contains("coins"));
        assertFalse(app.getSharedPreferences("panda_seen", 0).contains("intro_1"));
        // Reset wipes the progress and the seen-intro flags but leaves the tutorial marked done.
        assertTrue(app.getSharedPreferences("panda_settings", 0).getBoolean("tutorial_done", false));
        click(s.optionsContainer, s.getString(R.string.opt_tutorial));
        // Replaying clears the flag, then returns to MainActivity and closes settings.
        assertFalse(app.getSharedPreferences("panda_settings", 0).getBoolean("tutorial_done", true));
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    /** Serves a release of versionCode 7 whose APK has the given bytes; returns its metadata. */
    JSONObject release(byte[] apk, int versionCode) throws Exception {
        // The hash is written as lower-case hex, two digits per byte, which gives 64 characters
        // for SHA-256; the bad-hash cases below start from this form.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) hex.append(String.format("%02x", b));
        JSONObject info = new JSONObject().put("versionCode", versionCode).put("versionName", "1.2.0")
                .put("file", "pandalink-1.2.0.apk").put("sha256", hex.toString()).put("size", apk.length);
        // The files go straight into the served folder, and each call overwrites release.json, so
        // the latest call decides what the next check sees.
        Files.write(dir.resolve("pandalink-1.2.0.apk"), apk);
        Files.write(dir.resolve("release.json"), info.toString().getBytes("UTF-8"));
        return info;
    }

    /** Runs the main looper until a dialog other than the progress one shows, and returns it. */
    static AlertDialog answer(SettingsActivity s) throws InterruptedException {
        // Each round advances the looper by 20 ms for posted callbacks and sleeps 20 ms of real
        // time for the background thread, giving up after 200 rounds.
        for (int i = 0; i < 200; i++) {
            idle(20);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The controller's progress dialog is skipped, and so is any dialog that is no longer
            // showing.
            if (d != null && d.isShowing() && d != s.controller.dialog) return d;
            Thread.sleep(20);
        }
        fail("no answer");
        // This line is never reached because fail throws, but Java still requires a return here.
        return null;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void goodReleaseIsDownloadedCheckedAndOpensTheInstaller() throws Exception {
        // Random with a fixed seed gives the same 300,000 bytes on every run.
        byte[] apk = new byte[300_000];
        new Random(1).nextBytes(apk);
        release(apk, 7);
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = screen.get();
        Signature signer = new Signature(new byte[]{1, 2, 3});
        // The installed package and the candidate get the same signer. The candidate is registered
        // at the path the download is saved to, with the same package name and versionCode 7, so
        // the package checks on the downloaded file can match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};
        PackageInfo next = new PackageInfo();
        next.packageName = app.getPackageName();
        next.versionCode = 7;
        next.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(s.getFilesDir(), "updates/candidate.apk").getAbsolutePath(), next);

        click(s.optionsContainer, s.getString(R.string.opt_update));
        AlertDialog offer = answer(s);
        // The title includes the versionName from release.json.
        assertEquals("새 버전 1.2.0", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Installing from this app is not allowed yet: the permission screen comes first.
        AlertDialog allow = answer(s);
        // Agreeing here leads to the system screen for unknown sources rather than to the
        // installer.
        allow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(s).getNextStartedActivity().getAction());
        // Granting the permission and then pausing and resuming lets the screen carry on by
        // itself, with no second tap.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        screen.pause().resume();
        Intent install = null;
        // The download and the hash check run off the main thread, so the test polls for the
        // installer intent.
        for (int i = 0; i < 200 && install == null; i++) {
            idle(20);
            Thread.sleep(20);
            install = shadowOf(s).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved candidate must match the served APK byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(s.getFilesDir(), "updates/candidate.apk").toPath()));
    }

    @Test
    public void badAnswersShowTheirMessage() throws Exception {
        byte[] apk = new byte[5000];
        JSONObject info = release(apk, 7);
        SettingsActivity s = settings();

        // A sha256 that is not hex of the right form is rejected at once, with no offer shown.
        Files.write(dir.resolve("release.json"), info.put("sha256", "XYZ").toString().getBytes("UTF-8"));
        click(s.optionsContainer, s.getString(R.string.opt_update));
        assertEquals("올바르지 않은 업데이트 정보입니다.", message(answer(s)));

        // A release with versionCode 6 is not offered.
        release(apk, 6);
        click(s.optionsContainer, s.getString(R.string.opt_update));
        assertEquals("이미 최신 버전입니다.", message(answer(s)));

        // 70,000 zero bytes in place of the metadata cannot be read as an answer.
        Files.write(dir.resolve("release.json"), new byte[70_000]);
        click(s.optionsContainer, s.getString(R.string.opt_update));
        assertEquals("업데이트 서버 응답을 확인할 수 없습니다.", message(answer(s)));

        // The downloaded file must match the published SHA-256.
        info = release(apk, 7);
        // Swapping a for b and 0 for 1 keeps the hash well-formed hex while changing it, so the
        // offer still shows but the downloaded file fails the check.
        Files.write(dir.resolve("release.json"), info.put("sha256", info.getString("sha256").replace('a', 'b').replace('0', '1'))
                .toString().getBytes("UTF-8"));
        click(s.optionsContainer, s.getString(R.string.opt_update));
        // The first answer is the offer, and accepting it starts the download.
        answer(s).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("다운로드 파일의 SHA-256이 다릅니다.", message(answer(s)));
        // The rejected file is removed, which leaves the updates folder empty.
        assertEquals(0, new File(s.getFilesDir(), "updates").list().length);
    }

    @Test
    public void cancelledCheckNeverActs() throws Exception {
        release(new byte[100], 7);
        SettingsActivity s = settings();
        // The latch holds a task on the controller's executor, so the check queued after it cannot
        // start until countDown is called.
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        s.controller.executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        click(s.optionsContainer, s.getString(R.string.opt_update));
        AlertDialog progress = s.controller.dialog;
        // Cancels from the progress dialog while the check is still waiting.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertFalse(progress.isShowing());
        gate.countDown(); // only now does the cancelled check run and answer
        // Sleeps real time for the check thread, then idles looper time for anything it posted.
        Thread.sleep(500);
        idle(500);
        // No new dialog appeared after the cancelled check answered.
        assertSame(progress, ShadowAlertDialog.getLatestDialog());
        assertFalse(s.controller.busy);
    }
}
