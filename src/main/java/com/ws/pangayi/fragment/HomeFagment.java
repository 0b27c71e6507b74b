/*
 * Builds the home screen: a banner pager that advances every two seconds, a short list of
 * recommended shops, shortcut buttons, and a cache of the job-kind data used by the booking
 * buttons. initWidget starts three HTTP requests, each answered on a Handler by what code, and
 * parses the JSON replies with Gson into the nested index classes below. Each successful reply is
 * saved to DatabaseService, and the saved copy is reloaded when a later request fails. The banner
 * thread mThread and the page-change listener share atomicInteger as the index of the next page,
 * and the thread must be started only after imgs has been built.
 */
package com.ws.pangayi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseFragment;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.Main;
import com.ws.pangayi.activity.CaptureActivity;
import com.ws.pangayi.activity.CheckAct;
import com.ws.pangayi.activity.DotMapAct;
import com.ws.pangayi.activity.Login;
import com.ws.pangayi.activity.PrepareStep1_Act;
import com.ws.pangayi.activity.RecommendADWebViewAct;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.ExampleUtil;
import com.ws.pangayi.tools.HelpClass;
import com.ws.pangayi.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the scan, check, work and reset buttons are all handled by this fragment's onClick,
 * dispatched by view id.
 */
public class HomeFagment extends BaseFragment implements View.OnClickListener {// 首页
	/**
	 * Sent to PrepareStep1_Act by the work buttons; it keeps the previous match when no entry has
	 * the requested id.
	 */
	WorkKind mWorkKind = new WorkKind();
	LinearLayout checkLayout;
	DatabaseService db;
	LinearLayout group;
	ViewPager vp_guide;
	private guidePageAdapter adapter;
	private List<View> pageViews = new ArrayList<View>();
	private ImageView img;
	/**
	 * Dot indicators, one per banner page; rebuilt by initCirclePoint and read by onPageSelected
	 * and atomicOption.
	 */
	private ImageView[] imgs;
	/**
	 * Index of the next banner page; written by the banner thread and by onPageSelected on the
	 * main thread.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private boolean isContinue = true;
	/**
	 * Backing list of dotAdapter, holding at most three shops at a time.
	 */
	ArrayList<Recommend> dot_list = new ArrayList<Recommend>();
	ArrayList<Banner> banner_list = new ArrayList<Banner>();
	LinearLayout no_net_layout;
	/**
	 * Job-kind data, either parsed from the database copy or from a reply with what 2; it stays
	 * null until one of them succeeds.
	 */
	PrepareIndex mPrepareIndex = null;
	String prepareStr = null;
	private SwipeListView mListview;
	String userToken = "";
	ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
	String TAG = "极光推送";
	Button resetBtn;
	Common common = new Common();
	String adStr;
	String recommendStr;
	ScrollView homeScrollview;
	View v;
	int position;

	@Override
	protected int getContentViewID() {
		return R.layout.home_home_layout;
	}

	@Override
	protected void initWidget(View view, Bundle savedInstanceState) {
		// Chooses where the job-kind data comes from before any view is wired: a network fetch
		// when the last fetch is too old and a network is up, otherwise the database copy.
		db = new DatabaseService(getActivity());
		long oldTime = getLongFromSP("SpName", "OldTime");
		// 上次获取的的时间和当前时间相差大于7天就从网络获取，否则从数据库获取
		if ((time - oldTime) > HelpClass.SevenDays && common.isNetworkAvailable(getActivity())) {
			getWorkKind();
		} else {
			db.open();
			prepareStr = db.getWorkTypeMes();
			db.close();
			mPrepareIndex = gson.fromJson(prepareStr, new TypeToken<PrepareIndex>() {
			}.getType());
			// A missing or empty database copy also leads to a network fetch, so the work buttons
			// have data on a first launch even when the seven days have not passed.
			if (mPrepareIndex == null || prepareStr.equals("") || mPrepareIndex.data.list.size() == 0) {
				getWorkKind();
			}
		}
		v = view;
		checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
		homeScrollview = (ScrollView) view.findViewById(R.id.home_scrollview);
		// The scan and check buttons are built in code with fixed ids so that onClick can match
		// them; each is half the screen width and 0.23 of the width tall, e.g. 270 by 248 pixels
		// on a 1080-pixel-wide screen.
		Button saoBtn = new Button(getActivity()), checkBtn = new Button(getActivity());
		saoBtn.setId(HelpClass.ID_SAO_BTN);
		checkBtn.setId(HelpClass.ID_CHECK_BTN);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width / 2, (int) (width * 0.23));
		saoBtn.setLayoutParams(l);
		saoBtn.setBackgroundResource(R.drawable.btn_sao);
		l = new LinearLayout.LayoutParams(width / 2, (int) (width * 0.23));
		checkBtn.setLayoutParams(l);
		checkBtn.setBackgroundResource(R.drawable.btn_check);
		ImageView divierImg = new ImageView(getActivity());
		divierImg.setBackgroundResource(R.drawable.divier_shu);
		l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		divierImg.setLayoutParams(l);
		checkLayout.addView(saoBtn);
		checkLayout.addView(divierImg);
		checkLayout.addView(checkBtn);
		checkBtn.setOnClickListener(this);
		saoBtn.setOnClickListener(this);
		Button workBtn1 = (Button) view.findViewById(R.id.btn1);
		workBtn1.setOnClickListener(this);
		Button workBtn2 = (Button) view.findViewById(R.id.btn2);
		workBtn2.setOnClickListener(this);
		Button workBtn3 = (Button) view.findViewById(R.id.btn3);
		workBtn3.setOnClickListener(this);
		Button workBtn4 = (Button) view.findViewById(R.id.btn4);
		workBtn4.setOnClickListener(this);
		Button workBtn5 = (Button) view.findViewById(R.id.btn5);
		workBtn5.setOnClickListener(this);
		Button workBtn6 = (Button) view.findViewById(R.id.btn6);
		workBtn6.setOnClickListener(this);
		vp_guide = (ViewPager) view.findViewById(R.id.page);
		adapter = new guidePageAdapter(pageViews);
		group = (LinearLayout) view.findViewById(R.id.viewGroup);
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(new guidePageChangeListener());
		no_net_layout = (LinearLayout) view.findViewById(R.id.layout_no_net);
		Button resetBtn = (Button) view.findViewById(R.id.reset_btn);
		resetBtn.setOnClickListener(this);
		mListview = (SwipeListView) view.findViewById(R.id.listview);
		mListview.setAdapter(dotAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
		userToken = getStringFromSP("SpName", "SpToken");
		// Only a logged-in user gets a push alias and a user-info refresh; the alias is the stored
		// user id.
		if (getBooleanFromSP("SpName", "SpLoginFlag")) {
			String userId = "" + getStringFromSP("SpName", "SpUserId");
			Common.addAlise(handler, userId);
			getUserInfo();
		}
		// The cached shop list is shown first, then fresh banners and shops are requested, and
		// their replies replace what is on screen.
		get_DB_Recommend_Dot();
		getBannerImg();
		getRecommendDot();
	}

	/**
	 * Reads the saved shop list only after at least one shop reply has succeeded, since the
	 * first_load flag is set in dotHandler.
	 */
	private void get_DB_Recommend_Dot() {
		if (getBooleanFromSP("SpName", "first_load")) {
			db.open();
			recommendStr = db.getRecommendDot();
			db.close();
			jiexiRecommendDotInfo(recommendStr);
		}
	}

	/**
	 * Fallback for a failed banner request; it also depends on the first_load flag, which only a
	 * successful shop reply sets.
	 */
	private void get_Db_AD_Info() {
		if (getBooleanFromSP("SpName", "first_load")) {
			db.open();
			adStr = db.getADMes();
			db.close();
			jiexiADInfo(adStr);
		}
	}

	/**
	 * Replaces the banner list, rebuilds the pager pages and their dots, then starts the
	 * auto-scroll thread; pages must exist before the thread reads imgs.
	 */
	private void jiexiADInfo(String string) {
		BannerIndex mBannerIndex = gson.fromJson(string, new TypeToken<BannerIndex>() {
		}.getType());
		banner_list.clear();
		banner_list.addAll(mBannerIndex.data.list);
		initPageAdapter();
		initCirclePoint(v);
		// the banner thread runs from the first load on; a reload must not start it again
		if (mThread.getState() == Thread.State.NEW) {
			mThread.start();
		}
		// 设置滚动的滚动scrollview到顶部，避免滚动布局到底部
		homeScrollview.scrollTo(0, 0);
	}

	/**
	 * Hides the no-network layout, then picks one block of three shops at random from the
	 * recommendation reply.
	 */
	protected void jiexiRecommendDotInfo(String string) {
		no_net_layout.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
		RecommendIndex mRecommendIndex = gson.fromJson(string, new TypeToken<RecommendIndex>() {
		}.getType());
		dot_list.clear();
		// nextInt(3) + 1 gives 1, 2 or 3: case 1 takes items 0 to 2, case 2 items 3 to 5, case 3
		// items 6 to 8. With 5 items, case 2 falls back to items 0 to 2; with 2 items, case 1 adds
		// nothing while cases 2 and 3 add both.
		int Num = new Random().nextInt(9 / 3) + 1;
		switch (Num) {
		case 1:
			if (mRecommendIndex.data.list.size() > 3 || mRecommendIndex.data.list.size() == 3) {
				dot_list.addAll(mRecommendIndex.data.list.subList(0, 3));
			}
			break;
		case 2:
			if (mRecommendIndex.data.list.size() > 6 || mRecommendIndex.data.list.size() == 6) {
				dot_list.addAll(mRecommendIndex.data.list.subList(3, 6));
			} else {
				dot_list.addAll(mRecommendIndex.data.list.subList(0, Math.min(3, mRecommendIndex.data.list.size())));
			}
			break;
		case 3:
			if (mRecommendIndex.data.list.size() > 9 || mRecommendIndex.data.list.size() == 9) {
				dot_list.addAll(mRecommendIndex.data.list.subList(6, 9));
			} else {
				dot_list.addAll(mRecommendIndex.data.list.subList(0, Math.min(3, mRecommendIndex.data.list.size())));
			}
			break;
		default:
			break;
		}
		// The list sits inside a ScrollView, so its height is set from its children.
		Common.setListViewHeightBasedOnChildren(mListview);
		dotAdapter.notifyDataSetChanged();
		// 设置滚动的滚动scrollview到顶部，避免滚动布局到底部
		homeScrollview.scrollTo(0, 0);
	}

	/**
	 * The reply comes back on handler with what 1 and is stored by saveData.
	 */
	private void getUserInfo() {
		try {
			Common.getDataFromHttp(userToken, handler, 1, "https://api.example/APPAPI/user.info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Banner replies: what 1 carries the JSON, which is shown and then saved; any other code loads
	 * the saved copy instead.
	 */
	Handler AD_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 1:
				jiexiADInfo(msg.obj.toString());
				db.open();
				db.saveADMes(msg.obj.toString());
				db.close();
				break;
			default:
				get_Db_AD_Info();
				break;
			}
			return false;
		}
	});

	private void getBannerImg() {
		try {
			Common.getDataFromHttp("", AD_handler, 1, "https://api.example/APPAPI/data.banner");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shop replies: what 1 is shown, cached and marks that cached data now exists; -1 shows the
	 * no-network layout only when nothing was ever cached, so a cached list stays visible; any
	 * other code repeats the request right away.
	 */
	Handler dotHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 1:
				jiexiRecommendDotInfo(msg.obj.toString());
				saveBooleanToSp("SpName", "first_load", true);
				db.open();
				db.saveRecommendDot(msg.obj.toString());
				db.close();
				break;
			case -1:
				if (!getBooleanFromSP("SpName", "first_load")) {
					no_net_layout.setVisibility(View.VISIBLE);
					mListview.setVisibility(View.GONE);
				}
				break;
			default:
				getRecommendDot();
				break;
			}
			return false;
		}
	});

	private void getRecommendDot() {
		try {
			Common.getDataFromHttp("", dotHandler, 1, "https://api.example/APPAPI/shop.recommend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog shown here is dismissed by handleMessage when the what 2 reply arrives.
	 */
	private void getWorkKind() {
		showProgressDialog("");
		try {
			Common.getDataFromHttp("", handler, 2, "https://api.example/APPAPI/reservate.jobsalary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the current index to viewHandler and then advances it, pausing two seconds per step in
	 * atomicOption.
	 */
	Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// runs until onDestroy interrupts it
			while (!Thread.currentThread().isInterrupted()) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(atomicInteger.get());
					atomicOption();
				}
			}
		}

	});
	/**
	 * Created on the main thread with the fragment, so setCurrentItem runs on the UI thread even
	 * though the index comes from mThread.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp_guide.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	/**
	 * After the last page the index drops by 100, e.g. with 3 pages 2 becomes 3 and then -97.
	 * ViewPager clamps a negative item to 0, and onPageSelected(0) then resets the index to 0, so
	 * the pager wraps to the first page.
	 */
	private void atomicOption() {
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imgs.length - 1) {
			atomicInteger.getAndAdd(-100);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// keeps the interrupt, so the loop in mThread ends
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * Gson shape of the banner reply: data holding list, an array of banners.
	 */
	public class BannerIndex {
		public BannerData data;
	}

	public class BannerData {
		ArrayList<Banner> list;
	}

	/**
	 * Serializable so that one banner can be passed in an Intent to RecommendADWebViewAct.
	 */
	public static class Banner implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String img;
		public String title;
		public String url;
	}

	/**
	 * Gson shape of the shop reply: data holding list.
	 */
	public class RecommendIndex {
		public RecommendData data;
	}

	public class RecommendData {
		ArrayList<Recommend> list;
	}

	/**
	 * lat and lon are strings that getView parses as doubles, so they must be numeric for a row to
	 * be built.
	 */
	public static class Recommend implements Serializable {
		private static final long serialVersionUID = 1L;
		public String addr;
		public String at;
		public String cm;
		public String code;
		public double distance;
		public String district;
		public String duty;
		public String id;
		public String img;
		public String isdomestic;
		public String lat;
		public String lon;
		public String name;
		public String orgid;
		public String phone;
	}

	/**
	 * Gson shape of the job-kind reply; a WorkKind from its list is passed in an Intent, hence
	 * Serializable all the way down.
	 */
	public class PrepareIndex implements Serializable {
		private static final long serialVersionUID = 1L;
		public Data data;
	}

	public class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<WorkKind> list;
	}

	public static class WorkKind implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<Districts> districts;
		public String id;
		public String name;
		public ArrayList<Skill> skills;
	}

	public class Districts implements Serializable {
		private static final long serialVersionUID = 1L;
		public String avg;
		public String cts;
		public String id;
		public String low;
		public String mid;
		public String name;
		public ArrayList<Salary> salary;
		public String top;
	}

	public class Skill implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
	}

	public class Salary implements Serializable {
		private static final long serialVersionUID = 1L;
		public String max;
		public String min;
		public String t;
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			Login.UserIndex index = gson.fromJson(msg.obj.toString(), new TypeToken<Login.UserIndex>() {
			}.getType());
			saveData(index);
			break;
		case 2:
			// The raw JSON is kept so that the same string can be saved to the database.
			prepareStr = msg.obj.toString();
			mPrepareIndex = gson.fromJson(msg.obj.toString(), new TypeToken<PrepareIndex>() {
			}.getType());
			// a reply without the list is neither used nor cached
			if (mPrepareIndex.data == null || mPrepareIndex.data.list == null) {
				mPrepareIndex = null;
				break;
			}
			// 将准备工作改变后的数据存入数据库
			db.open();
			db.saveWorkTypeMes(prepareStr);
			db.close();
			// 保存从网络获取准备开工数据的时间
			saveLongToSp("SpName", "OldTime", time);
			break;
		case 5:
			CollectionIndex mCollectionIndex = gson.fromJson(msg.obj.toString(), new TypeToken<CollectionIndex>() {
			}.getType());
			// Shows the server's message for a collection request started from a list row.
			showShortToast(mCollectionIndex.data.msg);
			break;
		case HelpClass.MSG_SET_ALIAS:
			// A retry posted by mAliasCallback; the message carries the alias string.
			JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Logs the result of setting the push alias; only code 6002 leads to a retry.
	 */
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e(TAG, logs);
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getActivity())) {
					// Posts MSG_SET_ALIAS with the same alias after 60 000 ms; handleMessage then
					// calls setAliasAndTags again, and each new timeout can schedule another
					// retry.
					handler.sendMessageDelayed(handler.obtainMessage(HelpClass.MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.e(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Writes the user fields to preferences and replaces every stored address with the ones in the
	 * reply: all rows are deleted first, so an empty address list leaves none.
	 */
	private void saveData(Login.UserIndex index) {
		saveBooleanToSp("SpName", "SpLoginFlag", true);
		saveStringToSp("SpName", "SpAccount", index.data.user.account);
		saveStringToSp("SpName", "SpEmail", index.data.user.email);
		saveStringToSp("SpName", "SpGender", index.data.user.gender);
		saveStringToSp("SpName", "SpKind", index.data.user.kind);
		saveStringToSp("SpName", "Spmobile", index.data.user.mobile);
		saveStringToSp("SpName", "SpUserName", index.data.user.name);
		saveStringToSp("SpName", "SpPiclarge", index.data.user.piclarge);
		saveStringToSp("SpName", "SpPicmid", index.data.user.picmid);
		saveStringToSp("SpName", "SpPicsmall", index.data.user.picsmall);
		saveStringToSp("SpName", "SpPicorigin", index.data.user.picorigin);
		saveStringToSp("SpName", "SpPicuploadtime", index.data.user.picuploadtime);
		saveStringToSp("SpName", "SpRank", index.data.user.rank);
		saveStringToSp("SpName", "SpStatus", index.data.user.status);
		address_list.clear();
		address_list.addAll(index.data.user.address);
		db.open();
		db.deleteAllAddress();
		if (address_list.size() > 0) {
			for (int i = 0; i < address_list.size(); i++) {
				db.saveAddressInfo(address_list.get(i));
			}
		}
		db.close();
	}

	/**
	 * Row adapter over dot_list; each row has a left part filling the width and a 224 dp right
	 * part holding the map, message, call and collection buttons.
	 */
	BaseMyListViewAdapter<Recommend> dotAdapter = new BaseMyListViewAdapter<HomeFagment.Recommend>(dot_list) {
		class ViewHolder {
			LinearLayout item_left;
			LinearLayout item_right;
			ImageView iv_icon;
			TextView tv_dot_name;
			TextView tv_location;
			TextView tv_distance;
			TextView tv_focus;
			TextView tv_person;
			Button mes;
			Button call;
			Button map;
			Button collection;
		}

		@Override
		public View getView(ArrayList<Recommend> list, int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through a ViewHolder in the view tag, so listeners and texts are
			// reset on every call to match the row's current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dot_list_item, parent, false);
				holder = new ViewHolder();
				holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
				holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.dot_item_img);
				holder.tv_dot_name = (TextView) convertView.findViewById(R.id.item_dot);
				holder.tv_location = (TextView) convertView.findViewById(R.id.item_specialty);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.item_address);
				holder.tv_focus = (TextView) convertView.findViewById(R.id.dot_item_focus_text);
				holder.tv_person = (TextView) convertView.findViewById(R.id.dot_item_persion_text);
				holder.map = (Button) convertView.findViewById(R.id.item_right_address);
				holder.mes = (Button) convertView.findViewById(R.id.item_right_mes);
				holder.call = (Button) convertView.findViewById(R.id.item_right_call);
				holder.collection = (Button) convertView.findViewById(R.id.item_right_collection);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Common.dip2px(getActivity(), 224),
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);
			holder.map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map screen gets lon as x and lat as y.
					startActivity(new Intent(getActivity(), DotMapAct.class).putExtra("x", dot_list.get(position).lon).putExtra("y", dot_list.get(position).lat));
				}
			});
			holder.call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A call is started only when the shop has a phone number.
					if (dot_list.get(position).phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dot_list.get(position).phone));
						startActivity(intent);
					}
				}
			});
			holder.mes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dot_list.get(position).phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
						startActivity(intent);
					}
				}
			});
			holder.collection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks the server to add the shop to the user's collection with objkind 1; the
					// reply comes back on handler with what 5.
					JSONObject obj = new JSONObject();
					try {
						obj.put("objkind", "1");
						obj.put("objid", dot_list.get(position).id);
						Common.getDataFromHttp(getStringFromSP("SpName", "SpToken"), obj, handler, 5, "https://api.example/APPAPI/attention.add");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.tv_dot_name.setText("" + dot_list.get(position).name);
			holder.tv_location.setText(dot_list.get(position).addr);
			// This text is replaced by the distance or hidden just below.
			holder.tv_distance.setText("" + dot_list.get(position).addr);
			holder.tv_focus.setText("" + dot_list.get(position).at);
			holder.tv_person.setText("" + dot_list.get(position).duty);
			HomeApplication.iLoader.displayImage("http://storage.example/?" + dot_list.get(position).img, holder.iv_icon);
			// The distance between the app's stored position and the shop; a value above 100 hides
			// the label, otherwise it is shown with a km suffix, e.g. 3.2 becomes 3.2km.
			double distance = Common.gps2m(HomeApplication.instance.lat, HomeApplication.instance.lon, Double.parseDouble(dot_list.get(position).lat),
					Double.parseDouble(dot_list.get(position).lon));
			if (distance > 100) {
				holder.tv_distance.setVisibility(View.GONE);
			} else {
				holder.tv_distance.setVisibility(View.VISIBLE);
				holder.tv_distance.setText(distance + "km");
			}
			return convertView;
		}
	};

	/**
	 * Creates one 20-pixel dot per banner page with a 20-pixel left margin and marks the first as
	 * selected, matching the page the pager shows after initPageAdapter.
	 */
	private void initCirclePoint(View v) {
		// the dots of an earlier load are replaced
		group.removeAllViews();
		imgs = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			img = new ImageView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.leftMargin = 20;
			img.setLayoutParams(layoutParams);
			imgs[i] = img;
			if (i == 0) {
				imgs[i].setBackgroundResource(R.drawable.ws_radio_over);
			} else {
				imgs[i].setBackgroundResource(R.drawable.ws_radio_normal);
			}
			group.addView(imgs[i]);
		}
	}

	/**
	 * Pager over the shared pageViews list; the adapter keeps the same list object that
	 * initPageAdapter refills.
	 */
	private final class guidePageAdapter extends PagerAdapter {
		private List<View> views = null;

		public guidePageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			View view = pageViews.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), RecommendADWebViewAct.class).putExtra("AD", banner_list.get(position)));

				}
			});
			return views.get(position);
		}
	}

	/**
	 * Builds one image page per banner; images that fail to load or have no address show the
	 * default drawable from getFeMaleImgOptions.
	 */
	private void initPageAdapter() {
		// the pages of an earlier load are taken off the pager before they are replaced
		vp_guide.setAdapter(null);
		pageViews.clear();
		for (int i = 0; i < banner_list.size(); i++) {
			position = i;
			ImageView img = new ImageView(getActivity());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			HomeApplication.iLoader.displayImage("http://storage.example/?" + banner_list.get(i).img, img, getFeMaleImgOptions());
			pageViews.add(img);
		}
		// Setting the adapter again makes the pager read the refilled list from page 0.
		vp_guide.setAdapter(adapter);
	}

	/**
	 * Images are scaled exactly and cached in memory and on disk, so the pages load from the cache
	 * when they are built again.
	 */
	public DisplayImageOptions getFeMaleImgOptions() {
		return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.gg_3).showImageForEmptyUri(R.drawable.gg_3).showImageOnFail(R.drawable.gg_3).build();
	}

	private final class guidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Puts the index where the user swiped to, so auto-scroll continues from that page.
			atomicInteger.getAndSet(position);
			// Highlights the selected dot and clears all others.
			for (int i = 0; i < imgs.length; i++) {
				imgs[position].setBackgroundResource(R.drawable.ws_radio_over);
				if (position != i) {
					imgs[i].setBackgroundResource(R.drawable.ws_radio_normal);
				}
			}
		}
	}

	@Override
	protected void addData() {

	}

	@Override
	public void onDestroy() {
		// Ends the banner loop; an interrupt during its sleep is kept by atomicOption, so the loop
		// condition sees it.
		mThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case HelpClass.ID_SAO_BTN:
			// Login.flag is set before either screen opens, so it holds whether or not the user is
			// logged in.
			Login.flag = 2;
			// Scanning and checking need a logged-in user; otherwise the login screen opens.
			if (getBooleanFromSP("SpName", "SpLoginFlag")) {
				startActivity(new Intent(getActivity(), CaptureActivity.class));
			} else {
				startActivity(new Intent(getActivity(), Login.class));
			}
			break;
		case HelpClass.ID_CHECK_BTN:
			Login.flag = 2;
			if (getBooleanFromSP("SpName", "SpLoginFlag")) {
				startActivity(new Intent(getActivity(), CheckAct.class));
			} else {
				startActivity(new Intent(getActivity(), Login.class));
			}
			break;
		// Each work button opens PrepareStep1_Act with the job kind whose id matches the button,
		// and shows a no-data toast while no job-kind data has loaded.
		case R.id.btn1:
			if (mPrepareIndex == null || mPrepareIndex.data.list.size() == 0) {
				showShortToast("暂无数据");
				return;
			}
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals("1000000")) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			startActivity(new Intent(getActivity(), PrepareStep1_Act.class).putExtra("work", mWorkKind));
			break;
		case R.id.btn2:
			if (mPrepareIndex == null || mPrepareIndex.data.list.size() == 0) {
				showShortToast("暂无数据");
				return;
			}
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals("1000001")) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			startActivity(new Intent(getActivity(), PrepareStep1_Act.class).putExtra("work", mWorkKind));
			break;
		case R.id.btn3:
			if (mPrepareIndex == null || mPrepareIndex.data.list.size() == 0) {
				showShortToast("暂无数据");
				return;
			}
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals("1000003")) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			startActivity(new Intent(getActivity(), PrepareStep1_Act.class).putExtra("work", mWorkKind));
			break;
		case R.id.btn4:
			if (mPrepareIndex == null || mPrepareIndex.data.list.size() == 0) {
				showShortToast("暂无数据");
				return;
			}
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals("1000002")) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			startActivity(new Intent(getActivity(), PrepareStep1_Act.class).putExtra("work", mWorkKind));
			break;
		case R.id.btn5:
			if (mPrepareIndex == null || mPrepareIndex.data.list.size() == 0) {
				showShortToast("暂无数据");
				return;
			}
			for (int i = 0; i < mPrepareIndex.data.list.size(); i++) {
				if (mPrepareIndex.data.list.get(i).id.equals("1000008")) {
					mWorkKind = mPrepareIndex.data.list.get(i);
					break;
				}
			}
			startActivity(new Intent(getActivity(), PrepareStep1_Act.class).putExtra("work", mWorkKind));
			break;
		case R.id.btn6:
			// Switches the main tab host to its second tab.
			Main.tabHost.setCurrentTab(1);
			break;
		case R.id.reset_btn:
			// Repeats both network loads; their handlers close the dialog when the replies arrive.
			showProgressDialog("");
			getBannerImg();
			getRecommendDot();
			break;
		default:
			break;
		}
	}

	/**
	 * Gson shape of the collection reply; only data.msg is read.
	 */
	public class CollectionIndex {
		public CollectionData data;
		public String retCode;
	}

	public class CollectionData {
		public String msg;
	}
}
