/*
 * Unlike most answer types here it has setters, so code can build or edit a comment row as well as
 * read one.
 */
package pts.lianshangpintai.data;

/**
 * A comment: who wrote it, its text and its date.
 */
public class NewsCommentListItemBean {

	private String name;
	private String pinglun;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
