/*
 * Plays guitar-string samples. A touch strip is split into six horizontal bands, one per string,
 * and six buttons choose which chord's samples those strings play. onCreateView starts a
 * background thread that loads every sample in raws into a SoundPool and records in chordsSounds
 * the id for each chord row and string whose resource matches CHORDS. Back on the UI thread it
 * sets spLoaded and calls updateChord. updateChord copies one row of chordsSounds into soundIds,
 * and pickString plays from soundIds. SelectFragment rewrites the static CHORDS and labels before
 * switching here, so they must be set before the view is created.
 */
package com.milavia.guitar.fragments;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.milavia.guitar.AutoResizeTextView;
import com.milavia.guitar.InteractiveImageView;
import com.milavia.guitar.R;

import java.util.Random;

public class RecordFragment extends BaseFragment {

	public static final String ID = "RecordFragment";
	public static final String LOG_TAG = RecordFragment.class.getSimpleName();
	public static final Random random = new Random(System.currentTimeMillis());
	/**
	 * Length of yTouch, which is indexed by pointer index from the touch events.
	 */
	public static final int N_FINGERS = 10;
	
	private ImageView[] btns = new ImageView[6];
	private ImageView[] strings = new ImageView[6];
	
	public static String[] labels = new String[6];
	
	private static int []OPEN_CHORD = new int []{R.raw.e3, R.raw.b2, R.raw.g2, R.raw.d2, R.raw.a1, R.raw.e1};
	
	/**
	 * Rows 0 to 5 belong to the six chord buttons and row 6 to the no-button case. Within a row,
	 * entry i is the sample for band i of the touch strip, counted from the top. An entry of 0 or
	 * a resource missing from raws never matches a loaded sample, so its chordsSounds cell stays
	 * -1 and that string is silent.
	 */
	public static int [][]CHORDS = new int[][]{
		// Am
		new int[]{R.raw.e3, R.raw.c3, R.raw.a2, R.raw.e2, R.raw.a1, 0},
		// Dm
		new int[]{R.raw.f3, R.raw.d3, R.raw.a2, R.raw.d2, 0, 0},
		// C
		new int[]{R.raw.e3, R.raw.c3, R.raw.g2, R.raw.e2, R.raw.c2, 0},
		// G
		new int[]{R.raw.g3, R.raw.b2, R.raw.g2, R.raw.d2, R.raw.b1, R.raw.g1},
		// E
		new int[]{R.raw.e3, R.raw.b2, R.raw.g2_sharp, R.raw.e2, R.raw.b1, R.raw.e1},
		// F
		new int[]{R.raw.f3, R.raw.c3, R.raw.a2, R.raw.f2, R.raw.c2, R.raw.f1},
		// open strings, used when no button is checked
		new int[]{R.raw.e3, R.raw.b2, R.raw.g2, R.raw.d2, R.raw.a1, R.raw.e1},
	};
	
	/**
	 * SoundPool ids indexed like CHORDS. Every cell is -1 until the loader finds a sample in raws
	 * whose resource equals that cell of CHORDS.
	 */
	private int [][]chordsSounds = new int[7][6];
	/**
	 * Every sample loaded into the SoundPool. A chord resource that is missing from this list
	 * never gets a sound id, so its string stays silent.
	 */
	private int []raws = new int[] {// *********** SOUNDS
		// G4
		R.raw.g4_sharp, R.raw.g4,
		// G3
		R.raw.g3_sharp, R.raw.g3, 
		// G2
		R.raw.g2_sharp, R.raw.g2,
		// G1
		R.raw.g1_sharp, R.raw.g1, 
		// F4
		R.raw.f4_sharp, R.raw.f4, 
		// F3
		R.raw.f3_sharp, R.raw.f3, 
		// F2
		R.raw.f2_sharp, R.raw.f2, 
		// F1
		R.raw.f1_sharp, R.raw.f1, 
		// E4
		R.raw.e4, 
		// E3
		R.raw.e3, 
		// E2
		R.raw.e2, 
		// E1
		R.raw.e1, 
		// D5
		R.raw.d5, 
		// D4
		R.raw.d4_sharp, R.raw.d4,
		// D3
		R.raw.d3_sharp, R.raw.d3,
		// D2
		R.raw.d2_sharp, R.raw.d2,
		// C5
		R.raw.c5_sharp, R.raw.c5,
		// C4
		R.raw.c4_sharp, R.raw.c4, 
		// C3
		R.raw.c3_sharp, R.raw.c3,
		// C2
		R.raw.c2_sharp, R.raw.c2,
		// B4
		R.raw.b4, 
		// B3
		R.raw.b3,
		// B2
		R.raw.b2,
		// B1
		R.raw.b1, 
		// A4
		R.raw.a4_sharp, R.raw.a4, 
		// A3
		R.raw.a3_sharp, R.raw.a3,
		// A2
		R.raw.a2_sharp, R.raw.a2,
		// A1
		R.raw.a1_sharp, R.raw.a1, 
	};
	
	private InteractiveImageView backBtn;
	private ProgressBar progressBar = null;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	/**
	 * Index of the pressed chord button, or -1 when none is pressed; -1 makes updateChord use row
	 * 6 of chordsSounds.
	 */
	private int checkedBtn = -1;
	
	private SoundPool soundPool;
	private boolean spLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Clears the ids left over from an earlier view's SoundPool, which onDestroyView released.
		// It also clears the ids of an earlier CHORDS, so only the new loader fills them.
		// CHORDS[0].length is the six strings.
		for (int i = 0; i < CHORDS.length; i++) {
			for (int b = 0; b < CHORDS[0].length; b++) {
				chordsSounds[i][b] = -1;
			}
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// progressBar is only assigned in initViews, which runs after onCreateView
					// returns, so it can still be null here; any exception is ignored.
					progressBar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				try {
					// Up to six streams at once, one per string. All plays use priority 1, so a
					// seventh pick stops the oldest stream.
					soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 1);
					
					for (int i = 0; i < raws.length; i++) {
						// load returns the id at once while decoding continues in the background.
						// That is why the id can be stored in every matching chord cell right
						// away.
						int soundId = soundPool.load(getActivity(), raws[i], 1);
						// One sample can serve several chords, so every cell is checked. For
						// example, e3 fills column 0 of rows 0, 2, 4 and 6.
						for (int a = 0; a < CHORDS.length; a++) {
							for (int b = 0; b < CHORDS[0].length; b++) {
								if (CHORDS[a][b] == raws[i]) {
									chordsSounds[a][b] = soundId;
								}
							}
						}
					}
					
					// If the fragment has left its activity by now, getActivity() is null. The
					// outer catch then ends the thread without setting spLoaded, and the strings
					// stay silent.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								progressBar.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
							}
							// pickString stays silent until this flag is set. updateChord then copies
							// the current chord's ids into soundIds. Both run on the UI thread, which
							// also redraws the buttons.
							spLoaded = true;
							updateChord();
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
		
		return inflater.inflate(R.layout.fragment_record, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view creation loads a new SoundPool, so the old one is released with its view.
		if (soundPool != null) {
			soundPool.release();
		}
	}
	
	/**
	 * Sound ids for the six strings of the chosen chord, filled by updateChord. A value of -1
	 * marks a silent string.
	 */
	int[] soundIds = new int[6];
	
	public void initViews(View view) {
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		AutoResizeTextView [] tv = new AutoResizeTextView[6];
		tv[0] = (AutoResizeTextView) view.findViewById(R.id.tv1);
		tv[1] = (AutoResizeTextView) view.findViewById(R.id.tv2);
		tv[2] = (AutoResizeTextView) view.findViewById(R.id.tv3);
		tv[3] = (AutoResizeTextView) view.findViewById(R.id.tv4);
		tv[4] = (AutoResizeTextView) view.findViewById(R.id.tv5);
		tv[5] = (AutoResizeTextView) view.findViewById(R.id.tv6);
		for (int i = 0; i < 6; i++) {
			tv[i].setText(labels[i]);
		}
		
		backBtn = (InteractiveImageView) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new InteractiveImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().setFragment(StartFragment.ID, false);
			}
		});
		
		for (int i = 0; i < yTouch.length; i++) {
			yTouch[i] = -1;
		}
		
		touch = view.findViewById(R.id.touch);
		touch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int pointerIndex = event.getActionIndex();
				int action = event.getActionMasked();
				
				switch (action) {
				
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					float y = event.getY(pointerIndex);
					// Maps the touch to a band. With a height of 600, a y of 250 gives 250*6/600 =
					// 2, the third string from the top. A y at the very bottom gives 6, which
					// pickString's range check ignores.
					pickString((int) (y * 6 / touch.getHeight()));
					// Keyed by pointer index so ACTION_MOVE can tell when that same pointer
					// crosses into another band.
					yTouch[pointerIndex] = y;
					break;
					
				case MotionEvent.ACTION_MOVE:
					int pNum = event.getPointerCount();
					for (int i = 0; i < pNum; i++) {
						float yMove = event.getY(i);
						// A string sounds only when a pointer enters a band other than the one of
						// its last pick, so sliding across the strip strums each band once. With a
						// height of 600, moving from y 90 (band 0) to y 110 (band 1) picks string
						// 1, and it updates yTouch.
						if ((int) (yMove * 6 / touch.getHeight()) != (int) (yTouch[i] * 6 / touch.getHeight())) {
							pickString((int) (yMove * 6 / touch.getHeight()));
							yTouch[i] = yMove;
						}
					}
					break;
				}
				
				// Returning true on the down event keeps the moves of this gesture coming to the
				// listener.
				return true;
			}
		});
		
		for (int i = 0; i < btns.length; i++) {
			// Views are found by the names btn1 to btn6 and string1 to string6. Index i is both
			// chord row i and the string that band i animates.
			int btnId = getActivity().getResources().getIdentifier("btn" + (i + 1), "id", getActivity().getPackageName());
			int stringId = getActivity().getResources().getIdentifier("string" + (i + 1), "id", getActivity().getPackageName());
			strings[i] = (ImageView) view.findViewById(stringId);
			btns[i] = (ImageView) view.findViewById(btnId);
			
			final int btnIndex = i;
			
			btns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the pressed button again releases it, and the strings go back to row
					// 6.
					if (checkedBtn == btnIndex) {
						btns[btnIndex].setImageResource(R.drawable.button);
						checkedBtn = -1;
					} else {
						btns[btnIndex].setImageResource(R.drawable.button_press);
						checkedBtn = btnIndex;
					}
					updateChord();
				}
			});
		}

		// Until the loader finishes, chordsSounds is all -1 and spLoaded is false, so the strings
		// stay silent. The loader's own updateChord call fills soundIds later.
		updateChord();
	}
	
	private View touch;
	public float[] yTouch = new float[N_FINGERS];
	
	public void pickString(int strId) {//strId 0 till 5
		if (spLoaded) {
			if (strId >= 0 && strId < 6 && soundIds[strId] != -1) {
				// Full volume on both channels, priority 1, no loop (0) and normal rate (1).
				soundPool.play(soundIds[strId], 1, 1, 1, 0, 1);
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.string_anim);
				strings[strId].startAnimation(anim);
			}
		}
	}
	
	public void updateChord() {
		for (int i = 0; i < btns.length; i++) {
			btns[i].setImageResource((i == checkedBtn ? R.drawable.button_press : R.drawable.button));
		}
		for (int i = 0; i < chordsSounds[0].length; i++) {
			// For example, checkedBtn 2 copies row 2, the chord that SelectFragment put in the
			// third slot.
			soundIds[i] = chordsSounds[checkedBtn == -1 ? 6 : checkedBtn][i];
		}
	}
	
}
