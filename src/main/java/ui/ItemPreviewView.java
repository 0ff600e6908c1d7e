/*
 * Draws a shop item preview in one of three styles chosen by mode: character art through
 * GameArtRenderer, a theme background filling the view, or a looping particle or trail demo. The
 * constructor creates only the renderer for that style, and onDraw picks its branch by which field
 * is non-null.
 */
package ui;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.callevex.pandalink.ShopActivity;

import kr.mxs.pandalink.R;

// 상점 아이템 미리보기 뷰
public final class ItemPreviewView extends View {

    public final int mode;        // 0/1=캐릭터 미리보기, 2=테마 배경, 그 외=파티클 효과
    public ParticleRenderer burst;            // mode 3/4만
    public GameArtRenderer preview;         // mode 0/1만
    public long lastFrameTime, lastBurstTime;
    public ThemeBackgroundDrawable skin;        // mode 2만

    public ItemPreviewView(ShopActivity activity, ShopActivity ctx, int mode, int s, Equipment item) {
        super(ctx);
        this.mode = mode;
        if (mode == 0 || mode == 1) {
            preview = new GameArtRenderer(ctx);
            // Mode 1 shows the item's own body with the equipped theme; mode 0 keeps the body
            // equipped in slot 0 and shows theme s.
            preview.setBodyName(mode == 1 ? item.id : activity.progress.loadEquipment(0).id);
            preview.setTheme(mode == 0 ? s : activity.progress.getEquipTheme());
        } else if (mode == 2) {
            skin = new ThemeBackgroundDrawable(item, null, false);
        } else {
            burst = new ParticleRenderer(getResources().getDisplayMetrics().density,
                    BitmapFactory.decodeResource(getResources(), R.drawable.burst_star));
            int ti = 0;
            // Finds the item's index among the first five names, and no match leaves index 0. Mode
            // 3 sets only the trail style and mode 4 only the particle type, leaving the other at
            // 0.
            if (mode == 3) for (int k = 0; k < 5; k++) if (ParticleRenderer.ptNames[k].equals(item.id)) { ti = k; break; }
            burst.trailStyle = ti;
            int fi = 0;
            if (mode == 4) for (int k = 0; k < 5; k++) if (ParticleRenderer.fxNames[k].equals(item.id)) { fi = k; break; }
            burst.particleType = fi;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight();
        if (skin != null) {
            skin.setBounds(0, 0, (int) w, (int) h);
            skin.draw(c);
        } else if (preview != null) {
            // 칸 크기를 먼저 정하고 그에 맞춰 위치를 계산
            float cw = Math.min(w / 2.4f, h / 1.2f / 1.2f);
            if (mode == 1) {
                preview.setSize(cw, 1);
                float bx = (w - cw) / 2;
                float by = (h - 192f * cw / 160f) / 2;
                preview.drawBody(c, bx, by, 255);
                preview.drawFace(c, 0, bx, by, 255);
            } else {
                // Mode 0 draws a centered 2×2 grid of bodies at 72% size, spaced 1.04 cells apart,
                // each cell passing a different face index (0, 9, 18, 27).
                float cw2 = cw * 0.72f;
                float ch2 = 192f * cw2 / 160f;
                float cellW = cw2 * 1.04f;
                float cellH = ch2 * 1.04f;
                preview.setSize(cw2, 1);
                for (int i = 0; i < 4; i++) {
                    float gx = (i % 2) * cellW + (w / 2 - cw2 * 1.02f);
                    float gy = (i / 2) * cellH + (h / 2 - ch2 * 1.02f);
                    preview.drawBody(c, gx, gy, 255);
                    preview.drawFace(c, i * 9, gx, gy, 255);
                }
            }
        } else {
            long t = SystemClock.uptimeMillis();
            // The first frame assumes 16 ms; later frames use the real time elapsed.
            float dt = lastFrameTime == 0 ? 16 : t - lastFrameTime;
            lastFrameTime = t;
            // lastBurstTime starts at 0, so a burst spawns on the first frame and then about every
            // 1.4 s.
            if (t - lastBurstTime > 1400) {
                lastBurstTime = t;
                float r = h * 0.3f;
                if (mode == 3) {
                    float l = 0.15f * w, ww = w * 0.85f, ty = 0.25f * h, by2 = 0.7f * h;
                    // The trail path runs up the left side, across the top and down the right
                    // side.
                    burst.trails.add(new PathTracker(new float[]{
                            l, by2, l, ty, ww, ty, ww, by2}, 1200));
                } else {
                    burst.spawnParticles(w / 2, h / 2, r * 1.6f, 22);
                }
            }
            burst.advance(dt);
            burst.drawFrame(c, h * 0.3f);
            // Only the particle style keeps requesting frames; the other styles redraw only when
            // invalidated.
            postInvalidateOnAnimation();
        }
    }
}
