/*
 * Robolectric tests for the settings screen, each starting from the state that Fixtures.reset
 * returns. They look up preferences by key and check that summaries show the stored or chosen
 * value, and that dependent rows turn on and off with the values they follow. They also check that
 * changing a row stops and restarts BetaService, and that a statsDay change removes the stored
 * dayStats value.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = Fixtures.reset();
	}

	/**
	 * findPreference on a PreferenceActivity is deprecated, so this helper keeps the one
	 * suppression in one place.
	 */
	@SuppressWarnings("deprecation")
	private static Preference pref(SettingsActivity a, String key) {
		return a.findPreference(key);
	}

	@Test
	public void summariesAndDependantsFollowTheStoredValues() {
		// These values are stored before the activity is built so the screen reads them when it
		// binds. The summary check below shows that the entry value 'T' has the label 'Time left'.
		Fixtures.prefs().edit().putString("notifyType", "T").putBoolean("warnMe", true).putBoolean("wpMonEnable", true).commit();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		assertEquals("Currently set: Time left", String.valueOf(pref(a, "notifyType").getSummary()));
		assertEquals("Not yet set", String.valueOf(pref(a, "bootstart").getSummary()));
		assertTrue(pref(a, "warnMinutes").isEnabled());
		assertTrue(pref(a, "wpMon").isEnabled());
		assertFalse(pref(a, "wpTue").isEnabled());
		assertTrue(pref(a, "notifyShow").isEnabled());

		((CheckBoxPreference) pref(a, "warnMe")).setChecked(false);
		((ListPreference) pref(a, "notifyType")).setValue("N");
		// After the two changes above, warnMinutes is turned off and shows a disabled summary, and
		// wpMonEnable and notifyShow are turned off too.
		assertFalse(pref(a, "warnMinutes").isEnabled());
		assertEquals("Currently disabled", String.valueOf(pref(a, "warnMinutes").getSummary()));
		assertFalse(pref(a, "wpMonEnable").isEnabled());
		assertFalse(pref(a, "notifyShow").isEnabled());
	}

	@Test
	public void changesRestartTheServiceAndStatsChangesClearTheCachedDays() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Building the activity may start services of its own. Clearing that record makes the next
		// started service the one caused by the change below.
		shadowOf(app).clearStartedServices();

		((ListPreference) pref(a, "notifyType")).setValue("T");
		// A notifyType change stops BetaService and then starts it again with the RSTS extra set
		// to true.
		assertEquals(BetaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("RSTS", false));

		((ListPreference) pref(a, "cbn")).setValue("1");
		// A cbn change also starts the service, but without the RSTS extra, so the extra is set
		// only for some kinds of change.
		Intent battChange = shadowOf(app).getNextStartedService();
		assertFalse(battChange.hasExtra("RSTS"));

		// A dayStats value is stored first so the check below can see that the statsDay change
		// removes it.
		Fixtures.prefs().edit().putString("dayStats", "2026-12-01").commit();
		((ListPreference) pref(a, "statsDay")).setValue("2");
		assertFalse(Fixtures.prefs().contains("dayStats"));
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("RSTS", false));
		assertEquals("Currently set: 2", String.valueOf(pref(a, "statsDay").getSummary()));
	}

	@Test
	public void everyListRowBindsWithEachOfItsEntries() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceGroup screen = a.getPreferenceScreen();
		// Counts each ListPreference found. The last check pins the count, so adding or removing a
		// list row means changing the expected 16.
		int lists = 0;
		for (int c = 0; c < screen.getPreferenceCount(); c++) {
			// The cast assumes every top-level child of the screen is a group such as a category.
			// A plain preference at that level would throw ClassCastException.
			PreferenceGroup category = (PreferenceGroup) screen.getPreference(c);
			for (int p = 0; p < category.getPreferenceCount(); p++) {
				if (!(category.getPreference(p) instanceof ListPreference))
					continue;
				ListPreference list = (ListPreference) category.getPreference(p);
				lists++;
				// Each entry value is applied in turn, and the summary is compared with the entry
				// label for that value.
				for (CharSequence value : list.getEntryValues()) {
					list.setValue(value.toString());
					// Rows turned off by another row's value are skipped, because their summary
					// can be a disabled message instead of the entry.
					if (list.isEnabled())
						assertEquals("Currently set: " + list.getEntry(), String.valueOf(list.getSummary()));
				}
			}
		}
		assertEquals(16, lists);
	}
}
