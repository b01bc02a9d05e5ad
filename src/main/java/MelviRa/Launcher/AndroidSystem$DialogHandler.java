/*
 * Runs on the looper it is given, which is the main looper when onCreate creates it, and turns
 * messages keyed by an Integer under "Type" into Android dialogs. Type 3 handles purchases and the
 * activation prompt, 4 offers an update download, 5 collects feedback, 7 asks for a redemption
 * code, 8 shows a fatal error, 9 forwards the music setting and 10 confirms leaving. The static
 * flags mIsPopingDialog, mIsActivatingGame and mIsShowingActivateDlg are shared with AndroidSystem
 * and keep these dialogs from stacking, so every button, cancel and back-key path resets them.
 * Codes entered here go to AndroidSystem.Exchange, which reports its outcome through toasts.
 */
package MelviRa.Launcher;

import static MelviRa.Launcher.AndroidSystem.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.cocos2dx.PBInstance;
import org.cocos2dx.PBOnPostDeveloperReplyListener;

class AndroidSystem$DialogHandler extends Handler
{
	final AndroidSystem	activity;
	public AndroidSystem$DialogHandler( AndroidSystem pActivity, Looper looper )
	{
		super( looper );
		activity = pActivity;
	}

	@Override
	public void handleMessage( Message msg )
	{
		// Every sender puts an Integer under Type; a message without one would throw here when it
		// is unboxed.
		Integer lType = ( Integer )msg.getData().get( "Type" );
		if( lType.intValue() == 3 )
		{
			String lProductInfo = ( String )msg.getData().get( "ProductInfo" );
			// Only the activation product gets the prompt logic; any other product name goes
			// straight to Billing.DoBillingAutoMode in the else branch below.
			if( lProductInfo.compareToIgnoreCase( "RushingAliceCN.Activate" ) == 0 )
			{
				// On the CM channel activation is billed directly and no prompt appears;
				// mbShowActivateDialog is cleared after the billing call has been made.
				if( Billing.isCMChannel() )
				{
					AndroidSystem.mIsActivatingGame = true;
					Billing.DoBillingAutoMode( "RushingAliceCN.Activate" );
					Billing.mbShowActivateDialog = false;
				}
				else
				{
					// On other channels a three-button prompt offers quit, activate by code, or
					// the service menu, and it opens only when no activation dialog is already up.
					AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder( msAndroidSystem );

					lDialogBuilder.setTitle( "温馨提示" );
					lDialogBuilder.setMessage( "您需要激活游戏才能继续剩余精彩内容" );
					lDialogBuilder.setNegativeButton( "退出", new DialogInterface.OnClickListener()
					{
						public void onClick( DialogInterface dialog, int whichButton )
						{
							// Quit does not end the app here; it only calls the script function
							// SetMenuVisible with the number 1.
							mIsShowingActivateDlg = false;
							NativeCallback_DoScriptFunction( "SetMenuVisible", "Number", "1", 1 );
						}
					} );

					lDialogBuilder.setPositiveButton( "激活", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							// The showing flag is cleared first so the code-entry dialog below
							// passes its own mIsShowingActivateDlg check. Without a network the
							// method stops after a toast and leaves mIsActivatingGame set.
							mIsShowingActivateDlg = false;
							mIsActivatingGame = true;
							if( !Billing.IsNetworkAvailable() )
							{
								ToastText( "对不起，请开启您的网络。", 0 );
								return;
							}
							// The code-entry dialog resets all three flags on cancel, on back and
							// on its negative button, so a later prompt can open again. The back
							// handler returns true, which consumes the key.
							final EditText lEditText = new EditText( msAndroidSystem );
							AlertDialog.Builder lExchangeDialog = new AlertDialog.Builder( msAndroidSystem );
							lExchangeDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel( DialogInterface dialog )
								{
									mIsPopingDialog = false;
									mIsActivatingGame = false;
									mIsShowingActivateDlg = false;
									ToastText( "对不起，激活失败，请重试。", 0 );
								}
							} );

							lExchangeDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
							{
								@Override
								public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
								{
									if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
									{
										mIsPopingDialog = false;
										mIsActivatingGame = false;
										mIsShowingActivateDlg = false;
										return true;
									}
									return false;
								}
							} );

							lExchangeDialog.setIcon( android.R.drawable.ic_dialog_info );
							lExchangeDialog.setTitle( "请输入游戏激活码" );
							lExchangeDialog.setView( lEditText );
							lExchangeDialog.setPositiveButton( "激活", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									String lCode = lEditText.getText().toString();
									// An empty code is rejected with a toast and the flags are
									// reset. A non-empty code goes to Exchange, which clears
									// mIsPopingDialog itself and reports success or failure.
									if( lCode.length() == 0 )
									{
										ToastText( "请填写兑换码", 0 );
										mIsPopingDialog = false;
										mIsActivatingGame = false;
										mIsShowingActivateDlg = false;
									}
									else
									{
										mIsShowingActivateDlg = false;
										Exchange( lCode );
									}
								}
							} );

							lExchangeDialog.setNegativeButton( "取消", new DialogInterface.OnClickListener()
							{
								public void onClick( DialogInterface dialog, int which )
								{
									mIsPopingDialog = false;
									mIsActivatingGame = false;
									mIsShowingActivateDlg = false;
								}
							} );

							if( !mIsShowingActivateDlg )
							{
								mIsShowingActivateDlg = true;
								lExchangeDialog.show().setCanceledOnTouchOutside( false );
							}
							// This runs whether or not the show above happened, so types 5 and 7
							// stay blocked until one of the reset paths clears the flag.
							mIsPopingDialog = true;
						}
					} );

					lDialogBuilder.setNeutralButton( "服务", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
						mIsShowingActivateDlg = false;
						// The service button passes the number 7 to SetMenuVisible instead of 1.
						NativeCallback_DoScriptFunction( "SetMenuVisible", "Number", "7", 1 );					}
					} );

					lDialogBuilder.setOnKeyListener( new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
						{
							// Back clears the showing flag, retitles this same dialog as a quit
							// confirmation and rebinds its positive button to finish the activity.
							// Returning false leaves the key event unconsumed.
							if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
							{
								mIsShowingActivateDlg = false;
								NativeCallback_DoScriptFunction( "SetMenuVisible", "Number", "1", 1 );
								AlertDialog lDialog = ( AlertDialog )dialog;
								lDialog.setTitle( "确定退出游戏？" );

								lDialog.setButton( AlertDialog.BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick( DialogInterface dialog, int which )
									{
										msAndroidSystem.finish();

									}
								} );
							}
							return false;
						}
					} );

					// The guard stops a second activation prompt from stacking when type 3 is
					// posted again while one is still open.
					if( !mIsShowingActivateDlg )
					{
						mIsShowingActivateDlg = true;
						lDialogBuilder.show().setCanceledOnTouchOutside( false );
					}
				}
			}
			else
			{
				Billing.DoBillingAutoMode( ( String )msg.getData().get( "ProductInfo" ) );
			}
		}

		else if( lType.intValue() == 4 )
		{
			// The URL is final because the button listener captures it. Choosing update hands it
			// to mApkMonitor.StartMonitor, while ignore only dismisses the dialog.
			final String lURL = ( String )msg.getData().get( "URL" );

			AlertDialog.Builder lAlertDialog = new AlertDialog.Builder( msAndroidSystem );
			lAlertDialog.setTitle( "检测到新版本，是否更新？" );

			lAlertDialog.setNegativeButton( "忽略", null );
			lAlertDialog.setPositiveButton( "更新", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )

				{
					mApkMonitor.StartMonitor( lURL );
				}
			} );

			lAlertDialog.show();

		}

		else if( lType.intValue() == 5 )
		{
			// Feedback opens only when mIsPopingDialog is clear, so it never stacks on the
			// code-entry or redeem dialogs.
			if( !mIsPopingDialog )
			{
				LayoutInflater lInflater = LayoutInflater.from( msAndroidSystem );
				View lView = lInflater.inflate( R.layout.feedbackview, null );
				final EditText lContact = lView.findViewById( R.id.FeedbackContact );
				final EditText lFeedback = lView.findViewById( R.id.FeedbackContent );
				AlertDialog.Builder lDialogBuilder = new AlertDialog.Builder( msAndroidSystem );
				lDialogBuilder.setTitle( "反馈" );
				lDialogBuilder.setView( lView );
				lDialogBuilder.setNegativeButton( "取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						mIsPopingDialog = false;
					}
				} );

				lDialogBuilder.setPositiveButton( "提交", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						String lContent = lFeedback.getText().toString();
						String lContactText = lContact.getText().toString();

						// Empty content is rejected before any network call. Otherwise the contact
						// and text go to PBInstance.postDeveloperComment, and the flag stays set
						// until its failure, success or update callback clears it, so another
						// feedback request is ignored meanwhile.
						if( lContent.length() == 0 )
						{
							ToastText( "请填写反馈信息", 0 );
							mIsPopingDialog = false;
						}
						else
						{
							PBInstance.postDeveloperComment( lContactText, lContent, new PBOnPostDeveloperReplyListener()
							{

								@Override
								public void postDeveloperFailed( String errorMessage )
								{
									ToastText( "对不起，发送失败，请重试。", 0 );
									mIsPopingDialog = false;
								}

								@Override
								public void postDeveloperSuccess()
								{
									ToastText( "反馈投递成功，谢谢你。", 0 );
									mIsPopingDialog = false;
								}

								@Override
								public void postDeveloperUpdate()
								{
									mIsPopingDialog = false;
								}
							} );
						}
					}
				} );
				lDialogBuilder.setOnKeyListener( new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
					{
						// Uses the same back-key pattern as the activation prompt: it resets the
						// flag, asks the script for menu 1 and turns the dialog into a quit
						// confirmation.
						if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
						{
							mIsPopingDialog = false;
							NativeCallback_DoScriptFunction( "SetMenuVisible", "Number", "1", 1 );
							AlertDialog lDialog = ( AlertDialog )dialog;
							lDialog.setTitle( "确定退出游戏？" );

							lDialog.setButton( AlertDialog.BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									msAndroidSystem.finish();

								}
							} );
						}
						return false;
					}
				} );
				// The flag is raised before show, so a second Feedback message queued behind this
				// one finds it set and is skipped.
				mIsPopingDialog = true;
				lDialogBuilder.show();
			}
		}

		else if( lType.intValue() == 7 )
		{
			if( !mIsPopingDialog )
			{
				final EditText lEditText = new EditText( msAndroidSystem );
				AlertDialog.Builder lExchangeDialog = new AlertDialog.Builder( msAndroidSystem );
				lExchangeDialog.setTitle( "请输入兑换码" );
				lExchangeDialog.setView( lEditText );
				lExchangeDialog.setNegativeButton( "取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						mIsPopingDialog = false;
					}
				} );

				lExchangeDialog.setPositiveButton( "兑换", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						String lCode = lEditText.getText().toString();
						if( lCode.length() == 0 )
						{
							ToastText( "请填写兑换码", 0 );
							mIsPopingDialog = false;
						}
						else
						{
							Exchange( lCode );
						}
					}
				} );

				lExchangeDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel( DialogInterface dialog )
					{
						mIsPopingDialog = false;
					}
				} );

				lExchangeDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
					{
						if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
						{
							// Back during an activation finishes the activity outright and
							// consumes the key. Otherwise the dialog becomes a quit confirmation
							// like the other prompts.
							if( mIsActivatingGame )
							{
								mIsShowingActivateDlg = false;
								msAndroidSystem.finish();
								return true;
							}

							AlertDialog lDialog = ( AlertDialog )dialog;

							NativeCallback_DoScriptFunction( "SetMenuVisible", "Number", "1", 1 );
							lDialog.setTitle( "确定退出游戏？" );
							lDialog.setButton( AlertDialog.BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									msAndroidSystem.finish();

								}
							} );
						}
						return false;
					}
				} );
				// The redeem dialog is skipped while the activation prompt is showing, and
				// mIsPopingDialog is raised only when the dialog actually appears.
				if( !mIsShowingActivateDlg )
				{
					
					mIsPopingDialog = true;
					lExchangeDialog.show().setCanceledOnTouchOutside( false );
				}
			}
		}

		else if( lType.intValue() == 8 )
		{
			AlertDialog.Builder lDialog = new AlertDialog.Builder( msAndroidSystem );
			// The error text from ForceExit becomes the title.
			lDialog.setTitle( ( String )msg.getData().get( "Error" ) );

			lDialog.setPositiveButton( "确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					// ExitApp only posts to the main looper, so this click handler, including
					// dialog.cancel, finishes before the process is killed.
					ExitApp();
					dialog.cancel();
				}
			} );

			lDialog.show();
		}
		else if( lType.intValue() == 9 )
		{
			// Type 9 carries the music flag from SetInitMusicStatus straight to native code.
			Boolean lState = ( Boolean )msg.getData().get( "MusicStatus" );
			NativeCallback_EnableGameSounds( lState );
		}
		else if( lType.intValue() == 10 )
		{
			AlertDialog.Builder lDialog = new AlertDialog.Builder( msAndroidSystem );
			lDialog.setTitle( "确定要退出游戏吗？" );

			lDialog.setPositiveButton( "退出", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					// Confirming does not exit here; it reports the state "back" to native code
					// through NativeCallback_OnShareState.
					NativeCallback_OnShareState( "back", true );
				}
			} );
			lDialog.setNegativeButton( "取消", null );
			lDialog.show();
		}
		super.handleMessage( msg );
	}
}
