package com.ac19.db;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public abstract class AC19Activity extends Activity {

	public static final String MY_IMEI = "000000000000000";

	/**
	 * Returns null when the device ID lookup throws, and an empty string when the device reports
	 * no ID.
	 */
	protected String getImei() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = null;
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
	 * Reads the version of the fixed package "com.ac19.beta", which need not be the running app,
	 * and returns an empty string when that package is not installed.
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
}
