/*
 * Hosts every screen as a fragment in one container and swaps them through setFragment, which the
 * fragments call to move between screens. Each activity instance builds one interstitial ad and
 * one stat sender, and the fragments share them through the getters.
 */
package com.milavia.guitar;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;
import com.milavia.guitar.ads.SendStat;
import com.milavia.guitar.fragments.RecordFragment;
import com.milavia.guitar.fragments.SelectFragment;
import com.milavia.guitar.fragments.StartFragment;

public class MainActivity extends Activity {

	private InterstitialAd mInterstitialAd;
	private SendStat sendStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInterstitialAd = new InterstitialAd();
		sendStat = new SendStat();
		// A recreated activity already gets its last fragment back from the fragment manager;
		// replacing it here would throw that screen away for the start screen.
		if (savedInstanceState == null) {
			setFragment(StartFragment.ID, false);
		}
	}

	/**
	 * Puts the fragment named by id into the container, tagged with that id. With addToBackStack
	 * the back button undoes the switch.
	 */
	public void setFragment(String id, boolean addToBackStack) {
		Fragment fragment;
		switch (id) {
		case SelectFragment.ID:
			fragment = new SelectFragment();
			break;
		case RecordFragment.ID:
			fragment = new RecordFragment();
			break;
		// An unknown id also falls back to the start screen.
		default:
			fragment = new StartFragment();
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.container, fragment, id);
		if (addToBackStack) {
			transaction.addToBackStack(id);
		}
		transaction.commit();
	}

	public InterstitialAd getmInterstitialAd() {
		return mInterstitialAd;
	}

	public SendStat getSendStat() {
		return sendStat;
	}

}
