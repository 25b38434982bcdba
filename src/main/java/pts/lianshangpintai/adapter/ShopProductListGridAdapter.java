package pts.lianshangpintai.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pts.LianShang.scp1310.R;

/**
 * Always shows eight cells in the two-column grid of a shop's product list page, which passes no
 * data. Like ShopProductCollectListAdapter it only inflates the cells and sizes their images.
 */
public class ShopProductListGridAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private LayoutInflater inflater;

	public ShopProductListGridAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		inflater = LayoutInflater.from(wr.get());
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_shop_product_list_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shop_product_list);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_shop_product_list_title);
			// Three quarters of the half-screen cell width high. For 1080 px:
			// 540 * 3 / 4 = 405.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			params.height = dpwidth / 2 * 3 / 4;
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}
}
