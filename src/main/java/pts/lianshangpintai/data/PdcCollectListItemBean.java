/*
 * Every figure here stays a string as received, so prices, sales and popularity have to be parsed
 * before any arithmetic or sorting. ShopNewDetailBean uses this type for a shop's product rows.
 */
package pts.lianshangpintai.data;

/**
 * A product row: price_yj is the original price, shiyong the recent sales, renqi the popularity.
 */
public class PdcCollectListItemBean {

	private String id;
	private String img;
	private String name;
	private String price;
	private String price_yj;
	private String shiyong;
	private String renqi;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_yj() {
		return price_yj;
	}

	public String getShiyong() {
		return shiyong;
	}

	public String getRenqi() {
		return renqi;
	}
}
