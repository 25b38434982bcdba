/*
 * Shared helpers for the shop screen tests, built on ServerTest's post, logIn and waitFor. They
 * fetch a shop through the same URL and parser the app uses, build the extras a section receives,
 * start an activity through its full setup, and read text, badge resources and toasts. toast
 * returns once any toast exists, so toastOf clears the recorded toasts first; that way the text
 * read back comes from its own action.
 */
package pts.lianshangpintai.namespace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.ShopDetailBean;

/** What the shop screens' tests share: the member's login, a shop from the server, the sections' intent. */
public abstract class ShopScreenTest extends ServerTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShopDetailBean shop(String id) {
		// Posts to the shop detail URL with the id appended and parses the reply with the app's
		// ParseData, so tests compare against exactly what the screens receive.
		return ParseData.parseShopDetail(post(Interfaces.URL_SHOPDETAIL, "&id=" + id));
	}

	/** The extras ShopDetailActivity.onItemClick gives every section. */
	static Intent section(String id) {
		return new Intent().putExtra("shopDetailBean", shop(id)).putExtra("uid", id);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the lifecycle through resume, so the views exist and any loading begun
		// while creating the screen is under way when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The resource the level badge was drawn from. */
	static int badge(Activity a, int id) {
		// getCreatedFromResId answers the resource id the drawable was loaded from, which lets the
		// badge be compared with R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The latest toast's text, once there is one. */
	static String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action and answers the text of the toast it shows. */
	static String toastOf(Runnable action) throws Exception {
		// Without the reset, an earlier toast would satisfy toast() at once and its stale text
		// would be returned.
		ShadowToast.reset();
		action.run();
		return toast();
	}
}
