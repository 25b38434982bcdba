/*
 * Drives ShopDetailActivity under Robolectric against the test server. open starts it with an id
 * extra and waits for the section grid's adapter; the tests then read the header, tap each of the
 * six grid cells and check the intent each one starts, and tap the collect button. The level badge
 * is checked for three shops. An unknown id and a missing token are checked through their toasts.
 * A last case starts the screen with no id, so it falls back to the shop saved under NearMe.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.ShopDetailBean;

public class ShopDetailActivityTest extends ShopScreenTest {

	/**
	 * Puts an empty title beside the id, as ShopListActivity does. It returns only once the grid
	 * has an adapter, so callers see the loaded screen rather than the bare layout and can read
	 * the header and tap cells at once.
	 */
	static ShopDetailActivity open(String id) throws Exception {
		ShopDetailActivity a = start(ShopDetailActivity.class, new Intent().putExtra("id", id).putExtra("title", ""));
		GridView grid = a.findViewById(R.id.gridview_content);
		waitFor(() -> grid.getAdapter() != null);
		return a;
	}

	/** As ShopListActivity opens it (id, empty title): the header, the six sections with shopDetailBean and uid, the collect. */
	@Test
	public void showsShopOpensSectionsAndCollects() throws Exception {
		// Logging in first stores the token the collect tap later needs; without it the tap toasts
		// the login prompt instead, as refusalAndCollectWithoutToken shows.
		String token = logIn();
		ShopDetailActivity a = open("103");
		assertEquals("古韵斋", text(a, R.id.tv_shopdetail_id));
		assertEquals(R.drawable.leve_gold, badge(a, R.id.image_shopdetail_level));
		ImageView banner = a.findViewById(R.id.shop_banner);
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);

		GridView grid = a.findViewById(R.id.gridview_content);
		assertEquals(6, grid.getCount());
		Class<?>[] screens = { ShopdetailIntroActivity.class, ShopdetailContactActivity.class, NewShopListActivity.class,
				NewShopListActivity.class, ShopdetailProductProductionActivity.class, ShopdetailProductMoreActivity.class };
		// Only the two list sections carry istype and pid; for the others getStringExtra must
		// answer null. Index i pairs screens[i], istype[i] and pid[i]: for example, i = 2 expects
		// NewShopListActivity with exhibit and 41.
		String[] istype = { "concent", null, "exhibit", "culture", null, null };
		String[] pid = { null, null, "41", "27", null, null };
		for (int i = 0; i < 6; i++) {
			// Each click records its started intent at once, so getNextStartedActivity pops
			// exactly this cell's intent and the next pass sees an empty queue.
			grid.performItemClick(null, i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("103", ((ShopDetailBean) next.getSerializableExtra("shopDetailBean")).getId());
			assertEquals("103", next.getStringExtra("uid"));
			assertEquals(istype[i], next.getStringExtra("istype"));
			assertEquals(pid[i], next.getStringExtra("pid"));
		}

		assertEquals("收藏成功!", toastOf(() -> a.findViewById(R.id.btn_shop_detail_collect).performClick()));
		// Checks the server side too, not just the toast.
		assertTrue(server.collects(token).contains("103"));
		assertNoLooperLeft();
	}

	/** 20 diamond, 21 platinum, any other (23) gold. */
	@Test
	public void levelBadges() throws Exception {
		assertEquals(R.drawable.level_diamond, badge(open("101"), R.id.image_shopdetail_level));
		assertEquals(R.drawable.level_platinum, badge(open("102"), R.id.image_shopdetail_level));
		assertEquals(R.drawable.leve_gold, badge(open("104"), R.id.image_shopdetail_level));
	}

	/** An unknown shop toasts the server's refusal; the collect without a token asks for the login. */
	@Test
	public void refusalAndCollectWithoutToken() throws Exception {
		// No title extra and no login here. The server does not know id 999, so its refusal
		// message arrives as a toast.
		ShopDetailActivity a = start(ShopDetailActivity.class, new Intent().putExtra("id", "999"));
		assertEquals("商家不存在", toast());
		assertEquals("请用户先登录！", toastOf(() -> a.findViewById(R.id.btn_shop_detail_collect).performClick()));
	}

	/** Opened through the saved nearby shop, without an id extra: the sections get that shop's id. */
	@Test
	public void nearbyShopPassesItsId() throws Exception {
		// The NearMe value must be stored before start, because no id extra is given; the tapped
		// cell's uid must then be that saved id.
		new SaveInfoService(app()).saveData("NearMe", "102");
		ShopDetailActivity a = start(ShopDetailActivity.class, new Intent());
		GridView grid = a.findViewById(R.id.gridview_content);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 1, 1);
		assertEquals("102", shadowOf(a).getNextStartedActivity().getStringExtra("uid"));
	}
}
