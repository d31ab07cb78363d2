// Stand-in for the Facebook SDK's GraphRequest: sends a Graph API request to the stand-in server
// over HTTP. GET and DELETE go to <base>graph<path>?access_token=<token>&<parameters>; POST sends the
// same pairs form-encoded in the body. The answer (a JSON object) comes back in a GraphResponse on
// the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * GET /me: the signed-in user, as the server knows them by the access token.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK's executeAsync returns a GraphRequestAsyncTask, but this stub returns nothing. It
     * starts one new thread per call, and the caller keeps no handle to the request once it is
     * sent.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        try {
            StringBuilder query = new StringBuilder();
            if (accessToken != null && accessToken.getToken() != null) {
                query.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            }
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                }
            }
            // The SDK puts a Graph API version segment before the path. This stub appends the path
            // directly after "graph", so "/me" is requested as <base>graph/me.
            String url = FacebookSdk.getServerUrl() + "graph" + graphPath;
            boolean hasBody = httpMethod == HttpMethod.POST;
            HttpURLConnection connection = (HttpURLConnection) new URL(hasBody || query.length() == 0 ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (hasBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                body = bytes.toString("UTF-8");
            }
            connection.disconnect();
            Object value = body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
            JSONObject object = value instanceof JSONObject ? (JSONObject) value : null;
            if (status >= 400) {
                JSONObject error = object != null ? object.optJSONObject("error") : null;
                return new GraphResponse(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + status));
            }
            return new GraphResponse(object, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
