/*
 * Exercises ShopListActivity in its two entry modes against the test server. A home tile passes
 * id, tag and title: the list loads two shops, a footer refresh adds page 1 with a third, and a
 * further footer refresh stops at the last page. A tap then opens the shop's works with the tag
 * and title passed on, and a header refresh returns to the first two rows. Without extras, the
 * screen lists every shop under the default title and a tap opens ShopDetailActivity. An unknown
 * id toasts the refusal and leaves the list without an adapter.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopDetailBean;
import pts.lianshangpintai.data.ShopListItemBean;
import pts.lianshangpintai.widget.PullToRefreshView;

public class ShopListActivityTest extends ShopScreenTest {

	/** From a home tile (id, tag, title): pages by footer up to rows - 1, a tap opens the shop's works, a header pull reloads page 0. */
	@Test
	public void homeTileListsPagesAndOpensWorks() throws Exception {
		ShopListActivity a = start(ShopListActivity.class,
				new Intent().putExtra("id", "7").putExtra("tag", 0).putExtra("title", "古玩字画"));
		ListView list = a.findViewById(R.id.listview_shop);
		PullToRefreshView refresh = a.findViewById(R.id.refreshview);
		assertEquals("古玩字画", text(a, R.id.main_shop));
		// Waits for the adapter and the first page's two rows before paging, so the footer call
		// below always asks for page 1.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		a.onFooterRefresh(refresh);
		waitFor(() -> list.getCount() == 3);
		assertEquals("103", ((ShopListItemBean) list.getItemAtPosition(2)).getId());
		a.onFooterRefresh(refresh); // rows "2": page 1 is the last
		// page is read by reflection because the activity does not expose it; a value of 2 would
		// mean a request past the last page.
		assertEquals(1, (int) ReflectionHelpers.getField(a, "page"));
		list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopdetailProductProductionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", ((ShopDetailBean) next.getSerializableExtra("shopDetailBean")).getId());
		assertEquals("102", next.getStringExtra("uid"));
		// The int extra tag 0 is passed on as tagt, the key ShopdetailProductProductionActivity
		// reads to preselect a category.
		assertEquals(0, next.getIntExtra("tagt", -1));
		assertEquals("古玩字画", next.getStringExtra("title"));

		a.onHeaderRefresh(refresh);
		// The reload replaces the list rather than appending to it, so the count leaves 3 and
		// settles at the first page's two rows, led by shop 101.
		waitFor(() -> list.getCount() != 3);
		assertEquals("101", ((ShopListItemBean) list.getItemAtPosition(0)).getId());
		assertEquals(2, list.getCount());
		assertNoLooperLeft();
	}

	/** From the main tab (no extras): every shop, the default title, a tap opens ShopDetailActivity. */
	@Test
	public void mainTabOpensShopDetail() throws Exception {
		ShopListActivity a = start(ShopListActivity.class, new Intent());
		ListView list = a.findViewById(R.id.listview_shop);
		assertEquals("商户", text(a, R.id.main_shop));
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		// The id passed on is the tapped row's shop id. The title is the empty string, not null.
		assertEquals("101", next.getStringExtra("id"));
		assertEquals("", next.getStringExtra("title"));
	}

	@Test
	public void refusalToastsItsMessage() throws Exception {
		// The server refuses category 9: its message is toasted and no adapter is ever set.
		ShopListActivity a = start(ShopListActivity.class, new Intent().putExtra("id", "9"));
		assertEquals("没有该类商家", toast());
		assertNull(((ListView) a.findViewById(R.id.listview_shop)).getAdapter());
	}
}
