/*
 * Shows category names as selectable grid cells: a cell whose category reports isType true gets
 * the selected background and text colour, and every other cell gets the unselected ones.
 * changeSeBag marks the given position selected, clears the rest and rebinds, while updateAdapter
 * and addMore replace or extend the categories.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.ShopNewDetailBean;

public class ShopProductProductionGridAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so changeSeBag's setType calls change the caller's Category objects.
	 */
	private List<ShopNewDetailBean.Category> list;

	public ShopProductProductionGridAdapter(Context context,
			List<ShopNewDetailBean.Category> list) {
		wr = new WeakReference<Context>(context);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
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
			// Inflating against the parent with attachToRoot false keeps the layout params of the
			// cell's XML root.
			convertView = inflater.inflate(
					R.layout.item_gridview_home_preview_1, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.imageview_listitem_home_news);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopNewDetailBean.Category category = list.get(position);
		viewHolder.textView.setText(category.getName());
		// Both branches set background and colour, because a recycled cell keeps the style it was
		// last given.
		if (category.isType()) {
			viewHolder.textView.setBackgroundResource(R.drawable.shape_shop_tv_type_sel);
			viewHolder.textView.setTextColor(0xffcc0000);
		} else {
			viewHolder.textView.setBackgroundResource(R.drawable.shape_shop_tv_type_un);
			viewHolder.textView.setTextColor(0xff000000);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView textView;
	}

	/**
	 * Copies into the held list, so the list given to the constructor changes. A null argument
	 * drops the reference, and getCount then returns 0; the next list gets a new one.
	 */
	public void updateAdapter(List<ShopNewDetailBean.Category> list) {
		if (list != null) {
			if (this.list == null)
				this.list = new ArrayList<ShopNewDetailBean.Category>();
			this.list.clear();
			this.list.addAll(list);
		} else {
			this.list = null;
		}
		notifyDataSetChanged();
	}

	public void addMore(List<ShopNewDetailBean.Category> list) {
		// A null argument is ignored and nothing is notified.
		if (list != null) {
			if (this.list == null)
				this.list = new ArrayList<ShopNewDetailBean.Category>();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Single selection: with 3 items and position 1, the types become false, true, false; a
	 * position outside 0 to size-1 clears every item. The notify runs even when no list is held.
	 */
	public void changeSeBag(int position){
		if(list != null){
			int len = list.size();
			for(int i = 0; i < len; i++){
				if(i == position){
					list.get(i).setType(true);
				}else{
					list.get(i).setType(false);
				}
			}
		}
		notifyDataSetChanged();
	}
}
