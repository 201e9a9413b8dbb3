package de.ixdenex.bestellapp.model;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.prefs.Prefs;

/**
 * The customer's own data, entered once and kept in Prefs.
 */
public class Customer {

	private static final String KEY_CUSTOMER = "customer";

	private String company;
	private String street;
	private String zip;
	private String city;
	private String country;
	private String telephone;
	private String fax;
	private String email;
	private String contactPerson;

	public Customer(String company, String street, String zip, String city, String country, String telephone,
			String fax, String email, String contactPerson) {
		this.company = company;
		this.street = street;
		this.zip = zip;
		this.city = city;
		this.country = country;
		this.telephone = telephone;
		this.fax = fax;
		this.email = email;
		this.contactPerson = contactPerson;
	}

	public void save() {
		Prefs.getInstance().saveObject(KEY_CUSTOMER, this);
	}

	/**
	 * Returns null when no customer data has been saved yet.
	 */
	public static Customer getCustomer() {
		return Prefs.getInstance().getObject(KEY_CUSTOMER, Customer.class);
	}

	/**
	 * The customer block that ends the order mail.
	 */
	public String getSignature() {
		String signature = company + "\n" + contactPerson + "\n" + street + "\n" + zip + " " + city + "\n" + country
				+ "\n" + AppContext.getContext().getString(R.string.tel_abbr) + " " + telephone;
		if (fax != null && !fax.isEmpty()) {
			signature += "\n" + AppContext.getContext().getString(R.string.fax) + " " + fax;
		}
		return signature + "\n" + email;
	}

	public String getCompany() {
		return company;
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

	public String getContactPerson() {
		return contactPerson;
	}
}
