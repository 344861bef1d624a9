/*
 * A mutable pair of a text label and an int size, null and 0 until set.
 */
package app.model;

public class FontSizeItem {

	private String text;
	private int size;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
