/*
 * Each test builds one screen with the extras its callers pass, waits for the server's answer,
 * then checks the shown text and the intent a tap starts. texts flattens the view tree into one
 * |-separated string so several fields can be matched with one regex in screen order. tap waits
 * for a list adapter before clicking a row, and settle gives a request that must not be sent time
 * to show its effects before the test checks that there are none.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcDetailBufItem;

/** The product, search, news type, login and member cart screens, started with their callers' extras against the stubs' server. */
public class OpenedScreensTest extends ServerTest {

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** All texts of the view tree, list rows included. */
	private static String texts(View v) {
		// populateItems makes the list create its row views, so the texts of its rows are
		// included.
		if (v instanceof ListView)
			shadowOf((ListView) v).populateItems();
		// A TextView contributes its text followed by |, e.g. a title then a name gives 商品|山水图|,
		// and its children, if any, are not visited.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Waits for the list's adapter, taps a row and answers the started intent. */
	private static Intent tap(Activity a, int listId, int position) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// The row is clicked only once the adapter is set; getNextStartedActivity returns null
		// when the tap started nothing.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the main looper for a while, long enough for a request that should not be sent. */
	private static void settle() throws Exception {
		// Thirty rounds of idling plus a 20 ms sleep, about 600 ms in all, let a wrongly sent
		// request answer on the main looper before the test checks that nothing changed.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void productDetailShowsAndAddsToCart() throws Exception {
		ProductDetailActivity a = start(ProductDetailActivity.class, new Intent().putExtra("id", "201").putExtra("title", "商品"));
		TextView name = (TextView) a.findViewById(R.id.tv_product_detail_name);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("山水图", name.getText().toString());
		// After the title and the name, the two prices appear in order with the ￥ sign and a
		// space, 1200 then 1500.
		assertTrue(texts(a.findViewById(android.R.id.content)).contains("商品|山水图|￥ 1200|￥ 1500|"));
		WebView web = (WebView) a.findViewById(R.id.webview_product_detail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("雅集轩出品"));
		a.findViewById(R.id.btn_product_detail_add).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
		// The cart gets the product's option list, here two options starting with 颜色, plus id 201
		// and from set to productdetail.
		ArrayList<PdcDetailBufItem> buff = next.getParcelableArrayListExtra("list_buff");
		assertEquals("颜色", buff.get(0).getName());
		assertEquals(2, buff.size());
		assertEquals("201", next.getStringExtra("id"));
		assertEquals("productdetail", next.getStringExtra("from"));
	}

	@Test
	public void productListShowsTypeInCityAndOpensDetail() throws Exception {
		ProductListActivity a = start(ProductListActivity.class,
				new Intent().putExtra("title", "书画").putExtra("id", "1").putExtra("city_id", "869"));
		// Row 1 of type 1 in city 869 is product 202; the title comes first in the texts, then 山水图
		// before 行书条幅.
		Intent next = tap(a, R.id.listview_product_list, 1);
		assertTrue(texts(a.findViewById(android.R.id.content)).matches("书画\\|.*山水图.*行书条幅.*"));
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("id"));
		// 玉器 is sold only in the other city
		ProductListActivity other = start(ProductListActivity.class,
				new Intent().putExtra("title", "玉器").putExtra("id", "3").putExtra("city_id", "869"));
		ListView list = (ListView) other.findViewById(R.id.listview_product_list);
		waitFor(() -> list.getAdapter() != null);
		// An answer with no products still sets an adapter, with zero rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void productTypeListGoesOnWithCity() throws Exception {
		String json = post(Interfaces.URL_PDCTYPE, "");
		// The subtype list is built from the server's type answer parsed with ParseData, and the
		// title and city come in as extras.
		Intent intent = new Intent().putParcelableArrayListExtra("subtypelist", ParseData.parsePdcType(json))
				.putExtra("title", "分类").putExtra("city_id", "869");
		ProductTypeListAcitivty a = start(ProductTypeListAcitivty.class, intent);
		assertTrue(texts(a.findViewById(android.R.id.content)).matches("分类\\|.*书画.*瓷器.*玉器.*"));
		// Row 0 has subtypes and reopens this screen one level down; row 2 has none and opens
		// ProductListActivity with id 3; both keep city 869.
		Intent sub = tap(a, R.id.listview_product_type_list, 0);
		assertEquals(ProductTypeListAcitivty.class.getName(), sub.getComponent().getClassName());
		assertEquals(2, sub.getParcelableArrayListExtra("subtypelist").size());
		assertEquals("书画", sub.getStringExtra("title"));
		assertEquals("869", sub.getStringExtra("city_id"));
		Intent list = tap(a, R.id.listview_product_type_list, 2);
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("id"));
		assertEquals("869", list.getStringExtra("city_id"));
	}

	@Test
	public void searchNeedsKeywordThenShowsMatches() throws Exception {
		SearchActivity a = start(SearchActivity.class, new Intent().putExtra("type", 0));
		ListView list = (ListView) a.findViewById(R.id.listview_search);
		// An empty keyword gives a toast and sends nothing: after settle there is still no adapter
		// and no dialog.
		a.findViewById(R.id.btn_search).performClick();
		settle();
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());
		assertNull(ShadowDialog.getLatestDialog());
		((TextView) a.findViewById(R.id.edit_search_keyword)).setText("图");
		a.findViewById(R.id.btn_search).performClick();
		// Keyword 图 matches two products; row 1 is 花鸟图 with id 205.
		Intent next = tap(a, R.id.listview_search, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(list).matches(".*山水图.*花鸟图.*"));
		assertEquals("205", next.getStringExtra("id"));
		assertEquals("花鸟图", next.getStringExtra("title"));
	}

	@Test
	public void newsTypeListFirGoesOnBySubTypes() throws Exception {
		String json = post(Interfaces.URL_NEWS_TYPE, "&type=news");
		// Row 0 has two subtypes and reopens the first-level list; row 1 has none and opens the
		// second-level list with id 27.
		Intent intent = new Intent().putParcelableArrayListExtra("subtypelist", ParseData.parseNewsType(json)).putExtra("title", "资讯");
		NewsTypeListFirActivity a = start(NewsTypeListFirActivity.class, intent);
		assertTrue(texts(a.findViewById(android.R.id.content)).matches("资讯\\|.*精品展览.*收藏文化.*"));
		Intent fir = tap(a, R.id.listview_news_type_list_fir, 0);
		assertEquals(NewsTypeListFirActivity.class.getName(), fir.getComponent().getClassName());
		assertEquals(2, fir.getParcelableArrayListExtra("subtypelist").size());
		assertEquals("精品展览", fir.getStringExtra("title"));
		Intent sec = tap(a, R.id.listview_news_type_list_fir, 1);
		assertEquals(NewsTypeListSecActivity.class.getName(), sec.getComponent().getClassName());
		assertEquals("27", sec.getStringExtra("id"));
	}

	@Test
	public void newsTypeListSecShowsNewsAndOpensDetail() throws Exception {
		NewsTypeListSecActivity a = start(NewsTypeListSecActivity.class, new Intent().putExtra("id", "27").putExtra("title", "收藏文化"));
		// Row 1 of type 27 is news 505, opened in NewsDetailActivity.
		Intent next = tap(a, R.id.listview_news_type_list_sec, 1);
		assertTrue(texts(a.findViewById(android.R.id.content)).matches("收藏文化\\|.*书画收藏入门.*和田玉的鉴赏.*"));
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("505", next.getStringExtra("id"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		login_null a = start(login_null.class, new Intent());
		TextView name = (TextView) a.findViewById(R.id.edit_login_name);
		TextView password = (TextView) a.findViewById(R.id.edit_login_password);
		View login = a.findViewById(R.id.btn_login);
		// Fields are checked in order, name then password then the server's answer; a wrong
		// password keeps the screen open and leaves the saved token empty.
		login.performClick();
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		name.setText("test");
		login.performClick();
		settle();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		login.performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", new SaveInfoService(a).getData("token"));
	}

	@Test
	public void loginSavesTokenAndName() throws Exception {
		login_null a = start(login_null.class, new Intent());
		((TextView) a.findViewById(R.id.edit_login_name)).setText("test");
		((TextView) a.findViewById(R.id.edit_login_password)).setText("123456");
		a.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen; the saved token is 32 characters long and the
		// saved name is the one typed.
		waitFor(a::isFinishing);
		SaveInfoService saved = new SaveInfoService(a);
		assertEquals(32, saved.getData("token").length());
		assertEquals("test", saved.getData("name"));
	}

	@Test
	public void memberCartShowsLines() throws Exception {
		// The token from logIn is used to add three of product 202 to the server cart before the
		// screen loads it.
		String token = logIn();
		post(Interfaces.URL_SHOPPINGCART_ADD, "&token=" + token + "&pid=202&num=3");
		MemberShoppingCartActivity a = start(MemberShoppingCartActivity.class, new Intent().putExtra("from", "productdetail"));
		ListView list = (ListView) a.findViewById(R.id.listview_member_cart);
		waitFor(() -> list.getAdapter() != null);
		// Each cart row shows the name, then quantity and unit price in one text separated by a
		// full-width space.
		assertTrue(texts(list).contains("行书条幅|数量：3　单价：￥ 800|"));
	}

	@Test
	public void memberCartWithoutTokenAsksToLogIn() throws Exception {
		// Without a token the cart gives the login toast and sends no request: after settle there
		// is no adapter and no dialog.
		MemberShoppingCartActivity a = start(MemberShoppingCartActivity.class, new Intent().putExtra("from", ""));
		settle();
		assertEquals("请用户先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) a.findViewById(R.id.listview_member_cart)).getAdapter());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
