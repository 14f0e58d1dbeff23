/*
 * Lets the user pick the starting location from the list of origins held in the shared application
 * object, with each row showing its "title". Picking a row stores that row's "location" and
 * "title" as the chosen origin in the application object. When the stored destination list has
 * exactly one entry, that entry is stored as the destination too and the results screen opens
 * straight away. Otherwise, the destination picker opens next. An empty origin list shows a short
 * message and asks the screen to close.
 */
package com.zentelor.mcc;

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
import android.widget.Toast;

import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleFromActivity extends GDListActivity{
	MyApplication application = null;
	public boolean AddToHotList = false;
	String date = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
	  getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("From Destination");
      
      application = (MyApplication) getApplication();	

      // now render screen
              
      final ArrayList<HashMap<String, String>> mylist = application.getScheduleFromResult();  
        if (mylist.size() == 0)
        {
			Toast.makeText(this, "No results found.", Toast.LENGTH_SHORT).show();
			finish();
        }
       FromResultAdapter adapter = new FromResultAdapter(this, mylist);
       setListAdapter(adapter);
       
       final ListView lv = getListView();
       lv.setTextFilterEnabled(true);
       lv.setBackgroundColor(Color.WHITE);
       lv.setCacheColorHint(Color.WHITE);
       
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
       {
           @Override
           public void onItemClick(AdapterView<?> parent, View view,
                   int position, long id) {
     		    // retrieve List Item
     			@SuppressWarnings("unchecked")
     			HashMap<String,String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
     		    
    			// With a single destination there is nothing to choose; for example, an origin
    			// served by only one route skips the destination screen.
    			if (application.getScheduleToResult().size() == 1)
    			{
    		        application.setFromLocID(o.get("location"));
    		        application.setSchedule_from_name(o.get("title"));
    		        application.setToLocID(application.getScheduleToResult().get(0).get("location"));
    		        application.setSchedule_to_name(application.getScheduleToResult().get(0).get("title"));
    		        // The IDs and names travel through the application object, which
    		        // ScheduleResultActivity reads in its onCreate, so no extras are attached
    		        // here.
    		        Intent dintent = new Intent().setClass(getApplicationContext(), ScheduleResultActivity.class);
    		        startActivity(dintent);                   			
    			}
    			else
    			{
	     	        application.setFromLocID(o.get("location"));
	     	        application.setSchedule_from_name(o.get("title"));	     		        	        
	     	        Intent intent = new Intent().setClass(getApplicationContext(), ScheduleToActivity.class);
	     	        startActivity(intent);     
    			}
           }
       }    );           
    }
    
   private static class FromResultAdapter extends ArrayAdapter<HashMap<String,String>> {
            public FromResultAdapter(Context context, ArrayList<HashMap<String,String>> locations) {
                // Resource id 0 is passed because getView inflates single_item_list_item itself.
                super(context, 0, locations);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.single_item_list_item, null);
                }
                TextView item_title = (TextView) view.findViewById(R.id.item_title);
                item_title.setText(getItem(position).get("title"));

                return view;
            }    
     }    
}
