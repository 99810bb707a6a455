package com.peldevex.CallingNumberSearch;

import android.app.Activity;
import android.os.Bundle;

/**
 * The About screen: shows the app's help text.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
