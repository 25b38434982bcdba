/*
 * Shows prepared views as pager pages: instantiateItem attaches the view at a position and returns
 * that same view as the page's key, isViewFromObject matches by identity, and destroyItem detaches
 * it.
 */
package pts.lianshangpintai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per inflated activity view of the home activity pager.
 * The pager adds a page's view when it comes near and removes it when it goes away.
 */
public class HomeActivityPageAdapter extends PagerAdapter {

	private List<View> list;

	public HomeActivityPageAdapter(Context context, List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent, so each listed view must be unattached when its page is
		// built; addView throws IllegalStateException otherwise.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
