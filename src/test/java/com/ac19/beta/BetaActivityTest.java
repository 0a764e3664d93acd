package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BetaActivityTest {

	@Before
	public void setUp() {
		Fixtures.reset();
	}

	private static String text(BetaActivity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	@Test
	public void showsStoredBatteryValuesAndOneWeekOfStats() {
		Fixtures.prefs().edit().putInt("percent", 57).putString("technology", "Li-ion").putString("health", "Good")
				.putString("TEMP", "30.5°C").putString("volt", "4.123V").putInt("eta1", 450)
				.putString(BetaActivity.SHARED_PREF_DATA_DA_STATS, "2026-11-30").commit();
		Fixtures.stats("2026-11-30", 50, 36000000L, 9, 0);
		Fixtures.stats("2026-12-01", 40, 36000000L, 0, 0);
		Fixtures.stats("2026-12-07", 40, 36000000L, 9, 0);

		BetaActivity a = Robolectric.buildActivity(BetaActivity.class).setup().get();

		assertEquals(" Li-ion battery at 57%", text(a, R.id.txt0102));
		assertEquals(" Good", text(a, R.id.txt0202));
		assertEquals(" 30.5°C", text(a, R.id.txt0302));
		assertEquals(" 4.123V", text(a, R.id.txt0402));
		assertEquals(" 8.0", text(a, R.id.txt0602));
		assertEquals(" 11:22:30", text(a, R.id.txt0802));
		assertEquals("2026-11-30", text(a, R.id.txtDataDa));
		assertEquals("Mon", text(a, R.id.txtWday0));
		assertEquals("2026-11-30", text(a, R.id.txtDate0));
		assertEquals("5.0", text(a, R.id.txtEta0));
		assertEquals("Tue*", text(a, R.id.txtWday1));
		assertEquals("", text(a, R.id.txtDate2));
		assertEquals(BetaService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}
}
