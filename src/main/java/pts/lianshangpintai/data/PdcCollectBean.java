/*
 * The returns and message pair that LoginBean, AddShoppingCartResultBean and NewsCommentBean
 * inherit.
 */
package pts.lianshangpintai.data;

/**
 * The answer to a collect request.
 */
public class PdcCollectBean {

	private String returns;
	private String message;

	public String getReturns() {
		return returns;
	}

	public String getMessage() {
		return message;
	}
}
