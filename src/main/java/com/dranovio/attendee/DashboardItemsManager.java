/*
 * Builds the dashboard menu model. A Dashboard is parsed with Gson from a bundled raw JSON
 * resource, then replaced by one fetched with Ion from a per-event URL, falling back to the
 * bundled copy when the fetch yields nothing. Each load runs processJSON, which keeps only the
 * items allowed by the current feature flags, user state and stored data, turns additional items
 * into menu items, sorts each section by display order and then notifies the registered
 * DashboardCallback. One shared instance and several static fields hold the result, plus the feed,
 * chat and message items that other screens read.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dranovio.attendee.models.AdditionalItem;
import com.dranovio.attendee.models.Dashboard;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Section;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DashboardItemsManager {
	/**
	 * Parsed dashboard; processJSON replaces its sections with the filtered and sorted lists.
	 */
	public Dashboard dashboardObj;
	/**
	 * Static, so whichever callback was set last, through any path, is the one notified after each
	 * processing pass.
	 */
	public static DashboardCallback mDashboardCallback;
	private static DashboardItemsManager instance = null;
	/**
	 * Created by each constructor; the static loadDashboardItems relies on it, so an instance must
	 * exist before that method runs.
	 */
	public static Gson gson;
	/**
	 * These three are set during processJSON and never cleared between passes, so a value from an
	 * earlier pass stays if the item later disappears.
	 */
	public static Item defaultSelectedDashboardItem = null;
	public static Item messageSelectedDashboardItem = null;
	public static Item chatSelectedDashboardItem = null;
	/**
	 * Set back to false when initialize starts, and true only once the remote response, or its
	 * fallback, has been processed.
	 */
	public static boolean hasExecuted = false;
	/**
	 * URL of the "registernow" additional item, or empty after a pass that finds none.
	 */
	public static String registerNowUrl;

	public String getRegisterNowItem() {
		return registerNowUrl;
	}

	public void setRegisterNowItem(String registerNowItem) {
		this.registerNowUrl = registerNowItem;
	}

	public interface DashboardCallback {
		void updateDashbordMenu();
	}

	public static DashboardItemsManager getInstance() {
		if (instance == null)
			instance = new DashboardItemsManager();

		return instance;
	}

	/**
	 * The first call passes the callback through the constructor; later calls only swap the static
	 * callback, so the newest caller is the one notified.
	 */
	public static DashboardItemsManager getInstance(DashboardCallback callback) {
		if (instance == null)
			instance = new DashboardItemsManager(callback);
		else
			mDashboardCallback = callback;

		return instance;
	}

	public static void setDashboardCallback(DashboardCallback callback) {
		mDashboardCallback = callback;
	}

	public DashboardItemsManager(DashboardCallback callback) {
		gson = new GsonBuilder().create();
		mDashboardCallback = callback;
	}

	public DashboardItemsManager() {
		gson = new GsonBuilder().create();
	}

	/**
	 * Joins lines without separators, which does not change the meaning of the JSON; returns null
	 * on a read error or when Gson cannot parse the text.
	 */
	private static Dashboard loadDashboardItems(int rawResourceID) {
		StringBuffer returnValue = new StringBuffer();
		InputStream rawResource = AttendeeApp.getContext().getResources().openRawResource(rawResourceID);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(rawResource));

		String line = null;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				returnValue.append(line);
			}
		} catch (IOException e) {
			// The finally block still closes the reader before this null is returned.
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
			}
		}

		Dashboard dashboardObj = null;
		try {
			// Any parse failure is swallowed and leaves the result null.
			dashboardObj = gson.fromJson(returnValue.toString(), Dashboard.class);
		} catch (Exception e) {
		}

		return dashboardObj;
	}

	/**
	 * Resets hasExecuted, shows the bundled dashboard at once if nothing is loaded yet, then
	 * starts the fetch; the lock covers only this setup, not the callback that runs later.
	 */
	public synchronized void initialize() {
		Log.e("DashboardItems","initialize************ " );
		hasExecuted = false;
		if (dashboardObj == null) {
			// Only on the first call, so the menu has content before the network answers.
			dashboardObj = loadDashboardItems(R.raw.dashboard);

			processJSON(true);
		}

		Log.e("DashboardItems","initialize************ " + GetDashboardJSONPath());

		// noCache makes every initialize or reload download the file again.
		Ion.with(AttendeeApp.getContext()).load(GetDashboardJSONPath()).noCache().as(new TypeToken<Dashboard>() {
		}).setCallback(new FutureCallback<Dashboard>() {
			@Override
			public void onCompleted(Exception e, Dashboard dashboard) {
				// When no dashboard arrives, the bundled resource is parsed again rather than
				// keeping the previous copy.
				dashboardObj = null;
				dashboardObj = dashboard;
				if (dashboardObj == null)
					dashboardObj = loadDashboardItems(R.raw.dashboard);
				processJSON(false);
			}
		});
	}

	public synchronized void reload() {
		initialize();
	}

	// Filters the dashboard items of each section according to the enabled
	// features and settings, then sorts them by display order
	private void processJSON(boolean fromLocal) {
		// May be null; the myschedule and myexhibitors checks test for that before using it.
		Show show = ManagedObjectContext.getInstance().findShowByEventID(SettingsManager.getInstance().getValidEventIds());
		ArrayList<Section> sectionArray = (ArrayList<Section>) dashboardObj.getSections();
		// Holds the same Section objects in the same order, so index i below matches sectionArray.
		ArrayList<Section> arrayList = new ArrayList<Section>();
		UserProfile usr = UserProfile.getMyUserProfile();
		boolean boolInsertRegisterNowItem = false;
		boolean SectionEntry;
		for (int i = 0; i < sectionArray.size(); i++) {
			Section section = sectionArray.get(i);
			arrayList.add(section);
			ArrayList<Item> itemArray = (ArrayList<Item>) section.getItems();
			ArrayList<Item> newItemArray = new ArrayList<Item>();
			for (Item mItem : itemArray) {


				// Items without a display name, and the "whwc" item, are dropped before any other
				// check.
				if (TextUtils.isEmpty(mItem.getDisplayName())){
					continue;
				}if (mItem.getIdentifier().equals("whwc")){
					continue;
				}




				// Reset for each item; an identifier not listed in the switch leaves it false, so
				// that item is dropped.
				SectionEntry = false;
				switch (mItem.getIdentifier()) {
					case "speakers":
					case "aboutshow":
					case "aboutapp":
					case "socialmedia":
					case "sessions":
						SectionEntry = true;
						break;
					case "myschedule":
						SectionEntry = (show != null && show.getIsMyScheduleEnabled() && AttendeeApp.isUserAuthenticated()) ? true : false;
						break;
					case "myexhibitors":
						SectionEntry = (show != null && show.getIsMyExhibitorEnabled()) ? true : false;
						break;
					case "maps":
						URL mapsUrl = SettingsManager.getInstance().getMapsURL();
						// Shown when the maps URL has a non-empty host or any static map exists;
						// for example, a null URL with two static maps still shows the item.
						SectionEntry = (mapsUrl != null && mapsUrl.getHost() != null && !mapsUrl.getHost().equals("")) || StaticMapsManager.getInstance().getStaticMapNames().size() != 0 ? true : false;
						break;
					// Enabled and renamed only when exhibitor mode is on and the name matches
					// exactly; the camera check after it can only turn the item off, so a device
					// without a camera never shows it.
					case "scan_exhibitor":
						//Change menu name depending on the value of settings
						if (AttendeeApp.isExhibitorEnabled() && mItem.getDisplayName().equals("Scan Exhibitor")) {
							mItem.setDisplayName("CompuLead Smart");
							SectionEntry = true;
						}
						// Check if camera exists, otherwise disable the camera option
						if (!(AttendeeApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
								&& AttendeeApp.isMyExhibitorEnabled())) {
							SectionEntry = false;
						}
						break;
					case "feed":
						defaultSelectedDashboardItem = mItem;
						SectionEntry = true;
						break;
					case "newproduct":
						SectionEntry = AttendeeApp.isNPSEnabled();
						break;
					case "gamification":
						SectionEntry = AttendeeApp.isGamificationEnabled();
						break;
					case "chat":
						// Needs either chat flag; a disabled profile then hides it, while a
						// missing profile leaves it shown.
						SectionEntry = (AttendeeApp.isAttendeeChatEnabled() || AttendeeApp.isChatEnabled()) ? true : false;
						// Enable only if profile is enabled
						if (SectionEntry == true) {
							if (usr != null) {
								if (usr.isProfileDisabled())
									SectionEntry = false;
								else
									SectionEntry = true;
							}
						}
						if (SectionEntry) {
							chatSelectedDashboardItem = mItem;
						}
						break;
					case "messages":
						messageSelectedDashboardItem = mItem;
						SectionEntry = true;
						break;
					case "appcommunity":
						// Same profile rule as chat, and it then also needs at least one row in
						// the user configurations table; a null cursor keeps the flag unchanged
						// and a query exception hides the item.
						if (usr != null) {
							if (usr.isProfileDisabled())
								SectionEntry = false;
							else
								SectionEntry = (AttendeeApp.isCommunityModuleEnabled());
						} else
							SectionEntry = (AttendeeApp.isCommunityModuleEnabled());
						if (SectionEntry) {// show only if user configuration elements exist
							try {
								Cursor cur = AttendeeApp.getContext().getContentResolver().query(AppContract.UserConfigs.CONTENT_URI, null, null, null, null);
								if (cur != null) {
									if (cur.getCount() > 0)
										SectionEntry = true;
									else
										SectionEntry = false;
									cur.close();
								}
							} catch (Exception e) {
								SectionEntry = false;
							}
						}
						break;
					case "myBriefcase":
						SectionEntry = AttendeeApp.isUserAuthenticated();
						break;
				}

				if (SectionEntry)
					newItemArray.add(mItem);
			}

			if (section.getAdditionalItems() != null) {
				for (AdditionalItem mAddItem : section.getAdditionalItems()) {
					if (TextUtils.isEmpty(mAddItem.getDisplayName()))
						continue;
					// Additional items start out visible; only the identifier checks below can
					// hide them.
					SectionEntry = true;
					String identifier = mAddItem.getIdentifier();
					if (TextUtils.isEmpty(identifier)) {
						// For example, "Event Guide" with no identifier becomes "eventguide".
						identifier = mAddItem.getDisplayName().replaceAll(" ", "").toLowerCase();
						mAddItem.setIdentifier(identifier);
					}
					// Items with a URL register a one-entry download list under their identifier;
					// the others are initialized under the identifier alone.
					if (!TextUtils.isEmpty(mAddItem.getUrl())){
						ArrayList<DashboardAdditionalItem> listToProcess = new ArrayList<>();
						DashboardAdditionalItem mAdditionalItem = new DashboardAdditionalItem(mAddItem.getUrl(), mAddItem.getDisplayName(), identifier);
						listToProcess.add(mAdditionalItem);
						DashboardAdditionalItemDownloadManager.getInstance().setDashboardItemsList(identifier, listToProcess);
					} else {
						DashboardAdditionalItemDownloadManager.getInstance().initialize(identifier);
					}

					if (mAddItem.getIdentifier().equals("registernow")) {
						setRegisterNowItem(mAddItem.getUrl());
						// The URL is recorded in every case, but the item is shown only to users
						// who are not authenticated.
						SectionEntry = (AttendeeApp.isUserAuthenticated() == false) ? true : false;
						boolInsertRegisterNowItem = true;
					}

					if (mAddItem.getIdentifier().equals("gamification")) {
						SectionEntry = AttendeeApp.isGamificationEnabled();
					}

					if (mAddItem.getIdentifier().equals("attendee_dashboard")) {
						SectionEntry = AttendeeApp.isUserAuthenticated();
					}

					if (SectionEntry) {
						Item addItem = new Item(mAddItem);
						newItemArray.add(addItem);
					}
				}
			}

			// Ascending display order; Collections.sort is stable, so ties keep insertion order
			// and filtered items come before additional items with the same order.
			Collections.sort(newItemArray, new Comparator<Item>() {
				public int compare(Item obj1, Item obj2) {
					// Ascending order
					if (obj1.getDisplayOrder() > obj2.getDisplayOrder())
						return 1;
					else if (obj1.getDisplayOrder() < obj2.getDisplayOrder())
						return -1;
					else
						return 0;
				}
			});

			arrayList.get(i).setItems(newItemArray);
		}
		// Clears the URL when no section had a register-now item, so an older value does not
		// linger.
		if (boolInsertRegisterNowItem == false)
			setRegisterNowItem("");
		dashboardObj.setSections(arrayList);
		// Only the remote pass marks completion; the bundled pass leaves the flag false.
		if (fromLocal == false)
			this.hasExecuted = true;

		// Runs on both the local and the remote pass, so the first initialize notifies the
		// callback twice.
		if (mDashboardCallback != null)
			mDashboardCallback.updateDashbordMenu();
	}

	/**
	 * Only broadcasts the dashboard-updated intent; no items are reordered here.
	 */
	public void reorderItemsAsPerConfiguration() {
		AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.DASHBOARD_UPDATED"));
	}

	/**
	 * Uses only the first comma-separated event ID; for example, base B with IDs "12,34" gives B +
	 * "12/dashboard/dashboard.json".
	 */
	public static String GetDashboardJSONPath() {
		SettingsManager mgr = SettingsManager.getInstance();
		String[] array = mgr.getValidEventIds().split(",");
		StringBuilder path = new StringBuilder();

		String baseURL = mgr.getResourceFetchBaseURL();

		path.append(baseURL).append(array[0]).append("/dashboard/").append("dashboard.json");
		return path.toString();
	}

	/**
	 * Same first-ID rule plus a density folder; for example, identifier "maps" on an hdpi screen
	 * ends in "icons/android/hdpi/icon_dash_maps.png".
	 */
	public static String GetDashboardIconsPath(String mIdentifier) {
		SettingsManager mgr = SettingsManager.getInstance();
		String[] array = mgr.getValidEventIds().split(",");
		StringBuilder path = new StringBuilder();

		String baseURL = mgr.getResourceFetchBaseURL();

		path.append(baseURL).append(array[0]).append("/dashboard/").append("icons/").append("android/")
				.append(getScreenDensityPath()).append("icon_dash_").append(mIdentifier).append(".png");
		return path.toString();
	}

	/**
	 * Low and medium density share mdpi; xhigh and every denser or unlisted value fall back to
	 * xhdpi.
	 */
	public static String getScreenDensityPath() {
		String resourceFolderName = null;
		switch (AttendeeApp.getContext().getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
				resourceFolderName = "mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				resourceFolderName = "hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				resourceFolderName = "xhdpi/";
				break;
			default:
				resourceFolderName = "xhdpi/";
		}

		return resourceFolderName;
	}

	public static boolean hasExecuted() {
		return hasExecuted;
	}

	/**
	 * Lets callers set or clear the completion flag outside initialize.
	 */
	public static void setHasExecuted(boolean hasExecuted) {
		DashboardItemsManager.hasExecuted = hasExecuted;
	}
}
