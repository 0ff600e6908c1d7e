/*
 * Builds the game's main menu screen in code and shows modal panels over it. onResume rebuilds the
 * whole view tree through buildMainMenu on every resume. It then opens either the tutorial, when
 * the settings store lacks tutorial_done, or a seven-day login reward panel. The menu reads
 * progress from saveStore prefs (xp, stars_total, endless_best, blitz_best, weekly stats, coins,
 * resume data) and wires each card to a listener object chosen by a small integer code. Modal
 * panels live in the overlay FrameLayout that buildMainMenu adds on top of rootLayout, so
 * buildMainMenu must run before showOverlay, showTutorialPage or hideOverlay.
 */
package com.callevex.pandalink;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.DirectionMode;

import java.text.NumberFormat;
import java.time.LocalDate;

import ui.ActionClickListener;
import ui.BackCallback;
import ui.BackCallbacks;
import ui.Difficulty;
import ui.DifficultyTipClickListener;
import ui.GradientTextView;
import ui.LetterBannerView;
import ui.LevelFactory;
import ui.MenuClickListener;
import ui.ProgressHelper;
import ui.PuzzleUtils;
import ui.RaisedButtonDrawable;
import ui.SaveStore;
import ui.StageClickListener;
import ui.ThemeBackgroundDrawable;
import ui.ThemeCatalog;
import ui.ValueClickListener;

import kr.mxs.pandalink.R;

public final class MainActivity extends Activity {
    /**
     * Default passed to prefs.getInt so an absent key reads as zero.
     */
    public static final int UNSET = 0;
    /**
     * Holds progress data (xp, coins, bests, resume and login state); created in onCreate and read
     * on every menu rebuild.
     */
    public SaveStore saveStore;
    /**
     * Built from the same activity through a Context-typed constructor call; in this class it is
     * only read for the tutorial_done flag.
     */
    public SaveStore settingsStore;
    public FrameLayout rootLayout;
    /**
     * Null until the first buildMainMenu call and replaced by a fresh, hidden instance on every
     * rebuild, so a panel that was open is dropped when onResume runs again.
     */
    public FrameLayout overlay;
    /**
     * Taken modulo the tips array length, so any non-negative value picks a valid tip; this class
     * never changes it.
     */
    public int tipIndex;
    /**
     * Integer format with the default locale's grouping separators, used for the coin count and
     * the blitz best score.
     */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    /**
     * Lays out a horizontal split: the left column holds the title, the bobbing panda and a tip
     * bubble, and the right column holds a player bar, the mode cards and a bottom button row. The
     * call ends with setContentView, which replaces whatever tree was shown before.
     */
    public final void buildMainMenu() {
        rootLayout = new FrameLayout(this);

        // The first unlocked stage can map to a group past the last world, for example once every
        // world is cleared, so the index is capped at WORLD_COUNT - 1 to keep a valid banner
        // resource for the background.
        int worldIndex = Math.min(LevelFactory.WORLD_COUNT - 1,
                LevelFactory.groupIndex(saveStore.findFirstUnlocked()));
        rootLayout.setBackground(new ThemeBackgroundDrawable(null,
                BitmapFactory.decodeResource(getResources(), GameActivity.bannerRes(worldIndex)), true));

        // The row is split by weight: the left column gets 0.85 and the right column 1.15 of the
        // width, because both are added with zero width.
        LinearLayout outerColumn = PuzzleUtils.createRow(this);
        outerColumn.setPadding(PuzzleUtils.dpToPx(this, 16), PuzzleUtils.dpToPx(this, 10),
                PuzzleUtils.dpToPx(this, 16), PuzzleUtils.dpToPx(this, 10));
        rootLayout.addView(outerColumn, new FrameLayout.LayoutParams(-1, -1, 0));

        // Panda/title
        LinearLayout leftColumn = PuzzleUtils.createColumn(this);
        leftColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        GradientTextView title = new GradientTextView(this, getString(R.string.app_name));
        leftColumn.addView(title, new LinearLayout.LayoutParams(-1, PuzzleUtils.dpToPx(this, 78)));
        leftColumn.addView(PuzzleUtils.createTitle(this, getString(R.string.app_sub), 15));

        ImageView panda = PuzzleUtils.createIcon(this, R.drawable.panda_idle);
        // Zero height with weight 1 lets the panda take all vertical space left after the
        // fixed-height title, the subtitle and the tip bubble.
        LinearLayout.LayoutParams pandaParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        pandaParams.setMargins(0, PuzzleUtils.dpToPx(this, 6), 0, 0);
        leftColumn.addView(panda, pandaParams);
        // Moves the panda up by 8dp over 1300ms and back; REVERSE with INFINITE repeats gives a
        // continuous up-and-down bob for as long as the view exists.
        ObjectAnimator bobAnimation = ObjectAnimator.ofFloat(panda, "translationY", 0f,
                -PuzzleUtils.dpToPx(this, 8));
        bobAnimation.setDuration(1300);
        bobAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        bobAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        bobAnimation.start();

        TextView tipText = PuzzleUtils.createText(this, "", 13, 0xFF5A3A22, true);
        tipText.setBackground(new RaisedButtonDrawable(0xF2FFFFFF, 0xFFE3C79C,
                PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 2)));
        tipText.setPadding(PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 6),
                PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 9));
        tipText.setGravity(Gravity.CENTER);
        String[] tips = getResources().getStringArray(R.array.tips);
        // With five tips and tipIndex 7, tip 2 is shown.
        tipText.setText(tips[tipIndex % tips.length]);
        // The panda tap is handled by the listener, which gets the tip view and the whole tips
        // array, so it can change the shown text without a rebuild.
        panda.setOnClickListener(new DifficultyTipClickListener(this, tipText, tips, panda, 1));
        leftColumn.addView(tipText, new LinearLayout.LayoutParams(-2, -2));
        outerColumn.addView(leftColumn, new LinearLayout.LayoutParams(0, -1, 0.85f));

        // Mode cards
        LinearLayout rightColumn = PuzzleUtils.createColumn(this);
        rightColumn.setPadding(PuzzleUtils.dpToPx(this, 14), 0, 0, 0);

        // top bar
        LinearLayout topBar = PuzzleUtils.createRow(this);

        // player level from the accumulated xp
        int myXp = saveStore.prefs.getInt("xp", UNSET), myLevel = 1;
        // Converts total xp into a level by subtracting each level's cost in turn. If
        // scoreForLevel(1) were 100 and scoreForLevel(2) 150, xp 260 would end at level 3 with 10
        // left. The loop only ends if scoreForLevel returns positive values.
        while (myXp >= SaveStore.scoreForLevel(myLevel)) {
            myXp -= SaveStore.scoreForLevel(myLevel);
            myLevel++;
        }
        // The raw total is read again and reduced by the same loop further down, so levelCursor
        // ends equal to myLevel and levelXp equal to the remainder.
        int levelXp = saveStore.prefs.getInt("xp", UNSET);

        LinearLayout playerBar = PuzzleUtils.createRow(this);
        playerBar.setBackground(new RaisedButtonDrawable(0x66000000, 0x33FFFFFF,
                PuzzleUtils.dpToPx(this, 16), PuzzleUtils.dpToPx(this, 1.5f)));
        playerBar.setPadding(PuzzleUtils.dpToPx(this, 8), PuzzleUtils.dpToPx(this, 4),
                PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 6));
        ImageView crown = PuzzleUtils.createIcon(this, R.drawable.crown);
        playerBar.addView(crown, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 26),
                PuzzleUtils.dpToPx(this, 26)));
        LinearLayout xpColumn = PuzzleUtils.createColumn(this);
        xpColumn.setPadding(PuzzleUtils.dpToPx(this, 6), 0, 0, 0);
        int prestigeBest = saveStore.prefs.getInt("stars_total", UNSET);
        int prestigeTitle = 1;
        // Keeps the last value, in the iteration order of DirectionMode.values(6), whose star
        // threshold stars_total reaches, not necessarily the largest one. With no match the title
        // stays at 1.
        for (int stageIndex : DirectionMode.values(6)) {
            if (prestigeBest >= ProgressHelper.getThreshold(stageIndex)) {
                prestigeTitle = stageIndex;
            }
        }
        // The label is formatted from the computed level and the string resource of the chosen
        // prestige title.
        xpColumn.addView(PuzzleUtils.createText(this,
                        getString(R.string.top_level, myLevel, getString(ProgressHelper.getTitleRes(prestigeTitle))),
                        13, 0xFFFFFFFF, true),
                new LinearLayout.LayoutParams(-2, -2));
        ProgressBar levelBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar's full length is the cost of the current level, so it shows progress toward the
        // next one.
        levelBar.setMax(SaveStore.scoreForLevel(myLevel));
        // xp left over inside the current level
        int levelCursor = 1;
        while (levelXp >= SaveStore.scoreForLevel(levelCursor)) {
            levelXp -= SaveStore.scoreForLevel(levelCursor);
            levelCursor++;
        }
        // With the earlier example the bar would show 10 of a level-3 maximum.
        levelBar.setProgress(levelXp);
        levelBar.setProgressTintList(ColorStateList.valueOf(0xFFFFC53D));
        xpColumn.addView(levelBar, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 110),
                PuzzleUtils.dpToPx(this, 8)));
        playerBar.addView(xpColumn);
        topBar.addView(playerBar);
        // The zero-width spacer with weight 1 pushes the coin header to the right edge of the top
        // bar.
        topBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));

        long shown = saveStore.getCoins();
        topBar.addView(PuzzleUtils.createHeaderRow(this, R.drawable.coin, numberFormat.format(shown), null));
        rightColumn.addView(topBar);

        LinearLayout modeColumn = PuzzleUtils.createColumn(this);

        // resume card
        String[] resumeData = saveStore.readResume();
        // The resume card appears only when readResume returns an array. Element 0 holds the mode
        // kind, element 1 a Difficulty name for mode 0, and element 2 a stage index for mode 1.
        if (resumeData != null) {
            String resumeTitle = getString(R.string.menu_resume);
            String resumeSub;
            // Ordinals 0 to 4 map to their own subtitles; any other ordinal falls to the weekly
            // label.
            switch (DirectionMode.ordinal(ProgressHelper.parseKind(resumeData[0]))) {
                // resumeData[1] must be the exact name of a Difficulty constant; anything else makes
                // valueOf throw and building the menu fails.
                case 0 -> resumeSub = getString(Difficulty.valueOf(resumeData[1]).labelRes);
                case 1 -> {
                    // parseInt throws NumberFormatException when element 2 is not an integer. The
                    // group and stage are shown 1-based.
                    int restoredIndex = Integer.parseInt(resumeData[2]);
                    resumeSub = getString(R.string.hud_journey,
                            LevelFactory.groupIndex(restoredIndex) + 1,
                            LevelFactory.stageInGroup(restoredIndex) + 1);
                }
                case 2 -> resumeSub = getString(R.string.mode_endless);
                case 3 -> resumeSub = getString(R.string.mode_blitz);
                case 4 -> resumeSub = getString(R.string.mode_daily);
                default -> resumeSub = getString(R.string.mode_weekly);
            }
            // The listener receives the whole resume array with code 4, so the tap can restore the
            // saved run from the same data.
            LinearLayout resumeCard = createModeCard(R.drawable.play, resumeTitle, resumeSub, PuzzleUtils.ACCENT,
                    new ActionClickListener(this, resumeData, 4));
            // Cards get zero height with weights, so they share the column's height: resume,
            // classic/endless, blitz/daily and weekly weigh 1 each, and journey weighs 1.2.
            LinearLayout.LayoutParams resumeParams = new LinearLayout.LayoutParams(-1, 0, 1f);
            resumeParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
            modeColumn.addView(resumeCard, resumeParams);
        }

        // Journey
        int nextStage = saveStore.findFirstUnlocked();
        String journeyTitle = getString(R.string.mode_journey);
        // The group index of the next stage must be a valid index into THEME_NAME_IDS; it is not
        // capped here the way the background world index is.
        String journeySub = getString(R.string.menu_journey_sub,
                getString(ThemeCatalog.THEME_NAME_IDS[LevelFactory.groupIndex(nextStage)]),
                LevelFactory.groupIndex(nextStage) + 1,
                LevelFactory.stageInGroup(nextStage) + 1);
        // MenuClickListener codes used on this screen: 0 classic, 1 endless, 2 blitz, 3 daily, 4
        // weekly, 5 dex, 6 shop, 9 stats, 10 settings, 11 exit, 12 journey.
        LinearLayout journeyCard = createModeCard(R.drawable.map, journeyTitle, journeySub, PuzzleUtils.PRIMARY,
                new MenuClickListener(this, 12));
        LinearLayout.LayoutParams journeyParams = new LinearLayout.LayoutParams(-1, 0, 1.2f);
        journeyParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
        modeColumn.addView(journeyCard, journeyParams);

        // Classic, Endless
        LinearLayout modeRow = PuzzleUtils.createRow(this);
        LinearLayout.LayoutParams classicParams = new LinearLayout.LayoutParams(0, -1, 1f);
        classicParams.setMargins(0, 0, PuzzleUtils.dpToPx(this, 4), 0);
        modeRow.addView(createModeCard(R.drawable.tiles, getString(R.string.mode_classic),
                        getString(R.string.menu_classic_sub), PuzzleUtils.SECONDARY,
                        new MenuClickListener(this, 0)),
                classicParams);
        // A best of zero, or no stored best, shows the generic subtitle; the endless best is
        // passed as a raw int and is not grouped by numberFormat.
        String endlessSub = saveStore.prefs.getInt("endless_best", 0) > 0
                ? getString(R.string.menu_endless_best, saveStore.prefs.getInt("endless_best", 0))
                : getString(R.string.menu_endless_sub);
        LinearLayout.LayoutParams endlessParams = new LinearLayout.LayoutParams(0, -1, 1f);
        endlessParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, 0, 0);
        modeRow.addView(createModeCard(R.drawable.infinity_road, getString(R.string.mode_endless), endlessSub,
                        PuzzleUtils.INFO, new MenuClickListener(this, 1)),
                endlessParams);
        LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        modeParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
        modeColumn.addView(modeRow, modeParams);

        // blitz and daily
        LinearLayout timedRow = PuzzleUtils.createRow(this);
        // Unlike endless, the blitz best is formatted with grouping before it goes into the
        // string.
        String blitzSub = saveStore.prefs.getInt("blitz_best", 0) > 0
                ? getString(R.string.menu_best, numberFormat.format(saveStore.prefs.getInt("blitz_best", 0)))
                : getString(R.string.menu_blitz_sub);
        LinearLayout.LayoutParams blitzParams = new LinearLayout.LayoutParams(0, -1, 1f);
        blitzParams.setMargins(0, 0, PuzzleUtils.dpToPx(this, 4), 0);
        timedRow.addView(createModeCard(R.drawable.lightning, getString(R.string.mode_blitz), blitzSub,
                        PuzzleUtils.ACCENT, new MenuClickListener(this, 2)),
                blitzParams);
        LocalDate today = LocalDate.now();
        // Today is taken from the system clock in the default time zone. When the stored last
        // daily date equals today the card shows the done text; both variants include the current
        // streak.
        String dailySub = today.equals(saveStore.getLastDailyDate())
                ? getString(R.string.menu_daily_done, saveStore.getStreak(today))
                : getString(R.string.menu_daily_sub, saveStore.getStreak(today));
        LinearLayout.LayoutParams dailyParams = new LinearLayout.LayoutParams(0, -1, 1f);
        dailyParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, 0, 0);
        timedRow.addView(createModeCard(R.drawable.calendar, getString(R.string.mode_daily), dailySub,
                        PuzzleUtils.DANGER, new MenuClickListener(this, 3)),
                dailyParams);
        LinearLayout.LayoutParams timedParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        timedParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
        modeColumn.addView(timedRow, timedParams);

        // weekly
        int weeklyStars = saveStore.prefs.getLong("weekly_week", Long.MIN_VALUE) == PuzzleUtils.weekStart(today)
                .toEpochDay()
                ? saveStore.prefs.getInt("weekly_stars", UNSET)
                : UNSET;
        String weeklyTitle = getString(R.string.mode_weekly);
        String weeklySub;
        // Stars count only if the stored week equals the epoch day of this week's start; the
        // Long.MIN_VALUE default never matches, so a missing or old week reads as zero. Two stars
        // render as ★★☆; any value above 3 still shows three filled stars.
        if (weeklyStars > 0) {
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < 3; i++)
                stars.append(i < weeklyStars ? '\u2605' : '\u2606');
            weeklySub = getString(R.string.menu_weekly_stars, stars.toString());
        } else weeklySub = getString(R.string.menu_weekly_sub);
        // Passing the NEUTRAL array itself makes createModeCard use brown text without a shadow.
        LinearLayout weeklyCard = createModeCard(R.drawable.trophy, weeklyTitle, weeklySub, PuzzleUtils.NEUTRAL,
                new MenuClickListener(this, 4));
        LinearLayout.LayoutParams weeklyParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        weeklyParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4));
        modeColumn.addView(weeklyCard, weeklyParams);

        // Zero height with weight 1 gives the mode cards all height left between the top bar and
        // the bottom bar.
        rightColumn.addView(modeColumn, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout bottomBar = PuzzleUtils.createRow(this);
        bottomBar.setGravity(Gravity.CENTER);
        // The bottom row holds five 58dp-high buttons of equal weight: dex, shop, stats, settings
        // and exit.
        LinearLayout.LayoutParams dexParams = new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 58), 1f);
        dexParams.setMargins(0, 0, PuzzleUtils.dpToPx(this, 4), 0);
        bottomBar.addView(
                PuzzleUtils.createIconButton(this, R.drawable.book, getString(R.string.menu_dex), PuzzleUtils.NEUTRAL,
                        new MenuClickListener(this, 5)),
                dexParams);
        LinearLayout.LayoutParams shopParams = new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 58), 1f);
        shopParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        bottomBar.addView(
                PuzzleUtils.createIconButton(this, R.drawable.bag, getString(R.string.menu_shop), PuzzleUtils.NEUTRAL,
                        new MenuClickListener(this, 6)),
                shopParams);
        LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 58), 1f);
        statsParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        bottomBar.addView(
                PuzzleUtils.createIconButton(this, R.drawable.chart, getString(R.string.menu_stats),
                        PuzzleUtils.NEUTRAL, new MenuClickListener(this, 9)),
                statsParams);
        LinearLayout.LayoutParams gearParams = new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 58), 1f);
        gearParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        bottomBar.addView(
                PuzzleUtils.createIconButton(this, R.drawable.gear, getString(R.string.menu_settings),
                        PuzzleUtils.NEUTRAL, new MenuClickListener(this, 10)),
                gearParams);
        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 58), 1f);
        exitParams.setMargins(PuzzleUtils.dpToPx(this, 4), 0, 0, 0);
        bottomBar.addView(
                PuzzleUtils.createIconButton(this, R.drawable.exit, getString(R.string.menu_exit), PuzzleUtils.NEUTRAL,
                        new MenuClickListener(this, 11)),
                exitParams);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, -2);
        bottomParams.setMargins(0, PuzzleUtils.dpToPx(this, 4), 0, 0);
        rightColumn.addView(bottomBar, bottomParams);

        outerColumn.addView(rightColumn, new LinearLayout.LayoutParams(0, -1, 1.15f));

        // Added last, so it draws above the menu. Being clickable, it takes touches on the
        // translucent area so they do not reach the cards underneath.
        overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        rootLayout.addView(overlay, new FrameLayout.LayoutParams(-1, -1, 0));
        // Replaces the previously shown tree, which is what makes rebuilding on every resume
        // possible.
        setContentView(rootLayout);
    }

    /**
     * Returns an empty card-styled column that tutorial and login code fill and pass to
     * showOverlay.
     */
    public final LinearLayout createPanel() {
        LinearLayout panel = PuzzleUtils.createColumn(this);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackground(PuzzleUtils.createCardBackground(this));
        panel.setPadding(PuzzleUtils.dpToPx(this, 24), PuzzleUtils.dpToPx(this, 14),
                PuzzleUtils.dpToPx(this, 24), PuzzleUtils.dpToPx(this, 18));
        return panel;
    }

    /**
     * Removing the children as well as hiding the overlay leaves it empty, so the next panel
     * starts alone.
     */
    public final void hideOverlay() {
        overlay.setVisibility(View.GONE);
        overlay.removeAllViews();
    }

    /**
     * Lays out an icon 40dp wide beside a two-line text column whose title and subtitle split the
     * card's height 0.58 to 0.42. The palette drives both the button background and the text
     * colours.
     */
    public final LinearLayout createModeCard(int iconRes, String cardTitle, String cardSub, int[] palette,
            View.OnClickListener onClick) {
        LinearLayout card = PuzzleUtils.createRow(this);
        card.setBackground(PuzzleUtils.createButtonBackground(this, palette, 18));
        card.setPadding(PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 4),
                PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 8));
        card.addView(PuzzleUtils.createIcon(this, iconRes),
                new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 40), -1));
        LinearLayout textColumn = PuzzleUtils.createColumn(this);
        textColumn.setPadding(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        // Reference comparison: only the NEUTRAL array itself selects brown text without a
        // shadow, while an equal copy gets white text.
        boolean darkBg = palette == PuzzleUtils.NEUTRAL;
        TextView titleLabel = PuzzleUtils.createText(this, cardTitle, 18, darkBg ? 0xFF5A3A22 : Color.WHITE, true);
        if (!darkBg) {
            titleLabel.setShadowLayer(PuzzleUtils.dpToPx(this, 2), 0, PuzzleUtils.dpToPx(this, 1.5f), 0x88000000);
        }
        titleLabel.setMaxLines(1);
        titleLabel.setGravity(Gravity.START | Gravity.BOTTOM);
        // The last argument 2 is TypedValue.COMPLEX_UNIT_SP, so the title shrinks from 18sp down
        // to 9sp in 1sp steps to fit its single line.
        titleLabel.setAutoSizeTextTypeUniformWithConfiguration(9, 18, 1, 2);
        textColumn.addView(titleLabel, new LinearLayout.LayoutParams(-1, 0, 0.58f));
        TextView subLabel = PuzzleUtils.createText(this, cardSub, 12, darkBg ? 0xFF8C6A4E : 0xEEFFFFFF, true);
        subLabel.setMaxLines(1);
        subLabel.setGravity(Gravity.START | Gravity.TOP);
        // Same scheme for the subtitle, from 12sp down to 7sp.
        subLabel.setAutoSizeTextTypeUniformWithConfiguration(7, 12, 1, 2);
        textColumn.addView(subLabel, new LinearLayout.LayoutParams(-1, 0, 0.42f));
        card.addView(textColumn, new LinearLayout.LayoutParams(0, -1, 1f));
        card.setClickable(true);
        // The caller's listener is wrapped in ActionClickListener with code 1, not set directly,
        // so each card tap goes through that wrapper first.
        card.setOnClickListener(new ActionClickListener(this, onClick, 1));
        return card;
    }

    /**
     * Replaces any panel already shown, then fades the overlay in from transparent over 180ms
     * while the panel grows from 85% to full size over 220ms; both animations start together.
     */
    public final void showOverlay(LinearLayout panel) {
        overlay.removeAllViews();
        overlay.addView(panel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(180).start();
        panel.setScaleX(0.85f);
        panel.setScaleY(0.85f);
        panel.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
    }

    /**
     * Selected views get a pale yellow fill, an amber edge and a 3dp raise; unselected views get
     * white, a tan edge and 1.5dp.
     */
    public final void setHighlight(View view, boolean selected) {
        view.setBackground(new RaisedButtonDrawable(selected ? 0xFFFFE9A8 : 0xFFFFFFFF,
                selected ? 0xFFFFB300 : 0xFFE3C79C, PuzzleUtils.dpToPx(this, 10),
                PuzzleUtils.dpToPx(this, selected ? 3 : 1.5f)));
    }

    /**
     * Shows one of five tutorial pages, 0 to 4, each with an animated demo view, a step text and
     * navigation buttons. The tutorial string array needs at least five entries. The demo is given
     * the page number, a start time from uptimeMillis and a cell size of 0 before its first draw.
     */
    public final void showTutorialPage(int pageIndex) {
        LinearLayout panel = createPanel();
        LetterBannerView demo = new LetterBannerView(this);
        demo.levelIndex = pageIndex;
        demo.startTime = SystemClock.uptimeMillis();
        demo.cellSize = 0;
        demo.invalidate();
        String[] steps = getResources().getStringArray(R.array.tutorial);
        panel.addView(PuzzleUtils.createText(this, getString(R.string.tutorial_title, pageIndex + 1, 5),
                14, 0xFF8C6A4E, true), new LinearLayout.LayoutParams(-2, -2));
        panel.addView(demo, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 420),
                PuzzleUtils.dpToPx(this, 170)));
        TextView tip = PuzzleUtils.createText(this, steps[pageIndex], 17, 0xFF5A3A22, true);
        tip.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 440), -2);
        tipParams.setMargins(0, PuzzleUtils.dpToPx(this, 6), 0, 0);
        panel.addView(tip, tipParams);
        LinearLayout actions = PuzzleUtils.createRow(this);
        actions.setGravity(Gravity.CENTER);
        // The back button exists only from the second page on; ValueClickListener gets the current
        // page with code 1.
        if (pageIndex > 0) {
            TextView back = PuzzleUtils.createButton(this, getString(R.string.tutorial_prev), PuzzleUtils.NEUTRAL, 15,
                    new ValueClickListener(this, pageIndex, 1));
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(-2, -2);
            backParams.setMargins(PuzzleUtils.dpToPx(this, 6), 0, PuzzleUtils.dpToPx(this, 6), 0);
            actions.addView(back, backParams);
        }
        // On the fifth page the forward button reads tutorial_go instead of tutorial_next, and the
        // flag is passed to StageClickListener together with the page number.
        boolean lastPage = pageIndex == 4;
        TextView next = PuzzleUtils.createButton(this,
                getString(lastPage ? R.string.tutorial_go : R.string.tutorial_next),
                PuzzleUtils.PRIMARY, 15, new StageClickListener(this, lastPage, pageIndex));
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(-2, -2);
        nextParams.setMargins(PuzzleUtils.dpToPx(this, 6), 0, PuzzleUtils.dpToPx(this, 6), 0);
        actions.addView(next, nextParams);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(-2, -2);
        actionsParams.setMargins(0, PuzzleUtils.dpToPx(this, 10), 0, 0);
        panel.addView(actions, actionsParams);
        // When paging inside an open tutorial the panel is swapped in place, so the fade and scale
        // animation plays only when the overlay was hidden.
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.removeAllViews();
            overlay.addView(panel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        } else
            showOverlay(panel);
    }

    /**
     * Only the stores and the back callback are set up here; the menu itself is built in onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveStore = new SaveStore(this);
        settingsStore = new SaveStore((Context) this);
        // Without the manifest's opt-in, back is handled in onKeyDown instead.
        if (Build.VERSION.SDK_INT >= 33) {
            // API level 33 is the first with getOnBackInvokedDispatcher; the callback is created
            // with code 2.
            BackCallbacks.registerBackCallbackLegacy(getOnBackInvokedDispatcher(), new BackCallback(this, 2));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without the manifest's opt-in Android delivers Back here on every version; with it, only
        // to the callback registered in onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The null check covers a key event that arrives before onResume has built the menu.
            // An open panel is closed first, and only a second Back finishes the activity.
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                hideOverlay();
            } else {
                finish();
            }
            // Returning true consumes Back so super.onKeyDown does not also act on it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent keeps returning the intent that started the
        // activity.
        super.onNewIntent(intent);
    }

    /**
     * Rebuilding on every resume means coins, xp, bests and the resume card reflect whatever
     * changed while another screen was open. The tutorial takes precedence: while it is unfinished
     * no login reward panel opens on that resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        PuzzleUtils.hideSystemUi(this);
        buildMainMenu();
        if (!settingsStore.prefs.getBoolean("tutorial_done", false)) {
            showTutorialPage(0);
            return;
        }
        // A negative value skips the panel. Otherwise it counts the days already claimed and
        // indexes THRESHOLDS for the claim label, so it must be below the array's length.
        if (saveStore.getLoginDay(LocalDate.now()) >= 0) {
            LocalDate today = LocalDate.now();
            int claimedDays = saveStore.getLoginDay(today);
            LinearLayout panel = createPanel();
            LinearLayout header = PuzzleUtils.createRow(this);
            header.setGravity(Gravity.CENTER);
            header.addView(PuzzleUtils.createIcon(this, R.drawable.gift),
                    new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 44), PuzzleUtils.dpToPx(this, 44)));
            TextView loginTitle = PuzzleUtils.createText(this, getString(R.string.login_title), 22, 0xFF5A3A22, true);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.setMargins(PuzzleUtils.dpToPx(this, 8), 0, 0, 0);
            header.addView(loginTitle, titleParams);
            panel.addView(header, new LinearLayout.LayoutParams(-2, -2));
            LinearLayout days = PuzzleUtils.createRow(this);
            // Days before claimedDays show a green check, the day equal to it is highlighted as
            // today's reward, and later days show their amounts. With claimedDays 2, days 1 and 2
            // are checked, day 3 is highlighted, and days 4 to 7 show rewards. THRESHOLDS needs at
            // least seven entries.
            for (int day = 0; day < 7; day++) {
                LinearLayout card = PuzzleUtils.createColumn(this);
                card.setGravity(Gravity.CENTER_HORIZONTAL);
                boolean done = day < claimedDays;
                boolean todayReward = day == claimedDays;
                card.setBackground(new RaisedButtonDrawable(todayReward ? 0xFFFFE9A8 : done ? 0xFFE6F4DC : 0xFFFFFFFF,
                        todayReward ? 0xFFFFB300 : 0xFFE3C79C, PuzzleUtils.dpToPx(this, 10),
                        PuzzleUtils.dpToPx(this, todayReward ? 3 : 1.5f)));
                card.setPadding(PuzzleUtils.dpToPx(this, 6), PuzzleUtils.dpToPx(this, 6),
                        PuzzleUtils.dpToPx(this, 6), PuzzleUtils.dpToPx(this, 8));
                card.addView(PuzzleUtils.createText(this, getString(R.string.login_day, day + 1),
                        12, 0xFF8C6A4E, true));
                // The seventh day uses the gift icon; the others use the coin icon.
                card.addView(PuzzleUtils.createIcon(this, day == 6 ? R.drawable.gift : R.drawable.coin),
                        new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 30), PuzzleUtils.dpToPx(this, 30)));
                card.addView(PuzzleUtils.createText(this, done ? "\u2713" : String.valueOf(SaveStore.THRESHOLDS[day]),
                        13, done ? 0xFF3FAE4A : 0xFF5A3A22, true));
                LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 64), -2);
                dayParams.setMargins(PuzzleUtils.dpToPx(this, 3), PuzzleUtils.dpToPx(this, 10),
                        PuzzleUtils.dpToPx(this, 3), 0);
                days.addView(card, dayParams);
            }
            // Adds the day row to the panel with wrap-content width and height.
            ProgressHelper.addSizedView(-2, -2, panel, days);
            // The button shows today's reward amount and hands today's date to ActionClickListener
            // with code 3.
            TextView claim = PuzzleUtils.createButton(this, getString(R.string.login_claim, SaveStore.THRESHOLDS[claimedDays]),
                    PuzzleUtils.PRIMARY, 17, new ActionClickListener(this, today, 3));
            LinearLayout.LayoutParams claimParams = new LinearLayout.LayoutParams(-2, -2);
            claimParams.setMargins(0, PuzzleUtils.dpToPx(this, 14), 0, 0);
            panel.addView(claim, claimParams);
            showOverlay(panel);
            return;
        }
    }
}
