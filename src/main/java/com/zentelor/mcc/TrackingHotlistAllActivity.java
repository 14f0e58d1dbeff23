/*
 * Shows every container on the user's hotlist. onCreate fetches the list XML on a background
 * thread, and buildItemListFromXML fills three parallel lists in step: the shown items, ccodes and
 * searchterms, so one row position indexes all three. Tapping a row opens TrackingResultActivity
 * with that container code. A long press offers removal, which posts the container and its search
 * term to the server and closes the screen once the reply has been read.
 */
package com.zentelor.mcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zentelor.mcc.Util.XMLfunctions;
import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrackingHotlistAllActivity extends GDListActivity {
		
	String date = null;
	MyApplication application = null;
	
    public String fromlocationID=null;
    public boolean AddToHotList=false;
    public String tolocationID=null;
	/**
	 * ccode and trackcode only hold the last entry parsed; the value for each row lives in ccodes
	 * and searchterms.
	 */
	public String ccode="none";
	public String trackcode="none";
	/**
	 * Both lists are filled on the fetch thread and read by row position in the click and menu
	 * handlers, so each must hold exactly one entry per shown row.
	 */
	public ArrayList<String> ccodes = new ArrayList<String>();	
	public ArrayList<String> searchterms = new ArrayList<String>();	
	

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Tracking Hotlist: All");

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
						ItemAdapter  adapter = new ItemAdapter (TrackingHotlistAllActivity.this, items);

						if (adapter.getCount() == 0) {
							Toast.makeText(TrackingHotlistAllActivity.this, "No results found.", Toast.LENGTH_SHORT).show();

						}
						setListAdapter(adapter);
					}
				});
			}
		}, "Background Task").start();

		Log.i("temp","http://m.cargo-tracking.example/tracking/appHotlist/?udid="+application.getUUID()+"&deviceType=android");
		
		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.WHITE);
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView());

	}
	
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Bundle extras = new Bundle();
		// The row position indexes ccodes directly, which lines up because each shown row added
		// exactly one code.
		String passArg = ccodes.get(position).trim();
		extras.putCharSequence("tracknum", passArg);
		// "hotlist" is always true here, since the container is already on the hotlist.
		extras.putBoolean("hotlist", true);
		Intent intent = new Intent().setClass(getApplicationContext(),
				TrackingResultActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
			
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the value onContextItemSelected switches on, and any other id goes to the
		// base handler.
		menu.add(0,1, 0, "Remove this item");
		menu.setHeaderTitle("Remove this item from hotlist?");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
			case 1:
				// The position is copied into a final local so the background thread can still use
				// it after the menu has closed.
				final int position = info.position;
				// The removal is sent on a background thread; the screen closes once the server
				// has it.
				new Thread(null, new Runnable() {
					public void run() {
						try{
							// The request sends hotlist=0 along with the URL-encoded container
							// code and search term from the same row position.
							String temp_url="http://m.cargo-tracking.example/tracking/appHotlistItem/?hotlist="
								+"0"
								+"&container=" + URLEncoder.encode(ccodes.get(position), "utf-8")
								+ "&udid="+application.getUUID()
								+ "&searchterm="+URLEncoder.encode(searchterms.get(position), "utf-8");

							DefaultHttpClient httpClient = new DefaultHttpClient();  
							HttpPost httpPost = new HttpPost(temp_url);  
							HttpResponse httpResponse = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							String line = EntityUtils.toString(httpEntity);
							Log.i("temp","line:"+line);
							// The screen finishes only after the response body has been read;
							// encoding, URL and I/O exceptions are caught without action, so on
							// such an error the screen stays open with no message.
							runOnUiThread(new Runnable() {
								public void run() {
									finish();
								}
							});
						} catch (UnsupportedEncodingException ex) {
						} catch (MalformedURLException ex) {    
						} catch (IOException ex) {
						}
					}
				}, "Background Task").start();
				return true;
		}
		return super.onContextItemSelected(item);
	}
	
	private ArrayList<Item> buildItemListFromXML(String path) {
		ArrayList<Item> mylist = new ArrayList<Item>();
		String xml = XMLfunctions.getXML(path);
		Log.i("tag","XML:"+xml);
		Document doc = XMLfunctions.XMLfromString(xml);
		// Only the first "all" element is read. Its child nodes are the entries, and each entry's
		// first child node supplies the text.
		Node nnode = doc.getElementsByTagName("all").item(0);
		NodeList nodes = nnode.getChildNodes();


		for (int i = 0; i < nodes.getLength(); i++) {
			Node e = nodes.item(i);
			String nodeValue = e.getChildNodes().item(0).getNodeValue();
			
			if (!nodeValue.trim().equals("")) {
				// An entry is a container code, sometimes followed by a search term in
				// parentheses. For example, "ABCU1234567 (REF99)" splits on "(" into "ABCU1234567
				// " and "REF99)", giving ccode "ABCU1234567" and trackcode "REF99". Without a "("
				// the trackcode equals the ccode, and blank entries are skipped.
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
