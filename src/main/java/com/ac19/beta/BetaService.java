/*
 * Watches battery broadcasts and turns each reading into stored preference values, a row in the
 * battery log database, one or two ongoing status-bar notifications, an optional wake-up alarm
 * notification and a BETA_INTENT broadcast. onCreate starts a background thread that registers the
 * receiver again every twenty minutes, and onStartCommand calls reloadSettings, which reapplies
 * the keyguard choice and registers once more, so readings also arrive without a battery change.
 * The per-percent runtime estimate eta1 comes from past discharge statistics for a chosen list of
 * days. That list and the estimate are cached in preferences and cleared once per day. The default
 * SharedPreferences returned by getSettings hold the state shared by the receiver, the lifecycle
 * methods and any other component that reads the public keys.
 */
package com.ac19.beta;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaStats;
import com.ac19.beta.db.BetaStatsCR;

import it.ac19.db.DoubleOperator;
import it.ac19.db.FileWr;
import it.ac19.db.SqlLiteAdapter;
import it.ac19.db.Vectumerator;

import java.io.File;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Runs only as a started service, because onBind returns null; other components get its results
 * through the preference keys below and the BETA_INTENT broadcast.
 */
public class BetaService extends Service
{
	
	/**
	 * Percent step used at or below 30%: eta1 is recomputed whenever the percent is a multiple of
	 * 2, so 28 and 30 trigger it but 29 does not.
	 */
	private static final int		PERC_CHECK_RUNTIME_ETA_30		= 2;
	/**
	 * Percent step used above 30% and up to 90%: eta1 is recomputed at multiples of 5, for example
	 * 60 and 65 but not 61.
	 */
	private static final int		PERC_CHECK_RUNTIME_ETA_STD		= 5;
	/**
	 * Counter cycling 1, 2, 3 for alarm notifications; the sound plays only when it reads 1, so
	 * one alarm in three is audible.
	 */
	public static final String		SHARED_PREF_SOUND_IDX			= "sdx";
	/**
	 * Formatted time at which the current status value was first seen; it is rewritten only when
	 * the status changes, and the notification title shows it.
	 */
	private static final String		SHARED_PREF_LAST_STATUS_SINCE	= "LSS";
	/**
	 * Status value of the previous reading, compared with the new one to detect changes; -1 when
	 * nothing is stored.
	 */
	private static final String		SHARED_PREF_LAST_STATUS			= "LS";
	/**
	 * Date string (yyyy-MM-dd) of the last daily rollover; a reading whose date differs triggers
	 * the once-a-day statistics work.
	 */
	private static final String		SHARED_PREF_DATA_ETA1			= "dataeta1";
	/**
	 * Indexed by the plugged extra 0..2 and appended to the status text only while charging; index
	 * 0 adds nothing.
	 */
	private static final String[]	BATT_PLUGGEDS					= {
			"",
			" (AC)",
			" (USB)"
																	};
	/**
	 * Marks the fully charged case so a green LED can be set on both ongoing notifications when
	 * warn100 is on.
	 */
	private static final int		LED_TYPE_FULLY_CHARGED			= 1;
	private static final int		LED_TYPE_PLUG_ME				= 2;
	private static final int		LED_COLOR_GREEN					= Color.GREEN;
	private static final int		LED_COLOR_RED					= -755168;
	/**
	 * Status value for which the plug suffix is appended to the status text.
	 */
	private static final int		STATUS_CHARGING					= 2;
	/**
	 * Together with a 100% reading, selects the fully charged notification branch.
	 */
	private static final int		STATUS_FULLY_CHARGED			= 5;
	/**
	 * When the stored discharging status equals this value, the receiver deletes the status-9 log
	 * rows and both statistics tables before learning the status again.
	 */
	private static final int		STATUS_OTHER					= 9;
	/**
	 * Space-separated list of dates whose statistics feed eta1; cached by getStatsDays and removed
	 * daily and in onDestroy so it is rebuilt.
	 */
	public static final String		SHARED_PREF_DAYS_STATS			= "dayStats";
	/**
	 * Status value that the logs identify as discharging; the alarm LED and sound are used only
	 * while the current status equals it.
	 */
	public static final String		SHARED_PREF_DISCHARGING_STATUS	= "discStats";
	/**
	 * Previous discharging status, kept only on the day the learned value changes and removed
	 * otherwise.
	 */
	public static final String		SHARED_PREF_DISCHARGING_STATUS_OLD	= "discStatsOld";
	/**
	 * Rounded ETA clock text such as 14:30, or a band such as >48hr, stored for other readers.
	 */
	public static final String		SHARED_PREF_ETA					= "eta";
	/**
	 * Runtime estimate in seconds per percent point; 0 or missing forces a recomputation.
	 */
	public static final String		SHARED_PREF_ETA1				= "eta1";
	/**
	 * Percent of the previous reading; removed in onCreate so the first reading after creation
	 * always counts as a change.
	 */
	public static final String		SHARED_PREF_LAST_PERC			= "LPERC";
	public static final String		SHARED_PREF_MSEC				= "msec";
	public static final String		SHARED_PREF_PERCENT				= "percent";
	public static final String		SHARED_PREF_HEALTH				= "health";
	public static final String		SHARED_PREF_TECHNOLOGY			= "technology";
	public static final String		SHARED_PREF_TEMP				= "TEMP";
	public static final String		SHARED_PREF_VOLT				= "volt";
	public static final String		SHARED_PREF_STATS_TITLE			= "statsTitle";
	
	// extras of the battery changed intent
	private static final String		BATT_EXTRA_VOLTAGE				= "voltage";
	private static final String		BATT_EXTRA_TEMPERATURE			= "temperature";
	private static final String		BATT_EXTRA_TECHNOLOGY			= "technology";
	private static final String		BATT_EXTRA_SCALE				= "scale";
	private static final String		BATT_EXTRA_LEVEL				= "level";
	private static final String		BATT_EXTRA_HEALTH				= "health";
	private static final String		BATT_EXTRA_STATUS				= "status";
	private static final String		BATT_EXTRA_PLUGGED				= "plugged";
	
	/**
	 * Fallback of 450 seconds per percent when no statistics yield an estimate, which is 3600 /
	 * 450 = 8 percent per hour.
	 */
	private static final int		DEFAULT_ETA1					= 450;
	
	/**
	 * Action of the broadcast sent after every logged reading, carrying the amPm preference as the
	 * ampm extra.
	 */
	public static final String		BETA_INTENT						= "com.ac19.beta.ETA_CHANGED";
	/**
	 * Padding source for zeroLeft, so at most five leading zeros can be added.
	 */
	private static final String		ZERO							= "00000";
	public static final String		SHARED_PREF_LAST_NOTIFY_ICON	= "LNI";
	
	/**
	 * Id of the ongoing percentage notification; the alarm notification uses id 3 and the ETA
	 * notification the id below.
	 */
	private static int				NOTIFICATION_ID_PERC			= 2;
	private static int				NOTIFICATION_ID_ETA				= 1;
	
	/**
	 * Keeps brThread looping; onDestroy clears it, but the loop only notices after its current
	 * sleep ends or is interrupted.
	 */
	private boolean					isBrThreadRunning				= false;
	/**
	 * Registering for the battery-changed broadcast delivers the current battery intent to the
	 * receiver at once, so each pass of this loop forces a reading even when the battery has not
	 * changed.
	 */
	private Thread					brThread						= new Thread()
																	{
																		public void run()
																		{
																			isBrThreadRunning = true;
																			while (isBrThreadRunning)
																			{
																				writeLog("brThread: REGISTER RECEIVER");
																				registerReceiver(betaReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
																				writeLog("brThread: REGISTER RECEIVER... DONE");
																				try
																				{
																					// 1,200,000 ms is twenty minutes between forced
																					// readings.
																					sleep(1200000);
																				}
																				catch (Exception e)
																				{
																					Log.d("brThread", e.getMessage());
																					// Any exception, including an interrupt during
																					// sleep, ends the loop for good; nothing restarts
																					// the thread in this class.
																					isBrThreadRunning = false;
																					writeLog("brThread: EXCEPTION " + e.getMessage());
																				}
																			}
																		}
																	};
	
	/**
	 * Created lazily by getSettings; always read through that method so it is never used while
	 * null.
	 */
	private SharedPreferences		settings;
	/**
	 * Created in onCreate; only setEnablednessOfKeyguard calls disable or reenable on it.
	 */
	private KeyguardManager.KeyguardLock	keyguardLock;
	/**
	 * Records whether this service currently holds the keyguard disabled, so disable and reenable
	 * are each called only on a real change.
	 */
	private Boolean					keyguardDisabled				= false;
	/**
	 * True until the first logged reading, which is then stored with status flag 99 instead of its
	 * real status; an RSTS extra in onStartCommand clears it early.
	 */
	private boolean					justStarted						= true;
	/**
	 * Path built once by getLogFile and reused for every FileWr in the lifecycle methods.
	 */
	private String					logFile;
	
	// receives the battery changed intent
	public BroadcastReceiver		betaReceiver					= new BroadcastReceiver()
																	{
																		public void onReceive(Context context, Intent intent)
																		{
																			// Read before the action check; a missing level
																			// extra counts as 0.
																			int level = intent.getIntExtra(BATT_EXTRA_LEVEL, 0);
																			
																				String action = intent.getAction();
																				
																				// Defaults used when no branch sets them: no alarm,
																				// and placeholder ETA and time-left texts, which
																				// reach the log row in the fully charged and
																				// low-battery branches.
																				boolean showAlarm = false;
																				int allarmValue = 0;
																				String etaString = "..:..";
																				String timeLeftString = ".....";
																				
																				if (Intent.ACTION_BATTERY_CHANGED.equals(action))
																				{
																					// Are we charging / charged?
																					int scale = intent.getIntExtra(BATT_EXTRA_SCALE, 100);
																					// A missing status extra gives 0, which the keyguard
																					// logic below treats as its own case.
																					int status = intent.getIntExtra(BATT_EXTRA_STATUS, 0);
																					
																					int health = intent.getIntExtra(BATT_EXTRA_HEALTH, 0);
																					
																					int plugged = intent.getIntExtra(BATT_EXTRA_PLUGGED, 0);
																					
																					int temperature = intent.getIntExtra(BATT_EXTRA_TEMPERATURE, 0);
																					int voltage = intent.getIntExtra(BATT_EXTRA_VOLTAGE, 0);
																					String technology = intent.getStringExtra(BATT_EXTRA_TECHNOLOGY);
																					
																					// Integer percent of the scale, truncated: level 37
																					// on a scale of 50 gives 3700 / 50 = 74.
																					int percent = (level * 100) / scale;
																					
																					String temp_s;
																					
																					// The temperature extra is in tenths of a degree
																					// Celsius. For 300, Fahrenheit is round(300 * 9 /
																					// 5.0) = 540, then 540 / 10.0 + 32 = 86.0°F, while
																					// Celsius is 300 / 10.0 = 30.0°C.
																					if (getSettings().getBoolean("useFar", false))
																					{
																						temp_s = String.valueOf(Math.round(temperature * 9 / 5.0) / 10.0 + 32.0) + getResources().getString(R.string.degree_symbol) + "F";
																					}
																					else
																					{
																						temp_s = String.valueOf(temperature / 10.0) + getResources().getString(R.string.degree_symbol) + "C";
																					}
																					// The voltage extra is in millivolts: 4123 becomes
																					// 4.123V.
																					String voltaggio = String.valueOf(voltage / 1000.0) + "V";
																					
																					// These values are written on every reading, before
																					// any change check, so other screens always see the
																					// latest battery data.
																					SharedPreferences.Editor editor = getSettings().edit();
																					editor.putString(SHARED_PREF_TECHNOLOGY, technology);
																					editor.putInt(SHARED_PREF_PERCENT, percent);
																					
																					// Health values 0..6 index the battHealts resource
																					// array; any other value is stored as raw text.
																					if ((health >= 0) && (health <= 6))
																						editor.putString(SHARED_PREF_HEALTH, getResources().getStringArray(R.array.battHealts)[health]);
																					else
																						editor.putString(SHARED_PREF_HEALTH, "UNK. BATT. HEALTH: " + health);
																					
																					editor.putString(SHARED_PREF_TEMP, temp_s);
																					editor.putString(SHARED_PREF_VOLT, voltaggio);
																					editor.commit();
																					
																					String statusStr;
																					
																					// Status values 0..5 index the battStatus array;
																					// others become raw text and do not match any branch
																					// constant.
																					if ((status >= 0) && (status <= 5))
																						statusStr = getResources().getStringArray(R.array.battStatus)[status];
																					else
																						statusStr = "UNK. BATT. STATUS: " + status;
																					
																					// The plug suffix is added only while charging;
																					// plugged values outside 0..2 give an unknown-plug
																					// text.
																					if (status == STATUS_CHARGING)
																					{
																						if ((plugged >= 0) && (plugged <= 2))
																							statusStr += " " + BATT_PLUGGEDS[plugged];
																						else
																							statusStr += " UNK. PLUG. STATUS";
																						
																					}
																					
																					// One log object per reading; it is filled at the
																					// end of the gated block and saved there.
																					BetaLog bl = new BetaLog(getApplicationContext());
																					
																					// -1 means the discharging status is not known yet.
																					int dischargingStatus = getSettings().getInt(SHARED_PREF_DISCHARGING_STATUS, -1);											
																					
																					// discharging status 9: purge the logs and the stats
																					if (dischargingStatus == STATUS_OTHER)
																					{
																						// Resetting to -1 right after the purge makes the
																						// next block learn the status again from the
																						// remaining logs.
																						dischargingStatus = -1;
																						bl.execSql("DELETE FROM BETA_LOG WHERE flgStato=" + STATUS_OTHER);
																						bl.execSql("DELETE FROM BETA_H_STATS");
																						bl.execSql("DELETE FROM BETA_STATS");																						
																					}
																					
																					if (dischargingStatus == -1)
																					{
																						// not known yet, so try to find it from the logs
	                                                                                    dischargingStatus = BetaLog.getDischargingStatusFromLogs(getApplicationContext());
																						
	                                                                                    // at the first executions there are no discharge stats yet
																						if (dischargingStatus != -1)
																						{
																							// Stored only when the logs gave an answer, so the
																							// lookup repeats on each reading until one is found.
																							editor = getSettings().edit();
																							editor.putInt(SHARED_PREF_DISCHARGING_STATUS, dischargingStatus);
																							editor.commit();
																						}
																					}
																					
																					// A -1 in either value means nothing was stored,
																					// which the check below treats as a change.
																					int last_status = getSettings().getInt(SHARED_PREF_LAST_STATUS, -1);
																					int last_percent = getSettings().getInt(SHARED_PREF_LAST_PERC, -1);
																					String last_status_since = getSettings().getString(SHARED_PREF_LAST_STATUS_SINCE, null);
																					
																					if ((last_status != status) || (last_status == -1) || (last_percent != percent)
																							|| (last_percent == -1))
																					{
																						editor = getSettings().edit();
																						editor.putInt(SHARED_PREF_LAST_PERC, percent);
																						
																						// The since-time changes only with the status, so a
																						// new percent under the same status keeps the old
																						// since-time.
																						if (last_status != status)
																						{
																							last_status_since = formatTime(new Date());
																							editor.putInt(SHARED_PREF_LAST_STATUS, status);
																							editor.putString(SHARED_PREF_LAST_STATUS_SINCE, last_status_since);
																						}
																						
																						// With auto_disable_lock on, leaving status 0
																						// disables the keyguard and entering status 0
																						// re-enables it and wakes the screen; other
																						// transitions leave it alone.
																						if ((last_status != status)
																								&& getSettings().getBoolean("auto_disable_lock", false))
																						{
																							if (last_status == 0)
																							{
																								editor.putBoolean("disable_lock", true);
																								setEnablednessOfKeyguard(false);
																							}
																							else if (status == 0)
																							{
																								editor.putBoolean("disable_lock", false);
																								setEnablednessOfKeyguard(true);
																								
																								//wake up the device
																								PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
																								// Acquiring and releasing at once with
																								// ACQUIRE_CAUSES_WAKEUP turns the screen on, and
																								// ON_AFTER_RELEASE keeps it lit briefly after the
																								// release.
																								@SuppressWarnings("deprecation")
                                                                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,getPackageName());
                                                                        wl.acquire();                                                
                                                                        wl.release();
																							}
																						}
																						
																						// One commit covers percent, status, since-time and
																						// the disable_lock flag.
																						editor.commit();
																					}
																					
																					// The isItADroid preference is read right after this
																					// call; only a stored 0 makes the block below run
																					// just on status or percent changes, while -1 or any
																					// other value runs it on every reading.
																					bl.isItADroid();
																					int isItADroid = getSettings().getInt("isItADroid", -1);
																					
																					// do it only if is NOT a Droid or send ma different status or percent
																					if ((isItADroid != 0) || (last_status != status) || (last_percent != percent))
																					{
																						// The date string is the key for log rows and
																						// statistics and the marker for the daily rollover.
																						Date today = BetaStats.getToday();
																						String todays = formatDate(today);
																						
																						Calendar cal = Calendar.getInstance();
																						int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);
																						// Seconds since midnight, for example 14:05:30 gives
																						// 14*3600 + 5*60 + 30 = 50730.
																						long oraInSecondi = cal.get(Calendar.HOUR_OF_DAY) * 3600
																								+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
																						
																						// before 4.30 AM counts as the previous day
																						long secondi4_30 = 16200;// 4.30*3600;
																						// 16200 seconds is 4:30; earlier readings use the
																						// previous weekday for alarm lookup, wrapping Sunday
																						// back to Saturday.
																						if (oraInSecondi < secondi4_30) // 4.30 AM
																						{
																							if (currentWeekDay == Calendar.SUNDAY)
																								currentWeekDay = Calendar.SATURDAY;
																							else
																								currentWeekDay--;
																						}
																						
																						String dataEta1 = getSettings().getString(SHARED_PREF_DATA_ETA1, null);
																						
																						debugTasks();
																						
																						//once a day
																						if ((dataEta1 == null) || (!dataEta1.equals(todays)))
																						{
																							// Statistics are rebuilt before old logs are deleted
																							// and before the discharging status is read from the
																							// logs again.
																							updateStats();
																							
																							//delete old logs
																							BetaLog betaLog = new BetaLog(getApplicationContext());
																							betaLog.deleteOldData();
																							
																							editor = getSettings().edit();
																							
																							// A changed, known status replaces the stored one
																							// and keeps the previous one under the old key;
																							// otherwise the old key is dropped.
																							int newDischargingStatus = BetaLog.getDischargingStatusFromLogs(getApplicationContext());
																							if ((newDischargingStatus != -1) && (newDischargingStatus != dischargingStatus))
																							{
																								editor.putInt(SHARED_PREF_DISCHARGING_STATUS_OLD, dischargingStatus);
																								dischargingStatus = newDischargingStatus;
																								editor.putInt(SHARED_PREF_DISCHARGING_STATUS, dischargingStatus);
																								
																							}
																							else
																							{
																								editor.remove(SHARED_PREF_DISCHARGING_STATUS_OLD);
																							}
																							
																							// Removing the day list and eta1 makes getStatsDays
																							// rebuild its list and makes eta1 read 0 below,
																							// forcing a fresh estimate on the first reading of
																							// each day.
																							editor.putString(SHARED_PREF_DATA_ETA1, todays);
																							editor.remove(SHARED_PREF_DAYS_STATS);
																							editor.remove(SHARED_PREF_ETA1);
																							editor.commit();
																						}
																						
																						// 0 when the key is missing, after the daily
																						// rollover or when nothing was ever stored.
																						int eta1 = getSettings().getInt(SHARED_PREF_ETA1, 0);
																						
																						int perCheckRuntime = PERC_CHECK_RUNTIME_ETA_STD;
																						
																						if (percent <= 30)
																							perCheckRuntime = PERC_CHECK_RUNTIME_ETA_30;
																						
																						// Recomputed when there is no estimate or at percent
																						// steps up to 90; for example 85 recomputes (85 % 5
																						// == 0), 95 never does, and 27 does not (27 % 2 !=
																						// 0).
																						if ((eta1 == 0)
																								|| ((percent <= 90) && ((percent % perCheckRuntime) == 0)))
																						{
																							eta1 = getRuntimeEta1V3();
																						}
																						
																						// Clock time at which the battery is expected to
																						// reach the minimum percent, from now plus eta1
																						// seconds for each point above it.
																						Time eta = getEta(eta1, percent);
																						
																						// N hides the ETA notification, T shows time left, E
																						// or any other value shows the ETA clock;
																						// showPercArray is the percent threshold for the
																						// percent notification.
																						String notifyType = getSettings().getString("notifyType", "E");
																						String showPercA = getSettings().getString("showPercArray", "100");
																						boolean showTimeLeft = false;
																						boolean showEta = false;
																						
																						if (notifyType.equals("N"))
																						{
																							showEta = false;
																							showTimeLeft = false;
																						}
																						else if (notifyType.equals("T"))
																						{
																							showEta = false;
																							showTimeLeft = true;
																						}
																						else if (notifyType.equals("E"))
																						{
																							showEta = true;
																							showTimeLeft = false;
																						}
																						else
																						{
																							showEta = true;
																							showTimeLeft = false;
																						}
																						
																						// Whole minutes until the ETA, truncated: 3 h 20 min
																						// ahead gives 200.
																						int minuteLeft = (int) ((eta.getTime() - BetaStats.getNow().getTime()) / 60000);
																						// With the default of 90000 minutes the ETA
																						// notification is in practice always shown; with 120
																						// it appears only when 120 minutes or fewer remain
																						// and is cancelled otherwise.
																						int notifyShowMinute = Integer.parseInt(getSettings().getString("notifyShow",
																								"90000"));
																						boolean showTimeLeftOrEta = false;
																						if (minuteLeft <= notifyShowMinute)
																							showTimeLeftOrEta = true;
																						
																						boolean warnMe = getSettings().getBoolean("warnMe", false);
																						
																						boolean showLed = false;
																						int ledType = 0;
																						boolean whiteColorNotify = getSettings().getBoolean("whiteBlack", true);
																						boolean aMpMNotify = getSettings().getBoolean("amPm", false);
																						
																						// -1 means no icon chosen; every branch that can
																						// reach the ETA notification sets it.
																						int icon = -1;
																						// status -> lastStatusSince
																						CharSequence contentTitle = statusStr + " " + getString(R.string.notifySince)
																								+ " " + last_status_since;
																						
																						// Stays null unless the alarm fires; when set it
																						// replaces the titles of the ongoing notifications.
																						CharSequence contentTitleA = null;
																						// Title of the percent notification: health text and
																						// technology, replaced by the plug message in the
																						// low-battery branch.
																						CharSequence contentTitleP = (((health >= 0) && (health <= 6)) ? getResources().getStringArray(R.array.battHealts)[health]
																								: "UNK. BATT. HEALTH: " + health)
																								+ " " + technology + " battery ";
																						
																						CharSequence contentText;
																						CharSequence contentTextP;
																						
																						CharSequence notificationTicker;
																						
																						// Fully charged branch: needs both status 5 and
																						// exactly 100%, shows the estimated operating time,
																						// and marks the green LED case.
																						if ((status == STATUS_FULLY_CHARGED) && (percent == 100))
																						{
																							contentText = technology + " batt. at " + percent + "% - " + temp_s
																									+ " Est. Oper. Time: " + BetaStats.getDuration(eta1, percent);
																							
																							contentTextP = " Est. Op. Time: " + BetaStats.getDuration(eta1, percent)
																									+ " - " + temp_s + " - " + getString(R.string.notifyPressinfo);
																							notificationTicker = getString(R.string.notifyFullCharged) + " "
																									+ BetaStats.getDuration(eta1, percent);
																							showLed = true;
																							ledType = LED_TYPE_FULLY_CHARGED;
																							
																							if (whiteColorNotify)
																							{
																								if (showEta)
																									icon = R.drawable.zb100;
																								else
																									icon = R.drawable.ztb100;
																							}
																							else
																							{
																								if (showEta)
																									icon = R.drawable.z100;
																								else
																									icon = R.drawable.zt100;
																							}
																						}
																						else if (percent <= BetaStats.PERC_MIN)
																						{
																							// Low-battery branch for percent at or below
																							// PERC_MIN: no time-left or ETA text is computed, so
																							// the log keeps the placeholders.
																							contentText = technology + " batt. at " + percent + "% - " + temp_s
																									+ " - " + getString(R.string.notifyPlug);
																							
																							contentTitleP = getString(R.string.notifyPlug);
																							
																							contentTextP = "E.T.A. " + formatTime(eta) + " - " + temp_s + " - "
																									+ getString(R.string.notifyPlug);
																							notificationTicker = getString(R.string.notifyNoMoreBattPlug);
																							
																							if (showEta)
																								icon = R.drawable.z0;
																							else
																								icon = R.drawable.zt0;
																						}
																						else
																						{
																							// Discharge speed in percent per hour is 3600 /
																							// eta1, so eta1 450 gives 8.0; a zero eta1 leaves
																							// the speed text blank.
																							DoubleOperator velox = new DoubleOperator(3600f);
																							String veloxS = "";
																							if (eta1 != 0)
																							{
																								velox.divide(eta1);
																								veloxS = String.valueOf(velox.getResult());
																							}
																							
																							contentText = technology + " batt. at " + percent + "% - " + veloxS
																									+ "%/h - " + getString(R.string.notifyPressinfo);
																							
																							contentTextP = "E.T.A. " + formatTime(eta) + " - " + veloxS + "%/h - "
																									+ getString(R.string.notifyPressinfo);
																							
																							// With hideTicker on (the default) the ticker is
																							// null, so normal updates scroll no text.
																							if (getSettings().getBoolean("hideTicker", true))
																								notificationTicker = null;
																							else
																								notificationTicker = getString(R.string.notifyNewBatteryEta)
																										+ " " + formatTime(eta);
																							
																							// Whole hours left, truncated; it selects between
																							// the exact clock icon and the coarse hour bands
																							// below.
																							int hourLeft = 0;
																							if (eta != null)
																							{
																								hourLeft = (int) ((eta.getTime() - BetaStats.getNow().getTime()) / 3600000);
																							}
																							
																							int minuteLeft10;
																							// Rounds to the nearest ten minutes, with a
																							// remainder of exactly 5 rounding down: 125 gives
																							// 120 and 126 gives 130.
																							if ((minuteLeft % 10) > 5)
																							{
																								minuteLeft10 = minuteLeft - (minuteLeft % 10) + 10;
																							}
																							else
																							{
																								minuteLeft10 = minuteLeft - (minuteLeft % 10);
																							}
																							// 130 minutes splits into 2 hours and 10 minutes,
																							// giving the text 02.10.
																							int hourLeftS = minuteLeft10 / 60;
																							int minutesLeftS10 = minuteLeft10 - (hourLeftS * 60);
																							
																							timeLeftString = zeroLeft(hourLeftS, 2) + "." + zeroLeft(minutesLeftS10, 2);
																							
																							// Under 24 hours the exact rounded ETA is shown;
																							// above that only bands of more than 72, 60, 48, 36
																							// or 24 hours.
																							if (hourLeft < 24)
																							{
																								// get current minutes
																								Calendar cal1 = Calendar.getInstance();
																								// Minutes since midnight now, compared below with
																								// the ETA and the alarm time.
																								int minutesNow = (cal1.get(Calendar.HOUR_OF_DAY) * 60)
																										+ cal1.get(Calendar.MINUTE);
																								
																								// get minutes of eta
																								cal1.setTime(eta);
																								int minutesEta = (cal1.get(Calendar.HOUR_OF_DAY) * 60)
																										+ cal1.get(Calendar.MINUTE);
																								
																								int minutesEta10;
																								// Same rounding as the time left; 23:56 is 1436,
																								// which rounds to 1440 and wraps to 0 so the icon
																								// index stays within the day.
																								if ((minutesEta % 10) > 5)
																								{
																									minutesEta10 = minutesEta - (minutesEta % 10) + 10;
																								}
																								else
																								{
																									minutesEta10 = minutesEta - (minutesEta % 10);
																								}
																								if (minutesEta10 == 1440)
																									minutesEta10 = 0;
																								
																								// The icon is found by offset: 14:30 is 870 minutes,
																								// giving index 87 added to the base drawable id, so
																								// each icon family needs consecutive resource ids in
																								// ten-minute order.
																								if (showEta)
																								{
																									if (whiteColorNotify)
																									{
																										if (aMpMNotify)
																											icon = R.drawable.ab0000 + (minutesEta10 / 10);
																										else
																											icon = R.drawable.bb0000 + (minutesEta10 / 10);
																									}
																									else
																									{
																										if (aMpMNotify)
																											icon = R.drawable.a0000 + (minutesEta10 / 10);
																										else
																											icon = R.drawable.b0000 + (minutesEta10 / 10);
																									}
																								}
																								else if (showTimeLeft)
																								{
																									if (whiteColorNotify)
																									{
																										// Offset by rounded minutes left divided by ten, so
																										// 130 minutes left selects base plus 13.
																										icon = R.drawable.tb0000 + (minuteLeft10 / 10);
																									}
																									else
																									{
																										icon = R.drawable.t0000 + (minuteLeft10 / 10);
																									}
																								}
																								
																								int hourEtaS = minutesEta10 / 60;
																								int minutesEtaS10 = minutesEta10 - (hourEtaS * 60);
																								
																								// 870 minutes gives hour 14 and minute 30, so the
																								// text is 14:30.
																								etaString = zeroLeft(hourEtaS, 2) + ":" + zeroLeft(minutesEtaS10, 2);
																								
																								// Committed through the editor last obtained above;
																								// the ETA text is saved on every reading in this
																								// branch.
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																								
																								if (getSettings().getBoolean("warnMe", false))
																								{
																									// -1 means no alarm for the day; the weekday is the
																									// one shifted back before 4:30 and each day has its
																									// own enable flag and minutes-of-day value.
																									allarmValue = -1;
																									
																									switch (currentWeekDay)
																									{
																										case Calendar.SUNDAY:
																											if (getSettings().getBoolean("wpSunEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpSun", "0"));
																											break;
																										case Calendar.MONDAY:
																											if (getSettings().getBoolean("wpMonEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpMon", "0"));
																											break;
																										case Calendar.TUESDAY:
																											if (getSettings().getBoolean("wpTueEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpTue", "0"));
																											break;
																										case Calendar.WEDNESDAY:
																											if (getSettings().getBoolean("wpWedEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpWed", "0"));
																											break;
																										case Calendar.THURSDAY:
																											if (getSettings().getBoolean("wpThuEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpThu", "0"));
																											break;
																										case Calendar.FRIDAY:
																											if (getSettings().getBoolean("wpFriEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpFri", "0"));
																											break;
																										case Calendar.SATURDAY:
																											if (getSettings().getBoolean("wpSatEnable", false))
																												allarmValue = Integer.valueOf(getSettings()
																														.getString("wpSat", "0"));
																											break;
																									}
																									
																									if (allarmValue >= 0)
																									{
																										// How many minutes before the ETA the alarm starts,
																										// 120 by default.
																										long allarmBefore = Integer.valueOf(getSettings().getString(
																												"warnMinutes", "120"));
																										
																										// Times up to 270 minutes (4:30) move to the next
																										// day by adding 1440, so a 1:00 alarm (60) becomes
																										// 1500 and sorts after evening times; the current
																										// time gets the same shift.
																										if (allarmValue <= 270) // 4.30 .. 270
																											allarmValue += 1440;
																										
																										if (minutesNow <= 270)
																											minutesNow += 1440;
																										
																										if (allarmValue > minutesNow)
																										{
																											// An ETA clock time at or before now belongs to the
																											// next day, so 1440 is added.
																											if (minutesEta <= minutesNow)
																												minutesEta += 1440;
																											
																											// Example: now 21:00 (1260), alarm 23:00 (1380), ETA
																											// 22:30 (1350); the ETA comes before the alarm and
																											// 1350 - 1260 = 90 is under 120, so the alarm is
																											// shown.
																											if (minutesEta < allarmValue)
																											{
																												long minuteAlarmLeft = minutesEta - minutesNow;
																												if (minuteAlarmLeft < allarmBefore)
																												{
																													showAlarm = true;
																												}
																											}
																										}
																									}
																								}
																							}
																							else if (hourLeft > 72)
																							{
																								// Above 72 hours: coarsest band icon and text.
																								if (whiteColorNotify)
																								{
																									if (showEta)
																										icon = R.drawable.zb72hr;
																									else
																										icon = R.drawable.ztb72hr;
																								}
																								else
																								{
																									if (showEta)
																										icon = R.drawable.z72hr;
																									else
																										icon = R.drawable.zt72hr;
																								}
																								
																								etaString = ">72hr";
																								
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																							}
																							else if (hourLeft > 60)
																							{
																								if (whiteColorNotify)
																								{
																									if (showEta)
																										icon = R.drawable.zb60hr;
																									else
																										icon = R.drawable.ztb60hr;
																								}
																								else
																								{
																									if (showEta)
																										icon = R.drawable.z60hr;
																									else
																										icon = R.drawable.zt60hr;
																								}
																								
																								etaString = ">60hr";
																								
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																							}
																							else if (hourLeft > 48)
																							{
																								if (whiteColorNotify)
																								{
																									if (showEta)
																										icon = R.drawable.zb48hr;
																									else
																										icon = R.drawable.ztb48hr;
																								}
																								else
																								{
																									if (showEta)
																										icon = R.drawable.z48hr;
																									else
																										icon = R.drawable.zt48hr;
																								}
																								
																								etaString = ">48hr";
																								
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																							}
																							else if (hourLeft > 36)
																							{
																								if (whiteColorNotify)
																								{
																									if (showEta)
																										icon = R.drawable.zb36hr;
																									else
																										icon = R.drawable.ztb36hr;
																								}
																								else
																								{
																									if (showEta)
																										icon = R.drawable.z36hr;
																									else
																										icon = R.drawable.zt36hr;
																								}
																								
																								etaString = ">36hr";
																								
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																							}
																							else
																							{
																								// From 24 up to 36 hours, the last band.
																								if (whiteColorNotify)
																								{
																									if (showEta)
																										icon = R.drawable.zb24hr;
																									else
																										icon = R.drawable.ztb24hr;
																								}
																								else
																								{
																									if (showEta)
																										icon = R.drawable.z24hr;
																									else
																										icon = R.drawable.zt24hr;
																								}
																								
																								etaString = ">24hr";
																								
																								editor.putString(SHARED_PREF_ETA, etaString);
																								editor.commit();
																							}
																							
																						}
																						
																						// Every notification opens the main activity when
																						// tapped.
																						Intent notificationIntent = new Intent(context, BetaActivity.class);
																						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
																								notificationIntent, 0);
																						Notification notification = null;
																						Notification notificationP = null;
																						Notification notificationA;
																						
																						if (showAlarm)
																						{
																							// Index into the prefTimeTxt array from the alarm
																							// minutes: 1380 gives (1380 - 960) / 30 = 14, and a
																							// next-day 1500 gives 18.
																							int etasIdx = (allarmValue - (16 * 60)) / 30;
																							String etaS = getResources().getStringArray(R.array.prefTimeTxt)[etasIdx];
																							
																							contentTitleA = getResources().getString(R.string.alarmTitle) + " " + etaS;
																							CharSequence contentTextAlarm = getResources().getString(R.string.alarmText);
																							CharSequence notificationTickerAlarm = contentTextAlarm;
																							notificationA = new Notification(R.drawable.zeta,
																									notificationTickerAlarm, System.currentTimeMillis());
																							// Updates to this alarm notification do not sound or
																							// vibrate again.
																							notificationA.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
																							
																							notificationA.setLatestEventInfo(context, contentTitleA,
																									contentTextAlarm, contentIntent);
																							
																							if (warnMe)
																							{
																								// The red LED and the sound are added only while the
																								// current status matches the learned discharging
																								// status.
																								if (status == dischargingStatus) 
																								{
																									//LED NOTIFY ONLY DURING DISCHARGE
																									notificationA.ledARGB = LED_COLOR_RED;
																									
																									int l_sounIdx = getSettings().getInt(SHARED_PREF_SOUND_IDX, 1);
																									
																									if (l_sounIdx == 1)
																									{
																										// play the sound once every 3 alarms
																										notificationA.defaults |= Notification.DEFAULT_SOUND;																							
																									}
																									
																									// The counter advances 1, 2, 3, 1, and the sound is
																									// added only on 1, so one alarm in three is audible.
																									editor = getSettings().edit();
																									if (l_sounIdx == 3)
																										l_sounIdx = 1;
																									else
																										l_sounIdx++;
																									
																									editor.putInt(SHARED_PREF_SOUND_IDX, l_sounIdx);
																									editor.commit();
																									
	                                                                            //FLASH ONLY DURING DISCHARGE
	                                                                            notificationA.ledOnMS = 100; // set on time
	                                                                            // 100 ms on and 100 ms off gives a fast red blink.
	                                                                            notificationA.ledOffMS = 100; // set off time
	                                                                            notificationA.flags |= Notification.FLAG_SHOW_LIGHTS;
	                                                                            
	                                                                            //RESET SHOW LED
	                                                                            showLed = false;

	                                                                        } 
	                                                                        else
	                                                                        {
	                                                                          // Outside discharge the counter is removed, so the
	                                                                          // next discharging alarm starts at 1 with sound.
	                                                                          editor = getSettings().edit();
	                                                                            
	                                                                            editor.remove(SHARED_PREF_SOUND_IDX);															
	                                                                            editor.commit();
	                                                                        }
																							}
																							
																							// Fixed id 3, separate from the two ongoing
																							// notifications, so it is replaced on each alarm
																							// reading rather than stacked.
																							notificationManager.notify(3, notificationA);
																						}
																						
																						
																						
																						long tmstEta, tmstPerc;
																						// On Android 2.3 releases the ETA notification gets
																						// the earlier timestamp and is posted first; on
																						// others the percent one does; the 1 ms gap fixes
																						// their relative order.
																						if (Build.VERSION.RELEASE.startsWith("2.3"))
																						{
																							tmstEta = System.currentTimeMillis();
																							tmstPerc = tmstEta + 1;
																						}
																						else
																						{
																							tmstPerc = System.currentTimeMillis();
																							tmstEta = tmstPerc + 1;
																						}
																						
																						
																						// The ETA notification is built only inside the
																						// notifyShow window and for modes T or E (or any
																						// value other than N); otherwise it is cancelled.
																						if (showTimeLeftOrEta && (showEta || showTimeLeft))
																						{
																							// The ticker is passed only when the icon differs
																							// from the one last stored, so an unchanged icon
																							// updates silently; onDestroy resets the stored icon
																							// to -1.
																							int lastIcon = getSettings().getInt(SHARED_PREF_LAST_NOTIFY_ICON, -1);
																							if (lastIcon != icon)
																							{
																								editor = getSettings().edit();
																								editor.putInt(SHARED_PREF_LAST_NOTIFY_ICON, icon);
																								editor.commit();
																								notification = new Notification(icon, notificationTicker, tmstEta);
																							}
																							else
																								notification = new Notification(icon, null, tmstEta);
																							// Ongoing and not removable by the user's clear
																							// action.
																							notification.flags |= Notification.FLAG_NO_CLEAR
																									| Notification.FLAG_ONGOING_EVENT;
																							
																							// A fired alarm puts its title on the ETA
																							// notification.
																							if (contentTitleA != null)
																								contentTitle = contentTitleA;
																							
																							notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
																							
																							if (showLed)
																							{
																								// The green LED is added only in the fully charged
																								// branch and only when warn100 is on.
																								if ((ledType == LED_TYPE_FULLY_CHARGED)
																										&& getSettings().getBoolean("warn100", false))
																								{
																									notification.ledARGB = LED_COLOR_GREEN;
																									notification.ledOnMS = 300; // set on time
																									notification.ledOffMS = 300; // set off time
																									notification.flags |= Notification.FLAG_SHOW_LIGHTS;
																								}
																							}
																						}
																						else
																						{
																							notificationManager.cancel(NOTIFICATION_ID_ETA);
																						}
																						
																						
																						// The percent notification shows while the percent
																						// is at or below the threshold; the default of 100
																						// always shows it.
																						int showPerc = Integer.parseInt(showPercA);
																						if (showPerc >= percent)
																						{
																							int iconPerc;
																							// The icon is offset from a base drawable by the
																							// percent, so 0..100 needs 101 consecutive resource
																							// ids.
																							if (whiteColorNotify)
																								iconPerc = R.drawable.pb000 + percent;
																							else
																								iconPerc = R.drawable.p000 + percent;
																							
																							notificationP = new Notification(iconPerc, null, tmstPerc);
																							notificationP.flags |= Notification.FLAG_ONGOING_EVENT;
																							
																							// The alarm title moves to the percent notification
																							// only when the ETA clock mode is off.
																							if ((contentTitleA != null) && !showEta)
																								contentTitleP = contentTitleA;
																							
																							notificationP.setLatestEventInfo(context, contentTitleP, contentTextP,
																									contentIntent);
																							
																							if (ledType == LED_TYPE_FULLY_CHARGED)
																							{
																								if (getSettings().getBoolean("warn100", false))
																								{
																									notificationP.ledARGB = LED_COLOR_GREEN;
																									notificationP.ledOnMS = 300; // set on time
																									notificationP.ledOffMS = 300; // set off time
																									notificationP.flags |= Notification.FLAG_SHOW_LIGHTS;
																								}
																							}
																						}
																						else
																							notificationManager.cancel(NOTIFICATION_ID_PERC);
																						
																						// Posting order follows the timestamps chosen above;
																						// a null notification is not posted, and a cancelled
																						// one stays cancelled.
																						if (Build.VERSION.RELEASE.startsWith("2.3"))
																						{
																							if (notification != null)
																								notificationManager.notify(NOTIFICATION_ID_ETA, notification);
																							
																							if (notificationP != null)
																								notificationManager.notify(NOTIFICATION_ID_PERC, notificationP);
																						}
																						else
																						{
																							if (notificationP != null)
																								notificationManager.notify(NOTIFICATION_ID_PERC, notificationP);
																							
																							if (notification != null)
																								notificationManager.notify(NOTIFICATION_ID_ETA, notification);
																						}
																						
																						
																						// the first reading after a start is marked with status 99
																						if (isJustStarted())
																						{
																							// Flag 99 marks the first reading after the service
																							// started.
																							bl.setFlgStato(99);
																							setJustStarted(false);
																						}
																						else
																						{
                                                                    // USUAL VALUE
                                                                    bl.setFlgStato(status);
                                                                }
																						// Each row stores the reading time, date key,
																						// seconds since midnight, percent, raw temperature,
																						// ETA and time-left texts, millivolts and the
																						// current battery number.
																						bl.setTmst(System.currentTimeMillis());
																						bl.setData(todays);
																						bl.setOra(oraInSecondi);
																						bl.setCarica(percent);
																						bl.setTemp(temperature);
																						bl.setEta(etaString);
																						bl.setTimeLeft(timeLeftString);
																						bl.setVoltage(voltage);
																						bl.setBattNumb(getCurrentBattNumb());
																						
																						bl.save();
																						
																						// Sent after the row is saved, so receivers of the
																						// broadcast can read the new row and preference
																						// values.
																						Intent i = new Intent();
																						i.setAction(BETA_INTENT);
																						i.putExtra("ampm", aMpMNotify);
																						context.sendBroadcast(i);
																					}
																					
																				}
																				
																		}
																	};
	
	/**
	 * Assigned in onCreate before brThread starts, because the receiver posts and cancels
	 * notifications on its first reading.
	 */
	NotificationManager				notificationManager;
	
	/**
	 * Writes progress lines to the log file, gets the managers, starts the re-registration thread
	 * and clears the last percent so the first reading is treated as a change.
	 */
	public void onCreate()
	{
		FileWr fw = new FileWr(getLogFile());
		fw.writeLine("1. Beta service. onCreate");
		
		// Must come before brThread.start, since the thread's first registration delivers a
		// reading that uses the manager.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock(getPackageName());
		brThread.start();
		SharedPreferences.Editor editor = getSettings().edit();
		editor.remove(SHARED_PREF_LAST_PERC);
		editor.commit();
		fw.writeLine("2. Beta service. onCreate ok");
	}
	
	/**
	 * Uses a short locale time when the 12/24 system setting is missing or 12, otherwise 24-hour
	 * HH:mm; 9:05 PM gives 21:05 in the second case.
	 */
	private String formatTime(Date d)
	{
		String timeFormat = Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24);
		
		if ((timeFormat == null) || timeFormat.equals("12"))
		{
			return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(d);
		}
		else
		{
			return new SimpleDateFormat("HH:mm").format(d);
		}
	}
	
	/**
	 * Stops the thread loop, restores the keyguard, stops readings, removes all notifications, and
	 * clears the day marker, day list, stored icon and isItADroid value so a later start redoes
	 * the daily work.
	 */
	public void onDestroy()
	{
		
		FileWr fw = new FileWr(getLogFile());
		fw.writeLine("1. Beta service. onDestroy");
		isBrThreadRunning = false;
		setEnablednessOfKeyguard(true);
		unregisterReceiver(betaReceiver);
		notificationManager.cancelAll();
		SharedPreferences.Editor editor = getSettings().edit();
		// Records that the service should not be running.
		editor.putBoolean("serviceDesired", false);
		editor.putInt(SHARED_PREF_LAST_NOTIFY_ICON, -1);
		editor.remove(SHARED_PREF_DATA_ETA1);
		editor.remove(SHARED_PREF_DAYS_STATS);
		editor.remove("isItADroid");
		editor.commit();
		fw.writeLine("2. Beta service. onDestroy ok");
	}
	
	/**
	 * Applies the stored disable_lock choice to the keyguard, then registers the receiver, which
	 * delivers a current reading.
	 */
	public void reloadSettings()
	{
		FileWr fw = new FileWr(getLogFile());
		fw.writeLine("1. Beta service. reloadSettings");
		if (getSettings().getBoolean("disable_lock", false))
		{
			setEnablednessOfKeyguard(false);
		}
		else
		{
			setEnablednessOfKeyguard(true);
		}
		
		registerReceiver(betaReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		fw.writeLine("2. Beta service. reloadSettings ok");
		
	}
	
	/**
	 * Keeps the keyguard calls paired: disable only when not already disabled by this service,
	 * re-enable only when it was.
	 */
	@SuppressWarnings("deprecation")
    private void setEnablednessOfKeyguard(boolean enabled)
	{
		if (enabled)
		{
			if (keyguardDisabled)
			{
				keyguardLock.reenableKeyguard();
				keyguardDisabled = false;
			}
		}
		else
		{
			if (!keyguardDisabled)
			{
				keyguardLock.disableKeyguard();
				keyguardDisabled = true;
			}
		}
	}
	
	/**
	 * Runs BetaStats.updateStatsAll(false, i) for i = 0, 1 and 2 in order, with a progress toast
	 * before and after each run.
	 */
	private void updateStats()
	{
		Toast toast = Toast.makeText(getApplicationContext(), "Updating stats....", Toast.LENGTH_SHORT) ;
		toast.show() ;
	
		BetaStats betaStats = new BetaStats(getApplicationContext());
		for (int i =0; i <3; i++)
		{
			toast = Toast.makeText(getApplicationContext(), "Updating stats START " + i, Toast.LENGTH_LONG) ;
			toast.show() ;
			betaStats.updateStatsAll(false,i);
			toast = Toast.makeText(getApplicationContext(), "Updating stats STOP " + i, Toast.LENGTH_LONG) ;
			toast.show() ;
		}		
		toast = Toast.makeText(getApplicationContext(), "Updating stats DONE", Toast.LENGTH_LONG) ;
		toast.show() ;
	}

	private String getImei()
	{
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE); 
		String imei = null;
		
		try
	    {
		     imei = tm.getDeviceId();
	    	
		 	if (TextUtils.isEmpty(imei))
	    	{
		        imei = "";
	    	}
	    }
		catch (Exception e)
	    {
		     Log.d("GET IMEI", e.getMessage());
	    }
		return imei;
	}
	
	
	
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * Adds the stored daily statistics of every date in the day list, plus today's discharge from
	 * the log when it covers at least 6 percent points, takes eta1 from the sum, falls back to 450
	 * when it is 0, and stores the result.
	 */
	private int getRuntimeEta1V1()
	{
		String todays = formatDate(BetaStats.getToday());
		
		String statsDay = getStatsDays();
		StringTokenizer st = new StringTokenizer(statsDay);
		BetaStats bs = new BetaStats(getApplicationContext());
		BetaStats currentBs = new BetaStats(getApplicationContext());
		while (st.hasMoreElements())
		{
			String currentDay = (String) st.nextElement();
			// The same object is reloaded for each date before being added to the running total.
			currentBs.findByData(currentDay, getCurrentBattNumb());
			bs.addBetaStats(currentBs);
		}
		
		// add today's discharge
		BetaLog bl =  new BetaLog(getApplicationContext());
		BetaStats bsLog = bl.getBetaStatDischarging(todays, null, null, getCurrentBattNumb());
		if (bsLog != null)
		{
			// Discharges of fewer than 6 percent points are left out of the total.
			if (bsLog.getDiffCarica() >= 6L)
			{
				bs.addBetaStats(bsLog);
			}
		}
		int eta1 = (int) bs.getEta1();
		if (eta1 == 0)
		{
		  eta1 = DEFAULT_ETA1;
		}
		
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(SHARED_PREF_ETA1, eta1);
		
		editor.commit();
		return eta1;
	}
	
		
	/**
	 * Preferred estimate: for each date in the day list, takes the logged discharge for that date
	 * up to the current time, keeps only those covering at least 6 points, and derives eta1 from
	 * their sum.
	 */
	private int getRuntimeEta1V3()
	{
	  String statsDay = getStatsDays();
		StringTokenizer st = new StringTokenizer(statsDay);
		BetaStats bs = new BetaStats(getApplicationContext());
		while (st.hasMoreElements())
		{
			String currentDay = (String) st.nextElement();
		  BetaLog bl =  new BetaLog(getApplicationContext());
			BetaStats bsStatsLog = bl.getBetaStatDischarging(currentDay, SqlLiteAdapter.getNow(), null, getCurrentBattNumb());
			if (bsStatsLog != null)
			{
				if (bsStatsLog.getDiffCarica() >= 6L)
				{
					bs.addBetaStats(bsStatsLog);
				}
				
			}
		}
	  int eta1 = (int) bs.getEta1();
	  // No usable log data gives 0, so the stored daily statistics are tried, which also end at
	  // the 450 default.
	  if (eta1 == 0)
		{
	  	// fall back to the stored daily stats
	  	eta1 = getRuntimeEta1V1();
		}
		
		SharedPreferences.Editor editor = getSettings().edit();
		
		editor.putInt(SHARED_PREF_ETA1, eta1);
		
		editor.commit();
		return eta1;
	
}

	
	/**
	 * Returns the cached day list or builds it. W mode takes the same weekday 1, 2, ... weeks back
	 * and stops at the first without statistics; other modes walk the recent days, skip today and
	 * stop at the first without statistics. An empty result is cached as an empty string, so it is
	 * not rebuilt until the key is removed.
	 */
	private String getStatsDays()
	{
		String statsType = getSettings().getString("statsType", "W");
		String dayStats = getSettings().getString(SHARED_PREF_DAYS_STATS, null);
		
		// Number of days to collect, 4 by default; a non-numeric value throws.
		int statsDays = Integer.valueOf(getSettings().getString("statsDay", "4"));
		
		if (dayStats == null)
		{
		
			StringBuffer ds =  new StringBuffer();
			
			if (statsType.equals("W") )
			{
				for (int i = 1 ; i <= statsDays; i++)				
				{					
					BetaStats bs = new BetaStats(getApplicationContext());
					// Looks back i * 7 days, so with 4 days: 7, 14, 21 and 28 days before.
					bs.findByDataNDayBefore(i * 7, getCurrentBattNumb());
					if ((int) bs.getEta1() != 0)
					{
						ds.append(bs.getData());
					  ds.append(" ");
					}
					else
					{
						// When a week back has no statistics, the previous day is tried instead,
						// but only for the first step.
						if (i == 1) //RESORT FOR FIRST DAY
						{
							bs.findByDataNDayBefore(i, getCurrentBattNumb());
							if ((int) bs.getEta1() != 0)
							{
								ds.append(bs.getData());
							  ds.append(" ");	                            
						  }
					  }
				    // Setting i past the limit ends the loop after this step.
				    i = statsDays + 1; // stop at the first day without stats
					}
				}
				
	  	}
			else
			{
				//check now for stats
	  	 BetaStatsCR CR = new BetaStatsCR();
	  	 String todays = formatDate(BetaStats.getToday());
	  	 // Criteria: type derived from today's date, range ending today, the configured number of
	  	 // days, the current battery, and order mode 1.
	  	 CR.setFlgTipo(BetaStats.getTipoByData(todays));
	     CR.setDataA(todays);
	     CR.setNumDays(statsDays);
	     CR.setBattNumb(getCurrentBattNumb());
	  	 CR.setFlgOrderBy(1L);
	     BetaStats bs = new BetaStats(getApplicationContext());
	     Vectumerator vec = bs.findVecByCR(CR);

	     BetaStats row;
     	 while (vec.hasMoreElements())
	     {
		     row = (BetaStats) vec.nextElement();
		     if (row.getData().equals(todays)) //skip today
		     {
		    	 continue;
		     } 
		     
		     if ((int) row.getEta1() != 0)
		     {
			     
		       ds.append(row.getData());
			
			     // A space follows a date only when more rows remain; stray or trailing spaces are
			     // removed by the trim below.
			     if (vec.hasMoreElements())
			     {
				     ds.append(" ");
			     }
			     
		     }
		     else
		     {
		    	 //USE LAST AVAILABLE STATS IF I DO NOT HAVE YET DATA
		    	 if (ds.length() == 0) //ONLY CASE
		    			    	 {
		    		 bs.findByDataNDayBefore(1, getCurrentBattNumb());
		    			 if ((int) bs.getEta1() != 0)
						 {
							 ds.append(bs.getData());
							 ds.append(" ");
					   }
					 }
		    	 
			    	//break if I cannot have more stats
			    	break;
			 }
		}
		   
		 }
		 SharedPreferences.Editor editor = getSettings().edit();
			
			// The same trimmed string is returned and cached; for W mode it reads like 2024-01-08
			// 2024-01-01.
			dayStats = ds.toString().trim();
		   editor.putString(SHARED_PREF_DAYS_STATS, ds.toString().trim());
		   editor.commit();
		}
		
	     return dayStats;
	}
 
	/**
	 * Date key format yyyy-MM-dd, shared by log rows, statistics lookups and the daily rollover
	 * marker.
	 */
	private String formatDate(Date d)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
	
	public void debugTasks()
	{
	} 
	
	/**
	 * Battery number from the cbn preference, 0 by default; a non-numeric value throws
	 * NumberFormatException.
	 */
	public long getCurrentBattNumb()
	{
		return Long.valueOf(getSettings().getString("cbn", "0"));
	}
	
	/**
	 * Percent is capped at PERC_MAX, then each point above PERC_MIN adds eta1 seconds to now: with
	 * eta1 450, 20 points above gives 9000 s, an ETA 2.5 hours ahead.
	 */
	public final static Time getEta(long l_eta1,long percent)  //of 100%
	{
		if (percent > BetaStats.PERC_MAX) percent = BetaStats.PERC_MAX;
		int secEta = (int) (l_eta1 * (percent-BetaStats.PERC_MIN));
    
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.SECOND,secEta);
    
    return new Time(cal.getTime().getTime());
		
	}
	
	/**
	 * Hours and minutes left as unpadded text, 2 hours 5 minutes giving 2:5; a null ETA returns
	 * null and a past ETA gives negative parts.
	 */
	public final static String getTimeLeft(Time l_eta)
	{
		String s = null;
		if (l_eta != null)
		{  
	  	long diffMillisec = l_eta.getTime() - BetaStats.getNow().getTime();
	  	long hour = (int) ( diffMillisec / 3600000);
		  long minutes =    ( diffMillisec - hour * 3600000) / 60000;
			s = hour +":" + minutes;
		}
		return s;
	}
	
	//lead zero  to string
	protected final static String zeroLeft(String source, int len)
	{
		String temp;
		// A source at least len long is cut to its first len characters (12345 with len 2 gives
		// 12); a shorter one is padded from ZERO (7 gives 07), so at most five zeros can be added.
		if (len <= source.length())
		{
			temp = source.substring(0, len);
		}
		else
		{
			temp = ZERO.substring(0, len - source.length()) + source;
		}
		
		return temp;
		
	}
	
	protected final static String zeroLeft(long longValue, int len)
	{
		// A negative value keeps its sign in the text, so -5 with len 2 stays -5.
		return zeroLeft(String.valueOf(longValue), len);
	}
	
	/**
	 * Lazily caches the application's default preferences; every read and write in this class goes
	 * through here.
	 */
	public SharedPreferences getSettings()
	{
		if (settings == null)
		{
			settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		}
		return settings;
	}
	
	public void setJustStarted(boolean l_jst)
	{
		this.justStarted = l_jst;
	}
	
	public boolean isJustStarted()
	{
		return justStarted;
	}
	
	/**
	 * The intent is null when the system restarts the service after killing it. The RSTS extra
	 * makes the next reading be logged with its real status instead of 99. Every start applies the
	 * stored keyguard setting again through reloadSettings.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent == null)
		{
			// do nothing
		}
		else
		{
			// A true RSTS extra makes the next logged reading keep its real status instead of 99.
			if (intent.getBooleanExtra("RSTS", false))
			{
				
				setJustStarted(false);
				Log.d("BETA", "on star command service extra restart TRUE");
			}
		}
		reloadSettings();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Builds the path once as BETA/logcat.txt under external storage, creating the directory if it
	 * does not exist.
	 */
	public String getLogFile()
	{
		if (logFile == null)
		{
			File targetDir = new File(Environment.getExternalStorageDirectory(), "/BETA/");
			if (!targetDir.exists())
				targetDir.mkdirs();
			
			logFile = targetDir + "/logcat" + ".txt";
			
		}
		return logFile;
	}
	
	public void writeLog(String s)
	{
	}
	
}
