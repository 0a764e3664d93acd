/*
 * Robolectric tests that build two screens through their full lifecycle and check what each one
 * shows. The weekly stats screen must hold exactly one child in its graph container, sized 320 by
 * 320. The last-update screen must show its title with a version suffix and its text, and must
 * finish when its close view is clicked.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void weeklyStatsHoldsTheLinePattern() {
		WeeklyStatsActivity a = Robolectric.buildActivity(WeeklyStatsActivity.class).setup().get();
		LinearLayout graph = (LinearLayout) a.findViewById(R.id.llGraph);
		assertEquals(1, graph.getChildCount());
		// The 300 by 300 pattern is drawn 10 pixels in from the top left, so both sides need 310.
		assertEquals(320, graph.getChildAt(0).getLayoutParams().width);
		assertEquals(320, graph.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void lastUpdateShowsTheVersionAndClosesOnTap() {
		LastUpdateActivity a = Robolectric.buildActivity(LastUpdateActivity.class).setup().get();
		assertEquals(a.getString(R.string.luTitle) + " V.1.0", ((TextView) a.findViewById(R.id.txtLastUpdateTitle)).getText().toString());
		assertEquals(a.getString(R.string.luText), ((TextView) a.findViewById(R.id.lastUpdateTxt)).getText().toString());
		// performClick runs the view's click listener at once, so the activity must already be
		// finishing when the next check runs.
		a.findViewById(R.id.luTxtClose).performClick();
		assertTrue(a.isFinishing());
	}
}
