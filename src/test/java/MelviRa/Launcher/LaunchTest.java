/*
 * Checks what launching sets up and how lifecycle calls reach statistics, the ad and the
 * registered SPs. It also checks that ForceExit and the back key both kill the process.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import MelviRa.Stubs.Start;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.cocos2dx.PBInstance;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class LaunchTest extends LauncherCase {
	@Test
	public void LaunchBuildsTheActivityAndItsLifecycleReachesStatisticsAdAndBilling() throws Exception {
		AndroidSystem lActivity = Launch(OTHER, SIM_CM);
		assertSame(lActivity, AndroidSystem.msAndroidSystem);
		assertSame(lActivity.findViewById(R.id.PBAdLayout), AndroidSystem.mPBAdLinearLayout);
		assertNotNull(AndroidSystem.mPBAdWindow);
		assertNotNull(AndroidSystem.mWeibo);
		assertEquals(Constant.mFlurryID, FlurryAgent.sSessionKey);
		// The default channel with a SIM shows Init only for pay types 0 and 3.
		assertEquals(List.of("Init 0", "Init 3"), SPStandIn.sCalls);

		// The request code, 7, is passed on to the SP.
		lActivity.onActivityResult(7, 0, null);
		// With mFocusStatus at 0, regaining focus resumes billing on SP 0.
		AndroidSystem.mFocusStatus = 0;
		lActivity.onWindowFocusChanged(true);
		assertEquals(List.of("Init 0", "Init 3", "onActivityResult 7", "ResumeBilling 0"), SPStandIn.sCalls);

		AndroidSystem.DisplayAd(true, true, "bottom", 0);
		Start.Idle();
		// Pausing ends the Flurry session and hides the ad, and resuming starts the session again.
		mController.pause();
		assertNull(FlurryAgent.sSessionKey);
		assertEquals("ad: hidden", Start.DescribeAd());
		mController.resume();
		assertEquals(Constant.mFlurryID, FlurryAgent.sSessionKey);
		mController.pause().stop().destroy();
		// Destroying the activity ends with Exit on the SP.
		assertEquals("Exit 0", SPStandIn.sCalls.get(SPStandIn.sCalls.size() - 1));
	}

	@Test
	public void ForceExitShowsItsMessageAndTheBackKeyExits() throws Exception {
		AndroidSystem lActivity = Launch();
		// ForceExit logs an InvalidSignature event with the first argument and shows the second
		// argument as the dialog.
		AndroidSystem.ForceExit("sign", "签名错误");
		Do();
		assertTrue(FlurryAgent.sEvents.contains("ForceExit {InvalidSignature=sign}"));
		assertEquals("dialog: 签名错误 [确定]", Dialog());
		Do("确定");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The last PBInstance record before the kill is AppSessionEnd.
		assertEquals("AppSessionEnd", PBInstance.sRecords.get(PBInstance.sRecords.size() - 1));

		// Cleared first, so the next assertion shows that Back by itself kills the process.
		ShadowProcess.clearKilledProcesses();
		Start.Back(lActivity);
		Do();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
