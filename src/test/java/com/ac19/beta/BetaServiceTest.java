/*
 * Runs BetaService under Robolectric and feeds it battery readings by calling its receiver
 * directly. After each reading the tests check what it left behind: preference values, rows in the
 * log, stats and hourly stats tables, the broadcast it sends, the notifications with ids 1 (time
 * left), 2 (charge percent) and 3 (alarm), and the keyguard lock. Preferences written before a
 * reading steer the next one, so the order of commits and reads in each test matters.
 * Fixtures.localTime moves the default time zone to put the local clock near 10:00, so setUp saves
 * the zone and tearDown puts it back.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.ac19.beta.db.BetaHStats;
import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaLogCR;
import com.ac19.beta.db.BetaStats;

import it.ac19.db.Vectumerator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BetaServiceTest {

	/**
	 * Status sent with almost every reading and stored by the fixtures' log rows.
	 */
	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private Application app;
	private TimeZone timeZone;
	/**
	 * Kept so a test can send further start commands to the service, or destroy it, after start.
	 */
	private ServiceController<BetaService> controller;
	private BetaService service;

	@Before
	public void setUp() {
		app = Fixtures.reset();
		timeZone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	private BetaService start() {
		// create and then one start command with flags 0 and start id 1, the order Android uses
		// for a started service.
		controller = Robolectric.buildService(BetaService.class).create().startCommand(0, 1);
		service = controller.get();
		return service;
	}

	private void read(int level, int status) {
		// Calling onReceive on the service's own receiver field makes each reading synchronous, so
		// assertions can follow straight after it.
		service.betaReceiver.onReceive(service, Fixtures.battery(level, status));
	}

	private Notification notification(int id) {
		// The shadow keeps posted notifications by id; null means none was posted or it was
		// cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void readingIsLoggedAndBatteryInfoStored() {
		start();
		// Two readings are sent, and the assertions look at the state stored after the second one,
		// at 56 percent.
		read(57, DISCHARGING);
		read(56, DISCHARGING);

		SharedPreferences p = Fixtures.prefs();
		assertEquals(56, p.getInt("percent", -1));
		assertEquals("Li-ion", p.getString("technology", null));
		assertEquals("Good", p.getString("health", null));
		assertEquals("30.5°C", p.getString("TEMP", null));
		assertEquals("4.123V", p.getString("volt", null));

		Vectumerator<BetaLog> rows = new BetaLog(app).findAllVec();
		assertEquals(2, rows.size());
		BetaLog newest = rows.nextElement();
		assertEquals(DISCHARGING, newest.getFlgStato());
		assertEquals(56, newest.getCarica());
		// The log keeps the raw extras, temperature in tenths of a degree (305) and voltage in
		// millivolts (4123), while the preferences hold them formatted as 30.5°C and 4.123V.
		assertEquals(305, newest.getTemp());
		assertEquals(4123, newest.getVoltage());
		assertEquals(Fixtures.day(0), newest.getData());
		// The older row comes from this service's first reading and is stored with status 99, not
		// with the intent's status.
		assertEquals(99, rows.nextElement().getFlgStato());

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast the app sent carries BETA_INTENT.
		assertEquals(BetaService.BETA_INTENT, sent.get(sent.size() - 1).getAction());

		// useFar switches to Fahrenheit: 30.5 × 9/5 + 32 = 86.9. cbn is the battery number, kept
		// as a string.
		p.edit().putBoolean("useFar", true).putString("cbn", "2").commit();
		read(55, DISCHARGING);
		assertEquals("86.9°F", p.getString("TEMP", null));
		Vectumerator<BetaLog> all = new BetaLog(app).findAllVec();
		assertEquals(2, all.lastElement().getBattNumb());
	}

	@Test
	public void dischargingStatusIsLearnedFromLogsAndAChangeKept() {
		// Four log rows yesterday from 10:00, one every 600 s, with charge going from 80 down to
		// 77, all discharging; the first reading learns the discharging status from them.
		for (int i = 0; i < 4; i++)
			Fixtures.log(Fixtures.day(1), 36000 + i * 600, 80 - i, DISCHARGING, 0);
		start();
		read(76, DISCHARGING);
		assertEquals(DISCHARGING, Fixtures.prefs().getInt("discStats", -1));
		// There was no earlier value, so nothing is kept as discStatsOld.
		assertFalse(Fixtures.prefs().contains("discStatsOld"));

		// Without dataeta1 the next reading learns the status again; the stored 4 differs from the
		// learned 3 (discharging), so 4 moves to discStatsOld.
		Fixtures.prefs().edit().putInt("discStats", 4).remove("dataeta1").commit();
		read(75, DISCHARGING);
		assertEquals(DISCHARGING, Fixtures.prefs().getInt("discStats", -1));
		assertEquals(4, Fixtures.prefs().getInt("discStatsOld", -1));
	}

	@Test
	public void etaNotificationShowsTheIconOfTheChosenKind() {
		// Pins the local clock near 10:00, and the expected end time of 20:20 depends on it.
		Fixtures.localTime(10);
		// 50 % in 10 hours a week ago: eta1 720 s per percent, so 57 % reaches 5 % in 10h24
		Fixtures.stats(Fixtures.day(7), 50, 36000000L, 9, 0);
		start();
		read(57, DISCHARGING);
		assertEquals(720, Fixtures.prefs().getInt("eta1", 0));
		assertEquals("20:20", Fixtures.prefs().getString("eta", null));
		Notification eta = notification(1);
		// Icons are looked up as a base drawable id plus an offset, so the test compares against
		// base + offset; notification 2 uses the charge, 57, as its offset.
		assertEquals(R.drawable.bb0000 + 122, eta.icon);
		assertEquals("Li-ion batt. at 57% - 5.0%/h - Press for info", text(eta));
		assertTrue(title(eta).startsWith("Discharging since"));
		assertEquals(R.drawable.pb000 + 57, notification(2).icon);
		// This normal case has no ticker text; the empty-battery case below has one.
		assertNull(eta.tickerText);

		// With notifyShow at 60 the time-left notification is not posted, and 90000 brings it
		// back.
		Fixtures.prefs().edit().putString("notifyShow", "60").commit();
		read(57, DISCHARGING);
		assertNull(notification(1));

		// whiteBlack false switches both icons to the a0000 and p000 families, with the same
		// offsets.
		Fixtures.prefs().edit().putString("notifyShow", "90000").putBoolean("whiteBlack", false).putBoolean("amPm", true).commit();
		read(57, DISCHARGING);
		assertEquals(R.drawable.a0000 + 122, notification(1).icon);
		assertEquals(R.drawable.p000 + 57, notification(2).icon);

		// notifyType T takes its icon from t0000, with a different offset, 62.
		Fixtures.prefs().edit().putString("notifyType", "T").commit();
		read(57, DISCHARGING);
		assertEquals(R.drawable.t0000 + 62, notification(1).icon);

		// With notifyType N and showPercArray set to 50, a 57 percent reading posts neither
		// notification.
		Fixtures.prefs().edit().putString("notifyType", "N").putString("showPercArray", "50").commit();
		read(57, DISCHARGING);
		assertNull(notification(1));
		assertNull(notification(2));
	}

	@Test
	public void etaNotificationBeyondADayFullAndEmpty() {
		start();
		Fixtures.prefs().edit().putBoolean("whiteBlack", false).commit();
		// The first reading computes eta1 on its own; overwriting it afterwards makes the second
		// reading use 3000 s per percent.
		read(57, DISCHARGING);
		Fixtures.prefs().edit().putInt("eta1", 3000).commit();
		read(57, DISCHARGING);
		// (57 − 5) × 3000 = 156,000 s, about 43 h, which is past 36 hours, so the fixed >36hr icon
		// and text are used.
		assertEquals(R.drawable.z36hr, notification(1).icon);
		assertEquals(">36hr", Fixtures.prefs().getString("eta", null));

		// With warn100 set, a full battery at 100 percent gets the z100 icon and a green LED,
		// 0xff00ff00, with FLAG_SHOW_LIGHTS set.
		Fixtures.prefs().edit().putBoolean("warn100", true).commit();
		read(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals(R.drawable.z100, notification(1).icon);
		assertEquals(0xff00ff00, notification(1).ledARGB);
		assertTrue((notification(1).flags & Notification.FLAG_SHOW_LIGHTS) != 0);

		// At 5 percent, the level the time left counts down to, the z0 icon and a plug-in ticker
		// appear, and notification 2 asks the user to plug in.
		read(5, DISCHARGING);
		assertEquals(R.drawable.z0, notification(1).icon);
		assertEquals(app.getString(R.string.notifyNoMoreBattPlug), String.valueOf(notification(1).tickerText));
		assertEquals(app.getString(R.string.notifyPlug), title(notification(2)));
	}

	/** The latest days before today of today's stats type (working day or holiday), newest first. */
	private static List<String> daysOfTodaysType(int count) {
		// Today's type is the reference; the loop walks back from yesterday one day at a time
		// until it has found count matching days.
		long tipo = BetaStats.getTipoByData(Fixtures.day(0));
		List<String> days = new ArrayList<String>();
		for (int d = 1; days.size() < count; d++)
			if (BetaStats.getTipoByData(Fixtures.day(d)) == tipo)
				days.add(Fixtures.day(d));
		return days;
	}

	@Test
	public void etaFromWorkingDaysStatsOrTheDefault() {
		Fixtures.localTime(10);
		// statsType H with statsDay 2 makes eta1 come from the two latest days of today's type.
		Fixtures.prefs().edit().putString("statsType", "H").putString("statsDay", "2").commit();
		start();
		read(57, DISCHARGING);
		// With no stats rows at all, eta1 falls back to 450 s per percent.
		assertEquals(450, Fixtures.prefs().getInt("eta1", 0));

		List<String> days = daysOfTodaysType(3);
		for (String d : days)
			Fixtures.stats(d, 50, 36000000L, 9, 0);
		// Removing dayStats and eta1 makes the next reading compute both again from the new rows.
		Fixtures.prefs().edit().remove("dayStats").remove("eta1").commit();
		read(57, DISCHARGING);
		// Only the first two of the three days are used, newest first, which matches statsDay 2.
		assertEquals(days.get(0) + " " + days.get(1), Fixtures.prefs().getString("dayStats", null));
		// 50 percent in 36,000 s gives 720 s per percent.
		assertEquals(720, Fixtures.prefs().getInt("eta1", 0));
	}

	@Test
	public void etaOnWorkingDaysReadsOnlyTheCurrentBatterysDays() {
		Fixtures.localTime(10);
		// cbn 1 makes battery 1 the current battery.
		Fixtures.prefs().edit().putString("statsType", "H").putString("statsDay", "2").putString("cbn", "1").commit();
		List<String> days = daysOfTodaysType(4);
		// battery 0 on the two latest days of today's type, battery 1 on the two before them
		for (int i = 0; i < 4; i++)
			Fixtures.stats(days.get(i), i < 2 ? 50 : 40, 36000000L, 9, i < 2 ? 0 : 1);
		start();
		read(57, DISCHARGING);
		// The two newest days belong to battery 0, so the rate comes from the two older days: 40
		// percent in 36,000 s is 900 s per percent.
		assertEquals(days.get(2) + " " + days.get(3), Fixtures.prefs().getString("dayStats", null));
		assertEquals(900, Fixtures.prefs().getInt("eta1", 0));
	}

	@Test
	public void alarmWhenTheBatteryEndsBeforeTheWakeUpTime() {
		Fixtures.localTime(10);
		// At 60 s per percent, 57 percent lasts (57 − 5) × 60 = 3120 s, 52 minutes, while every
		// day's wake-up time of 960 minutes after midnight is 16:00, the time in the alarm title.
		SharedPreferences.Editor e = Fixtures.prefs().edit().putBoolean("warnMe", true).putString("warnMinutes", "120")
				.putString("dataeta1", Fixtures.day(0)).putInt("eta1", 60).putInt("discStats", DISCHARGING);
		for (String d : new String[] { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" })
			e.putBoolean("wp" + d + "Enable", true).putString("wp" + d, "960");
		e.commit();
		start();
		read(57, DISCHARGING);

		Notification alarm = notification(3);
		assertNotNull(alarm);
		assertEquals(app.getString(R.string.alarmTitle) + " 16:00", title(alarm));
		assertEquals(app.getString(R.string.alarmText), text(alarm));
		// The alarm uses the default sound.
		assertTrue((alarm.defaults & Notification.DEFAULT_SOUND) != 0);
		// The time-left notification takes the same title as the alarm.
		assertEquals(title(alarm), title(notification(1)));
	}

	@Test
	public void firstReadingOfADayRebuildsPastStatsAndDropsOldLogs() {
		Fixtures.localTime(10);
		Fixtures.prefs().edit().putInt("discStats", DISCHARGING).commit();
		// one percent every 20 minutes from 08:00 to 14:40 yesterday
		for (int i = 0; i <= 20; i++)
			Fixtures.log(Fixtures.day(1), 8 * 3600 + i * 1200, 90 - i, DISCHARGING, 0);
		// A log row 40 days old, which the first reading of today is expected to delete.
		Fixtures.log(Fixtures.day(40), 36000, 50, DISCHARGING, 0);
		start();
		// This reading is the first of the day, so it rebuilds yesterday's stats from the log.
		read(57, DISCHARGING);

		BetaStats bs = new BetaStats(app);
		bs.findByData(Fixtures.day(1), 0);
		assertEquals(BetaStats.STATO_CALC, bs.getFlgStato());
		assertEquals(19, bs.getDiffCarica());
		// One percent every 20 minutes gives 1200 s per percent.
		assertEquals(1200, bs.getEta1());
		Vectumerator<BetaHStats> hours = new BetaHStats(app).findByBetaStats(Fixtures.day(1), 0);
		assertEquals(24, hours.size());
		// Hour 8 starts at 90, the 08:00 reading, and ends at 87, the reading at 09:00.
		assertEquals(90, hours.elementAt(8).getCaricaInizio());
		assertEquals(87, hours.elementAt(8).getCaricaFine());

		BetaLogCR old = new BetaLogCR();
		old.setData(Fixtures.day(40));
		assertTrue(new BetaLog(app).findByCR(old).isEmpty());
		// The day markers move forward: dataeta1 to today and the days-stats key to yesterday, and
		// eta1 takes yesterday's 1200.
		assertEquals(Fixtures.day(0), Fixtures.prefs().getString("dataeta1", null));
		assertEquals(Fixtures.day(1), Fixtures.prefs().getString(BetaService.SHARED_PREF_DAYS_STATS, null));
		assertEquals(1200, Fixtures.prefs().getInt("eta1", 0));
	}

	@Test
	public void hoursBeforeTheFirstReadingCarryTheLatestEarlierCharge() {
		Fixtures.prefs().edit().putInt("discStats", DISCHARGING).commit();
		// Readings on the two days before are set up, and updateDailyStats is then called
		// directly, without a service.
		Fixtures.log(Fixtures.day(3), 10 * 3600, 95, DISCHARGING, 0);
		Fixtures.log(Fixtures.day(2), 20 * 3600, 60, DISCHARGING, 0);
		Fixtures.log(Fixtures.day(1), 8 * 3600 + 1800, 55, DISCHARGING, 0);
		new BetaHStats(app).updateDailyStats(Fixtures.day(1), 0);

		Vectumerator<BetaHStats> hours = new BetaHStats(app).findByBetaStats(Fixtures.day(1), 0);
		// Hours before the day's first reading at 08:30 carry 60, the latest earlier reading from
		// the evening before, not the older 95.
		assertEquals(60, hours.elementAt(0).getCaricaInizio());
		assertEquals(60, hours.elementAt(7).getCaricaFine());
		assertEquals(55, hours.elementAt(8).getCaricaInizio());
	}

	@Test
	public void aReadingAtHalfPastElevenPmShowsInHour23() {
		Fixtures.prefs().edit().putInt("discStats", DISCHARGING).commit();
		// A reading at 22:10 and one at 23:30; the later one must land in hour 23.
		Fixtures.log(Fixtures.day(1), 22 * 3600 + 600, 40, DISCHARGING, 0);
		Fixtures.log(Fixtures.day(1), 23 * 3600 + 1800, 38, DISCHARGING, 0);
		new BetaHStats(app).updateDailyStats(Fixtures.day(1), 0);

		Vectumerator<BetaHStats> hours = new BetaHStats(app).findByBetaStats(Fixtures.day(1), 0);
		assertEquals(38, hours.elementAt(23).getCaricaFine());
	}

	@Test
	public void autoKeyguardFollowsTheStatusAndTheStoredSetting() throws Exception {
		Fixtures.prefs().edit().putBoolean("auto_disable_lock", true).commit();
		start();
		// keyguardLock is private, so reflection reads it, and Shadow.extract gives the
		// Robolectric lock whose enabled state is checked.
		Field f = BetaService.class.getDeclaredField("keyguardLock");
		f.setAccessible(true);
		ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract((KeyguardManager.KeyguardLock) f.get(service));

		// A reading with status 0 comes first, so the discharging reading after it is a change of
		// status.
		read(57, 0);
		read(57, DISCHARGING);
		assertFalse(lock.isEnabled());
		// With auto_disable_lock on, a discharging reading turns the keyguard off and records that
		// in disable_lock.
		assertTrue(Fixtures.prefs().getBoolean("disable_lock", false));
		read(57, 0);
		// Leaving the discharging status turns the keyguard back on, and by then a wake lock has
		// been taken.
		assertTrue(lock.isEnabled());
		assertNotNull(ShadowPowerManager.getLatestWakeLock());

		// On a new start command, a stored disable_lock of true turns the keyguard off again.
		Fixtures.prefs().edit().putBoolean("disable_lock", true).commit();
		controller.startCommand(0, 2);
		assertFalse(lock.isEnabled());
	}

	@Test
	public void restartExtraAndDestroy() {
		start();
		// A start command with the RSTS extra; after it, the next reading is logged with its real
		// status instead of 99.
		controller.withIntent(new Intent(app, BetaService.class).putExtra("RSTS", true)).startCommand(0, 2);
		read(57, DISCHARGING);
		Vectumerator<BetaLog> rows = new BetaLog(app).findAllVec();
		assertEquals(DISCHARGING, rows.nextElement().getFlgStato());
		assertNotNull(notification(1));

		// Destroying the service cancels both notifications, clears the day markers and
		// isItADroid, sets the last notify icon to -1 and sets serviceDesired to false.
		controller.destroy();
		assertNull(notification(1));
		assertNull(notification(2));
		SharedPreferences p = Fixtures.prefs();
		assertFalse(p.contains("dataeta1"));
		assertFalse(p.contains(BetaService.SHARED_PREF_DAYS_STATS));
		assertFalse(p.contains("isItADroid"));
		assertEquals(-1, p.getInt(BetaService.SHARED_PREF_LAST_NOTIFY_ICON, 0));
		assertFalse(p.getBoolean("serviceDesired", true));
	}
}
