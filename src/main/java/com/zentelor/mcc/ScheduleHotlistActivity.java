/*
 * Shows the user's saved routes (the hotlist), fetched as XML for this device's UUID on a
 * background thread, with one text row per item. As it builds each row, the fetch records that
 * item's from and to location IDs in fromLocs and toLocs, so row position i indexes both lists.
 * Tapping a row stores the pair, the date and the hotlist flag in the application object, then
 * opens ScheduleResultActivity marked as coming from the hotlist. A long press offers removal,
 * which posts the route with hotlist=0 on another thread and closes the screen once the request
 * completes.
 */
package com.zentelor.mcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScheduleHotlistActivity extends GDListActivity{
	String date=null;
	MyApplication application = null;
	public String fromlocationID= null;	
	public boolean AddToHotList = false; 
	public String tolocationID = null;
	
	/**
	 * Filled by buildItemListFromXML on the worker thread in the same order as the rows, and read
	 * by the click and context-menu handlers using the row position.
	 */
	public ArrayList<String> fromLocs = new ArrayList<String>();
	public ArrayList<String> toLocs = new ArrayList<String>();
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
      Bundle extras = getIntent().getExtras();
      // The date is optional here; without extras it stays null and is still passed on with each
      // selection.
      if (extras!=null)
	      date = extras.getString("date");	  
  
      application = (MyApplication) getApplication();
      
  	  getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
  		getGDActionBar().setTitle("Schedule Hotlist");    

      // The fetch runs on a background thread and the list is shown on the UI thread.
      new Thread(null, new Runnable() {
          public void run() {
              final ArrayList<Item> items = buildItemListFromXML("http://m.harborline.example/schedule/appHotlist/?udid="+ application.getUUID() + "&deviceType=android");
              runOnUiThread(new Runnable() {
                  public void run() {
                      ItemAdapter adapter = new ItemAdapter(ScheduleHotlistActivity.this, items);

                      // An empty list, including one built from a reply with no item elements,
                      // shows a message and closes the screen.
                      if (adapter.getCount() == 0)
                      {
                          Toast.makeText(ScheduleHotlistActivity.this, "No results found.", Toast.LENGTH_SHORT).show();
                          finish();      	
                      } 
                      setListAdapter(adapter);
                  }
              });
          }
      }, "Background Task").start();
      ListView lv = getListView();
      lv.setTextFilterEnabled(true);
      lv.setBackgroundColor(Color.WHITE);
      lv.setCacheColorHint(Color.WHITE);
      // Registering the list makes a long press on a row raise the menu built in
      // onCreateContextMenu.
      registerForContextMenu(getListView());
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	       application.setFromLocID(fromLocs.get(position));
	       application.setToLocID(toLocs.get(position));
	       application.setsDate(date);
	       // Setting the flag true and passing CameFromHotList lets the results screen see that
	       // this route is already on the hotlist, so it does not post the route again.
	       application.settHotlist(true);
	        Bundle extras = new Bundle();
		    extras.putBoolean("CameFromHotList", true);
	        Intent intent = new Intent().setClass(getApplicationContext(), ScheduleResultActivity.class);
	        intent.putExtras(extras);	        
	        startActivity(intent);      
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the case that onContextItemSelected handles as removal.
		menu.add(0, 1, 0, "Remove this item");        
		menu.setHeaderTitle("Remove this item from hotlist?");
	}
	
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	int id;
    	// The cast to AdapterContextMenuInfo holds because the menu is registered on the ListView,
    	// which supplies the pressed row's position.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();    
		boolean retr = true;
		
	     switch (item.getItemId()) {
         case 1: {
         	     // remove the selected service from the user hotlist
        	     id = info.position;      
   		        application.setFromLocID(fromLocs.get(id));
   		        application.setToLocID(toLocs.get(id));
   		        application.setsDate(date);
   		        // The selection is stored in the application object just as a tap would store it,
   		        // but with the hotlist flag false.
   		        application.settHotlist(false);
					
   		        // The removal is sent on a background thread; the screen closes once the server
   		        // has it, and a new visit fetches the list again.
   		        new Thread(null, new Runnable() {
   		        	public void run() {
   		        		try
   		        		{
   		        			// The from and to name parameters are sent empty, and hotlist=0 marks
   		        			// this request as a removal.
   		        			String Path = "http://m.harborline.example/schedule/appHotlistItem/?fromLoc=" + fromLocs.get(id) + "&from=&toLoc=" + toLocs.get(id) + "&to=&udid=" + application.getUUID() + "&hotlist=0";
   		        			DefaultHttpClient httpClient = new DefaultHttpClient();
   		        			HttpPost httpPost = new HttpPost(Path);
   		        			HttpResponse httpResponse = httpClient.execute(httpPost);
   		        			HttpEntity httpEntity = httpResponse.getEntity();					
   		        			// The response body is read and discarded; the request completing is
   		        			// what lets finish run.
   		        			EntityUtils.toString(httpEntity);
   		        			runOnUiThread(new Runnable() {
   		        				public void run() {
   		        					// finish runs on the UI thread. If the request throws, the
   		        					// exceptions are caught without action and the screen stays
   		        					// open.
   		        					finish();
   		        				}
   		        			});
   		        		} catch (UnsupportedEncodingException e) {
   		        		} catch (MalformedURLException e) {
   		        		} catch (IOException e) {
   		        		}
   		        	}
   		        }, "Background Task").start();
   		        break;
        	}
        default:
             // Any other menu item falls through to the default handling, whose result is
             // returned.
             retr = super.onContextItemSelected(item);
             break;
  	     }
	     return retr;
       }   
    
    private ArrayList<Item> buildItemListFromXML(String path) {
   	ArrayList<Item> mylist = new ArrayList<Item>();
   	String xml = XMLfunctions.getXML(path);	    
   	Document doc = XMLfunctions.XMLfromString(xml);  
   	NodeList nodes = doc.getElementsByTagName("item");

   	// loop through all the item nodes
   	for (int i = 0; i < nodes.getLength(); i++) 
   	{
		Element e = (Element) nodes.item(i);		    

		// Each item element supplies a fromLocation, a toLocation and a title. Only the title is
		// shown, and the two IDs go to the parallel lists.
		String fromloc = XMLfunctions.getValue(e, "fromLocation");	 
		String toloc = XMLfunctions.getValue(e, "toLocation");	 	        			
		String Title = XMLfunctions.getValue(e, "title");     			
		mylist.add(new TextItem(Title));
		
		fromLocs.add(fromloc);
		toLocs.add(toloc);			
   	}
   	return mylist;
    }      
 }
