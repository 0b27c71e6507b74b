/*
 * Shows a searchable, sortable list of service points (HomeFagment.Recommend), each row with map,
 * call and follow buttons. At setup the list is read from the local database. It is fetched over
 * HTTP instead when the cache is older than HelpClass.SevenDays and the network is up, or when the
 * cache is empty. handleMessage parses the reply, stores it and records the fetch time. jsonToData
 * computes distances, fills three copies of the list and picks one by flag. screening_list holds
 * the current order, and filterData narrows it into show_list for the adapter.
 */
package com.ws.pangayi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseFragment;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.activity.DotMapAct;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.CharacterParser;
import com.ws.pangayi.tools.Common;
import com.ws.pangayi.tools.HelpClass;
import com.ws.pangayi.widget.PullToRefreshView;
import com.ws.pangayi.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class DotFagment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener {
	private SwipeListView mListview;
	RadioGroup dotGroup;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Result of parsing the database cache; used only inside initWidget to decide between the
	 * cache and a fetch.
	 */
	HomeFagment.RecommendIndex mDotIndex;
	ShopComparator comparator = new ShopComparator();
	/**
	 * Rows the adapter draws. It is refilled only from screening_list or from the same copy
	 * screening_list gets, so it is always a subset of it in the same order.
	 */
	ArrayList<HomeFagment.Recommend> show_list = new ArrayList<HomeFagment.Recommend>();
	/**
	 * Entries in server order, with distance filled in by jsonToData.
	 */
	ArrayList<HomeFagment.Recommend> dot_list = new ArrayList<HomeFagment.Recommend>();
	/**
	 * Copy sorted by descending cm when flag is 2.
	 */
	ArrayList<HomeFagment.Recommend> commend_first_list = new ArrayList<HomeFagment.Recommend>();
	/**
	 * Copy sorted by ascending distance when flag is 3.
	 */
	ArrayList<HomeFagment.Recommend> nearby_list = new ArrayList<HomeFagment.Recommend>();

	/**
	 * Sort mode: 1 is server order, 2 is by cm and 3 is by distance. It starts at 3, so the first
	 * load is sorted by distance.
	 */
	int flag = 3;
	String allDotStr = null;
	double lat, lon;
	EditText screenEdit;
	CharacterParser characterParser;
	DatabaseService db;
	Common common;
	/**
	 * Reads the enclosing flag on every comparison, so flag must be set before Collections.sort is
	 * called with it.
	 */
	public class ShopComparator implements Comparator<HomeFagment.Recommend> {

		/**
		 * Rating order sorts by cm from high to low, distance order by
		 * distance from near to far.
		 * */
		public int compare(HomeFagment.Recommend shop0, HomeFagment.Recommend shop1) {
			switch (DotFagment.this.flag) {
			case 2:
				break;
			case 3:
				// Example: shop0 at 2.5 and shop1 at 1.0 gives 1, so the nearer shop1 sorts first.
				if (shop1.distance < shop0.distance) {
					return 1;
				} else if (shop1.distance == shop0.distance) {
					return 0;
				} else if (shop1.distance > shop0.distance) {
					return -1;
				}
				// distances that don't compare fall back to the rating order
				break;
			default:
				return 10000;
			}
			// cm is parsed as an integer on every comparison, so a non-numeric cm throws
			// NumberFormatException out of the sort. Example: shop0 with cm 90 and shop1 with cm
			// 75 gives -1, so 90 sorts first.
			if (Integer.parseInt(shop1.cm) > Integer.parseInt(shop0.cm)) {
				return 1;
			} else if (Integer.parseInt(shop1.cm) == Integer
					.parseInt(shop0.cm)) {
				return 0;
			} else if (Integer.parseInt(shop1.cm) < Integer
					.parseInt(shop0.cm)) {
				return -1;
			}
			return 10000;
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.home_dot_layout;
	}

	@Override
	protected void initWidget(View root, Bundle savedInstanceState) {
		db = new DatabaseService(getActivity());
		common = new Common();
		// Time of the last successful fetch, written by handleMessage when a full list arrives;
		// compared with the inherited time to age the cache.
		long oldTime = getLongFromSP("SpName", "dotOldTime");
		characterParser = CharacterParser.getInstance();
		dotGroup = (RadioGroup) root.findViewById(R.id.dot_group);
		TextView head_textView = ((TextView) root.findViewById(R.id.head_name));
		head_textView.setText("网点列表");
		mPullToRefreshView = (PullToRefreshView) root
				.findViewById(R.id.main_pull_refresh_view);
		mListview = (SwipeListView) root.findViewById(R.id.listview);
		// The adapter is attached before any data exists. It draws show_list, which the code below
		// fills in place.
		mListview.setAdapter(dotAdapter);
		// reload from the network once the cached list is older than a week
		if (time - oldTime > HelpClass.SevenDays
				&& (common.isNetworkAvailable(getActivity()))) {
			showProgressDialog("");
			getDot();
		} else {
			// Cache path: the stored JSON string is parsed with the same type as a network reply.
			db.open();
			allDotStr = db.getAllDotMes();
			db.close();
			mDotIndex = gson.fromJson(allDotStr,
					new TypeToken<HomeFagment.RecommendIndex>() {
					}.getType());
			// A cache that parses to nothing, is an empty string or holds no entries falls back to
			// a network fetch.
			if (mDotIndex != null && !allDotStr.equals("")
					&& mDotIndex.data.list.size() != 0) {
				jsonToData(mDotIndex);
			} else {
				showProgressDialog("");
				getDot();
			}
		}
		screenEdit = (EditText) root.findViewById(R.id.screen);
		screenEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Filtering is posted to the handler, so it runs after this text-change callback
				// has returned.
				handler.post(new Runnable() {

					@Override
					public void run() {
						filterData(editable.toString());
					}
				});

			}
		});
		dotGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice sets flag before sorting, because the comparator reads it. It also
				// resets screening_list and shows the full copy, so any typed search text is not
				// reapplied until the next edit.
				switch (checkedId) {
				case R.id.dot_service_nearby:
					flag = 1;
					show_list.clear();
					show_list.addAll(dot_list);
					screening_list.clear();
					screening_list.addAll(dot_list);
					dotAdapter.notifyDataSetChanged();
					break;
				case R.id.dot_service_pingjia:
					flag = 2;
					Collections.sort(commend_first_list, comparator);
					show_list.clear();
					show_list.addAll(commend_first_list);
					screening_list.clear();
					screening_list.addAll(commend_first_list);
					dotAdapter.notifyDataSetChanged();
					break;
				case R.id.dot_service_place:
					flag = 3;
					Collections.sort(nearby_list, comparator);
					show_list.clear();
					show_list.addAll(nearby_list);
					screening_list.clear();
					screening_list.addAll(nearby_list);
					dotAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});

		// Pull-down refetches the list; pulling up to load more is turned off.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

	}

	@Override
	protected void addData() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply first closes the progress dialog and ends any pending pull refresh, before
		// the case is chosen.
		dismissProgressDialog();
		if (mPullToRefreshView.isEnablePullTorefresh()) {
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		switch (msg.what) {
		case 1:
			// Case 1 is the full-list reply from getDot. It is shown, then stored with the current
			// time, so starts within the next week read the database instead.
			HomeFagment.RecommendIndex mRecommendIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<HomeFagment.RecommendIndex>() {
					}.getType());
			jsonToData(mRecommendIndex);
			db.open();
			db.saveAllDot(msg.obj.toString());
			db.close();
			saveLongToSp("SpName", "dotOldTime", time);
			break;
		case 5:
			// Case 5 is the reply to a row's follow button; only its message text is shown.
			HomeFagment.CollectionIndex mCollectionIndex = gson.fromJson(
					msg.obj.toString(),
					new TypeToken<HomeFagment.CollectionIndex>() {
					}.getType());
			showShortToast(mCollectionIndex.data.msg);
			break;
		}
		return super.handleMessage(msg);
	}

	private void jsonToData(HomeFagment.RecommendIndex mRecommendIndex) {
		lat = HomeApplication.instance.lat;
		lon = HomeApplication.instance.lon;
		dot_list.clear();
		dot_list.addAll(mRecommendIndex.data.list);
		// Each entry's lat and lon arrive as strings and are parsed here, so a malformed value
		// throws. The distance comes from Common.gps2m between the app's stored position and the
		// entry.
		for (int i = 0; i < dot_list.size(); i++) {
			double distance = Common.gps2m(HomeApplication.instance.lat,
					HomeApplication.instance.lon,
					Double.parseDouble(dot_list.get(i).lat),
					Double.parseDouble(dot_list.get(i).lon));
			dot_list.get(i).distance = distance;
		}
		show_list.clear();
		// Both sort copies are refilled from dot_list, so a refresh discards any earlier order.
		commend_first_list.clear();
		commend_first_list.addAll(dot_list);
		nearby_list.clear();
		nearby_list.addAll(dot_list);
		screening_list.clear();
		// The current flag picks which copy screening_list and show_list start from. Search text
		// is not reapplied here, and an unknown flag leaves both lists empty.
		switch (flag) {
		case 1:
			show_list.addAll(dot_list);
			screening_list.addAll(dot_list);
			break;
		case 2:
			Collections.sort(commend_first_list, comparator);
			screening_list.addAll(commend_first_list);
			show_list.addAll(commend_first_list);
			break;
		case 3:
			Collections.sort(nearby_list, comparator);
			show_list.addAll(nearby_list);
			screening_list.addAll(nearby_list);
			break;
		default:
			break;
		}
		dotAdapter.notifyDataSetChanged();
	}

	ArrayList<HomeFagment.Recommend> screening_list = new ArrayList<HomeFagment.Recommend>();

	/**
	 * Empty text restores screening_list. Otherwise an entry is kept when its name or addr
	 * contains the text, or when the CharacterParser.getSelling form of either starts with the
	 * lowercased text.
	 */
	private void filterData(String filterStr) {
		if (TextUtils.isEmpty(filterStr)) {
			show_list.clear();
			show_list.addAll(screening_list);
		} else {
			show_list.clear();
			for (HomeFagment.Recommend sortModel : screening_list) {
				String name = sortModel.name;
				String address = sortModel.addr;
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString().toLowerCase())
						|| address.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(address).startsWith(
								filterStr.toString().toLowerCase())) {
					show_list.add(sortModel);
				}
			}
		}
		dotAdapter.notifyDataSetChanged();
	}

	/**
	 * Requests the full list with an empty token; the reply reaches handleMessage as case 1. A
	 * JSONException is only printed.
	 */
	private void getDot() {
		try {
			Common.getDataFromHttp("", handler, 1,
					"https://api.homemaking.example/APPAPI/shop.all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built over show_list. Every other method changes that list in place and then calls
	 * notifyDataSetChanged rather than replacing it.
	 */
	BaseMyListViewAdapter<HomeFagment.Recommend> dotAdapter = new BaseMyListViewAdapter<HomeFagment.Recommend>(
			show_list) {
		@Override
		public View getView(ArrayList<HomeFagment.Recommend> list, final int position,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dot_list_item, parent, false);
				holder = new ViewHolder();
				holder.item_left = (LinearLayout) convertView
						.findViewById(R.id.item_left);
				holder.item_right = (LinearLayout) convertView
						.findViewById(R.id.item_right);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.dot_item_img);

				holder.tv_dot_name = (TextView) convertView
						.findViewById(R.id.item_dot);
				holder.tv_location = (TextView) convertView
						.findViewById(R.id.item_specialty);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.item_address);
				holder.tv_focus = (TextView) convertView
						.findViewById(R.id.dot_item_focus_text);
				holder.tv_person = (TextView) convertView
						.findViewById(R.id.dot_item_persion_text);

				holder.map = (Button) convertView
						.findViewById(R.id.item_right_address);
				holder.mes = (Button) convertView
						.findViewById(R.id.item_right_mes);
				holder.call = (Button) convertView
						.findViewById(R.id.item_right_call);
				holder.collection = (Button) convertView
						.findViewById(R.id.item_right_collection);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Layout params are set on every bind. The left part fills the row, and the right
			// button strip is 224 dp wide, converted to pixels by Common.dip2px.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					Common.dip2px(getActivity(), 224f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);

			// Listeners index show_list by the position captured at bind time. Each bind replaces
			// them, so a recycled row acts on its new entry.
			holder.map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes lon as extra x and lat as extra y to DotMapAct.
					startActivity(new Intent(getActivity(), DotMapAct.class)
							.putExtra("x", show_list.get(position).lon)
							.putExtra("y", show_list.get(position).lat));
				}
			});
			holder.call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An entry with a null phone makes the button do nothing.
					if (show_list.get(position).phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + show_list.get(position).phone));
						startActivity(intent);

					}
				}
			});
			holder.mes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry's phone is checked, but the call always goes to a fixed number.
					if (show_list.get(position).phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:4000000001"));
						startActivity(intent);
					}
				}
			});
			holder.collection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks the server to follow this entry, sending objkind 1, the entry id and
					// the saved token; the reply is handled as case 5.
					JSONObject obj = new JSONObject();
					try {
						obj.put("objkind", "1");
						obj.put("objid", show_list.get(position).id);
						Common.getDataFromHttp(
								getStringFromSP("SpName", "SpToken"), obj, handler,
								5, "https://api.homemaking.example/APPAPI/attention.add");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			holder.tv_dot_name.setText(show_list.get(position).name + "");
			holder.tv_location.setText(show_list.get(position).addr);
			holder.tv_focus.setText(show_list.get(position).at + "");
			holder.tv_person.setText(show_list.get(position).duty + "");
			HomeApplication.iLoader.displayImage(
					"http://storage.homemaking.example/?" + show_list.get(position).img,
					holder.iv_icon);
			// Distances above 100 hide the label. Smaller ones are shown with a km suffix, so 3.2
			// shows as "3.2km".
			if (show_list.get(position).distance > 100) {
				holder.tv_distance.setVisibility(View.GONE);
			} else {
				holder.tv_distance.setVisibility(View.VISIBLE);
				holder.tv_distance.setText(show_list.get(position).distance
						+ "km");
			}

			return convertView;
		}

		class ViewHolder {
			Button call, mes;
			Button map, collection;
			ImageView iv_icon;
			TextView tv_dot_name, tv_location, tv_focus, tv_person,
					tv_distance;
			LinearLayout item_left, item_right;
		};
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getDot();
	}
}
