/*
 * Rows, count and holder all come from ShopProductCollectListAdapter; only the context is passed
 * up.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;

/**
 * The cells of a shop's product grid, which passes no data: the same placeholder rows as
 * ShopProductCollectListAdapter.
 */
public class ShopProductListGridAdapter extends ShopProductCollectListAdapter {

	public ShopProductListGridAdapter(Context context) {
		super(context);
	}
}
