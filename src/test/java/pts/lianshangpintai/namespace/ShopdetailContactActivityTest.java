/*
 * Checks ShopdetailContactActivity with shop 102's section extras: the header fields and badge,
 * then each contact row's tap, judged by the intent it starts. click performs the tap and pops the
 * next started intent, so each assertion sees only that row's result. The first test installs a
 * package for the map app before the address tap, so a route intent is built. The second turns on
 * activity checks, so the intents find no handler and the screen falls back to toasts and an
 * install dialog.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pts.LianShang.scp1310.R;

public class ShopdetailContactActivityTest extends ShopScreenTest {

	static Intent click(ShopdetailContactActivity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** As ShopDetailActivity opens it: the fields; phone and tel dial, the web line opens the page, the address the map's route. */
	@Test
	public void showsFieldsAndOpensThem() {
		ShopdetailContactActivity a = start(ShopdetailContactActivity.class, section("102"));
		assertEquals("墨香阁", text(a, R.id.tv_shopdetail_company));
		assertEquals("李经理", text(a, R.id.tv_shopdetail_name));
		assertEquals(R.drawable.level_platinum, badge(a, R.id.image_shopdetail_level));
		// Only the data is checked for the phone row; the tel row below also checks for
		// ACTION_DIAL.
		assertEquals("tel:13800000102", click(a, R.id.relative_shopdetail_phone).getDataString());
		Intent tel = click(a, R.id.relative_shopdetail_tel);
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:0571-88000102", tel.getDataString());
		Intent web = click(a, R.id.relative_shopdetail_web);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.example/shop/102.html", web.getDataString());
		assertNull(web.getComponent()); // any browser

		// Registering a package with this name is enough for the screen to treat the map app as
		// installed; before this line the address tap would show the install dialog instead.
		PackageInfo map = new PackageInfo();
		map.packageName = "com.autonavi.minimap";
		shadowOf(a.getPackageManager()).installPackage(map);
		Intent route = click(a, R.id.relative_shopdetail_address);
		assertEquals("com.autonavi.minimap", route.getPackage());
		assertTrue(route.getDataString().startsWith("androidamap://route?"));
		// getQueryParameter decodes the dname value, so the comparison is against the plain
		// address text.
		assertEquals("杭州市上城区河坊街8号", route.getData().getQueryParameter("dname"));
	}

	/** Without a browser, the map app or QQ: a toast, the install dialog, a toast. */
	@Test
	public void withoutAppsToastsAndOffersMapInstall() throws Exception {
		// checkActivities(true) makes startActivity fail when no installed activity matches the
		// intent, which drives the screen into its no-app branches.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShopdetailContactActivity a = start(ShopdetailContactActivity.class, section("102"));
		assertEquals("打开网页失败！", toastOf(() -> a.findViewById(R.id.relative_shopdetail_web).performClick()));
		// No map package is installed in this test, so the tap raises the install dialog rather
		// than a route intent.
		a.findViewById(R.id.relative_shopdetail_address).performClick();
		assertEquals("你没有安装高德地图,是否安装?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("您未安装QQ！", toastOf(() -> a.findViewById(R.id.relative_shopdetail_qq).performClick()));
	}
}
