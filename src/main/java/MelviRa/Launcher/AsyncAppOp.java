/*
 * Runs on an AsyncTask and sends one Statistic.AppOP report for each operation name passed to
 * execute, in the order given, always with 0 as the second argument.
 */
package MelviRa.Launcher;

import android.content.Context;
import android.os.AsyncTask;

// Reports the given app operations ("Install", "Session", "CheckUpdate", "Update") to the game server, off the main thread.
public class AsyncAppOp extends AsyncTask<String, Void, Void> {
	final Context mContext;

	public AsyncAppOp(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(String... ops) {
		for (String lOp : ops) {
			// The constant name is "e" plus the op, so "Install" becomes eInstall. An op with no
			// such constant makes valueOf throw, which ends the loop.
			Statistic.AppOP(Statistic.AppOpType.valueOf("e" + lOp), 0);
		}
		return null;
	}
}
