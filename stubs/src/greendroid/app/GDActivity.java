/* Stand-in for the GreenDroid library's GDActivity: an activity with an action bar above its content. */
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {
	private ActionBar actionBar;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = new FrameLayout(this);
		actionBar = ActionBar.above(this, content);
	}

	public ActionBar getGDActionBar() {
		return actionBar;
	}

	public void setActionBarContentView(int layoutId) {
		content.removeAllViews();
		getLayoutInflater().inflate(layoutId, content);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return actionBar.addItem(type, itemId);
	}

	/** Called when an added action bar item is clicked; returns whether it was handled. */
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}
}
