package com.dranovio.attendee.ui.helpers;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A square marker image centred on a map point, size map units wide, drawn above the booths.
 */
public class Pin {

    private PointF location;
    private float size;
    private int textureId;
    private FloatBuffer quad;

    public Pin(PointF location, int size) {
        this.location = new PointF(location.x, location.y);
        this.size = size;
        this.quad = buildQuad();
    }

    /**
     * Uploads the marker image and recycles the bitmap. A null bitmap leaves the pin undrawn.
     */
    public void init(GL10 gl, Bitmap bitmap) {
        if (bitmap == null)
            return;
        textureId = TextureManager.loadTexture(gl, bitmap);
        bitmap.recycle();
    }

    public void Render(GL10 gl) {
        if (textureId != 0)
            TextureManager.drawTexture(gl, textureId, quad);
    }

    /**
     * Moves the pin to the given point, then draws it.
     */
    public void Render(GL10 gl, PointF newLocation) {
        if (newLocation.x != location.x || newLocation.y != location.y) {
            location.set(newLocation.x, newLocation.y);
            quad = buildQuad();
        }
        Render(gl);
    }

    private FloatBuffer buildQuad() {
        float half = size / 2;
        return TextureManager.quad(location.x - half, location.y - half, location.x + half, location.y + half, 3.0f);
    }
}
