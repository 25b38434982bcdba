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
 * Always shows seven rows on a shop's show page, which passes no data. Like
 * ShopProductCollectListAdapter it only inflates the rows and sizes their images.
 */
public class ShopProductShowListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private LayoutInflater inflater;

	public ShopProductShowListAdapter(Context context) {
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
		return 7;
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
					R.layout.item_shop_product_show_list, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shop_product_show);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_shop_product_show_title);
			// One fifth of the screen wide, at a 149:90 ratio.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			params.width = dpwidth / 5;
			params.height = dpwidth / 5 * 90 / 149;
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
