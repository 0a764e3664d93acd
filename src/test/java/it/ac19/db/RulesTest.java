/*
 * Plain JUnit checks, run without Robolectric, on the where-clause builder, rounding and division,
 * result merging, the paging enumerator, the date and duration helpers, and BetaStats's duration,
 * day type and rate logic. Several checks run the same call on both the it.ac19.db and com.ac19.db
 * classes of the same name, holding the two to the same results.
 */
package it.ac19.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ac19.beta.db.BetaStats;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The rules the jobs rest on, in the library and in the stats bean; no Android host needed. */
public class RulesTest {

	@Test
	public void whereClauseIsBuiltFromTheNonBlankConditions() {
		WcString wc = new WcString();
		wc.addWc("a=1");
		wc.addWc("  ");
		wc.addWc("b=2");
		// Blank conditions are dropped, so only two conditions are joined by AND. The exact
		// spacing is pinned by these checks.
		assertEquals("  WHERE a=1 AND  b=2", wc.toString());
		assertEquals("a=1 AND  b=2", wc.toStringWOWhere());
		wc.addGroupBy("data");
		assertTrue(wc.toString().startsWith(" GROUP BY data  WHERE"));
		// Single quotes are doubled, which is the SQL escape for a quote inside a string literal.
		assertEquals("it''s o''k", WcString.prepareSqlStatement("it's o'k"));
		assertEquals("it''s o''k", SqlLiteAdapter.prepareSqlString("it's o'k"));
	}

	@Test
	public void doubleOperatorRoundsAndDivides() {
		// round with one argument keeps two places. round(x, 2, 1) uses mode 1, which is
		// BigDecimal's round-down, so 1.236 becomes 1.23.
		assertEquals(1.24, DoubleOperator.round(1.236), 0);
		assertEquals(1.23, DoubleOperator.round(1.234), 0);
		assertEquals(1.23, DoubleOperator.round(1.236, 2, 1), 0);
		assertEquals(1.24, DoubleOperator.round(1.2355), 0);
		assertEquals(-1.24, DoubleOperator.round(-1.236), 0);
		assertEquals(1.24, com.ac19.db.DoubleOperator.round(1.2355), 0);
		assertEquals(-1.24, com.ac19.db.DoubleOperator.round(-1.236), 0);

		// 3600 divided by 720 is exactly 5.0. 3600 divided by 7 is 514.2857..., and the expected
		// 514.3 shows that the float divide keeps one decimal.
		DoubleOperator velox = new DoubleOperator(3600f);
		velox.divide(720f);
		assertEquals(5.0, velox.getResult(), 0);
		velox = new DoubleOperator(3600f);
		velox.divide(7f);
		assertEquals(514.3, velox.getResult(), 0);
		DoubleOperator third = new DoubleOperator(10.0);
		// With an explicit scale of 2 and ROUND_HALF_UP, 10 divided by 3 gives 3.33.
		third.divide(3, 2, BigDecimal.ROUND_HALF_UP);
		assertEquals(3.33, third.getResult(), 0);
		try {
			// Dividing by zero must raise ArithmeticException instead of giving infinity. The
			// AssertionError escapes the catch if the call returns.
			new DoubleOperator(1.0).divide(0f);
			throw new AssertionError("divided by zero");
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void resParmAppendKeepsTheWorstStatusAndJoinsTheMessages() {
		// append keeps the status false once any appended result has failed, and joins messages
		// with '->'. An appended result with no message adds nothing. getErrMsg adds the 'Error! '
		// prefix to the joined messages.
		ResParm rp = new ResParm(true, "first");
		rp.append(new ResParm(true));
		assertTrue(rp.getStatus());
		assertEquals("first", rp.getMsg());
		ResParm failed = new ResParm(false, "second");
		failed.setInfoMsg("info");
		rp.append(failed);
		assertFalse(rp.getStatus());
		assertEquals("first->second", rp.getMsg());
		assertEquals("info", rp.getInfoMsg());
		rp.append(failed);
		assertEquals("info->info", rp.getInfoMsg());
		assertEquals("Error! first->second->second", rp.getErrMsg());

		// The com.ac19.db ResParm must join messages and info text in the same way.
		com.ac19.db.ResParm old = new com.ac19.db.ResParm(true, "first");
		com.ac19.db.ResParm second = new com.ac19.db.ResParm(false, "second");
		second.setInfoMsg("info");
		old.append(second);
		old.append(second);
		assertEquals("first->second->second", old.getMsg());
		assertEquals("info->info", old.getInfoMsg());
	}

	@Test
	public void vectumeratorReadsInOrderAndCountsPages() {
		Vectumerator<String> v = new Vectumerator<String>();
		v.add("a");
		v.add("b");
		v.add("c");
		// Reading starts forward. After one element, setOrderBackward continues back from the
		// current point, giving b and then a. Past the start, nextElement returns null instead of
		// throwing.
		assertEquals("a", v.nextElement());
		v.setOrderBackward();
		assertEquals("b", v.nextElement());
		assertEquals("a", v.nextElement());
		assertFalse(v.hasMoreElements());
		assertNull(v.nextElement());
		v.setTotNumberOfRecords(10);
		// In backward order, moveFirst restarts at the last element, c.
		v.moveFirst();
		assertEquals("c", v.nextElement());

		// 25 records at 10 per page make 3 pages, the last one partly filled. On page 3 there are
		// no more records.
		v.setTotNumberOfRecords(25);
		v.setPageRow(10);
		assertEquals(3, v.getTotNumberOfPages());
		assertTrue(v.hasMoreRecords());
		v.setPageNumber(3);
		assertFalse(v.hasMoreRecords());
		assertTrue(new Vectumerator<String>().isEmpty());
	}

	@Test
	public void datesAndDurations() {
		// Day differences cross a year end and keep their sign. A null first date gives 0.
		assertEquals(3, SqlLiteAdapter.getDateDiff(Date.valueOf("2026-12-30"), Date.valueOf("2027-01-02")));
		assertEquals(-3, SqlLiteAdapter.getDateDiff(Date.valueOf("2027-01-02"), Date.valueOf("2026-12-30")));
		assertEquals(0, SqlLiteAdapter.getDateDiff(null, Date.valueOf("2026-12-30")));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		// The default time zone is switched to one with a daylight-saving change and restored in
		// finally so other tests keep their zone. Both classes must count calendar days, not
		// 24-hour blocks.
		try {
			// Clocks go forward on 2026-03-29, so that day has 23 hours.
			assertEquals(2, SqlLiteAdapter.getDateDiff(Date.valueOf("2026-03-28"), Date.valueOf("2026-03-30")));
			assertEquals(2, com.ac19.db.SqlLiteAdapter.getDateDiff(Date.valueOf("2026-03-28"), Date.valueOf("2026-03-30")));
		} finally {
			TimeZone.setDefault(zone);
		}
		// 3725 s is 1 h 2 min 5 s. Hours do not wrap at 24, so 90000 s shows as 25:00:00.
		assertEquals("01:02:05", SqlLiteAdapter.formatSecs(3725));
		assertEquals("25:00:00", SqlLiteAdapter.formatSecs(90000));

		// The result is not simply 720 times the charge: a charge of 50 gives 9 h and 100 gives 18
		// h 12 min. A charge of 5 gives a plug message instead of a time, and the one-argument
		// form matches the full-charge case.
		assertEquals("09:00:00", BetaStats.getDuration(720, 50));
		assertEquals("18:12:00", BetaStats.getDuration(720, 100));
		assertEquals("Please PLUG ME!", BetaStats.getDuration(720, 5));
		assertEquals("18:12:00", BetaStats.getDuration(720));

		// 2026-12-13 is a Sunday and gets TIPO_FESTIVO, the Monday after it gets TIPO_FERIALE, and
		// the Saturday before it gets TIPO_PRE_FESTIVO.
		assertEquals(BetaStats.TIPO_FESTIVO, BetaStats.getTipoByData("2026-12-13"));
		assertEquals(BetaStats.TIPO_FERIALE, BetaStats.getTipoByData("2026-12-14"));
		assertEquals(BetaStats.TIPO_PRE_FESTIVO, BetaStats.getTipoByData("2026-12-12"));
	}

	@Test
	public void eta1IsSecondsPerPercent() {
		// A bean with no data gives 0. Then 36000000 ms is 36000 s, and over 50 points that gives
		// 720 s per percent. getVelox is 3600 / 720 = 5 percent per hour.
		BetaStats bs = new BetaStats(null);
		assertEquals(0, bs.getEta1());
		bs.setMsec(36000000L);
		bs.setDiffCarica(50);
		assertEquals(720, bs.getEta1());
		assertEquals(5.0, bs.getVelox(), 0);
		BetaStats other = new BetaStats(null);
		other.setMsec(36000000L);
		other.setDiffCarica(10);
		bs.addBetaStats(other);
		// bs still reports 720 after the add. A new bean that adds bs reports 1200, which is 72000
		// s over 60 points, the two beans' sums.
		assertEquals(720, bs.getEta1());
		BetaStats sum = new BetaStats(null);
		sum.addBetaStats(bs);
		assertEquals(1200, sum.getEta1());
	}
}
