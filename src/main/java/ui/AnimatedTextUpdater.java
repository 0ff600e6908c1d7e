/*
 * Shows each frame of an integer ValueAnimator in a TextView, formatted through the owning HUD's
 * number format.
 */
package ui;

import android.animation.ValueAnimator;
import android.widget.TextView;

public final class AnimatedTextUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final GameHud owner;
    public final TextView view;

    public AnimatedTextUpdater(GameHud owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        // The cast expects the animator to produce Integer values.
        view.setText(owner.numberFormat.format((int) a.getAnimatedValue()));
    }
}
