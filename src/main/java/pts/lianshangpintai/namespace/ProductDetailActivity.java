/*
 * Shows one product's details and can forward it to the cart screen. onCreate binds the views,
 * sets the WebView text encoding, applies the theme, and builds a POST body from the id extra. It
 * then schedules PdcDetailTask once on a Timer thread. The task fetches and parses the reply into
 * pdcDetailBean and signals pdcDetailHandler, which calls addDataPdcDetail to fill in the image,
 * name, prices and HTML description. The add button reads the same pdcDetailBean, so it only acts
 * once a successful reply has been parsed.
 */
package pts.lianshangpintai.namespace;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcDetailBean;

/**
 * 功能：商品详情页面，查询商品信息，加入购物车
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These what codes are the contract between PdcDetailTask and pdcDetailHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_PDCDETAIL=3;//将数据展示到屏幕上
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//标题
	private ImageView image_back;//返回图片
	
	private ImageView image_pdc;//商品图片
	private TextView tv_name;//商品名称
	private TextView tv_price;//商品价格
	private TextView tv_price_yj;//商品原价
	private WebView webView;//商品描述区域
	
	private Button btn_add;//加入购物车按钮
	
	private String postdata;//查询商品接口数据
	/**
	 * Shared by the timer thread, which writes it, and by the handler and onClick on the UI
	 * thread, which read it.
	 */
	private PdcDetailBean pdcDetailBean;//查询商品返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		getDateFromHttp=new GetDateFromHttp(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_product_detail_title);
		tv_title=(TextView)this.findViewById(R.id.tv_product_detail_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_add=(Button)this.findViewById(R.id.btn_product_detail_add);
		btn_add.setOnClickListener(this);
		
		image_pdc=(ImageView)this.findViewById(R.id.image_product_detail);
		tv_name=(TextView)this.findViewById(R.id.tv_product_detail_name);
		tv_price=(TextView)this.findViewById(R.id.tv_product_detail_price);
		tv_price_yj=(TextView)this.findViewById(R.id.tv_product_detail_price_yj);
		webView=(WebView)this.findViewById(R.id.webview_product_detail);
		WebSettings settings = webView.getSettings();
		// Sets the fallback encoding for HTML that does not declare one.
		settings.setDefaultTextEncodingName("UTF-8");//设置编码
		
		// Must follow finding both relative_title and btn_add, since themeChange colours both.
		themeChange();
		
		Intent intent=getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			tv_title.setText(intent.getStringExtra("title"));
		}
		// Example: id "7" gives "appkey=K&id=7".
		postdata="appkey="+Interfaces.appKey+"&id="+intent.getStringExtra("id");
		
		timer=new Timer();
		// One-shot run after 380 ms on the Timer's own thread.
		timer.schedule(new PdcDetailTask(), 380);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			ProductDetailActivity.this.finish();
			break;
		case R.id.btn_product_detail_add:
			// 商品信息查询成功后才能加入购物车
			if(pdcDetailBean==null||pdcDetailBean.getReturns().equals("0")){
				break;
			}
			Intent intent=new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
			// Hands the product's list_buff and id to ShoppingCartActivity and marks the launch
			// with "from" set to the literal "productdetail".
			intent.putParcelableArrayListExtra("list_buff", pdcDetailBean.getList_buff());
			intent.putExtra("id", pdcDetailBean.getId());
			intent.putExtra("from", "productdetail");
			startActivity(intent);
			break;
		}
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		// The add button shares the theme colour with the title bar.
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class PdcDetailTask extends TimerTask{

		@Override
		public void run() {
			// Prepares a Looper for this timer thread; it is quit at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			// Blocks until the POST returns; a null or empty result only hides the progress
			// indicator.
			String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCDETAIL, postdata);
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				// The bean is assigned before its result code is checked, so even a failed reply
				// replaces the field.
				pdcDetailBean=ParseData.parsePdcDetail(json);
				if(pdcDetailBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(pdcDetailBean.getReturns().equals("0")){//判断返回结果码是否为0，如果为0展示返回内容
					ToastUtil.showToast(pdcDetailBean.getMessage(), ProductDetailActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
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
		// The message targets pdcDetailHandler, so its case runs on the main thread.
		Message msg=pdcDetailHandler.obtainMessage();
		msg.what=what;
		pdcDetailHandler.sendMessage(msg);
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main Looper and may update
	 * views.
	 */
	private Handler pdcDetailHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_PDCDETAIL:
				dismissProgress();
				// Passes the field that the task stored before sending this code.
				addDataPdcDetail(pdcDetailBean);
				break;
			}
		}
		
	};
	/**
	 * 功能：将数据添加到布局中
	 */
	private void addDataPdcDetail(PdcDetailBean pdcDetailBean){
		// Leaves the layout untouched when given null.
		if(pdcDetailBean!=null){
			// ImageLoader fetches the image asynchronously and sets it on image_pdc when it is
			// ready.
			ImageLoader.getInstance().displayImage(pdcDetailBean.getImg(), image_pdc);
			tv_name.setText(pdcDetailBean.getName());
			// Example: a price of 88 shows as "￥ 88". The original price below gets the same
			// prefix.
			tv_price.setText("￥ "+pdcDetailBean.getPrice());
			// The strike-through marks the original price as superseded by tv_price.
			tv_price_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_price_yj.setText("￥ "+pdcDetailBean.getPrice_yj());
			//参数依次为baseUrl、html内容、mimeType、编码、historyUrl
			webView.loadDataWithBaseURL(null, pdcDetailBean.getContent(), "text/html", "utf-8", null);
		}
	}
}
