/*
 * num and price stay strings as received, so any total has to parse them first.
 */
package pts.lianshangpintai.data;

/**
 * A cart line: the product's name, the count and the price.
 */
public class MemberCartItemBean {

	private String name;
	private String num;
	private String price;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}
}
