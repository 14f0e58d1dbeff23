/*
 * Builds the main four-tab screen, each tab hosting its own activity (schedule, tracking, agencies
 * and news), and starts MyService when the screen is created. On a first run it records the run on
 * the application object and then opens RegisterActivity over the tabs. The tabs appear in the
 * order the add methods are called in onCreate.
 */
package com.zentelor.mcc;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;

import com.ixronix.androidapp.R;

public class TabHostActivity extends TabActivity {
	private TabHost m_tabHost;
	public MyApplication application = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("tracker","Create app");
		// The no-title feature has to be requested before setContentView adds the content, or the
		// window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs);
		
		application = (MyApplication)getApplication();
		Log.v("tracker","Create app2");
        // m_tabHost must be set before any add method runs, since each of them adds its spec to
        // this host.
        m_tabHost = getTabHost();
        Intent intent = new Intent(this, MyService.class);
        startService(intent);        
        
        Log.v("tracker","Create app3");
        addScheduleTab();
		addTrackingTab();
		addAgenciesTab();
		addNewsTab();

		// The first start asks for registration once.
		if (application.getFirstRun()) {
			// The run is recorded before RegisterActivity is started, so the first-run check in
			// onCreate leads to registration only while getFirstRun still reports a first run.
			application.setRunned();
			startActivity(new Intent().setClass(this, RegisterActivity.class));
		}

		Log.v("tracker","Create app4");
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
	
	private void addScheduleTab(){
		Intent i = new Intent();
		i.setClass(this, ScheduleActivity.class);
		// Each add method builds its tab the same way: an intent for the hosted activity, a tag
		// unique among the tabs, a label from a string resource and an icon.
		TabHost.TabSpec spec = m_tabHost.newTabSpec("schedule");
		
		spec.setIndicator(getString(R.string.segment_1), getResources().getDrawable(R.drawable.tab_schedule));
		spec.setContent(i);
		m_tabHost.addTab(spec);
	}

	private void addTrackingTab(){
		Intent i = new Intent();
		i.setClass(this, TrackingActivity.class);
		TabHost.TabSpec spec = m_tabHost.newTabSpec("tracking");
		
		spec.setIndicator(getString(R.string.segment_2), getResources().getDrawable(R.drawable.tab_tracking));
		spec.setContent(i);
		m_tabHost.addTab(spec);
	}

	private void addAgenciesTab(){
		Intent i = new Intent();
		i.setClass(this, AgenciesActivity.class);
		TabHost.TabSpec spec = m_tabHost.newTabSpec("agencies");
		
		spec.setIndicator(getString(R.string.segment_3), getResources().getDrawable(R.drawable.tab_agencies));
		spec.setContent(i);
		m_tabHost.addTab(spec);
	}
	
	private void addNewsTab() {
		Intent i = new Intent();
		i.setClass(this, NewsActivity.class);
		TabHost.TabSpec spec = m_tabHost.newTabSpec("news");
		
		spec.setIndicator(getString(R.string.segment_4), getResources().getDrawable(R.drawable.tab_news));
		spec.setContent(i);
		m_tabHost.addTab(spec);		
	}
	
	private void addAboutTab() {
		Intent i = new Intent();
		i.setClass(this, AboutActivity.class);
		TabHost.TabSpec spec = m_tabHost.newTabSpec("about");
		
		spec.setIndicator(getString(R.string.segment_5), getResources().getDrawable(R.drawable.aboutmedium));
		spec.setContent(i);
		m_tabHost.addTab(spec);		
	}

}
