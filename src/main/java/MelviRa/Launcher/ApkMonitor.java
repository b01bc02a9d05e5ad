/*
 * Runs the download on an AsyncTask: doInBackground fetches the URL and writes the bytes to disk.
 * onPostExecute, back on the main thread, either shows a long failure toast or starts an
 * ACTION_VIEW activity on the saved file with the APK MIME type.
 */
package MelviRa.Launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

// Downloads a new version's APK into the app folder, then opens it with the package installer.
public class ApkMonitor {
	/**
	 * Each call starts a separate task, so two calls download at the same time and write to the
	 * same file.
	 */
	public void StartMonitor(final String url) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				byte[] lApk = NetMethod.Fetch(url, NetMethod.DEFAULT_TIMEOUT);
				// A non-200 status, a timeout or any IOException inside Fetch all arrive here as
				// null.
				if (lApk == null) {
					return null;
				}
				// The fixed name means each download overwrites the previous update.apk in
				// msAppFolder.
				File lFile = new File(AndroidSystem.msAppFolder, "update.apk");
				try (FileOutputStream lOutput = new FileOutputStream(lFile)) {
					lOutput.write(lApk);
					return lFile;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// Null covers both a failed fetch and a failed write, so the player sees one
				// message for either.
				if (file == null) {
					AndroidSystem.ToastText("对不起，下载新版本失败，请稍后重试！", 1);
					return;
				}
				Intent lIntent = new Intent(Intent.ACTION_VIEW);
				lIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Starts the activity from the static AndroidSystem instance, so that instance
				// must exist when the task finishes.
				AndroidSystem.msAndroidSystem.startActivity(lIntent);
			}
		}.execute();
	}
}
