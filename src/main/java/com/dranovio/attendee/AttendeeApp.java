/*
 * Acts as the process-wide hub for the attendee app. onCreate stores the application as a static
 * Context, builds seven static date formatters, restores the login token, initializes the content
 * managers and puts an analytics crash reporter in front of the previous default handler. Almost
 * every static helper reads that Context or those formatters, so none of them may run before
 * onCreate. Profile data, login state and feature flags live in the "Settings" SharedPreferences
 * file, and most getters reread it on every call, while a few values such as the auth token and
 * the foreground state are also, or only, held in static fields. The class also sets AlarmManager
 * alarms for the registrant database refresh and the registrant-list delta action, and sends
 * in-process events through LocalBroadcastManager.
 */
package com.dranovio.attendee;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.receiver.DbUpdateReceiver;
import com.dranovio.attendee.receiver.WebActionIntentService;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AnalyticsExceptionParser;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.FeedsManager;
import com.dranovio.attendee.util.GCMUtils;
import com.dranovio.attendee.webservices.BeaconWebAction;
import com.dranovio.attendee.widgets.AttendeeLifeCycle;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;
import io.socket.client.Socket;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * Application class
 */
public class AttendeeApp extends AttendeeLifeCycle {
	public static long dbCreationTime;
	public static boolean isFirstLogin = false; 

	/**
	 * Primitive flag behind the boxed getIsShowON and setIsShowON pair; passing null to the setter
	 * throws NullPointerException when the value is unboxed.
	 */
	public static boolean isShowON;


	/**
	 * Created in onCreate and set back to null in onTerminate; the field keeps the instance
	 * reachable in between.
	 */
	private BackgroundPowerSaver backgroundPowerSaver;

	/**
	 * Returns the stored "MAP_ETAG" value, or an empty string when none has been saved; this class
	 * only reads the key and never writes it.
	 */
	public static String getStoredMapEtag() {
		return getContext().getSharedPreferences("Settings",
				Context.MODE_MULTI_PROCESS).getString("MAP_ETAG", "");
	}


	/**
	 * Null until setOnlineUsers stores a list, and the helpers below treat null as an empty
	 * roster. The list is kept by reference, so addOnlineUser and removeOnlineUser change the
	 * caller's own list.
	 */
	public static List<String> onlineUsers;

	/**
	 * In-memory copies of values that the setters also persist. getAuthenticationToken returns
	 * authToken directly, but the getters for name, email, phone, event id and temporary token
	 * read SharedPreferences, so those fields mainly hold the value being written.
	 */
	private static String authToken, attendeeName, attendeeEmail,
			attendeePhoneNum, tempAuthToken, attendeeEventId;
	/**
	 * Filled lazily by getCurrentShow and never reset in this class, so the first Show loaded
	 * stays in use for the rest of the process.
	 */
	private static Show mCurrentShow;
	/**
	 * Held only in memory, so each one starts as false again after the process restarts.
	 */
	private static boolean isApplicationInForeground, isGCMRegistered,
			isUpdateAlertShown;
	/**
	 * Stays null until checkAppVersion runs during onCreate.
	 */
	public static Boolean isAppVersionUpdated;

	/**
	 * Set to the application instance in onCreate; every helper that reads preferences or system
	 * services goes through it.
	 */
	private static Context context;

	/**
	 * DateFormat instances are not thread-safe, which is why each format method below is
	 * synchronized on the class. All seven are built in onCreate from the device's locale settings
	 * and share the time zone applied by setUpDateTimeFormatters.
	 */
	private static DateFormat longDateFormatter,
			mediumDateFormatter, timeFormatter, longDisplayDateFormatter,
			mediumDisplayDateFormatter, displayTimeFormatter, dateFormatter;

	/**
	 * Fetched lazily by scheduleAttendee and scheduleWebActionService, then reused.
	 */
	private static AlarmManager am;
	/**
	 * Overwritten by whichever scheduler ran last; replacing the reference does not cancel the
	 * alarm already registered with the earlier PendingIntent.
	 */
	private static PendingIntent mAlarmSender;
	/**
	 * Starts as an empty string, as does the secret below, so the first setupTwitterSession call
	 * with real credentials sees a difference and builds the Twitter client.
	 */
	private static String twitterApiKey = "";
	private static String twitterApiSecret = "";
	static TwitterAuthConfig authConfig;
	/**
	 * Declared volatile so that a client assigned on one thread is visible to readers on other
	 * threads.
	 */
	static volatile TwitterAuthClient twitterAuthClient;
	
	public static Boolean getIsShowON() {
		return isShowON;
	}

	public static void setIsShowON(Boolean isShowON) {
		AttendeeApp.isShowON = isShowON;
	}


	/**
	 * The popup is allowed only after the EULA has been accepted, once the stored suppression time
	 * has passed, and while BeaconWebAction holds at least one beacon and at least one beacon
	 * message. With no stored time the default 0 is always in the past, so only the EULA and
	 * beacon checks apply.
	 */
	public static boolean isBeaconPopupEnabled() {
		if (!EulaHelper.hasAcceptedEula(getContext()))
			return false;
		long nextMidnightTime=context.getSharedPreferences("Settings",
				Context.MODE_MULTI_PROCESS)
				.getLong("lastSavedBeaconShownTime", 0);
		if (System.currentTimeMillis() > nextMidnightTime
				&& BeaconWebAction.getInstance().getBeaconSet() != null
				&& BeaconWebAction.getInstance().getBeaconSet().size() > 0 
				&& BeaconWebAction.getInstance().getBeaconMessageSet() != null
				&& BeaconWebAction.getInstance().getBeaconMessageSet().size() > 0) 
			return true;
		return false;
	}
	
	/**
	 * A value of 0 means "suppress until the next midnight": the calendar from AttendeeCalendar is
	 * cut to 00:00:00.000 of today and moved one day ahead. For example, a call at 15:30 on day D
	 * stores 00:00 of day D+1, so isBeaconPopupEnabled returns false for the rest of day D. Any
	 * non-zero value is stored unchanged.
	 */
	public static void setLastShownBeaconTime(long timeInMillis){
		if (timeInMillis==0){
			Calendar nextMidnightDate = AttendeeCalendar.getNewCalendar();
			nextMidnightDate.set(Calendar.HOUR_OF_DAY, 0);
			nextMidnightDate.set(Calendar.MINUTE, 0);
			nextMidnightDate.set(Calendar.SECOND, 0);
			nextMidnightDate.set(Calendar.MILLISECOND, 0);
			nextMidnightDate.add(Calendar.DATE, 1);
			timeInMillis=nextMidnightDate.getTimeInMillis();
		}
			
		SharedPreferences settings = context.getSharedPreferences(
				"Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("lastSavedBeaconShownTime", timeInMillis);
		editor.commit();
	}
	/**
	 * Uses Context.sendBroadcast, so this intent is not limited to the in-process
	 * LocalBroadcastManager used by sendNotification and reaches any receiver registered for this
	 * action.
	 */
	public static void scheduleShowStartAndEnd(){
		context.sendBroadcast(new Intent("com.dranovio.attendee.SCHEDULE_SHOW_START_END"));
	}
	
	public static Boolean isAppVersionUpdated() {
		return isAppVersionUpdated;
	}

	public static void setAppVersionUpdated(Boolean hasAppVersionUpdated) {
		AttendeeApp.isAppVersionUpdated = hasAppVersionUpdated;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns true only when an active network exists and is both available and connected; a
	 * missing ConnectivityManager or no active network gives false.
	 */
	public static boolean isConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null || conMgr.getActiveNetworkInfo() == null
				|| !(conMgr.getActiveNetworkInfo().isAvailable() && conMgr
						.getActiveNetworkInfo().isConnected()))
			return false;
		return true;
	}

	public static boolean isGCMRegistered() {
		return isGCMRegistered;
	}

	public static void setIsGCMRegistered(boolean isGCMRegistered) {
		AttendeeApp.isGCMRegistered = isGCMRegistered;
	}

	/**
	 * Because && binds tighter than ||, the test is: mail secure login on with a non-empty
	 * verification code, or a code equal to "verified", or any non-null auth token. Both branches
	 * apply the same test, so isSecureLoginEnabled does not change the outcome. Example: secure
	 * login off, code "verified" and no token gives true; code "123" with mail login off and no
	 * token gives false.
	 */
	public static boolean isUserAuthenticated() {
		boolean isAuthenticated = true;
		if (isSecureLoginEnabled()) {
			if ((isMailSecureLoginEnabled()
					&& !TextUtils.isEmpty(getVerficationCode())
					|| (!TextUtils.isEmpty(getVerficationCode()) && getVerficationCode()
							.equals("verified")) || AttendeeApp
						.getAuthenticationToken() != null))
				isAuthenticated = true;
			else
				isAuthenticated = false;
		} else {
			if ((isMailSecureLoginEnabled()
					&& !TextUtils.isEmpty(getVerficationCode())
					|| (!TextUtils.isEmpty(getVerficationCode()) && getVerficationCode()
							.equals("verified")) || AttendeeApp
						.getAuthenticationToken() != null))
				isAuthenticated = true;
			else
				isAuthenticated = false;
		}
		return isAuthenticated;
	}

	public static String getAuthenticationToken() {

		return authToken;
	}

	/**
	 * The in-memory field is updated before GCMUtils.updateGCMRegId runs and before the value is
	 * saved under "token", the same key that setToken writes and that onCreate reads back at
	 * startup.
	 */
	public static void setAuthenticationToken(String value) {
		authToken = value;
		GCMUtils.updateGCMRegId(getContext());

		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", authToken);
		editor.commit();
	}

	/**
	 * Reads the persisted value rather than the attendeeEventId field; returns null when nothing
	 * has been saved.
	 */
	public static String getAttendeeEventId() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("attendeeEventId", null);
	}

	public static void setAttendeeEventId(String value) {
		attendeeEventId = value;

		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("attendeeEventId", attendeeEventId);
		editor.commit();
	}

	public static String getAttendeeUid() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("attendeeUid", null);
	}

	public static void setAttendeeUid(String value) {

		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("attendeeUid", value);
		editor.commit();
	}
	
	public static String getTemporaryAuthenticationToken() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("tempToken", null);

	}

	/**
	 * The value is trimmed before saving, so it must not be null; the same precondition applies to
	 * the email, phone, Facebook id, reset code and device id setters below.
	 */
	public static void setTemporaryAuthenticationToken(String value) {
		tempAuthToken = value;

		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tempToken", tempAuthToken.trim());
		editor.commit();
	}

	/**
	 * Returns null until setAttendeeName has stored a name; onCreate also copies this key into the
	 * attendeeName field.
	 */
	public static String getAttendeeName() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("attendeeName", null);
	}
	
	public static void setAttendeeEmail(String email){
		attendeeEmail = email;
		
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", attendeeEmail.trim());
		editor.commit();
	}

	public static String getAttendeeEmail() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("email", null);
	}

	public static void setAttendeePhoneNumber(String value) {
		attendeePhoneNum = value;
		
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("phone", attendeePhoneNum.trim());
		editor.commit();
	}

	public static String getAttendeePhoneNumber() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("phone", null);
	}
	
	public static void setAttendeeFacebookId(String value){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FACEBOOK_USER_ID", value.trim());
		editor.commit();
	}

	public static String getAttendeeFacebookId(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("FACEBOOK_USER_ID", null);

	}
	
	public static void setPasswordResetCode(String resetCode){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("resetCode", resetCode.trim());
		editor.commit();
	}
	
	public static String getPasswordResetCode(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("resetCode", null);

	}

	/**
	 * The default of 1 matches what onCreate writes on the first launch, since it reads the
	 * counter with a default of 0 and stores 0 + 1.
	 */
	public static int getAppLaunchCount() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getInt("launchCount", 1);

	}

	/**
	 * A null name is ignored, so it never clears a name that is already stored.
	 */
	public static void setAttendeeName(String name) {
		if (name != null) {
			attendeeName = name;

			SharedPreferences settings = context
					.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("attendeeName", attendeeName);
			editor.commit();
		}
	}

	/**
	 * 
	 * @param date
	 *            the app preferred date ot be turned into the gmt date.
	 * @return the gmt date that corresponds to this app date.
	 */
	public static Date gmtDateFromAppDate(Date date) {
		// Subtracts the app time zone's offset at that instant to turn an app wall-clock value
		// into GMT. Example: with an offset of -5 hours (-18,000,000 ms), a value reading 10:00
		// becomes 10:00 + 5 h = 15:00 GMT.
		long originalDateMillis = date.getTime();
		int offset = AttendeeCalendar.getTimeZone().getOffset(
				originalDateMillis);
		return new Date(originalDateMillis - offset);
	}

	/**
	 * Like the other show-backed helpers below, this dereferences getCurrentShow() without a null
	 * check, so a Show must already be loadable from the managed object context.
	 */
	public static String getShowTimeZone() {
		return getCurrentShow().getTimeZone();
	}
	
	/**
	 * Uses the show's time-zone id, falling back to the stored "timeZone" preference and then to
	 * "US/Central". It returns the zone's short name for standard or daylight time, chosen by
	 * whether eventStartDate falls in daylight time. Any exception while building the name becomes
	 * an empty string, so callers always get a non-null result.
	 */
	public static String getShowTimeZoneForDisplay(Date eventStartDate){
		SharedPreferences sp = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		TimeZone tz;
		// An unrecognized id is not an error here: TimeZone.getTimeZone returns GMT for it.
		if (getCurrentShow().getTimeZone() != null)						 
			tz = TimeZone.getTimeZone(getCurrentShow().getTimeZone());
		else
			tz = TimeZone.getTimeZone(sp.getString("timeZone",
					"US/Central"));
		String tzStr = "";
		try {
			tzStr = tz.getDisplayName(tz.inDaylightTime(eventStartDate),
					TimeZone.SHORT);
		} catch (Exception e) {
			tzStr = "";
		}
		return tzStr;
	}

	public static boolean isNPSEnabled() {
		return getCurrentShow().isNPSEnabled();
	}

	/**
	 * Opens "Settings" with MODE_PRIVATE rather than MODE_MULTI_PROCESS, but the file name alone
	 * selects the file, so these two methods share storage with the rest of the class.
	 */
	public static void setProductMoreInfoEnable(boolean status){
		SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("productMoreInformation", status);
		editor.commit();
	}

	public static boolean isProductMoreInfoEnable(){
		SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		return sp.getBoolean("productMoreInformation", false);
	}
	
	public static boolean isApplicationInForeground() {
		return isApplicationInForeground;
	}

	public static void setApplicationInForeground(
			boolean isApplicationInForeground) {
		AttendeeApp.isApplicationInForeground = isApplicationInForeground;
	}

	/**
	 * The stored version defaults to Integer.MIN_VALUE, so a fresh install counts as updated.
	 * Example: stored 41 and current 42 sets the flag to true and stores 42; the next run with 42
	 * sets it to false and writes nothing. A lower current version also gives false and keeps the
	 * higher stored number.
	 */
	public static void checkAppVersion() {
		final SharedPreferences prefs = context.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = GCMUtils.getAppVersion(context);
		setAppVersionUpdated(currentVersion > registeredVersion);
		// This section will only be executed on update(s).
		if (isAppVersionUpdated()) {
			// Save the new version number
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("appVersion", currentVersion);
			editor.commit();
		}

	}

	public static synchronized String formatLongDisplayDate(Date date) {
		return longDisplayDateFormatter.format(date);
	}
	
	/**
	 * dateFormatter comes from getDateFormat, the short numeric form, unlike the long and medium
	 * formatters used by the other methods.
	 */
	public static synchronized String formatStandardDate(Date date) {
		return dateFormatter.format(date);
	}

	public static synchronized String formatMediumDisplayDate(Date date) {
		return mediumDisplayDateFormatter.format(date);
	}

	public static synchronized String formatDisplayTime(Date time) {
		return displayTimeFormatter.format(time);
	}

	public static synchronized String formatLongDate(Date date) {
		return longDateFormatter.format(date);
	}

	public static synchronized String formatMediumDate(Date date) {
		return mediumDateFormatter.format(date);
	}

	public static synchronized String formatTime(Date time) {
		return timeFormatter.format(time);
	}
	
	/**
	 * Delivered only to receivers registered through addObserver in this process; nothing outside
	 * the app receives it.
	 */
	public static void sendNotification(Intent in) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(in);
	}

	/**
	 * Each observer added here should later be passed to removeObserver, because
	 * LocalBroadcastManager holds a reference to it until then.
	 */
	public static void addObserver(BroadcastReceiver observer,
			IntentFilter filter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(observer,
				filter);
	}

	public static void removeObserver(BroadcastReceiver observer) {
		LocalBroadcastManager.getInstance(context)
				.unregisterReceiver(observer);
	}

	/**
	 * Writes to the app's default SharedPreferences file rather than "Settings".
	 */
	public static void setScanMode() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("preferences_decode_QR", true);
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// Assigned before checkAppVersion and the managers are set up, because checkAppVersion and
		// every static accessor read this field.
		context = this;
		ContextInitializerTask cxtInitTask = new ContextInitializerTask();
		// Runs on the shared thread pool, so its work overlaps with the rest of onCreate instead
		// of blocking it.
		cxtInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		checkAppVersion();
		// The long, medium and time formatters and their display twins are built the same way,
		// then all receive the AttendeeCalendar zone; setUpDateTimeFormatters would throw if any
		// of them were still null.
		longDateFormatter = android.text.format.DateFormat.getLongDateFormat(this);
		mediumDateFormatter = android.text.format.DateFormat.getMediumDateFormat(this);
		timeFormatter = android.text.format.DateFormat.getTimeFormat(this);
		longDisplayDateFormatter = android.text.format.DateFormat.getLongDateFormat(this);
		mediumDisplayDateFormatter = android.text.format.DateFormat.getMediumDateFormat(this);
		displayTimeFormatter = android.text.format.DateFormat.getTimeFormat(this);
		dateFormatter = android.text.format.DateFormat.getDateFormat(this);
		setUpDateTimeFormatters(AttendeeCalendar.getTimeZone());

		SharedPreferences settings = getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		// Restores the token into memory as null when it is absent, while getToken reports the
		// same key with an empty-string default. attendeeName keeps its current value as the
		// fallback.
		authToken = settings.getString("token", null);
		attendeeName = settings.getString("attendeeName", attendeeName);

		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.initialize();

		SponsorsManager sponsorsManager = SponsorsManager.getInstance();
		sponsorsManager.initialize();

		StaticMapsManager staticMapsManager = StaticMapsManager
				.getInstance();
		staticMapsManager.initialize();

		SplashSponsorsManager splashSponsorsManager = SplashSponsorsManager
				.getInstance();
		splashSponsorsManager.initialize();

		SocialManager socialManager = SocialManager
				.getInstance();
		socialManager.initialize();



		// Wraps the previous default handler, so each uncaught exception is reported through the
		// analytics tracker and then passed on to that handler.
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
				AnalyticUtil.getAnalyticTracker(context),
				Thread.getDefaultUncaughtExceptionHandler(), context);

		// Make myHandler the new default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		// Installs AnalyticsExceptionParser as the reporter's exception parser, which builds the
		// description sent with each crash report.
		if (myHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) myHandler;
			exceptionReporter
					.setExceptionParser(new AnalyticsExceptionParser());
		}

		SharedPreferences.Editor editor = settings.edit();
		// The counter goes up once per process start: a fresh install reads 0 and stores 1, and
		// the next cold start stores 2.
		editor.putInt("launchCount",
				settings.getInt("launchCount", 0) + 1);
		editor.commit();

		backgroundPowerSaver = new BackgroundPowerSaver(this);



		// initialize the GimbalManager
		GimbalManager.getInstance();
		// setup GimbalManager services and data
		GimbalManager.setup();
	}

	/**
	 * Applies one zone to all seven formatters; calling it before onCreate has built them throws
	 * NullPointerException. Calling it later changes how every format method renders times.
	 */
	public static void setUpDateTimeFormatters(TimeZone timeZone){
		longDateFormatter.setTimeZone(timeZone);
		mediumDateFormatter.setTimeZone(timeZone);
		timeFormatter.setTimeZone(timeZone);
		longDisplayDateFormatter.setTimeZone(timeZone);
		mediumDisplayDateFormatter.setTimeZone(timeZone);
		displayTimeFormatter.setTimeZone(timeZone);
		dateFormatter.setTimeZone(timeZone);
	}
	
	/**
	 * Sets up to three alarms that start the DbUpdateReceiver component through
	 * PendingIntent.getService. Request codes 9, 11 and 12 keep them apart, and
	 * FLAG_UPDATE_CURRENT makes a repeat call replace the earlier alarm with the same code instead
	 * of adding another. The same random jitter is added to each start time.
	 */
	public static void scheduleAttendee(boolean immediateDownload) {
		if(am == null) {
			am = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(AttendeeCalendar.getTimeZone());
		// The repeating alarm targets 09:00:00 today in the app zone, while the milliseconds keep
		// their current value. If that time has already passed, AlarmManager fires the first run
		// right away and then repeats every getRegListDownloadInterval() ms. RTC does not wake the
		// device.
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// nextFloat() returns a value in [0, 1), so the offset spans 0 to 899,999 ms and spreads
		// start times across a 15-minute window.
		int jitterMillis = (int) (new Random().nextFloat() * 15 * 60 * 1000); // 15
																				// minutes
		Intent pIntent = new Intent(getContext(), DbUpdateReceiver.class);
		mAlarmSender = PendingIntent.getService(context, 9, pIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis()
				+ jitterMillis, getCurrentShow().getRegListDownloadInterval(),
				mAlarmSender);
		// When requested, a one-shot RTC_WAKEUP alarm fires at the current time plus the same
		// jitter.
		if (immediateDownload) {

			Calendar nCalendar = Calendar.getInstance();
			nCalendar.setTimeZone(AttendeeCalendar.getTimeZone());
			nCalendar.setTimeInMillis(System.currentTimeMillis());
			PendingIntent immediateSender = PendingIntent.getService(context, 11,
					pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, nCalendar.getTimeInMillis()
					+ jitterMillis, immediateSender);

		}
		// Only for a show that has not yet started. Example: a start at 08:00 on day D gives an
		// alarm at 08:00 on day D-1 plus the jitter.
		if (getCurrentShow().getShowStartDate() > System.currentTimeMillis()) {
			// 1 day before the start of the show
			Calendar beforeShow = Calendar.getInstance();
			beforeShow.setTimeZone(AttendeeCalendar.getTimeZone());
			beforeShow.setTimeInMillis(getCurrentShow().getShowStartDate());
			beforeShow.add(Calendar.DAY_OF_YEAR, -1);
			PendingIntent beforeShowSender = PendingIntent.getService(context, 12,
					pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, beforeShow.getTimeInMillis()
					+ jitterMillis, beforeShowSender);
		}
	}

	/**
	 * Saves the interval through setA2AListInterval, then sets a repeating alarm with request code
	 * 10 that starts WebActionIntentService with the action-name extra. The first run comes at the
	 * current time plus up to 15 minutes of jitter, then every interval ms. Because the request
	 * code and intent stay the same, calling again replaces the alarm rather than adding a second
	 * one.
	 */
	public static void scheduleWebActionService(long interval){
		setA2AListInterval(interval);
		if(am == null) {
			am = (AlarmManager) getContext().getSystemService(ALARM_SERVICE);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(AttendeeCalendar.getTimeZone());
		int jitterMillis = (int) (new Random().nextFloat() * 15 * 60 * 1000);
		Intent pIntent = new Intent(getContext(), WebActionIntentService.class);
		pIntent.putExtra("SERVICE_ACTION_NAME", "a2aRegistrantsListDelta.jsp");
		mAlarmSender = PendingIntent.getService(context, 10, pIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis()
				+ jitterMillis, interval, mAlarmSender);


	}

	/**
	 * Returns -1 when the package manager cannot find this app's own package.
	 */
	public int getVersionCode() {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionCode;
    }



	/**
	 * Android calls onTerminate only in emulated processes, never on production devices, so this
	 * release does not run there.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		backgroundPowerSaver = null;
	}

	public static boolean isMyExhibitorEnabled() {
		return getCurrentShow().getIsMyExhibitorEnabled();
	}

	public static boolean isShowSearchExhibitorEnabled(){
		return getCurrentShow().getIsExhibitorSearchingEnabled();
	}

	public static Long getShowStartDate() {
		return getCurrentShow().getShowStartDate();
	}

	public static Long getShowEndDate() {
		return getCurrentShow().getShowEndDate();
	}

	/**
	 * Notifications count as enabled until the flag is explicitly written as false.
	 */
	public static boolean isNotificationEnabled() {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		return settings.getBoolean("notification_settings", true);
	}

	/**
	 * The result comes from the current Show alone; the preference file opened here is not
	 * consulted.
	 */
	public static boolean isContactMEEnabled() {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		return getCurrentShow().getIsContactMeEnabled();
	}

	/**
	 * Non-empty codes are trimmed. A null is stored as null, which the Editor treats like removing
	 * the key, so getVerficationCode returns null again.
	 */
	public static void setVerficationCode(String vCode) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		if (!TextUtils.isEmpty(vCode)) {
			vCode = vCode.trim();
		}
		editor.putString("verificationCode", vCode);
		editor.commit();
	}

	public static String getVerficationCode() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("verificationCode", null);
	}

	public static void setDeviceID(String deviceID) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uniqueDeviceId", deviceID.trim());
		editor.commit();
	}

	public static String getDeviceID() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("uniqueDeviceId", null);
	}

	public static boolean hasAcknowledgedVerification() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("hasAckVerification", false);
	}

	public static void setHasAcknowledgedVerification(boolean hasAcked) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasAckVerification", hasAcked);
		editor.commit();
	}

	/**
	 * Writes the "secureLogin" key, which isSecureLoginEnabled also reads.
	 */
	public static void setMailSecureLoginEnabled(boolean emailVerficationEnabled) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("secureLogin", emailVerficationEnabled);
		editor.commit();
	}

	/**
	 * Defaults to false when the key is unset, the opposite of isSecureLoginEnabled.
	 */
	public static boolean isMailSecureLoginEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("secureLogin", false);
	}

	public static void setBeaconsEnabled(boolean beaconsEnabled) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("beaconsEnabled", beaconsEnabled);
		editor.commit();
	}

	public static boolean isBeaconsEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("beaconsEnabled", false);
	}

	
	/**
	 * Reads the same "secureLogin" key that setMailSecureLoginEnabled writes, but defaults to true
	 * when it is unset.
	 */
	public static boolean isSecureLoginEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("secureLogin", true);
	}
	
	public static void setExpressBarCodeStatus(boolean status){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("exprsBarCode", status);
		editor.commit();
		
	}
	
	public static boolean isExpressEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("exprsBarCode", false);
		
		
	}
	
	public static void setGamificationEnabled(boolean status){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("gamificationEnabled", status);
		editor.commit();
		
	}
	public static boolean isGamificationEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("gamificationEnabled", false);
		
		
	}
	public static boolean isDoNotShowUpdateEnabled() {
		return context.getSharedPreferences("Settings",
				Context.MODE_MULTI_PROCESS).getBoolean(
				"doNotShowUpdateEnabled", false);
	}

	public static void setDoNotShowUpdateEnabled(
			boolean doNotShowUpdateEnabled) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("doNotShowUpdateEnabled",
				doNotShowUpdateEnabled);
		editor.commit();
	}
	
	public static boolean isExhibitorMatchEnabled() {
		return getCurrentShow().getIsExhibitorMatchingEnabled();
	}

	/**
	 * Kept only in memory, so it resets to false whenever the process restarts.
	 */
	public static boolean isUpdateAlertShown() {
		return isUpdateAlertShown;
	}

	public static void setUpdateAlertShown(boolean isUpdateAlertShown) {
		AttendeeApp.isUpdateAlertShown = isUpdateAlertShown;
	}

	public static void setTokenRegistered(String authenticationToken) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("receiverIdRegisteredForToken", authenticationToken);
		editor.commit();
	}

	/**
	 * Returns an empty string until setTokenRegistered has saved a value.
	 */
	public static String getTokenRegistered() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("receiverIdRegisteredForToken", "");
	}

	public static void setTwitterProfileImageUrl(String twitterProfileImageUrl) {
		SharedPreferences settings = context.getSharedPreferences("Settings",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("TWITTER_PROFILE_IMAGE_URL", twitterProfileImageUrl);
		editor.commit();
	}

	public static String getTwitterProfileImageUrl() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("TWITTER_PROFILE_IMAGE_URL", "");
	}

	public static void setLoginVersionUpdated(){
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loginVersionUpdated", true);
		editor.commit();
	}
	
	public static boolean getLoginVersionUpdated(){
		SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		return settings.getBoolean("loginVersionUpdated", false);
	}
	
	/**
	 * Loads the Show once from ManagedObjectContext and caches it. If Show.getShow returns null,
	 * nothing is cached and the next call queries again.
	 */
	public static Show getCurrentShow() {
		if (mCurrentShow == null) {
			mCurrentShow = Show.getShow(ManagedObjectContext.getInstance());
		}
		return mCurrentShow;
	}

	/**
	 * Both tours default to enabled until a setter turns them off, whereas the maps tour flag
	 * below defaults to not shown.
	 */
	public static boolean isWayFindingTourEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("wayfindingTourEnabled", true);
	}

	public static void setWayFindingTourEnabled(boolean wayFindingTourEnabled) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("wayfindingTourEnabled", wayFindingTourEnabled);
		editor.commit();
	}

	public static boolean isAppCommunityTourEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("appCommunityTourEnabled", true);
	}

	public static void setAppCommunityTourEnabled(boolean appCommunityTourEnabled) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("appCommunityTourEnabled", appCommunityTourEnabled);
		editor.commit();
	}

	/**
	 * Defaults to true when the flag has never been written.
	 */
	public static boolean isSponsorsLoaded() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("IS_SPONSORS_LOADED", true);
	}

	public static void setSponsorsLoaded(boolean isSponsorsLoaded) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("IS_SPONSORS_LOADED", isSponsorsLoaded);
		editor.commit();
	}

	public static boolean isMapsTourShown() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("IS_MAPS_TOUR_SHOWN", false);
	}

	public static void setMapsTourShown(boolean shown) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("IS_MAPS_TOUR_SHOWN", shown);
		editor.commit();
	}

	/**
	 * Scans every running service and compares its class name with BeaconService, returning true
	 * on the first match.
	 */
	public static boolean isBeaconServiceRunning() {
		ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BeaconService.class.getName().equals(service.service.getClassName())){
				return true;
			}
		}
		return false;
	}


	public static boolean isExhibitorEnabled() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("isExhibitor", false);
	}
	
	public static void setIsExhibitorEnabled(boolean status) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isExhibitor", status);
		editor.commit();
	}
	
	public static boolean hasPurchasedSmart() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("hasPurchasedSMART", false);
	}
	public static void setHasPurchasedSmart(boolean status) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasPurchasedSMART", status);
		editor.commit();
	}

	public static void setExhibitorUserName(String name) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("exhibUser", name);
		editor.commit();
	}

	public static String getExhibitorUserName() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("exhibUser", "");

	}

	public static void setExhibitorPassword(String password) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("exhibPassword", password);
		editor.commit();
	}

	public static String getExhibitorPassword() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("exhibPassword", "");

	}

	/**
	 * Returns mSocket, which this class inherits from AttendeeLifeCycle along with
	 * connectChatServer and stopChatServer; nothing in this class creates it.
	 */
	public static Socket getSocketConnection() {
		return mSocket;
	}
	/**
	 * Writes the same "token" key as setAuthenticationToken but leaves the in-memory authToken
	 * unchanged and skips the GCM update, so getAuthenticationToken keeps its old value until
	 * onCreate reloads it. getToken returns an empty string when the key is unset.
	 */
	public static void setToken(String token) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", token);
		editor.commit();
	}
	public static String getToken() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("token", "");
	}
	public static void setLastName(String lastName) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastName", lastName);
		editor.commit();
	}
	
	public static String getLastName() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getString("lastName", "");
	}

	public static String getTwitterApiKey() {
		return twitterApiKey;
	}

	public static void setTwitterApiKey(String twitterApiKey) {
		AttendeeApp.twitterApiKey = twitterApiKey;
	}

	public static String getTwitterApiSecret() {
		return twitterApiSecret;
	}

	public static void setTwitterApiSecret(String twitterApiSecret) {
		AttendeeApp.twitterApiSecret = twitterApiSecret;
	}

	public static TwitterAuthClient getTwitterAuthClient() {
		return twitterAuthClient;
	}

	public static void setTwitterAuthClient(TwitterAuthClient twitterAuthClient) {
		AttendeeApp.twitterAuthClient = twitterAuthClient;
	}

	/**
	 * Rebuilds the Twitter setup only when the key or secret differs from the last pair seen. In
	 * that case it stores both values, initializes Fabric with a new TwitterAuthConfig and creates
	 * a fresh TwitterAuthClient. Example: a first call with key K and secret S differs from the
	 * initial empty strings and initializes; a repeat call with K and S skips straight to
	 * FeedsManager.getTweets, which runs on every call.
	 */
	public static void setupTwitterSession(String apiKey, String apiSecret) {
		if (!getTwitterApiKey().equals(apiKey) || !getTwitterApiSecret().equals(apiSecret)) {
			Log.d("AttendeeApp", "Setting up twitter");
			setTwitterApiKey(apiKey);
			setTwitterApiSecret(apiSecret);
			authConfig = new TwitterAuthConfig(apiKey, apiSecret);
			Fabric.with(context, new Twitter(authConfig));
			twitterAuthClient = new TwitterAuthClient();

		}
		FeedsManager.getInstance().getTweets();
	}

	/**
	 * Thin static entry points into the inherited connectChatServer and stopChatServer.
	 */
	public static void ConnectChatServer() {
		connectChatServer();
	}

	public static void disConnectChatServer(){
		stopChatServer();
	}

	/**
	 * putLong unboxes the Long, so a null size throws NullPointerException.
	 */
	public static void setAttendeeDbSize(Long size) {
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("attendeeDbSize", size);
		editor.commit();
	}

	/**
	 * Returns 0 when no size has been stored.
	 */
	public static Long getAttendeeDbSize() {
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getLong("attendeeDbSize", 0);
	}

	public static void setOnlineUsers(List<String> users) {
		onlineUsers = users;
	}

	/**
	 * Ignores duplicates, and does nothing while no list has been set.
	 */
	public static void addOnlineUser(String user) {
		if (onlineUsers != null && !onlineUsers.contains(user)) {
			onlineUsers.add(user);
		}
	}

	/**
	 * Removes the user's entry; a user not in the list or a null list leaves everything unchanged.
	 */
	public static void removeOnlineUser(String user) {
		if (onlineUsers != null && onlineUsers.contains(user)) {
			onlineUsers.remove(user);
		}
	}

	/**
	 * Returns false for a null or empty roster without calling contains.
	 */
	public static boolean isUserOnline(String uid) {
		if (onlineUsers != null && onlineUsers.size() > 0) {
			return onlineUsers.contains(uid);
		}
		return false;
	}

	/**
	 * The flags from here on are saved with apply(), which updates the in-memory preferences at
	 * once and writes to disk in the background, unlike the commit() calls above, which block
	 * until the write finishes.
	 */
	public static void setAttendeeProfileEnable(boolean isProfile){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("PROFILE", isProfile);
		editor.apply();
	}

	public static boolean isAttendeeProfileEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("PROFILE", false);
	}

	public static void setAttendeeListEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("LIST", enabled);
		editor.apply();
	}

	public static boolean isAttendeeListEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("LIST", false);
	}
	public static void setAttendeeChatEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("CHAT", enabled);
		editor.apply();
	}

	public static boolean isAttendeeChatEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("CHAT", false);
	}
	
	
	/**
	 * ENABLE_ALL is a separate key; setting it does not change PROFILE, LIST, CHAT or any of the
	 * other attendee flags.
	 */
	public static void setAttendeeAllEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ENABLE_ALL", enabled);
		editor.apply();
	}

	public static boolean isAttendeeAllEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("ENABLE_ALL", false);
	}
	
	public static void setAttendeeRequestEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("REQUEST", enabled);
		editor.apply();
	}

	public static boolean isAttendeeRequestEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("REQUEST", false);
	}
	
	public static void setAttendeeSearchEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SEARCH", enabled);
		editor.apply();
	}

	public static boolean isAttendeeSearchEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("SEARCH", false);
	}
	
	public static void setAttendeeScanEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SCAN", enabled);
		editor.apply();
	}

	public static boolean isAttendeeScanEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("SCAN", false);
	}
	
	public static void setAttendeeFilterEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("FILTER", enabled);
		editor.apply();
	}

	public static boolean isAttendeeFilterEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("FILTER", false);
	}

	/**
	 * Stored under "chatHistory", a key separate from the "CHAT" flag written by
	 * setAttendeeChatEnable.
	 */
	public static void setChatEnabled(boolean flag){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("chatHistory", flag);
		editor.apply();
	}

	public static boolean isChatEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("chatHistory", false);
	}

	public static void setAppCommunityEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("AppCommunity", enabled);
		editor.apply();
	}

	public static boolean isAppCommunityEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("AppCommunity", false);
	}
	public static void setCommunityModuleEnable(boolean enabled){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("COMMUNITY", enabled);
		editor.apply();
	}

	/**
	 * Defaults to true when unset, unlike the attendee flags above, which all default to false.
	 */
	public static boolean isCommunityModuleEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("COMMUNITY", true);
	}

	/**
	 * Written by scheduleWebActionService before it sets its alarm, so getA2AListInterval returns
	 * 0 if that schedule has never been set up.
	 */
	public static void setA2AListInterval(long interval){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("A2A_LIST_INTERVAL", interval);
		editor.apply();
	}
	public static long getA2AListInterval(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getLong("A2A_LIST_INTERVAL", 0);
	}
	public static void setChatRestartFlag(boolean flag){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("CHAT_RESTART_FLAG", flag);
		editor.apply();
	}
	public static boolean getChatRestartFlag(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("CHAT_RESTART_FLAG", false);
	}
	/**
	 * Defaults to false, so hasAttendeeDbDownloaded reports no download until this is called with
	 * true.
	 */
	public static void setAttendeeDbDownloaded(boolean flag){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ATTENDEE_DB_DOWNLOADED", flag);
		editor.apply();
	}
	public static boolean hasAttendeeDbDownloaded(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("ATTENDEE_DB_DOWNLOADED", false);
	}
	public static void setAttendeeSessionFilterEnabled(boolean flag){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ATTENDEE_SESSION_ENABLED", flag);
		editor.apply();
	}
	public static boolean isAttendeeSessionFilterEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("ATTENDEE_SESSION_ENABLED", false);
	}
	public static void setAttendeeProductFilterEnabled(boolean flag){
		SharedPreferences settings = context
				.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ATTENDEE_PRODUCT_ENABLED", flag);
		editor.apply();
	}
	public static boolean isAttendeeProductFilterEnabled(){
		return context.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS)
				.getBoolean("ATTENDEE_PRODUCT_ENABLED", false);
	}
}
