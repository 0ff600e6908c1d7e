/*
 * Draws a tile as layered rounded rectangles: a translucent shadow, an edge-colored base, a
 * vertical gradient face and a white gloss band. When pressed, the face moves down by offset to
 * look sunk into the base.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** 그림자·둥근 모서리·세로 그라데이션·하이라이트 타일 흉내 */
public final class RoundedGradientDrawable extends Drawable {
    /**
     * Indexes 0 and 1 are the gradient ends and index 2 the edge, so three entries are required.
     */
    public final int[] colors; // top, bottom, edge
    public final float radius, offset;
    public final boolean pressed;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public RoundedGradientDrawable(int[] colors, float radius, float offset, boolean pressed) {
        this.colors = colors; this.radius = radius; this.offset = offset; this.pressed = pressed;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float dy = pressed ? offset : 0f;

        paint.setShader(null);
        paint.setColor(0x33000000);
        // The shadow starts offset*1.4 below the top; offset 10 puts its top 14 px down.
        rect.set(b.left + 1, b.top + offset * 1.4f, b.right - 1, b.bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(colors[2]);
        rect.set(b.left, b.top + dy, b.right, b.bottom - offset * 0.2f);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Unpressed, the face stops offset above the edge layer's bottom, exposing the edge;
        // pressed, both ends shift by offset and the face exactly covers the edge rectangle.
        rect.set(b.left, b.top + dy, b.right, b.bottom - offset * 1.2f + dy);
        paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, colors[0], colors[1], Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);

        paint.setColor(0x55FFFFFF);
        // The gloss is inset half a radius at the sides and spans the face's upper 42 percent.
        RectF hi = new RectF(rect.left + radius * 0.5f, rect.top + offset * 0.5f,
                rect.right - radius * 0.5f, rect.top + rect.height() * 0.42f);
        canvas.drawRoundRect(hi, radius * 0.6f, radius * 0.6f, paint);
    }

    /**
     * Alpha and color filters are ignored.
     */
    @Override public void setAlpha(int alpha) {}
    @Override public void setColorFilter(ColorFilter cf) {}
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
