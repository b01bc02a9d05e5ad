// Stand-in for the PB SDK (org.cocos2dx.PB*), which no registry serves: statistics sessions and
// payments are recorded and printed here ("pb <- ..."), feedback is taken here, and the ad service
// answers with a plain banner. Redeem codes unlock paid content and are checked by a licence server
// that can't be had: every code is refused.
package org.cocos2dx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PBInstance {
	public static final int REDEEM_INVALID_CODE = 1;

	public static volatile PBAppInfo sAppInfo;
	public static volatile boolean sLogEnabled;
	public static volatile boolean sTestUrlEnabled;
	/** What the SDK was told, in order: sessions, payments, comments and feedback. */
	public static final List<String> sRecords = new CopyOnWriteArrayList<>();

	static void Record(String record) {
		sRecords.add(record);
		System.out.println("pb <- " + record);
	}

	public static void initialized(PBAppInfo appInfo) {
		sAppInfo = appInfo;
	}

	public static void setIsLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void setTestUrlEnabled(boolean enabled) {
		sTestUrlEnabled = enabled;
	}

	public static void AppSessionStart() {
		Record("AppSessionStart");
	}

	public static void AppSessionEnd() {
		Record("AppSessionEnd");
	}

	public static void preparePay(PBPaymentInfo payment) {
		Record("preparePay " + payment);
	}

	public static void confirmPay(PBPaymentInfo payment, String receipt) {
		Record("confirmPay " + payment);
	}

	public static void postDeveloperComment(String contact, String content, PBOnPostDeveloperReplyListener listener) {
		if (content == null || content.length() == 0) {
			listener.postDeveloperFailed("empty comment");
			return;
		}
		Record("comment " + contact + ": " + content);
		listener.postDeveloperSuccess();
	}

	public static void userFeedback(String content, String contact, PBCallBack callback) {
		if (content == null || content.length() == 0) {
			callback.onResult(new PBCallBackResult(1));
			return;
		}
		Record("feedback " + contact + ": " + content);
		callback.onResult(new PBCallBackResult(0));
	}

	public static void redeemWithCode(String code, PBRedeemListener listener) {
		listener.RedeemFailed(REDEEM_INVALID_CODE, "invalid code: " + code);
	}

	// Asks the ad service for a banner; it answers the listener with one.
	public static void getDisplayAd(Context context, PBDisplayAdListener listener) {
		TextView lBanner = new TextView(context);
		lBanner.setText("广告");
		lBanner.setTextColor(Color.WHITE);
		lBanner.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
		lBanner.setGravity(Gravity.CENTER);
		listener.getDisplayAdResponse(lBanner);
	}
}
