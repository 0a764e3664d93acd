/*
 * Base activity that gives subclasses a device identifier, an installed package's version name and
 * a cached default preferences object. getDeviceId_2 goes through three sources in turn: the
 * telephony id from getImei, then the secure Android id, then a string built from build property
 * lengths. Subclasses must implement getVersionPackageName.
 */
package com.ac19.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public abstract class AC19Activity extends Activity {

	public static final String MY_IMEI = "000000000000000";
	private SharedPreferences settings;

	protected abstract String getVersionPackageName();

	protected String getImei() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = null;
		// Gives an empty string when the service reports no id, and null when the lookup throws
		// (for example, a missing permission). getDeviceId_2 treats both cases the same.
		try {
			imei = tm.getDeviceId();
			if (TextUtils.isEmpty(imei))
				imei = "";
		} catch (Exception e) {
			imei = null;
			Log.d("GET IMEI",e.getMessage());
		}
		return imei;

	}
	
	/**
	 * Reads versionName of the package named in the call below. Returns an empty string when that
	 * package is not installed.
	 */
	protected String getAppVersion() {

		String versionNo="";
		
		PackageInfo pInfo = null;
		try {
			 pInfo = getPackageManager().getPackageInfo(
					"com.ac19.beta", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
		}
		if(pInfo!=null) versionNo+=pInfo.versionName;
		
		return versionNo;
	}

	protected String getDeviceId_2() {
		String temp = getImei();
		if (temp == null || temp.equals("")) {
			// Used only when no telephony id is available.
			temp = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.System.ANDROID_ID);
			// no usable android id: build a pseudo id from the lengths of the build properties
			if (temp == null || temp.equals("9774d56d682e549c")) {
				// Gives "ac" followed by 13 single digits, because each length % 10 is appended as
				// text from left to right rather than summed. For example, a BOARD of 7 characters
				// adds the digit 7.
				temp = "ac" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.FINGERPRINT.length() % 10
						+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
						+ Build.ID.length() % 10 + Build.BRAND.length() % 10 + Build.MODEL.length() % 10
						+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
						+ Build.USER.length() % 10;
			}
		}
		return temp;
	}

	/**
	 * Cached on first use from the application context.
	 */
	protected SharedPreferences getSettings() {
		if (settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return settings;
	}
}
