/*
 * Builds the settings screen entirely in code and wires each control to a listener that persists
 * or acts on the choice. onCreate lays out a themed root, a top bar and a scrolling card, then
 * fills that card in order: sound switch, volume slider, haptic and keep-on switches, path-speed
 * chips, three action buttons and a version line. Initial control states come from the SaveStore's
 * prefs, with built-in defaults when a key is absent. The AppUpdater created here is driven by the
 * lifecycle methods at the end, which must run against the same instance.
 */
package com.callevex.pandalink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import ui.ProgressHelper;
import ui.PuzzleUtils;
import ui.RaisedButtonDrawable;
import ui.SaveStore;
import ui.SeekBarListener;
import ui.SelectionClickListener;
import ui.SettingsClickListener;
import ui.SettingsToggleListener;
import ui.ThemeBackgroundDrawable;
import ui.AppUpdater;
import ui.VolumeConsumer;

import kr.mxs.pandalink.R;

public final class SettingsActivity extends Activity {
    /**
     * Settings store; its inner prefs object is read directly for each control's starting value.
     */
    public SaveStore prefs;
    /**
     * Updater whose pending install, connection, dialog and executor are resumed or torn down by
     * the lifecycle callbacks below.
     */
    public AppUpdater controller;
    /**
     * Card column that addSwitch appends to, so it must be assigned before the first addSwitch
     * call.
     */
    public LinearLayout optionsContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new SaveStore((Context) this);
        controller = new AppUpdater(this);

        FrameLayout root = new FrameLayout(this);
        root.setBackground(new ThemeBackgroundDrawable(PuzzleUtils.findItem("tb_lavender"), null, false));

        LinearLayout col = PuzzleUtils.createColumn(this);
        col.setPadding(PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10), PuzzleUtils.dpToPx(this, 14), PuzzleUtils.dpToPx(this, 10));

        LinearLayout topBar = PuzzleUtils.createRow(this);
        // Listener code 0 is the home action; codes 1 to 3 are used by the tutorial, update and
        // reset buttons further down.
        LinearLayout home = PuzzleUtils.createIconButton(this, R.drawable.home, null, PuzzleUtils.NEUTRAL, new SettingsClickListener(this, 0));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this, 48), PuzzleUtils.dpToPx(this, 48), topBar, home);
        TextView t = PuzzleUtils.createTitle(this, getString(R.string.menu_settings), 22f);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.setMargins(PuzzleUtils.dpToPx(this, 10), 0, 0, 0);
        topBar.addView(t, tlp);
        col.addView(topBar);

        ScrollView scroll = new ScrollView(this);
        optionsContainer = PuzzleUtils.createColumn(this);
        optionsContainer.setBackground(PuzzleUtils.createCardBackground(this));
        optionsContainer.setPadding(PuzzleUtils.dpToPx(this, 20), PuzzleUtils.dpToPx(this, 10), PuzzleUtils.dpToPx(this, 20), PuzzleUtils.dpToPx(this, 16));
        scroll.addView(optionsContainer);
        // Width is capped at 560dp while height 0 with weight 1 makes the scroll view take
        // whatever vertical space the top bar leaves.
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 560), 0, 1);
        slp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        col.addView(scroll, slp);

        col.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(col, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        setContentView(root);

        // The toggle listeners are told apart by codes 0, 1 and 2, matching sound, haptic and
        // keep-on.
        addSwitch(R.string.opt_sound, prefs.prefs.getBoolean("sound", true), new SettingsToggleListener(this, 0));
        // Defaults to 80 on a 0 to 100 scale when no volume has been saved, matching the slider's
        // maximum set below.
        int volume = prefs.prefs.getInt("volume", 80);
        // The consumer receives slider changes and carries the store so the new value can be
        // written back.
        VolumeConsumer volumeConsumer = new VolumeConsumer(1, prefs);
        LinearLayout volRow = PuzzleUtils.createRow(this);
        TextView volLabel = PuzzleUtils.createText(this, getString(R.string.opt_volume), 14, 0xFF8C6A4E, true);
        volRow.addView(volLabel, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT));
        SeekBar volSeek = new SeekBar(this);
        volSeek.setMax(100);
        volSeek.setProgress(volume);
        volSeek.setProgressTintList(android.content.res.ColorStateList.valueOf(0xFFF08A24));
        volSeek.setThumbTintList(android.content.res.ColorStateList.valueOf(0xFFF08A24));
        volSeek.setOnSeekBarChangeListener(new SeekBarListener(this, volumeConsumer));
        volRow.addView(volSeek, new LinearLayout.LayoutParams(0, PuzzleUtils.dpToPx(this, 40), 1));
        optionsContainer.addView(volRow);

        addSwitch(R.string.opt_haptic, prefs.prefs.getBoolean("haptic", true), new SettingsToggleListener(this, 1));
        addSwitch(R.string.opt_keep_on, prefs.prefs.getBoolean("keep_on", true), new SettingsToggleListener(this, 2));

        LinearLayout speedRow = PuzzleUtils.createRow(this);
        TextView speedLabel = PuzzleUtils.createText(this, getString(R.string.opt_path_speed), 14, 0xFF8C6A4E, true);
        speedRow.addView(speedLabel, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT));
        // A smaller factor is labelled fast: index 0 pairs 0.60 with the fast label and index 2
        // pairs 1.60 with slow.
        float[] speeds = {0.60f, 1.0f, 1.60f};
        int[] speedLabels = {R.string.opt_fast, R.string.opt_normal, R.string.opt_slow};
        // Each click listener gets this array before it is filled; since the array is shared by
        // reference, all three entries are set by the time any chip can be clicked.
        TextView[] chips = new TextView[3];
        for (int i = 0; i < 3; i++) {
            TextView chip = PuzzleUtils.createText(this, getString(speedLabels[i]), 14, 0xFF5A3A22, true);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 6), PuzzleUtils.dpToPx(this, 12), PuzzleUtils.dpToPx(this, 8));
            // Passes every speed and this chip's index so the listener can restyle the whole group
            // and store the chosen value.
            chip.setOnClickListener(new SelectionClickListener(this, speeds, i, chips, 2));
            chips[i] = chip;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(PuzzleUtils.dpToPx(this, 3), 0, PuzzleUtils.dpToPx(this, 3), 0);
            speedRow.addView(chip, lp);
        }
        // Highlights a chip only on exact float equality with the stored speed: a stored 1.0 (also
        // the default) marks the middle chip, while any value outside the three choices leaves
        // none highlighted.
        for (int i = 0; i < 3; i++) applyChipStyle(chips[i], speeds[i] == prefs.prefs.getFloat("path_speed", 1.0F));
        LinearLayout.LayoutParams srlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        srlp.setMargins(0, PuzzleUtils.dpToPx(this, 8), 0, 0);
        optionsContainer.addView(speedRow, srlp);

        LinearLayout buttons = PuzzleUtils.createRow(this);
        buttons.setGravity(Gravity.CENTER);
        TextView help = PuzzleUtils.createButton(this, getString(R.string.opt_tutorial), PuzzleUtils.SECONDARY, 14, new SettingsClickListener(this, 1));
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hlp.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        buttons.addView(help, hlp);
        TextView update = PuzzleUtils.createButton(this, getString(R.string.opt_update), PuzzleUtils.PRIMARY, 14, new SettingsClickListener(this, 2));
        LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ulp.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        buttons.addView(update, ulp);
        TextView reset = PuzzleUtils.createButton(this, getString(R.string.opt_reset), PuzzleUtils.DANGER, 14, new SettingsClickListener(this, 3));
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(PuzzleUtils.dpToPx(this, 4), 0, PuzzleUtils.dpToPx(this, 4), 0);
        buttons.addView(reset, rlp);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.setMargins(0, PuzzleUtils.dpToPx(this, 14), 0, 0);
        optionsContainer.addView(buttons, blp);

        TextView version = PuzzleUtils.createText(this, getString(R.string.opt_version, "1.1.0"), 12, 0xFF8C6A4E, false);
        version.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.setMargins(0, PuzzleUtils.dpToPx(this, 12), 0, 0);
        optionsContainer.addView(version, vlp);
    }

    /**
     * Adds a full-width 48dp switch row to optionsContainer, so it only works after onCreate has
     * created that container.
     */
    public final void addSwitch(int labelId, boolean value, CompoundButton.OnCheckedChangeListener listener) {
        Switch sw = new Switch(this);
        sw.setText(labelId);
        sw.setTextSize(16f);
        sw.setTextColor(0xFF5A3A22);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire the listener while the screen is built.
        sw.setChecked(value);
        sw.setThumbTintList(android.content.res.ColorStateList.valueOf(0xFFF08A24));
        sw.setTrackTintList(android.content.res.ColorStateList.valueOf(0xFFFFC266));
        sw.setOnCheckedChangeListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PuzzleUtils.dpToPx(this, 48));
        lp.setMargins(0, PuzzleUtils.dpToPx(this, 2), 0, 0);
        optionsContainer.addView(sw, lp);
    }

    /**
     * Replaces the chip's background rather than mutating it; selected chips get the warm fill,
     * amber edge and the larger 3dp last argument, others white with a 1.5dp value, both with a
     * 10dp corner argument.
     */
    public final void applyChipStyle(TextView chip, boolean selected) {
        chip.setBackground(new RaisedButtonDrawable(
                selected ? 0xFFFFE9A8 : 0xFFFFFFFF,
                selected ? 0xFFFFB300 : 0xFFE3C79C,
                PuzzleUtils.dpToPx(this, 10),
                PuzzleUtils.dpToPx(this, selected ? 3 : 1.5f)));
    }

    /**
     * Each time the screen returns, system bars are hidden again and the updater may continue an
     * install it had left pending.
     */
    @Override public final void onResume() { super.onResume(); PuzzleUtils.hideSystemUi(this); controller.resumePendingInstall(); }
    /**
     * Clears the updater's resumed flag so it can tell the screen is no longer in the foreground.
     */
    @Override public final void onPause() { super.onPause(); controller.resumed = false; }
    /**
     * Bumps the updater's request counter, drops its connection and dialog and stops its executor
     * before the activity itself is destroyed.
     */
    @Override public final void onDestroy() { controller.requestId++; controller.cancelConnection(); controller.dismissDialog(); controller.executor.shutdownNow(); super.onDestroy(); }
}
