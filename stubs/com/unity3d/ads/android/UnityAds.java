/*
 * Stand-in for the Unity Ads video ad service, which is not rebuilt here. A video can be shown once
 * a listener is registered; showing one reports it as watched to the end, after show() returns.
 */
package com.unity3d.ads.android;

import android.os.Handler;
import android.os.Looper;

public class UnityAds {

	private static IUnityAdsListener listener;
	private static String zone;

	public static void setListener(IUnityAdsListener newListener) {
		listener = newListener;
	}

	public static boolean canShow() {
		// This stub only checks for a listener, while the real SDK reports whether an ad is ready.
		return listener != null;
	}

	public static void setZone(String newZone) {
		zone = newZone;
	}

	public static boolean show() {
		final IUnityAdsListener watcher = listener;
		final String watchedZone = zone;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				watcher.onVideoCompleted(watchedZone, false);
			}
		});
		return true;
	}

}
