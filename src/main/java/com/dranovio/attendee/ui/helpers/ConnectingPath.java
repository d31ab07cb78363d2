/*
 * Draws a route as a thick black open polyline through a list of points, all at depth 1.3. The
 * constructor copies the points into an array. initBooth packs them into xyz floats and uploads
 * them to a GL array buffer. Render draws that buffer as a line strip. initBooth must run before
 * Render, since Render reads vertices.length.
 */
package com.dranovio.attendee.ui.helpers;

import android.graphics.PointF;
import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ConnectingPath {

    public FloatBuffer vertexBuffer;

    public float[] vertices;

    PointF[] verticesList;

    int positionBufferId;

    /**
     * Only the PointF references are copied, so later changes to those points show up in the next
     * initBooth.
     */
    public ConnectingPath(LinkedList<PointF> path) {
        List<PointF> tempCorners = path;

        int cornerIndex = 0;
        verticesList = new PointF[tempCorners.size()];
        for (PointF location : tempCorners) {
            verticesList[cornerIndex++] = location;
        }

    }


    /**
     * Gives 3 floats per point, so 5 points give 15 floats at z = 1.3.
     */
    public float[] getTransformedVertices() {
        List<Float> finalVertices = new ArrayList<Float>();
        finalVertices.clear();

        for (PointF corner : verticesList) {
            finalVertices.add(corner.x);
            finalVertices.add(corner.y);
            finalVertices.add(1.3f);
        }

        int vertexValueIndex = 0;
        float[] verticesArray = new float[finalVertices.size()];
        for (Float vertex : finalVertices) {
            verticesArray[vertexValueIndex++] = (vertex != null ? vertex : Float.NaN);
        }

        return verticesArray;
    }

    public void initBooth() {
        vertices = this.getTransformedVertices();

        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        int[] glVertexBuffer = new int[1];
        GLES11.glGenBuffers(1, glVertexBuffer, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4,
                this.vertexBuffer, GLES11.GL_STATIC_DRAW);

        // The new buffer stays bound to GL_ARRAY_BUFFER after this method returns.
        this.positionBufferId = glVertexBuffer[0];

    }

    public void Render(GL10 gl) {

        GLES11.glPushMatrix();

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, positionBufferId);

        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, 0);

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

        GLES11.glFrontFace(GLES11.GL_CW);

        GLES11.glLineWidth(10.0f);
        GLES11.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);

        GLES11.glPointSize(10.0f);

        // The vertex count is the float count divided by 3, for example 15 / 3 = 5 points and 4
        // segments. The strip is left open, not closed into a loop.
        GLES11.glDrawArrays(GLES11.GL_LINE_STRIP, 0, vertices.length / 3);

        GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);

        GLES11.glPopMatrix();
    }


}
