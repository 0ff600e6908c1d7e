/*
 * Dispatches a click by action code and casts target to match: 0 finishes a CollectionActivity, 1
 * finishes a ShopActivity, 2 runs a Runnable, and any other code finishes a StatsActivity. A
 * target of the wrong type throws ClassCastException.
 */
package ui;

import android.app.Activity;
import android.view.View;

import com.callevex.pandalink.CollectionActivity;
import com.callevex.pandalink.ShopActivity;
import com.callevex.pandalink.StatsActivity;

public final class TargetClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public TargetClickListener(int type, Object target) {
        this.action = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                ((CollectionActivity) target).finish();
                return;
            case 1:
                ((ShopActivity) target).finish();
                return;
            case 2:
                ((Runnable) target).run();
                return;
            default:
                ((StatsActivity) target).finish();
        }
    }
}
