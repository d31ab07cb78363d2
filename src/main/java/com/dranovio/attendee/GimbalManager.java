/*
 * Wraps Gimbal place monitoring behind one lazily created shared instance that holds the device
 * identifier, the place manager and the current place-event listener. The static methods all work
 * on that instance. setup gives Gimbal the API key through the application context and reads the
 * application instance identifier, but only while no identifier is stored. startMonitoring drops
 * any earlier listener and builds one that logs visit starts and ends. It has that listener added
 * through a main-looper handler message and starts monitoring if it is not running; stopMonitoring
 * removes the listener and stops monitoring. getInstance has to run before setup,
 * getDeviceIdentifier, startMonitoring or stopMonitoring, since all four read the shared instance.
 */
package com.dranovio.attendee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.GimbalDebugger;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;

import java.util.List;

public class GimbalManager {
    private static String TAG = GimbalManager.class.getSimpleName();
    private PlaceEventListener mPlaceEventListener;
    private PlaceManager mPlaceManager;
    private static GimbalManager mGimbalManager;
    private String mDeviceIdentifier;
    /**
     * Rebuilt on each startMonitoring call; message 0 on it adds the current listener on the main
     * thread, and workerThread needs it to be set first.
     */
    private static Handler mHandler;

    public static GimbalManager getInstance(){
        if (mGimbalManager == null){
            mGimbalManager = new GimbalManager();
        }
        return mGimbalManager;
    }

    public static void setup() {
        // Key setup and beacon logging happen only until an identifier has been read; later calls
        // just log the stored one.
        if (mGimbalManager.mDeviceIdentifier == null) {
            String apiKey = "YOUR_GIMBAL_API_KEY";
            Gimbal.setApiKey((AttendeeApp) AttendeeApp.getContext(), apiKey);
            GimbalDebugger.enableBeaconSightingsLogging();
            mGimbalManager.mDeviceIdentifier = Gimbal.getApplicationInstanceIdentifier();
        }

        Log.e(TAG, "DeviceIdentifier: " + mGimbalManager.mDeviceIdentifier);
    }

    public static String getDeviceIdentifier() {
        if (mGimbalManager.mDeviceIdentifier == null) {
            setup();
        }

        return mGimbalManager.mDeviceIdentifier;
    }

    public static void startMonitoring() {
        getDeviceIdentifier();
        // The listener of an earlier start is replaced, not added to.
        if (mGimbalManager.mPlaceManager != null && mGimbalManager.mPlaceEventListener != null) {
            // Dropping a pending message 0 keeps the old listener from being added after it is
            // removed here.
            mHandler.removeMessages(0);
            mGimbalManager.mPlaceManager.removeListener(mGimbalManager.mPlaceEventListener);
        }

        mGimbalManager.mPlaceEventListener = new PlaceEventListener() {
            @Override
			public void onVisitStart(Visit visit) {
				Log.e(TAG, "### Visit start: " + visit.getPlace());
            }

			@Override
			public void onVisitEnd(Visit visit) {
				Log.e(TAG, "### Visit end: " + visit.getPlace());
			}

            @Override
            public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
                //the sighting object contains transient information about the signal strength and RSSI of the sighting
                //visits are the list of all open visits that have occurred
            }
        };

        mGimbalManager.mPlaceManager = PlaceManager.getInstance();
        mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mGimbalManager.mPlaceManager.addListener(mGimbalManager.mPlaceEventListener);
			}
		};
        // The listener is added when the main looper handles message 0, so when this runs on the
        // main thread it is registered after this method returns.
        workerThread();
        Log.e(TAG, "### is gimbal monitoring: " + mGimbalManager.mPlaceManager.isMonitoring() + " current visits: " + mGimbalManager.mPlaceManager.currentVisits());
        if (!mGimbalManager.mPlaceManager.isMonitoring()) {
            Log.e(TAG, "### Start gimbal monitoring: ");
            mGimbalManager.mPlaceManager.startMonitoring();
        }
    }

    public static void stopMonitoring() {
        if (mGimbalManager.mPlaceManager != null && mGimbalManager.mPlaceEventListener != null) {
            mHandler.removeMessages(0);
            mGimbalManager.mPlaceManager.removeListener(mGimbalManager.mPlaceEventListener);
        }
        if (mGimbalManager.mPlaceManager != null && mGimbalManager.mPlaceManager.isMonitoring()) {
            Log.e(TAG, "### Stop gimbal monitoring: ");
            mGimbalManager.mPlaceManager.stopMonitoring();
            GimbalDebugger.disableBeaconSightingsLogging();
        }
    }

    public static void workerThread() {
		mHandler.sendEmptyMessage(0);
	}
}
