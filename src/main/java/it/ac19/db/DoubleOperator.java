/*
 * Mutable decimal accumulator over a BigDecimal: each operation replaces the held value with the
 * result. Primitive arguments pass through String.valueOf before becoming a BigDecimal, and
 * DoubleOperator arguments pass through their double result. getResult turns the value back into a
 * double. The static round helpers work separately on a plain double.
 */
package it.ac19.db;

import java.math.BigDecimal;

public class DoubleOperator {
	private BigDecimal value;
	
	public DoubleOperator(){
		// Starts at zero with scale 0.
		this.setValue(new BigDecimal("0"));
	}
	
	public DoubleOperator(double l_value){
		// String.valueOf(0.1) is "0.1", so the value is exactly 0.1, whereas new BigDecimal(0.1)
		// would hold the full binary expansion.
		this.setValue(new BigDecimal(String.valueOf(l_value)));
	}
	
	public DoubleOperator(String l_value){
		this.setValue(new BigDecimal(l_value));
	}
	
	public DoubleOperator(float l_value){
		this.setValue(new BigDecimal(String.valueOf(l_value)));
	}
	
	/**
	 * Rounding is applied right after construction: (2.345, 2, 4), where 4 is ROUND_HALF_UP, gives
	 * 2.35.
	 */
	public DoubleOperator(double l_value,int l_scale,int l_round){
		this.setValue(new BigDecimal(String.valueOf(l_value)));
		this.setScale(l_scale, l_round);
	}
	
	public void add(float l_value){
		add(String.valueOf(l_value));
	}
	
	public void add(double l_value){
		add(String.valueOf(l_value));
	}
	
	public void add(long l_value){
		add(String.valueOf(l_value));
	}
	
	public void add(int l_value){
		
		add(String.valueOf(l_value));
	}
	
	private void add(String l_value){
		BigDecimal temp = new BigDecimal(l_value);
		this.setValue(this.getValue().add(temp));
	}

	public void add(DoubleOperator l_value){
		// Goes through getResult, so the other value is first rounded to a double.
		this.add(l_value.getResult());
	}

	public void divide(double l_value){
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		// The result keeps this value's current scale and rounds with mode 5, ROUND_HALF_DOWN. For
		// example, a value built from "10" (scale 0) divided by 4.0 gives 2, while 10.0 (scale 1)
		// divided by 4.0 gives 2.5.
		this.setValue(this.getValue().divide(temp,5));
		
	}

	public void divide(float l_value){
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		this.setValue(this.getValue().divide(temp,5));
	}
	
	public void divide(double l_value,int l_scale,int l_round){
		this.divide(String.valueOf(l_value),l_scale,l_round);
	}
	
	public void divide(float l_value,int l_scale,int l_round){
		this.divide(String.valueOf(l_value),l_scale,l_round);
	}
	
	public void divide(int l_value,int l_scale,int l_round){
		this.divide(String.valueOf(l_value),l_scale,l_round);
	}
	
	public void divide(long l_value,int l_scale,int l_round){
		this.divide(String.valueOf(l_value),l_scale,l_round);
	}

	public void divide(DoubleOperator l_value){
		// Uses divide(double), so the result takes this value's scale and ROUND_HALF_DOWN.
		this.divide(l_value.getResult());
	}

	/**
	 * BigDecimal throws ArithmeticException on a zero divisor.
	 */
	private void divide(String l_value,int l_scale,int l_round){
		BigDecimal temp = new BigDecimal(l_value);
		this.setValue(this.getValue().divide(temp,l_scale,l_round));
	}
	
	/**
	 * Converts to double, so digits beyond double precision are lost.
	 */
	public double getResult(){
		return this.getValue().doubleValue();
	}
	
	public BigDecimal getValue() {
		return value==null?new BigDecimal("0,0"):value;
	}
	
	/**
	 * Shifts the decimal point without rounding: 1.5 moved left by 2 gives 0.015.
	 */
	public void movePointLeft(int n) { setValue (this.getValue().movePointLeft(n));}
	
	public void movePointRight(int n){ setValue (this.getValue().movePointRight(n));}
	
	public void multiply(double l_value){
		this.multiply(String.valueOf(l_value));
	}
	
	public void multiply(float l_value){
		this.multiply(String.valueOf(l_value));
	}
	
	public void multiply(int l_value){
		this.multiply(String.valueOf(l_value));
	}
	
	public void multiply(long l_value){
		this.multiply(String.valueOf(l_value));
	}
	public void multiply(DoubleOperator l_value){
		this.multiply(l_value.getResult());
	}

	private void multiply(String l_value){
		BigDecimal temp = new BigDecimal(l_value);
		this.setValue(this.getValue().multiply(temp));
	}
	
	/**
	 * Defaults to 2 places with half-down rounding: 2.675 becomes 267.5, rounds to 267, and the
	 * result is 2.67.
	 */
	public static double round(double doubleValue){ return round(doubleValue,2,5);}
	
	/**
	 * Mode 5 rounds half down before longValue. Example with 2 places: 1.236 gives 123.6, rounded
	 * 124, result 1.24, while 1.235 gives 1.23 and -1.236 gives -1.24. Other modes only truncate.
	 */
	public static double round(double doubleValue,int decimalPlaces, int roundMethod){
		
		BigDecimal temp = new BigDecimal(String.valueOf(doubleValue));
		
		temp = temp.movePointRight(decimalPlaces);
		
		switch (roundMethod){
		case 5: temp = temp.setScale(0, BigDecimal.ROUND_HALF_DOWN);break;
		default: break;
		}
		temp = (new BigDecimal( temp.longValue())).movePointLeft(decimalPlaces);
		return temp.doubleValue();
	}
	
	/**
	 * round is a BigDecimal rounding-mode number: scale 2 with mode 4 turns 1.005 into 1.01.
	 */
	public void setScale(int scale,int round){
		this.setValue(this.getValue().setScale(scale,round));
	}

	private void setValue(BigDecimal newValue) {
		this.value = newValue;
	}
	
	public void subtract(double l_value){
		this.subtract(String.valueOf(l_value));
	}
	
	private void subtract(String l_value){
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		this.setValue(this.getValue().subtract(temp));
	}
	
	public void subtract(float l_value){
		this.subtract(String.valueOf(l_value));
	}
	
	public void subtract(long l_value){
		this.subtract(String.valueOf(l_value));
	}
	
	public void subtract(int l_value){
		this.subtract(String.valueOf(l_value));
	}
	
	/**
	 * Goes through getResult, so the other value is first rounded to a double.
	 */
	public void subtract(DoubleOperator l_value){
		this.subtract(l_value.getResult());
	}
	
	
	
}
