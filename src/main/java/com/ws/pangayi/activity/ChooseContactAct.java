/*
 * Lists the saved addresses read from the local database and lets the user either pick one or open
 * it for editing. The list reloads in onResume, so edits and additions made in EditAddressAct or
 * AddNewAddressAct show up on return. The adapter shares address_list with the loader, so clearing
 * and refilling that list and then notifying is what redraws the rows. The "flag" extra decides
 * what a row tap does: "1" returns the tapped address with RESULT_OK, and any other value opens
 * the editor. Leaving by back or by the header button reports result code 1 with an empty
 * "address" string.
 */
package com.ws.pangayi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.db.DatabaseService;
import com.ws.pangayi.tools.BaseMyListViewAdapter;
import com.ws.pangayi.tools.Common;

import java.util.ArrayList;

public class ChooseContactAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by the adapter and getAddressListFromDB. It is changed in place rather than replaced,
	 * because the adapter was built around this list instance.
	 */
	ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
	ListView listview;
	
	/**
	 * Holds the id of the last bound row whose isprimary is "1". It is updated only as rows are
	 * drawn, so rows not yet scrolled into view have not been checked.
	 */
	public static String defaultAddressId = "";
	
	DatabaseService db;
	@Override
	protected int getContentViewID() {
		return R.layout.choose_contact_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		db = new DatabaseService(this);
		// Read once here. The item listener compares it with "1", so callers need to supply this
		// extra.
		flag = getIntent().getStringExtra("flag");
		listview = (ListView) findViewById(R.id.listview);
		((TextView)findViewById(R.id.head_name)).setText("管理地址维护");
		listview.setAdapter(addressAdapter);
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(flag.equals("1")){
					Login.Address address = address_list.get(position);
					Intent mIntent = new Intent();
					mIntent.putExtra("address", address);
					setResult(RESULT_OK, mIntent);
					finishActivity();
				}else{
					startActivity(new Intent(getApplicationContext(), EditAddressAct.class).putExtra("address", address_list.get(position)));
				}
			}
		});
	}
	
	/**
	 * Each bind resets the layout params, the primary highlight, the texts and the edit listener,
	 * so a recycled view keeps nothing from the row it showed before.
	 */
	BaseMyListViewAdapter<Login.Address> addressAdapter = new BaseMyListViewAdapter<Login.Address>(address_list){
		
		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final ArrayList<Login.Address> list,final int position,View view,ViewGroup parent){
			ViewHolder holder;
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.contact_list_item, parent, false);
				holder = new ViewHolder();
				holder.item_left = (LinearLayout)view.findViewById(R.id.item_left);
				holder.item_right = (LinearLayout)view.findViewById(R.id.item_right);
				holder.defaultLayout = (LinearLayout)view.findViewById(R.id.contact_choose_layout);
				holder.nameText = (TextView)view.findViewById(R.id.contact_name);
				holder.addressText = (TextView)view.findViewById(R.id.contact_address);
				holder.editText = (TextView)view.findViewById(R.id.contact_edits);
				holder.phoneText = (TextView)view.findViewById(R.id.contact_phone);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			// item_left fills the row, and item_right is fixed at 60dp, which Common.dip2px
			// converts to pixels for the screen density.
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(itemParams);
			
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams
					(Common.dip2px(getApplicationContext(), 60), LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(editParams);
			
			// A primary address shows the default marker on a highlighted background. Other rows
			// hide the marker with GONE, so it takes up no space.
			if(address_list.get(position).isprimary.equals("1")){
				defaultAddressId = address_list.get(position).id;
				holder.defaultLayout.setVisibility(View.VISIBLE);
				holder.item_left.setBackgroundColor(getResources().getColor(R.color.choose_contact_color));
			}else{
				holder.item_left.setBackgroundColor(getResources().getColor(R.color.transparent));
				holder.defaultLayout.setVisibility(View.GONE);
			}
			
			
			holder.nameText.setText(address_list.get(position).contactor);
			holder.phoneText.setText(address_list.get(position).mobile);
			// The address line joins city, district and street with no separator between them.
			holder.addressText.setText(address_list.get(position).city + address_list.get(position).district + address_list.get(position).address);
			// A new listener is made on every bind and captures this row's position, so the edit
			// link opens the address the row currently shows.
			holder.editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), EditAddressAct.class).putExtra("address", address_list.get(position)));
				}
			});
			return view;
		}
	    private class ViewHolder{
	    	LinearLayout defaultLayout, item_left, item_right;
	    	TextView nameText,phoneText,addressText,editText;
	    }
	};

	@Override
	protected void onResume() {
		super.onResume();
		getAddressListFromDB();
	}

	/**
	 * Clearing first stops repeated resumes from duplicating entries. The database is opened, read
	 * and closed before notifying, so the adapter sees the whole new list at once.
	 */
	private void getAddressListFromDB() {
		db.open();
		address_list.clear();
		address_list.addAll(db.getAddressInfo());
		db.close();
		addressAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			Intent mIntent = new Intent();
			mIntent.putExtra("address", "");
			// Result code 1, not RESULT_OK, together with an empty "address" string tells the
			// caller that nothing was chosen.
			setResult(1, mIntent);
			finishActivity();
			break;
			
		case R.id.address_add_new:
			startActivity(new Intent(this,AddNewAddressAct.class));
			break;

		default:
			break;
		}
	}
	
	String flag;
	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.putExtra("address", "");
		setResult(1, mIntent);
		super.onBackPressed();
	}

}
