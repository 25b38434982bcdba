/*
 * Checks ShopCollectGridAdapter inside a real GridView. Rows bind title, address and contact, with
 * name and phone joined by two spaces, and the delete button starts invisible. setDeleteBtnVisible
 * and setDeleteBtnInvisible switch it once the grid repopulates. A tap on a visible button passes
 * its row position to the listener given to the constructor. The second test covers the
 * context-only constructor, filled later through updata.
 */
package pts.lianshangpintai.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopCollectListItemBean;

@RunWith(RobolectricTestRunner.class)
public class ShopCollectGridAdapterTest {

	@Test
	public void rowsDeleteButtonsAndDeleteTap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ShopCollectListItemBean> list = new ArrayList<>();
		list.add(new ShopCollectListItemBean("雅集轩", "杭州市西湖区南山路12号", "王经理", "13800000101", null));
		list.add(new ShopCollectListItemBean("古韵斋", "苏州市姑苏区平江路30号", "张经理", "13800000103", null));
		List<Integer> deleted = new ArrayList<>();
		// deleted::add is the listener; each position it receives is boxed into the list.
		ShopCollectGridAdapter adapter = new ShopCollectGridAdapter(activity, list, deleted::add);
		GridView grid = new GridView(activity);
		activity.setContentView(grid);
		grid.setAdapter(adapter);
		// populateItems makes the grid create its child views without a layout pass.
		shadowOf(grid).populateItems();

		View second = grid.getChildAt(1);
		assertEquals("古韵斋", ((TextView) second.findViewById(R.id.collect_title)).getText().toString());
		assertEquals("苏州市姑苏区平江路30号", ((TextView) second.findViewById(R.id.collect_address)).getText().toString());
		assertEquals("张经理  13800000103", ((TextView) second.findViewById(R.id.collect_name_tel)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.btn_item_shopcollect).getVisibility());

		adapter.setDeleteBtnVisible();
		// The visibility change shows only after the rows are built again.
		shadowOf(grid).populateItems();
		View button = grid.getChildAt(1).findViewById(R.id.btn_item_shopcollect);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Tapping row 1's button reports position 1, once.
		assertEquals(List.of(1), deleted);

		adapter.setDeleteBtnInvisible();
		shadowOf(grid).populateItems();
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.btn_item_shopcollect).getVisibility());
	}

	/** Built with the context alone and filled through updata, its rows bind. */
	@Test
	public void contextOnlyAdapterBindsRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShopCollectGridAdapter adapter = new ShopCollectGridAdapter(activity);
		adapter.updata(List.of(new ShopCollectListItemBean("雅集轩", "杭州市西湖区南山路12号", "王经理", "13800000101", null)));
		View row = adapter.getView(0, null, new GridView(activity));
		assertEquals("雅集轩", ((TextView) row.findViewById(R.id.collect_title)).getText().toString());
	}
}
