package bralalia.mini.pojo;

/**
 * One menu entry: its text, an icon (a drawable id) and whether it is selected.
 */
public class IconText {
	private String text;
	private int icon;
	private boolean selected;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
