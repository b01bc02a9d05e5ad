/*
 * Checks the calls to the game server stub, including install and session reports, update offers,
 * activation checks and uploads. It also checks the handlers that deliver toasts and engine
 * callbacks.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import MelviRa.Stubs.Start;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerTest extends LauncherCase {
	@Test
	public void SetAppFolderReportsTheInstallOnceAndEachSession() throws Exception {
		Launch();
		// SetAppFolder returns the folder it set and writes appinfo.bin there.
		String lFolder = AndroidSystem.SetAppFolder("/game");
		Start.Idle();
		assertTrue(new File(lFolder, "appinfo.bin").exists());
		// A first launch reports install, session and update check. A relaunch with appinfo.bin
		// already present reports only session and update check.
		assertEquals(List.of("install", "session", "checkupdate"), mServer.mRequests);
		assertTrue(FlurryAgent.sEvents.containsAll(List.of("Install", "Session", "CheckUpdate")));

		mServer.mRequests.clear();
		Launch();
		AndroidSystem.SetAppFolder("/game");
		Start.Idle();
		assertEquals(List.of("session", "checkupdate"), mServer.mRequests);
		assertEquals("", Dialog());
	}

	@Test
	public void AnUpdateOfferedIsDownloadedAndOpenedWithTheInstaller() throws Exception {
		mServer.mApk = File.createTempFile("new", ".apk");
		Files.writeString(mServer.mApk.toPath(), "APK");
		// A version code one above the app's makes the server offer an update.
		mServer.mNewVersionCode = Constant.mVersionCode + 1;
		AndroidSystem lActivity = Launch();
		AndroidSystem.SetAppFolder("/game");
		Do();
		assertEquals("dialog: 检测到新版本，是否更新？ [更新] [忽略]", Dialog());
		Do("更新");
		Intent lIntent = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
		assertEquals("application/vnd.android.package-archive", lIntent.getType());
		// The intent's file holds the served bytes, so the download was written in full.
		assertEquals("APK", Files.readString(new File(lIntent.getData().getPath()).toPath()));
	}

	@Test
	public void AnUpdateCanBeIgnoredAndAFailedDownloadIsToldToThePlayer() throws Exception {
		mServer.mApk = File.createTempFile("new", ".apk");
		mServer.mNewVersionCode = Constant.mVersionCode + 1;
		AndroidSystem lActivity = Launch();
		AndroidSystem.SetAppFolder("/game");
		Do("忽略");
		assertEquals("", Dialog());
		// Deleting the served file makes the fetch fail, so the long failure toast appears and no
		// activity starts.
		mServer.mApk.delete();
		AndroidSystem.mApkMonitor.StartMonitor(mServer.Address() + "/update.apk");
		Do();
		assertEquals("对不起，下载新版本失败，请稍后重试！", Toast());
		assertNull(shadowOf(lActivity).getNextStartedActivity());
	}

	@Test
	public void CheckActiveAsksTheServerOnlyWhileTheGameIsNotActivated() throws Exception {
		Launch();
		// While the state is Actived, CheckActive contacts no one.
		AndroidSystem.PurchaseProduct("Actived");
		AndroidSystem.PurchaseProduct(Product("CheckActive"));
		Do();
		assertEquals("", Dialog());
		assertEquals(List.of(), mServer.mRequests);

		AndroidSystem.PurchaseProduct("Demo");
		AndroidSystem.PurchaseProduct(Product("CheckActive"));
		Do();
		// In the Demo state, it asks the server once. The reply leaves the game not activated and
		// sends nothing to the engine.
		assertEquals(List.of("checkactived"), mServer.mRequests);
		assertFalse(AndroidSystem.mIsGameActivated);
		assertEquals(List.of(), Engine());
	}

	@Test
	public void UploadActivedInfoReportsToTheServerAndTellsTheGame() throws Exception {
		Launch();
		AndroidSystem.PurchaseProduct("UploadActivedInfo");
		Do();
		assertEquals(List.of("uploadactiveinfo ActiveGame"), mServer.mRequests);
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(UploadActivedInfo, true)"), Engine());
	}

	@Test
	public void UploadActivedInfoFailsWithoutNetworkOrServer() throws Exception {
		Launch();
		String lAddress = Constant.mURL_UploadActiveInfo;
		// An unknown path gives ERROR, and no network gives NO_NETWORK. Neither sends anything to
		// the engine.
		Constant.mURL_UploadActiveInfo = mServer.Address() + "/none?";
		assertEquals(AndroidSystem$UploadActiveInfoState.ERROR, AndroidSystem.UploadActivedInfo());
		Constant.mURL_UploadActiveInfo = lAddress;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(AndroidSystem$UploadActiveInfoState.NO_NETWORK, AndroidSystem.UploadActivedInfo());
		assertEquals(List.of(), Engine());
	}

	@Test
	public void HandlersDeliverToastsAndCallsIntoTheGame() throws Exception {
		Launch();
		// Durations 0 and 1 map to short and long toasts, checked in the order shown.
		AndroidSystem.ToastText("short", 0);
		AndroidSystem.ToastText("long", 1);
		AndroidSystem.SetPurchaseProductState("item", true);
		AndroidSystem.OnRedeemSuccess(5);
		Do();
		List<android.widget.Toast> lToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		assertEquals(android.widget.Toast.LENGTH_SHORT, lToasts.get(0).getDuration());
		assertEquals(android.widget.Toast.LENGTH_LONG, lToasts.get(1).getDuration());
		// A redeem code of 5 shows the exchange toast and reaches the engine.
		assertEquals("恭喜您，兑换成功！", Toast());
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(item, true)", "NativeCallback_OnRedeemSuccess(5)"), Engine());

		// A code of 100 instead activates the game and uploads the activation.
		AndroidSystem.OnRedeemSuccess(100);
		Do();
		assertEquals("恭喜您，激活成功！", Toast());
		assertTrue(AndroidSystem.mIsGameActivated);
		assertEquals(List.of("uploadactiveinfo ActiveGame"), mServer.mRequests);
	}
}
