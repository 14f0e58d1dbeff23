/*
 * Lists the "to" destination results that the application object already holds from a schedule
 * search, one title per row, and lets the user pick one. Picking a row stores its location and
 * title back on the application object and opens ScheduleResultActivity, which gets nothing
 * through the intent. An empty result list shows a toast and finishes the screen.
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

public class ScheduleToActivity extends GDListActivity {

	MyApplication application = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getGDActionBar().setBackgroundResource(R.drawable.action_bar_background);
		getGDActionBar().setTitle("To Destination");
		application = (MyApplication) getApplication();
		
		// Each map in this list is read for a "title" key, shown in the row, and a "location" key,
		// handed on when the row is picked.
		ArrayList<HashMap<String, String>> mylist = application.getScheduleToResult();
		if (mylist.size()==0) {
			Toast.makeText(this, "No results found.", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		final ToResultAdapter adapter = new ToResultAdapter(this, mylist);
		setListAdapter(adapter);
		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.WHITE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);

				// The selected location and name travel through the shared application object, not
				// intent extras, so both must be set before the next activity starts.
				application.setToLocID(o.get("location"));
				application.setSchedule_to_name(o.get("title"));
				
				Intent intent = new Intent().setClass(getApplicationContext(),
						ScheduleResultActivity.class);
				startActivity(intent);

			}
		});
	}

	private static class ToResultAdapter extends ArrayAdapter<HashMap<String, String>> {

		public ToResultAdapter(Context context, ArrayList<HashMap<String, String>> locations) {
			// Resource id 0 is passed because getView inflates its own row layout rather than
			// relying on the adapter's default.
			super(context, 0, locations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is, and only its title text is replaced for the new
			// position.
			if( view == null ){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.single_item_list_item, null);
			}
			TextView item_title = (TextView) view.findViewById(R.id.item_title);
			item_title.setText(getItem(position).get("title"));
			
			return view;
		}
	}
}
