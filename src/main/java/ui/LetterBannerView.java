/*
 * Animates a small demonstration of one of the PATTERNS on a repeating 2600 ms loop. Each loop
 * draws the pattern's tiles, with a face chosen from each letter, then outlines the two tiles at
 * the ends of the pattern's path and traces the path between them. For a solved pattern the two
 * end tiles then shrink away; for an unsolved one the path is dashed and a cross appears. The
 * layout fields are computed lazily on the first draw after a size change and are shared by
 * columnX, rowY and onDraw. The view keeps animating by asking for another frame at the end of
 * every draw that gets past the zero-width check.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.callevex.pandalink.MainActivity;

public final class LetterBannerView extends View {
    /**
     * Reference point of the animation clock in uptimeMillis; the phase is the time since this
     * value, modulo 2600 ms.
     */
    public long startTime;
    /**
     * Tile width in pixels; 0 means the layout must be recomputed on the next draw. cellWidth and
     * rowPitch add a 5% gap to the tile width and tile height.
     */
    public float cellSize;
    /**
     * Index into PATTERNS. The layout is cached, so a new value only resizes the grid once
     * cellSize is back to 0.
     */
    public int levelIndex;
    /**
     * originX and originY are the pixel position of the top-left tile, chosen to center the grid.
     */
    public float originX;
    public float originY;
    public float cellHeight;
    public float cellWidth;
    public float rowPitch;
    // Each pattern: solved flag, path as column/row pairs, then the tile rows ('.' is an empty cell).
    public static final ChoiceSpec[] PATTERNS = {new ChoiceSpec(true, new int[]{1, 0, 2, 0}, "BAAC", "DEFG"), new ChoiceSpec(true, new int[]{0, 0, 3, 0}, "A..A", "BCDB"), new ChoiceSpec(true, new int[]{0, 0, 1, 0, 1, 1, 3, 1}, "A.BC", "D..A", "EFGH"), new ChoiceSpec(true, new int[]{0, 0, 0, -1, 3, -1, 3, 0}, "ABCA", "DEFG"), new ChoiceSpec(false, new int[]{0, 0, 0, -1, 4, -1, 4, 2, 3, 2}, "A.BC", "DE.F", "G..A")};
    public final GameArtRenderer renderer;
    public final RectF highlightRect = new RectF();
    /**
     * Flag 1 is anti-aliasing.
     */
    public final Paint pathPaint = new Paint(1);
    public final Paint highlightPaint = new Paint(1);

    public LetterBannerView(MainActivity activity) {
        super(activity);
        this.renderer = new GameArtRenderer(activity);
        this.renderer.setBodyName("ivory");
        this.renderer.setTheme(0);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
        this.highlightPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Maps a path column to the x of a path corner. A column inside the grid gives the tile's
     * center. Every negative column gives one x, 0.4 cellWidth left of the grid. Every column at
     * or past the count gives one x, about 0.4 cellWidth past the last tile. With originX 222.2,
     * cellWidth 138.9 and 4 columns, column 4 gives 222.2 + 555.6 - 6.9 + 55.6 = 826.5.
     */
    public final float columnX(int i, int i2) {
        return i < 0 ? this.originX - (this.cellWidth * 0.4f) : i >= i2 ? (this.cellWidth * 0.4f) + (((i2 * this.cellWidth) + this.originX) - (0.05f * this.cellWidth)) : this.originX + (i * this.cellWidth) + (this.cellSize / 2.0f);
    }

    /**
     * Same mapping for rows, using rowPitch and cellHeight, so paths can run above or below the
     * grid.
     */
    public final float rowY(int i, int i2) {
        return i < 0 ? this.originY - (this.rowPitch * 0.4f) : i >= i2 ? (this.rowPitch * 0.4f) + (((i2 * this.rowPitch) + this.originY) - (0.05f * this.rowPitch)) : this.originY + (i * this.rowPitch) + (this.cellHeight / 2.0f);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        float fMin;
        // Returning here also skips the frame request, so animation resumes only with a later
        // draw.
        if (getWidth() == 0) {
            return;
        }
        if (this.cellSize == 0.0f) {
            // Grid size comes from the first row's length and the row count, so every row must be
            // at least as long as the first.
            int length = PATTERNS[this.levelIndex].rows[0].length();
            int length2 = PATTERNS[this.levelIndex].rows.length;
            // Fits columns+1.6 tile steps across and rows+1.6 row pitches down, leaving room for
            // path detours. For a 1000x600 view and pattern 0 (4x2): 1000/(1.05*5.6)=170.1 and
            // 600/4.536=132.3, so cellSize is 132.3, cellHeight 158.7, cellWidth 138.9, rowPitch
            // 166.7, originX 222.2 and originY 133.3.
            float f = length + 1.6f;
            float f2 = (1.6f + length2) * 1.2f * 1.05f;
            fMin = Math.min(getWidth() / (1.05f * f), getHeight() / f2);
            this.cellSize = fMin;
            this.cellHeight = 1.2f * fMin;
            this.cellWidth = this.cellSize * 1.05f;
            this.rowPitch = this.cellHeight * 1.05f;
            this.originX = (getWidth() - (length * this.cellWidth)) / 2.0f;
            this.originY = (getHeight() - (length2 * this.rowPitch)) / 2.0f;
            // Keeps the renderer's tile size in step with the new layout.
            this.renderer.setSize(this.cellSize, 1.0f);
        }
        ChoiceSpec choiceSpec = PATTERNS[this.levelIndex];
        String[] strArr = choiceSpec.rows;
        boolean z = choiceSpec.enabled;
        int[] iArr = choiceSpec.ids;
        int length3 = strArr[0].length();
        int length4 = strArr.length;
        float phase = ((SystemClock.uptimeMillis() - this.startTime) % 2600) / 2600.0f;
        // The first and last column/row pairs are the path's end tiles, which get the outline and
        // the fade.
        int i2 = iArr[0];
        int i3 = iArr[1];
        int i4 = iArr[iArr.length - 2];
        int i5 = iArr[iArr.length - 1];
        // Removal stage: only solved patterns, and only at phase above 0.78.
        boolean z2 = z && phase > 0.78f;
        for (int i6 = 0; i6 < length4; i6++) {
            for (int i7 = 0; i7 < length3; i7++) {
                int iCharAt = strArr[i6].charAt(i7);
                // 46 is '.', an empty cell.
                if (iCharAt != 46) {
                    boolean z3 = i7 == i2 && i6 == i3;
                    boolean z4 = i7 == i4 && i6 == i5;
                    int alpha;
                    if (!z3 && !z4 || !z2) {
                        fMin = 1.0f;
                        alpha = 255;
                    } else {
                        // Shrinks and fades the end tiles over 0.15 of the cycle: phase 0.78 gives
                        // 1, 0.855 gives 0.5, and 0.93 onward gives 0.
                        fMin = 1.0f - Math.min(1.0f, (phase - 0.78f) / 0.15f);
                        alpha = (int) (255.0f * fMin);
                        if (alpha <= 0) {
                            // Skipping before save keeps save and restore paired.
                            continue;
                        }
                    }
                    float f3 = this.originX + (this.cellWidth * i7);
                    float f4 = this.originY + (this.rowPitch * i6);
                    canvas.save();
                    // Scales around the tile's center so it shrinks in place.
                    canvas.scale(fMin, fMin, f3 + (this.cellSize / 2.0f), f4 + (this.cellHeight / 2.0f));
                    this.renderer.drawBody(canvas, f3, f4, alpha);
                    // The letter minus 'A', modulo 10, picks one of ten face entries, so 'A' and
                    // 'K' share a face. Any non-'.' character below 'A' would make the index
                    // negative.
                    this.renderer.drawFace(canvas, new int[]{0, 6, 12, 14, 20, 26, 32, 35, 4, 9}[(iCharAt - 65) % 10], f3, f4, alpha);
                    // The start tile is outlined from phase 0.15 and the end tile from 0.4, both
                    // until the removal stage.
                    if (((z3 && phase > 0.15f) || (z4 && phase > 0.4f)) && !z2) {
                        this.highlightPaint.setColor(-15043);
                        this.highlightPaint.setStrokeWidth(this.cellSize * 0.08f);
                        float f5 = this.cellSize * 0.03f;
                        float fCellSize = f4 + this.cellHeight + f5;
                        // The outline sits 0.03 cellSize outside the tile on each side.
                        this.highlightRect.set(f3 - f5, f4 - f5, (this.cellSize * 1.03f) + f3, fCellSize);
                        canvas.drawRoundRect(this.highlightRect, this.cellSize * 0.12f, this.cellSize * 0.12f, this.highlightPaint);
                    }
                    canvas.restore();
                }
            }
        }
        if (phase > 0.45f && phase < 0.95f) {
            // Growth fraction: 0 at phase 0.45 and full at 0.70; phase 0.575 draws half of the
            // path's length.
            float fMin2 = Math.min(1.0f, (phase - 0.45f) / 0.25f);
            Path path = new Path();
            path.moveTo(columnX(iArr[0], length3), rowY(iArr[1], length4));
            // ids holds column/row pairs, so its length must be even.
            for (int i8 = 2; i8 < iArr.length; i8 += 2) {
                path.lineTo(columnX(iArr[i8], length3), rowY(iArr[i8 + 1], length4));
            }
            PathMeasure pathMeasure = new PathMeasure(path, false);
            Path path2 = new Path();
            // getSegment extracts only the grown prefix of the full path.
            pathMeasure.getSegment(0.0f, pathMeasure.getLength() * fMin2, path2, true);
            // The effect is set on every frame, so a dash from an unsolved pattern does not carry
            // over.
            this.pathPaint.setPathEffect(z ? null : new DashPathEffect(new float[]{this.cellSize * 0.2f, this.cellSize * 0.15f}, 0.0f));
            // A wide stroke is drawn first, then a narrower one over it.
            this.pathPaint.setColor(z ? 1728038205 : 1728004160);
            this.pathPaint.setStrokeWidth(this.cellSize * 0.22f);
            canvas.drawPath(path2, this.pathPaint);
            this.pathPaint.setColor(z ? -11174 : -44976);
            this.pathPaint.setStrokeWidth(this.cellSize * 0.09f);
            canvas.drawPath(path2, this.pathPaint);
            // The cross appears once an unsolved path is fully drawn, from phase 0.70 to 0.95.
            if (!z && fMin2 >= 1.0f) {
                float width = getWidth() / 2.0f;
                // Same height as row -1 in rowY, centered horizontally in the view.
                float f6 = this.originY - (this.rowPitch * 0.4f);
                // The dash is cleared so the cross lines are solid.
                this.pathPaint.setPathEffect(null);
                this.pathPaint.setStrokeWidth(this.cellSize * 0.16f);
                this.pathPaint.setColor(-1754827);
                canvas.drawLine(width - (this.cellSize * 0.45f), f6 - (this.cellSize * 0.45f), width + (this.cellSize * 0.45f), f6 + (this.cellSize * 0.45f), this.pathPaint);
                canvas.drawLine(width + (this.cellSize * 0.45f), f6 - (this.cellSize * 0.45f), width - (this.cellSize * 0.45f), f6 + (this.cellSize * 0.45f), this.pathPaint);
            }
        }
        postInvalidateOnAnimation();
    }

    @Override // android.view.View
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // Forces the layout to be recomputed on the next draw.
        this.cellSize = 0.0f;
    }
}
