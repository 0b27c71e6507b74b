/*
 * Base adapter that serves items directly from the list passed in, uses the position as the item
 * id, and hands the same list to the subclass's getView. The list is kept as the same reference,
 * so changes to it appear once notifyDataSetChanged is called.
 */
package com.ws.pangayi.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：数据来自构造时传入的 list，子类只需实现带 list 参数的 getView
 */
public abstract class BaseMyListViewAdapter<T> extends BaseAdapter {

	private ArrayList<T> list;

	public BaseMyListViewAdapter(ArrayList<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(list, position, convertView, parent);
	}

	public abstract View getView(ArrayList<T> list, int position, View convertView, ViewGroup parent);
}
