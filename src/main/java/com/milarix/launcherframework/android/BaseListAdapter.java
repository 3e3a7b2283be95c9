/*
 * Gives the count, item and id from a list and leaves getView to subclasses. setItems swaps in the
 * given list itself, not a copy, and turns null into a new empty list. Ids are simply positions,
 * so they change when the items change.
 */
package com.milarix.launcherframework.android;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses build the item views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final Activity context;

	protected List<T> items = new ArrayList<T>();

	public BaseListAdapter(Activity context) {
		this.context = context;
	}

	/** Replaces the items and redraws the list. */
	public void setItems(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Throws for a position outside 0 to getCount() - 1, as List.get does.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
