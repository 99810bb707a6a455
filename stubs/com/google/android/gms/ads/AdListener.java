// Stand-in for Google's ad library (not served here): receives the ad view's load result.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}
}
