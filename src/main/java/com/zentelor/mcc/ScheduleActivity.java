/*
 * Collects an origin, a destination, a date and a hotlist flag, then on search fetches the
 * matching origin and destination locations from the schedule service on a background thread and
 * opens the next screen based on how many matches came back. OnSearchButtonClick URL-encodes both
 * fields and starts a thread that runs workerthread. workerthread calls webTask, which stores both
 * parsed lists on the MyApplication object. returnRes then runs on the UI thread, dismisses the
 * progress dialog and reads those lists back. The date is kept in mYear, mMonth and mDay, which
 * are set from today in onCreate and from the picker dialog; updateDate turns them into sdate,
 * which is passed on to later screens.
 */
package com.zentelor.mcc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBarItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The starting activity for schedule. It is the home page to search for shipping schedules by origin and destination */
public class ScheduleActivity extends GDActivity 
{	
	/**
	 * Holds the fetched location lists, and the chosen IDs, names, date and hotlist flag that this
	 * screen sets before starting the next one.
	 */
	MyApplication application = null;
	/**
	 * Null until the first search; created in OnSearchButtonClick and dismissed by returnRes or
	 * onDestroy.
	 */
	private ProgressDialog m_ProgressDialog = null;	

	public TextView fromLoc;
	public TextView toLoc;	
	/**
	 * Encoded copies of the two text fields, set on the UI thread before the worker starts;
	 * webTask reads only these, never the views, and each stays null if encoding throws.
	 */
	public String from_encoded;
	public String to_encoded;	
	/**
	 * Date text rebuilt by updateDate as year, two-digit month and two-digit day joined by
	 * hyphens.
	 */
	public String sdate;
	private CheckBox mCheck;	
	/**
	 * Copied from the checkbox on each search and handed to the application in returnRes.
	 */
	public boolean AddToHotList = false;
	private int mYear;
	private int mMonth;
	/**
	 * Zero-based, as both Calendar and DatePicker report it; updateDate adds one for display.
	 */
	private int mDay;
	private int mhour;
	private int mminute;
	private AutoCompleteTextView mPickDate;
	private TextView mDateDisplay;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	

	public void onResume() {  
		super.onResume();  
	} 

	/** Called when action bar is clicked */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only the hotlist branch uses the bundle; it passes the current sdate under the key
		// "date".
		Bundle extras = new Bundle();	        
		switch (item.getItemId()) {
		case R.id.action_bar_refresh:
			extras.putCharSequence("date", sdate);
			Intent intent = new Intent().setClass(getApplicationContext(), ScheduleHotlistActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			return true;

		case R.id.action_bar_vessel:
			startActivity(new Intent().setClass(getApplicationContext(), ScheduleByVesselActivity.class));
			return true;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("tracker", "Create schedules");

		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);

		setActionBarContentView(R.layout.schedule_main);

		((TextView) findViewById(R.id.gd_action_bar_title)).setText("Schedule");

		// The List item opens the hotlist screen and the Search item opens the search-by-vessel
		// screen, as routed in onHandleActionBarItemClick.
		addActionBarItem(ActionBarItem.Type.List, R.id.action_bar_refresh);
		addActionBarItem(ActionBarItem.Type.Search, R.id.action_bar_vessel);
		
		fromLoc = (AutoCompleteTextView) findViewById(R.id.schedule_from_location);	
		toLoc = (AutoCompleteTextView) findViewById(R.id.schedule_to_location);
		// This is the same view later assigned to mDateDisplay; it both shows the date and opens
		// the picker when focused.
		mPickDate = (AutoCompleteTextView) findViewById(R.id.schedule_date_button);
		mCheck = (CheckBox) findViewById(R.id.CheckBox1);
		
		application = (MyApplication) getApplication();
		application.trackPageView("/scheduleHome");

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mhour = c.get(Calendar.HOUR_OF_DAY);
		mminute = c.get(Calendar.MINUTE);

		// display current date 
		mDateDisplay = (AutoCompleteTextView) findViewById(R.id.schedule_date_button);
		// Fills sdate right away, so a search that never touches the picker uses today's date.
		updateDate();

		// handle create date dialogue
		mPickDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// showDialog builds the dialog once through onCreateDialog and reuses it
					// afterwards; clearing focus lets the next tap on the field focus it and open
					// the picker again.
					showDialog(DATE_DIALOG_ID);		
					v.clearFocus();
				}
			}
		});	
		
		
		fromLoc.setOnEditorActionListener(new OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key event hides the keyboard; editor actions that arrive with a
				// null KeyEvent are skipped, and returning false leaves the default handling in
				// place.
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(fromLoc.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		toLoc.setOnEditorActionListener(new OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses fromLoc's window token, which belongs to the same window as toLoc.
					in.hideSoftInputFromWindow(fromLoc.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		Log.v("tracker", "Create schedules end");

	}	

	/** Function to update the text field to show the selected date */
	private void updateDate() {
		// Zero-pads day and month to two digits; each pair of checks covers every value, so
		// neither string stays null. Example: mDay 7 and mMonth 10 give dStr "07" and mStr "11".
		String dStr = null;
		String mStr = null;
		if (mDay < 10) {
			dStr = "0" + String.valueOf(mDay);
		}
		if (mDay > 9) {
			dStr = String.valueOf(mDay);
		}
		// Because mMonth is zero-based, a value below 9 is a displayed month of 1 to 9, which
		// needs a leading zero.
		if (mMonth < 9) {
			mStr = "0" + String.valueOf(mMonth+1);
		}
		if (mMonth > 8) {
			mStr = String.valueOf(mMonth+1);
		}
		sdate = mYear + "-" + mStr + "-"
		+ dStr;
		mDateDisplay.setText("Date: " 
				+ sdate);
	}    

	/** Function to display a date selector dialogue (DatePicker) */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DATE_DIALOG_ID:
			// Opens on the current mYear, mMonth and mDay; any other id returns null.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	/** Listener for a date chosen in the date picker */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// Stores the picked values, with the month still zero-based, then refreshes sdate and
			// the field.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};        



	/** Function to parse origin locations from the appLocations 
	 * XML using the XMLfunctions class */
	private ArrayList<HashMap<String, String>> buildFromListFromXML(String path) {

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		// Any exception thrown while fetching or parsing propagates through webTask to the catch
		// in workerthread.
		String xml = XMLfunctions.getXML(path);

		Document doc = XMLfunctions.XMLfromString(xml);

		// Every "item" element is visited, but only those whose parent is "from" are kept.
		NodeList nodes = doc.getElementsByTagName("item");

		for (int i = 0; i < nodes.getLength(); i++) {
			// A map is made for every item but is added only when the item is kept; each kept map
			// has the keys "title" and "location", which returnRes reads.
			HashMap<String, String> map = new HashMap<String, String>();
			if ((nodes.item(i).getParentNode().getNodeName()).equals("from")) {
				Element e = (Element) nodes.item(i);

				String p = XMLfunctions.getValue(e, "title");
				String q = XMLfunctions.getValue(e, "location");

				map.put("title", p);
				map.put("location", q);
				mylist.add(map);
			}
		}
		return mylist;
	}    

	/** Function to parse destination locations from the appLocations 
	 * XML using the XMLfunctions class */    
	private ArrayList<HashMap<String, String>> buildToListFromXML(String path) {

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		String xml = XMLfunctions.getXML(path);

		Document doc = XMLfunctions.XMLfromString(xml);
		XMLfunctions.numResults(doc);

		NodeList nodes = doc.getElementsByTagName("item");

		// Same parsing as buildFromListFromXML, except for which parent the item must have.
		for (int i = 0; i < nodes.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();


			// Keeps only items under "to".
			if ((nodes.item(i).getParentNode().getNodeName()).equals("to")) {
				Element e = (Element) nodes.item(i);
				map.put("title", XMLfunctions.getValue(e, "title"));
				map.put("location", XMLfunctions.getValue(e, "location"));
				mylist.add(map);
			}
		}
		return mylist;
	}  


	/** Hands the fetched locations to the UI thread and opens the next screen */    
	private Runnable returnRes = new Runnable() {

		public void run() {
			// Runs on the UI thread after the fetch, so the lists set by webTask, or emptied by
			// the catch in workerthread, are final here.
			m_ProgressDialog.dismiss();

			// One origin and one destination go straight to results. One origin with zero or
			// several destinations goes to destination choice. Zero or several origins go to
			// origin choice. Example: one origin and three destinations stores that origin and
			// opens ScheduleToActivity.
			if(application.getScheduleFromResult().size() == 1) {
				if(application.getScheduleToResult().size() == 1) {		
					// For each end, "location" is stored as the ID and "title" as the display
					// name; the date and hotlist flag are stored too, before results open.
					application.setToLocID(application.getScheduleToResult().get(0).get("location"));
					application.setSchedule_to_name(application.getScheduleToResult().get(0).get("title"));	

					application.setFromLocID(application.getScheduleFromResult().get(0).get("location"));
					application.setSchedule_from_name(application.getScheduleFromResult().get(0).get("title"));
					application.setsDate(sdate);

					application.settHotlist(AddToHotList);
					Intent dintent = new Intent().setClass(getApplicationContext(), ScheduleResultActivity.class);
					startActivity(dintent);
				}
				else {
					application.setFromLocID(application.getScheduleFromResult().get(0).get("location"));
					application.setSchedule_from_name(application.getScheduleFromResult().get(0).get("title"));
					application.setsDate(sdate);

					application.settHotlist(AddToHotList);					

					Intent dintent = new Intent().setClass(getApplicationContext(), ScheduleToActivity.class);
					startActivity(dintent);	
				}
			}
			else {
				// Only the date and hotlist flag are stored here, since the origin is picked on
				// the next screen.
				application.setsDate(sdate);

				application.settHotlist(AddToHotList);

				Intent intent = new Intent().setClass(getApplicationContext(), ScheduleFromActivity.class);
				startActivity(intent);

			}	
		}
	};

	/** Background task thread to fetch locations */
	private void workerthread() {

		try {
			webTask();
		} catch (Exception e) {
			// A failed fetch is logged and leaves both lists empty, so returnRes shows no results
			// rather than those of an earlier search.
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			application.setScheduleToResult(new ArrayList<HashMap<String, String>>());
			application.setScheduleFromResult(new ArrayList<HashMap<String, String>>());
		}

		// Posted whether webTask succeeded or threw an Exception, so returnRes runs in both cases.
		runOnUiThread(returnRes);
	}

	/** Function to fetch results from the schedule API */
	private void webTask() {

		// Two blocking requests run in turn: the destination text with an empty fromLocation, then
		// the origin text with an empty toLocation. If the first throws, the second is skipped and
		// the catch empties both lists.
		application.setScheduleToResult(buildToListFromXML("http://m.schedules.example/schedule/appLocations/?fromLocation="
				+ "" + "&toLocation=" + to_encoded + "&deviceType=android"));

		application.setScheduleFromResult(buildFromListFromXML("http://m.schedules.example/schedule/appLocations/?fromLocation="
				+ from_encoded + "&toLocation=" + "" + "&deviceType=android"));	

	}

	/** Method when search button is clicked */
	public void OnSearchButtonClick(View v){

		// The form is read here on the UI thread; the worker uses only the copies stored in these
		// fields.
		AddToHotList = mCheck.isChecked(); 

		from_encoded = null;

		try {
			// URLEncoder escapes spaces and reserved characters, so the typed name can be placed
			// in the query string.
			from_encoded = URLEncoder.encode(fromLoc.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		to_encoded = null;
		
		try {
			to_encoded = URLEncoder.encode(toLoc.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// start a background thread to fetch locations
		Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};

		// The dialog is indeterminate and, with this overload, not cancelable; returnRes dismisses
		// it once results arrive.
		Thread thread =  new Thread(null, backTask, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(ScheduleActivity.this,    
				"Please wait...", "Retrieving data ...", true);   

	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen, so a late returnRes has nothing to dismiss.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
		super.onDestroy();
	}
}
