/*
 * Feeds the navigation drawer a list of DrawerItems of three kinds: category headers, clickable
 * menu entries, and one block with the selected merchant's contact details. Each kind gets its own
 * layout and view holder, chosen from the ordinal of the item's type, so recycled rows are only
 * reused for items of the same kind. The caller marks the current menu entry with
 * setSelectedIndex, which redraws the list with that row highlighted. The merchant block is filled
 * from Merchant.getSelectedMerchant at draw time, not from the DrawerItem.
 */
package de.ixdenex.bestellapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.ThreadPreconditions;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.DrawerItem;
import de.ixdenex.bestellapp.model.Merchant;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DrawerItemAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Replaced by the constructor's list; the adapter holds that reference and does not copy it.
	 */
	private List<DrawerItem> data = Collections.emptyList();	
	/**
	 * The position of the highlighted menu row; -1 matches no position, so at first nothing is
	 * highlighted.
	 */
	private int selectedIndex;
	
	public DrawerItemAdapter(Context ctx, List<DrawerItem> data) {
		this.context = ctx;
		this.data = data;		
		selectedIndex = -1;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three switch cases in getView, which use ordinals 0, 1 and 2.
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public DrawerItem getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The enum order decides the layout: ordinal 0 is a category, 1 a menu entry, 2 the
		// merchant block. Reordering the enum would give items the wrong layout.
		return data.get(position).getDrawerItemType().ordinal();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only menu entries can be clicked; category headers and the merchant block return false.
		boolean isEnabled = false;
		if(data.get(position).getDrawerItemType().equals(DrawerItem.enumDrawerItemType.MENU)){
			isEnabled = true;
		}
		return isEnabled;
	}

	/*
	 * Holds the views of a menu item
	 */
	static class MenuHolder {
		TextView textMenu;
	}

	/*
	 * Holds the views of a category
	 */
	static class CategoryHolder {
		TextView textCategory;
	}
	
	/*
	 * Holds the views of the merchant
	 */
	static class MerchantHolder {
		TextView textName;
		TextView textStreet;
		TextView textZipCity;
		TextView textCountry;
		TextView textPhone;
		TextView textFax;
		TextView textEmail;
		TextView textWeb;
	}

	/**
	 * The thread check runs before the index changes. notifyDataSetChanged makes the list call
	 * getView again, so the new highlight appears and the old one is cleared.
	 */
	public void setSelectedIndex(int index) {
		ThreadPreconditions.checkOnMainThread();
		this.selectedIndex = index;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int currentViewType = getItemViewType(position);
		View row = convertView;
		DrawerItem item = data.get(position);
		
		// Because the view type comes from getItemViewType, a convertView given here was built for
		// the same case, so casting its tag to that case's holder works.
		switch (currentViewType) {
			case 0:
			{ 
				CategoryHolder holder;
				if (row == null) {
					row = LayoutInflater.from(context).inflate(R.layout.adapter_drawer_category, parent, false);
					holder = new CategoryHolder();
	
					holder.textCategory = (TextView) row.findViewById(R.id.text_category);
	
					row.setTag(holder);
				} 
				else {
					holder = (CategoryHolder) row.getTag();
				}
				
				// Category headers are shown in upper case using German casing rules.
				holder.textCategory.setText(item.getText().toUpperCase(Locale.GERMAN));
				row.setBackgroundColor(context.getResources().getColor(R.color.darkgrey));
				break;
			}
			
			case 1:
			{
				MenuHolder holder;
				if (row == null) {
					row = LayoutInflater.from(context).inflate(R.layout.adapter_drawer_item, parent, false);
					holder = new MenuHolder();
					
					holder.textMenu = (TextView) row.findViewById(R.id.text_menu);
					
					row.setTag(holder);
				} 
				else {
					holder = (MenuHolder) row.getTag();
				}
				
				holder.textMenu.setText(item.getText());
				// Only the selected menu row gets the darker background; every other row is reset
				// to darkgrey, since a recycled row may have been the highlighted one.
				if(selectedIndex == position){
					row.setBackgroundColor(context.getResources().getColor(R.color.verydarkgrey));
				}
				else{
					row.setBackgroundColor(context.getResources().getColor(R.color.darkgrey));
				}			
				break;
			}
			case 2:
			{
				MerchantHolder holder;
				if (row == null) {
					row = LayoutInflater.from(context).inflate(R.layout.adapter_drawer_merchant, parent, false);
					holder = new MerchantHolder();

					holder.textName = (TextView) row.findViewById(R.id.text_name);
					holder.textStreet = (TextView) row.findViewById(R.id.text_street);
					holder.textZipCity = (TextView) row.findViewById(R.id.text_zipcity);
					holder.textCountry = (TextView) row.findViewById(R.id.text_country);
					holder.textPhone = (TextView) row.findViewById(R.id.text_phone);
					holder.textFax = (TextView) row.findViewById(R.id.text_fax);
					holder.textEmail = (TextView) row.findViewById(R.id.text_email);
					holder.textWeb = (TextView) row.findViewById(R.id.text_web);
					row.setTag(holder);
				}
				else {
					holder = (MerchantHolder) row.getTag();
				}
				
				Merchant selectedMerchant = Merchant.getSelectedMerchant();
				// With no merchant selected, the name field shows a placeholder and the other
				// fields are set to INVISIBLE, which keeps their space in the layout.
				if(selectedMerchant == null) {
					holder.textName.setText(R.string.menu_no_merchant_selected);
					holder.textStreet.setVisibility(View.INVISIBLE);
					holder.textZipCity.setVisibility(View.INVISIBLE);
					holder.textCountry.setVisibility(View.INVISIBLE);
					holder.textPhone.setVisibility(View.INVISIBLE);
					holder.textFax.setVisibility(View.INVISIBLE);
					holder.textEmail.setVisibility(View.INVISIBLE);
					holder.textWeb.setVisibility(View.INVISIBLE);
				}
				else {
					holder.textName.setText(selectedMerchant.getName());
					holder.textStreet.setText(selectedMerchant.getStreet());							
					String zipCity = selectedMerchant.getZip() + " " + selectedMerchant.getCity();
					holder.textZipCity.setText(zipCity);							
					holder.textCountry.setText(selectedMerchant.getCountry());
					
					// The phone and fax lines are a localized label, a space and the raw value.
					String tel = context.getString(R.string.tel_abbr) + " " + selectedMerchant.getTelephone();
					holder.textPhone.setText(tel);
					
					String fax = context.getString(R.string.fax) + " " + selectedMerchant.getFax();
					holder.textFax.setText(fax);
					holder.textEmail.setText(selectedMerchant.getEmail());							
					holder.textWeb.setText(selectedMerchant.getWebsite());
					// A recycled row may have had them hidden while no merchant was selected.
					holder.textStreet.setVisibility(View.VISIBLE);
					holder.textZipCity.setVisibility(View.VISIBLE);
					holder.textCountry.setVisibility(View.VISIBLE);
					holder.textPhone.setVisibility(View.VISIBLE);
					holder.textFax.setVisibility(View.VISIBLE);
					holder.textEmail.setVisibility(View.VISIBLE);
					holder.textWeb.setVisibility(View.VISIBLE);
				}
				row.setBackgroundColor(context.getResources().getColor(R.color.darkgrey));
				break;
			}
			// Reached only if the enum has an ordinal above 2; the row returned is then null.
			default: 
			{
				L.e("No view for drawer item found!");
				row = null;
			}
		}
		return row;
	}
}
