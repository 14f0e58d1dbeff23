/*
 * Search screen for a tracking number: the user types a number, can tick the hotlist box, and the
 * search button opens TrackingResultActivity with the URL-encoded number under "tracknum" and the
 * box state under "hotlist". The list item in the action bar opens TrackingHotlistTabs instead.
 * Pressing Enter in the number field only hides the soft keyboard.
 */
package com.zentelor.mcc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrackingActivity extends GDActivity {
	
	TextView trackNum;
	private CheckBox mCheck;
	public boolean AddToHotList=false;
	
	MyApplication application = null;	

	/**
	 * Returns true when this screen handled the click itself, and passes any other item id on to
	 * the base action bar handling.
	 */
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		 
        switch (item.getItemId()) {
            case R.id.action_bar_refresh:
        		Bundle extras = new Bundle();
        		Intent intent = new Intent().setClass(getApplicationContext(),
        				TrackingHotlistTabs.class);
        		intent.putExtras(extras);
        		startActivity(intent);
                return true;
 

            default:
                return super.onHandleActionBarItemClick(item, position);
        }

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);

		setActionBarContentView(R.layout.tracking_main);
		application = (MyApplication) getApplication();
		application.trackPageView("/trackingHome");
		TextView tv = (TextView) findViewById(R.id.gd_action_bar_title);  
		tv.setText("Tracking");
		trackNum = (TextView) findViewById(R.id.tracking_tracking_number_text);
		mCheck = (CheckBox) findViewById(R.id.tracking_hotlist_toggle);

        // The item added here carries the id action_bar_refresh, which is the id
        // onHandleActionBarItemClick matches to open the hotlist tabs.
        addActionBarItem(ActionBarItem.Type.List, R.id.action_bar_refresh);

		trackNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null when the call comes from an editor action button rather than a
				// key, so only an Enter key event hides the keyboard. Returning false leaves the
				// default editor handling in place.
				if (event!=null) {
					if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
						InputMethodManager in = (InputMethodManager) TrackingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(trackNum.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			return false;
			}
		});

	}
	
	/**
	 * Public, with a single View parameter, which is the signature an android:onClick layout
	 * attribute requires.
	 */
	public void OnSearchButtonClick(View v){
		String tracknum_encoded=null;
		try {
			// Encoding makes the typed text fit a query string, for example "AB 12" becomes
			// "AB+12".
			tracknum_encoded = URLEncoder.encode(trackNum.getText().toString(),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		Bundle extras = new Bundle();
		AddToHotList = mCheck.isChecked();

		extras.putBoolean("hotlist", AddToHotList);
		extras.putCharSequence("tracknum", tracknum_encoded);
		Intent intent = new Intent().setClass(getApplicationContext(),
				TrackingResultActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	

}
