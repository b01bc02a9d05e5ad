// Stand-in for Sina Weibo's SDK (see Weibo): an error that the service answers.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
