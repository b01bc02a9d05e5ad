// Stand-in for the PB SDK (see PBInstance): a result code, 0 for success.
package org.cocos2dx;

public class PBCallBackResult {
	final int mResultCode;

	public PBCallBackResult(int resultCode) {
		mResultCode = resultCode;
	}

	public int getResultCode() {
		return mResultCode;
	}
}
