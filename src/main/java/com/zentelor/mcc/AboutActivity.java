package com.zentelor.mcc;

import android.app.Activity;
import android.os.Bundle;

import com.ixronix.androidapp.R;

/** The About tab: shows the about screen. */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout alone makes up this screen; nothing else is set up here.
		setContentView(R.layout.aboutscreen);
	}
}
