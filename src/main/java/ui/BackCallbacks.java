package ui;

import android.window.OnBackInvokedDispatcher;

/**
 * OnBackInvokedDispatcher exists from API 33, so callers must check the version before calling
 * these.
 */
public abstract class BackCallbacks {

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        // Purpose of the API: provide a way to intercept system navigation Back gesture/button navigation on Android 13 (API 33) and above
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /**
     * Registers exactly as registerBackCallback does, at default priority; the three methods
     * differ only in name.
     */
    public static void registerBackCallbackCompat(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerBackCallbackLegacy(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
