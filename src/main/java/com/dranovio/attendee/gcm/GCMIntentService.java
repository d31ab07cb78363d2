/*
 * Turns push messages from Google Cloud Messaging into local data refreshes and user
 * notifications, one intent at a time on the IntentService worker thread. onHandleIntent registers
 * an update observer and reads the message type. For ordinary messages it acts on two extras:
 * "ding" starts appointment or broadcast-message web actions, and "type" picks a registrant delta,
 * a full attendee database download, a connection request, a community flag refresh or a chat
 * notice. Connection requests are written to the my-connections provider in a batch and posted
 * with action buttons. When the observer hears of message or appointment updates while the app is
 * in the background, processResults posts one summary of unread messages. Notification ids come
 * from a counter shared by the whole process, and each handled intent ends by releasing the wake
 * lock held by GCMBroadcastReceiver.
 */
package com.dranovio.attendee.gcm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.HomeActivity;
import com.dranovio.attendee.MessageViewActivity;
import com.dranovio.attendee.NotificationActionActivity;
import com.dranovio.attendee.NotificationActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.A2ARegistrantsListWebAction;
import com.dranovio.attendee.webservices.AppointmentsWebAction;
import com.dranovio.attendee.webservices.BroadcastMessageListWebAction;
import com.dranovio.attendee.webservices.CommunityFlagsListWebAction;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.dranovio.attendee.webservices.GetMissingAttendee;
import com.dranovio.attendee.webservices.SetBroadcastMessageFlagsWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IntentService queues incoming intents and handles them one after another on a single background
 * thread. That is why the blocking calls below, such as the image fetch with get() and the
 * provider batch, can run in place without touching the UI thread.
 */
public class GCMIntentService extends IntentService implements WebActionDelegate {

    private static final int NOTIFICATION_ID = 100;
    /**
     * The fixed id used by generateNotification. Posting again under this id replaces the previous
     * unread-message summary instead of adding a second one.
     */
    private static final int CHAT_NOTIFICATION_ID = 101;
    /**
     * The group key given to every chat notification so the system can bundle them; it has package
     * visibility.
     */
    static final String GROUP_KEY_CHATS = "group_key_chats";
    private static final String TAG = "GCMIntentService";

    /**
     * Fetched from getSystemService at the start of each notification method, not in a lifecycle
     * callback, so it is only valid once one of those methods has run.
     */
    private NotificationManager mNotificationManager;

    /**
     * The string passed to the superclass is used by IntentService only to name its worker thread.
     */
    public GCMIntentService() {
        super("955367377292");

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onHandleIntent, so the receiver only hears updates while
        // this service instance exists. IntentService stops itself once its queue is empty.
        AttendeeApp.removeObserver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The same receiver object is registered for both update actions at the start of every
        // handled intent, before the message is examined.
        AttendeeApp.addObserver(broadcastReceiver, new IntentFilter("com.dranovio.attendee.MESSAGES_UPDATED"));
        AttendeeApp.addObserver(broadcastReceiver, new IntentFilter("com.dranovio.attendee.APPOINTMENTS_UPDATED"));
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType sorts the intent into a send error, a deleted-messages notice or a normal
        // message; any other value matches none of the branches below.
        String messageType = gcm.getMessageType(intent);
        Log.e("listCycleState", "msg type " + messageType + "***********************");
        if (!extras.isEmpty()) {
            /*
             * Filter messages based on message type; message types that are not recognized are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String ding = intent.getStringExtra("ding");
                String dataMsg = intent.getStringExtra("data");
                String intentmessage = intent.getStringExtra("message");
                String message = extras.getString("message");
                String data = extras.getString("data");
                Log.e("listCycleState", extras.toString() + "***********************" + data + "***********" + intentmessage + "************" + message);
                // "ding" is compared against two exact phrases; any other text, or a difference in
                // case, triggers nothing.
                if (ding != null) {
                    if (ding.equals("Appointment Updates Available")) {
                        Log.i(TAG, "hoooooooooooooooooooo: Received message: " + ding);
                        AppointmentsWebAction apptAction = new AppointmentsWebAction();
                        // The appointment refresh is started and not awaited; its result reaches
                        // the service only through the APPOINTMENTS_UPDATED observer.
                        apptAction.executeTriggeredByGCM();
                    } else if (ding.equals("Message Updates Available")) {
                        Log.i(TAG, "hoooooooooooooooooooo: Received message: " + ding);
                        // Start the messages web action to get latest updates
                        // before displaying whatever has been received
                        SetBroadcastMessageFlagsWebAction flagsAction = SetBroadcastMessageFlagsWebAction.createFromContext(ManagedObjectContext
                                .getInstance());
                        // The flag upload is started before the message list fetch, in that order,
                        // and both are left running while this method carries on.
                        flagsAction.executeTriggeredByGCM();
                        BroadcastMessageListWebAction msgAction = new BroadcastMessageListWebAction();
                        msgAction.executeTriggeredByGCM();
                    }
                }

                // The "type" switch runs independently of "ding", so a message carrying both
                // extras triggers both sets of work. The value is lower-cased, so "Delta" and
                // "DELTA" both reach the delta case, and unknown types do nothing.
                if(extras.containsKey("type") && extras.getString("type") != null ){
                    String typeStr = extras.getString("type");
                    Log.e(TAG,"type-------------------"+typeStr);
                    Log.e(TAG,"type-------------------"+extras.toString());
                    switch (typeStr.toLowerCase()){
                        case "delta":
                            triggerRegistrantWebAction();
                            break;
                        case "cumulative":
                            triggerAttendeeDBDownload();
                            break;
                        case "connection":
                            updateAttendeeForConnectionRequest(extras);
                            break;
                        case "flags":
                            triggerCommunityFlags();
                            break;
                        case "chat":
                            // A chat notification is only built when the app is in the foreground
                            // and its socket connection exists and reports connected. For example,
                            // a chat push that arrives while the app is in the background posts
                            // nothing here.
                            if(AttendeeApp.isApplicationInForeground() && AttendeeApp.getSocketConnection() != null && AttendeeApp.getSocketConnection().connected()){
                                sendChatNotification(extras);
                            }

                                break;


                    }
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void triggerCommunityFlags() {
        // A full community flag refresh with no last-update id set, unlike the delta path below.
        new CommunityFlagsListWebAction().execute();
    }

    private void triggerRegistrantWebAction() {
        A2ARegistrantsListWebAction a2a = new A2ARegistrantsListWebAction();
        CommunityFlagsListWebAction communityFlags = new CommunityFlagsListWebAction();
        // The flags action is given the registrant action's last-update id before either one runs,
        // so both fetch changes from the same starting point. The registrant fetch is started
        // first.
        communityFlags.setLastUpdateId(a2a.getLastUpdateId());
        a2a.execute();
        communityFlags.execute();
    }

    private void triggerAttendeeDBDownload() {
        // From Android 6.0 onward storage access is a runtime permission, so the download only
        // starts if it has already been granted; otherwise it is skipped without a prompt or a log
        // entry. On older versions the permission is granted at install time and the download
        // starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                DownloadUtil.downloadAttendeeListDB();
            }
        } else {
            DownloadUtil.downloadAttendeeListDB();
        }
    }

    /**
     * A token of "-1" means the sender is identified by uid; any other token is used as the lookup
     * key. The notification is only sent when the helper returns a cursor. The cursor is closed at
     * once without checking its row count, so a non-null but empty cursor still leads to the
     * notification.
     */
    private void updateAttendeeForConnectionRequest(Bundle mData){
        Log.e(TAG,"type-------------------connection request"+mData.toString());
        String uid = mData.getString("uid");
        String tokenOfSender = mData.getString("token");
        Cursor senderCursor;
        if(tokenOfSender.equals("-1")){
            senderCursor = AttendeeDBHelper.findUserProfileByUID(uid);
            Log.e(TAG,"type-------------------connection by uid");
        }else{
            senderCursor = AttendeeDBHelper.findUserProfileByToken(tokenOfSender);
            Log.e(TAG,"type-------------------connection by token");
        }
        if(senderCursor == null){
            Log.e(TAG,"type-------------------connection update webaction ");
        }else{
            senderCursor.close();
            sendConnectionNotifications(mData);
        }
    }

    /**
     * Builds one connection notification. Its content text comes from the "text" extra, and its
     * extra work and buttons depend on "status".
     */
    private void sendConnectionNotifications(Bundle mData){
        if(mData != null){
            String status = mData.getString("status");
            String uid = mData.getString("uid");
            String msg = mData.getString("text");
            String tokenOfSender = mData.getString("token");
            String connectionUid = mData.getString("connectionUid");
            String sentDate = mData.getString("sentDate");
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Intent to notificationactivity on notification click

            Intent notifyIntent = new Intent(this, NotificationActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every connection notification share
            // one PendingIntent to NotificationActivity, which each new post refreshes.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder;
            // A fresh process-wide id is used both for notify and to work out the action request
            // codes, so a new request never replaces an earlier one on screen.
            int notificationID = NotificationID.getID();

            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle("Connection Request")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg);

            // APPROVED refreshes the connection list, and PENDING stores the request and adds
            // response buttons. REQUESTED and any other status still post the plain notification
            // below.
            switch (status){
                case "APPROVED":
                    // refresh the connection list
                    new ConnectionListWebAction().execute();
                    break;
                case "PENDING":
                    // insert into myconnections table
                    insertConnectionDetails(mData);

                    // Accept action
                    Intent acceptIntent = new Intent(this, NotificationActionActivity.class);
                    // Intent.ACTION_VIEW is used here as an extra key, with 1, 2 and 3 telling
                    // NotificationActionActivity whether connect, decline or block was chosen.
                    // Each action intent also carries the sender ids and this notification's id.
                    acceptIntent.putExtra(Intent.ACTION_VIEW, 1);
                    acceptIntent.putExtra("uid", uid);
                    acceptIntent.putExtra("token", tokenOfSender);
                    acceptIntent.putExtra("attendeeUid",connectionUid);
                    acceptIntent.putExtra("NOTIFICATION_ID", notificationID);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Decline action
                    Intent declineIntent = new Intent(this, NotificationActionActivity.class);
                    declineIntent.putExtra(Intent.ACTION_VIEW, 2);
                    declineIntent.putExtra("uid", uid);
                    declineIntent.putExtra("token", tokenOfSender);
                    declineIntent.putExtra("attendeeUid",connectionUid);
                    declineIntent.putExtra("NOTIFICATION_ID", notificationID);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Block action
                    Intent blockIntent = new Intent(this, NotificationActionActivity.class);
                    blockIntent.putExtra("uid", uid);
                    blockIntent.putExtra("token", tokenOfSender);
                    blockIntent.putExtra("attendeeUid",connectionUid);
                    blockIntent.putExtra(Intent.ACTION_VIEW, 3);
                    blockIntent.putExtra("NOTIFICATION_ID", notificationID);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // PendingIntent equality ignores extras. The request codes, distinct per action
                    // and per notification, are what keep connect, decline and block as separate
                    // PendingIntents instead of one with the last extras.
                    PendingIntent acceptPendingIntent = PendingIntent.getActivity(this, notificationID * 3 + 1,
                            acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // For notificationID 5 the codes are 16, 17 and 18, and for the next id, 6,
                    // they are 19, 20 and 21. Because ids start at 1 and rise by one, no two
                    // notifications share a code.
                    PendingIntent declinePendingIntent = PendingIntent.getActivity(this, notificationID * 3 + 2,
                            declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent blockPendingIntent = PendingIntent.getActivity(this, notificationID * 3 + 3,
                            blockIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Medium and high density screens get two buttons, while xhigh and xxhigh get
                    // three, including BLOCK. Any other density value, for example 480 rounded
                    // differently or xxxhigh, gets no buttons, although the pending intents are
                    // still created.
                    switch (AttendeeApp.getContext().getResources().getDisplayMetrics().densityDpi) {
                        case DisplayMetrics.DENSITY_MEDIUM:
                        case DisplayMetrics.DENSITY_HIGH:

                            mBuilder.addAction(R.drawable.icon_actionbar_accept_appt_off,
                                    "CONNECT", acceptPendingIntent);
                            mBuilder.addAction(R.drawable.icon_actionbar_cancel_reject_off,
                                    "DECLINE", declinePendingIntent);
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                        case DisplayMetrics.DENSITY_XXHIGH:

                            mBuilder.addAction(R.drawable.icon_actionbar_accept_appt_off,
                                    "CONNECT", acceptPendingIntent);
                            mBuilder.addAction(R.drawable.icon_actionbar_cancel_reject_off,
                                    "DECLINE", declinePendingIntent);
                            mBuilder.addAction(R.drawable.ic_dnd_on_white_24dp,
                                    "BLOCK", blockPendingIntent);
                            break;
                        default:
                            break;
                    }
                    break;
                case "REQUESTED":
                    break;
            }

            mBuilder.setAutoCancel(true);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The vibration pattern is a wait of 1000 ms, a 1000 ms buzz and a 1000 ms pause, with
            // the default notification sound.
            mBuilder.setVibrate(new long[]{1000, 1000, 1000});
            mBuilder.setSound(uri);
            mBuilder.setContentIntent(contentIntent);
            // The unique id means each connection notification stays alongside earlier ones
            // instead of replacing them.
            mNotificationManager.notify(notificationID, mBuilder.build());
        }
    }

    /**
     * Upserts the sender's row in the my-connections table. The lookup key is the connectionUid
     * when the token is "-1", and the token otherwise. If nothing is found, a fallback getter
     * supplies the record, and isNewRecord below decides whether it is inserted or updated.
     */
    private void insertConnectionDetails(Bundle mData){
        Log.e(TAG,"type-------------------connection request insert ");
        String uid = mData.getString("uid");
        String status = mData.getString("status");
        String tokenOfSender = mData.getString("token");
        String connectionUid = mData.getString("connectionUid");

        Log.e(TAG,"----"+uid+"_"+status+"_"+tokenOfSender+"_"+connectionUid);

        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
        MyConnections connections = null;
        if(tokenOfSender.equals("-1")) {
            connections= MyConnections.findMyConnectionsByConnectionUid(connectionUid);
        }
        if(connections == null && !tokenOfSender.equals("-1")) {
            connections= MyConnections.findMyConnectionsByToken(tokenOfSender);
        }
        if(connections == null){
            if (tokenOfSender.equals("-1")) {
                connections= MyConnections.getMyConnections(uid);
            }else{
                connections= MyConnections.getMyConnectionsByToken(tokenOfSender);
            }
        }

        // The server's uid, connectionUid, token and status overwrite the record's values, and it
        // is marked not dirty before being written.
        if (connections != null) {
            // update the connection
            connections.setUid(uid);
            connections.setConnectionUid(connectionUid);
            connections.setToken(tokenOfSender);
            connections.setStatus(status);
            connections.setIsDirty(false);
            // A new record is inserted under the collection URI. An existing record is updated
            // through a URI keyed the same way it was looked up, by connectionUid when the token
            // is "-1" and by token otherwise.
            if (connections.isNewRecord()) {
                batch.add(ContentProviderOperation
                        .newInsert(
                                AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI))
                        .withValues(connections.getContentValues()).build());
            } else {
                connections.setRequestDate(connections.getRequestDate());
                if (tokenOfSender.equals("-1")){
                    batch.add(ContentProviderOperation
                            .newUpdate(
                                    AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections
                                            .buildMyConnectionsUriByConnectionUid(connectionUid)))
                            .withValues(connections.getContentValues()).build());
                }else{
                    batch.add(ContentProviderOperation
                            .newUpdate(
                                    AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections
                                            .buildMyConnectionsUriByToken(tokenOfSender)))
                            .withValues(connections.getContentValues()).build());
                }
            }

            // Apply all database changes at once
            if (batch.size() > 0) {
                // A failed batch is printed and nothing further is done.
                try {
                    // The batch is applied against the provider authority given as a string
                    // literal, not one taken from AppContract.
                    mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                    // Returning here skips both the change notification and the follow-up attendee
                    // fetch.
                    return;
                }
                batch.clear();

                // notify any cursor listeners that my connections have changed
                mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
                Log.e(TAG,"type-------------------connection request insert completed");
                // This runs after a successful batch and the change notice, so cursor observers
                // see the new row first. For a PENDING request with a non-empty token, the
                // sender's attendee data is fetched using one-element sets. A token of "-1" is not
                // empty, so it also triggers the fetch.
                if (!TextUtils.isEmpty(status) && status.equals(UIUtil.ConnectionStatus.PENDING.name())) {
                    HashSet<String> attendeeUid = new HashSet<String>();
                    HashSet<String> attendeeToken = new HashSet<String>();
                    if (!TextUtils.isEmpty(tokenOfSender)) {
                        attendeeUid.add(connectionUid);
                        attendeeToken.add(tokenOfSender);
                        new GetMissingAttendee(attendeeUid, attendeeToken).execute();
                    }
                }
            }

        }

    }

    /**
     * Posts one chat notification for the sender named in "source". If the sender's profile is not
     * in the local database, nothing is posted.
     */
    private void sendChatNotification(Bundle mData) {
        if(mData != null){
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Log.e(TAG,mData.toString());
            String source = mData.getString("source");
            String message = mData.getString("text");
            String sentDate = mData.getString("sentDate");
            // stripUserId turns the "source" value into the uid used for the profile lookup. A
            // null or empty cursor closes (when present) and returns.
            Cursor senderCursor = AttendeeDBHelper.findUserProfileByUID(UIUtil.stripUserId(source));
            if (senderCursor == null || senderCursor.getCount() == 0) {
                if (senderCursor != null)
                    senderCursor.close();
                return;
            }
            // The columns are read at the cursor's current position; no move call is made here
            // before reading.
            String senderFirstName = senderCursor.getString(senderCursor.getColumnIndex("name_first"));
            String senderLastName = senderCursor.getString(senderCursor.getColumnIndex("name_last"));
            // Despite its name, this holds the sender's photo URL, read from the same profile row.
            final String receiverImageUrl = senderCursor.getString(senderCursor.getColumnIndex("comm_photo_url"));
            senderCursor.close();
            // Intent to home activity on notification click

            Intent notifyIntent = new Intent(this, HomeActivity.class);
            // The "chat" extra sends HomeActivity to its chat view. Request code 0 matches the
            // connection content intent, but the target class differs, so the two PendingIntents
            // stay separate.
            notifyIntent.putExtra("chat", true);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.Builder mBuilder;


                // The title uses only the sender's last name. Every chat notification carries the
                // same group key and each one marks itself as the group summary.
                mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_icon)
                                .setContentTitle("New Message from "+ senderLastName)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setContentText("you have received a chat message")
                                .setGroup(GROUP_KEY_CHATS)
                                .setGroupSummary(true);


            mBuilder.setAutoCancel(true);
            // The bitmap is loaded on this worker thread and set on the builder before posting.
            try {
                // get() blocks this worker thread until Ion has loaded the photo. If it is
                // interrupted or the load fails, the notification is still posted, just without a
                // large icon.
                Bitmap result = Ion.with(AttendeeApp.getContext()).load(receiverImageUrl).asBitmap().get();
                mBuilder.setLargeIcon(result);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setVibrate(new long[]{1000, 1000, 1000});
            mBuilder.setSound(uri);
            mBuilder.setContentIntent(contentIntent);
            // A new counter id for each chat message means chat notifications build up rather than
            // replace one another.
            mNotificationManager.notify(NotificationID.getID(), mBuilder.build());
        }

    }

    /**
     * Walks the running app processes and returns true as soon as one has this app's uid at
     * foreground importance; if none matches, it returns false.
     */
    private boolean isAppForground(){
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();

            if(info.uid == this.getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return true;
            }
        }
        return false;
    }

    // Stores a flag per message so that the user is not
    // notified more than once for the same update.
    public static boolean isNotificationFiredForMessage(Context context,
                                                        String messageUid) {

        // Returns whether the flag was already set and then sets it, so the first call for a
        // message uid returns false and every later call returns true. commit writes
        // synchronously, and the key is "notification_fired_" followed by the uid.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        String keyForMessage = String.format("notification_fired_%s", messageUid);
        boolean notificationFiredForThisMessage = sp.getBoolean(keyForMessage, false);

        // Mark it as fired
        sp.edit().putBoolean(keyForMessage, true).commit();

        Log.i("V3", "kk----------isNotificationFiredForMessage: " + notificationFiredForThisMessage);

        return notificationFiredForThisMessage;
    }

    /**
     * NewApi is suppressed because the Jelly Bean builder calls below sit behind an SDK_INT check.
     * The only caller in this class, processResults, passes a count above zero.
     */
    @SuppressLint("NewApi")
    private void generateNotification(List<BroadcastMessage> messages, int unreadMsgCount) {

        // Figure out the intent to use based on how many messages we have.
        // Use messages intent if we have more than 1, otherwise use the
        // message view intent to display the actual message
        Intent remainderIntent = null;
        // With several unread messages a tap opens the message list in HomeActivity, and with
        // exactly one it opens MessageViewActivity for that message's uid.
        if (unreadMsgCount > 1) {
            remainderIntent = new Intent(this, HomeActivity.class);
            remainderIntent.putExtra("messages", true);
        } else if (unreadMsgCount == 1) {
            remainderIntent = new Intent(this, MessageViewActivity.class);
            remainderIntent.putExtra("uid", messages.get(0).getUID());
        }
        // CLEAR_TOP takes the tap back to an existing instance of the target activity and removes
        // anything stacked above it.
        remainderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //PendingIntent will be used in notification to display the activity
        PendingIntent pi = PendingIntent.getActivity(this, unreadMsgCount, remainderIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = getResources();
        // The package name is read from a known resource id. getIdentifier returns 0 when no
        // drawable named icon_notification exists there, and in that case the generic icon is
        // used.
        String appPackageName = res.getResourcePackageName(R.id.used_for_package_name_retrieval);

        // message content
        String contentText = null;

        // For example, one unread message shows its subject, and three show "3 new messages".
        if (unreadMsgCount == 1) {
            BroadcastMessage oneMessage = messages.get(0);
            contentText = oneMessage.getSubject();
        } else {
            contentText = unreadMsgCount + " new messages";
        }

        // Title content
        String contentTitle = getResources().getString(R.string.app_name);

        Notification notification = null;

        // From API 16 the platform builder with InboxStyle is used, playing only the default sound
        // at maximum priority. Older versions use the compat builder with sound and vibration and
        // a single-line notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Let's use a rich notification API>=16
            Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle(contentTitle) /* Title */
                    .setContentText(contentText) /* Message */
                    .setNumber(unreadMsgCount) /* Badge Count Composed Before */
                    .setTicker(contentText).setDefaults(Notification.DEFAULT_SOUND) /* Sound */
                    .setLights(0xff0088ff, 2000, 500) /* Blue Color & Fade-in/out Rates */
                    .setSmallIcon(
                            res.getIdentifier("icon_notification", "drawable", appPackageName) == 0
                                    ? R.drawable.icon_notification_generic
                                    : R.drawable.icon_notification
                    )
                    .setContentIntent(pi) /* Intent To Handle The Click Event */
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);

            // Add lines into the rich notification
            Notification.InboxStyle richNotification = new Notification.InboxStyle(builder).setBigContentTitle(contentTitle);
            // One line is added for each unread message, with newlines in a subject turned into
            // spaces so that each message stays on a single line.
            for (int i = 0; i < unreadMsgCount; i++) {
                richNotification.addLine(messages.get(i).getSubject().replaceAll("\n", " "));
            }
            notification = richNotification.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(contentTitle) /* Title */
                    .setContentText(contentText) /* Message */
                    .setTicker(contentText)
                    .setNumber(unreadMsgCount) /* Badge Count Composed Before */
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) /* Sound & Vibrate */
                    .setLights(0xff0088ff, 2000, 500) /* Blue Color & Fade-in/out Rates */
                    .setSmallIcon(
                            res.getIdentifier("icon_notification", "drawable", appPackageName) == 0
                                    ? R.drawable.icon_notification_generic
                                    : R.drawable.icon_notification) /* Small Icon */
                    .setContentIntent(pi);

            // older versions do not support rich notifications
            notification = builder.getNotification();
        }

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(CHAT_NOTIFICATION_ID, notification);
    }

    /**
     * Reads broadcast messages that are both unread and not dirty, ordered by dateTime, and posts
     * the summary only if at least one is found.
     */
    public void processResults() {

        List<BroadcastMessage> messages = ManagedObjectContext.getInstance()
                .getAllBroadcastMessagesThatMatchPredicate("read=0 dirty=0", "dateTime",
                        true);
        // For displaying the notification, you only want to show unread
        // messages
        int unreadMsgCount = messages.size();

        if (unreadMsgCount > 0) {
            generateNotification(messages, unreadMsgCount);
        }


    }

    /**
     * A process-wide counter whose first id is 1. incrementAndGet keeps ids unique across threads,
     * and numbering starts again when the process is restarted.
     */
    public static class NotificationID {
        private final static AtomicInteger counter = new AtomicInteger(0);
        public static int getID() {
            return counter.incrementAndGet();
        }
    }


    /**
     * Reacts only while the app is not in the foreground. Both update actions call processResults,
     * so an appointment update also re-posts the unread-message summary, for example "2 new
     * messages".
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AttendeeApp.isApplicationInForeground()) {
                if (intent.getAction().equals("com.dranovio.attendee.MESSAGES_UPDATED")) {
                    Log.i("V3", "<<<<--------------broadcast received for msgs in gcm service!!!!");
                    GCMIntentService.this.processResults();
                } else if (intent.getAction().equals("com.dranovio.attendee.APPOINTMENTS_UPDATED")) {
                    Log.i("V3", "<<<<--------------broadcast received for appts in gcm service!!!!");
                    GCMIntentService.this.processResults();
                }
            }

        }
    };

    /**
     * An empty delegate callback, so web action completions are not acted on in this service.
     */
    @Override
    public void actionCompleted(WebAction webAction) {
    }
}
