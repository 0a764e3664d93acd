/*
 * Base for the app's adapters: gives them one BETA database helper at schema version 17 and reads
 * the preferences used by the battery statistics code.
 */
package com.ac19.beta.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import it.ac19.db.SqlLiteAdapter;

public abstract class _BetaAdapter extends SqlLiteAdapter{

	
	public static final String SHARED_PREF_IS_IT_A_DROID="isItADroid";
	
	public _BetaAdapter(Context theContext) {
		super(theContext);
	}
	
	@Override
	public SQLiteOpenHelper getOpenHelper() {
		
		// Created on first use, then reused from oe.
		if (oe==null) oe=new BetaOpenHelper(getContext(), "BETA", null, getTableVersion());
		return oe;
	}
	
	@Override
	public int getTableVersion() {
		return 17;
	}

	/**
	 * A number column as parseXml2Table hands it back: an empty text (a null column) is 0.
	 */
	protected static long toLong(String colValue) {
		// Text that is not a whole number throws NumberFormatException.
		return colValue.length() == 0 ? 0 : Long.parseLong(colValue);
	}

	public int getDischargingStatus() {
		// -1 means the preference was never set.
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("discStats", -1);
	}
	
	public boolean isItADroid() {
		// -1 means undecided; a result from the logs is stored so later calls skip the log check,
		// but -1 from the logs is not stored and is tried again next time.
		int isItADroid=getSettings().getInt(SHARED_PREF_IS_IT_A_DROID, -1); // No settings before
		if (isItADroid==-1) if (getDischargingStatus()!=-1) {
			// No calc before, check Log:
			isItADroid=BetaLog.isItADroidFromLogs(getContext(), getDischargingStatus());
			if (isItADroid!=-1) {
				SharedPreferences.Editor ed=settings.edit();
				ed.putInt(SHARED_PREF_IS_IT_A_DROID, isItADroid);
				ed.commit();
			}
		}
		return (isItADroid==1);
	}
	
}
