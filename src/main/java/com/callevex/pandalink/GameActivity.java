/*
 * Runs one play session of a tile-pairing board and everything around it. onCreate either decodes
 * a saved run or builds a fresh level for the requested kind, applies purchased upgrades, and
 * stacks the HUD column, board, tool column, warning flash, toast text and a modal overlay. Each
 * tap reaches onTileSelected, which changes the shared PuzzleState (selection, combo, score,
 * fever, specials, reshuffle or win) and then drives sound, particles and delayed follow-up tasks
 * on the main-thread handler. The clock runs only while the phase is 1: pauseTicking and
 * resumeTicking add and remove tickTask, and every overlay pauses it. When a run ends,
 * buildResultStats writes lifetime stats and rewards to preferences once, and showResult animates
 * the summary. onPause serialises an unfinished run into the "resume" preference.
 */
package com.callevex.pandalink;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.DirectionMode;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import ui.SavedSnapshot;
import ui.GameHud;
import ui.Connection;
import ui.PuzzleState;
import ui.BackCallbacks;
import ui.ActionRunnable;
import ui.BackCallback;
import ui.GameClickListener;
import ui.ResumeClickListener;
import ui.UiAction;
import ui.GameAction;
import ui.ActionClickListener;
import ui.VolumeConsumer;
import ui.SoundManager;
import ui.GameLoopTask;
import ui.Board;
import ui.TileGrid;
import ui.ThemeBackgroundDrawable;
import ui.LevelFactory;
import ui.ThemeCatalog;
import ui.GameListener;
import ui.Tile;
import ui.GameArtRenderer;
import ui.BoardView;
import ui.ProgressRingView;
import ui.ProgressHelper;
import ui.Equipment;
import ui.RaisedButtonDrawable;
import ui.PuzzleUtils;
import ui.Difficulty;
import ui.ItemData;
import ui.GameState;
import ui.SaveStore;
import ui.AnimatedTextUpdater;
import ui.ParticleRenderer;
import ui.SlideInTask;
import ui.Upgrade;

import kr.mxs.pandalink.R;

/**
 * The game screen. Restores a saved run when resuming, otherwise builds a new
 * level for the requested kind.
 */
public final class GameActivity extends Activity implements GameListener {

    public static final int NONE;

    /**
     * Uptime baseline taken each time resumeTicking starts the clock, so the tick task can measure
     * elapsed time from a fresh origin after every pause.
     */
    public long uptimeStart;
    /**
     * True while tickTask is scheduled; resumeTicking checks it so a second resume never queues a
     * second tick loop.
     */
    public boolean ticking;
    /**
     * Set as the first step of buildResultStats. After that, Back leaves the screen, the pause
     * panel is refused and onPause stops saving a resumable snapshot.
     */
    public boolean resultRecorded;
    /**
     * Mirrors the activity's foreground state: set in onResume, cleared in onPause.
     */
    public boolean resumed;
    public int extra;
    /**
     * Mode code decoded from the "kind" extra. It selects level generation in onCreate, HUD text,
     * result rules and the buttons on the result panel.
     */
    public int kind;

    /**
     * Progress store that buildResultStats, onPause and level setup read and write; settingsStore
     * is built the same way but is read only for options such as haptics, volume and
     * keep-screen-on.
     */
    public SaveStore saveStore;
    public SaveStore settingsStore;
    public SoundManager sound;
    /**
     * Null unless the intent carries a "difficulty" extra. The default branch of onCreate and the
     * kind 1 stats in buildResultStats dereference it.
     */
    public Difficulty difficulty;
    /**
     * Journey stage number from the intent, 0 when absent. It also keys the resume snapshot and
     * seeds journey boards.
     */
    public int stage;
    /**
     * The single live run. Taps, the tick task, the HUD and the save code all read and mutate this
     * one object, and navigate creates a new activity rather than resetting it.
     */
    public PuzzleState state;
    public BoardView boardView;
    public ProgressRingView ring;
    public TextView titleText;
    public TextView scoreText;
    public TextView comboText;
    public TextView pairsText;
    public TextView gravityText;
    public TextView messageText;
    public TextView hintCountText;
    public TextView shuffleCountText;
    public TextView undoCountText;
    public ImageView pandaView;
    public FrameLayout hintButton;
    public FrameLayout shuffleButton;
    public FrameLayout undoButton;
    public View flashView;
    /**
     * Full-screen dimmed container that shows intro, pause and result panels. Being clickable, it
     * keeps taps away from the board while visible.
     */
    public FrameLayout overlay;
    /** 힌트를 한 번 쓰면 켜져, 무한·블리츠의 다음 판에서도 힌트를 이어 보여 준다. */
    public boolean hintEnabled;
    /** 이것이 보이는 동안(패널이 보드를 가린 동안)에는 힌트를 새로 띄우지 않는다. */
    public View hintView;
    /** 자동 탭(GameLoopTask 1)이 따라가는 풀이 순서의 짝 번호. */
    public int autoTapIndex;

    /**
     * Main-thread handler for every delayed effect and the clock; onDestroy clears all of its
     * callbacks at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Locale-aware integer formatter used for the HUD score, so large scores get grouping
     * separators.
     */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    public final Random random = new Random();
    /**
     * Clock task: resumeTicking posts it 100 ms ahead and pauseTicking removes it.
     */
    public final GameLoopTask tickTask = new GameLoopTask(this, 0);
    /**
     * Panda reset task; showPanda reposts it so only the most recent expression's hold time
     * applies.
     */
    public final GameAction idleTask = new GameAction(this, 6);

    static {
        NONE = 0;
    }

    public GameActivity() {
        new GameLoopTask(this, 1);
    }

    /**
     * Maps a theme index to its journey banner. Only indices 0 to 7 exist in the table; any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    public static int bannerRes(int theme) {
        return (new int[] { R.drawable.banner_fruit, R.drawable.banner_veggie, R.drawable.banner_sea,
                R.drawable.banner_flower, R.drawable.banner_sweets, R.drawable.banner_animal,
                R.drawable.banner_treasure, R.drawable.banner_space })[theme];
    }

    /**
     * Stores the kind as its name string; onCreate turns it back into a code with
     * ProgressHelper.parseKind.
     */
    public static Intent createIntent(Context context, int kind) {
        return new Intent(context, GameActivity.class).putExtra("kind", ProgressHelper.getKindName(kind));
    }

    /** Opens the game, confirming first if a saved run would be lost. */
    public static void startWithResumeCheck(Activity activity, Intent target) {
        // SINGLE_TOP is set on the caller's intent before either path, so a game already on top of
        // the stack receives the intent instead of being stacked twice.
        target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SaveStore store = new SaveStore(activity);
        // Without a saved run nothing can be lost, so the game starts immediately. Otherwise the
        // dialog's negative button only dismisses it, and the positive button hands the store,
        // caller and intent to ResumeClickListener.
        if (store.readResume() == null) {
            activity.startActivity(target);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.resume_lose_title)
                .setMessage(R.string.resume_lose_msg)
                .setPositiveButton(R.string.resume_lose_yes, new ResumeClickListener(store, activity, target))
                .setNegativeButton(R.string.resume_lose_no, null)
                .show();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target and drops every
     * activity above it; finish then removes this screen even if it was not in that cleared range.
     */
    public final void openScreen(Class<?> target) {
        startActivity(new Intent(this, target).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * Removing the views as well as hiding them means the next panel starts from an empty overlay.
     * The clock restarts only if the run is paused or playing, because resumeTicking ignores other
     * phases.
     */
    public final void hideOverlay() {
        overlay.setVisibility(View.GONE);
        overlay.removeAllViews();
        resumeTicking();
        updateHud();
    }

    /** Picks the unlocked theme at {@code index}, wrapping around the unlocked ones. */
    public final int pickUnlockedKind(int index) {
        // Builds the unlocked theme indices in catalogue order, then picks one by a 1-based index
        // that wraps. With unlocked themes {0, 2, 5}, index 1 gives 0, index 3 gives 5 and index 4
        // wraps to (4-1)%3 = 0, giving theme 0. The method needs at least one unlocked theme and
        // an index of 1 or more.
        int[] pool = new int[ThemeCatalog.THEME_KEYS.length];
        int n = 0;
        for (int k = 0; k < ThemeCatalog.THEME_KEYS.length; k++) {
            if (saveStore.isThemeUnlocked(k)) pool[n++] = k;
        }
        return pool[(index - 1) % n];
    }

    /** Shows {@code image} on the panda, then runs the idle task after {@code holdMillis}. */
    public final void showPanda(int image, long holdMillis) {
        pandaView.setImageResource(image);
        // Cancelling first lets a rapid second call restart the pop from 1.1 instead of continuing
        // a half-finished shrink.
        pandaView.animate().cancel();
        pandaView.setScaleX(1.1f);
        pandaView.setScaleY(1.1f);
        pandaView.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        // Removing the pending idle task before reposting it makes the panda return to idle
        // holdMillis after the latest call, not after an earlier, shorter one.
        handler.removeCallbacks(idleTask);
        handler.postDelayed(idleTask, holdMillis);
    }

    /**
     * Back has three outcomes while a panel is up: after a recorded result it leaves the screen;
     * with phase 4 and no result yet it records and shows the result; otherwise it closes the
     * panel and resumes play. With no panel, Back opens the pause panel.
     */
    public final void handleBack() {
        if (overlay.getVisibility() == View.VISIBLE) {
            boolean finished = resultRecorded;
            if (finished) {
                // Back on the result panel returns to its parent screen.
                navigate(kind == 2 ? 3 : 0);
                return;
            }
            if (state.phase == 4) {
                if (finished) return;
                showResult(buildResultStats());
                return;
            }
            hideOverlay();
            return;
        }
        createPause();
    }

    /**
     * Action codes: 1 restarts the same intent, 2 opens the next journey stage, 3 opens the
     * journey map, anything else goes home. The isFinishing guard stops a second tap during the
     * transition from launching a second screen.
     */
    public final void navigate(int action) {
        if (isFinishing()) return;
        switch (action) {
            case 1: {
                // The retry copies the current intent without the "resume" extra so that onCreate
                // builds a fresh board. Dropping SINGLE_TOP makes Android create a new instance
                // instead of delivering the intent to this finishing one. Gravity and timed extras
                // written during a restore carry over, so a retry keeps those settings.
                Intent retry = new Intent(getIntent());
                retry.removeExtra("resume");
                retry.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(retry);
                finish();
                break;
            }
            case 2:
                // Builds a new kind 2 intent, so only the stage travels to the next screen; other
                // extras of the current intent do not.
                startActivity(createIntent(this, 2).putExtra("stage", stage + 1));
                finish();
                break;
            case 3:
                openScreen(JourneyActivity.class);
                break;
            default:
                openScreen(MainActivity.class);
                break;
        }
    }

    /**
     * Classifies each tap into a result code (1 select, 2 deselect, 3 match, 4 same type without a
     * path, 5 different type, 6 tile not selectable, 7 not playing or tile already removed),
     * updates the state for it, then plays the matching feedback. Every match path ends in
     * showPath and updateHud.
     */
    public final void onTileSelected(Tile tile) {
        PuzzleState state = this.state;
        // The earlier selection is kept before the tap state is reset, so the mismatch flash can
        // still highlight both tiles.
        Tile previous = state.selection;
        state.resetTapState();
        int result;
        if (state.phase == 1 && !tile.removed) {
            if (!tile.isSelectable()) {
                result = 6;
            } else {
                Tile selected = state.selection;
                if (tile == selected) {
                    state.selection = null;
                    result = 2;
                } else if (selected == null) {
                    state.selection = tile;
                    result = 1;
                } else if (selected.type == tile.type) {
                    // The pair must share a type and findPath must return a connecting route. The
                    // route is a flat array of x,y corner points that is later measured and drawn.
                    int[] path = PuzzleUtils.findPath(state.grid, selected, tile, false);
                    if (path != null) {
                        Tile first = state.selection;
                        ArrayList<SavedSnapshot> undoStack = state.undoStack;
                        // The snapshot is taken before anything changes so that undo restores the
                        // board as it was before this match. Once the stack passes 30 entries the
                        // oldest is dropped, keeping at most 30 undo steps.
                        undoStack.add(new SavedSnapshot(state));
                        if (undoStack.size() > 30) {
                            undoStack.remove(0);
                        }
                        state.matchedFirst = first;
                        state.matchedSecond = tile;
                        state.matchPath = path;
                        // Only one special fires per match: the first tile's code wins, and the
                        // second tile's code is used only when the first has none.
                        int special = first.special;
                        if (special == 0) {
                            special = tile.special;
                        }
                        // The board signature and fog count are sampled before removal so the
                        // effects of removePair, including gravity shifts, can be measured as
                        // differences afterwards.
                        int[] signatureBefore = state.boardSignature();
                        int fogBefore = state.fogCount();
                        int cleared = state.grid.removePair(first, tile, state.level.gravity).size();
                        // Fog cleared is the drop in fog count; the rest of the removed list
                        // counts as chain clears. For example, 5 removed entries with the fog
                        // count falling from 7 to 5 give fogCleared 2 and chainCleared 3.
                        int fogCleared = fogBefore - state.fogCount();
                        state.fogCleared = fogCleared;
                        int chainCleared = state.chainCleared = cleared - fogCleared;
                        state.totalFogCleared += fogCleared;
                        state.totalChains += chainCleared;
                        state.signatureChanged = !Arrays.equals(signatureBefore, state.boardSignature());
                        state.selection = null;
                        state.matchCount++;
                        state.typeMatches[first.type]++;
                        int combo;
                        // moves doubles as the combo counter. A match within comboWindowMillis of the
                        // previous one extends it; otherwise it restarts at 1. COMBO_1 upgrades
                        // widen this window by 1 s each.
                        if (state.comboTimer <= state.comboWindowMillis) {
                            combo = state.moves + 1;
                        } else {
                            combo = 1;
                        }
                        state.moves = combo;
                        state.maxCombo = Math.max(state.maxCombo, combo);
                        state.comboTimer = 0L;
                        // Points are 100 × scoreFactor, raised by 20 % per combo step beyond the
                        // first and capped at ×3 from combo 11 on. For example, scoreFactor 1.2 at
                        // combo 4 gives 120 × 1.6 = 192; a long path makes it 288, and fever
                        // doubles that to 576.
                        float base = state.level.scoreFactor * 100.0F;
                        float points = (Math.min(state.moves - 1, 10) * 0.2F + 1.0F) * base;
                        // Path length over all segments of the connecting line.
                        int length = 0;
                        // The path holds x,y pairs, so each step adds |dx| + |dy| between
                        // consecutive corners. For example, corners (0,0), (0,3), (5,3) measure 3
                        // + 5 = 8, below the long-path threshold of 10.
                        for (int k = 2; k < path.length; k += 2) {
                            int dx = Math.abs(path[k] - path[k - 2]);
                            length = Math.abs(path[k + 1] - path[k - 1]) + dx + length;
                        }
                        boolean longPath = length >= 10;
                        state.longPath = longPath;
                        if (longPath) {
                            points *= 1.5F;
                            state.longPathCount++;
                        }
                        // lastPoints keeps this match's gain for the floating "+N" label shown
                        // below.
                        int gained = state.lastPoints = Math.round(state.feverMillis > 0L ? points * 2.0F : points);
                        state.score += gained;
                        // A fever starts on every fifth consecutive combo (5, 10, 15 …) only when
                        // none is running, so such a hit during fever does not extend it. Because
                        // it starts after the points above, the triggering match itself is not
                        // doubled.
                        if (state.moves % 5 == 0 && state.feverMillis <= 0L) {
                            state.feverMillis = 8000L;
                            state.feverCount++;
                            state.feverStarted = true;
                        }
                        // Special codes: 1 gives 30 coins; 2 gives 10 s, only on timed boards; 3
                        // adds a hint. Any other code
                        // starts a fever, or only refills the timer if one is already running.
                        if (special != 0) {
                            state.lastSpecial = special;
                            if (special == 1) {
                                state.bonusCoins += 30;
                                state.goldCount++;
                            } else if (special == 2) {
                                if (state.hasTimeLimit()) {
                                    // This bonus never
                                    // lifts it above the starting limit.
                                    state.remainingMillis = Math.min(state.limitMillis, state.remainingMillis + 10000L);
                                }
                            } else if (special == 3) {
                                state.hintsLeft++;
                            } else if (state.feverMillis <= 0L) {
                                state.feverMillis = 8000L;
                                state.feverCount++;
                                state.feverStarted = true;
                            } else {
                                state.feverMillis = 8000L;
                            }
                        }
                        // The labelled block allows a single break to skip the reshuffle as soon
                        // as any playable pair is found.
                        pairCheck: {
                            if (state.grid.remainingCount() != 0) {
                                // Reshuffle when no pair on the board can be connected.
                                TileGrid grid = state.grid;
                                ArrayList<Tile> tiles = PuzzleUtils.listTiles(grid);
                                int next;
                                // Compares every ordered pair of remaining tiles once, looking for
                                // a same-type pair that findPath connects when its last argument
                                // is true. The search is quadratic in the tile count and runs
                                // after every match.
                                for (int a = 0; a < tiles.size(); a = next) {
                                    int b;
                                    next = b = a + 1;
                                    for (; b < tiles.size(); b++) {
                                        if (tiles.get(a).type == tiles.get(b).type
                                                && PuzzleUtils.findPath(grid, tiles.get(a), tiles.get(b), true) != null) {
                                            break pairCheck;
                                        }
                                    }
                                }
                                // Reached only when no pair connects; autoShuffles counts these
                                // forced reshuffles, and onPause saves that count.
                                state.reshuffle();
                                state.autoShuffles++;
                            } else {
                                // An empty board wins the run. Timed boards add 10 points per
                                // remaining second scaled by scoreFactor; for example, 42.5 s left
                                // with factor 1.5 adds round(637.5) = 638.
                                state.phase = 3;
                                if (state.hasTimeLimit()) {
                                    int score = state.score;
                                    state.score = Math.round(state.remainingMillis / 1000.0F * 10.0F * state.level.scoreFactor) + score;
                                }
                            }
                        }
                        result = 3;
                    } else {
                        // Both failure codes reset the combo counter to 0 and make the tapped tile
                        // the new selection, so the next tap pairs against it.
                        state.moves = 0;
                        state.selection = tile;
                        result = 4;
                    }
                } else {
                    state.moves = 0;
                    state.selection = tile;
                    result = 5;
                }
            }
        } else {
            result = 7;
        }
        // The switch is on DirectionMode.ordinal(result), not on result itself, so the case labels are
        // not the result codes.
        switch (DirectionMode.ordinal(result)) {
            case 1:
                sound.play(2);
                break;
            // This branch reads the match fields written above: it clears any shown hint, plays
            // the match sound and spawns the floating score label.
            case 2: {
                boardView.hint = null;
                // The sound pitch rises 0.06 per combo step from 1.0 and is capped at 1.6 (reached
                // at combo 11); for example, combo 6 plays at 1.3.
                float pitch = Math.min(1.6F, (this.state.moves - 1) * 0.06F + 1.0F);
                sound.playWithVolume(5, pitch);
                if (settingsStore.prefs.getBoolean("haptic", true)) {
                    boardView.performHapticFeedback(6);
                }
                float[] from = boardView.tileCenter(this.state.matchedFirst);
                float[] to = boardView.tileCenter(this.state.matchedSecond);
                // The "+N" label sits halfway between the two matched tile centres and turns gold
                // during fever.
                float[] middle = { (from[0] + to[0]) / 2.0F, (from[1] + to[1]) / 2.0F };
                String label = "+" + this.state.lastPoints;
                ParticleRenderer particles = boardView.particles;
                int color = this.state.feverMillis > 0L ? 0xFFFFD45A : 0xFFFFFFFF;
                ItemData floating = new ItemData();
                floating.text = label;
                floating.x = middle[0];
                floating.y = middle[1];
                floating.textSize = 18.0F * particles.s;
                floating.color = color;
                particles.texts.add(floating);
                if (this.state.longPath) {
                    sound.play(6);
                    showMessage(0xFF8FE3FF, getString(R.string.toast_long));
                }
                if (this.state.moves >= 3) {
                    showPanda(R.drawable.panda_happy, 900L);
                }
                if (this.state.feverStarted) {
                    sound.play(13);
                    showMessage(0xFFFFD45A, getString(R.string.toast_fever));
                }
                if (this.state.lastSpecial != 0) {
                    sound.play(14);
                    // Index 0 of the toast table is never read because lastSpecial 0 skips this
                    // block; codes 1 to 4 select gold, time, extra hint and star toasts.
                    showMessage(0xFFFFE08A, getString((new int[] { 0, R.string.toast_gold, R.string.toast_time,
                            R.string.toast_hint_plus, R.string.toast_star })[this.state.lastSpecial]));
                }
                // Follow-up board effects are staggered after the path animation: chain and fog at
                // 250 ms, the signature-change action at 380 ms and the shift action at 450 ms.
                // The signature action is skipped when the board shifted, because the shift action
                // runs instead.
                if (this.state.chainCleared > 0) {
                    handler.postDelayed(new GameAction(this, 0), 250L);
                }
                if (this.state.fogCleared > 0) {
                    handler.postDelayed(new GameAction(this, 1), 250L);
                }
                if (this.state.signatureChanged && !this.state.boardShifted) {
                    handler.postDelayed(new GameAction(this, 2), 380L);
                }
                if (this.state.boardShifted) {
                    handler.postDelayed(new GameAction(this, 3), 450L);
                }
                // Won: pauseTicking stops the clock. Phase 3 is left as is, because only phase 1
                // is turned into 2.
                if (this.state.phase == 3) {
                    pauseTicking();
                    updateHud();
                    // Celebration bursts across the board.
                    ParticleRenderer fireworks = boardView.particles;
                    float width = boardView.getWidth();
                    float height = boardView.getHeight();
                    float tileSize = boardView.tileSize;
                    int previousStyle = fireworks.particleType;
                    // The burst style is switched to type 1 only for these six fireworks and
                    // restored right after, so normal match bursts keep the equipped style. The
                    // bursts run across the board at 15 % to 85 % of its width, alternating
                    // between 30 % and 55 % of its height.
                    fireworks.particleType = 1;
                    for (int k = 0; k < 6; k++) {
                        fireworks.spawnParticles((k * 0.14F + 0.15F) * width, (k % 2 * 0.25F + 0.3F) * height,
                                tileSize * 2.2F, 28);
                    }
                    fireworks.particleType = previousStyle;
                    // For kinds other than 3 and 4 the result is recorded immediately and the
                    // panel appears 900 ms later. Kinds 3 and 4 post GameAction 5 instead and
                    // record no result here.
                    if (kind != 3 && kind != 4) {
                        GameState stats = buildResultStats();
                        handler.postDelayed(new ActionRunnable(this, stats, 2), 900L);
                    } else {
                        handler.postDelayed(new GameAction(this, 5), 900L);
                    }
                }
                break;
            }
            case 3:
                sound.play(3);
                // Uses the selection saved before the tap, so both tiles of the failed pair flash.
                boardView.flashMismatch(previous, tile);
                showMessage(0xFFFFB0B0, getString(R.string.toast_no_path));
                showPanda(R.drawable.panda_sad, 900L);
                if (settingsStore.prefs.getBoolean("haptic", true)) {
                    boardView.performHapticFeedback(0);
                }
                break;
            case 5:
                sound.play(4);
                boardView.flashInvalid(tile);
                break;
            case 0:
            case 4:
                sound.play(1);
                if (settingsStore.prefs.getBoolean("haptic", true)) {
                    boardView.performHapticFeedback(1);
                }
                // This branch serves two codes; only result 5 (different type) adds the thinking
                // panda.
                if (result == 5) {
                    showPanda(R.drawable.panda_think, 600L);
                }
                break;
            default:
                break;
        }
        // The connecting line is drawn only for a match; every other result passes null so a stale
        // path does not stay on screen.
        boardView.showPath(result == 3 ? this.state.matchPath : null);
        updateHud();
    }

    /**
     * Replaces whatever panel was showing, then fades the dim layer in over 180 ms while the panel
     * scales from 85 % to full size over 220 ms.
     */
    public final void showOverlay(LinearLayout panel) {
        overlay.removeAllViews();
        overlay.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(180).start();
        panel.setScaleX(0.85f);
        panel.setScaleY(0.85f);
        panel.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
    }

    /**
     * Builds the shared card used by the pause and intro panels: an 84 dp icon beside a column
     * with a bold title and a body wrapped at 380 dp. Callers append their own buttons to the
     * returned column.
     */
    public final LinearLayout createPanel(int icon, String title, String message) {
        LinearLayout panel = PuzzleUtils.createColumn(this);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackground(PuzzleUtils.createCardBackground(this));
        panel.setPadding(PuzzleUtils.dpToPx(this, 28f), PuzzleUtils.dpToPx(this, 16f),
                PuzzleUtils.dpToPx(this, 28f), PuzzleUtils.dpToPx(this, 20f));
        LinearLayout row = PuzzleUtils.createRow(this);
        row.setGravity(Gravity.CENTER);
        ImageView image = PuzzleUtils.createIcon(this, icon);
        row.addView(image, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(this, 84f), PuzzleUtils.dpToPx(this, 84f)));
        LinearLayout texts = PuzzleUtils.createColumn(this);
        texts.setPadding(PuzzleUtils.dpToPx(this, 14f), 0, 0, 0);
        texts.addView(PuzzleUtils.createText(this, title, 24, 0xFF5A3A22, true), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView body = PuzzleUtils.createText(this, message, 15, 0xFF8C6A4E, false);
        body.setLineSpacing(0f, 1.25f);
        body.setMaxWidth(PuzzleUtils.dpToPx(this, 380f));
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(0, PuzzleUtils.dpToPx(this, 6f), 0, 0);
        texts.addView(body, bodyParams);
        row.addView(texts);
        ProgressHelper.addSizedView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, panel, row);
        return panel;
    }

    /** Records the finished run into the save data and returns what it earned. */
    public final GameState buildResultStats() {
        // The flag is set first, so Back, the pause panel and onPause all treat the run as
        // finished from here on, even for a run that was lost.
        resultRecorded = true;
        SaveStore store = this.saveStore;
        PuzzleState state = this.state;
        int kind = this.kind;
        Difficulty difficulty = this.difficulty;
        int stage = this.stage;
        LocalDate today = LocalDate.now();
        SharedPreferences prefs = store.prefs;
        GameState stats = new GameState();
        boolean won = state.phase == 3;
        int theme = state.level.theme;
        int xp = prefs.getInt("xp", 0);
        int level = 1;
        // Converts lifetime XP to a level by subtracting each level's cost until the rest is
        // smaller than the next cost. If levels 1 and 2 cost 100 and 200, an XP of 350 leaves 250
        // and then 50, giving level 3.
        for (; xp >= SaveStore.scoreForLevel(level); xp -= SaveStore.scoreForLevel(level), level++) {}
        stats.levelBefore = level;
        int phase = state.phase;
        int score = state.score;
        // XP is score/100 for a win and score/200 otherwise, using integer division.
        stats.xp = phase == 3 ? score / 100 : score / 200;
        int coins;
        if (phase == 3) {
            int bonus = Math.round(state.level.scoreFactor * 40.0F);
            coins = state.score / 200 + bonus;
        } else {
            coins = state.score / 400;
        }
        // Coins: a win gives score/200 plus round(40 × scoreFactor), a loss gives score/400, and
        // an untimed board halves that part. Coins from gold specials are added unhalved. For
        // example, an untimed win with score 12000, factor 1.5 and 30 gold coins gives (60 + 60)/2
        // + 30 = 90.
        stats.coins = (!state.hasTimeLimit() ? coins / 2 : coins) + state.bonusCoins;
        int stars;
        // Only wins outside kinds 3 and 4 earn stars. The base is 2 when no tool was used beyond
        // the amount bought with upgrades, else 1. The third star needs at least 40 % of the
        // level's own time left (timeSeconds × 400 ms) on timed boards, or a combo of 5 or more on
        // untimed ones.
        if (kind != 3 && kind != 4 && state.phase == 3) {
            if (state.hintsUsed <= state.boughtHints && state.shufflesUsed <= state.boughtShuffles
                    && state.undosUsed <= state.boughtUndos) {
                stars = 2;
            } else {
                stars = 1;
            }
            if (state.hasTimeLimit()) {
                if (state.remainingMillis >= state.level.timeSeconds * 400L) {
                    stars++;
                }
            } else if (state.maxCombo >= 5) {
                stars++;
            }
        } else {
            stars = 0;
        }
        stats.stars = stars;
        // Lifetime counters accumulate the run's totals. The editor is applied only at the end, so
        // until then prefs still returns the old values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("max_combo", Math.max(prefs.getInt("max_combo", 0), state.maxCombo));
        editor.putInt("matches", prefs.getInt("matches", 0) + state.matchCount);
        editor.putInt("long_paths", prefs.getInt("long_paths", 0) + state.longPathCount);
        editor.putInt("fevers", prefs.getInt("fevers", 0) + state.feverCount);
        editor.putInt("chains", prefs.getInt("chains", 0) + state.totalChains);
        editor.putInt("fog", prefs.getInt("fog", 0) + state.totalFogCleared);
        editor.putInt("gold", prefs.getInt("gold", 0) + state.goldCount);
        editor.putLong("play_ms", prefs.getLong("play_ms", 0L) + state.playMillis);
        // Gravity wins form a bitmask with one bit per gravity ordinal, set only on a win;
        // ALL_GRAVITY later compares it against a mask covering every mode.
        int gravityWins = prefs.getInt("grav_wins", 0) | (won ? 1 << DirectionMode.ordinal(state.level.gravity) : 0);
        editor.putInt("grav_wins", gravityWins);
        int completedTypes = 0;
        // Each theme tracks 36 tile types, and a type counts as mastered at 3 lifetime matches.
        // newDex lists the types that cross 3 in this run, and a record key is rewritten only when
        // the count changed.
        for (int type = 0; type < 36; type++) {
            int before = store.getRecord(theme, type);
            int after = state.typeMatches[type] + before;
            if (after != before) {
                editor.putInt("dx_" + theme + "_" + type, after);
            }
            if (before < 3 && after >= 3) {
                stats.newDex.add(Integer.valueOf(type));
            }
            if (after >= 3) {
                completedTypes++;
            }
        }
        int dexTotal = 0;
        for (int t = 0; t < ThemeCatalog.THEME_KEYS.length; t++) {
            // The current theme uses the fresh count, which includes this run, while other themes
            // use their stored mastered counts.
            dexTotal += t == theme ? completedTypes : store.countMastered(t);
        }
        // The 1000-coin completion bonus is paid once per theme; the dex_done flag blocks repeats.
        if (completedTypes == 36 && !prefs.getBoolean("dex_done_" + theme, false)) {
            stats.completedDex = theme;
            stats.coins += 1000;
            editor.putBoolean("dex_done_" + theme, true);
        }
        int starsBefore = prefs.getInt("stars_total", 0);
        int titleBefore = 1;
        // Keeps the last title, in DirectionMode.values(6) order, whose star threshold is met.
        for (int title : DirectionMode.values(6)) {
            if (starsBefore >= ProgressHelper.getThreshold(title)) {
                titleBefore = title;
            }
        }
        stats.titleBefore = titleBefore;
        // The title after the run is computed from the star total that will be stored, before the
        // editor is applied; a title change shows as a reward row.
        int starsAfter = prefs.getInt("stars_total", 0) + stats.stars;
        int titleAfter = 1;
        for (int title : DirectionMode.values(6)) {
            if (starsAfter >= ProgressHelper.getThreshold(title)) {
                titleAfter = title;
            }
        }
        stats.titleAfter = titleAfter;
        if (stats.stars > 0) {
            editor.putInt("stars_total", prefs.getInt("stars_total", 0) + stats.stars);
        }
        // Stored wins per difficulty are loaded for every kind, because the win achievements below
        // check them even when this run was not a difficulty game.
        int difficultyCount = Difficulty.values().length;
        int[] wins = new int[difficultyCount];
        for (Difficulty each : Difficulty.values()) {
            wins[each.ordinal()] = prefs.getInt("wins_" + each.name(), 0);
        }
        if (kind == 1) {
            editor.putInt("plays_" + difficulty.name(), prefs.getInt("plays_" + difficulty.name(), 0) + 1);
            if (won) {
                wins[difficulty.ordinal()]++;
                editor.putInt("wins_" + difficulty.name(), wins[difficulty.ordinal()]);
                // A stored best time of 0 means none yet, so the first win always sets it; later
                // wins replace it only when faster.
                if (store.getBestTime(difficulty) == 0L || state.playMillis < store.getBestTime(difficulty)) {
                    editor.putLong("time_" + difficulty.name(), state.playMillis);
                }
            }
            if (state.score > store.getBest(difficulty)) {
                editor.putInt("best_" + difficulty.name(), state.score);
                stats.newBest = true;
            }
        }
        int endlessBest = prefs.getInt("endless_best", 0);
        int blitzBest = prefs.getInt("blitz_best", 0);
        if (kind == 3) {
            // Endless records two bests: the round reached (generation) and the score. Either one
            // sets newBest, and endlessBest is updated locally so the achievement checks see this
            // run.
            int rounds = state.generation;
            if (rounds > endlessBest) {
                editor.putInt("endless_best", rounds);
                stats.newBest = true;
                endlessBest = rounds;
            }
            if (state.score > prefs.getInt("endless_score", 0)) {
                editor.putInt("endless_score", state.score);
                stats.newBest = true;
            }
        } else if (kind == 4) {
            int blitzScore = state.score;
            if (blitzScore > blitzBest) {
                editor.putInt("blitz_best", blitzScore);
                stats.newBest = true;
                blitzBest = blitzScore;
            }
        }
        int streak = prefs.getInt("streak", 0);
        int bestStreak = prefs.getInt("best_streak", 0);
        int dailyWins = prefs.getInt("daily_wins", 0);
        // The first daily win of a day extends the streak when the last win was yesterday and
        // otherwise restarts it at 1. The reward is 100 coins, plus 300 when the streak is a
        // multiple of 7, so day 7 pays 400.
        if (kind == 5 && (won && !today.equals(store.getLastDailyDate()))) {
            LocalDate last = store.getLastDailyDate();
            if (!today.equals(last)) {
                if (today.minusDays(1L).equals(last)) {
                    streak++;
                } else {
                    streak = 1;
                }
            }
            bestStreak = Math.max(bestStreak, streak);
            dailyWins++;
            stats.dailyWin = true;
            int coinsSoFar = stats.coins;
            int dailyBonus;
            if (streak % 7 == 0) {
                dailyBonus = 300;
            } else {
                dailyBonus = 0;
            }
            dailyBonus += 100;
            stats.coins = dailyBonus + coinsSoFar;
            editor.putInt("streak", streak).putInt("best_streak", bestStreak).putInt("daily_wins", dailyWins)
                    .putLong("daily_last", today.toEpochDay()).putInt("daily_stars", stats.stars);
        } else if (kind == 5 && won) {
            editor.putInt("daily_stars", Math.max(prefs.getInt("daily_stars", 0), stats.stars));
        }
        stats.streak = kind != 5 ? store.getStreak(today) : streak;
        int goldenBamboo = prefs.getInt("golden_bamboo", 0);
        if (kind == 6 && won) {
            int weekStars;
            // Stored weekly stars count only if they belong to the current week's start day;
            // otherwise the week begins at 0. The first win of a week pays 300, the first 3-star
            // win pays 700 and a golden bamboo, and the best stars for the week are kept.
            if (prefs.getLong("weekly_week", Long.MIN_VALUE) == PuzzleUtils.weekStart(today).toEpochDay()) {
                weekStars = prefs.getInt("weekly_stars", 0);
            } else {
                weekStars = 0;
            }
            if (weekStars == 0) {
                stats.coins += 300;
            }
            if (stats.stars == 3 && weekStars < 3) {
                stats.weeklyPerfect = true;
                stats.coins += 700;
                goldenBamboo++;
                editor.putInt("golden_bamboo", goldenBamboo);
            }
            editor.putLong("weekly_week", PuzzleUtils.weekStart(today).toEpochDay())
                    .putInt("weekly_stars", Math.max(weekStars, stats.stars));
        }
        int journeyCleared = 0;
        // Counts the journey stages that already hold stars, before this run's result is added.
        for (int s = 1; s <= LevelFactory.LEVEL_LIMIT; s++) {
            if (store.getLevelStat(s) > 0) {
                journeyCleared++;
            }
        }
        int themesUnlocked = 0;
        for (int t = 0; t < ThemeCatalog.THEME_KEYS.length; t++) {
            if (store.isThemeUnlocked(t)) {
                themesUnlocked++;
            }
        }
        // A first clear of a journey stage pays 30 coins per group number (group index + 1),
        // doubled on bonus levels; for example, group index 2 on a bonus level pays 3 × 30 × 2 =
        // 180. Every 20th stage flags the theme with index stage/20, when that index is below 8
        // and the theme is still locked.
        if (kind == 2 && won) {
            int previousStars = store.getLevelStat(stage);
            if (previousStars == 0) {
                journeyCleared++;
                int coinsSoFar = stats.coins;
                stats.coins = (LevelFactory.groupIndex(stage) + 1) * 30 * (LevelFactory.isBonusLevel(stage) ? 2 : 1) + coinsSoFar;
                int unlockedTheme = stage / 20;
                if (stage % 20 == 0 && unlockedTheme < 8 && !store.isThemeUnlocked(unlockedTheme)) {
                    stats.themeUnlocked = true;
                    themesUnlocked++;
                }
            }
            if (stats.stars > previousStars) {
                editor.putInt("js_" + stage, stats.stars);
            }
        }
        // These totals add the run's values to the stored ones, because the editor has not been
        // applied yet and prefs still holds the old counts.
        int longPaths = prefs.getInt("long_paths", 0) + state.longPathCount;
        int fevers = prefs.getInt("fevers", 0) + state.feverCount;
        int chains = prefs.getInt("chains", 0) + state.totalChains;
        int fog = prefs.getInt("fog", 0) + state.totalFogCleared;
        int gold = prefs.getInt("gold", 0) + state.goldCount;
        int starsTotal = prefs.getInt("stars_total", 0) + stats.stars;
        int matches = prefs.getInt("matches", 0) + state.matchCount;
        boolean timed = state.hasTimeLimit();
        boolean noHelp = state.hintsUsed == 0 && state.shufflesUsed == 0 && state.undosUsed == 0;
        int maxCombo = state.maxCombo;
        long remaining = state.remainingMillis;
        long timeSeconds = state.level.timeSeconds;
        HashSet<String> unlocked = new HashSet<>(prefs.getStringSet("achievements", new HashSet<>()));
        ArrayList<Connection> earned = new ArrayList<>();
        int totalWins = 0;
        for (int d = 0; d < difficultyCount; d++) {
            totalWins += wins[d];
        }
        PuzzleUtils.addIf(earned, Connection.FIRST_WIN, totalWins > 0 || journeyCleared > 0);
        PuzzleUtils.addIf(earned, Connection.WIN_BEGINNER, wins[0] > 0);
        PuzzleUtils.addIf(earned, Connection.WIN_INTERMEDIATE, wins[1] > 0);
        PuzzleUtils.addIf(earned, Connection.WIN_ADVANCED, wins[2] > 0);
        PuzzleUtils.addIf(earned, Connection.WIN_MASTER, wins[3] > 0);
        PuzzleUtils.addIf(earned, Connection.NO_HELP, won && noHelp);
        PuzzleUtils.addIf(earned, Connection.COMBO_5, maxCombo >= 5);
        PuzzleUtils.addIf(earned, Connection.COMBO_10, maxCombo >= 10);
        PuzzleUtils.addIf(earned, Connection.COMBO_20, maxCombo >= 20);
        // SWIFT needs at least 70 % of the level's time left, computed in integer milliseconds;
        // CLUTCH needs a win with at most 10 s left.
        PuzzleUtils.addIf(earned, Connection.SWIFT, won && timed && remaining >= timeSeconds * 7000L / 10L);
        PuzzleUtils.addIf(earned, Connection.CLUTCH, won && timed && remaining <= 10000L);
        PuzzleUtils.addIf(earned, Connection.LONG_50, longPaths >= 50);
        PuzzleUtils.addIf(earned, Connection.FEVER_20, fevers >= 20);
        PuzzleUtils.addIf(earned, Connection.ALL_GRAVITY, gravityWins == (1 << DirectionMode.values(7).length) - 1);
        PuzzleUtils.addIf(earned, Connection.CHAIN_100, chains >= 100);
        PuzzleUtils.addIf(earned, Connection.FOG_100, fog >= 100);
        PuzzleUtils.addIf(earned, Connection.GOLD_20, gold >= 20);
        PuzzleUtils.addIf(earned, Connection.JOURNEY_20, journeyCleared >= 20);
        PuzzleUtils.addIf(earned, Connection.JOURNEY_80, journeyCleared >= 80);
        PuzzleUtils.addIf(earned, Connection.JOURNEY_ALL, journeyCleared >= LevelFactory.LEVEL_LIMIT);
        PuzzleUtils.addIf(earned, Connection.STARS_100, starsTotal >= 100);
        PuzzleUtils.addIf(earned, Connection.STARS_300, starsTotal >= 300);
        PuzzleUtils.addIf(earned, Connection.ENDLESS_5, endlessBest >= 5);
        PuzzleUtils.addIf(earned, Connection.ENDLESS_10, endlessBest >= 10);
        PuzzleUtils.addIf(earned, Connection.ENDLESS_20, endlessBest >= 20);
        PuzzleUtils.addIf(earned, Connection.BLITZ_10K, blitzBest >= 10000);
        PuzzleUtils.addIf(earned, Connection.BLITZ_30K, blitzBest >= 30000);
        PuzzleUtils.addIf(earned, Connection.DAILY_FIRST, dailyWins > 0);
        PuzzleUtils.addIf(earned, Connection.STREAK_7, bestStreak >= 7);
        PuzzleUtils.addIf(earned, Connection.STREAK_30, bestStreak >= 30);
        PuzzleUtils.addIf(earned, Connection.WEEKLY_PERFECT, goldenBamboo > 0);
        PuzzleUtils.addIf(earned, Connection.MATCH_1000, matches >= 1000);
        PuzzleUtils.addIf(earned, Connection.MATCH_10000, matches >= 10000);
        PuzzleUtils.addIf(earned, Connection.DEX_100, dexTotal >= 100);
        // 288 equals 8 themes × 36 types, the dex size counted above.
        PuzzleUtils.addIf(earned, Connection.DEX_ALL, dexTotal >= 288);
        PuzzleUtils.addIf(earned, Connection.THEMES_ALL, themesUnlocked >= 8);
        int size = earned.size();
        int index = 0;
        while (index < size) {
            Connection achievement = earned.get(index);
            index++;
            // Set.add returns true only for names not yet stored, so each achievement pays its
            // coin reward once, including when several conditions hold in the same run.
            if (unlocked.add(achievement.name())) {
                stats.achievements.add(achievement);
                stats.coins += achievement.reward;
            }
        }
        editor.putStringSet("achievements", unlocked);
        // Both totals are written from the old stored values plus this run's gains; coins are
        // final at this point, after every bonus above.
        editor.putInt("xp", prefs.getInt("xp", 0) + stats.xp).putInt("coins", store.getCoins() + stats.coins);
        // The saved run is removed only if it belongs to this kind, difficulty and stage, so a
        // save from another mode survives.
        if (store.loadResume(kind, difficulty, stage) != null) {
            editor.remove("resume");
        }
        editor.apply();
        // SharedPreferences.apply updates the in-memory values at once, so this read already sees
        // the new XP and the level after the run.
        int xpAfter = prefs.getInt("xp", 0);
        int levelAfter = 1;
        for (; xpAfter >= SaveStore.scoreForLevel(levelAfter); xpAfter -= SaveStore.scoreForLevel(levelAfter), levelAfter++) {}
        stats.levelAfter = levelAfter;
        return stats;
    }

    public final void resumeTicking() {
        // A paused run (phase 2) goes back to playing; other phases, such as a win, are left alone
        // and get no clock.
        if (state.phase == 2) {
            state.phase = 1;
        }
        if (state.phase == 1 && !ticking) {
            ticking = true;
            uptimeStart = SystemClock.uptimeMillis();
            handler.postDelayed(tickTask, 100L);
        }
    }

    /** Pause overlay: resume / restart / quit / home. */
    public final void createPause() {
        // Once a result is recorded the run cannot be paused; the result panel stays in control.
        if (resultRecorded) return;
        pauseTicking();
        overlay.removeAllViews();
        LinearLayout content = createPanel(R.drawable.panda_sleep,
                getString(R.string.pause_title), pauseHudText());
        LinearLayout actions = PuzzleUtils.createRow(this);
        actions.setGravity(Gravity.CENTER);
        TextView resume = PuzzleUtils.createButton(this, getString(R.string.pause_resume),
                PuzzleUtils.PRIMARY, 16, new GameClickListener(this, 8));
        LinearLayout.LayoutParams resumeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resumeParams.setMargins(PuzzleUtils.dpToPx(this, 6f), 0, PuzzleUtils.dpToPx(this, 6f), 0);
        actions.addView(resume, resumeParams);
        TextView restart = PuzzleUtils.createButton(this, getString(R.string.pause_restart),
                PuzzleUtils.SECONDARY, 16, new GameClickListener(this, 9));
        LinearLayout.LayoutParams restartParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        restartParams.setMargins(PuzzleUtils.dpToPx(this, 6f), 0, PuzzleUtils.dpToPx(this, 6f), 0);
        actions.addView(restart, restartParams);
        TextView quit = PuzzleUtils.createButton(this, getString(R.string.pause_quit),
                PuzzleUtils.DANGER, 16, new GameClickListener(this, 10));
        LinearLayout.LayoutParams quitParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quitParams.setMargins(PuzzleUtils.dpToPx(this, 6f), 0, PuzzleUtils.dpToPx(this, 6f), 0);
        actions.addView(quit, quitParams);
        TextView home = PuzzleUtils.createButton(this, getString(R.string.pause_home),
                PuzzleUtils.ACCENT, 16, new GameClickListener(this, 11));
        LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        homeParams.setMargins(PuzzleUtils.dpToPx(this, 6f), 0, PuzzleUtils.dpToPx(this, 6f), 0);
        actions.addView(home, homeParams);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.setMargins(0, PuzzleUtils.dpToPx(this, 14f), 0, 0);
        content.addView(actions, actionsParams);

        LinearLayout mutes = PuzzleUtils.createRow(this);
        mutes.setGravity(Gravity.CENTER);
        TextView bgm = PuzzleUtils.createText(this, "", 14, 0xFF5A3A22, true);
        ActionRunnable muteStyle = new ActionRunnable(this, bgm, 3);
        // Running the mute task once sets the toggle's first label and style; the same task runs
        // again from the click listener, so label and state stay in step.
        muteStyle.run();
        bgm.setPadding(PuzzleUtils.dpToPx(this, 12f), PuzzleUtils.dpToPx(this, 8f),
                PuzzleUtils.dpToPx(this, 12f), PuzzleUtils.dpToPx(this, 8f));
        bgm.setOnClickListener(new ActionClickListener(this, muteStyle, 0));
        mutes.addView(bgm);
        LinearLayout.LayoutParams mutePlace = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mutePlace.setMargins(0, PuzzleUtils.dpToPx(this, 8f), 0, 0);
        content.addView(mutes, mutePlace);
        showOverlay(content);
    }

    public final void showResult(GameState stats) {
        int[] secondary = PuzzleUtils.SECONDARY;
        int[] neutral = PuzzleUtils.NEUTRAL;
        // GameHud bundles the state, kind, stats, stage and overlay for the button and reveal
        // tasks posted below; the fields are read back from it, so everything uses the same
        // values.
        GameHud hud = new GameHud(this, this.state, this.kind, stats, this.stage, overlay, new VolumeConsumer(0, this));
        int[] primary = PuzzleUtils.PRIMARY;
        PuzzleState state = hud.state;
        boolean won = state.phase == 3;
        int resultKind = hud.kind;
        boolean scoreMode = resultKind == 3 || resultKind == 4;
        Context context = hud.activity;
        LinearLayout panel = PuzzleUtils.createColumn(context);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackground(PuzzleUtils.createCardBackground(context));
        panel.setPadding(PuzzleUtils.dpToPx(context, 24f), PuzzleUtils.dpToPx(context, 12f),
                PuzzleUtils.dpToPx(context, 24f), PuzzleUtils.dpToPx(context, 16f));
        LinearLayout row = PuzzleUtils.createRow(context);
        row.setGravity(Gravity.CENTER);
        // The sad panda appears only for a loss outside kinds 3 and 4; those kinds always cheer,
        // since they end by score rather than by a win.
        ImageView panda = PuzzleUtils.createIcon(context, !won && !scoreMode ? R.drawable.panda_sad : R.drawable.panda_cheer);
        row.addView(panda, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(context, 88f), PuzzleUtils.dpToPx(context, 88f)));
        LinearLayout summary = PuzzleUtils.createColumn(context);
        summary.setGravity(Gravity.CENTER_HORIZONTAL);
        summary.setPadding(PuzzleUtils.dpToPx(context, 12f), 0, PuzzleUtils.dpToPx(context, 12f), 0);
        summary.addView(PuzzleUtils.createText(context,
                scoreMode
                        ? context.getString(resultKind == 3 ? R.string.result_endless : R.string.result_blitz,
                                Integer.valueOf(state.generation))
                        : context.getString(won ? R.string.result_win : R.string.result_lose),
                24, 0xFF5A3A22, true),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout starRow = PuzzleUtils.createRow(context);
        starRow.setGravity(Gravity.CENTER);
        ImageView[] starViews = new ImageView[3];
        // Kinds 3 and 4 show no star row; starViews then stays empty, and the reveal loop below
        // never reads it.
        if (!scoreMode) {
            for (int k = 0; k < 3; k++) {
                ImageView star = starViews[k] = PuzzleUtils.createIcon(context, R.drawable.star_empty);
                LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
                        PuzzleUtils.dpToPx(context, 40f), PuzzleUtils.dpToPx(context, 40f));
                starParams.setMargins(PuzzleUtils.dpToPx(context, 2f), PuzzleUtils.dpToPx(context, 4f),
                        PuzzleUtils.dpToPx(context, 2f), 0);
                starRow.addView(star, starParams);
            }
            ProgressHelper.addSizedView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    summary, starRow);
        }
        TextView scoreView = PuzzleUtils.createText(context, "0", 28, 0xFFE07B00, true);
        LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreParams.setMargins(0, PuzzleUtils.dpToPx(context, 4f), 0, 0);
        summary.addView(scoreView, scoreParams);
        TextView bestBadge = PuzzleUtils.createText(context, context.getString(R.string.result_best), 13, 0xFFFFFFFF, true);
        bestBadge.setBackground(new RaisedButtonDrawable(0xFFE53935, 0xFFFFFFFF,
                PuzzleUtils.dpToPx(context, 10f), PuzzleUtils.dpToPx(context, 1.5f)));
        bestBadge.setPadding(PuzzleUtils.dpToPx(context, 10f), PuzzleUtils.dpToPx(context, 3f),
                PuzzleUtils.dpToPx(context, 10f), PuzzleUtils.dpToPx(context, 5f));
        GameState result = hud.stats;
        boolean newBest = result.newBest;
        ArrayList<Integer> newDex = result.newDex;
        // INVISIBLE rather than GONE keeps the badge's space when there is a new best, so a later
        // task can reveal it without shifting the layout.
        bestBadge.setVisibility(newBest ? View.INVISIBLE : View.GONE);
        LinearLayout.LayoutParams bestParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bestParams.setMargins(0, PuzzleUtils.dpToPx(context, 4f), 0, 0);
        summary.addView(bestBadge, bestParams);
        row.addView(summary, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout rewards = PuzzleUtils.createColumn(context);
        rewards.setPadding(PuzzleUtils.dpToPx(context, 12f), 0, 0, 0);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.star_full,
                context.getString(R.string.result_xp, Integer.valueOf(result.xp))));
        ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.coin,
                context.getString(R.string.result_coins, Integer.valueOf(result.coins))));
        if (resultKind == 5 && result.dailyWin) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.flame,
                    context.getString(R.string.result_streak, Integer.valueOf(result.streak))));
        }
        int levelAfter = result.levelAfter;
        if (levelAfter > result.levelBefore) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.crown,
                    context.getString(R.string.result_level, Integer.valueOf(levelAfter))));
        }
        int titleAfter = result.titleAfter;
        if (titleAfter != result.titleBefore) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.medal,
                    context.getString(R.string.result_title, context.getString(ProgressHelper.getTitleRes(titleAfter)))));
        }
        boolean themeUnlocked = result.themeUnlocked;
        int resultStage = hud.stage;
        if (themeUnlocked) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.gift,
                    context.getString(R.string.result_theme, context.getString(ThemeCatalog.THEME_NAME_IDS[resultStage / 20]))));
        }
        if (result.weeklyPerfect) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.bamboo,
                    context.getString(R.string.result_bamboo)));
        }
        if (!newDex.isEmpty()) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.book,
                    context.getString(R.string.result_dex, Integer.valueOf(newDex.size()))));
        }
        int completedDex = result.completedDex;
        if (completedDex >= 0) {
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.book,
                    context.getString(R.string.result_dex_done, context.getString(ThemeCatalog.THEME_NAME_IDS[completedDex]),
                            Integer.valueOf(1000))));
        }
        ArrayList<Connection> achievements = result.achievements;
        int count = achievements.size();
        int index = 0;
        while (index < count) {
            Object[] args = new Object[2];
            Connection achievement = achievements.get(index);
            index++;
            args[0] = context.getString(achievement.titleRes);
            args[1] = achievement.reward;
            ProgressHelper.addSizedView(wrap, wrap, rewards, hud.rewardRow(R.drawable.trophy,
                    context.getString(R.string.result_ach, args)));
        }
        // Every reward row starts transparent so the slide-in tasks posted below can reveal them
        // one by one.
        for (int k = 0; k < rewards.getChildCount(); k++) {
            rewards.getChildAt(k).setAlpha(0f);
        }
        row.addView(rewards, new LinearLayout.LayoutParams(wrap, wrap));
        panel.addView(row, new LinearLayout.LayoutParams(wrap, wrap));
        LinearLayout buttons = PuzzleUtils.createRow(context);
        buttons.setGravity(Gravity.CENTER);
        int retryLabel = R.string.result_retry;
        // Journey offers map, retry and, after a win below the last level, next. Daily and weekly
        // offer home, plus retry after a loss. The other kinds offer home and retry, labelled
        // "new" for kind 1.
        if (resultKind == 2) {
            hud.addButton(buttons, R.string.result_map, neutral, 3);
            hud.addButton(buttons, R.string.result_retry, secondary, 1);
            if (won && resultStage < LevelFactory.LEVEL_LIMIT) {
                hud.addButton(buttons, R.string.result_next, primary, 2);
            }
        } else if (resultKind != 5 && resultKind != 6) {
            hud.addButton(buttons, R.string.result_home, neutral, 0);
            hud.addButton(buttons, resultKind == 1 ? R.string.result_new : retryLabel, primary, 1);
        } else {
            if (!won) {
                hud.addButton(buttons, R.string.result_retry, secondary, 1);
            }
            hud.addButton(buttons, R.string.result_home, primary, 0);
        }
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(wrap, wrap);
        buttonsParams.setMargins(0, PuzzleUtils.dpToPx(context, 12f), 0, 0);
        panel.addView(buttons, buttonsParams);
        FrameLayout target = hud.overlay;
        target.removeAllViews();
        target.addView(panel, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        target.setVisibility(View.VISIBLE);
        target.setAlpha(0f);
        target.animate().alpha(1f).setDuration(220).start();
        panel.setScaleX(0.8f);
        panel.setScaleY(0.8f);
        panel.animate().scaleX(1f).scaleY(1f).setDuration(260).start();
        if (won || scoreMode) {
            hud.helper.play(17);
        }
        // Reveal the earned stars, count up the score, then slide in each reward row.
        long delay = 500L;
        int star = 0;
        Handler resultHandler;
        while (true) {
            // The handler is read before the break check, so it is assigned even when no star is
            // revealed.
            resultHandler = hud.handler;
            if (star >= 3 || scoreMode || star >= result.stars) {
                break;
            }
            ImageView starView = starViews[star];
            resultHandler.postDelayed(new ActionRunnable(hud, starView, 4), delay);
            delay += 330L;
            star++;
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, state.score);
        animator.setDuration(700L);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new AnimatedTextUpdater(hud, scoreView));
        animator.start();
        long rowDelay = delay + 750L;
        resultHandler.postDelayed(new ActionRunnable(hud, bestBadge, 5), rowDelay);
        for (int k = 0; k < rewards.getChildCount(); k++) {
            View child = rewards.getChildAt(k);
            resultHandler.postDelayed(new SlideInTask(hud, child, k == 1), rowDelay);
            rowDelay += 180L;
        }
        // The final celebration task runs only after a level-up or a theme unlock, once the last
        // reward row has started.
        if (result.levelAfter <= result.levelBefore && !result.themeUnlocked) {
            return;
        }
        resultHandler.postDelayed(new UiAction(3, hud), rowDelay);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int[] primary = PuzzleUtils.PRIMARY;
        super.onCreate(savedInstanceState);
        saveStore = new SaveStore(this);
        settingsStore = new SaveStore((Context) this);
        sound = SoundManager.getInstance(this);

        Intent intent = getIntent();
        kind = ProgressHelper.parseKind(intent.getStringExtra("kind"));
        String diff = intent.getStringExtra("difficulty");
        // Difficulty.valueOf throws for a name that is not a constant; a missing extra leaves the
        // field null.
        difficulty = diff == null ? null : Difficulty.valueOf(diff);
        stage = intent.getIntExtra("stage", 0);

        // A saved run is loaded when the launcher asks to resume or when Android recreates the
        // activity. A missing or non-matching save leaves state null, so a new board is built
        // instead.
        if (intent.getBooleanExtra("resume", false) || savedInstanceState != null) {
            String saved = saveStore.loadResume(kind, difficulty, stage);
            state = saved == null ? null : PuzzleState.decode(saved);
        }

        boolean restored = state != null;
        if (restored) {
            // Keeps the restored level's gravity and timer in the intent for restarts.
            intent.putExtra("gravity", DirectionMode.ordinal(state.level.gravity)).putExtra("timed", state.hasTimeLimit());
        }
        if (state == null) {
            // Random by default; journey, daily and weekly overwrite it with fixed formulas, so
            // the same stage, day or week always gets the same seed.
            long seed = random.nextLong();
            LocalDate today = LocalDate.now();
            Board map;
            float mapCoverage;
            // The switch is on DirectionMode.ordinal(kind), not on kind itself.
            switch (DirectionMode.ordinal(kind)) {
                case 1: {
                    map = LevelFactory.levelFor(stage);
                    float world = LevelFactory.groupIndex(stage);
                    // Journey coverage grows 0.1 per group and 0.02 per stage within a group from
                    // a base of 0.15, with 0.1 more on bonus levels, capped at 1. For example,
                    // group index 2, stage 5, not bonus: 0.15 + 0.2 + 0.1 = 0.45.
                    mapCoverage = Math.min(1f, LevelFactory.stageInGroup(stage) * 0.02f
                            + (world * 0.1f + 0.15f)
                            + (!LevelFactory.isBonusLevel(stage) ? 0f : 0.1f));
                    seed = stage * 7919L + 7000L;
                    break;
                }
                case 2:
                    // Endless always starts at round 1 with the first unlocked theme and a
                    // coverage of 0.27.
                    map = PuzzleUtils.endlessLevel(1, pickUnlockedKind(1), seed);
                    mapCoverage = Math.min(1f, 1 * 0.07f + 0.2f);
                    break;
                case 3:
                    map = PuzzleUtils.blitzLevel(1, saveStore.getEquipTheme());
                    mapCoverage = 0.35f;
                    break;
                case 4: {
                    DayOfWeek dayOfWeek = today.getDayOfWeek();
                    Difficulty dailyDiff = Difficulty.MASTER;
                    // Daily difficulty is intermediate on Monday and Tuesday, master on Sunday and
                    // advanced on the other days. The gravity comes from a table indexed by day of
                    // week (Monday = 1) and the theme from the epoch day modulo the theme count.
                    // Weekends also add 6 locks.
                    if (dayOfWeek != DayOfWeek.MONDAY && dayOfWeek != DayOfWeek.TUESDAY) {
                        if (dayOfWeek != DayOfWeek.SUNDAY) {
                            dailyDiff = Difficulty.ADVANCED;
                        }
                    } else {
                        dailyDiff = Difficulty.INTERMEDIATE;
                    }
                    int dailyGravity = (new int[] { 1, 2, 4, 3, 5, 6, 7 })[dayOfWeek.getValue() - 1];
                    map = dailyDiff.createLevel(dailyGravity, true,
                            (int) Math.floorMod(today.toEpochDay(), (long) ThemeCatalog.THEME_KEYS.length),
                            today.toEpochDay() * 1000003L + 77L);
                    map.specials = 2;
                    if (dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY) {
                        map.locks = 6;
                    }
                    seed = today.toEpochDay() * 1000003L + 77L;
                    mapCoverage = 0.70f;
                    break;
                }
                case 5: {
                    Difficulty wd = Difficulty.MASTER;
                    // The weekly board is master difficulty with gravity code 0, 8 locks, 8 fog
                    // and 3 specials. Its theme cycles by week number and its seed comes from the
                    // week's start day, so the board stays the same all week.
                    long weekSeed = PuzzleUtils.weekStart(today).toEpochDay() * 7000003L + 131L;
                    long week = PuzzleUtils.weekStart(today).toEpochDay() / 7L;
                    map = wd.createLevel(0, true, (int) Math.floorMod(week, (long) ThemeCatalog.THEME_KEYS.length), weekSeed);
                    map.locks = 8;
                    map.fog = 8;
                    map.specials = 3;
                    seed = PuzzleUtils.weekStart(today).toEpochDay() * 7000003L + 131L;
                    mapCoverage = 1f;
                    break;
                }
                default: {
                    Difficulty selected = difficulty;
                    // The "gravity" extra is an index into DirectionMode.values(7), and -1
                    // (absent) selects gravity code 0. The "timed" extra defaults to true. This
                    // branch needs a non-null difficulty.
                    int g = intent.getIntExtra("gravity", -1);
                    map = selected.createLevel(g < 0 ? 0 : DirectionMode.values(7)[g],
                            intent.getBooleanExtra("timed", true),
                            saveStore.getEquipTheme(),
                            seed);
                    mapCoverage = selected.density;
                    break;
                }
            }
            PuzzleState fresh = new PuzzleState(map, mapCoverage, seed);
            Set<String> upgrades = saveStore.getUpgrades();
            // Purchased upgrades add starting tools, time and a longer combo window.
            int hintEntitlement = Upgrade.ownedCount(upgrades, Upgrade.HINT_1, Upgrade.HINT_2);
            int shuffleEntitlement = Upgrade.ownedCount(upgrades, Upgrade.SHUFFLE_1);
            int undoEntitlement = Upgrade.ownedCount(upgrades, Upgrade.UNDO_1, Upgrade.UNDO_2);
            int addTime = Upgrade.ownedCount(upgrades, Upgrade.TIME_1, Upgrade.TIME_2) * 10;
            int addCombo = Upgrade.ownedCount(upgrades, Upgrade.COMBO_1);
            fresh.boughtHints = hintEntitlement;
            fresh.boughtShuffles = shuffleEntitlement;
            fresh.boughtUndos = undoEntitlement;
            fresh.hintsLeft += hintEntitlement;
            fresh.shufflesLeft += shuffleEntitlement;
            fresh.undosLeft += undoEntitlement;
            if (fresh.hasTimeLimit()) {
                // The time limit is timeSeconds × 10 × (100 + 10 per time upgrade) ms, which adds
                // 10 % per upgrade. For example, 120 s with two upgrades gives 1200 × 120 = 144000
                // ms. limitMillis stores the raised value so the ring fraction uses it.
                long tenths = fresh.level.timeSeconds * 10L;
                addTime += 100;
                fresh.limitMillis = fresh.remainingMillis = tenths * addTime;
            }
            fresh.comboWindowMillis = addCombo * 1000L + fresh.comboWindowMillis;
            state = fresh;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Root children are stacked in add order: the content row at the bottom, then the red
        // flash, the toast text, and the overlay on top.
        FrameLayout root = new FrameLayout(this);
        Equipment theme = saveStore.loadEquipment(1);
        // Only journey games get the stage's theme banner behind the board; the others use the
        // plain equipped background.
        root.setBackground(new ThemeBackgroundDrawable(theme, kind == 2
                ? BitmapFactory.decodeResource(getResources(), bannerRes(state.level.theme)) : null, false));

        LinearLayout content = PuzzleUtils.createRow(this);
        content.setGravity(Gravity.FILL_VERTICAL);
        int pad = PuzzleUtils.dpToPx(this, 8f);
        content.setPadding(pad, pad, pad, pad);
        root.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout hud = PuzzleUtils.createColumn(this);
        hud.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout topBar = PuzzleUtils.createRow(this);
        LinearLayout pauseButton = PuzzleUtils.createIconButton(
                this, R.drawable.pause, null, PuzzleUtils.NEUTRAL,
                new GameClickListener(this, 1));
        ProgressHelper.addSizedView(PuzzleUtils.dpToPx(this, 46f), PuzzleUtils.dpToPx(this, 46f), topBar, pauseButton);
        titleText = PuzzleUtils.createTitle(this, "", 13);
        titleText.setPadding(PuzzleUtils.dpToPx(this, 8f), 0, 0, 0);
        titleText.setMaxLines(2);
        topBar.addView(titleText, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ProgressHelper.addSizedView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, hud, topBar);

        scoreText = PuzzleUtils.createTitle(this, "0", 24);
        scoreText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreParams.setMargins(0, PuzzleUtils.dpToPx(this, 8f), 0, 0);
        hud.addView(scoreText, scoreParams);

        ring = new ProgressRingView(this);
        LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(
                PuzzleUtils.dpToPx(this, 92f), PuzzleUtils.dpToPx(this, 92f));
        ringParams.setMargins(0, PuzzleUtils.dpToPx(this, 4f), 0, 0);
        hud.addView(ring, ringParams);

        comboText = PuzzleUtils.createTitle(this, "", 14);
        comboText.setGravity(Gravity.CENTER);
        hud.addView(comboText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pairsText = PuzzleUtils.createText(this, "", 13, 0xFFFFFFFF, true);
        pairsText.setShadowLayer(4f, 0f, 2f, 0xAA000000);
        pairsText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pairsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pairsParams.setMargins(0, PuzzleUtils.dpToPx(this, 6f), 0, 0);
        hud.addView(pairsText, pairsParams);

        gravityText = PuzzleUtils.createText(this, "", 12, 0xFFFFE6A0, true);
        gravityText.setShadowLayer(4f, 0f, 2f, 0xAA000000);
        gravityText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams gravityParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gravityParams.setMargins(0, PuzzleUtils.dpToPx(this, 4f), 0, 0);
        hud.addView(gravityText, gravityParams);

        pandaView = PuzzleUtils.createIcon(this, R.drawable.panda_idle);
        LinearLayout.LayoutParams pandaParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        pandaParams.setMargins(0, PuzzleUtils.dpToPx(this, 4f), 0, 0);
        hud.addView(pandaView, pandaParams);

        int hudWidth = PuzzleUtils.dpToPx(this, 128f);
        content.addView(hud, new LinearLayout.LayoutParams(
                hudWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        boardView = new BoardView(this);
        boardView.setListener(this);
        boardView.setPathSpeed(settingsStore.prefs.getFloat("path_speed", 1f));
        content.addView(boardView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout tools = PuzzleUtils.createColumn(this);
        tools.setGravity(Gravity.CENTER_HORIZONTAL);
        // A one-slot out array lets addTool return its count badge. It is read right after each
        // call because the next call overwrites it.
        TextView[] badges = new TextView[1];
        FrameLayout hintWrap = addTool(tools, R.drawable.hint, R.string.tool_hint,
                PuzzleUtils.ACCENT, new GameClickListener(this, 2), badges);
        hintButton = hintWrap;
        hintCountText = badges[0];
        FrameLayout shuffleWrap = addTool(tools, R.drawable.shuffle,
                R.string.tool_shuffle, PuzzleUtils.INFO, new GameClickListener(this, 3), badges);
        shuffleButton = shuffleWrap;
        shuffleCountText = badges[0];
        FrameLayout undoWrap = addTool(tools, R.drawable.undo, R.string.tool_undo,
                PuzzleUtils.SECONDARY, new GameClickListener(this, 4), badges);
        undoButton = undoWrap;
        undoCountText = badges[0];
        // The zoom tool is added only for grids at least 14 cells wide, and it has no count badge.
        if (state.grid.width >= 14) {
            addTool(tools, R.drawable.zoom, R.string.tool_zoom, primary,
                    new GameClickListener(this, 5), null);
        }
        content.addView(tools, new LinearLayout.LayoutParams(
                PuzzleUtils.dpToPx(this, 80f), ViewGroup.LayoutParams.MATCH_PARENT));

        flashView = new View(this);
        // Red shades at both side edges fading to clear in the middle; updateHud pulses its alpha
        // near the end of a timed game.
        flashView.setBackground(new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0x88FF2020, 0x00FF2020, 0x00FF2020, 0x88FF2020 }));
        flashView.setAlpha(0f);
        root.addView(flashView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

        messageText = PuzzleUtils.createTitle(this, "", 30);
        messageText.setGravity(Gravity.CENTER);
        messageText.setAlpha(0f);
        root.addView(messageText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        overlay = new FrameLayout(this);
        // The overlay also serves as hintView, so a new hint is held back while any panel covers
        // the board.
        hintView = overlay;
        overlay.setVisibility(View.GONE);
        overlay.setClickable(true);
        overlay.setBackgroundColor(0x99000000);
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));

        setContentView(root);
        // Runs after setContentView so the board is attached. refreshBoard then applies the
        // equipped skins and binds the state before the first frame.
        boardView.setZoom(1f);
        refreshBoard();

        // On API 33 and above Back goes through the dispatcher only when the manifest opts in, and
        // then no key event reaches onKeyDown, so it is handled exactly once.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbacks.registerBackCallback(getOnBackInvokedDispatcher(), new BackCallback(this, 0));
        }

        // First-time tip for a Journey stage that introduces a mechanic.
        int introKey = 0;
        if (kind == 2) {
            int tier = LevelFactory.groupIndex(stage);
            int number = LevelFactory.stageInGroup(stage);
            if (stage == 1) introKey = R.string.intro_basic;
            else if (tier == 0 && number == 6) introKey = R.string.intro_shape;
            else if (tier == 1 && number == 2) introKey = R.string.intro_gravity;
            else if (tier == 2 && number == 1) introKey = R.string.intro_gravity4;
            else if (tier == 2 && number == 2) introKey = R.string.intro_rock;
            else if (tier == 3 && number == 0) introKey = R.string.intro_lock;
            else if (tier == 4 && number == 0) introKey = R.string.intro_fog;
            else if (tier == 5 && number == 0) introKey = R.string.intro_center;
            else if (tier == 1 && number == 0) introKey = R.string.intro_special;
        }
        // Each intro tip is shown once per install, keyed by its string resource id in
        // "panda_seen". The flag is written before the panel appears, so leaving early still
        // counts as seen.
        SharedPreferences seen = getSharedPreferences("panda_seen", MODE_PRIVATE);
        if (introKey != 0 && !seen.getBoolean("intro_" + introKey, false)) {
            seen.edit().putBoolean("intro_" + introKey, true).apply();
            pauseTicking();
            overlay.removeAllViews();
            LinearLayout tip = createPanel(R.drawable.panda_think,
                    getString(R.string.intro_title), getString(introKey));
            TextView ok = PuzzleUtils.createButton(this, getString(R.string.intro_ok),
                    primary, 16, new GameClickListener(this, 0));
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            okParams.setMargins(0, PuzzleUtils.dpToPx(this, 14f), 0, 0);
            tip.addView(ok, okParams);
            showOverlay(tip);
            // Returning here skips the pause panel for restored runs; the intro panel already
            // keeps the clock stopped until it is dismissed.
            return;
        }

        // A restored run opens paused, so play resumes only when the player chooses to.
        if (restored) createPause();
    }

    @Override
    public final void onDestroy() {
        // Clears every pending delayed effect, tick and result task, so none of them runs against
        // views that are already destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            // Returning true consumes Back, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Pausing first turns phase 1 into 2, so the snapshot below saves a paused run.
        pauseTicking();
        // Snapshot an interrupted run so it can be resumed later.
        if (!resultRecorded) {
            PuzzleState state = this.state;
            int phase = state.phase;
            // Only playing or paused runs are saved; won or ended runs and recorded results leave
            // the stored snapshot as it is.
            if (phase == 1 || phase == 2) {
                SharedPreferences.Editor editor = saveStore.prefs.edit();
                // The header "kindName;difficulty;stage;" identifies which game the snapshot
                // belongs to, with an empty difficulty when none is set; loadResume in onCreate
                // asks for the same kind, difficulty and stage. The body starts with the "v1" tag.
                StringBuilder header = new StringBuilder().append(ProgressHelper.getKindName(kind)).append(";")
                        .append(difficulty == null ? "" : difficulty.name()).append(";").append(stage).append(";");
                StringBuilder body = new StringBuilder("v1");
                int length = state.level.cells.length;
                int[] shape = new int[length];
                for (int k = 0; k < length; k++) {
                    shape[k] = state.level.cells[k];
                }
                Board level = state.level;
                // The order of these fields is the saved format; keep it in step with the code
                // that reads the "resume" string back. scoreFactor is stored as its raw float bits
                // so it fits the int list without loss.
                int[] levelData = {
                        level.width, level.height, DirectionMode.ordinal(level.gravity),
                        level.typeCount, level.locks, level.fog, level.specials, level.timeSeconds,
                        level.comboSeconds, level.hints, level.shuffles, level.undos,
                        Float.floatToIntBits(level.scoreFactor), level.theme };
                PuzzleState.appendInts(body, levelData);
                PuzzleState.appendInts(body, shape);
                PuzzleState.appendInts(body, state.grid.toArray());
                PuzzleState.appendInts(body, state.solution);
                int[] counters = {
                        state.score, state.moves, state.maxCombo, state.matchCount,
                        state.hintsLeft, state.shufflesLeft, state.undosLeft,
                        state.hintsUsed, state.shufflesUsed, state.undosUsed, state.autoShuffles,
                        state.feverCount, state.goldCount, state.bonusCoins, state.longPathCount,
                        state.boughtHints, state.boughtShuffles, state.boughtUndos,
                        state.generation, state.totalChains, state.totalFogCleared,
                        state.bonusUsed ? 1 : 0 };
                PuzzleState.appendInts(body, counters);
                // A '|' separates the int groups from the comma-separated long timers and seed;
                // the per-type match counts follow as a final int group.
                body.append('|');
                body.append(state.remainingMillis);
                body.append(',');
                body.append(state.limitMillis);
                body.append(',');
                body.append(state.playMillis);
                body.append(',');
                body.append(state.comboWindowMillis);
                body.append(',');
                body.append(state.feverMillis);
                body.append(',');
                body.append(state.seed);
                PuzzleState.appendInts(body, state.typeMatches);
                editor.putString("resume", header.append(body.toString()).toString()).apply();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        PuzzleUtils.hideSystemUi(this);
        if (settingsStore.prefs.getBoolean("keep_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // A visible panel (pause, intro or result) keeps the clock stopped when the app returns to
        // the foreground.
        if (overlay.getVisibility() != View.VISIBLE) resumeTicking();
    }

    /** 무한 모드 round번째 판의 타일 수. */
    public static int sizeFor(int round) {
        // Tile count grows by 8 per round from 24 and is capped at 144; round 15 reaches the cap
        // (24 + 120 = 144).
        return Math.min(144, 24 + round * 8);
    }

    public final void applyVolume(int volume) {
        settingsStore.prefs.edit().putInt("volume", volume).apply();
    }

    /** 이을 수 있는 짝 하나를 보드에 표시하고 힌트 하나를 쓴다. 쓸 힌트나 짝이 없으면 false. */
    public final boolean showHint() {
        // Pairs are collected before the checks. A hint is used only while playing with hints left
        // and at least one connectable pair, and the first pair found is shown.
        ArrayList<Tile[]> pairs = PuzzleUtils.findPairs(state.grid);
        if (state.phase != 1 || state.hintsLeft <= 0 || pairs.isEmpty()) return false;
        state.hintsLeft--;
        state.hintsUsed++;
        hintEnabled = true;
        boardView.hint = pairs.get(0);
        sound.play(10);
        updateHud();
        return true;
    }

    public final void showMessage(int color, String message) {
        messageText.setText(message);
        messageText.setTextColor(color);
        // Cancelling restarts the pop-in from 60 % scale when toasts arrive back to back.
        // GameAction 4 runs when the 180 ms fade-in ends.
        messageText.animate().cancel();
        messageText.setAlpha(0f);
        messageText.setScaleX(0.6f);
        messageText.setScaleY(0.6f);
        messageText.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180)
                .withEndAction(new GameAction(this, 4)).start();
    }

    /** Applies the equipped skins and effects to the board and binds the game. */
    public final void refreshBoard() {
        BoardView board = this.boardView;
        SaveStore store = this.saveStore;
        int burstStyle = 0;
        String tileSkin = store.loadEquipment(0).id;
        int theme = this.state.level.theme;
        String trailId = this.saveStore.loadEquipment(2).id;
        int trailStyle = 0;
        // Finds the equipped trail among the five trail names; no match falls back to style 0. The
        // burst lookup below does the same and keeps 0 when nothing matches.
        while (true) {
            if (trailStyle >= 5) {
                trailStyle = 0;
                break;
            }
            if (ParticleRenderer.ptNames[trailStyle].equals(trailId)) {
                break;
            }
            trailStyle++;
        }
        String burstId = this.saveStore.loadEquipment(3).id;
        for (int k = 0; k < 5; k++) {
            if (ParticleRenderer.fxNames[k].equals(burstId)) {
                burstStyle = k;
                break;
            }
        }
        GameArtRenderer art = board.art;
        art.setBodyName(tileSkin);
        art.setTheme(theme);
        ParticleRenderer particles = board.particles;
        particles.trailStyle = trailStyle;
        particles.particleType = burstStyle;
        // Setting -1 forces the board to measure again; relayout runs at once only when the view
        // already has a width, otherwise normal layout handles it.
        board.measuredSize = -1;
        if (board.getWidth() > 0) {
            board.relayout();
        }
        boardView.setGame(state);
        updateHud();
    }

    /** Stops the clock and marks a running game as paused. */
    public final void pauseTicking() {
        ticking = false;
        handler.removeCallbacks(tickTask);
        PuzzleState state = this.state;
        // Only a running game becomes paused; won or ended phases keep their value so they are not
        // mistaken for a resumable run.
        if (state.phase == 1) {
            state.phase = 2;
        }
    }

    public final String pauseHudText() {
        switch (DirectionMode.ordinal(kind)) {
            // The journey title shows the group and stage numbers as 1-based.
            case 1:  return getString(R.string.hud_journey,
                    Integer.valueOf(LevelFactory.groupIndex(stage) + 1), Integer.valueOf(LevelFactory.stageInGroup(stage) + 1));
            case 2:  return getString(R.string.hud_endless, Integer.valueOf(state.generation));
            case 3:  return getString(R.string.hud_blitz, Integer.valueOf(state.generation));
            case 4:  return getString(R.string.mode_daily);
            case 5:  return getString(R.string.mode_weekly);
            // Difficulty games label the title with their difficulty, which must be non-null here.
            default: return getString(difficulty.labelRes);
        }
    }

    /** Adds an icon button with a caption and an optional count badge to the tool column. */
    public final FrameLayout addTool(LinearLayout column, int icon, int labelRes,
            int[] fill, View.OnClickListener action, TextView[] badgeOut) {
        FrameLayout wrap = new FrameLayout(this);
        wrap.addView(PuzzleUtils.createIconButton(this, icon, getString(labelRes), fill, action),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The count badge sits at the top-end corner of the button and is returned through
        // badgeOut; the zoom tool passes null and gets none.
        if (badgeOut != null) {
            TextView badge = PuzzleUtils.createText(this, "", 12, 0xFFFFFFFF, true);
            badge.setGravity(Gravity.CENTER);
            badge.setBackground(new RaisedButtonDrawable(
                    0xFFE53935, 0xFFFFFFFF, PuzzleUtils.dpToPx(this, 11f), PuzzleUtils.dpToPx(this, 1.5f)));
            badge.setMinWidth(PuzzleUtils.dpToPx(this, 22f));
            badge.setPadding(PuzzleUtils.dpToPx(this, 4f), PuzzleUtils.dpToPx(this, 2f),
                    PuzzleUtils.dpToPx(this, 4f), PuzzleUtils.dpToPx(this, 4f));
            wrap.addView(badge, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            badgeOut[0] = badge;
        }
        // Zero height with weight 1 makes every tool share the column's height equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PuzzleUtils.dpToPx(this, 70f), 0, 1);
        params.setMargins(0, PuzzleUtils.dpToPx(this, 4f), 0, PuzzleUtils.dpToPx(this, 4f));
        column.addView(wrap, params);
        return wrap;
    }

    public final void updateHud() {
        titleText.setText(pauseHudText());
        long score = state.score;
        scoreText.setText(numberFormat.format(score));
        // Time ring: remaining time for timed games, an infinity sign otherwise.
        float fraction;
        String clock;
        if (state.hasTimeLimit()) {
            // Seconds are rounded up, so any part of a second still shows as a full one: 1001 ms
            // shows "0:02" and 0 shows "0:00".
            long seconds = (state.remainingMillis + 999L) / 1000L;
            clock = String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
            fraction = (float) state.remainingMillis / state.limitMillis;
        } else {
            clock = "\u221e";
            fraction = 1f;
        }
        // The combo bar starts full right after a match and empties as comboTimer reaches the
        // combo window; with no combo running it shows empty.
        float comboFraction = state.moves == 0
                ? 0f : Math.max(0f, 1f - (float) state.comboTimer / state.comboWindowMillis);
        ring.progress = fraction;
        ring.label = clock;
        ring.barFraction = comboFraction;
        // The ring spins only in the last 15 % of the time and stops at exactly zero.
        ring.spinning = fraction < 0.15f && fraction > 0f;
        ring.invalidate();
        comboText.setText(state.moves >= 2 ? getString(R.string.hud_combo, Integer.valueOf(state.moves)) : "");
        comboText.setTextColor(state.feverMillis > 0L ? 0xFFFFD45A : 0xFFFFFFFF);
        pairsText.setText(getString(R.string.hud_pairs, Integer.valueOf(state.grid.remainingCount() / 2)));
        int gravity = state.level.gravity;
        // Gravity code 1 shows no label; every other mode names its direction.
        gravityText.setText(gravity != 1
                ? getString(R.string.hud_gravity, getString(ProgressHelper.getGravityRes(gravity))) : "");
        hintCountText.setText(String.valueOf(state.hintsLeft));
        shuffleCountText.setText(String.valueOf(state.shufflesLeft));
        undoCountText.setText(String.valueOf(state.undosLeft));
        hintButton.setAlpha(state.hintsLeft > 0 ? 1f : 0.45f);
        shuffleButton.setAlpha(state.shufflesLeft > 0 ? 1f : 0.45f);
        // Undo is shown enabled only while playing with undos left and at least one saved
        // snapshot.
        undoButton.setAlpha(state.phase != 1
                || state.undosLeft <= 0 || state.undoStack.isEmpty() ? 0.45f : 1f);
        boardView.setFever(state.feverMillis > 0L && state.phase == 1);
        boolean nearEnd = state.hasTimeLimit()
                && state.phase == 1 && state.remainingMillis < 15000L;
        // Under 15 s on a running timed board the edges pulse between 35 % and 70 % alpha,
        // following |sin(uptime / 300 ms)|, which repeats about every 942 ms. The pulse changes
        // only as often as updateHud is called.
        flashView.setAlpha(nearEnd
                ? (float) Math.abs(Math.sin(SystemClock.uptimeMillis() / 300.0)) * 0.35f + 0.35f
                : 0f);
    }

}
