/*
 * Holds a collected shop's five strings. They are set only through the constructor and have no
 * setters, so a row cannot change after it is built.
 */
package pts.lianshangpintai.data;

/**
 * A collected shop: its name, address, contact and logo.
 */
public class ShopCollectListItemBean {

	private String name;
	private String address;
	private String uname;
	private String tel;
	private String logo;

	/**
	 * Every field has to be given here; a null argument stays null.
	 */
	public ShopCollectListItemBean(String name, String address, String uname, String tel, String logo) {
		this.name = name;
		this.address = address;
		this.uname = uname;
		this.tel = tel;
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getUname() {
		return uname;
	}

	public String getTel() {
		return tel;
	}

	public String getLogo() {
		return logo;
	}
}
