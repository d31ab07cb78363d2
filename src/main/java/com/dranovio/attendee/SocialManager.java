/*
 * Eager singleton that builds a name-sorted list of social-media links for the current show.
 * initialize needs SettingsManager initialized first. It picks a JSON file name from the show
 * codes or event ids, downloads the file with Ion without caching, and falls back to a bundled raw
 * JSON resource when the download yields nothing. The callback runs processJSON, which turns each
 * entry of the "SocialMedia" array into a SocialMedia with a bundled icon, if any, and a server
 * icon path. The list fills asynchronously and stays empty until that callback has run.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialManager {

	private static SocialManager instance = new SocialManager();
	private Context context;
	private JsonObject socialJsonObj = null;

	public List<SocialMedia> socialMediaList = new ArrayList<SocialMedia>();

	public static SocialManager getInstance() {
		return instance;
	}

	private SocialManager() {

	}

	/**
	 * Reads a raw resource line by line and parses the joined text as one JSON object. Returns
	 * null if reading fails; a parse error or a non-object root throws instead.
	 */
	private static JsonObject getSocialMediaList(int resourceId) {
		final StringBuffer buffer = new StringBuffer();

		JsonObject json = null;
		String line;
		InputStream inputStream = AttendeeApp.getContext().getResources().openRawResource(resourceId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			return json;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		JsonParser parser = new JsonParser();
		json = parser.parse(buffer.toString()).getAsJsonObject();
		return json;
	}

	public void initialize() {
		context = AttendeeApp.getContext();
		SettingsManager aSettings = SettingsManager.getInstance();

		String aValidEventCodes = aSettings.getValidShowCodes();
		String aValidEventIds = aSettings.getValidEventIds();
		String[] validEventCodesArray = null;

		if (aValidEventCodes != null)
            validEventCodesArray = aValidEventCodes.split(",");

        // The first event id also names the folder in the download path.
        String[] validShowIdsArray = aValidEventIds.split(",");

        String aSocialMediaFileName = "socialmedia.json";

        // Codes "A,B" give socialmedia_B.json from the second code; with at most one code and ids
        // "7,9" the name is socialmedia_7.json; otherwise socialmedia.json.
        if(validEventCodesArray!=null && validEventCodesArray.length>1){
            aSocialMediaFileName  = "socialmedia.json".replace(".json", "") + "_" + validEventCodesArray[1] + ".json";
        }else {
            if(validShowIdsArray.length>1)
                aSocialMediaFileName  = "socialmedia.json".replace(".json", "") + "_" + validShowIdsArray[0] + ".json";
            else
                //DEFAULT
                 aSocialMediaFileName = "socialmedia.json";

        }
		// With base "base/", ids "7,9" and no show codes this requests
		// base/7/socialmedia/socialmedia_7.json.
		Ion.with(context).load(aSettings.getResourceFetchBaseURL()+validShowIdsArray[0]  + "/socialmedia/" + aSocialMediaFileName)
				.noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A null result means the download or its parsing failed, which triggers
						// the bundled fallback.
						socialJsonObj = result;
                        // fall back to the bundled list when the download fails
                        if(socialJsonObj == null)
                            socialJsonObj = getSocialMediaList(R.raw.splash);
						processJSON();
					}
				});
	}

	protected void processJSON() {
		// A missing "SocialMedia" array leaves the previous list as it was.
		JsonArray socialMediaJsonArr = socialJsonObj.getAsJsonArray("SocialMedia");
		if (socialMediaJsonArr != null) {
			socialMediaList.clear();
			SettingsManager aSettings = SettingsManager.getInstance();
			// Icon server paths always use the first event id, whatever show code or event id an
			// entry carries.
			String aValidEventCodes = aSettings.getValidEventIds();
			String[] validEventCodesArray = aValidEventCodes.split(",");
			for (int i = 0; i < socialMediaJsonArr.size(); i++) {
				JsonObject eachSocial = socialMediaJsonArr.get(i).getAsJsonObject();
				String aSocialName = eachSocial.get("name").getAsString();
				String aURL = eachSocial.get("url").getAsString();
				String aShowCode = null;
				if (eachSocial.has("showcode")) {
					aShowCode = eachSocial.get("showcode").getAsString();
				}
				int aEventId = 0;
				if (eachSocial.has("eventid")) {
					aEventId = eachSocial.get("eventid").getAsInt();
				}
				SocialMedia aSocial;

				// Show code wins over event id: name "x" with showcode "A" uses icon_x_A.png, with
				// eventid 12 uses icon_x_12.png, and with neither uses icon_x.png. An eventid of 0
				// counts as absent.
				if (aShowCode != null) {
					String pLogoName = "icon_" + aSocialName + "_" + aShowCode + ".png";
					Bitmap bitmapImage = loadSocialImageFromAsset(pLogoName);
					aSocial = new SocialMedia(aSocialName, aURL, aShowCode, bitmapImage,
							aSettings.getResourceFetchBaseURL() + validEventCodesArray[0] + "/socialmedia/" + pLogoName);
				} else if (aEventId != 0) {
					String pLogoName = "icon_" + aSocialName + "_" + aEventId + ".png";
					Bitmap bitmapImage = loadSocialImageFromAsset(pLogoName);
					aSocial = new SocialMedia(aSocialName, aURL, aEventId, bitmapImage,
							aSettings.getResourceFetchBaseURL() + validEventCodesArray[0] + "/socialmedia/" + pLogoName);
				} else {
					String pLogoName = "icon_" + aSocialName + ".png";
					Bitmap bitmapImage = loadSocialImageFromAsset(pLogoName);
					aSocial = new SocialMedia(aSocialName, aURL, bitmapImage,
							aSettings.getResourceFetchBaseURL() + validEventCodesArray[0] + "/socialmedia/" + pLogoName);
				}
				socialMediaList.add(aSocial);
			}
			// String.compareTo is case-sensitive, so names starting in uppercase sort before
			// lowercase ones.
			Collections.sort(socialMediaList, new Comparator<SocialMedia>() {
				@Override
				public int compare(SocialMedia pData1, SocialMedia pData2) {
					return pData1.getName().compareTo(pData2.getName());
				}

			});

		}
	}

	/**
	 * Returns null when the asset is missing or cannot be decoded; once opened, the stream is
	 * closed either way.
	 */
	private Bitmap loadSocialImageFromAsset(String pImageName) {

		InputStream ims = null;
		try {
			ims = context.getAssets().open(pImageName);
		} catch (IOException ex) {
			Log.i("V3", "###Image couldnt be found");
			return null;
		}
		Bitmap bitmapImage;
		try {
			bitmapImage = BitmapFactory.decodeStream(ims);
		} finally {
			try {
				ims.close();
			} catch (IOException ex) {
			}
		}
		if (bitmapImage == null) {
			Log.i("V3", "###Image couldnt be decoded");
			bitmapImage = null;
		}
		return bitmapImage;
	}

	public int getSocialMediaCount() {
		// Returns 0 for a null or empty list, otherwise its size.
		if (socialMediaList != null && socialMediaList.size() != 0) {
			return socialMediaList.size();

		} else
			return 0;
	}

}
