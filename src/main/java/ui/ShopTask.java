package ui;

import com.callevex.pandalink.ShopActivity;

/** 상점 테마 작업. mode 0=구매, 그 외=장착 */
public final class ShopTask implements Runnable {
    public final ShopActivity activity;
    public final int theme;
    public final int mode;

    public ShopTask(ShopActivity activity, int theme, int mode) {
        this.activity = activity;
        this.theme = theme;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) activity.refreshWithSound(activity.progress.buyTheme(theme));
        else activity.progress.saveEquipTheme(theme);
    }
}
