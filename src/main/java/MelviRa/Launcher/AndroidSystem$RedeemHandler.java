/*
 * Passes each message's RedeemCode to AndroidSystem.NativeCallback_OnRedeemSuccess on the looper's
 * thread, without reading any Type.
 */
package MelviRa.Launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AndroidSystem$RedeemHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$RedeemHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		// A bundle without RedeemCode passes 0, the default of Bundle.getInt.
		AndroidSystem.NativeCallback_OnRedeemSuccess( msg.getData().getInt( "RedeemCode" ) );
		super.handleMessage( msg );
	}
}
