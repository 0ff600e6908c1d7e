/*
 * Renders the whole level map as one wide horizontal strip: one background tile per world, a
 * dashed path through every level node, the region titles, and a circle for each level coloured by
 * its lock and star state, with a bobbing panda above the current level. onMeasure sizes the view
 * to the full strip width so a scrolling parent can pan it. nodeX and nodeY give the layout that
 * both onDraw and onTouchEvent use, and onTouchEvent treats a short tap near a node as a selection
 * and opens a detail panel in the activity's overlay.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.pandalink.GameActivity;
import com.callevex.pandalink.JourneyActivity;

import kr.mxs.pandalink.R;

/**
 * 스테이지 맵(여정 지도)을 그리는 커스텀 뷰.
 * 좌우로 스크롤되는 지역 배경 위로 스테이지 노드와 이어지는 경로가 그려지며,
 * 해금된 스테이지·별점을 강조한다.
 */
public final class JourneyMapView extends View {
    /**
     * Supplies saveStore for unlock and star data, the string resources, and the overlay that
     * holds the tap panel.
     */
    public final JourneyActivity activity;
    /**
     * Read once from findFirstUnlocked in the constructor and not refreshed later; this node is
     * drawn green and the panda stands on it.
     */
    public final int currentLevel;
    /**
     * One background per world, indexed by group, decoded as RGB_565, which uses 2 bytes per pixel
     * instead of the 4 of ARGB_8888.
     */
    public final Bitmap[] regionBitmaps = new Bitmap[LevelFactory.WORLD_COUNT];
    public final Bitmap pandaBitmap;
    public final Bitmap lockBitmap;
    public final Bitmap starFullBitmap;
    public final Bitmap starEmptyBitmap;
    public final Bitmap crownBitmap;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused for every bitmap destination so onDraw does not allocate one per
     * draw call.
     */
    public final RectF rect = new RectF();
    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float touchStartX;

    public JourneyMapView(JourneyActivity activity, JourneyActivity context) {
        super(context);
        this.activity = activity;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        for (int index = 0; index < regionBitmaps.length; index++)
            regionBitmaps[index] = BitmapFactory.decodeResource(getResources(), GameActivity.bannerRes(index), options);
        pandaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panda_idle);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
        starFullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_full);
        starEmptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_empty);
        crownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crown);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        currentLevel = activity.saveStore.findFirstUnlocked();
    }

    /**
     * Each world is worldWidth = height*1280/480 pixels wide, and its stages are spread across the
     * middle 88% of that width: stage 0 at 6% and stage 19 at 94%. For a 480px-high view,
     * worldWidth is 1280, so stage 0 of group 1 lands at 1280 + 76.8 = 1356.8.
     */
    public float nodeX(int level) {
        int group = LevelFactory.groupIndex(level);
        int stage = LevelFactory.stageInGroup(level);
        float worldWidth = getHeight() * 1280f / 480f;
        return group * worldWidth + worldWidth * (0.06f + stage * 0.88f / 19f);
    }

    /**
     * The height follows a sine of the stage index (0.9 rad per stage) shifted by the group index,
     * which keeps nodes between 38% and 78% of the height; stage 0 of group 0 gives sin(0) = 0, so
     * it sits at 58%.
     */
    public float nodeY(int level) {
        float height = getHeight();
        return height * (0.58f + 0.20f * (float) Math.sin(LevelFactory.stageInGroup(level) * 0.9
                + LevelFactory.groupIndex(level)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float worldWidth = getHeight() * 1280f / 480f;
        float height = getHeight();
        // Tiles are laid edge to edge, and each is stretched to worldWidth by the full height,
        // matching the width computed in onMeasure.
        for (int index = 0; index < regionBitmaps.length; index++) {
            rect.set(worldWidth * index, 0f, worldWidth * (index + 1), height);
            // Alpha is forced to opaque because bitmapPaint is also used for the translucent node
            // shadows drawn later in the frame.
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(regionBitmaps[index], null, rect, bitmapPaint);
        }
        // The path is rebuilt on every frame by joining each node from level 1 to LEVEL_LIMIT in
        // order; moveTo on the first node keeps the path from starting at the origin.
        Path path = new Path();
        for (int level = 1; level <= LevelFactory.LEVEL_LIMIT; level++) {
            if (level == 1) path.moveTo(nodeX(level), nodeY(level));
            else path.lineTo(nodeX(level), nodeY(level));
        }
        // All sizes scale with unit, a thirtieth of the height, so the map keeps its proportions
        // at any height.
        float unit = height / 30f;
        // The path is drawn twice, as a wide translucent dark shadow and then as a thin light
        // dashed line. The path effect must be cleared first because the dash set later in the
        // frame would otherwise still apply to the shadow pass on the next frame.
        strokePaint.setPathEffect(null);
        strokePaint.setColor(0x66000000);
        strokePaint.setStrokeWidth(unit * 1.1f);
        canvas.drawPath(path, strokePaint);
        strokePaint.setColor(0xFFFFF3D6);
        strokePaint.setStrokeWidth(unit * 0.35f);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{unit * 0.6f, unit * 0.5f}, 0));
        canvas.drawPath(path, strokePaint);
        textPaint.setTextSize(unit * 1.3f);
        // Each world's title is centred in its tile at 24% of the height, drawn once as a dark
        // outline and then filled white at the same spot.
        for (int group = 0; group < LevelFactory.WORLD_COUNT; group++) {
            String title = activity.getString(R.string.journey_region,
                            group + 1, activity.getString(ThemeCatalog.THEME_NAME_IDS[group]));
            float cx = worldWidth * group + worldWidth / 2f;
            float cy = height * 0.24f;
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(unit * 0.3f);
            textPaint.setColor(0xFF3A2410);
            canvas.drawText(title, cx, cy, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(title, cx, cy, textPaint);
        }
        for (int level = 1; level <= LevelFactory.LEVEL_LIMIT; level++) {
            float cx = nodeX(level);
            float cy = nodeY(level);
            // A level is unlocked if it is level 1 or the level before it has a positive stat, the
            // same rule that onTouchEvent uses; the stat also serves as the star count.
            boolean unlocked = level == 1 || activity.saveStore.getLevelStat(level - 1) > 0;
            boolean bonus = LevelFactory.isBonusLevel(level);
            int stat = activity.saveStore.getLevelStat(level);
            // Bonus levels get a larger circle (1.35 units instead of 1.05) and a crown above it.
            float radius = unit * (bonus ? 1.35f : 1.05f);
            // bitmapPaint is shared by the shapes and the bitmaps, so its style and colour are
            // reset before each shape and it is left in FILL before any bitmap is drawn.
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setColor(0x55000000);
            // Shadow disc offset 0.2 units below the node.
            canvas.drawCircle(cx, cy + unit * 0.2f, radius, bitmapPaint);
            // The fill is grey when the level is locked, gold when it is cleared, and white when
            // it is unlocked but not cleared; the current level overrides all of these with green.
            int fill = !unlocked ? 0xFFB0A89A : stat > 0 ? 0xFFFFC53D : 0xFFFFFFFF;
            if (level == currentLevel) fill = 0xFF7EE06A;
            bitmapPaint.setColor(fill);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
            bitmapPaint.setStyle(Paint.Style.STROKE);
            bitmapPaint.setStrokeWidth(unit * 0.2f);
            bitmapPaint.setColor(0xFF5A3A22);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
            bitmapPaint.setStyle(Paint.Style.FILL);
            // Locked nodes show a lock icon spanning 60% of the radius each way from the centre,
            // while unlocked ones show the stage number within the world, counted from 1.
            if (!unlocked) {
                float iconSize = radius * 0.6f;
                rect.set(cx - iconSize, cy - iconSize, cx + iconSize, cy + iconSize);
                canvas.drawBitmap(lockBitmap, null, rect, bitmapPaint);
            } else {
                textPaint.setTextSize(radius * 0.95f);
                textPaint.setColor(0xFF5A3A22);
                canvas.drawText(String.valueOf(LevelFactory.stageInGroup(level) + 1),
                        cx, cy + radius * 0.34f, textPaint);
            }
            if (bonus) {
                float crownSize = radius * 0.7f;
                rect.set(cx - crownSize, cy - radius * 1.9f, cx + crownSize, cy - radius * 0.6f);
                canvas.drawBitmap(crownBitmap, null, rect, bitmapPaint);
            }
            // Three stars sit under a cleared node, and the first stat of them are full; the stars
            // are 0.95 star widths apart and the middle one is raised by 0.15 star sizes to form
            // an arc. With stat 2, stars 0 and 1 are full and star 2 is empty.
            if (unlocked && stat > 0) {
                float starSize = unit * 0.80f;
                float centerX = cx;
                for (int index = 0; index < 3; index++) {
                    float offset = (index - 1) * starSize * 0.95f;
                    float top = cy + radius + starSize * 0.1f - (index == 1 ? starSize * 0.15f : 0);
                    rect.set(centerX + offset - starSize / 2f, top, centerX + offset + starSize / 2f, top + starSize);
                    canvas.drawBitmap(index < stat ? starFullBitmap : starEmptyBitmap, null, rect, bitmapPaint);
                }
            }
        }
        // The panda bobs up and down by up to 0.3 units, completing a cycle about every 1.88 s (2π
        // × 300 ms), and its feet sit 1.6 units above the current node.
        float bob = (float) Math.sin(SystemClock.uptimeMillis() / 300.0) * unit * 0.3f;
        float pandaSize = unit * 4.4f;
        float pandaX = nodeX(currentLevel);
        float pandaY = nodeY(currentLevel) - unit * 1.6f - pandaSize + bob;
        rect.set(pandaX - pandaSize / 2f, pandaY, pandaX + pandaSize / 2f, pandaY + pandaSize);
        canvas.drawBitmap(pandaBitmap, null, rect, bitmapPaint);
        // Requesting a new frame on every draw keeps the panda animating for as long as the view
        // is drawn.
        postInvalidateOnAnimation();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The width ignores widthSpec and is the tile width times WORLD_COUNT, so a 480px-high
        // view with N worlds is 1280·N pixels wide, matching the tiles drawn in onDraw.
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension((int) (height * 1280f / 480f * LevelFactory.WORLD_COUNT), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true so that the view receives the rest of the gesture after
        // ACTION_DOWN; an ACTION_UP that moved 10dp or more from the down position counts as a
        // drag and is ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchStartX = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - touchStartX) < PuzzleUtils.dpToPx(activity, 10)) {
            float unit = getHeight() / 30f;
            // The hit radius is 1.8 units, larger than the biggest drawn circle (1.35 units), and
            // the first level in range wins, scanning from level 1.
            for (int level = 1; level <= LevelFactory.LEVEL_LIMIT; level++) {
                if (Math.hypot(event.getX() - nodeX(level), event.getY() - nodeY(level)) >= unit * 1.8f) continue;
                // Uses the same unlock rule as onDraw; a locked level only plays a sound and
                // consumes the tap, without opening a panel.
                if (level != 1 && activity.saveStore.getLevelStat(level - 1) <= 0) {
                    SoundManager.getInstance(getContext()).play(4);
                    return true;
                }
                SoundManager.getInstance(getContext()).play(20);
                // The panel is built fresh on every tap, and the level's Board supplies the
                // figures for the info line.
                Board config = LevelFactory.levelFor(level);
                LinearLayout panel = PuzzleUtils.createColumn(activity);
                // Gravity 1 is CENTER_HORIZONTAL, so each child is centred across the column; -2
                // in the layout params below is WRAP_CONTENT.
                panel.setGravity(1);
                panel.setBackground(PuzzleUtils.createCardBackground(activity));
                panel.setPadding(PuzzleUtils.dpToPx(activity, 26), PuzzleUtils.dpToPx(activity, 14),
                        PuzzleUtils.dpToPx(activity, 26), PuzzleUtils.dpToPx(activity, 18));
                // A clickable panel consumes taps on itself, so they do not fall through to the
                // views behind it.
                panel.setClickable(true);
                int group = LevelFactory.groupIndex(level);
                panel.addView(PuzzleUtils.createText(activity,
                        activity.getString(R.string.journey_stage_title,
                                activity.getString(ThemeCatalog.THEME_NAME_IDS[group]),
                                group + 1, LevelFactory.stageInGroup(level) + 1), 22, 0xFF5A3A22, true),
                        new LinearLayout.LayoutParams(-2, -2));
                if (LevelFactory.isBonusLevel(level)) {
                    TextView badge = PuzzleUtils.createText(activity,
                            activity.getString(R.string.journey_big), 13, 0xFFFFFFFF, true);
                    badge.setBackground(new RaisedButtonDrawable(0xFFE07B00, 0xFFFFFFFF,
                            PuzzleUtils.dpToPx(activity, 10), PuzzleUtils.dpToPx(activity, 1.5f)));
                    badge.setPadding(PuzzleUtils.dpToPx(activity, 10), PuzzleUtils.dpToPx(activity, 3),
                            PuzzleUtils.dpToPx(activity, 10), PuzzleUtils.dpToPx(activity, 5));
                    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                    badgeParams.setMargins(0, PuzzleUtils.dpToPx(activity, 6), 0, 0);
                    panel.addView(badge, badgeParams);
                }
                // The info line always includes size and gravity, and adds the lock, fog, rock and
                // special counts only when each is positive, joined by dots.
                StringBuilder detail = new StringBuilder(activity.getString(R.string.journey_info_size, config.size()))
                        .append("  ·  ").append(activity.getString(ProgressHelper.getGravityRes(config.gravity)));
                if (config.locks > 0)
                    detail.append("  ·  ").append(activity.getString(R.string.journey_info_locks, config.locks));
                if (config.fog > 0)
                    detail.append("  ·  ").append(activity.getString(R.string.journey_info_fog, config.fog));
                int rocks = 0;
                // cell value 2 marks a rock
                for (byte cell : config.cells) if (cell == 2) rocks++;
                if (rocks > 0) detail.append("  ·  ").append(activity.getString(R.string.journey_info_rocks, rocks));
                if (config.specials > 0)
                    detail.append("  ·  ").append(activity.getString(R.string.journey_info_specials, config.specials));
                TextView infoText = PuzzleUtils.createText(activity, detail.toString(), 14, 0xFF8C6A4E, true);
                // Gravity 17 is CENTER, so wrapped lines of the info text stay centred.
                infoText.setGravity(17);
                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-2, -2);
                infoParams.setMargins(0, PuzzleUtils.dpToPx(activity, 8), 0, 0);
                panel.addView(infoText, infoParams);
                ViewGroup stars = PuzzleUtils.createRow(activity);
                int stat = activity.saveStore.getLevelStat(level);
                // Stars follow the saved stat as in onDraw: the first stat icons are full.
                for (int index = 0; index < 3; index++)
                    stars.addView(PuzzleUtils.createIcon(activity, index < stat ? R.drawable.star_full : R.drawable.star_empty),
                            new LinearLayout.LayoutParams(PuzzleUtils.dpToPx(activity, 36), PuzzleUtils.dpToPx(activity, 36)));
                LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(-2, -2);
                starParams.setMargins(0, PuzzleUtils.dpToPx(activity, 8), 0, 0);
                panel.addView(stars, starParams);
                TextView playButton = PuzzleUtils.createButton(activity, activity.getString(R.string.journey_play),
                        PuzzleUtils.PRIMARY, 18, new ValueClickListener(activity, level, 0));
                LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(-2, -2);
                playParams.setMargins(0, PuzzleUtils.dpToPx(activity, 12), 0, 0);
                panel.addView(playButton, playParams);
                // The overlay is cleared first so only one panel shows at a time; the panel is
                // then centred and pops in from 85% scale over 200 ms.
                activity.overlay.removeAllViews();
                activity.overlay.addView(panel, new FrameLayout.LayoutParams(-2, -2, 17));
                activity.overlay.setVisibility(View.VISIBLE);
                panel.setScaleX(0.85f);
                panel.setScaleY(0.85f);
                panel.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                return true;
            }
        }
        // Taps that miss every node, and drags, are still consumed.
        return true;
    }
}
