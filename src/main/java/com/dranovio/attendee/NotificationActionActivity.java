package com.dranovio.attendee;

import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.PopupManager.PopupListener;
import com.dranovio.attendee.ui.PopupManager.PopupType;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.util.UIUtil.ConnectionStatus;
import com.dranovio.attendee.webservices.ConnectionListWebAction;

import java.util.ArrayList;
import java.util.Date;

public class NotificationActionActivity extends AppCompatActivity
{

    private ContentResolver mContentResolver;
    private final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int connectionActionType = getIntent().getIntExtra(Intent.ACTION_VIEW, 0);
        final String attendeeUid = getIntent().getStringExtra("attendeeUid");
        final String attendeeToken = getIntent().getStringExtra("token");
        mContentResolver = AttendeeApp.getContext().getContentResolver();

        int notificationID = getIntent().getIntExtra("NOTIFICATION_ID", 0);
        if (notificationID > 0)
        {
            // Remove the notification from the notification list
            String mNotificationService = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(mNotificationService);
            mNotificationManager.cancel(notificationID);
        }


        MyConnections connections = null;
        if (attendeeToken.equals("-1")) {
            connections = MyConnections.findMyConnectionsByConnectionUid(attendeeUid);
        }
        if (connections == null) {
            connections = MyConnections.findMyConnectionsByToken(attendeeToken);
        }
        if(connections == null){
            if (attendeeToken.equals("-1")) {
                connections = MyConnections.getMyConnections(attendeeUid);
            }else{
                connections = MyConnections.getMyConnectionsByToken(attendeeToken);
            }
        }
        final MyConnections finalConnections = connections;
        Log.e("GCMIntentService", "attendeeUid***********"+attendeeUid);
        Log.e("GCMIntentService", "attendeeToken***********"+attendeeToken);

        Bundle args;
        switch (connectionActionType) {
            case 1:
                args = new Bundle();
                args.putString("MESSAGE_TITLE", "Connection");
                args.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(1, connections.getStatus()));
                args.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                args.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupType.MESSAGE, args, new PopupListener()
                {
                    @Override
                    public void onPopupDismiss(boolean positiveClick, int type) {
                        if (positiveClick)
                        {
                            finalConnections.setStatus(ConnectionStatus.APPROVED.name());
                            finalConnections.setIsDirty(true);
                            insertConnectionUpdate(finalConnections, attendeeToken, attendeeUid);
                        } else
                        {
                            finish();
                        }
                    }
                }, 0);
                break;
            case 2:
                args = new Bundle();
                args.putString("MESSAGE_TITLE", "Decline");
                Log.e("GCMIntentService", "***********"+connections.getStatus());
                Log.e("GCMIntentService", "***********"+UIUtil.getMessageForTitle(2, connections.getStatus()));
                args.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(2, connections.getStatus()));
                args.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                args.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupType.MESSAGE, args, new PopupListener()
                {
                    @Override
                    public void onPopupDismiss(boolean positiveClick, int type) {
                        if (positiveClick)
                        {
                            finalConnections.setStatus(ConnectionStatus.IDENIED.name());
                            finalConnections.setIsDirty(true);
                            insertConnectionUpdate(finalConnections, attendeeToken, attendeeUid);
                        } else
                        {
                            finish();
                        }
                    }
                }, 0);
                break;
            case 3:
                args = new Bundle();
                Log.e("GCMIntentService", "***********"+connections.getStatus());
                Log.e("GCMIntentService", "***********"+UIUtil.getMessageForTitle(2, connections.getStatus()));
                args.putString("MESSAGE_TITLE", "Block");
                args.putString("MESSAGE_TO_SHOW", UIUtil.getMessageForTitle(3, connections.getStatus()));
                args.putString("PRIMARY_ACTION_LABEL", getString(R.string.yes_button));
                args.putString("SECONDARY_ACTION_LABEL", getString(R.string.no_button));
                PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(PopupType.MESSAGE, args, new PopupListener()
                {
                    @Override
                    public void onPopupDismiss(boolean positiveClick, int type) {
                        if (positiveClick)
                        {
                            finalConnections.setStatus(ConnectionStatus.IBLOCKED.name());
                            finalConnections.setIsDirty(true);
                            insertConnectionUpdate(finalConnections, attendeeToken, attendeeUid);
                        } else
                        {
                            finish();
                        }
                    }
                }, 0);
                break;
        }
    }

    private void insertConnectionUpdate(MyConnections connections, String token, String attendeeUid) {
        Log.e("GCMIntentService", "type-------------------connection " + " insertConnectionUpdate");
        if (connections.getRequestDate() != 0)
            connections.setRequestDate(connections.getRequestDate());
        else
            connections.setRequestDate(new Date().getTime());
        connections.setIsDirty(true);
        Uri uri;
        if (connections.isNewRecord())
            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI)).withValues(connections.getContentValues()).build());
        else {
            if (token.equals("-1")) {
                uri = AppContract.MyConnections.buildMyConnectionsUriByConnectionUid(attendeeUid);
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(uri)).withValues(connections.getContentValues()).build());
            } else {
                uri = AppContract.MyConnections.buildMyConnectionsUriByToken(token);
                batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(uri)).withValues(connections.getContentValues()).build());
            }
        }
        Log.e("GCMIntentService", "type-------------------connection " + " completed");
        applyAttendeeBatch();
        getConnectionList();
        finish();
    }

    private void applyAttendeeBatch() {
        try {
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        batch.clear();
        mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null, false);
    }

    private void getConnectionList(){
        ConnectionListWebAction connectionListWebAction = new ConnectionListWebAction();
        connectionListWebAction.execute();
    }
}
