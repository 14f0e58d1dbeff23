/*
 * Shows the schedule results for the route chosen earlier, reading origin, destination, names,
 * date and the hotlist flag from the shared application object. The results are fetched as XML on
 * a background thread, and returnRes then rebuilds the adapter on the UI thread, closing the
 * screen when nothing came back. When the route is marked for the hotlist and was not opened from
 * the hotlist screen, returnRes also posts it to the hotlist on another thread. Tapping a result
 * row opens ScheduleDetailActivity with a result index derived from the row position, and the last
 * row opens a booking page in the browser.
 */
package com.zentelor.mcc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import greendroid.widget.item.SeparatorItem;
import greendroid.widget.item.SubtextItem;
import greendroid.widget.item.SubtitleItem;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScheduleResultActivity extends GDListActivity{
	String date=null;
	MyApplication application = null;
	public String fromlocationID= "";	
	public boolean AddToHotList = false; 
	public boolean CameFromHotList = false; 
	public String tolocationID = "";
	public String tolocationname = "";
	public String fromlocationname = "";
	/**
	 * Sent as the hotlist parameter of the results query; it is set to "1" once the hotlist POST
	 * has completed.
	 */
	public String shotlist = "0";
	public String from_name_encoded = "";
    String to_name_encoded = "";

	
	
    private ProgressDialog m_ProgressDialog = null;    

    public ArrayList<Item> items = new ArrayList<Item>();
    /**
     * This adapter wraps the initial empty list. Because webTask assigns a new list to items,
     * resetAdapter must build a new adapter before the results can show.
     */
    public ItemAdapter adapter = new ItemAdapter(this, items);
    
    public void resetAdapter(){
        adapter = new ItemAdapter(this, items);        
        setListAdapter(adapter);        
 }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Bundle extras = getIntent().getExtras();
      if (extras!= null)
    	  CameFromHotList = extras.getBoolean("CameFromHotList");

      application = (MyApplication) getApplication();	    	
      application.trackPageView("/scheduleResults");
      
      date = application.getsDate();
      fromlocationID = application.getFromLocID();
      tolocationID = application.getToLocID();
      fromlocationname = application.getSchedule_from_name();
      tolocationname = application.getSchedule_to_name();
      AddToHotList  = application.istHotlist();
      
      try {
		// Names are URL-encoded for the query string, so for example a space becomes "+". If
		// encoding throws, the field keeps its empty default.
		from_name_encoded = URLEncoder.encode(fromlocationname,"utf-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}

      try {
		to_name_encoded = URLEncoder.encode(tolocationname,"utf-8");
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
      
	  getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Schedule Results");    

      // load the list items on a background thread
  		Runnable backTask = new Runnable() 
        {
                 @Override  
                 public void run() 
                 {
             		workerthread();   
                 }
        };
        
        Thread thread = new Thread(null,backTask,"Background Task");
        thread.start();
        // returnRes reaches the UI thread only through runOnUiThread, so it runs after onCreate
        // finishes and the dialog is already set.
        m_ProgressDialog = ProgressDialog.show(this,"Please wait...", "Retrieving data ...", true);
        
            setListAdapter(adapter);
            ListView lv = getListView();
            lv.setTextFilterEnabled(true);
            lv.setBackgroundColor(Color.WHITE);
            lv.setCacheColorHint(Color.WHITE);
    }
    
	private Runnable returnRes = new Runnable(){
    
        @Override
        public void run(){    	   
  	       resetAdapter();
  		   m_ProgressDialog.dismiss();
  		   adapter.notifyDataSetChanged();
  		   // With no results the screen closes and the route is not sent to the hotlist.
  		   if (ScheduleResultActivity.this.adapter.getCount() == 0)
  		   {
  			Toast.makeText(ScheduleResultActivity.this, "No results found.", Toast.LENGTH_SHORT).show();
  			finish();
  			return;
  		   }				  	   
		     // The hotlist screen sets the flag but also passes CameFromHotList, so routes opened
		     // from there are not posted again.
		     if (CameFromHotList == false && AddToHotList)		   
		     {		
			// update user hotlist to reflect that the current service has been added; the POST
			// runs on a background thread and its response is read but never used.
			new Thread(null, new Runnable() {
				public void run() {
					try {
						String Path = "http://m.harborline.example/schedule/appHotlistItem/?fromLoc=" + fromlocationID + "&from=" + from_name_encoded + "&toLoc="+ tolocationID + "&to="+ to_name_encoded + "&udid=" + application.getUUID() + "&hotlist=" + 1 ;
						Log.e("tag", Path);
						DefaultHttpClient httpClient = new DefaultHttpClient();

						HttpPost httpPost = new HttpPost(Path);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();

						EntityUtils.toString(httpEntity);

						// since the current service has been added back into the user hotlist reset the result
						shotlist = "1";
						// Clearing the application-wide flag means the next results screen, which
						// reads istHotlist in onCreate, will not post this route again.
						application.settHotlist(false);
					} catch (UnsupportedEncodingException e) {
					} catch (MalformedURLException e) {
					} catch (IOException e) {
					}
				}
			}, "Background Task").start();
		     }
        }
     };
   private void workerthread()
   {
      try 
      {
		 webTask();
      } catch (Exception e) {
         Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
      }
    // This is posted even after a failure. In that case items remains the initial empty list, so
    // returnRes reports no results and closes the screen.
    runOnUiThread(returnRes);
  }

  private void webTask() {           
	      this.items = buildItemListFromXML("http://m.harborline.example/schedule/appResults/?fromLoc=" + fromlocationID + "&from="+ from_name_encoded + "&toLoc="+ tolocationID + "&to="+ to_name_encoded + "&date="+ date + "&udid=" + application.getUUID() + "&hotlist=" + shotlist + "&deviceType=android");	      
  }
  
  @Override
  protected void onListItemClick(ListView l,
		 View v, int position, long id)
  {

      // Maps a row to a 1-based result number. Row 1 gives 0.25, whose ceiling is 1; rows 1 to 4
      // give 1, rows 5 to 8 give 2, and row 0, the first separator, gives 0.
      double pos = position / 4.0;
      // The last row is the "Book now" row that buildItemListFromXML appends whenever at least one
      // result exists.
      if (position == (l.getCount() - 1))
      {
   	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.harborline.example"));
   	   startActivity(browserIntent);
      }
      else
      {
	      int pos_int = (int)Math.ceil(pos); 
	
	      // open the ScheduleDetailActivity screen passing the location IDs, the date and the result index
	      Bundle extras = new Bundle();
	      extras.putString("fromlocid", fromlocationID);
	      extras.putCharSequence("tolocid", tolocationID);
	      extras.putCharSequence("date", date);
	      extras.putCharSequence("result", String.valueOf(pos_int));

	        Intent intent = new Intent().setClass(getApplicationContext(), ScheduleDetailActivity.class);
	        intent.putExtras(extras);
	        startActivity(intent);             
      }    
  }
    
    private ArrayList<Item> buildItemListFromXML(String path) {
	    ArrayList<Item> mylist = new ArrayList<Item>();
	    String xml = XMLfunctions.getXML(path);
	    
	    Document doc = XMLfunctions.XMLfromString(xml);    
	    NodeList nodes = doc.getElementsByTagName("item");

	    // loop through all the item nodes
	    for (int i = 0; i < nodes.getLength(); i++) 
	    {
			// Result headers are numbered from 1, so item element 0 gets the header "Result 1".
			mylist.add(new SeparatorItem("Result " + Integer.toString(i+1)));      			
			
			Element e = (Element) nodes.item(i);		    
			
			NodeList Lines = e.getChildNodes();
			for(int p = 0; p < Lines.getLength(); p++)
			{
				Element t = (Element) Lines.item(p);
	            String title = XMLfunctions.getValue(t, "title"); 
	            String value = XMLfunctions.getValue(t, "value");            
	            
	            // Arrival and Departure lines use SubtitleItem and every other line uses
	            // SubtextItem. compareTo returning 0 means an exact, case-sensitive match.
	            if(title.compareTo("Arrival") == 0 || title.compareTo("Departure") == 0)
					mylist.add(new SubtitleItem(title, value));       
	            else
					mylist.add(new SubtextItem(title, value));
			}    		
	    }
	    // The Book section is added only when there is at least one result, so an empty reply
	    // leaves the list empty and returnRes closes the screen.
	    if(nodes.getLength() > 0)
	    {
		    mylist.add(new SeparatorItem("Book"));      	
		    mylist.add(new SubtitleItem("Book now","Book at the Harborline website"));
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
