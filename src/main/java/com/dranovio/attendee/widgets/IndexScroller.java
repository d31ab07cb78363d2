package com.dranovio.attendee.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The alphabet bar of an IndexableRecylerView, drawn along its right edge. It holds the section
 * names, the list position where each section starts and, for lists that load pages from a
 * database, the record id that starts each section. A touch on the bar picks a section.
 */
public class IndexScroller {

    public interface IndexClickListener {
        /**
         * @param indexItem the record id that starts the section
         * @param index the section name
         */
        void onIndexClicked(int indexItem, String index);
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(int section);
    }

    private final float density;
    private final float barWidth;
    private final float barMargin;
    private final Paint barPaint;
    private final Paint textPaint;
    /**
     * Replaced as a whole by notifyChanges, which screens may call from a worker thread, so a
     * draw or touch always sees one consistent set.
     */
    private volatile List<String> sections = new ArrayList<String>();
    private volatile List<Integer> positions = new ArrayList<Integer>();
    private volatile List<Integer> indexItems = new ArrayList<Integer>();
    private final OnSectionSelectedListener listener;
    private RectF barRect;
    private boolean touching;

    public IndexScroller(Context context, OnSectionSelectedListener listener) {
        this.listener = listener;
        density = context.getResources().getDisplayMetrics().density;
        barWidth = 20 * density;
        barMargin = 4 * density;
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.argb(40, 0, 0, 0));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    public void notifyChanges(List<String> sectionNames, List<Integer> sectionPositions) {
        notifyChanges(sectionNames, sectionPositions, null);
    }

    public void notifyChanges(List<String> sectionNames, List<Integer> sectionPositions, List<Integer> sectionIndexItems) {
        positions = sectionPositions == null ? new ArrayList<Integer>() : new ArrayList<Integer>(sectionPositions);
        indexItems = sectionIndexItems == null ? new ArrayList<Integer>() : new ArrayList<Integer>(sectionIndexItems);
        sections = sectionNames == null ? new ArrayList<String>() : new ArrayList<String>(sectionNames);
    }

    public List<String> getSections() {
        return sections;
    }

    public List<Integer> getPositions() {
        return positions;
    }

    public List<Integer> getIndexItems() {
        return indexItems;
    }

    public void onSizeChanged(int w, int h) {
        barRect = new RectF(w - barMargin - barWidth, barMargin, w - barMargin, h - barMargin);
    }

    public void draw(Canvas canvas) {
        List<String> sections = this.sections;
        if (barRect == null || sections.isEmpty()) {
            return;
        }
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        float sectionHeight = barRect.height() / sections.size();
        float textOffset = (sectionHeight - (textPaint.ascent() + textPaint.descent())) / 2;
        for (int i = 0; i < sections.size(); i++) {
            canvas.drawText(sections.get(i), barRect.centerX(), barRect.top + sectionHeight * i + textOffset, textPaint);
        }
    }

    /**
     * Returns true when the touch belongs to the bar. A touch that starts on the bar keeps
     * selecting sections while it moves, until it is lifted.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(event.getX(), event.getY())) {
                    touching = true;
                    selectSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    selectSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean contains(float x, float y) {
        return barRect != null && !sections.isEmpty() && x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
    }

    private void selectSectionAt(float y) {
        List<String> sections = this.sections;
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.size()));
        section = Math.max(0, Math.min(section, sections.size() - 1));
        listener.onSectionSelected(section);
    }
}
