/*
 * Backs a grid of products: each cell shows an image, name, price, a struck-through original
 * price, a recent-sales count and a popularity count. The list given to the constructor is held by
 * reference, and updateAdapter and addMore copy into it, so the caller's list changes too. Images
 * load through the ImageLoader singleton and fade in only the first time a URL completes.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.PdcCollectListItemBean;

public class ShopProductProductionListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private LayoutInflater inflater;
	/**
	 * Must not be null: updateAdapter and addMore call clear and addAll on it without a check.
	 */
	private List<PdcCollectListItemBean> list;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public ShopProductProductionListAdapter(Context context,
			List<PdcCollectListItemBean> list) {
		wr = new WeakReference<Context>(context);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		inflater = LayoutInflater.from(wr.get());
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Views are looked up once per inflated cell and kept in the tagged ViewHolder for
			// reuse.
			convertView = inflater.inflate(
					R.layout.item_gridview_home_preview_2, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_product_list);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_title);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price);
			viewHolder.tv_sale = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_shouchu);
			viewHolder.tv_moods = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_renqi);
			viewHolder.tv_price_yj = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price_yj);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PdcCollectListItemBean pdcListItemBean = list.get(position);
		// A null item leaves the previous cell's content in place.
		if (pdcListItemBean != null) {
			// No request is made for an empty URL: a recycled row's pending load is cancelled and
			// its image cleared.
			if (!TextUtils.isEmpty(pdcListItemBean.getImg())) {
				ImageLoader.getInstance().displayImage(
						pdcListItemBean.getImg(), viewHolder.imageView,
						animateFirstDisplayListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageDrawable(null);
			}
			viewHolder.tv_title.setText(pdcListItemBean.getName());
			// The price gets a ￥ prefix and a space, and the value is appended as the bean returns
			// it.
			viewHolder.tv_price.setText("￥ " + pdcListItemBean.getPrice());
			// Applied on every bind, so recycled cells show the original price struck through too.
			viewHolder.tv_price_yj.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// The original price shows only when it is non-empty and its trimmed text is not
			// exactly "0.00": " 0.00 " is hidden, while "0" or "0.0" is shown. INVISIBLE keeps its
			// space, so every cell keeps the same height.
			if(!TextUtils.isEmpty(pdcListItemBean.getPrice_yj())){
				if(!pdcListItemBean.getPrice_yj().trim().equals("0.00")){
					viewHolder.tv_price_yj.setVisibility(View.VISIBLE);
					viewHolder.tv_price_yj.setText("￥ "
							+ pdcListItemBean.getPrice_yj());
				}else{
					viewHolder.tv_price_yj.setVisibility(View.INVISIBLE);
				}
			}else{
				viewHolder.tv_price_yj.setVisibility(View.INVISIBLE);
			}
			// Fixed label prefixes, followed by the values as the bean returns them.
			viewHolder.tv_sale.setText("最近售出:" + pdcListItemBean.getShiyong());
			viewHolder.tv_moods.setText("人气:" + pdcListItemBean.getRenqi());
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_sale;
		public TextView tv_moods;
		public TextView tv_price_yj;
	}

	/**
	 * A null argument empties the held list rather than dropping it, so getCount then returns 0.
	 */
	public void updateAdapter(List<PdcCollectListItemBean> list) {
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
		} else {
			this.list.clear();
		}
		notifyDataSetChanged();
	}

	public void addMore(List<PdcCollectListItemBean> list) {
		// A null argument is ignored and nothing is notified.
		if (list != null) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Fades a loaded image in over 300 ms only on its URL's first completed load; the static
	 * record is shared by every instance, and nothing in this class clears it, so each URL fades
	 * at most once per process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
