/*
 * Drives NewShopListActivity with shop 101's section extras plus istype, pid and title. open waits
 * until the list has its adapter and the expected number of rows. Paging is triggered by onScroll
 * reporting the whole list as visible, followed by onScrollStateChanged reporting
 * SCROLL_STATE_IDLE. A tapped row starts ShopdetailIntroActivity in news mode with the item id,
 * the type and the istype the list was opened with.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopDetailBean;

/** NewShopListActivity, as ShopDetailActivity's 精品展览 and 收藏文化 sections open it. */
public class ShopdetailNewShopListTest extends ShopScreenTest {

	static ListView open(NewShopListActivity a, int count) throws Exception {
		ListView list = a.findViewById(R.id.new_shop_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	/** pid 41: the shop's items; scrolling to the end loads page 1; a tap on that page opens its item in news mode. */
	@Test
	public void pagesOnScrollAndOpensTappedItem() throws Exception {
		NewShopListActivity a = start(NewShopListActivity.class, section("101").putExtra("istype", "exhibit")
				.putExtra("pid", "41").putExtra("title", "精品展览"));
		assertEquals("精品展览", text(a, R.id.new_tv_title));
		ListView list = open(a, 2);
		// populateItems lays out the rows so that getChildCount is the number of visible rows.
		// With two rows, first 0 plus a visible count of 2 equals the total of 2, which reads as
		// scrolled to the end.
		shadowOf(list).populateItems();
		a.onScroll(list, 0, list.getChildCount(), list.getCount());
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 1 adds one item, making three rows in all; position 2 is that new item.
		waitFor(() -> list.getCount() == 3);

		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopdetailIntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("503", next.getStringExtra("id"));
		// The type "type" is what puts ShopdetailIntroActivity into news mode.
		assertEquals("type", next.getStringExtra("type"));
		assertEquals("exhibit", next.getStringExtra("istype"));
		assertEquals("101", ((ShopDetailBean) next.getSerializableExtra("shopDetailBean")).getId());
	}

	/** pid 27 opens its items as culture. */
	@Test
	public void cultureOpensAsCulture() throws Exception {
		NewShopListActivity a = start(NewShopListActivity.class, section("101").putExtra("istype", "culture")
				.putExtra("pid", "27").putExtra("title", "收藏文化"));
		// pid 27 lists a single item, so position 0 is item 504.
		open(a, 1).performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("504", next.getStringExtra("id"));
		assertEquals("culture", next.getStringExtra("istype"));
	}
}
