/*
 * Lists the news articles of one category. onCreate reads the title and id from the Intent, builds
 * a POST body for the first page and schedules NewsListTask once on a Timer thread. The task
 * posts, parses into shopListBean and reports through sendHandlerMessage to newsListHandler. On
 * the UI thread the handler toggles progress and, on success, installs a NewlistAdapter. Tapping a
 * row opens NewsDetailActivity with that row's id.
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
import pts.lianshangpintai.adapter.NewlistAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.ShopListBean;
import pts.lianshangpintai.data.ShopListItemBean;

/**
 * 功能：资讯列表页面，查询某一分类的资讯
 */
public class NewsTypeListSecActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * These what codes link NewsListTask to newsListHandler and need only be distinct here.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_NEWSLIST=3;//将数据展示到屏幕上
	
	private RelativeLayout relative_title;//标题区域布局
	private TextView tv_title;//标题
	private ImageView image_back;//返回图片
	private ListView listView;//资讯列表
	
	private NewlistAdapter newlistAdapter;//资讯列表适配器
	
	/**
	 * Example: id "12" with app key K gives "appkey=K&pid=12&page=0". A missing id extra is
	 * concatenated as the text null.
	 */
	private String postdata;//查询资讯列表接口数据
	/**
	 * Written by the timer thread and read by the handler only after MSG_ADDDATA_NEWSLIST.
	 */
	private ShopListBean shopListBean;//查询资讯列表返回内容的Bean类
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_type_list_sec);
		
		getDateFromHttp=new GetDateFromHttp(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_news_type_list_sec_title);
		tv_title=(TextView)this.findViewById(R.id.tv_news_type_list_sec_title);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView=(ListView)this.findViewById(R.id.listview_news_type_list_sec);
		listView.setOnItemClickListener(this);
		
		themeChange();
		
		Intent intent=getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("title"))){
			tv_title.setText(intent.getStringExtra("title"));
		}
		// Only page 0 is ever requested, because this class has no further paging.
		postdata="appkey="+Interfaces.appKey+"&pid="+intent.getStringExtra("id")+"&page=0";
		
		timer=new Timer();
		// Runs once after 380 ms on the Timer's own thread, keeping the blocking request off the
		// UI thread.
		timer.schedule(new NewsListTask(), 380);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			NewsTypeListSecActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come from NewlistAdapter and are cast to ShopListItemBean.
		ShopListItemBean item = (ShopListItemBean)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra("id", item.getId());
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
	
	private class NewsListTask extends TimerTask{

		@Override
		public void run() {
			// Prepares a Looper for the timer thread; it is quit at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			
			// Blocks until the POST returns; a null or empty result only hides the progress
			// indicator.
			String json=getDateFromHttp.obtainDataForPost(Interfaces.Url_collection, postdata);
			if(TextUtils.isEmpty(json)){
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			else{
				shopListBean=ParseData.parseNewList(json);
				if(shopListBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else if(shopListBean.getReturns().equals("0")){//判断返回结果码是否为0，如果为0展示返回内容
					ToastUtil.showToast(shopListBean.getMessage(), NewsTypeListSecActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				else{
					sendHandlerMessage(MSG_ADDDATA_NEWSLIST);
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
		// The message is queued on newsListHandler, so the matching case runs on the main thread.
		Message msg=newsListHandler.obtainMessage();
		msg.what=what;
		newsListHandler.sendMessage(msg);
	}
	
	/**
	 * Built during activity construction, so it is bound to the main Looper and may update views.
	 */
	private Handler newsListHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_NEWSLIST:
				dismissProgress();
				// Each successful load replaces the adapter with a new one over the parsed list.
				newlistAdapter=new NewlistAdapter(NewsTypeListSecActivity.this, shopListBean.getList());
				listView.setAdapter(newlistAdapter);
				break;
			}
		}
		
	};
}
