/*
 * Routes in-app purchases to one of several billing providers held in mSPList, picking the pay
 * type from the SIM prefix, the channel id in Constant.mPathID and network availability.
 * SetDefaultPayType fills mDefaultPayType, which Initialize then reads, so it must run first for
 * the SIM's provider to be initialized on other channels. A purchase flows DoBillingAutoMode, then
 * DoBilling, then TraverseBilling, which hands it to one provider and records its index.
 * ResumeBilling and onActivityResult reuse that index, and FinishBilling reports the outcome. All
 * state is static and shared, and most methods dereference mSPList or mBargainItem, so Initialize
 * has to run before them.
 */
package MelviRa.Launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class Billing {	
	/**
	 * Constant.mPathID is compared against these string forms, so a channel id must match with its
	 * leading zeros.
	 */
	public final static String	CM_CHANNEL_NUM = "000266";
	public final static String	CU_CHANNEL_NUM = "000056";
	public final static String  CT_CHANNEL_NUM = "000032";
	public final static int CM_CHANNEL_NUM_I = 266;
	public final static int CU_CHANNEL_NUM_I = 56;
	public final static int CT_CHANNEL_NUM_I = 32;
	
	/**
	 * Both arrays are indexed by pay type 0 to 4, the same codes that isCMSIMCard (0), isCTSIMCard
	 * (1) and isCUSIMCard (2) test.
	 */
	static String[]		mPayTypeDesc = {"CMCC", "CHINANET", "UNICOM", "ZHIFUBAO", "YIBAO"};
    static String[]		mPayTypeName = {"中国移动", "中国电信", "中国联通", "支付宝", "易宝"};
	
	/**
	 * Indexed by a non-negative result of TraverseBilling; DoBilling only reads it on channels
	 * other than the three main ones.
	 */
	static String[] mErrorDesc = {
		"对不起，请您使用移动SIM卡进行支付！",
		"对不起，请您使用电信SIM卡进行支付！",
		"对不起，请您使用联通SIM卡进行支付！",
		"对不起，请您使用易宝(支付宝)进行支付！",
		"对不起，请使用和SIM卡匹配的安装包支付！",
	};
	
	/**
	 * Set by DoBilling and read by FinishBilling for statistics.
	 */
	static int				mPayType = 0;	// valid only during billing
	static String			mProductInfo;	// valid only during billing
	/**
	 * -1 means no recognized SIM prefix; only SetDefaultPayType assigns it, to 0, 1 or 2.
	 */
	static int				mDefaultPayType = -1;
	static BargainItem 		mBargainItem;
	
	/**
	 * Index into mSPList of the provider that accepted the last billing, or -1 when none did on
	 * other channels.
	 */
	static  int mLastActivatedSPIndex = -1;
		
	/**
	 * Created empty in Initialize just before Interface.InitializeBilling, and every later read
	 * casts its entries to SPBase.
	 */
	public static List	mSPList = null;
	public static boolean mIsInitialized = false;

	// -- AUTO MODE specific --===========================================================================
	// Set once the activation purchase has been re-requested from the back key.
	public static boolean mbShowActivateDialog = false;

	// --[API]==========================================================================================
	public static boolean	Initialize()
	{
		mIsInitialized = true;
		mBargainItem = new BargainItem();
		mSPList = new ArrayList();
		
        Interface.InitializeBilling();
		// isCMChannel also accepts two extra ids, so those channels initialize every provider too.
		if( isCMChannel() || Constant.mPathID.compareToIgnoreCase(CU_CHANNEL_NUM) == 0 || Constant.mPathID.compareToIgnoreCase(CT_CHANNEL_NUM) == 0 )
        {
			// CM/CU/CT channels: init all SPs
			int size = mSPList.size();
			for( int i = 0; i < size; ++i )
				((SPBase)mSPList.get(i)).Init();
        }
		else // Other channels
		{
			// Without a recognized SIM, only the first provider reporting pay type 3 is
			// initialized.
			if( mDefaultPayType == -1 )
			{
				// Only init ZHIFUBAO
				for( int i = 0; i < mSPList.size(); ++i )
				{
					if( ((SPBase)mSPList.get(i)).GetSupportedPayType() == 3 )
					{
						((SPBase)mSPList.get(i)).Init();
						break;
					}
				}
			}
			else
			{
				// Init the default pay type's SP & ZHIFUBAO
				for( int i = 0; i < mSPList.size(); ++i )
				{
					int ty = ((SPBase)mSPList.get(i)).GetSupportedPayType();
					// Unlike the branch above, this loop does not break, so every provider
					// matching either type is initialized.
					if( ty == mDefaultPayType || ty == 3 )
						((SPBase)mSPList.get(i)).Init();						
				}
			}
        }
		return true;
	}
	
	public static boolean DoBilling(int ty, String item)
	{
		// CheckSIMCard already calls FinishBilling(eBack) and shows a toast on failure, so nothing
		// more is needed here.
		if( !CheckSIMCard(ty) )
			return false;
		
		mPayType = ty;
		if( mBargainItem.MakeItem(item, mPayType) )
        {	
			Statistic.PrePurchase(mPayType);
			int error = TraverseBilling(mPayType, mBargainItem);
			// A non-negative error means no provider took the purchase. On main channels the
			// dialog text depends only on the channel; elsewhere the error picks the message.
			if( error >= 0 )
			{
                if(  isCMChannel() )	PopInvalidSimCardDlg("请使用移动SIM卡支付！");
				else if( Constant.mPathID.compareToIgnoreCase(CT_CHANNEL_NUM)==0) PopInvalidSimCardDlg("请使用电信SIM卡支付！");
                else if( Constant.mPathID.compareToIgnoreCase(CU_CHANNEL_NUM)==0) PopInvalidSimCardDlg("请使用联通SIM卡支付！");
                else PopInvalidSimCardDlg(mErrorDesc[error]);
			}
			// True means the item was built and sent to TraverseBilling, even if no provider
			// accepted it.
			return true;
        }
		else
		{
			// The item could not be built, so the purchase UI is reset. An active activation flow
			// is re-requested so the user gets another prompt.
			AndroidSystem.SetPurchaseProductState("", false);
			AndroidSystem.ToastText("对不起，无法获取合法的物品信息或交易单号！", 1);
			if( AndroidSystem.mIsActivatingGame )
            {
                // Send out the activation request again
                AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
            }
			return false;
		}
	}
	
	// Returns -1 when an SP took over the billing, otherwise an index into mErrorDesc
	public static int TraverseBilling(int billingPref, BargainItem item)
	{
		int ret = 0;
		// This compares the exact CM id rather than calling isCMChannel, so the two extra CM ids
		// fall through to the last branch.
		if( Constant.mPathID.equalsIgnoreCase(CM_CHANNEL_NUM)
				||Constant.mPathID.equalsIgnoreCase(CU_CHANNEL_NUM))
		{

			for( int i = 0; i < mSPList.size(); ++i )
			{
				// The test does not depend on i, so for pref 0 or 2 the first provider in the list
				// always gets the purchase. Any other pref, or an empty list, ends the loop and
				// yields 4.
				if( billingPref == 0 ||
		    		billingPref == 2 )
				{
					((SPBase)mSPList.get(i)).ActualDoBilling(billingPref, item);
					mLastActivatedSPIndex = i;
					return -1;
				}
			}
			ret = 4;
		}
		else if( Constant.mPathID.equalsIgnoreCase(CT_CHANNEL_NUM))
        {
            for( int i = 0; i < mSPList.size(); ++i ) {
                // On the CT channel, the first provider whose pay type equals the requested one
                // takes the purchase; otherwise the result is 4.
                if( ((SPBase)mSPList.get(i)).GetSupportedPayType() == billingPref )
                {
                    ((SPBase)mSPList.get(i)).ActualDoBilling(billingPref, item);
                    mLastActivatedSPIndex = i;
                    return -1;
                }
            }
            return 4;
        }
		else
		{
            for( int i = 0; i < mSPList.size(); ++i ) {
				ret = ((SPBase)mSPList.get(i)).GetSupportedPayType();
				// Math.min maps pref 4 onto a type-3 provider, while prefs 0 to 3 need an exact
				// match. Example: pref 4 with providers of types 0 and 3 picks index 1.
				if( ret == Math.min(3, billingPref) ) {
					 ((SPBase)mSPList.get(i)).ActualDoBilling(billingPref, item);

					mLastActivatedSPIndex = i;
					return -1;
                }
			}
            // Cleared so ResumeBilling and onActivityResult fall back to index 0. ret then holds
            // the last provider's type, or 0 for an empty list.
            mLastActivatedSPIndex = -1;
		}
		
		return ret;
	}
	
	public static void			DoBillingAutoMode(String product)
	{		
		// The main-path flow handles the CM, CT and CU channels, and every other channel goes to
		// the other-path flow.
		if( !isCMChannel() && Constant.mPathID.compareToIgnoreCase(CT_CHANNEL_NUM)!=0
                && Constant.mPathID.compareToIgnoreCase(CU_CHANNEL_NUM)!=0)
			DoBillingAM_OtherPaths(product);
		else
			DoBillingAM_MainPaths(product);
	}
	
    // Resume billing on the last activated SP, or on the first one.
	public static void ResumeBilling()
	{
		// Needs a non-empty list, because index 0 is the fallback. A single provider is always
		// used regardless of the stored index.
		if( mSPList.size() == 1 )
			((SPBase)mSPList.get(0)).ResumeBilling(mBargainItem);					
		else
		{
			if (mLastActivatedSPIndex >= 0)
				((SPBase)mSPList.get(mLastActivatedSPIndex)).ResumeBilling(mBargainItem);					
			else
				((SPBase)mSPList.get(0)).ResumeBilling(mBargainItem);					
		}
	}
    // Forward the activity result to the last activated SP, or to the first one.
	public static void onActivityResult(int result)
	{
		if( mSPList.size() == 1 )
			((SPBase)mSPList.get(0)).onActivityResult(result);					
		else
		{
			if (mLastActivatedSPIndex >= 0)
				((SPBase)mSPList.get(mLastActivatedSPIndex)).onActivityResult(result);					
			else
				((SPBase)mSPList.get(0)).onActivityResult(result);					
		}
	}
	
	public static void RevertBillingUI()
	{
		// Guards against a call before Initialize, when no billing state exists yet.
		if( mIsInitialized )
		{
			AndroidSystem.SetPurchaseProductState("", false);
		}
	}
	
	// --[internal]=====================================================================================
	public static int	ChoosePayType()
	{
		// A recognized SIM decides the type directly. Otherwise pay type 3 is offered only with an
		// active network, and -1 comes back after a toast.
		if( mDefaultPayType != -1 )
			return mDefaultPayType;
		
		ConnectivityManager connectManager = (ConnectivityManager)AndroidSystem.msAndroidSystem.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
		if( networkInfo == null || !networkInfo.isAvailable() )
		{
			AndroidSystem.ToastText("对不起，没有可用的网络连接！", 1);
			return -1;
		}
				
		return 3;
	}

	public static boolean isCUSIMCard() {
		return mDefaultPayType == 2;
	}

	public static boolean isCTSIMCard() {
		return mDefaultPayType == 1;
	}

	public static boolean isCMSIMCard() {
		return mDefaultPayType == 0;
	}

	public static boolean isCMChannel() {

		// Accepts the CM channel id and two further ids.
		if ( Constant.mPathID.equalsIgnoreCase(CM_CHANNEL_NUM) ||
			 Constant.mPathID.equalsIgnoreCase("000136") ||
			 Constant.mPathID.equalsIgnoreCase("000138") )
		{
			return true;
		}

		return false;
	}

	public static boolean hasSIMCard() {
		
		if( mDefaultPayType == -1 ) {
			return false;
		}
		return true;
	}

	/**
	 * Shows a dismiss-only message so the user can choose again.
	 */
	public static void PopInvalidSimCardDlg(String msg) {
		AlertDialog.Builder build = new AlertDialog.Builder(AndroidSystem.msAndroidSystem);
		build.setMessage(msg);

		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();	
				// Let the user choose again!
			}			
		};		
		build.setPositiveButton("确定", ok);

		DialogInterface.OnKeyListener keyl = new DialogInterface.OnKeyListener() {
			// Back dismisses the dialog, but returning false leaves the key to the dialog's
			// default handling as well.
			public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
				if (key == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
				}
				return false;

			}
		};
		build.setOnKeyListener(keyl);
		
		AlertDialog alert = build.show();
		// Applied after show, so a touch outside the dialog does not close it.
		alert.setCanceledOnTouchOutside(false);
	}

	public static boolean CheckSIMCard(int ty) {
		// Pay types 0 to 2 need a recognized SIM, except on CM and CU channels. CT and other
		// channels are refused when mDefaultPayType is -1.
		if( ty == 0 || ty == 2
			||ty == 1) {
			if( mDefaultPayType == -1 && !isCMChannel()
                    && Constant.mPathID.compareToIgnoreCase(CU_CHANNEL_NUM)!=0)
			{
				FinishBilling(BillingResult.eBack);
				AndroidSystem.ToastText("对不起，无法获取合法的SIM卡信息！", 1);
				return false;
			}
		} else {			
			// 先验证网络
			ConnectivityManager con = (ConnectivityManager) AndroidSystem.msAndroidSystem
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// All other pay types, such as 3 and 4, need an available network connection instead.
			NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
			
			if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
				FinishBilling(BillingResult.eBack);
				AndroidSystem.ToastText("对不起，您的无线网络没有打开。\n"
						+ "建议您使用短信支付方式购买或是开启后重试！",
						1);
				return false;
			}	
		}

		return true;
	}

	public static void DoBillingAM_MainPaths(String product)
	{
		mProductInfo = product;
		int autoPayType = GetAutoPayType_MainPaths();
		int payType = -1;

		// Without a recognized SIM, CM falls back to type 0 and CU to type 2. CT stays at -1 and
		// gets the no-SIM dialog.
		if (autoPayType == -1) {
			if( isCMChannel() )
				payType = 0;
            else if( Constant.mPathID.compareToIgnoreCase(CU_CHANNEL_NUM)==0)
			    payType = 2;
		} else {
			payType = autoPayType;
		}
		
		switch( payType )
		{
		case -1:	// no SIM card
			PopInvalidSimCardDlg("对不起，您的手机上未安装SIM卡，不能进行支付。");
			break;
			
		case 0:
		case 1:
		case 2:
			DoBilling(payType, mProductInfo);
			break;

		default:
			break;
		}
	}

	public static void DoBillingAM_OtherPaths(final String product) {
		// Yields the SIM's type 0 to 2, 3 when only a network is available, or -1 after
		// FinishBilling has already been called.
		final int payType = GetAutoPayType_OtherPaths();
		switch (payType) {
		case -1: // no possible payment method
			break;
		case 0:
		case 2:
		case 1:
			// When SMS may be blocked by one of the listed packages, the SMS option is skipped and
			// only non-SMS payment is offered.
			if (AndroidSystem.isSmsMaybeBlocked("com.lbe.security;com.lenovo.safecenter")) {
				// On the channel where IsCloseYiBaoBilling is true, pay type 3 starts at once;
				// elsewhere the user picks between 3 and 4 in OnCKSP.
				if (IsCloseYiBaoBilling())
					DoBilling(3, product);
				else
					OnCKSP(product);
				break;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AndroidSystem.msAndroidSystem);
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DoBilling(payType, product);
					}
				};
				dialog.setPositiveButton("发送短信支付(推荐,快速方便)", ok);
				if (IsCloseYiBaoBilling())
					dialog.setNegativeButton("支付宝",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									DoBilling(3, product);
								}
							});
				else
					dialog.setNegativeButton("其它支付方式",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									OnCKSP(product);
								}
							});
				// For the activation product, any key dismisses the dialog and re-requests
				// activation. mbShowActivateDialog limits this to once, since down and up events
				// each call onKey.
				if (product.compareToIgnoreCase("RushingAliceCN.Activate") == 0) {
					DialogInterface.OnKeyListener keyl = new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int key,
								KeyEvent event) {
							dialog.dismiss();
							if (Billing.mbShowActivateDialog == false) {
								AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
								Billing.mbShowActivateDialog = true;
							}
							return false;
						}
					};
					dialog.setOnKeyListener(keyl);
				} else {
					// For other products, the first back press resets the purchase state.
					// Returning false lets the dialog still cancel normally.
					DialogInterface.OnKeyListener keyl = new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int key,
								KeyEvent event) {
							if (key == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								AndroidSystem.SetPurchaseProductState("", false);
							}
							return false;
						}
					};
					dialog.setOnKeyListener(keyl);
				}
				// While the activation dialog is showing, the built dialog is dropped and no
				// payment starts.
				if (AndroidSystem.mIsShowingActivateDlg == false) {
					AlertDialog a = dialog.show();
					a.setCanceledOnTouchOutside(false);
				}
			}
			break;
		case 3:
		case 4:
			if (IsCloseYiBaoBilling())
				DoBilling(3, product);
			else
				OnCKSP(product);
			break;
		default:
			break;
		}
	}

	/**
	 * Offers pay types 3 and 4 as a list: item 0 maps to 3 and item 1 to 4. Key handling matches
	 * DoBillingAM_OtherPaths.
	 */
	public static void OnCKSP(final String product) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				AndroidSystem.msAndroidSystem);
		final String[] choiceItems;
		choiceItems = new String[] { "支付宝", "易宝" };
		dialog.setTitle("请选择支付方式:").setItems(choiceItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						int payType = 3;
						if (whichButton == 1)
							payType = 4;
						dialog.dismiss();
						DoBilling(payType, product);
					}
				});

		if (product.compareToIgnoreCase("RushingAliceCN.Activate") == 0) {
			DialogInterface.OnKeyListener keyl = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					dialog.dismiss();
					if (Billing.mbShowActivateDialog == false) {
						AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
						Billing.mbShowActivateDialog = true;
					}
					return false;
				}
			};
			dialog.setOnKeyListener(keyl);
		} else {
			DialogInterface.OnKeyListener keyl = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int key,
						KeyEvent event) {
					if (key == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						AndroidSystem.SetPurchaseProductState("", false);
					}
					return false;
				}
			};
			dialog.setOnKeyListener(keyl);
		}
		if (AndroidSystem.mIsShowingActivateDlg == false) {
			AlertDialog a = dialog.show();
			a.setCanceledOnTouchOutside(false);
		}
	}

	public static boolean IsNetworkAvailable() {
		ConnectivityManager con = (ConnectivityManager) AndroidSystem.msAndroidSystem
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available.
		return activeNetInfo != null && activeNetInfo.isAvailable();
	}

	public static boolean IsWifiAvaiable() {
		WifiManager wifiManager = (WifiManager) AndroidSystem.msAndroidSystem
				.getSystemService(Context.WIFI_SERVICE); 
		// Checks only that Wi-Fi is switched on, not that it is connected.
		return wifiManager != null && wifiManager.isWifiEnabled();
	}
	
	public static int GetAutoPayType_MainPaths()
	{
		return mDefaultPayType;
	}

	/**
	 * A recognized SIM always wins over network checks. The -1 path has already finished billing
	 * with eBack, so callers must not finish it again.
	 */
	public static int GetAutoPayType_OtherPaths()
	{
		int payType = -1;
		if( mDefaultPayType != -1 )
			payType = mDefaultPayType;
		else
		{
			ConnectivityManager connectManager = (ConnectivityManager)AndroidSystem.msAndroidSystem.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
			if( networkInfo != null && networkInfo.isAvailable() )
			{
				payType = 3;
			}
			else
			{
				FinishBilling(BillingResult.eBack);
				AndroidSystem.ToastText("对不起，您的无线网络没有打开。\n"
						+ "建议您使用短信支付方式购买或是开启后重试！",
					1);
				return -1;
			}
		}
		
		return payType;
	}
	
	public static boolean IsCloseYiBaoBilling(){
		// True for a single channel id, which limits non-SMS payment to pay type 3.
		return Constant.mPathID.compareToIgnoreCase("000023") == 0;
	}

	public static void SetDefaultPayType(String imsi)
	{
		if( imsi != null ) {
			// Only the prefix decides: "46001..." gives 2 and "46003..." gives 1. Null or an
			// unknown prefix leaves mDefaultPayType unchanged instead of resetting it to -1.
			if( imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") )
				mDefaultPayType = 0;
			else if( imsi.startsWith("46001") )
				mDefaultPayType = 2;
			else if( imsi.startsWith("46003") )
				mDefaultPayType = 1;
		}
	}
	
	public static void FinishBilling(BillingResult r)
	{
		// Every result except success resets the purchase state. During activation, CM channels
		// then request the back-to-main product and other channels re-request activation.
		switch( r )
        {
        case eSuccess:
        	// Only a default case exists, so every pay type reports success the same way. Its
        	// early return skips the flag reset after the switch, so it clears the flag itself.
        	switch( mPayType ) {
				default:
					AndroidSystem.SetPurchaseProductState(mBargainItem.GetProductName(), true);
					// Statistic billing
					Statistic.PostPurchase(mPayType);
					AndroidSystem.ToastText("恭喜你，支付成功!", 0);
					AndroidSystem.mIsActivatingGame = false;
					return;
				}
			
        case eFail:
			AndroidSystem.SetPurchaseProductState(mBargainItem.GetProductName(), false);
			AndroidSystem.ToastText("对不起，支付失败!", 0);

			if( AndroidSystem.mIsActivatingGame )
            {
				// CM branch in AM
                if( isCMChannel() )  AndroidSystem.PurchaseProduct("RushingAliceCN.BackToMain");
                // Non-CM channels need to send out second activation button
                else   AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
            }
			break;
        case eCancel:
			AndroidSystem.SetPurchaseProductState(mBargainItem.GetProductName(), false);
			if( AndroidSystem.mIsActivatingGame )
            {
				// CM branch in AM
                if( isCMChannel() )  AndroidSystem.PurchaseProduct("RushingAliceCN.BackToMain");
                // non-CM channels need second activation button
                else   AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
            }

			break;
		case eBack:
			AndroidSystem.SetPurchaseProductState(mBargainItem.GetProductName(), false);
			if( AndroidSystem.mIsActivatingGame )
            {
				// CM branch in AM
                if( isCMChannel() )  AndroidSystem.PurchaseProduct("RushingAliceCN.BackToMain");
                // non-CM channels need second activation button
                else   AndroidSystem.PurchaseProduct("RushingAliceCN.Activate");
            }

			break;			
        }
		// Cleared after the follow-up PurchaseProduct calls above, so those calls still see the
		// activation flag set.
		AndroidSystem.mIsActivatingGame = false;
	}

	public static void Exit()
	{
        // An empty list is left alone, which also skips the channel checks.
        if( mSPList.size() == 0 )
            return;

        // As in TraverseBilling, isCMChannel is used here, so the two extra CM ids also exit the
        // first type-0 provider.
        if( isCMChannel() || Constant.mPathID.equalsIgnoreCase(CU_CHANNEL_NUM) )
        {
			// CM and CU channels
            for( int i = 0; i < mSPList.size(); ++i ) {
				int p = ((SPBase) mSPList.get(i)).GetSupportedPayType();
				if (p == 0 ) {
					((SPBase) mSPList.get(i)).Exit();
					break;
				}
			}
        }
        else if( Constant.mPathID.equalsIgnoreCase(CT_CHANNEL_NUM) )
        {
            // CTC
            for( int i = 0; i < mSPList.size(); ++i ) {
                if( ((SPBase)mSPList.get(i)).GetSupportedPayType() == 1 )
                {
                    ((SPBase)mSPList.get(i)).Exit();
                    break;
                }
            }
        }
		else
        {
			// Exit the default pay type's SP or ZHIFUBAO
			for( int i = 0; i < mSPList.size(); ++i ) {
				int p = ((SPBase) mSPList.get(i)).GetSupportedPayType();
				 // Only the first provider matching the SIM's type or type 3 is exited, even
				 // though Initialize may have initialized both.
				 if( p == mDefaultPayType || p == 3 ){
					((SPBase)mSPList.get(i)).Exit();
					break;						
				}
			}
        }
    }
	
}
