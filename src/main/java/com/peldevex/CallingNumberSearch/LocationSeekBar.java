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

/**
 * Dialog preference with two seek bars, one for the window's top position and one for its height.
 * Both are percentages, stored as WindowLocationY and WindowHeight.
 */
public class LocationSeekBar extends DialogPreference {
	public int OPT_SEEKBAR_DEF = 0;
	public int Y_DEF=0;
	public int H_DEF=50;
	/**
	 * Static, so every instance shares the one set by the most recent constructor.
	 */
	private static SharedPreferences sp;
	private static final int LAYOUT_PADDING = 10;
	private Context mContext;
	private SeekBar bar,bar2;
	private TextView tv,tv2;
	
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
		// The summary shows the stored values, not the bar positions still being edited.
		setSummary(pos_y+": "+getValue()+
				"%　"+pos_h+": "+getValue2()+"%");
		
		tv = new TextView(mContext);
		tv.setText(pos_y+": "+getValue()+"%");
		tv.setPadding(15,20,15,0);
		
		bar = new SeekBar(mContext);
		bar.setProgress(getValue());
		bar.setPadding(13,0,13,0);
		// The listener is attached after setProgress, so the initial value does not run it while
		// bar2 is still null.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Snap to steps of 5, keep the window inside the screen, cap at 90
				int value = (int) (Math.round(progress / 5.0) * 5);
				int other_progress= bar2.getProgress();
				if((value+other_progress)>100){
					value = 100-other_progress;
				}
				if(value>=90) value = 90;
				// Setting the snapped value runs this listener again. That pass computes the same
				// value, so it settles.
				seekBar.setProgress(value);

				String pos_y = mContext.getString(R.string.position_y);
				tv.setText(pos_y+": "+value+"%");

			}
		});

		tv2 = new TextView(mContext);
		tv2.setText(pos_h+": "+getValue2()+"%");
		tv2.setPadding(15,20,15,0);
		
		bar2 = new SeekBar(mContext);
		bar2.setProgress(getValue2());
		bar2.setPadding(13,0,13,0);
		bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Snap to steps of 5, keep the window inside the screen, at least 10
					int value = (int) (Math.round(progress / 5.0) * 5);
					int other_progress= bar.getProgress();
					if((value+other_progress)>100){
						value = 100-other_progress;
					}
					// Y is capped at 90, so this floor of 10 still keeps Y plus height within 100.
					if(value<=10) value = 10;
					seekBar.setProgress(value);

					String pos_h = mContext.getString(R.string.position_height);
					tv2.setText(pos_h+": "+value+"%");

				}
			});

		

		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(tv,lp2);
		layout.addView(bar, lp);
		layout.addView(tv2,lp2);
		layout.addView(bar2, lp);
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
			// Values are saved only on OK. Cancel leaves the preferences as they were.
			setValue(bar.getProgress(),bar2.getProgress());
			String pos_y = mContext.getString(R.string.position_y);
			String pos_h = mContext.getString(R.string.position_height);
			setSummary(pos_y+": "+getValue()+"%　"+pos_h+": "+getValue2()+"%");
		}

	}

	private void setValue(int value,int value2) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("WindowLocationY", value);
		ed.putInt("WindowHeight", value2);
		ed.commit();
	}

	public int getValue() {
		return sp.getInt("WindowLocationY", Y_DEF);
	}

	public int getValue2() {
		return sp.getInt("WindowHeight", H_DEF);
	}

	
	
}
