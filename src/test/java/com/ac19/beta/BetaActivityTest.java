/*
 * Drives BetaActivity through Robolectric and checks what it shows and what it starts: stored
 * battery values, a week of daily stats from the stats table, the week buttons, the daily stats
 * screen opened by tapping a date, and the settings, info, hide and shutdown buttons. The screen
 * is filled during setup, so each test writes its preferences and rows before it builds the
 * activity. Fixtures.reset runs first so every test gets a fresh database.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import it.ac19.db.SqlLiteAdapter;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BetaActivityTest {

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	private static String text(BetaActivity a, int id) {
		// findViewById returns a plain View, so the cast is needed, and String.valueOf turns the
		// CharSequence into a String for assertEquals.
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	@Test
	public void showsStoredBatteryValuesAndOneWeekOfStats() {
		Fixtures.prefs().edit().putInt("percent", 57).putString("technology", "Li-ion").putString("health", "Good")
				.putString("TEMP", "30.5°C").putString("volt", "4.123V").putInt("eta1", 450)
				.putString(BetaActivity.SHARED_PREF_DATA_DA_STATS, "2026-11-30").commit();
		// Each row covers 10 hours of use, 36,000,000 ms, so 50 percent over it is 5.0 %/h, the
		// rate txtEta0 shows for Monday 2026-11-30.
		Fixtures.stats("2026-11-30", 50, 36000000L, 9, 0);
		// 2026-12-01 is the only row stored with flag 0 instead of 9, and the test expects
		// Tuesday's label to read Tue*.
		Fixtures.stats("2026-12-01", 40, 36000000L, 0, 0);
		Fixtures.stats("2026-12-07", 40, 36000000L, 9, 0);

		// setup runs create, start and resume, so the views are filled and the service is started
		// before the assertions.
		BetaActivity a = Robolectric.buildActivity(BetaActivity.class).setup().get();

		assertEquals(" Li-ion battery at 57%", text(a, R.id.txt0102));
		assertEquals(" Good", text(a, R.id.txt0202));
		assertEquals(" 30.5°C", text(a, R.id.txt0302));
		assertEquals(" 4.123V", text(a, R.id.txt0402));
		assertEquals(" Week Days on 4 day/s", text(a, R.id.txt0502));
		assertEquals(" 8.0", text(a, R.id.txt0602));
		assertEquals(" 11:22:30", text(a, R.id.txt0802));
		assertEquals("2026-11-30", text(a, R.id.txtDataDa));
		assertEquals("Mon", text(a, R.id.txtWday0));
		assertEquals("2026-11-30", text(a, R.id.txtDate0));
		assertEquals("5.0", text(a, R.id.txtEta0));
		assertEquals("Tue*", text(a, R.id.txtWday1));
		// Wednesday 2026-12-02 has no stored row, so its date cell stays empty.
		assertEquals("", text(a, R.id.txtDate2));
		// Building the activity also starts BetaService, and the shadow records that start intent.
		assertEquals(BetaService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void weekButtonsMoveTheShownWeekAndNextIsHiddenOnTheCurrentWeek() {
		// The day of week read here, before the locale changes, picks the first-weekday tag that
		// makes the week begin today.
		Calendar cal = Calendar.getInstance();
		// Weeks starting today: the current week must still start on the Monday before today.
		Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-"
				+ new String[] { "sun", "mon", "tue", "wed", "thu", "fri", "sat" }[cal.get(Calendar.DAY_OF_WEEK) - 1]));
		// Setting Monday as the first day and then the day of week moves cal back to this week's
		// Monday, the date the activity is expected to show.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		BetaActivity current = Robolectric.buildActivity(BetaActivity.class).setup().get();
		// The locale goes back to US right after the activity is built, so the rest of the test
		// sees plain US weeks.
		Locale.setDefault(Locale.US);
		assertEquals(SqlLiteAdapter.formatDate(new java.sql.Date(cal.getTimeInMillis())), text(current, R.id.txtDataDa));
		// On the current week there is no later week to move to, so Next is hidden.
		assertEquals(View.INVISIBLE, current.findViewById(R.id.btnNextWeek).getVisibility());

		// 2026-01-05 is a Monday in a past week, so Next shows; Prev moves back 7 days to
		// 2025-12-29 and two Nexts move forward 14 days to 2026-01-12.
		Fixtures.prefs().edit().putString(BetaActivity.SHARED_PREF_DATA_DA_STATS, "2026-01-05").commit();
		BetaActivity a = Robolectric.buildActivity(BetaActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnNextWeek).getVisibility());
		a.findViewById(R.id.btnPrevWeek).performClick();
		assertEquals("2025-12-29", text(a, R.id.txtDataDa));
		a.findViewById(R.id.btnNextWeek).performClick();
		a.findViewById(R.id.btnNextWeek).performClick();
		assertEquals("2026-01-12", text(a, R.id.txtDataDa));
	}

	@Test
	public void tappingADateOpensItsDailyStats() {
		// cbn is stored as a string preference and reaches the daily screen as the long extra
		// cbnG, 1 here.
		Fixtures.prefs().edit().putString(BetaActivity.SHARED_PREF_DATA_DA_STATS, "2026-11-30").putString("cbn", "1").commit();
		Fixtures.stats("2026-12-02", 50, 36000000L, 9, 1);
		BetaActivity a = Robolectric.buildActivity(BetaActivity.class).setup().get();
		// Drops any activity start recorded during setup, so the next call returns the start that
		// the tap causes.
		shadowOf(a).getNextStartedActivity();

		a.findViewById(R.id.txtDate0).performClick();
		Intent daily = shadowOf(a).getNextStartedActivity();
		assertEquals(DailyStatsActivity.class.getName(), daily.getComponent().getClassName());
		// The test expects 2026-12-02, the only stats day stored, which belongs to battery 1.
		assertEquals("2026-12-02", daily.getStringExtra("dataStats"));
		assertEquals(1, daily.getLongExtra("cbnG", -1));
	}

	@Test
	public void buttonsOpenSettingsAndInfoHideAndShutdown() {
		BetaActivity a = Robolectric.buildActivity(BetaActivity.class).setup().get();
		a.findViewById(R.id.btnSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnAbout).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.btnShutdown).performClick();
		// The shutdown button shows a confirmation AlertDialog, and pressing its positive button
		// carries out the shutdown.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the dialog click posted, before the service
		// stop is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BetaService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// A second activity is built because the first one is already finishing.
		BetaActivity b = Robolectric.buildActivity(BetaActivity.class).setup().get();
		b.findViewById(R.id.btnHide).performClick();
		assertTrue(b.isFinishing());
	}
}
