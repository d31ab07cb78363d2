package com.dranovio.attendee.ui.helpers;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Ear-clipping triangulation of a simple polygon (a booth outline). Triangles always come out
 * counter-clockwise in map coordinates, whatever the winding of the outline.
 */
public class Triangulate {

    private static final float EPSILON = 0.0000001f;

    /**
     * Appends three points per triangle to result. Returns false when the outline has fewer than
     * three corners or cannot be cut into ears (a self-crossing outline).
     */
    public static boolean Process(PointF[] contour, List<PointF> result) {
        float[] xs = new float[contour.length];
        float[] ys = new float[contour.length];
        for (int i = 0; i < contour.length; i++) {
            xs[i] = contour[i].x;
            ys[i] = contour[i].y;
        }
        List<Integer> indices = earClip(xs, ys);
        if (indices == null)
            return false;
        for (int index : indices) {
            result.add(new PointF(contour[index].x, contour[index].y));
        }
        return true;
    }

    /**
     * Returns the corner indices, three per triangle, or null on failure. Corners that lie on a
     * line with their neighbours (or repeat them) are dropped without a triangle.
     */
    static List<Integer> earClip(float[] xs, float[] ys) {
        int n = xs.length;
        if (n < 3)
            return null;

        // Work on a counter-clockwise list of the corner indices.
        List<Integer> polygon = new ArrayList<Integer>();
        boolean counterClockwise = area(xs, ys) > 0;
        for (int i = 0; i < n; i++) {
            polygon.add(counterClockwise ? i : n - 1 - i);
        }

        List<Integer> triangles = new ArrayList<Integer>();
        // Each corner is tried at most twice per ear found before the outline counts as bad.
        int tries = 2 * polygon.size();
        int v = polygon.size() - 1;
        while (polygon.size() > 2) {
            if (tries-- <= 0)
                return null;

            int size = polygon.size();
            int u = v % size;
            v = (u + 1) % size;
            int w = (v + 1) % size;
            int a = polygon.get(u), b = polygon.get(v), c = polygon.get(w);

            float cross = (xs[b] - xs[a]) * (ys[c] - ys[a]) - (ys[b] - ys[a]) * (xs[c] - xs[a]);
            if (Math.abs(cross) < EPSILON) {
                polygon.remove(v);
                tries = 2 * polygon.size();
                continue;
            }
            if (cross < 0 || containsOtherCorner(xs, ys, polygon, a, b, c))
                continue;

            triangles.add(a);
            triangles.add(b);
            triangles.add(c);
            polygon.remove(v);
            tries = 2 * polygon.size();
        }
        return triangles.isEmpty() ? null : triangles;
    }

    /**
     * Twice the signed area; positive for a counter-clockwise outline.
     */
    private static float area(float[] xs, float[] ys) {
        float a = 0;
        for (int p = xs.length - 1, q = 0; q < xs.length; p = q++) {
            a += xs[p] * ys[q] - xs[q] * ys[p];
        }
        return a;
    }

    private static boolean containsOtherCorner(float[] xs, float[] ys, List<Integer> polygon, int a, int b, int c) {
        for (int p : polygon) {
            if (p == a || p == b || p == c)
                continue;
            if (insideTriangle(xs[a], ys[a], xs[b], ys[b], xs[c], ys[c], xs[p], ys[p]))
                return true;
        }
        return false;
    }

    /**
     * True when (px, py) is inside or on the counter-clockwise triangle a, b, c.
     */
    private static boolean insideTriangle(float ax, float ay, float bx, float by, float cx, float cy, float px, float py) {
        float abp = (bx - ax) * (py - ay) - (by - ay) * (px - ax);
        float bcp = (cx - bx) * (py - by) - (cy - by) * (px - bx);
        float cap = (ax - cx) * (py - cy) - (ay - cy) * (px - cx);
        return abp >= 0 && bcp >= 0 && cap >= 0;
    }
}
