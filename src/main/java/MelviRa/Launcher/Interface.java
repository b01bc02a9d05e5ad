/*
 * Picks the pay types from the channel ID and registers one SPStandIn for each of them in
 * Billing.mSPList.
 */
package MelviRa.Launcher;

public class Interface {
	// Registers one SP for each pay type that the channel pays with: 0 China Mobile, 1 Telecom,
	// 2 Unicom, 3 支付宝 (which also serves 易宝).
	public static void InitializeBilling() {
		// Any channel not matched below keeps all four types.
		int[] lPayTypes = { 0, 1, 2, 3 };
		if (Billing.isCMChannel()) {
			lPayTypes = new int[] { 0 };
		} else if (Constant.mPathID.compareToIgnoreCase(Billing.CU_CHANNEL_NUM) == 0) {
			lPayTypes = new int[] { 2 };
		} else if (Constant.mPathID.compareToIgnoreCase(Billing.CT_CHANNEL_NUM) == 0) {
			lPayTypes = new int[] { 1 };
		}
		// The list is appended to without being cleared, so a second call registers every type
		// again.
		for (int lPayType : lPayTypes) {
			Billing.mSPList.add(new SPStandIn(lPayType));
		}
	}
}
