/*
 * Thin wrappers: one lets window content lay out behind the system bars, the other makes hidden
 * bars reappear only briefly after a swipe.
 */
package ui;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {
    public static void disableFitsSystemWindows(Window win) {
        win.setDecorFitsSystemWindows(false);
    }

    public static void setSwipeBarsBehavior(android.view.WindowInsetsController cont) {
        cont.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
