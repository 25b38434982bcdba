/*
 * Holds one tile's title, colour (coloe), icon and id as strings. The empty constructor leaves
 * every field null until it is filled.
 */
package pts.lianshangpintai.data;

/**
 * An option tile of the home grid: a shop group (or the appended news item) with its title
 * colour.
 */
public class OptionPartnerItemBean {

	private String title;
	private String coloe;
	private String icon;
	private String id;

	public OptionPartnerItemBean() {
	}

	/**
	 * Builds a tile in code that did not come from the server answer.
	 */
	public OptionPartnerItemBean(String title, String coloe, String icon, String id) {
		this.title = title;
		this.coloe = coloe;
		this.icon = icon;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getColoe() {
		return coloe;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}
}
