package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/** 타일 그림: 장착한 몸체 색의 둥근 타일과, 테마 폴더의 얼굴 그림. 타일은 가로:세로 160:192다. */
public final class GameArtRenderer {
    public final Context context;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF rect = new RectF();
    public final Bitmap[] faces = new Bitmap[36];
    public RoundedGradientDrawable body;
    public int[] colors;
    public int theme = -1;
    public float width, height;

    public GameArtRenderer(Context context) {
        this.context = context;
    }

    public void setBodyName(String id) {
        colors = PuzzleUtils.findItem(id).colors;
        setSize(width, 1);
    }

    public void setTheme(int theme) {
        if (theme == this.theme) return;
        this.theme = theme;
        java.util.Arrays.fill(faces, null);
    }

    /** width는 타일 너비, scale은 그 배율. */
    public void setSize(float width, float scale) {
        this.width = width * scale;
        this.height = 192f * this.width / 160f;
        body = new RoundedGradientDrawable(colors, this.width * 0.16f, this.width * 0.08f, false);
    }

    public void drawBody(Canvas canvas, float x, float y, int alpha) {
        if (alpha < 255) canvas.saveLayerAlpha(x, y, x + width, y + height, alpha);
        body.setBounds((int) x, (int) y, (int) (x + width), (int) (y + height));
        body.draw(canvas);
        if (alpha < 255) canvas.restore();
    }

    public void drawFace(Canvas canvas, int face, float x, float y, int alpha) {
        float size = width * 0.78f;
        float left = x + (width - size) / 2f, top = y + (height - width * 0.1f - size) / 2f;
        rect.set(left, top, left + size, top + size);
        paint.setAlpha(alpha);
        canvas.drawBitmap(faceBitmap(face), null, rect, paint);
    }

    /** 현재 테마의 face번째 얼굴(파일 이름순). 처음 쓸 때 읽어 둔다. */
    public Bitmap faceBitmap(int face) {
        if (faces[face] == null) {
            String name = ThemeCatalog.listFaceNames(context, theme).get(face);
            try (InputStream in = context.getAssets().open("faces/" + ThemeCatalog.THEME_KEYS[theme] + "/" + name + ".webp")) {
                faces[face] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return faces[face];
    }
}
