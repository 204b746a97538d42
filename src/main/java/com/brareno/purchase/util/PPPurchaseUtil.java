/*
 * Builds transaction ids as System.nanoTime followed by a random 0–998, e.g. 123456789 and 42 give
 * "12345678942".
 */
package com.brareno.purchase.util;

import java.security.SecureRandom;
import java.util.Random;

public class PPPurchaseUtil
{
	private PPPurchaseUtil()
	{
	}

	private static final Random rand = new SecureRandom();

	public static String generateTransactionId()
	{
		return "" + System.nanoTime() + rand.nextInt(999);
	}
}
