/*
 * Stand-in for the Facebook SDK's GraphRequest: the "me" and "me/friends" requests, answered
 * later on the main looper from the Graph data the run gives through setGraphData.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the "me" and "me/friends" requests from the JSON given to setGraphData instead of the
 * Graph API. No network call is made, and a path that is absent gives an error response with code
 * -1.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final String ME = "me";
    private static final String MY_FRIENDS = "me/friends";

    private static JSONObject graph;

    private final String path;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(String path, GraphJSONObjectCallback objectCallback,
            GraphJSONArrayCallback arrayCallback) {
        this.path = path;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    /**
     * Run entry: the Graph keyed by path ("me", "me/friends", "oauth/access_token"). A path's
     * value is its answer, or {"error": {"message": "...", "code": N}}. null clears it.
     */
    public static void setGraphData(JSONObject graphData) {
        graph = graphData;
    }

    /**
     * The access token is ignored here, unlike the real request, which sends it to authorize the
     * call.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(ME, callback, null);
    }

    /**
     * Here too the token is not used; only the "data" array under the path's value is read.
     */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            GraphJSONArrayCallback callback) {
        return new GraphRequest(MY_FRIENDS, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        Log.i(FacebookSdk.TAG, ("graph " + path + " " + describe(parameters)).trim());
        new Handler(Looper.getMainLooper()).post(this::complete);
    }

    private void complete() {
        GraphResponse response = answer(path);
        if (objectCallback != null) {
            if (response.getError() == null && !(response.getData() instanceof JSONObject)) {
                response = noData(path);
            }
            objectCallback.onCompleted((JSONObject) response.getData(), response);
        } else if (arrayCallback != null) {
            JSONArray list = response.getData() instanceof JSONObject
                    ? ((JSONObject) response.getData()).optJSONArray("data") : null;
            if (response.getError() == null && list == null) {
                response = noData(path);
            }
            if (response.getError() != null) {
                arrayCallback.onCompleted(null, response);
                return;
            }
            arrayCallback.onCompleted(limit(list), response);
        }
    }

    /** The run's answer for path: its value, or an error when it holds one or is absent. */
    static GraphResponse answer(String path) {
        // Only the JSON set through setGraphData is read, where the real SDK would ask the server.
        Object value = graph == null ? null : graph.opt(path);
        if (value == null || value == JSONObject.NULL) {
            return noData(path);
        }
        if (value instanceof JSONObject && ((JSONObject) value).optJSONObject("error") != null) {
            JSONObject details = ((JSONObject) value).optJSONObject("error");
            String message = details.optString("message", details.toString());
            return new GraphResponse(path, null,
                    new FacebookRequestError(details.optInt("code", -1), message));
        }
        return new GraphResponse(path, value, null);
    }

    private static GraphResponse noData(String path) {
        return new GraphResponse(path, null, new FacebookRequestError(-1, "no data for " + path));
    }

    /** The first "limit" entries of list, when an int "limit" parameter is set. */
    private JSONArray limit(JSONArray list) {
        if (!parameters.containsKey("limit")) {
            return list;
        }
        // The stub applies "limit" itself by cutting the list, which the real Graph API does on
        // the server.
        int limit = parameters.getInt("limit", -1);
        if (limit < 0 || list.length() <= limit) {
            return list;
        }
        JSONArray cut = new JSONArray();
        for (int i = 0; i < limit; i++) {
            cut.put(list.opt(i));
        }
        return cut;
    }

    /** The parameters as "key=value" words, keys sorted. */
    @SuppressWarnings("deprecation")
    private static String describe(Bundle bundle) {
        List<String> keys = new ArrayList<>(bundle.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.toString();
    }
}
