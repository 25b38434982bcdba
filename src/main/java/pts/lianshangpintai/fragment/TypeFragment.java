/*
 * Shows the product category list. When the device is online, a Timer thread posts the category
 * request after a 400 ms delay, parses the JSON and caches it. When offline, or when the request
 * or parse yields nothing, the last cached JSON is read back instead. Background work only posts
 * message codes to typeHandler, which does all view and database work on its own looper. A tapped
 * category opens either its sub-type screen or its product list, carrying the current city_id.
 */
package pts.lianshangpintai.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.scp1310.R;
import pts.lianshangpintai.adapter.TypeListAdapter;
import pts.lianshangpintai.control.GetDateFromHttp;
import pts.lianshangpintai.control.ParseData;
import pts.lianshangpintai.data.Interfaces;
import pts.lianshangpintai.data.PdcTypeItemBean;
import pts.lianshangpintai.database.DBAdapter;
import pts.lianshangpintai.namespace.CityListActivity;
import pts.lianshangpintai.namespace.MainActivity;
import pts.lianshangpintai.namespace.ProductListActivity;
import pts.lianshangpintai.namespace.ProductTypeListAcitivty;
import pts.lianshangpintai.namespace.SearchActivity;

/**
 * 商品分类
 *
 */
public class TypeFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Message codes shared by TypeListTask, which only sends them, and typeHandler, which acts on
	 * them.
	 */
	private static final int MSG_PROGRESS_SHOW =1;
	private static final int MSG_PROGRESS_DISMISS =2;
	private static final int MSG_ADDDATA_TYPELIST =3;
	private static final int MSG_SAVEDATA_NATIVE=4;
	private static final int MSG_READDATA_NATIVE=5;
	private TextView main_type;
	private RelativeLayout relative_type_title;
	private ListView listView_type;
	private Button btn_shop_area;
	private ImageView image_search;
	private DBAdapter dbAdapter;
	
	
	private Timer timer;
	private String postdata_typelist;
	
	/**
	 * City id sent with every list that is opened from here; it starts at "869" and only
	 * updataCity changes it.
	 */
	private String city_id ="869";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view =inflater.inflate(R.layout.fragment_type, null);
		return view;
	}
	private GetDateFromHttp getDateFromHttp;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp=new GetDateFromHttp(getActivity());
		dbAdapter=new DBAdapter(getActivity());
		main_type=(TextView)getView().findViewById(R.id.main_type);
		// The static MainActivity.main_type label takes priority over the default title string
		// when it is non-empty.
		if(!TextUtils.isEmpty(MainActivity.main_type)){
			main_type.setText(MainActivity.main_type);
		}else{
			main_type.setText(getResources().getString(R.string.main_btns_2));
		}
		
		
		relative_type_title=(RelativeLayout)getView().findViewById(R.id.relative_type_title);
		
		listView_type=(ListView)getView().findViewById(R.id.listview_type);
		
		listView_type.setOnItemClickListener(this);
		// The arguments are pauseOnScroll=false and pauseOnFling=true, so ImageLoader keeps
		// loading during a slow scroll and pauses only during a fling.
		listView_type.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,true));
		
		image_search=(ImageView)getView().findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		
		btn_shop_area=(Button)getView().findViewById(R.id.btn_shop_area);
		btn_shop_area.setText("全部");
		btn_shop_area.setOnClickListener(this);
		
		themeChange();
		
		
		
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Connected or connecting: the fetch runs once on a Timer thread after 400 ms. With no
		// network the cached JSON is shown at once.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				postdata_typelist="appkey="+Interfaces.appKey;
				timer=new Timer();
				timer.schedule(new TypeListTask(), 400L);
		}else{
			
			sendHandlerMessage(MSG_READDATA_NATIVE);
		}
	}
	private TypeListAdapter typeListAdapter;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null adapter means no list has loaded yet, so taps are ignored.
		if(typeListAdapter!=null){
			PdcTypeItemBean pdcTypeItemBean=(PdcTypeItemBean)typeListAdapter.getItem(position);
			// getNum is parsed as an int. For example, "2" opens ProductTypeListAcitivty with the
			// nested sub-type list, while "0" opens ProductListActivity for this type's id.
			if(Integer.valueOf( pdcTypeItemBean.getNum())>0){
				Intent intent=new Intent(getActivity(),ProductTypeListAcitivty.class);
				ArrayList<PdcTypeItemBean> list=pdcTypeItemBean.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", pdcTypeItemBean.getName());
				intent.putExtra("city_id", city_id);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),ProductListActivity.class);
				intent.putExtra("title", pdcTypeItemBean.getName());
				intent.putExtra("id", pdcTypeItemBean.getId());
				intent.putExtra("city_id", city_id);
				startActivity(intent);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_search:{
			
			Intent intent =new Intent(getActivity(),SearchActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
		case R.id.btn_shop_area:{
			Intent intent =new Intent(getActivity(),CityListActivity.class); 
			// The host activity, not this fragment, starts the city list with request code 301, so
			// the result is delivered to the activity.
			getActivity().startActivityForResult(intent, 301);
			break;
		}
		}
		
		
	}
	/***
	 * 切换城市；id 为 "-1" 或城市为"全部"时保留原城市 id
	 * @param city
	 * @param id
	 */
	public void updataCity( String city,String id){
		
			// The label always changes. For example, ("全部", "12") shows 全部 but keeps the previous
			// city_id, while a named city with "12" sets city_id to "12".
			btn_shop_area.setText(city);
			if(!id.equals("-1") && !city.equals("全部"))
				city_id=id;
		
	}
	@Override
	public void themeChange() {
		super.themeChange();
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// timer.cancel stops a fetch that has not started yet; a task that is already running
		// still finishes and posts its messages.
		if(typeListAdapter!=null)
			typeListAdapter.release();
		if(timer!=null)
			timer.cancel();
	}
	/**
	 * Assigned on the timer thread and read by typeHandler only after the message sent after the
	 * assignment.
	 */
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;
	private class TypeListTask extends TimerTask{
		
		@Override
		public void run() {
			Looper.prepare();
				sendHandlerMessage(MSG_PROGRESS_SHOW);
				
				// Blocking POST on the timer thread. An empty response and an empty parse result
				// both fall back to the cache.
				String jsonString=getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCTYPE, postdata_typelist);
				if(!TextUtils.isEmpty(jsonString)){
					list_pdcTypeItemBeans=ParseData.parsePdcType(jsonString);
					if(list_pdcTypeItemBeans!=null && list_pdcTypeItemBeans.size()>0){
						// The save is sent before the add, and the handler processes messages in
						// send order, so the cache row is written before the list is shown.
						sendHandlerMessage(MSG_SAVEDATA_NATIVE,jsonString);
						sendHandlerMessage(MSG_ADDDATA_TYPELIST);
					}else{
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_READDATA_NATIVE);
					}
					
				}else{
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_READDATA_NATIVE);
				}
			Looper.myLooper().quit();
			
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * fragment; every view and database step below runs there.
	 */
	private Handler typeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_TYPELIST:
				dismissProgress();
				typeListAdapter=new TypeListAdapter(getActivity(), list_pdcTypeItemBeans);
				listView_type.setAdapter(typeListAdapter);
				break;
			case MSG_SAVEDATA_NATIVE:{
				// Row id 2 holds this screen's cached JSON. The row is updated if it exists,
				// otherwise inserted, so repeated saves keep a single row.
				dbAdapter.open();
				Cursor cursor=
						dbAdapter.select(2L);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						dbAdapter.update(String.valueOf( msg.obj), 2L);
					}else{
						dbAdapter.insert(String.valueOf( msg.obj));
					}
					cursor.close();
					dbAdapter.close();
				}
				break;
			}
			case MSG_READDATA_NATIVE:{
				dbAdapter.open();
				Cursor cursor=
						dbAdapter.select(2L);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						Log.e("typefragment", "---MSG_READDATA_NATIVE----");
						String jsonString=cursor.getString(cursor.getColumnIndex("content"));
						// The cached JSON is parsed again. When no row exists yet, the list stays
						// empty.
						list_pdcTypeItemBeans=ParseData.parsePdcType(jsonString);
						typeListAdapter=new TypeListAdapter(getActivity(), list_pdcTypeItemBeans);
						listView_type.setAdapter(typeListAdapter);
					}
					cursor.close();
					dbAdapter.close();
				}
				
				break;
			}
			
			}
		}
		
	};
	/**
	 * obtainMessage takes a Message from the handler's pool instead of allocating a new one.
	 */
	private void sendHandlerMessage(int what){
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		typeHandler.sendMessage(msg);
	}
	private void sendHandlerMessage(int what,String jsonContent){
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		msg.obj=jsonContent;
		typeHandler.sendMessage(msg);
		
	}
}
