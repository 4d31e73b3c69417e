/*
 * Stand-in for a billing library client class that AppUI declares a field of and never uses;
 * part of the billing stand-in in billing.LicenseClient. It has no members.
 */
package billing;

public class AdClient
{
}
