/*
 * Opens DailyStatsActivity with a date and a battery number in its intent and checks the chart
 * pager. The tests cover one page per stored day, the page that opens first, the rate text and
 * title, the graph type menu that stores its choice and recreates the screen, and the rebuild of
 * today's hourly stats. setUp pins the local clock near 10:00 through the default time zone, and
 * tearDown restores it.
 */
package com.ac19.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ac19.beta.db.BetaHStats;
import com.google.android.gms.ads.AdView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class DailyStatsActivityTest {

	private Application app;
	private TimeZone timeZone;

	@Before
	public void setUp() {
		app = Fixtures.reset();
		timeZone = TimeZone.getDefault();
		Fixtures.localTime(10);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	private ActivityController<DailyStatsActivity> open(String date) {
		// cbnG must be a long extra; 0 selects battery 0, the battery the fixtures write.
		Intent i = new Intent(app, DailyStatsActivity.class).putExtra("dataStats", date).putExtra("cbnG", 0L);
		return Robolectric.buildActivity(DailyStatsActivity.class, i).setup();
	}

	private static ViewPager pager(DailyStatsActivity a) {
		return (ViewPager) a.findViewById(R.id.vpCharts);
	}

	/** The page on screen, as the pager adapter hands it out. */
	private static ChartFragment page(DailyStatsActivity a) {
		ViewPager vp = pager(a);
		// getItem is called on the package's own PagerAdapter to get the fragment at the current
		// position.
		return (ChartFragment) ((PagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
	}

	private static View chart(DailyStatsActivity a) {
		return ((LinearLayout) page(a).getView().findViewById(R.id.dailyChartLayout)).getChildAt(0);
	}

	private static void draw(View v) {
		// The view is never attached to a window, so it gets a 320 × 200 layout before draw runs
		// on an offscreen bitmap.
		v.layout(0, 0, 320, 200);
		v.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void onePagePerDayOpenedOnTheTappedDate() {
		for (int d = 1; d <= 3; d++)
			Fixtures.stats(Fixtures.day(d), 50, 36000000L, 9, 0);
		DailyStatsActivity a = open(Fixtures.day(2)).get();

		// Three stored days give four pages, and the page for day(2) sits at position 2.
		assertEquals(4, pager(a).getAdapter().getCount());
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals(Fixtures.day(2), page(a).getArguments().getString("date"));
		// 50 percent over 10 hours is 5.0 %/h.
		assertEquals(" 5.0 %/h (" + Fixtures.day(2) + ")", ((TextView) page(a).getView().findViewById(R.id.txtDsVelox)).getText().toString());
		assertEquals("Daily discharging rate #0", String.valueOf(a.getTitle()));
		LinearLayout ad = (LinearLayout) a.findViewById(R.id.layoutAdDailyStats);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void aSwipedPageIsForgottenWhenTheScreenCloses() {
		for (int d = 1; d <= 3; d++)
			Fixtures.stats(Fixtures.day(d), 50, 36000000L, 9, 0);
		ActivityController<DailyStatsActivity> c = open(Fixtures.day(3));
		// Swiping to the first page and then closing the screen must not make the next opening
		// start from that page.
		pager(c.get()).setCurrentItem(0);
		c.get().finish();
		c.pause().stop().destroy();

		DailyStatsActivity a = open(Fixtures.day(1)).get();
		assertEquals(Fixtures.day(1), page(a).getArguments().getString("date"));
	}

	@Test
	public void graphTypeMenuStoresTheTypeAndRecreatesTheScreen() {
		Fixtures.stats(Fixtures.day(1), 50, 36000000L, 9, 0);
		BetaHStats h = new BetaHStats(app);
		h.setData(Fixtures.day(1));
		h.setH(9);
		h.setEta1(720);
		h.setCaricaInizio(80);
		h.setCaricaFine(75);
		h.save();
		ActivityController<DailyStatsActivity> c = open(Fixtures.day(1));
		RoboMenu menu = new RoboMenu(app);
		c.get().onCreateOptionsMenu(menu);
		// There are three graph type entries, and item 1's title comes from the dsGraphType array.
		assertEquals(3, menu.size());
		assertEquals(app.getResources().getStringArray(R.array.dsGraphType)[1], menu.getItem(1).getTitle().toString());
		// Draws the chart once with the default graph type while one hourly row is present.
		draw(chart(c.get()));

		DailyStatsActivity first = c.get();
		shadowOf(first).clickMenuItem(1);
		// Choosing item 1 stores graphType and recreates the activity, and idling the looper runs
		// the recreation.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, Fixtures.prefs().getInt("graphType", 0));
		DailyStatsActivity recreated = c.get();
		// The controller now holds a new activity, whose page carries graph type 1 in its
		// arguments.
		assertTrue(recreated != first);
		assertEquals(1, page(recreated).getArguments().getInt("graphType"));
		draw(chart(recreated));
	}

	@Test
	public void todaysHourlyStatsAreRefreshedAtMostOnceAnHour() {
		Fixtures.prefs().edit().putInt("discStats", 3).commit();
		// Two log rows today at 08:00 and 09:00, with status 3, which matches discStats.
		Fixtures.log(Fixtures.day(0), 8 * 3600, 90, 3, 0);
		Fixtures.log(Fixtures.day(0), 9 * 3600, 85, 3, 0);
		open(Fixtures.day(0));
		BetaHStats h = new BetaHStats(app);
		// Opening today's page builds 24 hourly rows, with hour 8 starting at 90.
		assertEquals(24, h.findByBetaStats(Fixtures.day(0), 0).size());
		assertEquals(90, ((BetaHStats) h.findByBetaStats(Fixtures.day(0), 0).elementAt(8)).getCaricaInizio());

		h.deleteAll();
		// Opened again within the same hour, the page does not rebuild the rows, so the table
		// stays empty.
		open(Fixtures.day(0));
		assertEquals(0, h.findByBetaStats(Fixtures.day(0), 0).size());
	}
}
