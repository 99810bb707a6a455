package com.peldevex.CallingNumberSearch;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MainActivity extends PreferenceActivity {
	
	private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private AdView adView;
	
	// **** call back method Listener every time it is touched and moved. ****
    static OnTouchListener drag_resize_window_listener = new OnTouchListener(){ 
		private int offset_y = -1;
		@Override
		public boolean onTouch(View v, MotionEvent event) { 
			int y = (int) event.getRawY();
            switch(event.getAction()){ 
            case MotionEvent.ACTION_MOVE: //* move: resize if touched. 
            	wmLP.height = y - offset_y;
            	if(wmLP.height <= 120) { wmLP.height = 120; }
            	if((wmLP.y + wmLP.height) > display_height) { 
            		wmLP.height = display_height - wmLP.y; 
            	}
                wm.updateViewLayout(windowlayout, wmLP);
                break; 
            case MotionEvent.ACTION_DOWN: //* 押された時の初期位置を保存 
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag_on); } 
            	else { v.setBackgroundColor(Color.BLACK); }
            	offset_y = wmLP.y;  //帳尻をあわせるため
            	break;             
            case MotionEvent.ACTION_UP:
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag); } 
            	else { v.setBackgroundColor(Color.DKGRAY); }
            	break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag); } 
            	else { v.setBackgroundColor(Color.DKGRAY); }
            	break;
            default: 
            	break; 
            } 
			return true;          	
        } 		
	}; 

    static OnTouchListener drag_move_window_listener = new OnTouchListener(){ 
		private int offset_y = -1;
		@Override
		public boolean onTouch(View v, MotionEvent event) { 
			int y = (int) event.getRawY();
            switch(event.getAction()){ 
            case MotionEvent.ACTION_MOVE: //* move: move if touched. 
            	wmLP.y = y - offset_y;  // offset
            	if(wmLP.y <= 0) { wmLP.y = 0; }
            	if((wmLP.y + wmLP.height) > display_height) { 
            		wmLP.y = display_height - wmLP.height; 
            	}
                wm.updateViewLayout(windowlayout, wmLP);
                break; 
            case MotionEvent.ACTION_DOWN: //* 押された時の初期位置を保存 
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag_on); } 
            	else { v.setBackgroundColor(Color.BLACK); }
            	offset_y = y - wmLP.y;  //帳尻をあわせるため
            	break;             
            case MotionEvent.ACTION_UP:
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag); } 
            	else { v.setBackgroundColor(Color.DKGRAY); }
            	break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            	if(v.getId() == R.id.drag_btn) { v.setBackgroundResource(R.drawable.drag); } 
            	else { v.setBackgroundColor(Color.DKGRAY); }
            	break;
            default: 
            	break; 
            } 
			return true;          	
        } 		
	}; 

    /* ********************************* OnCreate *********************************** */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
		
		addPreferencesFromResource(R.xml.setting);
		
    	Button preview_btn = (Button)this.findViewById(R.id.preview_btn);  // Preview Button
    	preview_btn.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) { 
    			Intent intent = new Intent(MainActivity.this,PreviewWindow.class);
    			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    			String number = sp.getString("PreviewNumber", "0333333333");
    			intent.putExtra("Number", number);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
    		} 
    	});
        
        
        // セットアップ : "engine_list":検索エンジン
    	ListPreference engine_list_pref=(ListPreference) findPreference("engine_list");
        if (engine_list_pref.getEntry() == null) { engine_list_pref.setValue("Google"); }  // set "Google" as default
        engine_list_pref.setSummary(engine_list_pref.getValue());        
        engine_list_pref.setOnPreferenceChangeListener(engine_listPreference_OnPreferenceChangeListener);
    	
        // セットアップ : "format_list":Phone Number Format
    	ListPreference format_list_pref=(ListPreference) findPreference("format_list");
        if (format_list_pref.getEntry() == null) { format_list_pref.setValue("Automatic"); }  // set "Automatic" as default
        format_list_pref.setSummary(format_list_pref.getValue());  
        format_list_pref.setOnPreferenceChangeListener(format_listPreference_OnPreferenceChangeListener);
        
        // Preview number
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String number = sp.getString("PreviewNumber", "0333333333");
        EditTextPreference etp = (EditTextPreference)findPreference("PreviewNumber");
        etp.setText(number);

    	// LocationSeekbar Summary
        LocationSeekBar lsb = (LocationSeekBar)findPreference("location_bar");
        String pos_y = this.getString(R.string.position_y);
        String pos_h = this.getString(R.string.position_height);
        lsb.setSummary(pos_y + ": "+ lsb.getWindowLocationY() + "%　" + pos_h + ": "+ lsb.getWindowHeight() +"%");
        
        // Dialog::CDMA ( on initial start )
    	boolean cdma_dialog_show = sp.getBoolean("CdmaDialogShow", true);
       	if(cdma_dialog_show) { 
       		new AlertDialog.Builder(this) 
			.setMessage(R.string.alert_cdma) 
			.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					Editor ed=sp.edit();
					ed.putBoolean("CdmaDialogShow", false);
					ed.commit();
	                dialog.dismiss(); 
				} 
			}) 
			.show(); 
    	}
    	
    	// AdMob
    	LinearLayout ad_lo = (LinearLayout)findViewById(R.id.ad_area);
	    // Create the adView.
	    adView = new AdView(this);
	    adView.setAdUnitId(MY_AD_UNIT_ID);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdListener(new AdListener() {
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            adView.setVisibility(View.INVISIBLE);
	        }
	    });
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    ad_lo.addView(adView);

	}

    private boolean engine_listPreference_OnPreferenceChange(Preference preference, Object newValue)
    {
        String summary = newValue.toString();
        preference.setSummary(summary);
        return true;
    }

    private boolean format_listPreference_OnPreferenceChange(Preference preference, Object newValue)
    {
        String summary = newValue.toString();
        preference.setSummary(summary);
        return true;
    }

    private OnPreferenceChangeListener engine_listPreference_OnPreferenceChangeListener = new OnPreferenceChangeListener() {                         
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return engine_listPreference_OnPreferenceChange(preference, newValue);
        }
    };

    private OnPreferenceChangeListener format_listPreference_OnPreferenceChangeListener = new OnPreferenceChangeListener() {                         
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return format_listPreference_OnPreferenceChange(preference, newValue);
        }
    };


    final int MENU_ID_HELP = 0;
    final int MENU_OTHER_APPS = 1;
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, MENU_ID_HELP, Menu.NONE, "About")
			.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, MENU_OTHER_APPS, Menu.NONE, "Other Apps")
			.setIcon(android.R.drawable.ic_menu_more);		
		
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean handled = true;		
		
		switch(item.getItemId()) {
		case MENU_ID_HELP:
			{
				Intent intent = new Intent(this, HelpActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case MENU_OTHER_APPS:
			{
				Uri uri = Uri.parse("market://search?q=pub:peldevex");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
			
			
		default:
			handled = false;
			break;
		}
		return handled;
	}	
	
	
	// ********************************* Calling ***********************************************
	
	private static boolean window_on = false;
	private static int display_height;
    private static WindowManager wm;	
	private static LinearLayout windowlayout;
	private static WindowManager.LayoutParams wmLP;
	private static WebView webview;
	private static TextView  wm_title;
	private static Button  back_btn;
	private static ProgressBar loading_pb;
	private static ProgressBar loading_bar_pb;
	private static int load_cnt;
    private static int notification_id = 154245136;
    
    public static boolean close_window() {
		if(window_on && wm != null && windowlayout != null && webview != null) { 
	        wm.removeView(windowlayout);
	        wm = null;
	        windowlayout.removeAllViews();
	        windowlayout = null;
	        window_on = false;
	        webview.clearCache(true);
	        webview.clearHistory();
	        webview.destroy();
	        webview = null;
	        System.gc();
	        return true;
	    } 
	    else if(window_on && windowlayout != null) { 
	    	windowlayout.setVisibility(View.GONE);
	        window_on = false;
	    	return true; 
	    }
	    return false;    	 
    }

    public static void calling(String number, Context cont, Context appContext, boolean preview) {

		// Error check1: Is network not available?
    	ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo nInfo = cm.getActiveNetworkInfo();
    	if(nInfo == null) { 
    		Toast t = Toast.makeText(appContext, appContext.getString(R.string.app_name)+"\nNetwork is not available!!", Toast.LENGTH_LONG);
    		t.setGravity(Gravity.TOP, 0, 30); // set toast position
        	t.show(); return;
    	} else if(!window_on) {
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
    		boolean AddressBookOff = sp.getBoolean("AddressBookOff", true);
        	boolean HistoryOff = sp.getBoolean("HistoryOff", false);
        	boolean MobileOff = sp.getBoolean("MobileOff", false);
        	
        	// check Addressbook
    		if(AddressBookOff) { boolean has_addressbook = in_addressbook(number, appContext); if(has_addressbook) { window_on = false; return; } }
    		if(HistoryOff) { boolean has_history = in_history(number, appContext); if(has_history) { window_on = false; return; } }
        	if(MobileOff) { boolean is_mobile = from_mobile(number); if(is_mobile) { window_on = false; return; } }
        	window_on = true;  // テストプリファレンスや AddressBook, History を乗り切ったらここへ来る
        	        	    	
            set_window(number, cont, appContext);            
    	}
    }
    
    private static void set_window(String number, Context cont, Context appContext) {
    	SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(appContext);
    	
    	display_height = ((WindowManager)cont.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight(); 
    	int full_height = display_height - 32;  // ステータスバーがあるので起き換え
    	//* ** height from percent
    	int window_height = (int)((sp.getInt("WindowHeight", 50) / 100.0) * full_height);
    	//* ** y from percent
    	int window_y = (int)((sp.getInt("WindowLocationY", 0) / 100.0) * full_height);
    	//* ** formatted number
    	String formatted_number = get_formatted_number(number, sp);
    	//*** set Window Title
    	String title_text = formatted_number + get_search_text(sp);
    	//* ** set proper search url accurd to the preference.
    	String se_url = get_se_url(title_text, sp);
    	//* ** drage on/off
    	boolean drag_on = sp.getBoolean("DragOn", true);
    	
      	wmLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, window_height,
    			WindowManager.LayoutParams.TYPE_PHONE, 
    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
    			PixelFormat.TRANSLUCENT);
    			wmLP.gravity = Gravity.TOP;
    			wmLP.y = window_y;
	           
		    wm = (WindowManager)cont.getSystemService(Context.WINDOW_SERVICE);
	        
	        // LinearLayout for Making RoundedCorner
	        windowlayout = new LinearLayout(appContext);
	        windowlayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

			
	        wm_title = new TextView(appContext);
	        wm_title.setText(title_text);
	        wm_title.setTextColor(Color.WHITE);
	        wm_title.setBackgroundColor(Color.DKGRAY);
	        wm_title.setGravity(Gravity.CENTER);
	        wm_title.setOnTouchListener(drag_move_window_listener);
	        
	        //Close Button
	        Button close_btn=new Button(appContext);
	        close_btn.setBackgroundResource(R.drawable.web_close_button);
	        close_btn.setOnClickListener(new Button.OnClickListener(){
	            public void onClick(View v) {
	            	close_window();
	            }
	          });        
	        
	        // back_button
	        back_btn = new Button(appContext);
	        back_btn.setBackgroundResource(R.drawable.web_back_button);
	        back_btn.setVisibility(View.INVISIBLE);
	        back_btn.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		if(webview != null) { webview.goBack(); }
				}
			});
	        // Drag Button
	        Button drag_btn=new Button(appContext);
	        drag_btn.setBackgroundResource(R.drawable.drag);
	        drag_btn.setId(R.id.drag_btn);
	        if(!drag_on) {
	        	drag_btn.setVisibility(View.INVISIBLE);	        	
	        }
	        drag_btn.setOnTouchListener(drag_resize_window_listener);
	        	        
	        // Set the WebView
	 	    load_cnt = 1;
	        webview = new WebView(appContext);
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setSupportZoom(true);
	        webview.setWebViewClient(new WebViewClient() { 
	        	@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(webview.getContext());
				    if(!url.equals(sp.getString("BROWSING_URL", null))) { load_cnt = 1; }
				    Editor ed=sp.edit();
				    ed.putString("BROWSING_URL", url);
				    ed.commit();
					loading_pb.setVisibility(View.VISIBLE);
				}
	        	@Override
				public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
	        		// Retry loading the page a few times on error, a second later, without blocking the UI thread.
					loading_pb.setVisibility(View.GONE);
					if(load_cnt++ < 3) {
						view.postDelayed(new Runnable() { public void run() { view.reload(); } }, 1000);
						loading_pb.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(view.canGoBack()) { back_btn.setVisibility(View.VISIBLE); } 
					else { back_btn.setVisibility(View.INVISIBLE); }
					loading_pb.setVisibility(View.GONE);
					loading_bar_pb.setVisibility(View.GONE);
				}

	        });
	        webview.setWebChromeClient(new WebChromeClient(){
	          public void onProgressChanged(WebView view, int newProgress) {           
	            loading_bar_pb.setProgress(newProgress);
	            if (newProgress == 100){ loading_bar_pb.setVisibility(View.GONE); }
	            // show progress bar
	            else { loading_bar_pb.setVisibility(View.VISIBLE); }
	          }
	         });	        
	        webview.loadUrl(se_url);
	        webview.getSettings().getUserAgentString();
  
	        // Frame Layout (root layout)
	        FrameLayout root_frame = new FrameLayout(appContext);
	        root_frame.setBackgroundResource(R.drawable.rounded_corner);
	        
	        // main layout
	        LinearLayout content_linear = new LinearLayout(appContext);
	        content_linear.setOrientation(LinearLayout.VERTICAL);
	        
        	//* ** contents 
	        LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	lp_ll.weight = 1;
	        content_linear.addView(wm_title);
	        content_linear.addView(webview, lp_ll);
	        
	        //Button Layout
	        LinearLayout button_linear = new LinearLayout(appContext);
	        
	        // Button Layout Parameter (back)
            LinearLayout.LayoutParams lpb1 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpb1.gravity = Gravity.BOTTOM;
            // Button Layout Parameter (center)
            LinearLayout.LayoutParams lpb2 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpb2.weight = 1;
            lpb2.gravity = Gravity.BOTTOM;
	        // add Buttons
	        button_linear.addView(back_btn, lpb1);  // Left button
	        button_linear.addView(new TextView(appContext), lpb2);  // Center (spacer only)
	        button_linear.addView(drag_btn, lpb1);
	        button_linear.addView(new TextView(appContext), lpb2);  // Center (spacer only)
	        button_linear.addView(close_btn, lpb1); // Right button
	        
	        //Loading progress
	        loading_pb = new ProgressBar(appContext, null, android.R.attr.progressBarStyleSmall);
	        loading_pb.setPadding(2, 2, 2, 2);
	        // loading_bar
	        loading_bar_pb = new ProgressBar(appContext, null, android.R.attr.progressBarStyleHorizontal);
	        loading_bar_pb.setProgressDrawable(appContext.getResources().getDrawable(R.drawable.progresspic));
	        // Layout parameters
	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        LinearLayout.LayoutParams lp34 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
		    root_frame.addView(content_linear, lp3);
		    root_frame.addView(button_linear, lp2);
		    root_frame.addView(loading_bar_pb, lp34);
		    root_frame.addView(loading_pb, lp33);
		    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    lp4.setMargins(5, 5, 5, 5);
			windowlayout.addView(root_frame, lp4);
        	
            wm.addView(windowlayout, wmLP);        
    }
    
    // Extra search text appended to the number.
    public static String get_search_text(SharedPreferences sp) {
    	return " "+sp.getString("SearchText", "");
    }
    
    // Select the search engine set in the configuration. (検索エンジンを切り替える)
    public static String get_se_url(String number, SharedPreferences sp) {
    	String search_engine=sp.getString("engine_list", "Google");
    	String encoded_number = number;
    	try { encoded_number = URLEncoder.encode(number, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
    	String se_url="https://www.google.com/search?q="+encoded_number;
    	if(search_engine.equals("Bing")) { 
    		se_url="https://www.bing.com/search?q="+encoded_number;
    	}
    	else if(search_engine.equals("Yahoo!")) {
    		se_url="https://search.yahoo.com/search?p="+encoded_number;
    	}
    	else if(search_engine.equals("Yahoo!Japan")) {
    		se_url="https://search.yahoo.co.jp/search?p="+encoded_number;
    	}   	
    	return se_url;
    }

    public static String get_formatted_number( String number, SharedPreferences sp) {
    	String format=sp.getString("format_list", "Automatic");
    	if(format.equals("NANP")) {
    		Editable nanpEditNumber = Editable.Factory.getInstance().newEditable(number);
    		PhoneNumberUtils.formatNumber(nanpEditNumber, PhoneNumberUtils.FORMAT_NANP);
    		number = nanpEditNumber.toString();
    	}
    	else if(format.equals("Japan")) {
    		if(number.length()==11 && (number.startsWith("090")||number.startsWith("080")||number.startsWith("070")||number.startsWith("050"))) {
    			number = number.substring(0,3)+"-"+number.substring(3,7)+"-"+number.substring(7,11); 
    		}
    		else {
        		Editable jpEditNumber = Editable.Factory.getInstance().newEditable(number);
        		PhoneNumberUtils.formatNumber(jpEditNumber, PhoneNumberUtils.FORMAT_JAPAN);
        		number = jpEditNumber.toString();    			
    		}
    	}
    	else if(format.equals("Automatic")) {
    		if(Locale.JAPAN.equals(Locale.getDefault()) && number.length()==11 && (number.startsWith("090")||number.startsWith("080")||number.startsWith("070")||number.startsWith("050"))) {
    			number = number.substring(0,3)+"-"+number.substring(3,7)+"-"+number.substring(7,11); 
    		} else {
    			number = PhoneNumberUtils.formatNumber(number);
    		}
    	}
    	return number;    	
    }
    
    public static boolean in_history(String number, Context appContext) { // number should be only numbers; no "-" is included.
    	ContentResolver lContentResolver = appContext.getContentResolver();
        String[] lProjection = new String[] {Calls.CACHED_NAME};
        String lSelection = "replace(" + Calls.NUMBER + ",'-','')"  + " = ? ";
        String[] lSelectionArgs = new String[] {number};
        String lSortOrder = null;
        Cursor lCursor = lContentResolver.query(Calls.CONTENT_URI, lProjection, lSelection, lSelectionArgs, lSortOrder);
        if (lCursor == null) { return false; } 
        else if (lCursor.getCount() == 0) { lCursor.close(); return false; }
    	lCursor.close(); return true;
    }
    
    public static boolean in_addressbook(String number, Context appContext) {
    	ContentResolver lContentResolver = appContext.getContentResolver();  
        String[] lProjection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String lSelection = "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','')"  + " = ? ";
        String[] lSelectionArgs = new String[] {number};
        String lSortOrder = null;
        Cursor lCursor = lContentResolver.query(ContactsContract.Data.CONTENT_URI, lProjection, lSelection, lSelectionArgs, lSortOrder);
        if (lCursor == null) { return false; } 
        else if (lCursor.getCount() == 0) { lCursor.close(); return false; }               
    	lCursor.close(); return true;
    }    

    public static boolean from_mobile(String number) {
     	return (number.startsWith("090") || number.startsWith("080") || number.startsWith("070"));
    }
    
    public static void show_notification(SharedPreferences sp, Context context, String number, String add_text) {    
		
		// check Addressbook
		Context mContext = context.getApplicationContext();
		boolean AddressBookOff = sp.getBoolean("AddressBookOff", true);
		boolean HistoryOff = sp.getBoolean("HistoryOff", false);
		boolean MobileOff = sp.getBoolean("MobileOff", false);
		if(AddressBookOff) { boolean has_addressbook = in_addressbook(number, mContext); if(has_addressbook) { return; } }
		if(HistoryOff) { boolean has_history = in_history(number, mContext); if(has_history) { return; } }
		if(MobileOff) { boolean is_mobile = from_mobile(number); if(is_mobile) { return; } }  	
        
		String formatted_number = get_formatted_number(number, sp);
    	
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(
        		R.drawable.n_icon, 
        		context.getString(R.string.app_name)+"  "+formatted_number,
        		System.currentTimeMillis());
        
        String show_url;
        
        boolean cont_browse = sp.getBoolean("ContinueStatusOn", false);
        if(cont_browse) {
            show_url = sp.getString("BROWSING_URL", get_se_url(formatted_number, sp));
        }
        else {
           show_url = get_se_url(formatted_number, sp);
        }
        Uri uri = Uri.parse(show_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, intent, 0);
        
        notification.setLatestEventInfo(
            context, 
            context.getString(R.string.app_name)+add_text,
            context.getString(R.string.notification_text)+"\n"+formatted_number+"\n"+show_url,
            contentIntent
        );
        
        // clear when tapped
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.string.app_name, notification);
    }
	

	@Override
	public void onPause() {
		super.onPause();

		if(adView!=null) { adView.pause(); }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(adView!=null) { adView.resume(); } 
	}	
	
	@Override
	public void onDestroy() {
		if(adView!=null) { adView.destroy(); }
		
		super.onDestroy();
	}
}
