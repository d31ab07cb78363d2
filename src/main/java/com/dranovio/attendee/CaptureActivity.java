/*
 * Scans codes through the back camera and acts on pipe-separated payloads whose first field is
 * "CSICSI". The camera is opened in onResume and released in onPause, and a preview runs once both
 * the camera and the preview surface exist. Each preview frame is asked for singly and decoded off
 * the main thread, and a result reaches handleDecodeExternally on the main thread. Launch extras
 * read in onCreate pick the flow. The attendee flow shows a dialog for the stored connection
 * status and may write a MyConnections insert or update through a content-provider batch. The
 * exhibitor/session flow marks an exhibitor or session, saves it on a background thread, then
 * opens exhibitor info or runs the gamification threshold check.
 */
package com.dranovio.attendee;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.HelperSQLObject;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.MyConnections;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.InactivityTimer;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.ConnectionListWebAction;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The screen's state falls into three groups: the camera/surface pair that gates the preview, the
 * launch extras that choose how a decoded code is handled, and the provider batch used only in the
 * attendee flow.
 */
public final class CaptureActivity extends CSAMenuActivity {

	/**
	 * Follows the activity lifecycle: it is resumed in onResume, paused in onPause and shut down
	 * in onDestroy, and each decoded code reports activity to it.
	 */
	private InactivityTimer inactivityTimer;
	private String characterSet;
	/**
	 * Holds the scan hint set once in onCreate; no other code here changes it.
	 */
	private TextView statusView;
	/** The back camera while the screen is in front, else null. */
	private Camera camera;
	/** The preview view's surface while it exists, else null. */
	private SurfaceHolder previewHolder;
	/**
	 * Log tag, used when the preview surface cannot be attached to the camera.
	 */
	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Read from the "CAME_FROM_ATTENDEE_LIST" extra. When true, decoded codes go through the
	 * connection-request flow; when false, or when the intent has no extras, they go through the
	 * exhibitor/session flow.
	 */
	private boolean cameFromAttendeeList;
    private boolean cameFromGamification;
    public static final int HISTORY_REQUEST_CODE = 47820;
    /**
     * Exhibitor UIDs from the "orgIds" extra. A non-null array marks a gamification scan: a listed
     * UID gets match type "G" instead of "Q", and after the dialog the screen finishes or checks
     * the threshold instead of opening exhibitor info.
     */
    private String[] trendedBooths;
    /**
     * Session UIDs from the "sessionIds" extra. A scanned UID that matches no named exhibitor is
     * handled as a session only when it appears here. checkThresholdCount also quotes these values
     * into an SQL IN list.
     */
    ArrayList<String> sessionIds;
    /**
     * Set only in the attendee flow. applyAttendeeBatch depends on it, and it is reached only from
     * dialogs that the attendee flow shows.
     */
    private ContentResolver mContentResolver;
    /**
     * Provider operations waiting to be applied. It is cleared before each attendee scan is
     * handled and again after every apply, so an operation from one scan is never applied with the
     * next.
     */
    private final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    /**
     * The current show's friend request limit. It stays 0 when the attendee flow is off or no show
     * is set, and 0 turns off the check in connectionLimitExist.
     */
    private int mTotalRequestCount;

    /**
     * Supplies the layout that holds status_view and preview_view, which onCreate looks up right
     * after super.onCreate.
     */
    @Override
    public int getChildLayout() {
     return R.layout.scan_exhibitor;
    }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Home is enabled and shown as up; onOptionsItemSelected finishes the screen for it.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// An optional "HOME_TITLE" extra replaces the action bar title; without it the title is
		// left as set elsewhere.
		if(getIntent().getStringExtra("HOME_TITLE") != null) {
			getSupportActionBar().setTitle(getIntent().getStringExtra("HOME_TITLE"));
		}
		// Every getBoolean below defaults to false and every array getter to null for a missing
		// key, so absent extras select the exhibitor flow with no gamification lists.
		if(getIntent().getExtras() != null) {
			// get selected values
			Bundle orgIds = getIntent().getExtras();
			trendedBooths = orgIds.getStringArray("orgIds");
			sessionIds = orgIds.getStringArrayList("sessionIds");
            cameFromGamification = orgIds.getBoolean("CAME_FROM_GAMIFICATION");
            cameFromAttendeeList = orgIds.getBoolean("CAME_FROM_ATTENDEE_LIST");
            // Only the attendee flow needs the resolver and the request limit, so neither is set
            // up otherwise.
            if(cameFromAttendeeList) {
                mContentResolver = AttendeeApp.getContext().getContentResolver();
                Show currentShow = AttendeeApp.getCurrentShow();
                // With no current show the limit stays 0 and the connection-limit check is
                // skipped.
                if(currentShow != null) {
                    mTotalRequestCount = currentShow.getFriendRequestLimit();
                }
            }
		}
		statusView = (TextView) findViewById(R.id.status_view);
		statusView.setText(R.string.scan_status_hint);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				previewHolder = holder;
				startPreview();
			}

			// The preview size is not changed when the surface changes; the frame size is read
			// from the camera parameters for each frame instead.
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Clearing the holder keeps startPreview from attaching the camera to a surface
				// that no longer exists.
				previewHolder = null;
			}
		});
		// The timer is bound to this activity here and is resumed in onResume, which runs after
		// this.
		inactivityTimer = new InactivityTimer(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking isRunning keeps the timer from being resumed a second time when it is already
		// running.
		if (!inactivityTimer.isRunning()) {
			inactivityTimer.onResume();
		}
		// Camera.open() with no argument opens the first back-facing camera. The camera is opened
		// on each resume because onPause releases it.
		camera = Camera.open();
		startPreview();
	}

	/**
	 * The timer is paused and the camera released before the superclass pause.
	 */
	@Override
	protected void onPause() {
		inactivityTimer.onPause();
		// Releasing frees the camera for other apps. Setting the field to null makes onPostExecute
		// drop any decode still running, because its frameCamera no longer equals camera.
		camera.release();
		camera = null;
		super.onPause();
	}

	/**
	 * Shows the back camera's preview once both the camera and the preview's surface are there, and asks
	 * for a frame to decode.
	 */
	private void startPreview() {
		// Both the camera (from onResume) and the surface (from surfaceCreated) are needed, and
		// the order in which they arrive is not fixed.
		if (camera != null && previewHolder != null) {
			try {
				// A failed attach is only logged, and the one-shot callback and preview are still
				// started.
				camera.setPreviewDisplay(previewHolder);
			} catch (IOException e) {
				Log.e(TAG, "setPreviewDisplay", e);
			}
			// A one-shot callback delivers a single frame and then unregisters. Another frame is
			// requested only after a frame fails to decode, so at most one decode runs at a time.
			camera.setOneShotPreviewCallback(previewCallback);
			camera.startPreview();
		}
	}

	/**
	 * Decodes a preview frame off the main thread, from its luminance plane (the preview's default NV21
	 * format starts with it). The first code found goes to handleDecodeExternally on the main thread; a
	 * frame without one asks for the next frame.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
			// The preview size is read for each frame so that the luminance source dimensions
			// match the buffer. For example, a 640x480 preview gives width 640 and height 480.
			final Camera.Size size = frameCamera.getParameters().getPreviewSize();
			// Decoding on THREAD_POOL_EXECUTOR keeps the main thread free. The executor is named
			// explicitly so that this task does not wait behind other AsyncTasks on the serial
			// executor.
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					try {
						// PlanarYUVLuminanceSource reads the first width*height bytes as
						// luminance, with crop origin 0,0, the full frame size, and false for no
						// horizontal flip; a 640x480 frame uses its first 307200 bytes.
						// HybridBinarizer turns that into black and white, and MultiFormatReader
						// tries each format it supports.
						return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
								data, size.width, size.height, 0, 0, size.width, size.height, false))));
					} catch (NotFoundException e) {
						// A frame with no code found returns null, which onPostExecute treats as a
						// request for the next frame.
						return null;
					}
				}

				@Override
				protected void onPostExecute(Result result) {
					// A frame decoded after the screen left is dropped.
					if (frameCamera != camera) {
						return;
					}
					// After a successful decode no new frame is requested, so scanning stays
					// stopped while the code is handled; it starts again only when a later resume
					// calls startPreview.
					if (result != null) {
						handleDecodeExternally(result);
					} else {
						// The next frame is requested from the same camera that produced this one,
						// and the earlier check confirmed that this camera is still the current
						// one.
						frameCamera.setOneShotPreviewCallback(previewCallback);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	@Override
	protected void onDestroy() {
		// The timer is shut down before the superclass teardown, which completes the lifecycle
		// that began with its creation in onCreate.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

    /**
     * Counts the MyConnections rows with status APPROVED and returns true, after showing a toast,
     * when that count is at or above the limit. With a limit of 50 and 50 approved rows it returns
     * true and the request dialog is not shown. A limit of 0, a null cursor or a closed cursor all
     * give false.
     */
    private boolean connectionLimitExist() {
        if(mTotalRequestCount > 0) {
            ContentResolver mContentResolver = AttendeeApp.getContext().getContentResolver();
            String selection = "status=?";
            // The status column stores enum names, so the APPROVED name is passed as the selection
            // argument.
            String[] selectionArgs = {UIUtil.ConnectionStatus.APPROVED.name()};
            Cursor myConnectionCursor = mContentResolver.query(AppContract.MyConnections.CONTENT_URI,
                    HelperSQLObject.getColumnNames(MyConnections.class), selection, selectionArgs, null);
            if(myConnectionCursor == null || myConnectionCursor.isClosed()){
                return false;
            }
            try {
                // Only the row count matters here; the requested columns are not read.
                if(myConnectionCursor.getCount() >= mTotalRequestCount) {
                    Toast.makeText(CaptureActivity.this, getResources().getString(R.string.attendee_limit_msg), Toast.LENGTH_LONG).show();
                    return true;
                }
            } finally {
                // The cursor is closed in finally, so it is closed even on the early return true.
                myConnectionCursor.close();
            }

        }
        return false;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Focus and camera keys are consumed; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Handle these events so they don't launch the Camera app
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Applies every pending operation in one provider call to the authority string given.
     * RemoteException and OperationApplicationException are printed and swallowed, so the steps
     * that follow still run when the apply fails.
     */
    private void applyAttendeeBatch() {
        try {
            mContentResolver.applyBatch("com.dranovio.csattendee.e837a", batch);
        } catch (RemoteException e) {
            e.printStackTrace();

        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Clearing after the apply, whatever its outcome, keeps operations from being applied
        // again with the next request.
        batch.clear();
        // Observers of the MyConnections URI are notified, and false means the change does not ask
        // for a network sync.
        mContentResolver.notifyChange(AppContract.MyConnections.CONTENT_URI, null , false);
    }

    /**
     * Records the chosen status for the scanned token locally, starts ConnectionListWebAction, and
     * leaves this screen for NotificationActivity. It is called from dialog buttons with
     * REQUESTED, APPROVED or UNBLOCKED.
     */
    private void invokeConnectionRequest(String token, String connectionStatus) {
        // The lookup supplies a record whose isNewRecord decides below whether an insert or an
        // update is queued.
        MyConnections myConnections = MyConnections.getMyConnectionsByToken(token);
        myConnections.setToken(token);
        myConnections.setStatus(connectionStatus);
        // A request date that is already set is kept. A date of 0 counts as unset and is replaced
        // with the current time in milliseconds.
        if(myConnections.getRequestDate() != 0) {
            myConnections.setRequestDate(myConnections.getRequestDate());
        } else {
            myConnections.setRequestDate(new Date().getTime());
        }

        // The record is marked dirty so that the stored row is flagged as changed.
        myConnections.setIsDirty(true);
        // A new record becomes an insert on the table URI, and an existing one becomes an update
        // on its by-token URI. Both URIs are passed through addCallerIsSyncAdapterParameter first.
        if (myConnections.isNewRecord()){
            batch.add(ContentProviderOperation.newInsert(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.CONTENT_URI)).
                            withValues(myConnections.getContentValues()).
                            build()
            );
        }else{
            batch.add(ContentProviderOperation.newUpdate(AppContract.addCallerIsSyncAdapterParameter(AppContract.MyConnections.buildMyConnectionsUriByToken(token))).
                            withValues(myConnections.getContentValues()).
                            build()
            );
        }
        // The queued operation is applied at once, and because the batch was cleared at the start
        // of the scan it holds exactly this operation.
        applyAttendeeBatch();
        // The web action is started only after the local write has been attempted.
        ConnectionListWebAction connectionListWA = new ConnectionListWebAction();
        connectionListWA.execute();
        // Redirect to Notifications.
        Intent notificationActivity = new Intent(CaptureActivity.this , NotificationActivity.class);
        startActivity(notificationActivity);
        // Finishing keeps Back from returning to a scanner that has stopped requesting frames.
        finish();
    }
	/**
	 * Runs on the main thread with each decoded code. Its fields are split on '|' and trimmed. For
	 * example, "CSICSI|abc123" gives ["CSICSI","abc123"], and in the attendee flow field 1 is the
	 * attendee token. In the exhibitor flow field 4 is an exhibitor or session UID.
	 */
	void handleDecodeExternally(Result rawResult) {
		inactivityTimer.onActivity();
        // The split result always has at least one element, so get(0) below does not throw.
        List<String> resultArray = splitScanResult(rawResult.toString());
        if(cameFromAttendeeList) {
            // The prefix is compared after trimming and ignoring case. In the attendee flow a code
            // with any other first field gets no dialog.
            if(resultArray.get(0).trim().equalsIgnoreCase("CSICSI")) {

                if(resultArray.size() > 1) {
                    // Clearing the batch here means only the operation for this scan can be
                    // applied.
                    batch.clear();
                    try {

                        final String attendeeToken = resultArray.get(1);
                        // A field that is empty after trimming, as in "CSICSI||x", counts as an
                        // invalid attendee code.
                        if(TextUtils.isEmpty(attendeeToken)) {
                            displayAddExhibitorAlertMessage(R.string.invalid_attendee_message_title, R.string.scan_invalid_attendee_message, "", 0,
                                    R.string.ok_button, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);
                            return;
                        }
                        // The user scanned their own code.
                        if(AttendeeApp.isUserAuthenticated() && attendeeToken.equals(AttendeeApp.getAuthenticationToken())) {
                            displayAddExhibitorAlertMessage(R.string.invalid_scan, R.string.same_attendee_scan_message, "", 0,
                                    R.string.ok_button, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);

                            return;
                        }
                        // A null result means there is no stored connection with this token.
                        MyConnections myConnections = MyConnections.findMyConnectionsByToken(attendeeToken);
                        // No record, or a CANCELLED, IDENIED or UNBLOCKED status, is handled as a
                        // fresh friend request. A status that matches none of the names tested in
                        // this chain gets no dialog.
                        if (myConnections == null || myConnections.getStatus().equals(UIUtil.ConnectionStatus.CANCELLED.name()) || myConnections.getStatus().equals(UIUtil.ConnectionStatus.IDENIED.name()) || myConnections.getStatus().equals(UIUtil.ConnectionStatus.UNBLOCKED.name())) {
                            // When the approved-connection limit is reached, only the toast from
                            // connectionLimitExist is shown, and no dialog appears.
                            if(!connectionLimitExist()) {
                                SQLiteDatabase mAttendeeDB = AttendeeDBHelper.getAttendeeDB();
                                String attendeeFullName = "";
                                if(mAttendeeDB != null) {

                                    // The token is bound as a query argument rather than
                                    // concatenated into the SQL.
                                    Cursor attendeeCursor = mAttendeeDB.rawQuery("SELECT name_first, name_last, token from attendee WHERE token=?", new String[]{attendeeToken});
                                    if(attendeeCursor != null) {
                                        if(attendeeCursor.getCount() > 0) {
                                            attendeeCursor.moveToFirst();

                                            // The full name is "first last" with one space
                                            // between, as stored in the attendee table.
                                            attendeeFullName = attendeeCursor.getString(attendeeCursor.getColumnIndex("name_first")) + " ";
                                            attendeeFullName += attendeeCursor.getString(attendeeCursor.getColumnIndex("name_last"));
                                            attendeeCursor.close();
                                        }
                                    }
                                }

                                // An unknown attendee is named " this user " in the question.
                                if (TextUtils.isEmpty(attendeeFullName)) {
                                    attendeeFullName = " this user ";
                                }
                                String message = "Do you want to add " + attendeeFullName + " as your friend?";
                                // Yes stores the request as REQUESTED and moves to notifications;
                                // No finishes the screen.
                                displayAddExhibitorAlertMessage(R.string.add_friend_request_message_title, 0, message, 0,
                                        R.string.yes_button, R.string.no_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                invokeConnectionRequest(attendeeToken, UIUtil.ConnectionStatus.REQUESTED.name());
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            }
                        } else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.APPROVED.name())) {
                            displayAddExhibitorAlertMessage(R.string.request_already_approved_title, R.string.approved_friend_request_message_title, null, 0,
                                    R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        } else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.REQUESTED.name())) {
                            displayAddExhibitorAlertMessage(R.string.request_already_send_title, R.string.request_already_send_msg, null, 0,
                                    R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        } else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.PENDING.name())) {
                            displayAddExhibitorAlertMessage(R.string.request_already_received_title, R.string.request_already_received_msg, null, 0,
                                    R.string.accept_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            invokeConnectionRequest(attendeeToken, UIUtil.ConnectionStatus.APPROVED.name());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.YDENIED.name())) {
                            if(!connectionLimitExist()) {
                                displayAddExhibitorAlertMessage(R.string.add_friend_request_message_title, R.string.denied_friend_request_message_title, null, 0,
                                        R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                invokeConnectionRequest(attendeeToken, UIUtil.ConnectionStatus.REQUESTED.name());
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            }
                        } else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.YBLOCKED.name())) {
                            displayAddExhibitorAlertMessage(R.string.add_friend_request_message_title, R.string.blocked_friend_request_message_title, null, 0,
                                    R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }  else if(myConnections.getStatus().equals(UIUtil.ConnectionStatus.IBLOCKED.name())) {
                            displayAddExhibitorAlertMessage(R.string.unblock_attendee_message_title, R.string.you_blocked_request_message_title, null, 0,
                                    R.string.yes_button, R.string.no_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            invokeConnectionRequest(attendeeToken, UIUtil.ConnectionStatus.UNBLOCKED.name());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        displayAddExhibitorAlertMessage(R.string.invalid_attendee_message_title, R.string.scan_invalid_attendee_message, "", 0,
                                R.string.ok_button, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, null);
                    }
                } else {
                    displayAddExhibitorAlertMessage(R.string.invalid_attendee_message_title, R.string.scan_invalid_attendee_message, "", 0,
                            R.string.ok_button, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null);
                }
            }
        } else {
            // IndexOutOfBoundsException and NullPointerException from reading fields or records in
            // this flow are caught below and shown as the invalid-exhibitor dialog.
            try {

                if(resultArray.get(0).trim().equalsIgnoreCase("CSICSI")) {
                    // Field 4, the fifth field, holds the UID. A code with fewer than five fields
                    // ends in the invalid-exhibitor dialog, either through the else branches or
                    // through the IndexOutOfBoundsException catch. For example, "CSICSI|a|b|c|EX9"
                    // gives uid "EX9".
                    if(resultArray.size() > 3) {
                        if(!TextUtils.isEmpty(resultArray.get(4))) {
                            // The shared context both finds the exhibitor or session and later
                            // saves the changes made to it.
                            final ManagedObjectContext context = ManagedObjectContext.getInstance();
                            String uid = resultArray.get(4).trim();
                            final Exhibitor scanExh = context.findExhibitorByUID(uid);
                            // Only an exhibitor with a name is handled as an exhibitor; any other
                            // case falls through to the session lookup.
                            if(scanExh != null && scanExh.getName() != null){
                                // Exactly one of the four branches below runs for a named
                                // exhibitor. They are decided by whether it is mine, whether
                                // contact-me is set, and whether lead retrieval was purchased.
                                // This first branch covers a saved exhibitor with contact-me set,
                                // or with contact-me unset and no purchase.
                                if(scanExh.isMine() && (scanExh.isContactME() || (!scanExh.isContactME() && !scanExh.isPurchasedLeadRetrieval()))) {
                                    String successMsg = getResources().getString(R.string.existing_exhibitor_without_contactme_message);
                                    String exhName = scanExh.getName();
                                    // Every '#' is removed from the name before it replaces the
                                    // "[exhibitor name]" placeholder in the message.
                                    if(exhName.contains("#")) {
                                        exhName =  exhName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",exhName);
                                    // Saved exhibitor scanned - ContactMe = True OR ContactMe = False AND no purchased lead retrieval.
                                    displayAddExhibitorAlertMessage(R.string.existing_exhibitor_message_title, 0, successMsg, 0,
                                            R.string.ok_button, 0,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // In this branch the changes are made only when OK
                                                    // is pressed. A UID in the gamification list gets
                                                    // match type "G", and any other gets "Q".
                                                    if(trendedBooths != null && Arrays.asList(trendedBooths).contains(scanExh.getUID())) {
                                                        scanExh.setMatchType("G");
                                                    } else {
                                                        scanExh.setMatchType("Q");
                                                    }
                                                    // The visit date and the dirty flag are set before
                                                    // the save, so the save includes this exhibitor.
                                                    scanExh.setVisited(AttendeeCalendar.getCurrentDate());
                                                    scanExh.setDirty(true);
                                                    // The save runs on its own thread, and any Throwable
                                                    // it raises is ignored, so the UI goes on whether or
                                                    // not the write succeeded.
                                                    Thread saveInbackground = new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try
                                                            {

                                                                context.save();
                                                            } catch (Throwable th) {
                                                                // We don't care about the exceptions at this point
                                                            }

                                                        }
                                                    });
                                                    saveInbackground.start();
                                                    // A gamification scan finishes the screen; otherwise
                                                    // exhibitor info opens for the scanned UID.
                                                    if(trendedBooths != null) {
                                                        finish();
                                                    } else {
                                                        Intent exhibitorInfo = new Intent(CaptureActivity.this, ExhibitorInfoActivity.class);
                                                        exhibitorInfo.putExtra("uid", resultArray.get(4));
                                                        startActivity(exhibitorInfo);
                                                    }
                                                }
                                            },
                                            null);
                                } else if(scanExh.isMine() && !scanExh.isContactME() && scanExh.isPurchasedLeadRetrieval()) {
                                    String successMsg = getResources().getString(R.string.existing_exhibitor_with_contactme_message);
                                    String exhName = scanExh.getName();
                                    if(exhName.contains("#")) {
                                        exhName =  exhName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",exhName);
                                    // Saved exhibitor scanned - ContactMe = False AND purchased lead retrieval.
                                    displayAddExhibitorAlertMessage(R.string.existing_exhibitor_message_title, 0, successMsg, 0,
                                            R.string.yes_button, R.string.no_button,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    scanExh.setContactME(true);
                                                    scanExh.setContactMEDate(AttendeeCalendar.getCurrentDate());
                                                    if(trendedBooths != null && Arrays.asList(trendedBooths).contains(scanExh.getUID())) {
                                                        scanExh.setMatchType("G");
                                                    } else {
                                                        scanExh.setMatchType("Q");
                                                    }
                                                    scanExh.setVisited(AttendeeCalendar.getCurrentDate());
                                                    scanExh.setDirty(true);
                                                    Thread saveInbackground = new Thread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try
                                                            {

                                                                context.save();
                                                            } catch (Throwable th) {
                                                                // We don't care about the exceptions at this point
                                                            }

                                                        }
                                                    });
                                                    saveInbackground.start();
                                                    Intent exhibitorInfo = new Intent(CaptureActivity.this, ExhibitorInfoActivity.class);
                                                    exhibitorInfo.putExtra("uid", resultArray.get(4));
                                                    startActivity(exhibitorInfo);
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                } else if (!scanExh.isMine() && (scanExh.isContactME() || (!scanExh.isContactME() && !scanExh.isPurchasedLeadRetrieval()))) {
                                    // New exhibitor scanned - ContactMe = True OR ContactMe = False AND no purchased lead retrieval.
                                    int titleMsgResourceId;
                                    String successMsg;
                                    if(trendedBooths != null && Arrays.asList(trendedBooths).contains(scanExh.getUID())) {
                                        successMsg = getResources().getString(R.string.add_gamification_booth);
                                        titleMsgResourceId = R.string.add_exhibitor_success_message_title;
                                    } else {
                                        successMsg = getResources().getString(R.string.add_exhibitor_without_contactme_message);
                                        titleMsgResourceId = R.string.add_exhibitor_success_message_title;
                                    }
                                    String exhName = scanExh.getName();
                                    if(exhName.contains("#")) {
                                        exhName =  exhName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",exhName);
                                    // Marking it mine means a later scan of this exhibitor goes to
                                    // one of the saved-exhibitor branches above.
                                    scanExh.setMine(true);
                                    if(trendedBooths != null && Arrays.asList(trendedBooths).contains(scanExh.getUID())) {
                                        scanExh.setMatchType("G");
                                    } else {
                                        scanExh.setMatchType("Q");
                                    }
                                    scanExh.setVisited(AttendeeCalendar.getCurrentDate());
                                    scanExh.setDirty(true);
                                    Thread saveInbackground = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try
                                            {

                                                context.save();
                                            } catch (Throwable th) {
                                                // We don't care about the exceptions at this point
                                            }

                                        }
                                    });
                                    saveInbackground.start();
                                    displayAddExhibitorAlertMessage(titleMsgResourceId, 0, successMsg, 0,
                                            R.string.ok_button, 0,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // A gamification scan checks whether enough booths
                                                    // and sessions are done; otherwise exhibitor info
                                                    // opens.
                                                    if(trendedBooths != null) {
                                                      checkThresholdCount();
                                                    } else {
                                                        Intent exhibitorInfo = new Intent(CaptureActivity.this, ExhibitorInfoActivity.class);
                                                        exhibitorInfo.putExtra("uid", resultArray.get(4));
                                                        startActivity(exhibitorInfo);
                                                    }
                                                }
                                            },
                                            null);

                                } else if(!scanExh.isMine() && !scanExh.isContactME() && scanExh.isPurchasedLeadRetrieval()) {
                                    String successMsg = getResources().getString(R.string.add_exhibitor_with_contactme_message);
                                    String exhName = scanExh.getName();
                                    if(exhName.contains("#")) {
                                        exhName =  exhName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",exhName);
                                    scanExh.setContactME(true);
                                    scanExh.setContactMEDate(AttendeeCalendar.getCurrentDate());
                                    scanExh.setMine(true);
                                    scanExh.setVisited(AttendeeCalendar.getCurrentDate());
                                    if(trendedBooths != null && Arrays.asList(trendedBooths).contains(scanExh.getUID())) {
                                        scanExh.setMatchType("G");
                                    } else {
                                        scanExh.setMatchType("Q");
                                    }
                                    scanExh.setDirty(true);
                                    Thread saveInbackground = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try
                                            {

                                                context.save();
                                            } catch (Throwable th) {
                                                // We don't care about the exceptions at this point
                                            }

                                        }
                                    });
                                    saveInbackground.start();
                                    // Add Exhibitor
                                    displayAddExhibitorAlertMessage(R.string.add_exhibitor_success_message_title, 0, successMsg, 0,
                                            R.string.yes_button, R.string.no_button,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    if(trendedBooths != null) {
                                                        finish();
                                                    } else {
                                                        Intent exhibitorInfo = new Intent(CaptureActivity.this, ExhibitorInfoActivity.class);
                                                        exhibitorInfo.putExtra("uid", resultArray.get(4));
                                                        startActivity(exhibitorInfo);
                                                    }
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                }
                            } else if(sessionIds != null && sessionIds.contains(uid)) {
                                // update session
                                Session scanSes = context.findSessionByUID(uid);
                                // A session not yet counted for gamification is marked, flagged
                                // dirty in both ways, saved in the background, and followed by the
                                // threshold check when OK is pressed.
                                if(scanSes != null && !scanSes.isGamificationAdded()) {
                                    int titleMsgResourceId;
                                    String successMsg = getResources().getString(R.string.add_gamification_booth);
                                    titleMsgResourceId = R.string.add_session_success_message_title;
                                    String sesName = scanSes.getName();
                                    if(sesName.contains("#")) {
                                        sesName =  sesName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",sesName);
                                    scanSes.setGamificationAdded(true);
                                    scanSes.setDirty(true);
                                    scanSes.setRecordDirty(true);
                                    Thread saveInbackground = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try
                                            {

                                                context.save();
                                            } catch (Throwable th) {
                                                // We don't care about the exceptions at this point
                                            }

                                        }
                                    });
                                    saveInbackground.start();
                                    displayAddExhibitorAlertMessage(titleMsgResourceId, 0, successMsg, 0,
                                            R.string.ok_button, 0,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    checkThresholdCount();
                                                }
                                            },
                                            null);
                                } else if(scanSes != null){
                                    int titleMsgResourceId;
                                    String successMsg = getResources().getString(R.string.add_gamification_booth);
                                    titleMsgResourceId = R.string.session_already_added_message_title;
                                    String sesName = scanSes.getName();
                                    if(sesName.contains("#")) {
                                        sesName =  sesName.replace("#", "");
                                    }
                                    successMsg = successMsg.replace("[exhibitor name]",sesName);
                                    displayAddExhibitorAlertMessage(titleMsgResourceId, 0, successMsg, 0,
                                            R.string.ok_button, 0,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            },
                                            null);
                                } else { // invalid QR Code
                                    displayAddExhibitorAlertMessage(R.string.invalid_session_message_title, R.string.scan_invalid_session_message, "", 0,
                                            R.string.ok_button, 0,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }, null);
                                }
                            } else {
                                displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                                        R.string.ok_button, 0,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }, null);
                            }
                        } else {
                            displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                                    R.string.ok_button, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);
                        }
                    } else {
                        displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                                R.string.ok_button, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, null);
                    }
                } else {
                    displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                            R.string.ok_button, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null);
                }
            } catch (IndexOutOfBoundsException e) {
                displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                        R.string.ok_button, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            } catch (NullPointerException e) {
                displayAddExhibitorAlertMessage(R.string.invalid_exhibitor_message_title, R.string.scan_invalid_exhibitor_message, "", 0,
                        R.string.ok_button, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null);
            }
        }

	}

    /**
     * Splits on a literal '|', escaped because split takes a regex, and trims each part. Trailing
     * empty fields are dropped by split, so "CSICSI|tok|" gives ["CSICSI","tok"]. Empty input
     * gives a single empty string.
     */
    private List<String> splitScanResult(String result) {
        String[] scanContent = result.toString().split("\\|");
        List<String> resultList = new ArrayList<>();
        for(int i = 0; i < scanContent.length; i++) {
            resultList.add(scanContent[i].trim());
        }
        return resultList;
    }

    /**
     * Compares the rows counted as done (visited gamification exhibitors plus listed sessions
     * marked added) with the show's success threshold. It shows the all-visited dialog when the
     * count is reached and finishes the screen in every case.
     */
    public void checkThresholdCount() {
        int thresholdCount = AttendeeApp.getCurrentShow().getGamificationSuccessThreshold();
        String sessionUIds = "";
        // Builds a quoted, comma-separated list for the SQL IN clause; ["S1","S2"] becomes
        // "'S1','S2'".
        for(String sessionUID : sessionIds) {
            sessionUIds += "\'" + sessionUID + "\'" + ",";
        }
        // The trailing comma added by the loop is removed so the IN list is valid.
        if(sessionUIds.endsWith(",")) {
            sessionUIds = sessionUIds.substring(0, sessionUIds.length() - 1);
        }
        String whereClause = "";
        // A threshold of 0 means all of them. The threshold becomes the number of rows for every
        // gamification exhibitor and listed session. For example, if the query returns 7 rows, 7
        // are needed.
        if(thresholdCount == 0) {
            whereClause = " c.fieldName LIKE '%game%' ";
            String sessionsWhereClause = "uid IN (" + sessionUIds + ")";
            Cursor c = ManagedObjectContext.getInstance().queryExhibitorsAndSessionsForGamification(whereClause, sessionsWhereClause, "name COLLATE NOCASE");
            if(c != null) {
                thresholdCount = c.getCount();
                c.close();
            }
        }

        // This query keeps only exhibitors with a non-zero visit date and sessions with
        // isGamificationAdded=1, so its row count is the number already done.
        String whereClause1 = "a.visited!= 0";
        whereClause1 += " AND c.fieldName LIKE '%game%' " ;
        String sessionsWhereClause = "uid IN (" + sessionUIds + ")" + " AND (isGamificationAdded=1)";
        Cursor c = ManagedObjectContext.getInstance().queryExhibitorsAndSessionsForGamification(whereClause1, sessionsWhereClause, "name COLLATE NOCASE");
        int allVisited = c.getCount();
        Log.e("Gamification", "allVisited: " + allVisited + "-----------" + thresholdCount);
        // With a threshold of 7 and 5 rows done, the screen finishes without the dialog; at 7 or
        // more, the dialog is shown first and OK finishes.
        if(  allVisited>= thresholdCount) {
            displayAddExhibitorAlertMessage(R.string.all_booths_visited_title, R.string.all_booth_visited_msg, "", 0,
                    R.string.ok_button, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null);
        } else {
            finish();
        }

    }


	/**
	 * The settings item is shown only for an authenticated user; the home item is always shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
        if(AttendeeApp.isUserAuthenticated()) {
            MenuItem localItem = menu.findItem(R.id.settings_menu_item);
            localItem.setVisible(true);
        }
        MenuItem localItem = menu.findItem(R.id.home_menu_item);
        localItem.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent localIntent = null;
		// Both the up button and the home menu item finish this screen; settings opens
		// SettingsActivity on top of it.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
        case R.id.home_menu_item:
            finish();
            break;
        case R.id.settings_menu_item:
            localIntent = new Intent(this, SettingsActivity.class);
            startActivity(localIntent);
            break;
        default:
            return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Override
    public void dataUpdateDidFinish(String methodName) {
        super.dataUpdateDidFinish(methodName);
    }

	/**
	 * Every dialog on this screen is built here. Callers pass 0 for unused resource ids and null
	 * for an unused listener. The message text comes from msgstring when msgResId is 0.
	 */
	private void displayAddExhibitorAlertMessage(int titleResId, int msgResId, String msgstring, int neutralButtonText,
			int positiveButtonText, int negativebuttonText,
			final DialogInterface.OnClickListener positiveButtonOnClickListener,
			final DialogInterface.OnClickListener negativebuttonOnClickListener){
		new AttendeeAlertDialog(CaptureActivity.this, 0,null,
				titleResId, msgResId, msgstring, neutralButtonText,
				positiveButtonText, negativebuttonText,
				positiveButtonOnClickListener, negativebuttonOnClickListener);
	}

    /**
     * The screen view is reported to analytics before the superclass onStart.
     */
    @Override
    protected void onStart() {
        AnalyticUtil.sendScreenView(getEasyTracker(),getString(R.string.capture_exhibitor_screen));
        super.onStart();
    }

}
