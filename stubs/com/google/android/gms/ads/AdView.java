// Stand-in for Google's ad library (not served here): a banner view that never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** Error code passed to onAdFailedToLoad: no ad network is reachable, so no ad is filled. */
	public static final int NO_AD = 3;

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** There is no ad network here: the listener is told at once that no ad is available. */
	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(NO_AD);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
