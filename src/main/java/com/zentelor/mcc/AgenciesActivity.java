/*
 * Searches the agencies of a typed location and lists them. The search button URL-encodes the
 * text, starts a background thread and shows a blocking progress dialog. The thread fetches the
 * server's XML, turns it into list rows and stores them in the shared application object, storing
 * an empty list when anything throws. It then posts returnRes to the UI thread, which dismisses
 * the dialog and binds the stored list to the ListView.
 */
package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.SubtitleItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The Agencies tab: searches the agencies of a location. */
public class AgenciesActivity extends GDActivity {

	/**
	 * Shared application object: the worker thread writes the agencies result here and returnRes
	 * reads it back.
	 */
	MyApplication application = null;
	private ProgressDialog m_ProgressDialog = null;
	public TextView location;
	public String location_encoded;
	public ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		setActionBarContentView(R.layout.agencies_main);
		getGDActionBar().setTitle("Agencies");

		location = (TextView) findViewById(R.id.agencies_location_text);
		list = (ListView) findViewById(R.id.listView1);

		application = (MyApplication) getApplication();
		application.trackPageView("/agenciesHome");
	}

	/** Shows the agencies kept in the application once the worker thread is done */
	private Runnable returnRes = new Runnable() {
		public void run() {
			m_ProgressDialog.dismiss();
			list.setAdapter(new ItemAdapter(AgenciesActivity.this, application.getAgenciesResult()));
			if (application.getAgenciesResult().size() == 0)
				Toast.makeText(AgenciesActivity.this, "No results found.", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs off the UI thread. Any exception, including the null-pointer error from a document that
	 * failed to parse, stores an empty list, so returnRes still finds a list and shows the
	 * no-results toast.
	 */
	private void workerthread() {
		try {
			application.setAgenciesResult(buildItemListFromXML("http://m.shipline.example/agencies/appAgencies/?location="
					+ location_encoded + "&deviceType=android"));
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			application.setAgenciesResult(new ArrayList<Item>());
		}
		runOnUiThread(returnRes);
	}

	/**
	 * Each item element becomes a row with its title text as heading and its value text below it,
	 * and a missing child gives "". An answer with no item elements, such as the connection-error
	 * XML, gives an empty list.
	 */
	private ArrayList<Item> buildItemListFromXML(String path) {
		ArrayList<Item> mylist = new ArrayList<Item>();
		Document doc = XMLfunctions.XMLfromString(XMLfunctions.getXML(path));
		NodeList nodes = doc.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			mylist.add(new SubtitleItem(XMLfunctions.getValue(e, "title"), XMLfunctions.getValue(e, "value")));
		}
		return mylist;
	}

	/** Method when search button is clicked */
	public void OnSearchButtonClick(View v) {
		// Reset before encoding so the previous search's location is not carried over.
		location_encoded = null;
		try {
			location_encoded = URLEncoder.encode(location.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The thread is started before the dialog exists, but this is fine: runOnUiThread from the
		// worker only queues returnRes, and the queue cannot run until this click handler has
		// returned and m_ProgressDialog has been set.
		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				workerthread();
			}
		}, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(AgenciesActivity.this,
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
