/*
 * Downloads a JSON list of static maps for the first configured event id and falls back to the
 * bundled raw resource when the download yields nothing. The parsed entries live in one shared
 * instance. initialize starts the asynchronous fetch, and its callback calls processJSON, which
 * rebuilds staticMapsList and then sets the static hasExecuted flag, so callers can poll
 * hasExecuted to learn when the list is ready. The list accessors and the round-robin
 * getNextStaticMap all read that same list.
 */
package com.dranovio.attendee;

import android.net.Uri;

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

public class StaticMapsManager {
	
	/**
	 * Reset to false by initialize and set to true only at the end of processJSON, so it stays
	 * false if neither the download nor the raw resource gives any JSON.
	 */
	private static boolean hasExecuted;
	public List<StaticMap> staticMapsList = new ArrayList<StaticMap>();
	JsonObject staticMapsJson;
	private static StaticMapsManager instance = new StaticMapsManager();
	/**
	 * Static cursor for getNextStaticMap; it keeps its value across initialize calls and list
	 * replacements.
	 */
	private static int staticMapIndex = 0;
	
	public static StaticMapsManager getInstance() {
		return instance;
	}
	
	/**
	 * Method to load the static maps list contained in a raw JSON resource for offline
	 * purposes
	 * 
	 * @return A JsonObject containing the contents of the static maps resource
	 */
	private static JsonObject loadStaticMapsList(int resource) {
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

	private StaticMapsManager() {

	}

	public void initialize() {
		hasExecuted = false;
		SettingsManager settingsManager = SettingsManager.getInstance();
		// Only the first of the comma-separated event ids picks the path: "12,34" fetches base +
		// "12/maps/static_maps.json".
		String[] eventcode = settingsManager.getValidEventIds().split(",");
		String serverPath = settingsManager.getResourceFetchBaseURL() + eventcode[0]
				+ "/maps/static_maps.json";
		Ion.with(AttendeeApp.getContext()).load(serverPath).noCache().asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {

						staticMapsJson = result;

					if (staticMapsJson == null) {
						staticMapsJson = loadStaticMapsList(R.raw.static_maps);
					}

						if (staticMapsJson != null) {

							processJSON();
						}
					}
				});
	}

	protected void processJSON() {

		JsonArray maps = staticMapsJson.getAsJsonArray("StaticMaps");
		// A fresh list replaces the old one instead of clearing it, so a list obtained earlier
		// from getStaticMapsList keeps its old entries.
		staticMapsList = new ArrayList<StaticMap>();
		if (maps != null) {
			for (int i = 0; i < maps.size(); i++) {

				JsonObject staticmap = maps.get(i).getAsJsonObject();
				String target = staticmap.get("target").getAsString();
				// Targets are stored URL-decoded, so a %20 in the JSON becomes a space.
				target = Uri.decode(target);
				String name = staticmap.get("name").getAsString();
				if (target != null && name != null) {
					staticMapsList.add(new StaticMap(target, name));
				}
			}
		}
		hasExecuted = true;

	}

	public List<StaticMap> getStaticMapsList() {
		return staticMapsList;
	}
	
	/**
	 * Names and URLs come back in list order, so index i here and index i in getStaticMapURLs
	 * describe the same map.
	 */
	public List<String> getStaticMapNames(){
		List<String> mapNames = new ArrayList<String>();
		for( StaticMap map : staticMapsList){
			mapNames.add(map.getName());
		}
		return mapNames;
	}
	
	public List<String> getStaticMapURLs(){
		List<String> mapURLs = new ArrayList<String>();
		for( StaticMap map : staticMapsList){
			mapURLs.add(map.getTarget());
		}
		return mapURLs;
	}

	public void setStaticMapsList(List<StaticMap> staticMapsList) {
		this.staticMapsList = staticMapsList;
	}
	
	public StaticMap getNextStaticMap() {
		StaticMap staticMap = null;
		if (staticMapsList == null || staticMapsList.size() == 0) {
			staticMap = null;
		} else {
			// The index moves before the read: with three maps and the cursor at 0, calls return
			// entries 1, 2, then 0 after wrapping. A single map always yields entry 0.
			staticMapIndex++;

			if (staticMapIndex >= staticMapsList.size()) {
				staticMapIndex = 0;
			}

			staticMap = staticMapsList.get(staticMapIndex);
		}

		return staticMap;
	}
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}

	public static void setHasExecuted(boolean hasExecuted) {
		StaticMapsManager.hasExecuted = hasExecuted;
	}
}
