/*
 * Lists the containers that match a tracking number from the launching intent, and fetches them as
 * soon as the screen is created. onCreate starts a background thread and a progress dialog. The
 * thread builds rows from the server's XML and records each container number in containers at the
 * same index as its row. It then posts returnRes, which rebuilds the adapter from items, dismisses
 * the dialog and closes the screen when there are no rows. Tapping a row opens the detail screen
 * for the container number at that position.
 */
package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.SubtextItem;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the containers found for a container, booking or bill of lading number; with "hotlist"
 * set the server also adds them to this device's tracking hotlist.
 */
public class TrackingResultActivity extends GDListActivity {

	public String tracknum;
	/**
	 * Sent as hotlist=1 or 0. It stays false when the intent has no extras or no "hotlist" key.
	 */
	public boolean AddToHotList = false;
	MyApplication application = null;
	private ProgressDialog m_ProgressDialog = null;
	/**
	 * webTask replaces this list with a new object instead of filling it. That is why returnRes
	 * has to build a new adapter.
	 */
	public ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Runs in parallel to the rows, so containers.get(position) is the number shown in the row at
	 * that position.
	 */
	public ArrayList<String> containers = new ArrayList<String>();
	public ItemAdapter adapter = new ItemAdapter(this, items);

	/**
	 * Builds a fresh adapter around the current items. The adapter built at construction wraps the
	 * list that existed before webTask replaced it.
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
			tracknum = extras.getString("tracknum");
			AddToHotList = extras.getBoolean("hotlist");
		}

		application = (MyApplication) getApplication();
		application.trackPageView("/trackingResults");

		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Tracking Results");

		Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};

		Thread thread = new Thread(null, backTask, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(TrackingResultActivity.this,
				"Please wait...", "Retrieving data ...", true);

		// The adapter over the still-empty list is set now so the screen has a list right away;
		// returnRes swaps in a new one.
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.WHITE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Bundle extras = new Bundle();
		extras.putString("containerNo", containers.get(position));
		Intent intent = new Intent().setClass(getApplicationContext(), TrackingDetailActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Exceptions are only logged. returnRes is posted either way, and with items still empty it
	 * shows the no-results toast and finishes.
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
		// The search term comes URL-encoded from the tracking screen.
		items = buildItemListFromXML("http://m.cargo-tracking.example/tracking/appResults/?tracknum=" + tracknum
				+ "&udid=" + application.getUUID() + "&hotlist=" + (AddToHotList ? "1" : "0") + "&deviceType=android");
	}

	/**
	 * For each item element, the row heading is containerNo and the subtext is status. The number
	 * is also appended to containers so that row clicks can look it up.
	 */
	private ArrayList<Item> buildItemListFromXML(String path) {
		ArrayList<Item> mylist = new ArrayList<Item>();
		String xml = XMLfunctions.getXML(path);
		Document doc = XMLfunctions.XMLfromString(xml);
		NodeList nodes = doc.getElementsByTagName("item");

		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String containerNo = XMLfunctions.getValue(e, "containerNo");
			mylist.add(new SubtextItem(containerNo, XMLfunctions.getValue(e, "status")));
			containers.add(containerNo);
		}
		return mylist;
	}

	/**
	 * Runs on the UI thread after the fetch. Zero rows, whether from an answer without items or
	 * from a failed fetch, show a toast and finish the screen.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			resetAdapter();
			m_ProgressDialog.dismiss();
			adapter.notifyDataSetChanged();

			if (adapter.getCount() == 0) {
				Toast.makeText(TrackingResultActivity.this, "No results found.", Toast.LENGTH_SHORT).show();
				TrackingResultActivity.this.finish();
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
