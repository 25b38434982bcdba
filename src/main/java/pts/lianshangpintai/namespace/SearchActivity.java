/*
 * Searches products by keyword. Nothing loads on open. Each search press checks the keyword,
 * builds a POST body with the keyword URL-encoded and starts a new Timer whose SearchTask runs
 * immediately. The task posts to the same product-list endpoint as ProductListActivity and parses
 * the reply into shopNewDetailBean. It signals searchHandler, which replaces the result list.
 * Tapping a result opens ProductDetailActivity just as the product list page does.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 功能：搜索页面，按关键字查询商品
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * These what codes link SearchTask to searchHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_SEARCH=3;//将数据展示到屏幕上
	
	private RelativeLayout relative_title;//标题区域布局
	private ImageView image_back;//返回图片
	private EditText edit_keyword;//关键字编辑框
	private Button btn_search;//搜索按钮
	private ListView listView;//搜索结果列表
	
	private ShopProductProductionListAdapter listAdapter;//商品列表适配器
	
	/**
	 * Rebuilt on every search press, so each request carries the current keyword.
	 */
	private String postdata;//搜索接口数据
	/**
	 * Written by the timer thread and read by the handler only after MSG_ADDDATA_SEARCH.
	 */
	private ShopNewDetailBean shopNewDetailBean;//搜索返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		getDateFromHttp=new GetDateFromHttp(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_search_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		edit_keyword=(EditText)this.findViewById(R.id.edit_search_keyword);
		btn_search=(Button)this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_search);
		listView.setOnItemClickListener(this);
		
		themeChange();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			SearchActivity.this.finish();
			break;
		case R.id.btn_search:
			// Only a truly empty field is rejected; whitespace-only text is still sent.
			if(TextUtils.isEmpty(edit_keyword.getText().toString())){//关键字为空时不搜索
				ToastUtil.showToast("请输入关键字！", this);
				break;
			}
			// Encoding keeps an "&" or "=" in the keyword from splitting the form body. For
			// example, "a b&c" becomes "a+b%26c".
			postdata="appkey="+Interfaces.appKey+"&page=0&keyword="+encodeParam(edit_keyword.getText().toString());
			
			timer=new Timer();
			// A delay of 0 starts the request at once on a new Timer thread. Each press gets its
			// own Timer, so repeated presses send independent requests.
			timer.schedule(new SearchTask(), 0);
			break;
		}
	}
	
	/**
	 * UTF-8 must be supported by every Java platform, so the fallback that returns the raw value
	 * is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Results come from ShopProductProductionListAdapter and are cast to
		// PdcCollectListItemBean.
		PdcCollectListItemBean pdc_item = (PdcCollectListItemBean)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("id", pdc_item.getId());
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
		// The search button shares the theme colour with the title bar.
		btn_search.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class SearchTask extends TimerTask{

		@Override
		public void run() {
			// Prepares a Looper for this timer thread; it is quit at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			// Blocks until the POST returns; a null or empty result only hides the progress
			// indicator.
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
					ToastUtil.showToast(shopNewDetailBean.getMessage(), SearchActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					sendHandlerMessage(MSG_ADDDATA_SEARCH);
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
		// The message targets searchHandler, so its case runs on the main thread.
		Message msg=searchHandler.obtainMessage();
		msg.what=what;
		searchHandler.sendMessage(msg);
	}
	
	/**
	 * Bound to the main Looper at construction, so it may update views.
	 */
	private Handler searchHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_SEARCH:
				dismissProgress();
				// Each successful search replaces the adapter, discarding the previous results.
				listAdapter=new ShopProductProductionListAdapter(SearchActivity.this, shopNewDetailBean.getProductList());
				listView.setAdapter(listAdapter);
				break;
			}
		}
		
	};
}
