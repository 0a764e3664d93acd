/*
 * Base fragment that stores its host as a FragmentActivity when attached and lazily loads the
 * default shared preferences. It also reports whether the OS release string starts with "3." or
 * "4.".
 */
package it.ac19.db;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class AC19Fragment extends Fragment {
	protected FragmentActivity mainActivity;
	private SharedPreferences settings;

	@Override  
	public void onAttach(Activity activity){
		mainActivity = (FragmentActivity) activity;
		super.onAttach(activity);						
	}

	/**
	 * Works only when this fragment is nested in a parent fragment, because the preferences are
	 * reached through that parent's activity; the instance is then cached.
	 */
	protected SharedPreferences getSettings() {
		if (settings==null)
			settings = PreferenceManager.getDefaultSharedPreferences( this.getParentFragment().getActivity().getApplicationContext());
		return settings;
	}
	
	/**
	 * This is a text prefix match: release "4.4.2" or "3.2" gives true, while "5.0" or "2.3" gives
	 * false.
	 */
	protected boolean isOs3or4(){
		return Build.VERSION.RELEASE.startsWith("4.")||Build.VERSION.RELEASE.startsWith("3.");
	}

}
