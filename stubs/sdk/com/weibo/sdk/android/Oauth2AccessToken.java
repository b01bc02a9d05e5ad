// Stand-in for Sina Weibo's SDK (see Weibo): a session's token and when it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	final String mToken;
	final long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}
}
