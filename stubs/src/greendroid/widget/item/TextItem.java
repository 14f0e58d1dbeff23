/* Stand-in for the GreenDroid library's TextItem: a row of one line of text. */
package greendroid.widget.item;

public class TextItem extends Item {
	public TextItem(String text) {
		super(text);
	}
}
