/*
 * Gathers device identifiers, sends signed app lifecycle reports over HTTP, and passes analytics
 * events to FlurryAgent and session, feedback and payment calls to PBInstance. Initialize must run
 * before AppOP, because the signature and the report URL read mDeviceID, mMac, mOS and
 * mDeviceType, which Initialize fills in. Results reach the UI only as Messages posted to
 * AndroidSystem.mDialogHandler, keyed by an int "Type": 4 carries an update URL and 5 carries
 * feedback text. Most network work is skipped unless Billing.IsWifiAvaiable returns true.
 */
package MelviRa.Launcher;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.PBAppInfo;
import org.cocos2dx.PBCallBack;
import org.cocos2dx.PBCallBackResult;
import org.cocos2dx.PBInstance;
import org.cocos2dx.PBPaymentInfo;
import org.json.JSONObject;

public class Statistic {
	public static String mIMSI;
	private static String mDeviceType;
	private static String mOS;
	private static String mDeviceID;
	private static String mMobileID;
	private static String mMac;
	/**
	 * An AppOP reply is parsed only if it starts with exactly this text, so a reply with other
	 * spacing or key order is ignored.
	 */
	private static String mPrefixSuccess = "{\"status\":\"ok\",\"data\":";

	// Rolling string hash over the characters from last to first; 1 for empty input.
	@SuppressWarnings("unused")
	private static long MakeExchangeSign(String szInput) {
		if ((szInput == null) || (szInput.length() == 0)) {
			return 1;
		}

		long x = 0;

		for (int i = szInput.length() - 1; i >= 0; --i) {
			long ch = szInput.charAt(i);
			x = ((x << 6) & 268435455) + ch + (ch << 14);
			long c = x & 266338304;
			if (c != 0) {
				x ^= c >> 21;
			}
		}

		return x;
	}

	/**
	 * Builds "key:value" strings, orders them by key, joins them with "|" and hashes the result.
	 * The values must match the URL parameters in AppOP one for one, or the two sides will compute
	 * different signatures.
	 */
	private static String MakeOPSign(String szTime, String szOP) {
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("path", "path:" + Constant.mPathID);
		map1.put("appid", "appid:" + Constant.mAppID);
		map1.put("uid", "uid:" + mDeviceID);
		map1.put("version", "version:" + Constant.mVersion);
		map1.put("versioncode", "versioncode:" + Constant.mVersionCode);
		map1.put("os", "os:" + mOS);
		map1.put("mac", "mac:" + mMac);
		map1.put("device", "device:" + mDeviceType);
		map1.put("time", "time:" + szTime);
		map1.put("ver", "ver:" + Constant.mVer);
		map1.put("op", "op:" + szOP);

		// HashMap iteration order is unspecified, so the sort fixes the order: appid, device, mac,
		// op, os, path, time, uid, ver, version, versioncode.
		Object[] objKeys1 = map1.keySet().toArray();
		Arrays.sort(objKeys1);

		String szMD5Input1 = "";
		for (int i = 0; i < objKeys1.length; i++) {
			szMD5Input1 += map1.get(objKeys1[i]);
			// The separator goes only between entries, so entries a, b and c give "a|b|c".
			if (i < objKeys1.length - 1)
				szMD5Input1 += "|";
		}
		return MD5.GetMD5(szMD5Input1, 8);
	}

	/**
	 * Hashes in two stages: first the order code alone, then that digest joined to the result with
	 * "_".
	 */
	private static String MakeTradeSign(String orderCode, String orderResult) {
		String o1 = MD5.GetMD5(orderCode, 0);
		String out = MD5.GetMD5(o1 + "_" + orderResult, 8);
		return out;
	}

	public static void EndSession(Activity a) {
		FlurryAgent.onEndSession(a);
		PBInstance.AppSessionEnd();
	}

	/**
	 * The && short-circuits, so if GetUID fails, InitMac and GetDeviceType are skipped and their
	 * fields stay null. PBInstance is still initialized either way.
	 */
	public static boolean Initialize() {
		boolean bRet = true;
		bRet = bRet && GetUID();
		bRet = bRet && InitMac();
		bRet = bRet && GetDeviceType();
		// Logging is on only between here and the next StartSession, which turns it off.
		PBInstance.setIsLogEnabled(true);
		PBInstance.setTestUrlEnabled(false);
		PBInstance.initialized(new PBAppInfo(AndroidSystem.msAndroidSystem,
				Constant.mAppID, Constant.mPathID));
		return bRet;
	}
	
	public  static enum AppOpType {
		eInstall, eSession, eUpdate, eCheckUpdate
	}

	/**
	 * A positive timeout uses the timed Get, and zero or less uses the default one. Only
	 * eCheckUpdate looks at the reply; the other types log their event whatever the server
	 * returns.
	 */
	public static void AppOP(AppOpType nType,int timeout) {
		if (!Billing.IsWifiAvaiable()) {
			return;
		}

		// Indexed by ordinal, so this array must follow the enum's declaration order and have an
		// entry for every constant.
		String[] szOPs = { "install", "session", "update", "checkupdate" };
		Date date1 = new Date();
		// The '%' is not a pattern letter, so it is output as-is, giving for example
		// "2020-01-02%03:04:05". This same string goes into both the signature and the URL.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
		String szDate1 = sdf.format(date1);
		String szOp = szOPs[nType.ordinal()];

		String szSign1 = MakeOPSign(szDate1, szOp);
		String szURL1 = Constant.mURL_AppOP + "path=" + Constant.mPathID
				+ "&uid=" + mDeviceID + "&version=" + Constant.mVersion
				+ "&appid=" + Constant.mAppID + "&versioncode="
				+ Constant.mVersionCode + "&os=" + mOS + "&mac=" + mMac
				+ "&device=" + mDeviceType + "&time=" + szDate1 + "&op="
				+ szOp + "&ver=" + Constant.mVer + "&sign=" + szSign1;
		
		String szRet = "";
		if (timeout > 0) {
			szRet = NetMethod.Get(szURL1, timeout);
		}
		else {
			szRet = NetMethod.Get(szURL1);
		}		
		
		switch (nType) {
		case eInstall: {
			Map<String, String> map = new HashMap<String, String>();
			map.put(Constant.mPathID, Constant.mPathName);
			FlurryAgent.logEvent("Channel info", map, true);
			FlurryAgent.logEvent("Install", true);
		}
			break;
		case eSession:
			FlurryAgent.logEvent("Session", true);
			break;
		case eUpdate:
			FlurryAgent.logEvent("Update", true);
			break;
		case eCheckUpdate: {
			// The "data" value is read as a string and parsed again as JSON. Any parse error or
			// missing "url" is swallowed, and CheckUpdate is still logged.
			if (szRet != null && szRet.startsWith(mPrefixSuccess)) {
				try {
					String url = null;
					JSONObject reply = new JSONObject(szRet);
					String szData = reply.getString("data");
					JSONObject data = new JSONObject(szData);
					url = data.getString("url");
					if (url != null && url.length() > 0) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("Type", 4);
						bundle.putString("URL", url);
						msg.setData(bundle);
						AndroidSystem.mDialogHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
				}
			}
			FlurryAgent.logEvent("CheckUpdate", true);
		}
			break;
		}
	}

	/**
	 * Returns true as soon as the request is handed off, not when it succeeds. The callback later
	 * posts a Type 5 message whose text depends on whether the result code is 0.
	 */
	public static boolean Feedback(String szContent, String szContact) {
		if (!Billing.IsWifiAvaiable()) {
			return false;
		}
		PBInstance.userFeedback(szContent, szContact, new PBCallBack() {

			@Override
			public void onResult(PBCallBackResult result) {
				if (result.getResultCode() == 0) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("Type", 5);
					bundle.putString("Msg", "Have a Nice Gaming");
					message.setData(bundle);
					AndroidSystem.mDialogHandler.sendMessage(message);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("Type", 5);
					bundle.putString("Msg",
							"Sorry, Please Retry or Contact QQ:123456789.");
					message.setData(bundle);
					AndroidSystem.mDialogHandler.sendMessage(message);
				}
			}

		});
		return true;
	}

	/**
	 * itemID indexes Billing.mPayTypeDesc, while the trade code, money and coins come from the
	 * current Billing.mBargainItem, so both must describe the same purchase. Returns true even
	 * when the Wi-Fi check skips the call.
	 */
	public static boolean PrePurchase(int itemID) {

		if (Billing.IsWifiAvaiable()) {
			PBPaymentInfo paymentInfo = new PBPaymentInfo(
					Billing.mPayTypeDesc[itemID],
					Billing.mBargainItem.GetTradeCode(),
					Billing.mBargainItem.GetMoney(),
					Billing.mBargainItem.GetCoins());
			PBInstance.preparePay(paymentInfo);
		}

		return true;
	}

	/**
	 * Builds the same payment info as PrePurchase and confirms it with an empty extra string.
	 */
	public static void PostPurchase(int itemID) {
		if (Billing.IsWifiAvaiable()) {
			PBPaymentInfo paymentInfo = new PBPaymentInfo(
					Billing.mPayTypeDesc[itemID],
					Billing.mBargainItem.GetTradeCode(),
					Billing.mBargainItem.GetMoney(),
					Billing.mBargainItem.GetCoins());
			PBInstance.confirmPay(paymentInfo, "");
		}
	}

	public static void StartSession(Activity a) {
		FlurryAgent.onStartSession(a, Constant.mFlurryID);
		PBInstance.AppSessionStart();
		PBInstance.setIsLogEnabled(false);
	}

	/**
	 * Uses the telephony device ID, lowercased. If it is null, empty or one of the listed
	 * placeholders, it falls back to Build.SERIAL on SDK 9 and later. Any exception makes this
	 * return false.
	 */
	public static boolean GetUID() {
		boolean bRet = false;
		try {
			TelephonyManager tm = (TelephonyManager) AndroidSystem.mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String szImei = "";
			if (tm != null) {
				szImei = tm.getDeviceId();
			}
			boolean bFlag = false;
			if (szImei == null || szImei.length() == 0
					|| szImei.equals("000000000000000") || szImei.equals("0")) {
				bFlag = true;
			} else {
				szImei = szImei.toLowerCase();
			}
			// The serial is stored even when it matches a placeholder; the check only decides
			// whether it is lowercased.
			if (bFlag && Integer.parseInt(Build.VERSION.SDK) >= 9) {
				szImei = Build.SERIAL;
				if (szImei != null
						&& (szImei.length() != 0)
						&& (!szImei.equals("000000000000000"))
						&& (!szImei.equals("0"))
						&& (!szImei.equals(android.os.Build.UNKNOWN)))
					szImei = szImei.toLowerCase();
			}

			mDeviceID = szImei;
			mMobileID = tm.getLine1Number();
			mIMSI = tm.getSubscriberId();
			// The IMSI read here also sets Billing's default pay type, so billing setup depends on
			// this call.
			Billing.SetDefaultPayType(mIMSI);
			bRet = true;
		} catch (Exception ex) {
		}
		return bRet;
	}

	public static String GetMac() {
		return mMac;
	}

	public static boolean GetDeviceType() {
		mDeviceType = android.os.Build.DEVICE;
		mOS = android.os.Build.VERSION.RELEASE;
		return true;
	}

	/**
	 * Stores the MAC reported by the current Wi-Fi connection info, which GetMac and the AppOP URL
	 * and signature then use.
	 */
	public static boolean InitMac() {
		WifiManager wm = (WifiManager) AndroidSystem.mContext
				.getSystemService(Context.WIFI_SERVICE);
		mMac = wm.getConnectionInfo().getMacAddress();
		return true;
	}

	public static void OnEvent(String szKey) {
		FlurryAgent.logEvent(szKey, true);
	}

	/**
	 * The value is attached under an empty parameter name.
	 */
	public static void OnEvent(String szKey, String szValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("", szValue);
		FlurryAgent.logEvent(szKey, map, true);
	}

	/**
	 * Like the two-argument form, but the caller chooses the parameter name.
	 */
	public static void OnEvent(String szTitle, String szKey, String szValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(szKey, szValue);
		FlurryAgent.logEvent(szTitle, map, true);
	}
}
