/*
 * Backs a list of shops: each row shows a square logo sized from the screen width, with the shop's
 * name, address and operate text. The shop list is held by reference; updata replaces it, addmore
 * appends to it and creates one when none is held, and release empties it along with the image
 * caches. Logos come from the shared ImageLoader, with a built-in drawable for shops without one,
 * and fade in only on a URL's first completed load.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ShopListAdapter extends BaseAdapter {

	/**
	 * getView also dereferences this reference for the default drawable, so the context must still
	 * be alive whenever rows bind.
	 */
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private List<ShopListItemBean> list_itemBeans;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public ShopListAdapter(Context context) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// The screen width less 20 pixels, read once; it only sets the logo size.
		dpwidth = displayMetrics.widthPixels - 20;
	}
	
	/**
	 * The list is kept by reference, not copied, so addmore and release change the caller's list.
	 */
	public ShopListAdapter(Context context,List<ShopListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
		imageLoader = ImageLoader.getInstance();
		list_itemBeans = list;
	}

	@Override
	public int getCount() {
		return list_itemBeans!=null?list_itemBeans.size():0;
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
		// The logo size is set only at inflation, since dpwidth never changes and recycled rows
		// keep it.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_listview_shop, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shop);
			viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_item_shop_title);
			viewHolder.tv_place = (TextView)convertView.findViewById(R.id.tv_item_shop_place);
			viewHolder.tv_industry = (TextView)convertView.findViewById(R.id.tv_item_shop_industry);
			// The cast needs the image's parent in item_listview_shop to be a RelativeLayout; any
			// other parent throws ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
			// The side is dpwidth / 3.8, truncated: a 1080-pixel screen gives dpwidth 1060, and
			// 1060 / 3.8 = 278.9, so 278 pixels.
			params.width = (int)(dpwidth / 3.8);
			params.height = (int)(dpwidth / 3.8);
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopListItemBean itemBean = list_itemBeans.get(position);
		// A null item leaves the previous row's content in place.
		if(itemBean != null){
			// An empty logo cancels the recycled row's pending load and sets the default drawable
			// explicitly, which replaces any image left over from that row.
			if(!TextUtils.isEmpty(itemBean.getLogo())){
				imageLoader.displayImage(itemBean.getLogo(),
						viewHolder.imageView, animateFirstDisplayListener);
			}else{
				imageLoader.cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.default_head_pic));
			}
			viewHolder.tv_title.setText(itemBean.getName());
			viewHolder.tv_place.setText(itemBean.getAddress());
			viewHolder.tv_industry.setText(itemBean.getOperate());
		}
		return convertView;
	}
	
	public void updata(List<ShopListItemBean> list){
		// null is accepted and shows an empty list, because getCount returns 0.
		list_itemBeans = null;
		list_itemBeans = list;
		notifyDataSetChanged();
	}
	
	public void addmore(List<ShopListItemBean> list){
		// Null or empty input returns without notifying.
		if(list == null || list.size() <= 0)
			return;
		// A missing list is created here, so appending works after updata(null) or the
		// one-argument constructor.
		if(list_itemBeans == null){
			list_itemBeans = new ArrayList<ShopListItemBean>();
		}
		for(int i = 0; i < list.size(); i++)
			list_itemBeans.add(list.get(i));
		notifyDataSetChanged();
	}
	
	public void release(){
		// Both the static fade record and the singleton's memory cache are shared, so clearing
		// them affects every instance; the list emptied is the caller's.
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader != null)
			imageLoader.clearMemoryCache();
		if(list_itemBeans != null)
			list_itemBeans.clear();
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView tv_place;
		public TextView tv_industry;
	}

	/**
	 * Fades a loaded logo in over 300 ms only the first time its URL completes; the static record
	 * is shared by all instances of this adapter.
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
