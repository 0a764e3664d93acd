/*
 * Opens InfoActivity with a chosen Settings.Secure.ANDROID_ID and checks which buttons it shows.
 * It then drives those buttons against the database and external storage: drawing a test image,
 * saving the log and stats tables to text files, restoring them on a background thread, and
 * clearing old or all data.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ac19.beta.db.BetaHStats;
import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaStats;

import it.ac19.db.Vectumerator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = Fixtures.reset();
	}

	private InfoActivity open(String androidId) {
		// The activity reads ANDROID_ID when it is created, so the id must be set before building
		// it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		return Robolectric.buildActivity(InfoActivity.class).setup().get();
	}

	private static int visibility(InfoActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private long rows(String table) {
		// Counts rows straight from the database that the adapters share.
		return DatabaseUtils.queryNumEntries(new BetaLog(app).getDb(), table);
	}

	@Test
	public void onlyAListedDeviceSeesAllButtonsAndTheTables() {
		// An id that is not listed sees only the save button among these.
		InfoActivity other = open("1111222233334444");
		assertEquals(View.VISIBLE, visibility(other, R.id.btnSaveSd));
		assertEquals(View.INVISIBLE, visibility(other, R.id.btnTest));
		assertEquals(View.INVISIBLE, visibility(other, R.id.btnRestoreFromSd));
		assertEquals(View.INVISIBLE, visibility(other, R.id.btnClearAllData));

		InfoActivity listed = open("0123456789abcdef");
		assertEquals(View.VISIBLE, visibility(listed, R.id.btnTest));
		assertEquals(View.VISIBLE, visibility(listed, R.id.btnRestoreFromSd));
		assertEquals(View.VISIBLE, visibility(listed, R.id.btnClearOldData));
		String log = ((TextView) listed.findViewById(R.id.infoLog)).getText().toString();
		// For the listed id, the log view names all three tables.
		assertTrue(log.contains("BETA_STATS") && log.contains("BETA_H_STATS") && log.contains("BETA_LOG"));

		listed.findViewById(R.id.btnTest).performClick();
		// The test button draws a percent image, 098.png in the white set.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "beta/res/pw/098.png").exists());
	}

	@Test
	public void saveThenRestoreGivesBackTheLogsAndRebuildsTheStats() throws Exception {
		// Eleven readings yesterday, 20 minutes apart, with status 3 to match discStats, plus an
		// old stats row nine days back.
		Fixtures.prefs().edit().putInt("discStats", 3).commit();
		for (int i = 0; i <= 10; i++)
			Fixtures.log(Fixtures.day(1), 8 * 3600 + i * 1200, 90 - i, 3, 0);
		BetaStats old = Fixtures.stats(Fixtures.day(9), 10, 3600000L, 9, 0);
		InfoActivity a = open("0123456789abcdef");

		a.findViewById(R.id.btnSaveSd).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "BETA");
		// bl.log starts with an app version line, followed by each log row's record.
		List<String> lines = Files.readAllLines(new File(dir, "bl.log").toPath());
		assertTrue(lines.get(0).startsWith("App Version: 1.0"));
		Vectumerator<BetaLog> saved = new BetaLog(app).findAllVec();
		assertTrue(lines.containsAll(saved.stream().map(BetaLog::getRecord).collect(Collectors.toList())));
		// bs.log holds the stats records, and the only one here is the day(9) row.
		assertEquals(old.getRecord(), Files.readAllLines(new File(dir, "bs.log").toPath()).get(0));
		// Over a million characters of log, read twice by the restore: one reading repeated,
		// which the stats rebuild folds into the first.
		String rest = saved.get(0).getRecord().substring(saved.get(0).getRecord().indexOf('|'));
		StringBuilder more = new StringBuilder();
		// Lines with ids from 1000 upward reuse the rest of the first record after its first '|',
		// until the text passes a million characters.
		for (int id = 1000; more.length() < 1000000; id++)
			more.append(id).append(rest).append('\n');
		Files.write(new File(dir, "bl.log").toPath(), more.toString().getBytes(), StandardOpenOption.APPEND);

		a.findViewById(R.id.btnRestoreFromSd).performClick();
		// The restore runs on the private restoreThread; the test joins it for up to 20 s, then
		// idles the main looper to run the work it posted.
		Field f = InfoActivity.class.getDeclaredField("restoreThread");
		f.setAccessible(true);
		((Thread) f.get(a)).join(20000);
		shadowOf(Looper.getMainLooper()).idle();

		// Eleven log rows remain after the restore, and yesterday's stats and its 24 hourly rows
		// are rebuilt.
		assertEquals(11, rows("BETA_LOG"));
		BetaStats bs = new BetaStats(app);
		bs.findByData(Fixtures.day(1), 0);
		assertEquals(BetaStats.STATO_CALC, bs.getFlgStato());
		assertEquals(24, new BetaHStats(app).findByBetaStats(Fixtures.day(1), 0).size());
	}

	@Test
	public void clearOldDataKeepsTheLogsAndClearAllEmptiesEveryTable() {
		Fixtures.log(Fixtures.day(1), 36000, 80, 3, 0);
		Fixtures.stats(Fixtures.day(1), 10, 3600000L, 9, 0);
		BetaHStats h = new BetaHStats(app);
		h.setData(Fixtures.day(1));
		// An hourly row with only its date set.
		h.save();
		InfoActivity a = open("0123456789abcdef");

		a.findViewById(R.id.btnClearOldData).performClick();
		// Clearing old data empties the stats and hourly tables but keeps the log row.
		assertEquals(0, rows("BETA_STATS"));
		assertEquals(0, rows("BETA_H_STATS"));
		assertEquals(1, rows("BETA_LOG"));

		// Clearing all data empties the log as well.
		a.findViewById(R.id.btnClearAllData).performClick();
		assertEquals(0, rows("BETA_LOG"));
	}
}
