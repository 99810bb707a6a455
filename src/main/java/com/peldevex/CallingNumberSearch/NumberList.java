/*
 * Shows the call history saved by the receiver as a list of date and number rows, with a banner ad
 * below it. The "DateNumber" string is split into entries and then into pieces, and only
 * well-formed entries become rows. Tapping a row opens a web search for its number. Long-pressing
 * asks for confirmation, removes the row from the adapter and rewrites the stored string from the
 * rows that remain, so after a delete the adapter's contents become the saved history.
 */
package com.peldevex.CallingNumberSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NumberList extends Activity {
	/**
	 * The lifecycle methods act on the ad view made by this activity's onCreate.
	 */
	private AdView adView;
   	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private Context mContext;
	private NumberListItemAdapter nlia;
	
   	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numberlist);
		mContext = this;
		
	
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		Button set_btn = (Button) findViewById(R.id.setting_btn);
		set_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NumberList.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
				startActivity(intent);
			}
		});
		
		String history = sp.getString("DateNumber", "");
		String items[] = history.split(",");

		// A stored history shorter than two characters counts as empty, so the no-history label
		// stays visible.
		if(history.length()>=2){
			TextView no_number = (TextView)findViewById(R.id.num_no_list);
			no_number.setVisibility(View.GONE);
			Log.d("peldevex",items.length+"");
		}
		ArrayList<NumberListItem> numlist = new ArrayList<NumberListItem>(0);
		
		for(String item:items){
			String dn[] = item.split(":::");
			// Entries without the ":::" separator, such as the empty piece from a blank history,
			// are skipped.
			if(dn.length>=2){
				NumberListItem nli = new NumberListItem();
				nli.date = dn[0];
				nli.num = dn[1];
				numlist.add(nli);	
				Log.d("peldevex",dn[0]+" - "+dn[1]);
			}
		}
		
		 nlia = new NumberListItemAdapter(this, 0, numlist);
		ListView lv = (ListView) findViewById(R.id.num_listview);
		lv.setAdapter(nlia);
	
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				
				// Reads the number from the row's text view, which the adapter filled from the
				// item's num field. The search text from preferences is appended before the URL is
				// built.
				String num = (String)((TextView)view.findViewById(R.id.nl_num)).getText();
				String se_url = MainActivity.get_se_url(num+MainActivity.get_search_text(sp),sp);
				Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW, 
						Uri.parse(se_url));
				startActivity(intent);
			}
		});
		lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, View view,
					int position, long id) {
				// Declared final so the dialog callback can delete this exact object later.
				final NumberListItem nli = nlia.getItem(position);
				AlertDialog del_dialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.alert_del_title)
						.setMessage(nli.date+"\n"+nli.num)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										del_process(nli,parent);
									}
								})
						.setNegativeButton("cancel",null).create();		
				del_dialog.show();	
				return true;
			}
			private void del_process(NumberListItem nli,AdapterView<?> parent){
				// NumberListItem does not override equals, so remove matches this exact instance
				// and not another row with the same text.
				nlia.remove(nli);
				String new_data="";
				// Rebuilds the history in the adapter's order, which keeps the stored newest-first
				// order, using the same "date:::number," format the receiver writes.
				for(int i=0;i<nlia.getCount();i++){
					NumberListItem nl = nlia.getItem(i);
					new_data+=nl.date+":::"+nl.num+",";
				}
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("DateNumber", new_data);
				ed.commit();
				parent.invalidate();
			}
		});
		
		LinearLayout ad_ll = (LinearLayout)findViewById(R.id.nl_ad_area);
			
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		
        adView.setAdListener(new AdListener() {
       		public void onAdFailedToLoad(int errorCode) {
       			// INVISIBLE rather than GONE, so a failed ad is hidden but still keeps its space
       			// in the layout.
       			adView.setVisibility(View.INVISIBLE);
       		}
       	});

		AdRequest adRequest = new AdRequest.Builder()
				.build();	
	
		
		adView.loadAd(adRequest);
		
		ad_ll.addView(adView);
	}
	public void onPause() {
		super.onPause();
		if (adView != null) adView.pause();
	}
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();

	}
	public void onDestroy() {
		// The ad is destroyed before the activity's own teardown runs.
		if (adView != null) adView.destroy();
		super.onDestroy();
		
	}
	
}
