/*
 * Sends GET requests to the push server asynchronously, building each URL from
 * GCM_Config.BASE_URL.
 */
package me.melsaro.push;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Calls to the push server's files, relative to GCM_Config.BASE_URL.
 */
public class Api_web {

	/**
	 * One static client serves every call.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String file, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// file is appended to BASE_URL as it stands.
		client.get(GCM_Config.BASE_URL + file, params, responseHandler);
	}
}
