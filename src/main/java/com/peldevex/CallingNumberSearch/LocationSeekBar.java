/*
 * A settings dialog with two sliders that set where a window sits vertically and how tall it is,
 * both as percentages, stored under "WindowLocationY" and "WindowHeight". Each slider snaps to
 * steps of 5 and clamps against the other slider's current value so their sum stays within 100.
 * Values are written only when the dialog closes with a positive result. The summary line is
 * refreshed from the stored values when the dialog view is built and again after saving.
 */
package com.peldevex.CallingNumberSearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class LocationSeekBar extends DialogPreference {
	public int OPT_SEEKBAR_DEF = 0;
	/**
	 * Defaults used when nothing is stored yet: the window top at 0% and a height of 50%.
	 */
	public int Y_DEF=0;
	public int H_DEF=50;
	/**
	 * Static, so every instance shares the preferences object set by the most recently constructed
	 * one.
	 */
	private static SharedPreferences sp;
	private static final int LAYOUT_PADDING = 10;
	private Context mContext;
	private SeekBar y_bar,h_bar;
	private TextView y_tv,h_tv;
	
	public LocationSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// スライドバー作成と、スライドバーにテキストを表示させる
	protected View onCreateDialogView() {
		ScrollView sv = new ScrollView(mContext);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setPadding(LAYOUT_PADDING, LAYOUT_PADDING, LAYOUT_PADDING,
				LAYOUT_PADDING);
		layout.setOrientation(LinearLayout.VERTICAL);

		String pos_y = mContext.getString(R.string.position_y);
		String pos_h = mContext.getString(R.string.position_height);
		setSummary(pos_y+": "+getWindowLocationY()+
				"%　"+pos_h+": "+getWindowHeight()+"%");
		
		y_tv = new TextView(mContext);
		y_tv.setText(pos_y+": "+getWindowLocationY()+"%");
		y_tv.setPadding(15,20,15,0);
		
		y_bar = new SeekBar(mContext);
		y_bar.setProgress(getWindowLocationY());
		y_bar.setPadding(13,0,13,0);
		// The listener is attached after setProgress, so the initial value does not run it while
		// h_bar is still null.
		y_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Snap to steps of 5, keep the window inside the screen, cap at 90
				int value = (int) (Math.round(progress / 5.0) * 5);
				// Example: progress 47 snaps to round(9.4)*5 = 45; with the height at 60, 45+60
				// exceeds 100, so the top becomes 40.
				int other_progress= h_bar.getProgress();
				if((value+other_progress)>100){
					value = 100-other_progress;
				}
				// This cap of 90, together with the height floor of 10, keeps the sum within 100:
				// at a top of 90 the height can still reach its floor of 10.
				if(value>=90) value = 90;
				// Calling setProgress inside the listener can fire it again with the snapped
				// value, which is already a step of 5 within the limits and so maps to itself.
				seekBar.setProgress(value);

				String pos_y = mContext.getString(R.string.position_y);
				y_tv.setText(pos_y+": "+value+"%");

			}
		});

		h_tv = new TextView(mContext);
		h_tv.setText(pos_h+": "+getWindowHeight()+"%");
		h_tv.setPadding(15,20,15,0);
		
		h_bar = new SeekBar(mContext);
		h_bar.setProgress(getWindowHeight());
		h_bar.setPadding(13,0,13,0);
		h_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Snap to steps of 5, keep the window inside the screen, at least 10
					int value = (int) (Math.round(progress / 5.0) * 5);
					// Example: progress 3 snaps to 5 and the floor then lifts it to 10; with the
					// top at 50, a height of 70 is cut to 50.
					int other_progress= y_bar.getProgress();
					if((value+other_progress)>100){
						value = 100-other_progress;
					}
					if(value<=10) value = 10;
					seekBar.setProgress(value);

					String pos_h = mContext.getString(R.string.position_height);
					h_tv.setText(pos_h+": "+value+"%");

				}
			});

		

		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(y_tv,lp2);
		layout.addView(y_bar, lp);
		layout.addView(h_tv,lp2);
		layout.addView(h_bar, lp);
		layout.setGravity(Gravity.LEFT);
		layout.setBackgroundColor(Color.WHITE);
		sv.addView(layout, lp);
		return sv;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Both values come from the sliders' current positions, which their listeners have
			// already snapped and clamped.
			setValue(y_bar.getProgress(),h_bar.getProgress());
			String pos_y = mContext.getString(R.string.position_y);
			String pos_h = mContext.getString(R.string.position_height);
			setSummary(pos_y+": "+getWindowLocationY()+"%　"+pos_h+": "+getWindowHeight()+"%");
		}

	}

	private void setValue(int location_y,int height) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("WindowLocationY", location_y);
		ed.putInt("WindowHeight", height);
		ed.commit();
	}

	/**
	 * Reads straight from preferences, so the summary shows what is saved, not unsaved slider
	 * positions.
	 */
	public int getWindowLocationY() {
		return sp.getInt("WindowLocationY", Y_DEF);
	}

	public int getWindowHeight() {
		return sp.getInt("WindowHeight", H_DEF);
	}

	
	
}
