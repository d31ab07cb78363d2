/*
 * Lays the pages out one below the other in a single column: every page is getPageWidth() pixels
 * wide and as tall as its point size scaled to that width, with PAGE_GAP pixels after each.
 * offsetX and offsetY hold the scroll position in pixels from the top-left of the first page, and
 * scrollPages clamps them after every drag or zoom. onDraw walks the column from the top, skips
 * pages above the view, stops below it and draws each visible page's bitmap stretched into its
 * slot.
 */
package com.dranovio.attendee.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pages of a PDF one below the other, as wide as the view times the zoom, and scrolls
 * them by dragging.
 */
public class PagesView extends View {

    /**
     * Counted in scrollPages' total height and in onDraw's positions alike, so both must keep
     * using it the same way.
     */
    private static final int PAGE_GAP = 8;
    /**
     * zoomUp from 1 gives 1.25, 1.5625, about 1.95, 2.44, 3.05 and 3.81, and the seventh step is
     * capped to MAX_ZOOM; zoomDown likewise never goes below 1.
     */
    private static final float ZOOM_STEP = 1.25f;
    private static final float MAX_ZOOM = 4;
    /**
     * Pages wider than this are rendered at this width and stretched, to bound bitmap memory.
     */
    private static final int MAX_RENDER_WIDTH = 2048;

    private PDFPagesProvider pagesProvider;
    private float zoom = 1;
    /**
     * Kept between 0 and content size minus view size by scrollPages.
     */
    private float offsetX, offsetY;
    /**
     * Reused on every draw, so onDraw allocates no rectangle.
     */
    private Rect pageRect = new Rect();
    private GestureDetector gestureDetector;

    public PagesView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view keeps
                // getting the rest of the gesture and onScroll can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are positive when the finger moves left or up, so adding them to
                // the offsets moves the pages with the finger.
                scrollPages(distanceX, distanceY);
                return true;
            }
        });
    }

    public void setPagesProvider(PDFPagesProvider pagesProvider) {
        this.pagesProvider = pagesProvider;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    public void zoomUp() {
        setZoom(Math.min(MAX_ZOOM, zoom * ZOOM_STEP));
    }

    public void zoomDown() {
        setZoom(Math.max(1, zoom / ZOOM_STEP));
    }

    /**
     * Keeps the point at the middle of the view in place.
     */
    private void setZoom(float newZoom) {
        float factor = newZoom / zoom;
        zoom = newZoom;
        // Example: view 1000 wide, offsetX 0, zoom 1 to 1.25 gives factor 1.25 and offsetX (0 +
        // 500) * 1.25 - 500 = 125, so content x 500, which was at the view's middle, is at the
        // middle again.
        offsetX = (offsetX + getWidth() / 2f) * factor - getWidth() / 2f;
        offsetY = (offsetY + getHeight() / 2f) * factor - getHeight() / 2f;
        // Zooming out can leave offsets beyond the shrunken content; a zero scroll clamps them and
        // redraws.
        scrollPages(0, 0);
    }

    private int getPageWidth() {
        return (int) (getWidth() * zoom);
    }

    private int getPageHeight(int n) {
        Point size = pagesProvider.getPageSize(n);
        // The long product keeps width times page height from overflowing int before the division.
        // Example: width 1080 and a 612 x 792 point page give 1080 * 792 / 612 = 1397.
        return (int) ((long) getPageWidth() * size.y / size.x);
    }

    private void scrollPages(float dx, float dy) {
        // Includes the gap after the last page.
        int totalHeight = 0;
        if (pagesProvider != null) {
            for (int i = 0; i < pagesProvider.getPageCount(); i++) {
                totalHeight += getPageHeight(i) + PAGE_GAP;
            }
        }
        // max is applied last, so when the content is narrower or shorter than the view the offset
        // is 0; at zoom 1 the pages are exactly as wide as the view and offsetX stays 0.
        offsetX = Math.max(0, Math.min(offsetX + dx, getPageWidth() - getWidth()));
        offsetY = Math.max(0, Math.min(offsetY + dy, totalHeight - getHeight()));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        // Before layout the width is 0, so every page would be 0 pixels wide.
        if (pagesProvider == null || getWidth() == 0)
            return;
        int pageWidth = getPageWidth();
        int top = (int) -offsetY;
        // Pages whose top is at or below the view's bottom are never reached.
        for (int i = 0; i < pagesProvider.getPageCount() && top < getHeight(); i++) {
            int pageHeight = getPageHeight(i);
            // A page entirely above the view is not drawn, but its height still advances top.
            if (top + pageHeight > 0) {
                // All pages in a frame ask for the same width, so the provider keeps its cache
                // within a frame; only a zoom that changes this width empties it.
                Bitmap page = pagesProvider.getPageBitmap(i, Math.min(pageWidth, MAX_RENDER_WIDTH));
                if (page != null) {
                    pageRect.set((int) -offsetX, top, (int) -offsetX + pageWidth, top + pageHeight);
                    canvas.drawBitmap(page, null, pageRect, null);
                }
            }
            top += pageHeight + PAGE_GAP;
        }
    }
}
