/*
 * Keeps one BETA_STATS row per date and battery number, holding that day's discharge totals
 * (percent drop in diffCarica, elapsed time in msec), a day type and the OS build seen when it was
 * calculated. Rows are read through findByData or findCursorByCR, mapped by fillFields and
 * setColumnValue, and written by getSaveContentValue, which fills a zero flgTipo from the date.
 * updateStatsAll walks the dates BetaLog returns for a battery and lets updateStats fill each day
 * from BetaLog's discharging summary, save it, then have BetaHStats rebuild that day's hourly
 * rows. Rates and durations are derived from the stored totals, with eta1 and dayOfWeek cached on
 * the bean.
 */
package com.ac19.beta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;

import com.ac19.beta.R;

import it.ac19.db.DoubleOperator;
import it.ac19.db.SqlLiteAdapter;
import it.ac19.db.Vectumerator;
import it.ac19.db.WcString;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class BetaStats extends _BetaAdapter {

	/**
	 * Values of flgStato; updateStats treats any nonzero state as already computed and skips it
	 * unless forceRecalc is set.
	 */
	public static final int STATO_TEMP=0;
	public static final int STATO_ONLY_DISCHARGING=1;
	public static final int STATO_CALC=9;
	
/* flgStato
 * 0 -> Last discharging status not in a whole day
 * 1 -> at least one record with dischargingStatus
 * 9 -> OK work done
 * */
	
	private long diffCarica;
	/**
	 * Discharging time in milliseconds; getEta1 divides it by 1000.
	 */
	private long msec;
	private String data;
	private long flgStato; 
	private long id_betaStats;
	/**
	 * Cached seconds per percent point; 0 means not yet derived, so getEta1 tries again on each
	 * call.
	 */
	private long eta1;
	/**
	 * Calendar day of week cached by getDayOfWeek; -1 means not yet derived.
	 */
	private int dayOfWeek=-1;
	
	// Tipo :
	public static final int TIPO_UNDEFINED=0;
	/**
	 * Values of flgTipo as assigned by getTipoByData.
	 */
	public static final int TIPO_FERIALE=1;
	public static final int TIPO_FESTIVO=2;
	public static final int TIPO_PRE_FESTIVO=3;
	
	private long flgTipo;
	private String osBuild;
	private String osCodename;
	private String osRel;
	private long battNumb;
	
	
	/**
	 * getDuration counts time down to PERC_MIN and caps the starting level at PERC_MAX.
	 */
	public static final int PERC_MIN = 5;
	
	public static final int PERC_MAX = 96;
	
	public static final int PERC_DIFF_MIN = 6;
	
	public BetaStats(Context theContext) {
		super(theContext);
	}
	
	
	public long getId_betaStats() {
		return id_betaStats;
	}
	
	public void setId_betaStats(long idBetaLog) {
		id_betaStats = idBetaLog;
	}
	
	@Override
	protected String sqlStringfindAll() {
		// Groups rows by battery, newest date first within each battery.
		return "select * from BETA_STATS order by battNumb,data desc";
	}
	
	/**
	 * @param data the data to set
	 */
	public void setData(String data) {
		this.data = data;
	}
	
	public Vectumerator getBetaHStats(long battNumber) {
		BetaHStats bhs=new BetaHStats(getContext());
		// Hourly rows are looked up by this bean's date, so a row must be loaded or its date set
		// first.
		return bhs.findByBetaStats(getData(),battNumber);
	}
	
	@Override
	protected void fillFields(Cursor c) {
		// eta1 and dayOfWeek are not columns; they are derived later from these values.
		setId_betaStats(c.getLong(c.getColumnIndex("id_betaStats")));
		setData(c.getString(c.getColumnIndex("data")));
		setDiffCarica(c.getLong(c.getColumnIndex("diffCarica")));
		setMsec(c.getLong(c.getColumnIndex("msec")));
		setFlgStato(c.getLong(c.getColumnIndex("flgStato")));
		setFlgTipo(c.getLong(c.getColumnIndex("flgTipo")));
		setOsBuild(c.getString(c.getColumnIndex("osBuild")));
		setOsCodename(c.getString(c.getColumnIndex("osCodename")));
		setOsRel(c.getString(c.getColumnIndex("osRel")));
		setBattNumb(c.getLong(c.getColumnIndex("battNumb")));
	}
	@Override
	protected void initFields() {
		setData(null);
		setDiffCarica(0);
		setMsec(0);
		setId_betaStats(0);
		setFlgStato(STATO_TEMP);
		// Clearing the caches makes getEta1 and getDayOfWeek recompute from the next row's values.
		setEta1(0);
		setDayOfWeek(-1);
		setFlgTipo(TIPO_UNDEFINED);
		setOsBuild(null);
		setOsCodename(null);
		setOsRel(null);
		setBattNumb(0);
	}
	@Override
	protected void setColumnValue(String colName, String colValue) {
		// A column read back by parseXml2Table; the id is left to the insert.
		switch (colName) {
		case "data": setData(colValue); break;
		case "diffCarica": setDiffCarica(toLong(colValue)); break;
		case "msec": setMsec(toLong(colValue)); break;
		case "flgStato": setFlgStato(toLong(colValue)); break;
		case "flgTipo": setFlgTipo(toLong(colValue)); break;
		case "osBuild": setOsBuild(colValue); break;
		case "osCodename": setOsCodename(colValue); break;
		case "osRel": setOsRel(colValue); break;
		case "battNumb": setBattNumb(toLong(colValue)); break;
		}
	}
	@Override
	protected ContentValues getSaveContentValue() {
		ContentValues cv = new ContentValues();
		cv.put("diffCarica", getDiffCarica());
		cv.put("msec", getMsec());
		cv.put("data",getData());
		cv.put("flgStato", getFlgStato());
		// An undefined type is resolved from the date and kept on the bean too, so data must be a
		// yyyy-mm-dd text that Date.valueOf accepts, or the save throws IllegalArgumentException.
		if (getFlgTipo()==0) { // calculate
			setFlgTipo(getTipoByData(getData()));
		}
		cv.put("flgTipo",getFlgTipo());
		cv.put("osBuild", getOsBuild());
		cv.put("osCodename", getOsCodename());
		cv.put("osRel", getOsRel());
		cv.put("battNumb",getBattNumb());
		
		return cv;
	}
	
	@Override
	protected void updatePkAfterSave(long rowid) {
		// Keeps the bean's key equal to the row id the insert returned.
		setId_betaStats(rowid);
		
	}
	
	@Override
	protected boolean checkDeleteCascade() throws Exception, SQLException {
		return true;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public String getData() {
		return data;
	}
	
	public void deleteAll() {
		// Removes the rows of every battery, not just one.
		execSql("delete from BETA_STATS ");
	}
	
	public long getFlgStato() {
		return flgStato;
	}
	public void setFlgStato(long flgStato) {
		this.flgStato = flgStato;
	}
	
	public void findByDataNDayBefore(int daysBefore,long battNumber) {
		Calendar cal=Calendar.getInstance();
		// Moves back daysBefore calendar days from the current moment; 1 gives yesterday.
		cal.add(Calendar.DAY_OF_YEAR, -daysBefore);
		findByData(new Date(cal.getTimeInMillis()),battNumber);
	}
	
	
	public void findByData(String date, long battNumber) {
		// Matches the stored date text exactly and loads the first row for that date and battery
		// into this bean.
		String sqlFind="select * from BETA_STATS where data='"+date+"' and battNumb="+battNumber;
		findFirstRecord(sqlFind,null);
	}
	
	@Override
	protected void deleteCascade() {
		
	}
	
	public long getDiffCarica() {
		return diffCarica;
	}
	
	public void setDiffCarica(long diffCarica) {
		this.diffCarica = diffCarica;
	}
	
	public long getMsec() {
		return msec;
	}
	
	public void setMsec(long sec) {
		this.msec = sec;
	}
	
	public long getEta1() {
		// Long division truncates: msec 7200000 over diffCarica 10 gives 720000, then / 1000 = 720
		// seconds per point; with no drop eta1 stays 0.
		if (eta1==0) if (getDiffCarica()!=0) {
			eta1=getMsec()/getDiffCarica()/1000;
		}
		return eta1;
	}
	private void setEta1(long eta1) {
		this.eta1 = eta1;
	}
	
	public static final String getDuration(long eta,int percent) {
		String s;
		// A full battery is counted from PERC_MAX, so percent 100 gives (96-5)*eta.
		if (percent>PERC_MAX) percent=PERC_MAX;
		
		// At or below PERC_MIN there is no time left to estimate, so a prompt is returned instead.
		if (percent<=PERC_MIN) {
			s="Please PLUG ME!";
		} else {
			// Remaining seconds until PERC_MIN: percent 50, eta 720 gives (50-5)*720 = 32400 s.
			int secEta = (int)((percent-PERC_MIN)*eta);
			s=formatSecs(secEta);
		}
		return s;
	}
	
	
	/**
	 * Duration of a whole cycle from PERC_MAX down to PERC_MIN at this row's rate.
	 */
	public String getDuration() {
		return getDuration(getEta1());
	}
	
	/**
	 * The id is aliased to _id as Android's CursorAdapter requires; flgOrderBy 0 sorts by date
	 * ascending and any other value descending.
	 */
	public Cursor findCursorByCR(BetaStatsCR CR) {
		/**
		 * 0 :dataAsc
		 * 1 :dataDesc
		 */
		String sqlFind="select  id_betaStats as _id, * from BETA_STATS";
		String sqlOrder;
		if (CR.getFlgOrderBy()==0) {
			sqlOrder=" order by data asc";
		} else {
			sqlOrder=" order by data desc";
		}
		
		WcString wc=new WcString();
		
		// A zero state or type means no filter on that column.
		if (CR.getFlgStato()>0) {
			wc.addWc("flgStato="+CR.getFlgStato());
		}
		
		if (CR.getFlgTipo()>0) {
			wc.addWc("flgTipo="+CR.getFlgTipo());
		}
		
		// Both date bounds are inclusive and compare as text, so they must use the stored date
		// format.
		if (CR.getDataA()!=null) {
			wc.addWc("data<='"+CR.getDataA()+"'");
		}
		if (CR.getDataDa()!=null) {
			wc.addWc("data>='"+CR.getDataDa()+"'");
		}
		
		if (CR.getNumDays()>0) {
			// The limit follows the order clause, so with descending order it keeps the newest
			// numDays rows.
			sqlOrder=sqlOrder+" limit "+CR.getNumDays();
		}
		
		// Battery 0 is a real filter; only a negative number returns all batteries.
		if (CR.getBattNumb()>=0) {
			wc.addWc("battNumb="+CR.getBattNumb());
		}
		
		
		// The conditions collected in wc go between the select and the order clause.
		return findRows(sqlFind+wc.toString()+sqlOrder, null);
	}
	
	public String getDailyBetaStats(String date, long battNumber) {
		// A separate bean does the lookup so the row loaded in this bean is left unchanged.
		BetaStats bs=new BetaStats(getContext());
		bs.findByData(date,battNumber);
		
		StringBuffer sb=new StringBuffer();
		sb.append("Daily usage on "+date);
		sb.append("\n");
		sb.append("\n");
		Vectumerator vec=bs.getBetaHStats(battNumber);
		while (vec.hasMoreElements()) {
			BetaHStats row=(BetaHStats)vec.nextElement();
			// One line per hourly row: id, hour, state and seconds per point.
			sb.append(row.getId_betaHStats()+" "+row.getH()+" "+row.getStato()+" "+row.getEta1());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * formatDate turns the date into the text form compared with the data column.
	 */
	public void findByData(Date date,long battNumber) {
		findByData(formatDate(date),battNumber);
	}
	
	public int getDayOfWeek() {
		// Calendar numbers days from 1 for Sunday to 7 for Saturday; with no date -1 is returned.
		if ((dayOfWeek==-1) && (getData()!=null)) {
			Calendar cal=Calendar.getInstance();
			cal.setTime(Date.valueOf(getData()));
			dayOfWeek=cal.get(Calendar.DAY_OF_WEEK);
		}
		return dayOfWeek;
	}
	
	public static final long getTipoByData(String date) {
		long tipo=TIPO_UNDEFINED;
		Calendar cal=Calendar.getInstance();
		cal.setTime(Date.valueOf(date));
		// Sunday is festive, Saturday pre-festive and Monday to Friday working days; a Saturday
		// date gives TIPO_PRE_FESTIVO (3).
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			tipo=TIPO_FESTIVO;
			break;
		case java.util.Calendar.MONDAY:
		case java.util.Calendar.TUESDAY:
		case java.util.Calendar.WEDNESDAY:
		case java.util.Calendar.THURSDAY:
		case java.util.Calendar.FRIDAY:
			tipo=TIPO_FERIALE;
			break;
		case java.util.Calendar.SATURDAY:
			tipo=TIPO_PRE_FESTIVO;
			break;
		}
		
		return tipo;
		
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	public long getFlgTipo() {
		return flgTipo;
	}
	
	public void setFlgTipo(long flgTipo) {
		this.flgTipo = flgTipo;
	}
	
	
	public Vectumerator findVecByCR(BetaStatsCR CR) {
		// The cursor is closed once its rows have been copied into beans, as findRowsVec does.
		Cursor c = findCursorByCR(CR);
		Vectumerator vec = cursorToVec(c);
		if (c != null) c.close();
		return vec;
	}
	
	
	
	
	public void updateStatsAll(boolean forceRecalc,long battNumber) {
		BetaLog bl=new BetaLog(getContext());
		
		
		BetaStats betaStats=new BetaStats(getContext());
		
		
		BetaLogCR blCR=new BetaLogCR();
		blCR.setBattNumb(battNumber);
		
		Vectumerator vec=bl.findDates(blCR);
		while(vec.hasMoreElements()) {
			BetaLog blRow=(BetaLog)vec.nextElement();
			
			// One bean is reused for every date; data and battNumb are set after the lookup so the
			// bean carries the key fields even for a day with no stored row yet.
			betaStats.findByData(blRow.getData(),battNumber);
			betaStats.setData(blRow.getData());
			betaStats.setBattNumb(battNumber);
			
			Log.d("UPDATESTATS", betaStats.getData());
			
			betaStats.updateStats(forceRecalc,battNumber);
			
		}
	}
	
	private void updateStats(boolean forceRecalc,long battNumber) {
		
		// Nothing is computed while the discStats preference is unset.
		if (getDischargingStatus()==-1) return;
		
		BetaLog bl=new BetaLog(getContext());
		
		// Today's figures are incomplete, so today's date is compared and skipped below.
		String todays=formatDate(SqlLiteAdapter.getToday());
		// Non faccio i conti di oggi;
		
		if ((getData()==null)
				|| (getData().equals(todays))
				|| ((getFlgStato()!=0)&&(!forceRecalc))
			) {
			// Skippo se:
			// -- La data e' nulla
			// -- E' uguale ad oggi
			// -- E' gia' stata calcolata
			// -- forceRecalc e' a false
			Log.d("UPD_STATS","data null oppure == oggi oppure recalc non attivo");
			return;
		}
		
		bl.findCaricaLast(getData(),battNumber);
		
		BetaStats bsLog=bl.getBetaStatDischarging(getData(),null,null,battNumber);
		// Without positive time and drop the day has no usable rate, so no stats are saved for it.
		if ((bsLog==null)||(bsLog.getMsec()<=0)||(bsLog.getDiffCarica()<=0)) {
			if (getDBState()==1) delete(); // Elimina il BetaStats del giorno
			return;
		}
		
		setDiffCarica(bsLog.getDiffCarica());
		setMsec(bsLog.getMsec());
		setFlgStato(STATO_CALC); // OK. Finito di calcolare
		
		
		if (!forceRecalc) {
			// In recalcAll non aggiorno i dati della ROM
			setOsBuild(Build.DISPLAY);
			setOsCodename(Build.VERSION.CODENAME);
			setOsRel(Build.VERSION.RELEASE);
		}
		
		// The daily row is saved before the hourly rows are rebuilt for the same date and battery.
		save();
		
		BetaHStats bhs=new BetaHStats(getContext());
		bhs.updateDailyStats(getData(),battNumber);
		
	}
	
	
	/**
	 * Lists every stored row, one line each, with its rate in percent per hour from getVelox.
	 */
	public String getAllRecords() {
		BetaStats bean=new BetaStats(getContext());
		
		StringBuffer sb=new StringBuffer();
		
		Vectumerator vec=bean.findAllVec(); // each line is a record
		while (vec.hasMoreElements()) {
			BetaStats row=(BetaStats)vec.nextElement();
			sb.append(""+			
					row.getBattNumb()+": "+
					row.getId_betaStats()+" "+
					row.getData()+" "+
					row.getVelox()+" "+
					row.getFlgStato()+" "+
					row.getFlgTipo()+" "+
					row.getOsBuild()+" "+
					row.getOsCodename()+" "+
					row.getOsRel()
					);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	
	/**
	 * Adds another row's drop and time to this row's totals.
	 */
	public void addBetaStats(BetaStats bs) {
		setDiffCarica(getDiffCarica()+bs.getDiffCarica());
		setMsec(getMsec()+bs.getMsec());
	}
	
	public double getVelox() {
		double d=0;
		if (getEta1()!=0) {
			// 3600 seconds over seconds per point gives points per hour: eta1 720 gives 5.0.
			DoubleOperator velox=new DoubleOperator(3600f) ; // %/h
			velox.divide(getEta1());
			d=velox.getResult();
		}
		return d;
		
	}
	
	/**
	 * Pipe-separated fields in column order, id first and battery last.
	 */
	public String getRecord() {
		String record=""+
				getId_betaStats()+"|"+
				getData()+"|"+
				getDiffCarica()+"|"+
				getMsec()+"|"+
				getFlgStato()+"|"+
				getFlgTipo()+"|"+
				getOsBuild()+"|"+
				getOsCodename()+"|"+
				getOsRel()+"|"+
				getBattNumb()
				;
		return record;
	}
	
	
	public void deleteOldData(int days) {
		Calendar cal=Calendar.getInstance();
		// Cuts off at now minus days; rows dated strictly before that date are deleted for all
		// batteries.
		cal.add(Calendar.DAY_OF_YEAR, -days);
		String date=formatDate(new Date(cal.getTimeInMillis()));
		
		String sqlDel="delete from BETA_STATS where data <'"+date+"'";

		execSql(sqlDel);
		
	}
	
	
	/**
	 * Lets other code fill this bean from a cursor it already holds, such as one from
	 * findCursorByCR.
	 */
	public void fillFieldsByCursor(Cursor c) {
		fillFields(c); 
	}
	
	
	
	public static final String getDuration(long eta) {
		
		// Time from PERC_MAX to PERC_MIN: eta 720 gives (96-5)*720 = 65520 seconds.
		int secEta = (int)((PERC_MAX-PERC_MIN)*eta);
		
		
		
		return formatSecs(secEta);
	}
	
	
	public String getDayOfWeekString() {
		String dow;
		int day=getDayOfWeek();
		if (day>0) {
			// The weekDay array is indexed from Sunday at 0, matching Calendar's days 1 to 7.
			String[] weekDays=getContext().getResources().getStringArray(R.array.weekDay);
			dow=weekDays[day-1];
			// An asterisk marks a day not yet fully calculated.
			if (getFlgStato()!=STATO_CALC) dow+="*";
		} else {
			// With no date the sentinel -1 is shown as text.
			dow=String.valueOf(day);
		}
		return dow;
	}
	
	
	/**
	 * @param osBuild the osBuild to set
	 */
	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}
	
	
	/**
	 * @return the osBuild
	 */
	public String getOsBuild() {
		// Null reads back as "" and values are trimmed; the other OS getters below do the same.
		return (osBuild==null)?"":osBuild.trim();
	}
	
	
	/**
	 * @param osCodename the osCodename to set
	 */
	public void setOsCodename(String osCodename) {
		this.osCodename = osCodename;
	}
	
	
	/**
	 * @return the osCodename
	 */
	public String getOsCodename() {
		return (osCodename==null)?"":osCodename.trim();
	}
	
	/**
	 * @param osRel the osRel to set
	 */
	public void setOsRel(String osRel) {
		this.osRel = osRel;
	}
	
	
	/**
	 * @return the osRel
	 */
	public String getOsRel() {
		return (osRel==null)?"":osRel.trim();
	}
	
	
	/**
	 * Same steps as updateStats, but it builds the 24 hourly rows itself from BetaLog instead of
	 * handing that to BetaHStats.
	 */
	private void updateStatsOld(boolean forceRecalc,long battNumber) {
		
		if (getDischargingStatus()==-1) return;
		
		BetaLog bl=new BetaLog(getContext());
		
		String todays=formatDate(SqlLiteAdapter.getToday());
		// Non faccio i conti di oggi;
		
		if ((getData()==null)
				|| (getData().equals(todays))
				|| ((getFlgStato()!=0)&&(!forceRecalc))
			) {
			// Skippo se:
			// -- La data e' nulla
			// -- E' uguale ad oggi
			// -- E' gia' stata calcolata
			// -- forceRecalc e' a false
			Log.d("UPD_STATS","data null oppure == oggi oppure recalc non attivo");
			return;
		}
		
		// The charge level carried forward into hours that have no reading of their own.
		long caricaLast=bl.findCaricaLast(getData(),battNumber);
		
		
		BetaStats bsLog=bl.getBetaStatDischarging(getData(),null,null,battNumber);
		if ((bsLog==null)||(bsLog.getMsec()<=0)||(bsLog.getDiffCarica()<=0)) {
			if (getDBState()==1) delete(); // Elimina il BetaStats del giorno
			return;
		}
		
		setDiffCarica(bsLog.getDiffCarica());
		setMsec(bsLog.getMsec());
		setFlgStato(STATO_CALC); // OK. Finito di calcolare
		
		
		if (!forceRecalc) {
			// In recalcAll non aggiorno i dati della ROM
			setOsBuild(Build.DISPLAY);
			setOsCodename(Build.VERSION.CODENAME);
			setOsRel(Build.VERSION.RELEASE);
		}
		
		save();
		
		// Dati orari.
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Time timeDa;
		Time timeA;
		
		for (int i=0;i<24;i++) {
			cal.set(Calendar.HOUR_OF_DAY, i);
			timeDa=new Time(cal.getTimeInMillis());
			// For i 23 the lenient Calendar rolls hour 24 over to midnight of the next day.
			cal.set(Calendar.HOUR_OF_DAY, i+1);
			timeA=new Time(cal.getTimeInMillis());
			
			// A null result means no log data for that hour, so no hourly row is written.
			BetaHStats bhsLog=bl.getBetaHStatAll(getData(),timeDa,timeA,battNumber);
			if (bhsLog!=null) {				
				BetaHStats bhs=new BetaHStats(getContext());
				// findByDataH:
				bhs.findByDataH(getData(),i,battNumber);
				// stesso dato dello stat
				bhs.setData(getData());
				bhs.setH(i);
				// eta
				bhs.setEta1(bhsLog.getEta1());
				// flgStato
				bhs.setFlgStato(bhsLog.getFlgStato());
				
				
				// -1 marks an hour with no charge reading; it is drawn flat at the last known
				// level.
				if (bhsLog.getCaricaInizio()==-1) {
					// setto caricaLast:
					bhs.setCaricaInizio(caricaLast);
					bhs.setCaricaFine(caricaLast);
				} else {
					// setto carica
					bhs.setCaricaInizio(bhsLog.getCaricaInizio());
					bhs.setCaricaFine(bhsLog.getCaricaFine());
					// An hour ending at 62 makes a following hour with no reading start and end at
					// 62.
					caricaLast=bhsLog.getCaricaFine(); // l'ultima carica deve essere uguale alla PRIMA carica del prossimo dato
				}
				
				bhs.setTempInizio(bhsLog.getTempInizio());
				bhs.setTempFine(bhsLog.getTempFine());
				
				// Save
				bhs.save();
			}
		}
		
	}
	
	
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
