package com.dranovio.attendee.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL textures of exhibitor logos by exhibitor uid, and the texture helpers shared by
 * the map, pins and labels. Must be used on the GL thread.
 */
public class TextureManager {

    private static TextureManager instance;

    /**
     * A null value means the logo is queued but not on the GPU yet.
     */
    private HashMap<String, TextureHolder> boothTextureHolder = new HashMap<String, TextureHolder>();

    private List<String> queue = new ArrayList<String>();

    /**
     * Texture coordinates of a quad given bottom-left, bottom-right, top-right, top-left. Bitmap
     * row 0 is t = 0, so the top corners take t = 0.
     */
    private static final FloatBuffer quadUVs = floatBuffer(new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
    });

    public static TextureManager getInstance() {
        if (instance == null)
            instance = new TextureManager();
        return instance;
    }

    public HashMap<String, TextureHolder> getBoothTextureHolder() {
        return boothTextureHolder;
    }

    public void addToQueue(String uid) {
        if (!queue.contains(uid))
            queue.add(uid);
    }

    /**
     * Uploads the queued logos that BitmapRequestManager has downloaded so far. Logos still
     * downloading stay queued for the next surface.
     */
    public void uploadToGPU(Context context, GL10 gl) {
        Iterator<String> iterator = queue.iterator();
        while (iterator.hasNext()) {
            String uid = iterator.next();
            Bitmap bitmap = BitmapRequestManager.getIconBitmaps().get(uid);
            if (bitmap != null && !bitmap.isRecycled()) {
                boothTextureHolder.put(uid, new TextureHolder(loadTexture(gl, bitmap), bitmap.getWidth(), bitmap.getHeight()));
                iterator.remove();
            }
        }
    }

    /**
     * Creates a texture from the bitmap and returns its name. The bitmap is not recycled.
     */
    static int loadTexture(GL10 gl, Bitmap bitmap) {
        int[] textureNames = new int[1];
        gl.glGenTextures(1, textureNames, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNames[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureNames[0];
    }

    /**
     * Corners of a flat quad at height z, wound counter-clockwise as the map expects: with the
     * front face set to clockwise and front faces culled, only these are drawn.
     */
    static FloatBuffer quad(float left, float bottom, float right, float top, float z) {
        return floatBuffer(new float[]{
                left, bottom, z,
                right, bottom, z,
                right, top, z,
                left, top, z
        });
    }

    /**
     * Draws a quad from quad() with the texture, blended, in white so the texels keep their own
     * colours. GL_TEXTURE_2D is off again afterwards, so later untextured shapes keep their colour.
     */
    static void drawTexture(GL10 gl, int textureId, FloatBuffer quad) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glFrontFace(GL10.GL_CW);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quad);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadUVs);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * A logo texture with the pixel size of its bitmap.
     */
    public static class TextureHolder {
        public int textureId;
        private int width;
        private int height;

        public TextureHolder(int textureId, int width, int height) {
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
