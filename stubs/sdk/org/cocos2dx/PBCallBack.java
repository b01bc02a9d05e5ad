// Stand-in for the PB SDK (see PBInstance): the answer to userFeedback.
package org.cocos2dx;

public interface PBCallBack {
	void onResult(PBCallBackResult result);
}
