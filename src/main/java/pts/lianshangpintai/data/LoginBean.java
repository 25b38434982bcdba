/*
 * Adds the member's token and name to the returns and message pair it inherits from
 * PdcCollectBean.
 */
package pts.lianshangpintai.data;

/**
 * The answer to a login: the member's token and name.
 */
public class LoginBean extends PdcCollectBean {

	private String token;
	private String name;

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}
}
