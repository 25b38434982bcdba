/*
 * Holds one shop's details as strings plus an image array. It is Serializable, so a whole instance
 * can be put into an Intent extra or a Bundle.
 */
package pts.lianshangpintai.data;

import java.io.Serializable;

/**
 * A shop's details; img holds its pictures, the banner at index 1.
 */
public class ShopDetailBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the changes to the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String returns;
	private String message;
	private String id;
	private String logo;
	private String level;
	private String name;
	/**
	 * Reading the banner at index 1 needs at least two entries, so check the length first.
	 */
	private String[] img;
	private String concent;
	private String exhibit;
	private String culture;
	private String uname;
	private String utel;
	private String tel;
	private String net;
	private String address;
	private String location_x;
	private String location_y;

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String[] getImg() {
		// Returns the array itself, not a copy, so a caller's changes show in this bean.
		return img;
	}

	public String getConcent() {
		return concent;
	}

	public String getExhibit() {
		return exhibit;
	}

	public String getCulture() {
		return culture;
	}

	public String getUname() {
		return uname;
	}

	public String getUtel() {
		return utel;
	}

	public String getTel() {
		return tel;
	}

	public String getNet() {
		return net;
	}

	public String getAddress() {
		return address;
	}

	public String getLocation_x() {
		// The coordinates stay strings; parse them before using them on a map or in any
		// arithmetic.
		return location_x;
	}

	public String getLocation_y() {
		return location_y;
	}
}
