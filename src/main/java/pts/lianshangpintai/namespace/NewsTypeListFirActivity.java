/*
 * Shows one level of a news category tree passed in through the "subtypelist" extra and lets the
 * user drill down it. Nothing is fetched here; the list and the title both come from the launching
 * Intent. Tapping an item that has children reopens this activity on those children. Tapping a
 * leaf opens NewsTypeListSecActivity with the item's name and id.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopProductMoreListAdapter;
import pts.lianshangpintai.data.NewsTypeItemBean;

/**
 * 功能：资讯子分类列表页面
 */
public class NewsTypeListFirActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//标题
	private ImageView image_back;//返回图片
	private ListView listView;//子分类列表
	
	private ShopProductMoreListAdapter shopProductMoreListAdapter;//资讯分类列表适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_type_list_fir);
		
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_news_type_list_fir_title);
		tv_title=(TextView)this.findViewById(R.id.tv_news_type_list_fir_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_news_type_list_fir);
		listView.setOnItemClickListener(this);
		
		// Must run after relative_title is found, since themeChange colours it.
		themeChange();
		
		Intent intent=getIntent();
		// The title view keeps its layout text unless a non-empty title extra was supplied.
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			tv_title.setText(intent.getStringExtra("title"));
		}
		// The list arrives as Parcelables and goes to the adapter as is.
		ArrayList<NewsTypeItemBean> list=intent.getParcelableArrayListExtra("subtypelist");
		shopProductMoreListAdapter=new ShopProductMoreListAdapter(this, list);
		listView.setAdapter(shopProductMoreListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			NewsTypeListFirActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Assumes the adapter returns NewsTypeItemBean objects for its positions.
		NewsTypeItemBean bean = (NewsTypeItemBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// num is a string count of children. For example, "3" opens another level of this page,
		// and "0" opens the article list.
		if (Integer.valueOf(bean.getNum()) > 0) {
			intent.setClass(this, NewsTypeListFirActivity.class);
			// The extra keys match the ones onCreate reads, so the nested page shows the children
			// under the child's own title.
			intent.putParcelableArrayListExtra("subtypelist", bean.getList());
			intent.putExtra("title", bean.getName());
			startActivity(intent);
		} else {
			intent.setClass(this, NewsTypeListSecActivity.class);
			intent.putExtra("title", bean.getName());
			// NewsTypeListSecActivity sends this id as pid in its query.
			intent.putExtra("id", bean.getId());
			startActivity(intent);
		}
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
}
