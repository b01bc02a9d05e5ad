// Stand-in for the payment providers behind the SPs (each carrier's SMS billing, 支付宝, 易宝):
// billing services that can't be had here. Interface registers one for each pay type; each keeps
// and prints ("sp <- ...") what it is told, takes every order and answers it unpaid. Only a test's
// own call to AnswerWith may change the answer.
package MelviRa.Launcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SPStandIn extends SPBase {
	/** What reached the SPs, in order, e.g. "ActualDoBilling 3 item". */
	public static final List<String> sCalls = new CopyOnWriteArrayList<>();
	static BillingResult sAnswer = BillingResult.eFail;

	final int mPayType;

	SPStandIn(int payType) {
		mPayType = payType;
	}

	static void AnswerWith(BillingResult answer) {
		sAnswer = answer;
	}

	static void Keep(String call) {
		sCalls.add(call);
		System.out.println("sp <- " + call);
	}

	@Override
	public void Init() {
		Keep("Init " + mPayType);
	}

	@Override
	public int GetSupportedPayType() {
		return mPayType;
	}

	@Override
	public void ActualDoBilling(int payType, BargainItem item) {
		Keep("ActualDoBilling " + payType + " " + item.GetProductName());
		Billing.FinishBilling(sAnswer);
	}

	@Override
	public void ResumeBilling(BargainItem item) {
		Keep("ResumeBilling " + mPayType);
	}

	@Override
	public void onActivityResult(int result) {
		Keep("onActivityResult " + result);
	}

	@Override
	public void Exit() {
		Keep("Exit " + mPayType);
	}
}
