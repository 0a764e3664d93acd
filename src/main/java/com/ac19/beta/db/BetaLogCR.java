package com.ac19.beta.db;

import java.sql.Time;

/**
 * Criteria for a BETA_LOG query. A fresh object has flgStato, limit and battNumb at -1, strings
 * and times null, and stats ordering.
 */
public class BetaLogCR {
	
	/**
	 * Values for flgOrderBy. These are plain static fields, so compare against them by value.
	 */
	public static long ORDER_BY_FOR_STATS=0;
	public static long ORDER_BY_FOR_DISCHARGING_STATUS=1;

	private long flgStato=-1;
	private String data;
	private long flgOrderBy = ORDER_BY_FOR_STATS;
	/**
	 * Start and end of a time-of-day window, such as the one-hour windows built in
	 * BetaHStats.updateDailyStats.
	 */
	private Time timeDa;
	private Time timeA;
	private long limit = -1;
	private long battNumb = -1;
	
	public BetaLogCR() {
	}

	/**
	 * @return the flgStato
	 */
	public long getFlgStato() {
		return flgStato;
	}


	/**
	 * @param flgStato the flgStato to set
	 */
	public void setFlgStato(long flgStato) {
		this.flgStato = flgStato;
	}


	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param dataA the data to set
	 */
	public void setData(String dataA) {
		this.data = dataA;
	}

	/**
	 * @return the timeDa
	 */
	public Time getTimeDa() {
		return timeDa;
	}

	/**
	 * @param timeDa the timeDa to set
	 */
	public void setTimeDa(Time timeDa) {
		this.timeDa = timeDa;
	}

	/**
	 * @return the timeA
	 */
	public Time getTimeA() {
		return timeA;
	}

	/**
	 * @param timeA the timeA to set
	 */
	public void setTimeA(Time timeA) {
		this.timeA = timeA;
	}

	/**
	 * @return the flgOrderBy
	 */
	public long getFlgOrderBy() {
		return flgOrderBy;
	}

	/**
	 * @param flgOrderBy the flgOrderBy to set
	 */
	public void setFlgOrderBy(long flgOrderBy) {
		this.flgOrderBy = flgOrderBy;
	}

	/**
	 * @return the limit
	 */
	public long getLimit() {
		return limit;
	}

	/**
	 * @param limit the limit to set
	 */
	public void setLimit(long limit) {
		this.limit = limit;
	}

	public long getBattNumb() {
		return battNumb;
	}

	public void setBattNumb(long battNumb) {
		this.battNumb = battNumb;
	}


}
