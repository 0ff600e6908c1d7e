/*
 * Draws one line of bold, centred text that fills the view's height. The text is drawn first as a
 * dark, round-joined stroke with a drop shadow, and then as a fill with a vertical white-to-yellow
 * gradient on top of it.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.callevex.pandalink.MainActivity;

/** 제목 텍스트 — 채움 그라디언트(흰색 → 노랑) + 둥근 어두운 아웃라인. */
public final class GradientTextView extends View {
    public final String text;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientTextView(MainActivity activity, String text) {
        super(activity);
        this.text = text;
        for (Paint paint : new Paint[]{fillPaint, strokePaint}) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(0xFF4A2A14);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The text size starts at 78% of the height, and if the measured width exceeds 94% of the
        // view width the size is scaled down in proportion; e.g. text 300px wide in a 200px view
        // is shrunk by 188/300.
        float textSize = getHeight() * 0.78f;
        fillPaint.setTextSize(textSize);
        float width = fillPaint.measureText(text);
        if (width > getWidth() * 0.94f) textSize *= getWidth() * 0.94f / width;
        fillPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        strokePaint.setStrokeWidth(textSize * 0.16f);
        // The baseline sits 0.36 text sizes below the centre so the glyph body looks vertically
        // centred.
        float x = getWidth() / 2f, base = getHeight() / 2f + textSize * 0.36f;
        strokePaint.setShadowLayer(textSize * 0.08f, 0, textSize * 0.07f, 0x88000000);
        canvas.drawText(text, x, base, strokePaint);
        // The gradient runs from one text size above the baseline down to the baseline, so the
        // colour changes from top to bottom across the letters.
        fillPaint.setShader(new LinearGradient(0, base - textSize, 0, base, 0xFFFFFFFF, 0xFFFFD45A, Shader.TileMode.CLAMP));
        canvas.drawText(text, x, base, fillPaint);
    }
}
