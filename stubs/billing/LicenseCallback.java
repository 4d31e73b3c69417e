/*
 * Stand-in for the billing library's callback that starts the licence (inventory) query once
 * billing is set up; part of the billing stand-in in billing.LicenseClient.
 */
package billing;

public interface LicenseCallback
{
	/* Starts the licence query */
	void onLicenseCheck();
}
