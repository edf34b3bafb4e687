// Stand-in for Google Mobile Ads' AdView (an ad service, not served here): an empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in ad view: takes the ad settings and request and shows nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * This loads nothing, unlike the library's AdView, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
