package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 화면 배경: 지역 배너 그림이 있으면 화면을 채우도록 잘라 그리고, 없으면 테이블 장비의 색으로 세로 그라데이션과
 * 물방울 무늬를 그린다. dim이면 글자가 잘 읽히도록 어둡게 덮는다.
 */
public final class ThemeBackgroundDrawable extends Drawable {
    public final Equipment table;
    public final Bitmap banner;
    public final boolean dim;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ThemeBackgroundDrawable(Equipment table, Bitmap banner, boolean dim) {
        this.table = table != null ? table : PuzzleUtils.catalog[1][0];
        this.banner = banner;
        this.dim = dim;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (banner != null) {
            // 화면 비율에 맞게 가운데를 잘라 낸다
            float scale = Math.max(b.width() / (float) banner.getWidth(), b.height() / (float) banner.getHeight());
            int w = (int) (b.width() / scale), h = (int) (b.height() / scale);
            int left = (banner.getWidth() - w) / 2, top = (banner.getHeight() - h) / 2;
            canvas.drawBitmap(banner, new Rect(left, top, left + w, top + h), b, paint);
        } else {
            int[] c = table.colors;
            paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, c[0], c[1], Shader.TileMode.CLAMP));
            paint.setAlpha(255);
            canvas.drawRect(b, paint);
            paint.setShader(null);
            paint.setColor(c[2]);
            float step = Math.max(1, b.height() / 8f);
            for (float y = b.top + step / 2; y < b.bottom; y += step)
                for (float x = b.left + step / 2 + (((int) (y / step)) % 2) * step / 2; x < b.right; x += step)
                    canvas.drawCircle(x, y, step * 0.12f, paint);
        }
        if (dim) canvas.drawColor(0x33000000);
    }

    @Override public void setAlpha(int alpha) {}
    @Override public void setColorFilter(ColorFilter cf) {}
    @Override public int getOpacity() { return PixelFormat.OPAQUE; }
}
