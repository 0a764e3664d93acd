/*
 * Robolectric tests for the it.ac19.db library against the beta app's tables, each starting from
 * Fixtures.reset. They round-trip BETA_LOG through an XML export and through a pipe-separated
 * record line. They take a BetaStats bean through save, lookup, dump, bulk update and delete, and
 * check that FileWr appends or overwrites. They check BetaOpenHelper's fresh schema and its
 * upgrade from a hand-built version 16 schema, including one that fails partway, as well as the
 * older helpers. They also zip, unzip, copy and delete folders under a temporary folder.
 */
package it.ac19.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ac19.beta.Fixtures;
import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaOpenHelper;
import com.ac19.beta.db.BetaOpenHelper130;
import com.ac19.beta.db.BetaOpenHelperG;
import com.ac19.beta.db.BetaStats;
import com.ac19.beta.db.BetaStatsCR;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and removes it afterwards, so files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() {
		app = Fixtures.reset();
	}

	private static void write(File f, String text) throws Exception {
		// Parent folders are created first so nested paths such as one/x/f.txt can be written
		// directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void tableExportedAsXmlIsImportedBack() throws Exception {
		Fixtures.log("2026-12-01", 36000, 80, 3, 0);
		// Both rows share a day. The second row's eta holds all five XML special characters, so
		// the export must escape each of them.
		BetaLog odd = Fixtures.log("2026-12-01", 36600, 79, 3, 1);
		odd.setEta("<a & \"b\"> 'c'");
		odd.save();
		File xml = tmp.newFile("betaLog.xml");

		BetaLog bl = new BetaLog(app);
		assertTrue(bl.exportTable2Xml(xml.getPath()).getStatus());
		assertTrue(read(xml).contains("&lt;a &amp; &quot;b&quot;&gt; &apos;c&apos;"));
		// The table is emptied before the import, so a count of 2 proves that both rows came from
		// the file.
		bl.deleteAll();
		bl.parseXml2Table(xml.getPath());

		assertEquals(2, DatabaseUtils.queryNumEntries(bl.getDb(), "BETA_LOG"));
		Vectumerator<BetaLog> rows = bl.findAllVec();
		// The test expects rows back in insertion order: the plain row first, the escaped one
		// second.
		BetaLog first = rows.nextElement();
		assertEquals(80, first.getCarica());
		assertEquals("2026-12-01", first.getData());
		BetaLog second = rows.nextElement();
		assertEquals("<a & \"b\"> 'c'", second.getEta());
		assertEquals(1, second.getBattNumb());
	}

	@Test
	public void logRecordLineIsReadBack() {
		BetaLog saved = Fixtures.log("2026-12-01", 36000, 80, 3, 2);
		// The comparison below drops everything before the first pipe, so the id field is not
		// expected to survive re-insertion.
		String line = saved.getRecord();
		BetaLog bl = new BetaLog(app);
		bl.deleteAll();
		bl.insertRecord(line);
		// A line with too few fields is expected to be ignored, not inserted, as the count of 1
		// shows.
		bl.insertRecord("1|2|3");
		Vectumerator<BetaLog> rows = bl.findAllVec();
		assertEquals(1, rows.size());
		String back = rows.firstElement().getRecord();
		assertEquals(line.substring(line.indexOf('|')), back.substring(back.indexOf('|')));
		try {
			// A full-length line with a non-numeric first field must fail with
			// NumberFormatException. The AssertionError is not caught by that catch, so the test
			// fails if the insert returns normally.
			bl.insertRecord("x|3|0|80|36000|2026-12-01|250|null|null|0|0");
			throw new AssertionError("accepted a non-numeric id");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void beanIsSavedFoundDumpedAndDeleted() {
		BetaStats bs = Fixtures.stats("2026-12-01", 50, 36000000L, 9, 0);
		// The bean from Fixtures is expected in ST_EDIT state, so the save below updates the
		// existing row.
		assertEquals(SqlLiteAdapter.ST_EDIT, bs.getDBState());
		bs.setMsec(18000000L);
		assertTrue(bs.save().getStatus());

		BetaStats found = new BetaStats(app);
		found.findByPrimaryKey(bs.getId_betaStats());
		assertEquals(18000000L, found.getMsec());
		assertEquals(BetaStats.TIPO_FERIALE, found.getFlgTipo());
		// The dump is expected to end with each row's values joined by ' | ', a dashed line and
		// the record count.
		assertTrue(found.getAllRecords("select data from BETA_STATS").endsWith("2026-12-01 | \n-----------------------------\nTot Record: 1"));

		// A second day is saved so the cursor holds two rows. The cursor is then moved to its last
		// row, yet getItemId(0) must still return the first row's id, so the id is read by
		// position.
		BetaStats next = Fixtures.stats("2026-12-02", 50, 36000000L, 9, 0);
		BetaStatsCR cr = new BetaStatsCR();
		// The adapter is given id_betaStats as the key column because that table has no _id
		// column.
		AC19CursorAdapter adapter = new AC19CursorAdapter(app, android.R.layout.simple_list_item_1, found.findCursorByCR(cr),
				new String[] { "data" }, new int[] { android.R.id.text1 }, "id_betaStats");
		adapter.getCursor().moveToLast();
		assertEquals(bs.getId_betaStats(), adapter.getItemId(0));
		next.delete();

		// update runs the SQL as given, with no where clause, so every row gets msec 60000. Only
		// one row is left at this point.
		found.update("update BETA_STATS set msec=60000");
		found.findByPrimaryKey(bs.getId_betaStats());
		assertEquals(60000L, found.getMsec());

		assertTrue(found.delete().getStatus());
		// Looking up the deleted day leaves the bean in ST_NEW state, which is how a missing row
		// shows.
		found.findByData("2026-12-01", 0);
		assertEquals(SqlLiteAdapter.ST_NEW, found.getDBState());
		assertTrue(found.getAllRecords("select * from BETA_STATS").endsWith("No records found"));
	}

	@Test
	public void fileWriterAppendsOrStartsOver() throws Exception {
		File f = tmp.newFile("lines.txt");
		FileWr fw = new FileWr(f.getPath());
		assertTrue(fw.writeLine("one"));
		fw.closeFile();
		// Writing after closeFile is expected to reopen the file in append mode, so 'two' lands
		// after 'one'.
		fw.writeLine("two");
		fw.closeFile();
		// Line endings are normalized because writeLine may end lines with the platform separator.
		assertEquals("one\ntwo\n", read(f).replace(System.lineSeparator(), "\n"));
		// The false flag opens the file to overwrite it, so only 'three' remains.
		FileWr over = new FileWr(f.getPath(), false);
		over.writeLine("three");
		over.closeFile();
		assertEquals("three", read(f).trim());
	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		// A limit 0 query returns no rows but still carries the table's column names, which is
		// enough to test whether a column exists. try-with-resources closes the cursor.
		try (Cursor c = db.rawQuery("select * from " + table + " limit 0", null)) {
			return c.getColumnIndex(column) >= 0;
		}
	}

	@Test
	public void openHelperCreatesTheTablesAndUpgradesVersion16() {
		// Version 17 is the target schema, and a fresh database must have battNumb in all three
		// tables.
		SQLiteDatabase fresh = new BetaOpenHelper(app, "fresh", null, 17).getWritableDatabase();
		for (String table : new String[] { "BETA_LOG", "BETA_STATS", "BETA_H_STATS" })
			assertTrue(table, hasColumn(fresh, table, "battNumb"));

		// version16 builds the older schema by hand, with no battNumb columns and one BETA_LOG
		// row, and marks it as version 16 so that opening it at 17 runs the upgrade.
		version16("old", true);
		SQLiteDatabase upgraded = new BetaOpenHelper(app, "old", null, 17).getWritableDatabase();
		assertEquals(17, upgraded.getVersion());
		for (String table : new String[] { "BETA_LOG", "BETA_STATS", "BETA_H_STATS" })
			assertTrue(table, hasColumn(upgraded, table, "battNumb"));
		// The existing row must survive the upgrade with battNumb set to 0.
		assertEquals(1, DatabaseUtils.longForQuery(upgraded, "select count(*) from BETA_LOG where battNumb=0", null));
		// Two hourly rows that differ only in battNumb are both accepted, so the hourly unique key
		// now includes battNumb.
		upgraded.execSQL("insert into BETA_H_STATS (h, data, battNumb) values (1, '2026-12-01', 0)");
		upgraded.execSQL("insert into BETA_H_STATS (h, data, battNumb) values (1, '2026-12-01', 1)");
		ContentValues day = new ContentValues();
		day.put("data", "2026-12-01");
		day.put("battNumb", 0);
		assertTrue(upgraded.insert("BETA_STATS", null, day) > 0);
		// A second BETA_STATS row with the same data and battNumb is refused.
		// SQLiteDatabase.insert reports this as -1 instead of throwing.
		assertEquals(-1, upgraded.insert("BETA_STATS", null, day));

		// A step that fails leaves the database as it was, at version 16, to be tried again.
		version16("noHourly", false);
		// Without BETA_H_STATS the upgrade fails, and getWritableDatabase must throw. fail()
		// catches the case where it returns.
		try {
			new BetaOpenHelper(app, "noHourly", null, 17).getWritableDatabase();
			fail();
		} catch (RuntimeException expected) {
		}
		// Opened directly with flags 0, which is read-write, so no helper upgrade runs and the
		// stored version can be read as it is.
		SQLiteDatabase kept = SQLiteDatabase.openDatabase(app.getDatabasePath("noHourly").getPath(), null, 0);
		assertEquals(16, kept.getVersion());
		assertFalse(hasColumn(kept, "BETA_LOG", "battNumb"));
	}

	private void version16(String name, boolean withHourlyTable) {
		// Uses the app's database path so that the helpers later open this same file by name.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name).getPath(), null);
		old.execSQL("CREATE TABLE BETA_LOG (id_betaLog INTEGER PRIMARY KEY AUTOINCREMENT, flgStato INTEGER, carica INTEGER, ora INTEGER, data TEXT, tmst INTEGER, temp INTEGER, eta TEXT, timeLeft TEXT, voltage INTEGER)");
		old.execSQL("CREATE TABLE BETA_STATS (id_betaStats INTEGER PRIMARY KEY AUTOINCREMENT, device TEXT, imei TEXT, data TEXT, diffCarica INTEGER, msec INTEGER, flgStato INTEGER, flgTipo INTEGER, osBuild TEXT, osCodename TEXT, osRel TEXT)");
		old.execSQL("CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data)");
		if (withHourlyTable) {
			old.execSQL("CREATE TABLE BETA_H_STATS (id_betaHStats INTEGER PRIMARY KEY AUTOINCREMENT, h INTEGER, eta1 INTEGER, flgStato INTEGER, data TEXT, caricaInizio INTEGER, caricaFine INTEGER, tempInizio INTEGER, tempFine INTEGER)");
			old.execSQL("CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data)");
		}
		old.execSQL("insert into BETA_LOG (carica, data) values (80, '2026-12-01')");
		// setVersion writes the user version that SQLiteOpenHelper compares with its target
		// version.
		old.setVersion(16);
		old.close();
	}

	@Test
	public void olderOpenHelpersUpgradingToVersion16KeepTheUniqueHourlyIndex() {
		// Creating at version 15 and reopening at 16 makes BetaOpenHelper130 run its upgrade,
		// after which the unique hourly index must still exist.
		new BetaOpenHelper130(app, "v130", null, 15).getWritableDatabase().close();
		SQLiteDatabase v130 = new BetaOpenHelper130(app, "v130", null, 16).getWritableDatabase();
		assertEquals(1, DatabaseUtils.longForQuery(v130, "select count(*) from sqlite_master where name='IDX_BETA_H_STATS_1'", null));

		new BetaOpenHelper130(app, "vG", null, 15).getWritableDatabase().close();
		// A database made by BetaOpenHelper130 at version 15 is upgraded by BetaOpenHelperG. It
		// must then have battNumb in BETA_H_STATS and an hourly index whose definition includes
		// battNumb.
		SQLiteDatabase vG = new BetaOpenHelperG(app, "vG", null, 16).getWritableDatabase();
		assertEquals(16, vG.getVersion());
		assertTrue(hasColumn(vG, "BETA_H_STATS", "battNumb"));
		assertTrue(DatabaseUtils.stringForQuery(vG, "select sql from sqlite_master where name='IDX_BETA_H_STATS_1'", null).contains("battNumb"));
	}

	@Test
	public void zipUnzipCopyAndDelete() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "alpha");
		write(new File(src, "b.txt"), "beta");
		File zip = new File(tmp.getRoot(), "src.zip");
		// The files come back directly under out, so the archive entries are stored relative to
		// src.
		assertTrue(AC19Utility.zipDir(src, zip.getPath(), false));
		File out = tmp.newFolder("out");
		AC19Utility.unzip(zip.getPath(), out.getPath());
		assertEquals("alpha", read(new File(out, "a.txt")));
		assertEquals("beta", read(new File(out, "b.txt")));

		File evil = new File(tmp.getRoot(), "evil.zip");
		// A hand-built archive with one entry that climbs out through ../ and one plain entry.
		// unzip must skip the first and still extract the second.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
			zos.putNextEntry(new ZipEntry("../outside.txt"));
			zos.write(1);
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry("inside.txt"));
			zos.write(2);
			zos.closeEntry();
		}
		AC19Utility.unzip(evil.getPath(), out.getPath());
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
		assertTrue(new File(out, "inside.txt").exists());

		// Folders are kept whole at any depth, and a failed extraction is reported.
		write(new File(src, "one/x/f.txt"), "one");
		write(new File(src, "two/x/f.txt"), "two");
		// src now also holds two folders with the same inner path x/f.txt, so the entry names must
		// keep their full paths to stay apart.
		assertTrue(AC19Utility.zipDir(src, zip.getPath(), false));
		assertTrue(AC19Utility.unzip(zip.getPath(), out.getPath()));
		assertEquals("one", read(new File(out, "one/x/f.txt")));
		assertEquals("two", read(new File(out, "two/x/f.txt")));
		File old = tmp.newFolder("old");
		// unzipOld, the second extraction routine, is checked on the same archive.
		assertTrue(AC19Utility.unzipOld(zip.getPath(), old.getPath()));
		assertEquals("two", read(new File(old, "two/x/f.txt")));
		// A missing archive makes both routines return false instead of throwing.
		assertFalse(AC19Utility.unzip(new File(tmp.getRoot(), "missing.zip").getPath(), out.getPath()));
		assertFalse(AC19Utility.unzipOld(new File(tmp.getRoot(), "missing.zip").getPath(), old.getPath()));

		write(new File(src, "sub/c.txt"), "gamma");
		File copy = new File(tmp.getRoot(), "copy");
		// copyDir copies nested folders as well, as sub/c.txt shows.
		AC19Utility.copyDir(src.getPath(), copy.getPath());
		assertEquals("gamma", read(new File(copy, "sub/c.txt")));

		// With false, deleteDir removes the files directly inside the folder and keeps the folder
		// and its subfolders. With true, it removes the folder itself.
		assertTrue(AC19Utility.deleteDir(copy, false));
		assertTrue(copy.exists());
		assertFalse(new File(copy, "a.txt").exists());
		assertTrue(new File(copy, "sub/c.txt").exists());
		assertTrue(AC19Utility.deleteDir(copy, true));
		assertFalse(copy.exists());
	}
}
