package com.ac19.beta;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaStats;

import it.ac19.db.SqlLiteAdapter;

import java.util.Calendar;
import java.util.TimeZone;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test set-up: a fresh database for each test's application, and rows and broadcasts as
 * the app writes and receives them.
 */
public final class Fixtures {

	private Fixtures() {
	}

	/**
	 * The adapters keep their database helper in static fields, which would outlive the
	 * application Robolectric makes for each test.
	 */
	public static Application reset() {
		Application app = RuntimeEnvironment.getApplication();
		BetaLog bl = new BetaLog(app);
		bl.setOe(null);
		bl.setDb(null);
		return app;
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public static BetaStats stats(String date, long diffCarica, long msec, long flgStato, long battNumb) {
		BetaStats bs = new BetaStats(RuntimeEnvironment.getApplication());
		bs.findByData(date, battNumb);
		bs.setData(date);
		bs.setDiffCarica(diffCarica);
		bs.setMsec(msec);
		bs.setFlgStato(flgStato);
		bs.setBattNumb(battNumb);
		bs.save();
		return bs;
	}

	public static BetaLog log(String date, long ora, long carica, long flgStato, long battNumb) {
		BetaLog bl = new BetaLog(RuntimeEnvironment.getApplication());
		bl.setData(date);
		bl.setOra(ora);
		bl.setTmst(java.sql.Date.valueOf(date).getTime() + ora * 1000);
		bl.setCarica(carica);
		bl.setFlgStato(flgStato);
		bl.setBattNumb(battNumb);
		bl.setTemp(250);
		bl.save();
		return bl;
	}

	public static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("status", status)
				.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("plugged", 0).putExtra("temperature", 305)
				.putExtra("voltage", 4123).putExtra("technology", "Li-ion");
	}

	/** Moves the local clock to about hour:00 by choosing the default time zone. */
	public static void localTime(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int offset = (hour * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 1440 * 2) % 1440;
		if (offset > 720)
			offset -= 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	public static String day(int daysBefore) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -daysBefore);
		return SqlLiteAdapter.formatDate(new java.sql.Date(cal.getTimeInMillis()));
	}
}
