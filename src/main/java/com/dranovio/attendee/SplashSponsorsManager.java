package com.dranovio.attendee;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Sponsor pages shown by SecondarySplashActivity. Like SponsorsManager, the list comes from the
 * event's sponsors folder on the resource server ("splash.json", array "SplashSponsors"), with
 * the bundled raw splash resource used when the download fails.
 */
public class SplashSponsorsManager {
	private static SplashSponsorsManager instance = new SplashSponsorsManager();
	private static boolean hasExecuted;
	private static List<Sponsor> splashSponsorsList = new ArrayList<Sponsor>();
	private JsonObject sponsorJsonObj = null;

	private SplashSponsorsManager() {
	}

	public static SplashSponsorsManager getInstance() {
		return instance;
	}

	public void initialize() {
		hasExecuted = false;
		Context context = AttendeeApp.getContext();

		Ion.with(context).load(GetSplashSponsorJSONPath()).noCache().asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						sponsorJsonObj = result;
						// A failed download or parse gives null: the bundled copy is used.
						if (sponsorJsonObj == null) {
							sponsorJsonObj = SponsorsManager.loadSponsorsList(R.raw.splash);
						}
						processJSON();
					}
				});
	}

	/**
	 * Replaces the list with the entries of the loaded JSON; image URLs are built like
	 * SponsorsManager's, from the first event id.
	 */
	private void processJSON() {
		List<Sponsor> sponsors = new ArrayList<Sponsor>();
		JsonArray entries = sponsorJsonObj != null ? sponsorJsonObj.getAsJsonArray("SplashSponsors") : null;
		SettingsManager settingsManager = SettingsManager.getInstance();
		String eventCode = settingsManager.getValidEventIds().split(",")[0];
		String image_prefix = settingsManager.getResourceFetchBaseURL() + eventCode + "/sponsors/";

		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				JsonObject sponsorEntry = (JsonObject) entries.get(i);
				String target = getStringOrNull(sponsorEntry, "target");
				String image = getStringOrNull(sponsorEntry, "image");
				String adtype = getStringOrNull(sponsorEntry, "adtype");
				if (target != null && image != null) {
					sponsors.add(new Sponsor(target, adtype, null, image_prefix + image, (long) -1));
				}
			}
		}
		splashSponsorsList = sponsors;
		hasExecuted = true;
	}

	static String getStringOrNull(JsonObject obj, String name) {
		JsonElement element = obj.get(name);
		return element != null && !element.isJsonNull() ? element.getAsString() : null;
	}

	public static int getSponsorCount() {
		return splashSponsorsList.size();
	}

	public static List<Sponsor> getSplashSponsorListItem() {
		return splashSponsorsList;
	}

	private static String GetSplashSponsorJSONPath() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		String[] eventcode = settingsManager.getValidEventIds().split(",");
		return settingsManager.getResourceFetchBaseURL() + eventcode[0] + "/sponsors/splash.json";
	}

	public static boolean hasExecuted() {
		return hasExecuted;
	}
}
