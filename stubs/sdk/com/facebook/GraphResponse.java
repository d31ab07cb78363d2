// Stand-in for the Facebook SDK's GraphResponse: the JSON object the stand-in server answered a
// Graph request with, or the error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /**
     * Null when the request failed or the body was not a JSON object.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (error != null ? error : jsonObject) + "}";
    }
}
