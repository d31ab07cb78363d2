package com.dranovio.attendee.ui.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Booth text (booth number and/or company) drawn into a texture and laid over the booth. With a
 * logo, the logo takes the upper half of the booth and the text the lower half.
 */
public class TextLabel {

    private static final int BITMAP_WIDTH = 256;

    /**
     * Bitmaps uploaded since the last cleanupBitmaps, kept until GL no longer needs them.
     */
    private static List<Bitmap> uploadedBitmaps = new ArrayList<Bitmap>();

    private List<String> lines = new ArrayList<String>();
    private RectF area;
    private int textureId;
    private FloatBuffer quad;

    /**
     * rect is the booth's bounding box in map units, with top holding the lower y. Null or empty
     * lines are left out. lbooth (an outline of more than four corners) does not change the
     * placement.
     */
    public TextLabel(String[] lines, RectF rect, boolean hasLogo, boolean lbooth) {
        for (String line : lines) {
            if (!TextUtils.isEmpty(line))
                this.lines.add(line);
        }
        area = new RectF(rect.left, rect.top, rect.right, hasLogo ? rect.centerY() : rect.bottom);
        quad = TextureManager.quad(area.left, area.top, area.right, area.bottom, 2.5f);
    }

    /**
     * Draws the lines centred, in black, as large as the label allows, and uploads them. Must run
     * on the GL thread.
     */
    public void loadGLTexture(GL10 gl) {
        if (lines.isEmpty() || area.width() <= 0 || area.height() <= 0)
            return;
        int height = (int) (BITMAP_WIDTH * area.height() / area.width());
        height = Math.max(16, Math.min(512, height));
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_WIDTH, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = height / (float) lines.size();
        paint.setTextSize(lineHeight * 0.8f);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        // Shrinks the text so the widest line fits with a small margin.
        if (widest > BITMAP_WIDTH * 0.95f)
            paint.setTextSize(paint.getTextSize() * BITMAP_WIDTH * 0.95f / widest);

        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < lines.size(); i++) {
            float baseline = lineHeight * i + lineHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(lines.get(i), BITMAP_WIDTH / 2f, baseline, paint);
        }

        textureId = TextureManager.loadTexture(gl, bitmap);
        uploadedBitmaps.add(bitmap);
    }

    public void drawAtNaturalLocation(GL10 gl) {
        if (textureId != 0)
            TextureManager.drawTexture(gl, textureId, quad);
    }

    /**
     * Frees the bitmaps of every label loaded so far; their textures stay on the GPU.
     */
    public static void cleanupBitmaps() {
        for (Bitmap bitmap : uploadedBitmaps) {
            bitmap.recycle();
        }
        uploadedBitmaps.clear();
    }
}
