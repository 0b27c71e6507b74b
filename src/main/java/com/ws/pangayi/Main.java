/*
 * Hosts the five-tab main screen, and on start it asks the server whether a newer version exists.
 * initWidget configures the shared location client, builds one tab per fragment class and posts
 * the version check. The reply comes back through handleMessage, which opens the update dialog.
 * The location client runs between onResume and onStop, feeding HomeApplication's lat and lon.
 * Back is handled as a press-twice-to-exit gesture timed by this screen's Timer.
 */
package com.ws.pangayi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.fragment.DotFagment;
import com.ws.pangayi.fragment.HomeFagment;
import com.ws.pangayi.fragment.MaintainFagment;
import com.ws.pangayi.fragment.MineFagment;
import com.ws.pangayi.fragment.PrepareFagment;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.UpdateVersion;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseFragmentActivity  implements TabHost.OnTabChangeListener {

	/**
	 * Static so that the two-second exit window is shared by every Main instance; the TimerTask
	 * resets it to false.
	 */
	private static Boolean isQuit = false;
	public static FragmentTabHost tabHost;//底部选项卡组件
	UpdateVersion mUpdateVersion;

	int flag;
	private LocationClient mLocationClient;	

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	private String tempcoor="gcj02";

	/**
	 * Parallel arrays: index i gives the tab tag, its fragment class and its icon selector, so all
	 * three must keep the same length and order.
	 */
	private String[] titleArray = { "首页", "预约", "管家" ,"网点","我的"};//选项文字
	private Class<?>[] fragmentArray = { HomeFagment.class,PrepareFagment.class, MaintainFagment.class,
			DotFagment.class, MineFagment.class}; //Fragment的代表类集合
	private int[] tabBackgroundArray = new int[] { R.drawable.home_menu_home_btn_selector,
			R.drawable.home_menu_prepare_btn_selector, R.drawable.home_menu_manager_btn_selector,
			R.drawable.home_menu_dot_btn_selector, R.drawable.home_menu_mine_btn_selector }; //选项图标

	Intent intent = new Intent();

	Timer timer = new Timer();

	ArrayList<View> listViews;

	@Override
	protected int getContentViewID() {
		return R.layout.main;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {

		// Uses the client created in HomeApplication.onCreate, so location fixes reach the
		// application-wide listener.
		mLocationClient = ((HomeApplication)getApplication()).mLocationClient;
		InitLocation();

		tabHost = (FragmentTabHost)findViewById(R.id.tabs);
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);

		int classCount = fragmentArray.length;
		// The loop is bounded by fragmentArray, so a shorter titleArray or tabBackgroundArray
		// would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < classCount; i++) {
			TabHost.TabSpec indicator = tabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			
			tabHost.addTab(indicator, fragmentArray[i], null); 
		}
		if(flag == 0){
			tabHost.setCurrentTab(0);
		}else{
			tabHost.setCurrentTab(flag); 
		}

		tabHost.getTabWidget().setStripEnabled(false);

		//选项卡切换事件
		tabHost.setOnTabChangedListener(this);
		mUpdateVersion = new UpdateVersion(this);
		updateVersion();
	}

	@Override
	public void onClick(View arg0) {
		
	}
 
	/**
	 * Tabs show only an image, and the drawable selector gives the selected and unselected look.
	 */
	private ImageView getTabItemView(int index) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundResource(tabBackgroundArray[index]);
		return imageView;
	}
          
	@Override
	public void onBackPressed() {
		// Clears the tab views before the activity finishes.
		tabHost.removeAllViews();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			// The first Back press only arms isQuit and shows a toast; a second press within 2000
			// ms finishes the screen and ends the process with System.exit(0), which also wipes
			// the static state in HomeApplication.
			if(!isQuit){
				isQuit = true;
				Toast.makeText(getApplicationContext(), "再按一次返回键退出胖阿姨", Toast.LENGTH_SHORT).show();

				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			}else{ 
				finish();
				System.exit(0);
			}
		}
		// Returning false for every key, Back included, reports the event as not consumed.
		return false;
	}

	@Override
	public void onTabChanged(String tabId) { 
	}

	@Override
	protected void onStop() {
		// Stops location updates whenever the screen is hidden; onResume starts them again.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// each Main has its own timer thread
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mLocationClient.start(); 
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	//------------------------------定位---------------------
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// Requests a high-accuracy fix every 1000 ms in gcj02 coordinates, with the address
		// included.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	//-------------检测版本更新---------------//
	private void updateVersion(){
		JSONObject obj = new JSONObject();
		try {
			// The hard-coded "v1.4" is what the server compares against; the reply returns
			// asynchronously through handleMessage.
			obj.put("version", "v1.4");
			Common.getDataFromHttp("", obj, handler, 1, "https://app.homeservice.example/APPAPI/version.android");
		} catch (JSONException e) {  
			e.printStackTrace();
		}        
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Gson fills VersonIndex by matching JSON keys to the field names retCode, data,
			// status, link and text.
			VersonIndex mVersonIndex = gson.fromJson(msg.obj.toString(), new TypeToken<VersonIndex>() {}.getType());
			// The dialog opens only when the server sets status to true, and it is handed the
			// download link from the same reply.
			if(mVersonIndex.data.status){
				mUpdateVersion.showUpdataDialog(mVersonIndex.data.link);
			}
			break;
		default:
			break;
		}

		return super.handleMessage(msg);
	}

	public class VersonIndex {
		String retCode;
		VersonData data;
	}
	public class VersonData {
		boolean status;
		String link;
		String text;
	}

}
