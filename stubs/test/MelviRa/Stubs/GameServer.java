// Stand-in for the game's server: Constant's three addresses on loopback, on a free port, with the
// JDK's HttpServer. What reaches it is kept and printed ("server <- ..."). App operations are
// answered; checkupdate offers the APK it was given when its version code is newer than the
// request's. CheckActived and UploadActiveInfo answer in zlib; CheckActived is the activation
// (licence) check, so it never reports the game activated.
package MelviRa.Stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

public class GameServer {
	/** The setting that Constant reads the server's address from. */
	public static final String SETTING = "launcher.server";

	static GameServer sServer;

	/** What reached the server, in order: the app operations by name, then "checkactived", "uploadactiveinfo ITEM". */
	public final List<String> mRequests = new CopyOnWriteArrayList<>();
	/** The version that checkupdate offers, and its APK. */
	public volatile int mNewVersionCode;
	public volatile File mApk;

	final HttpServer mHttp;

	GameServer() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mHttp.createContext("/appop", this::AppOP);
		mHttp.createContext("/checkactived", this::CheckActived);
		mHttp.createContext("/uploadactiveinfo", this::UploadActiveInfo);
		mHttp.createContext("/update.apk", this::Apk);
		mHttp.start();
	}

	/** The server of this run, started on first use, with the setting pointing at it. */
	public static synchronized GameServer Get() throws IOException {
		if (sServer == null) {
			sServer = new GameServer();
			System.setProperty(SETTING, sServer.Address());
		}
		return sServer;
	}

	public String Address() {
		return "http://localhost:" + mHttp.getAddress().getPort();
	}

	// Keeps what reached the server and prints it.
	void Keep(String request) {
		mRequests.add(request);
		System.out.println("server <- " + request);
	}

	static Map<String, String> Query(HttpExchange exchange) {
		Map<String, String> lParams = new HashMap<>();
		String lQuery = exchange.getRequestURI().getRawQuery();
		for (String lPair : lQuery == null ? new String[0] : lQuery.split("&")) {
			int lEq = lPair.indexOf('=');
			if (lEq > 0) {
				lParams.put(lPair.substring(0, lEq), lPair.substring(lEq + 1));
			}
		}
		return lParams;
	}

	static boolean Has(Map<String, String> params, String... names) {
		for (String lName : names) {
			String lValue = params.get(lName);
			if (lValue == null || lValue.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	void AppOP(HttpExchange exchange) throws IOException {
		Map<String, String> lParams = Query(exchange);
		if (!Has(lParams, "path", "appid", "uid", "versioncode", "op", "sign")) {
			Reply(exchange, "{\"status\":\"error\",\"data\":-1}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lOp = lParams.get("op");
		Keep(lOp);
		String lData = "{}";
		if (lOp.equals("checkupdate")) {
			boolean lNewer = mApk != null && mNewVersionCode > Integer.parseInt(lParams.get("versioncode"));
			lData = "{\"url\":\"" + (lNewer ? Address() + "/update.apk" : "") + "\"}";
		}
		Reply(exchange, ("{\"status\":\"ok\",\"data\":" + lData + "}").getBytes(StandardCharsets.UTF_8));
	}

	void CheckActived(HttpExchange exchange) throws IOException {
		if (!Has(Query(exchange), "path", "appid", "uid", "sign")) {
			Reply(exchange, Zlib("{\"status\":\"error\",\"data\":-1}"));
			return;
		}
		Keep("checkactived");
		Reply(exchange, Zlib("{\"status\":\"ok\",\"data\":{\"ustatus\":\"\",\"sign\":\"\"}}"));
	}

	void UploadActiveInfo(HttpExchange exchange) throws IOException {
		Map<String, String> lParams = Query(exchange);
		if (!Has(lParams, "path", "appid", "uid", "unlockitem", "sign")) {
			Reply(exchange, Zlib("{\"status\":\"error\",\"data\":-1}"));
			return;
		}
		Keep("uploadactiveinfo " + lParams.get("unlockitem"));
		Reply(exchange, Zlib("{\"status\":\"ok\",\"data\":\"\"}"));
	}

	void Apk(HttpExchange exchange) throws IOException {
		File lApk = mApk;
		if (lApk == null || !lApk.exists()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Keep("update.apk");
		Reply(exchange, Files.readAllBytes(lApk.toPath()));
	}

	static byte[] Zlib(String text) throws IOException {
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream lOutput = new DeflaterOutputStream(lBytes)) {
			lOutput.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return lBytes.toByteArray();
	}

	static void Reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream lOutput = exchange.getResponseBody()) {
			lOutput.write(body);
		}
	}
}
