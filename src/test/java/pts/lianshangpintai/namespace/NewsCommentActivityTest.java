/*
 * Checks NewsCommentActivity against the server's comment list for news 501: the shown list
 * matches what the list endpoint returns, sending is refused until a user is logged in and the
 * text is non-empty, and a sent comment appears first both on the screen and on the server.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsCommentListItemBean;

public class NewsCommentActivityTest extends ServerTest {

	/**
	 * Fetches page 0 of news 501's comments straight from the endpoint and parses them with the
	 * app's own ParseData, giving the reference the screen is compared with.
	 */
	private List<NewsCommentListItemBean> serverComments() {
		return ParseData.parseNewsCommentList(post(Interfaces.URL_NEWS_COMMNET_LIST, "&id=501&page=0")).getList();
	}

	@Test
	public void listsAndSendsComments() throws Exception {
		// The list is read before the screen opens, so the count after sending can be checked as
		// this size plus one.
		List<NewsCommentListItemBean> before = serverComments();
		NewsCommentActivity activity = Robolectric.buildActivity(NewsCommentActivity.class, new Intent().putExtra("id", "501")).setup().get();
		ListAdapter shown = ((ListView) activity.findViewById(R.id.listview_news_comment)).getAdapter();
		waitFor(() -> shown.getCount() == before.size());
		assertEquals(before.get(0).getPinglun(), ((NewsCommentListItemBean) shown.getItem(0)).getPinglun());

		EditText edit = activity.findViewById(R.id.edit_news_comment);
		activity.findViewById(R.id.btn_news_comment_send).performClick();
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());
		// The login check comes before the empty-text check: with no user the empty text gives the
		// login toast, and only after logIn does it give the empty-content toast.
		logIn();
		activity.findViewById(R.id.btn_news_comment_send).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		// The text contains an ampersand, and the comment read back from the server must match it
		// in full.
		edit.setText("笔墨精到 & 值得一看");
		activity.findViewById(R.id.btn_news_comment_send).performClick();
		waitFor(() -> shown.getCount() == before.size() + 1);
		NewsCommentListItemBean first = (NewsCommentListItemBean) shown.getItem(0);
		// The new comment is first in both lists and carries the logged-in user's name, test.
		assertEquals("test", first.getName());
		assertEquals("笔墨精到 & 值得一看", first.getPinglun());
		NewsCommentListItemBean stored = serverComments().get(0);
		assertEquals("test", stored.getName());
		assertEquals("笔墨精到 & 值得一看", stored.getPinglun());
		assertNoLooperLeft();
	}
}
