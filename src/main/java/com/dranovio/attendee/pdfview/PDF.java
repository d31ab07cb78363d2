package com.dranovio.attendee.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * An open PDF document, rendered one page at a time with PdfRenderer. A document that cannot be
 * opened has no pages.
 */
public class PDF {

    private static final String LOG_TAG = "PDF";

    private PdfRenderer renderer;

    public PDF(File file) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot open " + file, e);
        } finally {
            if (renderer == null)
                closeQuietly(descriptor);
        }
    }

    /**
     * The descriptor is duplicated, so the caller keeps its own.
     */
    public PDF(FileDescriptor fileDescriptor) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.dup(fileDescriptor);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot open the PDF descriptor", e);
        } finally {
            if (renderer == null)
                closeQuietly(descriptor);
        }
    }

    /**
     * Releases the renderer and its descriptor. The document has no pages afterwards.
     */
    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor == null)
            return;
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot close the PDF descriptor", e);
        }
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /**
     * Size of page n in points (1/72 inch).
     */
    public synchronized Point getPageSize(int n) {
        PdfRenderer.Page page = renderer.openPage(n);
        try {
            return new Point(page.getWidth(), page.getHeight());
        } finally {
            page.close();
        }
    }

    /**
     * Renders page n on white, scaled to width pixels with its aspect ratio kept. PdfRenderer
     * opens one page at a time, hence synchronized.
     */
    public synchronized Bitmap renderPage(int n, int width) throws RenderingException {
        if (n < 0 || n >= getPageCount())
            throw new RenderingException("No page " + n);
        PdfRenderer.Page page = renderer.openPage(n);
        try {
            int height = Math.max(1, Math.round(width * (float) page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (RuntimeException e) {
            throw new RenderingException("Cannot render page " + n + ": " + e);
        } finally {
            page.close();
        }
    }
}
