package com.dranovio.webservices;

import com.dranovio.attendee.util.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the web service. The URL is the base URL resolved against the action name
 * (e.g. "loginV2.jsp"), with the parameters as its query string. Without post data the request is
 * a GET; with post data it is a POST whose body is the post data as JSON. A
 * reply with the expected code (setCode) is parsed as JSON and handed to setResultsData.
 */
public class WebAction {

	public static final int STATE_PENDING = 0;
	public static final int STATE_UPDATING = 1;
	public static final int STATE_COMPLETE = 2;
	public static final int STATE_FAILED = 3;

	private String action;
	private int code;
	private URI baseURL;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private Map<String, Object> postData = new LinkedHashMap<String, Object>();
	private volatile boolean success;
	private WebActionDelegate delegate;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * The HTTP status code that counts as a successful reply.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setBaseURL(URI baseURL) {
		this.baseURL = baseURL;
	}

	/**
	 * The query parameters; null values are left out of the URL.
	 */
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public Map<String, Object> getPostData() {
		return postData;
	}

	public void setPostData(Map<String, Object> postData) {
		this.postData = postData;
	}

	/**
	 * Receives the parsed reply (a JSONObject or JSONArray). Subclasses override it to store what
	 * the reply holds.
	 */
	public void setResultsData(Object resultsData) {
	}

	public void setDelegate(WebActionDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * True when the last run got the expected reply and setResultsData handled it.
	 */
	public boolean success() {
		return success;
	}

	void setSuccess(boolean success) {
		this.success = success;
	}

	public String getFullURL() {
		String url = baseURL.resolve(action).toString();
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			if (parameter.getValue() != null) {
				query.append(query.length() == 0 ? '?' : '&')
						.append(encode(parameter.getKey())).append('=')
						.append(encode(parameter.getValue().toString()));
			}
		}
		return url + query;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the request on a background thread; the delegate is told on the main thread.
	 */
	public void execute() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new JSONWebServiceDAO().performWebService(WebAction.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				notifyDelegate();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs the request on the calling thread, then tells the delegate on that thread.
	 */
	public void executeInSameThread() {
		new JSONWebServiceDAO().performWebService(this);
		notifyDelegate();
	}

	private void notifyDelegate() {
		if (delegate != null) {
			delegate.actionCompleted(this);
		}
	}
}
