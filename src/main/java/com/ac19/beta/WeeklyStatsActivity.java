/*
 * Shows a fixed drawing on the weekly stats layout. SampleView precomputes one array of line
 * endpoints, then draws it as red lines with blue dots at every endpoint.
 */
package com.ac19.beta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeeklyStatsActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weekly_stats);

		LinearLayout llG = (LinearLayout) findViewById(R.id.llGraph);
		// 320 by 320 pixels: the 300 by 300 pattern and its offset of 10 on each side.
		llG.addView(new SampleView(this), 320, 320);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static class SampleView extends View {
		// ***** Static Properties:
		private static final float SIZE = 300;
		private static final int SEGS = 32;
		private static final int X = 0;
		private static final int Y = 1;

		// ***** Properties:
		private TextView statsLog;
		private Paint mPaint = new Paint();
		private float[] mPts;

		public SampleView(Context context) {
			super(context);
			buildPoints();
		}

		/**
		 * Builds SEGS + 1 = 33 segments of four floats each, 132 in all. Segment i runs from (300
		 * - i*9.375, 0) to (0, i*9.375), so i = 0 lies along the top edge and i = 32 along the
		 * left edge.
		 */
		private void buildPoints() {
			mPts = new float[(SEGS + 1) * 4];
			float value = 0;
			float pas = (SIZE) / SEGS;
			for (int i = 0; i <= SEGS; i++) {
				mPts[i * 4 + X] = SIZE - value;
				mPts[i * 4 + Y] = 0;
				mPts[i * 4 + X + 2] = 0;
				mPts[i * 4 + Y + 2] = value;
				value = value + pas;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			canvas.translate(10, 10);
			canvas.drawColor(Color.WHITE);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(0);
			// drawLines reads the array four floats per segment, while drawPoints reads it in
			// pairs and marks each endpoint.
			canvas.drawLines(mPts, paint);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			canvas.drawPoints(mPts, paint);
		}
	}
}
