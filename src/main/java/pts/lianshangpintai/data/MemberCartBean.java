/*
 * Holds a cart answer: a returns string, a message string and the cart lines as MemberCartItemBean
 * objects.
 */
package pts.lianshangpintai.data;

import java.util.List;

/**
 * The logged-in member's cart.
 */
public class MemberCartBean {

	private String returns;
	private String message;
	private List<MemberCartItemBean> list;

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}

	public List<MemberCartItemBean> getList() {
		return list;
	}
}
