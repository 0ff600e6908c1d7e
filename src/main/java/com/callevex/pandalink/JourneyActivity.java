package com.callevex.pandalink;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.BackCallback;
import ui.BackCallbacks;
import ui.JourneyClickListener;
import ui.JourneyMapView;
import ui.LevelFactory;
import ui.ProgressHelper;
import ui.PuzzleUtils;
import ui.SaveStore;
import ui.UiAction;

import kr.mxs.pandalink.R;

/**
 * Journey 맵 화면 — 가로로 스크롤되는 레벨 맵 위에 상단 바(Home, 누적 별, 코인)와
 * 스테이지 카드용 오버레이를 얹는다.
 */
public final class JourneyActivity extends Activity {

    public static final int DEFAULT_STAGE = 0;

    public SaveStore saveStore;
    /** 스테이지 카드용 반투명 오버레이. */
    public FrameLayout overlay;
    public HorizontalScrollView scroller;
    /** 가로로 긴 레벨 맵. */
    public JourneyMapView mapView;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveStore = new SaveStore(this);
        // API 33 이상은 OnBackInvokedDispatcher 로 뒤로가기를 받는다.
        if (Build.VERSION.SDK_INT >= 33) {
            // The dispatcher is called only on API 33 and later, and only with the manifest's
            // opt-in; then no key event reaches onKeyDown, so a back press is not handled twice.
            BackCallbacks.registerBackCallback(getOnBackInvokedDispatcher(), new BackCallback(this, 1));
        }
    }

    /** 뒤로 가기: 오버레이가 열려 있으면 닫고, 아니면 화면을 끝낸다. */
    @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the manifest's opt-in, back goes to the dispatcher callback registered in onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // overlay is assigned only in onResume, so this relies on the screen having been
            // resumed.
            if (overlay.getVisibility() == View.VISIBLE) overlay.setVisibility(View.GONE);
            else finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 화면 전체를 다시 만든다. */
    @Override public final void onResume() {
        super.onResume();
        PuzzleUtils.hideSystemUi(this);
        // The whole tree, including the overlay, is replaced on every resume. Stars and coins then
        // reflect progress made on other screens, and an open stage card is closed.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF1B3A2A); // 어두운 녹색 배경.

        scroller = new HorizontalScrollView(this);
        scroller.setHorizontalScrollBarEnabled(false);
        mapView = new JourneyMapView(this, this);
        // A WRAP_CONTENT width lets the map grow wider than the screen, which is what makes it
        // scrollable.
        scroller.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1));
        root.addView(scroller, new FrameLayout.LayoutParams(-1, -1, 0));

        // 고정 상단 바: Home + 누적 별 + 코인.
        LinearLayout header = PuzzleUtils.createRow(this);
        header.setPadding(PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 10),
                PuzzleUtils.dpToPx(this, 12), 0);
        LinearLayout home = PuzzleUtils.createIconButton(this, R.drawable.home,
                null, PuzzleUtils.NEUTRAL, new JourneyClickListener(this, 0));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this, 48), PuzzleUtils.dpToPx(this, 48), header, home);
        TextView hdrTitle = PuzzleUtils.createTitle(this, getString(R.string.mode_journey), 22);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.setMargins(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        header.addView(hdrTitle, titleLp);
        header.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        int totalStars = 0;
        // Levels are numbered from 1 and each holds up to 3 stars. With 50 levels, for example,
        // the total shown is out of 150.
        for (int i = 0; i < LevelFactory.LEVEL_LIMIT; i++) totalStars += saveStore.getLevelStat(i + 1);
        header.addView(PuzzleUtils.createHeaderRow(this, R.drawable.star_full,
                getString(R.string.journey_stars, totalStars, LevelFactory.LEVEL_LIMIT * 3), null));
        LinearLayout.LayoutParams coinLp = new LinearLayout.LayoutParams(-2, -2);
        coinLp.setMargins(PuzzleUtils.dpToPx(this, 8), 0, 0, 0);
        header.addView(PuzzleUtils.createHeaderRow(this, R.drawable.coin, String.valueOf(saveStore.getCoins()), null),
                coinLp);
        root.addView(header, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        // 스테이지 카드용 반투명 오버레이.
        overlay = new FrameLayout(this);
        // An alpha of 0x99 is 153/255, so the overlay is about 60% opaque black.
        overlay.setBackgroundColor(0x99000000);
        // A clickable overlay consumes taps so they do not reach the map underneath.
        overlay.setClickable(true);
        overlay.setOnClickListener(new JourneyClickListener(this, 1));
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1, 0));

        setContentView(root);
        // 레이아웃이 끝난 뒤 실행한다.
        scroller.post(new UiAction(1, this));
    }

}
