/*
 * Performs blocking HTTP GETs through HttpURLConnection. Fetch returns the raw body, which Get
 * decodes as UTF-8 and GetZlib inflates first, and every failure becomes null. These calls must
 * run off the main thread, as ApkMonitor does.
 */
package MelviRa.Launcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

public class NetMethod {
	/**
	 * In milliseconds, and applied separately to connecting and to reading.
	 */
	static final int DEFAULT_TIMEOUT = 10000;

	public static String Get(String url) {
		return Get(url, DEFAULT_TIMEOUT);
	}

	// The body as a string, or null when the request fails.
	public static String Get(String url, int timeout) {
		byte[] lBody = Fetch(url, timeout);
		return lBody == null ? null : new String(lBody, StandardCharsets.UTF_8);
	}

	// Like Get, for a zlib body.
	public static String GetZlib(String url) {
		byte[] lBody = Fetch(url, DEFAULT_TIMEOUT);
		if (lBody == null) {
			return null;
		}
		// InflaterInputStream expects a zlib header. A body without one raises a ZipException,
		// which is an IOException, so the result is null.
		try (InputStream lInput = new InflaterInputStream(new ByteArrayInputStream(lBody))) {
			return new String(lInput.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	static byte[] Fetch(String url, int timeout) {
		HttpURLConnection lConnection = null;
		try {
			lConnection = (HttpURLConnection)new URL(url).openConnection();
			lConnection.setConnectTimeout(timeout);
			lConnection.setReadTimeout(timeout);
			// Any status other than 200, such as 204 or 404, gives null. getResponseCode also
			// opens the connection.
			if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream lInput = lConnection.getInputStream()) {
				return lInput.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, including the early null return, so no connection stays open.
			if (lConnection != null) {
				lConnection.disconnect();
			}
		}
	}
}
