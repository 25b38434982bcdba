/*
 * Adapts a list of ShopListItemBean to rows with a logo and a name. getView reuses rows through
 * the ViewHolder in their tag, and either loads the logo through the shared ImageLoader or sets
 * the default picture. updata swaps the list and addmore extends it; both call
 * notifyDataSetChanged, so the list view asks for its rows again. Logo fades are decided by a
 * static URI set inside AnimateFirstDisplayListener.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopListItemBean;

/**
 * The news items of a shop (exhibits or culture): logo and name.
 */
public class NewlistAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	/**
	 * May be null, and getCount then answers 0. addmore appends to this same object, so when a
	 * list was passed in, added items land in the caller's list.
	 */
	private List<ShopListItemBean> list_itemBeans;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public NewlistAdapter(Context context, List<ShopListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
		list_itemBeans = list;
	}

	@Override
	public int getCount() {
		return list_itemBeans != null ? list_itemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_itemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_newlist, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item_newlist);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_newlist_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions stay below getCount, so the list is non-null here.
		ShopListItemBean itemBean = list_itemBeans.get(position);
		if (itemBean != null) {
			// An empty logo shows the default picture instead of a recycled row's image.
			if (!TextUtils.isEmpty(itemBean.getLogo())) {
				imageLoader.displayImage(itemBean.getLogo(), viewHolder.imageView, animateFirstDisplayListener);
			} else {
				viewHolder.imageView.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.default_head_pic));
			}
			viewHolder.tv_title.setText(itemBean.getName());
		}
		return convertView;
	}

	/**
	 * Replaces the reference without copying. A null list makes getCount return 0.
	 */
	public void updata(List<ShopListItemBean> list) {
		list_itemBeans = list;
		notifyDataSetChanged();
	}

	/**
	 * Creates a list when none is held, so appending works even after updata(null). Null or empty
	 * input is ignored.
	 */
	public void addmore(List<ShopListItemBean> list) {
		// Example: holding 10 items and given 5, the loop appends them in order, getCount becomes
		// 15, and rows 10 to 14 show the new items.
		if (list == null || list.size() <= 0)
			return;
		if (list_itemBeans == null) {
			list_itemBeans = new ArrayList<ShopListItemBean>();
		}
		for (int i = 0; i < list.size(); i++)
			list_itemBeans.add(list.get(i));
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}

	/**
	 * Works like the other adapters' listeners, but its URI set belongs to this class alone, so a
	 * logo faded in here may fade again in another adapter.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The lookup is by URI string, so when the same logo appears in several rows, only
				// the row whose load finishes first fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
