/* Stand-in for the GreenDroid library's SeparatorItem: a row of one line of text. */
package greendroid.widget.item;

public class SeparatorItem extends Item {
	public SeparatorItem(String text) {
		super(text);
	}
}
