/*
 * Checks that NewlistAdapter, emptied by updata(null), reports zero rows, and that a later addmore
 * starts a fresh list holding just the new item.
 */
package pts.lianshangpintai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.lianshangpintai.data.ShopListItemBean;

@RunWith(RobolectricTestRunner.class)
public class NewlistAdapterTest {

	@Test
	public void addmoreAfterUpdataNullStartsANewList() {
		List<ShopListItemBean> first = new ArrayList<ShopListItemBean>();
		first.add(new ShopListItemBean());
		NewlistAdapter adapter = new NewlistAdapter(RuntimeEnvironment.getApplication(), first);
		adapter.updata(null);
		assertEquals(0, adapter.getCount());

		List<ShopListItemBean> more = new ArrayList<ShopListItemBean>();
		ShopListItemBean item = new ShopListItemBean();
		more.add(item);
		// addmore must work on the list that updata(null) left, not on the first list.
		adapter.addmore(more);
		assertEquals(1, adapter.getCount());
		assertSame(item, adapter.getItem(0));
	}
}
