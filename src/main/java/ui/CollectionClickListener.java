/*
 * Routes a click on a collection entry to the activity by action code: 0 plays sound 20 and
 * selects the theme at index, and 1 saves the theme as equipped and then selects it. Any other
 * code tries to buy the theme and rebuilds the layout if the purchase succeeds.
 */
package ui;

import android.view.View;

import com.callevex.pandalink.CollectionActivity;

public final class CollectionClickListener implements View.OnClickListener {
    public final int action;
    public final CollectionActivity activity;
    public final int index;

    public CollectionClickListener(CollectionActivity activity, int index, int type) {
        this.action = type;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                SoundManager.getInstance(activity).play(20);
                activity.selectTheme(index);
                return;
            case 1:
                activity.state.saveEquipTheme(index);
                activity.selectTheme(index);
                return;
            default:
                if (activity.state.buyTheme(index)) {
                    SoundManager.getInstance(activity).play(19);
                    activity.buildLayout();
                    return;
                }
                // Reached only when buyTheme returns false, so the layout is left unchanged and a
                // different sound plays.
                SoundManager.getInstance(activity).play(3);
        }
    }
}
