package com.ac19.beta.db;

/**
 * Criteria for BetaHStats.findByCR. A null date or a -1 number leaves that filter off.
 */
public class BetaHStatsCR {

	/**
	 * Only values > 0 filter, so 0 is treated like -1.
	 */
	private long flgStato=-1;
	private String data;
	private String dataA;
	private long battNumb=-1;
	
	
	public BetaHStatsCR() {
	}

	public String getData() {
		return data;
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


	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return the dataA
	 */
	public String getDataA() {
		return dataA;
	}

	/**
	 * @param dataA the dataA to set
	 */
	public void setDataA(String dataA) {
		this.dataA = dataA;
	}

	public long getBattNumb() {
		return battNumb;
	}

	public void setBattNumb(long battNumb) {
		this.battNumb = battNumb;
	}


}
