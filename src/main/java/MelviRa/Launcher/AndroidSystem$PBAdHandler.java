/*
 * On the looper's thread, a message whose bundle Type is 6 runs PBInstance.getDisplayAd, with the
 * activity given as both arguments. Every message then reaches the base handleMessage.
 */
package MelviRa.Launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.PBInstance;

class AndroidSystem$PBAdHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$PBAdHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		Integer lType = ( Integer )msg.getData().get( "Type" );
		if( lType.intValue() == 6 )
		{
			PBInstance.getDisplayAd( activity, activity );
		}
		super.handleMessage( msg );
	}
}
