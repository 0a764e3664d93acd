/*
 * Stores hourly battery statistics in BETA_H_STATS, one row per date, hour and battery number,
 * using the save and find methods inherited from _BetaAdapter. getSaveContentValue, fillFields and
 * setColumnValue map the fields to and from columns. The find methods either fill this bean or
 * return a Vectumerator of BetaHStats beans. getDuration turns eta1 into remaining-time text and
 * getVelox turns it into a rate. updateDailyStats rebuilds a day's hourly rows from aggregates
 * that BetaLog computes per one-hour window, and updateDailyStatsEveryHour limits that rebuild to
 * once per clock hour with two shared-preference values.
 */
package com.ac19.beta.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.widget.Toast;

import it.ac19.db.DoubleOperator;
import it.ac19.db.SqlLiteAdapter;
import it.ac19.db.Vectumerator;
import it.ac19.db.WcString;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class BetaHStats extends _BetaAdapter {

	/**
	 * Shared-preference keys that hold the date and the hour of the last rebuild done by
	 * updateDailyStatsEveryHour.
	 */
	public static final String KEY_HOUR = "bhsHour";
	public static final String KEY_DATE = "bhsDate";
	/**
	 * Charge percent bounds for getDuration: a percentage above PERC_MAX counts as PERC_MAX, and
	 * at or below PERC_MIN no time is computed.
	 */
	public static final int PERC_MIN=5;
	public static final int PERC_MAX=96;
	public static final int PERC_DIFF_MIN=6;



	/**
	 * Values of flgStato that getStato names; any other value prints as Other..
	 */
	public static final int STATO_ONLY_DISCHARGING=1;
	public static final int STATO_STD=0;

    private long id_betaHStats;
    /**
     * Hour of the day, 0 to 23 as updateDailyStats writes it; together with data and battNumb it
     * forms the unique key of a row.
     */
    private long h;
    /**
     * getDuration multiplies it by percentage points to get seconds, and getVelox divides 3600 by
     * it.
     */
    private long eta1;
    private long flgStato;
    /**
     * Date of the row as text; every query here compares it as a string, with = or <.
     */
    private String data;
    /**
     * Charge percentages at the start and end of the hour; getAllRecords prints them with a %
     * sign.
     */
    private long caricaInizio;
    private long caricaFine;
    private long battNumb;
    private long tempInizio;
    private long tempFine;
    
    /**
     * Holds every column except id_betaHStats, which the database assigns on insert and
     * updatePkAfterSave copies back into the bean.
     */
    protected ContentValues getSaveContentValue() {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put("h", getH());
        initialValues.put("eta1", getEta1());
        initialValues.put("flgStato", getFlgStato());
        initialValues.put("data", getData());
        initialValues.put("caricaInizio", getCaricaInizio());
        initialValues.put("caricaFine", getCaricaFine());
        initialValues.put("tempInizio", getTempInizio());
        initialValues.put("tempFine", getTempFine());
        initialValues.put("battNumb", getBattNumb());
        return initialValues;
    }
    
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Removes every row in the table, whatever its battery or date.
     */
    public void deleteAll() {
        this.execSql("delete from BETA_H_STATS");
        
    }
    
    public BetaHStats(Context theContext) {
        super(theContext);
    }
    
    /**
     * Sorted by battery, then by newest date and latest hour first.
     */
    protected String sqlStringfindAll() {
        return "select * from BETA_H_STATS AS A order by battNumb, data desc,h desc";
    }
    
    /**
     * Adds a condition only for criteria that are set: flgStato above 0, a non-null dataA (rows
     * dated strictly before it), a non-null data (that exact date) and battNumb 0 or more. A fresh
     * BetaHStatsCR holds -1 and nulls, so it returns every row, and flgStato 0 (STATO_STD) adds no
     * filter either. Rows come back ordered by date, then by hour.
     */
    public Vectumerator findByCR(BetaHStatsCR CR) {
        Vectumerator elements = AB_EMPTY_VECTUMERATOR;
        String s_Sql_Find = "select * from BETA_H_STATS as A";
        String s_Sql_Order = " order by A.data ,h ";
        WcString wc = new WcString();
        if (CR.getFlgStato()>0) wc.addWc("A.flgStato="+CR.getFlgStato());
        if (CR.getDataA()!=null) {
        	wc.addWc("data<'"+CR.getDataA()+"'");
        }
        if (CR.getData()!=null) {
        	wc.addWc("data='"+CR.getData()+"'");
        }
        if (CR.getBattNumb()>=0) {
        	wc.addWc("battNumb="+CR.getBattNumb());
        }
        
        s_Sql_Find += wc.toString();
        
        elements = this.findRowsVec(s_Sql_Find + s_Sql_Order, null);
        return elements;
    }


    /**
     * Reads each column by name, so the column order produced by select * does not matter.
     */
    protected void fillFields(Cursor c) {
        this.setId_betaHStats(c.getLong(c.getColumnIndex("id_betaHStats")));
        this.setH(c.getLong(c.getColumnIndex("h")));
        this.setEta1(c.getLong(c.getColumnIndex("eta1")));
        this.setFlgStato(c.getLong(c.getColumnIndex("flgStato")));
        this.setData(c.getString(c.getColumnIndex("data")));
        this.setCaricaInizio(c.getLong(c.getColumnIndex("caricaInizio")));
        this.setCaricaFine(c.getLong(c.getColumnIndex("caricaFine")));
        this.setTempInizio(c.getLong(c.getColumnIndex("tempInizio")));
        this.setTempFine(c.getLong(c.getColumnIndex("tempFine")));
        this.setBattNumb(c.getLong(c.getColumnIndex("battNumb")));
    }

    /**
     * Resets the bean to an empty row: every number to 0 and data to null.
     */
    protected void initFields() {
        this.setH(0);
        this.setEta1(0);
        this.setId_betaHStats(0);
        this.setFlgStato(0);
        this.setEta1(0);
        this.setData(null);
        this.setCaricaInizio(0);
        this.setCaricaFine(0);
        this.setTempInizio(0);
        this.setTempFine(0);
        this.setBattNumb(0);
    }

    protected void updatePkAfterSave(long rowid) {
        this.setId_betaHStats(rowid);
    }


    
    /**
     * Deletes need no check, because this always allows them, and deleteCascade does no further
     * work.
     */
    protected boolean checkDeleteCascade() throws Exception, SQLException {
        return true;
    }
    
    protected void deleteCascade() {

    }


	public long getEta1() {
		return this.eta1;
	}

	public void setEta1(long eta1) {
		this.eta1=eta1;
	}
	
	/**
	 * 
	 * @return the duration formatted as text
	 */
	public static final String getDuration(long l_eta1) {
		// Seconds = (PERC_MAX - PERC_MIN) * eta1 = 91 * eta1. With eta1 = 40 that is 3640. This
		// equals the two-argument form at full charge. The int cast truncates very large products.
		int secEta = (int) ((PERC_MAX-PERC_MIN)*l_eta1);
		return formatSecs(secEta);
	}

	/**
	 * 
	 * @return the duration formatted as text
	 */
	public static final String getDuration(long l_eta1, int percent) {
		String dur="";
		// Clamping means a reading of 100 is handled as 96.
		if (percent > PERC_MAX) percent = PERC_MAX;
		// At PERC_MIN (5) or below, a fixed prompt replaces the duration, so a zero or negative
		// time is never formatted.
		if (percent <=PERC_MIN ) {
			dur = "Please PLUG ME!";
		} else {
			// Seconds left = (percent - PERC_MIN) * eta1. For percent 50 and eta1 40 that is 45 *
			// 40 = 1800, which is passed to formatSecs.
			int secEta = (int) ((percent-PERC_MIN) * l_eta1);
			dur = formatSecs(secEta);
		}
		return dur;
	}

	/**
	 * 
	 * @return the duration formatted as text
	 */
	public String getDuration() {
		// Uses the bean's own eta1 over the full span from PERC_MIN to PERC_MAX.
		return BetaHStats.getDuration(this.getEta1());
	}

	public long getId_betaHStats() {
		return id_betaHStats;
	}

	public void setId_betaHStats(long id_betaHStats) {
		this.id_betaHStats = id_betaHStats;
	}

	public long getH() {
		return h;
	}

	public void setH(long h) {
		this.h = h;
	}

	@Override
	protected void setColumnValue(String columnName, String columnValue) {
		// A column read back by parseXml2Table; the id is left to the insert.
		switch (columnName) {
		case "h": setH(toLong(columnValue)); break;
		case "eta1": setEta1(toLong(columnValue)); break;
		case "flgStato": setFlgStato(toLong(columnValue)); break;
		case "data": setData(columnValue); break;
		case "caricaInizio": setCaricaInizio(toLong(columnValue)); break;
		case "caricaFine": setCaricaFine(toLong(columnValue)); break;
		case "tempInizio": setTempInizio(toLong(columnValue)); break;
		case "tempFine": setTempFine(toLong(columnValue)); break;
		case "battNumb": setBattNumb(toLong(columnValue)); break;
		}
	}
	
	/**
	 * Returns every hourly row for one date and one battery, in hour order.
	 */
	public Vectumerator findByBetaStats(String l_data, long l_battNumb) {
        Vectumerator elements = AB_EMPTY_VECTUMERATOR;
        String s_Sql_Find = "select * from BETA_H_STATS";
        String s_Sql_Order = " order by h ";
        WcString wc = new WcString();
        wc.addWc("data='"+l_data+"'");
        wc.addWc("battNumb="+l_battNumb);
        s_Sql_Find += wc.toString();
        
        elements = this.findRowsVec(s_Sql_Find + s_Sql_Order, null);
        return elements;
	}

	/**
	 * Maps STATO_ONLY_DISCHARGING to Only Discharging and STATO_STD to Mixed.
	 */
	public String getStato() {
    	String str="Other..";
    	if (this.getFlgStato()==BetaHStats.STATO_ONLY_DISCHARGING ) {
    		str="Only Discharging";
    	} else {
        	if (this.getFlgStato()==BetaHStats.STATO_STD ) {
        		str="Mixed";
        	}
    	}
    	return str;
	}
	public String getAllRecords() {
		// Iterates through a separate bean, so the fields of this bean stay as they are.
		BetaHStats bean = new BetaHStats(this.getContext());
		StringBuffer sb = new StringBuffer();
		Vectumerator vec = bean.findAllVec();
		while (vec.hasMoreElements()) {
			BetaHStats row = (BetaHStats)vec.nextElement();
			// Writes one line per row: battery, date, hour, getVelox(), start and end charge,
			// state, start and end temperature, and eta1.
			sb.append(row.getBattNumb()+": "+row.getData()+" h:"+row.getH()+" "+row.getVelox()+" "+row.getCaricaInizio()+"%--> "+row.getCaricaFine()+"% "+row.getFlgStato()+" "+row.getTempInizio()+" "+row.getTempFine() + " "+row.getEta1());
			sb.append("\n");
		}


		return  sb.toString();
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getCaricaInizio() {
		return caricaInizio;
	}

	public void setCaricaInizio(long carica) {
		this.caricaInizio = carica;
	}

	public long getCaricaFine() {
		return caricaFine;
	}

	public void setCaricaFine(long caricaFine) {
		this.caricaFine = caricaFine;
	}
	
	public double getVelox() {
		// The result is 3600 divided by eta1 through DoubleOperator. An eta1 of 0 yields 0, so no
		// division by zero is attempted.
		double veloxAsPerc=1.6;
		if (this.getEta1()!=0) {
			DoubleOperator velox = new DoubleOperator(3600);
			velox.divide(this.getEta1());
			veloxAsPerc=velox.getResult();
		} else {
			veloxAsPerc=0;
		}
			
		return veloxAsPerc;
	}

	public long getFlgStato() {
		return flgStato;
	}

	public void setFlgStato(long flgStato) {
		this.flgStato = flgStato;
	}

	/**
	 * @return the tempInizio
	 */
	public long getTempInizio() {
		return tempInizio;
	}

	/**
	 * @param tempInizio the tempInizio to set
	 */
	public void setTempInizio(long tempInizio) {
		this.tempInizio = tempInizio;
	}

	/**
	 * @return the tempFine
	 */
	public long getTempFine() {
		return tempFine;
	}

	/**
	 * @param tempFine the tempFine to set
	 */
	public void setTempFine(long tempFine) {
		this.tempFine = tempFine;
	}
	
	/**
	 * Loads the first row that matches date, hour and battery into this bean. With the unique
	 * index on (h,data,battNumb), at most one row can match.
	 */
	public void findByDataH(String l_data, long l_h, long l_battNumb) {
        String s_Sql_Find = "select * from BETA_H_STATS";
        WcString wc = new WcString();
        wc.addWc("data='"+l_data+"'");
        wc.addWc("h="+l_h);
        wc.addWc("battNumb="+l_battNumb);
        s_Sql_Find += wc.toString();
        
        this.findFirstRecord(s_Sql_Find , null);
        
        return ;
	}
	/**
	 * 
	 * @return a string representing the record
	 */
	public String getRecord() {
        // Joins the fields from id to battNumb with pipes; a null data appears as the text null.
        StringBuffer vResult = new StringBuffer();
        vResult.append(getId_betaHStats());
        vResult.append("|");
        vResult.append(getH());
        vResult.append("|");
        vResult.append(getEta1());
        vResult.append("|");
        vResult.append(getFlgStato());
        vResult.append("|");
        vResult.append(getData());
        vResult.append("|");
        vResult.append(getCaricaInizio());
        vResult.append("|");
        vResult.append(getCaricaFine());
        vResult.append("|");
        vResult.append(getTempInizio());
        vResult.append("|");
        vResult.append(getTempFine());
        vResult.append("|");
        vResult.append(getBattNumb());
        return vResult.toString();
	}
	
	/**
	 * call this method if you want to delete only OLD DAY data.
	 * @param days the deleted data is (today-days)
	 */
	
	public void deleteOldData(int days) {
		// The boundary is today's date minus days, and only rows dated strictly before it are
		// deleted. With days = 7, the rows from exactly seven days ago stay.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -days);
		String l_data = formatDate(new Date(cal.getTimeInMillis()));
		this.execSql("delete from BETA_H_STATS where data <'"+l_data+"'");
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public double getMinVelox() {
        // Takes the largest negative eta1, the one nearest zero. It is written into this bean's
        // eta1 before getVelox runs, so the call replaces the bean's current value.
        String s_Sql_Find = "select max(eta1) as _max from BETA_H_STATS where eta1<0";
        double minVal = this.getMax(s_Sql_Find);
        this.setEta1((long)minVal);
        return this.getVelox();
	}

	public double getMaxVelox() {
        // Takes the smallest positive eta1, which gives the largest positive 3600 / eta1. Like
        // getMinVelox, it replaces this bean's eta1.
        String s_Sql_Find = "select min(eta1) as _max from BETA_H_STATS where eta1>0";
        double maxVal = this.getMax(s_Sql_Find);
        this.setEta1((long)maxVal);
        return this.getVelox();
	}

	/**
	 * this method updates the daily statistics for a battNumb
	 * for an entire day.
	 * this method should be called every hour
	 * @param l_data
	 * @param l_battNumb
	 */
	public void updateDailyStatsEveryHour(String l_data, long l_battNumb) {
		// If the keys are missing, the stored date is empty and the hour is -1, so the first call
		// always runs.
		String bhsDate = this.getSettings().getString(KEY_DATE, "");
		int bhsHour = this.getSettings().getInt(KEY_HOUR, -1);
		String todays = SqlLiteAdapter.formatDate(SqlLiteAdapter.getToday());
		// Example: if the stored date is today and the stored hour is 14, a call at 14:40 does
		// nothing, while a call at 15:05 or on another day rebuilds.
		int currentH = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// give me a today that is not bhsDate OR (today == bhsDate AND currentHour>bhsHour)
		if (!bhsDate.equals(todays) ||
			(bhsDate.equals(todays) && (currentH>bhsHour)) 
				) {
			Toast toast = Toast.makeText(this.getContext(), "Updating today stats....", Toast.LENGTH_LONG);
			toast.show();
			// Rebuilds the rows dated todays for battery numbers 0, 1 and 2.
			for (int i=0;i<3;i++) {
				updateDailyStats(todays, i);
			}
			// The date and hour are stored only after the rebuild, so the same clock hour is not
			// processed again.
			SharedPreferences.Editor editor = this.getSettings().edit();
			editor.putString(KEY_DATE, todays);
			editor.putInt(KEY_HOUR, currentH);
			editor.commit();
		}
	}

	public void updateDailyStats(String l_data, long l_battNumb) {
		// Nothing is written while getDischargingStatus() reports -1.
		if (this.getDischargingStatus()==-1) return;
		BetaLog bl = new BetaLog(this.getContext());
		// The last known charge of the day, carried into hours that have no charge reading.
		long caricaLast = bl.findCaricaLast(l_data, l_battNumb);
		Time timeDa;
		Time timeA;
		Calendar cal = Calendar.getInstance();
		// Zeroing minutes, seconds and milliseconds makes every window start exactly on the hour.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i=0;i<24;i++) {
			
			// one-hour window [i, i+1)
			cal.set(Calendar.HOUR_OF_DAY, i);
			timeDa = new Time(cal.getTimeInMillis());
			// For i = 23, hour 24 rolls over to midnight of the next day (ora 0), so the last
			// window ends at 23:59:59 instead.
			cal.set(Calendar.HOUR_OF_DAY, i+1);
			timeA = new Time(cal.getTimeInMillis() - (i == 23 ? 1000 : 0));
			BetaHStats bhsLog = bl.getBetaHStatAll(l_data, timeDa, timeA, l_battNumb);
			// Hours for which BetaLog returns no aggregate are skipped, and any row already stored
			// for them stays unchanged.
			if (bhsLog==null)continue;
			BetaHStats bhs = new BetaHStats(this.getContext());

			// Loads any row already stored for this date, hour and battery into the new bean
			// before the fields below are set and saved.
			bhs.findByDataH(l_data, i, l_battNumb);
			bhs.setData(l_data);
			bhs.setH(i);
			bhs.setBattNumb(l_battNumb);
			bhs.setEta1(bhsLog.getEta1());
			bhs.setFlgStato(bhsLog.getFlgStato());
			// When BetaLog reports a caricaInizio of -1, the hour gets the last known charge as
			// both start and end; otherwise its end charge becomes the new last known one.
			// Example: hour 9 ends at 80 and hour 10 has -1, so hour 10 is saved as 80 to 80.
			if (bhsLog.getCaricaInizio()==-1) {
				bhs.setCaricaInizio(caricaLast);
				bhs.setCaricaFine(caricaLast);
			} else {
				bhs.setCaricaInizio(bhsLog.getCaricaInizio());
				bhs.setCaricaFine(bhsLog.getCaricaFine());
				caricaLast = bhsLog.getCaricaFine();
			}
			bhs.setTempInizio(bhsLog.getTempInizio());
			bhs.setTempFine(bhsLog.getTempFine());
			bhs.save();
		}

		
	}

	/**
	 * @return the battNumb
	 */
	public long getBattNumb() {
		return battNumb;
	}

	/**
	 * @param battNumb the battNumb to set
	 */
	public void setBattNumb(long battNumb) {
		this.battNumb = battNumb;
	}
	

}
