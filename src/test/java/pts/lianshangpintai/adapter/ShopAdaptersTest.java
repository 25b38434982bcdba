/*
 * Checks two adapter behaviours. A row recycled from an item with an image to one without must not
 * show the first item's image once that load finishes. The category grid adapter must also accept
 * lists again after updateAdapter(null). recycle binds item 0 into a new row, rebinds the same row
 * to item 1, then pumps the main looper so the load started for item 0 can complete.
 */
package pts.lianshangpintai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.ShopNewDetailBean;

public class ShopAdaptersTest extends ServerTest {

	/** Binds a row with an image still loading, rebinds it to an item without one, and lets the load end. */
	private static ImageView recycle(BaseAdapter adapter, int imageId, Activity activity) throws Exception {
		ListView parent = new ListView(activity);
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent);
		// 50 rounds of idling with 20 ms sleeps give the load about a second to deliver its
		// result.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return (ImageView) row.findViewById(imageId);
	}

	/** A recycled row whose new item has no image shows none of the old item's. */
	@Test
	public void recycledRowWithoutImageShowsNoOtherImage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// System.nanoTime makes the URL differ on every run, so the image can't come from a cache
		// filled earlier.
		String logo = "http://shop.example/img/logo" + System.nanoTime() + ".png";
		ShopListAdapter shops = new ShopListAdapter(activity);
		shops.addmore(ParseData.parseShopList("{\"returns\":\"1\",\"list\":[{\"id\":\"101\",\"logo\":\"" + logo
				+ "\"},{\"id\":\"102\",\"logo\":\"\"}]}").getList());
		ImageView image = recycle(shops, R.id.image_item_shop, activity);
		// The shop row falls back to default_head_pic rather than to no image.
		assertEquals(R.drawable.default_head_pic, shadowOf(image.getDrawable()).getCreatedFromResId());

		String img = "http://shop.example/img/pdc" + System.nanoTime() + ".png";
		ShopNewDetailBean detail = ParseData.parseShopNewDetail("{\"returns\":1,\"productList\":[{\"id\":\"201\",\"img\":\"" + img
				+ "\"},{\"id\":\"202\",\"img\":\"\"}]}");
		// The product row, by contrast, shows no drawable at all.
		assertNull(recycle(new ShopProductProductionListAdapter(activity, detail.getProductList()), R.id.image_item_product_list, activity).getDrawable());
	}

	/** The category grid takes a list again after a null one. */
	@Test
	public void categoryGridTakesListsAfterNull() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShopNewDetailBean detail = ParseData.parseShopNewDetail("{\"returns\":1,\"categoryList\":[{\"name\":\"书画\",\"tid\":\"1\"}]}");
		ShopProductProductionGridAdapter grid = new ShopProductProductionGridAdapter(activity, detail.getCategoryList());
		grid.updateAdapter(null);
		assertEquals(0, grid.getCount());
		grid.updateAdapter(ParseData.parseShopNewDetail("{\"returns\":1,\"categoryList\":[{\"name\":\"瓷器\",\"tid\":\"2\"}]}").getCategoryList());
		// updateAdapter replaces rather than appends: the only item is the new category.
		assertEquals("瓷器", ((ShopNewDetailBean.Category) grid.getItem(0)).getName());
		grid.updateAdapter(null);
		// After a second null, addMore must build the list anew as well.
		grid.addMore(detail.getCategoryList());
		assertEquals(1, grid.getCount());
	}
}
