/*
 * Base activity that lazily creates and caches its default SharedPreferences, one ad request and
 * one banner AdView. It also maps an orientation setting onto the requested screen orientation and
 * reads the battery numbers stored through SettingsActivity's keys.
 */
package com.ac19.beta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.ac19.db.AC19Activity;

public class _BetaActivity extends AC19Activity {

	public static final String AD_PUBLISHER_ID = "YOUR_AD_UNIT_ID";
	public static String SCREEN_TYPE_XL = "XL";
	/**
	 * Intent extra key that SettingsActivity sets or removes on BetaService's intent before
	 * restarting it.
	 */
	public static final String SERVICE_EXTRA_RESTART = "RSTS";
	public static final String BETA_RES_DIR = "/beta/res/";

	private AdRequest adRequest;

	private SharedPreferences settings;
	private AdView adView;

	@Override
	protected SharedPreferences getSettings() {
		if (settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return settings;
	}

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
	 * A value of 2 requests landscape, 1 requests portrait, and any other value requests sensor
	 * orientation. setRequestedOrientation is only called when the current request differs.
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
	 * Built once per activity instance as a banner with AD_PUBLISHER_ID; later calls return the
	 * same view.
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
		// The list preference stores the value as a string, so Long.valueOf parses it. If nothing
		// is stored the result is 0, and a non-numeric string throws NumberFormatException.
		return Long.valueOf(getSettings().getString(SettingsActivity.KEY_CURRENT_BATT_NUMB, "0"));
	}

	public long getCurrentBattNumbGraph() {
		return getSettings().getLong(SettingsActivity.KEY_CURRENT_BATT_NUMB_GRAPH, 0);
	}

	public void setCurrentBattNumbGraph(long l_cbnG) {
		SharedPreferences.Editor editor = getSettings().edit();
		// commit writes synchronously, so a following getCurrentBattNumbGraph already sees the new
		// value.
		editor.putLong(SettingsActivity.KEY_CURRENT_BATT_NUMB_GRAPH, l_cbnG);
		editor.commit();
	}
}
