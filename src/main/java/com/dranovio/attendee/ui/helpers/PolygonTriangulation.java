package com.dranovio.attendee.ui.helpers;

import java.util.List;

/**
 * Index form of Triangulate for vertex arrays laid out as x, y, z per corner.
 */
public class PolygonTriangulation {

    /**
     * Returns three corner indices per triangle for GL_TRIANGLES, or null when the corners cannot
     * be triangulated. z is ignored.
     */
    public static short[] Process(float[] vertices) {
        int n = vertices.length / 3;
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = vertices[i * 3];
            ys[i] = vertices[i * 3 + 1];
        }
        List<Integer> triangles = Triangulate.earClip(xs, ys);
        if (triangles == null)
            return null;
        short[] indices = new short[triangles.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (short) (int) triangles.get(i);
        }
        return indices;
    }
}
