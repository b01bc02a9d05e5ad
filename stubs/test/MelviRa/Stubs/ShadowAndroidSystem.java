// Stand-in for the native game (engine): it takes the five NativeCallback_* calls that the Java side
// makes into the game, prints each as "engine <- Name(args)" and keeps them for tests to read.
package MelviRa.Stubs;

import MelviRa.Launcher.AndroidSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidSystem.class)
public class ShadowAndroidSystem extends ShadowNativeActivity {
	/** Every call into the game, in order, as "Name(args)". */
	public static final List<String> sCalls = new CopyOnWriteArrayList<>();

	static void Call(String name, Object... args) {
		StringBuilder lCall = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			lCall.append(i > 0 ? ", " : "").append(args[i]);
		}
		sCalls.add(lCall.append(')').toString());
		System.out.println("engine <- " + lCall);
	}

	@Implementation
	protected static void NativeCallback_OnShareState(String pType, boolean pSucceed) {
		Call("NativeCallback_OnShareState", pType, pSucceed);
	}

	@Implementation
	protected static void NativeCallback_DoScriptFunction(String pFunction, String pParamType, String pParam, int pParamLength) {
		Call("NativeCallback_DoScriptFunction", pFunction, pParamType, pParam, pParamLength);
	}

	@Implementation
	protected static void NativeCallback_OnRedeemSuccess(int pProducts) {
		Call("NativeCallback_OnRedeemSuccess", pProducts);
	}

	@Implementation
	protected static void NativeCallback_SetPurchaseProductState(String pProduct, boolean pState) {
		Call("NativeCallback_SetPurchaseProductState", pProduct, pState);
	}

	@Implementation
	protected static void NativeCallback_EnableGameSounds(boolean pEnabled) {
		Call("NativeCallback_EnableGameSounds", pEnabled);
	}
}
