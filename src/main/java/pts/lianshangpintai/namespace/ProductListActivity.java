/*
 * Lists the products of one category, optionally limited to one city. onCreate builds a POST body
 * from the id and optional city_id extras and schedules PdcListTask once on a Timer thread. The
 * task posts to the product-list endpoint and parses the reply into shopNewDetailBean. It signals
 * pdcListHandler, which shows the products in a ShopProductProductionListAdapter. Tapping a
 * product opens ProductDetailActivity with the extras that page reads.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.ShopProductProductionListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcCollectListItemBean;
import pts.lianshangpintai.data.ShopNewDetailBean;

/**
 * 功能：商品列表页面，查询某一分类（某一城市）的商品
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * These what codes link PdcListTask to pdcListHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_PDCLIST=3;//将数据展示到屏幕上
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//标题
	private ImageView image_back;//返回图片
	private ListView listView;//商品列表
	
	private ShopProductProductionListAdapter listAdapter;//商品列表适配器
	
	private String postdata;//查询商品列表接口数据
	/**
	 * Written by the timer thread and read by the handler only after MSG_ADDDATA_PDCLIST.
	 */
	private ShopNewDetailBean shopNewDetailBean;//查询商品列表返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		
		getDateFromHttp=new GetDateFromHttp(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_product_list_title);
		tv_title=(TextView)this.findViewById(R.id.tv_product_list_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_product_list);
		listView.setOnItemClickListener(this);
		
		themeChange();
		
		Intent intent=getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			tv_title.setText(intent.getStringExtra("title"));
		}
		// Example: id "5" gives "appkey=K&page=0&tid=5". A city_id of "3" then appends
		// "&city_id=3", and an empty or missing city_id appends nothing.
		postdata="appkey="+Interfaces.appKey+"&page=0&tid="+intent.getStringExtra("id");
		// 有城市时只查该城市的商品
		if(!TextUtils.isEmpty(intent.getStringExtra("city_id"))){
			postdata=postdata+"&city_id="+intent.getStringExtra("city_id");
		}
		
		timer=new Timer();
		// One-shot run after 380 ms on the Timer's own thread.
		timer.schedule(new PdcListTask(), 380);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			ProductListActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows from ShopProductProductionListAdapter are cast to PdcCollectListItemBean.
		PdcCollectListItemBean pdc_item = (PdcCollectListItemBean)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("id", pdc_item.getId());
		// ProductDetailActivity shows this name as its title and queries by the id.
		intent.putExtra("title", pdc_item.getName());
		startActivity(intent);
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class PdcListTask extends TimerTask{

		@Override
		public void run() {
			// Prepares a Looper for the timer thread; it is quit at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			// This is the same endpoint SearchActivity uses, filtered here by tid instead of
			// keyword. A null or empty reply only hides the progress indicator.
			String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata);
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				shopNewDetailBean=ParseData.parseShopNewDetail(json);
				if(shopNewDetailBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(shopNewDetailBean.getReturns()==0){//判断返回结果码是否为0，如果为0展示返回内容
					ToastUtil.showToast(shopNewDetailBean.getMessage(), ProductListActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					sendHandlerMessage(MSG_ADDDATA_PDCLIST);
				}
			}
			
			// Ends the Looper prepared at the start of run.
			Looper.myLooper().quit();
		}
		
	}
	/**
	 * 功能：给当前Activity的Handler发送Message消息
	 */
	private void sendHandlerMessage(int what){
		// The message targets pdcListHandler, so its case runs on the main thread.
		Message msg=pdcListHandler.obtainMessage();
		msg.what=what;
		pdcListHandler.sendMessage(msg);
	}
	
	/**
	 * Bound to the main Looper at construction, so it may update views.
	 */
	private Handler pdcListHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_PDCLIST:
				dismissProgress();
				// Each successful load installs a new adapter over the parsed product list.
				listAdapter=new ShopProductProductionListAdapter(ProductListActivity.this, shopNewDetailBean.getProductList());
				listView.setAdapter(listAdapter);
				break;
			}
		}
		
	};
}
