/*
 * Builds parts of the in-game overlay for one game screen. It holds the activity, puzzle state,
 * game stats, sound helper and volume consumer that its views need, and makes button rows and
 * reward rows from them. Each button gets a ValueClickListener that carries this object, the
 * action type and the fixed value 2, so a click goes back through these stored references. Views
 * are built only through PuzzleUtils helpers, with sizes given in dp and converted to pixels on
 * the activity.
 */
package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.pandalink.GameActivity;

import java.text.NumberFormat;

public final class GameHud {

    public final GameActivity activity;
    public final PuzzleState state;
    public final VolumeConsumer volumeConsumer;
    public final SoundManager helper;
    public final GameState stats;
    public final int kind;
    public final int stage;

    public final FrameLayout overlay;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Integer-only formatter for the default locale, for showing whole numbers.
     */
    public final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    
    public GameHud(GameActivity activity, PuzzleState state, int kind, GameState stats, int stage, FrameLayout overlay, VolumeConsumer volumeConsumer) {
        this.activity = activity;
        this.state = state;
        this.kind = kind;
        this.stats = stats;
        this.stage = stage;
        this.overlay = overlay;
        this.volumeConsumer = volumeConsumer;

        // 사운드 매니저 초기화
        helper = SoundManager.getInstance(activity);
    }

    /**
     * Adds one button labelled from labelRes to row. actionType reaches the click listener
     * unchanged, so the caller decides what the button does.
     */
    public final void addButton(LinearLayout row, int labelRes, int[] gradientColors, int actionType) {
        Context context = activity;
        String label = context.getString(labelRes);
        // 버튼 생성
        TextView button = PuzzleUtils.createButton(context, label, gradientColors, 16f, new ValueClickListener(this, actionType, 2));
        // 버튼 레이아웃 파라미터 설정
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 6 dp on each side, so two buttons next to each other sit 12 dp apart.
        int horizontalMargin = PuzzleUtils.dpToPx(context,6f);
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        // 버튼을 행에 추가
        row.addView(button, layoutParams);
    }


    /**
     * Returns a new row that is not yet attached to any parent. It holds a 22 dp square icon
     * followed by the text, and the caller must add it to a layout.
     */
    public final LinearLayout rewardRow(int iconRes, String text) {
        GameActivity context = activity;
        
        // 행 레이아웃 생성
        LinearLayout row = PuzzleUtils.createRow(context);
        
        // 아이콘 추가
        ImageView icon = PuzzleUtils.createIcon(context, iconRes);
        int iconSize = PuzzleUtils.dpToPx(context, 22f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        row.addView(icon, iconParams);
        
        // 텍스트 추가
        TextView textView = PuzzleUtils.createText(context, text, 14f, 0xFF5A3A22, true);
        // Left padding alone puts 6 dp between icon and text without adding space at the row's
        // right end.
        int leftPadding = PuzzleUtils.dpToPx(context, 6f);
        textView.setPadding(leftPadding, 0, 0, 0);
        row.addView(textView);
        
        // 패딩 설정
        int verticalPadding = PuzzleUtils.dpToPx(context, 2f);
        row.setPadding(0, verticalPadding, 0, verticalPadding);
        
        return row;
    }
}
