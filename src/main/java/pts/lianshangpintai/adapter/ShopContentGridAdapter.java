/*
 * Fills a grid with one text cell per string in the given list, reusing recycled cells through the
 * ViewHolder in their tag; each string is set as it is, with no lookup.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.scp1310.R;

/**
 * The shop detail grid: one label per entry of R.array.shop_content.
 */
public class ShopContentGridAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	/**
	 * Held by reference; a null list gives an empty grid, and getItem answers the string itself.
	 */
	private List<String> list;

	public ShopContentGridAdapter(Context context, List<String> list) {
		wr = new WeakReference<Context>(context);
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
			// A holder is created only for a newly inflated cell, because a recycled cell already
			// carries one in its tag.
			convertView = inflater.inflate(R.layout.item_shop_content_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_shop_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_title;
	}
}
