/*
 * Stores one row of the BETA_LOG battery log and reads rows back through the _BetaAdapter query
 * helpers, which hand back BetaLog objects filled by fillFields. Each finder builds SQL text from
 * a BetaLogCR filter. The static helpers walk the newest 150 rows to work out which flgStato value
 * marks discharging, and whether three distinct charge readings differ by a multiple of five.
 * getBetaStatDischarging and the variant it picks when isItADroid() is true walk a filtered window
 * row by row, add up the time and charge lost over discharging stretches, and return the totals in
 * a BetaStats. getRecord and insertRecord turn a row into pipe-separated text and back.
 */
package com.ac19.beta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.ac19.beta.R;

import it.ac19.db.Vectumerator;
import it.ac19.db.WcString;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class BetaLog extends _BetaAdapter {
	

	/**
	 * Row key, set by updatePkAfterSave after an insert; getSaveContentValue never writes it.
	 */
	private long id_betaLog;
    /**
     * Epoch milliseconds, because getTimestamp and getTimestampF pass it straight to Timestamp.
     */
    private long tmst;
    /**
     * Status code. 0 to 5 index the battStatus string array, 99 reads as "RESTART!", and any other
     * value reads as "Undefined!" in getStato.
     */
    private long flgStato;
    /**
     * Charge percentage. The statistics methods compare it between rows to find steps.
     */
    private long carica;
    /**
     * Seconds since midnight, the unit findByCR uses for its time bounds; -1 means unset, here and
     * in initFields.
     */
    private long ora=-1;
    /**
     * Date text. Finders match it by equality, sort by it, and compare it as text in deleteOldData
     * and findCaricaLast.
     */
    private String data;
    /**
     * Tenths of a degree Celsius, as getTempCelsius divides by ten.
     */
    private long temp; 
    private String eta;
    private String timeLeft;
    private long voltage;
    /**
     * Groups rows by battNumb: findByCR filters on it when it is not negative, and getMaxBattNumb
     * reads its highest value.
     */
    private long battNumb;

    
    
	public BetaLog(Context theContext) {
		super(theContext);
	}

	public long getId_betaLog() {
		return id_betaLog;
	}

	public void setId_betaLog(long id_betaLog) {
		this.id_betaLog = id_betaLog;
	}

	public long getFlgStato() {
        return flgStato;
    }

    public void setFlgStato(long flgStato) {
        this.flgStato = flgStato;
    }

    /**
     * Unlike findByCR, sorts by battNumb first and then newest tmst within each battNumb.
     */
    protected String sqlStringfindAll(){
        return "select * from BETA_LOG order by battNumb,tmst desc ";
    }

	public void setTmst(long tmst) {
        
        this.tmst = tmst;
    }
    
	/**
	 * Walks the rows from newest to oldest, so a rising charge here means charge that fell over
	 * time. A lower charge restarts the search, an equal one is skipped, and each higher one
	 * records its status. When three rises in a row share one status, that status is returned.
	 * Example: charges 50, 50, 51, 52, 53, all with status 3, fill dis1 at 51, dis2 at 52 and dis3
	 * at 53, so the result is 3. It returns -1 if no such run exists among 150 rows.
	 */
	public static final int getDischargingStatusFromLogs(Context theContext) {
    	/*
    	 * ritorna lo stato da considerare come discharging per il calcolo dei tempi
    	 */ 
    	BetaLog bl=new BetaLog(theContext);
       	BetaLogCR CR=new BetaLogCR();
    	CR.setLimit(150);
    	CR.setFlgOrderBy(BetaLogCR.ORDER_BY_FOR_DISCHARGING_STATUS);
    	
    	long startPerc=-1;

    	
        int _ret = -1;
        long dis1=-1;
        long dis2=-1;
        long dis3=-1;
        int count=0;
        for (Vectumerator vec = bl.findByCR(CR);vec.hasMoreElements();) {
        	BetaLog row =  (BetaLog) vec.nextElement();
        	// The first row only sets the reference charge; it never counts as a rise.
        	if(startPerc==-1 ){
        		startPerc=row.getCarica();
        	}else{
        		if(row.getCarica()<startPerc){
        			startPerc=row.getCarica();
        			count=0;
        			dis1=-1;
        			dis2=-1;
        			dis3=-1;
        		}else{
        			if(row.getCarica()==startPerc){
        				//non fare nulla (ripeti la carica e quindi lo stato/ ripeti lo stato)
            		}else{
        				startPerc=row.getCarica();
        				
        				switch(++count){
        				case 1:
        					dis1=row.getFlgStato();
        					break;
        				case 2:
        					dis2=row.getFlgStato();
        					break;
        				case 3:
        					dis3=row.getFlgStato();
        					break;
        				}
        				
        				// Three rises with mixed statuses clear the slots, so only three matching
        				// rises in a row can succeed.
        				if(count==3){
        					if(dis1==dis2 && dis2==dis3){
                				_ret=(int)dis1;
                				break;
        					}else{
        						count=0;
        	        			dis1=-1;
        	        			dis2=-1;
        	        			dis3=-1;
        					}
        				}
            		}
        		}
	    	}
          
        }

    	return _ret;
    }
	
	/**
	 * Builds one text line per row for the newest 1000 rows, newest first. It shows the status
	 * text, charge, date, ora formatted by formatSecs, temperature in Celsius, eta, timeLeft and
	 * voltage.
	 */
	public String getAllRecords(){
		BetaLog bl=new BetaLog(getContext());
		StringBuffer sb=new StringBuffer();
		BetaLogCR CR=new BetaLogCR();
		CR.setLimit(1000);
		CR.setFlgOrderBy(BetaLogCR.ORDER_BY_FOR_DISCHARGING_STATUS);
		for (Vectumerator vec=bl.findByCR(CR);vec.hasMoreElements();) {
			BetaLog row =  (BetaLog) vec.nextElement();
			sb.append(row.getBattNumb()+": "+row.getId_betaLog()+" "+row.getStato()+" "+row.getCarica()+"% "+row.getData()+" "+formatSecs((int)row.getOra())+" "+row.getTempCelsius()+" "+row.getEta()+" "+row.getTimeLeft()+" "+row.getVoltage());
			sb.append("\n");
		}
		return sb.toString();
	}

	public Timestamp getTimestamp() {

		return new Timestamp(getTmst());
	}

	/**
	 * findDates selects only the data column, so every other column is read only when the cursor
	 * has more than one column. A one-column row keeps its other fields as they were.
	 */
	protected void fillFields(Cursor c) {
		
		this.setData(c.getString(c.getColumnIndex("data")));
		if(c.getColumnCount()>1){
			this.setId_betaLog(c.getLong(c.getColumnIndex("id_betaLog")));
			this.setTmst(c.getLong(c.getColumnIndex("tmst")));
			this.setOra(c.getLong(c.getColumnIndex("ora")));
			this.setFlgStato(c.getLong(c.getColumnIndex("flgStato")));
			this.setCarica(c.getLong(c.getColumnIndex("carica")));
			this.setTemp(c.getLong(c.getColumnIndex("temp")));
			this.setTimeLeft(c.getString(c.getColumnIndex("timeLeft")));
			this.setEta(c.getString(c.getColumnIndex("eta")));
			this.setVoltage(c.getLong(c.getColumnIndex("voltage")));
			this.setBattNumb(c.getLong(c.getColumnIndex("battNumb")));
		}
		
	}
	
	@Override
	protected void setColumnValue(String colName, String colValue) {
		// A column read back by parseXml2Table; the id is left to the insert.
		switch (colName) {
		case "flgStato": setFlgStato(toLong(colValue)); break;
		case "carica": setCarica(toLong(colValue)); break;
		case "ora": setOra(toLong(colValue)); break;
		case "data": setData(colValue); break;
		case "tmst": setTmst(toLong(colValue)); break;
		case "temp": setTemp(toLong(colValue)); break;
		case "eta": setEta(colValue); break;
		case "timeLeft": setTimeLeft(colValue); break;
		case "voltage": setVoltage(toLong(colValue)); break;
		case "battNumb": setBattNumb(toLong(colValue)); break;
		}
	}


	/**
	 * Puts every field back to its reset value; ora goes back to -1 to match the field default.
	 */
	protected void initFields() {

		this.setCarica(0);
		this.setTmst(0);
		this.setFlgStato(0);
		this.setId_betaLog(0);
		this.setOra(-1);
		this.setData(null);
		this.setTemp(0);
		this.setEta(null);
		this.setTimeLeft(null);
		this.setVoltage(0);
		this.setBattNumb(0);
	}

	/**
	 * Leaves out id_betaLog, so the key comes from the insert and is copied back by
	 * updatePkAfterSave.
	 */
	protected ContentValues getSaveContentValue() {
		ContentValues cv=new ContentValues();
		cv.put("flgStato",getFlgStato());
		cv.put("tmst", getTmst());
		cv.put("carica", getCarica());
		cv.put("ora", getOra());
		cv.put("data", getData());		
		cv.put("temp", getTemp());
		cv.put("timeLeft", getTimeLeft());
		cv.put("eta", getEta());
		cv.put("voltage", getVoltage());
		cv.put("battNumb", getBattNumb());
	
		return cv;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	
	/**
	 * Computes the date one calendar month before now and formats it with formatDate. It then
	 * deletes every row whose data text sorts before that value, for all battNumb values.
	 */
	public void deleteOldData(){
		/*
		 * cancella i record dentro BETA_LOG più vecchi di 1 mesi
		 */
    	Calendar cal=Calendar.getInstance();
    	cal.add(Calendar.MONTH, -1);
    	String l_data=super.formatDate(new java.sql.Date(cal.getTimeInMillis()));

		 execSql("delete from BETA_LOG where data <'"+l_data+"'");
	}
       
    /**
     * Always returns true.
     */
    protected boolean checkDeleteCascade() throws Exception,SQLException {
    	boolean r=false;
    	r=true;
    	
    	return r;
	}

	protected void deleteCascade() {

    }
    
	/**
	 * Example: flgStato 2 returns the third entry of battStatus. A negative value or any value
	 * above 5 other than 99 gives "Undefined!".
	 */
	public String getStato(){
		if(flgStato>=0 && flgStato<=5){
			return getContext().getResources().getStringArray(R.array.battStatus)[(int)flgStato];
		}else{
			return (flgStato==99)?"RESTART!":"Undefined!";
		}
	}
	
	public void deleteAll(){
		execSql("delete from BETA_LOG");	
		
	}
	
	public long getTmst() {
		return tmst;
	}
	
	public String getTimestampF(){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Timestamp(getTmst())) ;
		
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	
		
		
		
	}
	
	public void setCarica(long carica) {
		this.carica = carica;
	}
	
	/**
	 * Each set field of CR adds one condition to WcString. The ORDER_BY_FOR_DISCHARGING_STATUS
	 * flag switches to newest-first order, which the static helpers depend on. Any exception is
	 * printed, and the empty AB_EMPTY_VECTUMERATOR is returned instead.
	 */
	public Vectumerator findByCR(BetaLogCR CR) {
        Vectumerator vec=AB_EMPTY_VECTUMERATOR;
        try{
            String s_Sql_Find="select * from BETA_LOG";
            String s_Sql_Order=" order by data , ora asc";
            if(CR.getFlgOrderBy()==BetaLogCR.ORDER_BY_FOR_DISCHARGING_STATUS){
            	s_Sql_Order=" order by data desc , ora  desc ";
            }
            String s_Sql_limit="";
            WcString wc=new WcString();
    		// Only a positive status is filtered, so status 0 can never be selected here.
    		if(CR.getFlgStato()>0){
				wc.addWc("flgStato="+CR.getFlgStato());
			}
    		if(CR.getData()!=null){
				wc.addWc("data='"+CR.getData()+"'");
			}
    		if(CR.getTimeDa()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeDa());
    			// Turns the clock time into seconds since midnight to match ora. Example: 14:30:15
    			// becomes 14*3600 + 30*60 + 15 = 52215.
    			long oraDa=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora>="+oraDa);
			}
    		if(CR.getTimeA()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeA());
    			long oraA=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora<="+oraA);
			}
    		// A limit of zero or less means no LIMIT clause.
    		if(CR.getLimit()>0){
				s_Sql_limit=" limit "+CR.getLimit();
			}
    		// A negative battNumb means all batteries.
    		if(CR.getBattNumb()>=0){
				wc.addWc("battNumb="+CR.getBattNumb());
			}
    		
    		
            vec=findRowsVec(s_Sql_Find+wc.toString()+s_Sql_Order+s_Sql_limit, null);



        } catch (Exception e){
            e.printStackTrace();
        }
        return vec;
    }

	public long getOra() {
		return ora;
	}

	public void setOra(long ora) {
		
		
			this.ora = ora;
			
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Returns the distinct dates that match the filter, oldest first and with no limit. Each row
	 * carries only data, and fillFields reads it through its one-column branch.
	 */
	public Vectumerator findDates(BetaLogCR CR) {
        Vectumerator vec=AB_EMPTY_VECTUMERATOR;
        try{
            String s_Sql_Find="select distinct data from BETA_LOG";
            String s_Sql_Order=" order by data ";
            
                    
            WcString wc=new WcString();
    		if(CR.getFlgStato()>0){
				wc.addWc("flgStato="+CR.getFlgStato());
			}
    		// Unlike findByCR, the battNumb condition is always added, even when it is negative.
    		wc.addWc("battNumb="+CR.getBattNumb());
    		if(CR.getData()!=null){
				wc.addWc("data='"+CR.getData()+"'");
			}
    		if(CR.getTimeDa()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeDa());
    			long oraDa=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora>="+oraDa);
			}
    		if(CR.getTimeA()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeA());
    			long oraA=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora<="+oraA);
			}
    		
    		vec=findRowsVec(s_Sql_Find+wc.toString()+s_Sql_Order, null);
        }catch (Exception e){
            e.printStackTrace();
        } 
        return vec;
    }

	/**
	 * Walks the newest rows, newest first, and skips any row whose charge equals the last charge
	 * kept. It fills perc1, perc2 and perc3 from successive new charges while the status stays
	 * discharging. After three, it returns 1 if perc1 and perc3 differ by a multiple of five,
	 * otherwise 0, and -1 if three are never reached. Example: 50, 55, 60 gives (50-60) % 5 = 0,
	 * so the result is 1; 50, 51, 52 gives -2, so the result is 0.
	 */
	public static final int isItADroidFromLogs(Context theContext,int dischargingStatus) {
		/*
		 * ritorna 1 se le prime tre percentuali distinte nello stato di discharging
		 * differiscono di un multiplo di 5, 0 altrimenti, -1 se non determinabile
		 */
		 
		BetaLog bl = new BetaLog(theContext);
		BetaLogCR CR = new BetaLogCR();
		CR.setLimit(150);
		CR.setFlgOrderBy(BetaLogCR.ORDER_BY_FOR_DISCHARGING_STATUS);

		long perc1=-1;
		long perc2=-1;
		long perc3=-1;
		long currentPerc=-1;
		int count=1;
        int isItADroid=-1;

        for (Vectumerator vec=bl.findByCR(CR);vec.hasMoreElements();) {
			BetaLog row =  (BetaLog) vec.nextElement();
			// Leaves count at 0, so the next new charge fills no slot and only raises count to 1.
			// currentPerc is kept, so a charge equal to the one before the break is still skipped.
			if(row.getFlgStato() != dischargingStatus){
				count=0;
				perc1=-1;
				perc3=-1;
				continue;
			}
			
			if(currentPerc==row.getCarica()){
				continue;
			}else{
				currentPerc=row.getCarica();
			}
			
			switch(count){
			case 1:
				perc1=row.getCarica();
				break;
			case 2:
				perc2=row.getCarica();
				break;
			case 3:
				perc3=row.getCarica();
				break;
			}
			
			if(count==3){
				if(((perc1-perc3) % 5)==0){
                   isItADroid=1;
				}else{
					isItADroid=0;
				}
				break;
			}
			
			count++;
			
		}
		return isItADroid;
	}
	

	
    @Override
    protected void updatePkAfterSave(long rowid) {
            
        setId_betaLog(rowid);
                    
    }

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(String timeLeft) {
		this.timeLeft = timeLeft;
	}

	public long getVoltage() {
		return voltage;
	}

	public void setVoltage(long voltage) {
		this.voltage = voltage;
	}

	/**
	 * CR is not used in the query. The method returns a raw Cursor over the four rows with the
	 * highest tmst.
	 */
	public Cursor findCursorByCR(BetaLogCR CR) {
		String s_Sql_Find="select * from BETA_LOG as A";
		String s_Sql_Order=" order by A.tmst desc limit 4 ";
		WcString wc=new WcString();
		return findRows(s_Sql_Find+wc.toString()+s_Sql_Order, null);
	}

	/**
	 * Returns null when getDischargingStatus() is -1. Otherwise it takes the first and last row of
	 * the filtered window, in the order findByCR gives for an unset flgOrderBy. Charge, time and
	 * temperature come from those two rows, and msecDif and percDif are end minus start for time
	 * and start minus end for charge. Example: 80% at t and 70% at t+3600000 give 3600000 ms and
	 * 10.
	 */
	public BetaHStats getBetaHStatAll(String l_data, Time l_timeDa, Time l_timeA,long l_battNumb) {
    	if(getDischargingStatus()==-1 ){
    		return null;
    	}
    	
    	BetaHStats bhs=new BetaHStats(getContext());
    	
    	//variabili locali per i calcoli
    	long startPerc=-1;
    	long startTmst=-1;
    	long stopPerc=-1;
    	long stopTmst=-1;
    	long msecDif=0;
    	long percDif=0;
    	long caricaInizio=-1;
    	long caricaFine=-1;
    	long tempInizio=-1;
    	long tempFine=-1;

    	BetaLogCR CRbl =new BetaLogCR();
    	CRbl.setData(l_data);
    	CRbl.setTimeDa(l_timeDa);
    	CRbl.setTimeA(l_timeA);
    	CRbl.setBattNumb(l_battNumb);

		boolean statConOther=false;


    	for (Vectumerator vecbl = findByCR(CRbl);vecbl.hasMoreElements();) {
    		BetaLog rowbl =  (BetaLog) vecbl.nextElement();
    		
    		if(caricaInizio==-1){
    			caricaInizio=rowbl.getCarica();
    			caricaFine=rowbl.getCarica();
    		}
    		if(tempInizio==-1){
    			tempInizio=rowbl.getTemp();
    			tempFine=rowbl.getTemp();
    		}
    		if(rowbl.getFlgStato()!=getDischargingStatus()){
    			statConOther=true;
    		}
    		if(startPerc==-1){
    			startPerc=rowbl.getCarica();
    			startTmst=rowbl.getTmst();
    		}
    		stopPerc=rowbl.getCarica();
    		stopTmst=rowbl.getTmst();
    		caricaFine=rowbl.getCarica();
    		tempFine=rowbl.getTemp();
    	}
    	 

    		// With no rows, both timestamps and both charges stay -1, so both differences come out
    		// 0.
    		msecDif=msecDif+(stopTmst-startTmst);
    		percDif=percDif+(startPerc-stopPerc);
    		
    		BetaStats bs=new BetaStats(getContext());
			bs.setMsec(msecDif);
			bs.setDiffCarica(percDif);
			bhs.setEta1(bs.getEta1());
			bhs.setData(l_data);
			bhs.setCaricaInizio(caricaInizio);
			bhs.setCaricaFine(caricaFine);
			
			bhs.setBattNumb(l_battNumb);
			bhs.setTempInizio(tempInizio);
			bhs.setTempFine(tempFine);
			
			// Flag 1 only when rows exist and every row had the discharging status.
			if(statConOther || caricaInizio==-1){
				bhs.setFlgStato(0);
			}else{
				bhs.setFlgStato(1);
			}
    	    	
    	return bhs;
	}

	/**
	 * Returns 0 when the query throws.
	 */
	public int getMaxBattNumb(){
		int i=0;
		try{
            String s_Sql_Find="select max(battNumb) as _max from BETA_LOG";
            
            i=(int) getMax(s_Sql_Find);    
           
        }catch (Exception e){
            e.printStackTrace();
        }
		return i;
	}

	public long getTemp() {
		return temp;
	}
	
	public String getTempCelsius(){
		return String.valueOf(temp/10.0)+"\u00B0C";
	}
	
	public String getTempFahrenheit(){
		// Example: temp 250 gives 250*9/5.0 = 450.0, rounded to 450, divided by ten to 45.0, plus
		// 32, so "77.0°F".
		return String.valueOf(Math.round(temp*9/5.0)/10.0+32)+"\u00B0F";
	}

	public void setTemp(long temp) {
		this.temp = temp;
	}
	
	/**
	 * Writes the same eleven fields, in the same order, that insertRecord reads back. A null eta
	 * or timeLeft is written as the text "null".
	 */
	public String getRecord(){
		return getId_betaLog()+"|"+getFlgStato()+"|"+getTmst()+"|"+getCarica()+"|"+getOra()+"|"+getData()+"|"+getTemp()+"|"+getEta()+"|"+getTimeLeft()+"|"+getVoltage()+"|"+getBattNumb();
	}
	
	/**
	 * Ignores null input and any record that does not split into exactly 11 tokens.
	 * StringTokenizer drops empty fields, so a record with an empty field is ignored too. A
	 * non-numeric token in a numeric position makes Long.parseLong throw, which is not caught
	 * here. The parsed row is saved through a new BetaLog, so this object is left unchanged.
	 */
	public void insertRecord(String record) {
		if(record!=null){
			StringTokenizer st = new StringTokenizer(record, "|");
	        if(st.countTokens() == 11) {
	        	BetaLog bl=new BetaLog(getContext());
	        	bl.setId_betaLog(Long.parseLong(st.nextToken()));
	        	bl.setFlgStato(Long.parseLong(st.nextToken()));
	        	bl.setTmst(Long.parseLong(st.nextToken()));
	        	bl.setCarica(Long.parseLong(st.nextToken()));
	        	bl.setOra(Long.parseLong(st.nextToken()));
				bl.setData(st.nextToken());
				bl.setTemp(Long.parseLong(st.nextToken()));
				bl.setEta(st.nextToken());
				bl.setTimeLeft(st.nextToken());
				bl.setVoltage(Long.parseLong(st.nextToken()));
				bl.setBattNumb(Long.parseLong(st.nextToken()));
				bl.save();
	        }
		}
	}
	
	public long getCarica() {
		return carica;
	}

	/**
	 * Within each unbroken run of discharging rows, skips the first row. It then starts a segment
	 * and moves startTmst forward to the last reading at the starting charge. Each new charge sets
	 * stopTmst to its time and stopPerc to the previous charge minus one. Example: 60 at t2 (after
	 * an earlier 60 at t1), 59 at t3 and 58 at t4 give start 60 at t2 and stop 58 at t4, so the
	 * segment adds 2 over t4-t2.
	 */
	private BetaStats getBetaStatDischargingDroid(String l_data,Time l_timeDa,Time l_timeA,long l_battNumb){
    	if(getDischargingStatus()==-1 ){
    		return null;
    	}
    	BetaStats bs;
    	bs=new BetaStats(getContext());
    	
    	//variabili locali per i calcoli
    	long startPerc=-1;
    	long startTmst=-1;
    	long currentPerc=-1;
    	long stopPerc=-1;
    	long stopTmst=-1;
    	long msecDif=0;
    	long percDif=0;

    	BetaLogCR CRbl =new BetaLogCR();
    	CRbl.setData(l_data);
    	CRbl.setTimeDa(l_timeDa);
    	CRbl.setTimeA(l_timeA);
    	CRbl.setBattNumb(l_battNumb);

    	boolean firstPercDisc=true;

    	boolean statConSoloDischarging=true;


    	for (Vectumerator vecbl = findByCR(CRbl);vecbl.hasMoreElements();) {
    		BetaLog rowbl =  (BetaLog) vecbl.nextElement();
       		
    		// Rows outside PERC_MIN..PERC_MAX take no part and do not end a segment.
    		if(rowbl.getCarica()>BetaStats.PERC_MAX || rowbl.getCarica()<BetaStats.PERC_MIN){
    			continue;
    		}
    		if(rowbl.getFlgStato()!=getDischargingStatus()){
    			statConSoloDischarging=false;
        		// Adds a segment only when it has a start, a positive duration and a real charge
        		// drop. The state is then reset, so the next discharging run skips its first row
        		// again.
        		if(startPerc>=0 && startTmst<stopTmst && (startPerc-stopPerc)>0 ){
    				msecDif=msecDif+(stopTmst-startTmst);
    				percDif=percDif+(startPerc-stopPerc);
    			}
   			
    			startPerc=-1;
    			startTmst=-1;
    			currentPerc=-1;
    	    	stopPerc=-1;
        		stopTmst=-1;
        		firstPercDisc=true;
    		}else{
    			
    			if(firstPercDisc){
    				firstPercDisc=false;
    				continue;
    			}
				
    			if(startPerc==-1){
         			startPerc=rowbl.getCarica();
          			startTmst=rowbl.getTmst();
          			stopPerc=rowbl.getCarica();
          			stopTmst=rowbl.getTmst();
          			currentPerc=startPerc;
    			}else{
    				if(currentPerc==rowbl.getCarica()){
    					if(currentPerc==startPerc){
    						startTmst=rowbl.getTmst();
    					}
    				}else{
    					stopPerc=currentPerc-1;
    					currentPerc=rowbl.getCarica();
    	          		stopTmst=rowbl.getTmst();
    				}
    			}
         		
    		}
		}
		// Closes the segment that is still open when the rows run out.
		if(startPerc>=0 && startTmst<stopTmst && (startPerc-stopPerc)>0 ){
			msecDif=msecDif+(stopTmst-startTmst);
			percDif=percDif+(startPerc-stopPerc);
		}
    	   	
		bs.setMsec(msecDif);
		bs.setDiffCarica(percDif);
		bs.setData(l_data);
		bs.setBattNumb(l_battNumb);
		if(statConSoloDischarging){
			bs.setFlgStato(1);
		}else{
			bs.setFlgStato(0);
		}
    	    	
    	return bs;
		
		
		
	}
	
	/**
	 * Deletes from BETA_LOG every row whose charge and status both equal the row just before it,
	 * including rows outside the percentage range. Then, within each discharging run, it waits
	 * until the charge leaves its first value, so a partial starting percentage is skipped. Each
	 * later change moves the segment end. Example: 70 at t1, 70 at t2 (deleted), 69 at t3 and 68
	 * at t4 give start 69 at t3 and end 68 at t4, so 1% in t4-t3.
	 */
	public BetaStats getBetaStatDischarging(String l_data,Time l_timeDa,Time l_timeA,long l_battNumb){
		if(isItADroid()){
			return getBetaStatDischargingDroid(l_data, l_timeDa, l_timeA, l_battNumb);
		}
		
    	if(getDischargingStatus()==-1 ){
    		return null;
    	}
    	BetaStats bs;
    	bs=new BetaStats(getContext());
    	
    	//variabili locali per i calcoli
    	long startPerc=-1;
    	long startTmst=-1;
    	long stopPerc=-1;
    	long stopTmst=-1;
    	long msecDif=0;
    	long percDif=0;

    	BetaLogCR CRbl =new BetaLogCR();
    	CRbl.setData(l_data);
    	CRbl.setTimeDa(l_timeDa);
    	CRbl.setTimeA(l_timeA);
    	CRbl.setBattNumb(l_battNumb);

    	boolean firstPercStep=true;
    	long firstPercStepPerc=-1;
    	boolean statConSoloDischarging=true;
    	long last_carica=-1;
    	long last_stato=-1;


    	for (Vectumerator vecbl = findByCR(CRbl);vecbl.hasMoreElements();) {
    		BetaLog rowbl =  (BetaLog) vecbl.nextElement();
    		
    		
    		// The duplicate check runs before the range filter, so last_carica and last_stato
    		// follow every row returned.
    		if(last_carica==rowbl.getCarica() && last_stato==rowbl.getFlgStato()){
    			rowbl.delete();
    			continue;
    		}else{
    			last_carica=rowbl.getCarica();
        		last_stato=rowbl.getFlgStato();
    		}
    		   		
    		if(rowbl.getCarica()>BetaStats.PERC_MAX || rowbl.getCarica()<BetaStats.PERC_MIN){
    			continue;
    		}
    		// Leaving the discharging status closes the current segment if it is valid. It also
    		// resets the skip of the first percentage.
    		if(rowbl.getFlgStato()!=getDischargingStatus()){
    			statConSoloDischarging=false;
        		if(startPerc>=0 && startTmst<stopTmst && (startPerc-stopPerc)>0 ){
    				msecDif=msecDif+(stopTmst-startTmst);
    				percDif=percDif+(startPerc-stopPerc);
    			}
   			
    			startPerc=-1;
    			startTmst=-1;
    	    	stopPerc=-1;
        		stopTmst=-1;
        		firstPercStep=true;
        		firstPercStepPerc=-1;
    		}else{
    			
    			if(firstPercStep){
    				if(firstPercStepPerc==-1 || firstPercStepPerc==rowbl.getCarica()){
    					firstPercStepPerc=rowbl.getCarica();
    				}else{
    					firstPercStep=false;
    				}
    			}
    			
    			if(!firstPercStep){
    				// Each time the charge changes, the segment end moves to this row. The first
    				// change also sets the start, with start and end both on this row.
    				if(firstPercStepPerc!=rowbl.getCarica()){
    					if(startPerc==-1){
                 			startPerc=rowbl.getCarica();
                  			startTmst=rowbl.getTmst();
                  			stopPerc=rowbl.getCarica();
                  			stopTmst=rowbl.getTmst();
            			}else{
            				stopPerc=rowbl.getCarica();
            				stopTmst=rowbl.getTmst();
            			}
         			firstPercStepPerc=rowbl.getCarica();
    				}
    			}
    		}
		}
		if(startPerc>=0 && startTmst<stopTmst && (startPerc-stopPerc)>0 ){
			msecDif=msecDif+(stopTmst-startTmst);
			percDif=percDif+(startPerc-stopPerc);
		}
    	   	
		bs.setMsec(msecDif);
		bs.setDiffCarica(percDif);
		bs.setData(l_data);
		bs.setBattNumb(l_battNumb);
		if(statConSoloDischarging){
			bs.setFlgStato(1);
		}else{
			bs.setFlgStato(0);
		}
    	    	
    	return bs;
	}
	
	/**
	 * Works like findByCR but sorts oldest first in both branches and never filters by battNumb.
	 */
	public Vectumerator findByCROldVer(BetaLogCR CR) {
        Vectumerator vec=AB_EMPTY_VECTUMERATOR;
        try{
            String s_Sql_Find="select * from BETA_LOG";
            String s_Sql_Order=" order by data , ora asc";
            if(CR.getFlgOrderBy()==BetaLogCR.ORDER_BY_FOR_DISCHARGING_STATUS){
            	s_Sql_Order=" order by data , ora ";
            }
            String s_Sql_limit="";
            WcString wc=new WcString();
    		if(CR.getFlgStato()>0){
				wc.addWc("flgStato="+CR.getFlgStato());
			}
    		if(CR.getData()!=null){
				wc.addWc("data='"+CR.getData()+"'");
			}
    		if(CR.getTimeDa()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeDa());
    			long oraDa=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora>="+oraDa);
			}
    		if(CR.getTimeA()!=null){
    			Calendar calT=Calendar.getInstance();
    			calT.setTime(CR.getTimeA());
    			long oraA=calT.get(Calendar.HOUR_OF_DAY)*3600+calT.get(Calendar.MINUTE)*60+calT.get(Calendar.SECOND);
				wc.addWc("ora<="+oraA);
			}
    		if(CR.getLimit()>0){
				s_Sql_limit=" limit "+CR.getLimit();
			}
    		
            vec=findRowsVec(s_Sql_Find+wc.toString()+s_Sql_Order+s_Sql_limit, null);



        } catch (Exception e){
            e.printStackTrace();
        }
        return vec;
    }

	public void setBattNumb(long battNumb) {
		this.battNumb = battNumb;
	}

	public long getBattNumb() {
		return battNumb;
	}
	
	/**
	 * The date bound is a text comparison done by the database, so l_data must use the same text
	 * form as the stored data column.
	 */
	public long findCaricaLast(String l_data,long l_battNumb) {
        long carica = 0;
        try {
        	String s_Sql_Find = "select * from BETA_LOG";
        	String s_Sql_Order = " order by data desc, ora desc";
        	
        	WcString wc = new WcString();
        	// Rows are sorted newest first, so this loads the latest row dated before l_data
        	// into this object. On an error the result is 0.
        	wc.addWc("data<'" + l_data + "'");

        	wc.addWc("battNumb=" + l_battNumb);

        	// carica il primo record trovato in questo oggetto
        	findFirstRecord(s_Sql_Find+wc.toString()+s_Sql_Order, null);
        	carica=getCarica();
             
        } catch (Exception e){
            e.printStackTrace();
        }
        return carica;
    }

}
