/*
 * Stand-in for the in-app billing service (a store's service, not rebuilt here). It answers
 * unpaid: billing is not supported, so no purchase goes through. Only a test's own call to
 * setSupported may make it answer otherwise.
 */
package com.dorvaren.tipjar;

public class BillingService {
	private static boolean s_Supported = false;

	static void setSupported(boolean supported) {
		s_Supported = supported;
	}

	/**
	 * Asks for the product to be bought; true only when the purchase went through.
	 */
	public static boolean requestPurchase(String productId) {
		return s_Supported;
	}
}
