package com.dranovio.attendee;

import android.content.Context;
import android.graphics.Bitmap;

import com.dranovio.attendee.util.UIUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SponsorsManager {
	private static SponsorsManager instance = new SponsorsManager();
	private static boolean hasExecuted;
	private static int sponsorIndex = 0;
	private static List<Sponsor> sponsorsList;
	private Context context;
	private JsonObject sponsorJsonObj = null;

	private SponsorsManager() {

		sponsorsList = getSponsorsList();
	}

	public static SponsorsManager getInstance() {
		return instance;
	}

	/**
	 * Method to load the sponsor list contained in a raw JSON resource for offline
	 * purposes
	 * 
	 * @return A JsonObject containing the contents of the sponsors resource
	 */
	static JsonObject loadSponsorsList(int resource) {
		StringBuffer jsonContentsBldr = new StringBuffer();
		InputStream jsonInput = AttendeeApp.getContext().getResources().openRawResource(resource);

		BufferedReader jsonReader = new BufferedReader(new InputStreamReader(jsonInput));
		String sCurrentLine;
		JsonObject jsonObject = null;

		try {
			while ((sCurrentLine = jsonReader.readLine()) != null) {

				jsonContentsBldr.append(sCurrentLine);
			}

		} catch (IOException e) {
			return jsonObject;
		} finally {
			try {
				jsonReader.close();
			} catch (IOException e) {
			}
		}

		// use the Gson JSON parser to parse the file contents into a Gson JsonObject
		JsonParser parser = new JsonParser();
		jsonObject = parser.parse(jsonContentsBldr.toString()).getAsJsonObject();

		return jsonObject;
	}

	public static List<Sponsor> getSponsorsList() {
		// Every call replaces the shared static list with a new empty one, so calling this
		// discards any sponsors already loaded.
		sponsorsList = new ArrayList<Sponsor>();
		return sponsorsList;
	}

	public void initialize() {
		hasExecuted = false;
		// Use the application context, which lives for the whole session.
		context = AttendeeApp.getContext();

		Ion.with(context).load(SponsorsManager.GetSponsorJSONPath()).noCache().asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						sponsorJsonObj = result;

						// Ion passes a null result when the download or parse fails, and the
						// bundled raw resource is then used instead.
						if (sponsorJsonObj == null) {
							sponsorJsonObj = loadSponsorsList(R.raw.splash);
						}

						processJSON();
					}
				});
	}

	protected void processJSON() {
		JsonArray sponsors = sponsorJsonObj.getAsJsonArray("Sponsors");
		SettingsManager settingsManager = SettingsManager.getInstance();
		String resourceFetchBaseURL = settingsManager.getResourceFetchBaseURL();
		String[] eventCodeSplit = settingsManager.getValidEventIds().split(",");
		String eventCode = eventCodeSplit[0];

		// Image URLs use only the first event id: ids "12,34" give the base URL plus
		// "12/sponsors/" plus the image name.
		String image_prefix = resourceFetchBaseURL + eventCode + "/sponsors/";

		if (sponsors != null) {
			sponsorsList.clear();

			for (int i = 0; i < sponsors.size(); i++) {

				JsonObject sponsorEntry = (JsonObject) sponsors.get(i);
				// Each entry must be a JSON object. A missing target or image skips the entry, and a
				// missing adtype counts as 0.
				String target = SplashSponsorsManager.getStringOrNull(sponsorEntry, "target");
				String image = SplashSponsorsManager.getStringOrNull(sponsorEntry, "image");
				String adtype = SplashSponsorsManager.getStringOrNull(sponsorEntry, "adtype");

				if (target != null && image != null) {

					Bitmap bitmapimage = UIUtil.loadSponsorImageFromAsset(context, image);
					// Entries are appended to the list, which is cleared above before this run,
					// so earlier entries are not kept.
					sponsorsList.add(new Sponsor(target, adtype, bitmapimage,
							image_prefix + image, (long) -1));

				}
			}
		}
		// Set only after every entry is processed. initialize() clears it first, so callers can
		// poll for completion.
		hasExecuted = true;
	}

	public int getSponsorCount() {
		if (sponsorsList == null || sponsorsList.size() == 0) {
			return 0;
		} else {
			return sponsorsList.size();
		}
	}

	public Sponsor getNextSponsor() {
		Sponsor sponsor = null;

		if (sponsorsList == null || sponsorsList.size() == 0) {
			sponsor = null;
		} else {
			sponsorIndex++;

			// sponsorIndex is advanced before the read, so with three sponsors successive calls
			// return entries 1, 2, 0, 1 and the first entry comes last. The >= also wraps an index
			// left past the end after the list shrank.
			if (sponsorIndex >= sponsorsList.size()) {
				sponsorIndex = 0;
			}

			sponsor = sponsorsList.get(sponsorIndex);
		}

		return sponsor;
	}

	public static String GetSponsorJSONPath() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		String[] eventcode = settingsManager.getValidEventIds().split(",");
		String serverpath = settingsManager.getResourceFetchBaseURL() + eventcode[0]
				+ "/sponsors/sponsors.json";
		return serverpath;
	}

	public static boolean hasExecuted() {
		return hasExecuted;
	}

	public static void setHasExecuted(boolean hasExecuted) {
		SponsorsManager.hasExecuted = hasExecuted;
	}
}
