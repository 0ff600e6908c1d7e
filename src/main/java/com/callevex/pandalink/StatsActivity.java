/*
 * Builds a statistics screen from code: a top row with a home button, the title and a tab bar sits
 * above a scrolling card. showTab rebuilds both the tab buttons and the card contents. Every value
 * shown is read from the SaveStore's preferences or computed from it. onCreate assigns progress,
 * tabBar and content before its first showTab call, which relies on all three. Each tab button
 * carries its own index in a ValueClickListener, and onResume hides the system UI whenever the
 * screen returns.
 */
package com.callevex.pandalink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DirectionMode;

import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ui.Connection;
import ui.Difficulty;
import ui.LevelFactory;
import ui.ProgressHelper;
import ui.PuzzleUtils;
import ui.SaveStore;
import ui.TargetClickListener;
import ui.ThemeBackgroundDrawable;
import ui.ValueClickListener;

import kr.mxs.pandalink.R;

/** Statistics and achievements — tabbed: Records / Achievements / Titles. */
public final class StatsActivity extends Activity {
    /**
     * Source of every statistic shown. It is created in onCreate before any tab is drawn.
     */
    public SaveStore progress;
    /**
     * Holds the tab buttons. showTab empties and refills it on every call.
     */
    public LinearLayout tabBar;
    /**
     * Inner column of the scrolling card. showTab clears it and adds the headers and rows for the
     * chosen tab.
     */
    public LinearLayout content;
    /**
     * Integer formatter for the default locale, so grouping follows the device; in an English
     * locale 12345 prints as "12,345".
     */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    /**
     * Index 0 selects the records branch of showTab.
     */
    public static final int DEFAULT_TAB = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before showTab runs, because every tab reads its preferences.
        progress = new SaveStore(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackground(new ThemeBackgroundDrawable(PuzzleUtils.findItem("tb_ocean"), null, false));
        LinearLayout page = PuzzleUtils.createColumn(this);
        page.setPadding(PuzzleUtils.dpToPx(this,14), PuzzleUtils.dpToPx(this,10), PuzzleUtils.dpToPx(this,14), PuzzleUtils.dpToPx(this,10));
        LinearLayout top = PuzzleUtils.createRow(this);
        // Home button sized to a 48dp square in the top row.
        LinearLayout home = PuzzleUtils.createIconButton(this, R.drawable.home, null, PuzzleUtils.NEUTRAL, new TargetClickListener(3, this));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this,48), PuzzleUtils.dpToPx(this,48), top, home);
        TextView title = PuzzleUtils.createTitle(this, getString(R.string.stats_title), 22);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(-2, -2);
        lpTitle.setMargins(PuzzleUtils.dpToPx(this,10), 0, 0, 0);
        top.addView(title, lpTitle);
        // Zero-width spacer with weight 1 that takes the free space, pushing the tab bar to the
        // right end of the top row.
        top.addView(new android.view.View(this), new LinearLayout.LayoutParams(0, 1, 1));
        tabBar = PuzzleUtils.createRow(this);
        top.addView(tabBar);
        page.addView(top);
        ScrollView scroll = new ScrollView(this);
        content = PuzzleUtils.createColumn(this);
        content.setBackground(PuzzleUtils.createCardBackground(this));
        content.setPadding(PuzzleUtils.dpToPx(this,18),PuzzleUtils.dpToPx(this,12),PuzzleUtils.dpToPx(this,18),PuzzleUtils.dpToPx(this,16));
        scroll.addView(content);
        // Height 0 with weight 1 lets the scroll view fill whatever height the top row leaves.
        LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(-1, 0, 1);
        lpScroll.setMargins(0, PuzzleUtils.dpToPx(this,8), 0, 0);
        page.addView(scroll, lpScroll);
        root.addView(page, new FrameLayout.LayoutParams(-1, -1, 0));
        setContentView(root);
        // Must come last, since showTab uses tabBar, content and progress, which are all assigned
        // above.
        showTab(DEFAULT_TAB);
    }

    /**
     * Any tab value other than 0 or 1 falls through to the titles branch.
     */
    public final void showTab(int tab) {
        // Clearing first keeps repeated calls from piling up duplicate tab buttons.
        tabBar.removeAllViews();
        int[] tabs = {R.string.stats_tab_records, R.string.stats_tab_achievements, R.string.stats_tab_titles};
        for (int i = 0; i < tabs.length; i++) {
            int idx = i;
            // Only the button whose index equals tab gets the ACCENT style. idx copies the loop
            // variable so the listener gets a fixed value.
            TextView b = PuzzleUtils.createButton(this, this.getString(tabs[i]), i == tab ? PuzzleUtils.ACCENT : PuzzleUtils.NEUTRAL, 14, new ValueClickListener(this, idx, 4));
            LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(-2, -2);
            lpTab.setMargins(PuzzleUtils.dpToPx(this,4), 0, 0, 0);
            tabBar.addView(b, lpTab);
        }
        content.removeAllViews();
        NumberFormat n = numberFormat;
        if (tab == 0) {
            addHeader(getString(R.string.mode_classic));
            // The empty first cell keeps the column labels aligned over the per-difficulty values
            // below.
            addRow("", getString(R.string.stats_plays), getString(R.string.stats_wins), getString(R.string.stats_best), getString(R.string.stats_fastest));
            for (Difficulty d : Difficulty.values()) {
                String label = getString(d.labelRes);
                String plays = n.format(progress.prefs.getInt("plays_"+d.name(), 0));
                String wins = n.format(progress.prefs.getInt("wins_"+d.name(), 0));
                String bestScore = n.format(progress.getBest(d));
                long bestTime = progress.getBestTime(d);
                // Best time is stored in milliseconds, and 0 means no record, shown as "-". For
                // example, 125000 ms is 125 s, shown as "2:05". Minutes are not capped, so times
                // of an hour or more show as e.g. "75:00".
                String best = bestTime == 0 ? "-"
                        : String.format(Locale.ROOT, "%d:%02d", bestTime/1000/60, bestTime/1000%60);
                addRow(label, plays, wins, bestScore, best);
            }
            addHeader(getString(R.string.stats_modes));
            int levelsPlayed = 0;
            // Counts levels 1 through LEVEL_LIMIT inclusive whose stat is above zero.
            for (int level = 1; level <= LevelFactory.LEVEL_LIMIT; level++) {
                if (progress.getLevelStat(level) > 0) levelsPlayed++;
            }
            int starTotal = 0;
            // Sums the same per-level stats, passed below as the star total.
            for (int level = 1; level <= LevelFactory.LEVEL_LIMIT; level++) {
                starTotal += progress.getLevelStat(level);
            }
            addRow(getString(R.string.mode_journey), getString(R.string.stats_journey, levelsPlayed, LevelFactory.LEVEL_LIMIT, starTotal));
            addRow(getString(R.string.mode_endless), getString(R.string.stats_endless,
                    progress.prefs.getInt("endless_best", 0), n.format(progress.prefs.getInt("endless_score", 0))));
            addRow(getString(R.string.mode_blitz), n.format(progress.prefs.getInt("blitz_best", 0)));
            // The streak is computed against today's date, so it can differ from the stored
            // best_streak.
            LocalDate today = LocalDate.now();
            addRow(getString(R.string.mode_daily), getString(R.string.stats_daily, progress.prefs.getInt("daily_wins", 0),
                    progress.getStreak(today), progress.prefs.getInt("best_streak", 0)));
            addRow(getString(R.string.mode_weekly), getString(R.string.stats_weekly, progress.prefs.getInt("golden_bamboo", 0)));
            addHeader(getString(R.string.stats_totals));
            addRow(getString(R.string.stats_matches), n.format(progress.prefs.getInt("matches", 0)));
            addRow(getString(R.string.stats_max_combo), n.format(progress.prefs.getInt("max_combo", 0)));
            addRow(getString(R.string.stats_long), n.format(progress.prefs.getInt("long_paths", 0)));
            addRow(getString(R.string.stats_fevers), n.format(progress.prefs.getInt("fevers", 0)));
            addRow(getString(R.string.stats_chains), n.format(progress.prefs.getInt("chains", 0)));
            addRow(getString(R.string.stats_fog), n.format(progress.prefs.getInt("fog", 0)));
            String dexLabel = getString(R.string.stats_dex);
            int dexTotal = 0;
            // Adds countMastered for indices 0 to 7, shown against the fixed total 288.
            for (int i = 0; i < 8; i++) {
                dexTotal += progress.countMastered(i);
            }
            addRow(dexLabel, getString(R.string.dex_total, dexTotal, 288));
            // Integer division truncates to whole minutes. For example, 7,500,000 ms gives 125
            // minutes, passed as 2 and 5.
            long mins = progress.prefs.getLong("play_ms", 0) / 60000;
            addRow(getString(R.string.stats_playtime), getString(R.string.stats_playtime_v, mins / 60, mins % 60));
        } else if (tab == 1) {
            // A missing key yields the empty default set, so the header then reads 0 of the total.
            Set<String> got = progress.prefs.getStringSet("achievements", new HashSet<>());
            addHeader(getString(R.string.stats_ach_count, got.size(), Connection.values().length));
            for (Connection choice : Connection.values()) {
                // An achievement counts as unlocked when its enum name is in the stored set.
                boolean unlocked = got.contains(choice.name());
                LinearLayout row = PuzzleUtils.createRow(this);
                ImageView medal = PuzzleUtils.createIcon(this, R.drawable.trophy);
                // Locked entries get a trophy dimmed to 25% opacity and a lighter title colour.
                if (!unlocked) medal.setAlpha(0.25f);
                row.addView(medal, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this,30), PuzzleUtils.dpToPx(this,30)));
                LinearLayout text = PuzzleUtils.createColumn(this);
                text.setPadding(PuzzleUtils.dpToPx(this,10), 0, 0, 0);
                text.addView(PuzzleUtils.createText(this, getString(choice.titleRes), 15,
                        unlocked ? 0xFF5A3A22 : 0xFFAA9A88, true));
                text.addView(PuzzleUtils.createText(this, getString(choice.descRes), 12, 0xFF8C6A4E, false));
                row.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
                row.addView(PuzzleUtils.createIcon(this, R.drawable.coin), new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this,18), PuzzleUtils.dpToPx(this,18)));
                TextView reward = PuzzleUtils.createText(this, n.format(choice.reward), 13, 0xFF8C6A4E, true);
                LinearLayout.LayoutParams lpReward = new LinearLayout.LayoutParams(-2, -2);
                lpReward.setMargins(PuzzleUtils.dpToPx(this,4), 0, 0, 0);
                row.addView(reward, lpReward);
                row.setPadding(0, PuzzleUtils.dpToPx(this,5), 0, PuzzleUtils.dpToPx(this,5));
                content.addView(row);
            }
        } else {
            // Titles tab. best starts at 1 and ends as the last level, in the order values(6)
            // returns, whose threshold the star count reaches.
            int stars = progress.prefs.getInt("stars_total", 0);
            int best = 1;
            for (int level : DirectionMode.values(6)) if (stars >= ProgressHelper.getThreshold(level)) best = level;
            // Re-reads stars_total, which is the same value already held in stars.
            addHeader(getString(R.string.stats_title_now, getString(ProgressHelper.getTitleRes(best)), progress.prefs.getInt("stars_total", 0)));
            for (int level : DirectionMode.values(6)) {
                LinearLayout row = PuzzleUtils.createRow(this);
                // Levels at or before best by ordinal show a medal; later ones show a lock.
                row.addView(PuzzleUtils.createIcon(this, DirectionMode.ordinal(level) <= DirectionMode.ordinal(best) ? R.drawable.medal : R.drawable.lock), new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this,30), PuzzleUtils.dpToPx(this,30)));
                TextView name = PuzzleUtils.createText(this, getString(ProgressHelper.getTitleRes(level)), 16,
                        level == best ? 0xFFE07B00 : 0xFF5A3A22, true);
                name.setPadding(PuzzleUtils.dpToPx(this,10), 0, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
                row.addView(PuzzleUtils.createText(this, getString(R.string.stats_title_need, ProgressHelper.getThreshold(level)), 13, 0xFF8C6A4E, true));
                row.setPadding(0, PuzzleUtils.dpToPx(this,6), 0, PuzzleUtils.dpToPx(this,6));
                content.addView(row);
            }
        }
    }

    /**
     * Section header in bold orange, with 10dp above and 4dp below to separate it from the rows.
     */
    public final void addHeader(String title) {
        TextView t = PuzzleUtils.createText(this, title, 16, 0xFFE07B00, true);
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(-2, -2);
        lpHeader.setMargins(0, PuzzleUtils.dpToPx(this,10), 0, PuzzleUtils.dpToPx(this,4));
        content.addView(t, lpHeader);
    }

    /**
     * Width 0 with weights shares the row: the first cell gets weight 1.3, bold and start-aligned,
     * and the others weight 1, end-aligned. With five cells the first takes 1.3/5.3, about 24.5%
     * of the width; with two it takes about 56.5%.
     */
    public final void addRow(String... cells) {
        LinearLayout row = PuzzleUtils.createRow(this);
        for (int i = 0; i < cells.length; i++) {
            TextView text = PuzzleUtils.createText(this, cells[i], 14, i == 0 ? 0xFF5A3A22 : 0xFF8C6A4E, i == 0);
            text.setGravity(i == 0 ? Gravity.START : Gravity.END);
            row.addView(text, new LinearLayout.LayoutParams(0, -2, i == 0 ? 1.3f : 1f));
        }
        row.setPadding(0, PuzzleUtils.dpToPx(this,3), 0, PuzzleUtils.dpToPx(this,3));
        content.addView(row);
    }

    @Override
    public final void onResume() {
        super.onResume();
        PuzzleUtils.hideSystemUi(this);
    }
}
