/*
 * Shows the details of one container, whose number arrives as the "containerNo" extra and also
 * becomes the action bar title. A background thread fetches XML for that container and turns it
 * into a list split into sections. A progress dialog stays up until returnRes runs on the UI
 * thread, puts a new adapter over the fetched items and dismisses it. If the result is empty, a
 * toast appears and the screen closes.
 */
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

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackingDetailActivity extends GDListActivity {
	
	public String containerNo;
	String date = null;
	MyApplication application = null;
	private ProgressDialog m_ProgressDialog = null;
	public ArrayList<Item> items = new ArrayList<Item>(); 
	/**
	 * The field initializer gives the screen an adapter over the starting empty list, so
	 * setListAdapter in onCreate has something to show before the fetch ends.
	 */
	public ItemAdapter adapter = new ItemAdapter(this, items);

	
	/**
	 * A new adapter is needed because webTask replaces the items field with a fresh list, while
	 * the old adapter still points at the old one.
	 */
	public void resetAdapter() {
	    this.adapter = new ItemAdapter(this, items);
	    this.setListAdapter(adapter);
	}
			
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			containerNo = extras.getString("containerNo");
		}
		
		application = (MyApplication) getApplication();
		application.trackPageView("/trackingDetailActivity");

		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle(containerNo);
		
		
		final Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};

		Thread thread = new Thread(null, backTask, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(TrackingDetailActivity.this,
				"Please wait...", "Retrieving data ...", true);

		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
        lv.setBackgroundColor(Color.WHITE);
        lv.setCacheColorHint(Color.WHITE);
        
        
	}
	
	/**
	 * Any exception from the fetch is only logged and returnRes still runs, so a failed fetch
	 * leaves the empty starting list and the screen closes with the toast.
	 */
	private void workerthread() {
		try {
			webTask();
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
		}
		runOnUiThread(returnRes);
	}
	
	private void webTask() {
		String url = "http://m.cargo-tracking.example/tracking/appContainerDetails/?containerNo="+containerNo+"&udid="+application.getUUID()+"&deviceType=android";
		items = buildItemListFromXML(url);
		
		Log.i("item",url);
	}
			
	private ArrayList<Item> buildItemListFromXML(String path) {
		ArrayList<Item> mylist = new ArrayList<Item>();
		String xml = XMLfunctions.getXML(path);
		Document doc = XMLfunctions.XMLfromString(xml);
		NodeList nodes = doc.getElementsByTagName("item");

		// Each item element opens with a separator, the first titled "Container details", the
		// second "Transport plan" and any later one untitled. For example, three items give the
		// headers "Container details", "Transport plan" and "".
		for (int i = 0; i < nodes.getLength(); i++) {
			if (i==0)
				 mylist.add(new SeparatorItem("Container details"));
			else if (i==1)
				 mylist.add(new SeparatorItem("Transport plan"));
			else
				 mylist.add(new SeparatorItem(""));
			Element e = (Element) nodes.item(i);
			NodeList lines = e.getChildNodes();
			for (int p = 0; p < lines.getLength(); p++) {
				// Each child node of an item is cast to Element, and its "title" and "value"
				// become one row, except a line whose title is "hotlist", which is left out.
				Element t = (Element) lines.item(p);
				
				if (XMLfunctions.getValue(t, "title").compareTo("hotlist")!=0)
					mylist.add(new SubtextItem(XMLfunctions.getValue(t, "title"),XMLfunctions.getValue(t, "value")));
			}

		}
		return mylist;
	}
	

	
	
	private Runnable returnRes = new Runnable() {
		public void run() {
			resetAdapter();
			
			m_ProgressDialog.dismiss();
			adapter.notifyDataSetChanged();
			
			if (adapter.getCount() == 0) {
				Toast.makeText(TrackingDetailActivity.this, "No results found.", Toast.LENGTH_SHORT).show();
				TrackingDetailActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen, so a late returnRes has nothing to dismiss.
		m_ProgressDialog.dismiss();
		super.onDestroy();
	}
}
