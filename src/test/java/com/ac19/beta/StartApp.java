/*
 * Launches the activity that the package manager reports as the launcher and replays the first
 * service start that the launch recorded. It feeds that service one battery broadcast, then pauses
 * and resumes the screen before reading any text. It prints the title, eight label and value rows,
 * the week header and table, and any notifications posted under ids 1 to 3.
 */
package com.ac19.beta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user would and prints what the user sees. Not part of the test run: the
 * README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher through the package manager means this runner follows whichever
		// activity the manifest marks as the launcher. Class.forName then needs that class on the
		// test classpath.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, launch).setup();

		// Takes the first service start that the launch recorded as the intent to replay for
		// BetaService.
		Intent started = shadowOf(app).getNextStartedService();
		// create and then startCommand(0, 1) run the service's onCreate and onStartCommand with no
		// flags and start id 1, as for a first start.
		BetaService service = Robolectric.buildService(BetaService.class, started).create().startCommand(0, 1).get();
		// Hands a broadcast built by Fixtures, for 57 percent charge while discharging, straight
		// to the service's receiver field instead of sending a system battery broadcast.
		service.betaReceiver.onReceive(app, Fixtures.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));

		screen.pause().resume();
		Activity a = screen.get();
		System.out.println("== " + a.getTitle());
		// labels and values hold the two text views of each of the eight rows at the same index,
		// so each printed line is a label followed by its value.
		int[] labels = { R.id.txt0101, R.id.txt0201, R.id.txt0301, R.id.txt0401, R.id.txt0501, R.id.txt0601, R.id.txt0701, R.id.txt0801 };
		int[] values = { R.id.txt0102, R.id.txt0202, R.id.txt0302, R.id.txt0402, R.id.txt0502, R.id.txt0602, R.id.txt0702, R.id.txt0802 };
		for (int i = 0; i < labels.length; i++)
			System.out.println(text(a, labels[i]) + text(a, values[i]));
		System.out.println("Week from " + text(a, R.id.txtDataDa) + " " + text(a, R.id.txtMsg));
		int[][] week = { { R.id.txtWday0, R.id.txtDate0, R.id.txtEta0, R.id.txtOpTime0 }, { R.id.txtWday1, R.id.txtDate1, R.id.txtEta1, R.id.txtOpTime1 },
				{ R.id.txtWday2, R.id.txtDate2, R.id.txtEta2, R.id.txtOpTime2 }, { R.id.txtWday3, R.id.txtDate3, R.id.txtEta3, R.id.txtOpTime3 },
				{ R.id.txtWday4, R.id.txtDate4, R.id.txtEta4, R.id.txtOpTime4 }, { R.id.txtWday5, R.id.txtDate5, R.id.txtEta5, R.id.txtOpTime5 },
				{ R.id.txtWday6, R.id.txtDate6, R.id.txtEta6, R.id.txtOpTime6 } };
		for (int[] row : week)
			System.out.println("  " + text(a, row[0]) + " " + text(a, row[1]) + " " + text(a, row[2]) + " " + text(a, row[3]));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tries ids 1 to 3. An id with nothing posted returns null and is skipped.
		for (int id = 1; id <= 3; id++) {
			Notification n = shadowOf(nm).getNotification(id);
			if (n != null)
				System.out.println("Notification " + id + ": icon " + app.getResources().getResourceEntryName(n.icon) + " | "
						+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/**
	 * String.valueOf prints a null text as 'null'. A missing view id makes findViewById return
	 * null, and calling getText on it throws NullPointerException.
	 */
	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}
}
