package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;
import greendroid.widget.item.SubtextItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**Activity that lists the schedule details of a vessel voyage */
public class ScheduleByVesselResultActivity extends GDListActivity{

	/**
	 * Filled from the intent extras; each stays null if there are no extras, and null is then used
	 * in the title and query.
	 */
	String voyageNumber = null;
	String vessel = null;
	String vesselName = null;
	
	MyApplication application = null;
	private ProgressDialog m_ProgressDialog = null;	
	
	/**
	 * Replaced by the worker thread in webTask, so resetAdapter must build a new adapter on the UI
	 * thread to show the new list.
	 */
	public ArrayList<Item> items = new ArrayList<Item>();    
	public ItemAdapter adapter = new ItemAdapter(this, items);
	

	/** Function to update items in the adapter */
	public void resetAdapter() {
		adapter = new ItemAdapter(this, items);		
		setListAdapter(adapter);		
	}
	
	/** Shows the fetched schedule lines on the UI thread */    
	private Runnable returnRes = new Runnable() {

		public void run() {			
			// The adapter is rebuilt before the emptiness check, so the list is shown before the
			// activity finishes on zero items.
			resetAdapter();
			m_ProgressDialog.dismiss();

			if(items.size() == 0) {
				Log.d("tag", "Empty arr");
				Toast.makeText(ScheduleByVesselResultActivity.this, "No results found.", Toast.LENGTH_SHORT).show();  
				// finish() does not return here, so notifyDataSetChanged still runs on the rebuilt
				// adapter.
				ScheduleByVesselResultActivity.this.finish();
			}

			adapter.notifyDataSetChanged();
		}
	};

	/** Calls when activity is created **/
	public void onCreate(Bundle savedInstanceState) {    			
		super.onCreate(savedInstanceState);  
		
		// get data from previous activity
		Bundle extras = getIntent().getExtras();		
		if(extras != null)
		{
			vessel = extras.getString("vessel");
			vesselName = extras.getString("vesselName");
			voyageNumber = extras.getString("voyageNumber");
		}
		
		application = (MyApplication) getApplication();
		application.trackPageView("/scheduleByVesselResults");
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Vessel: " + vesselName);

		// start a background thread to fetch the schedule
		Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};

		Thread thread =  new Thread(null, backTask, "Background Task");
		thread.start();
		// The dialog is assigned before returnRes can run, because returnRes is posted to this
		// same UI thread.
		m_ProgressDialog = ProgressDialog.show(ScheduleByVesselResultActivity.this,    
				"Please wait...", "Retrieving data ...", true);   
		
		// initialize adapter
		setListAdapter(adapter);
		
		ListView lv = getListView();
	    lv.setTextFilterEnabled(true);	    
	    lv.setBackgroundColor(Color.WHITE);
	    lv.setCacheColorHint(Color.WHITE);	
	
	}
	
	/** Background task thread to fetch the schedule */    
	private void workerthread() {

		try {
			webTask();
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
		}
		runOnUiThread(returnRes);
	}

	/** Function to fetch results from the schedule API */
	private void webTask() throws UnsupportedEncodingException { 
		// the voyage number is typed by the user, so it is encoded for the query string
		String voyageNumberParam = voyageNumber == null ? null : URLEncoder.encode(voyageNumber, "utf-8");
		items  = buildItemListFromXML("http://m.schedules.example/scheduleByVessel/appResults/?vessel="
				+ vessel + "&voyageNumber=" + voyageNumberParam + "&deviceType=android");
	}

	/** Function to parse schedule lines from the appResults 
	 * XML using the XMLfunctions class */
	private ArrayList<Item> buildItemListFromXML(String path) {

		ArrayList<Item> mylist = new ArrayList<Item>();

		String xml = XMLfunctions.getXML(path);

		Document doc = XMLfunctions.XMLfromString(xml);

		NodeList nodes = doc.getElementsByTagName("item");
		
		for (int i = 0; i < nodes.getLength(); i++) {

			// Each voyage item begins with a blank separator, so N items with L lines each give N
			// × (1 + L) rows.
			mylist.add(new SeparatorItem(" "));
			
			Element e = (Element) nodes.item(i);
    		NodeList Lines = e.getChildNodes();
    		
    		for(int p = 0; p < Lines.getLength(); p++) {
    			// Every child is cast to Element, so text or whitespace nodes between lines would
    			// throw ClassCastException; workerthread catches it and leaves items unchanged.
    			Element t = (Element) Lines.item(p);
    			mylist.add(new SubtextItem(XMLfunctions.getValue(t, "title"), 
						XMLfunctions.getValue(t, "value")));
    		}
	
			
		}
		
		return mylist;
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen, so a late returnRes has nothing to dismiss.
		m_ProgressDialog.dismiss();
		super.onDestroy();
	}
}
