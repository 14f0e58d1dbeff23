/*
 * Shows a list of news items read from an XML feed. onCreate starts a background thread, shows a
 * progress dialog and sets an adapter over the still-empty list. The thread fetches the feed,
 * parses each item element into a map and replaces mylist. It then posts returnRes to the UI
 * thread, which builds a new adapter over the new list and dismisses the dialog. Tapping a row
 * opens viewNewsItem with that item's url.
 */
package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsActivity extends GDListActivity {

	/**
	 * Replaced as a whole by workerthread on the background thread, then read by resetAdapter on
	 * the UI thread after runOnUiThread.
	 */
	ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
	private ProgressDialog m_ProgressDialog = null; 
	public RSSAdapter adapter = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("News");

		Runnable backTask = new Runnable() {
			public void run() {
				workerthread();
			}
		};
		Thread thread =  new Thread(null, backTask, "Background Task");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(NewsActivity.this,    
				"Please wait...", "Retrieving data ...", true);

		// The first adapter wraps the empty list, so no rows show until returnRes swaps in a new
		// adapter.
		RSSAdapter adapter = new RSSAdapter(this,mylist); 
		setListAdapter(adapter);

		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundColor(Color.WHITE);
		// Setting the cache color hint to the white background stops the list drawing the default
		// dark hint while scrolling.
		lv.setCacheColorHint(Color.WHITE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Open the selected news item
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
				// The row's item is one of the maps built in buildListFromXML, and only its "url"
				// value goes to the next screen.
				Bundle extras = new Bundle();
				extras.putCharSequence("url", o.get("url"));
				Intent myIntent  = new Intent().setClass(getApplicationContext(), viewNewsItem.class);
				myIntent.putExtras(extras);
				startActivity(myIntent); 
			}
		});

	}





	/**
	 * Rebuilds the adapter with the items currently in mylist.
	 */

	public void resetAdapter() {
		adapter = new RSSAdapter(this,mylist);
		this.setListAdapter(adapter); 
	}

	/**
	 * Runs on the UI thread once the news items have been loaded.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			resetAdapter();	
			m_ProgressDialog.dismiss();
		}
	};

	/**
	 * If fetching or parsing throws, the exception is swallowed and mylist keeps its earlier,
	 * empty contents. returnRes is still posted, so the dialog closes and an empty list is shown.
	 */
	private void workerthread(){
		try {
			this.mylist = buildListFromXML("http://m.shipline.example/news/rss");
		} catch (Exception e) {
		}
		// Posted to the UI thread because the adapter and dialog may only be changed there.
		runOnUiThread(returnRes);
	}
	/**
	 * Walks each <item> element in document order and copies five child values into a map under
	 * fixed keys. A feed with 3 items gives a list of 3 maps, each with title, description,
	 * published, img and url.
	 */
	private ArrayList<HashMap<String,String>> buildListFromXML(String path){
		ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
		String xml = XMLfunctions.getXML(path);
		Document doc = XMLfunctions.XMLfromString(xml);
		NodeList nodes = doc.getElementsByTagName("item");
		for(int i=0;i<nodes.getLength();i++){
			HashMap<String,String> map = new HashMap<String,String>();
			Element e = (Element)nodes.item(i);
			map.put("title", XMLfunctions.getValue(e, "title"));
			map.put("description",  XMLfunctions.getValue(e, "description")); 
			map.put("published",XMLfunctions.getValue(e, "published"));
			map.put("img",XMLfunctions.getValue(e, "img"));
			map.put("url",XMLfunctions.getValue(e,"url"));
			mylist.add( map );
		}
		return mylist;
	}



	/**
	 * Passes resource id 0 to the superclass because getView inflates its own row layout.
	 */
	private static class RSSAdapter extends ArrayAdapter<HashMap<String,String>>{

		public RSSAdapter(Context context, ArrayList<HashMap<String, String>> rss_items) {
			super(context,0,rss_items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only when there is
			// none.
			if(convertView == null ){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, null);
			}

			TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
			// Only title, description and published are shown in a row; img and url are stored but
			// not displayed here.
			item_title.setText(getItem(position).get("title"));

			TextView item_description = (TextView) convertView.findViewById(R.id.item_subtitle);
			item_description.setText(getItem(position).get("description")); 

			TextView item_published = (TextView) convertView.findViewById(R.id.published_date);
			item_published.setText(getItem(position).get("published"));

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with the screen, so a late returnRes has nothing to dismiss.
		m_ProgressDialog.dismiss();
		super.onDestroy();
	}
}
