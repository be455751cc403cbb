/*
 * Checks that launching MainActivity shows the start screen in the container and that tapping its
 * select button swaps in the selection screen.
 */
package com.milavia.guitar.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.milavia.guitar.MainActivity;
import com.milavia.guitar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

	@Test
	public void launchShowsStartScreenWhoseButtonOpensSelection() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof StartFragment);

		activity.findViewById(R.id.select).performClick();
		// setFragment only commits the transaction, which runs later on the main looper, so the
		// looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(activity) instanceof SelectFragment);
	}

	private static Fragment shown(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

}
