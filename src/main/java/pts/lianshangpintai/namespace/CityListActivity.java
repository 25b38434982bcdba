/*
 * Fetches the city list on a timer thread 200 ms after the screen is created and passes the
 * outcome to a main-thread handler as message codes. The handler shows or closes the progress
 * dialog and fills two parallel lists, names and ids, each starting with "全部" and "-1". A tapped
 * row sends its name and id back as the activity result and closes the screen.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.CityItemBean;
import pts.lianshangpintai.data.Interfaces;

/**
 * 功能：城市列表，选中的城市名称和 id 返回给分类页面
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int MSG_PROGRESS_SHOW = 1;// 显示正在加载进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消正在加载进度条
	private static final int MSG_ADDDATA_CITYLIST = 3;// 将城市展示到列表

	private RelativeLayout relative_title;// 标题区域布局
	private ImageView image_back;// 返回图片
	private ListView listView_city;// 城市列表

	private ArrayList<CityItemBean> list_city;// 服务器返回的城市
	private ArrayList<String> list_name = new ArrayList<String>();// 列表显示的城市名称，第一项"全部"
	private ArrayList<String> list_id = new ArrayList<String>();// 与名称对应的城市 id，"全部"为"-1"

	private Timer timer;
	private GetDateFromHttp getDateFromHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		getDateFromHttp = new GetDateFromHttp(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_city_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView_city = (ListView) findViewById(R.id.listview_city);
		listView_city.setOnItemClickListener(this);
		// Has to run after relative_title is found, because the override colours that view.
		themeChange();

		timer = new Timer();
		// Runs once on the timer's own thread, so the blocking network call stays off the main
		// thread.
		timer.schedule(new CityListTask(), 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			CityListActivity.this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list_name and list_id alike, so the name and id always come from the
		// same city.
		Intent intent = new Intent();
		intent.putExtra("city", list_name.get(position));
		intent.putExtra("id", list_id.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws if the saved colour is not a valid colour string.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private class CityListTask extends TimerTask {

		@Override
		public void run() {
			// Gives the timer thread a Looper for this one run and quits it at the end; the task
			// is scheduled once, so prepare runs only once on that thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// A blocking POST that carries only the app key.
			String json = getDateFromHttp.obtainDataForPost(Interfaces.URL_CITY, "appkey=" + Interfaces.appKey);
			// An empty answer and a failed parse end the same way: the dialog closes and the list
			// stays empty.
			if (!TextUtils.isEmpty(json)) {
				// Written on the timer thread and read by the handler only after
				// MSG_ADDDATA_CITYLIST is sent, so the handler sees the parsed list.
				list_city = ParseData.parseCity(json);
				if (list_city != null) {
					sendHandlerMessage(MSG_ADDDATA_CITYLIST);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit();
		}
	}

	private void sendHandlerMessage(int what) {
		// Messages go to cityHandler, which is created when the activity is constructed on the
		// main thread, so handleMessage runs there.
		Message msg = cityHandler.obtainMessage();
		msg.what = what;
		cityHandler.sendMessage(msg);
	}

	private Handler cityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_CITYLIST:
				dismissProgress();
				// For example, an answer with city A (id 5) and city B (id 9) gives names ["全部",
				// "A", "B"] and ids ["-1", "5", "9"].
				list_name.add("全部");
				list_id.add("-1");
				for (CityItemBean item : list_city) {
					list_name.add(item.getName());
					list_id.add(item.getId());
				}
				// list_name is given to the adapter directly, so the rows show its contents in
				// order.
				listView_city.setAdapter(new ArrayAdapter<String>(CityListActivity.this, android.R.layout.simple_list_item_1, list_name));
				break;
			}
		}
	};
}
