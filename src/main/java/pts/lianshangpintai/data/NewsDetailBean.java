/*
 * Holds one news answer. Every field is a string as received, and content is neither stripped nor
 * escaped here.
 */
package pts.lianshangpintai.data;

/**
 * A news item with its HTML content.
 */
public class NewsDetailBean {

	private String returns;
	private String message;
	private String id;
	private String name;
	private String time;
	private String content;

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

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
