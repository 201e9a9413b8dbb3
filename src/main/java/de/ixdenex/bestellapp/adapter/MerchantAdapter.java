/*
 * Lists merchants, showing each merchant's name and "zip city", with a check mark on the one that
 * was selected. The selected merchant is read once in the constructor, and each row compares its
 * id against it. addList swaps in a whole new list and redraws.
 */
package de.ixdenex.bestellapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.ThreadPreconditions;
import de.ixdenex.bestellapp.model.Merchant;

import java.util.Collections;
import java.util.List;

public class MerchantAdapter extends BaseAdapter {

	private final Context context;
	private List<Merchant> data = Collections.emptyList();
	/**
	 * Taken when the adapter is built; addList does not read it again, so the check mark follows
	 * the merchant selected at construction time.
	 */
	private Merchant selectedMerchant = null;

	public MerchantAdapter(Context ctx, List<Merchant> data) {
		this.context = ctx;
		this.data = data;
		selectedMerchant = Merchant.getSelectedMerchant();
	}

	/**
	 * Replaces the list reference rather than appending to it, then redraws every row from the new
	 * list.
	 */
	public void addList(List<Merchant> list) {
		ThreadPreconditions.checkOnMainThread();
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Merchant getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Holds the views of a merchant row
	 */
	static class MerchantHolder {
		TextView textName;
		TextView textZipCity;
		ImageView imageIsSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MerchantHolder holder;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(	R.layout.adapter_merchant_row, parent, false);
			holder = new MerchantHolder();

			holder.textName = (TextView) row.findViewById(R.id.text_name);
			holder.textZipCity = (TextView) row.findViewById(R.id.text_zipcity);
			holder.imageIsSelected = (ImageView) row.findViewById(R.id.image_isselected);

			row.setTag(holder);
		} 
		else {
			holder = (MerchantHolder) row.getTag();
		}

		Merchant currentMerchant = data.get(position);
		holder.textName.setText(currentMerchant.getName());
		holder.textZipCity.setText(currentMerchant.getZip() + " " + currentMerchant.getCity());		
		// Clears the image first so a recycled row does not keep an old check mark.
		holder.imageIsSelected.setImageResource(0); 		// Clear previous image
		// Merchants are matched by id, not by object identity.
		if(selectedMerchant != null && (currentMerchant.getId() == selectedMerchant.getId() )) {
			holder.imageIsSelected.setImageResource(R.drawable.ic_list_selected);
		}

		return row;
	}
}
