/*
 * A single click listener class that serves two handlers picked by mode, casting its Object fields
 * to whatever that mode expects. Mode 0 stores a chosen Difficulty in a one-element array and
 * highlights the label at that Difficulty's ordinal. Any other mode advances the activity's tip
 * counter, shows the next tip, switches the panda image and plays a sound.
 */
package ui;

import com.callevex.pandalink.MainActivity;

import java.io.Serializable;

import kr.mxs.pandalink.R;

public final class DifficultyTipClickListener implements android.view.View.OnClickListener {

    public final int mode;

    public final MainActivity activity;

    public final Object payload;

    public final Serializable extra;

    public final Object views;

    public DifficultyTipClickListener(MainActivity activity, Object payload, Serializable extra, Object views, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
        this.views = views;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(this.mode) {
        case 0:
            MainActivity host = this.activity;
            Difficulty[] selected = (Difficulty[])this.payload;
            Difficulty choice = (Difficulty)this.extra;
            android.widget.TextView[] labels = (android.widget.TextView[])this.views;

            // The one-element array lets the code that created this listener read the chosen
            // difficulty after the click.
            selected[0] = choice;
            int i;
            for(i = 0; i < labels.length; ++i) {
                // Labels must be ordered like the Difficulty constants, since label i is
                // highlighted only when i equals the choice's ordinal.
                host.setHighlight(labels[i], i == choice.ordinal());
            }

            return;
        default:
            android.widget.TextView tipView = (android.widget.TextView)this.payload;
            String[] tips = (String[])this.extra;
            android.widget.ImageView panda = (android.widget.ImageView)this.views;
            ++this.activity.tipIndex;
            // tipIndex keeps increasing and the modulo wraps it, e.g. with 3 tips and tipIndex 4,
            // tips[1] is shown.
            tipView.setText(tips[this.activity.tipIndex % tips.length]);
            panda.setImageResource(R.drawable.panda_happy);
            // The panda change is followed by a UiAction of kind 2 posted to the same image view
            // 900 ms later.
            panda.postDelayed(new UiAction(2, panda), 900L);
            ui.SoundManager.getInstance(this.activity).play(1);
        }
    }

}
