/*
 * Runs the main screen: a drawer slide menu whose selections swap fragments in and out of one
 * container, plus the chat, update and config work around it. onCreate picks the starting page
 * from intent extras, opens the drawer and starts a cursor loader over user config rows.
 * onLoadFinished passes those rows to setUserConfig, which turns the rows active for the current
 * date into app-wide module switches and then reloads the menu. Choosing a menu entry takes two
 * steps: onMenuSelected records mSelectedMenuItem and closes the drawer, then the drawer-closed
 * callback calls updateSelectedPages to build the page. Chat goes through a messenger service
 * bound in onStart, whose replies arrive in HandlerReplyMsg, while a receiver registered between
 * onResume and onPause toggles the progress indicator during data updates.
 */
package com.dranovio.attendee;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dranovio.attendee.fragments.AboutAppFragment;
import com.dranovio.attendee.fragments.AboutShowFragment;
import com.dranovio.attendee.fragments.AdditionalItemsFragment;
import com.dranovio.attendee.fragments.AppCommunityFragment;
import com.dranovio.attendee.fragments.BriefcaseFragment;
import com.dranovio.attendee.fragments.ChatListFragment;
import com.dranovio.attendee.fragments.FeedFragment;
import com.dranovio.attendee.fragments.GamificationFragment;
import com.dranovio.attendee.fragments.MapsListFragment;
import com.dranovio.attendee.fragments.MessageListFragment;
import com.dranovio.attendee.fragments.MyScheduleFragment;
import com.dranovio.attendee.fragments.SessionsFragment;
import com.dranovio.attendee.fragments.SlideMenuFragment;
import com.dranovio.attendee.fragments.SocialMediaFragment;
import com.dranovio.attendee.fragments.SpeakersFragment;
import com.dranovio.attendee.fragments.WebViewFragment;
import com.dranovio.attendee.models.AttendeeDBHelper;
import com.dranovio.attendee.models.ChatMessage;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.DownloadUtil;
import com.dranovio.attendee.util.TrackingCursor;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.A2AModuleConfigWebAction;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.UpdateCommunityProfileWebAction;
import com.dranovio.webservices.WebAction;
import com.dranovio.webservices.WebActionDelegate;

import java.util.Date;

/**
 * Displays the main dashboard screen and handles the slide menu
 */
public class HomeActivity extends CSAMenuActivity implements SlideMenuFragment.OnMenuClickListener, ExhibitorFragment.OnMyExhibitorsRemovedListener, LoaderManager.LoaderCallbacks<Cursor>, AppCommunityFragment.onTabChangedListener, WebActionDelegate {

	/** Holds the slide menu */
	DrawerLayout drawerLayout;
	/** Menu item whose page is currently shown */
	Item currentMenuItem;
	/** Menu item selected in the slide menu */
	Item mSelectedMenuItem;
	/** Holds current fragment */
	Fragment currentFragment;
	/** Holds home activity container */
	FrameLayout frameLayoutContainer;
	/** Flag to check double back press of device */
	private boolean isReadyToExit;
	/**
	 * Set once onResume has launched the Bluetooth prompt; nothing in this class clears it, so the
	 * prompt is launched at most once per instance of this activity.
	 */
	private boolean isBeaconPopupShown;
	
	/**
	 * Buzzes for 500 ms when a chat message arrives while pending connections exist; cancelled in
	 * onDestroy.
	 */
	private Vibrator vib;
	/**
	 * Default notification ringtone, built once in onCreate and replayed for each chat alert;
	 * stopped in onDestroy when it is non-null.
	 */
	Ringtone mp;
	
	/**
	 * Request code for the purchase web view started from showSmartAlertDialog; onActivityResult
	 * passes that result on to the current fragment like any other.
	 */
	private final int PURCHASE_WEBVIEW_CODE = 100;
	
	/**
	 * A result that comes back with this code makes onActivityResult refresh the slide menu, so an
	 * edited profile appears there.
	 */
	private final int PROFILE_CODE = 200;
	
	/**
	 * First read from the launching intent in onCreate, where true opens the profile editor; each
	 * later config load in setUserConfig overwrites it with the profile module switch.
	 */
	private boolean invokeEditProfile = false;

	@Override
	public void actionCompleted(WebAction webaction) {
		// Only completion of the module config action matters: restarting loader -1 re-reads the
		// user config rows so setUserConfig applies the new switches. Other actions are ignored.
		if (webaction instanceof A2AModuleConfigWebAction) {
			invokeCursorLoader(-1);
		}
	}
	
	/**
	 * Displays the main activity screen
	 * 
	 * @param savedInstanceState
	 *            Holds instance of the saved content of Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar before the drawer toggle below is built around it.
		setSupportActionBar(toolbar);

		// invoke cursor loader for user configs
		invokeCursorLoader(-1);

		// The "messages" extra wins over "chat"; when neither is true the feed is shown. Each
		// branch pairs a dashboard item with the fragment for that page.
		if (getIntent().getBooleanExtra("messages", false)) {
			mSelectedMenuItem = DashboardItemsManager.messageSelectedDashboardItem;
			currentFragment = new MessageListFragment();

		} else if (getIntent().getBooleanExtra("chat", false)) {
			mSelectedMenuItem = DashboardItemsManager.chatSelectedDashboardItem;
			currentFragment = new ChatListFragment();

		} else {
			mSelectedMenuItem = DashboardItemsManager.defaultSelectedDashboardItem;
			currentFragment = new FeedFragment();
		}
		
		// The static dashboard item can be null; then the fragment gets no DISPLAY_NAME argument
		// and the toolbar title is not set below.
		if (mSelectedMenuItem != null) {
			Bundle bundle = new Bundle();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
		}
		
		// Both fields start equal, so closing the drawer without choosing anything does not
		// rebuild the page, except when the shown page is sessions or myexhibitors.
		currentMenuItem = mSelectedMenuItem;

		// Read here, but acted on only after the first fragment has been added further down.
		invokeEditProfile = getIntent().getBooleanExtra("invokeEditProfileFlag", false);
			
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		frameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);

		// The default notification sound is resolved once and turned into the Ringtone that chat
		// alerts reuse.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		RingtoneManager.getRingtone(getApplicationContext(), notification);
		mp = RingtoneManager.getRingtone(getApplicationContext(), notification);

		//slide menu item selection listener
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// The page is rebuilt only here, after the drawer has closed: when the chosen item
				// differs from the shown one, or when the shown item is sessions or myexhibitors,
				// which are rebuilt even when chosen again.
				if (!mSelectedMenuItem.getIdentifier().equals(currentMenuItem.getIdentifier()) ||
						currentMenuItem.getIdentifier().equals("sessions") || currentMenuItem.getIdentifier().equals("myexhibitors")){
					updateSelectedPages(mSelectedMenuItem);
				}
			}

			/** Called when a drawer is either opening or closing */
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				if (!mSelectedMenuItem.getIdentifier().equals(currentMenuItem.getIdentifier())) {
				}
			}

		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(toggle);

		// syncState matches the toolbar's drawer icon to the drawer's state; the drawer is then
		// opened, so the menu shows on every creation of this screen.
		toggle.syncState();
		drawerLayout.openDrawer(GravityCompat.START);

		if (mSelectedMenuItem != null) {
			setToolbarText(mSelectedMenuItem.getDisplayName());
		}
	
		// The toolbar is reset to the primary colour; onMenuSelected does the same on each page
		// change.
		getToolbar().setBackgroundColor(getResources().getColor(R.color.colorPrimary));

		// add rather than replace, since the container is still empty at creation.
		// commitAllowingStateLoss lets the commit go ahead even after state has been saved, at the
		// price of that change being lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

		// The profile editor starts for a result with PROFILE_CODE only after the first page is in
		// place.
		if(invokeEditProfile){//invoke Edit Profile
			invokeEditProfile();
		}

		// Either the menu fragment reloads its items or, when no menu fragment is attached yet,
		// the dashboard manager reloads.
		reloadSlideMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isBound holds the result of bindService; onServiceConnected sets it again once the
		// Messenger exists, and onStop unbinds.
		isBound = bindService(new Intent(this, MessengerService.class), connection, Context.BIND_AUTO_CREATE);
	}
	
	private void invokeEditProfile(){

		// Passes the current invokeEditProfile value and a cancel flag as extras; the result comes
		// back through onActivityResult under PROFILE_CODE.
		Intent userEditProfileIntent = new Intent(this, EditProfileActivity.class);
		userEditProfileIntent.putExtra("disableCancelButton", true);
		userEditProfileIntent.putExtra("invokeProfileDetailFlag", invokeEditProfile);
		startActivityForResult(userEditProfileIntent, PROFILE_CODE);
	}

	@Override
	protected void onNewIntent(Intent i) {

		super.onNewIntent(i);
		// Any new intent that carries extras is treated as a beacon alert. getStringExtra gives
		// null for each of the four keys that is missing. setIntent is not called, so getIntent in
		// onResume still returns the launching intent.
		final Bundle extra = i.getExtras();
		if (extra != null) {

			showBeaconAlert(i.getStringExtra("nearMessage"), i.getStringExtra("title"), i.getStringExtra("beaconTargetedId"), i.getStringExtra("beaconType"));
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		TrackingCursor.logOpenCursorColumnNames(HomeActivity.class.getSimpleName());

		// An analytics event carrying the valid event ids is sent on every resume.
		AnalyticUtil.sendClickEventTrack(getEasyTracker(), getString(R.string.identity_category), getString(R.string.credential_action),
				SettingsManager.getInstance().getValidEventIds());
		// Restores the indicator from UIUtil.showProgressBar, because the update receiver is not
		// registered while the activity is paused.
		setSupportProgressBarIndeterminateVisibility(UIUtil.showProgressBar());

		if (isBeaconPopupShown == false) {

			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The prompt needs all of these: the launching intent asked for it, the device has an
			// adapter, the adapter is off and beacons are enabled. FLAG_ACTIVITY_NEW_TASK starts
			// the prompt in a new task.
			if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_SHOW_BLUETOOTH_ALERT", false) && (bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled()) && (AttendeeApp.isBeaconsEnabled())) {
				AppTracker.TrackEventBeaconPopup();
				Intent intent = new Intent(this, BluetoothPromptActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				isBeaconPopupShown = true;
			}
		}

		// One receiver listens for both the start and the finish action; onPause removes it, so
		// broadcasts sent while paused are missed and the resume check above covers them.
		AttendeeApp.addObserver(webServicesRunonceBroadcastReceiver, new IntentFilter("com.dranovio.attendee.NOTIFY_FINISHED_UPDATING"));
		AttendeeApp.addObserver(webServicesRunonceBroadcastReceiver, new IntentFilter("com.dranovio.attendee.NOTIFY_START_UPDATING"));

		// Chat connects only when setUserConfig has left the chat module enabled and an attendee
		// uid is known.
		if (AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.getAttendeeUid() != null) {

			// The flag is cleared before reconnecting, so the next resume does not restart the
			// connection and service again.
			if (AttendeeApp.getChatRestartFlag()){
				AttendeeApp.disConnectChatServer();
				AttendeeApp.setChatRestartFlag(false);
				// the socket disconnects on its own thread, so connected() may not show it yet: reconnect and restart here
				AttendeeApp.getSocketConnection().connect();
				startService(new Intent(this, MessengerService.class));
			}
			// Called on every qualifying resume, whether or not a restart happened just before.
			AttendeeApp.ConnectChatServer();
		}
	
		// Reloading on every resume picks up module switches that changed while this screen was
		// hidden.
		reloadSlideMenu();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// Pairs with the registration in onResume.
		AttendeeApp.removeObserver(webServicesRunonceBroadcastReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unbinding here pairs with the bind in onStart; clearing isBound stops passDataToService
		// from sending.
		if (isBound) {
			unbindService(connection);
			isBound = false;
		}
	}

	@Override
	protected void onDestroy() {
		// -1 is the only loader id this class uses; it is destroyed before the superclass tears
		// the activity down.
		getSupportLoaderManager().destroyLoader(-1);
		super.onDestroy();
		// Any alert sound or vibration still running is stopped with the screen.
		if (mp != null)
			mp.stop();
		vib.cancel();
		// Guarded by isBound, which onStop normally clears already, so the service is not unbound
		// twice.
		if (isBound) {
			unbindService(connection);
			isBound = false;
		}
	}

	/** Manage back press of device */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Back press has three states: an open drawer only closes, an armed exit finishes, and
		// otherwise the exit is armed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (isReadyToExit) {
			super.onBackPressed();
		} else {
			// Arms the exit for 3000 ms. Example: a press at 0 s shows the toast, a second press
			// at 2 s leaves the screen, while a press at 4 s only arms it again.
			isReadyToExit = true;
			Toast.makeText(this, R.string.exit_toast_message, Toast.LENGTH_SHORT).show();
			// The Handler is created on the main thread, so the reset runs there too.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isReadyToExit = false;
				}
			}, 3000L);
		}
	}

	/**
	 * This call back method is used to call onActivity result of all slide menu fragments
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After the profile editor returns, the menu fragment is refreshed so it shows the edited
		// profile.
		if (requestCode == PROFILE_CODE){

			Fragment frag1 = getSupportFragmentManager().findFragmentById(R.id.menuContainer);

			if (frag1 != null) {

				if (frag1 instanceof SlideMenuFragment) {
					(( SlideMenuFragment) frag1).refreshSlideMenu();
				}
			}
		}

		// Every result, profile and purchase ones included, is also passed to the page that is
		// showing.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * This call back method is used to show the respected slide menu fragments
	 */
	@Override
	public void onMenuSelected(Item item) {
		// Since && binds tighter than ||, the old fragment is removed and the toolbar retitled
		// when the item is none of the four screen-less identifiers, a fragment exists and the
		// identifier differs from the shown one; or, whatever the item, whenever the shown item is
		// sessions or myexhibitors.
		if (!item.getIdentifier().equals("scan_exhibitor") && !item.getIdentifier().equals("hotels") && !item.getIdentifier().equals("survey") && !item.getIdentifier().equals("express_reg") && (currentFragment != null && !item.getIdentifier().equals(currentMenuItem.getIdentifier()) || currentMenuItem.getIdentifier().equals("sessions") || currentMenuItem.getIdentifier().equals("myexhibitors"))) {
			setToolbarText(item.getDisplayName());

			getToolbar().setBackgroundColor(getResources().getColor(R.color.colorPrimary));

			// Only removed here; updateSelectedPages puts the new fragment into the container once
			// the drawer has closed.
			getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
		}
		// Stored for onDrawerClosed, which compares it with currentMenuItem after the close
		// started on the next line.
		mSelectedMenuItem = item;
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * The no-argument variant does nothing.
	 */
	@Override
	public void onMenuSelected() {
	}

	/**
	 * This method is used to show the respected selected fragment when slide menu action is called
	 * 
	 * @param mSelectedMenuItem
	 *            Holds the respected URI
	 */
	private void updateSelectedPages(Item mSelectedMenuItem) {

		// The previous item is kept so the screen-less entries can put both fields back and leave
		// the shown page current.
		Item previousMenuItem = currentMenuItem;
		currentMenuItem = mSelectedMenuItem;
		Bundle bundle = new Bundle();
		// The parameter shadows the field of the same name. Most cases build a new fragment, give
		// it DISPLAY_NAME and replace the container. Example: choosing "speakers" while the feed
		// shows puts a SpeakersFragment titled with the item's display name in the container.
		switch (mSelectedMenuItem.getIdentifier()) {

		case "feed": {
			currentFragment = new FeedFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		}
		case "messages": {
			currentFragment = new MessageListFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		}
		case "myexhibitors": {

			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment = new ExhibitorFragment();
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

			break;
		}
		case "gamification": {

			currentFragment = new GamificationFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

			break;
		}
		case "sessions":
			currentFragment = new SessionsFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
			
		case "myBriefcase":
			currentFragment = new BriefcaseFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
			
		case "maps":
			currentFragment = new MapsListFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "speakers":
			currentFragment = new SpeakersFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "myschedule":
			currentFragment = new MyScheduleFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "chat":
			// Asks the service for the online users before the chat list is built; the request
			// goes out only while the service is bound.
			requestOnlineList();

			currentFragment = new ChatListFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;


		case "newproduct":
			currentFragment = new ProductsFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;

		case "socialmedia":
			currentFragment = new SocialMediaFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "aboutshow":
			currentFragment = new AboutShowFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "aboutapp":
			currentFragment = new AboutAppFragment();
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "attendee_dashboard":
			// Only when the profile has an auto-login name, the literal text "autoLoginUserName"
			// and then "token" in the URL are swapped, every occurrence, for that name and the
			// authentication token.
			String url = mSelectedMenuItem.getUrl();
			UserProfile usrProfile = UserProfile.getMyUserProfile();
			if (usrProfile != null && usrProfile.getAutoLoginUserName() != null) {
				url = url.replace("autoLoginUserName", usrProfile.getAutoLoginUserName());
				url = url.replace("token", AttendeeApp.getAuthenticationToken());
			}
			Log.e("AutoLogin", "********");
			// The URL goes to newInstance and into WEB_URL in the bundle that setArguments sets
			// afterwards, together with DISPLAY_NAME.
			currentFragment = WebViewFragment.newInstance(url, "");
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			bundle.putString("WEB_URL", url);
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "registernow":
			// Same web page flow as the dashboard, with the item's URL used unchanged.
			currentFragment = WebViewFragment.newInstance(mSelectedMenuItem.getUrl(), "");
			bundle.putString("DISPLAY_NAME", mSelectedMenuItem.getDisplayName());
			bundle.putString("WEB_URL", mSelectedMenuItem.getUrl());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;
		case "hotels":
			// Both fields go back to the previous item, so the menu does not stay on this entry;
			// the title below reads the shadowing parameter, which is still the hotels item.
			currentMenuItem = this.mSelectedMenuItem = previousMenuItem;

			Intent webIntent = new Intent(getApplicationContext(), OpenWebViewActivity.class);
			webIntent.putExtra("URL", "https://onpeak.compassreservations.com/compass/external/index.cfm?fuseaction=mobile_entry&Meeting_ID=YOUR_MEETING_ID&Meeting_ID_code=YOUR_MEETING_ID_CODE&referrer=CSI");
			webIntent.putExtra("TITLE", mSelectedMenuItem.getDisplayName());
			startActivity(webIntent);
			break;
		case "express_reg":
			// Restores the previous item and does nothing else.
			currentMenuItem = this.mSelectedMenuItem = previousMenuItem;
			break;
		case "survey":
			// Restored before the branch, so the shown page stays current whether the browser
			// opens or the login dialog appears.
			currentMenuItem = this.mSelectedMenuItem = previousMenuItem;
			
			if (AttendeeApp.isUserAuthenticated()) {
				
				// "LASTNAME" takes the profile's last name, or the app's stored one when no
				// profile exists, and "reg_uid" takes the token; ACTION_VIEW then hands the URL to
				// whatever app handles it.
				String url2 = mSelectedMenuItem.getUrl();
				UserProfile userProfile = UserProfile.getMyUserProfile();
				if (userProfile != null){
					url2 = url2.replace("LASTNAME", userProfile.getLastName());
				}
				else{
					url2 = url2.replace("LASTNAME", AttendeeApp.getLastName());
				}
				url2 = url2.replace("reg_uid", AttendeeApp.getAuthenticationToken());
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
				startActivity(browserIntent);
				
			} else {
				// Guests get a login dialog in place of the survey.
				new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, null, null);
			}
			
			break;
			
		case "appcommunity":
			// From API 23 storage permission is requested at run time; earlier versions grant it
			// at install, so the page opens at once. currentMenuItem already holds this item for
			// requestPermission to use.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermission();
			} else {
				// Pre-Marshmallow
				invokeProfileActivity(mSelectedMenuItem);
			}
			break;
			
		case "scan_exhibitor":
			// only a dialog or another screen: the current screen stays, and so does its menu item
			currentMenuItem = this.mSelectedMenuItem = previousMenuItem;
			// Guests get the login dialog. With the exhibitor feature enabled, a purchased and
			// installed companion app is launched, and otherwise a download or purchase dialog
			// appears; with the feature disabled, the scan screen opens.
			if (AttendeeApp.isUserAuthenticated()) {
				
				if (AttendeeApp.isExhibitorEnabled()) {
	
					if (AttendeeApp.hasPurchasedSmart()) {
						if (UIUtil.isSmartAppInstalled(this))
						{
							PackageManager manager = this.getPackageManager();
							// getLaunchIntentForPackage gives null when the package has no launch
							// entry, and then nothing starts.
							Intent i = manager.getLaunchIntentForPackage("com.dranovio.exhibitor");
							if (i != null) {
								i.addCategory(Intent.CATEGORY_LAUNCHER);
								this.startActivity(i);
							}
						} else {
							showSmartAlertDialog(getResources().getString(R.string.download_compulead_title), getResources().getString(R.string.download_compulead_msg), false);
						}
					} else {
						showSmartAlertDialog(getResources().getString(R.string.purchase_compulead_title), getResources().getString(R.string.purchase_compulead_msg), true);
					}
	
				} else {
					Intent scanExh = new Intent(HomeActivity.this, CaptureActivity.class);
					scanExh.putExtra("HOME_TITLE", mSelectedMenuItem.getDisplayName());
					startActivity(scanExh);
				}
			} else {
				new AttendeeAlertDialog(this, 0, null, R.string.guest_login_title, R.string.guest_login_message, "", 0, R.string.login, R.string.cancel_button_text, null, null);
			}
			break;
		default:
			// Any other identifier falls back to a generic page, which takes HOME_TITLE and
			// IDENTIFIER in place of DISPLAY_NAME.
			currentFragment = new AdditionalItemsFragment();
			bundle.putString("HOME_TITLE", mSelectedMenuItem.getDisplayName());
			bundle.putString("IDENTIFIER", mSelectedMenuItem.getIdentifier());
			currentFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
			break;

		}
	}

	private void requestPermission(){

		// With the permission already granted the community page opens at once; otherwise the
		// system dialog appears and the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// both branches request the permission
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

			} else {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		}else{

			// Uses currentMenuItem, which updateSelectedPages set to the appcommunity item before
			// calling here.
			invokeProfileActivity(currentMenuItem);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// An empty result array, as on a cancelled request, counts as a denial. On a grant the
		// page opens only if appcommunity is still the current item.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, open the community page
					if(currentMenuItem.getIdentifier().equals("appcommunity")){
						invokeProfileActivity(currentMenuItem);
					}

				} else {

					// permission denied, tell the user it is required
					showPermissionDialog(R.string.permission_storage_msg);
				}
				// Other request codes fall through with nothing done beyond the superclass call.
				return;
			}
		}
	}

	private void showPermissionDialog(int msg){
		// A single OK button; 0 is passed in place of a second button label.
		new AttendeeAlertDialog(this, 0, null,
				R.string.permission_required, msg, "", 0, R.string.ok_button, 0, null, null);
	}

	private void invokeProfileActivity(Item mSelectedMenuItem){
		// The loader restart makes setUserConfig run again, which calls refreshAppCommunity once
		// this fragment is current. The parameter shadows the field; a null item leaves the
		// fragment without HOME_TITLE.
		invokeCursorLoader(-1);
		currentFragment = new AppCommunityFragment();

		if (mSelectedMenuItem != null) {
			Bundle bundle = new Bundle();
			bundle.putString("HOME_TITLE", mSelectedMenuItem.getDisplayName());
			currentFragment.setArguments(bundle);
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
	}

	@Override
	public int getChildLayout() {
		// The layout this screen supplies to its parent menu activity.
		return R.layout.activity_home;
	}

	/**
	 * Toggles the progress indicator when background data updates start or finish
	 */
	private BroadcastReceiver webServicesRunonceBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The start action shows both progress indicators and the finish action hides the
			// indeterminate one; both invalidate the options menu so onPrepareOptionsMenu shows or
			// hides the refresh item.
			if (intent.getAction() == "com.dranovio.attendee.NOTIFY_FINISHED_UPDATING") {
				setSupportProgressBarIndeterminateVisibility(false);
				supportInvalidateOptionsMenu();
			} else if (intent.getAction() == "com.dranovio.attendee.NOTIFY_START_UPDATING") {
				setSupportProgressBarIndeterminateVisibility(true);
				setSupportProgressBarVisibility(true);
				supportInvalidateOptionsMenu();
			}
		}
	};

	@Override
	public void myExhibitorsRemovedOrAdded() {
	}

	/** Shows the refresh item while no update runs and settings for authenticated users */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The refresh item is visible only while UIUtil.showProgressBar is false. Settings are
		// made visible for authenticated users but never hidden here.
		super.onPrepareOptionsMenu(menu);

		if (menu.findItem(R.id.refresh_menu_item) != null) {
			if (!UIUtil.showProgressBar())
				menu.findItem(R.id.refresh_menu_item).setVisible(true);
			else
				menu.findItem(R.id.refresh_menu_item).setVisible(false);
		}

		if (menu.findItem(R.id.settings_menu_item) != null) {
			// settings are only made visible for authenticated users
			if (AttendeeApp.isUserAuthenticated()) {
				menu.findItem(R.id.settings_menu_item).setVisible(true);
			}
		}

		return true;
	}

	/**
	 * Call method to perform action selected
	 * 
	 * @param item
	 *            Holds the selected item
	 * 
	 * @return boolean Returns true/false based on successful operation
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false.
		boolean success = true;
		switch (item.getItemId()) {

			// Refreshing needs a connection: the item is hidden, progress shown, menu counts
			// refreshed and one update run started, whose finish broadcast hides the progress.
			// Offline, a toast appears and nothing runs.
			case R.id.refresh_menu_item:	if (AttendeeApp.isConnected()) {
				AppTracker.TrackEventRefreshAll();
				item.setVisible(false);

				setSupportProgressBarIndeterminateVisibility(true);
				setSupportProgressBarVisibility(true);
				updateSlideMenu();

				DataUpdater.getInstance().runOnce();
				invalidateOptionsMenu();
			} else {
				Toast.makeText(this, getString(R.string.no_conenctivity_message), Toast.LENGTH_LONG).show();
			}
				break;
			// Settings and login both open with NEW_TASK and CLEAR_TOP.
			case R.id.settings_menu_item:	Intent settingsIntent = new Intent(this, SettingsActivity.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(settingsIntent);
				break;
			case R.id.login_menu_item:	AppTracker.TrackEventLoginMenuItemDashboard();
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			default:
				success = false;
				break;
		}
		return success;
	}

	/**
	 * isPurchase chooses both the positive button label and what that button does.
	 */
	private void showSmartAlertDialog(String title, String msg, final boolean isPurchase) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(true);

		String positiveButtonLabel = "Download";
		if(isPurchase){
			positiveButtonLabel = "Purchase";
		}

		// Add the buttons
		builder.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (isPurchase) {

					// The purchase page opens for a result with PURCHASE_WEBVIEW_CODE; its URL
					// appends event ids and the exhibitor credentials as query values to a base
					// held in resources.
					String URL = HomeActivity.this.getResources().getString(R.string.purchaseURL) + "?evt_uid=" + SettingsManager.getInstance().getValidEventIds() + "&exhib_login=" + AttendeeApp.getExhibitorUserName() + "&exhib_pwd=" + AttendeeApp.getExhibitorPassword();
					Intent intent = new Intent(getApplicationContext(), OpenWebViewActivity.class);
					intent.putExtra("URL", URL);
					intent.putExtra("TITLE", "Dranovio");
					HomeActivity.this.startActivityForResult(intent, PURCHASE_WEBVIEW_CODE);
				} else {

					// The market: scheme is tried first; when no app handles it,
					// ActivityNotFoundException falls back to the store's web page over https.
					try {
						HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranovio.exhibitor")));
					} catch (ActivityNotFoundException anfe) {
						HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranovio.exhibitor")));
					}
				}
			}
		});

		// Cancel only dismisses the dialog.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});

		AlertDialog alert  = builder.create();

		alert.show();

	}

	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing msgService makes passDataToService drop messages until the service connects
			// again.
			msgService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBound = true;
			// The binder is wrapped in a Messenger and an MSG_CONNECTION message is sent at once,
			// carrying replyMessenger as replyTo.
			msgService = new Messenger(service);

			ChatMessage m = new ChatMessage("1213", "Test", "Test", "connection", 0, 0L, "");
			sendMessage(m, MessengerService.MSG_CONNECTION);
		}
	};
	/**
	 * Every message sent to the service carries this as replyTo, so replies land in
	 * HandlerReplyMsg on the main thread, where this field is created.
	 */
	Messenger replyMessenger = new Messenger(new HandlerReplyMsg());

	class HandlerReplyMsg extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only MSG_CHAT_MESSAGE is handled. In the foreground, connections with PENDING status
			// are queried and, if any exist, a toast, a 500 ms vibration and the ringtone follow;
			// the menu is refreshed in either case.
			switch (msg.what) {
				case MessengerService.MSG_CHAT_MESSAGE:

					if (!AttendeeApp.isApplicationInForeground()) {
						// App is in background
					} else {

						String selection = "status=? ";
						String[] selectionArgs = {UIUtil.ConnectionStatus.PENDING.name()};
						String sortOrder = "status";

						Cursor unreadCursor = getContentResolver().query(AppContract.MyConnections.CONTENT_URI, AppCommunityFragment.MY_CONNECTION_COLUMNS, selection, selectionArgs, sortOrder);
						if (unreadCursor != null && unreadCursor.getCount() > 0) {
							Toast.makeText(getApplicationContext(), R.string.chat_message_received, Toast.LENGTH_LONG).show();
							if (vib != null)
								vib.vibrate(500L);
							if (mp != null)
								mp.play();
						}
						// The cursor is closed here, since no loader manages it.
						if (unreadCursor != null) {
							unreadCursor.close();
						}
					}
					updateSlideMenu();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Null until onServiceConnected, and again after onServiceDisconnected.
	 */
	Messenger msgService;
	boolean isBound;

	public void sendMessage(ChatMessage recstr, int option) {
		Bundle rec = new Bundle();
		// The ChatMessage travels as a Parcelable under "rec"; option becomes the message's what
		// code.
		rec.putParcelable("rec", recstr);
		passDataToService(rec, option);
	}

	public void requestOnlineList() {
		// Makes sure the chat connection is up before the online users are requested.
		if (AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.getAttendeeUid() != null) {
			AttendeeApp.ConnectChatServer();
		}
		ChatMessage m = new ChatMessage("1213", "Test", "Test", "connection", 0, 0L, "");
		sendMessage(m, MessengerService.MSG_ONLINE_USERS);
	}

	public void passDataToService(Bundle data, int option) {
		// When unbound the data is dropped silently. arg1 and arg2 are both 1; a RemoteException
		// is only printed.
		if (isBound && msgService != null) {
			try {
				Message message = Message.obtain(null, option, 1, 1);
				message.replyTo = replyMessenger;
				message.setData(data);
				msgService.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTabChanged(Fragment fragment) {
		((AttendeeListFragment) fragment).updateAttendeeList();
	}


	public void updateSlideMenu(){
		// Unlike reloadSlideMenu, this does nothing when no menu fragment is attached, and it
		// calls refreshMenuItems rather than reloadMenuItems.
		Fragment frag1 = getSupportFragmentManager().findFragmentById(R.id.menuContainer);

		if (frag1 != null) {

			if (frag1 instanceof SlideMenuFragment) {
				(( SlideMenuFragment) frag1).refreshMenuItems();
			}
		}
	}
	
	//show menu items
	public void reloadSlideMenu(){
		Fragment frag1 = getSupportFragmentManager().findFragmentById(R.id.menuContainer);
		if (frag1 != null && frag1 instanceof SlideMenuFragment) {
			(( SlideMenuFragment) frag1).reloadMenuItems();
		} else {
			//reload the menu for selected Event
			DashboardItemsManager manager = DashboardItemsManager.getInstance();
			manager.reload();
		}
	}
	

	/**
	 * setUserConfig reads only name, status, startDate and endDate from these columns.
	 */
	private final String[] USER_CONFIG_PROJECTION = new String[]{
			"uid",
			"name",
			"status",
			"fieldName",
			"fieldValue",
			"startDate",
			"endDate",
	};

	public void invokeCursorLoader(int id) {
		// An existing loader that is not reset is restarted so it re-queries; otherwise it is
		// created. Nothing happens while finishing. Every caller passes -1.
		if (!isFinishing()) {
			Loader<Cursor> loader = getSupportLoaderManager().getLoader(id);
			if (loader != null && !loader.isReset()) {
				getSupportLoaderManager().restartLoader(id, null, this);
			} else {
				getSupportLoaderManager().initLoader(id, null, this);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The whole config table with no filter or sort order, so row order is whatever the
		// provider returns.
		return new CursorLoader(this, AppContract.UserConfigs.CONTENT_URI, USER_CONFIG_PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each load, the first and every restart, reapplies the config; the loader manager owns
		// the cursor, so it is not closed here.
		setUserConfig(data);
	}

	/**
	 * Nothing from the cursor is held, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Applies the user config modules that are active for the current date
	 *
	 * @param userConfigsCursor
	 *            Holds the user config rows
	 */
	private void setUserConfig(Cursor userConfigsCursor) {
		// These eight flags record which modules have an active row of their own, found in the
		// first pass.
		boolean isProfileModule = false;
		boolean isListModule = false;
		boolean isChatModule = false;
		boolean isRequestModule = false;
		boolean isSearchModule = false;
		boolean isScanModule = false;
		boolean isFilterModule = false;
		boolean isCommunityModule = false;

		// These hold the first status applied to each module in the second pass; null means no
		// active row seen yet.
		Boolean isDefaultEnableProfileModule = null;
		Boolean isDefaultEnableListModule = null;
		Boolean isDefaultEnableChatModule = null;
		Boolean isDefaultEnableRequestModule = null;
		Boolean isDefaultEnableSearchModule = null;
		Boolean isDefaultEnableScanModule = null;
		Boolean isDefaultEnableFilterModule = null;
		Boolean isDefaultEnableCommunityModule = null;

		// A null or empty cursor skips both passes, yet the steps after this block still run, so
		// the community module is still enabled.
		if (userConfigsCursor != null && userConfigsCursor.getCount() > 0) {

			boolean status = false;

			/**
			 * getting the current date
			 */
			Date currentDate = AttendeeCalendar.getCurrentDate();

			userConfigsCursor.moveToFirst();

			String moduleName = null;

			/*
			 * First pass: note which modules have their own config for the current date
			 */
			do {
				moduleName = userConfigsCursor.getString(userConfigsCursor.getColumnIndex("name"));

				// Any positive status counts as enabled.
				status = (userConfigsCursor.getInt(userConfigsCursor.getColumnIndex("status")) > 0)? true: false;

				// Start and end are stored as epoch milliseconds.
				Date startDate = new Date(userConfigsCursor.getLong(userConfigsCursor.getColumnIndex("startDate")));
				Date endDate = new Date(userConfigsCursor.getLong(userConfigsCursor.getColumnIndex("endDate")));

				/**
				 * If current date is inbetween start and end date, then proceed
				 */
				if ((currentDate.after(startDate) || currentDate.equals(startDate)) && (currentDate.before(endDate) || currentDate.equals(endDate)) && moduleName != null && !moduleName.isEmpty()) {

				// A row counts only when start is at or before now and end is at or after now, and
				// its name is not empty. Example: with start 1000 and end 2000, now 2000 is inside
				// and now 2001 is not.
				switch (moduleName) {
				case "PROFILE":
					isProfileModule = true;
					break;

				case "LIST":
					isListModule = true;
					break;

				case "CHAT":
					isChatModule = true;
					break;

				case "REQUEST":
					isRequestModule = true;
					break;

				case "SEARCH":
					isSearchModule = true;
					break;

				case "SCAN":
					isScanModule = true;
					break;
				case "FILTER":
					isFilterModule = true;
					break;
				case "COMMUNITY":
					isCommunityModule = true;
					break;

				default:
					break;
				}
				}
			} while (userConfigsCursor.moveToNext());

			/* Reset the pointer */
			userConfigsCursor.moveToFirst();

			// The second pass applies the switches. Once rows for one module disagree, that module
			// stays off: statuses 1, 0, 1 give true, then false, then false again, since the
			// stored false differs from 1.
			do {
				moduleName = userConfigsCursor.getString(userConfigsCursor.getColumnIndex("name"));

				/* Convert integer value to boolean */
				status = (userConfigsCursor.getInt(userConfigsCursor.getColumnIndex("status")) > 0)? true: false;

				/**
				 * getting start and end dates from cursor
				 */
				Date startDate = new Date(userConfigsCursor.getLong(userConfigsCursor.getColumnIndex("startDate")));
				Date endDate = new Date(userConfigsCursor.getLong(userConfigsCursor.getColumnIndex("endDate")));

				/**
				 * if current date is inbetween start and end date, then set the status.
				 * Conflicting rows for the same module disable it.
				 */
				if ((currentDate.after(startDate) || currentDate.equals(startDate)) && (currentDate.before(endDate) || currentDate.equals(endDate)) && moduleName != null && ! moduleName.isEmpty()) {

					switch (moduleName) {
					case "PROFILE":
						if (isDefaultEnableProfileModule != null && isDefaultEnableProfileModule != status) {
							AttendeeApp.setAttendeeProfileEnable(false);
							isDefaultEnableProfileModule = false;
						} else {
							AttendeeApp.setAttendeeProfileEnable(status);
							isDefaultEnableProfileModule = status;
						}
						// Any active row for one of the seven attendee modules turns the app
						// community on, whatever its own status.
						AttendeeApp.setAppCommunityEnable(true);
						break;

					case "LIST":
						if (isDefaultEnableListModule != null && isDefaultEnableListModule != status) {
							AttendeeApp.setAttendeeListEnable(false);
							isDefaultEnableListModule = false;
						} else {
							AttendeeApp.setAttendeeListEnable(status);
							isDefaultEnableListModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true);
						break;

					case "CHAT":
						if (isDefaultEnableChatModule != null && isDefaultEnableChatModule != status) {
							AttendeeApp.setAttendeeChatEnable(false);
							isDefaultEnableChatModule = false;
						} else {
							AttendeeApp.setAttendeeChatEnable(status);
							isDefaultEnableChatModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true);
						break;
					case "REQUEST":
						if (isDefaultEnableRequestModule != null && isDefaultEnableRequestModule != status) {
							AttendeeApp.setAttendeeRequestEnable(false);
							isDefaultEnableRequestModule = false;
						} else {
							AttendeeApp.setAttendeeRequestEnable(status);
							isDefaultEnableRequestModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true);
						break;
					case "SEARCH":
						if (isDefaultEnableSearchModule != null && isDefaultEnableSearchModule != status) {
							AttendeeApp.setAttendeeSearchEnable(false);
							isDefaultEnableSearchModule = false;
						} else {
							AttendeeApp.setAttendeeSearchEnable(status);
							isDefaultEnableSearchModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true);
						break;
					case "SCAN":
						if (isDefaultEnableScanModule != null && isDefaultEnableScanModule != status) {
							AttendeeApp.setAttendeeScanEnable(false);
							isDefaultEnableScanModule = false;
						} else {
							AttendeeApp.setAttendeeScanEnable(status);
							isDefaultEnableScanModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true); 
						break;
					case "FILTER":
						if (isDefaultEnableFilterModule != null && isDefaultEnableFilterModule != status) {
							AttendeeApp.setAttendeeFilterEnable(false);
							isDefaultEnableFilterModule = false;
						} else {
							AttendeeApp.setAttendeeFilterEnable(status);
							isDefaultEnableFilterModule = status;
						}
						AttendeeApp.setAppCommunityEnable(true);
						break;
						
					// Unlike the other modules, COMMUNITY never touches the app community switch.
					case "COMMUNITY":
						if (isDefaultEnableCommunityModule != null && isDefaultEnableCommunityModule != status) {
							AttendeeApp.setCommunityModuleEnable(false);
							isDefaultEnableCommunityModule = false;
						} else {
							AttendeeApp.setCommunityModuleEnable(status);
							isDefaultEnableCommunityModule = status;
						}
						break;
					// ENABLE_ALL sets only the modules that lack an active row of their own, so a
					// specific row wins whatever the order. Example: ENABLE_ALL at 0 plus CHAT at
					// 1 leaves chat on, the other six off and the app community on.
					case "ENABLE_ALL":

						if (!isProfileModule) {
							AttendeeApp.setAttendeeProfileEnable(status);
						}

						if (!isListModule) {
							AttendeeApp.setAttendeeListEnable(status);
						}

						if (!isChatModule) {
							AttendeeApp.setAttendeeChatEnable(status);
						}

						if (!isRequestModule) {
							AttendeeApp.setAttendeeRequestEnable(status);
						}

						if (!isSearchModule) {
							AttendeeApp.setAttendeeSearchEnable(status);
						}

						if (!isScanModule) {
							AttendeeApp.setAttendeeScanEnable(status);
						}
						if (!isFilterModule) {
							AttendeeApp.setAttendeeFilterEnable(status);
						}

						if (!isProfileModule && !isListModule && !isChatModule && !isRequestModule && !isSearchModule && !isScanModule && !isFilterModule) {
							AttendeeApp.setAppCommunityEnable(status);
						} else {
							AttendeeApp.setAppCommunityEnable(true);
						}
						break;

					default:
						break;
					}
				}
			} while (userConfigsCursor.moveToNext());

			// After both passes the menu reloads, and a community page that is showing refreshes
			// with the new switches.
			reloadSlideMenu();

			if(currentFragment instanceof  AppCommunityFragment){
				(( AppCommunityFragment) currentFragment).refreshAppCommunity();
			}
		}

		// Overwritten after every load, including a null or empty one, with the current profile
		// switch.
		invokeEditProfile = AttendeeApp.isAttendeeProfileEnabled();

		// without a community config the community module stays enabled
		if (!isCommunityModule) {
			AttendeeApp.setCommunityModuleEnable(true);
		}

		// A disabled community opts the local profile out, marks it disabled and sends the change
		// with a web action. When enabled and the attendee table is missing, the attendee list
		// database is downloaded.
		if (!AttendeeApp.isCommunityModuleEnabled()) {
			UserProfile myUserProfile = UserProfile.getMyUserProfile();
			if (myUserProfile != null) {
				myUserProfile.setOptInFlag(false);
				myUserProfile.setProfileDisabledFlag(true);
				new UpdateCommunityProfileWebAction().execute();
			}
		} else if (!AttendeeDBHelper.isTableExist("attendee")) {
			DownloadUtil.downloadAttendeeListDB();
		}

		// Chat connects if this load left it enabled and an attendee uid is known.
		if (AttendeeApp.isAttendeeChatEnabled() && AttendeeApp.getAttendeeUid() != null) {
			AttendeeApp.ConnectChatServer();
		}
	}

}
