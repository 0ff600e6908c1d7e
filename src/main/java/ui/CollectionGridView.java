/*
 * Draws one set's collection as a 36-tile grid of 4 rows by 9 and turns taps into a selected tile
 * whose name and progress appear in the activity's hint text. onDraw and onTouchEvent derive the
 * same cell size from width/9 and height/5.8, so a tap lands on the tile drawn under it. Nothing
 * is drawn until setIndex is set to a set number of 0 or more. Face names are read lazily from a
 * per-theme asset file and kept in ThemeCatalog.NAME_CACHE, with the lookup and fill done under a
 * lock on ThemeCatalog.class.
 */
package ui;

import android.content.Context;
import android.content.res.AssetManager;

import com.callevex.pandalink.CollectionActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.mxs.pandalink.R;

public final class CollectionGridView extends android.view.View {
    
    public final CollectionActivity activity;
    
    /**
     * The activity supplies the saved state that progress and equipment come from, while context
     * is used for the View itself and the renderer; the tile body art comes from equipment slot 0.
     */
    public CollectionGridView(CollectionActivity activity, CollectionActivity context) {
        super(context);
        this.activity = activity;
        grayPaint = new android.graphics.Paint(
            android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.FILTER_BITMAP_FLAG);
        textPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        cellRect = new android.graphics.RectF();
        // -1 means no set is chosen yet; onDraw returns early until a caller assigns a real set
        // index.
        setIndex = -1;
        // -1 means no tile is selected, so no ring is drawn until the first tap.
        highlightIndex = -1;
        this.tileRenderer = new GameArtRenderer(context);
        tileRenderer.setBodyName(activity.state.loadEquipment(0).id);
        // Each output colour channel ignores the source colour and is fixed at 60, 45 and 35,
        // while alpha becomes 0.35 of the source alpha, so an unseen face draws as a faint
        // one-tone silhouette of its shape.
        android.graphics.ColorMatrix gray = new android.graphics.ColorMatrix(new float[]{
            0f,0f,0f,0f,60f,  0f,0f,0f,0f,45f,  0f,0f,0f,0f,35f,  0f,0f,0f,0.35f,0f});
        grayPaint.setColorFilter(new android.graphics.ColorMatrixColorFilter(gray));
        textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xFF8C6A4E);
    }

    public final android.graphics.Paint grayPaint;
    public final android.graphics.Paint textPaint;
    public final GameArtRenderer tileRenderer;
    public final android.graphics.RectF cellRect;
    public int setIndex;
    public int highlightIndex;

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        int progress;
        float cell;
        float tileWidth;
        float tileHeight;
        float startX;
        float y;
        if (setIndex < 0 || getWidth() == 0) {
            return;
        }
        // The height divisor 5.8 equals 4 rows times the 1.45 row pitch, so all rows fit; e.g. a
        // 900x580 view gives cell 100, tileWidth 86 and tileHeight 192*86/160 = 103.2.
        cell = Math.min(getWidth() / 9f, getHeight() / 5.8f);
        tileWidth = cell * .86f;
        tileHeight = 192f * tileWidth / 160f;
        tileRenderer.setSize(tileWidth, 1f);
        // Centres the 9-column block horizontally when the height, not the width, limits the cell
        // size.
        startX = (getWidth() - cell * 9) / 2f;
        final android.graphics.Paint text = textPaint;
        text.setTextSize(cell * .16f);
        for (int i = 0; i < 36; i++) {
            int row = i / 9;
            // Centres the tile inside its cell; with cell 100 and tileWidth 86 the tile starts 7
            // pixels into the cell.
            float x = startX + (i % 9) * cell + (cell - tileWidth) / 2f;
            // Rows sit 1.45 cells apart so there is room below each tile for the progress caption.
            y = row * cell * 1.45f + cell * .05f;
            progress = activity.state.getRecord(setIndex, i);
            // Three or more records count as complete; such tiles get a full face and no caption.
            boolean complete = progress >= 3;
            tileRenderer.drawBody(canvas, x, y, 255);
            if (complete) {
                tileRenderer.drawFace(canvas, i, x, y, 255);
            } else {
                // The face box is 86% of the tile's smaller side and centred in the tile; it is
                // only used for the silhouette bitmap.
                final float faceSize = Math.min(tileWidth, tileHeight) * .86f;
                cellRect.set(x + (tileWidth - faceSize) / 2f, y + (tileHeight - faceSize) / 2f,
                        x + (tileWidth + faceSize) / 2f, y + (tileHeight + faceSize) / 2f);
                // A partly collected tile shows its real face at alpha 110 of 255, while a tile
                // with no progress shows the grey-tinted silhouette.
                if (progress > 0) {
                    tileRenderer.drawFace(canvas, i, x, y, 110);
                } else {
                    grayPaint.setAlpha(255);
                    canvas.drawBitmap(tileRenderer.faceBitmap(i), null, cellRect, grayPaint);
                }
                // The caption is centred under the tile, 0.3 cells below its bottom edge, e.g.
                // "1/3".
                canvas.drawText(progress + "/3", x + tileWidth / 2f,
                        y + tileHeight + cell * .3f, text);
            }
            // The ring Paint is only created for the one highlighted tile, and cellRect is reused
            // because the face box is no longer needed at this point.
            if (i == highlightIndex) {
                final android.graphics.Paint ring = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                ring.setStyle(android.graphics.Paint.Style.STROKE);
                ring.setStrokeWidth(cell * .05f);
                ring.setColor(0xFFFFB300);
                final float pad = cell * .03f;
                cellRect.set(x - pad, y - pad, x + tileWidth + pad, y + tileHeight + pad);
                canvas.drawRoundRect(cellRect, cell * .1f, cell * .1f, ring);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(android.view.MotionEvent motionEvent) {
        float img;
        float x;
        int x1;
        int y;
        int progress;
        String faceName;
        // Only ACTION_UP is handled, but every event returns true so the view keeps receiving the
        // gesture through to the release.
        if (motionEvent.getActionMasked() != android.view.MotionEvent.ACTION_UP) return true;
        img = Math.min(getWidth() / 9f, getHeight() / 5.8f);
        x = (getWidth() - img * 9) / 2f;
        // Column and row are found by dividing by the same cell and 1.45 pitch used in onDraw;
        // e.g. with cell 100 and startX 0, a tap at (450, 300) gives column 4, row 2 and tile 22.
        x1 = (int) ((motionEvent.getX() - x) / img);
        y = (int) (motionEvent.getY() / (img * 1.45f));
        // Taps outside the 9x4 grid are consumed but change nothing.
        if (x1 < 0 || x1 >= 9 || y < 0 || y >= 4) {
            return true;
        }
        // The selection survives until the next valid tap, and invalidate below redraws the ring
        // around it.
        highlightIndex = y * 9 + x1;
        progress = activity.state.getRecord(setIndex, highlightIndex);
        // Tiles with no progress keep this placeholder name instead of revealing the real one.
        faceName = "???";
        if (progress > 0) {
            Context context = getContext();
            int set = setIndex;
            int face = highlightIndex;
            // The cache check, file read and put all run under one lock, so the map for a theme is
            // built once for callers that use this same lock.
            synchronized (ThemeCatalog.class) {
                String theme = ThemeCatalog.THEME_KEYS[set];
                Map names = (Map) ThemeCatalog.NAME_CACHE.get(theme);
                if (names == null) {
                    HashMap loaded = new HashMap<>();
                    names = loaded;
                    AssetManager assets = context.getAssets();
                    // names.txt holds one "key=name" pair per line
                    try {
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                                assets.open("faces/" + theme + "/names.txt"), StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                int eq = line.indexOf('=');
                                // Lines without '=' or with nothing before it are skipped; keys
                                // and values are trimmed, and for a repeated key the later line
                                // wins.
                                if (eq > 0) {
                                    loaded.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A read failure is rethrown unchecked, so the tap aborts and nothing is
                        // cached for that theme.
                        throw new IllegalStateException(e);
                    }
                    ThemeCatalog.NAME_CACHE.put(theme, names);
                }
                // The tile index picks a face key from the theme's face list, and that key is then
                // looked up in the loaded names map.
                faceName = (String) names.get(ThemeCatalog.listFaceNames(context, set).get(face));
            }
        }
        // Complete tiles use the "got" message and others the "need" message, each formatted with
        // the name and progress count.
        activity.tapHint.setText(activity.getString(progress >= 3
            ? R.string.dex_detail_got : R.string.dex_detail_need, faceName, progress));
        SoundManager.getInstance(getContext()).play(1);
        invalidate();
        return true;
    }
}
