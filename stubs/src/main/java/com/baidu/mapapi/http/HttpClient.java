// Stand-in for the Baidu map SDK's HttpClient: reply callback and error kinds for its requests, plus the auth token and phone-info query parts.
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.mapapi.SDKInitializer;

public class HttpClient {

    public enum HttpStateError {
        NO_ERROR, NETWORK_ERROR, INNER_ERROR, REQUEST_ERROR, SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {

        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }

    /** The stand-in has no key check: the token is empty once SDKInitializer.initialize has run, null before. */
    public static String getAuthToken() {
        return SDKInitializer.getContext() == null ? null : "";
    }

    /** Query part describing the device, appended to every request. */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT + "&mb=" + Build.MODEL;
    }
}
