/*
 * Application subclass that sets up one shared Socket.IO chat socket and watches every activity's
 * lifecycle callbacks. Creating the splash activity either runs the data updater or loads saved
 * data, depending on connectivity. Creating the home activity connects the chat socket and starts
 * the messenger service when chat is allowed. Destroying the home activity stops the updater and
 * tears the chat down again. The static socket is shared with the static connect and stop helpers,
 * so `onCreate` must have run before they are called.
 */
package com.dranovio.attendee.widgets;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.MessengerService;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SplashActivity;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.webservices.DataUpdater;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class AttendeeLifeCycle extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the state of whichever activity reported last, since each callback overwrites it for
     * all activities alike.
     */
    private int mCurrentState;
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_DESTROYED = 6;


    public static Socket mSocket;

    public AttendeeLifeCycle() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            IO.Options opts = new IO.Options();
            opts.reconnection = true;
            // Runs on each creation and replaces the shared static socket. A malformed address
            // is rethrown unchecked, so creation fails.
            mSocket = IO.socket(getString(R.string.chatServerURL));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        mCurrentState = STATE_UNKNOWN;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentState = STATE_CREATED;
        // Matching is by simple class name, so any activity class with the same simple name in
        // another package also triggers this branch.
        if (activity.getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())) {
            Log.e("DataUpdater", "*************************start");
            // Online, the updater fetches fresh data; offline, the data source loads from the
            // local database instead.
            if (AttendeeApp.isConnected())
                DataUpdater.getInstance().run();
            else
                BlockDataSource.getInstance().saveDataFromDB();
        }
        if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            startChatServer();
        }
    }

    public static void connectChatServer() {
        // The guard keeps repeated calls from starting the messenger service again while the
        // socket is connected.
        if (!mSocket.connected()) {
            mSocket.connect();
            Intent msgServiceIntent = new Intent(AttendeeApp.getContext(), MessengerService.class);
            AttendeeApp.getContext().startService(msgServiceIntent);
        }
    }

    /**
     * Unlike connecting, this runs without checks: the service is stopped and the socket
     * disconnected even if already idle.
     */
    public static void stopChatServer() {
        Intent msgServiceIntent = new Intent(AttendeeApp.getContext(), MessengerService.class);
        AttendeeApp.getContext().stopService(msgServiceIntent);
        mSocket.disconnect();
    }

    public final void startChatServer() {
        // The uid must be non-null and not the "-1" value before the chat connects.
        if (AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.isUserAuthenticated() &&
                AttendeeApp.getAttendeeUid() != null && !AttendeeApp.getAttendeeUid().equals("-1"))
            connectChatServer();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCurrentState = STATE_STARTED;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentState = STATE_RESUMED;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mCurrentState = STATE_PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCurrentState = STATE_STOPPED;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mCurrentState = STATE_DESTROYED;
        // Teardown checks authentication and the uid but not whether chat is enabled, unlike
        // `startChatServer`.
        if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            DataUpdater.getInstance().stop();
            Log.e("DataUpdater", "*************************stop");
            if (AttendeeApp.isUserAuthenticated() && AttendeeApp.getAttendeeUid() != null && !AttendeeApp.getAttendeeUid().equals("-1")) {
                Intent msgServiceIntent = new Intent(this, MessengerService.class);
                stopService(msgServiceIntent);
                if (mSocket.connected()) {
                    mSocket.disconnect();
                }
            }
        }

    }

}
