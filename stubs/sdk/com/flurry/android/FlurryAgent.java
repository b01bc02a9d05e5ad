// Stand-in for Flurry's analytics SDK, which no registry serves: it keeps and prints
// ("flurry <- ...") the session and the events that it is given, instead of sending them to Flurry.
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
	/** The API key of the session that runs, or null. */
	public static volatile String sSessionKey;
	/** Every event logged, as "name" or "name {parameters}". */
	public static final List<String> sEvents = new CopyOnWriteArrayList<>();

	public static void onStartSession(Context context, String apiKey) {
		sSessionKey = apiKey;
		System.out.println("flurry <- start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		sSessionKey = null;
		System.out.println("flurry <- end session");
	}

	/**
	 * Both overloads ignore timed, unlike Flurry's SDK, where true starts an event timed until
	 * endTimedEvent.
	 */
	public static void logEvent(String eventId, boolean timed) {
		Keep(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Keep(eventId + " " + parameters);
	}

	static void Keep(String event) {
		sEvents.add(event);
		System.out.println("flurry <- " + event);
	}
}
