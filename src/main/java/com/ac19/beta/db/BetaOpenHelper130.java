/*
 * Builds and migrates an SQLite schema of three tables: a log, a stats table unique on data, and
 * an hourly stats table unique on h and data. SQLiteOpenHelper calls onCreate for a new database,
 * which runs the three create helpers in turn. It calls onUpgrade when the stored version is below
 * the one given to the constructor, which applies each version's column and index changes in
 * ascending order inside one transaction.
 */
package com.ac19.beta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class BetaOpenHelper130 extends SQLiteOpenHelper {
	public BetaOpenHelper130(Context context, String nome, SQLiteDatabase.CursorFactory cursor, int versione) {
		super(context, nome, cursor, versione);
	}

	/**
	 * Every column that the version 12 and 14 upgrade steps add to BETA_LOG is already here, so a
	 * new database needs none of those steps.
	 */
	private void createBetaLog(SQLiteDatabase db) {
		String sql="CREATE TABLE BETA_LOG (id_betaLog INTEGER PRIMARY KEY AUTOINCREMENT,flgStato INTEGER, carica INTEGER, "
				+"ora INTEGER, data TEXT, tmst INTEGER,"
				+" temp INTEGER, eta TEXT,timeLeft TEXT, voltage INTEGER"+");";
		db.execSQL(sql);
	}
	
	private void createBetaStats(SQLiteDatabase db) {
		String sql="CREATE TABLE BETA_STATS (id_betaStats INTEGER PRIMARY KEY AUTOINCREMENT,device TEXT,"
				+"imei TEXT,data TEXT, "
			+"diffCarica INTEGER, msec INTEGER,flgStato INTEGER,flgTipo INTEGER"+
			", osBuild TEXT"+
			", osCodename TEXT"+
			", osRel TEXT"+
			");";
		db.execSQL(sql);
		// With this unique index, each data value can hold at most one BETA_STATS row.
		sql="CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data);";
		db.execSQL(sql);
	}
	
	private void createBetaHStats(SQLiteDatabase db) {
		// Unlike the other two helpers, this one prints and swallows any failure, so onCreate goes
		// on even if this table or its indexes were not made.
		try{
		String sql="CREATE TABLE BETA_H_STATS (id_betaHStats INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 " h INTEGER, eta1 INTEGER, flgStato INTEGER, "
				 +"data TEXT, caricaInizio INTEGER, caricaFine INTEGER,tempInizio INTEGER,tempFine INTEGER"+");";
		db.execSQL(sql);
		// A data value can hold one row for each h value, for example h 0 to 23 on the same data.
		sql="CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data);";
		db.execSQL(sql);
		sql="CREATE INDEX IDX_BETA_H_STATS_3 ON BETA_H_STATS (data);";
		db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createBetaLog(db);
		createBetaStats(db);
		createBetaHStats(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// All steps share one try: the first failing statement, such as adding a column that
		// already exists, is logged and thrown on, so the whole upgrade is rolled back and the old
		// version kept.
		try {
			Log.d("db_update", "onUpgrade. old Version:" + oldVersion + " newVersion:" + newVersion);
			// The test is true for any start below 12 and also when the target is exactly 12. An
			// upgrade from 11 to 16 runs this block, then the 14 and 15 blocks, then the 16 block.
			if(newVersion == 12 || oldVersion < 12){
				String sql = "alter table BETA_LOG ADD column temp integer";
				sqLiteDatabase.execSQL(sql);
				 sql = "alter table BETA_H_STATS ADD column tempInizio integer";
				sqLiteDatabase.execSQL(sql);
				 sql = "alter table BETA_H_STATS ADD column tempFine integer";
				sqLiteDatabase.execSQL(sql);
			}
			if(newVersion == 14 || oldVersion < 14){
				String sql = "alter table BETA_LOG ADD column eta TEXT";
				sqLiteDatabase.execSQL(sql);
				sql = "alter table BETA_LOG ADD column timeLeft TEXT";
				sqLiteDatabase.execSQL(sql);
				sql = "alter table BETA_LOG ADD column voltage INTEGER";
				sqLiteDatabase.execSQL(sql);
			}
			if(newVersion==15 || oldVersion < 15){
				String sql = "alter table BETA_STATS ADD column osBuild TEXT";
				sqLiteDatabase.execSQL(sql);
				sql = "alter table BETA_STATS ADD column osCodename TEXT";
				sqLiteDatabase.execSQL(sql);
				sql = "alter table BETA_STATS ADD column osRel TEXT";
				sqLiteDatabase.execSQL(sql);
				// Existing rows all get the values of the device the upgrade runs on, with one
				// statement for each column.
				String osBuid = Build.DISPLAY;
				String osCodename = Build.VERSION.CODENAME;
				String osRel = Build.VERSION.RELEASE;
				sql = "update BETA_STATS set osBuild=?";
				sqLiteDatabase.execSQL(sql, new Object[]{osBuid});
				sql = "update BETA_STATS set osCodename=?";
				sqLiteDatabase.execSQL(sql, new Object[]{osCodename});
				sql = "update BETA_STATS set osRel=?";
				sqLiteDatabase.execSQL(sql, new Object[]{osRel});
			}
			// This block runs only when the target is exactly 16, whatever the start version. It
			// drops IDX_BETA_H_STATS_1 and recreates it on the same columns.
			if(newVersion==16){
				String sql = "drop INDEX IDX_BETA_H_STATS_1 ";
				sqLiteDatabase.execSQL(sql);
				// BETA_H_STATS has no id_betaStats column, so a failed update is only logged and
				// the index is still recreated.
				try {
					sql = "update BETA_H_STATS set id_betaStats=0";
					sqLiteDatabase.execSQL(sql);
				} catch (Exception e) {
					Log.d("BETA", "on upgrade db v. 16 id_betaStats", e);
				}
				sql="CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data);";
				sqLiteDatabase.execSQL(sql);
			}
		} catch (Exception e) {
			Log.d("BETA", "on upgrade db", e);
			throw new RuntimeException(e);
		}
	}
}
