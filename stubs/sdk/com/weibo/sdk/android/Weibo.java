// Stand-in for Sina Weibo's Android SDK, which no registry serves. Weibo's sign-in is a service that
// can't be had here: authorize answers at once with a session made for the app's key.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	public static final long SESSION_SECONDS = 24 * 3600;

	final String mAppKey;

	Weibo(String appKey) {
		mAppKey = appKey;
	}

	/**
	 * Makes a new Weibo on each call and ignores redirectUrl, unlike the SDK, which keeps one
	 * instance.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey);
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle lValues = new Bundle();
		lValues.putString("access_token", mAppKey + "." + Long.toHexString(System.nanoTime()));
		lValues.putString("expires_in", String.valueOf(SESSION_SECONDS));
		listener.onComplete(lValues);
	}
}
