/* Stand-in for the GreenDroid library's GDListActivity: a ListActivity with an action bar above its list. */
package greendroid.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

import greendroid.widget.ActionBar;

public class GDListActivity extends ListActivity {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		actionBar = ActionBar.above(this, list);
	}

	public ActionBar getGDActionBar() {
		return actionBar;
	}
}
