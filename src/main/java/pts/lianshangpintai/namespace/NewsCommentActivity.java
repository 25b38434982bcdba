/*
 * Lists the comments for the news item whose id arrives in the Intent, and lets a logged-in user
 * post a new comment. Both jobs run as CommentTask on a Timer thread. Type 1 fetches the list from
 * URL_NEWS_COMMNET_LIST, type 2 posts to URL_NEWS_COMMENT, and each reports back through
 * newsCommentHandler on the main thread. onClick builds the send request from
 * postdata_sendcomment_1, the stored token and the encoded text, so it must be built before
 * CommentTask(2) runs.
 */
package pts.lianshangpintai.namespace;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.NewsCommentListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.control.SaveInfoService;
import pts.lianshangpintai.control.ToastUtil;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.NewsCommentBean;
import pts.lianshangpintai.data.NewsCommentListBean;
import pts.lianshangpintai.data.NewsCommentListItemBean;

/**
 * 功能：新闻评论页面，查询新闻评论列表或者发表评论
 */
public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {
	
	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_COMMENTLIST=3;//将数据展示到屏幕上
	
	private static final int MSG_COMMENT_SUCCESS=4;//发表评论成功
	
	private RelativeLayout relative_title;//标题区域布局
	
	private ImageView image_back;//返回按钮
	
	private ListView listView;//新闻评论列表区域
	
	private String postdata_commentlist;//查询新闻评论列表接口数据
	private String postdata_sendcomment;//发表评论接口数据
	private String postdata_sendcomment_1;//发表评论接口数据
	private NewsCommentListBean newsCommentListBean;//新闻评论列表bean类
	private NewsCommentBean newsCommentBean;//发表评论bean类
	private EditText edit_comment;//评论区域编辑框
	private Button btn_comment;//发送按钮
	private String pinglun;//发送中的评论内容
	
	private NewsCommentListAdapter newsCommentListAdapter;//新闻评论列表适配器
	
	private Timer timer;
	
	private GetDateFromHttp getDateFromHttp;
	
	private SaveInfoService saveInfoService;
	
	/**
	 * Page index sent with the list request; it is written into postdata_commentlist once, in
	 * initview.
	 */
	private int page=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);
		initview();
	}
	/**
	 * 功能：初始化布局
	 * 参数：无
	 * 返回值：无
	 */
	private void initview() {
		getDateFromHttp=new GetDateFromHttp(this);
		saveInfoService=new SaveInfoService(this);
		relative_title=(RelativeLayout)this.findViewById(R.id.relative_comment_1);
		image_back=(ImageView)this.findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		listView=(ListView)this.findViewById(R.id.listview_news_comment);
		newsCommentListAdapter=new NewsCommentListAdapter(this);
		// The adapter starts with no data, so the list always has an adapter; the handler later
		// fills it through updata or addone.
		listView.setAdapter(newsCommentListAdapter);
		
		btn_comment=(Button)this.findViewById(R.id.btn_news_comment_send);
		btn_comment.setOnClickListener(this);
		
		edit_comment=(EditText)this.findViewById(R.id.edit_news_comment);
		
		
		themeChange();//根据主题改变颜色
		
		postdata_commentlist="appkey="+Interfaces.appKey+"&id="+getIntent().getStringExtra("id")+"&page="+page;
		// Shared prefix for every send request; the token and comment text are appended on each
		// click because they can change between sends.
		postdata_sendcomment_1="appkey="+Interfaces.appKey+"&id="+getIntent().getStringExtra("id");
		
		timer=new Timer();
		// Loads the list on the Timer's thread after 380 ms, so the network call stays off the
		// main thread.
		timer.schedule(new CommentTask(1), 380);//开线程查询新闻评论列表
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_back:
			NewsCommentActivity.this.finish();
			break;
		case R.id.btn_news_comment_send:
			// An empty or missing stored token counts as not logged in, and nothing is sent.
			if(TextUtils.isEmpty(saveInfoService.getData("token"))){//判断用户是否已经登录
				ToastUtil.showToast("请用户先登录！", this);
				break;
			}
			
			if(TextUtils.isEmpty(edit_comment.getText().toString()))
			{//如果用户评论内容为空
				ToastUtil.showToast("评论内容不能为空！", this);
				break;
			}
			
			// Stored raw for display; only the copy placed in the request is URL-encoded.
			pinglun=edit_comment.getText().toString();
			postdata_sendcomment=postdata_sendcomment_1+"&token="+saveInfoService.getData("token")+"&pinglun="+encodeParam(pinglun);
			
			timer=new Timer();
			// A delay of 0 sends at once; the new Timer replaces the field, so onDestroy cancels
			// the most recent one.
			timer.schedule(new CommentTask(2), 0);
			
			break;
		}
	}
	
	private static String encodeParam(String value) {
		try {
			// Form-encodes the text for the request body, e.g. "a b&c" becomes "a+b%26c", so an &
			// or = in a comment cannot split it into extra parameters. Every Java platform must
			// support UTF-8, so the raw fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * 功能：实现布局皮肤颜色改变调用父类方法，布局在此设置页面颜色
	 * 参数：无
	 * 返回值：无
	 */
	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException when themeColor is not a colour string;
		// initview calls this only after both views have been found.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	private class CommentTask extends TimerTask{

		private int type;
		
		public CommentTask(int type) {
			super();
			// 1 loads the comment list and 2 posts the comment; for any other value, run sends
			// only MSG_PROGRESS_SHOW.
			this.type = type;
		}

		@Override
		public void run() {
			// A Looper on the timer thread lets ToastUtil show the server message from here.
			// It is quit at the end, so the thread is free again.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch(type){
			case 1:
				String json=getDateFromHttp.obtainDataForPost(Interfaces.URL_NEWS_COMMNET_LIST, postdata_commentlist);
				
				if(TextUtils.isEmpty(json)){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					// Every failure path uses break rather than return, so control still reaches
					// the Looper quit at the end of run.
					break;
				}
				newsCommentListBean=ParseData.parseNewsCommentList(json);
				// A count of "0" means there are no comments, and the list is left as it is.
				if(newsCommentListBean==null||newsCommentListBean.getCount().equals("0")){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				sendHandlerMessage(MSG_ADDDATA_COMMENTLIST);
				
				break;
			case 2:
				json=getDateFromHttp.obtainDataForPost(Interfaces.URL_NEWS_COMMENT, postdata_sendcomment);
				
				if(TextUtils.isEmpty(json)){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				newsCommentBean=ParseData.parseNewsComment(json);
				if(newsCommentBean==null){
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				if(newsCommentBean.getReturns().equals("0")){//发表评论失败
					ToastUtil.showToast(newsCommentBean.getMessage(), NewsCommentActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				// The handler adds the comment locally only when returns is not "0".
				sendHandlerMessage(MSG_COMMENT_SUCCESS);
				break;
			}
			Looper.myLooper().quit();
		}
		
	}
	/**
	 * 功能：给当前Activity的Handler发送Message消息
	 * 参数：what消息类型
	 * 返回值：无
	 */
	private void sendHandlerMessage(int what){
		Message msg=newsCommentHandler.obtainMessage();
		msg.what=what;
		newsCommentHandler.sendMessage(msg);
	}
	
	/**
	 * Built as a field during construction on the main thread, so messages sent from the Timer
	 * thread are handled there.
	 */
	private Handler newsCommentHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_COMMENTLIST:
				dismissProgress();
				// initview always sets an adapter, so updata replaces that adapter's data with the
				// fetched list.
				if(newsCommentListAdapter==null){
					newsCommentListAdapter=new NewsCommentListAdapter(NewsCommentActivity.this, newsCommentListBean.getList());
					listView.setAdapter(newsCommentListAdapter);
					break;
				}
				newsCommentListAdapter.updata(newsCommentListBean.getList());
				break;
			case MSG_COMMENT_SUCCESS:
				dismissProgress();
				
				NewsCommentListItemBean newsCommentListItemBean=new NewsCommentListItemBean();
				// The display name comes from the saved login data, not from the server reply.
				newsCommentListItemBean.setName(saveInfoService.getData("name"));
				// The new row is built locally rather than fetched again, from the text that was
				// sent, so edits made while the request was running don't show up here.
				newsCommentListItemBean.setPinglun(pinglun);
				// Only the day is shown, formatted as year-month-day in the device's default time
				// zone.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				newsCommentListItemBean.setTime(sdf.format(System.currentTimeMillis()));
				if(newsCommentListAdapter!=null){
					newsCommentListAdapter.addone(newsCommentListItemBean);
				}
				else{
					List<NewsCommentListItemBean> list=new ArrayList<NewsCommentListItemBean>();
					list.add(newsCommentListItemBean);
					newsCommentListAdapter=new NewsCommentListAdapter(NewsCommentActivity.this,list);
					listView.setAdapter(newsCommentListAdapter);
				}
				// Scrolls the list back to its first row after the comment is added.
				listView.setSelection(0);
				break;
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}
}
