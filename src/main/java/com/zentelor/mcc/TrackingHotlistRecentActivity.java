/*
 * Shows the recent part of the user's hotlist. It is fetched on a background thread with the same
 * request as the "All" tab but read from the "recent" element. Row items, ccodes and searchterms
 * are filled in step, so a row position indexes each of them. Tapping a row opens
 * TrackingResultActivity with that container code as "tracknum" and "hotlist" set to true. A
 * failed fetch or an empty list shows a toast over an empty list.
 */
package com.zentelor.mcc;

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
import greendroid.widget.item.TextItem;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrackingHotlistRecentActivity extends GDListActivity {
		
	String date = null;
	MyApplication application = null;
	
    public String fromlocationID=null;
    public boolean AddToHotList=false;
    public String tolocationID=null;
	public String ccode="none";
	public String trackcode="none";
	/**
	 * These lists are appended to on the fetch thread, and ccodes must keep one entry per shown
	 * row so that onListItemClick's position index matches.
	 */
	public ArrayList<String> ccodes = new ArrayList<String>();	
	public ArrayList<String> searchterms = new ArrayList<String>();	
	

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (MyApplication) getApplication();
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Tracking Hotlist: Recent");

		// The hotlist is fetched on a background thread and shown on the UI thread; a failed
		// fetch shows an empty list.
		new Thread(null, new Runnable() {
			public void run() {
				ArrayList<Item> fetched = new ArrayList<Item>();
				try {
					fetched = buildItemListFromXML("http://m.cargo-tracking.example/tracking/appHotlist/?udid="+application.getUUID()+"&deviceType=android");
				} catch (Exception e) {
					Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				}
				final ArrayList<Item> items = fetched;
				runOnUiThread(new Runnable() {
					public void run() {
						ItemAdapter  adapter = new ItemAdapter (TrackingHotlistRecentActivity.this, items);

						if (adapter.getCount() == 0) {
							Toast.makeText(TrackingHotlistRecentActivity.this, "Nothing in your recent hotlist", Toast.LENGTH_SHORT).show();

						}
						setListAdapter(adapter);
					}
				});
			}
		}, "Background Task").start();
		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.WHITE);

	}
	
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Bundle extras = new Bundle();
		String passArg = ccodes.get(position).trim();
		extras.putCharSequence("tracknum", passArg);
		extras.putBoolean("hotlist", true);
		Intent intent = new Intent().setClass(getApplicationContext(),
				TrackingResultActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
			
	private ArrayList<Item> buildItemListFromXML(String path) {
		ArrayList<Item> mylist = new ArrayList<Item>();
		String xml = XMLfunctions.getXML(path);
		Document doc = XMLfunctions.XMLfromString(xml);
		// Only the first "recent" element is read. Its child nodes are the entries, and each gives
		// its text through its first child node.
		Node nnode = doc.getElementsByTagName("recent").item(0);
		NodeList nodes = nnode.getChildNodes();


		for (int i = 0; i < nodes.getLength(); i++) {
			Node e = nodes.item(i);
			String nodeValue = e.getChildNodes().item(0).getNodeValue();
			
			// A blank entry adds nothing to any of the three lists, so row positions and list
			// indexes stay aligned.
			if (!nodeValue.trim().equals("")) {
				// For example, "ABCU1234567 (REF99)" gives ccode "ABCU1234567" and trackcode
				// "REF99", while text without "(" uses the code for both.
				String[] containercodes = nodeValue.split("\\(");
								ccode = containercodes[0].trim();
				if (containercodes.length>1) {
					trackcode =containercodes[1].replace(")","").trim();
				} else {
					trackcode = ccode;
				}
				
				mylist.add(new TextItem (ccode));
				ccodes.add(ccode);
				searchterms.add(trackcode);
			}
		}
		return mylist;
	}

}
