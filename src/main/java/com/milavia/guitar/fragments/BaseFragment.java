/*
 * Gives fragments their host as a MainActivity. It returns null when the fragment has no activity
 * or when a failed cast is caught.
 */
package com.milavia.guitar.fragments;

import android.app.Fragment;

import com.milavia.guitar.MainActivity;

public class BaseFragment extends Fragment {

	public MainActivity getBaseActivity() {
		MainActivity ma = null;
		try {
			ma = (MainActivity) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ma;
	}
	
}
