package de.ixdenex.bestellapp.model;

import com.google.gson.Gson;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.prefs.Prefs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A merchant of the list that ships with the app (assets/merchants.json). Its article list and
 * password addresses there are relative to the server setting merchant_server_url. The selection,
 * the password flag and the date of the last list download are kept in Prefs, per merchant id.
 */
public class Merchant {

	public enum MerchantType {
		GALABAU, GARTENCENTER
	}

	private static final String MERCHANT_LIST_FILE = "merchants.json";
	private static final String KEY_SELECTED_MERCHANT = "selectedMerchantId";
	private static final String KEY_PASSWORD_ENTERED = "passwordEntered_";
	private static final String KEY_LAST_LIST_REQUEST = "lastListRequest_";

	private int id;
	private String name;
	private String abbr;
	private String street;
	private String zip;
	private String city;
	private String country;
	private String telephone;
	private String fax;
	private String email;
	private String website;
	private String csvUrl;
	private String passwordUrl;
	private MerchantType type;

	/**
	 * The merchant list file, read once: the selected merchant is looked up in it for every row
	 * that an adapter binds.
	 */
	private static Merchant[] merchantList;

	public static List<Merchant> getMerchants() {
		if (merchantList == null) {
			try (Reader reader = new InputStreamReader(AppContext.getContext().getAssets().open(MERCHANT_LIST_FILE), "UTF-8")) {
				merchantList = new Gson().fromJson(reader, Merchant[].class);
			} catch (IOException e) {
				L.e(e);
				return new ArrayList<Merchant>();
			}
		}
		return new ArrayList<Merchant>(Arrays.asList(merchantList));
	}

	/**
	 * Returns null for an id that is not in the list.
	 */
	public static Merchant getMerchantById(int merchantId) {
		for (Merchant merchant : getMerchants()) {
			if (merchant.getId() == merchantId) return merchant;
		}
		return null;
	}

	/**
	 * Returns null when no merchant is selected.
	 */
	public static Merchant getSelectedMerchant() {
		Integer merchantId = Prefs.getInstance().getObject(KEY_SELECTED_MERCHANT, Integer.class);
		return merchantId == null ? null : getMerchantById(merchantId);
	}

	public static void saveSelectedMerchant(int merchantId) {
		Prefs.getInstance().saveObject(KEY_SELECTED_MERCHANT, merchantId);
	}

	public static void removeSelectedMerchant() {
		Prefs.getInstance().saveObject(KEY_SELECTED_MERCHANT, null);
	}

	public boolean passwordEnteredSuccessful() {
		return Boolean.TRUE.equals(Prefs.getInstance().getObject(KEY_PASSWORD_ENTERED + id, Boolean.class));
	}

	public void setPasswordEnteredSuccessful() {
		Prefs.getInstance().saveObject(KEY_PASSWORD_ENTERED + id, true);
	}

	/**
	 * Returns null when no list of this merchant has been saved yet.
	 */
	public Date getLastListRequestDate() {
		Long time = Prefs.getInstance().getObject(KEY_LAST_LIST_REQUEST + id, Long.class);
		return time == null ? null : new Date(time);
	}

	public void setLastListRequestDate(Date date) {
		Prefs.getInstance().saveObject(KEY_LAST_LIST_REQUEST + id, date.getTime());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAbbr() {
		return abbr;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getCsvUrl() {
		return getServerUrl() + csvUrl;
	}

	public String getPasswordUrl() {
		return getServerUrl() + passwordUrl;
	}

	public MerchantType getType() {
		return type;
	}

	private static String getServerUrl() {
		return AppContext.getContext().getString(R.string.merchant_server_url);
	}
}
