package pts.lianshangpintai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

// SKELETON: compiles only; behaviour comes under issue 4.
public class HomeActivityPageAdapter extends PagerAdapter {

	public HomeActivityPageAdapter(Context context, List<View> list) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
