/*
 * Fetches the detail of one schedule result as XML on a background thread and shows it as sections
 * of title/value rows. onCreate reads the location IDs, date and result index from the extras,
 * starts the worker thread and shows a progress dialog. workerthread calls webTask, which replaces
 * items, and then posts returnRes to the UI thread whether or not the fetch threw. returnRes
 * builds a fresh adapter over the new list, dismisses the dialog and closes the screen when fewer
 * than two rows came back.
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

public class ScheduleDetailActivity extends GDListActivity{
	String date=null;
	MyApplication application = null;
	public String fromlocationID= null;
	public String result= null;
	public String tolocationID = null;
    private ProgressDialog m_ProgressDialog = null;    

    public ArrayList<Item> items = new ArrayList<Item>();
    /**
     * This first adapter wraps the initial empty list. webTask assigns a new list to items, so
     * resetAdapter must build a new adapter for the fetched rows to appear.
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
      if(extras != null)
      {
	  date = extras.getString("date");
	  fromlocationID = extras.getString("fromlocid");
	  tolocationID = extras.getString("tolocid");
	  result = extras.getString("result");
      }
      application = (MyApplication) getApplication();	
      application.trackPageView("/scheduleResultDetails");
      
	  getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("Schedule Details");    

      // load the list items on a background thread
  		Runnable backTask = new Runnable() 
        {
                 @Override  
                 public void run() 
                 {
             		workerthread();   
                 }
        };
        
        // The thread starts before the dialog exists, but returnRes only runs through
        // runOnUiThread, which queues it behind the rest of onCreate on the UI thread, so
        // m_ProgressDialog is set by then.
        Thread thread = new Thread(null,backTask,"Background Task");
        thread.start();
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
		   // Fewer than two rows means at most one separator; for example, a single item element
		   // with no children gives just the "Summary" header, so there is nothing to show.
		   if (ScheduleDetailActivity.this.items.size() < 2)
		   {
			Toast.makeText(ScheduleDetailActivity.this, "No details found.", Toast.LENGTH_SHORT).show();
			finish();   		
		   }			   
       }
    };
  private void workerthread()
  {
     try 
     {     	 
		 webTask();
     } catch (Exception e) {
        // String.valueOf copes with a null message. After a failure, items keeps its initial empty
        // list, so returnRes shows the message and closes the screen.
        Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
     }
   runOnUiThread(returnRes);
 }

 private void webTask() {
      // The extras are placed into the query string as they are, and the "to" parameter is always
      // sent empty.
      items = buildItemListFromXML("http://m.harborline.example/schedule/appResultDetails/?fromLoc=" + fromlocationID + "&toLoc="+ tolocationID + "&to=&date=" + date + "&result=" + result + "&deviceType=android");
 }
    
    private ArrayList<Item> buildItemListFromXML(String path) {
   	ArrayList<Item> mylist = new ArrayList<Item>();
   	String xml = XMLfunctions.getXML(path);	    
   	Document doc = XMLfunctions.XMLfromString(xml);     
   	NodeList nodes = doc.getElementsByTagName("item");
   	
     	// loop through all the item nodes
     	for (int i = 0; i < nodes.getLength(); i++) 
     	{
     		// The first item element is the summary, and each later one gets a numbered header, so
     		// the second element becomes "Details 1" and the third "Details 2".
     		if (i == 0)
     			mylist.add(new SeparatorItem("Summary"));      			
     		if (i != 0)
     			mylist.add(new SeparatorItem("Details " + Integer.toString(i)));      			
 			
     		Element e = (Element) nodes.item(i);		    
     		
     		NodeList Lines = e.getChildNodes();
     		for(int p = 0; p < Lines.getLength(); p++)
     		{
     			// Each child node of an item is cast to Element and gives one row from its "title"
     			// and "value" children.
     			Element t = (Element) Lines.item(p);
                mylist.add(new SubtextItem(XMLfunctions.getValue(t, "title"),XMLfunctions.getValue(t, "value")));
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
