/*
 * Builds and migrates the same three-table SQLite schema with an added battNumb column, which is
 * indexed in the log and is part of both stats uniqueness keys. SQLiteOpenHelper calls onCreate to
 * build all three tables at the latest layout, or onUpgrade to bring an older database forward
 * step by step. The version 17 step adds battNumb to every table and rebuilds the indexes around
 * it. The context kept by the constructor is used only for a toast after that step.
 */
package com.ac19.beta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class BetaOpenHelperG extends SQLiteOpenHelper {
	 /**
	  * This context is read only by the version 17 toast in onUpgrade.
	  */
	 private Context theContext;

	public BetaOpenHelperG(Context context, String nome, SQLiteDatabase.CursorFactory cursor, int versione) {
		super(context, nome, cursor, versione);
		theContext = context;
	}

	/**
	 * BETA_LOG gets battNumb and the same two indexes, on battNumb and on data, that the version
	 * 17 upgrade step adds to older databases.
	 */
	private void createBetaLog(SQLiteDatabase db) {
		String sql="CREATE TABLE BETA_LOG (id_betaLog INTEGER PRIMARY KEY AUTOINCREMENT,flgStato INTEGER, carica INTEGER, "
				+"ora INTEGER, data TEXT, tmst INTEGER,"
				+" temp INTEGER, eta TEXT,timeLeft TEXT, voltage INTEGER"+",battNumb INTEGER"+");";
		db.execSQL(sql);
		sql="CREATE INDEX IDX_BETA_LOG_1 ON BETA_LOG (battNumb)";
		db.execSQL(sql);
		sql="CREATE INDEX IDX_BETA_LOG_2 ON BETA_LOG (data)";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		try{
			Log.d("db_update","onUpgrade. old Version:"+oldVersion+" newVersion:"+newVersion);
			 // Each step has its own test. For example, an upgrade from 13 to 17 skips this block,
			 // because 13 is not below 12 and 17 is not 12. It then runs the 14, 15 and 17 blocks
			 // but not the 16 block.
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
					String osBuid = Build.DISPLAY;
					String osCodename = Build.VERSION.CODENAME;
					String osRel = Build.VERSION.RELEASE;
					sql="update BETA_STATS set osBuild=?";
					sqLiteDatabase.execSQL(sql, new Object[]{osBuid});
					sql="update BETA_STATS set osCodename=?";
					sqLiteDatabase.execSQL(sql, new Object[]{osCodename});
					sql="update BETA_STATS set osRel=?";
					sqLiteDatabase.execSQL(sql, new Object[]{osRel});
			 }
			 // This block is reached only when the target is exactly 16, so an upgrade to 17 skips
			 // it. The version 17 block drops and rebuilds IDX_BETA_H_STATS_1 on its own.
			 if(newVersion==16){
					String sql = "drop INDEX IDX_BETA_H_STATS_1 ";
					sqLiteDatabase.execSQL(sql);
					// BETA_H_STATS has no id_betaStats column, so a failed update is only logged
					// and the index is still recreated.
					try{
						sql = "update BETA_H_STATS set id_betaStats=0";
						sqLiteDatabase.execSQL(sql);
					}catch(Exception ee){
						Log.d("BETA","on upgrade db v. 16 id_betaStats",ee);
					}
					sql="CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data);";
					sqLiteDatabase.execSQL(sql);
				}
			 // This test does not look at newVersion, so it runs for any start below 17. The three
			 // ALTERs must come before the indexes that name battNumb, because an index on a
			 // missing column fails.
			 if(oldVersion < 17){
				 String sql = "alter table BETA_LOG ADD column battNumb INTEGER";
				  sqLiteDatabase.execSQL(sql);
				  sql = "alter table BETA_STATS ADD column battNumb INTEGER";
					  sqLiteDatabase.execSQL(sql);
				  sql = "alter table BETA_H_STATS ADD column battNumb INTEGER";
				  sqLiteDatabase.execSQL(sql);
				  
				sql="CREATE INDEX IDX_BETA_LOG_1 ON BETA_LOG (battNumb)";
				sqLiteDatabase.execSQL(sql);
				sql="CREATE INDEX IDX_BETA_LOG_2 ON BETA_LOG (data)";
				sqLiteDatabase.execSQL(sql);
				// Once rebuilt on (data, battNumb), the index lets the same data value appear once
				// for each battNumb instead of once in all.
				sql = "DROP INDEX IDX_BETA_STATS_1";
				sqLiteDatabase.execSQL(sql);
				sql="CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data,battNumb)";
				sqLiteDatabase.execSQL(sql);
				// Unlike the two drops below, this drop is not wrapped in its own try, so a
				// missing IDX_BETA_H_STATS_1 here aborts the whole upgrade through the outer
				// catch.
				sql = "DROP INDEX IDX_BETA_H_STATS_1";
				sqLiteDatabase.execSQL(sql);
				// these indexes may not exist, so a failure here must not stop the upgrade
				try{
					sql = "DROP INDEX IDX_BETA_H_STATS_3";
					sqLiteDatabase.execSQL(sql);
				}catch(Exception ee){
					Log.d("BETA","on upgrade db v. 17 IDX_BETA_H_STATS_3",ee);
				}
				try{
					sql = "DROP INDEX IDX_BETA_H_STATS_2";
					sqLiteDatabase.execSQL(sql);
				}catch(Exception ee){
					Log.d("BETA","on upgrade db v. 17 IDX_BETA_H_STATS_2",ee);
				}
				// The unique key becomes (h, data, battNumb). IDX_BETA_H_STATS_2 is then rebuilt
				// as a plain index on data, the same columns the dropped IDX_BETA_H_STATS_3
				// covered.
				sql="CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data,battNumb)";
				sqLiteDatabase.execSQL(sql);
				sql="CREATE INDEX IDX_BETA_H_STATS_2 ON BETA_H_STATS (data)";
				sqLiteDatabase.execSQL(sql);
				// The toast is reached only when every earlier statement in the version 17 block
				// has succeeded.
				Toast.makeText(theContext, "Upgrade to db V. 17 DONE!", Toast.LENGTH_LONG).show();
			 }
			 // This line is logged after any upgrade that does not throw, whatever the versions
			 // involved.
			 Log.d("BETA","on upgrade db 17 DONE");
		} catch (Exception e) {
			// Thrown on, so the whole upgrade is rolled back and the old version kept.
			Log.d("BETA","on upgrade db",e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createBetaLog(db);
		createBetaStats(db);
		createBetaHStats(db);
	}

	 /**
	  * BETA_STATS is created at the version 17 layout, with the unique key on (data, battNumb)
	  * that the upgrade step builds by dropping and recreating the index.
	  */
	 private void createBetaStats(SQLiteDatabase db) {
			String sql="CREATE TABLE BETA_STATS (id_betaStats INTEGER PRIMARY KEY AUTOINCREMENT,device TEXT,"
					+"imei TEXT,data TEXT, "
				+"diffCarica INTEGER, msec INTEGER,flgStato INTEGER,flgTipo INTEGER"+
				", osBuild TEXT"+
				", osCodename TEXT"+
				", osRel TEXT"+
				",battNumb INTEGER"+
				");";
			db.execSQL(sql);
			sql="CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data,battNumb);";
			db.execSQL(sql);
		}
	
	private void createBetaHStats(SQLiteDatabase db) {
		// As in the other helper, any failure is printed and swallowed, so onCreate goes on even
		// if this table or its indexes were not made.
		try{
		String sql="CREATE TABLE BETA_H_STATS (id_betaHStats INTEGER PRIMARY KEY AUTOINCREMENT, " +
				 " h INTEGER, eta1 INTEGER, flgStato INTEGER, "
				 +"data TEXT, caricaInizio INTEGER, caricaFine INTEGER,tempInizio INTEGER,tempFine INTEGER"+
				 ",battNumb INTEGER"+
				 ");";
		db.execSQL(sql);
		// Two rows with h 3 and the same data are allowed only if their battNumb values differ.
		sql="CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data,battNumb);";
		db.execSQL(sql);
		sql="CREATE INDEX IDX_BETA_H_STATS_2 ON BETA_H_STATS (data);";
		db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
