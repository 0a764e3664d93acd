/*
 * Opens the SQLite database that holds BETA_LOG, BETA_STATS and BETA_H_STATS. onCreate builds all
 * three tables with their indexes at the current layout. onUpgrade brings an older file forward by
 * adding columns, backfilling values and rebuilding indexes in version steps. Its version 17 step
 * adds battNumb everywhere and makes the unique keys BETA_STATS (data,battNumb) and BETA_H_STATS
 * (h,data,battNumb).
 */
package com.ac19.beta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class BetaOpenHelper extends SQLiteOpenHelper {

	/**
	 * Kept for the toasts that onUpgrade shows.
	 */
	private Context theContext;

	public BetaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		theContext = context;
	}
	
	private void createBetaLog(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE BETA_LOG (" + 
    		"id_betaLog INTEGER PRIMARY KEY AUTOINCREMENT," + 
    		"flgStato INTEGER," +
    		" carica INTEGER," + 
    		" ora INTEGER," +
    		" data TEXT," +
    		" tmst INTEGER," +
    		" temp INTEGER," +
    		" eta TEXT," +
    		"timeLeft TEXT," +
    		" voltage INTEGER," +
    		"battNumb INTEGER" +
    		");");
    	// Indexes BETA_LOG by battNumb and by data; the version 17 upgrade step creates the same
    	// two indexes.
    	db.execSQL("CREATE INDEX IDX_BETA_LOG_1 ON BETA_LOG (battNumb)");
    	db.execSQL("CREATE INDEX IDX_BETA_LOG_2 ON BETA_LOG (data)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An exception is shown and thrown on, so the helper rolls the whole upgrade back and keeps
		// the old version, and the next open tries it again.
		try {
			Log.d("db_update", "onUpgrade. old Version:"+oldVersion+" newVersion:"+newVersion);
			// Each block runs when the stored version is below its number or when the target
			// equals it. Example: an upgrade from 14 to 17 runs only the 15 and 17 blocks, and an
			// upgrade from 11 to 17 runs the 12, 14, 15 and 17 blocks.
			if (newVersion==12 ||
					oldVersion<12) { 
				db.execSQL("alter table BETA_LOG ADD column temp integer");
				db.execSQL("alter table BETA_H_STATS ADD column tempInizio integer");
				db.execSQL("alter table BETA_H_STATS ADD column tempFine integer");
			} 
			if (newVersion==14 ||
					oldVersion<14) { 
				db.execSQL("alter table BETA_LOG ADD column eta TEXT");
				db.execSQL("alter table BETA_LOG ADD column timeLeft TEXT");
				db.execSQL("alter table BETA_LOG ADD column voltage INTEGER");
			}
			if (newVersion==15 ||
					oldVersion<15) {
				db.execSQL("alter table BETA_STATS ADD column osBuild TEXT");
				db.execSQL("alter table BETA_STATS ADD column osCodename TEXT");
				db.execSQL("alter table BETA_STATS ADD column osRel TEXT");
				// Existing BETA_STATS rows are stamped with the build values of the device doing
				// the upgrade, bound as parameters.
				String osBuild = Build.DISPLAY;
				String osCodename = Build.VERSION.CODENAME;
				String osRel = Build.VERSION.RELEASE;
				db.execSQL("update BETA_STATS set osBuild=?", new Object[] {osBuild});
				db.execSQL("update BETA_STATS set osCodename=?", new Object[] {osCodename});
				db.execSQL("update BETA_STATS set osRel=?", new Object[] {osRel});

			}
			// Runs only when the target is exactly 16. It makes (h,data) the unique key, which the
			// version 17 block replaces.
			if (newVersion==16) {
				db.execSQL("drop INDEX IDX_BETA_H_STATS_1 ");
				// BETA_H_STATS may have no id_betaStats column, so a failed update is only logged
				// and the index is still recreated.
				try {
					db.execSQL("update BETA_H_STATS set id_betaStats="+0);
				} catch (Exception e) {Log.d("BETA", "on upgrade db v. 16 id_betaStats",e);
				}
				db.execSQL("CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data);");
			}
			if (oldVersion<17) {
				db.execSQL("alter table BETA_LOG ADD column battNumb INTEGER");
				db.execSQL("alter table BETA_STATS ADD column battNumb INTEGER");
				db.execSQL("alter table BETA_H_STATS ADD column battNumb INTEGER");
				
				// Rows written before battNumb existed are assigned to battery 0.
				db.execSQL("update BETA_LOG set battNumb=0");
				db.execSQL("update BETA_H_STATS set battNumb=0");
				db.execSQL("update BETA_STATS set battNumb=0");
				
				db.execSQL("CREATE INDEX IDX_BETA_LOG_1 ON BETA_LOG (battNumb)");
				db.execSQL("CREATE INDEX IDX_BETA_LOG_2 ON BETA_LOG (data)");
				
				// Each index drop is wrapped, so an index that is not there is only logged and the
				// upgrade goes on.
				try {
					db.execSQL("DROP INDEX IDX_BETA_STATS_1");
				} catch (Exception e) {Log.d("BETA", "on upgrade db v. 17 IDX_BETA_STATS_1",e);
				}
				db.execSQL("CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data,battNumb)");
				try {
					db.execSQL("DROP INDEX IDX_BETA_H_STATS_1");
				} catch (Exception e) {Log.d("BETA", "on upgrade db v. 17 IDX_BETA_H_STATS_1",e); 
				}
				try {
					db.execSQL("DROP INDEX IDX_BETA_H_STATS_3");
				} catch (Exception e) { Log.d("BETA", "on upgrade db v. 17 IDX_BETA_H_STATS_3",e);
				}
				try {
					db.execSQL("DROP INDEX IDX_BETA_H_STATS_2");
				} catch (Exception e) { Log.d("BETA", "on upgrade db v. 17 IDX_BETA_H_STATS_2",e);
				}
				// Uniqueness now includes battNumb, so each battery has its own row per hour and
				// date, which is the key that findByDataH looks up.
				db.execSQL("CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data,battNumb)");
				db.execSQL("CREATE INDEX IDX_BETA_H_STATS_2 ON BETA_H_STATS (data)");
				Toast.makeText(theContext, "Upgrade to db V. 17 DONE!", Toast.LENGTH_LONG).show();
			}
			Log.d("BETA", "on upgrade db 17 DONE");
		} catch (Exception e) {
			Log.d("BETA", "on upgrade db",e);
			Toast.makeText(theContext, "Upgrade to db V. 17 ERROR! "+e.getMessage(), Toast.LENGTH_LONG).show();
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database is created at the latest layout, with battNumb and every later column
		// included, so no onUpgrade step is needed after it.
		createBetaLog(db);
		createBetaStats(db);
		createBetaHStats(db);
	}
	
	private void createBetaStats(SQLiteDatabase db) {
		
		
		db.execSQL("CREATE TABLE BETA_STATS (" + 
		    		"id_betaStats INTEGER PRIMARY KEY AUTOINCREMENT," + 
		    		"device TEXT," +
		    		"imei TEXT," + 
		    		"data TEXT," +
		    		" diffCarica INTEGER," +
		    		" msec INTEGER," +
		    		"flgStato INTEGER," +
		    		"flgTipo INTEGER," +
		    		" osBuild TEXT," + 
		    		" osCodename TEXT," + 
		    		" osRel TEXT," + 
		    		"battNumb INTEGER" +
		    		");"
		);

		// Allows one BETA_STATS row per date and battery.
		db.execSQL("CREATE UNIQUE INDEX IDX_BETA_STATS_1 ON BETA_STATS (data,battNumb);") ;		

	}


	private void createBetaHStats(SQLiteDatabase db) {
		try {
		db.execSQL("CREATE TABLE BETA_H_STATS (" + 
	
			"id_betaHStats INTEGER PRIMARY KEY AUTOINCREMENT," +
			// HOUR AND INTEGER PART, I.E. 17, REPRESENT 17:00
					
			"  h INTEGER," + 
			" eta1 INTEGER," +		
			" flgStato INTEGER," +
			" data TEXT," +
			" caricaInizio INTEGER," +
			" caricaFine INTEGER," +
			"tempInizio INTEGER," +
			"tempFine INTEGER," +
			"battNumb INTEGER" +

		
			");");
		// The unique index allows one row per hour, date and battery; the second index covers
		// lookups by date alone.
		db.execSQL("CREATE UNIQUE INDEX IDX_BETA_H_STATS_1 ON BETA_H_STATS (h,data,battNumb);") ;		
		db.execSQL("CREATE INDEX IDX_BETA_H_STATS_2 ON BETA_H_STATS (data);") ;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
