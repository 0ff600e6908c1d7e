/*
 * Robolectric tests that drive the menu-side screens through their views the way a player would:
 * the main menu with its tutorial, login reward, tips and exit dialog, then the face collection,
 * the shop and the stats screen. Each test first seeds the "panda_progress" and "panda_settings"
 * preferences and then builds the activity, so the screen reads that state when it starts. It then
 * taps views found by their text through TestSupport and checks both the views and the stored
 * state. Screens pass work on only through those preferences and started intents, so a test often
 * builds a second activity to see what the first one did.
 */
package com.callevex.pandalink;

import static com.callevex.pandalink.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import kr.mxs.pandalink.R;
import ui.PuzzleUtils;
import ui.SaveStore;
import ui.ThemeCatalog;
import ui.Upgrade;

/**
 * The landscape qualifier gives every test the same screen, so layouts and the face grid's cell
 * size come out the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MenuScreensTest {
    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the sound singleton so an instance made under an earlier test's application is
        // not reused.
        ui.SoundManager.instance = null;
    }

    @Test
    public void launcherStartsTheMainMenuWithTheTutorialOverIt() {
        // Resolving the launcher intent checks that the manifest makes MainActivity the entry
        // point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View root = m.rootLayout;
        for (int label : new int[]{R.string.app_sub, R.string.mode_journey, R.string.mode_classic, R.string.mode_endless,
                R.string.mode_blitz, R.string.mode_daily, R.string.mode_weekly, R.string.menu_dex, R.string.menu_shop,
                R.string.menu_stats, R.string.menu_settings, R.string.menu_exit}) {
            assertNotNull(m.getString(label), find(root, m.getString(label)));
        }
        // The tutorial shows because nothing has marked it done yet; its title reads page 1 of 5.
        assertNotNull(find(m.overlay, m.getString(R.string.tutorial_title, 1, 5)));
    }

    @Test
    public void tutorialPagesLeadToTheFirstStageThenTheLoginReward() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Next and then Previous must bring back page 1, as checked below.
        click(m.overlay, m.getString(R.string.tutorial_next));
        click(m.overlay, m.getString(R.string.tutorial_prev));
        assertNotNull(find(m.overlay, m.getString(R.string.tutorial_title, 1, 5)));
        // Four more Next taps go from page 1 to the last page, page 5.
        for (int page = 1; page < 5; page++) click(m.overlay, m.getString(R.string.tutorial_next));
        assertNotNull(find(m.overlay, m.getString(R.string.tutorial_title, 5, 5)));
        // Go both records tutorial_done in the settings store and starts the game screen, whose
        // intent is read next.
        click(m.overlay, m.getString(R.string.tutorial_go));
        assertTrue(m.settingsStore.prefs.getBoolean("tutorial_done", false));
        Intent stage = shadowOf(m).getNextStartedActivity();
        assertEquals(1, stage.getIntExtra("stage", 0));
        assertEquals("JOURNEY", stage.getStringExtra("kind"));
        // Back on the menu, today's login reward waits.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reward shows because login_last was never set. Claiming adds 50 coins to an empty
        // balance and hides the overlay.
        click(again.overlay, again.getString(R.string.login_claim, 50));
        assertEquals(50, again.saveStore.getCoins());
        assertEquals(View.GONE, again.overlay.getVisibility());
    }

    @Test
    public void loginDaysRunOnAndStartAgainAfterAGap() {
        // The activity is only built, not set up, so no menu logic runs; it just gives SaveStore
        // an Activity to work from.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        SaveStore s = new SaveStore((android.app.Activity) m);
        LocalDate today = LocalDate.of(2026, 12, 15);
        // With no login_last stored, the run starts at day 0.
        assertEquals(0, s.getLoginDay(today));
        s.prefs.edit().putLong("login_last", today.minusDays(1).toEpochDay()).putInt("login_day", 2).commit();
        // A last login yesterday at day 2 carries the run on to day 3.
        assertEquals(3, s.getLoginDay(today));
        s.prefs.edit().putInt("login_day", 6).commit();
        // A login yesterday at day 6 does not go on to 7; the run starts over at 0, so it spans
        // days 0 to 6.
        assertEquals(0, s.getLoginDay(today));
        s.prefs.edit().putLong("login_last", today.toEpochDay()).commit();
        // A login already recorded for today gives -1, which is the value menuPassed relies on so
        // that no reward is offered.
        assertEquals(-1, s.getLoginDay(today));
        s.prefs.edit().putLong("login_last", today.minusDays(2).toEpochDay()).putInt("login_day", 4).commit();
        // A gap of two days resets a day-4 run to 0.
        assertEquals(0, s.getLoginDay(today));
    }

    @Test
    public void menuShowsProgressTipsAndAsksBeforeExit() {
        menuPassed(app);
        // The assertions below trace these values: 300 xp shows as level 3 with the bamboo title,
        // 1234 coins shows as 1,234 with a grouping separator, and the endless best shows as 4.
        app.getSharedPreferences("panda_progress", 0).edit().putInt("xp", 300).putInt("coins", 1234)
                .putInt("stars_total", 70).putInt("endless_best", 4).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(find(m.rootLayout, m.getString(R.string.top_level, 3, m.getString(R.string.title_bamboo))));
        assertNotNull(find(m.rootLayout, "1,234"));
        assertNotNull(find(m.rootLayout, m.getString(R.string.menu_endless_best, 4)));
        String[] tips = m.getResources().getStringArray(R.array.tips);
        TextView tip = (TextView) find(m.rootLayout, tips[0]);
        assertNotNull(tip);
        // Pinning tipIndex at 0 makes tips[1] the expected next tip, whatever index the menu was
        // holding before.
        m.tipIndex = 0;
        // The panda is taken to be the third child of the row that holds the tip text, and tapping
        // it moves to the next tip.
        View panda = ((ViewGroup) tip.getParent()).getChildAt(2);
        panda.performClick();
        assertEquals(tips[1], tip.getText().toString());
        click(m.rootLayout, m.getString(R.string.menu_exit));
        assertNotNull(find(m.overlay, m.getString(R.string.exit_title)));
        // No closes the exit dialog without finishing the activity.
        click(m.overlay, m.getString(R.string.exit_no));
        assertEquals(View.GONE, m.overlay.getVisibility());
        click(m.rootLayout, m.getString(R.string.menu_exit));
        // Back while the exit dialog is open also only closes it, and the activity keeps running.
        pressBack(m);
        assertEquals(View.GONE, m.overlay.getVisibility());
        assertFalse(m.isFinishing());
        click(m.rootLayout, m.getString(R.string.menu_exit));
        // Only Yes finishes the activity.
        click(m.overlay, m.getString(R.string.exit_yes));
        assertTrue(m.isFinishing());
    }

    @Test
    public void collectionNamesFacesAndBuysAndEquipsThemes() {
        menuPassed(app);
        // 700 coins pays for the 600-coin theme and leaves 100, too few for the 900-coin one. The
        // test relies on the dx_0_2 entry to make the third face of the first theme show as found.
        app.getSharedPreferences("panda_progress", 0).edit().putInt("coins", 700).putInt("dx_0_2", 3).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.rootLayout, m.getString(R.string.menu_dex));
        // The menu only starts an intent, so that intent is replayed here to build the collection
        // screen.
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Lets posted layout work run so faceView has a size before the cell size is worked out
        // from it.
        idle(100);
        // The header shows the first theme with 1 of 36 faces found, the one seeded above.
        assertNotNull(find(c.themeTitle, c.getString(R.string.dex_theme_head, c.getString(R.string.theme_fruit), 1, 36)));
        // Tap the third face of the first row.
        float cell = Math.min(c.faceView.getWidth() / 9f, c.faceView.getHeight() / 5.8f);
        // The grid is 9 cells wide and 5.8 cells tall, and the cell is whichever of the two fits.
        // x centres the grid and then adds 2.5 cells to reach the middle of column index 2, while
        // y is the middle of the top row; a 900 by 464 view gives cell = min(100, 80) = 80, x =
        // (900 − 720) / 2 + 200 = 290, and y = 40.
        float x = (c.faceView.getWidth() - cell * 9) / 2f + cell * 2.5f, y = cell * 0.5f;
        long now = SystemClock.uptimeMillis();
        // Only an UP event is sent, so the view must act on the release alone.
        c.faceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        String face = ThemeCatalog.listFaceNames(c, 0).get(2);
        // The hint must begin with the face's name from the cached fruit name map, followed by a
        // space.
        assertTrue(c.tapHint.getText().toString().startsWith(((java.util.Map) ThemeCatalog.NAME_CACHE.get("fruit")).get(face) + " "));
        c.faceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + cell, y, 0));
        // One cell to the right is the fourth face, which has no dx entry, so it reads ??? instead
        // of a name.
        assertTrue(c.tapHint.getText().toString().startsWith("???"));
        // Buy the second theme (600 coins), then equip it.
        c.selectTheme(1);
        click(c.actionLayout, c.getString(R.string.shop_buy, 600));
        // The purchase spends 600 of the 700 coins, leaving 100.
        assertTrue(c.state.isThemeUnlocked(1));
        assertEquals(100, c.state.getCoins());
        click(c.actionLayout, c.getString(R.string.dex_equip));
        assertEquals(1, c.state.getEquipTheme());
        // The third costs more than is left: its button is off.
        c.selectTheme(2);
        // The button is found by its price text, and with 100 coins left it must be disabled.
        assertFalse(find(c.actionLayout, c.getString(R.string.shop_buy, 900)).isEnabled());
        // The Shop shows the bought theme as unlocked and equipped.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // A count of 0 of 36 fits the bought theme, because the only face found is in the first
        // theme.
        assertNotNull(find(shop.itemList, shop.getString(R.string.dex_count, 0, 36)));
        assertNotNull(find(shop.itemList, shop.getString(R.string.shop_equipped)));
    }

    @Test
    public void shopBuysEquipsAndUpgradesInOrder() {
        menuPassed(app);
        // 1000 coins: the 600-coin path leaves 400, and the 300-coin hint upgrade then leaves 100.
        app.getSharedPreferences("panda_progress", 0).edit().putInt("coins", 1000).commit();
        ShopActivity s = Robolectric.buildActivity(ShopActivity.class).setup().get();
        click(s.tabBar, s.getString(R.string.cos_path));
        // Buying also puts the item into equipment slot 2, as the next check shows.
        click(s.itemList, s.getString(R.string.shop_buy, 600));
        assertTrue(s.progress.isOwned(PuzzleUtils.findItem("pt_rainbow")));
        assertEquals("pt_rainbow", s.progress.loadEquipment(2).id);
        assertEquals("400", s.coinLabel.getText().toString());
        // The 800-coin item stays disabled with only 400 left.
        assertFalse(find(s.itemList, s.getString(R.string.shop_buy, 800)).isEnabled());
        // The first Equip button found belongs to pt_gold, which is owned without being bought
        // here, and equipping it replaces pt_rainbow in slot 2.
        click(s.itemList, s.getString(R.string.shop_equip));
        assertEquals("pt_gold", s.progress.loadEquipment(2).id);
        // A purchase with too few coins changes nothing.
        new ui.PurchaseTask(s, PuzzleUtils.findItem("pt_heart"), 0).run();
        // The task is run directly rather than through a button, and neither ownership nor the 400
        // coins change.
        assertFalse(s.progress.isOwned(PuzzleUtils.findItem("pt_heart")));
        assertEquals(400, s.progress.getCoins());

        click(s.tabBar, s.getString(R.string.shop_tab_upgrade));
        // An upgrade that needs the hint upgrade first shows a disabled label naming it until
        // HINT_1 is owned.
        assertFalse(find(s.itemList, s.getString(R.string.shop_requires, s.getString(R.string.up_hint_1))).isEnabled());
        // Buys the 300-coin upgrade, which is stored under the key HINT_1.
        click(s.itemList, s.getString(R.string.shop_buy, 300));
        assertTrue(s.progress.getUpgrades().contains("HINT_1"));
        assertEquals(100, s.progress.getCoins());
        // With 100 coins left, running this task directly leaves UNDO_2 unowned.
        new ui.ActionRunnable(s, Upgrade.UNDO_2, 6).run();
        assertFalse(s.progress.getUpgrades().contains("UNDO_2"));

        // The game counts what was bought: one more hint than the level gives.
        GameActivity g = Robolectric.buildActivity(GameActivity.class, GameActivity.createIntent(app, 1)
                .putExtra("difficulty", "BEGINNER")).setup().get();
        // The beginner hint count plus the one hint from HINT_1, with boughtHints counting that
        // bought hint separately.
        assertEquals(ui.Difficulty.BEGINNER.hints + 1, g.state.hintsLeft);
        assertEquals(1, g.state.boughtHints);
    }

    @Test
    public void statsShowRecordsAchievementsAndTitles() {
        menuPassed(app);
        // The MASTER counts feed the records row, while one earned achievement and 200 stars feed
        // the other two tabs.
        app.getSharedPreferences("panda_progress", 0).edit().putInt("plays_MASTER", 4).putInt("wins_MASTER", 2)
                .putStringSet("achievements", new java.util.HashSet<>(java.util.Arrays.asList("FIRST_WIN"))).putInt("stars_total", 200).commit();
        StatsActivity s = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // The row is the label's parent, with plays in column 1 and wins in column 2.
        ViewGroup master = (ViewGroup) find(s.content, s.getString(R.string.diff_master)).getParent();
        assertEquals("4", ((TextView) master.getChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) master.getChildAt(2)).getText().toString());
        click(s.tabBar, s.getString(R.string.stats_tab_achievements));
        // The total is the number of ui.Connection constants, so it follows that enum.
        assertNotNull(find(s.content, s.getString(R.string.stats_ach_count, 1, ui.Connection.values().length)));
        // An earned achievement's medal and title stand out from an unearned one's.
        TextView earned = (TextView) find(s.content, s.getString(R.string.ach_first_win));
        // The medal is the first child of the achievement row, two levels above each title text.
        TextView unearned = (TextView) find(s.content, s.getString(R.string.ach_win_beginner));
        assertNotEquals(earned.getCurrentTextColor(), unearned.getCurrentTextColor());
        assertTrue(((ViewGroup) earned.getParent().getParent()).getChildAt(0).getAlpha()
                > ((ViewGroup) unearned.getParent().getParent()).getChildAt(0).getAlpha());
        click(s.tabBar, s.getString(R.string.stats_tab_titles));
        // 200 stars gives the valley title, which is shown together with the star total.
        assertNotNull(find(s.content, s.getString(R.string.stats_title_now, s.getString(R.string.title_valley), 200)));
    }
}
