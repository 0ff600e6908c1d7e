package ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.ShopActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import kr.mxs.pandalink.R;

/**
 * kind 1=검증된 업데이트 설치, 2=결과 화면 표시, 3=소리 켜기/끄기 표시, 4=별 하나 보이기, 5=최고 기록 배지 보이기,
 * 그 외=상점 강화 구매
 */
public final class ActionRunnable implements Runnable {
    public final Object target;
    public final Object extra;
    public final int kind;

    public ActionRunnable(Object target, Object extra, int kind) {
        this.target = target;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                AppUpdater u = (AppUpdater) target;
                u.dismissDialog();
                if (!u.activity.getPackageManager().canRequestPackageInstalls()) {
                    // 설치 허용이 먼저다: 대기 중으로 두면 resumePendingInstall이 허용 안내를 띄우고, 돌아오면 이어 간다
                    u.prefs().edit().putBoolean("install_pending", true).commit();
                    u.resumePendingInstall();
                    return;
                }
                Uri uri = Uri.parse("content://" + UpdateFileProvider.AUTHORITY + "/" + ((File) extra).getName());
                u.activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            }
            case 2:
                ((GameActivity) target).showResult((GameState) extra);
                return;
            case 3: {
                GameActivity g = (GameActivity) target;
                TextView label = (TextView) extra;
                boolean on = g.settingsStore.prefs.getBoolean("sound", true);
                label.setText(g.getString(on ? R.string.pause_sound_on : R.string.pause_sound_off));
                label.setBackground(new RaisedButtonDrawable(on ? 0xFFFFE9A8 : 0xFFFFFFFF, on ? 0xFFFFB300 : 0xFFE3C79C,
                        PuzzleUtils.dpToPx(g, 10), PuzzleUtils.dpToPx(g, on ? 3 : 1.5f)));
                return;
            }
            case 4: {
                ImageView star = (ImageView) extra;
                star.setImageResource(R.drawable.star_full);
                star.setScaleX(1.4f);
                star.setScaleY(1.4f);
                star.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
                ((GameHud) target).helper.play(16);
                return;
            }
            case 5: {
                View badge = (View) extra;
                if (badge.getVisibility() == View.INVISIBLE) badge.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // 강화 구매: 선행 강화를 갖췄고 코인이 충분할 때만
                ShopActivity a = (ShopActivity) target;
                Upgrade up = (Upgrade) extra;
                SaveStore store = a.progress;
                Set<String> owned = new HashSet<>(store.getUpgrades());
                boolean ok = !owned.contains(up.name()) && (up.requires == null || owned.contains(up.requires.name()))
                        && store.getCoins() >= up.cost;
                if (ok) {
                    owned.add(up.name());
                    store.prefs.edit().putInt("coins", store.getCoins() - up.cost).putStringSet("upgrades", owned).apply();
                }
                a.refreshWithSound(ok);
            }
        }
    }
}
