/* Stand-in for the GreenDroid library's SubtitleItem: a row of a text with a second line below it. */
package greendroid.widget.item;

public class SubtitleItem extends Item {
	public final String second;

	public SubtitleItem(String text, String second) {
		super(text);
		this.second = second;
	}

	@Override
	public String toString() {
		return text + "\n" + second;
	}
}
