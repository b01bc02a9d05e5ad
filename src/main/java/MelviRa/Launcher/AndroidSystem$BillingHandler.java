/*
 * Routes purchase-state messages to the game on the looper's thread: when the bundle's Type is 9,
 * its ProductInfo string and State flag go to
 * AndroidSystem.NativeCallback_SetPurchaseProductState. Messages of any other Type only reach the
 * base handler.
 */
package MelviRa.Launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AndroidSystem$BillingHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$BillingHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		// Every message must carry an Integer under Type, because the value is unboxed with no
		// null check.
		Integer lType = ( Integer )msg.getData().get( "Type" );
		if( lType.intValue() == 9 )
		{
			AndroidSystem.NativeCallback_SetPurchaseProductState( msg.getData().getString( "ProductInfo" ), msg.getData().getBoolean( "State" ) );
		}
		super.handleMessage( msg );
	}
}
