// The start: launches AndroidSystem under Robolectric, with the game server stand-in running and
// Constant's setting pointing at it, and plays the native game's and the player's part from typed
// commands, one a line:
//   Name args...      calls AndroidSystem's public static method Name (Class.Name: another launcher class)
//   tap LABEL         taps that button or list item of the dialog that shows
//   type TEXT         fills the next empty text field of that dialog
//   back              presses back on the dialog, else on the activity
// After each line it lets the main looper and the background work finish and prints what changed,
// a vibration, and the files written or changed in the app's data folder or on the external storage.
// It offers no way to make a purchase or a code succeed.
package MelviRa.Stubs;

import static org.robolectric.Shadows.shadowOf;

import MelviRa.Launcher.AndroidSystem;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class Start {
	static final AtomicInteger sPending = new AtomicInteger();
	static final ExecutorService sBackground = Executors.newSingleThreadExecutor(r -> {
		Thread lThread = new Thread(r, "AsyncTask");
		lThread.setDaemon(true);
		return lThread;
	});

	int mToasts;
	String mDialog = "";
	String mAd = "";
	Map<String, List<Long>> mFiles = new TreeMap<>();

	/** Runs AsyncTasks on one background thread, as Android does, and counts those that haven't finished. */
	public static void TrackBackgroundWork() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			sPending.incrementAndGet();
			sBackground.execute(() -> {
				try {
					task.run();
				} finally {
					sPending.decrementAndGet();
				}
			});
		});
	}

	/** Lets the main looper and the background work finish. */
	public static void Idle() throws InterruptedException {
		ShadowLooper lMain = shadowOf(Looper.getMainLooper());
		for (long lEnd = System.currentTimeMillis() + 30000; System.currentTimeMillis() < lEnd; Thread.sleep(5)) {
			lMain.idle();
			if (sPending.get() == 0 && lMain.isIdle()) {
				return;
			}
		}
	}

	/** Grants the manifest's permissions, as a device does at install for the manifest's target. */
	public static void GrantPermissions() throws PackageManager.NameNotFoundException {
		Application lApp = RuntimeEnvironment.getApplication();
		String[] lPermissions = lApp.getPackageManager().getPackageInfo(lApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(lApp).grantPermissions(lPermissions);
	}

	/** The dialog that shows, or null. */
	public static Dialog ShowingDialog() {
		List<Dialog> lDialogs = ShadowDialog.getShownDialogs();
		for (int i = lDialogs.size() - 1; i >= 0; i--) {
			if (lDialogs.get(i).isShowing()) {
				return lDialogs.get(i);
			}
		}
		return null;
	}

	/** Taps the button or list item LABEL of the dialog that shows. */
	public static void Tap(String label) {
		Dialog lDialog = ShowingDialog();
		if (lDialog instanceof AlertDialog) {
			for (Button lButton : Buttons((AlertDialog)lDialog)) {
				if (lButton.getText().toString().equals(label)) {
					lButton.performClick();
					return;
				}
			}
			CharSequence[] lItems = Items((AlertDialog)lDialog);
			int lItem = lItems == null ? -1 : Arrays.asList(lItems).indexOf(label);
			if (lItem >= 0) {
				shadowOf((AlertDialog)lDialog).clickOnItem(lItem);
				return;
			}
		}
		throw new IllegalArgumentException("no button or item \"" + label + "\" on the dialog");
	}

	/** Fills the next empty text field of the dialog that shows. */
	public static void Type(String text) {
		for (EditText lField : Fields(ShowingDialog())) {
			if (lField.getText().length() == 0) {
				lField.setText(text);
				return;
			}
		}
		throw new IllegalArgumentException("no empty text field on the dialog");
	}

	/** Presses back on the dialog that shows, else on the activity. */
	public static void Back(android.app.Activity activity) {
		Dialog lDialog = ShowingDialog();
		for (int lAction : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent lEvent = new KeyEvent(lAction, KeyEvent.KEYCODE_BACK);
			if (lDialog != null) {
				lDialog.dispatchKeyEvent(lEvent);
			} else {
				activity.dispatchKeyEvent(lEvent);
			}
		}
	}

	static List<Button> Buttons(AlertDialog dialog) {
		List<Button> lButtons = new ArrayList<>();
		for (int lWhich : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			Button lButton = dialog.getButton(lWhich);
			if (lButton != null && lButton.getVisibility() == View.VISIBLE && lButton.getText().length() > 0) {
				lButtons.add(lButton);
			}
		}
		return lButtons;
	}

	// The dialog's list items, or null when it has no list.
	static CharSequence[] Items(AlertDialog dialog) {
		return dialog.getListView() == null ? null : shadowOf(dialog).getItems();
	}

	static List<EditText> Fields(Dialog dialog) {
		List<EditText> lFields = new ArrayList<>();
		if (dialog != null) {
			CollectFields(dialog.getWindow().getDecorView(), lFields);
		}
		return lFields;
	}

	static void CollectFields(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText)view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				CollectFields(((ViewGroup)view).getChildAt(i), fields);
			}
		}
	}

	/** The dialog that shows: title, message, buttons, items and fields. */
	public static String Describe(Dialog dialog) {
		if (!(dialog instanceof AlertDialog)) {
			return dialog == null ? "" : "dialog";
		}
		AlertDialog lDialog = (AlertDialog)dialog;
		StringBuilder lText = new StringBuilder("dialog:");
		if (!android.text.TextUtils.isEmpty(shadowOf(lDialog).getTitle())) {
			lText.append(' ').append(shadowOf(lDialog).getTitle());
		}
		if (!android.text.TextUtils.isEmpty(shadowOf(lDialog).getMessage())) {
			lText.append(" | ").append(shadowOf(lDialog).getMessage());
		}
		for (Button lButton : Buttons(lDialog)) {
			lText.append(" [").append(lButton.getText()).append(']');
		}
		CharSequence[] lItems = Items(lDialog);
		if (lItems != null) {
			lText.append(" items: ").append(String.join(", ", lItems));
		}
		for (EditText lField : Fields(lDialog)) {
			lText.append(" field(").append(lField.getHint() == null ? "" : lField.getHint()).append("): ").append(lField.getText());
		}
		return lText.toString();
	}

	/** The ad popup: hidden, or its gravity and offset. */
	public static String DescribeAd() throws ReflectiveOperationException {
		Field lField = AndroidSystem.class.getDeclaredField("mPBAdWindow");
		lField.setAccessible(true);
		PopupWindow lWindow = (PopupWindow)lField.get(null);
		if (lWindow == null || !lWindow.isShowing()) {
			return "ad: hidden";
		}
		WindowManager.LayoutParams lParams = (WindowManager.LayoutParams)lWindow.getContentView().getRootView().getLayoutParams();
		return "ad: shown, gravity 0x" + Integer.toHexString(lParams.gravity) + ", x " + lParams.x + ", y " + lParams.y;
	}

	static String ToastText(Toast toast) throws ReflectiveOperationException {
		Field lText = ShadowToast.class.getDeclaredField("text");
		lText.setAccessible(true);
		return (String)lText.get(Shadow.extract(toast));
	}

	/** The files in the app's data folder and on the external storage, each with its size and time. */
	static Map<String, List<Long>> DataFiles() throws IOException {
		Map<String, List<Long>> lFiles = new TreeMap<>();
		File[] lFolders = { new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir), Environment.getExternalStorageDirectory() };
		for (File lFolder : lFolders) {
			if (!lFolder.isDirectory()) {
				continue;
			}
			try (Stream<Path> lPaths = Files.walk(lFolder.toPath())) {
				for (File lFile : (Iterable<File>)lPaths.map(Path::toFile).filter(File::isFile)::iterator) {
					lFiles.put(lFile.getPath(), List.of(lFile.length(), lFile.lastModified()));
				}
			}
		}
		return lFiles;
	}

	@Test
	public void Play() throws Exception {
		GameServer lServer = GameServer.Get();
		lServer.mNewVersionCode = Integer.getInteger("update.versionCode", 0);
		if (System.getProperty("update.apk") != null) {
			lServer.mApk = new java.io.File(System.getProperty("update.apk"));
		}
		System.out.println("game server at " + lServer.Address());
		TrackBackgroundWork();
		GrantPermissions();
		ActivityController<AndroidSystem> lController = Robolectric.buildActivity(AndroidSystem.class).setup();
		Idle();
		System.out.println("launched AndroidSystem");
		Report();

		BufferedReader lInput = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String lLine; (lLine = lInput.readLine()) != null;) {
			lLine = lLine.trim();
			if (lLine.isEmpty()) {
				continue;
			}
			System.out.println("> " + lLine);
			try {
				Command(lController.get(), lLine);
			} catch (Exception e) {
				Throwable lCause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("error: " + lCause);
			}
			Idle();
			Report();
			if (ShadowProcessKilled()) {
				System.out.println("the process has ended");
				return;
			}
		}
		lController.pause().stop().destroy();
		Idle();
		System.out.println("finished AndroidSystem");
	}

	static boolean ShadowProcessKilled() {
		return org.robolectric.shadows.ShadowProcess.wasKilled(Process.myPid());
	}

	void Command(AndroidSystem activity, String line) throws Exception {
		String[] lWords = line.split("\\s+", 2);
		String lRest = lWords.length > 1 ? lWords[1] : "";
		switch (lWords[0]) {
		case "tap":
			Tap(lRest);
			return;
		case "type":
			Type(lRest);
			return;
		case "back":
			Back(activity);
			return;
		default:
			Call(activity, lWords[0], Arguments(lRest));
		}
	}

	static List<String> Arguments(String text) {
		List<String> lArgs = new ArrayList<>();
		Matcher lMatcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
		while (lMatcher.find()) {
			lArgs.add(lMatcher.group(1) != null ? lMatcher.group(1) : lMatcher.group(2));
		}
		return lArgs;
	}

	void Call(AndroidSystem activity, String name, List<String> args) throws Exception {
		String lClass = "AndroidSystem";
		if (name.contains(".")) {
			lClass = name.substring(0, name.lastIndexOf('.'));
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		Class<?> lType = Class.forName("MelviRa.Launcher." + lClass);
		for (Method lMethod : lType.getMethods()) {
			if (!lMethod.getName().equals(name) || !Modifier.isStatic(lMethod.getModifiers()) || lMethod.getParameterCount() != args.size()) {
				continue;
			}
			Object[] lValues = Convert(activity, lMethod.getParameterTypes(), args);
			if (lValues == null) {
				continue;
			}
			if (Succeeds(name, lValues)) {
				System.out.println("refused: the start can't make a purchase or a code succeed");
				return;
			}
			Object lResult = lMethod.invoke(null, lValues);
			if (lMethod.getReturnType() != void.class) {
				System.out.println("-> " + lResult);
			}
			return;
		}
		throw new NoSuchMethodException(lClass + "." + name + " taking " + args.size() + " argument(s) like " + args);
	}

	// Calls that would tell the game that a purchase or a code succeeded.
	static boolean Succeeds(String name, Object[] values) {
		List<Object> lValues = Arrays.asList(values);
		return name.equals("OnRedeemSuccess") || name.startsWith("NativeCallback_")
				|| (name.equals("SetPurchaseProductState") && lValues.contains(Boolean.TRUE))
				|| lValues.contains(MelviRa.Launcher.BillingResult.eSuccess);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object[] Convert(AndroidSystem activity, Class<?>[] types, List<String> args) {
		Object[] lValues = new Object[types.length];
		try {
			for (int i = 0; i < types.length; i++) {
				String lArg = args.get(i);
				if (types[i] == String.class) {
					lValues[i] = lArg;
				} else if (types[i] == int.class) {
					lValues[i] = Integer.parseInt(lArg);
				} else if (types[i] == boolean.class && (lArg.equals("true") || lArg.equals("false"))) {
					lValues[i] = Boolean.parseBoolean(lArg);
				} else if (types[i] == byte[].class) {
					lValues[i] = Frame(activity, (int)Long.parseLong(lArg.replace("#", ""), 16));
				} else if (types[i].isEnum()) {
					lValues[i] = Enum.valueOf((Class<Enum>)types[i], lArg);
				} else {
					return null;
				}
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return lValues;
	}

	/** A screen-sized frame of one colour, as the game hands it over: one big-endian int a pixel. */
	public static byte[] Frame(android.app.Activity activity, int color) {
		android.view.Display lDisplay = activity.getWindowManager().getDefaultDisplay();
		ByteBuffer lFrame = ByteBuffer.allocate(lDisplay.getWidth() * lDisplay.getHeight() * 4);
		while (lFrame.hasRemaining()) {
			lFrame.putInt(color);
		}
		return lFrame.array();
	}

	void Report() throws Exception {
		List<Toast> lToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; mToasts < lToasts.size(); mToasts++) {
			System.out.println("toast: " + ToastText(lToasts.get(mToasts)));
		}
		String lDialog = Describe(ShowingDialog());
		if (!lDialog.equals(mDialog)) {
			System.out.println(lDialog.isEmpty() ? "dialog closed" : lDialog);
			mDialog = lDialog;
		}
		String lAd = DescribeAd();
		if (!lAd.equals(mAd)) {
			System.out.println(lAd);
			mAd = lAd;
		}
		for (Intent lIntent; (lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("intent: " + lIntent.getAction() + " " + lIntent.getData() + (lIntent.getType() != null ? " " + lIntent.getType() : ""));
		}
		ShadowVibrator lVibrator = shadowOf((Vibrator)RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		if (lVibrator.isVibrating()) {
			System.out.println("vibrate: " + lVibrator.getMilliseconds() + " ms");
			ShadowVibrator.reset();
		}
		Map<String, List<Long>> lFiles = DataFiles();
		for (Map.Entry<String, List<Long>> lFile : lFiles.entrySet()) {
			if (!lFile.getValue().equals(mFiles.get(lFile.getKey()))) {
				System.out.println("file: " + lFile.getKey() + " (" + lFile.getValue().get(0) + " bytes)");
			}
		}
		mFiles = lFiles;
	}
}
