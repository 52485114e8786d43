// Stand-in for the Baidu map SDK's BaseCloudSearchResult: the status and message every cloud reply carries.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCloudSearchResult {

    public int status;
    public String message;

    /** Reads "status" (required) and "message" from the reply. */
    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message", null);
    }
}
