// Stand-in for the PB SDK (see PBInstance): the app that reports.
package org.cocos2dx;

import android.content.Context;

public class PBAppInfo {
	public final Context mContext;
	public final String mAppID;
	public final String mChannel;

	public PBAppInfo(Context context, String appID, String channel) {
		mContext = context;
		mAppID = appID;
		mChannel = channel;
	}
}
