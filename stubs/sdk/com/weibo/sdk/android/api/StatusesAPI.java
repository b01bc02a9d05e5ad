// Stand-in for Sina Weibo's SDK (see com.weibo.sdk.android.Weibo): posts to the timeline. Posts are
// kept and printed ("weibo <- ...") here, in the order made, instead of going to Weibo.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StatusesAPI {
	/** Every post made, as the JSON that onComplete was given. */
	public static final List<String> sPosts = new CopyOnWriteArrayList<>();

	final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	// Posts the text with the image file; onIOException when the file doesn't exist.
	public void upload(String content, String file, String lon, String lat, RequestListener listener) {
		if (!new File(file).exists()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		Post(content, file, lon, lat, listener);
	}

	public void update(String content, String lon, String lat, RequestListener listener) {
		Post(content, null, lon, lat, listener);
	}

	/**
	 * Answers on the caller's thread and never checks mAccessToken, unlike the SDK, which sends
	 * the token from a worker thread.
	 */
	void Post(String content, String file, String lon, String lat, RequestListener listener) {
		String lPost = "{\"id\":" + (sPosts.size() + 1) + ",\"text\":" + JSONObject.quote(content)
				+ ",\"pic\":" + JSONObject.quote(file) + ",\"geo\":\"" + lat + "," + lon + "\"}";
		sPosts.add(lPost);
		System.out.println("weibo <- " + lPost);
		listener.onComplete(lPost);
	}
}
