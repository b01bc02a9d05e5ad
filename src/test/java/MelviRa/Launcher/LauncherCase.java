/*
 * Each test calls Reset first and then Launch. Helpers run posted work, tap buttons and read the
 * showing dialog, the latest toast and the engine call log.
 */
package MelviRa.Launcher;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import MelviRa.Stubs.GameServer;
import MelviRa.Stubs.ShadowAndroidSystem;
import MelviRa.Stubs.Start;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.cocos2dx.PBInstance;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The launcher as the game starts it, with the stand-ins' state and the launcher's statics reset.
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherCase {
	/**
	 * CM, CU and CT are Billing's channel numbers. SIM_CM is used as a subscriber ID, and Launch()
	 * passes null for no SIM.
	 */
	static final String OTHER = "000001", CM = Billing.CM_CHANNEL_NUM, CU = Billing.CU_CHANNEL_NUM, CT = Billing.CT_CHANNEL_NUM, SIM_CM = "460001234567890";

	GameServer mServer;
	ActivityController<AndroidSystem> mController;

	@Before
	public void Reset() throws Exception {
		mServer = GameServer.Get();
		mServer.mRequests.clear();
		mServer.mNewVersionCode = 0;
		mServer.mApk = null;
		Billing.mDefaultPayType = -1;
		Billing.mbShowActivateDialog = false;
		Billing.mLastActivatedSPIndex = -1;
		AndroidSystem.mIsGameActivated = AndroidSystem.mIsPopingDialog = AndroidSystem.mIsActivatingGame = AndroidSystem.mIsShowingActivateDlg = false;
		AndroidSystem.mPBAdView = null;
		AndroidSystem.mFocusStatus = -1;
		SPStandIn.sCalls.clear();
		// Purchases fail unless a test calls AnswerWith with another result.
		SPStandIn.AnswerWith(BillingResult.eFail);
		ShadowAndroidSystem.sCalls.clear();
		FlurryAgent.sEvents.clear();
		PBInstance.sRecords.clear();
		Start.TrackBackgroundWork();
		Start.GrantPermissions();
	}

	AndroidSystem Launch(String channel, String imsi) throws Exception {
		// Set before the activity is built, because setup already registers SPs according to the
		// channel.
		Constant.mPathID = channel;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		mController = Robolectric.buildActivity(AndroidSystem.class).setup();
		// Runs work posted during setup, so the activity is fully started when it is returned.
		Start.Idle();
		return mController.get();
	}

	AndroidSystem Launch() throws Exception {
		return Launch(OTHER, null);
	}

	// The product id of the given state word, e.g. "Activate", as AndroidSystem names it.
	static String Product(String word) {
		// Only valid while the first products entry's name contains "Activate", since the other
		// words are made by replacing it.
		String lActivate = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.products)[0].split(",")[0];
		return lActivate.replace("Activate", word);
	}

	static void Do(String... taps) throws Exception {
		// Idles before the first tap, so work posted by the call under test has shown its dialog.
		// Each tap is then followed by another idle.
		Start.Idle();
		for (String lTap : taps) {
			Start.Tap(lTap);
			Start.Idle();
		}
	}

	static String Dialog() {
		// Gives "" when no dialog is showing, which the tests use to check that a dialog closed.
		return Start.Describe(Start.ShowingDialog());
	}

	static String Toast() {
		// Only the most recent toast, so earlier toasts in the same step are not seen.
		return ShadowToast.getTextOfLatestToast();
	}

	static List<String> Engine() {
		// The live log, so entries build up until Reset clears it.
		return ShadowAndroidSystem.sCalls;
	}
}
