/*
 * Runs in the background and, when the current show has a beacon UUID, binds to the AltBeacon
 * manager, monitors a region built from that UUID and ranges beacons while the device is inside
 * it. onCreate registers the iBeacon layout and binds. onBeaconServiceConnect installs the
 * notifiers only if BeaconWebAction already holds beacon data; otherwise it starts a fetch. Each
 * ranging pass sorts beacons by distance, may estimate the user's position from the three nearest,
 * and turns strong enough beacons into stored broadcast messages and notifications. The static
 * nearByExhibitorId and delegate share the nearest exhibitor target with other code.
 */
package com.dranovio.attendee;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.models.BeaconMessage;
import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Session;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.UserCoordinate;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.IOUtil;
import com.dranovio.attendee.webservices.BeaconWebAction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Acts as the BeaconConsumer itself, so the manager calls back onBeaconServiceConnect on this
 * instance after bind.
 */
public class BeaconService extends Service implements BeaconConsumer {
	protected static final String TAG = "BeaconService";
	public static final String EXTRA_BEACON_TYPE = "beaconType";

	/**
	 * Extra keys written by getBeaconIntent; receivers of both the broadcast and the HomeActivity
	 * intent read the message with them.
	 */
	public static final String EXTRA_BEACON_TARGETED_ID = "beaconTargetedId";
	public static final String EXTRA_BEACON_TITLE = "title";
	public static final String EXTRA_BEACON_NEAR_MESSAGE = "nearMessage";

	/**
	 * Called from the ranging callback right after nearByExhibitorId is set to a non-empty target
	 * id.
	 */
	public interface NearbyBoothDelegate {
		void notifyNearestExhibitor();
	}

	/**
	 * Static, so it outlives a single service instance; it may be null, and the ranging code
	 * checks for that before calling it.
	 */
	private static NearbyBoothDelegate mNearbyBoothDelegate;

	private BeaconManager beaconManager;
	/**
	 * Start of the 10000 ms throttle for position estimates; it is reset whenever three or more
	 * beacons are ranged after the interval, even if no position is then computed.
	 */
	private long lastRunTimeInMillis;
	/**
	 * The show UUID is passed as the region's unique id and all three identifiers are null, so the
	 * region matches any beacon the registered parsers read.
	 */
	private Region showRegion;
	/**
	 * Read in onCreate; in this class it is only written to the onDestroy log.
	 */
	long showEndDate;

	SharedPreferences settings;
	/**
	 * Cleared at the start of every ranging pass that finds beacons, then set to the targeted id
	 * of the first qualifying "myexhibitors" message in nearest-first order.
	 */
	public static String nearByExhibitorId = "";

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {

		super.onCreate();

		beaconManager = BeaconManager.getInstanceForApplication(this);

		// Without a UUID nothing is bound, so onBeaconServiceConnect never runs and showRegion
		// stays null.
		if (AttendeeApp.getCurrentShow().getUUID() != null) {
			// iBeacon advertisement layout
			beaconManager.getBeaconParsers().add(
					new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			showRegion = new Region(AttendeeApp.getCurrentShow().getUUID(),
					null, null, null);
			// Starts the throttle clock, so the first position estimate can happen no sooner than
			// 10 s after creation.
			lastRunTimeInMillis = System.currentTimeMillis();
			beaconManager.setBackgroundMode(true);
			// Background mode with 1000 ms between scan cycles keeps ranging results coming while
			// the app is not visible.
			beaconManager.setBackgroundBetweenScanPeriod(1000l);

			// Binding is asynchronous; the notifiers are set up in onBeaconServiceConnect once the
			// manager connects.
			beaconManager.bind(this);

			showEndDate = AttendeeApp.getCurrentShow().getShowEndDate();
		} else {
			Log.e(TAG, "UUID is null. Did not bind Service to Beacon manager");

		}
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The prompt appears only when the device has an adapter that is turned off, the popup and
		// beacons are enabled, and the app is in the foreground.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == false
				&& AttendeeApp.isBeaconPopupEnabled() && AttendeeApp.isApplicationInForeground()
				&& AttendeeApp.isBeaconsEnabled()) {

			Log.e(TAG, "Turning on bluetooth");

			AppTracker.TrackEventBeaconPopup();

			Intent btIntent = new Intent(this,
					BluetoothPromptActivity.class);
			// A service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(btIntent);

		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;

	}

	/**
	 * Replaces any earlier delegate; passing null stops the nearby-exhibitor callbacks.
	 */
	public static void setNearbyBoothDelegate(NearbyBoothDelegate delegate) {
		mNearbyBoothDelegate = delegate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Monitoring is stopped before the notifier is cleared and the manager unbound.
		try {
			beaconManager.stopMonitoringBeaconsInRegion(showRegion);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		beaconManager.setMonitorNotifier(null);
		beaconManager.unbind(this);
		Log.i(TAG, "Service destroyed and ShowEndDate is " + showEndDate);

		// While the show is on, the wakeup broadcast is picked up by BeaconServiceScheduler, which
		// starts the service again if Bluetooth is enabled.
		if (AttendeeApp.isShowON) {
			Log.i(TAG, "Sending intent to start service again");
			Intent intent = new Intent("com.dranovio.attendee.BEACON_SERVICE_WAKEUP");
			sendBroadcast(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onBeaconServiceConnect() {
		final BeaconWebAction beaconWebAction = BeaconWebAction.getInstance();

		// A null beacon set means beacon data has not been loaded yet, so the else branch fetches
		// it instead of monitoring.
		if (beaconWebAction.getBeaconSet() != null
				&& AttendeeApp.isBeaconsEnabled()) {

			beaconManager.setRangeNotifier(new RangeNotifier() {

				@SuppressLint("NewApi")
				@Override
				public void didRangeBeaconsInRegion(
						Collection<Beacon> beaconsCollection, Region region) {

					// Both maps are read on every callback, so data reloaded by BeaconWebAction
					// takes effect on the next ranging pass.
					HashMap<String, BeaconMessage> beaconMessageSet = beaconWebAction
							.getBeaconMessageSet();

					HashMap<String, com.dranovio.attendee.models.Beacon> beaconSet = beaconWebAction
							.getBeaconSet();

					Log.e(TAG, "Size of BeaconMessageSet : "
							+ beaconMessageSet.size());
					Log.e(TAG, "Size of BeaconSet : " + beaconSet.size());

					Log.e(TAG, "BeaconsFound: " + beaconsCollection.size());

					if (beaconsCollection.size() > 0) {
						// Nearest beacons first
						Collections.sort(((ArrayList<Beacon>) beaconsCollection)
								.subList(0, beaconsCollection.size()),
								new Comparator<Beacon>() {
									@Override
									public int compare(Beacon beacon1,
													   Beacon beacon2) {

										// Orders by ascending distance, for example 1.2 m before
										// 3.5 m (compare returns -1), so index 0 is the nearest
										// beacon.
										return beacon1.getDistance() == beacon2
												.getDistance() ? 0 : beacon1
												.getDistance() > beacon2
												.getDistance() ? 1 : -1;

									}
								});

						/**
						 * Calculate Location.
						 */

						if (AttendeeApp.getCurrentShow()
								.isPathTracingEnabled()) {
							// Needs the three nearest beacons and at least 10000 ms since the last
							// estimate, which limits position writes to about one every 10 s.
							if (beaconsCollection.size() >= 3
									&& (System.currentTimeMillis() - lastRunTimeInMillis >= 10000l)) {

								// reset the timer.
								lastRunTimeInMillis = System.currentTimeMillis();

								Log.e(TAG,
										" Minor 0: "
												+ ((ArrayList<Beacon>) beaconsCollection)
												.get(0).getId3());
								Log.e(TAG,
										" Minor 1: "
												+ ((ArrayList<Beacon>) beaconsCollection)
												.get(1).getId3());
								Log.e(TAG,
										" Minor 2: "
												+ ((ArrayList<Beacon>) beaconsCollection)
												.get(2).getId3());

								// The beacon's minor (id3), trimmed, is the key into beaconSet,
								// which holds each beacon's known floor coordinates.
								com.dranovio.attendee.models.Beacon B1 = beaconSet.get(
												((ArrayList<Beacon>) beaconsCollection)
														.get(0).getId3()
														.toString().trim());

								com.dranovio.attendee.models.Beacon B2 = beaconSet.get(
												((ArrayList<Beacon>) beaconsCollection)
														.get(1).getId3()
														.toString().trim());

								com.dranovio.attendee.models.Beacon B3 = beaconSet.get(
												((ArrayList<Beacon>) beaconsCollection)
														.get(2).getId3()
														.toString().trim());

								// A position is computed only if all three minors are known;
								// otherwise this pass writes nothing although the timer was
								// already reset.
								if (B1 != null && B2 != null && B3 != null) {

									double xA = B1.getX();
									double yA = B1.getY();
									double xB = B2.getX();
									double yB = B2.getY();
									double xC = B3.getX();
									double yC = B3.getY();

									// Circle radii are the library's distance estimates, in the
									// same units as the beacon x and y coordinates are assumed to
									// use.
									double rA = ((ArrayList<Beacon>) beaconsCollection)
											.get(0).getDistance();
									double rB = ((ArrayList<Beacon>) beaconsCollection)
											.get(1).getDistance();
									double rC = ((ArrayList<Beacon>) beaconsCollection)
											.get(2).getDistance();

									// Trilateration: solve the two linear equations obtained by
									// subtracting the circle equations pairwise.
									double S = xB * xB - xA * xA - yA * yA + yB * yB
											+ rA * rA - rB * rB;
									double T = xC * xC - xB * xB - yB * yB + yC * yC
											+ rB * rB - rC * rC;
									double C = 2.0 * yC - 2.0 * yB;
									double D = 2.0 * yA - 2.0 * yB;
									double E = 2.0 * xB - 2.0 * xC;
									double F = 2.0 * xB - 2.0 * xA;
									double G = C * S + T * D;
									double H = E * S + F * T;

									// Both coordinates share the denominator F*C - D*E. Example:
									// A(0,0), B(4,0), C(0,4) with every radius sqrt(8) give S=16,
									// T=0, C=8, D=0, E=8, F=8, G=128, H=128 and denominator 64, so
									// the user is at (2,2). Three beacons on one line make the
									// denominator zero, which yields an infinite or NaN coordinate
									// in double arithmetic.
									double x = G / (F * C - D * E);

									double y = H / (F * C - D * E);

									Log.i(TAG, "User position " + x + ","
											+ y);

									// Each estimate is stored with the current time so the path
									// can be rebuilt in order.
									UserCoordinate userCoordinate = new UserCoordinate(
											x, y, System.currentTimeMillis());
									IOUtil.getInstance()
											.writeCoordinatesToInternalStorage(
													BeaconService.this,
													userCoordinate);

									Log.i(TAG,
											" B1 detected at "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(0).getRssi()
													+ " rssi "
													+ " in meters: "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(0)
													.getDistance() + " away");
									Log.i(TAG,
											" B2 detected at "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(1).getRssi()
													+ " rssi "
													+ " in meters: "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(1)
													.getDistance() + " away");
									Log.i(TAG,
											" B3 detected at "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(2).getRssi()
													+ " rssi "
													+ " in meters: "
													+ ((ArrayList<Beacon>) beaconsCollection)
													.get(2)
													.getDistance() + " away");

								}
							}
						}

						Beacon oneBeacon = null;

						ManagedObjectContext context = ManagedObjectContext
								.getInstance();

						// The show supplies the RSSI threshold that decides which beacons are near
						// enough to act on.
						Show currentShow = Show.getShow(context);

						// nearByExhibitorId to be notified.
						nearByExhibitorId = "";


						// The collection is already sorted, so beacons are handled nearest first
						// and the first qualifying "myexhibitors" beacon claims nearByExhibitorId.
						for (Iterator iterator = beaconsCollection.iterator(); iterator
								.hasNext();) {
							oneBeacon = (Beacon) iterator.next();

							String beaconMinor = oneBeacon.getId3()
									.toString().trim();

							// RSSI is in negative dBm, larger meaning stronger; with a threshold
							// of -70 a beacon at -65 is handled and one at -80 is ignored.
							if (oneBeacon.getRssi() >= currentShow
									.getRssiValue()) {
								Log.d(TAG, "near beacon :" + beaconMinor);

								// Minors missing from the downloaded set are ignored.
								if (beaconSet.containsKey(beaconMinor)) {
									com.dranovio.attendee.models.Beacon beacon = beaconSet
											.get(beaconMinor);

									String beaconMessageUID = beacon
											.getMessageUID();

									// An empty message UID means the beacon carries no message.
									if (!beaconMessageUID.equals("")) {
										BeaconMessage beaconMessage = beaconMessageSet
												.get(beaconMessageUID);

										// Only the first such beacon in a pass sets the id; the
										// delegate is notified only when the targeted id is
										// non-empty.
										if ((nearByExhibitorId.equals(""))
												&& (beaconMessage.getType()
														.equalsIgnoreCase(
																"myexhibitors"))) {
											nearByExhibitorId = beaconMessage
													.getTargetedId();
											Log.w(TAG,
													"nearby exhibitor id : "
															+ nearByExhibitorId);

											if (!nearByExhibitorId.equals("")) {
												if (mNearbyBoothDelegate != null) {
													mNearbyBoothDelegate
															.notifyNearestExhibitor();
												}
											}
										}

										// A message without both title and body is never stored or
										// shown.
										if (TextUtils.isEmpty(beaconMessage
												.getTitle()) == false
												&& TextUtils
												.isEmpty(beaconMessage
														.getBody()) == false) {

											if (beaconMessage.getType()
													.equalsIgnoreCase(
															"myexhibitors")) {
												// The exhibitor message is skipped only when the
												// exhibitor exists and is neither mine nor
												// prematched; an exhibitor that is not found does
												// not cause a skip.
												Exhibitor exhibitor = context.findExhibitorByUID(beaconMessage.getTargetedId());

												if (exhibitor != null
														&& (exhibitor.isMine() == false && exhibitor.isPrematched() == false)) {
													Log.e(TAG,
															"Skipping since not in MyExhibitor :"
																	+ beaconMinor);

													continue;
												}

											} else if (beaconMessage.getType()
													.equalsIgnoreCase("sessions")) {
												// Session messages need a stored session with a
												// name.
												Session session = context.findSessionByUID(beaconMessage.getTargetedId());
												if (session == null
														|| TextUtils.isEmpty(session.getName())) {
													Log.e(TAG, "Skipping since Session is not valid :"
															+ beaconMinor);
													continue;

												}
											}else if (beaconMessage.getType()
													.equalsIgnoreCase("express_reg")) {
												// Express registration messages need a logged-in
												// user (non-empty token) and the express feature
												// turned on.
												if(TextUtils.isEmpty((AttendeeApp.getAuthenticationToken()))
														|| !AttendeeApp.isExpressEnabled()
															){
													continue;
												}

											}

											// The stored message for this UID is compared below
											// with the beacon's current text to decide whether
											// anything has changed.
											BroadcastMessage broadcastMessage = BroadcastMessage
													.getMessage(
															ManagedObjectContext
																	.getInstance(),
															beaconMessageUID);

											// Notify only when the stored message is new or has changed
											boolean postNotificationIntent = false;

											String broadcastMessageBody = broadcastMessage
													.getBody();
											String broadcastMessageTitle = broadcastMessage
													.getSubject();

											// A stored message with both body and subject is
											// treated as existing and is updated only when the
											// text differs; otherwise it is filled in as new.
											if (!TextUtils
													.isEmpty(broadcastMessageBody)
													&& !TextUtils
													.isEmpty(broadcastMessage
															.getSubject())) {

												String beaconMessageBody = beaconMessage
														.getBody();
												String beaconMessageTitle = beaconMessage
														.getTitle();

												Collator myCollator = Collator
														.getInstance(Locale.US);

												// A Collator result of 0 means equal under US
												// collation rules; a nonzero result for either body
												// or title triggers the update.
												int equalityofMessage = myCollator
														.compare(
																beaconMessageBody,
																broadcastMessageBody);

												int equalityofTitle = myCollator
														.compare(
																beaconMessageTitle,
																broadcastMessageTitle);

												Log.e(TAG,
														"beaconMessage T: "
																+ beaconMessageTitle
																+ " M:"
																+ beaconMessageBody);

												Log.e(TAG,
														"broadcastMessageBody T: "
																+ broadcastMessageTitle
																+ " M:"
																+ broadcastMessageBody);

												Log.e(TAG,
														"Equality of Message : Title : "
																+ equalityofTitle
																+ " Message : "
																+ equalityofMessage);

												if (equalityofMessage != 0
														|| equalityofTitle != 0) {

													broadcastMessage
															.setSubject(beaconMessage
																	.getTitle());
													broadcastMessage
															.setBody(beaconMessage
																	.getBody());

													Log.e(TAG,
															"Update message");
													Log.e(TAG,
															"be:"
																	+ beaconMessage.getBody());
													Log.e(TAG,
															"br:"
																	+ broadcastMessage
																	.getBody());

													broadcastMessage
															.setProximity(1);
													broadcastMessage
															.setRead(false);
													broadcastMessage
															.setDateTime(new Date(
																	System.currentTimeMillis()));
													// Only this update branch marks the record dirty;
													// the new-message branch below does not.
													broadcastMessage
															.setRecordDirty(true);

													context.save();
													postNotificationIntent = true;

												}
											} else {

												broadcastMessage
														.setSubject(beaconMessage
																.getTitle());
												broadcastMessage
														.setBody(beaconMessage
																.getBody());

												Log.e(TAG, "new message");
												Log.e(TAG, "be:"
														+ beaconMessage
														.getBody());
												Log.e(TAG, "br:"
														+ broadcastMessage
														.getBody());

												broadcastMessage
														.setProximity(1);
												broadcastMessage
														.setRead(false);
												broadcastMessage
														.setDateTime(new Date(
																System.currentTimeMillis()));
												context.save();
												postNotificationIntent = true;

											}

											Log.e(TAG,
													"Creating Broadcast message : "
															+ beaconMinor);

											// The flag is set only after a save, so an unchanged
											// message that keeps being ranged does not notify
											// again.
											if (postNotificationIntent) {

												AppTracker.TrackEventBeaconNotification();

												AnalyticUtil
														.sendScreenViewForBeaconMessages(
																AnalyticUtil
																		.getAnalyticTracker(BeaconService.this),
																beaconMessage
																		.getType()
																		+ ": "
																		+ beaconMessage
																		.getTargetedId()
																		+ ": "
																		+ beaconMessage
																		.getTitle());

												/**
												 * check whether App running.
												 */
												if (AttendeeApp
														.isApplicationInForeground()) {

													Intent beaconNotification = getBeaconIntent(
															true, beaconMessage);

													AttendeeApp
															.sendNotification(beaconNotification);

												} else {
													/**
													 * Notify the user with a
													 * notification bar change.
													 */
													NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
															AttendeeApp
																	.getContext())
															.setSmallIcon(
																	R.drawable.icon)
															.setContentTitle(
																	Html.fromHtml(broadcastMessage
																			.getBody()))
															.setContentText(
																	broadcastMessage
																			.getSubject()).setAutoCancel(true);

													Intent beaconNotification = getBeaconIntent(
															false, beaconMessage);

													// One notification per beacon minor
													PendingIntent resultPendingIntent = PendingIntent
															.getActivity(
																	AttendeeApp
																			.getContext(),
																	Integer.parseInt(beacon
																			.getMinor()),
																	beaconNotification,
																	PendingIntent.FLAG_UPDATE_CURRENT);

													mBuilder.setContentIntent(resultPendingIntent);
													NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

													mNotificationManager
															.notify(Integer
																			.parseInt(beacon
																					.getMinor()),
																	mBuilder.build());
												}

											}
										}
									}
								}
							}
						}
					}

				}
			});

			// Ranging runs only while inside the region: entering starts it and leaving stops it.
			beaconManager.setMonitorNotifier(new MonitorNotifier() {
				@Override
				public void didEnterRegion(Region region) {
					Log.i(TAG, "A Beacon is Detected");
					try {

						beaconManager.startRangingBeaconsInRegion(showRegion);

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void didExitRegion(Region region) {
					Log.i(TAG, "Beacons are no longer detected");
					try {

						beaconManager.stopRangingBeaconsInRegion(showRegion);

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void didDetermineStateForRegion(int state, Region region) {
					// The state is MonitorNotifier.INSIDE (1) or OUTSIDE (0) and is only logged.
					Log.e(TAG, "Switching state to " + state);
				}

			});

			try {

				// Only monitoring starts here; ranging begins when didEnterRegion fires.
				beaconManager.startMonitoringBeaconsInRegion(showRegion);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (AttendeeApp.isBeaconsEnabled()) {
			// Nothing is monitored or ranged in this branch; only a fetch of beacon data is
			// started, and none while beacons are disabled.
			Log.e(TAG, "No messages found for matching beacons");
			BeaconWebAction.getInstance().execute();

		}
	}

	/**
	 * Builds the intent carrying a beacon message: a broadcast when the app
	 * is in the foreground, otherwise an intent opening the home screen.
	 */
	private Intent getBeaconIntent(boolean foreground,
								   BeaconMessage beaconMessage) {
		Intent intent;
		if (foreground) {
			intent = new Intent("com.dranovio.attendee.BEACON_DETECTED");
		} else {
			intent= new Intent(AttendeeApp.getContext(), HomeActivity.class);
			// SINGLE_TOP makes an existing HomeActivity at the top receive the intent instead of a
			// new instance being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// Both the broadcast and the activity intent carry the same four extras.
		intent.putExtra(EXTRA_BEACON_TYPE, beaconMessage.getType());
		intent.putExtra(EXTRA_BEACON_TARGETED_ID, beaconMessage.getTargetedId());
		intent.putExtra(EXTRA_BEACON_TITLE, beaconMessage.getTitle());
		intent.putExtra(EXTRA_BEACON_NEAR_MESSAGE, beaconMessage.getBody());

		return intent;
	}
}
