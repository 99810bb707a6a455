/*
 * Shows the search popup for the number passed in the "Number" extra, either drawn directly by
 * MainActivity or through PopupWindowService, depending on the useService setting. The popup lasts
 * only while this activity is in the foreground, because onPause closes it. onDestroy can also
 * post a status bar notification.
 */
package com.peldevex.CallingNumberSearch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class PreviewWindow extends Activity {
	public String number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewwindow);

		Intent intent = getIntent();
		number = intent.getStringExtra("Number");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean use_service = sp.getBoolean("useService",false);

		// useService defaults to false, so unless it is set, MainActivity draws the window itself.
		if(use_service==false){			
          MainActivity.calling(number,
	  	                       this,
                               this.getApplicationContext(),
                               true);
		}else{
           Intent startIntent = new Intent(this, PopupWindowService.class);
           startIntent.putExtra("Number", number);
           this.startService(startIntent);
		}
	}
	
	/**
	 * Stopping the service runs its onDestroy, which calls close_window, so either path removes
	 * the popup.
	 */
	@Override
	public void onPause() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean use_service = sp.getBoolean("useService",false);

		if(use_service==false){			
		 MainActivity.close_window();
		}else{
		 Intent startIntent = new Intent(this, PopupWindowService.class);
		 this.stopService(startIntent);		
		}
		super.onPause(); 
	}	
		
	@Override
	public void onDestroy() {
			
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bar_on = sp.getBoolean("StatusBarOn",false);
		
		// StatusBarOn defaults to false, so no notification is posted unless it is turned on.
		if(bar_on){
          MainActivity.show_notification(sp,this,number," Preview ");
		}
		
		super.onDestroy();
	}	
}
