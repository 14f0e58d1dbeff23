/*
 * Hosts the hotlist in two tabs, "All" and "Recent", each running its own activity. "All" is added
 * first, so it is the tab shown when the screen opens.
 */
package com.zentelor.mcc;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.ixronix.androidapp.R;

public class TrackingHotlistTabs extends TabActivity {
	private TabHost m_tabHost;
	public MyApplication application = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs);
		
		application = (MyApplication)getApplication();
		
        m_tabHost = getTabHost();
        addAllTab();
		addRecentTab();

	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
	

	private void addRecentTab(){
		Intent i = new Intent();
		i.setClass(this, TrackingHotlistRecentActivity.class);
		// Each tab gets a distinct tag, "recent" or "all", so the TabHost can tell the two apart.
		TabHost.TabSpec spec = m_tabHost.newTabSpec("recent");
		
		spec.setIndicator("Recent", getResources().getDrawable(R.drawable.schedulesmedium));
		spec.setContent(i);
		m_tabHost.addTab(spec);
	}
	
	private void addAllTab(){
		Intent i = new Intent();
		i.setClass(this, TrackingHotlistAllActivity.class);
		TabHost.TabSpec spec = m_tabHost.newTabSpec("all");
		
		spec.setIndicator("All", getResources().getDrawable(R.drawable.trackingmedium));
		spec.setContent(i);
		m_tabHost.addTab(spec);
	}
	

}
