/*
 * Runnable that slides a view in from 20dp to the right while fading it to full opacity over 200
 * ms, optionally playing sound 15.
 */
package ui;

import android.view.View;

public final class SlideInTask implements Runnable {

    public final View view;
    public final GameHud holder;
    public final boolean playSound;

    public SlideInTask(GameHud holder, View view, boolean playSound) {
        this.holder = holder;
        this.view = view;
        this.playSound = playSound;
    }

    @Override
    public final void run() {
        view.setTranslationX(PuzzleUtils.dpToPx(holder.activity, 20f));
        // Fades from the view's current alpha.
        view.animate().alpha(1f).translationX(0).setDuration(200).start();
        if (playSound)
            holder.helper.play(15);
    }
}
