/*
 * Opens NewsDetailActivity by news id and checks it against the server: id 501 fills the title,
 * time and web body, and its comment button starts NewsCommentActivity with the same id, while an
 * unknown id gives a toast and leaves the comment button starting nothing.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;

public class NewsDetailActivityTest extends ServerTest {

	private NewsDetailActivity open(String id) {
		return Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void showsTheNewsAndOpensItsComments() throws Exception {
		NewsDetailActivity activity = open("501");
		// The title bar colour is read before any wait, so the theme color must be applied while
		// the activity is set up.
		ColorDrawable title = (ColorDrawable) activity.findViewById(R.id.relative_news_detail_title).getBackground();
		assertEquals(Color.parseColor(activity.themeColor), title.getColor());
		TextView name = activity.findViewById(R.id.tv_news_detail_newstitle);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("宋元书画精品展", name.getText().toString());
		assertEquals("2024-04-18", ((TextView) activity.findViewById(R.id.tv_news_detail_time)).getText().toString());
		WebView content = activity.findViewById(R.id.webview_news_detail);
		// The body is loaded with loadDataWithBaseURL, and the HTML it receives includes the news
		// title as an h3 heading.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<h3>宋元书画精品展</h3>"));

		activity.findViewById(R.id.btn_news_detail_comment).performClick();
		// The started intent is read without waiting, so the comment click must start its screen
		// at once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("501", next.getStringExtra("id"));
		assertNoLooperLeft();
	}

	@Test
	public void unknownNewsToastsAndOpensNoComments() throws Exception {
		NewsDetailActivity activity = open("999");
		// Once the not-found toast has appeared, the comment click starts nothing, so comments
		// cannot be opened while no news is loaded.
		waitFor(() -> "资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.btn_news_detail_comment).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
