package pts.lianshangpintai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pts.lianshangpintai.data.*;

// SKELETON: compiles only; behaviour comes under issue 4.
public class NewsCommentListAdapter extends BaseAdapter {

	public NewsCommentListAdapter(Context context) {
	}

	public NewsCommentListAdapter(Context context, List<NewsCommentListItemBean> list) {
	}

	public void updata(List<NewsCommentListItemBean> list) {
	}

	public void addone(NewsCommentListItemBean item) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
