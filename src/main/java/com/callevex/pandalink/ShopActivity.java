/*
 * Shows a coin balance and a six-tab shop whose item cards are rebuilt from saved progress
 * whenever a tab is shown. onCreate builds the fixed frame (top bar, tab row, horizontally
 * scrolling card row) and then calls showTab, which clears and regenerates both the tab buttons
 * and the cards. Tab 0 lists themes, tabs 1 to 4 list equipment from the catalog by slot, and tab
 * 5 lists upgrades with prerequisite checks. Every card ends in one action button chosen by
 * addItemActions from owned, equipped and affordable state. Purchase and equip tasks call back
 * into refreshWithSound so the balance and buttons reflect the change.
 */
package com.callevex.pandalink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Set;

import ui.ActionClickListener;
import ui.ActionRunnable;
import ui.Equipment;
import ui.ItemPreviewView;
import ui.ProgressHelper;
import ui.PurchaseTask;
import ui.PuzzleUtils;
import ui.SaveStore;
import ui.ShopClickListener;
import ui.ShopTask;
import ui.SoundManager;
import ui.TargetClickListener;
import ui.ThemeBackgroundDrawable;
import ui.ThemeCatalog;
import ui.Upgrade;
import ui.ValueClickListener;

import kr.mxs.pandalink.R;

public final class ShopActivity extends Activity {
    /**
     * Save data read for coins, ownership, unlocks and equipped items on every tab rebuild.
     */
    public SaveStore progress;
    /**
     * Balance text in the top bar, rewritten by showTab so it stays current after purchases.
     */
    public TextView coinLabel;
    public LinearLayout tabBar, itemList;
    /**
     * Remembered so refreshWithSound can redraw the same tab after an action.
     */
    public int selectedTab = 0;
    /**
     * Locale-aware integer formatting, so a balance of 12345 shows with the locale's grouping, for
     * example 12,345 in a US locale.
     */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new SaveStore(this);

        FrameLayout root = new FrameLayout(this);
        root.setBackground(new ThemeBackgroundDrawable(PuzzleUtils.findItem("tb_sunset"), null, false));

        LinearLayout col = PuzzleUtils.createColumn(this);
        col.setPadding(PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10), PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10));

        LinearLayout topBar = PuzzleUtils.createRow(this);
        LinearLayout home = PuzzleUtils.createIconButton(this, R.drawable.home, null, PuzzleUtils.NEUTRAL, new TargetClickListener(1, this));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this, 48), PuzzleUtils.dpToPx(this, 48), topBar, home);
        TextView t = PuzzleUtils.createTitle(this, getString(R.string.shop_title), 22f);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.setMargins(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        topBar.addView(t, tlp);
        // Weighted spacer that pushes the coin header to the far right of the bar.
        topBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        // One-element holder acting as an out parameter so the header helper can hand back the
        // TextView it creates.
        TextView[] coinLabelHolder = new TextView[1];
        topBar.addView(PuzzleUtils.createHeaderRow(this, R.drawable.coin, numberFormat.format(progress.getCoins()), coinLabelHolder));
        // Must be set before showTab runs, since showTab writes the balance into this label.
        coinLabel = coinLabelHolder[0];
        col.addView(topBar);

        tabBar = PuzzleUtils.createRow(this);
        LinearLayout.LayoutParams tblp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tblp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        col.addView(tabBar, tblp);

        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        itemList = PuzzleUtils.createRow(this);
        itemList.setGravity(Gravity.TOP);
        scroll.addView(itemList);
        // Height 0 with weight 1 lets the card row fill the space below the tab bar.
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        slp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        col.addView(scroll, slp);

        root.addView(col, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        setContentView(root);
        showTab(selectedTab);
    }

    /**
     * Plays sound 15 on success and 3 otherwise, then redraws the current tab to show the new
     * balance and ownership.
     */
    public final void refreshWithSound(boolean success) {
        SoundManager.getInstance(this).play(success ? 15 : 3);
        showTab(selectedTab);
    }

    /**
     * Rebuilds both rows from scratch on each call, so no card or tab button keeps stale state
     * between calls.
     */
    public final void showTab(int tab) {
        selectedTab = tab;
        coinLabel.setText(numberFormat.format(progress.getCoins()));
        tabBar.removeAllViews();
        int[] tabLabels = {R.string.shop_tab_theme, R.string.cos_body, R.string.cos_table, R.string.cos_path, R.string.cos_burst, R.string.shop_tab_upgrade};
        for (int i = 0; i < 6; i++) {
            int t = i;
            // Copies the loop index into a local before giving it to the listener; the selected
            // tab is drawn with the accent style.
            TextView tab_ = PuzzleUtils.createButton(this, getString(tabLabels[i]), i == tab ? PuzzleUtils.ACCENT : PuzzleUtils.NEUTRAL, 14, new ValueClickListener(this, t, 3));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(PuzzleUtils.dpToPx(this, 3), 0, PuzzleUtils.dpToPx(this, 3), 0);
            tabBar.addView(tab_, lp);
        }
        itemList.removeAllViews();
        if (tab == 0) {
            // Eight themes are shown; unlocked ones display a mastered count out of 36 and locked
            // ones show a hint numbered from 1, so theme index 2 shows 3.
            for (int i = 0; i < 8; i++) {
                LinearLayout card = createItemCard(new ItemPreviewView(this, this, 0, i, null), getString(ThemeCatalog.THEME_NAME_IDS[i]),
                        progress.isThemeUnlocked(i) ? getString(R.string.dex_count, progress.countMastered(i), 36) : getString(R.string.dex_unlock_hint, i + 1));
                // Theme price comes from its threshold entry, and equipped means the saved
                // equipped theme equals this index.
                addItemActions(card, progress.isThemeUnlocked(i), progress.getEquipTheme() == i, ThemeCatalog.THEME_THRESHOLDS[i], new ShopTask(this, i, 0), new ShopTask(this, i, 1));
                itemList.addView(card);
            }
            return;
        }
        if (tab == 5) {
            for (Upgrade v : Upgrade.values()) {
                LinearLayout card = createItemCard(PuzzleUtils.createIcon(this, v.iconRes), getString(v.nameRes), getString(v.descRes));
                boolean owned = progress.getUpgrades().contains(v.name());
                Set<String> upgrades = progress.getUpgrades();
                // Available means not yet owned and either without a prerequisite or with that
                // prerequisite already owned.
                boolean available = !upgrades.contains(v.name()) && (v.requires == null || upgrades.contains(v.requires.name()));
                if (owned) {
                    TextView owned_ = PuzzleUtils.createButton(this, getString(R.string.shop_owned), PuzzleUtils.NEUTRAL, 14, new ShopClickListener());
                    card.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 1));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
                    card.addView(owned_, lp);
                } else if (!available) {
                    TextView req = PuzzleUtils.createButton(this, getString(R.string.shop_requires, getString(v.requires.nameRes)), PuzzleUtils.DISABLED, 12, new ShopClickListener());
                    req.setEnabled(false);
                    card.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 1));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
                    card.addView(req, lp);
                } else {
                    // Passes owned and equipped as false, so addItemActions always shows a buy
                    // button here and the missing equip task is never used.
                    addItemActions(card, false, false, v.cost, new ActionRunnable(this, v, 6), null);
                }
                itemList.addView(card);
            }
            return;
        }
        // Tabs 1 to 4 map to catalog groups 0 to 3, and the preview gets slot plus one as its
        // first value.
        for (Equipment item : PuzzleUtils.catalog[tab - 1]) {
            LinearLayout card = createItemCard(new ItemPreviewView(this, this, item.slot + 1, 0, item), getString(item.nameRes), null);
            // An item counts as equipped when the saved equipment for its slot carries the same
            // id.
            addItemActions(card, progress.isOwned(item), progress.loadEquipment(item.slot).id.equals(item.id), item.price,
                    new PurchaseTask(this, item, 0), new PurchaseTask(this, item, 1));
            itemList.addView(card);
        }
    }

    /**
     * Builds a 178dp-wide card with a 150 by 110 dp preview, the name and an optional description;
     * the layout params are set on the card itself so a plain addView keeps them.
     */
    public final LinearLayout createItemCard(View preview, String name, String desc) {
        LinearLayout card = PuzzleUtils.createColumn(this);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackground(PuzzleUtils.createCardBackground(this));
        card.setPadding(PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 10), PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 14));
        card.addView(preview, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 150), PuzzleUtils.dpToPx(this, 110)));
        TextView nameView = PuzzleUtils.createText(this, name, 16f, 0xFF5A3A22, true);
        nameView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nlp.setMargins(0, PuzzleUtils.dpToPx(this, 6), 0, 0);
        card.addView(nameView, nlp);
        if (desc != null) {
            TextView descView = PuzzleUtils.createText(this, desc, 12f, 0xFF8C6A4E, true);
            descView.setGravity(Gravity.CENTER);
            // Capping the text at the preview width makes long descriptions wrap instead of
            // widening the card.
            descView.setMaxWidth(PuzzleUtils.dpToPx(this, 150));
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlp.setMargins(0, PuzzleUtils.dpToPx(this, 3), 0, 0);
            card.addView(descView, dlp);
        }
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 178), ViewGroup.LayoutParams.MATCH_PARENT);
        clp.setMargins(PuzzleUtils.dpToPx(this, 5), 0, PuzzleUtils.dpToPx(this, 5), 0);
        card.setLayoutParams(clp);
        return card;
    }

    /**
     * Chooses one button: equipped wins over owned, which wins over buy; the equip task is only
     * used in the owned case and the buy task only in the buy case.
     */
    public final void addItemActions(LinearLayout card, boolean owned, boolean equipped, int price, Runnable buy, Runnable equip) {
        TextView action;
        if (equipped) {
            action = PuzzleUtils.createButton(this, getString(R.string.shop_equipped), PuzzleUtils.NEUTRAL, 14, new ShopClickListener());
        } else if (owned) {
            action = PuzzleUtils.createButton(this, getString(R.string.shop_equip), PuzzleUtils.PRIMARY, 14, new ActionClickListener(this, equip, 5));
        } else {
            action = PuzzleUtils.createButton(this, getString(R.string.shop_buy, price), PuzzleUtils.ACCENT, 14, new TargetClickListener(2, buy));
            // Buy stays disabled unless the balance covers the price, so with 499 coins a 500
            // price button cannot be pressed.
            action.setEnabled(progress.getCoins() >= price);
        }
        // The weighted spacer pushes the button to the bottom, so buttons line up across cards
        // whose descriptions differ in height.
        card.addView(new View(this), new LinearLayout.LayoutParams(1, 0, 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        card.addView(action, lp);
    }

    /**
     * Only hides the system bars again; the shop content is not redrawn on resume.
     */
    @Override public final void onResume() { super.onResume(); PuzzleUtils.hideSystemUi(this); }
}
