/*
 * Checks ShopdetailProductProductionActivity, the shop's works screen, against the test server.
 * products waits for the adapter and at least one row; id reads a row's PdcCollectListItemBean id.
 * Opened from ShopDetailActivity, the screen shows all products with a category grid, pages by
 * footer until the server has no more, filters by a tapped category and opens a product. Opened
 * from ShopListActivity with tagt and a title, it preselects and marks the category whose name
 * equals the title.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.PdcCollectListItemBean;
import pts.lianshangpintai.data.ShopNewDetailBean;
import pts.lianshangpintai.widget.PullToRefreshView;

public class ShopdetailProductProductionActivityTest extends ShopScreenTest {

	static ListView products(ShopdetailProductProductionActivity a) throws Exception {
		ListView list = a.findViewById(R.id.shop_listview);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	static String id(ListView list, int position) {
		return ((PdcCollectListItemBean) list.getItemAtPosition(position)).getId();
	}

	/** As ShopDetailActivity opens it: categories and products, the footer's next page then its end, a category, a product. */
	@Test
	public void listsPagesFiltersAndOpensProduct() throws Exception {
		ShopdetailProductProductionActivity a = start(ShopdetailProductProductionActivity.class, section("101"));
		ListView list = products(a);
		assertEquals(2, list.getCount());
		// gridview is read directly as a field; shop 101 has three categories.
		assertEquals(3, a.gridview.getCount());
		assertEquals("雅集轩", text(a, R.id.tv_shopdetail_id));
		assertEquals(R.drawable.level_diamond, badge(a, R.id.image_shopdetail_level));
		// With no category chosen, the title shows the general label.
		assertEquals("【作品】", text(a, R.id.tv_title));

		PullToRefreshView refresh = a.findViewById(R.id.refreshview);
		a.onFooterRefresh(refresh);
		waitFor(() -> list.getCount() == 3);
		assertEquals("203", id(list, 2));
		// Once the last page has loaded, a further footer refresh toasts instead of loading.
		assertEquals("没有更多数据了~", toastOf(() -> a.onFooterRefresh(refresh)));

		// Tapping category 0 changes the title at once, before the filtered list arrives, so the
		// title is asserted before the wait.
		a.gridview.performItemClick(null, 0, 0);
		assertEquals("【国画】", text(a, R.id.tv_title));
		// The filtered reload replaces the three rows with the category's single product, 201.
		waitFor(() -> list.getCount() == 1);
		assertEquals("201", id(list, 0));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("201", next.getStringExtra("id"));
		assertNoLooperLeft();
	}

	/** As ShopListActivity opens it (shopDetailBean, tagt, title): a category named by the title is preselected. */
	@Test
	public void tagtWithMatchingTitlePreselects() throws Exception {
		// Unlike section(), this intent has no uid extra. tagt is 0, and the title 书法 names the
		// grid's second category.
		Intent intent = new Intent().putExtra("shopDetailBean", shop("101")).putExtra("tagt", 0).putExtra("title", "书法");
		ShopdetailProductProductionActivity a = start(ShopdetailProductProductionActivity.class, intent);
		ListView list = products(a);
		waitFor(() -> list.getCount() == 1);
		assertEquals("202", id(list, 0));
		assertEquals("【书法】", text(a, R.id.tv_title));
		// isType marks the preselected grid entry; index 1 is the category matching the title.
		assertTrue(((ShopNewDetailBean.Category) a.gridview.getItemAtPosition(1)).isType());
	}

	/** As ShopDetailActivity opens it, with a token: 收藏 stores the shop. */
	@Test
	public void collectsTheShop() throws Exception {
		String token = logIn();
		ShopdetailProductProductionActivity a = start(ShopdetailProductProductionActivity.class, section("101"));
		products(a);
		assertEquals("收藏成功!", toastOf(() -> a.findViewById(R.id.btn_shop_detail_collect).performClick()));
		assertTrue(server.collects(token).contains("101"));
	}
}
