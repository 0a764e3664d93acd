/*
 * Shows one daily discharge-rate chart per day for a battery in a swipeable pager, with today's
 * chart first and then one page per stored day. The activity is launched with a day and a battery
 * number in its extras, refreshes today's statistics, builds the axis labels for the chosen graph
 * type, and positions the pager. The selected page is saved in shared settings as currentId, which
 * survives a recreate triggered by a graph-type change from the options menu. That setting is
 * removed only when the activity really finishes. The graph type is kept in settings, so the menu
 * and onCreate stay in step across restarts.
 */
package com.ac19.beta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ac19.beta.db.BetaHStats;
import com.ac19.beta.db.BetaStats;
import com.ac19.beta.db.BetaStatsCR;

import it.ac19.db.SqlLiteAdapter;
import it.ac19.db.Vectumerator;

import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi") 
public class DailyStatsActivity extends _BetaFragmentActivity {
    /**
     * Adapter holding one chart fragment per day.
     */
    private PagerAdapter mPagerAdapter;
	/**
	 * Graph type read from settings in onCreate: 0 leaves the Y labels null, while 1 and 2 build
	 * labels from the stored rate range.
	 */
	private int graphType=0;
	private Intent starterIntent;
	
	
	/**
	 * cambia il current quando cambio il valore
	 */
	private  ViewPager.OnPageChangeListener listenerOnPageChanger=new ViewPager.OnPageChangeListener() {
		
		// Saves every selected position at once so a later recreate reopens on the same page.
		@Override
		public void onPageSelected(int arg0) {
			
			// actualli saved
			SharedPreferences.Editor editor=getSettings().edit();
			editor.putInt("currentId", arg0);
			editor.commit();
			

			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved instance state is discarded, so the pager and its fragments are always rebuilt
		// from scratch rather than restored.
		super.onCreate(null);
		starterIntent=getIntent();
        setContentView(R.layout.daily_stats);
        Bundle starter=getIntent().getExtras();
        String dataStats=starter.getString("dataStats");

        long battG=starter.getLong("cbnG");
        // A non-negative value means the activity was recreated, for example after a graph-type
        // change, so the saved page takes priority over the day from the launching intent.
        int currentId=getSettings().getInt("currentId",-1);
        if (currentId>=0)
        	dataStats="";
        
        String xLabel[]=null, yLabel[]=null;
        String heading="Daily discharging rate";
        
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			heading= heading + " #"+  battG;
		}else{
			heading= heading +  " for battery #"+  battG;
		}
		setTitle(heading);

		

		// aggiorno
        BetaHStats bhs=new BetaHStats(getApplicationContext());
        
        String today=SqlLiteAdapter.formatDate(SqlLiteAdapter.getToday());
        // Refreshes today's statistics for this battery before any chart is built, so today's page
        // includes the latest data.
        bhs.updateDailyStatsEveryHour(today, battG);
		
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			
			// In portrait there are 13 labels every two hours from 0 to 24; in landscape there are
			// 24 hourly labels from 0 to 23.
			xLabel=new String[13];
			for(int xxl=0;xxl<xLabel.length;xxl++){
				int hh=xxl*2;
				xLabel[xxl]=String.valueOf(hh);
			}
		}else{
			xLabel=new String[24];
			for(int xxl=0;xxl<xLabel.length;xxl++){
				int hh=xxl;
				xLabel[xxl]=String.valueOf(hh);
			}
		}
		
		
		// Stored as a string setting; its value caps the magnitude of both ends of the Y axis
		// (default 50).
		int normalizeValue=Integer.valueOf(getSettings().getString("kgmnv", "50"));
		
		

		graphType=getSettings().getInt("graphType", 0);
		if (graphType==1){
			
			// construiscr
			BetaHStats bHs=new BetaHStats(getApplicationContext());
			double maxVelox=bHs.getMaxVelox();
			double minVelox=bHs.getMinVelox();
			
			// Rounds the maximum up to an even whole number, e.g. 6.2 → round(6.7) = 7 → 8, and
			// 7.3 → 8 stays 8, then caps it at normalizeValue.
			maxVelox=Math.round(0.5+maxVelox);
			maxVelox=(maxVelox%2==1)?maxVelox+1:maxVelox;
			maxVelox=Math.min(normalizeValue, maxVelox);
			
			// The minimum is rounded by magnitude with the sign restored, e.g. -3.4 → 4 → -4, then
			// floored at -normalizeValue.
			double signMinv=Math.signum(minVelox);
			minVelox=Math.abs(minVelox);
			minVelox=Math.round(0.5+minVelox);
			minVelox=(minVelox%2==1)?minVelox+1:minVelox;
			minVelox=signMinv*minVelox;
			minVelox=Math.max(-normalizeValue, minVelox);
			
			int numInter=10;
			yLabel=new String[numInter+1];
			NumberFormat numberformatter = NumberFormat.getNumberInstance();
			numberformatter.setMaximumFractionDigits(1);
			for(int yyy=0;yyy<yLabel.length;yyy++){
				// Spreads 11 labels evenly from max down to min, e.g. max 8 and min -4 give a step
				// of 1.2: 8, 6.8, 5.6 … -4.
				double dVelox=maxVelox-yyy*((maxVelox-minVelox)/numInter);
				yLabel[yyy]=numberformatter.format(dVelox);
			}
		}else if (graphType==2){
			// construiscr
			BetaHStats bHs=new BetaHStats(getApplicationContext());
			double maxVelox=bHs.getMaxVelox();
			double minVelox=bHs.getMinVelox();
			
			maxVelox=Math.round(0.5+maxVelox);
			maxVelox=(maxVelox%2==1)?maxVelox+1:maxVelox;
			maxVelox=Math.min(normalizeValue, maxVelox);
			
			// This graph type anchors the axis at zero, so max 8 gives labels 8, 7.2 … 0.
			minVelox=0;
			
			int numInter=10;
			yLabel=new String[numInter+1];
			NumberFormat numberformatter = NumberFormat.getNumberInstance();
			numberformatter.setMaximumFractionDigits(1);
			for(int yyy=0;yyy<yLabel.length;yyy++){
				double dVelox=maxVelox-yyy*((maxVelox-minVelox)/numInter);
				yLabel[yyy]=numberformatter.format(dVelox);
			}
			
		}
		
		
		

		List<Fragment> fragments = new Vector<Fragment>();
		
		ChartFragment cf=ChartFragment.getInstance(today, xLabel, yLabel,graphType,battG);
		fragments.add(cf);
		// The stored rows start at pager position 1, after today's page at 0, so row index i is
		// shown at position i + 1.
		int currentItem=1;
		
		BetaStats bs=new BetaStats(this.getApplicationContext());
		BetaStatsCR bsCR=new BetaStatsCR();
		bsCR.setBattNumb(battG);
		bsCR.setFlgOrderBy(1L);
		// Rows are requested for this battery only, ordered according to flag 1; the row whose
		// date equals dataStats becomes the starting page.
		Vectumerator vec=bs.findVecByCR(bsCR);
		int index=0;
		while (vec.hasMoreElements()){
			BetaStats row=(BetaStats)vec.nextElement();
			cf=ChartFragment.getInstance(row.getData(), xLabel, yLabel,graphType,battG);
			if (row.getData().equals(dataStats))
				currentItem=index;
			
			fragments.add(cf);
			
			index++;
		}
		// Instantiate a ViewPager and a PagerAdapter.
        mPagerAdapter = new  PagerAdapter(super.getSupportFragmentManager(),fragments);
        ViewPager mPager = (ViewPager) findViewById(R.id.vpCharts);

        mPager.setAdapter(mPagerAdapter);
        
        if (currentId>=0){
        	mPager.setCurrentItem(currentId);
        }else{
            // Shifts the matched row index by one to skip today's page; when no date matches, the
            // default of 1 lands on position 2.
            mPager.setCurrentItem(currentItem+1);
        }
        // The listener is attached only after the initial positioning, so that programmatic move
        // does not write currentId.
        mPager.setOnPageChangeListener(listenerOnPageChanger);
        
        
        // remove dataStats to prevent effect pn changing type of graph
        starter.remove("dataStats");
        
        
        LinearLayout llAd = (LinearLayout)findViewById(R.id.layoutAdDailyStats);
 		llAd.addView(getAdView());
		getAdView().loadAd(getAdRequest());
        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The saved page is cleared only on a real finish, so it survives configuration changes
		// and the recreate used for graph-type switches.
		if (isFinishing())
			getSettings().edit().remove("currentId").commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
 	@Override
 		public boolean onCreateOptionsMenu(Menu menu) {
 		String graphTypeLabel0=getResources().getStringArray(R.array.dsGraphType)[0];
 		String graphTypeLabel1=getResources().getStringArray(R.array.dsGraphType)[1];
 		String graphTypeLabel2=getResources().getStringArray(R.array.dsGraphType)[2];
 		// Items 0 and 1 both get order 1 and item 2 gets order 2, because the post-increment
 		// yields the old value. Item ids equal the graphType values stored in settings.
 		int order=1;

 	     menu.add(Menu.FIRST, 0, order, graphTypeLabel0);
 	     menu.add(Menu.FIRST, 1, order++, graphTypeLabel1);
 	     menu.add(Menu.FIRST, 2, order++, graphTypeLabel2);
 	    
 	    return true; 
 	}
 		

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		int currentGraphType=getSettings().getInt("graphType", 0);
 		
 		ViewPager mPager = (ViewPager) findViewById(R.id.vpCharts);

 		// Each branch saves the new type and rebuilds the activity only when the type changes;
 		// choosing the current type does nothing.
 		if (item.getItemId()==0){
 			if (currentGraphType!=0){
 	 			SharedPreferences.Editor editor=getSettings().edit();
 	 			editor.putInt("graphType", 0);
 	 			editor.commit(); 	 			
 	 			
 	 			// recreate() keeps currentId in settings; on older platforms the activity is
 	 			// restarted with its own intent and the old instance finishes.
 	 			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
 	 				this.recreate();
 	 			else{
 	 				this.startActivity(this.getIntent());
 	 				 finish();
 	 			}
 			 				
 			} 	 			
 		}else if (item.getItemId()==1){
 			if (currentGraphType!=1){
 	 			SharedPreferences.Editor editor=getSettings().edit();
 	 			editor.putInt("graphType", 1);
 	 			editor.commit(); 	 			
 	 			
 	 			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
 	 				this.recreate();
 	 			else{
 	 	           this.startActivity(this.getIntent());
 	 	          finish();
 	 			}
 	 			
 				
 			} 	 			
 		}else if (item.getItemId()==2){
 			if (currentGraphType!=2){
 	 			SharedPreferences.Editor editor=getSettings().edit();
 	 			editor.putInt("graphType", 2);
 	 			editor.commit(); 	 			
 	 			
 	 			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
 	 				this.recreate();
 	 			else{
 	 	           this.startActivity(this.getIntent());
 	 	          finish();
 	 			}
 	 			
 				
 			} 	 			
 		}
 		
		
 		
 		// Reports every menu selection as handled, including unknown ids.
 		return true;
 	}
	
	
}
