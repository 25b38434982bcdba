/*
 * Adapts comment beans to rows of name, time and text; getView reuses rows through the ViewHolder
 * kept in the view's tag. updata swaps the whole list and addone inserts one comment at the top,
 * and each then calls notifyDataSetChanged so the list redraws. The constructor without a list
 * starts with no rows.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.data.NewsCommentListItemBean;

/**
 * Comments of a news item: name, date and text, newest first. The list may be null until the
 * first page arrives.
 */
public class NewsCommentListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<NewsCommentListItemBean> list;

	/**
	 * Leaves list null, so getCount answers 0 until updata or addone supplies rows.
	 */
	public NewsCommentListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public NewsCommentListAdapter(Context context, List<NewsCommentListItemBean> list) {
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
			convertView = inflater.inflate(R.layout.item_news_comment_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_news_comment_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_news_comment_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_news_comment_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Positions stay below getCount, so the list is non-null whenever a row is asked for.
		NewsCommentListItemBean itemBean = list.get(position);
		if (itemBean != null) {
			viewHolder.tv_name.setText(itemBean.getName());
			viewHolder.tv_time.setText(itemBean.getTime());
			viewHolder.tv_content.setText(itemBean.getPinglun());
		}
		return convertView;
	}

	/**
	 * Replaces the rows with the given list (kept by reference); null empties the view.
	 */
	public void updata(List<NewsCommentListItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Puts a comment just sent at the top, creating the list when none is held.
	 */
	public void addone(NewsCommentListItemBean item) {
		// After the list-less constructor, or after updata(null), there is no list yet to insert
		// into.
		if (list == null)
			list = new ArrayList<NewsCommentListItemBean>();
		// Index 0 puts the comment before the loaded ones, which keeps the newest first; if the
		// list came from a caller, that caller's list gains the item too.
		list.add(0, item);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_content;
	}
}
