/*
 * Robolectric tests of the playing screen. Before each test, the setup goes from the start screen
 * through the selection screen with G in slot 1, presses play, and reads the played sounds from
 * the shadow of the fragment's SoundPool. Touches are synthetic MotionEvents aimed at the centre
 * of one of six equal horizontal bands of the touch view, one band per string, with the top band
 * first.
 */
package com.milavia.guitar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.guitar.MainActivity;
import com.milavia.guitar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

	static final int[] STRINGS = {R.id.string1, R.id.string2, R.id.string3, R.id.string4, R.id.string5, R.id.string6};

	MainActivity activity;
	View touch;
	ShadowSoundPool sounds;

	/** Start screen, G into slot 1 on the selection screen, then play; waits for the sound loader. */
	@Before
	public void openPlaying() throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SelectFragmentTest.open(activity);
		activity.findViewById(R.id.btn1).performClick();
		// Selecting slot 1 first makes the G tap land in it, and the label test reads it back from
		// there.
		SelectFragmentTest.tapChord(activity, SelectFragmentTest.G);

		// Threads that were alive before play are left out, so only the loader that play starts is
		// joined. Unnamed Java threads get default names that start with Thread-, and the 10 s
		// join keeps a stuck loader from hanging the run.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		activity.findViewById(R.id.play).performClick();
		// Runs the transaction now, so the progress bar can be seen before loading ends.
		activity.getFragmentManager().executePendingTransactions();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		SelectFragmentTest.idle();
		touch = activity.findViewById(R.id.touch);
		RecordFragment fragment = (RecordFragment) activity.getFragmentManager().findFragmentById(R.id.container);
		// The pool is read by its field name, so renaming that field breaks every test here.
		sounds = shadowOf((SoundPool) ReflectionHelpers.getField(fragment, "soundPool"));
	}

	/** One event on touch, pointer i at height ys[i]; pointer is the index the action names. */
	void touch(int action, int pointer, float... ys) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
		for (int i = 0; i < ys.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10;
			coords[i].y = ys[i];
		}
		// Puts the pointer index into the upper bits of the action. For ACTION_POINTER_DOWN and
		// pointer 1 that gives 5 | 1 << 8 = 261, while pointer 0 leaves the action unchanged.
		action |= pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	float band(int string) {
		// Centre of a band: with a 600 px view, band(0) is 50 and band(3) is 350.
		return (string + 0.5f) * touch.getHeight() / 6;
	}

	int drawn(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loadsNotesThenShowsLabelsAndSoundsOpenStrings() {
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		assertEquals("G", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
		touch(MotionEvent.ACTION_DOWN, 0, band(0));
		assertTrue(sounds.wasResourcePlayed(R.raw.e3));
	}

	@Test
	public void chordButtonChecksAndUnchecks() {
		// A second click unchecks slot 1 and brings back the open strings, and clicking another
		// slot leaves only that button pressed.
		activity.findViewById(R.id.btn1).performClick();
		assertEquals(R.drawable.button_press, drawn(R.id.btn1));
		touch(MotionEvent.ACTION_DOWN, 0, band(0));
		assertTrue(sounds.wasResourcePlayed(R.raw.g3));

		activity.findViewById(R.id.btn1).performClick();
		assertEquals(R.drawable.button, drawn(R.id.btn1));
		touch(MotionEvent.ACTION_DOWN, 0, band(1));
		assertTrue(sounds.wasResourcePlayed(R.raw.b2));

		activity.findViewById(R.id.btn1).performClick();
		activity.findViewById(R.id.btn2).performClick();
		assertEquals(R.drawable.button, drawn(R.id.btn1));
		assertEquals(R.drawable.button_press, drawn(R.id.btn2));
	}

	@Test
	public void strummingPlaysEachBandEntered() {
		touch(MotionEvent.ACTION_DOWN, 0, band(1));
		assertTrue(sounds.wasResourcePlayed(R.raw.b2));
		assertTrue(activity.findViewById(R.id.string2).getAnimation() != null);

		// Each pointer is tracked on its own: pointer 1 landing in band 3 plays d2, and pointer 0
		// moving into band 2 plays g2.
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, band(1), band(3));
		assertTrue(sounds.wasResourcePlayed(R.raw.d2));

		touch(MotionEvent.ACTION_MOVE, 0, band(2), band(3));
		assertTrue(sounds.wasResourcePlayed(R.raw.g2));
		assertTrue(activity.findViewById(R.id.string3).getAnimation() != null);

		// Clearing the record lets the next asserts see only this move, which stays inside the
		// same bands and must play nothing.
		sounds.clearPlayed();
		touch(MotionEvent.ACTION_MOVE, 0, band(2) + 5, band(3) - 5);
		assertFalse(sounds.wasResourcePlayed(R.raw.g2));
		assertFalse(sounds.wasResourcePlayed(R.raw.d2));
	}

	@Test
	public void silentStringAndBottomEdgePlayNothing() {
		activity.findViewById(R.id.btn2).performClick(); // Dm: its two lowest strings are silent
		touch(MotionEvent.ACTION_DOWN, 0, band(4));
		// A y equal to the full height lies on the bottom edge, past the last band's centre, and
		// must animate no string.
		touch(MotionEvent.ACTION_DOWN, 0, touch.getHeight());
		for (int id : STRINGS) {
			assertNull(activity.findViewById(id).getAnimation());
		}
	}

	@Test
	public void backButtonShowsStartScreen() {
		activity.findViewById(R.id.back_btn).performClick();
		SelectFragmentTest.idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof StartFragment);
	}

}
