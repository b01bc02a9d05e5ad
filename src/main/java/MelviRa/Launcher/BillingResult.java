/*
 * The outcome an SP reports for an order; the tests pass eSuccess, eFail and eCancel into Billing.
 */
package MelviRa.Launcher;

public enum BillingResult {
	eSuccess, eFail, eCancel, eBack
}
