/*
 * Adapts news-type beans to one-line rows: getView takes the bean at the position and sets its
 * name, reusing recycled rows through the ViewHolder in their tag. The list is held by reference,
 * and no method replaces it.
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
import pts.lianshangpintai.data.NewsTypeItemBean;

/**
 * The categories of a shop's "more" page: one name per news type. getItem returns the bean, which
 * the screen reads through getItemAtPosition.
 */
public class ShopProductMoreListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<NewsTypeItemBean> list;

	public ShopProductMoreListAdapter(Context context, List<NewsTypeItemBean> list) {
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
			// Inflated without a parent, so layout parameters from the row's root element are not
			// used.
			convertView = inflater.inflate(R.layout.item_shop_product_more_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_shop_product_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions stay below getCount, so list is non-null here; a null entry is skipped rather
		// than shown.
		NewsTypeItemBean itemBean = list.get(position);
		if (itemBean != null)
			viewHolder.tv_name.setText(itemBean.getName());
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_name;
	}
}
