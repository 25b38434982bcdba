/*
 * Shows one level of a product category tree passed in through the "subtypelist" extra. Items with
 * children reopen this activity on those children. Leaves open ProductListActivity for that
 * category. The optional city_id from the launching Intent is forwarded unchanged at every level,
 * so the final product list can be filtered by city. Nothing is fetched here.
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
import pts.lianshangpintai.adapter.TypeListAdapter;
import pts.lianshangpintai.data.PdcTypeItemBean;

/**
 * 功能：商品子分类列表页面
 */
public class ProductTypeListAcitivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//标题
	private ImageView image_back;//返回图片
	private ListView listView;//子分类列表
	
	private TypeListAdapter typeListAdapter;//分类列表适配器
	
	/**
	 * May be null or empty. It is forwarded as is, and ProductListActivity then leaves out the
	 * city filter.
	 */
	private String city_id;//城市id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type_list);
		
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_product_type_list_title);
		tv_title=(TextView)this.findViewById(R.id.tv_product_type_list_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_product_type_list);
		listView.setOnItemClickListener(this);
		
		// Must run after relative_title is found, since themeChange colours it.
		themeChange();
		
		Intent intent=getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			tv_title.setText(intent.getStringExtra("title"));
		}
		city_id=intent.getStringExtra("city_id");
		// The adapter receives the Parcelable list straight from the Intent.
		ArrayList<PdcTypeItemBean> list=intent.getParcelableArrayListExtra("subtypelist");
		typeListAdapter=new TypeListAdapter(this, list);
		listView.setAdapter(typeListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			ProductTypeListAcitivty.this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from typeListAdapter directly rather than through the parent view.
		PdcTypeItemBean pdcTypeItemBean=(PdcTypeItemBean)typeListAdapter.getItem(position);
		// num is a string count of children. For example, "2" opens another category level, and
		// "0" opens the product list.
		if(Integer.valueOf(pdcTypeItemBean.getNum())>0){
			Intent intent=new Intent(this,ProductTypeListAcitivty.class);
			intent.putParcelableArrayListExtra("subtypelist", pdcTypeItemBean.getList());
			intent.putExtra("title", pdcTypeItemBean.getName());
			// Forwarding city_id keeps the city filter across every nested level.
			intent.putExtra("city_id", city_id);
			startActivity(intent);
		}else{
			Intent intent=new Intent(this,ProductListActivity.class);
			intent.putExtra("title", pdcTypeItemBean.getName());
			// ProductListActivity sends this id as tid.
			intent.putExtra("id", pdcTypeItemBean.getId());
			intent.putExtra("city_id", city_id);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release is called only if the adapter was created in onCreate.
		if(typeListAdapter!=null){
			typeListAdapter.release();
		}
	}
}
