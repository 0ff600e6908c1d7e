/*
 * Builds a polyline Path from flat x,y pairs and measures its length once; progress is left for
 * callers to advance.
 */
package ui;

import android.graphics.Path;
import android.graphics.PathMeasure;

/** 좌표열(x, y 쌍)로 만든 경로와 그 길이, 진행 값 */
public final class PathTracker {
    public final Path path = new Path();
    public final float length, duration;
    public float progress;

    /**
     * pts needs an even count of at least two entries.
     */
    public PathTracker(float[] pts, float duration) {
        this.duration = duration;
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
        length = new PathMeasure(path, false).getLength();
    }
}
