package com.ac19.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import it.ac19.db.Vectumerator;

import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base class for beans mapped one per table row. The table name and the key column both come from
 * the subclass name, and the key value is read through a public getId_<name> method.
 */
public abstract class SqlLiteAdapter implements Cloneable {
	public static final String AB_EMPTY_STRING = "";
	public static final String RECORD_SEP = "|";
	public static final Vectumerator AB_EMPTY_VECTUMERATOR = new Vectumerator();

	// Struttura della dbState
	// nuovo da inserire= 0
	// esistente= 1
	// locked = 2
	public static final int ST_NEW = 0;
	public static final int ST_EDIT = 1;
	public static final int ST_LOCK = 2;

	/**
	 * save inserts while the state is ST_NEW and updates otherwise. Loading a row sets ST_EDIT,
	 * and finding no row sets ST_NEW.
	 */
	private int DBState;
	
	private Context context;
	
	protected SharedPreferences settings;
		
	/**
	 * Static, so setOe on any instance replaces the helper for all instances.
	 */
	protected static SQLiteOpenHelper oe;

	public int getDBState() {
		return DBState;
	}

	public void setDBState(int dBState) {
		DBState = dBState;
	}

	public void setOe(SQLiteOpenHelper oe) {
		SqlLiteAdapter.oe = oe;
	}

	public SqlLiteAdapter(Context theContext) {
		super();
		setContext(theContext);
	}

	/**
	 * Chiama un Vectumerator contenente tutti gli elementi della (SqlLiteAdapter) tabella
	 * 
	 * @return the Vectumerator with all elements of the table
	 */
	public Vectumerator findAll() {
		// Always returns a fresh vector, never null. It is empty when no rows match or the query
		// fails.
		Vectumerator vectumerator = AB_EMPTY_VECTUMERATOR;
		String s_Sql_Find = sqlStringfindAll();
		return findRows(s_Sql_Find, null);
	}

	protected Vectumerator findRows(String l_sql,
			String[] l_selectionArgs) {
		Vectumerator vectumerator = AB_EMPTY_VECTUMERATOR;
		SQLiteDatabase db = null;
		Cursor c = null;
		SqlLiteAdapter myBean;
		Vectumerator vec =  new Vectumerator();
		int numRec = 0;
		
		try {
			db = getOpenHelper().getWritableDatabase();
			c = db.rawQuery(l_sql, l_selectionArgs);
			while (c.moveToNext()) {
				++numRec;
				// clone is a shallow copy of this bean. initFields resets the copy before
				// fillFields, so no value carries over from this instance.
				myBean = (SqlLiteAdapter) clone();
				myBean.initFields();
				myBean.fillFields(c);
				myBean.setDBState(SqlLiteAdapter.ST_EDIT);
				vec.addElement(myBean);
			}
			// The total is set only when at least one row was read. After an exception, the rows
			// read so far are still returned.
			if (!vec.isEmpty())
				vec.setTotNumberOfRecords(numRec);
		} catch (Exception e) {
			Log.d("SQLLiteAdapter", "findRow",e);
			e.printStackTrace();
		}
		finally
		
		{ 
			if (c!=null) c.close();
			if (db!=null) db.close();
		}
		
		return vec;
	}

	/**
	 * Salva la bean da dove viene chiamato come record nel database:
	 * insert se la bean è nuova, altrimenti update
	 * 
	 * @return a ResParm con:
	 *         <p>
	 *         <br>
	 *         ResParm.status = true se il record è stato salvato correttamente,
	 *         altrimenti false<br>
	 *         <p>
	 *         <br>
	 *         ResParm.msg il messaggio dell'esito o dell'eccezione<br>
	 */
	public ResParm save() {
		int numUpd = 0;
		ResParm rp = new ResParm();
		SQLiteDatabase db = null;
		try {
			db = getOpenHelper().getWritableDatabase();
			long rowId=0;
			// struttura accettata come serialized:
			// primo record 0
			// update di 1 aggiornati
			synchronized (this) {
				// An insert reports failure only through rowId, which is -1 then, so numUpd is
				// forced to 1. An update leaves rowId at 0 and succeeds only when exactly one row
				// matched. Zero or several matching rows give "save fail".
				if (getDBState() == SqlLiteAdapter.ST_NEW) {
					// se la bean è nuova è un nuovo dato da inserire
					rowId=db.insert(getTableBeanName(), null, getSaveContentValue());
					numUpd = 1;
				} else// da fare l'update
				{
					numUpd = db.update(getTableBeanName(),
							getSaveContentValue(), getPkUpdateWhereCondition(),
							null);
		
				}
			}
			if (numUpd == 1 && rowId != -1) {
				// se il record è stato salvato setto la variabile id
				// con l'id del record appena salvato

				if (rowId!=0) {
					updatePkAfterSave(rowId);
				}
				rp.setStatus(true);
				rp.setMsg("save ok");
				setDBState(ST_EDIT);
			} else {
				StringBuffer msg = new StringBuffer();
				msg.append("save fail");
				rp.setStatus(false);
				rp.setMsg(msg.toString());
			}

		} catch (Exception e) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		
		{ 
			if (db!=null) db.close();
		}
		
		return rp;
	}

	/**
	 * se il record è stato salvato setto la variabile id con l'id del record
	 * appena salvato
	 */
	protected abstract void updatePkAfterSave(long rowId);

	/**
	 * Compone il contentValue per il save del bean, se l'id primary key è
	 * autoincrementale allora l'id non viene impostato
	 */
	protected abstract ContentValues getSaveContentValue();

	/**
	 * Metodo usato per il prepared statement per impostare i valori della
	 * delete. ES. bean.id_Cliente = ? and bean.nome = ?
	 * 
	 * @param ps
	 *            Prepared Statement
	 */
	protected void prepareDeleteKeyField(PreparedStatement ps) {

	}

	/**
	 * Metodo usato per il prepared statement per impostare i valori della
	 * primaryKey. ES. bean.id_Cliente = ? and bean.nome = ?
	 * 
	 * @param ps
	 *            Prepared Statement
	 * 
	 * @param pk
	 *            se c'è solo un field nella primary key, mi passo qui il valore
	 *            della pk
	 */

	protected void prepareKeyField(PreparedStatement ps, Object pk)
	{

	}

	/**
	 * Prepara la primarykey prima di inserire il record, di solito mette
	 * l'oggetto pk a null
	 */
	protected void preparePrimaryKeyBeforeInsert() {
	}

	/**
	 * Class.toString gives "class pkg.CustomerInfoBean", and the part after the last dot becomes
	 * CUSTOMER_INFO_BEAN. An underscore goes before each later capital, and the first character is
	 * copied unchanged.
	 */
	protected String getTableBeanName() {
		// ritorna il nome della tabella riferita al class bean del tipo
		// es.
		// CustomerInfoBean viene tradotto come CUSTOMER_INFO_BEAN

		String temp = this.getClass().toString();
		// Tolgo il percorso rimanendo con il nome della table ES. CustomerInfo
		temp = temp.substring(temp.lastIndexOf('.') + 1, temp.length());
		// ora devo fra le maiuscole di una stringa mettere un
		// underscore. es. CustomerInfo deve tornare come
		// CUSTOMER_INFO

		StringBuffer tn = new StringBuffer();
		tn.append(temp.charAt(0));
		for (int i = 1; i < temp.length(); i++) {
			if (Character.isUpperCase(temp.charAt(i))) {
				tn.append('_');
			}
			tn.append(Character.toUpperCase(temp.charAt(i)));
		}
		return tn.toString();
	}

	protected String getPkUpdateWhereCondition() throws Exception {
		String className = this.getClass().toString();
		className = className.substring(className.lastIndexOf('.') + 1,
				className.length());
		className = className.substring(0, 1).toLowerCase()
				+ className.substring(1);
		// For a class Utente this calls getId_utente, which must be public and return a non-null
		// Long, or an exception propagates. The result reads id_utente=15.
		Method getPkMth = this.getClass().getMethod("getId_" + className, null);
		long pkValue = ((Long) getPkMth.invoke(this, null)).longValue();
		// costruisco la stringa tipo id_utente=15
		String wc = "id_" + className + "=" + pkValue;
		return wc;
	}

	protected abstract void deleteCascade();

	/**
	 * Status starts true and turns false only if the statement throws. The message then carries
	 * the exception text.
	 */
	public ResParm execSql(String l_sql, Object[] l_selectionArgs) {
		ResParm rp = new ResParm(true);
		SQLiteDatabase db = null;
		try {
			 db = getOpenHelper().getWritableDatabase();
			 db.execSQL(l_sql,l_selectionArgs);

		} catch (Exception e) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: " + e.getMessage());
		}
		finally
		
		{ 
			if (db!=null) db.close();
		}
		return rp;
	}

	public ResParm execSql(String l_sql) {
		ResParm rp = new ResParm(true);
		SQLiteDatabase db = null;
		try {
			 db = getOpenHelper().getWritableDatabase();
			 db.execSQL(l_sql);

		} catch (Exception e) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: " + e.getMessage());
		}
		finally
		
		{ 
			if (db!=null) db.close();
		}
		return rp;
	}
	

	/**
	 * Invoca la query passata e sfrutta il risultato per "fillare" la bean da
	 * dove è invocata (si riferisce alla prima riga risultato della query)
	 * 
	 * @param l_sql
	 *            La query da invocare
	 * @param l_selectionArgs
	 *            i parametri della query
	 */
	public void findFirstRecord(String l_sql, String[] l_selectionArgs) 
	{
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = getOpenHelper().getWritableDatabase();
			c = db.rawQuery(l_sql, l_selectionArgs);
			// With no row, the bean is reset and marked ST_NEW, so a later save inserts. Only the
			// first row is read. An exception is only printed.
			if (!c.moveToNext()) {
				initFields();
				setDBState(ST_NEW);
			} else {
				initFields();
				fillFields(c);
				setDBState(ST_EDIT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		
		{ 
			if (c!=null) c.close();
			if (db!=null) db.close();
		}

	}

	/**
	 * Questa routine prende l'oggetto della bean da dove la invoco e lo "fill"
	 * con il valore della riga corrente del Cursor
	 * 
	 * @param crs
	 *            Cursor
	 */
	protected abstract void fillFields(Cursor crs) ;

	/**
	 * Metodo che inizializza gli attributi
	 */
	protected abstract void initFields();

	/**
	 * Frase sql per la ricerca di tutti i valori per la Select nella the Find
	 * All
	 */
	protected abstract String sqlStringfindAll();

	/**
	 * Get the database open helper
	 * 
	 * @return the SQLiteOpenHelper
	 */

	public abstract SQLiteOpenHelper getOpenHelper();

	/**
	 * Estrae dalla tabella il record relativo all'id_pk che ricevo per
	 * riempire l'oggetto della bean da dove questa chiamata è stata fatta
	 */
	public void findByPrimaryKey(long id_key) {
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = getOpenHelper().getWritableDatabase();
			// The key is written into the SQL text as a number, in the same column form as the
			// update condition.
			String l_sql = "select * from " + getTableBeanName() + " where "
					+ getPkFindWhereCondition(id_key);

			c = db.rawQuery(l_sql, null);
			if (!c.moveToNext()) {
				initFields();
				setDBState(ST_NEW);
			} else {
				initFields();
				fillFields(c);
				setDBState(ST_EDIT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		
		{ 
			if (c!=null) c.close();
			if (db!=null) db.close();
		}
		
	}

	protected abstract String sqlStringfindByPrimaryKey();

	protected abstract int getTableVersion();

	protected abstract boolean checkDeleteCascade() throws Exception,
			SQLException;

	public ResParm delete() {
		ResParm rp = new ResParm(true);
		SQLiteDatabase db = null;
		try {

			// A refused delete still returns status true, and only the message reports the
			// refusal. Dependent rows go through deleteCascade before this row is removed.
			if (!checkDeleteCascade()) {
				rp.setMsg("Delete failed due to referential integrity fail (checkDeleteCascade)");
			} else {
				deleteCascade();
				db = getOpenHelper().getReadableDatabase();
				db.delete(getTableBeanName(),getPkUpdateWhereCondition(),null);
			}
		} catch (Exception e) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: " + e.getMessage());
		}
		finally
		
		{ 
			if (db!=null) db.close();
		}
		
		return rp;
	}

	/**
	 * Uses the same column rule as getPkUpdateWhereCondition, but takes the key from the argument
	 * instead of the getter.
	 */
	protected String getPkFindWhereCondition(long pkValue) throws Exception {
		String className = this.getClass().toString();
		className = className.substring(className.lastIndexOf('.') + 1,
				className.length());
		className = className.substring(0, 1).toLowerCase()
				+ className.substring(1);

		// costruisco la stringa tipo id_utente=15
		String wc = "id_" + className + "=" + pkValue;
		return wc;
	}

	public static long getDateDiff(final Date date1, final Date date2) {
		/*
		 * This function returns the number of days between the dates provided.
		 * Param1: The first date. Param2: The second date.
		 */
		long difInDays = 0;
		if (date1 != null && date2 != null) {
			// Get msec from each, and subtract.
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();

			c1.setTime(date1);
			c2.setTime(date2);

			c1.set(Calendar.HOUR_OF_DAY, 0);
			c1.set(Calendar.MINUTE, 0);
			c1.set(Calendar.SECOND, 0);
			c1.set(Calendar.MILLISECOND, 0);

			c2.set(Calendar.HOUR_OF_DAY, 0);
			c2.set(Calendar.MINUTE, 0);
			c2.set(Calendar.SECOND, 0);
			c2.set(Calendar.MILLISECOND, 0);

			// Both dates are cut to local midnight before subtracting. So 1 March 23:00 to 2 March
			// 01:00 counts as 1 day, and a date2 before date1 gives a negative count. If either
			// date is null, the result is 0. Rounding counts a 23 or 25 hour day across a
			// daylight saving change as one day.
			difInDays = c2.getTime().getTime() - c1.getTime().getTime();
			difInDays = Math.round(difInDays / (1000 * 60 * 60 * 24.0));
		}
		return difInDays;
	}

	public static Time getNow() {
		Calendar cal = Calendar.getInstance();
		// The Time holds the full current milliseconds, date included. Only formatting limits it
		// to the time of day.
		Time time = new Time(cal.getTime().getTime());
		return time;
	}

	public static final String formatDate(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	public static final String formatTime(Time d) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(d);
	}

	/**
	 * 3725 seconds gives 01:02:05. Hours are not capped at 24, so 90000 gives 25:00:00.
	 */
	public static final String formatSecs(int sec) {
		int hours = sec / 3600;
		int remainder = (sec % 3600);
		int minutes = remainder / 60;
		int seconds = remainder % 60;

		String disHour = (hours < 10 ? "0" : "") + hours;
		String disMinu = (minutes < 10 ? "0" : "") + minutes;
		String disSec = (seconds < 10 ? "0" : "") + seconds;

		return disHour + ":" + disMinu + ":" + disSec;
	}

	public static Date getToday() {
		Calendar cal = Calendar.getInstance();
		Date date = new Date(cal.getTime().getTime());
		return date;
	}
	
	/**
	 * Loaded on first call from the context's default preferences and reused afterwards.
	 */
	public SharedPreferences getSettings() {
		if (settings==null)
		settings= PreferenceManager.getDefaultSharedPreferences(getContext());
		return settings;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The database is left open here, and the caller owns the cursor and must close it. Returns
	 * null if the query throws.
	 */
	protected Cursor findRowsCursor(String l_sql, String[] l_selectionArgs) {
		Cursor c = null;
		try {
			 c = getOpenHelper().getWritableDatabase().rawQuery(l_sql, l_selectionArgs);
		} catch (Exception e) {
			Log.d("SQLLiteAdapter", "findRow", e);
			e.printStackTrace();
		}
		
		return c;
	}

}
