/*
 * Gives a fragment-based activity the same helpers as _BetaActivity: cached preferences, ad
 * request and banner view, orientation mapping, and the current battery number. Here getSettings
 * is public and there is no graph setter.
 */
package com.ac19.beta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.ac19.db.AC19FragmentActivity;

public class _BetaFragmentActivity extends AC19FragmentActivity {

	public static final String AD_PUBLISHER_ID = "YOUR_AD_UNIT_ID";
	public static String SCREEN_TYPE_XL = "XL";

	private AdRequest adRequest;

	private SharedPreferences settings;
	private AdView adView;

	@Override
	public SharedPreferences getSettings() {
		if (settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return settings;
	}

	/**
	 * Built on first use and returned for every later request.
	 */
	protected AdRequest getAdRequest() {
		if (adRequest == null) {
			adRequest = new AdRequest.Builder().build();
		}

		return adRequest;

	}

	protected String getScreenType() {
		return "";
	}

	/**
	 * 2 maps to landscape, 1 to portrait, and anything else to sensor; the orientation is only set
	 * when it differs from the current request.
	 */
	protected static void setActivityOrientation(Activity activity, int preferenceOrientation) {
		if (preferenceOrientation == 2) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (preferenceOrientation == 1) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	protected String getVersionPackageName() {
		return "com.ac19.beta";
	}

	/**
	 * Created lazily once per activity as a banner and reused on later calls.
	 */
	public AdView getAdView() {
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdUnitId(AD_PUBLISHER_ID);
			adView.setAdSize(AdSize.BANNER);
		}
		return adView;
	}

	public long getCurrentBattNumb() {
		// Parsed from the string stored by the settings list and defaults to 0 when missing; a
		// non-numeric value throws NumberFormatException.
		return Long.valueOf(getSettings().getString(SettingsActivity.KEY_CURRENT_BATT_NUMB, "0"));
	}

}
