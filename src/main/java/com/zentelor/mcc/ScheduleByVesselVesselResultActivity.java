/*
 * Lists the vessel results already held by the shared application object, one row per entry
 * showing its "vesselName" value. The voyage number arrives as an intent extra and is only passed
 * on. Tapping a row starts ScheduleByVesselResultActivity with that row's "vessel" and
 * "vesselName" plus the voyage number. When the stored list is empty, a short message is shown and
 * the screen is asked to close.
 */
package com.zentelor.mcc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.androidapp.R;

import greendroid.app.GDListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleByVesselVesselResultActivity extends GDListActivity{
		
		MyApplication application = null;
		public String voyageNumber  = null;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);        
	        
	            Bundle extras = getIntent().getExtras();            
	            // getExtras() is read without a null check, so this screen expects to be started
	            // with an intent that carries extras.
	            voyageNumber = extras.getString("voyageNumber");

	        application = (MyApplication)getApplication();   
	        getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
			getGDActionBar().setTitle("Vessel Results");  
				   	
	        final ArrayList<HashMap<String, String>> items = application.getScheduleVesselResult(); 
	        if (items.size() == 0)
	        {
				Toast.makeText(this, "No results found.", Toast.LENGTH_SHORT).show();
				finish();   		
	        }

	        ItemAdapter adapter = new ItemAdapter(this, items);	
	        setListAdapter(adapter);
	        ListView lv = getListView();
	        lv.setTextFilterEnabled(true);
	        lv.setBackgroundColor(Color.WHITE);
	        lv.setCacheColorHint(Color.WHITE);
	    }
	    
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
				
			// The list is read again from the application object rather than from the adapter. The
			// position indexes it directly, which holds while the stored list is the same one the
			// adapter was built from.
			ArrayList<HashMap<String, String>> items = application.getScheduleVesselResult();
	        
		    Bundle extras = new Bundle();
		    
			extras.putString("vessel",items.get(position).get("vessel"));	
			extras.putString("vesselName",items.get(position).get("vesselName"));	
			extras.putString("voyageNumber",voyageNumber);	

	        Intent intent = new Intent().setClass(getApplicationContext(), ScheduleByVesselResultActivity.class);
	        intent.putExtras(extras);
	        startActivity(intent); 
		}
		    
	    private static class ItemAdapter extends ArrayAdapter<HashMap<String,String>> {

	        public ItemAdapter(Context context, ArrayList<HashMap<String,String>> vessels) {
	            // Resource id 0 is passed because getView inflates its own row layout and never
	            // uses a default one.
	            super(context, 0, vessels);
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = convertView;
	            // A recycled row is reused as it is; only its title text is replaced below.
	            if (view == null) {
	                view = LayoutInflater.from(getContext()).inflate(R.layout.single_item_list_item, null);
	            }

	            TextView item_title = (TextView) view.findViewById(R.id.item_title);
	            item_title.setText(getItem(position).get("vesselName"));
	            return view;
	        }	                
	    }
}
