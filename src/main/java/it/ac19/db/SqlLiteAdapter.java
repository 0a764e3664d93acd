/*
 * Base class for table-backed beans on SQLite: each subclass instance holds one row's fields, and
 * the table name and primary-key column are derived from the subclass's simple name. Subclasses
 * provide the open helper, the find-all SQL, and the hooks that fill fields from a cursor or a
 * column value and that build the insert/update values. findByPrimaryKey or findFirstRecord loads
 * a row and sets the state to ST_EDIT or ST_NEW, and save then inserts or updates by that state.
 * One static database handle is shared by every instance. The class also exports rows to XML and
 * imports them back, and holds static date, time and SQL-string helpers.
 */
package it.ac19.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class SqlLiteAdapter implements Cloneable {
	
	public static final int send=2;
	public static final String AB_EMPTY_STRING="";
	/**
	 * Shared by every caller that starts from it; findRowsVec and cursorToVec overwrite it before
	 * returning, so the returned list is a fresh one.
	 */
	public static final Vectumerator AB_EMPTY_VECTUMERATOR=new Vectumerator();
	

	/**
	 * ST_NEW makes save insert a row, ST_EDIT makes it update the row matched by the primary key.
	 */
	private int DBState;
	public static final int ST_NEW=0;
	public static final int ST_EDIT=1;
	public static final String RECORD_SEP="|";
	/**
	 * Static, so every subclass and instance shares one handle; getDb reopens it lazily and
	 * closeDb closes it for all of them.
	 */
	protected static SQLiteDatabase db=null;
	protected SharedPreferences settings;

	public int getDBState() {
		return DBState;
	}

	public void setDBState(int dBState) {
		DBState = dBState;
	}

	private static final String BACKUP_DEFAULT_DIR = "/_BACKUP/";
	private static final String BACKUP_DEFAULT_TEMP_DIR = BACKUP_DEFAULT_DIR+"_temp/";

	private Context context;
	/**
	 * Static like db, so setOe on any instance replaces the helper seen by all instances.
	 */
	protected static SQLiteOpenHelper oe;

	public void setOe(SQLiteOpenHelper oe) {
		SqlLiteAdapter.oe = oe;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SqlLiteAdapter(Context theContext) {
		setContext(theContext);
	}
	
	public Cursor findAll() {
		
		String s_Sql_Find = sqlStringfindAll();
		
		return findRows(s_Sql_Find,null);
	}

	/**
	 * Return list of beans filled from the query rows. Iterate through list using enumerator
	 * @param l_sql
	 * @param l_selectionArgs
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Vectumerator findRowsVec(String l_sql,String[] l_selectionArgs) {
		Vectumerator rtnVec = AB_EMPTY_VECTUMERATOR;
		// The cursor is fully copied into beans by cursorToVec before it is closed here, so the
		// returned list stays usable after the close.
		Cursor c = findRows(l_sql, l_selectionArgs);
		rtnVec=cursorToVec(c);
		if (c!=null) c.close();
		return rtnVec;
	}

	public ResParm save() {
		ResParm rp=new ResParm();
		try {
			SQLiteDatabase db = getOpenHelper().getWritableDatabase();
			int numUpd = 0;
			long result = 0;
			// Locks only this bean, so two threads saving the same instance cannot interleave the
			// state check with the write.
			synchronized (SqlLiteAdapter.this) {
				if (getDBState() == ST_NEW) {
					result = db.insert(getTableBeanName(this), null,
							getSaveContentValue());
					numUpd = 1;
				} else {
					numUpd = db.update(getTableBeanName(this),
							getSaveContentValue(),
							getPkUpdateWhereCondition(), null);
				}
			}
			// insert returns -1 on failure, and update must touch exactly one row; zero or several
			// matched rows both count as a failure.
			if (numUpd != 1 || result == -1) {
				StringBuffer msg = new StringBuffer("save fail");
				rp.setStatus(false);
				rp.setMsg(msg.toString());
			} else {
				// result stays 0 on the update path, so only a successful insert passes the new
				// row id back to the subclass.
				if (result != 0) // If a row was inserted then fill the
					// class primary key with the new row id
					updatePkAfterSave(result);

				rp.setStatus(true);
				rp.setMsg("save ok");
				// After a successful insert the bean switches to ST_EDIT, so calling save again
				// updates the same row instead of inserting a duplicate.
				setDBState(ST_EDIT);
			}
		} catch (Exception ex) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: " + ex.getMessage());
			Log.d("save: ", "Save Exception", ex);
		}
		return rp;
	}




	protected void prepareDeleteKeyField(PreparedStatement prepareStatement) {
	}

	protected void prepareKeyField(PreparedStatement prepareStatement,
			Object newKey) {
	}

	protected void preparePrimaryKeyBeforeInsert() {
	}
	
	/**
	 * return the name of db table 
	 * Class name has to be CamelCase e.g. PkgbClass
	 * will be converted as TableName e.g. PKGB_CLASS
	 * @return
	 */
	protected String xxxgetTableBeanName() {
		// Class.toString() gives "class pkg.Name", and cutting after the last dot leaves the
		// simple name.
		String temp = this.getClass().toString();
		temp = temp.substring(temp.lastIndexOf('.') + 1, temp.length());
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
		String className = getClass().toString();
		className = className.substring(className.lastIndexOf('.') + 1,
				className.length());
		// For class PkgbClass the column becomes "pkgbClass", so the subclass must expose a public
		// no-argument getId_pkgbClass() that returns a Long.
		className = className.substring(0, 1).toLowerCase()
				+ className.substring(1);
		Method getPkMth = getClass().getMethod("getId_" + className, null);
		// Unboxes the Long returned by the getter; for id 42 the result is "id_pkgbClass=42".
		long pkValue = (Long) getPkMth.invoke(this, null);
		String wc = "id_" + className + "=" + pkValue;
		return wc;
	}

	public abstract int getTableVersion();

	protected abstract void updatePkAfterSave(long result);

	protected abstract ContentValues getSaveContentValue();

	protected abstract void initFields();

	protected abstract void setColumnValue(String columnName, String columnContent);

	public ResParm execSql(String l_sql,Object[] l_selectionArgs) {
		
		ResParm rp=new ResParm(true);
		
		try {
			// Exceptions are turned into a false status with the message, so callers must check
			// the returned ResParm and not expect a throw.
			getOpenHelper().getWritableDatabase().execSQL(l_sql,l_selectionArgs);
		} catch (Exception ex) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: "+ex.getMessage());
		}
		return rp;
	}

	public ResParm execSql(String l_sql) {
		
		ResParm rp=new ResParm(true);
		try {
			getOpenHelper().getWritableDatabase().execSQL(l_sql);
		} catch (Exception ex) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: "+ex.getMessage());
		}
		return rp;
	}

	public void findFirstRecord(String l_sql,String[] l_selectionArgs) {
		Cursor c=null;
		try {
			c = getDb().rawQuery(l_sql,l_selectionArgs);
			// When there is no matching row the fields are reset and the state is ST_NEW, so a
			// following save inserts rather than updates.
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
		finally {
			if (c!=null) c.close();
		}
	}

	protected abstract void fillFields(Cursor aR);

	public abstract SQLiteOpenHelper getOpenHelper() ;

	protected abstract String sqlStringfindAll();
	
	public static final String formatDate(Date d) {
        java.text.SimpleDateFormat mydf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return mydf.format(d); 
    }
    
    public ResParm delete() {
    	ResParm rp=new ResParm(true);
    	try {
    		// Runs the subclass referential check first; only when it passes are the dependents
    		// removed by deleteCascade, followed by this row.
    		if (!checkDeleteCascade()) {
    			rp.setMsg("Delete failed due to referential integrity fail (checkDeleteCascade)");
    			rp.setStatus(false);
    			return rp;
    		}
    		deleteCascade();
    		SQLiteDatabase db = getOpenHelper().getReadableDatabase();
    		
			// The number of deleted rows is not checked, so deleting a row that is already gone
			// still returns status true.
			db.delete(getTableBeanName(this),getPkUpdateWhereCondition(), null);
    		
    	} catch (Exception ex) {
			rp.setStatus(false);
			rp.setMsg("Save Exception: "+ex.getMessage());
		}
    	return rp;
    }

    protected abstract void deleteCascade();

	protected abstract boolean checkDeleteCascade() throws Exception, SQLException;
	/*
	 * Return record selected by primary key in table
	 * @return
	 */
	
	public void findByPrimaryKey(long id_key) {

		Cursor c=null;
		try {
			// Builds the same "id_<name>=<id>" condition as getPkUpdateWhereCondition but takes
			// the id from the argument, not from the bean.
			String l_sql="select * from " + getTableBeanName(this) + " where " + getPkFindWhereCondition(id_key);
			c = getDb().rawQuery(l_sql,null);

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
		} finally {
			if (c!=null) c.close();
		}
	}


	protected String getPkFindWhereCondition(long pkValue) throws Exception {
		String className = getClass().toString();
		className = className.substring(className.lastIndexOf('.') + 1,
				className.length());
		className = className.substring(0, 1).toLowerCase()
				+ className.substring(1);
		String wc = "id_" + className + "=" + pkValue;
		return wc;
	}

	public static long getDateDiff(java.sql.Date date1, java.sql.Date date2) {
		long returnVal= 0;
		// A null in either date gives 0, the same as two equal dates.
		if (date1!=null && date2!=null) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
				
		// Both calendars are cut to midnight so that only whole calendar days count; the result is
		// date2 minus date1, negative when date2 is earlier.
		c1.setTime(date1);
		if (date2!=null) {
		  c2.setTime(date2);
		}	
		// Set time fields to zero
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);

		// Do subtraction to get the number of whole days; rounding counts a 23 or 25 hour day
		// across a daylight saving change as one day
		returnVal=Math.round((c2.getTime().getTime() - c1.getTime().getTime())/ 86400000.0);
		}
		return returnVal;
	}
	
	public static Time getNow() {
		
		Calendar cal = Calendar.getInstance();
		java.sql.Time now = new java.sql.Time(cal.getTime().getTime());
		return now;
	}
	public static final String formatTime(Time d) {
        
		SimpleDateFormat mydf = new SimpleDateFormat("HH:mm");
        return mydf.format(d); 
    }
	public static final String formatSecs(int sec) {
        
		// Example: 3725 seconds gives 1 hour, remainder 125, then 2 minutes and 5 seconds, so
		// "01:02:05"; hours of 100 or more take three or more digits.
		int hours= sec/ 3600;
		int remainder=sec%3600;
		int minutes=remainder/60;
		int seconds= remainder%60;
		String disHour = (hours < 10 ? "0" : "") + hours;
		String disMinu = (minutes < 10 ? "0" : "") + minutes;
		String disSec = (seconds < 10 ? "0" : "") + seconds;
		return disHour + ":" + disMinu + ":" + disSec;
        
    }
    
    public static Date getToday() {
		
		Calendar cal = Calendar.getInstance();
		java.sql.Date today = new java.sql.Date(cal.getTime().getTime());
		return today;
	}

	public static String getBackupFilename(SqlLiteAdapter o) {
		// Class PkgbClass maps to "pkgb_classDb.xml".
		return getTableBeanName(o).toLowerCase()+"Db.xml";
	}
    
    public static String getBackupDir() {
		return BACKUP_DEFAULT_DIR;
	}    
    
    public static String getBackupTmpDir() {
		return BACKUP_DEFAULT_TEMP_DIR;
	}

	/**
	 * Return cursor of SQL sentence
	 * @param l_sql
	 * @param l_selectionArgs
	 * @return
	 */
	protected Cursor findRows(String l_sql,String[] l_selectionArgs) {
		
		Cursor c=null;
		try {	
			// Returns null when the query throws, so callers that use the cursor directly must
			// handle a null.
			c=getDb().rawQuery(l_sql,l_selectionArgs);
	 	} catch (Exception e) {
			Log.d("SQLLiteAdapter","findRowsCursor",e);
			e.printStackTrace();
			}	 	
		return c;
	}

	public Vectumerator findAllVec() {
		Vectumerator rtnVec = AB_EMPTY_VECTUMERATOR;
		String s_Sql_Find = sqlStringfindAll();
		return findRowsVec(s_Sql_Find,null);
	}
	
	public static void closeDb() {
		try {
			if (db!=null) db.close();			
		}
		catch (Exception e) {
			Log.d("SQLLiteAdapter","closeDb",e);
			e.printStackTrace();			
		}
	}

	public SQLiteDatabase getDb() {
		// Reopens the shared handle when it was never opened or was closed by closeDb.
		if (db==null || !db.isOpen())
		  db = getOpenHelper().getWritableDatabase();
		return db;
	}
	public void setDb(SQLiteDatabase db) {
		SqlLiteAdapter.db = db;
	}

	/**
	 * @param c
	 * @return 
	 */
	protected Vectumerator cursorToVec(Cursor c) {
		Vectumerator rtnVec=AB_EMPTY_VECTUMERATOR;
		// A new list per call, so results are never added to the shared empty constant.
		rtnVec=new Vectumerator();

		int numRec=0;
		try {
			while (c.moveToNext()) {
				numRec++;
				// Each row gets a shallow Object.clone of this bean, reset and refilled, so every
				// element is independent but keeps this bean's context and settings.
				SqlLiteAdapter myBean = (SqlLiteAdapter) clone();
				myBean.initFields();
				myBean.fillFields(c);
				myBean.setDBState(ST_EDIT);
				rtnVec.addElement(myBean);
			}
			if (rtnVec.isEmpty()) {
	        } else {
	            // Records the row count so that paging in Vectumerator uses it; an empty result
	            // leaves the total at 0, which falls back to size().
	            rtnVec.setTotNumberOfRecords(numRec);
	        }
		} catch (Exception e) {
			Log.d("SQLLiteAdapter","findRow",e);
			e.printStackTrace();
			}
		return rtnVec;
	}
	
	protected double getDoubleCol(String l_sql,String columnName) {
		Cursor c = null;
		double result = 0;
		try {
			c = getDb().rawQuery(l_sql, null);
			// Only the first row is read; no row, or any error, gives 0.
			if (c.moveToNext()) {
				result=c.getDouble(c.getColumnIndex(columnName));
			}
		} catch (Exception e) {
			Log.d("SQLLiteAdapter", "findRowsCursor", e);
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return result;
		
	}

	protected double getMax(String l_sqlString) {
		// The query must name its result column "_max", for example "select max(x) as _max from
		// T".
		return getDoubleCol(l_sqlString,"_max");
	}

	protected void update(String l_sql) {
		try {
			getDb().execSQL(l_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void delete(String l_sqlWhere) {
		try {
			String l_whereClause=l_sqlWhere;
			// A leading "where" and the next character are stripped: "where a=1" becomes "a=1",
			// because SQLiteDatabase.delete expects the clause without the keyword.
			if (l_sqlWhere.trim().toLowerCase().startsWith("where")) 
				l_whereClause=l_sqlWhere.trim().substring(6);

			getDb().delete(getTableBeanName(this), l_whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ResParm exportTable2Xml(String fileName,String sqlFind) {
		ResParm rp=new ResParm(true);
		FileWr fw=null;
		try {
			fw=new FileWr(fileName,false);
			Exporter _exporter = new Exporter(fw);

			_exporter.startTable(getTableBeanName(this));

			Cursor cur = findRows(sqlFind,null);
			int numcols = cur.getColumnCount();
			Log.d("Export DB","Start exporting table "+getTableBeanName(this));
			// looping through all rows, storing them in XML
			// format
			cur.moveToFirst();
			// Walks from the first row until the position reaches the count, writing every column
			// as a string; an empty cursor writes only the table start and end.
			while (cur.getPosition() < cur.getCount()) {
				_exporter.startRow();
				String name;
				String val;
				for (int idx = 0; idx < numcols; idx++) {
					name = cur.getColumnName(idx);
					val = cur.getString(idx);
					_exporter.addColumn(name, val);
				}
				_exporter.endRow();
				cur.moveToNext();
			}
			// The cursor is closed only on the normal path; an IOException thrown by the writer
			// skips this close.
			cur.close();
			_exporter.endTable();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setException(e);
		} catch (IOException e) {
			e.printStackTrace();
			rp.setStatus(false);
			rp.setException(e);
		} finally {
			// The file is closed on every path, including after an exception.
			if (fw!=null)
				fw.closeFile();
		}
		return rp;
	}
	
	public ResParm exportTable2Xml(String fileName) {
		return exportTable2Xml(fileName,sqlStringfindAll());
	}	
	
	public void parseXml2Table(String xmlFile) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations (external entities) where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				Log.d("ParseXml2Table", e.toString());
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(xmlFile));
	
			Element root = doc.getDocumentElement();
	
			String rootName = root.getAttribute("name");
			// Rows are loaded only when the root "name" attribute equals this class's table name;
			// any other file is silently ignored.
			if (rootName.equals(SqlLiteAdapter.getTableBeanName(this))) {
				String columnName;
				String columnContent;
				NodeList rows = root.getChildNodes();
				for (int i = 0; i < rows.getLength(); i++) {
					Node currentRow = rows.item(i);
					if (currentRow.getNodeType() != Node.ELEMENT_NODE) {
						// Skip text and other non-element nodes
						continue;
					} else {
					// It is a new row !!!
					this.initFields();
					// Each row element resets the bean and sets ST_NEW, so the save below inserts
					// a new row instead of updating the previous one.
					this.setDBState(SqlLiteAdapter.ST_NEW);
					NodeList columns = currentRow.getChildNodes();
					for (int j = 0; j < columns.getLength(); j++) {
						Node currentColumn = columns.item(j);
						if (currentColumn.getNodeType() != Node.ELEMENT_NODE) {
							// Skip text and other non-element nodes
							continue;
						} else {
							Element detail = (Element) currentColumn;
							columnName=detail.getAttribute("name");
							if (detail.getFirstChild() != null) {
								columnContent=detail.getFirstChild().getNodeValue();
							} else {
								// An empty column element is passed on as the empty string, not as
								// null.
								columnContent=SqlLiteAdapter.AB_EMPTY_STRING;
							}
							setColumnValue(columnName,columnContent);
						}
					}	
					// The ResParm from save is not checked, so a row that fails to insert is
					// skipped without stopping the import.
					save();
					}
				}
			}
		} catch (SAXException e) {
			Log.d("ParseXml2Table", e.toString());
		} catch (IOException e) {
			Log.d("ParseXml2Table", e.toString());
		} catch (ParserConfigurationException e) {
			Log.d("ParseXml2Table", e.toString());
		} catch (FactoryConfigurationError e) {
			Log.d("ParseXml2Table", e.toString());
		}
		
	}

	public SharedPreferences getSettings() {
		if (settings==null) {
			// Loaded once from the context and cached on this instance.
			settings =PreferenceManager.getDefaultSharedPreferences(this.getContext());
		}
		return settings;
		
	}

	public String getAllRecords(String sqlFind) {
		
		StringBuffer res=new StringBuffer();
		StringBuffer colHeader=new StringBuffer();
		int totRecord=0;
		try {
			Cursor cur = findRows(sqlFind,null);
			int numcols = cur.getColumnCount();
			String name;
			String val;
			boolean header=false;
			// The header comes from the column names of the first row only, and every row ends
			// with " | ".
			cur.moveToFirst();
			totRecord=cur.getCount();
			while (cur.getPosition() < cur.getCount()) {
			  for (int idx = 0; idx < numcols; idx++) {
					name = cur.getColumnName(idx);
					val = cur.getString(idx);
					if (!header) {
						colHeader.append(name);
						colHeader.append(" | ");
					}
					res.append(val);
					res.append(" | ");
				}
			  header=true;
			  cur.moveToNext();
			  // A newline is added between rows but not after the last one.
			  if (cur.getPosition() < cur.getCount()) {
			    res.append("\n");
			  }
			}
			cur.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// An empty result, or a query that threw before reading the count, gives the "No records
		// found" text.
		if (totRecord == 0) return "-----------------------------\n"+sqlFind+"\n-----------------------------\n"+"No records found";
		return "-----------------------------\n"+sqlFind+"\n-----------------------------\n"+
			colHeader.toString()+"\n-----------------------------\n"+
			res.toString()+
	        "\n-----------------------------\n"+
	        "Tot Record: "+totRecord;
	}
	
	public void sendToastMessage(String theMessage) {
		Toast toast = Toast.makeText(context, theMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static final String prepareSqlString(String sqlString) {
	    // Each single quote is doubled: "O'Brien" becomes "O''Brien"; the search resumes at idx+2
	    // to step over the inserted pair so it is not doubled again.
	    int idx=sqlString.indexOf('\'');
	    while (idx!=-1) {
	    	sqlString=sqlString.substring(0,idx)+"'"+sqlString.substring(idx,sqlString.length());
	    	idx=sqlString.indexOf('\'',idx+2);
	    }
	    return sqlString;
	}
	
	/**
	 * return the name of db table 
	 * Class name has to be CamelCase e.g. PkgbClass
	 * will be converted as TableName e.g. PKGB_CLASS
	 * @return
	 */
	protected static String getTableBeanName(SqlLiteAdapter theSqlObject) {
		String temp = theSqlObject.getClass().toString();
		temp = temp.substring(temp.lastIndexOf('.') + 1, temp.length());
		StringBuffer tn = new StringBuffer();
		// Every uppercase letter after the first starts a new "_" segment and all letters are
		// uppercased: "PkgbClass" becomes "PKGB_CLASS".
		tn.append(temp.charAt(0));
		for (int i = 1; i < temp.length(); i++) {
			if (Character.isUpperCase(temp.charAt(i))) {
				tn.append('_');
			}
			tn.append(Character.toUpperCase(temp.charAt(i)));
		}
		return tn.toString();
	}
}
