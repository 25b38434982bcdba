/*
 * Holds one row's id, logo, name, address and operate, all as strings; ShopListBean carries a page
 * of them.
 */
package pts.lianshangpintai.data;

/**
 * A row of a shop or news list.
 */
public class ShopListItemBean {

	private String id;
	private String logo;
	private String name;
	private String address;
	private String operate;

	public String getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getOperate() {
		return operate;
	}
}
