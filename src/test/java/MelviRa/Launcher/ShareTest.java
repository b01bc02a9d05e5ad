/*
 * Checks the ad banner's show, move and hide calls, the snapshot saves and the share to Weibo
 * through StatusesAPI. It also checks that ShareText and OpenURL start view intents.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import MelviRa.Stubs.Start;

import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ShareTest extends LauncherCase {
	@Test
	public void DisplayAdShowsUpdatesAndHidesTheBanner() throws Exception {
		Launch();
		AndroidSystem.DisplayAd(true, true, "bottom-right", 10);
		Do();
		// The first call shows the banner at the position string's gravity with the given x.
		assertEquals("ad: shown, gravity 0x55, x 10, y 0", Start.DescribeAd());
		// With the second flag false, the shown banner only moves to x 20.
		AndroidSystem.DisplayAd(true, false, "bottom-right", 20);
		Do();
		assertEquals("ad: shown, gravity 0x55, x 20, y 0", Start.DescribeAd());
		AndroidSystem.DisplayAd(false, false, "", 0);
		Do();
		assertEquals("ad: hidden", Start.DescribeAd());
	}

	@Test
	public void NoAdOnChinaMobile() throws Exception {
		Launch(CM, null);
		AndroidSystem.DisplayAd(true, true, "top", 0);
		Do();
		// On the CM channel, no ad view is created at all.
		assertNull(AndroidSystem.mPBAdView);
		assertEquals("ad: hidden", Start.DescribeAd());
	}

	@Test
	public void ShareSnapshotImageSavesAuthorizesAndUploads() throws Exception {
		AndroidSystem lActivity = Launch();
		String lFolder = AndroidSystem.SetAppFolder("/game");
		// The frame is saved as tempsnapshot.png in the app folder and posted with the text. The
		// player then gets a toast, and the engine gets OnShareState(sina, true).
		AndroidSystem.ShareSnapshotImage(Start.Frame(lActivity, 0xff0000), "分享");
		Do();
		assertTrue(new File(lFolder, "tempsnapshot.png").exists());
		String lPost = StatusesAPI.sPosts.get(StatusesAPI.sPosts.size() - 1);
		assertTrue(lPost.contains("\"text\":\"分享\"") && lPost.contains("tempsnapshot.png"));
		assertEquals("恭喜您，照片已经成功分享！", Toast());
		assertEquals(List.of("NativeCallback_OnShareState(sina, true)"), Engine());

		new File(lFolder, "tempsnapshot.png").delete();
		// With the image deleted, sharing ends in the exception toast.
		AndroidSystem.SharePicToWeibo(true);
		Do();
		assertTrue(Toast().startsWith("对不起，分享出现异常啦"));
		// With false, the success dialog shows at once, without idling.
		AndroidSystem.SharePicToWeibo(false);
		assertEquals("dialog: 照片已经成功分享！ [确定]", Dialog());
	}

	@Test
	public void SnapShotSavesADatedPng() throws Exception {
		AndroidSystem lActivity = Launch();
		AndroidSystem.SnapShot(Start.Frame(lActivity, 0x00ff00));
		List<String> lSaved = Files.walk(Environment.getExternalStorageDirectory().toPath()).map(p -> p.getFileName().toString())
				.filter(n -> n.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png")).collect(Collectors.toList());
		// SnapShot saves under external storage with a date and time name, and exactly one file
		// matches.
		assertEquals(1, lSaved.size());
	}

	@Test
	public void ShareTextAndOpenURLOpenTheAddress() throws Exception {
		AndroidSystem lActivity = Launch();
		// ShareText opens the address with a browsable intent. OpenURL starts its ACTION_VIEW
		// intent at once, without idling.
		AndroidSystem.ShareText("http://example.com/share");
		Do();
		Intent lIntent = shadowOf(lActivity).getNextStartedActivity();
		assertEquals("http://example.com/share", lIntent.getDataString());
		assertTrue(lIntent.hasCategory(Intent.CATEGORY_BROWSABLE));
		AndroidSystem.OpenURL("http://example.com/open");
		lIntent = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
		assertEquals("http://example.com/open", lIntent.getDataString());
	}
}
