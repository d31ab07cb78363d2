package com.dranovio.attendee.pdfview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.util.LruCache;

/**
 * Hands PagesView the page sizes and the rendered pages of a PDF, keeping the recently drawn
 * pages for one render width.
 */
public class PDFPagesProvider {

    private static final int CACHE_BYTES = 32 * 1024 * 1024;

    private PDF pdf;
    private Point[] pageSizes;
    private int cachedWidth;
    private LruCache<Integer, Bitmap> pages = new LruCache<Integer, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(Integer page, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public PDFPagesProvider(PDF pdf) {
        this.pdf = pdf;
        pageSizes = new Point[pdf.getPageCount()];
    }

    public int getPageCount() {
        return pageSizes.length;
    }

    /**
     * Size of page n in points; read once per page.
     */
    public Point getPageSize(int n) {
        if (pageSizes[n] == null)
            pageSizes[n] = pdf.getPageSize(n);
        return pageSizes[n];
    }

    /**
     * Page n rendered width pixels wide, or null when it cannot be rendered. Asking for another
     * width drops the pages kept so far.
     */
    public Bitmap getPageBitmap(int n, int width) {
        if (width != cachedWidth) {
            pages.evictAll();
            cachedWidth = width;
        }
        Bitmap bitmap = pages.get(n);
        if (bitmap == null) {
            try {
                bitmap = pdf.renderPage(n, width);
                pages.put(n, bitmap);
            } catch (RenderingException e) {
                Log.e("PDFPagesProvider", e.getMessage());
            }
        }
        return bitmap;
    }
}
