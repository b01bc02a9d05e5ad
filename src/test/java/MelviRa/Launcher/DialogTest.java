/*
 * Drives the activation, exchange and feedback dialogs by tapping buttons and typing into fields.
 * It then checks the dialog description, the latest toast, the engine calls and the PBInstance
 * records. Dialog descriptions read title | message, then [buttons], then field(hint): text.
 */
package MelviRa.Launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import MelviRa.Stubs.Start;

import java.util.List;

import org.cocos2dx.PBInstance;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DialogTest extends LauncherCase {
	/**
	 * The activation notice that an Activate purchase opens while the game is not activated.
	 */
	static final String NOTICE = "dialog: 温馨提示 | 您需要激活游戏才能继续剩余精彩内容 [激活] [服务] [退出]";
	static final String EXCHANGE = "dialog: 请输入兑换码 [兑换] [取消] field(): ";

	@Test
	public void ActivationThroughARefusedCodeThenExchangeTwiceAndFeedback() throws Exception {
		Launch();
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do();
		assertEquals(NOTICE, Dialog());
		Do("激活");
		assertEquals("dialog: 请输入游戏激活码 [激活] [取消] field(): ", Dialog());
		// Typed text goes into the showing dialog's field. This code is refused, so the failure
		// toast appears and the notice comes back.
		Start.Type("CODE");
		Do("激活");
		assertEquals("对不起，激活失败，请重试。", Toast());
		assertEquals(NOTICE, Dialog());
		// Leaving the notice makes the game run SetMenuVisible with 1.
		Do("退出");
		assertEquals(List.of("NativeCallback_DoScriptFunction(SetMenuVisible, Number, 1, 1)"), Engine());

		// Run twice to show that the exchange dialog opens again after a refused code.
		for (int i = 0; i < 2; i++) {
			AndroidSystem.Exchange();
			Do();
			assertEquals(EXCHANGE, Dialog());
			Start.Type("CODE");
			Do("兑换");
			assertEquals("对不起，兑换失败，请重试。", Toast());
		}
		AndroidSystem.Feedback();
		Do();
		assertEquals("dialog: 反馈 [提交] [取消] field(联系方式):  field(反馈内容): ", Dialog());
	}

	@Test
	public void ActivationRefusesAnEmptyCodeAndItsNoticeCanBeLeft() throws Exception {
		AndroidSystem lActivity = Launch();
		AndroidSystem.PurchaseProduct(Product("Activate"));
		// Tapping 激活 twice reaches the code dialog with an empty field, which is refused with a
		// toast and closes the dialog.
		Do("激活", "激活");
		assertEquals("请填写兑换码", Toast());
		assertEquals("", Dialog());
		AndroidSystem.PurchaseProduct(Product("Activate"));
		// The service button runs SetMenuVisible with 7 instead.
		Do("服务");
		assertEquals("NativeCallback_DoScriptFunction(SetMenuVisible, Number, 7, 1)", Engine().get(0));
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do();
		// Back closes the notice, and the next Activate purchase shows it again.
		Start.Back(lActivity);
		Do();
		assertEquals("", Dialog());
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do();
		assertEquals(NOTICE, Dialog());
	}

	@Test
	public void ExchangeRefusesAnEmptyCodeOpensAgainAfterBackAndWorksOnlyWithANetwork() throws Exception {
		AndroidSystem lActivity = Launch();
		AndroidSystem.Exchange();
		Do("兑换");
		assertEquals("请填写兑换码", Toast());
		AndroidSystem.Exchange();
		Do();
		Start.Back(lActivity);
		// With no active network, the exchange and activation dialogs still open, but submitting
		// gives a network toast.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AndroidSystem.Exchange();
		Do();
		assertEquals(EXCHANGE, Dialog());
		Start.Type("CODE");
		Do("兑换");
		assertEquals("对不起，请开启您的网络后再重试兑换功能！", Toast());
		AndroidSystem.PurchaseProduct(Product("Activate"));
		Do("激活");
		assertEquals("对不起，请开启您的网络。", Toast());
	}

	@Test
	public void FeedbackIsSentAndAnEmptyTextRefused() throws Exception {
		AndroidSystem lActivity = Launch();
		AndroidSystem.Feedback();
		Do();
		// The two typed texts fill the contact field, then the content field, and the record joins
		// them as "comment me: hello".
		Start.Type("me");
		Start.Type("hello");
		Do("提交");
		assertEquals("反馈投递成功，谢谢你。", Toast());
		assertTrue(PBInstance.sRecords.contains("comment me: hello"));

		AndroidSystem.Feedback();
		// Submitting without text is refused.
		Do("提交");
		assertEquals("请填写反馈信息", Toast());
		AndroidSystem.Feedback();
		Do();
		Start.Back(lActivity);
		AndroidSystem.Feedback();
		Do();
		assertTrue(Dialog().startsWith("dialog: 反馈"));

		// Statistic.Feedback sends directly, with the text first and the contact second.
		assertTrue(Statistic.Feedback("text", "qq"));
		assertTrue(PBInstance.sRecords.contains("feedback qq: text"));
	}

	@Test
	public void CreateTextInputDialogAsksForText() throws Exception {
		Launch();
		AndroidSystem.CreateTextInputDialog("名字");
		Do();
		assertEquals("dialog: 名字 [完成] [取消] field(): ", Dialog());
	}
}
