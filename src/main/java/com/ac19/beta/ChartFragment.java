/*
 * Builds one page of daily stats from the arguments that getInstance stores. onCreateView reads
 * the day's record through BetaStats.findByData to fill the velocity and operating-time texts,
 * then loads that day's hourly rows through BetaHStats.findByBetaStats and adds a ChartView that
 * fills the chart layout. ChartView maps values linearly between the first and last y label down
 * the height, and hours 0 to 24 across the width, inside a 30-pixel margin on each side.
 */
package com.ac19.beta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ac19.beta.db.BetaHStats;
import com.ac19.beta.db.BetaStats;

import it.ac19.db.AC19Fragment;
import it.ac19.db.Vectumerator;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * One page of the daily stats: the day's velocity and operating time, and a chart of its hourly
 * rows. Graph type 0 draws the charge (100 to 0), 1 the hourly velocity between the first and the
 * last y label, 2 the same with the axis from the maximum down to 0.
 */
public class ChartFragment extends AC19Fragment {

	private static final String ARG_DATE = "date";
	private static final String ARG_X_LABELS = "xLabels";
	private static final String ARG_Y_LABELS = "yLabels";
	private static final String ARG_GRAPH_TYPE = "graphType";
	private static final String ARG_BATT_NUMB = "battNumb";

	/**
	 * All five values travel in the arguments bundle, and onCreateView reads each key back from
	 * it.
	 */
	public static ChartFragment getInstance(String date, String[] xLabels, String[] yLabels, int graphType, long battNumb) {
		ChartFragment cf = new ChartFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DATE, date);
		args.putStringArray(ARG_X_LABELS, xLabels);
		args.putStringArray(ARG_Y_LABELS, yLabels);
		args.putInt(ARG_GRAPH_TYPE, graphType);
		args.putLong(ARG_BATT_NUMB, battNumb);
		cf.setArguments(args);
		return cf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chart_fragm, container, false);
		Bundle args = getArguments();
		String date = args.getString(ARG_DATE);
		long battNumb = args.getLong(ARG_BATT_NUMB);

		BetaStats bs = new BetaStats(getActivity().getApplicationContext());
		// findByData loads the matching record into bs itself, so the getters below read that
		// day's values.
		bs.findByData(date, battNumb);
		((TextView) v.findViewById(R.id.txtDsVelox)).setText(" " + bs.getVelox() + " %/h (" + date + ")");
		((TextView) v.findViewById(R.id.txtDsOpTime)).setText(" " + bs.getDuration());

		BetaHStats bhs = new BetaHStats(getActivity().getApplicationContext());
		Vectumerator hours = bhs.findByBetaStats(date, battNumb);
		((LinearLayout) v.findViewById(R.id.dailyChartLayout)).addView(new ChartView(getActivity(), hours,
				args.getStringArray(ARG_X_LABELS), args.getStringArray(ARG_Y_LABELS), args.getInt(ARG_GRAPH_TYPE)),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	private static class ChartView extends View {
		private static final int MARGIN = 30;
		private final Vectumerator hours;
		private final String[] xLabels;
		private final String[] yLabels;
		private final int graphType;
		private final Paint paint = new Paint();

		ChartView(Context context, Vectumerator hours, String[] xLabels, String[] yLabels, int graphType) {
			super(context);
			this.hours = hours;
			this.xLabels = xLabels;
			// With no y labels the axis runs from 100 down to 0, the charge scale.
			this.yLabels = (yLabels == null) ? new String[] { "100", "0" } : yLabels;
			this.graphType = graphType;
		}

		/**
		 * Labels are read with the default locale's number format, so they must be written in that
		 * format; a label that fails to parse counts as 0.
		 */
		private static double parse(String label) {
			try {
				return NumberFormat.getNumberInstance().parse(label).doubleValue();
			} catch (ParseException e) {
				return 0;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth() - 2 * MARGIN;
			float h = getHeight() - 2 * MARGIN;
			double top = parse(yLabels[0]);
			double bottom = parse(yLabels[yLabels.length - 1]);
			// Equal first and last labels would make the divisions below divide by zero, so the
			// range falls back to 1.
			double range = (top == bottom) ? 1 : top - bottom;

			canvas.drawColor(Color.WHITE);
			paint.setColor(Color.GRAY);
			paint.setTextSize(12);
			for (int i = 0; i < yLabels.length; i++) {
				// For example, labels 100, 50 and 0 with h = 400 put the 50 line at 30 + (100 -
				// 50) / 100 * 400 = 230.
				float y = MARGIN + (float) ((top - parse(yLabels[i])) / range * h);
				canvas.drawLine(MARGIN, y, MARGIN + w, y, paint);
				canvas.drawText(yLabels[i], 0, y, paint);
			}
			for (String label : xLabels) {
				// X labels are parsed as hours on a 24-hour axis, e.g. "12" with w = 600 lands at
				// 30 + 300 = 330, written 15 pixels below the plot.
				canvas.drawText(label, MARGIN + (float) (parse(label) / 24 * w), MARGIN + h + 15, paint);
			}

			paint.setStrokeWidth(3);
			for (int i = 0; i < hours.size(); i++) {
				BetaHStats row = (BetaHStats) hours.elementAt(i);
				// Each row covers hour getH to getH + 1, so hour 23 ends at the right edge of the
				// plot.
				float x0 = MARGIN + row.getH() * w / 24;
				float x1 = MARGIN + (row.getH() + 1) * w / 24;
				if (graphType == 0) {
					paint.setColor(Color.BLUE);
					canvas.drawLine(x0, MARGIN + (float) ((top - row.getCaricaInizio()) / range * h), x1,
							MARGIN + (float) ((top - row.getCaricaFine()) / range * h), paint);
				} else {
					// The velocity is clamped into the label range so the bar never leaves the
					// plot.
					double velox = Math.max(bottom, Math.min(top, row.getVelox()));
					paint.setColor(velox < 0 ? Color.GREEN : Color.RED);
					// Bars run from the zero line to the value; with labels 10 and -10 and h =
					// 400, zero sits at 230, and the min and max calls keep top below bottom for
					// both signs.
					float zero = MARGIN + (float) ((top - Math.max(bottom, Math.min(top, 0))) / range * h);
					canvas.drawRect(x0, Math.min(zero, MARGIN + (float) ((top - velox) / range * h)), x1,
							Math.max(zero, MARGIN + (float) ((top - velox) / range * h)), paint);
				}
			}
		}
	}
}
