/*
 * Shows a toast on the looper's thread for messages whose bundle Type is 2, using the bundle's
 * Text. Only a Duration of exactly 0 gives LENGTH_SHORT; any other value, not just 1, gives
 * LENGTH_LONG.
 */
package MelviRa.Launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class AndroidSystem$ToastHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$ToastHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		// The Integer cast and unboxing need a Type entry in every message sent here.
		Integer lType = ( Integer )msg.getData().get( "Type" );
		if( lType.intValue() == 2 )
		{
			// Duration: 0 short, 1 long
			Toast.makeText( activity, msg.getData().getString( "Text" ), msg.getData().getInt( "Duration" ) == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG ).show();
		}
		super.handleMessage( msg );
	}
}
