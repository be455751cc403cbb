/*
 * Inflates the start screen and makes its select button open the selection screen through the
 * activity, on the back stack so that back returns here.
 */
package com.milavia.guitar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.guitar.R;

public class StartFragment extends BaseFragment {

	/**
	 * The same string is the fragment tag and the back-stack name.
	 */
	public static final String ID = "StartFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_start, container, false);
		view.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().setFragment(SelectFragment.ID, true);
			}
		});
		return view;
	}

}
