/*
 * Presents the settings screen loaded from pref_main, keeps each list preference's summary and the
 * enabled state of dependent preferences in step with the stored values, and restarts BetaService
 * when a setting it uses changes. setEnablednessOfDeps must run before updateListPrefSummary,
 * because the summary text depends on whether the preference is enabled. The change listener is
 * registered only between onResume and onPause. Changes that affect the service or the statistics
 * first clear stored values ("LPERC", and for statistics also "dayStats"), then stop and start the
 * service.
 */
package com.ac19.beta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each key names both a SharedPreferences entry and the preference found by findPreference.
	 * Every key looked up here must exist in pref_main, because the result of findPreference is
	 * dereferenced without a check. Keys passed to updateListPrefSummary must also be
	 * ListPreference items, or the cast fails. _BetaActivity reads KEY_CURRENT_BATT_NUMB as a
	 * string and KEY_CURRENT_BATT_NUMB_GRAPH as a long.
	 */
	public static final String KEY_AUTO_DISABLE_LOCKING = "auto_disable_lock";
	public static final String KEY_DISABLE_LOCKING = "disable_lock";
	public static final String KEY_L_AUTOSTART = "bootstart";
	public static final String KEY_CURRENT_BATT_NUMB = "cbn";
	public static final String KEY_CURRENT_BATT_NUMB_GRAPH = "cbnG";
	public static final String KEY_NOTIFY_TYPE = "notifyType";
	public static final String KEY_NOTIFY_SHOW = "notifyShow";
	public static final String KEY_GRAPH_MAX_NORM_VALUE = "kgmnv";
	public static final String KEY_IS_RUNNING = "isRunning";
	public static final String KEY_HIDE_TICKER = "hideTicker";
	public static final String KEY_WARN_ME = "warnMe";
	public static final String KEY_WARN_MINUTES = "warnMinutes";
	/**
	 * Each weekday has a checkbox key ending in Enable that gates the list key beside it; see
	 * setEnablednessOfDeps.
	 */
	public static final String KEY_MON_ENABLE = "wpMonEnable";
	public static final String KEY_MON = "wpMon";
	public static final String KEY_TUE_ENABLE = "wpTueEnable";
	public static final String KEY_TUE = "wpTue";
	public static final String KEY_WED_ENABLE = "wpWedEnable";
	public static final String KEY_WED = "wpWed";
	public static final String KEY_THU_ENABLE = "wpThuEnable";
	public static final String KEY_THU = "wpThu";
	public static final String KEY_FRI_ENABLE = "wpFriEnable";
	public static final String KEY_FRI = "wpFri";
	public static final String KEY_SAT_ENABLE = "wpSatEnable";
	public static final String KEY_SAT = "wpSat";
	public static final String KEY_SUN_ENABLE = "wpSunEnable";
	public static final String KEY_SUN = "wpSun";
	public static final String KEY_WARN_100 = "warn100";
	public static final String KEY_WHITE_NOTIFY = "whiteBlack";
	public static final String KEY_STATS_TYPE = "statsType";
	public static final String KEY_STATS_DAY = "statsDay";
	public static final String KEY_USE_FAHRENHEIT = "useFar";
	public static final String KEY_SHOW_PERC = "showPerc";
	public static final String KEY_SHOW_PERC_A = "showPercArray";
	public static final String KEY_AM_PM = "amPm";

	public static final String STATS_TYPE_WEEK_DAY = "W";
	public static final String STATS_TYPE_WORK_DAY = "H";

	private SharedPreferences settings;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be inflated before setEnablednessOfDeps, which looks them up by key.
		addPreferencesFromResource(R.xml.pref_main);

		setEnablednessOfDeps();

		// Kept for every later restart, so extras put on it stay attached between changes.
		biServiceIntent = new Intent(this, BetaService.class);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * set a default notification type if none is defined yet
		 */
		ListPreference pref = (ListPreference) this.getPreferenceScreen().findPreference(KEY_NOTIFY_TYPE);
		// getEntry is null when the stored value matches none of the list's values, including when
		// nothing is stored, and setValue also persists "E". This runs before the listener is
		// registered, so the write does not restart the service. It also runs before
		// setEnablednessOfDeps, so the notification-show list is then enabled.
		if (pref.getEntry() == null) {
			pref.setValue("E");
		}

		// set summary according to current selection
		setEnablednessOfDeps();
		updateListPrefSummary(KEY_L_AUTOSTART);
		updateListPrefSummary(KEY_CURRENT_BATT_NUMB);
		updateListPrefSummary(KEY_NOTIFY_TYPE);
		updateListPrefSummary(KEY_STATS_TYPE);
		updateListPrefSummary(KEY_GRAPH_MAX_NORM_VALUE);
		updateListPrefSummary(KEY_STATS_DAY);
		updateListPrefSummary(KEY_SHOW_PERC_A);
		updateListPrefSummary(KEY_NOTIFY_SHOW);
		updateListPrefSummary(KEY_WARN_MINUTES);

		updateListPrefSummary(KEY_MON);
		updateListPrefSummary(KEY_TUE);
		updateListPrefSummary(KEY_WED);
		updateListPrefSummary(KEY_THU);
		updateListPrefSummary(KEY_FRI);
		updateListPrefSummary(KEY_SAT);
		updateListPrefSummary(KEY_SUN);
		
		// registro listener
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so a paused screen no longer reacts to changes.
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs first so the summaries below reflect the new enabled states; for example, checking
		// a day's box enables that day's list before its summary is recomputed.
		setEnablednessOfDeps();
		// The two restart flags are set by exclusive branches, and none of the extra keys tested
		// later is a statistics key, so at most one restart block runs per change.
		boolean restartService = false;
		boolean changeBatt = false;
		boolean restartStats = false;

		// Autostart and warn-minutes changes only refresh their summaries; nothing is restarted.
		if (key.equals(KEY_L_AUTOSTART) || key.equals(KEY_WARN_MINUTES))
			updateListPrefSummary(key);
		else if (key.equals(KEY_STATS_TYPE)) {
			updateListPrefSummary(KEY_STATS_TYPE);
			restartStats = true;
		} else if (key.equals(KEY_STATS_DAY)) {
			updateListPrefSummary(KEY_STATS_DAY);
			restartStats = true;
		} else if (key.equals(KEY_CURRENT_BATT_NUMB)) {
			updateListPrefSummary(KEY_CURRENT_BATT_NUMB);
			restartService = true;
			// changeBatt makes the restart below drop SERVICE_EXTRA_RESTART instead of setting it.
			changeBatt = true;
		} else if (key.equals(KEY_NOTIFY_TYPE)) {
			updateListPrefSummary(KEY_NOTIFY_TYPE);
			restartService = true;
		} else if (key.equals(KEY_GRAPH_MAX_NORM_VALUE)) {
			updateListPrefSummary(KEY_GRAPH_MAX_NORM_VALUE);
		} else if (key.equals(KEY_NOTIFY_SHOW)) {
			updateListPrefSummary(KEY_NOTIFY_SHOW);
			restartService = true;
		} else if (key.equals(KEY_SHOW_PERC_A)) {
			updateListPrefSummary(KEY_SHOW_PERC_A);
			restartService = true;
		} else if (key.equals(KEY_WARN_ME)) {
			// The warning switch changes whether warn-minutes and the day lists are enabled, so
			// their summaries are refreshed.
			updateListPrefSummary(KEY_WARN_MINUTES);
			updateListPrefSummary(KEY_MON);
			updateListPrefSummary(KEY_TUE);
			updateListPrefSummary(KEY_WED);
			updateListPrefSummary(KEY_THU);
			updateListPrefSummary(KEY_FRI);
			updateListPrefSummary(KEY_SAT);
			updateListPrefSummary(KEY_SUN);
			restartService = true;
		} else if (key.equals(KEY_MON) || key.equals(KEY_MON_ENABLE)) {
			updateListPrefSummary(KEY_MON);
		} else if (key.equals(KEY_TUE) || key.equals(KEY_TUE_ENABLE)) {
			updateListPrefSummary(KEY_TUE);
		} else if (key.equals(KEY_WED) || key.equals(KEY_WED_ENABLE)) {
			updateListPrefSummary(KEY_WED);
		} else if (key.equals(KEY_THU) || key.equals(KEY_THU_ENABLE)) {
			updateListPrefSummary(KEY_THU);
		} else if (key.equals(KEY_FRI) || key.equals(KEY_FRI_ENABLE)) {
			updateListPrefSummary(KEY_FRI);
		} else if (key.equals(KEY_SAT) || key.equals(KEY_SAT_ENABLE)) {
			updateListPrefSummary(KEY_SAT);
		} else if (key.equals(KEY_SUN) || key.equals(KEY_SUN_ENABLE)) {
			updateListPrefSummary(KEY_SUN);
		}

		// The white-notify, am/pm and Fahrenheit switches have no branch above but still restart
		// the service here.
		if (restartService || key.equals(KEY_WHITE_NOTIFY) || key.equals(KEY_AM_PM) || key.equals(KEY_USE_FAHRENHEIT)) {
			// queste devono resettare anche lo short perc
			SharedPreferences.Editor editor = getSettings().edit();
			editor.remove("LPERC");
			editor.commit();
			
			// The extra is set or removed explicitly on every restart because biServiceIntent is
			// reused, so a value from an earlier restart would otherwise remain. After a
			// battery-number change the service starts without it.
			if (!changeBatt) {
				biServiceIntent.putExtra(_BetaActivity.SERVICE_EXTRA_RESTART, true);
			} else {
				biServiceIntent.removeExtra(_BetaActivity.SERVICE_EXTRA_RESTART);
			}
			// Stopping before starting makes the service be created again, rather than only
			// receive another start command.
			this.stopService(biServiceIntent);
			this.startService(biServiceIntent);
		}

		if (restartStats) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			// Clearing "dayStats" as well as "LPERC" is what separates a statistics restart from
			// the service restart above.
			editor.remove("dayStats");
			editor.remove("LPERC");
			editor.commit();
			
			if (!changeBatt) {
				biServiceIntent.putExtra(_BetaActivity.SERVICE_EXTRA_RESTART, true);
			} else {
				biServiceIntent.removeExtra(_BetaActivity.SERVICE_EXTRA_RESTART);
			}
			this.stopService(biServiceIntent);
			this.startService(biServiceIntent);
		}

	}

	private Intent biServiceIntent;

	/**
	 * An enabled list whose entry is "10" gets the currentlySet text followed by " 10". An enabled
	 * list with no matching entry gets notYetSet. A disabled list gets currentlyDisabled whatever
	 * its value.
	 */
	private void updateListPrefSummary(String pref_key) {
		ListPreference listPref = (ListPreference) this.getPreferenceScreen().findPreference(pref_key);
		if (listPref.isEnabled()) {
			if (listPref.getEntry() != null) {
				listPref.setSummary(getString(R.string.currentlySet) + " " + listPref.getEntry());
			} else {
				listPref.setSummary(getString(R.string.notYetSet));
			}
		} else {
			listPref.setSummary(getString(R.string.currentlyDisabled));
		}
	}

	private void setEnablednessOfDeps() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		PreferenceManager pm = this.getPreferenceManager();

		ListPreference warnMinutesP = (ListPreference) pm.findPreference(KEY_WARN_MINUTES);

		// With nothing stored the default is false, so all warning preferences start disabled. A
		// day's list is enabled only when warnings are on and that day's box is checked; for
		// example, warnings on with Tuesday unchecked leaves the Tuesday list disabled.
		if (sp.getBoolean(KEY_WARN_ME, false)) {
			warnMinutesP.setEnabled(true);

			((CheckBoxPreference) pm.findPreference(KEY_MON_ENABLE)).setEnabled(true);
			pm.findPreference(KEY_TUE_ENABLE).setEnabled(true);
			pm.findPreference(KEY_WED_ENABLE).setEnabled(true);
			pm.findPreference(KEY_THU_ENABLE).setEnabled(true);
			pm.findPreference(KEY_FRI_ENABLE).setEnabled(true);
			pm.findPreference(KEY_SAT_ENABLE).setEnabled(true);
			pm.findPreference(KEY_SUN_ENABLE).setEnabled(true);

			if (pm.getSharedPreferences().getBoolean(KEY_MON_ENABLE, false))
				pm.findPreference(KEY_MON).setEnabled(true);
			else
				pm.findPreference(KEY_MON).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_TUE_ENABLE, false))
				pm.findPreference(KEY_TUE).setEnabled(true);
			else
				pm.findPreference(KEY_TUE).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_WED_ENABLE, false))
				pm.findPreference(KEY_WED).setEnabled(true);
			else
				pm.findPreference(KEY_WED).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_THU_ENABLE, false))
				pm.findPreference(KEY_THU).setEnabled(true);
			else
				pm.findPreference(KEY_THU).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_FRI_ENABLE, false))
				pm.findPreference(KEY_FRI).setEnabled(true);
			else
				pm.findPreference(KEY_FRI).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_SAT_ENABLE, false))
				pm.findPreference(KEY_SAT).setEnabled(true);
			else
				pm.findPreference(KEY_SAT).setEnabled(false);

			if (pm.getSharedPreferences().getBoolean(KEY_SUN_ENABLE, false))
				pm.findPreference(KEY_SUN).setEnabled(true);
			else
				pm.findPreference(KEY_SUN).setEnabled(false);

		} else {
			warnMinutesP.setEnabled(false);

			pm.findPreference(KEY_MON_ENABLE).setEnabled(false);
			pm.findPreference(KEY_TUE_ENABLE).setEnabled(false);
			pm.findPreference(KEY_WED_ENABLE).setEnabled(false);
			pm.findPreference(KEY_THU_ENABLE).setEnabled(false);
			pm.findPreference(KEY_FRI_ENABLE).setEnabled(false);
			pm.findPreference(KEY_SAT_ENABLE).setEnabled(false);
			pm.findPreference(KEY_SUN_ENABLE).setEnabled(false);

			pm.findPreference(KEY_MON).setEnabled(false);
			pm.findPreference(KEY_TUE).setEnabled(false);
			pm.findPreference(KEY_WED).setEnabled(false);
			pm.findPreference(KEY_THU).setEnabled(false);
			pm.findPreference(KEY_FRI).setEnabled(false);
			pm.findPreference(KEY_SAT).setEnabled(false);
			pm.findPreference(KEY_SUN).setEnabled(false);

		}

		// A missing notification type counts as "N", so the notification-show list stays disabled
		// until some other type is stored.
		if (pm.getSharedPreferences().getString(KEY_NOTIFY_TYPE, "N").equals("N")) {
			ListPreference listPref = (ListPreference) pm.findPreference(KEY_NOTIFY_SHOW);
			listPref.setEnabled(false);
		} else {
			ListPreference listPref = (ListPreference) pm.findPreference(KEY_NOTIFY_SHOW);
			listPref.setEnabled(true);
		}
	}

	/**
	 * Loads the default preferences on the first call and reuses them afterwards.
	 */
	protected SharedPreferences getSettings() {
		if (settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return settings;
	}

}
