/*
 * Walks ShoppingCartActivity through choosing options, validating the count, the login redirect
 * and adding a line to the cart. The intent carries product 201's option groups (list_buff),
 * fetched through the app's parser. marked tells whether an option button's background is a
 * GradientDrawable filled with the activity's themeColor, the look of a chosen option; add types a
 * count and presses the add button. After a successful add, the test confirms the dialog, follows
 * the jump to MemberShoppingCartActivity and reads the member's cart from the server.
 */
package pts.lianshangpintai.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.ServerTest;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.MemberCartItemBean;
import pts.lianshangpintai.data.PdcDetailBufItem;

public class ShoppingCartActivityTest extends ServerTest {

	private ShoppingCartActivity activity;

	private boolean marked(View button) {
		Drawable background = button.getBackground();
		// Any other background, or a GradientDrawable without a colour, counts as not chosen. The
		// default colour is compared because getColor answers a ColorStateList.
		return background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null
				&& ((GradientDrawable) background).getColor().getDefaultColor() == Color.parseColor(activity.themeColor);
	}

	private void add(String count) {
		((EditText) activity.findViewById(R.id.edit_shoppingcart_count)).setText(count);
		activity.findViewById(R.id.btn_shopping_cart_add).performClick();
	}

	@Test
	public void optionsCountLoginAndCart() throws Exception {
		ArrayList<PdcDetailBufItem> buff = ParseData.parsePdcDetail(post(Interfaces.URL_PDCDETAIL, "&id=201")).getList_buff();
		Intent intent = new Intent().putParcelableArrayListExtra("list_buff", buff).putExtra("id", "201").putExtra("from", "productdetail");
		activity = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();

		LinearLayout groups = activity.findViewById(R.id.linear_shoppingcart_content);
		// There is one child per option group, in list_buff order, and each group starts with its
		// first option chosen.
		assertEquals(2, groups.getChildCount());
		List<LinearLayout> rows = new ArrayList<>();
		for (int g = 0; g < 2; g++) {
			assertEquals(buff.get(g).getName(), ((TextView) groups.getChildAt(g).findViewById(R.id.tv_item_shoppingcart_title)).getText().toString());
			LinearLayout row = groups.getChildAt(g).findViewById(R.id.linear_item_shoppingcart_content);
			assertEquals(2, row.getChildCount());
			assertTrue(marked(row.getChildAt(0)));
			assertFalse(marked(row.getChildAt(1)));
			rows.add(row);
		}
		// Choosing the second option of group 0 must unmark the first, so only one option per
		// group is marked.
		rows.get(0).getChildAt(1).performClick();
		assertFalse(marked(rows.get(0).getChildAt(0)));
		assertTrue(marked(rows.get(0).getChildAt(1)));
		// Built as the chosen group 0 option, a slash, then the chosen group 1 option. The cart
		// line's name must hold exactly this in full-width brackets after the product name.
		String chosen = ((Button) rows.get(0).getChildAt(1)).getText() + "/" + ((Button) rows.get(1).getChildAt(0)).getText();

		// No token is stored yet, so even a valid count sends the member to login_null instead of
		// adding to the cart.
		add("2");
		assertEquals(login_null.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		String token = logIn();
		// An empty count is refused with a toast before anything else happens.
		add("");
		assertEquals("请填写数量！", ShadowToast.getTextOfLatestToast());
		// A count with extra text is refused too, even though it starts with the digit 2.
		add("2个");
		assertEquals("请正确填写数量！", ShadowToast.getTextOfLatestToast());
		add("2");
		// A ProgressDialog is itself an AlertDialog, so the wait skips it and stops at the
		// confirmation shown after the server's reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the button click, so the started activity is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent cart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("productdetail", cart.getStringExtra("from"));

		List<MemberCartItemBean> lines = ParseData.parseMemberCart(post(Interfaces.URL_SHOPPINGCART, "&token=" + token)).getList();
		// The new line is expected last in the member's cart.
		MemberCartItemBean line = lines.get(lines.size() - 1);
		assertEquals("山水图（" + chosen + "）", line.getName());
		assertEquals("2", line.getNum());
		assertNoLooperLeft();
	}
}
