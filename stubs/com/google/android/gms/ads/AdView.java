// Stand-in for Google's ad library (not served here): a banner view that never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** Error code passed to onAdFailedToLoad: no ad network is reachable, so no ad is filled. */
	public static final int NO_AD = 3;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/** Unit and size only matter to an ad network; there is none here. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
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

	/** It never holds an ad, so it takes no room in its layout. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
