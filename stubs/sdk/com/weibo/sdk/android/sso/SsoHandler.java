// Stand-in for Sina Weibo's SDK (see com.weibo.sdk.android.Weibo): single sign-on through Weibo's
// app. The launcher only declares a field of this type.
package com.weibo.sdk.android.sso;

public class SsoHandler {
}
