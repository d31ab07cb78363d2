package com.dranovio.attendee.ui.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.dranovio.attendee.webservices.MapsWebAction;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The floor plan image under the booths. One image pixel is one map unit, and the image's top
 * row lies at y = 1500, the line booth corners are flipped against.
 */
public class ImageTexture {

    /**
     * 0 while no image is loaded; draw then does nothing.
     */
    private int textureId;

    private FloatBuffer quad;

    /**
     * fileName is the map name plus ".jpg"; the image is the one MapsWebAction downloaded for
     * that map. The booths are not needed to place the image.
     */
    public void loadGLTexture(GL10 gl, Context context, String fileName, ArrayList<BlockDataSource.ExhibitData> boothData) {
        String mapName = fileName.endsWith(".jpg") ? fileName.substring(0, fileName.length() - 4) : fileName;
        Bitmap bitmap = MapsWebAction.getMapsBitmaps().get(mapName);
        if (bitmap == null || bitmap.isRecycled())
            return;
        textureId = TextureManager.loadTexture(gl, bitmap);
        quad = TextureManager.quad(0, 1500 - bitmap.getHeight(), bitmap.getWidth(), 1500, 0);
    }

    public void unloadTexture(GL10 gl) {
        if (textureId != 0) {
            gl.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    public void draw(GL10 gl, PointF origin) {
        if (textureId == 0)
            return;
        gl.glPushMatrix();
        gl.glTranslatef(origin.x, origin.y, 0);
        TextureManager.drawTexture(gl, textureId, quad);
        gl.glPopMatrix();
    }
}
