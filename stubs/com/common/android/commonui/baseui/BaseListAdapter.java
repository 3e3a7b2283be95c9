/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.commonui.baseui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over its own item list; subclasses bind each row in onBindView, with hooks before
 * and after.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	protected final LayoutInflater inflater;
	private final List<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void add(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		onBeforeBind(position, convertView, parent);
		View view = onBindView(position, convertView, parent);
		onAfterBind(position, view, parent);
		return view;
	}

	public abstract View onBindView(int position, View convertView, ViewGroup parent);

	public abstract void onBeforeBind(int position, View convertView, ViewGroup parent);

	public abstract void onAfterBind(int position, View convertView, ViewGroup parent);
}
