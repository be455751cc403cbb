/*
 * Stand-in for the interstitial ad service, which is not rebuilt here: it holds one ad from its
 * creation, and show() uses it up.
 */
package com.google.android.gms.ads;

import android.util.Log;

public class InterstitialAd {

	/**
	 * Loaded without any loadAd call, unlike the real class.
	 */
	private boolean loaded = true;

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "interstitial ad shown");
	}

}
