/*
 * Handles the main-menu buttons with one listener class whose action code picks what a click does.
 * Code 0 builds the classic-mode setup panel, where difficulty, gravity, a toggle and a theme face
 * are chosen through one-element cells shared between the option listeners and the start button.
 * Codes 1 to 4 launch GameActivity with modes 3 to 6 through its resume check, and codes 5, 6, 9
 * and 10 open other screens. Code 11 builds an exit confirmation whose two buttons are new
 * instances of this class with codes 7 (hide the overlay) and 8 (finish the affinity group). Any
 * other code opens JourneyActivity.
 */
package ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.pandalink.CollectionActivity;
import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.JourneyActivity;
import com.callevex.pandalink.MainActivity;
import com.callevex.pandalink.SettingsActivity;
import com.callevex.pandalink.ShopActivity;
import com.callevex.pandalink.StatsActivity;

import java.io.IOException;
import java.io.InputStream;

import app.tasks.DirectionMode;

import kr.mxs.pandalink.R;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick; values outside 0 to 11 fall to the default branch.
     */
    public final int action;
    /**
     * Host activity that supplies panels, the overlay, saved data, number formatting and the
     * highlight helper.
     */
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                // The one-element arrays are mutable cells. The same cell is handed to the option
                // listeners and to StartGameClickListener, so the start button uses whatever value
                // the cell holds when it is pressed.
                int[] iArr2 = new int[1];
                // The panel is filled completely before showOverlay displays it at the end of this
                // case.
                LinearLayout linearLayoutCreatePanel = mainActivity.createPanel();
                // -2 is WRAP_CONTENT.
                linearLayoutCreatePanel.addView(PuzzleUtils.createText(mainActivity, mainActivity.getString(R.string.classic_title), 22.0f, -10864094, true), new LinearLayout.LayoutParams(-2, -2));
                // The difficulty cell starts at BEGINNER, the gravity cell at -1 (the random
                // option) and the toggle cell at true.
                Difficulty[] difficultyArr = {Difficulty.BEGINNER};
                int[] iArr3 = {-1};
                boolean[] zArr = {true};
                // The theme cell starts at the saved equipped theme, so the picker opens on it.
                iArr2[0] = mainActivity.saveStore.getEquipTheme();
                ViewGroup viewGroupCreateRow = PuzzleUtils.createRow(mainActivity);
                // Buttons are stored by ordinal. Each tip listener receives the whole array, and
                // the loop fills it before any click can happen.
                TextView[] textViewArr = new TextView[Difficulty.values().length];
                for (Difficulty difficulty2 : Difficulty.values()) {
                    // The label is the difficulty name, then a line with its width and height.
                    String str = mainActivity.getString(difficulty2.labelRes) + "\n" + mainActivity.getString(R.string.classic_size, difficulty2.width, difficulty2.height);
                    // The best-score line is added only when a stored best above 0 exists;
                    // otherwise the label has two lines.
                    if (mainActivity.saveStore.getBest(difficulty2) > 0) {
                        str = str + "\n" + mainActivity.getString(R.string.menu_best, mainActivity.numberFormat.format(mainActivity.saveStore.getBest(difficulty2)));
                    }
                    TextView textViewCreateText2 = PuzzleUtils.createText(mainActivity, str, 13.0f, -10864094, true);
                    // 17 is Gravity.CENTER.
                    textViewCreateText2.setGravity(17);
                    textViewCreateText2.setPadding(PuzzleUtils.dpToPx(mainActivity, 12.0f), PuzzleUtils.dpToPx(mainActivity, 8.0f), PuzzleUtils.dpToPx(mainActivity, 12.0f), PuzzleUtils.dpToPx(mainActivity, 10.0f));
                    textViewCreateText2.setOnClickListener(new DifficultyTipClickListener(mainActivity, difficultyArr, difficulty2, textViewArr, 0));
                    textViewArr[difficulty2.ordinal()] = textViewCreateText2;
                    // Zero width with weight 1 splits the 520 dp row evenly among the
                    // difficulties.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    layoutParams.setMargins(PuzzleUtils.dpToPx(mainActivity, 3.0f), 0, PuzzleUtils.dpToPx(mainActivity, 3.0f), 0);
                    viewGroupCreateRow.addView(textViewCreateText2, layoutParams);
                }
                // The starting highlight goes to the button of the first Difficulty constant,
                // while the cell holds BEGINNER.
                for (int i = 0; i < textViewArr.length; i++) {
                    mainActivity.setHighlight(textViewArr[i], i == 0);
                }
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(mainActivity, 520.0f), -2);
                layoutParams2.setMargins(0, PuzzleUtils.dpToPx(mainActivity, 10.0f), 0, 0);
                linearLayoutCreatePanel.addView(viewGroupCreateRow, layoutParams2);
                TextView textViewCreateText3 = PuzzleUtils.createText(mainActivity, mainActivity.getString(R.string.classic_gravity), 14.0f, -7574962, true);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams3.setMargins(0, PuzzleUtils.dpToPx(mainActivity, 10.0f), 0, 0);
                linearLayoutCreatePanel.addView(textViewCreateText3, layoutParams3);
                LinearLayout[] linearLayoutArr = {PuzzleUtils.createRow(mainActivity), PuzzleUtils.createRow(mainActivity)};
                // One slot more than the number of modes, so the random option can take slot 0.
                TextView[] textViewArr2 = new TextView[DirectionMode.values(7).length + 1];
                // Index -1 is the "random" option, the rest are the gravity modes.
                for (int i3 = -1; i3 < DirectionMode.values(7).length; i3++) {
                    TextView textViewCreateText4 = PuzzleUtils.createText(mainActivity, i3 < 0 ? mainActivity.getString(R.string.classic_gravity_random) : mainActivity.getString(ProgressHelper.getGravityRes(DirectionMode.values(7)[i3])), 12.0f, -10864094, true);
                    textViewCreateText4.setGravity(17);
                    textViewCreateText4.setPadding(PuzzleUtils.dpToPx(mainActivity, 8.0f), PuzzleUtils.dpToPx(mainActivity, 6.0f), PuzzleUtils.dpToPx(mainActivity, 8.0f), PuzzleUtils.dpToPx(mainActivity, 7.0f));
                    textViewCreateText4.setOnClickListener(new SelectionClickListener(mainActivity, iArr3, i3, textViewArr2, 0));
                    textViewArr2[i3 + 1] = textViewCreateText4;
                    // Slots 0 to 3 go in the first row and 4 to 7 in the second. For example, mode
                    // index 3 is slot 4 and opens the second row. An eighth mode would need row
                    // index 2, past the two-row array, so at most seven modes fit.
                    LinearLayout linearLayout = linearLayoutArr[(i3 + 1) / 4];
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    layoutParams4.setMargins(PuzzleUtils.dpToPx(mainActivity, 2.0f), PuzzleUtils.dpToPx(mainActivity, 2.0f), PuzzleUtils.dpToPx(mainActivity, 2.0f), PuzzleUtils.dpToPx(mainActivity, 2.0f));
                    linearLayout.addView(textViewCreateText4, layoutParams4);
                }
                // Slot 0, the random option, starts highlighted, matching the -1 start value of
                // the gravity cell.
                for (int i4 = 0; i4 < textViewArr2.length; i4++) {
                    mainActivity.setHighlight(textViewArr2[i4], i4 == 0);
                }
                for (LinearLayout linearLayout2 : linearLayoutArr) {
                    linearLayoutCreatePanel.addView(linearLayout2, new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(mainActivity, 520.0f), -2));
                }
                ViewGroup viewGroupCreateRow2 = PuzzleUtils.createRow(mainActivity);
                // The text starts empty; the run() call below fills it from the toggle cell.
                TextView textViewCreateText5 = PuzzleUtils.createText(mainActivity, "", 14.0f, -10864094, true);
                textViewCreateText5.setPadding(PuzzleUtils.dpToPx(mainActivity, 10.0f), PuzzleUtils.dpToPx(mainActivity, 8.0f), PuzzleUtils.dpToPx(mainActivity, 10.0f), PuzzleUtils.dpToPx(mainActivity, 8.0f));
                ModeLabelUpdater toggleLabelUpdater = new ModeLabelUpdater(mainActivity, textViewCreateText5, zArr);
                toggleLabelUpdater.run();
                // The click listener shares the same cell and updater that produced the initial
                // label.
                textViewCreateText5.setOnClickListener(new ActionClickListener(zArr, toggleLabelUpdater, 2));
                viewGroupCreateRow2.addView(textViewCreateText5);
                ViewGroup linearLayoutCreateRow = PuzzleUtils.createRow(mainActivity);
                String[] themeKeys = ThemeCatalog.THEME_KEYS;
                // One slot for each theme index 0 to 7; slots for locked themes stay null.
                ImageView[] imageViewArr = new ImageView[8];
                for (int i5 = 0; i5 < 8; i5++) {
                    // Only unlocked themes get an icon, so the picker can skip indexes. THEME_KEYS
                    // must have an entry for every unlocked index up to 7.
                    if (mainActivity.saveStore.isThemeUnlocked(i5)) {
                        ImageView imageView = new ImageView(mainActivity);
                        // The icon is the theme's first listed face, loaded from assets as
                        // faces/<theme key>/<face name>.webp.
                        String str2 = (String) ThemeCatalog.listFaceNames(mainActivity, i5).get(0);
                        Bitmap bitmapDecodeStream;
                        // try-with-resources closes the stream after decoding. An unreadable asset
                        // becomes an IllegalStateException, and the panel is never shown.
                        try (InputStream inputStreamOpen = mainActivity.getAssets().open("faces/" + themeKeys[i5] + "/" + str2 + ".webp")) {
                            bitmapDecodeStream = BitmapFactory.decodeStream(inputStreamOpen);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                        imageView.setImageBitmap(bitmapDecodeStream);
                        imageView.setPadding(PuzzleUtils.dpToPx(mainActivity, 4.0f), PuzzleUtils.dpToPx(mainActivity, 4.0f), PuzzleUtils.dpToPx(mainActivity, 4.0f), PuzzleUtils.dpToPx(mainActivity, 4.0f));
                        // Picking an icon hands its theme index to the shared theme cell that the
                        // start button reads.
                        imageView.setOnClickListener(new SelectionClickListener(mainActivity, iArr2, i5, imageViewArr, 1));
                        imageViewArr[i5] = imageView;
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(mainActivity, 44.0f), PuzzleUtils.dpToPx(mainActivity, 44.0f));
                        layoutParams5.setMargins(PuzzleUtils.dpToPx(mainActivity, 2.0f), 0, PuzzleUtils.dpToPx(mainActivity, 2.0f), 0);
                        linearLayoutCreateRow.addView(imageView, layoutParams5);
                    }
                }
                for (int i8 = 0; i8 < 8; i8++) {
                    // The null check skips locked themes. If the equipped theme has no icon here,
                    // no icon starts highlighted.
                    if (imageViewArr[i8] != null) {
                        mainActivity.setHighlight(imageViewArr[i8], i8 == iArr2[0]);
                    }
                }
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams6.setMargins(PuzzleUtils.dpToPx(mainActivity, 12.0f), 0, 0, 0);
                // The theme icons sit beside the toggle label, with a 12 dp gap.
                viewGroupCreateRow2.addView(linearLayoutCreateRow, layoutParams6);
                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams7.setMargins(0, PuzzleUtils.dpToPx(mainActivity, 10.0f), 0, 0);
                linearLayoutCreatePanel.addView(viewGroupCreateRow2, layoutParams7);
                // The start button receives all four cells and reads them at click time, not at
                // build time.
                TextView textViewCreateButton = PuzzleUtils.createButton(mainActivity, mainActivity.getString(R.string.classic_start), PuzzleUtils.PRIMARY, 18.0f, new StartGameClickListener(mainActivity, iArr2, difficultyArr, iArr3, zArr));
                LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams8.setMargins(0, PuzzleUtils.dpToPx(mainActivity, 14.0f), 0, 0);
                linearLayoutCreatePanel.addView(textViewCreateButton, layoutParams8);
                mainActivity.showOverlay(linearLayoutCreatePanel);
                return;
            case 1:
                // Cases 1 to 4 differ only in the mode number passed to createIntent. They launch
                // through startWithResumeCheck rather than startActivity.
                GameActivity.startWithResumeCheck(this.activity, GameActivity.createIntent(this.activity, 3));
                return;
            case 2:
                GameActivity.startWithResumeCheck(this.activity, GameActivity.createIntent(this.activity, 4));
                return;
            case 3:
                GameActivity.startWithResumeCheck(this.activity, GameActivity.createIntent(this.activity, 5));
                return;
            case 4:
                GameActivity.startWithResumeCheck(this.activity, GameActivity.createIntent(this.activity, 6));
                return;
            case 5:
                this.activity.startActivity(new Intent(this.activity, (Class<?>) CollectionActivity.class));
                return;
            case 6:
                this.activity.startActivity(new Intent(this.activity, (Class<?>) ShopActivity.class));
                return;
            case 7:
                // Reached from the exit panel's No button.
                this.activity.hideOverlay();
                return;
            case 8:
                // Closes this activity and the activities below it in the task that share its
                // affinity.
                this.activity.finishAffinity();
                return;
            case 9:
                this.activity.startActivity(new Intent(this.activity, (Class<?>) StatsActivity.class));
                return;
            case 10:
                this.activity.startActivity(new Intent(this.activity, (Class<?>) SettingsActivity.class));
                return;
            case 11:
                MainActivity mainActivity6 = this.activity;
                // Exit confirmation: an icon and a title centered in one row, then the No and Yes
                // buttons in a second centered row.
                LinearLayout linearLayoutCreatePanel2 = mainActivity6.createPanel();
                LinearLayout linearLayoutCreateRow3 = PuzzleUtils.createRow(mainActivity6);
                linearLayoutCreateRow3.setGravity(17);
                ImageView imageViewCreateIcon = PuzzleUtils.createIcon(mainActivity6, R.drawable.panda_sad);
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(mainActivity6, 72.0f), PuzzleUtils.dpToPx(mainActivity6, 72.0f));
                linearLayoutCreateRow3.addView(imageViewCreateIcon, layoutParams9);
                TextView textViewCreateText6 = PuzzleUtils.createText(mainActivity6, mainActivity6.getString(R.string.exit_title), 22.0f, -10864094, true);
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams10.setMargins(PuzzleUtils.dpToPx(mainActivity6, 10.0f), 0, 0, 0);
                linearLayoutCreateRow3.addView(textViewCreateText6, layoutParams10);
                linearLayoutCreatePanel2.addView(linearLayoutCreateRow3, new LinearLayout.LayoutParams(-2, -2));
                LinearLayout linearLayoutCreateRow4 = PuzzleUtils.createRow(mainActivity6);
                linearLayoutCreateRow4.setGravity(17);
                // No reuses this class with code 7, which only hides the overlay.
                TextView textViewCreateButton2 = PuzzleUtils.createButton(mainActivity6, mainActivity6.getString(R.string.exit_no), PuzzleUtils.PRIMARY, 16.0f, new MenuClickListener(mainActivity6, 7));
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams11.setMargins(PuzzleUtils.dpToPx(mainActivity6, 6.0f), 0, PuzzleUtils.dpToPx(mainActivity6, 6.0f), 0);
                linearLayoutCreateRow4.addView(textViewCreateButton2, layoutParams11);
                // Yes uses code 8 with the DANGER button style.
                TextView textViewCreateButton3 = PuzzleUtils.createButton(mainActivity6, mainActivity6.getString(R.string.exit_yes), PuzzleUtils.DANGER, 16.0f, new MenuClickListener(mainActivity6, 8));
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams12.setMargins(PuzzleUtils.dpToPx(mainActivity6, 6.0f), 0, PuzzleUtils.dpToPx(mainActivity6, 6.0f), 0);
                linearLayoutCreateRow4.addView(textViewCreateButton3, layoutParams12);
                LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams13.setMargins(0, PuzzleUtils.dpToPx(mainActivity6, 12.0f), 0, 0);
                linearLayoutCreatePanel2.addView(linearLayoutCreateRow4, layoutParams13);
                mainActivity6.showOverlay(linearLayoutCreatePanel2);
                return;
            default:
                // Codes outside 0 to 11 land here, including 12 and negative values.
                this.activity.startActivity(new Intent(this.activity, (Class<?>) JourneyActivity.class));
                return;
        }
    }
}
