/* Stand-in for the GreenDroid library's GDActivity: an activity with an action bar above its content. */
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {
	private ActionBar actionBar;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		actionBar = new ActionBar(this);
		root.addView(actionBar);
		content = new FrameLayout(this);
		root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}

	public ActionBar getActionBar_2() {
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
