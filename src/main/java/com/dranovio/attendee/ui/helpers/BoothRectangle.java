/*
 * Draws one booth as a filled polygon with an outline, using corners taken from a
 * BlockDataSource.ExhibitData record. initBooth turns the corners into a vertex buffer at depth 2,
 * gets triangle indices from PolygonTriangulation.Process, and builds a per-vertex colour buffer.
 * Render then draws an outline and a fill. How they look depends on highlightedStatus and, in the
 * outlined state, on highlightColors. initBooth must run on the GL thread before Render.
 */
package com.dranovio.attendee.ui.helpers;

import android.graphics.PointF;
import android.opengl.GLES11;
import android.text.TextPaint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BoothRectangle {

    public ShortBuffer drawListBuffer;
    public FloatBuffer vertexBuffer;
    public FloatBuffer colorBuffer;
    public FloatBuffer uvBuffer;

    public float[] vertices;
    float[] verts;
    public short[] indices;
    public float[] colors;
    public float[] uvs;

    PointF[] corners;

    int positionBufferId;
    int textureBufferId;
    /**
     * Unlike in BoothNumberLabel, textureBufferId here only ever holds the colour buffer.
     */
    int highlightBufferId;

    String title;
    String orgId;
    String boothNumber;

    BlockDataSource.ExhibitData data;

    private float[] highlightColors;
    /**
     * Takes one of the three constants below. Any other value is drawn like NORMAL_HIGHLIGHT.
     */
    int highlightedStatus;

    public final static int NORMAL_HIGHLIGHT = 0;
    public final static int DISABLE_HIGHLIGHT = 1;
    public final static int OUTLINED_HIGHLIGHT = 2;

    TextPaint textPaint = new TextPaint();

    public BoothRectangle(BlockDataSource.ExhibitData data,
                          float[] colorsBlock) {
        // Copied into a LinkedList so that a seventh corner can be removed. Lists of any other
        // size are kept as they are.
        List<PointF> tempCorners = new LinkedList<PointF>(Arrays.asList(data.getCorners()));
        if (tempCorners.size() == 7)
            tempCorners.remove(6);

        int cornerIndex = 0;
        corners = new PointF[tempCorners.size()];
        for (PointF location : tempCorners) {
            corners[cornerIndex++] = location;
        }

        title = data.getTitle();
        orgId = data.getOrgId();
        boothNumber = data.getSubtitle();

        this.data = data;
        colors = colorsBlock;
    }

    public float[] getHighlightColors() {
        return highlightColors;
    }

    public String getBoothNumber() {
        return boothNumber;
    }

    public void setHighlightColors(float[] highlightColors) {
        this.highlightColors = highlightColors;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getHighlightedStatus() {
        return highlightedStatus;
    }

    public void setHighlightedStatus(int highlightedStatus) {
        this.highlightedStatus = highlightedStatus;
    }

    /**
     * Makes one RGBA entry per corner, all with the same colour divided by 255 and alpha 1. For
     * example, {0, 255, 51} gives (0, 1, 0.2, 1). The vertex count therefore always matches the
     * position buffer.
     */
    public void setColor(float[] c) {
        List<Float> colorsList = new ArrayList<Float>();

        for (PointF corner : corners) {
            colorsList.add(c[0] / 255);
            colorsList.add(c[1] / 255);
            colorsList.add(c[2] / 255);
            colorsList.add(1f);
        }

        int colorValueIndex = 0;
        float[] colors = new float[colorsList.size()];
        for (Float color : colorsList) {
            colors[colorValueIndex++] = (color != null ? color : Float.NaN);
        }

        ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
        cbb.order(ByteOrder.nativeOrder());

        colorBuffer = cbb.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);

        int[] glVertexBuffer = new int[1];
        GLES11.glGenBuffers(1, glVertexBuffer, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, colors.length * 4,
                this.colorBuffer, GLES11.GL_STATIC_DRAW);

        this.textureBufferId = glVertexBuffer[0];
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Gives x, y, 2 for each corner, so 4 corners give 12 floats.
     */
    public float[] getTransformedVertices() {
        List<Float> finalVertices = new ArrayList<Float>();
        finalVertices.clear();

        for (PointF corner : corners) {
            finalVertices.add(corner.x);
            finalVertices.add(corner.y);
            finalVertices.add(2f);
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

        // If Process returns null, the indices fall back to 0…n−1 and the fill is drawn from those
        // raw corner indices.
        indices = PolygonTriangulation.Process(vertices);

        if (indices == null) {
            indices = new short[corners.length];
            for (int i = 0; i < corners.length; i++) {
                indices[i] = (short) i;
            }
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());

        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);

        int[] glVertexBuffer = new int[1];
        GLES11.glGenBuffers(1, glVertexBuffer, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, glVertexBuffer[0]);
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, vertices.length * 4,
                this.vertexBuffer, GLES11.GL_STATIC_DRAW);

        this.positionBufferId = glVertexBuffer[0];

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        // This uses the colours passed to the constructor, so the fill colour is fixed when
        // initBooth runs.
        this.setColor(colors);
    }

    public void Render(GL10 gl) {

        GLES11.glPushMatrix();

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, positionBufferId);

        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, 0);

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

        GLES11.glFrontFace(GLES11.GL_CW);

        // The outlined state uses highlightColors (0–255, divided by 255), or pure red when none
        // are set, with a 7 px line. Other states use a translucent grey 3 px line.
        if (highlightedStatus == OUTLINED_HIGHLIGHT) {
            if (highlightColors != null) {
                GLES11.glColor4f(highlightColors[0] / 255,
                        highlightColors[1] / 255, highlightColors[2] / 255,
                        1.0f);
            } else {
                GLES11.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
            }

            GLES11.glLineWidth(7.0f);
        } else {
            GLES11.glColor4f(0.80f, 0.80f, 0.80f, 0.80f);

            GLES11.glLineWidth(3.0f);
        }

        // The shift along z happens inside the push/pop pair, so it moves both the outline and the
        // fill for this call only.
        GLES11.glTranslatef(0, 0, -0.5f);
        GLES11.glDrawArrays(GLES11.GL_LINE_LOOP, 0, corners.length);

        // The disabled state skips the colour array and fills with a flat, mostly transparent
        // grey. The other states use the per-vertex colours from setColor.
        if (highlightedStatus != DISABLE_HIGHLIGHT) {

            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureBufferId);

            gl.glEnableClientState(GLES11.GL_COLOR_ARRAY);

            GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);

            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

        } else {
            GLES11.glColor4f(0.90f, 0.90f, 0.90f, 0.20f);
        }

        GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length,
                GLES11.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glDisableClientState(GLES11.GL_COLOR_ARRAY);

        GLES11.glPopMatrix();
    }


}
