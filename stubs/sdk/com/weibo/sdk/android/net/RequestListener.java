// Stand-in for Sina Weibo's SDK (see com.weibo.sdk.android.Weibo): the answer to a request.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
