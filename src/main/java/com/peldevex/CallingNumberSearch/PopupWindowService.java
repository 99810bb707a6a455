/*
 * Shows a floating, non-focusable overlay that runs a web search for a phone number, unless the
 * settings ask to skip numbers found in contacts, numbers in the call log, or numbers with certain
 * prefixes. calling checks the network and these filters, then set_window builds the view tree
 * (title bar, WebView, buttons, progress bars) and adds it through WindowManager. All window state
 * lives in static fields shared by calling, close_window and both touch listeners, and window_on
 * keeps calling from opening a second window. close_window tears the window down, and onDestroy
 * calls it so that stopping the service also removes the overlay. The two touch listeners move or
 * resize the window by rewriting wmLP in place and calling updateViewLayout.
 */
package com.peldevex.CallingNumberSearch;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class PopupWindowService extends Service {
	/**
	 * Screen height in pixels, captured by set_window and used by both touch listeners as the
	 * lower bound for the window.
	 */
	private static int display_height;

	/**
	 * Set just before set_window runs and cleared by close_window; while it is true, calling does
	 * nothing.
	 */
	private static boolean window_on = false;	
	private static LinearLayout windowlayout;		
	private static WindowManager wm;
	/**
	 * Layout params of the overlay, created in set_window and changed in place by the move and
	 * resize listeners.
	 */
	private static WindowManager.LayoutParams wmLP;
	private static TextView wm_title;
	private static ProgressBar loading_pb; 
	private static ProgressBar loading_bar_pb; 
	private static WebView webview;
	/**
	 * Load attempts for the current URL, which limits automatic reloads after errors.
	 */
	private static int load_cnt;
	private static Button back_btn;
	
	/**
	 * Returning null means binding gives no interface, so the service is only driven through
	 * startService and stopService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) { 
		super.onStart(intent, startId);  
		// A sticky restart brings no intent, so no number to search.
		String number = intent == null ? null : intent.getStringExtra("Number");
		Log.d("peldevex","service: "+number);
		if (number == null) return;
		  
		// The service itself supplies the WindowManager, and the application context is used for
		// views and preferences.
		PopupWindowService.calling(number,
		  	    this,
				this.getApplicationContext(),
				true);
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		// Stopping the service therefore also removes any overlay it opened.
		close_window();
	}	
	
	/**
	 * Returns true when a showing window was removed or hidden, and false when none was showing.
	 */
	public static boolean close_window(){
		boolean closed = true;
		// A full teardown needs the window manager, the layout and the WebView; the layout is
		// detached from the window manager before the WebView is destroyed.
		if (window_on && wm != null && windowlayout != null && webview != null) {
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
		}else if (window_on && windowlayout != null){
			// When some pieces are already null, the layout is only hidden and stays attached.
			windowlayout.setVisibility(View.GONE);
			window_on = false;
		}else{
			closed=false;		
		}
		
		return closed;
	}


	
	/**
	 * Shows a toast instead of a window when no network is reported, and ignores the call while a
	 * window is already on.
	 */
	public static void calling(String number_,Context cont,Context appContext,boolean preview) {		
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no default network.
		if (nInfo == null) {
			Toast t = Toast.makeText(appContext, 
					                  appContext.getString(R.string.app_name) + "\n" + 
					                  "Network is not available!!", Toast.LENGTH_LONG);
			t.setGravity(Gravity.TOP, 0, 30);
			t.show();
		} else {
			if (!window_on) {				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
				// AddressBookOff defaults to true, so callers in the contacts get no popup unless
				// the user turns this off; the other two filters default to false.
				boolean AddressBookOff = sp.getBoolean("AddressBookOff", true);
				boolean HistoryOff = sp.getBoolean("HistoryOff", false);
				boolean MobileOff = sp.getBoolean("MobileOff", false);

				if (AddressBookOff) {
					boolean has_addressbook = in_addressbook(number_,
							appContext);
					if (has_addressbook) {
						window_on = false;
						return;
					}

				}
				if (HistoryOff) {
					boolean has_history = in_history(number_, appContext);
					if (has_history) {
						window_on = false;
						return;
					}
				}
				if (MobileOff) {
					boolean is_mobile = from_mobile(number_);
					if (is_mobile) {
						window_on = false;
						return;
					}
				}

				// Set before the window is built, so repeated calls during the build are ignored.
				window_on = true;

				set_window(number_, cont, appContext);
			}
		}
	}
	
	
	/**
	 * Builds the overlay and starts loading the search page, using window size and position
	 * settings stored as percentages.
	 */
	private static void set_window(String number_,Context cont,final Context appContext) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		WindowManager wm_demension = (WindowManager)cont.getSystemService(Context.WINDOW_SERVICE);
		final String se_url;
		String formatted_number;

		display_height	= wm_demension.getDefaultDisplay().getHeight();
			
		// Window size and position are percentages of this reduced height; for example, a display
		// of 1280 gives 1248, a WindowHeight of 50 gives 0.5 × 1248 = 624, and a WindowLocationY
		// of 0 gives y 0.
		int full_height = display_height-32;

		int window_height = (int)((sp.getInt("WindowHeight", 50)/100.0)*full_height);	
		int window_y = (int)((sp.getInt("WindowLocationY", 0)/100.0)*full_height);	
		formatted_number = get_formatted_number(number_, sp);
		// The title shown in the bar is also the search query.
		String title_text = formatted_number+get_search_text(sp);
		se_url = get_se_url(title_text, sp);		
		
		boolean drag_on = sp.getBoolean("DragOn", true);

		// TYPE_PHONE places the overlay above other apps and needs the overlay permission.
		// FLAG_NOT_FOCUSABLE lets key input keep going to the windows behind it.
		wmLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				window_height,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		wmLP.gravity = Gravity.TOP;
		wmLP.y = window_y;

		wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);		

		windowlayout = new LinearLayout(appContext);

		windowlayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		wm_title = new TextView(appContext);
		wm_title.setText(title_text);
		wm_title.setTextColor(Color.WHITE);
		wm_title.setBackgroundColor(Color.DKGRAY);
		wm_title.setGravity(Gravity.CENTER);
		// The title bar is the handle for moving the window.
		wm_title.setOnTouchListener(drag_move_window_listener);
		
		Button close_btn = new Button(appContext);
		close_btn.setBackgroundResource(R.drawable.web_close_button);
	
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close_window();
			}
		});
		
		back_btn = new Button(appContext);
		back_btn.setBackgroundResource(R.drawable.web_back_button);		
		// Stays hidden until onPageFinished finds history to go back to.
		back_btn.setVisibility(View.INVISIBLE);		
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webview != null) {
					webview.goBack();
				}
			}
		});
		Button drag_btn = new Button(appContext);
		drag_btn.setBackgroundResource(R.drawable.drag); 
		// Both listeners use this id to tell the drag button, which swaps drawables, from the
		// title bar, which swaps colours.
		drag_btn.setId(R.id.drag_btn);
		// INVISIBLE keeps the button's space in the row, so the back and close buttons stay where
		// they are.
		if(drag_on==false){drag_btn.setVisibility(View.INVISIBLE);}		
		drag_btn.setOnTouchListener(drag_resize_window_listener);
		
		// Counter checked by onReceivedError. onPageStarted resets it to 1 for a new URL, not a reload.
		load_cnt = 1;

		webview = new WebView(appContext);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setSupportZoom(true);
		
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);  	
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(webview.getContext());
				// The last URL is kept in preferences, so a different URL resets the retry count
				// and a reload of the same URL keeps counting.
				if (!url.equals(sp.getString("BROWSING_URL", null))) load_cnt = 1;
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("BROWSING_URL",url);
				ed.commit();
				loading_pb.setVisibility(View.VISIBLE); 
			}
			
			@Override
			public void onReceivedError(final WebView view, int errorCode, String description,
					String failingUrl) {
				
				loading_pb.setVisibility(View.GONE);
				
				// The reload waits a second without blocking the UI thread.
				if(load_cnt++ < 3){
				  // load_cnt starts at 1, so the first two errors for a URL each schedule a reload
				  // and the third gives up: 1<3, 2<3, then 3<3 fails.
				  view.postDelayed(new Runnable() {
					  @Override
					  public void run() {
						  view.reload();
					  }
				  }, 1000);
			      loading_pb.setVisibility(View.VISIBLE); 				  
			    }
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {		
				super.onPageFinished(view, url);
				
				// The back button appears only when the WebView has history.
				if(view.canGoBack()) {back_btn.setVisibility(View.VISIBLE);}
				else{back_btn.setVisibility(View.INVISIBLE);}										
				loading_pb.setVisibility(View.GONE);
				loading_bar_pb.setVisibility(View.GONE);	
			}

						

		});
	
		// The horizontal bar tracks page progress and hides once it reaches 100.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {	
				loading_bar_pb.setProgress(newProgress);
				if(newProgress==100){
				  loading_bar_pb.setVisibility(View.GONE);						
				}else{
				  loading_bar_pb.setVisibility(View.VISIBLE);	
				}
			}
		});
		webview.loadUrl(se_url);
		webview.getSettings().getUserAgentString();						

		// The frame draws its children in the order they are added, so the button row and both
		// progress bars sit on top of the title and web content.
		FrameLayout root_frame = new FrameLayout(appContext);  
		root_frame.setBackgroundResource(R.drawable.rounded_corner);	
			  
		LinearLayout content_linear = new LinearLayout(appContext); 																	 				
		content_linear.setOrientation(LinearLayout.VERTICAL);				
		LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.WRAP_CONTENT);	

		// Weight 1 gives the WebView all the height left under the title bar.
		lp_ll.weight=1;
		content_linear.addView(wm_title);
		content_linear.addView(webview, lp_ll);
		
		LinearLayout button_linear = new LinearLayout(appContext); 
		LinearLayout.LayoutParams lpb1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				  LinearLayout.LayoutParams.WRAP_CONTENT);	
		lpb1.gravity = Gravity.BOTTOM;

		LinearLayout.LayoutParams lpb2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				  LinearLayout.LayoutParams.WRAP_CONTENT);	
		// The two weighted empty TextViews act as spacers, spreading back, drag and close across
		// the left, middle and right.
		lpb2.weight=1;
		lpb2.gravity = Gravity.BOTTOM;
		
		button_linear.addView(back_btn, lpb1);							
		button_linear.addView(new TextView(appContext),lpb2);	
		button_linear.addView(drag_btn, lpb1);							
		button_linear.addView(new TextView(appContext),lpb2);
		button_linear.addView(close_btn, lpb1);	
		
		loading_pb = new ProgressBar(appContext,null,android.R.attr.progressBarStyleSmall);
		loading_pb.setPadding(2, 2, 2, 2);

		loading_bar_pb = new ProgressBar(appContext,null,android.R.attr.progressBarStyleHorizontal);
		loading_bar_pb.setProgressDrawable(appContext.getResources().getDrawable(R.drawable.progresspic));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.FILL_PARENT);
		
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.FILL_PARENT);
		
		LinearLayout.LayoutParams lp33 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);				
		
		LinearLayout.LayoutParams lp34 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				3);
		
		root_frame.addView(content_linear,lp3);
		
		root_frame.addView(button_linear, lp2);

		// A full-width bar 3 pixels tall over the top edge.
		root_frame.addView(loading_bar_pb,lp34);
		
		root_frame.addView(loading_pb,lp33);
		
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				  LinearLayout.LayoutParams.FILL_PARENT);		
		lp4.setMargins(5, 5, 5, 5) ;				
		windowlayout.addView(root_frame,lp4);

		// The overlay becomes visible only here, after the whole view tree is built.
		wm.addView(windowlayout, wmLP);
	}	

	/**
	 * Always adds a leading space, so the SearchText preference follows the number as a separate
	 * word.
	 */
	private static String get_search_text(SharedPreferences sp){
		return (" "+sp.getString("SearchText", ""));			
	}	
	
	/**
	 * URL-encodes the title and appends it to the chosen engine's query URL. For example,
	 * "090-0000-0000 abc" becomes "090-0000-0000+abc".
	 */
	public static String get_se_url(String title_text,SharedPreferences sp) {
		String search_engine = sp.getString("engine_list","Google");		
		String se_url;
		String encoded_title_text = title_text;
		
		try {
			// If UTF-8 encoding fails, the raw title is used unchanged.
			encoded_title_text = URLEncoder.encode(title_text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Any engine_list value other than the three names below falls back to this URL.
		se_url = "http://www.google.co.jp/search?q=" + encoded_title_text;			
		
		if(search_engine.equals("Bing")){
			se_url = "http://www.bing.com/search?q=" + encoded_title_text;			
		}else if(search_engine.equals("Yahoo!")){
			se_url = "http://search.yahoo.com/search?p=" + encoded_title_text;
		}else if(search_engine.equals("Yahoo!Japan")){
			se_url = "http://search.yahoo.co.jp/search?p="+encoded_title_text;
		}	
		
		return(se_url);
	}	
	
	/**
	 * Formats the caller's number for display according to format_list. Any value other than the
	 * three handled ones returns the number unchanged.
	 */
	public static String get_formatted_number(String lCallerNumber,SharedPreferences sp) {
		String format = sp.getString("format_list","Automatic");			
		String formatted_number;

		formatted_number=lCallerNumber;
		if(format.equals("NANP")){
		 Editable nanpEditNumber= Editable.Factory.getInstance().newEditable(lCallerNumber);
		 PhoneNumberUtils.formatNumber(nanpEditNumber, PhoneNumberUtils.FORMAT_NANP);
		 formatted_number=nanpEditNumber.toString();
		}else if(format.equals("Japan")){
			 // 11-digit numbers starting with 090, 080, 070 or 050 are split 3-4-4, e.g.
			 // "09000000000" becomes "090-0000-0000"; other numbers go to the platform's Japan
			 // format.
			 if(lCallerNumber.length()==11&&
				(lCallerNumber.startsWith("090")||lCallerNumber.startsWith("080")||
				lCallerNumber.startsWith("070")||lCallerNumber.startsWith("050")
			    )){
			   formatted_number = lCallerNumber.substring(0,3) +"-" +
					              lCallerNumber.substring(3,7) +"-" +
					              lCallerNumber.substring(7,11);			   
			 }else{
			  Editable jpEditNumber= Editable.Factory.getInstance().newEditable(lCallerNumber);
			  PhoneNumberUtils.formatNumber(jpEditNumber, PhoneNumberUtils.FORMAT_JAPAN);
			  formatted_number=jpEditNumber.toString();			  
			 }
		}else if(format.equals("Automatic")){
		 // Automatic uses the 3-4-4 rule only when the default locale equals Locale.JAPAN;
		 // otherwise it uses the platform's default formatting.
		 if(Locale.JAPAN.equals(Locale.getDefault())){
			 if(lCallerNumber.length()==11&&
				(lCallerNumber.startsWith("090")||lCallerNumber.startsWith("080")||
				lCallerNumber.startsWith("070")||lCallerNumber.startsWith("050")
			    )){
			   formatted_number = lCallerNumber.substring(0,3) +"-" +
					              lCallerNumber.substring(3,7) +"-" +
					              lCallerNumber.substring(7,11);			   
			 }else{
			  formatted_number=PhoneNumberUtils.formatNumber(lCallerNumber);			  
			 }				 
		 }else{
		  formatted_number=PhoneNumberUtils.formatNumber(lCallerNumber);				
		 }
		} 			
		
		return (formatted_number);		
	}
	  
	/**
	 * True when any call-log row matches the number; the cursor is closed in both non-null
	 * branches.
	 */
	public static boolean in_history(String lCallerNumber,Context appContext) {
		ContentResolver lContentResolver = appContext.getContentResolver();
		String[] lProjection = new String[] {
			CallLog.Calls.CACHED_NAME
		};
		// Hyphens are stripped from stored numbers before comparing, so a logged "090-0000-0000"
		// matches a caller "09000000000"; other separators such as spaces still prevent a match.
		String lSelection = "replace(" + CallLog.Calls.NUMBER + ",'-','') = ? ";
		String[] lSelectionArgs = new String[] {
				lCallerNumber
			
		};
		String lSortOrder = null;
		Cursor lCursor = lContentResolver.query(CallLog.Calls.CONTENT_URI,
				lProjection,
				lSelection,
				lSelectionArgs,
				lSortOrder);
		if (lCursor == null) {

			return false;

		} else if (lCursor.getCount() == 0) {
			lCursor.close();
			return false;
		} else {
			lCursor.close();
			return true;
		}
	}
	
	/**
	 * Same matching as in_history, applied to the Data table's phone number column.
	 */
	public static boolean in_addressbook(String lCallerNumber,Context appContext) {
		ContentResolver lContentResolver = appContext.getContentResolver();
		String[] lProjection = new String[] {
			ContactsContract.Contacts.DISPLAY_NAME
		};
		String lSelection = "replace(" + Phone.NUMBER + ",'-','') = ? ";
		String[] lSelectionArgs = new String[] {
				lCallerNumber
			};
		String lSortOrder = null;
		Cursor lCursor = lContentResolver.query(Data.CONTENT_URI,
												lProjection,
												lSelection,
												lSelectionArgs,
												lSortOrder);
		if (lCursor == null) {
			return false;
		} else if (lCursor.getCount() == 0) {
			lCursor.close();
			return false;
		} else {
			lCursor.close();
			return true;
		}

	}	
	
	/**
	 * Checks only the prefix, not the length; unlike the formatter, 050 is not among the prefixes.
	 */
	public static boolean from_mobile(String lCallerNumber) {
		return(lCallerNumber.startsWith("090") || lCallerNumber
				.startsWith("080") || lCallerNumber.startsWith("070"));

	}	
	
	/**
	 * Resizes the window from the drag button: the bottom edge follows the finger, while the top
	 * stays fixed.
	 */
	static View.OnTouchListener drag_resize_window_listener = new View.OnTouchListener() {
		/** 座標オフセット保存用 */
		private int offset_y = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Y座標を取得
			int y = (int) event.getRawY();
			// 操作パターン取得
			int action = event.getAction();

			// タッチ検出
			if (action == MotionEvent.ACTION_MOVE) {
				// タッチ中、ウィンドウの高さを変更
				// For example, a window top at 100 with the finger at raw y 500 gives a height of
				// 400.
				wmLP.height = y - offset_y;
				
				// A minimum height of 120: a finger at raw y 150 with the top at 100 gives 50,
				// which is raised to 120.
				if (wmLP.height <= 120) {
					wmLP.height = 120;
				}

				// Keeps the bottom on screen: with a display of 1280, y 300 and height 1100, the
				// height is cut to 980.
				if ((wmLP.y + wmLP.height) > display_height) {
					wmLP.height = display_height - wmLP.y;
				}
				wm.updateViewLayout(windowlayout, wmLP);
			} else if (action == MotionEvent.ACTION_DOWN) {
				// 押下げ時、背景を強調
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag_on);	
				}else{
				    v.setBackgroundColor(Color.BLACK);	
				}
				
				// Stores the window top rather than the finger's offset, so the height follows the
				// finger's absolute position.
				offset_y = wmLP.y;

			} else if (action == MotionEvent.ACTION_UP) {
				// 押上げ時、背景を元に戻す
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag);	
				}else{
				    v.setBackgroundColor(Color.DKGRAY);	
				}
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag);	
				}else{
				    v.setBackgroundColor(Color.DKGRAY);	
				}
			}

			// Consuming every event keeps the MOVE events coming for the whole gesture.
			return true;
		}
	};	
	
	/**
	 * Moves the window from the title bar while keeping the finger at the same distance below the
	 * window's top.
	 */
	static View.OnTouchListener drag_move_window_listener = new View.OnTouchListener() {
		/** 座標オフセット保存用 */
		private int offset_y = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Y座標を取得
			int y = (int) event.getRawY();
			// 操作パターン取得
			int action = event.getAction();

			// タッチ検出
			if (action == MotionEvent.ACTION_MOVE) {
				// タッチ中、ウィンドウのY座標を変更
				wmLP.y = y - offset_y;
				
				// The top edge cannot go above the screen.
				if (wmLP.y <= 0) {
					wmLP.y = 0;
				}

				// Keeps the bottom on screen: with a display of 1280 and height 624, y is capped
				// at 656.
				if ((wmLP.y + wmLP.height) > display_height) {
					wmLP.y = display_height - wmLP.height;
				}
				wm.updateViewLayout(windowlayout, wmLP);
			} else if (action == MotionEvent.ACTION_DOWN) {
				// 押下げ時、背景を強調
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag_on);	
				}else{
				    v.setBackgroundColor(Color.BLACK);	
				}
				
				// For example, a top at 200 with the finger at 260 stores 60, so moving the finger
				// to 400 puts the top at 340.
				offset_y = y - wmLP.y;

			} else if (action == MotionEvent.ACTION_UP) {
				// 押上げ時、背景を元に戻す
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag);	
				}else{
				    v.setBackgroundColor(Color.DKGRAY);	
				}
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
				if(v.getId()==R.id.drag_btn){
					v.setBackgroundResource(R.drawable.drag);	
				}else{
				    v.setBackgroundColor(Color.DKGRAY);	
				}
			}

			// Consuming every event keeps the MOVE events coming for the whole gesture.
			return true;
		}
	};	
}
