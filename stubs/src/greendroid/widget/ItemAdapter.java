/* Stand-in for the GreenDroid library's ItemAdapter: shows a list of Items, separators not clickable. */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;

import java.util.List;

/**
 * Builds a new TextView from each item's toString on every call and ignores convertView;
 * separators are gray, have less padding and are not enabled.
 */
public class ItemAdapter extends BaseAdapter {
	private final List<Item> items;

	/** Keeps no context: activities build this in field initializers, before they have one. */
	public ItemAdapter(Context context, List<Item> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(items.get(position) instanceof SeparatorItem);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		TextView view = new TextView(parent.getContext());
		view.setText(item.toString());
		boolean separator = item instanceof SeparatorItem;
		view.setPadding(12, separator ? 4 : 12, 12, separator ? 4 : 12);
		view.setTextColor(separator ? Color.WHITE : Color.BLACK);
		view.setBackgroundColor(separator ? Color.GRAY : Color.WHITE);
		return view;
	}
}
