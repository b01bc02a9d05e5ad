// Stand-in for the PB SDK (see PBInstance): the ad service's answers to getDisplayAd.
package org.cocos2dx;

import android.view.View;

public interface PBDisplayAdListener {
	void getDisplayAdResponse(View adView);

	void getDisplayAdResponseFailed(String errorMsg);

	void getDisplayAdUpdate();

	void getDisplayAdHide();
}
