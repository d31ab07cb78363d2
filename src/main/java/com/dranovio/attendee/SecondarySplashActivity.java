/*
 * Shows sponsor splash pages from SplashSponsorsManager in a pager that advances on its own every
 * three seconds, ignores user swipes and shifts the images for a parallax effect. With no sponsors
 * the activity closes at once. After the last page, or on Skip, it opens HomeActivity when a user
 * is logged in, with a Bluetooth alert flag, or LoginActivity otherwise. The stopSliding flag is
 * shared by the ticker, the end-of-list handoff, pause, Skip and image taps, and setting it stops
 * both the ticker and the handoff. mDuration is shared with AutoViewPagerScroller, which uses it
 * for every page scroll.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dranovio.attendee.ui.CustomViewPager;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondarySplashActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    /**
     * Milliseconds between automatic page advances, and also the wait before leaving after the
     * last page.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 3000;
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 0;
    private List<Sponsor> mSplashSponsorsList;
    private Runnable animateViewPager;
    private Handler handler;
    /**
     * True once paused, skipped, tapped or handed off; the ticker and the handoff runnables both
     * check it before acting.
     */
    boolean stopSliding = false;
    private SplashPageAdapter adapter;
    private int width;
    /**
     * Read by AutoViewPagerScroller for every scroll; it is 0 until the ticker first runs and sets
     * 1000 ms.
     */
    private int mDuration;

    /**
     * Builds a new Handler and ticker but posts nothing, so callers must post animateViewPager
     * themselves.
     */
    public void runnable() {

        SplashSponsorsManager.getSponsorCount();

        handler = new Handler();
        // Each tick moves one page forward with a smooth scroll and reposts itself, until
        // stopSliding is set.
        animateViewPager = new Runnable() {
            public void run() {
                if (!stopSliding) {
                    mDuration = 1000;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                }
            }
        };

    }

    private List<Sponsor> getSponsorsList() {
        return SplashSponsorsManager.getSplashSponsorListItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondary_splash);

        mSplashSponsorsList = getSponsorsList();
        // A null or empty sponsor list ends the activity before any pager is set up.
        if (mSplashSponsorsList != null && mSplashSponsorsList.size() > 0) {

            initViewPagerAndSetAdapter();

            calculateWidth();

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is read again and the adapter notified so getCount follows the current size.
        mSplashSponsorsList = getSponsorsList();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Only a paused activity restarts the ticker; the old callbacks are removed first so the
        // old chain cannot run beside the new one now that stopSliding is false again.
        if (stopSliding) {
            stopSliding = false;
            if (handler != null)
                handler.removeCallbacks(animateViewPager);
            runnable();
            handler.postDelayed(animateViewPager, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the next tick stop the chain and keeps a pending end-of-list handoff from starting
        // another activity.
        stopSliding = true;
    }

    private void initViewPagerAndSetAdapter() {
        viewPager = (CustomViewPager) findViewById(R.id.splash_viewpager);
        adapter = new SplashPageAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Uses reflection to swap ViewPager's private mScroller for AutoViewPagerScroller, so page
        // changes use mDuration with an accelerating curve; if this throws, the pager keeps its
        // default scroller.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateInterpolator();
            AutoViewPagerScroller scroller = new AutoViewPagerScroller(viewPager.getContext(), sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }

        // Returning true consumes touch events that reach the pager itself, so its own swipe
        // handling does not run.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The first automatic advance comes three seconds after setup.
        runnable();
        handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

    }

    /**
     * Stores the display width in pixels for parallaxImages, using getSize from API 13 and
     * getWidth before that.
     */
    private void calculateWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        viewPager.getWidth();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            width = display.getWidth();
        else {
            display.getSize(size);
            width = size.x;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        parallaxImages(position, positionOffsetPixels);

        // Scroll callbacks keep arriving on the last page, so several delayed handoffs may be
        // posted; the first to run sets stopSliding and the rest do nothing.
        if ((position >= mSplashSponsorsList.size() - 1) && !isFinishing()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(!stopSliding) {
                        stopSliding = true;
                        if (AttendeeApp.isUserAuthenticated()) {
                            Intent pIntent = new Intent(SecondarySplashActivity.this, HomeActivity.class);
                            boolean showBluetoothAlert = false;
                            // The alert flag is true only when the device has a Bluetooth adapter
                            // that is off, the beacon popup is enabled and the app is in the
                            // foreground.
                            showBluetoothAlert = BluetoothAdapter.getDefaultAdapter() != null && !(BluetoothAdapter
                                    .getDefaultAdapter().isEnabled()) && AttendeeApp.isBeaconPopupEnabled() && AttendeeApp.isApplicationInForeground();
                            pIntent.putExtra("EXTRA_SHOW_BLUETOOTH_ALERT",
                                    showBluetoothAlert);
                            startActivity(pIntent);

                        } else {
                            Intent pIntent = new Intent(SecondarySplashActivity.this, LoginActivity.class);
                            startActivity(pIntent);
                        }
                        finish();
                    }
                }
            }, ANIM_VIEWPAGER_DELAY);

        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {

        // Stops the ticker so it does not keep touching the pager after destruction.
        if (handler != null && animateViewPager != null) {
            handler.removeCallbacks(animateViewPager);
        }

        super.onDestroy();
    }

    /**
     * Shifts each known image against its page by half the page distance plus half the scroll
     * offset, e.g. width 1080, image at page 2, position 1, offset 540 gives -(1080*1)/2 + 270 =
     * -270 px.
     */
    private void parallaxImages(int position, int positionOffsetPixels) {
        Integer aux_position;
        int displace;

        Map<Integer, View> imgViews = adapter.getImageViews();
        for (Map.Entry<Integer, View> imgView : imgViews.entrySet()) {

            aux_position = (int) imgView.getKey();
            int corrected_position = aux_position - position;
            displace = -((width * corrected_position) / 2) + (positionOffsetPixels / 2);

            imgView.getValue().setX(displace);
        }
    }

    public class SplashPageAdapter extends PagerAdapter {
        /**
         * Image views keyed by page position; instantiateItem adds them and replaces the entry
         * when the same position is built again.
         */
        Map<Integer, View> imageViews = new HashMap<>();
        private final Activity activity;

        public SplashPageAdapter(Activity activity) {
            this.activity = activity;
        }

        public Map<Integer, View> getImageViews() {
            return imageViews;
        }

        @Override
        public int getCount() {
            return (mSplashSponsorsList != null) ? mSplashSponsorsList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            boolean isLocalCopyExist = false;
            String path;

            View itemView = activity.getLayoutInflater().inflate(R.layout.secondary_splash_adapter,
                    null);

            ImageView img = (ImageView) itemView.findViewById(R.id.secondary_splash_image);
            TextView skipBtn = (TextView) itemView.findViewById(R.id.secondary_splash_skip_btn);

            // Derive a drawable name from the image file name to look for a bundled copy
            path = mSplashSponsorsList.get(position).getServerLocation().substring(
                    mSplashSponsorsList.get(position).getServerLocation().lastIndexOf('/') + 1);
            // Strips a nine-patch marker and the extension, e.g. "logo.9.png" becomes "logo.png"
            // and then "logo"; a name starting with "." keeps its text.
            path = path.replace(".9", "");
            int pos = path.lastIndexOf(".");
            if (pos > 0) {
                path = path.substring(0, pos);
            }

            // getIdentifier returns 0 when no drawable of that name is bundled.
            String packageName = getResources().getResourcePackageName(
                    R.id.used_for_package_name_retrieval);
            int localImgId = getResources().getIdentifier(path, "drawable", packageName);
            if (localImgId != 0)
                isLocalCopyExist = true;

            // The image always loads from the server location; a bundled copy serves as
            // placeholder and error image, otherwise the generic placeholder does.
            if (isLocalCopyExist) {
                Ion.with(activity)
                        .load(mSplashSponsorsList.get(position).getServerLocation())
                        .withBitmap()
                        .placeholder(
                                getResources().getIdentifier(path, "drawable",
                                        packageName))
                        .error(getResources().getIdentifier(path, "drawable",
                                packageName)).intoImageView(img);
            } else {
                Ion.with(activity)
                        .load(mSplashSponsorsList.get(position).getServerLocation()).withBitmap()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder).intoImageView(img);
            }

            container.addView(itemView);

            imageViews.put(position, img);

            // Setting stopSliding halts the ticker and any pending end-of-list handoff, so only
            // this click starts the next screen.
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopSliding = true;
                    finish();
                    if (AttendeeApp.isUserAuthenticated()) {
                        Intent pIntent = new Intent(SecondarySplashActivity.this, HomeActivity.class);
                        boolean showBluetoothAlert = false;
                        showBluetoothAlert = BluetoothAdapter.getDefaultAdapter() != null && !(BluetoothAdapter
                                .getDefaultAdapter().isEnabled()) && AttendeeApp.isBeaconPopupEnabled() && AttendeeApp.isApplicationInForeground();
                        pIntent.putExtra("EXTRA_SHOW_BLUETOOTH_ALERT",
                                showBluetoothAlert);
                        startActivity(pIntent);

                    } else {
                        Intent pIntent = new Intent(SecondarySplashActivity.this, LoginActivity.class);
                        startActivity(pIntent);
                    }
                }
            });
            // Each page opens its sponsor's target in OpenWebViewActivity titled "Sponsor".
            img.setOnClickListener(new ImageClickListener(position));

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the inflated page root is a RelativeLayout; another root type would make
            // this cast throw.
            container.removeView((RelativeLayout) object);
        }

        private class ImageClickListener implements View.OnClickListener {

            int position;

            ImageClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View arg0) {
                // Guards against a sponsor list that shrank when onResume read it again.
                if (position <= mSplashSponsorsList.size() - 1) {
                    stopSliding = true;
                    Intent intent = new Intent(SecondarySplashActivity.this,
                            OpenWebViewActivity.class);
                    intent.putExtra("TITLE", "Sponsor");
                    intent.putExtra("URL", mSplashSponsorsList.get(position).getTarget());
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Ignores the duration ViewPager asks for and uses the activity's mDuration in both overloads.
     */
    public class AutoViewPagerScroller extends Scroller {
        public AutoViewPagerScroller(Context context, Interpolator interplator) {
            super(context, interplator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
