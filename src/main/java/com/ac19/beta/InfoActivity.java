/*
 * Shows diagnostic information about the app's battery data and offers maintenance actions for it:
 * exporting the log and stats tables to files on external storage, clearing tables, and restoring
 * the log from a file. onResume fills the text view and decides which buttons appear from the
 * device id. A restore empties the tables, opens progress dialog 1, then starts a RestoreFromSdTh
 * worker. The worker reads the file and sends messages to infoHandler, which updates or dismisses
 * that dialog on the UI thread. Cancelling the dialog sets the worker's running flag to false, and
 * the worker checks it between lines.
 */
package com.ac19.beta;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ac19.beta.db.BetaHStats;
import com.ac19.beta.db.BetaLog;
import com.ac19.beta.db.BetaStats;

import it.ac19.db.FileWr;
import it.ac19.db.Vectumerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class InfoActivity extends _BetaActivity {
	private TextView infoLog;
	private ProgressDialog progressDialog;
	private RestoreFromSdTh restoreThread;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage can touch views and dialogs even though messages come from the
	 * worker thread.
	 */
	final Handler infoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String toastMessage = msg.getData().getString("msg");
				Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				// What 2 carries a progress update. progressDialog must already exist through
				// showDialog(1), which is why the restore listener shows the dialog before
				// starting the thread.
				int currentValue=msg.getData().getInt("value");
				int max=msg.getData().getInt("max");
				if(progressDialog.getMax()!=max)progressDialog.setMax(max);
				// The worker sends value -1 as its end signal, so -1 or any value past max closes
				// the dialog. For example, value 5 with max 10 sets progress 5, while value -1
				// with max 0 dismisses it.
				if(currentValue>max || currentValue==-1){
					dismissDialog(1);
				}else{
					progressDialog.setProgress(currentValue);
				}
				
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Writes two files into a BETA folder on external storage: bl.log gets a device and preference
	 * header followed by every BetaLog record, and bs.log gets every BetaStats record. Each file
	 * is deleted first so that it is rewritten rather than appended.
	 */
	private OnClickListener btnSaveToSdListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FileWr fw = null;
			try {
				Toast toast = Toast.makeText(getApplicationContext(), "Saving log to /sdcard/BETA/"	, Toast.LENGTH_LONG);
				toast.show();
				File sdCard = Environment.getExternalStorageDirectory();
				boolean isOk = true;
				File dir = new File(sdCard, "/BETA/");
				if (!dir.exists())
					isOk = dir.mkdirs();

				
				if (isOk) {
					new File(dir + "/bl.log").delete();
					fw = new FileWr(dir + "/bl.log");
					fw.writeLine("App Version: "+getAppVersion());
					fw.writeLine("Id: "+getImei());
					fw.writeLine("Phone: "+Build.MANUFACTURER+" "+Build.MODEL+" "+Build.DISPLAY);
					fw.writeLine("OS: "+Build.VERSION.CODENAME+" "+Build.VERSION.RELEASE);
					fw.writeLine("Current discharging status is :"+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("discStats", -1));
					
					int iiad=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("isItADroid", -1);
					StringBuffer temp=new StringBuffer("Is It a Droid: ");
					// Any stored value other than -1, 0 or 1 leaves the label with no answer.
					switch(iiad){
					case -1:temp.append("Unknow. Assuming no.");break;
					case 0:temp.append("No");break;
					case 1:temp.append("Yes");break;
					}
					fw.writeLine(temp.toString()+"\n\n");
					
					BetaLog bl = new BetaLog(getApplicationContext());
					Vectumerator<BetaLog> vb = bl.findAllVec();
					while (vb.hasMoreElements()) {
						BetaLog b = vb.nextElement();
						fw.writeLine(b.getRecord());

					}
					fw.closeFile();
					new File(dir + "/bs.log").delete();
					fw = new FileWr(dir + "/bs.log");
					BetaStats bs = new BetaStats(getApplicationContext());
					Vectumerator<BetaStats> bsss = bs.findAllVec();
					while (bsss.hasMoreElements()) {
						BetaStats b = bsss.nextElement();
						fw.writeLine(b.getRecord());

					}
					fw.closeFile();
					
					toast = Toast.makeText(getApplicationContext(), "Saving log to /sdcard/BETA/ done."	, Toast.LENGTH_LONG);
					toast.show();

					
				}
			} catch (Exception e) {
				Log.d("SAVETOSD", e.getMessage());
			} finally {
				// Closes whichever writer is still open if an exception stopped the export
				// partway.
				try{
				if (fw != null)
					fw.closeFile();
				}catch (Exception e) {
					Log.d("SAVETOSD", e.getMessage());
				}
			}

		}
	};

	/**
	 * Empties BetaStats, BetaHStats and BetaLog.
	 */
	private OnClickListener btnClearAllDatasListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BetaStats bs=new BetaStats(getApplicationContext());
			bs.deleteAll();
			BetaHStats bhs=new BetaHStats(getApplicationContext());
			bhs.deleteAll();
			BetaLog bl=new BetaLog(getApplicationContext());
			bl.deleteAll();
		}
	};
	/**
	 * Empties all three tables before the worker starts. The worker then reloads only BetaLog from
	 * bl.log and rebuilds the stats from it, so nothing read from bs.log is used.
	 */
	private OnClickListener btnRestoreFromSdListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
			File sdCard = Environment.getExternalStorageDirectory();
			BetaLog bl = new BetaLog(getApplicationContext());
			bl.deleteAll();
			BetaStats bs = new BetaStats(getApplicationContext());
			bs.deleteAll();
			BetaHStats bhs = new BetaHStats(getApplicationContext());
			bhs.deleteAll();
			
			File dir = new File(sdCard, "/BETA/");
			restoreThread =new RestoreFromSdTh(dir + "/bl.log");
			showDialog(1);
			restoreThread.start();
			} catch (Exception e) {
				e.printStackTrace();
				
				dismissDialog(1);
			}

			
		}
	};

	/**
	 * Unlike the clear-all action, this one keeps BetaLog and removes only BetaStats and
	 * BetaHStats.
	 */
	private OnClickListener btnClearOldDatasListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			BetaStats bs=new BetaStats(getApplicationContext());
			bs.deleteAll();
			BetaHStats bhs=new BetaHStats(getApplicationContext());
			bhs.deleteAll();
		}
	};

	private OnClickListener btnTestListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CreateBetaResource cbr=new CreateBetaResource(getAssets());
			cbr.test();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.info);
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView infoTxt = (TextView) findViewById(R.id.infoTxt);
		infoTxt.setMovementMethod(LinkMovementMethod.getInstance());

		BetaLog bl = new BetaLog(getApplicationContext());
		BetaStats bs = new BetaStats(getApplicationContext());
		BetaHStats bhs = new BetaHStats(getApplicationContext());

		TextView infoLog = (TextView) findViewById(R.id.infoLog);
		StringBuffer temp = new StringBuffer();
		
		temp.append("\nDischarging status: "+
				PreferenceManager.getDefaultSharedPreferences(
						getApplicationContext()).getInt("discStats", -1));
		
		int iiad=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("isItADroid", -1);
		temp.append("\nIs It  Droid: ");
		switch(iiad){
		case -1:temp.append("Unknow. Assuming no.");break;
		case 0:temp.append("No");break;
		case 1:temp.append("Yes");break;
		}
		
		// The device id is searched as a substring of the fixed comma-separated list. An empty id,
		// or one not found in the list, gets the restricted screen: only the save button is shown,
		// and the text holds only the two preference lines.
		if(getDeviceId_2().equals("") || "350000000000001,350000000000002,0123456789abcdef,350000000000003,350000000000004".indexOf(getDeviceId_2())<0 ){
			((Button)findViewById(R.id.btnTest)).setVisibility(View.INVISIBLE);
			Button temp2= ((Button)findViewById(R.id.btnSaveSd));
			temp2.setVisibility(View.VISIBLE);
			temp2.setOnClickListener(btnSaveToSdListener);
			
			((Button)findViewById(R.id.btnRestoreFromSd)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.btnClearOldData)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.btnClearAllData)).setVisibility(View.INVISIBLE);
			
		}else{
		
		// The single local variable is reused for every button in this full branch. This branch
		// also adds the IMEI and full dumps of the three tables to the text.
		Button btnSaveSd=(Button)findViewById(R.id.btnTest);
		btnSaveSd.setVisibility(View.VISIBLE);
		btnSaveSd.setOnClickListener(btnTestListener);
		
		btnSaveSd=(Button)findViewById(R.id.btnSaveSd);
		btnSaveSd.setVisibility(View.VISIBLE);
		btnSaveSd.setOnClickListener(btnSaveToSdListener);
		
		btnSaveSd=(Button)findViewById(R.id.btnRestoreFromSd);
		btnSaveSd.setVisibility(View.VISIBLE);
		btnSaveSd.setOnClickListener(btnRestoreFromSdListener);
		
		btnSaveSd=(Button)findViewById(R.id.btnClearAllData);
		btnSaveSd.setVisibility(View.VISIBLE);
		btnSaveSd.setOnClickListener(btnClearAllDatasListener);
		
		btnSaveSd=(Button)findViewById(R.id.btnClearOldData);
		btnSaveSd.setVisibility(View.VISIBLE);
		btnSaveSd.setOnClickListener(btnClearOldDatasListener);
		temp.append("\n"+getImei());
		temp.append("\n\nBETA_STATS\n\n");
		temp.append(bs.getAllRecords());
		temp.append("\n\nBETA_H_STATS\n\n");
		temp.append(bhs.getAllRecords());
		temp.append("\n\nBETA_LOG\n\n");
		temp.append(bl.getAllRecords());
		temp.append("\n\n--- FINE ---\n\n");
		
		}
		// Uses the local infoLog declared above, so the cached field is not set here.
		infoLog.setText( temp.toString());

	}

	/**
	 * Looks up the view on the first call and returns the cached field after that.
	 */
	public TextView getInfoLog() {
		if (infoLog == null)
			infoLog = (TextView) findViewById(R.id.infoLog);
		return infoLog;
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case 1:
			// Created on the first showDialog(1). Later calls reuse the same dialog object, and
			// the handler relies on this field holding it.
			progressDialog=new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Caricamento dati...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					restoreThread.stopThread();
					
				}
			});
			dialog=progressDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Reloads BetaLog one line at a time from a file, then rebuilds the statistics from it. It
	 * reports its progress only through infoHandler messages.
	 */
	class RestoreFromSdTh extends Thread {
		

		/**
		 * Volatile so that a stopThread call from the UI thread is seen by the read loops on the
		 * worker thread.
		 */
		private volatile boolean running=false;
		private final String fileName;
		
		public RestoreFromSdTh(String path) {
			fileName=path;
		}

		private void notifyToastMessage(String toastMsg){
			Message msg = infoHandler.obtainMessage();
		    Bundle b = new Bundle();
		    msg.what=1;
		    b.putString("msg", toastMsg);
		    msg.setData(b);
		    infoHandler.sendMessage(msg);
		    
		}
		
		private void notifyProgressBar(int value,int max){
			Message msg = infoHandler.obtainMessage();
		    Bundle b = new Bundle();
		    msg.what=2;
		    b.putInt("value", value);
		    b.putInt("max", max);
		    msg.setData(b);
		    infoHandler.sendMessage(msg);
		    
		}
		

		@Override
		public void run() {
			try {
				notifyToastMessage("Inizio caricamento log...");

				BetaLog bl = new BetaLog(getApplicationContext());
				BufferedReader reader = new BufferedReader(new FileReader(
						fileName));
				if (reader != null) {
					bl.deleteAll();
					int numberOfline=0;
					int i=0;
					// The file is read twice: once to count lines for the progress maximum, then
					// opened again to insert them, so its length has no limit.
					String cps;
					// This first pass only counts lines, which gives the progress maximum. A
					// cancel here leaves the count short, and the second loop then also stops at
					// once.
					while (running && (cps=reader.readLine())!=null) {
						numberOfline++;
					}
					double d=100.0/numberOfline;
					i=0;
					reader.close();
					reader = new BufferedReader(new FileReader(fileName));
					// Inserts each line as one record and reports its running count against the
					// total, for example 3 of 10 after the third line.
					while (running && (cps=reader.readLine())!=null) {
						
						bl.insertRecord(cps);
						i++;
						notifyProgressBar(i, numberOfline);
					}
					reader.close();
					
					if(running){
					notifyToastMessage("Fine caricamento log. Inizio creazione statistiche....");
					// Update Stats
					new BetaStats(getApplicationContext()).deleteAll();
					new BetaHStats(getApplicationContext()).deleteAll();
					
					BetaStats bs = new BetaStats(getApplicationContext());
					int numBatt = bl.getMaxBattNumb();
					// Battery numbers 0 up to getMaxBattNumb() are rebuilt.
					for (int j = 0; j <= numBatt; j++) {
						bs.updateStatsAll(true, j);

					}
					notifyToastMessage("Fine creazione statistiche. Log caricati correttamente.");
					}else
						notifyToastMessage("Processo di caricamento annullato.");
					// Always sent on a normal finish, whether the restore completed or was
					// cancelled, so that the handler dismisses the dialog.
					notifyProgressBar(-1, 0);
				
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyToastMessage("Errore nel caricamento log: " + e.getMessage());
				// Also closes the dialog when the file is missing or a read or insert fails.
				notifyProgressBar(-1, 0);
			}

		}

		@Override
		public synchronized void start() {
			running=true;
			super.start();
		}

		public synchronized void stopThread() {
			running=false;
		}
		
		
	}
}
