package com.dranovio.attendee;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the entry lists of the dashboard's additional items, keyed by item identifier. An item
 * with its own URL is a one-entry list; an item without one has its list fetched from the
 * event's dashboard folder as "{identifier}.json", a JSON array of {"displayName", "url"}. An
 * entry whose URL ends in ".json" names a further list: it is fetched too and kept under the
 * entry's label, which is the identifier the list screens open it with (once per label, so lists
 * that name each other do not download forever).
 */
public class DashboardAdditionalItemDownloadManager {
	private static final String TAG = "DashboardItems";
	private static DashboardAdditionalItemDownloadManager instance = new DashboardAdditionalItemDownloadManager();
	private final Map<String, List<DashboardAdditionalItem>> itemLists = new HashMap<String, List<DashboardAdditionalItem>>();

	public static DashboardAdditionalItemDownloadManager getInstance() {
		return instance;
	}

	private DashboardAdditionalItemDownloadManager() {
	}

	public void initialize(String identifier) {
		download(GetAdditionalItemJSONPath(identifier), identifier);
	}

	public synchronized void setDashboardItemsList(String identifier, List<DashboardAdditionalItem> items) {
		itemLists.put(identifier, items);
		for (DashboardAdditionalItem item : items) {
			if (item.getUrl() != null && item.getUrl().endsWith(".json") && !TextUtils.isEmpty(item.getDisplayName())
					&& !itemLists.containsKey(item.getDisplayName())) {
				download(item.getUrl(), item.getDisplayName());
			}
		}
	}

	private void download(String url, final String identifier) {
		Ion.with(AttendeeApp.getContext()).load(url).noCache().as(new TypeToken<ArrayList<DashboardAdditionalItem>>() {
		}).setCallback(new FutureCallback<ArrayList<DashboardAdditionalItem>>() {
			@Override
			public void onCompleted(Exception e, ArrayList<DashboardAdditionalItem> items) {
				// A failed download keeps whatever list was there before.
				if (items != null) {
					setDashboardItemsList(identifier, items);
				} else {
					Log.w(TAG, "no additional item list for " + identifier, e);
				}
			}
		});
	}

	/**
	 * The labels of the identifier's entries, in order; empty when no list is known.
	 */
	public synchronized List<String> getListItemLabels(String identifier) {
		List<String> labels = new ArrayList<String>();
		List<DashboardAdditionalItem> items = itemLists.get(identifier);
		if (items != null) {
			for (DashboardAdditionalItem item : items) {
				labels.add(item.getDisplayName());
			}
		}
		return labels;
	}

	/**
	 * The URLs of the identifier's entries, in the order of getListItemLabels.
	 */
	public synchronized List<String> getListItemURLs(String identifier) {
		List<String> urls = new ArrayList<String>();
		List<DashboardAdditionalItem> items = itemLists.get(identifier);
		if (items != null) {
			for (DashboardAdditionalItem item : items) {
				urls.add(item.getUrl());
			}
		}
		return urls;
	}

	private static String GetAdditionalItemJSONPath(String identifier) {
		SettingsManager mgr = SettingsManager.getInstance();
		String[] array = mgr.getValidEventIds().split(",");
		return mgr.getResourceFetchBaseURL() + array[0] + "/dashboard/" + identifier + ".json";
	}
}
