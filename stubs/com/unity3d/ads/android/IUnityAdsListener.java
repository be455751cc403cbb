/*
 * Stand-in for the Unity Ads video ad service, which is not rebuilt here: the listener that
 * UnityAds reports to.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {

	void onHide();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();

}
