/*
 * Takes a vessel name and voyage number, fetches the matching vessels from the schedule service on
 * a background thread, and opens either that vessel's schedule or a list of vessels.
 * OnSearchButtonClick URL-encodes both fields and starts a thread running workerthread, whose
 * webTask stores the parsed list on the MyApplication object. returnRes then runs on the UI
 * thread, dismisses the progress dialog and picks the next screen by whether exactly one vessel
 * matched. It passes the voyage number and, for a single match, the vessel and vesselName values
 * as intent extras.
 */
package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScheduleByVesselActivity extends GDActivity 
{			
	/**
	 * Carries the fetched vessel list from the worker thread to returnRes.
	 */
	MyApplication application = null;
	/**
	 * Created on each search and dismissed by returnRes or onDestroy.
	 */
	private ProgressDialog m_ProgressDialog = null;	

	public TextView vesselName;
	public TextView voyageNumber;	
	/**
	 * Encoded copies set on the UI thread before the worker starts; webTask reads only these.
	 */
	public String vesselName_encoded;
	public String voyageNumber_encoded;
	public String sdate;	
	
	static final int DATE_DIALOG_ID = 0;

	public void onResume() {  
		super.onResume();  
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);

		setActionBarContentView(R.layout.schedulebyvessel_main);

		((TextView) findViewById(R.id.gd_action_bar_title)).setText("Schedule by Vessel");

		vesselName = (AutoCompleteTextView) findViewById(R.id.schedule_vesselName);
		voyageNumber = (AutoCompleteTextView) findViewById(R.id.schedule_voyageNumber);

		application = (MyApplication) getApplication();
		application.trackPageView("/scheduleByVesselHome");

		vesselName.setOnEditorActionListener(new OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an Enter key event hides the keyboard; a null KeyEvent from an editor
				// action is skipped, and returning false keeps the default handling.
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(vesselName.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		voyageNumber.setOnEditorActionListener(new OnEditorActionListener() {        
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(voyageNumber.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}	

	/** Function to parse vessels from the appVessels 
	 *  XML using the XMLfunctions class */
	private ArrayList<HashMap<String, String>> buildListFromXML(String path) {

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		String xml = XMLfunctions.getXML(path);

		Document doc = XMLfunctions.XMLfromString(xml);
		XMLfunctions.numResults(doc);

		NodeList nodes = doc.getElementsByTagName("item");

		for (int i = 0; i < nodes.getLength(); i++) {
			// A map is built for each item but added only when its parent is "items"; each kept
			// map has the keys "vesselName" and "vessel", which returnRes reads.
			HashMap<String, String> map = new HashMap<String, String>();


			// Only items directly under "items" are kept.
			if ((nodes.item(i).getParentNode().getNodeName()).equals("items")) {
				Element e = (Element) nodes.item(i);
				map.put("vesselName", XMLfunctions.getValue(e, "vesselName"));
				map.put("vessel", XMLfunctions.getValue(e, "vessel"));
				mylist.add(map);
			}
		}
		return mylist;
	}  

	/** Hands the fetched vessels to the UI thread and opens the next screen */    
	private Runnable returnRes = new Runnable() {

		public void run() {
			// Runs on the UI thread once the fetch has finished or its exception has been caught.
			m_ProgressDialog.dismiss();

			// Exactly one match goes straight to that vessel's schedule, while zero or several go
			// to the vessel list, which receives only the voyage number. Example: two vessels
			// returned opens ScheduleByVesselVesselResultActivity.
			if(application.getScheduleVesselResult().size() == 1) {
				Bundle dextras = new Bundle();
				// The voyage number is read as typed from the view, not from the encoded copy.
				dextras.putString("voyageNumber", voyageNumber.getText().toString());
				dextras.putString("vessel", application.getScheduleVesselResult().get(0).get("vessel"));
				dextras.putString("vesselName", application.getScheduleVesselResult().get(0).get("vesselName"));

				Intent dintent = new Intent().setClass(getApplicationContext(), ScheduleByVesselResultActivity.class);
				dintent.putExtras(dextras);
				startActivity(dintent);
			}
			else {
				Bundle dextras = new Bundle();
				dextras.putString("voyageNumber", voyageNumber.getText().toString());

				Intent dintent = new Intent().setClass(getApplicationContext(), ScheduleByVesselVesselResultActivity.class);
				dintent.putExtras(dextras);
				startActivity(dintent);
			}	
		}
	};

	/** Background task thread to fetch vessels */
	private void workerthread() {

		try {
			webTask();
		} catch (Exception e) {
			// A failed fetch is logged and leaves the vessel list empty, not the last search's.
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			application.setScheduleVesselResult(new ArrayList<HashMap<String, String>>());
		}
		// Posted after success or after a caught Exception, so the dialog is dismissed either way.
		runOnUiThread(returnRes);
	}

	/** Function to fetch results from the schedule API */
	private void webTask() {

		// A blocking network call; any exception propagates to workerthread's catch, which empties
		// the list.
		application.setScheduleVesselResult(buildListFromXML("http://m.schedules.example/scheduleByVessel/appVessels/?vesselName=" 
				+ vesselName_encoded + "&voyageNumber=" + voyageNumber_encoded + "&deviceType=android"));

	}

	/** Method when search button is clicked */
	public void OnSearchButtonClick(View v){

		// Reset first, so a failed encoding leaves null rather than the previous search's value.
		vesselName_encoded = null;

		try {
			vesselName_encoded = URLEncoder.encode(vesselName.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		voyageNumber_encoded = null;

		try {
			voyageNumber_encoded = URLEncoder.encode(voyageNumber.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// start a background thread to fetch vessels
		Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};

		// The dialog is indeterminate and not cancelable with this overload; returnRes dismisses
		// it.
		Thread thread =  new Thread(null, backTask, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(ScheduleByVesselActivity.this,    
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
