/*
 * Overrides nothing, so it behaves exactly as ShopProductCollectListAdapter built with the same
 * context.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;

/**
 * The rows of a shop's show page, which passes no data: the same placeholder rows as
 * ShopProductCollectListAdapter.
 */
public class ShopProductShowListAdapter extends ShopProductCollectListAdapter {

	public ShopProductShowListAdapter(Context context) {
		super(context);
	}
}
