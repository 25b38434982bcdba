/*
 * Drives MainActivity under Robolectric through its home, type and more tabs, checking how the
 * server's answers end up in views, in DBAdapter rows and in the intents of started screens. start
 * builds a fresh activity and stores it in the shared field that every helper reads, so it must
 * run before them. next consumes one started intent per call, so taps and their next calls stay in
 * step. Taps that open screens are answered by reading the shadow's started-activity queue rather
 * than by running the target screens, except for the city picker, which is built and answered.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.OptionPartnerItemBean;
import pts.lianshangpintai.database.DBAdapter;
import pts.lianshangpintai.fragment.HomeFragment;
import pts.lianshangpintai.widget.PullToRefreshView1;

public class MainActivityTest extends ServerTest {

	/**
	 * The activity under test; each start replaces it, so helpers called after a second start act
	 * on the new activity.
	 */
	private MainActivity activity;

	private MainActivity start() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	/**
	 * The home tab counts as loaded once the section grid has an adapter and the fourth preview
	 * image has a drawable; tests call this before reading any home section.
	 */
	private void waitHome() throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.gridview_preview);
		ImageView preview = (ImageView) activity.findViewById(R.id.image_preview_4);
		waitFor(() -> grid.getAdapter() != null && preview.getDrawable() != null);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call consumes one started
	 * screen; the one-slot array lets the lambda hand that intent out of the waitFor condition.
	 */
	private Intent next() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Also checks that the started intent targets the given class, compared by its full class
	 * name.
	 */
	private Intent next(Class<?> screen) throws Exception {
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sends a touch down then up at the same point (5,5) with zero event times, so the view gets a
	 * tap with no movement; the pagers are tapped this way rather than with performClick.
	 */
	private void tap(View pager) {
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Opens its own DBAdapter and returns a row's content column, or null when the row is absent;
	 * the tests find the home answer in row 1 and the type list in row 2.
	 */
	private String db(long row) {
		DBAdapter db = new DBAdapter(activity);
		db.open();
		Cursor cursor = db.select(row);
		String content = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("content")) : null;
		cursor.close();
		db.close();
		return content;
	}

	/**
	 * A tab counts as marked when its button background is a ColorDrawable of the theme color, and
	 * only the button at index may match, e.g. assertMarked(1) needs btn_main_2 themed and the
	 * other four not. A background of any other drawable type makes the cast throw.
	 */
	private void assertMarked(int index) {
		int[] ids = { R.id.btn_main_1, R.id.btn_main_2, R.id.btn_main_3, R.id.btn_main_4, R.id.btn_main_5 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(i == index, ((ColorDrawable) activity.findViewById(ids[i]).getBackground()).getColor() == Color.parseColor(activity.themeColor));
	}

	@Test
	public void homeLoadsEverySectionStoresItAndReloadsOnPull() throws Exception {
		start();
		waitHome();
		assertMarked(0);
		// The home answer gives four posters with one pointer dot each, three grid sections and
		// four previews tagged with ids 1 to 4 and their titles.
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager_home)).getAdapter().getCount());
		assertEquals(4, ((LinearLayout) activity.findViewById(R.id.linearlayout_pointers)).getChildCount());
		GridView grid = (GridView) activity.findViewById(R.id.gridview_preview);
		assertEquals(3, grid.getCount());
		assertEquals("古玩字画", ((OptionPartnerItemBean) grid.getItemAtPosition(0)).getTitle());
		assertEquals("精品展览", ((OptionPartnerItemBean) grid.getItemAtPosition(2)).getTitle());
		int[] previews = { R.id.image_preview_1, R.id.image_preview_2, R.id.image_preview_3, R.id.image_preview_4 };
		String[] titles = { "书画", "瓷器", "玉器", "茶具" };
		for (int i = 0; i < 4; i++) {
			assertEquals(String.valueOf(i + 1), activity.findViewById(previews[i]).getTag(R.string.tag_id));
			assertEquals(titles[i], activity.findViewById(previews[i]).getTag(R.string.tag_title));
		}
		int[] images = { R.id.image_activity_1, R.id.image_activity_2, R.id.image_home_activity_btn_3, R.id.image_home_merchant_4 };
		// The home wait does not cover the activity and merchant images, so the test waits until
		// all four have drawables before reading their texts and pagers.
		waitFor(() -> {
			for (int id : images)
				if (((ImageView) activity.findViewById(id)).getDrawable() == null)
					return false;
			return true;
		});
		assertEquals("限时特惠", ((TextView) activity.findViewById(R.id.tv_home_activity_title_1)).getText().toString());
		assertEquals("行书条幅", ((TextView) activity.findViewById(R.id.tv_home_activity_2)).getText().toString());
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager_home_activity)).getAdapter().getCount());
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager_home_promotion)).getAdapter().getCount());
		// Row 1 of the local database must hold the home answer, recognised by its list_poster
		// key.
		assertTrue(db(1).contains("\"list_poster\""));

		SaveInfoService saveInfoService = new SaveInfoService(activity);
		// hometime is reset to 0 before onHeaderRefresh is called directly, as a pull would, so
		// the wait below can only pass once the reload has stored the time from the server's
		// answer.
		saveInfoService.saveData("hometime", "0");
		PullToRefreshView1 refreshView = (PullToRefreshView1) activity.findViewById(R.id.refreshview);
		((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_main)).onHeaderRefresh(refreshView);
		waitFor(() -> saveInfoService.getData("hometime").equals("20240501"));
		assertNoLooperLeft();
	}

	/** The home answer that arrives after the user has left is dropped. */
	@Test
	public void homeAnswerAfterLeavingIsDropped() throws Exception {
		// setup runs the lifecycle through resume; the loop then waits, for up to ten seconds,
		// until HomeFragment's homeBean field, read by reflection, is set, before the activity is
		// torn down.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
		long end = System.currentTimeMillis() + 10000;
		while (ReflectionHelpers.getField(home, "homeBean") == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// pause, stop and destroy run in lifecycle order; the final idle runs whatever the main
		// looper still holds after destruction, and the test passes as long as that throws
		// nothing.
		controller.pause().stop().destroy();
		assertNoLooperLeft();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTapsOpenTheirScreens() throws Exception {
		start();
		waitHome();
		GridView grid = (GridView) activity.findViewById(R.id.gridview_preview);
		// The click passes a null view, so the grid's listener must work from the position alone;
		// position 0 is the first section, whose intent carries id 7, tag 0 and its title.
		grid.performItemClick(null, 0, 0);
		Intent intent = next(ShopListActivity.class);
		assertEquals("7", intent.getStringExtra("id"));
		assertEquals(0, intent.getIntExtra("tag", -1));
		assertEquals("古玩字画", intent.getStringExtra("title"));
		// 最后一格是第一条资讯：有子分类的打开一级列表，没有的打开二级列表
		grid.performItemClick(null, 2, 2);
		intent = next(NewsTypeListFirActivity.class);
		assertEquals(2, intent.getParcelableArrayListExtra("subtypelist").size());
		assertEquals("精品展览", intent.getStringExtra("title"));
		// The tap is answered from activity.list_option_partner, so replacing entry 2 with a bean
		// whose id is 27 changes where the same tap leads without touching the adapter.
		activity.list_option_partner.set(2, new OptionPartnerItemBean("收藏文化", "#16a085", "", "27"));
		grid.performItemClick(null, 2, 2);
		assertEquals("27", next(NewsTypeListSecActivity.class).getStringExtra("id"));

		// Preview 1 has subtypes and opens the type list with two of them; preview 3 has none and
		// opens the product list with id 3.
		activity.findViewById(R.id.image_preview_1).performClick();
		assertEquals(2, next(ProductTypeListAcitivty.class).getParcelableArrayListExtra("subtypelist").size());
		activity.findViewById(R.id.image_preview_3).performClick();
		intent = next(ProductListActivity.class);
		assertEquals("3", intent.getStringExtra("id"));
		assertEquals("玉器", intent.getStringExtra("title"));

		ViewPager posters = (ViewPager) activity.findViewById(R.id.viewpager_home);
		// Poster 0 links to a web page, opened with ACTION_VIEW and its address; posters 1 to 3
		// open product, shop and news details with ids 201, 101 and 501.
		posters.setCurrentItem(0);
		tap(posters);
		intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.example/about.html", intent.getDataString());
		Class<?>[] screens = { ProductDetailActivity.class, ShopDetailActivity.class, NewsDetailActivity.class };
		String[] ids = { "201", "101", "501" };
		for (int i = 0; i < 3; i++) {
			posters.setCurrentItem(i + 1);
			tap(posters);
			assertEquals(ids[i], next(screens[i]).getStringExtra("id"));
		}
		// The activity and promotion pagers are tapped on their first page, which leads to product
		// 203 and shop 101.
		tap(activity.findViewById(R.id.viewpager_home_activity));
		assertEquals("203", next(ProductDetailActivity.class).getStringExtra("id"));
		tap(activity.findViewById(R.id.viewpager_home_promotion));
		assertEquals("101", next(ShopDetailActivity.class).getStringExtra("id"));
		activity.findViewById(R.id.btn_home_search).performClick();
		// Search from home starts SearchActivity with type 0; for the scan button only the target
		// class is checked.
		assertEquals(0, next(SearchActivity.class).getIntExtra("type", -1));
		activity.findViewById(R.id.btn_home_code).performClick();
		next(CaptureActivity.class);
		assertNoLooperLeft();
	}

	/**
	 * Answers the city picker: the area button must start an activity for result with request code
	 * 301, a CityListActivity is built from that intent, its list shows 全部 plus two cities, and
	 * after the row tap finishes it, its result code and intent are fed back to the main activity
	 * as the picker's result.
	 */
	private void chooseCity(int position) throws Exception {
		activity.findViewById(R.id.btn_shop_area).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(301, request.requestCode);
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listview_city);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("全部", list.getItemAtPosition(0));
		assertEquals(3, list.getCount());
		list.performItemClick(null, position, position);
		assertTrue(cities.isFinishing());
		shadowOf(activity).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	/**
	 * Taps a type row and returns the screen it started, waiting in case the start comes later.
	 */
	private Intent tapType(ListView types, int position) throws Exception {
		types.performItemClick(null, position, position);
		return next();
	}

	@Test
	public void typeTabListsTypesAndFiltersByTheChosenCity() throws Exception {
		start();
		activity.findViewById(R.id.btn_main_2).performClick();
		waitFor(() -> activity.findViewById(R.id.listview_type) != null);
		ListView types = (ListView) activity.findViewById(R.id.listview_type);
		// The type tab is ready once the list has four rows and the type answer is stored in row
		// 2.
		waitFor(() -> types.getCount() == 4 && db(2) != null);
		assertMarked(1);
		assertTrue(db(2).contains("书画"));
		Intent intent = tapType(types, 0);
		assertEquals(ProductTypeListAcitivty.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getParcelableArrayListExtra("subtypelist").size());
		assertEquals("书画", intent.getStringExtra("title"));
		// Before any city is chosen the type intent carries city 869; after picking row 2, 苏州, it
		// carries 870.
		assertEquals("869", intent.getStringExtra("city_id"));
		chooseCity(2);
		Button area = (Button) activity.findViewById(R.id.btn_shop_area);
		assertEquals("苏州", area.getText().toString());
		intent = tapType(types, 2);
		assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("id"));
		assertEquals("玉器", intent.getStringExtra("title"));
		assertEquals("870", intent.getStringExtra("city_id"));
		// Choosing 全部 afterwards relabels the button but the intent keeps 870, the last city
		// chosen.
		chooseCity(0);
		assertEquals("全部", area.getText().toString());
		assertEquals("870", tapType(types, 2).getStringExtra("city_id"));

		// 没有网络时显示保存的分类
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The activity is rebuilt after the network is removed, so the type tab loads with no
		// connection; start replaces the activity field, so the wait reads the new activity.
		start().findViewById(R.id.btn_main_2).performClick();
		waitFor(() -> activity.findViewById(R.id.listview_type) != null
				&& ((ListView) activity.findViewById(R.id.listview_type)).getCount() == 4);
		assertNoLooperLeft();
	}

	@Test
	public void moreTabLoadsThePageAndItsBridgeSwitchesAndOpens() throws Exception {
		start();
		// The token is saved before the tab opens because the more page URL carries it, e.g. tok
		// gives ?appkey=1310&s=221&token=tok after URL_MORE.
		new SaveInfoService(activity).saveData("token", "tok");
		activity.findViewById(R.id.btn_main_5).performClick();
		waitFor(() -> activity.findViewById(R.id.webview_web) != null);
		WebView web = (WebView) activity.findViewById(R.id.webview_web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(Interfaces.URL_MORE + "?appkey=1310&s=221&token=tok", shadow.getLastLoadedUrl());
		assertMarked(4);

		// The page bridge is registered under the name demo; its callpd(type, title, id) is looked
		// up and invoked by reflection.
		Object demo = shadow.getJavascriptInterface("demo");
		Method callpd = demo.getClass().getDeclaredMethod("callpd", String.class, String.class, String.class);
		callpd.setAccessible(true);
		// Type 5 starts login_null and marks the fourth tab.
		callpd.invoke(demo, "5", "", "");
		next(login_null.class);
		assertMarked(3);
		activity.findViewById(R.id.btn_main_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(web.isShown());
		// Type 0 shows the web view again and marks the fifth tab; the looper is idled before
		// isShown is read so the switch has taken effect.
		callpd.invoke(demo, "0", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isShown());
		assertMarked(4);

		// Types 6 and 7 open shop and product details with the given title and id; an empty id or
		// the text null instead gives the matching not-found toast.
		callpd.invoke(demo, "6", "雅集轩", "101");
		Intent intent = next(ShopDetailActivity.class);
		assertEquals("101", intent.getStringExtra("id"));
		assertEquals("雅集轩", intent.getStringExtra("title"));
		callpd.invoke(demo, "7", "山水图", "201");
		intent = next(ProductDetailActivity.class);
		assertEquals("201", intent.getStringExtra("id"));
		assertEquals("山水图", intent.getStringExtra("title"));
		callpd.invoke(demo, "6", "", "");
		assertEquals("没有找到相应的商铺！", ShadowToast.getTextOfLatestToast());
		callpd.invoke(demo, "7", "", "null");
		assertEquals("没有找到相应的产品！", ShadowToast.getTextOfLatestToast());

		// 8：保存并显示给出的页面，当前已在更多页面
		callpd.invoke(demo, "8", "新页", "http://shop.example/new.html");
		// Type 8 loads the given address with the same appkey, s and token parameters and puts the
		// given title in the title bar.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://shop.example/new.html?appkey=1310&s=221&token=tok", shadow.getLastLoadedUrl());
		assertEquals("新页", ((TextView) activity.findViewById(R.id.tv_more_title)).getText().toString());
		// 其他主机的网页交给浏览器，也不保存
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/p.html"));
		assertEquals("http://other.example/p.html", next().getDataString());
		callpd.invoke(demo, "8", "他页", "http://other.example/p.html");
		shadowOf(Looper.getMainLooper()).idle();
		// My_value keeps the saved more page, and the call with the other host leaves it at the
		// shop page set before.
		assertEquals("http://shop.example/new.html", new SaveInfoService(activity).getData("My_value"));

		ImageView back = (ImageView) activity.findViewById(R.id.iv_more_back);
		// The back arrow follows the web view's history: onPageFinished with canGoBack true shows
		// it and a tap calls goBack once, while with false it becomes INVISIBLE rather than GONE.
		shadow.setCanGoBack(true);
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());
	}
}
