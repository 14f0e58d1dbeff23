/* Stand-in for the GreenDroid library's Item: one row of an ItemAdapter, shown as its text. */
package greendroid.widget.item;

public abstract class Item {
	public final String text;

	protected Item(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
