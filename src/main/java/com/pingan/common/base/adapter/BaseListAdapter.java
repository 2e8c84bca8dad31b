/*
 * List adapter base class that holds an optional ArrayList of items plus a context and an optional
 * list view. Count and item lookups treat a null list as empty. Replacing the list refreshes the
 * attached view. Subclasses supply only getView.
 */
package com.pingan.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected ArrayList<T> items;
	protected AbsListView listView;

	public BaseListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// Returns 0 until items is set, so an adapter with no data renders an empty list.
		return (items != null) ? items.size() : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		// With a list present, a position outside 0..size-1 makes items.get throw.
		return (items == null) ? null : items.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(ArrayList<T> items) {
		// Stores the caller's list reference, so the caller's later changes to that list show up
		// only after another notify.
		this.items = items;
		//数据更新
		notifyDataSetChanged();
	}

	public ArrayList<T> getItems() {
		return items;
	}

	public void setItemsFromArray(T[] items) {
		// Copies the array into a new list of exactly its length, then goes through setItems so
		// the view refreshes.
		ArrayList<T> arrList = new ArrayList<T>(items.length);
		for (T item : items) {
			arrList.add(item);
		}
		setItems(arrList);
	}

	public AbsListView getListView() {
		return listView;
	}

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
