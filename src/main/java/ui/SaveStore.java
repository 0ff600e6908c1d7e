package ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/** 진행 저장 (SharedPreferences) */
public final class SaveStore {
    // 레벨(스테이지)별 기본 점수 — 레벨이 높을수록 더 큰 스코어
    public static int scoreForLevel(int level) {
        return 100 + (level - 1) * 50; // 레벨1 100, 레벨마다 50씩 증가
    }

    public static final int[] THRESHOLDS = {50, 80, 100, 150, 200, 250, 500};
    public final SharedPreferences prefs;
    /**
     * The Context and Activity constructors open different files, so the same key in each holds
     * separate values.
     */
    public SaveStore(Context context) { prefs = context.getSharedPreferences("panda_settings", Context.MODE_PRIVATE); }
    public SaveStore(Activity a) { prefs = a.getSharedPreferences("panda_progress", Activity.MODE_PRIVATE); }

    /** 보유한 장비만 장착 변경을 저장한다. */
    public void saveEquipment(Equipment e) {
        if (!isOwned(e)) return;
        prefs.edit().putString("eq_" + e.slot, e.id).apply();
    }

    /** 게임 테마 장착 저장 (보유/해금한 것만 적용). */
    public void saveEquipTheme(int t) {
        if (isThemeUnlocked(t)) prefs.edit().putInt("eq_theme", t).apply();
    }

    /** 게임 테마 장착 로드. */
    public int getEquipTheme() {
        int t = prefs.getInt("eq_theme", 0);
        // A stored theme that no longer counts as unlocked falls back to theme 0.
        return isThemeUnlocked(t) ? t : 0;
    }

    /** 장비 장착 로드 — 저장 값이 없으면 해당 종류의 기본 아이템. */
    public Equipment loadEquipment(int kind) {
        // The default is the kind's first catalog entry, so kind must be a valid catalog index.
        Equipment def = PuzzleUtils.catalog[kind][0];
        return PuzzleUtils.findItem(prefs.getString("eq_" + kind, def.id));
    }

    /** 가격이 있는 항목은 owned 세트로 보유 여부를 판정. */
    public boolean isOwned(Equipment e) {
        return e.price == 0 || prefs.getStringSet("owned", new HashSet<>()).contains(e.id);
    }

    public Set<String> getUpgrades() { return prefs.getStringSet("upgrades", new HashSet<>()); }

    public int getCoins() { return prefs.getInt("coins", 0); }

    /** 테마 구매: 미해금이고 코인이 충분하면 차감 후 해금. */
    public boolean buyTheme(int idx) {
        if (!isThemeUnlocked(idx)) {
            int c = getCoins();
            int[] prices = ThemeCatalog.THEME_THRESHOLDS;
            if (c >= prices[idx]) {
                // Coins and the unlock flag go into one edit and are applied together.
                prefs.edit().putInt("coins", getCoins() - prices[idx]).putBoolean("theme_" + idx, true).apply();
                return true;
            }
        }
        return false;
    }

    /** 처음으로 기록이 없는 레벨 (1-based, 모두 기록이 있으면 마지막 레벨). */
    public int findFirstUnlocked() {
        for (int lv = 1; lv <= LevelFactory.LEVEL_LIMIT; lv++)
            if (getLevelStat(lv) == 0) return lv; // 최초로 미클리어인 레벨
        return LevelFactory.LEVEL_LIMIT; // 전부 깼다면 마지막
    }

    public int getLevelStat(int lv) { return prefs.getInt("js_" + lv, 0); } // 0=기록 없음

    public int getRecord(int ruleKind, int diff) { return prefs.getInt("dx_" + ruleKind + "_" + diff, 0); }

    /** 해당 규칙에서 기록이 3 이상인 항목 수 */
    public int countMastered(int ruleKind) {
        // Only difficulty slots 0 to 35 are counted.
        int n = 0; for (int d = 0; d < 36; d++) if (getRecord(ruleKind, d) >= 3) n++;
        return n;
    }

    // === 진행 중 퍼즐 ===

    /** 이어하기 정보: {kindName, diffName, seedStr, encoded} 또는 null */
    public String[] readResume() {
        String s = prefs.getString("resume", null);
        if (s == null) return null;
        try {
            // With a limit of 4, any ';' in the encoded part stays inside parts[3]. Fewer than
            // four parts throws, and the entry is cleared.
            String[] parts = s.split(";", 4);
            // An empty difficulty is allowed unless the kind parses as 1. An unknown name throws,
            // and the entry is cleared.
            if (ProgressHelper.parseKind(parts[0]) == 1 || !parts[1].isEmpty()) Difficulty.valueOf(parts[1]);
            Integer.parseInt(parts[2]); // seedStr
            // If decode returns null, the entry is also cleared below.
            if (PuzzleState.decode(parts[3]) != null) return parts;
        } catch (RuntimeException ignored) { }
        prefs.edit().remove("resume").apply(); // 손상된 값 — 삭제
        return null;
    }

    /** 이어하기 결과: 같은 보드면 저장된 인코딩 문자열, 아니면 null */
    public String loadResume(int kindIndex, Difficulty diff, int seed) {
        String[] parts = readResume();
        if (parts == null) return null;
        return parts[0].equals(ProgressHelper.getKindName(kindIndex))
                && parts[1].equals(diff == null ? "" : diff.name())
                && parts[2].equals(String.valueOf(seed)) ? parts[3] : null;
    }

    // === 출석 보상 ===
    public int getLoginDay(LocalDate today) {
        long last = prefs.getLong("login_last", Long.MIN_VALUE), epoch = today.toEpochDay();
        if (last == epoch) return -1; // 오늘 이미 받음
        int day = prefs.getInt("login_day", -1);
        day = (last == epoch - 1) ? (day + 1) % 7 : 0; // 연속이면 다음 날(0~6 반복), 끊기면 0
        return day;
    }

    // === 일일 퍼즐 스트릭 ===
    public LocalDate getLastDailyDate() {
        long epoch = prefs.getLong("daily_last", Long.MIN_VALUE);
        return epoch == Long.MIN_VALUE ? null : LocalDate.ofEpochDay(epoch);
    }

    public int getStreak(LocalDate today) { // 조회용 — 부수효과 없음
        int s = prefs.getInt("streak", 0);
        LocalDate last = getLastDailyDate();
        // The streak counts only if the last daily was today or yesterday. Otherwise 0 is returned
        // and nothing is stored.
        return (last != null && !last.isBefore(today.minusDays(1))) ? s : 0;
    }

    // === 난이도별 최고 기록 ===
    public int getBest(Difficulty d) {
        return prefs.getInt("best_" + d.name(), 0);
    }

    public long getBestTime(Difficulty d) {
        return prefs.getLong("time_" + d.name(), 0);
    }

    public boolean isThemeUnlocked(int idx) {
        return idx == 0 || prefs.getBoolean("theme_" + idx, false)
                || getLevelStat(idx * 20) > 0; // 레벨 idx*20 기록이 있으면 해금
    }
}
