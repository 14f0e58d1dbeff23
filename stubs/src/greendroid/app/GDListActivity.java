/* Stand-in for the GreenDroid library's GDListActivity: a ListActivity with an action bar above its list. */
package greendroid.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import greendroid.widget.ActionBar;

public class GDListActivity extends ListActivity {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		actionBar = new ActionBar(this);
		root.addView(actionBar);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}

	public ActionBar getActionBar_2() {
		return actionBar;
	}
}
