/*
 * Runs a three-page walkthrough that explains beacons and ends by asking the user to turn on
 * Bluetooth. The ViewPager holds blank pages and only supplies the swipe gesture. Each page change
 * sets the caption from two parallel string arrays, animates three images to new positions, and
 * rebinds the two buttons. On pages 0 and 1 the buttons act as Previous and Next; on page 2 they
 * become Later and Turn On. Turn On records a prompt time, may request coarse location on Android
 * 6 and later, enables the adapter and may start a beacon fetch; when a permission request is
 * pending, onRequestPermissionsResult closes the activity.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.webservices.BeaconWebAction;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

public class BluetoothPromptActivity extends Activity {

    /**
     * Both caption arrays are indexed by page position, so each must hold as many entries as
     * getCount returns, which is three.
     */
    private int[] captionTitleTextArray = {R.string.beacon_tour_title_1, R.string.beacon_tour_title_2,R.string.beacon_tour_title_3};
    private int[] captionDescTextArray = {R.string.beacon_tour_message_1, R.string.beacon_tour_message_2,R.string.beacon_tour_message_3};
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    TextView laterBtn, turnOnBtn;
    TextView tourCaptionTitleTextView, tourCaptionDescTextView;
    ViewPager tourViewPager;
    ImageView phoneImage, beaconImage, userImage;
    RelativeLayout holderLayout;
    /**
     * Screen centre set in onCreate, where the animations for pages 0 and 1 place images. Because
     * size.x / 2 is integer division before the float assignment, a 1081 by 1920 screen gives 540
     * and 960.
     */
    float initialX, initialY;
    TourPagerAdapter tourPagerAdapter;
    /**
     * Supplies three empty Views so the pager has pages to swipe. All visible content lives
     * outside the pager, in the caption views and images that onPageSelected updates.
     */
    class TourPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // A plain identity check works because instantiateItem returns the added View itself
            // as the page key.
            return view == ((View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View someView = new View(BluetoothPromptActivity.this);
            container.addView(someView);
            return someView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_prompt);

        tourViewPager = (ViewPager) findViewById(R.id.beacon_tour_viewpager);
        tourPagerAdapter = new TourPagerAdapter();
        tourViewPager.setAdapter(tourPagerAdapter);

        tourCaptionTitleTextView = (TextView) findViewById(R.id.tour_caption_title_textview);
        tourCaptionDescTextView = (TextView) findViewById(R.id.tour_caption_desc_textview);

        userImage = (ImageView) findViewById(R.id.user_imageview);
        beaconImage = (ImageView) findViewById(R.id.beacon_imageview);
        phoneImage = (ImageView) findViewById(R.id.phone_imageview);

        holderLayout = (RelativeLayout) findViewById(R.id.holder_relativelayout);
        laterBtn = (TextView) findViewById(R.id.tour_later_button);
        turnOnBtn = (TextView) findViewById(R.id.tour_turn_on_bluetooth_button);

        // Ion loads the two GIFs from the app's assets and keeps them animating inside the image
        // views.
        Ion.with(phoneImage)
                .animateGif(AnimateGifMode.ANIMATE)
                .load("file:///android_asset/bluetooth.gif");
        Ion.with(beaconImage)
                .animateGif(AnimateGifMode.ANIMATE)
                .load("file:///android_asset/beacon.gif");

        // get device screen size information
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        initialX = size.x / 2;
        initialY = size.y / 2;

        // The page listener is attached only after this line, so page 0's buttons are set up
        // directly here.
        changeButtonFunctions(0);

        tourViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                tourCaptionTitleTextView.setText(getString(captionTitleTextArray[i]));
                tourCaptionDescTextView.setText(getString(captionDescTextArray[i]));
                animateWalkthroughImages(i);
                changeButtonFunctions(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Animations use the default duration, and their targets come from measured view sizes. On
     * page 0 the beacon is centred at full scale while the phone and user fade out. On page 1 the
     * phone fades in and is centred, and the beacon shrinks to half scale near the holder's upper
     * right. On page 2 the user fades in, the beacon drops to quarter scale and the phone moves
     * beside the user at half scale.
     */
    private void animateWalkthroughImages(int i)
    {
        switch (i)
        {
            case 0:
                // x and y set the view's top-left corner, so subtracting half the width and height
                // centres the image on the screen midpoint.
                beaconImage.animate().x(initialX - beaconImage.getWidth() / 2).scaleX(1).y(initialY - beaconImage.getHeight() / 2).scaleY(1);
                phoneImage.animate().alpha(0);
                userImage.animate().alpha(0);
                break;
            case 1:
                phoneImage.animate().alpha(1);
                userImage.animate().alpha(0);

                // The target x lies 30 percent of the holder width in from its right edge. For a
                // holder whose right edge is 1080 and width is 1080, that is 1080 - 324 = 756,
                // using integer arithmetic.
                beaconImage.animate().x(holderLayout.getRight() - holderLayout.getWidth() * 3/10).scaleX(0.5f).y(holderLayout.getTop() + holderLayout.getHeight() * 3/10).scaleY(0.5f);
                phoneImage.animate().x(initialX - phoneImage.getWidth()/ 2).scaleX(1).y(initialY - phoneImage.getHeight()/ 2).scaleY(1);
                break;
            case 2:
                userImage.animate().alpha(1);

                beaconImage.animate().x(holderLayout.getRight() - holderLayout.getWidth() * 3/10).scaleX(0.25f).y(holderLayout.getTop() + holderLayout.getHeight() * 3/10).scaleY(0.25f);
                // The phone's left edge lands half its width to the left of the user's right edge,
                // 10 pixels above the user's top.
                phoneImage.animate().x(userImage.getRight() - phoneImage.getWidth()/ 2).scaleX(0.5f).y(userImage.getTop() - 10 ).scaleY(0.5f);
                break;
        }
    }

    /**
     * Only the coarse-location request code is handled. An empty grantResults array counts as a
     * denial, and both outcomes end by finishing the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // A denial informs the user; the tour closes once the result is handled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("BluetoothPromptActivity", "coarse location permission granted");
                    finish();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }
    /**
     * Called for every page, including page 0 from onCreate, and replaces any listeners set on the
     * two buttons for an earlier page. Only page 2 gives the buttons their final actions; pages 0
     * and 1 use them for navigation.
     */
    private void changeButtonFunctions(int i)
    {
        if(i == 2)
        {
            laterBtn.setText(getString(R.string.later_label));

            // On Android 6 and later the label asks for access, because location permission may
            // also be requested.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                turnOnBtn.setText(getString(R.string.turn_on_access_label));

            } else {
                turnOnBtn.setText(getString(R.string.turn_on_bluetooth_label));
            }

            laterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // Choosing Later closes the tour and resets the stored beacon prompt time to
                    // 0.
                    AttendeeApp.setLastShownBeaconTime(0);
                }
            });
            turnOnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stores the current time plus 5000 ms as the last beacon prompt time before
                    // any Bluetooth check runs.
                    AttendeeApp.setLastShownBeaconTime(System.currentTimeMillis() + 5000L);

                    BluetoothAdapter mBluetoothAdapter;

                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    // A null default adapter means the device has no Bluetooth, so the tour just
                    // closes.
                    if (mBluetoothAdapter == null) {
                        finish();
                        return;
                    }

                    // True only when Bluetooth is off; if it is already on, the else branch closes
                    // the tour without any further action.
                    if (!mBluetoothAdapter.isEnabled() == true) {
                        boolean awaitingPermission = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // Permission is requested only when it is not yet granted, and
                            // awaitingPermission then keeps the activity open so the result
                            // callback can run.
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        PERMISSION_REQUEST_COARSE_LOCATION);
                                awaitingPermission = true;
                            }

                        }
                        // Enables Bluetooth directly with no system prompt, then closes the tour
                        // unless the permission result is still pending.
                        mBluetoothAdapter.enable();
                        if (!awaitingPermission) {
                            finish();
                        }

                        // A value of -1 marks a show date as unset.
                        long startdate = AttendeeApp.getCurrentShow().getShowStartDate();
                        long enddate = AttendeeApp.getCurrentShow().getShowEndDate();

                        Log.d("BluetoothPromptActivity", "Current Date:" + System.currentTimeMillis() + "|showStart:" + startdate + "   " + ((System.currentTimeMillis() > startdate) && (startdate != -1)));
                        // only fetch beacons while the show is running
                        if ((startdate != -1) && (System.currentTimeMillis() > startdate) && (enddate != -1) && (System.currentTimeMillis() <= enddate) && (AttendeeApp.isBeaconsEnabled())) {
                            // The fetch needs both dates set, the current time strictly after the
                            // start and at or before the end, and beacons enabled. With start 1000
                            // and end 5000, a time of 5000 fetches but 1000 does not.
                            BeaconWebAction.getInstance().execute();
                        }
                    } else {
                        finish();
                    }
                }
            });
        } else {
            if(i == 0)
            {
                laterBtn.setVisibility(View.GONE);
            } else {
                laterBtn.setVisibility(View.VISIBLE);
                // On page 1 the left button returns to the previous page with a smooth scroll.
                laterBtn.setText(getString(R.string.previous_label));
                laterBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if((tourViewPager.getCurrentItem() )>= 0)
                        {
                            tourViewPager.setCurrentItem(tourViewPager.getCurrentItem() - 1,true);
                        }
                    }
                });
            }
            turnOnBtn.setText(getString(R.string.next_label));
            turnOnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next stops at the last index, 2, although on page 2 this listener is
                    // replaced by Turn On anyway.
                    if((tourViewPager.getCurrentItem() )<captionTitleTextArray.length - 1)
                    {
                        tourViewPager.setCurrentItem(tourViewPager.getCurrentItem() + 1,true);
                    }
                }
            });
        }
    }
}
