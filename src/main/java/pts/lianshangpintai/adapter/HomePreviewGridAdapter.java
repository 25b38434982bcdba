/*
 * Fills grid tiles from OptionPartnerItemBean entries: getView reuses a recycled tile through the
 * ViewHolder stored in its tag, hands the icon URI to the shared ImageLoader and sets the title
 * and its colour. The loader calls AnimateFirstDisplayListener back when a load completes, and
 * that listener uses a static URI set to decide whether to fade the bitmap in. The list is held by
 * reference, so getCount follows whatever the caller's list holds.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.OptionPartnerItemBean;

/**
 * The option tiles of the home grid: an icon and the title in the tile's own colour.
 */
public class HomePreviewGridAdapter extends BaseAdapter {

	/**
	 * Only a weak reference to the context is kept; the inflater is taken once in the constructor,
	 * while the caller still holds the context.
	 */
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<OptionPartnerItemBean> list;
	private ImageLoader imageLoader;
	/**
	 * One listener serves all tiles of this adapter; the URI set it consults is static, so every
	 * instance shares it.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public HomePreviewGridAdapter(Context context, List<OptionPartnerItemBean> list) {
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
			// Inflated with no parent, so layout parameters from the tile's root element are not
			// applied.
			convertView = inflater.inflate(R.layout.item_home_preview_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item_home_preview);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_home_preview_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OptionPartnerItemBean itemBean = list.get(position);
		if (itemBean != null) {
			imageLoader.displayImage(itemBean.getIcon(), viewHolder.imageView, animateFirstDisplayListener);
			viewHolder.tv_title.setText(itemBean.getTitle());
			// A colour that Color.parseColor can't read leaves the text colour as it was.
			if (!TextUtils.isEmpty(itemBean.getColoe())) {
				try {
					viewHolder.tv_title.setTextColor(Color.parseColor(itemBean.getColoe()));
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}

	/**
	 * Fades an icon in over 300 ms only the first time its URI is shown; the set is this class's
	 * own.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI fades in and records it; when the tile scrolls
				// back and the bitmap is shown again, the URI is found and the image appears at
				// once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
