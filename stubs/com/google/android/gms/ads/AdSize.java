// Stand-in for Google Mobile Ads' AdSize (an ad service, not served here).
package com.google.android.gms.ads;

/**
 * Stand-in ad size with the one size that MainActivity passes.
 */
public class AdSize {

	/**
	 * This BANNER carries no dimensions, unlike the library's 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
