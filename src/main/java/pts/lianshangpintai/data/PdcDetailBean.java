/*
 * Holds one product answer: its returns and message strings, the product's plain fields, and its
 * option groups as PdcDetailBufItem objects.
 */
package pts.lianshangpintai.data;

import java.util.ArrayList;

/**
 * A product with its option groups.
 */
public class PdcDetailBean {

	private String returns;
	private String message;
	private String id;
	private String name;
	private String img;
	private String price;
	private String price_yj;
	private String content;
	/**
	 * An ArrayList of a Parcelable type, so the option groups can be put whole into an Intent or a
	 * Bundle.
	 */
	private ArrayList<PdcDetailBufItem> list_buff;

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_yj() {
		return price_yj;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<PdcDetailBufItem> getList_buff() {
		return list_buff;
	}
}
