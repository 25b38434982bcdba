/*
 * Drives NewsCommentListAdapter through its ways of changing rows. addone fills an empty adapter,
 * updata replaces everything with a page, and addone again puts the sent comment at position 0.
 * The last check inflates row 0 and reads its content text view to see the new comment there.
 */
package pts.lianshangpintai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.NewsCommentListItemBean;

@RunWith(RobolectricTestRunner.class)
public class NewsCommentListAdapterTest {

	/**
	 * Builds a comment with a fixed name and time, so only the text differs between rows.
	 */
	private static NewsCommentListItemBean comment(String text) {
		NewsCommentListItemBean item = new NewsCommentListItemBean();
		item.setName("test");
		item.setPinglun(text);
		item.setTime("2024-01-01");
		return item;
	}

	@Test
	public void addonePutsTheCommentFirstAndUpdataReplacesTheRows() {
		NewsCommentListAdapter adapter = new NewsCommentListAdapter(RuntimeEnvironment.getApplication());
		assertEquals(0, adapter.getCount());
		adapter.addone(comment("first"));
		assertEquals(1, adapter.getCount());

		List<NewsCommentListItemBean> page = new ArrayList<NewsCommentListItemBean>();
		page.add(comment("old 1"));
		page.add(comment("old 2"));
		adapter.updata(page);
		// Two rows, not three: updata dropped the earlier comment instead of appending to it.
		assertEquals(2, adapter.getCount());

		NewsCommentListItemBean sent = comment("new");
		adapter.addone(sent);
		assertEquals(3, adapter.getCount());
		assertSame(sent, adapter.getItem(0));
		TextView text = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.tv_item_news_comment_content);
		assertEquals("new", text.getText().toString());
	}
}
