/*
 * Stand-in for the in-app billing helper's result listener (setup finished / inventory
 * query finished), part of the billing stand-in in billing.LicenseClient.
 */
package licensing;

public interface LicenseListener
{
	/* r is the result; o the inventory, null when the call returns none (setup) */
	void onResponse(Request r, Response o);
}
