/*
 * Shows the last-update notes screen. Its title combines the luTitle string with " V." and the app
 * version, links in the notes text can be tapped, and tapping the close text finishes the
 * activity.
 */
package com.ac19.beta;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class LastUpdateActivity extends _BetaActivity {
	public static final String SHARED_PREFERENCE_LAST_VER="lastVer";

	/**
	 * Attached to the close text view, not to a button, so tapping that text ends the activity.
	 */
	private OnClickListener btnHideButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.last_update);
		
		
		TextView txt=(TextView) findViewById(R.id.txtLastUpdateTitle);
		txt.setText(getResources().getString(R.string.luTitle)+" V."+getAppVersion());
		TextView infoTxt = (TextView) findViewById(R.id.lastUpdateTxt);
		// Lets embedded links in the notes text respond to taps.
		infoTxt.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView luTxt = (TextView) findViewById(R.id.luTxtClose);
		luTxt.setOnClickListener(btnHideButtonListener);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


}
