/*
 * Buys or equips one shop item for the shop activity. Mode 0 charges coins and records ownership,
 * and any other mode only saves the item as equipped.
 */
package ui;

import android.content.SharedPreferences;

import com.callevex.pandalink.ShopActivity;

import java.util.HashSet;
import java.util.Set;

// 구매/장착 작업. mode: 0=구매, 그 외=장착
public final class PurchaseTask implements Runnable {

    public final int mode;
    public final ShopActivity activity;
    public final Equipment item;

    public PurchaseTask(ShopActivity s, Equipment e, int mode) {
        this.mode = mode;
        activity = s;
        item = e;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // 구매 — 미보유이고 코인이 충분하면 코인을 차감하고 소유 목록에 추가
                ShopActivity a = activity;
                SaveStore prog = a.progress;
                SharedPreferences prefs = prog.prefs;
                Equipment item = this.item;
                int price = item.price;
                // A purchase needs the item to be unowned and enough coins; for example, 500 coins
                // and a price of 300 leave 200.
                boolean ok = !prog.isOwned(item) && prog.getCoins() >= price;
                if (ok) {
                    // The stored set is copied because a set returned by getStringSet must not be
                    // modified. Coins and ownership are then written in one edit.
                    Set<String> set = new HashSet<>(prefs.getStringSet("owned", new HashSet<>()));
                    set.add(item.id);
                    prefs.edit().putInt("coins", prog.getCoins() - price)
                            .putStringSet("owned", set).apply();
                }
                if (ok) a.progress.saveEquipment(item);
                // Called on failure too, with ok false, so the shop refreshes either way.
                a.refreshWithSound(ok);
                break;
            }
            default: {
                // 장착 — 저장소에 기록
                Equipment i = item;
                activity.progress.saveEquipment(i);
                break;
            }
        }
    }
}
