/*
 * Binds a list of CheckAllOrder_Act.HKSIndex entries to ListView rows. Each row shows the entry's
 * details, a photo loaded through HomeApplication.iLoader, and a check box. A map keyed by
 * position records which row is checked. initDate fills that map with false and must cover every
 * position before rows are drawn, because getView unboxes the value stored for its position.
 * Checking a box clears the map, marks that one position, copies the entry's did into
 * CheckAllOrder_Act.did, and redraws the list. Tapping the shop text places a phone call to the
 * entry's number.
 */
package com.ws.pangayi.enity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.HomeApplication;
import com.ws.pangayi.activity.CheckAllOrder_Act;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AYiAdapter  extends BaseAdapter {
	/**
	 * Selection state by list position. getView and the check listener both read and rewrite it,
	 * so a map swapped in through setIsSelected must also hold an entry for every position.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();
	ArrayList<CheckAllOrder_Act.HKSIndex> hksList = new ArrayList<CheckAllOrder_Act.HKSIndex>();
	public Context context;

	public AYiAdapter(ArrayList<CheckAllOrder_Act.HKSIndex> hksIndex,
			Context context) {
		// The caller's list is kept by reference, not copied, so later changes to it show after
		// notifyDataSetChanged.
		this.hksList = hksIndex;
		this.context = context;
		
	}

	/**
	 * Resets positions 0 to listSize-1 to unchecked; with listSize 3 the map becomes {0=false,
	 * 1=false, 2=false}. Keys at or above listSize are left as they were.
	 */
	public void initDate(int listSize) {
		for (int i = 0; i < listSize; i++) {
			getIsSelected().put(i, false);
			
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelect;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelect = isSelected;
	}

	@Override
	public int getCount() {
		return hksList.size();
	}

	@Override
	public Object getItem(int position) {
		return hksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final JZYViewHolder mJZYViewHolder;
		// On first use the row's views are inflated and looked up once, then cached in the tag;
		// recycled rows take the holder back from their tag.
		if (convertView == null) {
			mJZYViewHolder = new JZYViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_jzy_item, null);
			mJZYViewHolder.checkBtn = (CheckBox) convertView
					.findViewById(R.id.prepare_choose_hour_wage);
			mJZYViewHolder.nameText = (TextView) convertView
					.findViewById(R.id.jzy_item_name);
			mJZYViewHolder.ageText = (TextView) convertView
					.findViewById(R.id.jzy_item_age);
			mJZYViewHolder.kindText = (TextView) convertView
					.findViewById(R.id.jzy_item_kind);
			mJZYViewHolder.commendText = (TextView) convertView
					.findViewById(R.id.jzy_item_commend);
			mJZYViewHolder.addressText = (TextView) convertView
					.findViewById(R.id.jzy_item_addr);
			mJZYViewHolder.salayText = (TextView) convertView
					.findViewById(R.id.jzy_item_salay);
			mJZYViewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.rank_item_img);
			mJZYViewHolder.yongjinText = (TextView) convertView
					.findViewById(R.id.yongjin);
			mJZYViewHolder.guanlifeiText = (TextView) convertView
					.findViewById(R.id.guanlifei);
			convertView.setTag(mJZYViewHolder);
		} else {
			mJZYViewHolder = (JZYViewHolder) convertView.getTag();

		}
		// the reused row's listener still names its old position; it must not see this bind
		mJZYViewHolder.checkBtn.setOnCheckedChangeListener(null);
		// Throws a NullPointerException if initDate has not put this position, since the stored
		// Boolean is unboxed.
		if (getIsSelected().get(position)) {
			mJZYViewHolder.checkBtn.setChecked(true);

		} else {
			mJZYViewHolder.checkBtn.setChecked(false);

		}
		// only one entry can be selected at a time
		mJZYViewHolder.checkBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Clearing every entry before marking this one keeps the selection
							// single: checking row 2 while row 0 is marked leaves only row 2 true.
							initDate(hksList.size());
							getIsSelected().put(position, true);
							CheckAllOrder_Act.did = hksList.get(position).did;
						} else {
							// Unchecking clears every mark but leaves CheckAllOrder_Act.did at the
							// last chosen value.
							initDate(hksList.size());
						}
						// Redrawing makes the other visible rows drop their checks to match the
						// map.
						AYiAdapter.this.notifyDataSetChanged();
					}
				});
		mJZYViewHolder.addressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				// FLAG_ACTIVITY_NEW_TASK is added because the stored context may not be an
				// Activity.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + hksList.get(position).phone));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		// Appending an empty string turns a null field into the text "null" instead of throwing.
		mJZYViewHolder.nameText.setText(hksList.get(position).name + "");
		mJZYViewHolder.ageText.setText(hksList.get(position).age + "");
		mJZYViewHolder.kindText.setText(hksList.get(position).ep + "经验");
		mJZYViewHolder.commendText.setText(hksList.get(position).pc + "%好评");
		mJZYViewHolder.addressText
				.setText(hksList.get(position).shop + "");
		mJZYViewHolder.salayText.setText(hksList.get(position).wage + "");
	
		mJZYViewHolder.yongjinText.setText(" 佣金 "+hksList.get(position).af);
		mJZYViewHolder.guanlifeiText.setText(" 管理费 "+hksList.get(position).mf);
		HomeApplication.iLoader.displayImage(hksList.get(position).img,
				mJZYViewHolder.headImg);
		return convertView;
	}

	/**
	 * Caches one row's views so a recycled row needs no further findViewById calls.
	 */
	public class JZYViewHolder {
		public CheckBox checkBtn;
		public TextView nameText, ageText, kindText, addressText, commendText,
				salayText;
		public ImageView headImg;
		public TextView yongjinText;
		public TextView guanlifeiText;
	}

}
