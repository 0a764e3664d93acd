/*
 * Builds SQL clause text step by step. addWc and addHavingWc share one buffer and join conditions
 * with AND after an opening keyword, which is chosen by whether that buffer is empty. addGroupBy
 * collects comma-separated columns in a second buffer. toString emits the GROUP BY part, a space,
 * then the condition part, and both buffers are created lazily on first access.
 */
package it.ac19.db;

public class WcString {

	private static final String WHERE = " WHERE";

	private static final String HAVING = " HAVING";

	private static final String AND = " AND ";

	private static final String GROUP_BY = " GROUP BY";

	private static final String SPACE = " ";

	private StringBuffer theString;

	private StringBuffer theGroupBy;

	@Override
	public String toString() {
		return getTheGroupBy().toString() + SPACE + getTheString().toString();
	}

	public void addWc(String l_wc) {
		if (l_wc.trim().equals("")) {
			return;
		}
		// The first condition opens the clause, so adding "a=1" then "b=2" yields " WHERE a=1 AND
		// b=2".
		if (getTheString().length() == 0) {
			getTheString().append(WHERE);
		} else {
			getTheString().append(AND);
		}
		getTheString().append(SPACE);
		getTheString().append(l_wc);
	}

	public void addHavingWc(String l_wc) {
		// This shares the WHERE buffer, so HAVING opens the clause only when no condition precedes
		// it; unlike addWc, blank input is not skipped.
		if (getTheString().length() == 0) {
			getTheString().append(HAVING);
		} else {
			getTheString().append(AND);
		}
		getTheString().append(SPACE);
		getTheString().append(l_wc);
	}

	private StringBuffer getTheString() {
		if (theString == null) {
			theString = new StringBuffer();
		}
		return theString;
	}

	public void addGroupBy(String l_column) {
		if (l_column.trim().equals("")) {
			return;
		}
		if (getTheGroupBy().length() == 0) {
			getTheGroupBy().append(GROUP_BY);
		} else {
			getTheGroupBy().append(",");
		}
		getTheGroupBy().append(SPACE);
		getTheGroupBy().append(l_column);
	}

	private StringBuffer getTheGroupBy() {
		if (theGroupBy == null) {
			theGroupBy = new StringBuffer();
		}
		return theGroupBy;
	}

	// Returns the conditions without the leading " WHERE " keyword.
	public String toStringWOWhere() {
		if (getTheString().length() == 0) {
			return getTheString().toString();
		} else {
			// Skips seven characters, the length of " WHERE" plus the following space.
			return getTheString().toString().substring(
					WHERE.length() + SPACE.length());
		}
	}

	public void setWhere(String l_whereCondition) {
		// Replaces any conditions added so far; when the given text is non-empty, later addWc
		// calls join with AND instead of opening with WHERE.
		theString = new StringBuffer(l_whereCondition);
	}

	// Escapes single quotes for SQL by doubling each of them.
	public final static String prepareSqlStatement(String sqlString) {
		int apoPosition = sqlString.indexOf('\'');
		while (apoPosition != -1) {
			sqlString = sqlString.substring(0, apoPosition) + "'"
					+ sqlString.substring(apoPosition, sqlString.length());
			// The search resumes two past the found quote, beyond the inserted pair, so "it's"
			// becomes "it''s" and the loop ends.
			apoPosition = sqlString.indexOf('\'', apoPosition + 2);
		}
		return sqlString;
	}

}
