/*
 * Draws a raised button in three layers: a translucent dark shadow shifted downward, the fill face
 * lifted above the bottom edge, and an outline inside the face when depth is positive. All layers
 * reuse one Paint and one RectF, so the style and colour are reset before each layer. For bounds
 * 0,0,200,100 with depth 4 the shadow is 4,10,196,100, the face is 0,0,200,94 and the outline is
 * drawn at 2,2,198,92.
 */
package ui;

import android.graphics.Paint;

public final class RaisedButtonDrawable extends android.graphics.drawable.Drawable {

    public final int fillColor;

    public final int strokeColor;

    public final float cornerRadius;

    public final float depth;

    public final android.graphics.Paint paint;

    public final android.graphics.RectF rect;

    public RaisedButtonDrawable(int fillColor, int strokeColor, float cornerRadius, float depth) {
        super();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which keeps the rounded corners smooth.
        this.paint = new android.graphics.Paint(1);
        this.rect = new android.graphics.RectF();
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.cornerRadius = cornerRadius;
        this.depth = depth;
    }

    @Override
    public final void draw(android.graphics.Canvas canvas) {
        android.graphics.Rect b = this.getBounds();
        android.graphics.Paint style = this.paint;
        style.setStyle(Paint.Style.FILL);
        style.setColor(0x40000000);
        float depth = this.depth;
        float radius = this.cornerRadius;
        android.graphics.RectF rect = this.rect;
        // shadow, offset downward by the depth
        rect.set(((float)b.left) + depth, ((float)b.top) + depth * 2.5f, ((float)b.right) - depth, ((float)b.bottom));
        canvas.drawRoundRect(rect, radius, radius, style);
        style.setColor(this.fillColor);
        // The face stops 1.5 depths above the bottom, so a strip of shadow shows below it as the
        // button's thickness.
        rect.set(((float)b.left), ((float)b.top), ((float)b.right), ((float)b.bottom) - depth * 1.5f);
        canvas.drawRoundRect(rect, radius, radius, style);
        if(depth > 0f) {
            style.setStyle(Paint.Style.STROKE);
            style.setStrokeWidth(depth);
            style.setColor(this.strokeColor);
            // Insetting by half the stroke width keeps the whole outline inside the face, and the
            // corner radius shrinks by the same amount to stay concentric.
            rect.inset(depth / 2f, depth / 2f);
            canvas.drawRoundRect(rect, radius - depth / 2f, radius - depth / 2f, style);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, which matches the semi-transparent shadow.
        return -3;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(android.graphics.ColorFilter filter) {
    }

}
