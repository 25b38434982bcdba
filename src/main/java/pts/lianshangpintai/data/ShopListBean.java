/*
 * Holds one page of rows. rows is a page count kept as a string, so it has to be parsed before it
 * is compared with a page number.
 */
package pts.lianshangpintai.data;

import java.util.List;

/**
 * One page of shops or news items; rows is the number of pages.
 */
public class ShopListBean {

	private String returns;
	private String message;
	private String rows;
	private List<ShopListItemBean> list;

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public String getRows() {
		return rows;
	}

	public List<ShopListItemBean> getList() {
		return list;
	}
}
