/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written for this project: only
 * the members the app calls. The WeChat app is a host program, so the API made here only logs what it is
 * asked to send (android.util.Log, tag "WXAPI").
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				String url = req.message.mediaObject != null ? req.message.mediaObject.webpageUrl : null;
				Log.i(TAG, "sendReq scene=" + req.scene + " title=" + req.message.title + " url=" + url);
				// Always returns true; the SDK returns false when, for one, WeChat is not
				// installed.
				return true;
			}
		};
	}
}
