/*
 * Holds app-wide settings as mutable statics and builds the server URLs from the server address.
 */
package MelviRa.Launcher;

public class Constant {
	// The game server: the setting launcher.server names it, this machine by default.
	static final String mServer = System.getProperty("launcher.server", "http://localhost:8080");

	/**
	 * The channel ID. The tests reassign it to switch channels, and it prefixes every trade code.
	 */
	public static String mPathID = "000001";
	public static String mPathName = "Default";
	public static String mAppID = "10001";
	public static String mVersion = "1.0";
	public static int mVersionCode = 1;
	public static String mVer = "1";
	public static String mFlurryID = "YOUR_FLURRY_API_KEY";

	/**
	 * These URLs are built once, when the class loads, so later changes to mServer or
	 * launcher.server do not reach them. The tests replace mURL_UploadActiveInfo directly.
	 */
	public static String mURL_AppOP = mServer + "/appop?";
	public static String mURL_CheckActived = mServer + "/checkactived?";
	public static String mURL_UploadActiveInfo = mServer + "/uploadactiveinfo?";
}
