/*
 * Reacts to phone-state broadcasts in two independent parts, each switched on by a setting in the
 * default shared preferences. With "SystemOn", a ringing call shows its number in a popup window
 * or a popup service, chosen by "useService", and may add it to a history string. Off-hook and
 * idle then close whichever popup is in use. With "StatusBarOn", the ringing number is parked
 * under "NUMBER" and answering is tracked in a static flag. On idle, a notification may be shown
 * before both are cleared.
 */
package com.peldevex.CallingNumberSearch;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CallReceiver extends BroadcastReceiver {
	private Context mContext;
	/**
	 * Static, so a value set while handling one broadcast is still there for a later one in the
	 * same process; this links the off-hook broadcast to the idle one that follows it.
	 */
	private static boolean ans_call=false;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		boolean on = sp.getBoolean("SystemOn", true);
		if (on) {
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				
				String number = intent.getStringExtra("incoming_number");

				// Numbers of two characters or fewer get neither a popup nor a history entry.
				if (number != null && number.length() > 2) {
					boolean use_service = sp.getBoolean("useService", false);
					if (!use_service) { // Use popup window
						MainActivity.calling(number, context, mContext, true);
					} else { // Use popup service
						Intent i = new Intent(context, PopupWindowService.class);
						i.putExtra("Number", number);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);
					}
					
					
					// Number List
					boolean save_num=true;
					boolean AddressBookOff = sp.getBoolean("AddressBookOff",true);
					// With this option on, a number found in the contacts is not saved.
					if(AddressBookOff){
						boolean has_addressbook = MainActivity.in_addressbook(number,mContext);
						if(has_addressbook) save_num=false;
					}
					if(save_num){
						String fnumber = MainActivity.get_formatted_number(number,sp);	
						Date date = new Date();
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						String date_str = sdf1.format(date);

					    // History is one string of "date:::number" entries joined by commas,
					    // newest first. The date uses single colons, so the triple-colon separator
					    // stays unambiguous. On first use, "" splits into one empty entry, which
					    // the list screen skips because it has no ":::".
					    String history = sp.getString("DateNumber", "");
						ArrayList<String> dns =new ArrayList<String>(Arrays.asList(history.split(",")));
						dns.add(0,date_str+":::"+fnumber);
						// Keeps at most 20 entries: adding a 21st drops the oldest one from the
						// end.
						if(dns.size()>20) dns.remove(dns.size()-1);
						String new_data="";
						
						for(String str:dns){
							new_data+=str+",";
							Log.d("peldevex",str);
						}
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("DateNumber", new_data);
						ed.commit();						
					}
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				if (!sp.getBoolean("useService", false)) {
					MainActivity.close_window();
				} else {
					Intent i = new Intent(context, PopupWindowService.class);
					context.stopService(i);
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				if (!sp.getBoolean("useService", false)) {
					MainActivity.close_window();
				} else {
					Intent i = new Intent(context, PopupWindowService.class);
					context.stopService(i);
				}
			}
			
		}
		
		if (sp.getBoolean("StatusBarOn", false)) {
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				ans_call=false;
				String number = intent.getStringExtra("incoming_number");
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("NUMBER", number);
				ed.commit();
			}else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {				
				ans_call=true;
			}else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {			
				
				String number = sp.getString("NUMBER", null);
				boolean show_only_missed = sp.getBoolean("MissedCallStatusOn", true);
				Log.d("peldevex",show_only_missed+" "+number);
				// Equivalent to "not (missed-only and answered)". With the missed-only option on,
				// a call that went off-hook gets no notification; with it off, every call gets
				// one.
				if((show_only_missed&&!ans_call)||!show_only_missed){
					if(number!=null&&number.length()>2){					
						MainActivity.show_notification(sp,context,number,"");
					}
				}
				// Resets the flag for the next call and clears the parked number, so an idle
				// broadcast with no ringing before it shows nothing.
				ans_call=false;
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("NUMBER", null);
				ed.putString("BROWSING_URL", null);
				ed.commit();
			}
		}
	}
}
