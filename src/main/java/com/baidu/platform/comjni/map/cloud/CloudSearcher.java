/*
 * Builds signed query strings for three kinds of cloud search, sends them with an async HTTP
 * client, and reports each reply or failure to one CloudListener. Each public search sets
 * searchType and appendToken, then buildUrl assembles the parameters and sendRequest hands them to
 * a new CloudResponseCallback. A reply returns through that callback to handleResponse and a
 * failure to dispatchResult, both on the main thread. The lock is held both while the listener is
 * swapped and while it is called, so a listener change waits for a callback already running.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends cloud search requests and reports each reply to the listener. searchType is set by the
 * public search method just before the request, and its callback keeps that value, so
 * handleResponse and dispatchResult choose the listener callback of the request that was answered.
 */
public class CloudSearcher implements ICloudCenter
{
    /**
     * Set through setCloudListener; every result and error for all three search kinds goes to this
     * one listener.
     */
    private CloudListener listener;
	/**
	 * Raw text of the latest successful reply, written by the callback before the reply is parsed.
	 */
	String lastResponse;
    /**
     * 10001 for searchPlaces, 10002 for searchDetail, 10003 for reverseGeocode; read by each new
     * callback in its constructor.
     */
    int searchType;

    protected final Lock lock = new ReentrantLock();
    /**
     * Set by each search: false for place and detail searches, true for reverse geocoding.
     */
    private boolean appendToken = true;
    /**
     * Not changed anywhere in this class, so buildUrl always appends a sign.
     */
    private boolean appendSign = true;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    

	/**
	 * Bound to the main looper, so replies from the HTTP client's threads reach the listener on
	 * the main thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Parses a reply and passes it to the callback for its request's searchType. Invalid JSON is
     * dropped and no callback is made. A JSONException inside parseFromJSON still delivers the
     * partly filled result with its status.
     */
    final void handleResponse(String res, int searchType) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(res);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        
        // A searchType other than 10001, 10002 or 10003 makes no callback.
        switch (searchType)
        {
        case 10001:
            CloudSearchResult result = new CloudSearchResult();
            try {
                result.parseFromJSON(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lock.lock();
            try
            {
                listener.onGetSearchResult(result, result.status);
            } finally {
                lock.unlock();
            }
            break;
        case 10002:
            DetailSearchResult rst1 = new DetailSearchResult();
            try {
                rst1.parseFromJSON(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lock.lock();
            try
            {
                listener.onGetDetailSearchResult(rst1, rst1.status);
            } finally {
                lock.unlock();
            }
            break;
        case 10003:
            CloudRgcResult rst2 = new CloudRgcResult();
            try {
                rst2.parseFromJSON(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            lock.lock();
            try
            {
                listener.onGetCloudRgcResult(rst2, rst2.status);
            } finally {
                lock.unlock();
            }
            break;
        }
    }

    /**
     * 返回查询结果失败的消息.
     * @param errorCode void
     */
    void dispatchResult(int errorCode, int searchType)
    {
        // The result object is empty, so only the code tells the listener what failed: -3 for a
        // network error, 1 for another HTTP failure, -4 for a missing auth token.
        switch (searchType)
        {
        case 10001:
            CloudSearchResult result = new CloudSearchResult();
            lock.lock();
            try {
                listener.onGetSearchResult(result, errorCode);
            } finally {
                lock.unlock();
            }
            break;
        case 10002:
            DetailSearchResult rst1 = new DetailSearchResult();
            lock.lock();
            try {
                listener.onGetDetailSearchResult(rst1, errorCode);
            } finally {
                lock.unlock();
            }
            break;
        case 10003:
            CloudRgcResult rst2 = new CloudRgcResult();
            lock.lock();
            try {
                listener.onGetCloudRgcResult(rst2, errorCode);
            } finally {
                lock.unlock();
            }
            break;
        }
    }

    /**
     * Lets the callback run handleResponse or dispatchResult directly when it is already on the
     * main thread, instead of posting to mainHandler.
     */
    final boolean isMainThread()
    {
        return Looper.myLooper()==Looper.getMainLooper();
    }

    /**
     * A null url means buildUrl refused the request; false is returned and no request is sent.
     */
    private boolean sendRequest(String url) {
        if (url == null)
        {
            return false;
        }

        this.httpClient.get(url,new CloudResponseCallback(this));

        return true;
    }

    /**
     * Appends, in this order, the token if appendToken is set, the phone info from HttpClient, and
     * a sign. Returns null for null or empty input and for a missing token.
     */
    private String buildUrl(String httpParams)
    {
        if (httpParams == null || httpParams.equals(""))
        {
            return null;
        }

        String token = HttpClient.getAuthToken();

        if (token == null)
        {
            // A missing token is reported at once with -4 on the calling thread, before the search
            // method returns false.
            dispatchResult(-4, this.searchType);
            return null;
        }

        if (this.appendToken)
        {
            //token字段特殊处理
            httpParams = httpParams + "&" + "token" + "="
                    + AppMD5.encodeUrlParamsValue(token);
        }

        // 合并路径参数和公共参数
        httpParams+=HttpClient.getPhoneInfo();

        if (this.appendSign)
        {
            // URL encode
            Uri uri = Uri.parse(httpParams);
            Uri.Builder builder = uri.buildUpon();
            Uri encodeUri = builder.build();

            String encodeParam = encodeUri.getEncodedQuery();
            // The sign is computed after the token and phone info are appended, so its input
            // includes them.
            String httpParamsSHA1 = AppMD5.getSignMD5String(encodeParam);

            httpParams += ("&" + "sign" + "="
                    + httpParamsSHA1);
        }
        return httpParams;
    }

    @Override
    public void setCloudListener(CloudListener cloudListener) {
        this.lock.lock();
        this.listener = cloudListener;
        this.lock.unlock();
    }

    @Override
    public boolean searchPlaces(String httpParams) {
        this.searchType = 10001;
        this.appendToken = false;

        // True only means the request was handed to the HTTP client; the result arrives later
        // through the listener.
        return this.sendRequest(this.buildUrl(httpParams));
    }

    @Override
    public boolean searchDetail(String uids) {
        this.searchType = 10002;
        this.appendToken = false;

        return this.sendRequest(this.buildUrl(uids));
    }

    @Override
    public boolean reverseGeocode(String httpParams) {
        this.searchType = 10003;
        // Reverse geocoding is the only search that adds the token parameter.
        this.appendToken = true;

        return this.sendRequest(this.buildUrl(httpParams));
    }
}
