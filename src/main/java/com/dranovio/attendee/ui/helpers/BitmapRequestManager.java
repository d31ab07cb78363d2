/*
 * Shared cache of named bitmaps, filled synchronously from drawable resources or asynchronously by
 * Ion downloads. Each download bumps a static pending counter before it starts and decrements it
 * in its callback. When the counter returns to zero, the completion flag is set and the registered
 * listener, if any, is notified. The cache, counter and flag are static and so shared by every
 * instance, including one swapped in with setInstance, while the listener belongs to the instance
 * that issued the request. Register the listener before issuing requests to be told when the batch
 * finishes.
 */
package com.dranovio.attendee.ui.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.HashMap;

/**
 * The Class BitmapRequestManager.
 */
public class BitmapRequestManager {

    /** The instance. */
    private static BitmapRequestManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards unless
     * setInstance replaces it.
     */
    public static BitmapRequestManager getInstance() {
        if (instance == null)
            instance = new BitmapRequestManager();
        return instance;
    }


    public BitmapRequestManager.BitmapRequestCompleteListener getBitmapRequestCompleteListener() {
        return bitmapRequestCompleteListener;
    }

    public void setBitmapRequestCompleteListener(BitmapRequestCompleteListener bitmapRequestCompleteListener) {
        this.bitmapRequestCompleteListener = bitmapRequestCompleteListener;
    }


    public void setInstance(BitmapRequestManager brq) {
        instance = brq;
    }

    private String DEBUGTAG = "BitmapRequestManager";

    /** The iconBitmaps. */
    static HashMap<String, Bitmap> iconBitmaps = new HashMap<String, Bitmap>();

    /**
     * Counts downloads started but not yet completed; the callback decrements it whether or not a
     * bitmap came back.
     */
    private static int itemsInQueue = 0;
    private static boolean requestedCompleted = false;

    public static int getItemsInQueue() {
        return itemsInQueue;
    }

    public static void setItemsInQueue(int num) {
        itemsInQueue = num;
    }

    public static boolean isRequestedCompleted() {
        return requestedCompleted;
    }

    public static void setRequestedCompleted(boolean value) {
        requestedCompleted = value;
    }

    public interface BitmapRequestCompleteListener {
        public void notifyBitmapDownloadsCompleted();
    }

    public BitmapRequestCompleteListener bitmapRequestCompleteListener;


    public static HashMap<String, Bitmap> getIconBitmaps() {
        return iconBitmaps;
    }

    /**
     * Decodes the resource at full size on the calling thread and stores it under name, replacing
     * any earlier entry, without touching the counter or the listener.
     */
    public void addBitmapRequest(String name, int drawableResourceId) {
        all: {
            Bitmap bitmap = BitmapFactory.decodeResource(AttendeeApp.getContext().getResources(), drawableResourceId);
            iconBitmaps.put(name, bitmap);
        }

    }

    public void addBitmapRequest(final String name, String url, final boolean clearCache) {
        all: {
            // A null or empty URL starts no request, so the counter, flag and listener are left
            // alone.
            if (TextUtils.isEmpty(url))
                break all;

            try {
                // Incremented before the request is issued, so its own callback cannot bring the
                // count to zero before this request is counted.
                itemsInQueue++;

                Ion.with(AttendeeApp.getContext())
                        .load(url).asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            public int calculateInSampleSize(

                                    BitmapFactory.Options options, int reqWidth, int reqHeight) {
                                // Raw height and width of image

                                final int height = options.outHeight;
                                final int width = options.outWidth;
                                int inSampleSize = 1;

                                if (height > reqHeight || width > reqWidth) {

                                    final int halfHeight = height / 2;
                                    final int halfWidth = width / 2;

                                    // Calculate the largest inSampleSize value
                                    // that is a power of 2 and keeps both
                                    // height and width larger than the
                                    // requested height and width.
                                    while (halfHeight / inSampleSize > reqHeight
                                            && halfWidth / inSampleSize > reqWidth) {
                                        inSampleSize *= 2;
                                    }
                                }

                                return inSampleSize;
                            }

                            // Scales to a fixed width of 240 pixels and keeps the aspect ratio:
                            // 480x320 gives ratio 1.5 and height 160, and 240x480 gives ratio 0.5
                            // and height 480.
                            public Bitmap getResizedBitmap(Bitmap bm) {
                                int newWidth = 240;
                                float ratio = ((float) bm.getWidth() / (float) bm.getHeight());
                                int newHeight = Math.round(newWidth / ratio);
                                return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
                            }

                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                itemsInQueue--;

                                if (result != null) {

                                    // Only the resized copy is cached, overwriting any bitmap
                                    // already stored under the same name.
                                    iconBitmaps.put(name, getResizedBitmap(result));
                                    if (clearCache && AttendeeApp.isConnected()) {

                                    }
                                }

                                // Zero means every counted download has finished: three requests
                                // issued together fire the listener once, after the third
                                // callback.
                                if (itemsInQueue == 0) {
                                    requestedCompleted = true;
                                    if (bitmapRequestCompleteListener != null)
                                        bitmapRequestCompleteListener.notifyBitmapDownloadsCompleted();
                                }
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

}
