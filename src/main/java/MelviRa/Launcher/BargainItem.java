/*
 * Fills one order from the products string array and stamps it with a fresh trade code. The
 * getters only return what the last successful MakeItem stored.
 */
package MelviRa.Launcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// One order: the product, its trade code, money and coins.
public class BargainItem {
	String mProductName;
	String mTradeCode;
	int mMoney;
	int mCoins;

	// Builds the order from the product list (res/values/products.xml); false for a product that it lacks.
	public boolean MakeItem(String item, int payType) {
		for (String lProduct : AndroidSystem.mContext.getResources().getStringArray(R.array.products)) {
			// Each entry has the form name,money,coins. Money and coins must parse as ints, or
			// parseInt throws.
			String[] lFields = lProduct.split(",");
			// The match ignores case and the first match wins. mProductName keeps the caller's
			// spelling, not the entry's.
			if (lFields[0].equalsIgnoreCase(item)) {
				mProductName = item;
				mMoney = Integer.parseInt(lFields[1]);
				mCoins = Integer.parseInt(lFields[2]);
				// The trade code is mPathID, then payType, then 17 digits of local time down to
				// milliseconds. For example, path "000001" with payType 4 starts "0000014".
				mTradeCode = Constant.mPathID + payType + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
				return true;
			}
		}
		// On false, the fields keep the values of the previous order.
		return false;
	}

	public String GetProductName() {
		return mProductName;
	}

	public String GetTradeCode() {
		return mTradeCode;
	}

	public int GetMoney() {
		return mMoney;
	}

	public int GetCoins() {
		return mCoins;
	}
}
