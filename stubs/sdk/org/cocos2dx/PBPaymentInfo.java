// Stand-in for the PB SDK (see PBInstance): one payment.
package org.cocos2dx;

public class PBPaymentInfo {
	final String mPayType;
	final String mTradeCode;
	final int mMoney;
	final int mCoins;

	public PBPaymentInfo(String payType, String tradeCode, int money, int coins) {
		mPayType = payType;
		mTradeCode = tradeCode;
		mMoney = money;
		mCoins = coins;
	}

	@Override
	public String toString() {
		return mPayType + " " + mTradeCode + " " + mMoney + " " + mCoins;
	}
}
