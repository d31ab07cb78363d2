package com.dranovio.attendee.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Analytics Util Class - contains all methods of Google analytics that will be used
 */


public class AnalyticUtil extends Application {

    /**
     * Single tracker shared by every caller; it is created on the first getAnalyticTracker call
     * and reused afterwards.
     */
    protected static Tracker tracker;

    /**
     * Analytic Screen View Tracking
     *
     * @param tracker is currently tracking opened screen
     * @param tagName Last tag which have tracked
     */
    public static void sendScreenView(Tracker tracker, String tagName) {
        // The screen name stays set on the tracker, so later hits sent through the same tracker
        // carry it as well.
        tracker.setScreenName(tagName);
        // Custom dimension 1 always holds getUserDimension(): "Guest", a hex hash of the token, or
        // null.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getUserDimension()).build());
    }

    /**
     * FOR OPD - Analytic Screen View Tracking
     *
     * @param tracker is currently tracking opened screen
     * @param tagName Last tag which have tracked
     */

    public static void sendScreenView(Tracker tracker, String tagName, String OPD) {

        // With an empty or null OPD nothing is sent, and the screen name is not changed either.
        if (!TextUtils.isEmpty(OPD)) {
            tracker.setScreenName(tagName);
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getUserDimension()).setCustomDimension(2, OPD).build());

        }
    }

    public static void sendScreenViewForBeaconMessages(Tracker tracker, String tagName) {
        tracker.setScreenName(tagName);
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, getUserDimension()).build());
    }

    /**
     * User action analytics - User's Action
     *
     * @param tracker       is currently tracking opened screen
     * @param eventCategory the Category of which screen it is shifted like MyTrip
     * @param eventAction   Which Action Occured like Open
     * @param eventLabel    i.e SOF id
     */
    public static void sendClickEventTrack(Tracker tracker, String eventCategory, String eventAction, String eventLabel) {
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel)
                        .setCustomDimension(1, getUserDimension())
                        .build()
        );
    }

    /**
     * The label carries oid and custom dimension 2 carries uid.
     */
    public static void sendClickEventTrackForInfoScreen(Tracker tracker, String eventCategory, String eventAction, String oid, String uid) {
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventCategory).setAction(eventAction).setLabel(oid)
                        .setCustomDimension(1, getUserDimension())
                        .setCustomDimension(2, uid)
                        .build()
        );
    }

    /**
     * The label carries mid and custom dimension 2 carries the disable status.
     */
    public static void sendClickEventTrackForBeaconMessages(Tracker tracker, String eventCategory, String eventAction, String mid, String disableStatus) {
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventCategory).setAction(eventAction).setLabel(mid)
                        .setCustomDimension(1, getUserDimension())
                        .setCustomDimension(2, disableStatus)
                        .build()
        );
    }

    /**
     * The event category is used as the social network name and tagName as the target.
     */
    public static void sendSocialTrack(Tracker tracker, String eventCategory, String eventAction, String tagName) {
        tracker.send(new HitBuilders.SocialBuilder()
                        .setNetwork(eventCategory).setAction(eventAction).setTarget(tagName)
                        .setCustomDimension(1, getUserDimension())
                        .build()
        );
    }


    /**
     * Returns "Guest" for signed-out users, so the token itself is not the dimension value;
     * otherwise the SHA-256 of the token. Returns null when the token is missing or SHA-256 is
     * unavailable.
     */
    private static String getUserDimension() {
        if (!AttendeeApp.isUserAuthenticated()) {
            return "Guest";
        }
        String token = AttendeeApp.getAuthenticationToken();
        if (token == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(token.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, with negative bytes taken as
                // unsigned (-1 gives "ff"), so the 32-byte hash yields 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static Tracker getAnalyticTracker(Context mContext) {
        // The context is used only on the first call; later calls return the cached tracker
        // whatever context they pass.
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext);
            tracker = ga.newTracker(mContext.getString(R.string.ga_api_key));
        }
        return tracker;
    }

}
