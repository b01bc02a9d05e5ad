/*
 * Receives the result of the Weibo authorization started by AndroidSystem$SNSShareHandler. On
 * success it stores a new access token in AndroidSystem's static field and at once uploads the
 * pending snapshot through SharePicToWeibo. Cancel, dialog error and exception each show only a
 * toast. The stored activity reference is never read; every call goes through AndroidSystem's
 * static members.
 */
package MelviRa.Launcher;

import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

class AndroidSystem$AuthDialogListener implements WeiboAuthListener
{
	final AndroidSystem	activity;
	AndroidSystem$AuthDialogListener( AndroidSystem pActivity )
	{
		activity = pActivity;
	}

	@Override
	public void onCancel()
	{
		AndroidSystem.ToastText( "对不起，微博授权取消！", 0 );
	}

	@Override
	public void onComplete( Bundle values )
	{
		String token = values.getString( "access_token" );
		String expires_in = values.getString( "expires_in" );
		// The token is built from the two bundle strings and checked with isSessionValid before
		// sharing, so an expired or missing token leaves the share untouched.
		AndroidSystem.mWeiboAccessToken = new Oauth2AccessToken( token, expires_in );
		if( AndroidSystem.mWeiboAccessToken.isSessionValid() )
		{

				try
				{
					Class.forName( "com.weibo.sdk.android.api.WeiboAPI" );
				}
				catch( ClassNotFoundException e )
				{
				}
				AndroidSystem.ToastText( "微博授权成功", 0 );
			
		
			AndroidSystem.SharePicToWeibo( true );
		}
	}

	@Override
	public void onError( WeiboDialogError e )
	{
		AndroidSystem.ToastText( "对不起，微博授权失败，可能网络未连接！", 0 );
	}

	@Override
	public void onWeiboException( WeiboException e )
	{
		AndroidSystem.ToastText( "对不起，微博授权错误！", 0 );
	}
}
