package com.ac19.db;

import java.math.BigDecimal;

/**
 * This class is for the purpose of having "exact" calculations with doubles.
 * It is basically merges this class with the BigDecimal class and public
 * functions for calculations with and for the class.
 */
public class DoubleOperator {
	/**
	 * Each operation replaces this immutable BigDecimal. Numbers enter through their decimal
	 * string, so 0.1 stays 0.1 rather than its binary expansion.
	 */
	private BigDecimal value;

	// default constructor for 0
	public DoubleOperator() {
		setValue(new BigDecimal("0"));

	}

	// constructor for doubles
	public DoubleOperator(double l_value) {
		setValue(new BigDecimal(String.valueOf(l_value)));
	}

	// constructor for strings
	public DoubleOperator(String l_value) {
		setValue(new BigDecimal(l_value));
	}

	// constructor for float
	public DoubleOperator(float l_value) {
		setValue(new BigDecimal(String.valueOf(l_value)));
	}

	// constructor for doubles with scale and round
	public DoubleOperator(double l_value, int l_scale, int l_round) {
		setValue(new BigDecimal(String.valueOf(l_value)));
		// setScale throws ArithmeticException if l_round is ROUND_UNNECESSARY and digits would be
		// lost.
		setScale(l_scale, l_round);
	}

	// add the float
	public void add(float l_value) {
		add(String.valueOf(l_value));
	}

	// add the double
	public void add(double l_value) {
		add(String.valueOf(l_value));
	}

	// add the long
	public void add(long l_value) {
		add(String.valueOf(l_value));
	}

	// add the int
	public void add(int l_value) {
		add(String.valueOf(l_value));
	}

	// add generic wrapper called by all public routines
	private void add(String l_value) {
		BigDecimal temp = new BigDecimal(l_value);
		setValue(getValue().add(temp));
	}

	// add the DoubleOperator value
	public void add(DoubleOperator l_value) {
		// The other operand passes through a double, so digits beyond double precision are lost.
		// multiply and subtract with a DoubleOperator behave the same way.
		add(l_value.getResult());
	}

	// divide the double
	public void divide(double l_value) {
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		// The quotient keeps this value's scale, and a zero divisor throws ArithmeticException.
		// For example, "10.0" divided by 3.0 gives 3.3, and "10" divided by 3.0 gives 3.
		setValue(getValue().divide(temp, BigDecimal.ROUND_HALF_DOWN));
	}

	// divide the float
	public void divide(float l_value) {
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		setValue(getValue().divide(temp, BigDecimal.ROUND_HALF_DOWN));

	}

	// divide the double and do round
	public void divide(double l_value, int l_scale, int l_round) {
		divide(String.valueOf(l_value), l_scale, l_round);
	}

	// divide the float and do round
	public void divide(float l_value, int l_scale, int l_round) {
		divide(String.valueOf(l_value), l_scale, l_round);
	}

	// divide the integer and do rounding
	public void divide(int l_value, int l_scale, int l_round) {
		divide(String.valueOf(l_value), l_scale, l_round);
	}

	// divide the long and do rounding
	public void divide(long l_value, int l_scale, int l_round) {
		divide(String.valueOf(l_value), l_scale, l_round);
	}

	// divide by the DoubleOperator value
	public void divide(DoubleOperator l_value) {
		// Goes through divide(double), so the quotient keeps this value's scale.
		divide(l_value.getResult());
	}

	// divide the string internal with the result rounded
	private void divide(String l_value, int l_scale, int l_round) {
		BigDecimal temp = new BigDecimal(l_value);
		setValue(getValue().divide(temp, l_scale, l_round));
	}

	// get the final value as a double
	public double getResult() {
		return this.getValue().doubleValue();
	}

	// get the value of the BigDecimal
	public BigDecimal getValue() {
		return value == null ? new BigDecimal("0,0") : value;
	}

	public void movePointLeft(int n) {
		// Shifts the decimal point without rounding, so 12.5 moved left by 2 gives 0.125.
		setValue(getValue().movePointLeft(n));
	}

	public void movePointRight(int n) {
		setValue(getValue().movePointRight(n));

	}

	// multiply the double
	public void multiply(double l_value) {
		multiply(String.valueOf(l_value));
	}

	// multiply the float
	public void multiply(float l_value) {
		multiply(String.valueOf(l_value));

	}

	// multiply the integer
	public void multiply(int l_value) {
		multiply(String.valueOf(l_value));

	}

	// multiply the long
	public void multiply(long l_value) {
		multiply(String.valueOf(l_value));
	}

	// multiply the DoubleOperator value
	public void multiply(DoubleOperator l_value) {
		multiply(l_value.getResult());
	}

	// multiply the generic string value passed from the other public routines
	private void multiply(String l_value) {
		BigDecimal temp = new BigDecimal(l_value);
		// The scale grows with each multiply, so 1.5 times 2.25 gives 3.375.
		setValue(getValue().multiply(temp));
	}

	/**
	 * Rounds to two decimals, half down, so 1.236 gives 1.24 and 1.235 gives 1.23.
	 */
	public static double round(double doubleValue) {
		return round(doubleValue, 2, BigDecimal.ROUND_HALF_DOWN);
	}

	// round some double to the number of decimals
	// with java.math.BigDecimal.ROUND_HALF_DOWN a half rounds toward zero, more rounds away
	public static double round(double doubleValue, int decimalPlaces,
			int roundMethod) {
		BigDecimal temp = new BigDecimal(String.valueOf(doubleValue));
		temp = temp.movePointRight(decimalPlaces);
		switch (roundMethod) {
		case BigDecimal.ROUND_HALF_DOWN:
			// With 2 places, 1.235 becomes 123.5 and rounds to 123, while 1.2351 and 1.236 round
			// to 124, and -1.236 to -124. Any other roundMethod leaves the extra digits to be
			// dropped below.
			temp = temp.setScale(0, BigDecimal.ROUND_HALF_DOWN);
			break;
		}

		// longValue drops the fraction, and the point then moves back, so 123 becomes 1.23.
		temp = new BigDecimal(temp.longValue()).movePointLeft(decimalPlaces);

		return temp.doubleValue();
	}

	// Set the scale on the BigDecimal
	public void setScale(int scale, int round) {
		setValue(getValue().setScale(scale, round));
	}

	// set the value for the operator
	private void setValue(BigDecimal newValue) {
		this.value = newValue;
	}

	// subtract the double
	public void subtract(double l_value) {
		subtract(String.valueOf(l_value));

	}

	// generic wrapper for all the public methods
	private void subtract(String l_value) {
		BigDecimal temp = new BigDecimal(String.valueOf(l_value));
		setValue(getValue().subtract(temp));
	}

	// subtract the float
	public void subtract(float l_value) {
		subtract(String.valueOf(l_value));
	}

	// subtract the long
	public void subtract(long l_value) {
		subtract(String.valueOf(l_value));
	}

	// subtract the int
	public void subtract(int l_value) {
		subtract(String.valueOf(l_value));
	}

	// subtract the DoubleOperator value
	public void subtract(DoubleOperator l_value) {
		subtract(l_value.getResult());
	}

}
