package com.ac19.beta.db;

/**
 * Criteria for BetaStats.findCursorByCR. A null date or a -1 number leaves that filter off;
 * flgOrderBy 0 sorts by ascending date, any other value by descending date.
 */
public class BetaStatsCR {

	private long flgStato=-1;
	private long flgTipo=-1;
	private String dataDa;
	private String dataA;
	private int numDays=-1;
	private long battNumb=-1;
	private long flgOrderBy=0;

	public BetaStatsCR() {
	}

	public long getFlgStato() {
		return flgStato;
	}

	public long getFlgTipo() {
		return flgTipo;
	}

	public void setFlgTipo(long flgTipo) {
		this.flgTipo = flgTipo;
	}

	public String getDataDa() {
		return dataDa;
	}

	public void setDataDa(String dataDa) {
		this.dataDa = dataDa;
	}

	public String getDataA() {
		return dataA;
	}

	public void setDataA(String dataA) {
		this.dataA = dataA;
	}

	public int getNumDays() {
		return numDays;
	}

	public void setNumDays(int numDays) {
		this.numDays = numDays;
	}

	public long getBattNumb() {
		return battNumb;
	}

	public void setBattNumb(long battNumb) {
		this.battNumb = battNumb;
	}

	public long getFlgOrderBy() {
		return flgOrderBy;
	}

	public void setFlgOrderBy(long flgOrderBy) {
		this.flgOrderBy = flgOrderBy;
	}

}
