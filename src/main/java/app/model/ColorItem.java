/*
 * An immutable pair of a display name and a colour string, both fixed at construction.
 */
package app.model;

public class ColorItem {

	private String name;
	private String color;

	public ColorItem(String name, String color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}
}
