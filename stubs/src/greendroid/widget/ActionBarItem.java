/* Stand-in for the GreenDroid library's ActionBarItem: an action bar button known by its id. */
package greendroid.widget;

public class ActionBarItem {
	public enum Type { List, Search }

	private final int itemId;

	ActionBarItem(Type type, int itemId) {
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}
}
