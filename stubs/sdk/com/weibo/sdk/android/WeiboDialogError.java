// Stand-in for Sina Weibo's SDK (see Weibo): an error of the sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
