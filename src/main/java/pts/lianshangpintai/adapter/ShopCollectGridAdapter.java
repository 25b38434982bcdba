/*
 * Backs a grid of collected shops: each cell shows a logo, name, address and a contact line, plus
 * a delete button that is shown or hidden for all cells at once. Items come from a list held by
 * reference; updata swaps it, addmore appends to it and delete removes from it, and each then
 * calls notifyDataSetChanged so the grid rebinds. A delete tap removes nothing by itself: it only
 * reports the cell's position through OnCollectListDeleteListener, and the list changes only when
 * delete is called. Logos load through the shared ImageLoader and fade in only the first time a
 * URL completes, until release clears that record.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import pts.lianshangpintai.data.ShopCollectListItemBean;

public class ShopCollectGridAdapter extends BaseAdapter {

	/**
	 * Only a weak reference to the context is kept; the constructors dereference it at once, while
	 * the caller's context is still reachable.
	 */
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private int dpwidth;
	private List<ShopCollectListItemBean> list_collect;
	private int count;
	private boolean isDelBtnVisible = false;
	private OnCollectListDeleteListener deleteListener;
	private ImageLoader imageLoader;
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	public ShopCollectGridAdapter(Context context) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 40;
		count = 10;
	}

	/**
	 * The list is kept by reference, not copied, so addmore, delete and release change the
	 * caller's list. This constructor is the only one that sets deleteListener.
	 */
	public ShopCollectGridAdapter(Context context,
			List<ShopCollectListItemBean> list,
			OnCollectListDeleteListener listener) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 40;
		list_collect = list;
		deleteListener = listener;
	}

	@Override
	public int getCount() {
		return list_collect != null ? list_collect.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and then recycled; the ViewHolder stored in the tag spares
		// repeated findViewById calls, and the click listener is attached only here, so it has to
		// read the position from the button tag at click time.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_gridview_shop_collect_1, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shopcollect);
			viewHolder.btn_del = (Button) convertView
					.findViewById(R.id.btn_item_shopcollect);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.collect_title);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.collect_address);
			viewHolder.name_tel = (TextView) convertView
					.findViewById(R.id.collect_name_tel);
			viewHolder.btn_del.setOnClickListener(new DeleteBtnOnClickListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because a recycled cell keeps the state of the row it
		// last showed; INVISIBLE, unlike GONE, keeps the button's space, so cells keep their size
		// when the mode toggles.
		if (isDelBtnVisible) {
			viewHolder.btn_del.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btn_del.setVisibility(View.INVISIBLE);
		}
		// Rewritten on each bind so a recycled cell reports its current position: a cell first
		// bound at 2 and reused at 7 sends 7.
		viewHolder.btn_del.setTag(R.integer.tag_pos, position);
		ShopCollectListItemBean item = list_collect.get(position);
		// A null item leaves the texts and image from the cell's previous use in place.
		if (item != null) {
			viewHolder.title.setText(item.getName());
			viewHolder.address.setText(item.getAddress());
			// Contact name and phone are joined with two spaces on one line.
			viewHolder.name_tel.setText(item.getUname() + "  " + item.getTel());
			imageLoader.displayImage(item.getLogo(),
					viewHolder.imageView, animateFirstDisplayListener);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private Button btn_del;
		private TextView title;
		private TextView address;
		private TextView name_tel;
	}

	public void setDeleteBtnVisible() {
		isDelBtnVisible = true;
		notifyDataSetChanged();
	}

	public void setDeleteBtnInvisible() {
		isDelBtnVisible = false;
		notifyDataSetChanged();
	}
	
	public void release(){
		// The fade record is static and shared by every instance of this adapter, and the memory
		// cache belongs to the ImageLoader singleton, so both are cleared for all their users; the
		// list cleared is whichever one is currently held.
		AnimateFirstDisplayListener.displayedImages.clear();
		if(imageLoader != null)
			imageLoader.clearMemoryCache();
		if(list_collect != null)
			list_collect.clear();
	}
	
	public void updata(List<ShopCollectListItemBean> list){
		// The new list is kept by reference; null is accepted and shows an empty grid, since
		// getCount then returns 0.
		this.list_collect = null;
		list_collect = list;
		notifyDataSetChanged();		
	}
	
	public void addmore(List<ShopCollectListItemBean> list){
		// Null or empty input returns without notifying.
		if(list == null || list.size() <= 0)
			return;
		// With no list held, the new items are dropped and no refresh happens.
		if(list_collect != null){
			for(int i = 0; i < list.size(); i++){
				list_collect.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
	
	public void delete(int pos){
		// pos must lie inside the list; an out-of-range index makes List.remove throw
		// IndexOutOfBoundsException.
		if(list_collect == null || list_collect.size() <= 0)
			return;
		list_collect.remove(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * Fades a loaded image in over 300 ms only the first time its URL completes; later completions
	 * of the same URL show it at once. The record is a static synchronized list, so each contains
	 * and add call is locked on its own, and each lookup scans the whole list.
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
	
	/**
	 * One instance is made per inflated cell; it unboxes the position tag at click time, which
	 * relies on getView having tagged the button.
	 */
	private class DeleteBtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			deleteListener.onDelete((Integer)v.getTag(R.integer.tag_pos));
		}		
	}
	
	public interface OnCollectListDeleteListener{
		void onDelete(int position);
	}
}
