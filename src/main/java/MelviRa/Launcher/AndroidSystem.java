/*
 * Hosts the game's native library as a NativeActivity and gives native code a set of static entry
 * points. To keep UI work on the main thread, methods such as PurchaseProduct, Feedback, Exchange,
 * ToastText and DisplayAd only pack a Bundle with a Type code and send it to one of the
 * main-looper handlers that onCreate creates, so calling them before onCreate fails on the null
 * handlers. Results go back to the game through the NativeCallback_ methods. Activation state
 * lives in static flags and is checked or uploaded with signed HTTP requests whose signature comes
 * from MakeCheckActivedSign.
 */
package MelviRa.Launcher;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.PBDisplayAdListener;
import org.cocos2dx.PBInstance;
import org.cocos2dx.PBRedeemListener;
import org.json.JSONObject;

/**
 * Implements PBDisplayAdListener so that getDisplayAdResponse can receive an ad view.
 */
public class AndroidSystem extends NativeActivity implements PBDisplayAdListener {
	// ------------------------------------------Internal Use-----------------------------------------
	static {
		// Both libraries load when the class is initialized, before onCreate, and the native
		// methods near the end resolve against them; zip is loaded before Launcher.
		System.loadLibrary("zip");
		System.loadLibrary("Launcher");
	}

	/**
	 * Set in onCreate and read by almost every static method. All statics here are process-wide
	 * and shared with the handler classes.
	 */
	static AndroidSystem msAndroidSystem = null;
	static String mDeviceID = null;
	static String msAppFolder = null;

	static Context mContext = null;
	static boolean mIsGameActivated = false;

	static AndroidSystem$DialogHandler mDialogHandler = null;
	static AndroidSystem$ToastHandler mToastHandler = null;
	static AndroidSystem$PBAdHandler mPBAdHandler = null;
	static AndroidSystem$BillingHandler mBillingHandler = null;
	static AndroidSystem$RedeemHandler mRedeemHandler = null;

	static LinearLayout mPBAdLinearLayout = null;

	static View mPBAdView = null;
	/**
	 * Pending action for updateResultsInUi: 1 re-shows the ad, 2 moves it, 3 hides it and 0 means
	 * none. It is reset to 0 after each run that finds both the ad view and the popup.
	 */
	static int mPBAdUpdate = 0;

	static PopupWindow mPBAdWindow = null;
	static int mPBAdWindowLocation = Gravity.LEFT | Gravity.BOTTOM;
	static int mPBAdWindowHOffset = 0;

	static boolean mHasPreferPayType = false;
	static int mPrefertPayType = 0;

	static boolean mCheckedUpdate = false;

	static boolean mbDisplayAd = false;

	static ApkMonitor mApkMonitor = null;

	public static int mFocusStatus = -1;

	/**
	 * Dialog guards shared with AndroidSystem$DialogHandler: a tracked popup is open, an
	 * activation is in progress, and the activation prompt or code dialog is showing.
	 */
	static boolean mIsPopingDialog = false;
	static boolean mIsActivatingGame = false;
	static boolean mIsShowingActivateDlg = false;

	static AsyncAppOp mAsyncAppOp = null;

	static SsoHandler mWeiboSsoHandler;
	static Oauth2AccessToken mWeiboAccessToken = null;
	static Weibo mWeibo = null;
	static AndroidSystem$AuthDialogListener mWeiboAuthDialogListener = null;
	static StatusesAPI mWeiboShareAPI = null;

	/**
	 * Set by ShareSnapshotImage and read later by SharePicToWeibo once authorization completes.
	 */
	static String mWeiboShareString = "";

	static String mSinaWeiboKey = "YOUR_WEIBO_APP_KEY";
	static String mSinaWeiboUrl = "http://sns.whalecloud.com/sina2/callback";

	static boolean mIsMusicEnabled = true;

	/**
	 * Makes a blocking network check of whether the server reports this device as activated. It
	 * returns false with no active network, on a non-ok status or on any exception. With an ok
	 * status it needs a non-empty ustatus whose sign, recomputed by MakeCheckActivedSign with
	 * ustatus added, matches the server's sign, ignoring case.
	 */
	private static boolean CheckActivedState() {
		ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isAvailable()) {
			return false;
		}

		// The query repeats the path, appid and uid fields that MakeCheckActivedSign signs, so the
		// two must change together.
		String url = Constant.mURL_CheckActived;
		url += "path=" + Constant.mPathID;
		url += "&appid=" + Constant.mAppID;
		url += "&uid=" + MD5.GetMD5(Statistic.GetMac(), 0);
		url += "&sign=" + MakeCheckActivedSign(null, null);

		String content = NetMethod.GetZlib(url);

		boolean bIsAcitved = false;

		try {
			JSONObject json;
			json = new JSONObject(content);
			boolean bIsOK = json.getString("status").compareToIgnoreCase("ok") == 0;
			if (bIsOK) {

				json = new JSONObject(json.getString("data"));

				String status = json.getString("ustatus");
				if (status.length() == 0) {
					bIsAcitved = false;
				} else {
					String sign = json.getString("sign");
					bIsAcitved = MakeCheckActivedSign("ustatus", status).compareToIgnoreCase(sign) == 0;
				}
			} else {
				// Every error code yields false here; only UploadActivedInfo treats -4 as
				// retryable.
				int error = json.getInt("data");
				if (error == -1 || error == -2) {
					bIsAcitved = false;
				} else if (error == -3) {
					bIsAcitved = false;
				} else if (error == -4) {
					bIsAcitved = false;
				}
			}
		} catch (Exception e) {
			bIsAcitved = false;
		}
		return bIsAcitved;
	}

	/**
	 * Shows a plain text-entry dialog on the main thread with the given title. Both buttons have
	 * null listeners, so they only dismiss it.
	 */
	public static void CreateTextInputDialog(String pTitle) {
		Bundle lData = new Bundle();
		lData.putString("Title", pTitle);

		Message lMessage = new Message();
		lMessage.setData(lData);

		Handler lHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				final EditText text = new EditText(AndroidSystem.msAndroidSystem);
				AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder(msAndroidSystem);
				lDialogBuilder.setTitle(msg.getData().getString("Title"));
				lDialogBuilder.setView(text);

				lDialogBuilder.setNegativeButton("取消", null);
				lDialogBuilder.setPositiveButton("完成", null);
				lDialogBuilder.setCancelable(true);
				lDialogBuilder.show();

				super.handleMessage(msg);
			}
		};

		lHandler.sendMessage(lMessage);
	}

	public static void DeviceVibrate() {
		Vibrator lVibrator = (Vibrator)msAndroidSystem.getSystemService(VIBRATOR_SERVICE);
		if (lVibrator != null) {
			lVibrator.vibrate(200);
		}
	}

	/**
	 * Does nothing on the CM, CT and CU channels. Otherwise it records whether ads are wanted and
	 * the horizontal offset, then picks an action for updateResultsInUi. A new or forced ad
	 * recomputes the gravity and sends type 6 to mPBAdHandler, an existing ad is moved (2), and
	 * disabling hides it (3). For example, "Bottom-Right" lowercases to a string containing bottom
	 * and right, giving BOTTOM|RIGHT. "center" is tested before "right", so "top center right"
	 * gives TOP|CENTER.
	 */
	public static void DisplayAd(boolean pEnableAd, boolean pForceUpdate, String pLocation, int pOffsetWidth) {
		if( Billing.isCMChannel() )
		{
			return;
		}
		
		if( Constant.mPathID.compareToIgnoreCase(Billing.CT_CHANNEL_NUM) == 0
			|| Constant.mPathID.compareToIgnoreCase(Billing.CU_CHANNEL_NUM) == 0 )
		{
			return;
		}

		if (!mCheckedUpdate) {
			mCheckedUpdate = true;
		}

		mbDisplayAd = pEnableAd;

		if (pEnableAd) {
			{
				mPBAdWindowHOffset = pOffsetWidth;
			}

			if (pForceUpdate || mPBAdView == null) {
				int lGravitySetting = 0;
				String lLocation = pLocation.toLowerCase();
				if (lLocation.contains("bottom"))
					lGravitySetting |= Gravity.BOTTOM;
				else
					lGravitySetting |= Gravity.TOP;

				if (lLocation.contains("center"))
					lGravitySetting |= Gravity.CENTER;
				else if (lLocation.contains("right"))
					lGravitySetting |= Gravity.RIGHT;
				else
					lGravitySetting |= Gravity.LEFT;

				mPBAdWindowLocation = lGravitySetting;

				mPBAdUpdate = 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("Type", 6);
				msg.setData(data);
				mPBAdHandler.sendMessage(msg);
			} else {
				mPBAdUpdate = 2;
				mPBAdHandler.post(mUpdateAdResults);
			}
		} else {
			mPBAdUpdate = 3;
			mPBAdHandler.post(mUpdateAdResults);
		}
	}

	public void getDisplayAdHide() {

	}

	/**
	 * Asks the dialog handler for the redeem-code dialog, type 7.
	 */
	public static void Exchange() {
		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 7);
		lMessage.setData(lBundle);
		mDialogHandler.sendMessage(lMessage);
	}

	/**
	 * Redeems a code through PBInstance.redeemWithCode, first clearing mIsPopingDialog so the
	 * dialogs can open again. Without a network, or when redemption fails during an activation, it
	 * reopens the activation flow by purchasing RushingAliceCN.Activate. A successful redemption
	 * is handled by OnRedeemSuccess.
	 */
	public static void Exchange(String exchangeCode) {
		mIsPopingDialog = false;
		if (!Billing.IsNetworkAvailable()) {
			ToastText("对不起，请开启您的网络后再重试兑换功能！", 0);
			if (mIsActivatingGame) {
				PurchaseProduct("RushingAliceCN.Activate");
			}
			return;
		}
		
		PBInstance.redeemWithCode(exchangeCode, new PBRedeemListener() {

			@Override
			public void RedeemFailed(int errorCode, String errorMsg) {
				// Every error code takes the same path and ends the activation attempt.
				switch (errorCode) {
				default:
					if (mIsActivatingGame) {
						ToastText("对不起，激活失败，请重试。", 1);
						PurchaseProduct("RushingAliceCN.Activate");
					} else {
						ToastText("对不起，兑换失败，请重试。", 1);
					}
					System.out.print("------------Redeem Failed" + "\n");
					mIsActivatingGame = false;
					break;
				}
			}

			@Override
			public void RedeemSuccess(int reward) {
				OnRedeemSuccess(reward);
			}
		});
	}

	/**
	 * Forwards the reward to mRedeemHandler and shows a toast. Reward 100 marks the game activated
	 * and then calls UploadActivedInfo on this thread again and again until it returns something
	 * other than NEED_RETRY; other rewards only show a toast. The method always clears
	 * mIsActivatingGame and returns true.
	 */
	public static boolean OnRedeemSuccess(int reward) {
		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("RedeemCode", reward);
		lMessage.setData(lBundle);
		mRedeemHandler.sendMessage(lMessage);
		switch (reward) {
		case 100:
			ToastText("恭喜您，激活成功！", 1);
			mIsGameActivated = true;
			while (UploadActivedInfo() == AndroidSystem$UploadActiveInfoState.NEED_RETRY);
			break;
		default:
			ToastText("恭喜您，兑换成功！", 1);
			break;
		}
		System.out.print("------------Redeem Successfully" + "\n");
		mIsActivatingGame = false;

		return true;
	}

	/**
	 * Posts to the main looper, so a caller on any thread, or inside a dialog callback, returns
	 * before the process is killed.
	 */
	public static void ExitApp() {
		class ExitHandler extends Handler {
			ExitHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				msAndroidSystem.InnerExitApp();
				super.handleMessage(msg);
			}
		}

		new ExitHandler(Looper.getMainLooper()).sendMessage(new Message());
	}

	/**
	 * Ends the PBInstance session before killing its own process.
	 */
	final void InnerExitApp() {
		PBInstance.AppSessionEnd();
		// 完全退出

		Process.killProcess(Process.myPid());

	}

	public static void Feedback() {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("Type", 5);
		msg.setData(data);
		mDialogHandler.sendMessage(msg);
	}

	/**
	 * Logs the event and then has the dialog handler show the message as a type 8 error whose only
	 * button exits.
	 */
	public static void ForceExit(String type, String message) {
		Statistic.OnEvent("ForceExit", "InvalidSignature", type);

		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 8);
		lBundle.putString("Error", message);
		lMessage.setData(lBundle);
		mDialogHandler.sendMessage(lMessage);
	}

	/**
	 * Called with a loaded ad view; it stores the view and schedules a re-show (1) on
	 * mPBAdHandler.
	 */
	public void getDisplayAdResponse(View adView) {
		mPBAdView = adView;
		mPBAdUpdate = 1;
		mPBAdHandler.post(mUpdateAdResults);
	}

	public void getDisplayAdResponseFailed(String errorMsg) {
	}

	public void getDisplayAdUpdate() {

	}

	public static String GetDeviceID() {
		TelephonyManager tm = (TelephonyManager)msAndroidSystem.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		if (deviceid == null) {
			deviceid = "UnknownDeviceID";
		}

		return deviceid;
	}

	/**
	 * Prefers the last GPS fix and then the network provider. It returns null when neither has a
	 * fix, a case SharePicToWeibo handles.
	 */
	public static Location GetDeviceLocation() {
		LocationManager lLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		Location lLocation = lLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lLocation == null) {
			lLocation = lLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return lLocation;
	}

	/**
	 * On the CM and CU channels this also queues the initial music setting to native code before
	 * returning the path id.
	 */
	public static String GetSPID() {
		if (Constant.mPathID.equalsIgnoreCase(Billing.CM_CHANNEL_NUM) || Constant.mPathID.equalsIgnoreCase(Billing.CU_CHANNEL_NUM)) {
			SetInitMusicStatus();
		}

		return Constant.mPathID;
	}

	/**
	 * Builds the request signature. The entries "name:value" for path, appid, uid and an optional
	 * extra pair are joined with "|" in sorted key order. Then "|" plus MD5 of pathID+appID is
	 * appended, and the whole string goes through MD5.GetMD5 with 8. Example with the extra pair
	 * ustatus and 1: the keys sort to appid, path, uid, ustatus, giving
	 * "appid:A|path:P|uid:U|ustatus:1|" followed by MD5(P+A).
	 */
	private static String MakeCheckActivedSign(String param, String value) {
		String lSign = "";
		Map<String, String> lParams = new HashMap<String, String>();

		lParams.put("path", "path:" + Constant.mPathID);
		lParams.put("appid", "appid:" + Constant.mAppID);
		lParams.put("uid", "uid:" + MD5.GetMD5(Statistic.GetMac(), 0));

		if (param != null && value != null) {
			lParams.put(param, param + ":" + value);
		}

		// Sorting the keys makes the order independent of HashMap iteration, so the same inputs
		// always give the same signature.
		Object[] keys = lParams.keySet().toArray();
		Arrays.sort(keys);

		for (int i = 0; i < keys.length; i++) {
			lSign += lParams.get(keys[i]);
			if (i < keys.length - 1) {
				lSign += "|";
			}
		}

		String key = Constant.mPathID + Constant.mAppID;
		lSign += "|" + MD5.GetMD5(key, 0);
		lSign = MD5.GetMD5(lSign, 8);

		return lSign;
	}

	public static void OpenURL(String pURL) {
		Intent lIntent = new Intent();
		lIntent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(pURL);
		lIntent.setData(content_url);
		msAndroidSystem.startActivity(lIntent);
	}

	/**
	 * Dispatches on the product name. A few names are handled here on the calling thread:
	 * uploading activation, forcing the activated or demo state, leaving to main, and rechecking
	 * activation over the network. Every other name is queued to the dialog handler as type 3,
	 * which bills it or shows the activation prompt. The method always returns true.
	 */
	static public boolean PurchaseProduct(String product) {
		if (product.compareToIgnoreCase("UploadActivedInfo") == 0) {
			while (UploadActivedInfo() == AndroidSystem$UploadActiveInfoState.NEED_RETRY);
		} else if (product.compareToIgnoreCase("Actived") == 0) {
			mIsGameActivated = true;
		}

		else if (product.compareToIgnoreCase("Demo") == 0) {
			mIsGameActivated = false;
		}

		else if (product.compareToIgnoreCase("RushingAliceCN.BackToMain") == 0) {
			SetPurchaseProductState("RushingAliceCN.BackToMain", false);
		} else if (product.compareToIgnoreCase("RushingAliceCN.CheckActive") == 0) {
			// The network check runs only when the game is not yet activated, and a positive
			// result is reported to native code as RushingAliceCN.Activate being owned.
			if (!mIsGameActivated && CheckActivedState()) {
				mIsGameActivated = true;
				NativeCallback_SetPurchaseProductState("RushingAliceCN.Activate", true);
			}
		}

		else {
			Message lMessage = new Message();
			Bundle lBundle = new Bundle();
			lBundle.putInt("Type", 3);
			lBundle.putString("ProductInfo", product);
			lMessage.setData(lBundle);
			mDialogHandler.sendMessage(lMessage);
		}

		return true;
	}

	/**
	 * Creates the folder under the app's data directory, or under external storage when that mkdir
	 * fails, and returns its path with a trailing slash. A missing appinfo.bin marks a first run:
	 * the file is written and the async task receives Install as well as Session and CheckUpdate.
	 * Every call also starts a PBInstance session.
	 */
	static public String SetAppFolder(String pFolder) {
		ApplicationInfo lAppInfo = msAndroidSystem.getApplication().getApplicationInfo();
		File lTempFolder = new File(lAppInfo.dataDir + pFolder);
		msAppFolder = lTempFolder.getAbsolutePath() + "/";
		if (!lTempFolder.exists()) {
			if (!lTempFolder.mkdir()) {
				lTempFolder = new File(Environment.getExternalStorageDirectory() + pFolder);
				msAppFolder = lTempFolder.getAbsolutePath() + "/";
				if (!lTempFolder.exists()) {
					if (!lTempFolder.mkdir()) {

					}
				}
			}
		}

		File lAppInfoFile = new File(msAppFolder + "appinfo.bin");
		if (!lAppInfoFile.exists()) {
			try {
				FileOutputStream lOutput = new FileOutputStream(lAppInfoFile);
				String lInstallString = "Install";
				lOutput.write(lInstallString.getBytes());
				lOutput.close();
			} catch (Exception e) {

			}

			mAsyncAppOp.execute(new String[] {
													"Install", "Session", "CheckUpdate"
			});
		}

		else {
			mAsyncAppOp.execute(new String[] {
													"Session", "CheckUpdate"
			});
		}

		PBInstance.AppSessionStart();

		return msAppFolder;
	}

	/**
	 * Queues type 9 with mIsMusicEnabled to the dialog handler, which passes it to
	 * NativeCallback_EnableGameSounds.
	 */
	public static void SetInitMusicStatus() {
		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 9);
		lBundle.putBoolean("MusicStatus", mIsMusicEnabled);
		lMessage.setData(lBundle);
		mDialogHandler.sendMessage(lMessage);
	}

	/**
	 * Sends the state to mBillingHandler as type 9; the dialog handler uses the same number for
	 * music, but this goes to a different handler. Granting RushingAliceCN.Activate also sets
	 * mIsGameActivated and repeats UploadActivedInfo until it stops returning NEED_RETRY, which
	 * blocks the caller meanwhile.
	 */
	static public void SetPurchaseProductState(String product, boolean state) {
		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 9);
		lBundle.putString("ProductInfo", product);
		lBundle.putBoolean("State", state);

		lMessage.setData(lBundle);
		mBillingHandler.sendMessage(lMessage);

		if (state && product.compareToIgnoreCase("RushingAliceCN.Activate") == 0) {
			mIsGameActivated = true;
			while (UploadActivedInfo() == AndroidSystem$UploadActiveInfoState.NEED_RETRY);
		}
	}

	/**
	 * Posts mWeiboShareString with the current coordinates, and both default to 00.00 when no
	 * location is known. With an image it uploads tempsnapshot.png from the app folder, the file
	 * ShareSnapshotImage writes; the text-only branch uses update instead. Success reports "sina"
	 * to native code.
	 */
	public static void SharePicToWeibo(boolean pImageIncluded) {

		Location lLocationInfo = GetDeviceLocation();
		String lLatitude = "00.00";
		String lLongitude = "00.00";

		if (lLocationInfo != null) {
			lLongitude = String.valueOf(lLocationInfo.getLongitude());
			lLatitude = String.valueOf(lLocationInfo.getLatitude());
		}

		StatusesAPI lStatusesAPI = new StatusesAPI(mWeiboAccessToken);
		if (pImageIncluded) {
			lStatusesAPI.upload(mWeiboShareString, msAppFolder + "tempsnapshot.png", lLongitude, lLatitude, new RequestListener() {

				@Override
				public void onComplete(String response) {
					ToastText("恭喜您，照片已经成功分享！", 1);
					NativeCallback_OnShareState("sina", true);
				}

				@Override
				public void onError(WeiboException e) {
					String lErrorMsg = e.toString();
					String[] lErrorInfo = lErrorMsg.split(",");
					boolean lDuplicationError = false;

					// The error text is split on commas and each part on a colon, and the code
					// 20019 in any part selects the duplicate-post message. For example, a part
					// "error_code:20019" matches.
					for (int i = 0; i < lErrorInfo.length; i++) {
						String[] lErrorCodeLine = lErrorInfo[i].split(":");
						if (lErrorCodeLine[1].compareToIgnoreCase("20019") == 0) {
							lDuplicationError = true;
							break;
						}
					}

					if (lDuplicationError == true) {
						ToastText("不要太贪心哦，发一次就够啦!", 1);
					} else {
						ToastText("对不起，分享出现错误。再试一次吧！", 1);
					}
				}

				@Override
				public void onIOException(IOException e) {
					ToastText("对不起，分享出现异常啦。可能有是网络有问题啊，等一下再试吧亲", 0);
				}
			});
		} else {
			lStatusesAPI.update(mWeiboShareString, lLongitude, lLatitude, new RequestListener() {

				@Override
				public void onComplete(String response) {
					AlertDialog.Builder lBuilder = new AlertDialog.Builder(msAndroidSystem);
					lBuilder.setTitle("照片已经成功分享！");
					lBuilder.setPositiveButton("确定", null);
					lBuilder.show();

					NativeCallback_OnShareState("sina", true);
				}

				@Override
				public void onError(WeiboException e) {
					ToastText("分享出现错误", 0);
				}

				@Override
				public void onIOException(IOException e) {
					ToastText("分享出现异常", 0);
				}
			});
		}
	}

	/**
	 * Turns raw pixel bytes into a screen-sized bitmap, saves it as tempsnapshot.png, stores the
	 * share text and asks AndroidSystem$SNSShareHandler to start Weibo authorization with type 1.
	 * The upload itself happens in AndroidSystem$AuthDialogListener after login. If saving fails
	 * the partial file is deleted, but the share still goes ahead.
	 */
	static public void ShareSnapshotImage(byte[] pPixelByteBuffer, String pShareText) throws UnsupportedEncodingException {
		try {
			{
				Rect lFrame = new Rect();
				msAndroidSystem.getWindow().getDecorView().getWindowVisibleDisplayFrame(lFrame);

				Display lDisplay = msAndroidSystem.getWindowManager().getDefaultDisplay();
				int width = lDisplay.getWidth();
				int height = lDisplay.getHeight();

				// Bytes are read four at a time, big-endian, and each int is used as an ARGB
				// color. createBitmap needs at least width*height of them, so a 480x320 screen
				// needs 153600 ints, which is 614400 bytes.
				ByteBuffer lPixelBuffer = ByteBuffer.wrap(pPixelByteBuffer);
				lPixelBuffer.order(ByteOrder.BIG_ENDIAN);
				IntBuffer lPixelIntBuffer = lPixelBuffer.asIntBuffer();

				int[] lPixels = new int[lPixelIntBuffer.remaining()];
				lPixelIntBuffer.get(lPixels);

				Bitmap lBitmap = Bitmap.createBitmap(lPixels, width, height, Bitmap.Config.RGB_565);

				String lFileName = msAppFolder + "tempsnapshot.png";
				FileOutputStream lOutput = new FileOutputStream(lFileName);

				lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOutput);
				lOutput.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(msAppFolder + "tempsnapshot.png").delete();
		}

		// This getBytes call is the only source of the declared UnsupportedEncodingException,
		// because the rest of the work is inside the try block.
		mWeiboShareString = new String(pShareText.getBytes("UTF-8"));

		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 1);
		lBundle.putString("Text", pShareText);
		lMessage.setData(lBundle);
		new AndroidSystem$SNSShareHandler(Objects.requireNonNull(msAndroidSystem), Looper.getMainLooper()).sendMessage(lMessage);
	}

	static public void ShareText(String pContent) {
		Message lMessage = new Message();
		Bundle lBundle = new Bundle();
		lBundle.putInt("Type", 0);
		lBundle.putString("Text", pContent);
		lMessage.setData(lBundle);
		new AndroidSystem$SNSShareHandler(Objects.requireNonNull(msAndroidSystem), Looper.getMainLooper()).sendMessage(lMessage);
	}

	/**
	 * Uses the same pixel conversion as ShareSnapshotImage but saves to a PNG named from the
	 * current time in yyyy-MM-dd_HH-mm-ss form. Failures are only printed.
	 */
	static public void SnapShot(byte[] pPixelByteBuffer) {
		String lFileName = new String();
		try {
			{
				Rect lFrame = new Rect();
				msAndroidSystem.getWindow().getDecorView().getWindowVisibleDisplayFrame(lFrame);

				Display lDisplay = msAndroidSystem.getWindowManager().getDefaultDisplay();
				int width = lDisplay.getWidth();
				int height = lDisplay.getHeight();

				ByteBuffer lPixelBuffer = ByteBuffer.wrap(pPixelByteBuffer);
				lPixelBuffer.order(ByteOrder.BIG_ENDIAN);
				IntBuffer lPixelIntBuffer = lPixelBuffer.asIntBuffer();

				int[] lPixels = new int[lPixelIntBuffer.remaining()];
				lPixelIntBuffer.get(lPixels);

				Bitmap lBitmap = Bitmap.createBitmap(lPixels, width, height, Bitmap.Config.RGB_565);

				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
				File lDir = new File("/sdcard/RushingAlice/");

				if (!lDir.exists()) {
					if (!lDir.mkdir()) {
						// If the first directory cannot be made, the path is rebuilt under the
						// external storage directory with mkdirs. The save is attempted even if
						// that also fails, and any exception is caught below.
						lDir = new File(Environment.getExternalStorageDirectory() + "/sdcard/RushingAlice/");
						if (!lDir.exists()) {
							if (!lDir.mkdirs()) {

							}
						}
					}
				}

				lFileName = lDir.getPath() + "/" + sf.format(new Date()) + ".png";
				FileOutputStream lOutput = new FileOutputStream(lFileName);

				lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOutput);
				lOutput.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void StatisticsEvent(String eventName) {
		Statistic.OnEvent(eventName);
	}

	public static void StatisticsEventValue(String eventName, String value) {
		Statistic.OnEvent(eventName, value);
	}

	/**
	 * Only queues a type 2 message to mToastHandler on the main looper, which is why network
	 * callbacks here can call it. Callers pass 0 or 1 as the duration.
	 */
	static public void ToastText(String text, int duration) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("Type", 2);
		data.putInt("Duration", duration);
		data.putString("Text", text);
		msg.setData(data);
		mToastHandler.sendMessage(msg);
	}
	/**
	 * Reports the activation to the server with a signed request that includes
	 * unlockitem=ActiveGame. It returns NO_NETWORK without a connection, ERROR for a null
	 * response, an exception or error codes -1 to -3, and NEED_RETRY for -4. Any other response,
	 * including a non-ok status with another code, counts as SUCCESS and posts
	 * NativeCallback_SetPurchaseProductState for UploadActivedInfo to the main thread.
	 */
	static public AndroidSystem$UploadActiveInfoState UploadActivedInfo()
	{
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isAvailable()) 
		{
			return AndroidSystem$UploadActiveInfoState.NO_NETWORK;
		}

		String url = Constant.mURL_UploadActiveInfo;
		url += "path=" + Constant.mPathID;
		url += "&appid=" + Constant.mAppID;
		url += "&uid=" + MD5.GetMD5(Statistic.GetMac(), 0);
		url += "&unlockitem=" + "ActiveGame";
		// The sign covers the extra unlockitem pair, matching the query parameter added just
		// above.
		url += "&sign=" + MakeCheckActivedSign("unlockitem", "ActiveGame");

		String content = NetMethod.GetZlib(url);
		if (content == null)
		{
			return AndroidSystem$UploadActiveInfoState.ERROR;
		}
		try
		{
			JSONObject json;
			json = new JSONObject(content);
			boolean bIsOK = json.getString("status").compareToIgnoreCase("ok") == 0;
			if (!bIsOK)
			{
				int error = json.getInt("data");
				if (error == -1 || error == -2)
				{
					System.out
							.printf("Check Actived failed, parameters cann't be null!!!");
					return AndroidSystem$UploadActiveInfoState.ERROR;
				}
				else if (error == -3)
				{
					System.out
							.printf("Check Actived failed, sign Incorrect!!!");
					return AndroidSystem$UploadActiveInfoState.ERROR;
				}
				else if (error == -4)
				{
					System.out
							.printf("Check Actived failed, server error，need retry!!!");
					return AndroidSystem$UploadActiveInfoState.NEED_RETRY;
				}
			}
		}
		catch (Exception e)
		{
			System.out.printf("UploadActiveInfoState Error: %s\n",
					e.getMessage());
			return AndroidSystem$UploadActiveInfoState.ERROR;
		}
		Handler lHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				NativeCallback_SetPurchaseProductState("UploadActivedInfo", true);
				System.out.print("NativeCallback_SetPurchaseProductState!\n");
				super.handleMessage(msg);
			}
		};
		lHandler.sendMessage(new Message());
		System.out.print("UploadActiveInfoState SUCCESS\n");
		return AndroidSystem$UploadActiveInfoState.SUCCESS;
	}
	/**
	 * Returns true when an su binary exists at either of the two fixed paths.
	 */
	public static boolean hasRootPermission(){  
		  
	    boolean root = false;  
	    try{  
            if( (!new File("/system/bin/su").exists()) && (!(new File("/system/xbin/su").exists())) ){  
                root = false;  
	        }  
	        else{  
	            root = true;  
	        }  
	    } catch (Exception e) {  
	    }  
	    return root;  
	} 
	
	
	/**
	 * Prints a stack trace for each missing package before returning false.
	 */
	public static boolean isPackageExist(String pkgName){  
		  
	    boolean isExist = false;  
	    PackageInfo pkgInfo = null;  
	    try{  
	        pkgInfo = msAndroidSystem.getPackageManager().getPackageInfo(pkgName, 0 );  
	    }catch ( PackageManager.NameNotFoundException e ){  
	        e.printStackTrace();
	    }  
	    if ( pkgInfo != null ){   
	        isExist = true;  
	    }  
	    return isExist;  
	} 
	
	/**
	 * Checks package names only on a device where su is present, and only when customer is not
	 * null; otherwise it returns false. The ";"-separated names are tested in order and the first
	 * installed one gives true. For example, "a.b;c.d" tests a.b and then c.d.
	 */
	public static boolean isSmsMaybeBlocked(String customer){  
		if( customer != null && hasRootPermission() )
		{
			String[] packages = customer.split(";");
			for( int i=0; i<packages.length; i++ )
			{
				if( isPackageExist( packages[i] ) )
				{
					return true;
				}
			}
		}
		
	    return false;  
	}
	
	/**
	 * Truncates to a width budget in which chars above 255 count 2 and the rest count 1, keeping
	 * whole chars only. For example, "ab中c" with count 3: a brings the total to 1, b to 2, and 中
	 * to 4, which is over 3, so "ab" is returned. Null or empty input is returned unchanged.
	 */
	public static String mySubString(String oriStr, int count){  
	      
	    if(oriStr == null || oriStr.length() == 0){  
	        return oriStr;  
	    }  
	      
	    char charaters = 0;  
	    int charsCount = 0;  
	    int subCount = 0;  
	      
	    for(int i=0; i < oriStr.length(); i++){  
	            charaters = oriStr.charAt(i);  
	            if(charaters > 255){  
	                subCount += 2;  
	            }else{  
	                subCount += 1;  
	            }  
	            if(subCount > count){  
	                break;  
	            }  
	            ++charsCount;  
	    }  
	    oriStr = oriStr.substring(0, charsCount);  
	    return oriStr;  
	}

	/**
	 * Applies the action in mPBAdUpdate when both the ad view and the popup exist; otherwise the
	 * action stays pending. Case 1 always dismisses and then shows a 480x75 popup at the stored
	 * gravity and offset, but only when ads are enabled. Case 2 moves the popup by the new offset
	 * and keeps its size. Case 3 hides it.
	 */
	static void updateResultsInUi() {
		if (mPBAdView != null && mPBAdWindow != null) {
			switch (mPBAdUpdate) {
			case 1: {
				mPBAdWindow.dismiss();
				if (mbDisplayAd) {

					mPBAdWindow.setWidth(480);
					mPBAdWindow.setHeight(75);
					mPBAdWindow.setContentView(mPBAdView);
					mPBAdWindow.setOutsideTouchable(false);

					// 0x000000 has zero alpha, so the popup background is fully transparent.
					ColorDrawable cd = new ColorDrawable(0x000000);

					mPBAdWindow.setBackgroundDrawable(cd);
					mPBAdWindow.showAtLocation(mPBAdLinearLayout, mPBAdWindowLocation, mPBAdWindowHOffset, 0);
				}
				// The listener returns false, so touches still reach the ad view's own handling.
				mPBAdView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}

				});
			}
				break;
			case 2:
				mPBAdWindow.update(mPBAdWindowHOffset, 0, mPBAdWindow.getWidth(), mPBAdWindow.getHeight());
				break;
			case 3:
				mPBAdWindow.dismiss();
				break;
			default:
				break;
			}

			mPBAdUpdate = 0;
		}
	}

	/**
	 * Posted to mPBAdHandler so that updateResultsInUi runs on the main looper.
	 */
	static final Runnable mUpdateAdResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	/**
	 * These are implemented in the native libraries loaded above and report results back to the
	 * game.
	 */
	static public native void NativeCallback_OnShareState(String pType, boolean pSucceed);

	static public native void NativeCallback_DoScriptFunction(String pFunction, String pParamType, String pParam, int pParamLength);

	static public native void NativeCallback_OnRedeemSuccess(int pProducts);

	static public native void NativeCallback_SetPurchaseProductState(String pProduct, boolean pState);

	static public native void NativeCallback_EnableGameSounds(boolean pEnabled);

	// ------------------Override Functions-------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is forwarded to Billing; the result code and the data are not
		// passed on.
		Billing.onActivityResult(requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) // superClass中的非静态原方法不能是private
	{
		// msAndroidSystem and mContext are set before anything else because the handlers and all
		// the static entry points depend on them. Weibo is set up only outside the CM, CT and CU
		// channels, so mWeibo and the auth listener stay null there.
		super.onCreate(savedInstanceState);
		msAndroidSystem = this;
		mContext = msAndroidSystem.getApplicationContext();

		mDialogHandler = new AndroidSystem$DialogHandler(this, Looper.getMainLooper());
		mToastHandler = new AndroidSystem$ToastHandler(this, Looper.getMainLooper());
		mPBAdHandler = new AndroidSystem$PBAdHandler(this, Looper.getMainLooper());
		mBillingHandler = new AndroidSystem$BillingHandler(this, Looper.getMainLooper());
		mRedeemHandler = new AndroidSystem$RedeemHandler(this, Looper.getMainLooper());
		mPBAdWindow = new PopupWindow(mContext);

		mApkMonitor = new ApkMonitor();

		mAsyncAppOp = new AsyncAppOp(mContext);

		setContentView(R.layout.main);

		mPBAdLinearLayout = findViewById(R.id.PBAdLayout);

		if (!Constant.mPathID.equalsIgnoreCase(Billing.CM_CHANNEL_NUM) 
			&& Constant.mPathID.compareToIgnoreCase(Billing.CT_CHANNEL_NUM) != 0
			&& Constant.mPathID.compareToIgnoreCase(Billing.CU_CHANNEL_NUM) != 0)
		{
			mWeibo = Weibo.getInstance(mSinaWeiboKey, mSinaWeiboUrl);
			mWeiboAuthDialogListener = new AndroidSystem$AuthDialogListener(this);
		}

		Statistic.Initialize();

		Billing.Initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Billing.Exit();
		Statistic.EndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always leads to ExitApp, which posts the process exit to the main looper.
			ExitApp();
			return false;
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The ad popup is dismissed on pause and appears again only through a later
		// updateResultsInUi.
		Statistic.EndSession(this);

		if (mPBAdWindow != null)
			mPBAdWindow.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		Statistic.StartSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// A value of 0 triggers Billing.ResumeBilling once when focus returns, and the reset
			// to -1 makes later focus changes do nothing.
			switch (mFocusStatus) {
			case 0:
				mFocusStatus = -1;
				Billing.ResumeBilling();
				break;

			default:
				break;
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
