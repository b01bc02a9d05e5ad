/*
 * Launches the activity and checks device-facing helpers against Robolectric shadows. These cover
 * Flurry events, the music setting sent to the engine, vibration, device ID, location, package
 * lookups, byte-limited substrings and MD5 trimming.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceTest extends LauncherCase {
	@Test
	public void StatisticsEventsGoToFlurry() throws Exception {
		Launch();
		AndroidSystem.StatisticsEvent("Level");
		AndroidSystem.StatisticsEventValue("Score", "10");
		// A value event is recorded as its name followed by the map's string form, here with an
		// empty key mapped to "10".
		assertEquals(List.of("Level", "Score {=10}"), FlurryAgent.sEvents);
	}

	@Test
	public void GetSPIDSendsTheMusicSettingOnItsChannels() throws Exception {
		Launch();
		// On the default channel, GetSPID returns the path ID and sends nothing to the engine.
		assertEquals(OTHER, AndroidSystem.GetSPID());
		Do();
		assertEquals(List.of(), Engine());
		Constant.mPathID = CM;
		// After mPathID is switched to CM, GetSPID sends EnableGameSounds(true) once, and
		// SetInitMusicStatus sends it a second time.
		assertEquals(CM, AndroidSystem.GetSPID());
		Do();
		AndroidSystem.SetInitMusicStatus();
		Do();
		assertEquals(List.of("NativeCallback_EnableGameSounds(true)", "NativeCallback_EnableGameSounds(true)"), Engine());
	}

	@Test
	public void DeviceVibrateIdAndLocation() throws Exception {
		Launch();
		AndroidSystem.DeviceVibrate();
		// DeviceVibrate asks the vibrator for 200 ms.
		assertEquals(200, shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds());
		// The fallback text is returned until the telephony shadow holds a device ID.
		assertEquals("UnknownDeviceID", AndroidSystem.GetDeviceID());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("86001");
		assertEquals("86001", AndroidSystem.GetDeviceID());
		// Null until a last known network location exists; after that, its latitude comes back
		// unchanged.
		assertNull(AndroidSystem.GetDeviceLocation());
		Location lLocation = new Location(LocationManager.NETWORK_PROVIDER);
		lLocation.setLatitude(31.2);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lLocation);
		assertEquals(31.2, AndroidSystem.GetDeviceLocation().getLatitude(), 0);
	}

	@Test
	public void PackageAndTextChecks() throws Exception {
		Launch();
		assertFalse(AndroidSystem.hasRootPermission());
		assertTrue(AndroidSystem.isPackageExist(RuntimeEnvironment.getApplication().getPackageName()));
		assertFalse(AndroidSystem.isPackageExist("no.such.package"));
		assertFalse(AndroidSystem.isSmsMaybeBlocked(RuntimeEnvironment.getApplication().getPackageName()));
		// From these two cases, the limit counts "中" as two units and "a" as one. A character that
		// would cross the limit is dropped whole, so "文" with a limit of 1 gives "".
		assertEquals("中a", AndroidSystem.mySubString("中ab文", 3));
		assertEquals("", AndroidSystem.mySubString("文", 1));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.GetMD5("", 0));
		// Trimming 8 digits from each end of the 32-digit digest leaves 16.
		assertEquals("8f00b204e9800998", MD5.GetMD5("", 8));
	}
}
