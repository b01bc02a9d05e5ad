/*
 * Runs on the main looper and starts sharing actions queued by AndroidSystem. Type 0 opens the
 * Text value as a URI in a browsable VIEW intent. Type 1 starts Weibo authorization, and its
 * result reaches AndroidSystem$AuthDialogListener, which then uploads the snapshot using the share
 * text stored in mWeiboShareString.
 */
package MelviRa.Launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AndroidSystem$SNSShareHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$SNSShareHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		Integer lType = ( Integer )msg.getData().get( "Type" );

		if( lType.intValue() == 0 )
		{
		String lText = ( String )msg.getData().get( "Text" );
			
			Uri uri = Uri.parse(lText);

			Intent it = new Intent(Intent.ACTION_VIEW);

			it.setDataAndType(uri, "text/html");

			it.addCategory(Intent.CATEGORY_BROWSABLE);   

			AndroidSystem.msAndroidSystem.startActivity(it);
		}

		else if( lType.intValue() == 1 )
		{
			AndroidSystem.mWeibo.authorize( AndroidSystem.msAndroidSystem, AndroidSystem.mWeiboAuthDialogListener );
		}

		super.handleMessage( msg );
	}
}
