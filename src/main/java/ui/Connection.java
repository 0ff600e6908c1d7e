package ui;

import kr.mxs.pandalink.R;

/** 업적: 이름, 설명, 코인 보상. 이름(name())이 "achievements" 세트에 저장된다. */
public enum Connection {
    FIRST_WIN(R.string.ach_first_win, R.string.ach_first_win_desc, 50),
    WIN_BEGINNER(R.string.ach_win_beginner, R.string.ach_win_beginner_desc, 50),
    WIN_INTERMEDIATE(R.string.ach_win_intermediate, R.string.ach_win_intermediate_desc, 100),
    WIN_ADVANCED(R.string.ach_win_advanced, R.string.ach_win_advanced_desc, 150),
    WIN_MASTER(R.string.ach_win_master, R.string.ach_win_master_desc, 300),
    NO_HELP(R.string.ach_no_help, R.string.ach_no_help_desc, 100),
    COMBO_5(R.string.ach_combo_5, R.string.ach_combo_5_desc, 50),
    COMBO_10(R.string.ach_combo_10, R.string.ach_combo_10_desc, 150),
    COMBO_20(R.string.ach_combo_20, R.string.ach_combo_20_desc, 400),
    SWIFT(R.string.ach_swift, R.string.ach_swift_desc, 150),
    CLUTCH(R.string.ach_clutch, R.string.ach_clutch_desc, 150),
    LONG_50(R.string.ach_long_50, R.string.ach_long_50_desc, 200),
    FEVER_20(R.string.ach_fever_20, R.string.ach_fever_20_desc, 200),
    ALL_GRAVITY(R.string.ach_all_gravity, R.string.ach_all_gravity_desc, 300),
    CHAIN_100(R.string.ach_chain_100, R.string.ach_chain_100_desc, 200),
    FOG_100(R.string.ach_fog_100, R.string.ach_fog_100_desc, 200),
    GOLD_20(R.string.ach_gold_20, R.string.ach_gold_20_desc, 150),
    JOURNEY_20(R.string.ach_journey_20, R.string.ach_journey_20_desc, 200),
    JOURNEY_80(R.string.ach_journey_80, R.string.ach_journey_80_desc, 500),
    JOURNEY_ALL(R.string.ach_journey_all, R.string.ach_journey_all_desc, 1500),
    STARS_100(R.string.ach_stars_100, R.string.ach_stars_100_desc, 300),
    STARS_300(R.string.ach_stars_300, R.string.ach_stars_300_desc, 800),
    ENDLESS_5(R.string.ach_endless_5, R.string.ach_endless_5_desc, 100),
    ENDLESS_10(R.string.ach_endless_10, R.string.ach_endless_10_desc, 250),
    ENDLESS_20(R.string.ach_endless_20, R.string.ach_endless_20_desc, 500),
    BLITZ_10K(R.string.ach_blitz_10k, R.string.ach_blitz_10k_desc, 150),
    BLITZ_30K(R.string.ach_blitz_30k, R.string.ach_blitz_30k_desc, 400),
    DAILY_FIRST(R.string.ach_daily_first, R.string.ach_daily_first_desc, 50),
    STREAK_7(R.string.ach_streak_7, R.string.ach_streak_7_desc, 300),
    STREAK_30(R.string.ach_streak_30, R.string.ach_streak_30_desc, 1000),
    WEEKLY_PERFECT(R.string.ach_weekly_perfect, R.string.ach_weekly_perfect_desc, 500),
    MATCH_1000(R.string.ach_match_1000, R.string.ach_match_1000_desc, 300),
    MATCH_10000(R.string.ach_match_10000, R.string.ach_match_10000_desc, 1000),
    DEX_100(R.string.ach_dex_100, R.string.ach_dex_100_desc, 500),
    DEX_ALL(R.string.ach_dex_all, R.string.ach_dex_all_desc, 2000),
    THEMES_ALL(R.string.ach_themes_all, R.string.ach_themes_all_desc, 1000);

    public final int titleRes, descRes, reward;

    Connection(int titleRes, int descRes, int reward) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.reward = reward;
    }
}
