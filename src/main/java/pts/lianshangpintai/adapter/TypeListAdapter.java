/*
 * Adapts product type beans to rows with an image and a name, reusing rows through the ViewHolder
 * in their tag and loading images with the shared ImageLoader. AnimateFirstDisplayListener fades a
 * bitmap in the first time its URI completes, tracked in a static set. release undoes this
 * caching: it empties that set, the loader's memory cache and the adapter's list.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.PdcTypeItemBean;

/**
 * List of product types: image and name.
 */
public class TypeListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so release empties the caller's list too.
	 */
	private List<PdcTypeItemBean> list;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public TypeListAdapter(Context context, List<PdcTypeItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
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
			convertView = inflater.inflate(R.layout.item_type_list, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item_type);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_type_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PdcTypeItemBean itemBean = list.get(position);
		if (itemBean != null) {
			imageLoader.displayImage(itemBean.getImg(), viewHolder.imageView, animateFirstDisplayListener);
			viewHolder.tv_name.setText(itemBean.getName());
		}
		return convertView;
	}

	/**
	 * Clears the static fade set and the singleton's memory cache for every user, and empties the
	 * held list.
	 */
	public void release() {
		// After this every URI counts as new again, so the next loads fade in once more.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null)
			imageLoader.clearMemoryCache();
		if (list != null)
			list.clear();
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_name;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one set serves every TypeListAdapter, and release clears it for all of them.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: two rows show the same image URI; the first to finish fades in and adds
				// the URI, and the second finds it and shows without fading.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
