/*
 * Wraps another click listener so that each click first plays sound 20 through the SoundManager
 * for the stored context and then passes the same view on to the wrapped listener.
 */
package ui;

public final class ClickSoundListener implements android.view.View.OnClickListener {

    public final int mode;

    public final android.view.View.OnClickListener listener;

    public final android.content.Context context;

    public ClickSoundListener(android.content.Context context, android.view.View.OnClickListener listener, int mode) {
        super();
        this.mode = mode;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Both branches do the same work, so any mode value plays the sound before delegating; the
        // sound is requested before the wrapped listener runs.
        switch(this.mode) {
        case 0:
            ui.SoundManager.getInstance(this.context).play(20);
            this.listener.onClick(view);
            return;
        default:
            ui.SoundManager.getInstance(this.context).play(20);
            this.listener.onClick(view);
        }
    }

}
