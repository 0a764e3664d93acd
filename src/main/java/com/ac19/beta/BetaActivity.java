/*
 * Shows battery information and one week of per-day statistics, and lets the user page between
 * weeks and open related screens. onCreate wires the buttons, starts BetaService and stores
 * serviceDesired as true. onRestart and onResume both call showStats, which reads the default
 * shared preferences for the battery block, derives a Monday-to-Sunday range from the start date
 * kept under the DDS key (or the current week's Monday), fills seven table rows from BetaStats and
 * writes that start date back. The week buttons rewrite DDS and call onResume to redraw, and
 * onDestroy removes DDS, so a new instance opens on the current week.
 */
package com.ac19.beta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaStats;
import com.ac19.beta.db.BetaStatsCR;
import com.ac19.db.DoubleOperator;
import it.ac19.db.Vectumerator;

import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("unused")
public class BetaActivity extends Activity {

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds the matching dialog, and any other id
     * yields null.
     */
    static final int DIALOG_SHUTDOWN = 1;
    static final int DIALOG_CLEAR_LOG = 2;
    /**
     * Preference key for the first day of the displayed week. The stored string is parsed with
     * Date.valueOf, so it must be in the yyyy-mm-dd form that method accepts, or the parse throws
     * IllegalArgumentException.
     */
    public static final String SHARED_PREF_DATA_DA_STATS = "DDS";
    /**
     * Kept so the shutdown dialog stops the same service component that onCreate started.
     */
    Intent betaIntent;
    /**
     * Default shared preferences of the application context, assigned in onCreate before any
     * listener or showStats can use it. It is the same store that showStats also opens as sp, so
     * both names read the same keys.
     */
    SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on setOnClickListener.
        setContentView(R.layout.main);

        // shutdown button
        Button btnShutdown = (Button) findViewById(R.id.btnShutdown);
        btnShutdown.setOnClickListener(btnShutdownListener);

        // hide button
        Button btnHide = (Button) findViewById(R.id.btnHide);
        btnHide.setOnClickListener(btnHideButtonListener);

        // about button
        Button btnAbout = (Button) findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(btnAboutListener);

        // settings button
        Button btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(btnSettingsListener);

        // previous Week button
        Button btnPrevWeek = (Button) findViewById(R.id.btnPrevWeek);
        btnPrevWeek.setOnClickListener(btnPrevWeekListener);

        // next Week button
        Button btnNextWeek = (Button) findViewById(R.id.btnNextWeek);
        btnNextWeek.setOnClickListener(btnNextWeekListener);

        // startService on a service that is already running delivers another start command rather
        // than creating a second instance, so each creation of this screen can call it.
        betaIntent = new Intent(this, BetaService.class);
        startService(betaIntent);
        settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // serviceDesired is set to true every time the screen is created; commit writes it
        // synchronously before onCreate returns.
        Editor editor = settings.edit();
        editor.putBoolean("serviceDesired", true);
        editor.commit();

    }

    /**
     * The legacy dialog API calls this the first time an id is shown and reuses the returned
     * dialog afterwards. Both dialogs are non-cancelable, so only Yes or No closes them.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder confirmDialog;
        switch (id) {
        case DIALOG_SHUTDOWN:
            confirmDialog = new AlertDialog.Builder(this);
            confirmDialog.setTitle("Shutdown Battery E.T.A.");
            confirmDialog
                    .setMessage("Are you sure you want close the application?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        @SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    // The service is stopped before finish, so closing the screen
                                    // this way also ends the background work started in onCreate.
                                    stopService(betaIntent);
                                    dialog.cancel();
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
            dialog = confirmDialog.create();
            break;

        case DIALOG_CLEAR_LOG:
            confirmDialog = new AlertDialog.Builder(this);
            confirmDialog.setTitle("Battery E.T.A. logs");
            confirmDialog.setMessage("Are you sure you want clear all logs?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        @SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    // Every BetaLog row and then every BetaStats row is deleted,
                                    // and the screen finishes rather than redrawing an empty
                                    // table.
                                    BetaLog bl = new BetaLog(
                                            getApplicationContext());
                                    bl.deleteAll();
                                    BetaStats bs = new BetaStats(
                                            getApplicationContext());
                                    bs.deleteAll();
                                    finish();
                                }

                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });

            dialog = confirmDialog.create();
            break;

        default:
            dialog = null;
        }
        return dialog;
    }

    // show widget main info and stats
    private void showStats() {
        // Locks on the activity so two calls cannot interleave their view updates. When the screen
        // is restarted, onRestart and then onResume each run this method, so the table is built
        // twice.
        synchronized (this) {
            BetaStats bean = new BetaStats(getApplicationContext());
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            // show main info
            final int percent = sp.getInt("percent", -1);
            if (percent != -1) {
                final String technology = sp.getString("technology",
                        "No % level available!");
                final int eta1 = sp.getInt("eta1", -1);
                // The speed text is 3600 divided by eta1 through DoubleOperator. When eta1 is 0
                // the division is skipped and the field shows only a space.
                DoubleOperator velox = new DoubleOperator(3600.0F);
                String veloxS = "";
                if (eta1 != 0) {
                    velox.divide(eta1);
                    veloxS = String.valueOf(velox.getResult());
                }
                // Any statsType other than W, including an unexpected value, is labelled Working
                // Days.
                String statsType = settings.getString("statsType", "W");
                String s = statsType.equals("W") ? "Week Days" : "Working Days";
                // statsDay is stored as a string and parsed here; a value that is not a whole
                // number throws NumberFormatException and stops the redraw.
                int statsDays = Integer.valueOf(settings.getString("statsDay",
                        "4"));
                final String health = sp.getString("health",
                        "No health status available!");
                final String temp = sp.getString("TEMP",
                        "No temperature level available!");
                final String volt = sp.getString("volt",
                        "No voltage level available!");

                ((TextView) findViewById(R.id.txt0102)).setText(" "
                        + technology + " battery at " + percent + "%");
                ((TextView) findViewById(R.id.txt0202)).setText(" " + health);
                ((TextView) findViewById(R.id.txt0302)).setText(" " + temp);
                ((TextView) findViewById(R.id.txt0402)).setText(" " + volt);
                ((TextView) findViewById(R.id.txt0502)).setText(" " + s
                        + " on " + statsDays + " day/s");
                ((TextView) findViewById(R.id.txt0602)).setText(" " + veloxS);
                final Time etaTime = BetaService.getEta(eta1, percent);
                ((TextView) findViewById(R.id.txt0702)).setText(" "
                        + formatTime(etaTime) + " ("
                        + BetaService.getTimeLeft(etaTime) + " left)");
                ((TextView) findViewById(R.id.txt0802)).setText(" "
                        + BetaStats.getDuration(eta1));

                // discStatsOld holds -1 until a change of discharging status is recorded. Once it
                // is set, the message shows it next to the current discStats value.
                final int oldDischargingStatus = settings.getInt("discStatsOld",
                        -1);
                if (oldDischargingStatus != -1) {
                    final int dischargingStatus = settings.getInt("discStats",
                            -1);
                    ((TextView) findViewById(R.id.txtMsg)).setText(getResources()
                            .getString(R.string.dischargingStatusChanged)
                            + " Old: "
                            + oldDischargingStatus
                            + " New: " + dischargingStatus);
                }
            }

            // calculate start and end date (one week)
            BetaStatsCR CR;
            Calendar cal = Calendar.getInstance();
            // Weeks run Monday to Sunday whatever the locale's first day of week, so a Sunday
            // resolves to the Monday before it.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            // Stats start date from settings
            CR = new BetaStatsCR();

            // With no DDS saved, the start is this week's Monday as set in cal above. The time of
            // day still held in cal is dropped when it is formatted to a date.
            String dataDa = settings.getString(SHARED_PREF_DATA_DA_STATS,
                    BetaStats.formatDate(new Date(cal.getTimeInMillis())));
            CR.setDataDa(dataDa);
            ((TextView) findViewById(R.id.txtDataDa)).setText(dataDa);

            // Stats end date: six days after the start date
            @SuppressWarnings("deprecation")
            final Date dataAD = Date.valueOf(dataDa);
            // The end is counted from the parsed start, not from cal's earlier value, so a week
            // picked with the arrows keeps its span. A Monday start plus 6 days gives the
            // following Sunday, seven days inclusive.
            cal.setTime(dataAD);
            cal.add(Calendar.DAY_OF_YEAR, 6);
            
            final Date dataAD1 = new Date(cal.getTimeInMillis());
            final String dataA = BetaStats.formatDate(dataAD1);
            CR.setDataA(dataA);

            Log.d("SHOW_STATS",
                    "Stats- dataDa: " + dataDa + " dataA: " + dataA);
            
            // disable 'next week' button if current week
            Button btnNext = (Button)findViewById(R.id.btnNextWeek);
            // The next-week button is shown only once today is past the week's end, which is when
            // btnNextWeekListener's test passes for the next start, so a visible button is never a
            // no-op for the week on screen.
            if(BetaStats.getDateDiff(dataAD1, BetaStats.getToday()) <= 0) {
            	btnNext.setVisibility(View.INVISIBLE);
            } else {
            	btnNext.setVisibility(View.VISIBLE);
            }
            
            // Only dataDa and dataA are set, so the other filters stay off. flgOrderBy keeps its
            // default of 0, which sorts by ascending date, so rows arrive in date order.
            Vectumerator vec = bean.findVecByCR(CR);

            TextView txtDay = null;
            TextView txtDate = null;
            TextView txtEta = null;
            TextView txtOpTime = null;

            // reset rows from previous view
            for (int i = 0; i < 7; i++) {
                // Each of the seven rows is cleared first, so a week with fewer stored days shows
                // no values left over from the week drawn before.
                switch (i) {
                case 0:
                    txtDay = (TextView) findViewById(R.id.txtWday0);
                    txtDate = (TextView) findViewById(R.id.txtDate0);
                    txtEta = (TextView) findViewById(R.id.txtEta0);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime0);
                    break;
                case 1:
                    txtDay = (TextView) findViewById(R.id.txtWday1);
                    txtDate = (TextView) findViewById(R.id.txtDate1);
                    txtEta = (TextView) findViewById(R.id.txtEta1);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime1);
                    break;
                case 2:
                    txtDay = (TextView) findViewById(R.id.txtWday2);
                    txtDate = (TextView) findViewById(R.id.txtDate2);
                    txtEta = (TextView) findViewById(R.id.txtEta2);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime2);
                    break;
                case 3:
                    txtDay = (TextView) findViewById(R.id.txtWday3);
                    txtDate = (TextView) findViewById(R.id.txtDate3);
                    txtEta = (TextView) findViewById(R.id.txtEta3);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime3);
                    break;
                case 4:
                    txtDay = (TextView) findViewById(R.id.txtWday4);
                    txtDate = (TextView) findViewById(R.id.txtDate4);
                    txtEta = (TextView) findViewById(R.id.txtEta4);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime4);
                    break;
                case 5:
                    txtDay = (TextView) findViewById(R.id.txtWday5);
                    txtDate = (TextView) findViewById(R.id.txtDate5);
                    txtEta = (TextView) findViewById(R.id.txtEta5);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime5);
                    break;
                case 6:
                    txtDay = (TextView) findViewById(R.id.txtWday6);
                    txtDate = (TextView) findViewById(R.id.txtDate6);
                    txtEta = (TextView) findViewById(R.id.txtEta6);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime6);
                    break;
                }

                txtDay.setText("");
                txtDate.setText("");
                txtEta.setText("");
                txtOpTime.setText("");

            }

            // fill rows with the stats of the week
            int i = 0;
            BetaStats row;
            String[] weekDays = getResources().getStringArray(
                    R.array.weekDay);

            // i counts the rows returned, and the i-th row fills table line i, starting from the
            // top line.
            while (vec.hasMoreElements()) {
                row = (BetaStats) vec.nextElement();
                switch (i) {
                case 0:
                    txtDay = (TextView) findViewById(R.id.txtWday0);
                    txtDate = (TextView) findViewById(R.id.txtDate0);
                    txtEta = (TextView) findViewById(R.id.txtEta0);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime0);
                    break;
                case 1:
                    txtDay = (TextView) findViewById(R.id.txtWday1);
                    txtDate = (TextView) findViewById(R.id.txtDate1);
                    txtEta = (TextView) findViewById(R.id.txtEta1);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime1);
                    break;
                case 2:
                    txtDay = (TextView) findViewById(R.id.txtWday2);
                    txtDate = (TextView) findViewById(R.id.txtDate2);
                    txtEta = (TextView) findViewById(R.id.txtEta2);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime2);
                    break;
                case 3:
                    txtDay = (TextView) findViewById(R.id.txtWday3);
                    txtDate = (TextView) findViewById(R.id.txtDate3);
                    txtEta = (TextView) findViewById(R.id.txtEta3);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime3);
                    break;
                case 4:
                    txtDay = (TextView) findViewById(R.id.txtWday4);
                    txtDate = (TextView) findViewById(R.id.txtDate4);
                    txtEta = (TextView) findViewById(R.id.txtEta4);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime4);
                    break;
                case 5:
                    txtDay = (TextView) findViewById(R.id.txtWday5);
                    txtDate = (TextView) findViewById(R.id.txtDate5);
                    txtEta = (TextView) findViewById(R.id.txtEta5);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime5);
                    break;
                case 6:
                    txtDay = (TextView) findViewById(R.id.txtWday6);
                    txtDate = (TextView) findViewById(R.id.txtDate6);
                    txtEta = (TextView) findViewById(R.id.txtEta6);
                    txtOpTime = (TextView) findViewById(R.id.txtOpTime6);
                    break;
                }

                // A row whose flgStato is not 9 gets an asterisk after the day name; flgStato 9
                // shows the name alone.
                if (row.getFlgStato() != 9) {
                    // Day names come from the weekDay array resource, and getDayOfWeek is used as
                    // 1-based: a value of 1 selects weekDays[0]. A value outside 1 to the array
                    // length throws ArrayIndexOutOfBoundsException.
                    txtDay.setText(weekDays[row.getDayOfWeek() - 1] + "*");
                } else {
                    txtDay.setText(weekDays[row.getDayOfWeek() - 1]);
                }

                txtDate.setText(row.getData());
                // Only filled rows get the listener, and the row's date text is what the daily
                // screen receives.
                txtDate.setOnClickListener(txtDateListener);
                txtEta.setText(String.valueOf(row.getVelox()));
                txtOpTime.setText(row.getDuration());
                i++;

            }

            // save Stats start date to settings
            Editor editor = settings.edit();
            // Writing the start back means DDS holds a date after the first draw. The week buttons
            // rely on this: they read DDS with a null default and pass it to Date.valueOf.
            editor.putString(SHARED_PREF_DATA_DA_STATS, dataDa);
            editor.commit();
        }
    }

    /**
     * Opens SettingsActivity through an explicit component in this package.
     */
    private OnClickListener btnSettingsListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            final Intent intent = new Intent();
            final ComponentName comp = new ComponentName(getPackageName(),
                    SettingsActivity.class.getName());
            startActivity(intent.setComponent(comp));
        }
    };

    private OnClickListener btnShutdownListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            BetaActivity.this.showDialog(DIALOG_SHUTDOWN);
        }
    };

    /**
     * Finishing only closes the screen. Unlike the shutdown dialog, it does not call stopService,
     * so the started service keeps running.
     */
    private OnClickListener btnHideButtonListener = new OnClickListener() {

        public void onClick(@SuppressWarnings("unused") final View v) {
            finish();
        }
    };

    private OnClickListener btnClearLogsListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            BetaActivity.this.showDialog(DIALOG_CLEAR_LOG);
        }
    };

    /**
     * The intent names InfoActivity twice, once by class and once through setComponent; both point
     * at the same target.
     */
    private OnClickListener btnAboutListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            final Intent intent = new Intent(BetaActivity.this,
                    InfoActivity.class);
            final ComponentName comp = new ComponentName(getPackageName(),
                    InfoActivity.class.getName());
            startActivity(intent.setComponent(comp));
        }
    };

    // opens the daily stats of the clicked date
    private OnClickListener txtDateListener = new OnClickListener() {
        // Sends the clicked row's date text as dataStats and the cbn preference as cbnG. cbn is
        // stored as a string and parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException.
        public void onClick(final View v) {
            final Intent intent = new Intent(BetaActivity.this,
                    DailyStatsActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("dataStats", String.valueOf(((TextView) v).getText()));
            bundle.putLong("cbnG", Long.valueOf(settings.getString("cbn", "0")));
            intent.putExtras(bundle);
            final ComponentName comp = new ComponentName(getPackageName(),
                    DailyStatsActivity.class.getName());
            startActivity(intent.setComponent(comp));
        }
    };

    /**
     * Adds one week to the saved start and keeps it only when getDateDiff of that new start and
     * today is zero or more. Otherwise the saved week and the screen stay as they are.
     */
    private OnClickListener btnNextWeekListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            final String dataDa = settings.getString(SHARED_PREF_DATA_DA_STATS,
                    null);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(Date.valueOf(dataDa));
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            final Date dataDaD = new Date(cal.getTimeInMillis());
            final String dataDa1 = BetaStats.formatDate(dataDaD);
            if(BetaStats.getDateDiff(dataDaD, BetaStats.getToday()) >= 0) {
	            Editor editor = settings.edit();
	            editor.putString(SHARED_PREF_DATA_DA_STATS, dataDa1);
	            editor.commit();
	            // onResume is called directly so showStats reruns with the new DDS, which it then
	            // writes back unchanged.
	            BetaActivity.this.onResume();
            }
        }
    };

    /**
     * This button has no bound, so the user can page back through any number of weeks. A week with
     * no stored rows shows as an empty table.
     */
    private OnClickListener btnPrevWeekListener = new OnClickListener() {
        public void onClick(@SuppressWarnings("unused") final View v) {
            final String dataDa = settings.getString(SHARED_PREF_DATA_DA_STATS,
                    null);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(Date.valueOf(dataDa));
            cal.add(Calendar.WEEK_OF_YEAR, -1);
            final String dataDa1 = BetaStats
                    .formatDate(new Date(cal.getTimeInMillis()));

            final Editor editor = settings.edit();
            editor.putString(SHARED_PREF_DATA_DA_STATS, dataDa1);
            editor.commit();
            BetaActivity.this.onResume();
        }
    };

    @Override
    protected void onRestart() {
        // Runs before super.onRestart; onResume follows in the lifecycle and draws again.
        showStats();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Redrawing here keeps the screen current each time it comes to the foreground. For
        // example, after returning from settings, statsType or statsDay may have changed.
        showStats();
        super.onResume();
    }

    /**
     * Follows the system 12/24-hour setting: null or 12 uses the locale's short time format, and
     * anything else uses HH:mm. A time of 14:05 gives 14:05 in 24-hour mode, and in an English
     * locale something like 2:05 PM in the short form.
     */
    private String formatTime(java.util.Date d) {
        final String format = Settings.System.getString(getContentResolver(),
                Settings.System.TIME_12_24);
        if (format == null || format.equals("12")) {
            final DateFormat shortTime = SimpleDateFormat.getTimeInstance(
                    SimpleDateFormat.SHORT, Locale.getDefault());
            return shortTime.format(d);
        } else {
            return new SimpleDateFormat("HH:mm").format(d);
        }
    }

    @Override
    protected void onDestroy() {
        // DDS is removed so the next instance starts from the current week instead of the last
        // week browsed.
        Editor editor = settings.edit();
        editor.remove(SHARED_PREF_DATA_DA_STATS);
        editor.commit();
        super.onDestroy();
    }

}
