/*
 * Checks ShopdetailProductMoreActivity opened with shop 104's section extras. It covers the types
 * list, the header, both kinds of type tap, collecting, and that a failed header reload still ends
 * the refresh. types waits only for the adapter, which every test needs before acting. The collect
 * test logs in first so a token is stored. The last test points the HTTP proxy at a dead port so
 * the reload fails, then restores the previous port.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.widget.PullToRefreshView1;

public class ShopdetailProductMoreActivityTest extends ShopScreenTest {

	static ListView types(ShopdetailProductMoreActivity a) throws Exception {
		ListView list = a.findViewById(R.id.shop_listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** As ShopDetailActivity opens it: the news types; one with sub-types opens the first list, one without the second. */
	@Test
	public void listsTypesAndOpensThem() throws Exception {
		ShopdetailProductMoreActivity a = start(ShopdetailProductMoreActivity.class, section("104"));
		ListView list = types(a);
		assertEquals(2, list.getCount());
		assertEquals("玉缘坊", text(a, R.id.tv_shopdetail_id));
		assertEquals(R.drawable.leve_gold, badge(a, R.id.image_shopdetail_level));

		// Type 0 has sub-types, so it opens NewsTypeListFirActivity with them as subtypelist. Type
		// 1 has none and opens NewsTypeListSecActivity with its own id, 27.
		list.performItemClick(null, 0, 0);
		Intent fir = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsTypeListFirActivity.class.getName(), fir.getComponent().getClassName());
		assertEquals("精品展览", fir.getStringExtra("title"));
		assertEquals(2, fir.getParcelableArrayListExtra("subtypelist").size());
		list.performItemClick(null, 1, 1);
		Intent sec = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsTypeListSecActivity.class.getName(), sec.getComponent().getClassName());
		assertEquals("收藏文化", sec.getStringExtra("title"));
		assertEquals("27", sec.getStringExtra("id"));
	}

	/** As ShopDetailActivity opens it, with a token: 收藏 stores the shop. */
	@Test
	public void collectsTheShop() throws Exception {
		String token = logIn();
		ShopdetailProductMoreActivity a = start(ShopdetailProductMoreActivity.class, section("104"));
		types(a);
		assertEquals("收藏成功!", toastOf(() -> a.findViewById(R.id.btn_shop_detail_collect).performClick()));
		assertTrue(server.collects(token).contains("104"));
		assertNoLooperLeft();
	}

	/** A pull whose reload gets no reply still ends the header's refreshing. */
	@Test
	public void failedPullEndsTheRefresh() throws Exception {
		ShopdetailProductMoreActivity a = start(ShopdetailProductMoreActivity.class, section("104"));
		types(a);
		PullToRefreshView1 refresh = a.findViewById(R.id.refreshview);
		// refreshing is a private int on the widget. Setting it to 1 puts the widget in the
		// pulled-down state without simulating a drag, so only a return to 0 shows that the
		// activity ended the refresh.
		ReflectionHelpers.setField(refresh, "refreshing", 1); // pulled down
		// The previous port is kept and restored in finally, so later tests reach the server again
		// even if the wait fails.
		String port = System.getProperty("http.proxyPort");
		// With the proxy port changed, the reload's connection fails instead of reaching the test
		// server.
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		try {
			a.onHeaderRefresh(refresh);
			waitFor(() -> (int) ReflectionHelpers.getField(refresh, "refreshing") == 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
