/*
 * Checks ShopdetailIntroActivity in its two modes. With istype concent, exhibit or culture and
 * shop 103's section extras, it shows the matching label in the button and in the bracketed title,
 * and loads that shop text into the WebView. The exhibit page also shows a contact line that
 * dials. With type "type" and a news id, the screen fetches that item and loads its content
 * instead. page reads the last data given to loadDataWithBaseURL, or null before any load.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopDetailBean;

public class ShopdetailIntroActivityTest extends ShopScreenTest {

	static String page(ShopdetailIntroActivity a) {
		WebView web = a.findViewById(R.id.webview_shopdetail_intro_content);
		// Null until the screen has called loadDataWithBaseURL, which lets newsModeLoadsTheItem
		// wait on it.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The three pages ShopDetailActivity opens (istype concent, exhibit, culture): labels, the shop's texts; 精品展览's name:phone line dials. */
	@Test
	public void showsPagesAndDials() {
		ShopDetailBean shop = shop("103");
		// Each row holds the istype sent, the label expected and the shop field whose text the
		// page must contain.
		String[][] pages = { { "concent", "简介", shop.getConcent() }, { "exhibit", "精品展览", shop.getExhibit() },
				{ "culture", "收藏文化", shop.getCulture() } };
		for (String[] p : pages) {
			ShopdetailIntroActivity a = start(ShopdetailIntroActivity.class, section("103").putExtra("istype", p[0]));
			// On this screen the collect button's text carries the section label.
			assertEquals(p[1], text(a, R.id.btn_shop_detail_collect));
			assertEquals("【" + p[1] + "】", text(a, R.id.tv_title));
			assertTrue(page(a).contains(p[2]));
			assertEquals("古韵斋", text(a, R.id.tv_shopdetail_id));
			assertEquals(R.drawable.leve_gold, badge(a, R.id.image_shopdetail_level));
			if (p[0].equals("exhibit")) {
				assertEquals("张经理:13800000103", text(a, R.id.tv_call));
				a.findViewById(R.id.tv_call).performClick();
				Intent dial = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_DIAL, dial.getAction());
				assertEquals("tel:13800000103", dial.getDataString());
			}
		}
	}

	/** As NewShopListActivity opens it (type "type", a news id): the news item's content. */
	@Test
	public void newsModeLoadsTheItem() throws Exception {
		// The istype exhibit does not decide the content here: with type set, the page must hold
		// item 503's text.
		Intent intent = new Intent().putExtra("shopDetailBean", shop("101")).putExtra("type", "type")
				.putExtra("id", "503").putExtra("istype", "exhibit");
		ShopdetailIntroActivity a = start(ShopdetailIntroActivity.class, intent);
		waitFor(() -> page(a) != null);
		assertTrue(page(a).contains("当代名家书法展"));
		assertNoLooperLeft();
	}
}
