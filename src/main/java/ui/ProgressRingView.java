/*
 * Draws a circular countdown ring inside the largest centred square. It draws a faint full track
 * first, then an arc that starts at 12 o'clock and sweeps clockwise by progress × 360 degrees,
 * then a centred label and, optionally, a small bar. Callers set the public fields progress,
 * label, barFraction and spinning and trigger a redraw themselves; while spinning is true the view
 * keeps invalidating itself and the arc stroke pulses.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.callevex.pandalink.GameActivity;

/**
 * 남은 비율을 호로 그리는 원형 진행 링.
 * 비율에 따라 링 색상이 바뀌고, 가운데에 라벨과 보조 막대를 표시한다.
 */
public final class ProgressRingView extends View {
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ovalRect = new RectF();
    /**
     * Drawn as a fraction of the full circle, so 1 gives a closed ring and 0.25 gives a quarter
     * arc.
     */
    public float progress = 1f;
    public String label = "";
    public float barFraction;
    public boolean spinning;

    public ProgressRingView(GameActivity context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x44000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setShadowLayer(4, 0, 2, 0xAA000000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The inset, 11% of the square's side, is both the margin and the stroke width, so the
        // stroke stays inside the view; e.g. a 200x100 view gives size 100 and inset 11, and the
        // oval spans x 61 to 139.
        float inset = size * 0.11f;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        float right = (getWidth() + size) / 2 - inset;
        float bottom = (getHeight() + size) / 2 - inset;
        ovalRect.set(left, top, right, bottom);
        ringPaint.setStrokeWidth(inset);
        canvas.drawOval(ovalRect, ringPaint);
        // The colour steps from green above 0.5 to orange above 0.2, and to red at 0.2 or below.
        int color = progress > 0.5f ? 0xFF6BE06B : progress > 0.2f ? 0xFFFFB23F : 0xFFFF5A5A;
        progressPaint.setColor(color);
        // While spinning, the stroke width swings between 1.0 and 1.3 times the inset.
        progressPaint.setStrokeWidth(inset * (spinning ? 1.15f + 0.15f * (float) Math.sin(System.currentTimeMillis() / 90.0) : 1f));
        canvas.drawArc(ovalRect, -90f, 360f * progress, false, progressPaint);
        // Labels longer than four characters use a smaller text size so they fit inside the ring.
        float textSize = size * (label.length() > 4 ? 0.22f : 0.30f);
        labelPaint.setTextSize(textSize);
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + size * 0.06f, labelPaint);
        // The bar appears only for a positive fraction: a dark track 40% of the size wide, filled
        // from the left in proportion to barFraction.
        if (barFraction > 0) {
            float barWidth = size * 0.40f;
            float barTop = getHeight() / 2f + size * 0.20f;
            barPaint.setColor(0x55000000);
            canvas.drawRoundRect(getWidth() / 2f - barWidth / 2f, barTop,
                    getWidth() / 2f + barWidth / 2f, barTop + size * 0.05f, size * 0.03f, size * 0.03f, barPaint);
            barPaint.setColor(0xFFFFD45A);
            canvas.drawRoundRect(getWidth() / 2f - barWidth / 2f, barTop,
                    getWidth() / 2f - barWidth / 2f + barWidth * barFraction, barTop + size * 0.05f, size * 0.03f, size * 0.03f, barPaint);
        }
        if (spinning) postInvalidateOnAnimation();
    }
}
