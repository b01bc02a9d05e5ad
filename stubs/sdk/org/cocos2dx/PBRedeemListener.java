// Stand-in for the PB SDK (see PBInstance): the answer to redeemWithCode.
package org.cocos2dx;

public interface PBRedeemListener {
	void RedeemFailed(int errorCode, String errorMsg);

	void RedeemSuccess(int reward);
}
