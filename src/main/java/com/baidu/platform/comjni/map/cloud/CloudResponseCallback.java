/*
 * Takes the HTTP reply for one cloud search and passes it to the CloudSearcher that sent it, on
 * the main thread. The search type is copied when the callback is built, so a later search cannot
 * change which listener callback this reply reaches.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class CloudResponseCallback extends HttpClient.ProtoResultCallback {
	final CloudSearcher owner;
	final int searchType;

	CloudResponseCallback(CloudSearcher argOwner) {
		this.owner = argOwner;
		this.searchType = argOwner.searchType;
	}

	@Override
	public void onSuccess(final String msg) {
		owner.lastResponse = msg;
		if (owner.isMainThread()) {
			owner.handleResponse(msg, searchType);
		} else {
			owner.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					owner.handleResponse(msg, searchType);
				}
			});
		}
	}

	@Override
	public void onFailed(HttpClient.HttpStateError error) {
		// A network error maps to -3 and every other failure to 1; dispatchResult hands that code
		// to the listener with an empty result.
		final int code = error == HttpClient.HttpStateError.NETWORK_ERROR ? -3 : 1;
		if (owner.isMainThread()) {
			owner.dispatchResult(code, searchType);
		} else {
			owner.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					owner.dispatchResult(code, searchType);
				}
			});
		}
	}
}
