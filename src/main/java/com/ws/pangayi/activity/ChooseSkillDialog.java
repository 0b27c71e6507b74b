/*
 * Offers a grid sheet for choosing several skills. The full list comes in the "skill" extra and
 * the skills already chosen come in "choose". Tapping a cell toggles its check box, records the
 * new state in isSelect by position, and adds the skill to or removes it from choose_list. Submit
 * returns choose_list under "chooseSkill" with RESULT_OK. Cells are rebound from choose_list and
 * matched by name, so a cell's highlight follows that list rather than the check box state a
 * recycled view last held.
 */
package com.ws.pangayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ws.east_homemaking.R;
import com.ws.pangayi.BaseActivity;
import com.ws.pangayi.fragment.HomeFagment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChooseSkillDialog extends BaseActivity implements View.OnClickListener{

	GridView mGridView;
	Intent intent = new Intent();
	ArrayList<HomeFagment.Skill> skill_list = new ArrayList<HomeFagment.Skill>();
	ArrayList<HomeFagment.Skill> choose_list = new ArrayList<HomeFagment.Skill>();
	@Override
	protected int getContentViewID() {
		return R.layout.choose_skill_layout;
	}

	@Override
	protected void initWidget(Bundle savedInstanceState) {
		mGridView = (GridView)findViewById(R.id.skill_gridview);
		// choose_list is replaced by the caller's list here, and the tap handling below adds to
		// and removes from this list.
		choose_list = (ArrayList<HomeFagment.Skill>)getIntent().getSerializableExtra("choose");
		initChice();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		mSkillAdapter = new SkillAdapter();
		mGridView.setAdapter(mSkillAdapter);
		// skill_list is reassigned after the adapter is set. This still shows the new list because
		// SkillAdapter reads the skill_list field on every call, and notifyDataSetChanged then
		// redraws.
		skill_list = (ArrayList<HomeFagment.Skill>)getIntent().getSerializableExtra("skill");
		mSkillAdapter.notifyDataSetChanged();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the ViewHolder set in getView, so the clicked cell's own check box
				// and views are updated directly.
				ViewHolder holder = (ViewHolder) view.getTag();
				if(holder.mCheckBox.isChecked()){
					holder.mCheckBox.toggle();
					getIsSelected().put(position, holder.mCheckBox.isChecked());
					// Removes every chosen entry whose id equals the tapped skill's id, so all
					// duplicates with that id are removed.
					Iterator<HomeFagment.Skill>  iter = choose_list.iterator(); 
					while (iter.hasNext()) { 
						HomeFagment.Skill mSkill = iter.next();
						if(mSkill.id.equals(skill_list.get(position).id))
							iter.remove(); 
					} 
					holder.nameText.setTextColor(getResources().getColor(R.color.text_grey));
					holder.layout.setBackgroundResource(R.drawable.bg_prepare_type_unchoose);
				}else{
					holder.mCheckBox.toggle();
					getIsSelected().put(position, holder.mCheckBox.isChecked());
					choose_list.add(skill_list.get(position));
					holder.nameText.setTextColor(getResources().getColor(R.color.text_green));
					holder.layout.setBackgroundResource(R.drawable.bg_prepare_type_choose);
				}
			}
		});
	}
	
	SkillAdapter mSkillAdapter;
    /**
     * Maps grid position to a checked flag. Taps fill it in, and so does getView when a cell
     * matches choose_list.
     */
    public Map<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();
    
    private void initChice() {
        for (int i = 0; i < skill_list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }
    
    class ViewHolder{
    	TextView nameText;
    	RelativeLayout layout;
    	CheckBox mCheckBox;
    }
    
	private class SkillAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return skill_list.size();
		}
		@Override
		public Object getItem(int position) {
			return skill_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.skill_item, parent, false);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout)view.findViewById(R.id.skill_layout);
				holder.nameText = (TextView)view.findViewById(R.id.skill_name);
				holder.mCheckBox = (CheckBox)view.findViewById(R.id.skill_choose);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			final ViewHolder itemHolder = holder;
			// The listener is attached before setChecked is called, so the setChecked calls below
			// also recolour the cell through it.
			holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						itemHolder.nameText.setTextColor(getResources().getColor(R.color.text_green));
						itemHolder.layout.setBackgroundResource(R.drawable.bg_prepare_type_choose);
					}else{
						itemHolder.nameText.setTextColor(getResources().getColor(R.color.text_grey));
						itemHolder.layout.setBackgroundResource(R.drawable.bg_prepare_type_unchoose);
					}
				}
			});
			// A reused cell starts unchecked; the listener above greys it.
			holder.mCheckBox.setChecked(false);
			// A cell counts as chosen if any chosen skill has the same name. Tap removal matches
			// by id instead.
			for(int i = 0 ;i<choose_list.size();i++){
				if(choose_list.get(i).name.equals(skill_list.get(position).name)){
					holder.nameText.setTextColor(getResources().getColor(R.color.text_green));
					holder.layout.setBackgroundResource(R.drawable.bg_prepare_type_choose);
					holder.mCheckBox.setChecked(true);
					isSelect.put(position, true);
					break;
				}
			}
			holder.nameText.setText(skill_list.get(position).name);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_skill_sumbit:
			intent.putExtra("chooseSkill", choose_list);
			setResult(RESULT_OK,intent);
			finishActivity();
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// Back reports code 1 using the shared intent, which carries no skills unless Submit
		// already added them. It is set before super finishes the screen.
		setResult(1,intent);
		super.onBackPressed();
		finishActivity();
	}

	/**
	 * Returns the live map itself, so a caller's changes alter this screen's selection state.
	 */
	public Map<Integer, Boolean> getIsSelected() {
		return isSelect;
	}
	/**
	 * Replaces the whole map, so entries recorded before the call are dropped.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelect = isSelected;
	}
}
