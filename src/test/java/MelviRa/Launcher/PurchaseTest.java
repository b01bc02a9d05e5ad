/*
 * Walks orders through Billing on different channels and SIM states. It checks which dialogs
 * appear, which pay type reaches the SP, the toasts and records, and the purchase states sent to
 * the engine.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.util.List;

import org.cocos2dx.PBInstance;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PurchaseTest extends LauncherCase {
	/**
	 * The button label offered when a SIM is present on the default channel.
	 */
	static final String SMS = "发送短信支付(推荐,快速方便)";

	@Test
	public void OnTheDefaultChannelASimGetsTheSmsOfferAndTheSpAnswersUnpaid() throws Exception {
		Launch(OTHER, SIM_CM);
		Billing.DoBillingAutoMode(Product("Activate"));
		Do();
		// With a SIM on the default channel, the player chooses between SMS payment and other
		// methods.
		assertEquals("dialog: [" + SMS + "] [其它支付方式]", Dialog());
		Do(SMS);
		// SMS payment hands the order to the pay type 0 SP.
		assertTrue(SPStandIn.sCalls.contains("ActualDoBilling 0 " + Product("Activate")));
		assertEquals("对不起，支付失败!", Toast());
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(" + Product("Activate") + ", false)"), Engine());
	}

	@Test
	public void OnTheDefaultChannelWithoutSimThePlayerChoosesAlipayOrYeepay() throws Exception {
		Launch();
		Billing.DoBillingAutoMode(Product("Activate"));
		Do();
		// Without a SIM, only the two list items are offered.
		assertEquals("dialog: 请选择支付方式: items: 支付宝, 易宝", Dialog());
		Do("易宝");
		assertEquals("ActualDoBilling 4 " + Product("Activate"), SPStandIn.sCalls.get(SPStandIn.sCalls.size() - 1));
		assertEquals("对不起，支付失败!", Toast());
		// Choosing 易宝 uses pay type 4, so the trade code starts with the path ID followed by 4.
		assertTrue(PBInstance.sRecords.stream().anyMatch(r -> r.startsWith("preparePay YIBAO " + OTHER + "4")));
	}

	@Test
	public void AnUnknownProductIsRefused() throws Exception {
		Launch();
		AndroidSystem.PurchaseProduct("Unknown");
		Do("支付宝");
		assertEquals("对不起，无法获取合法的物品信息或交易单号！", Toast());
		// MakeItem fails for an unknown name, so no SP is called and the engine gets an empty
		// product name.
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(, false)"), Engine());
		assertFalse(SPStandIn.sCalls.stream().anyMatch(c -> c.startsWith("ActualDoBilling")));
	}

	@Test
	public void OnTelecomNoSimAndAnotherCarriersSimAreRefused() throws Exception {
		Launch(CT, null);
		AndroidSystem.PurchaseProduct(Product("Activate").replace("Activate", "Coins"));
		Do();
		// On this channel, a purchase with no SIM ends in a dialog with only an OK button.
		assertEquals("dialog: | 对不起，您的手机上未安装SIM卡，不能进行支付。 [确定]", Dialog());
		Do("确定");
		// Forcing pay type 0 leads to a dialog asking for a different SIM.
		Billing.mDefaultPayType = 0;
		Billing.DoBillingAutoMode(Product("Activate"));
		Do();
		assertEquals("dialog: | 请使用电信SIM卡支付！ [确定]", Dialog());
	}

	@Test
	public void ActivationOnChinaMobileGoesThroughBillingAndBackToTheMainScreen() throws Exception {
		Launch(CM, null);
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do();
		// Activation on this channel reaches SP 0 even without a SIM.
		assertEquals(List.of("Init 0", "ActualDoBilling 0 " + Product("Activate")), SPStandIn.sCalls);
		assertEquals("对不起，支付失败!", Toast());
		// A failed activation also sends a BackToMain state, and mIsActivatingGame ends false.
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(" + Product("Activate") + ", false)",
				"NativeCallback_SetPurchaseProductState(" + Product("BackToMain") + ", false)"), Engine());
		assertFalse(AndroidSystem.mIsActivatingGame);
	}

	@Test
	public void APaidAnswerActivatesTheGame() throws Exception {
		// Set before Launch, so the first answer is already a success.
		SPStandIn.AnswerWith(BillingResult.eSuccess);
		Launch(CM, SIM_CM);
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do();
		assertEquals("恭喜你，支付成功!", Toast());
		assertTrue(AndroidSystem.mIsGameActivated);
		assertTrue(PBInstance.sRecords.stream().anyMatch(r -> r.startsWith("confirmPay CMCC")));
		// Success uploads the activation and then reports UploadActivedInfo to the engine.
		assertEquals(List.of("uploadactiveinfo ActiveGame"), mServer.mRequests);
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(" + Product("Activate") + ", true)",
				"NativeCallback_SetPurchaseProductState(UploadActivedInfo, true)"), Engine());
	}

	@Test
	public void ThePayTypeFollowsTheSimAndTheNetwork() throws Exception {
		Launch();
		// A network but no SIM gives pay type 3.
		assertEquals(3, Billing.ChoosePayType());
		assertFalse(Billing.CheckSIMCard(0));
		Do();
		assertEquals("对不起，无法获取合法的SIM卡信息！", Toast());
		// Each SetDefaultPayType call makes the matching SIM check true. The last value set leaves
		// ChoosePayType at 1.
		Billing.SetDefaultPayType("46007");
		assertTrue(Billing.isCMSIMCard());
		Billing.SetDefaultPayType("46001");
		assertTrue(Billing.isCUSIMCard());
		Billing.SetDefaultPayType("46003");
		Billing.SetDefaultPayType("31026");
		assertTrue(Billing.isCTSIMCard() && Billing.hasSIMCard());
		assertEquals(1, Billing.ChoosePayType());

		// Cleared so that ChoosePayType decides again, now without a network.
		Billing.mDefaultPayType = -1;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(-1, Billing.ChoosePayType());
		assertFalse(Billing.CheckSIMCard(3));
		assertFalse(Billing.DoBilling(4, Product("Activate")));
		Billing.DoBillingAutoMode(Product("Activate"));
		Do();
		// With nothing to pay with, no dialog opens, only the wireless toast.
		assertEquals("", Dialog());
		assertTrue(Toast().startsWith("对不起，您的无线网络没有打开。"));
	}

	@Test
	public void TraverseBillingHandsTheOrderToTheChannelsSp() throws Exception {
		Launch(CU, null);
		// The result depends on both the pay type and mPathID, which switches between calls
		// without a relaunch. mLastActivatedSPIndex stays -1 throughout.
		assertEquals(-1, Billing.TraverseBilling(0, Billing.mBargainItem));
		assertEquals(4, Billing.TraverseBilling(1, Billing.mBargainItem));
		Constant.mPathID = CT;
		assertEquals(4, Billing.TraverseBilling(0, Billing.mBargainItem));
		Constant.mPathID = OTHER;
		assertEquals(2, Billing.TraverseBilling(3, Billing.mBargainItem));
		assertEquals(-1, Billing.mLastActivatedSPIndex);
	}

	@Test
	public void AnUnpaidActivationAsksForActivationAgain() throws Exception {
		Launch();
		AndroidSystem.mIsActivatingGame = true;
		Billing.mBargainItem.MakeItem(Product("Activate"), 3);
		// A cancelled answer during activation shows the notice again and clears
		// mIsActivatingGame.
		Billing.FinishBilling(BillingResult.eCancel);
		Do();
		assertTrue(Dialog().startsWith("dialog: 温馨提示"));
		assertFalse(AndroidSystem.mIsActivatingGame);
		Billing.RevertBillingUI();
		Billing.PopInvalidSimCardDlg("无效");
		Do();
		assertEquals("dialog: | 无效 [确定]", Dialog());
		// The second state carries an empty product name.
		assertEquals(List.of("NativeCallback_SetPurchaseProductState(" + Product("Activate") + ", false)",
				"NativeCallback_SetPurchaseProductState(, false)"), Engine());
	}
}
