// Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here).
package com.google.android.gms.ads;

/**
 * Stand-in ad request, made by its Builder.
 */
public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
