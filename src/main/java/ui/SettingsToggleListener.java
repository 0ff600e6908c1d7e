/*
 * Saves a switch's new state straight to shared preferences. The key depends on the option fixed
 * at construction: 0 is sound, 1 is haptic, and any other value is keep_on. apply writes in the
 * background, so the UI does not wait on disk.
 */
package ui;

import android.widget.CompoundButton;

import com.callevex.pandalink.SettingsActivity;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int option;
    public final SettingsActivity settings;
    public SettingsToggleListener(SettingsActivity activity, int option) {
        this.option = option;
        settings = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean on) {
        switch (option) {
            case 0:
                settings.prefs.prefs.edit().putBoolean("sound", on).apply();
                break;
            case 1:
                settings.prefs.prefs.edit().putBoolean("haptic", on).apply();
                break;
            default:
                settings.prefs.prefs.edit().putBoolean("keep_on", on).apply();
        }
    }
}
