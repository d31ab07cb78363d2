/*
 * Starts one background task per group of web actions and records each action's state in a shared
 * map that callers read by action name. Each task runs its group's actions one after another,
 * unauthenticated ones first and then, if the user is signed in, authenticated ones. The groups
 * themselves run in parallel on the thread pool. The running flag makes run() start the tasks only
 * once. stop() clears the flag, which ends each task's wait loop and keeps it from queuing a
 * successor. After a pass, a task reports each action to the delegate and, unless it is a finished
 * non-repeating task, queues a new task for the same group that waits ten minutes or until
 * runOnce() forces it.
 */
package com.dranovio.attendee.webservices;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.CSABaseActivity;
import com.dranovio.attendee.DashboardItemsManager;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.SplashSponsorsManager;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.StaticMapsManager;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AsyncTask;
import com.dranovio.attendee.util.DownloadUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for coordinating web actions tied to major functional areas. Each major functional area is associated with a data service which is then used
 * to generate an asynchronous update task. Data services run in parallel, while the web actions of one data service run one after another in the given order.
 */
public class DataUpdater {

	/**
	 * Created eagerly and the constructor is private, so getInstance() is the only way in and
	 * every caller shares the same running flag and state map.
	 */
	private static DataUpdater instance = new DataUpdater();
	/**
	 * Receives dataUpdateDidFinish(action) once per action through publishProgress; while null, no
	 * notification is sent.
	 */
	private CSABaseActivity delegate;
	/**
	 * Volatile because worker threads read it in their loop while other threads write it through
	 * run() and stop().
	 */
	private volatile boolean running;
	/**
	 * Keyed by NativeWebAction.getAction(); pool threads write it concurrently, hence the
	 * synchronized wrapper. A missing key means the action has not started in the current pass.
	 */
	private volatile Map<String, Integer> webActionState = Collections.synchronizedMap(new HashMap<String, Integer>());

	/**
	 * Action names each service ran in its last pass, so a new pass resets only its own states.
	 */
	private final Map<DataService, Set<String>> serviceActions = Collections.synchronizedMap(new HashMap<DataService, Set<String>>());

	/**
	 * Tasks add themselves in their constructor and remove themselves in doInBackground's finally
	 * block; every access locks on the list itself, so runOnce() never iterates while a task is
	 * adding or removing itself.
	 */
	private List<DataUpdaterTask> activeWebServices = new ArrayList<DataUpdater.DataUpdaterTask>();

	public static DataUpdater getInstance() {
		return instance;
	}

	private DataUpdater() {
	}

	/**
	 * Each DataUpdaterTask below is built with startImmediately true, so its forceUpdate is set
	 * and its first pass begins as soon as a pool thread picks it up.
	 */
	public void run() {
		Log.e("DataUpdater", "************** run call");
		// A second call while running only logs; tasks started earlier keep running.
		if (!isRunning()) {
			Log.e("DataUpdater", "************** " + isRunning());
			running = true;

			// show info
			final DataService showInfoService = new DataService() {
				public String getName() {
					return "Show Info";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();
					ShowInfoWebAction showInfoWebAction = new ShowInfoWebAction();
					if (!TextUtils.isEmpty(AttendeeApp.getToken())) {
						showInfoWebAction.setToken(AttendeeApp.getToken());
					}
					webActions.add(showInfoWebAction);
					return webActions;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					return null;
				}
			};

			// repeats true: after every pass a new task for this service is queued, whatever the
			// result.
			final DataUpdaterTask showInfoTask = new DataUpdaterTask(showInfoService, true, true);
			showInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Barcode express
			final DataService ExpressBarcode = new DataService() {
				public String getName() {
					return "Express Barcode";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					return null;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();
					webActions.add(new CheckExpressBarCodeWebAction());
					return webActions;
				}
			};

			// repeats false: once a pass returns true no new task is queued, while a failed pass
			// is queued again until one succeeds.
			final DataUpdaterTask ExpressBarcodeTask = new DataUpdaterTask(ExpressBarcode, true, false);
			ExpressBarcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// broadcast message
			final DataService BroadcastMessageService = new DataService() {
				public String getName() {
					return "Guest Messages";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					BroadcastMessageListWebAction msgWebAction = new BroadcastMessageListWebAction();
					webActions.add(msgWebAction);

					return webActions;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					return null;
				}
			};

			final DataUpdaterTask BroadcastMsgsTask = new DataUpdaterTask(BroadcastMessageService, true, false);
			BroadcastMsgsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Feed---GUest
			new FeedListWebAction().execute();


			// Messages---INATTEND
			final DataService MessageService = new DataService() {
				public String getName() {
					return "Messages";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					return null;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					BroadcastMessageListWebAction msgWebAction = new BroadcastMessageListWebAction();
					// The class name is the prefix of the preference key checked below, so the
					// list action joins this pass only while no update id is saved under that key.
					String name = msgWebAction.getClass().getName();

					SharedPreferences settings = AttendeeApp.getContext().getSharedPreferences("Settings",
							Context.MODE_MULTI_PROCESS);
					// List order is run order, so the flag upload always runs before the list
					// download in the same pass.
					webActions.add(SetBroadcastMessageFlagsWebAction.createFromContext(ManagedObjectContext.getInstance()));
					// Only run Broadcast Message Web Action while no update id has been saved for it
					if (TextUtils.isEmpty(settings.getString(name + "_lastUpdateId", null))) {
						webActions.add(msgWebAction);
					}
					return webActions;
				}
			};

			final DataUpdaterTask MessageTask = new DataUpdaterTask(MessageService, true, true);
			MessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Exhibitor, Categories
			final DataService ExhitorService = new DataService() {
				public String getName() {
					return "Exhibitor Categories";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();
					// These three run one after another on this task's thread, in this order, each
					// waiting for the previous one to finish.
					webActions.add(new ExhibitorListWebAction());
					webActions.add(new ExhibitorCategoriesWebAction());
					webActions.add(new ExhibitorFilterWebAction());
					return webActions;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();
					AccountVerificationWebAction accountVerificationWebAction = new AccountVerificationWebAction();
					// Token and last name are read when the list is built at the start of each
					// pass, so changes made between passes are picked up.
					accountVerificationWebAction.setToken(AttendeeApp.getAuthenticationToken());
					accountVerificationWebAction.setLastName(AttendeeApp.getLastName());
					webActions.add(accountVerificationWebAction);
					return webActions;
				}
			};

			final DataUpdaterTask exhibitorTask = new DataUpdaterTask(ExhitorService, true, true);
			exhibitorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// Exhibitor, Filters
			final DataService ExhibitorFiltersService = new DataService() {
				public String getName() {
					return "Exhibitor, Filters";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					return webActions;
				}

				public List<NativeWebAction> getAuthenticatedWebActions() {
					// This list is rebuilt on every pass, so the feature checks and the database
					// check are re-evaluated each time rather than fixed when run() starts.
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					// add profile web action
					if (AttendeeApp.isAttendeeProfileEnabled() && !TextUtils.isEmpty(AttendeeApp.getAttendeeUid()) && !AttendeeApp.getAttendeeUid().equals("-1")) {
						webActions.add(new UpdateCommunityProfileWebAction());
					}
					if (AttendeeApp.isContactMEEnabled()) {
						webActions.add(new SetExhibitorContactMEFlagsWebAction());
					}
					webActions.add(new ExhibitorFlagsWebAction());
					webActions.add(new SetExhibitorFlagsWebAction());
					webActions.add(new SetExhibitorNotesWebAction());
					webActions.add(new ExhibitorNotesWebAction());
					webActions.add(new ExhibitorVisitsWebAction());
					// Placed before AppointmentsWebAction so the upload from the managed context
					// finishes before the appointments fetch in the same pass.
					webActions.add(SetAppointmentsWebAction.createFromContext(ManagedObjectContext.getInstance()));
					AppointmentsWebAction apptWebAction = new AppointmentsWebAction();
					webActions.add(apptWebAction);
					if (AttendeeApp.isContactMEEnabled()) {
						webActions.add(new ExhibitorLeadRetrievalFlagsWebAction());
						webActions.add(new ExhibitorContactMEFlagsWebAction());
					}

					if (DownloadUtil.hasDbDownloaded()) {
						// Added only once the database has been downloaded; before that this pass
						// skips the scores.
						webActions.add(new A2AMatchingScoresListWebAction());
					}

					return webActions;
				}
			};

			final DataUpdaterTask exhibitorFiltersTask = new DataUpdaterTask(ExhibitorFiltersService, true, true);
			exhibitorFiltersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			final DataService SessionService = new DataService() {

				public String getName() {
					// Used only as the log tag for this service's messages.
					return "A2AModuleConfig, AttendeeFilter, Products, Sessions, Speakers, Filters, A2ARegistrants";
				}

				public List<NativeWebAction> getUnauthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					// A2A Match Config
					webActions.add(new A2AModuleConfigWebAction());

					// Product List with categories
					if (AttendeeApp.isNPSEnabled()) {
						webActions.add(new ProductListWebAction());
						webActions.add(new ProductFilterWebAction());
					}

					// session
					webActions.add(new SessionListWebAction());
					// speaker list
					webActions.add(new SpeakerListWebAction());
					// filters
					webActions.add(new SessionFiltersWebAction());
					// speaker filter
					webActions.add(new SpeakerFilterWebAction());

					webActions.add(new AttendeeFilterWebAction());
					return webActions;
				}

				// For a signed-in user A2AModuleConfigWebAction appears in both lists, so it runs
				// twice per pass: once before and once after the unauthenticated actions.
				public List<NativeWebAction> getAuthenticatedWebActions() {
					List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();

					// A2A Match Config
					webActions.add(new A2AModuleConfigWebAction());

					webActions.add(new SetSpeakerFlagsWebAction());

					// Product Flags
					if (AttendeeApp.isNPSEnabled()) {
						webActions.add(new SetProductFlagWebAction());
					}
					// add session flags
					webActions.add(new SessionFlagsWebAction());
					// add connection list
					webActions.add(new ConnectionListWebAction());
					return webActions;
				}

			};

			final DataUpdaterTask sessionTask = new DataUpdaterTask(SessionService, true, true);
			sessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			

			// Maps
			final URL url = SettingsManager.getInstance().getMapsURL();
			// Maps are fetched only when a maps URL with a non-empty host is configured; the
			// stored etag is passed as the single parameter.
			if (url != null && url.getHost() != null && !url.getHost().equals("")) {
				// SERIAL_EXECUTOR queues this and the update check below one after the other,
				// separately from the thread-pool tasks.
				new MapsWebAction().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { AttendeeApp.getStoredMapEtag() });
			}

			new UpdateCheckWebAction().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { "" });

			// Registrants are not fetched until the database has been downloaded, and then only
			// under the interval check below.
			if(DownloadUtil.hasDbDownloaded()){
				A2ARegistrantsListWebAction a2aReg = new A2ARegistrantsListWebAction();
				long currentMillis = System.currentTimeMillis();
				Log.e("Delta","trigger past " +a2aReg.savedLastUpdateId());
				Log.e("Delta","trigger interval " +AttendeeApp.getA2AListInterval());
				Log.e("Delta","trigger current " +currentMillis);
				// Needs a saved update id, which is parsed as a long and throws
				// NumberFormatException if it is not numeric. The task starts only when more than
				// getA2AListInterval() has passed since that time.
				if(a2aReg.savedLastUpdateId() != null && currentMillis - Long.parseLong(a2aReg.savedLastUpdateId()) >AttendeeApp.getA2AListInterval()){
					Log.e("Delta","trigger ************** process ");
					final DataService A2ARegistrantsService = new DataService() {

						public String getName() {
							return "A2ARegistrantList";
						}

						public List<NativeWebAction> getUnauthenticatedWebActions() {
							List<NativeWebAction> webActions = new ArrayList<NativeWebAction>();
									webActions.add(new A2ARegistrantsListWebAction());
									return webActions;
						}

						public List<NativeWebAction> getAuthenticatedWebActions() {
							return null;
						}

					};

					// Only this task is conditional; if the interval has not passed, run() starts
					// no registrants task in this call.
					final DataUpdaterTask a2aRegistrantsTask = new DataUpdaterTask(A2ARegistrantsService, true, true);
					a2aRegistrantsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			
			

		} else {
			Log.e("DataUpdater", "************** Already running");
		}

	}

	/**
	 * Stays true after stop() only until stop() clears it; nothing else resets it.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Example: an action never run since startup, or cleared at the start of its service's new
	 * pass, reads as STATE_PENDING rather than null.
	 */
	public int getWebActionState(String action) {
		Integer result = webActionState.get(action);
		return result != null ? result : NativeWebAction.STATE_PENDING;
	}

	public void setWebActionState(String action, Integer state) {
		webActionState.put(action, state);
	}

	/**
	 * Sets forceUpdate on every registered task; one waiting in its sleep loop starts a pass
	 * within about 500 ms. For a task in mid-pass, the flag carries into its successor in
	 * onPostExecute, so that successor starts at once. Finished non-repeating tasks are no longer
	 * registered and are unaffected.
	 */
	public void runOnce() {
		Log.d("DataUpdater", "runOnce");
		Log.e("DataUpdater", "************** " + isRunning());
		synchronized (activeWebServices) {
			for (DataUpdaterTask dataUpdaterTask : activeWebServices) {
				dataUpdaterTask.runOnce();
				Log.d("DataUpdater", "runOnce " + dataUpdaterTask.service.toString());
			}
		}
		callWebActionsThatShouldRunOnForceUpdate();
	}

	/**
	 * A pass already under way still completes; tasks in their wait loop exit, return false, and
	 * onPostExecute sees running false and queues nothing.
	 */
	public void stop() {
		running = false;
		Log.d("DataUpdater", "processing...stop");
	}

	public void setDelegate(final CSABaseActivity activity) {
		delegate = activity;
	}

	/**
	 * Either list may be null, which executes nothing for that half of the pass.
	 */
	private interface DataService {
		String getName();

		List<NativeWebAction> getUnauthenticatedWebActions();

		List<NativeWebAction> getAuthenticatedWebActions();
	}

	/**
	 * Each instance performs at most one pass: it polls until due, runs the pass, returns, and
	 * onPostExecute creates the next instance if needed.
	 */
	private class DataUpdaterTask extends AsyncTask<Void, String, Boolean> {

		/**
		 * 10 × 60 × 1000 = 600000 ms, ten minutes between scheduled passes.
		 */
		private static final long UPDATE_INTERVAL = 10 * 60 * 1000;
		private final DataService service;
		private final boolean repeats;
		private volatile boolean forceUpdate;
		/**
		 * Left at 0 when forceUpdate is set; otherwise set to now, so a queued task built at time
		 * T first runs after T + 600000 ms.
		 */
		private long lastUpdate;
		/**
		 * Names of actions run in this pass; handed to serviceActions at the end so the next pass
		 * of the same service can clear their states.
		 */
		private final Set<String> startedActions = new HashSet<String>();

		public DataUpdaterTask(final DataService service, final boolean startImmediately, final boolean repeats) {
			super();
			this.service = service;
			this.repeats = repeats;
			if (startImmediately) {
				forceUpdate = true;
			} else {
				lastUpdate = System.currentTimeMillis();
			}
			// Registered before execution starts so runOnce() can force a task that is still
			// waiting for a pool thread.
			synchronized (activeWebServices) {
				activeWebServices.add(this);
			}
		}

		public void runOnce() {
			Log.d(service.getName(), "runOnce");
			forceUpdate = true;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			final ManagedObjectContext context = ManagedObjectContext.getInstance();
			try {
				while (running) {
					// A forced pass clears the flag before running, so a runOnce() arriving during
					// the pass leaves it true for onPostExecute to pass on.
					if (forceUpdate || (System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL)) {
						boolean successful = true;

						if (forceUpdate) {
							Log.d(service.getName(), "executing forced update");
							forceUpdate = false;
						} else {
							Log.d(service.getName(), "executing scheduled update");
						}

						// Clears the states this service left from its previous pass, so its
						// actions not yet run read as STATE_PENDING.
						Set<String> previousActions = serviceActions.remove(service);
						if (previousActions != null) {
							for (String key : previousActions) {
								webActionState.remove(key);
							}
						}
						context.openBackend();
						// With &= every action still runs after one fails; the pass result is true
						// only if all of them succeeded.
						successful &= callUnauthenticatedWebActions();
						if (AttendeeApp.isUserAuthenticated()) {
							successful &= callAuthenticatedWebActions();
						}

						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						final long currentTime = AttendeeCalendar.getCurrentDate().getTime();
						// Beacons are fetched only if BeaconWebAction has run before, both show
						// dates are set, Bluetooth is present and on, and now is after the start
						// date and no later than the end date.
						boolean showCurrently = (BeaconWebAction.hasExecuted() && AttendeeApp.getShowStartDate() != -1 && AttendeeApp.getShowEndDate() != -1 && mBluetoothAdapter != null
								&& mBluetoothAdapter.isEnabled() && currentTime > AttendeeApp.getShowStartDate() && currentTime <= AttendeeApp.getShowEndDate());
						if (showCurrently) {
							BeaconWebAction.getInstance().execute();
						}
						context.closeBackend();
						// The key is the service object itself; queued successors reuse the same
						// instance, so the next pass finds these names.
						serviceActions.put(service, startedActions);
						lastUpdate = System.currentTimeMillis();
						// Returns after a single pass; repeating is done by onPostExecute creating
						// a new task.
						return successful;
					} else {
						try {
							// Polls every 500 ms so both stop() and runOnce() take effect within
							// about half a second.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Log.d(service.getName(), "InterruptedException");
							// An interrupt only re-checks running; it does not stop the task.
							continue;
						}
					}
				}
			} finally {
				// Runs on every exit, including an exception from a web action, so a dead task
				// never stays registered.
				synchronized (activeWebServices) {
					activeWebServices.remove(this);
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(final String... progress) {
			// The single progress value is the action name published by executeWebAction.
			final String key = progress[0];
			sendNotification(key);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Only a successful non-repeating task, or any task after stop(), stops here; every
			// other outcome queues a new task for the same service. Passing forceUpdate makes the new task start at once if
			// runOnce() came in during this pass; otherwise it waits UPDATE_INTERVAL.
			if (result && !repeats) {
				Log.d(service.getName(), "finished");
			} else if (!running) {
				Log.d(service.getName(), "stopped");
			} else {
				Log.d(service.getName(), "queued");
				// Reuses the same service instance, which keeps the serviceActions key stable
				// across passes.
				final DataUpdaterTask dut = new DataUpdaterTask(service, forceUpdate, repeats);
				dut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			super.onPostExecute(result);
		}

		private void sendNotification(final String key) {
			if (delegate != null) {
				delegate.dataUpdateDidFinish(key);
			}
		}

		private boolean callAuthenticatedWebActions() {
			Log.d(service.getName(), "calling authenticated web actions...");
			boolean successful = true;

			// Fetched fresh on every pass; null means the service has no authenticated actions.
			List<NativeWebAction> webActions = service.getAuthenticatedWebActions();
			if (webActions != null) {
				for (NativeWebAction webAction : webActions) {
					successful &= executeWebAction(webAction);
				}
			}

			return successful;
		}

		private boolean callUnauthenticatedWebActions() {
			Log.d(service.getName(), "calling unauthenticated web actions...");
			boolean successful = true;

			// Called before the authenticated list, so these actions always run first in a pass.
			List<NativeWebAction> webActions = service.getUnauthenticatedWebActions();
			
			if (webActions != null) {
				for (NativeWebAction webAction : webActions) {
					successful &= executeWebAction(webAction);
					Log.d(service.getName(), "***Exhibitor List:"+webAction.getFullURL());
				}
			}
			return successful;
		}

		/**
		 * Runs the action synchronously on this worker thread. Its state moves from UPDATING to
		 * COMPLETE or FAILED, and the running-web-services count goes up before the call and down
		 * in both branches. Only an exception skips the decrement and the final state.
		 */
		private boolean executeWebAction(NativeWebAction webAction) {
			final String action = webAction.getAction();
			Log.d(service.getName(), action + " started...");
			NativeWebAction.incrementRunningWebservicescount();
			startedActions.add(action);
			webActionState.put(action, NativeWebAction.STATE_UPDATING);
			webAction.executeInSameThread();
			boolean success = webAction.success();
			if (success) {
				NativeWebAction.decrementRunningWebservicescount();
				Log.d(service.getName(), action + " completed");
				webActionState.put(action, NativeWebAction.STATE_COMPLETE);
			} else {
				NativeWebAction.decrementRunningWebservicescount();
				Log.d(service.getName(), action + " failed");
				webActionState.put(action, NativeWebAction.STATE_FAILED);
			}
			// Publishes once per action, after its final state is stored, so the delegate sees
			// COMPLETE or FAILED when it queries.
			publishProgress(action);
			return success;
		}
	}

	/**
	 * Runs the web actions and managers that should refresh on a forced update.
	 */
	public void callWebActionsThatShouldRunOnForceUpdate() {
			// Feed--GUest
			new FeedListWebAction().execute();
			// Maps
			URL url = SettingsManager.getInstance().getMapsURL();
			// Reads the etag from the "Settings" preferences under MAP_ETAG, with "" when none is
			// stored.
			SharedPreferences appSettings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
			String mapEtag = appSettings.getString("MAP_ETAG", "");
			if (url != null && url.getHost() != null && !url.getHost().equals("")) {
				MapsWebAction mapsWebAction = new MapsWebAction();
				mapsWebAction.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { mapEtag });
			}
			// Each manager is re-initialized only if it has already run once; otherwise it is left
			// alone here.
			if (DashboardItemsManager.hasExecuted()) {
				DashboardItemsManager.getInstance().initialize();
			}
			if (SponsorsManager.hasExecuted()) {
				SponsorsManager.getInstance().initialize();
			}
			if (StaticMapsManager.hasExecuted()) {
				StaticMapsManager.getInstance().initialize();
			}
			if (SplashSponsorsManager.hasExecuted()) {
				SplashSponsorsManager.getInstance().initialize();
			}
			UpdateCheckWebAction updateCheckWebAction = new UpdateCheckWebAction();
			updateCheckWebAction.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[] { "" });
			// beacons, only while the show is running
			long currentTime = AttendeeCalendar.getCurrentDate().getTime();
			// Only hasExecuted and the date window are checked here. A show end date of -1 keeps
			// beacons off, since currentTime <= -1 is false for any current time.
			boolean showCurrently = (BeaconWebAction.hasExecuted() && currentTime > AttendeeApp.getShowStartDate() && currentTime <= AttendeeApp.getShowEndDate());
			if (showCurrently) {
				BeaconWebAction.getInstance().execute();
			}
	}
}
