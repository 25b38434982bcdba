/*
 * Runs the same checks over three shop product screens, each opened with a different shop so that
 * all three level badges are covered. open builds an explicit intent carrying the id and the
 * parsed shop, and starts the screen through setup. Each pass first clears the token, so the
 * collect tap asks for login. logIn then stores a new token, and a freshly opened screen must
 * collect, with the server listing the shop.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;

public class ShopdetailProductScreensTest extends ServerTest {

	private Activity open(Class<? extends Activity> screen, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id)
				.putExtra("shopDetailBean", ParseData.parseShopDetail(post(Interfaces.URL_SHOPDETAIL, "&id=" + id)));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void headerAndCollect() throws Exception {
		List<Class<? extends Activity>> screens = List.of(ShopdetailProductCollectActivity.class, ShopdetailProductListActivity.class,
				ShopdetailProductShowActivity.class);
		String[] ids = { "101", "102", "104" }; // levels 20, 21, 23
		int[] badges = { R.drawable.level_diamond, R.drawable.level_platinum, R.drawable.leve_gold };
		String[] names = { "雅集轩", "墨香阁", "玉缘坊" };
		for (int i = 0; i < 3; i++) {
			Class<? extends Activity> screen = screens.get(i);
			// Clearing the token at the start of each pass undoes the previous pass's logIn, so
			// the first collect tap always meets a logged-out member.
			new SaveInfoService(RuntimeEnvironment.getApplication()).saveData("token", "");
			Activity activity = open(screen, ids[i]);
			assertEquals(names[i], ((TextView) activity.findViewById(R.id.tv_shopdetail_id)).getText().toString());
			assertEquals(badges[i], shadowOf(((ImageView) activity.findViewById(R.id.image_shopdetail_level)).getDrawable()).getCreatedFromResId());
			ImageView logo = activity.findViewById(R.id.image_shopdetail_portrait);
			// the server's 60x40 logo replaces the 48x48 placeholder
			waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 60);
			activity.findViewById(R.id.btn_shop_detail_collect).performClick();
			// Read without waiting, since the missing-token check must already have toasted by the
			// time the click returns.
			assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());

			String token = logIn();
			// A fresh instance is started after logIn, so this tap runs against a screen created
			// with the token already stored.
			activity = open(screen, ids[i]);
			activity.findViewById(R.id.btn_shop_detail_collect).performClick();
			// The success toast follows the server's reply, so unlike the refusal it is waited
			// for.
			waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(server.collects(token).contains(ids[i]));
		}
		assertNoLooperLeft();
	}
}
