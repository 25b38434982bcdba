/*
 * count is a separate string and nothing here checks it against the size of list, so the two can
 * differ.
 */
package pts.lianshangpintai.data;

import java.util.List;

/**
 * The comments of a news item; count is how many there are.
 */
public class NewsCommentListBean {

	private String returns;
	private String count;
	private List<NewsCommentListItemBean> list;

	public String getReturns() {
		return returns;
	}

	public String getCount() {
		return count;
	}

	public List<NewsCommentListItemBean> getList() {
		return list;
	}
}
