/*
 * Robolectric tests of the selection screen. They cover six slots labelled tv1 to tv6, a marker
 * whose layout weight follows the chosen slot, a 14-chord grid whose locked chords carry an ad
 * background, and the video dialog that unlocks them. The static helpers open, idle and tapChord
 * are shared with RecordFragmentTest.
 */
package com.milavia.guitar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.guitar.MainActivity;
import com.milavia.guitar.R;
import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelectFragmentTest {

	// Grid positions, in SelectFragment's chordsLabels order.
	static final int C = 0, D = 1, G = 4, DM = 8;

	MainActivity activity;

	@Before
	public void openSelection() {
		// The counter is static and outlives each activity, so it is zeroed to make every test's
		// first opening count as the first one.
		SelectFragment.nRun = 0;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(activity);
	}

	static void open(MainActivity activity) {
		activity.findViewById(R.id.select).performClick();
		idle();
	}

	static void idle() {
		// Runs everything queued on the main looper, including committed fragment transactions and
		// the completion that the UnityAds stub posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapChord(MainActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.gridview);
		grid.performItemClick(null, position, 0);
		idle();
	}

	String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	float markerWeight() {
		// Slot n gives weight n - 1: 0 at the start, 3 after btn4 and 5 after btn6.
		return ((LinearLayout.LayoutParams) activity.findViewById(R.id.space).getLayoutParams()).weight;
	}

	boolean showsAd(int position) {
		GridView grid = activity.findViewById(R.id.gridview);
		TextView cell = (TextView) grid.getAdapter().getView(position, null, grid);
		return cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.ad;
	}

	boolean unlocked(String chord) {
		// Unlocked chords are booleans in the default shared preferences, keyed by label; a
		// missing key reads as locked.
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(chord, false);
	}

	@Test
	public void opensWithDefaultSlotsAndLockedChordsOnAd() {
		assertEquals("Am Dm C G E F", label(R.id.tv1) + " " + label(R.id.tv2) + " " + label(R.id.tv3) + " "
				+ label(R.id.tv4) + " " + label(R.id.tv5) + " " + label(R.id.tv6));
		assertEquals(0f, markerWeight(), 0f);
		assertEquals(14, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
		assertTrue(unlocked("Dm"));
		assertFalse(showsAd(DM));
		assertTrue(showsAd(D));
	}

	@Test
	public void tappingSlotMovesMarkerOverIt() {
		activity.findViewById(R.id.btn4).performClick();
		assertEquals(3f, markerWeight(), 0f);
	}

	@Test
	public void tappingUnlockedChordWritesSelectedSlot() {
		activity.findViewById(R.id.btn2).performClick();
		tapChord(activity, G);
		assertEquals("G", label(R.id.tv2));
		assertEquals("Am", label(R.id.tv1));
	}

	@Test
	public void watchedVideoUnlocksLockedChord() {
		activity.findViewById(R.id.btn3).performClick();
		tapChord(activity, D);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg), shadowOf(dialog).getMessage().toString());
		// The stub posts the video completion, so D's preference and cell change only after idle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(unlocked("D"));
		assertFalse(showsAd(D));

		tapChord(activity, D);
		assertEquals("D", label(R.id.tv3));
	}

	@Test
	public void laterOrNoVideoLeavesChordLocked() {
		tapChord(activity, D);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(unlocked("D"));
		assertEquals("Am", label(R.id.tv1));

		// Clearing the dialog record and the listener makes canShow false, so the tap then opens
		// no dialog at all and leaves slot 1 unchanged.
		ShadowAlertDialog.reset();
		UnityAds.setListener(null);
		tapChord(activity, D);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Am", label(R.id.tv1));
	}

	@Test
	public void resetRestoresLabelsAndKeepsSlot() {
		activity.findViewById(R.id.btn6).performClick();
		tapChord(activity, C);
		activity.findViewById(R.id.reset).performClick();
		assertEquals("F", label(R.id.tv6));
		assertEquals(5f, markerWeight(), 0f);
	}

	@Test
	public void firstOpeningShowsInterstitialSecondAsksSendStat() throws InterruptedException {
		// The first opening shows the interstitial, which the stub marks by setting isLoaded to
		// false, and it makes no SendStat request.
		waitForAd(() -> !activity.getmInterstitialAd().isLoaded());
		assertTrue(ShadowLog.getLogsForTag("SendStat").isEmpty());

		// The back key pops the fragment back stack (Robolectric's onBackPressed only finishes).
		activity.getFragmentManager().popBackStackImmediate();
		open(activity);
		waitForAd(() -> !ShadowLog.getLogsForTag("SendStat").isEmpty());
	}

	@Test
	public void leavingBeforeTheAdIsDueDoesNotCrash() throws InterruptedException {
		Throwable[] uncaught = new Throwable[1];
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// An exception on another thread would not fail the test, so a temporary default handler
		// records it, and the finally block puts the previous handler back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
		try {
			activity.getFragmentManager().popBackStackImmediate();
			// Waits until past the time the ad would be due and then runs the looper, so any ad
			// work for the popped screen fires.
			Thread.sleep(700);
			idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		assertNull(uncaught[0]);
	}

	/**
	 * Polls up to 300 times at 10 ms each, about 3 s in all, and idles the looper each round so
	 * that posted work can run.
	 */
	static void waitForAd(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(shown.getAsBoolean());
	}

	@Test
	public void playHandsLabelsAndNotesToRecordFragment() {
		activity.findViewById(R.id.btn1).performClick();
		tapChord(activity, G);
		activity.findViewById(R.id.play).performClick();
		idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof RecordFragment);
		// Slot 1 now holds G and slot 2 keeps Dm. RecordFragment's static tables carry the notes,
		// with 0 for Dm's silent fifth string.
		assertEquals("G", RecordFragment.labels[0]);
		assertEquals("Dm", RecordFragment.labels[1]);
		assertEquals(R.raw.g3, RecordFragment.CHORDS[0][0]);
		assertEquals(R.raw.d3, RecordFragment.CHORDS[0][1]);
		assertEquals(0, RecordFragment.CHORDS[1][4]);
	}

}
