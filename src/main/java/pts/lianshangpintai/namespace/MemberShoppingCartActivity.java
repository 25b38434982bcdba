/*
 * Loads and shows the logged-in member's shopping cart. onCreate binds the views and applies the
 * theme colour. If a token is stored, it builds a POST body from the app key and token and
 * schedules CartTask once on a Timer thread. CartTask runs the query, parses the reply into
 * memberCartBean and reports back only through sendHandlerMessage. The matching what code is
 * handled by cartHandler on the UI thread, which toggles the progress indicator and, on success,
 * fills the list. memberCartBean is assigned before MSG_ADDDATA_CART is sent, so the handler
 * always reads the parsed reply.
 */
package pts.lianshangpintai.namespace;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.MemberCartBean;
import pts.lianshangpintai.data.MemberCartItemBean;

/**
 * 功能：会员购物车页面，查询已登录会员的购物车
 */
public class MemberShoppingCartActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These three what codes are the only protocol between CartTask and cartHandler; they only
	 * need to be distinct within this class.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_CART=3;//将数据展示到屏幕上
	
	private RelativeLayout relative_title;//标题区域布局
	private ImageView image_back;//返回图片
	private ListView listView;//购物车列表
	
	/**
	 * Stays null when no token is stored, because onCreate then returns before building it or
	 * starting the timer.
	 */
	private String postdata;//查询购物车接口数据
	/**
	 * Written on the timer thread and read by cartHandler only after MSG_ADDDATA_CART arrives.
	 */
	private MemberCartBean memberCartBean;//查询购物车返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	
	private SaveInfoService saveInfoService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_shopping_cart);
		
		getDateFromHttp=new GetDateFromHttp(this);
		saveInfoService=new SaveInfoService(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_member_cart_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_member_cart);
		
		// Must follow the findViewById calls, since themeChange colours relative_title.
		themeChange();
		
		// With no token the page keeps an empty list and no request is ever made.
		if(TextUtils.isEmpty(saveInfoService.getData("token"))){//判断用户是否已经登录
			ToastUtil.showToast("请用户先登录！", this);
			return;
		}
		// Example: app key K and token T give the form body "appkey=K&token=T".
		postdata="appkey="+Interfaces.appKey+"&token="+saveInfoService.getData("token");
		
		timer=new Timer();
		// One-shot run after 380 ms on the Timer's own thread, so the blocking HTTP call stays off
		// the UI thread.
		timer.schedule(new CartTask(), 380);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			MemberShoppingCartActivity.this.finish();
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
	}
	
	private class CartTask extends TimerTask{

		@Override
		public void run() {
			// Gives the timer thread a Looper, which is quit at the end of run. Each Timer has its
			// own thread and runs this task once, so prepare is called once per thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			// Blocks this background thread until the POST completes; a null or empty result is
			// treated as failure and only hides the progress indicator.
			String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPPINGCART, postdata);
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				memberCartBean=ParseData.parseMemberCart(json);
				if(memberCartBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(memberCartBean.getReturns().equals("0")){//判断返回结果码是否为0，如果为0展示返回内容
					ToastUtil.showToast(memberCartBean.getMessage(), MemberShoppingCartActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					sendHandlerMessage(MSG_ADDDATA_CART);
				}
			}
			
			// Ends the Looper prepared at the top of run.
			Looper.myLooper().quit();
		}
		
	}
	/**
	 * 功能：给当前Activity的Handler发送Message消息
	 */
	private void sendHandlerMessage(int what){
		// The message targets cartHandler, so its case runs on the thread that owns that handler
		// rather than on this timer thread.
		Message msg=cartHandler.obtainMessage();
		msg.what=what;
		cartHandler.sendMessage(msg);
	}
	
	/**
	 * Created as a field initializer while the activity is constructed, so it binds to the main
	 * Looper and handleMessage may touch views.
	 */
	private Handler cartHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_CART:
				dismissProgress();
				//每行显示商品名称、数量和单价
				List<Map<String, String>> rows=new ArrayList<Map<String, String>>();
				// A null item list yields an empty adapter, which clears the list instead of
				// failing.
				if(memberCartBean.getList()!=null){
					for(MemberCartItemBean item : memberCartBean.getList()){
						Map<String, String> row=new HashMap<String, String>();
						row.put("name", item.getName());
						row.put("info", "数量："+item.getNum()+"　单价：￥ "+item.getPrice());
						rows.add(row);
					}
				}
				// The key array and the view id array pair by position: "name" goes to text1 and
				// "info" to text2.
				listView.setAdapter(new SimpleAdapter(MemberShoppingCartActivity.this, rows, android.R.layout.simple_list_item_2,
						new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
				break;
			}
		}
		
	};
}
