package de.ixdenex.bestellapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.ixdenex.bestellapp.ThreadPreconditions;
import de.ixdenex.bestellapp.model.Assortment;

import java.util.Collections;
import java.util.List;

/**
 * Lists assortments by name.
 */
public class AssortmentListAdapter extends BaseAdapter {

	private final Context context;
	private List<Assortment> data = Collections.emptyList();

	public AssortmentListAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Main thread only. null empties the list.
	 */
	public void setData(List<Assortment> list) {
		ThreadPreconditions.checkOnMainThread();
		data = list != null ? list : Collections.<Assortment>emptyList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Assortment getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		return row;
	}
}
