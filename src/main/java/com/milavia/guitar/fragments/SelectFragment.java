/*
 * Screen that assigns chords to six slots before playing. One of six buttons selects a slot, a tap
 * on a grid cell puts that chord's name into the slot's label, and play turns each label into raw
 * resource ids for RecordFragment. Each chord name is locked or unlocked by a boolean of that name
 * in the default SharedPreferences. A locked chord offers a rewarded Unity Ads video, and
 * onVideoCompleted unlocks the name kept in showingAdsFor. onViewCreated also registers this
 * fragment as the Unity Ads listener and schedules an interstitial.
 */
package com.milavia.guitar.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.milavia.guitar.AutoResizeTextView;
import com.milavia.guitar.InteractiveImageView;
import com.milavia.guitar.MainActivity;
import com.milavia.guitar.R;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SelectFragment extends BaseFragment implements IUnityAdsListener {

	public static final String ID = "SelectFragment";
	public static final String LOG_TAG = SelectFragment.class.getSimpleName();
	public static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Static, so it counts view creations across all instances of this fragment; the ad timer
	 * shows showAD when it reaches 2.
	 */
	static int nRun = 0;
	
	private ImageView[] btns = new ImageView[6];
	private AutoResizeTextView[] tv = new AutoResizeTextView[6];
	
	/**
	 * Slot filled by a grid tap, 0 to 5. It is an instance field, so it survives a recreated view
	 * and is reapplied in initViews.
	 */
	private int selection = 0;
	
	private InteractiveImageView play;
	private InteractiveImageView reset;
	
	private Space space;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Registered on every creation, so video callbacks go to the instance whose view was
		// created last.
		UnityAds.setListener(this);
		nRun++;
		// Half a second after the view appears, an ad is shown on the UI thread, unless the fragment
		// has left its activity by then. On the second creation, or when the interstitial has not
		// loaded, showAD is used instead. The timer ends its thread once the task has run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
           @Override
           public void run() {
               timer.cancel();
               final MainActivity activity = getBaseActivity();
               if (activity == null) {
                   return;
               }
               activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (nRun == 2 || !activity.getmInterstitialAd().isLoaded()) {
						activity.getSendStat().showAD(100);
					} else {
						activity.getmInterstitialAd().show();
					}
				}
			});
           }
        };
        timer.schedule(task, 500);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Runs on every view creation and only writes true. The six default chords are therefore
		// always unlocked, and unlocks earned by ads are kept. commit writes synchronously.
		mPrefs.edit().putBoolean("Am", true).putBoolean("Dm", true).putBoolean("C", true).putBoolean("G", true).putBoolean("E", true).putBoolean("F", true).commit();
		return inflater.inflate(R.layout.fragment_select, container, false);
	}

	/**
	 * The Space's layout weight is set to the slot index, so a larger index grows the Space in its
	 * LinearLayout and moves what follows it. Index 0 gives it no weight.
	 */
	public void setSelect(int ind) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
		params.weight = ind;
		space.setLayoutParams(params);
		selection = ind;
	}
	
	GridView gridview;
	
	public void initViews(View view) {
		
		play = (InteractiveImageView) view.findViewById(R.id.play);
		play.setOnClickListener(new InteractiveImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The label text is the key into chords. A known chord replaces row i of
				// RecordFragment.CHORDS with resource ids, while an unknown label leaves that row
				// as it was. The label is copied to RecordFragment.labels either way.
				for (int i = 0; i < 6; i++) {
					List<String> chord = chords.get(tv[i].getText());
					RecordFragment.labels[i] = tv[i].getText().toString();
					if (chord != null) {
						int []chordSelect = new int[6];
						Arrays.fill(chordSelect, 0);
						for (int a = 0; a < chord.size(); a++) {
							String name = chord.get(a);
							// getIdentifier gives 0 for a name with no raw resource.
							// RecordFragment never matches 0 to a loaded sample, so that string
							// stays silent.
							chordSelect[a] = getActivity().getResources().getIdentifier(name, "raw", getActivity().getPackageName());
						}
						RecordFragment.CHORDS[i] = chordSelect;
					}
				}
				getBaseActivity().setFragment(RecordFragment.ID, true);
			}
		});
		
		reset = (InteractiveImageView) view.findViewById(R.id.reset);
		reset.setOnClickListener(new InteractiveImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes only the labels; CHORDS is rebuilt from them on the next play.
				tv[0].setText("Am");
				tv[1].setText("Dm");
				tv[2].setText("C");
				tv[3].setText("G");
				tv[4].setText("E");
				tv[5].setText("F");
			}
		});
		
		space = (Space) view.findViewById(R.id.space);
		// Reapplies the kept selection to the newly inflated Space.
		setSelect(selection);
		
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(new ChordAdapter(getActivity()));
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Uses the same array and positions as ChordAdapter, so the tapped cell and the
				// name agree.
				final String txt = chordsLabels[position];
				
				boolean unlocked = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(txt, false);
				
				// A locked chord opens the video dialog only when a video can be shown, and
				// otherwise the tap does nothing. An unlocked chord goes straight into the
				// selected slot.
				if (UnityAds.canShow() && !unlocked) {
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.title)
					.setPositiveButton(R.string.show, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
					        UnityAds.setZone("rewardedVideoZone");
							UnityAds.show();
							// Remembers which chord this video pays for, so that onVideoCompleted
							// can unlock it.
							showingAdsFor = txt;
						}
					
					})
					.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setMessage(R.string.msg);
					AlertDialog alert = builder.create();
					
					alert.show();
					
					
				} else if (unlocked) {
					tv[selection].setText(txt);
				}
				
				
			}
		});
		
		btns[0] = (ImageView) view.findViewById(R.id.btn1);
		btns[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(0);
			}
		});
		
		btns[1] = (ImageView) view.findViewById(R.id.btn2);
		btns[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(1);
			}
		});
		
		btns[2] = (ImageView) view.findViewById(R.id.btn3);
		btns[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(2);
			}
		});
		
		btns[3] = (ImageView) view.findViewById(R.id.btn4);
		btns[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(3);
			}
		});
		
		btns[4] = (ImageView) view.findViewById(R.id.btn5);
		btns[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(4);
			}
		});
		
		btns[5] = (ImageView) view.findViewById(R.id.btn6);
		btns[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(5);
			}
		});
		
		tv[0] = (AutoResizeTextView) view.findViewById(R.id.tv1);
		tv[1] = (AutoResizeTextView) view.findViewById(R.id.tv2);
		tv[2] = (AutoResizeTextView) view.findViewById(R.id.tv3);
		tv[3] = (AutoResizeTextView) view.findViewById(R.id.tv4);
		tv[4] = (AutoResizeTextView) view.findViewById(R.id.tv5);
		tv[5] = (AutoResizeTextView) view.findViewById(R.id.tv6);
	}
	
	private String[] chordsLabels = new String[] {
		"C",
		"D",
		"E",
		"F",
		"G",
		"A",
		"B",
		"Cm",
		"Dm",
		"Em",
		"Fm",
		"Gm",
		"Am",
		"Bm",
	};

	/**
	 * Name of the chord the last confirmed video was for. It is never cleared, so each completion
	 * writes true under the most recent name.
	 */
	String showingAdsFor = "";
	
	/**
	 * Draws one cell per entry of chordsLabels, chosen by position alone. getView rereads the lock
	 * state from preferences every time, so a redraw shows new unlocks.
	 */
	public class ChordAdapter extends BaseAdapter {
		private Context mContext;

		public ChordAdapter(Context c) {
			mContext = c;
		}
		
		@Override
		public int getCount() {
			return chordsLabels.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			final String txt = chordsLabels[position];
			boolean unlocked = mPrefs.getBoolean(txt, false);
			
			Log.d(LOG_TAG, "txt: " + txt + "; unlocked: " + unlocked);
			
			AutoResizeTextView textView;
			// A new cell is styled once; a recycled cell keeps that styling and only gets its
			// background and text changed below.
			if (convertView == null) {
				textView = new AutoResizeTextView(mContext);
				// Fixed 85 by 85 pixel cells inside the grid.
				textView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
				textView.setPadding(8, 8, 8, 8);
				textView.setLines(1);
				textView.setTextSize(30);
				textView.setTextColor(Color.parseColor("#302718"));
				textView.setGravity(Gravity.CENTER);
			} else {
				textView = (AutoResizeTextView) convertView;
			}
			
			// Both branches set the background. A recycled cell may still carry the ad drawable
			// from another position, and the unlocked branch replaces it with a transparent
			// colour.
			if (!unlocked) {
				textView.setBackgroundResource(R.drawable.ad);
			} else {
				textView.setTextColor(Color.parseColor("#302718"));
				textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}

			textView.setText(txt);
			
			return textView;
		}
		
	}

	/**
	 * Maps each chord name in chordsLabels to six raw resource names, in the same string order as
	 * a row of RecordFragment.CHORDS. Each instance fills its own copy in the initializer below.
	 */
	private Map<String, List<String>> chords = new HashMap<String, List<String>>();
	
	{
		// Every list gets exactly six entries, so play writes all six strings of a row.
		List<String> chordLabels;
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("e3");
		chordLabels.add("c3_sharp");
		chordLabels.add("a2");
		chordLabels.add("e2");
		chordLabels.add("a1");
		chordLabels.add("");
		chords.put("A", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3_sharp");
		chordLabels.add("d3_sharp");
		chordLabels.add("b2");
		chordLabels.add("f2_sharp");
		chordLabels.add("b1");
		chordLabels.add("");
		chords.put("B", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("e3");
		chordLabels.add("c3");
		chordLabels.add("g2");
		chordLabels.add("e2");
		chordLabels.add("c2");
		chordLabels.add("");
		chords.put("C", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3_sharp");
		chordLabels.add("d3");
		chordLabels.add("a2");
		chordLabels.add("d2");
		chordLabels.add("");
		chordLabels.add("");
		chords.put("D", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("e3");
		chordLabels.add("b2");
		chordLabels.add("g2_sharp");
		chordLabels.add("e2");
		chordLabels.add("b1");
		chordLabels.add("e1");
		chords.put("E", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3");
		chordLabels.add("c3");
		chordLabels.add("a2");
		chordLabels.add("f2");
		chordLabels.add("c2");
		chordLabels.add("f1");
		chords.put("F", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("g3");
		chordLabels.add("d3");
		chordLabels.add("g2");
		chordLabels.add("d2");
		chordLabels.add("b1");
		chordLabels.add("g1");
		chords.put("G", chordLabels);
		
		// minor
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("e3");
		chordLabels.add("c3");
		chordLabels.add("a2");
		chordLabels.add("e2");
		chordLabels.add("a1");
		chordLabels.add("");
		chords.put("Am", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3_sharp");
		chordLabels.add("d3");
		chordLabels.add("b2");
		chordLabels.add("f2_sharp");
		chordLabels.add("b1");
		chordLabels.add("");
		chords.put("Bm", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("g3");
		chordLabels.add("d3_sharp");
		chordLabels.add("c3");
		chordLabels.add("g2");
		chordLabels.add("c2");
		chordLabels.add("");
		chords.put("Cm", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3");
		chordLabels.add("d3");
		chordLabels.add("a2");
		chordLabels.add("d2");
		chordLabels.add("");
		chordLabels.add("");
		chords.put("Dm", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("e3");
		chordLabels.add("b2");
		chordLabels.add("g2");
		chordLabels.add("e2");
		chordLabels.add("b1");
		chordLabels.add("e1");
		chords.put("Em", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("f3");
		chordLabels.add("c3");
		chordLabels.add("g2_sharp");
		chordLabels.add("f2");
		chordLabels.add("c2");
		chordLabels.add("f1");
		chords.put("Fm", chordLabels);
		
		chordLabels = new ArrayList<String>(6);
		chordLabels.add("g3");
		chordLabels.add("d3");
		chordLabels.add("a2_sharp");
		chordLabels.add("g2");
		chordLabels.add("d2");
		chordLabels.add("g1");
		chords.put("Gm", chordLabels);
		

	}

	/**
	 * These listener callbacks have no effect here.
	 */
	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onVideoStarted() {
	}

	/**
	 * Saves the unlock synchronously with commit. invalidateViews then makes the grid rebuild its
	 * cells, so getView rereads the preference and drops the ad background for that chord.
	 */
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mPrefs.edit().putBoolean(showingAdsFor, true).commit();
		
		gridview.invalidateViews();
		gridview.invalidate();
	}

	@Override
	public void onFetchCompleted() {
	}

	@Override
	public void onFetchFailed() {
	}
	
}
