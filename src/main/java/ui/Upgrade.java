/*
 * Fixed catalogue of shop upgrades, each with icon, name and description resources, a coin cost
 * and an optional prerequisite, so that second tiers point at their first tier. ownedCount checks
 * constants against a set of stored names.
 */
package ui;

import java.util.Set;

import kr.mxs.pandalink.R;

/** 상점의 강화: 이름(name())이 "upgrades" 세트에 저장되고, 선행 강화가 있으면 그것부터 사야 한다. */
public enum Upgrade {
    HINT_1(R.drawable.hint, R.string.up_hint_1, R.string.up_hint_desc, 300, null),
    HINT_2(R.drawable.hint, R.string.up_hint_2, R.string.up_hint_desc, 800, HINT_1),
    SHUFFLE_1(R.drawable.shuffle, R.string.up_shuffle_1, R.string.up_shuffle_desc, 400, null),
    UNDO_1(R.drawable.undo, R.string.up_undo_1, R.string.up_undo_desc, 300, null),
    UNDO_2(R.drawable.undo, R.string.up_undo_2, R.string.up_undo_desc, 800, UNDO_1),
    TIME_1(R.drawable.calendar, R.string.up_time_1, R.string.up_time_desc, 500, null),
    TIME_2(R.drawable.calendar, R.string.up_time_2, R.string.up_time_desc, 1200, TIME_1),
    COMBO_1(R.drawable.flame, R.string.up_combo_1, R.string.up_combo_desc, 600, null);

    public final int iconRes, nameRes, descRes, cost;
    /**
     * Null for first tiers; HINT_2, UNDO_2 and TIME_2 require their level-1 upgrade.
     */
    public final Upgrade requires;

    Upgrade(int iconRes, int nameRes, int descRes, int cost, Upgrade requires) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.descRes = descRes;
        this.cost = cost;
        this.requires = requires;
    }

    /** 주어진 강화 중 보유한 것의 수. */
    public static int ownedCount(Set<String> owned, Upgrade... upgrades) {
        int n = 0;
        // Matching is by name(), so renaming a constant stops stored entries from counting; a
        // constant passed twice counts twice, and passing no upgrades gives 0.
        for (Upgrade u : upgrades) if (owned.contains(u.name())) n++;
        return n;
    }
}
