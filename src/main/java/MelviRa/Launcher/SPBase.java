/*
 * The contract each SP implements for one pay type. The tests' call log shows Init at
 * registration, ActualDoBilling for each order, onActivityResult and ResumeBilling when the
 * activity regains control, and Exit when it is destroyed.
 */
package MelviRa.Launcher;

// A service provider that Billing hands orders to, for one pay type.
public abstract class SPBase {
	public abstract void Init();

	public abstract int GetSupportedPayType();

	// Takes the order; the SP answers through Billing.FinishBilling.
	public abstract void ActualDoBilling(int payType, BargainItem item);

	public abstract void ResumeBilling(BargainItem item);

	public abstract void onActivityResult(int result);

	public abstract void Exit();
}
