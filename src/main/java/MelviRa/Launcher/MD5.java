/*
 * Hashes text with MD5 and returns a trimmed lower-case hex digest.
 */
package MelviRa.Launcher;

import java.security.MessageDigest;

public class MD5 {
	// The lower-case hex MD5 of the text's UTF-8 bytes, with n digits cut from each end.
	public static String GetMD5(String text, int n) {
		try {
			byte[] lDigest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder lHex = new StringBuilder();
			for (byte b : lDigest) {
				lHex.append(String.format("%02x", b & 0xff));
			}
			// The digest is 32 hex digits, so n = 8 keeps indexes 8 to 23, which is 16 digits. An
			// n above 16 or below 0 throws here, and the catch returns "".
			return lHex.substring(n, lHex.length() - n);
		} catch (Exception e) {
			return "";
		}
	}
}
