/* Stand-in for the GreenDroid library's ActionBar: a home button, a title and the added items. */
package greendroid.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.androidapp.R;

import greendroid.app.GDActivity;
import greendroid.app.GDApplication;

/**
 * A horizontal bar of a Home button, a stretching title and one button per added item. Home starts
 * the application's home activity with FLAG_ACTIVITY_CLEAR_TOP. An item's click hands the item and
 * its order of addition to a GDActivity.
 */
public class ActionBar extends LinearLayout {
	private final Activity activity;
	private final TextView title;
	private int itemCount = 0;

	public ActionBar(final Activity activity) {
		super(activity);
		this.activity = activity;
		setBackgroundColor(Color.DKGRAY);
		Button home = new Button(activity);
		home.setId(R.id.gd_action_bar_home_item);
		home.setText("Home");
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GDApplication app = (GDApplication) activity.getApplication();
				Intent intent = new Intent(activity, app.getHomeActivityClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
		addView(home);
		title = new TextView(activity);
		title.setId(R.id.gd_action_bar_title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setPadding(12, 0, 12, 0);
		addView(title, new LayoutParams(0, -1, 1));
		title.setGravity(android.view.Gravity.CENTER_VERTICAL);
	}

	/** Sets the activity's content to a new action bar above the given view; returns the bar. */
	public static ActionBar above(Activity activity, View content) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(VERTICAL);
		ActionBar bar = new ActionBar(activity);
		root.addView(bar);
		root.addView(content, new LayoutParams(-1, 0, 1));
		activity.setContentView(root);
		return bar;
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		final ActionBarItem item = new ActionBarItem(type, itemId);
		final int position = itemCount++;
		Button button = new Button(activity);
		button.setId(itemId);
		button.setText(type.name());
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (activity instanceof GDActivity)
					((GDActivity) activity).onHandleActionBarItemClick(item, position);
			}
		});
		addView(button);
		return item;
	}
}
