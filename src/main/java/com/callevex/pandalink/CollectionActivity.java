/*
 * Builds the collection screen from code: a top bar with a home button, the total mastered count
 * across eight themes out of 288, and the coin balance; a scrolling theme list on the left; and on
 * the right a card with the selected theme's title, its equip or buy action and a face grid.
 * onCreate opens a SaveStore, starts on the equipped theme and calls buildLayout once. buildLayout
 * ends by calling selectTheme, which redraws the list and the right panel on every selection. Each
 * click is routed through CollectionClickListener with a theme index and an action code (0 for a
 * list item, 1 for equip, 2 for buy).
 */
package com.callevex.pandalink;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ui.CollectionClickListener;
import ui.CollectionGridView;
import ui.ProgressHelper;
import ui.PuzzleUtils;
import ui.RaisedButtonDrawable;
import ui.SaveStore;
import ui.TargetClickListener;
import ui.ThemeBackgroundDrawable;
import ui.ThemeCatalog;

import kr.mxs.pandalink.R;

/**
 * 도감 화면 — 왼쪽에 테마 목록, 오른쪽에 선택된 테마의 표정 그리드와
 * 장착/구매 버튼을 보여 준다.
 */
public final class CollectionActivity extends Activity {

    public static final int DEFAULT_TAB = 0;

    /**
     * Created in onCreate and read on every redraw for the equipped theme, mastered counts, unlock
     * state and coins, so the screen reflects saved progress at build time.
     */
    public SaveStore state;
    /** 현재 우측에 펼친 테마 인덱스. */
    public int selected;
    /** 좌측 테마 목록. */
    public LinearLayout listLayout;
    /** 선택된 테마의 표정 미리보기 그리드. */
    public CollectionGridView faceView;
    /** 선택된 테마의 이름과 마스터 진행도. */
    public TextView themeTitle;
    /** 탭 안내 문구. */
    public TextView tapHint;
    /** 우측 패널 상단의 장착/구매 버튼 영역. */
    public LinearLayout actionLayout;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new SaveStore(this);
        // Starting from the equipped theme makes the right panel open on the theme the player is
        // currently using.
        selected = state.getEquipTheme();
        buildLayout();
    }

    @Override public final void onResume() {
        super.onResume();
        // This runs on every resume, not only in onCreate, so the system bars are hidden again
        // each time the screen comes back to the front.
        PuzzleUtils.hideSystemUi(this);
    }

    /** 가로 2분할: 왼쪽 테마 목록 / 오른쪽 선택 테마의 도감 그리드. */
    public final void buildLayout() {
        // The FrameLayout only carries the bamboo background; the padded column is stretched over
        // it at full size further down.
        FrameLayout root = new FrameLayout(this);
        // 대나무 배경.
        root.setBackground(new ThemeBackgroundDrawable(PuzzleUtils.findItem("tb_bamboo"), null, false));

        LinearLayout root2 = PuzzleUtils.createColumn(this);
        root2.setPadding(PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10), PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10));

        // 상단 바 — Home 버튼
        LinearLayout bar = PuzzleUtils.createRow(this);
        LinearLayout homeBtn = PuzzleUtils.createIconButton(this, R.drawable.home,
                null, PuzzleUtils.NEUTRAL, new TargetClickListener(0, this));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this, 48), PuzzleUtils.dpToPx(this, 48), bar, homeBtn);
        TextView hdrTitle = PuzzleUtils.createTitle(this, getString(R.string.dex_title), 22);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.setMargins(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        bar.addView(hdrTitle, titleLp);
        // A zero-width view with weight 1 acts as a spacer that pushes the mastery and coin
        // counters to the right edge.
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        // 8개 테마의 누적 마스터 수 + 코인.
        int totalMaster = 0;
        // The 288 shown beside this sum equals 8 themes times the 36 faces used per theme in the
        // list. For example, with 36 mastered in theme 0 and 5 in theme 1, the header shows 41 of
        // 288.
        for (int i = 0; i < 8; i++) totalMaster += state.countMastered(i);
        bar.addView(
                PuzzleUtils.createHeaderRow(this, R.drawable.book,
                        getString(R.string.dex_total, totalMaster, 288), null));
        LinearLayout.LayoutParams coinLp = new LinearLayout.LayoutParams(-2, -2);
        coinLp.setMargins(PuzzleUtils.dpToPx(this, 8), 0, 0, 0);
        bar.addView(PuzzleUtils.createHeaderRow(this, R.drawable.coin, String.valueOf(state.getCoins()), null),
                coinLp);
        root2.addView(bar);

        // 본문 — 좌측 테마 목록 + 우측 도감 그리드.
        LinearLayout body = PuzzleUtils.createRow(this);
        body.setGravity(Gravity.TOP);

        // 좌측 테마 목록은 세로 스크롤.
        ScrollView leftScroll = new ScrollView(this);
        listLayout = PuzzleUtils.createColumn(this);
        leftScroll.addView(listLayout);
        // The theme list has a fixed width of 170dp and full height, and the right panel takes the
        // remaining width through its weight of 1.
        body.addView(leftScroll, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 170), -1));

        // 우측 패널.
        LinearLayout panel = PuzzleUtils.createColumn(this);
        panel.setBackground(PuzzleUtils.createCardBackground(this));
        panel.setPadding(PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10),
                PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 12));

        // 패널 상단 — 테마 이름 + 진행 + 장착/구매 액션.
        LinearLayout panelTop = PuzzleUtils.createRow(this);
        themeTitle = PuzzleUtils.createText(this, "", 17, 0xFF5A3A22, true);
        panelTop.addView(themeTitle, new LinearLayout.LayoutParams(0, -2, 1));
        actionLayout = PuzzleUtils.createRow(this);
        panelTop.addView(actionLayout);
        panel.addView(panelTop);

        tapHint = PuzzleUtils.createText(this, getString(R.string.dex_tap), 13, 0xFF8C6A4E, true);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
        hintLp.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
        panel.addView(tapHint, hintLp);

        // 표정 그리드.
        faceView = new CollectionGridView(this, this);
        // A height of 0 with weight 1 lets the grid fill whatever vertical space remains below the
        // title row and the hint.
        panel.addView(faceView, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout.LayoutParams panelLp = new LinearLayout.LayoutParams(0, -1, 1);
        panelLp.setMargins(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        body.addView(panel, panelLp);
        LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(-1, 0, 1);
        bodyLp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        root2.addView(body, bodyLp);

        root.addView(root2, new FrameLayout.LayoutParams(-1, -1, 0));
        setContentView(root);
        // This must come after every view above exists, because selectTheme writes into
        // listLayout, themeTitle, actionLayout and faceView.
        selectTheme(selected);
    }

    /** 좌측의 한 테마를 누르면 우측 그리드가 그 테마로 갈아끼워진다. */
    public final void selectTheme(int idx) {
        selected = idx;

        // 좌측 목록을 매번 새로 그린다(현재 선택은 색으로, 잠금은 반투명 썸네일과 자물쇠로 구분).
        listLayout.removeAllViews();
        for (int i = 0; i < 8; i++) {
            LinearLayout item = PuzzleUtils.createRow(this);
            boolean isSel = i == idx;
            boolean unlocked = state.isThemeUnlocked(i);
            item.setBackground(new RaisedButtonDrawable(
                    isSel ? 0xFFFFE9A8 : 0xF2FFF8EC, isSel ? 0xFFFFB300 : 0xFFE3C79C,
                    PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, isSel ? 3 : 1.5f)));
            item.setPadding(PuzzleUtils.dpToPx(this, 8), PuzzleUtils.dpToPx(this, 6),
                    PuzzleUtils.dpToPx(this, 8), PuzzleUtils.dpToPx(this, 8));
            // 테마의 첫 표정을 썸네일로.
            ImageView thumb = new ImageView(this);
            // The thumbnail is the first face name of the theme, loaded from faces/<theme
            // key>/<name>.webp; an empty name list would make get(0) throw.
            String repFace = ThemeCatalog.listFaceNames(this, i).get(0);
            try (InputStream in = getAssets().open("faces/" + ThemeCatalog.THEME_KEYS[i] + "/" + repFace + ".webp")) {
                thumb.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // A missing or unreadable thumbnail asset stops the screen with an exception
                // rather than leaving an empty image.
                throw new IllegalStateException(e);
            }
            if (!unlocked) thumb.setAlpha(0.45f);
            item.addView(thumb, new LinearLayout.LayoutParams(
                    PuzzleUtils.dpToPx(this, 30), PuzzleUtils.dpToPx(this, 30)));
            LinearLayout text = PuzzleUtils.createColumn(this);
            text.setPadding(PuzzleUtils.dpToPx(this, 6), 0, 0, 0);
            text.addView(PuzzleUtils.createText(this, getString(ThemeCatalog.THEME_NAME_IDS[i]), 14, 0xFF5A3A22, true));
            text.addView(PuzzleUtils.createText(this,
                    unlocked ? getString(R.string.dex_count, state.countMastered(i), 36)
                            : getString(R.string.dex_locked),
                    11, 0xFF8C6A4E, true));
            item.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
            if (!unlocked) {
                ImageView lock = PuzzleUtils.createIcon(this, R.drawable.lock);
                item.addView(lock, new LinearLayout.LayoutParams(
                        PuzzleUtils.dpToPx(this, 20), PuzzleUtils.dpToPx(this, 20)));
            }
            // Action code 0 marks a list tap, which selects the theme; the panel buttons below use
            // 1 and 2.
            item.setOnClickListener(new CollectionClickListener(this, i, 0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, 0, 0, PuzzleUtils.dpToPx(this, 6));
            listLayout.addView(item, lp);
        }

        // 우측 패널 제목(마스터 진행도)과 장착/구매 버튼.
        themeTitle.setText(getString(R.string.dex_theme_head,
                getString(ThemeCatalog.THEME_NAME_IDS[idx]),
                state.countMastered(idx), 36));
        actionLayout.removeAllViews();
        // An unlocked theme gets a single button: a neutral one labelled as equipped for the
        // current theme, otherwise a primary equip button.
        if (state.isThemeUnlocked(idx)) {
            boolean equipped = state.getEquipTheme() == idx;
            TextView action = PuzzleUtils.createButton(this,
                    getString(equipped ? R.string.dex_equipped : R.string.dex_equip),
                    equipped ? PuzzleUtils.NEUTRAL : PuzzleUtils.PRIMARY, 14,
                    new CollectionClickListener(this, idx, 1));
            actionLayout.addView(action);
        } else {
            // 잠김: 해금 안내 + 코인 구매 버튼.
            LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-2, -2);
            hintLp.setMargins(0, 0, PuzzleUtils.dpToPx(this, 8), 0);
            // The hint receives idx + 1, so the theme is numbered from one for the player.
            actionLayout.addView(PuzzleUtils.createText(this,
                    getString(R.string.dex_unlock_hint, idx + 1), 12, 0xFF8C6A4E, true),
                    hintLp);
            TextView buy = PuzzleUtils.createButton(this,
                    getString(R.string.shop_buy, ThemeCatalog.THEME_THRESHOLDS[idx]),
                    PuzzleUtils.ACCENT, 14, new CollectionClickListener(this, idx, 2));
            // The buy button is enabled only when coins reach the theme's threshold. For example,
            // a price of 300 with 250 coins leaves it disabled, while 300 coins enables it.
            buy.setEnabled(state.getCoins() >= ThemeCatalog.THEME_THRESHOLDS[idx]);
            actionLayout.addView(buy);
        }

        // 그리드를 새 테마로 바꾸고 선택된 칸을 지운다.
        faceView.setIndex = idx;
        // Setting -1 clears any face picked in the previous theme, and the invalidate call below
        // redraws the grid with the new theme.
        faceView.highlightIndex = -1;
        faceView.tileRenderer.setTheme(idx);
        faceView.invalidate();
    }
}
