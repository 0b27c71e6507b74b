/*
 * Shows the user's saved shops and staff in one list, with a radio group that switches between
 * them. Both lists arrive as serializable intent extras. The adapter is bound once to show_list,
 * and each tab change clears that list and refills it from the chosen source before telling the
 * adapter to redraw.
 */
package com.ws.pangayi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.fragment.MineFagment.ShopAndStaff;
import com.ws.pangayi.tools.BaseMyListViewAdapter;

import java.util.ArrayList;

public class AttentionAct extends BaseActivity implements View.OnClickListener {
RadioGroup group;
	 ArrayList<ShopAndStaff> shopAttention_list = new ArrayList<ShopAndStaff>();
	 ArrayList<ShopAndStaff> staffAttention_list = new ArrayList<ShopAndStaff>();
	 /**
	  * The adapter holds this exact list, so tabs refill it in place instead of assigning a new
	  * list. It is declared before attentionAdapter, so it already exists when the adapter is
	  * built during field setup.
	  */
	 ArrayList<ShopAndStaff> show_list = new ArrayList<ShopAndStaff>();

	 
		@Override
		protected int getContentViewID() {
			return R.layout.attention_layout;
		}
		ListView listview;
		@Override
		protected void initWidget(Bundle savedInstanceState) {
			((TextView) findViewById(R.id.head_name)).setText("我的收藏");
			listview = (ListView) findViewById(R.id.order_listView);
			group = (RadioGroup) findViewById(R.id.order_radio_group);
			// Both extras must be present, because addAll on a null list throws. These assignments
			// replace the empty lists set up with the fields.
			shopAttention_list = (ArrayList<ShopAndStaff>) getIntent().getSerializableExtra("shop");
			staffAttention_list = (ArrayList<ShopAndStaff>) getIntent().getSerializableExtra("staff");
			listview.setAdapter(attentionAdapter);
			// Starts on the shop list before any radio change happens.
			show_list.addAll(shopAttention_list);
			attentionAdapter.notifyDataSetChanged();
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					// Any other checked id leaves the current list as it is.
					switch (arg1) {
					case R.id.dot_service_place:
						show_list.clear();
						show_list.addAll(shopAttention_list);
						attentionAdapter.notifyDataSetChanged();
						break;
					case R.id.dot_service_nearby:
						show_list.clear();
						show_list.addAll(staffAttention_list);
						attentionAdapter.notifyDataSetChanged();
						break;
					}
				}
			});

		}
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.head_back:
				finishActivity();
				break;
			default:
				break;
			}
		}
		BaseMyListViewAdapter<ShopAndStaff> attentionAdapter = new BaseMyListViewAdapter<ShopAndStaff>(
				show_list) {
			@Override
			public View getView(ArrayList<ShopAndStaff> list, int position,
					View contentView, ViewGroup arg2) {
				MesViewHolder holder;
				// Reuses a recycled row and its holder when there is one, so findViewById runs
				// only when a row is first inflated.
				if (contentView == null) {
					holder = new MesViewHolder();
					contentView = getLayoutInflater().inflate(R.layout.attention_item,
							null);
					holder.name = (TextView) contentView
							.findViewById(R.id.attention_name);
					holder.dateText = (TextView) contentView
							.findViewById(R.id.attention_data);
					contentView.setTag(holder);
				} else {
					holder = (MesViewHolder) contentView.getTag();
				}
				// Reads show_list directly. This is the same list object that was passed to the
				// adapter, so the position matches.
				holder.name.setText(show_list.get(position).oname);
				holder.dateText.setText(show_list.get(position).time);
				return contentView;
			}

			class MesViewHolder {
				TextView name, dateText;
			}
		};

}
