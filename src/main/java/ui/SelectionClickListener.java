/*
 * A single click listener with three behaviours picked by mode, each casting activity, target and
 * views to its own types. Mode 0 stores the index and highlights a row of text labels, and mode 1
 * stores it and highlights icons; both require a MainActivity and an int[] holder. Any other mode
 * requires a SettingsActivity and a float[] of speeds, saves the chosen speed to preferences and
 * restyles three chips.
 */
package ui;

import android.app.Activity;
import android.view.View;

import com.callevex.pandalink.MainActivity;
import com.callevex.pandalink.SettingsActivity;

public final class SelectionClickListener implements android.view.View.OnClickListener {

    public final int mode;

    public final Activity activity;

    public final Object target;

    public final int index;

    public final View[] views;

    public SelectionClickListener(Activity activity, Object target, int index, View[] views, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.index = index;
        this.views = views;
    }

    @Override
    public final void onClick(android.view.View view) {
        Object host;
        switch(this.mode) {
        case 0:
            host = this.activity;
            int[] selected = (int[])this.target;
            android.widget.TextView[] labels = (android.widget.TextView[])this.views;

            // Label i is lit when it equals index + 1, so the stored index is one behind the label
            // position, e.g. index 2 highlights labels[3].
            selected[0] = this.index;
            int i;
            for(i = 0; i < labels.length; ++i) {
                ((MainActivity)host).setHighlight(labels[i], i == this.index + 1);
            }

            return;
        case 1:
            host = this.activity;
            int[] selectedIcon = (int[])this.target;
            android.widget.ImageView[] icons = (android.widget.ImageView[])this.views;

            selectedIcon[0] = this.index;
            int j;
            for(j = 0; j < icons.length; ++j) {
                android.widget.ImageView icon = icons[j];
                // Null entries in the icon array are skipped, so gaps in the icon row do not break
                // the loop.
                if(icon != null) {
                    ((MainActivity)host).setHighlight(icon, j == this.index);
                }
            }

            return;
        default:
            host = this.activity;
            float[] speeds = (float[])this.target;
            android.widget.TextView[] chips = (android.widget.TextView[])this.views;
            ((SettingsActivity)host).prefs.prefs.edit().putFloat("path_speed", speeds[this.index]).apply();
            int k;
            // Exactly three chips are restyled, so chips must hold at least three views.
            for(k = 0; k < 3; ++k) {
                ((SettingsActivity)host).applyChipStyle(chips[k], k == this.index);
            }
        }
    }

}
