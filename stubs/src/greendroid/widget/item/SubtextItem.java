/* Stand-in for the GreenDroid library's SubtextItem: a row of a text with a second line below it. */
package greendroid.widget.item;

public class SubtextItem extends Item {
	public final String second;

	public SubtextItem(String text, String second) {
		super(text);
		this.second = second;
	}

	@Override
	public String toString() {
		return text + "\n" + second;
	}
}
