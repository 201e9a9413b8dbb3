/*
 * Persists one orderable article per merchant through OrmLite, with each annotated field stored as
 * a column and the primary key generated by the database. The assortments an article belongs to
 * are kept in a single string column. setAssortments encodes Assortment ids into that column, and
 * getAssortments decodes them back by looking each id up in Assortment's fixed table.
 * getConditionText maps the stored condition code to a string resource id for display.
 */
package de.ixdenex.bestellapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.nostra13.universalimageloader.utils.L;

import de.ixdenex.bestellapp.R;

import java.util.ArrayList;

public class Article {
/**
 * Pipe-delimited assortment ids with a leading and a trailing pipe, such as |10|41|. Only
 * setAssortments writes it, and it must be set before getAssortments is called, because splitting
 * null throws.
 */
@DatabaseField private String assortmentIds;
/**
 * Stored in the _id column and filled in by the database on insert.
 */
@DatabaseField(columnName = "_id", generatedId = true) private int id;
/**
 * Indexed column Lieferant_ID holding the owning merchant's id.
 */
@DatabaseField(columnName = "Lieferant_ID", index = true) private int merchantId;
@DatabaseField private boolean isOwnArticle;
@DatabaseField private String Zustand;
@DatabaseField private String EAN;
@DatabaseField private String BDS;
@DatabaseField private String Name_bot;
@DatabaseField private String Name_dt;
@DatabaseField private String Topf;
@DatabaseField private String Verpackungseinheit;
@DatabaseField private String Stueck_VP;
@DatabaseField private double Preis;
@DatabaseField private String Bild_Statisch106x150;
@DatabaseField private String Bild_Statisch640x908;
@DatabaseField private String Bild_Live;
@DatabaseField private String Sortierung;
@DatabaseField private String San;

/**
 * No-argument constructor that OrmLite uses to build instances from rows; it leaves assortmentIds
 * null.
 */
public Article() {}
/**
 * Copies each argument into its column field and then encodes the assortment list; a null list
 * throws, because setAssortments iterates it.
 */
public Article(int articleId, int merchantId, boolean isOwnArticle, String condition, String ean, String bds, String nameBot, String nameDt, String pot, String packageunit, String piecesPerPackageunit, double price, String picture106x150, String picture640x908, String pictureLive, String sorting, String SAN, ArrayList<Assortment> assortments) {
	this.id = articleId;
	this.merchantId = merchantId;
	this.isOwnArticle = isOwnArticle;
	this.Zustand = condition;
	this.EAN = ean;
	this.BDS = bds;
	this.Name_bot = nameBot;
	this.Name_dt = nameDt;
	this.Topf = pot;
	this.Verpackungseinheit = packageunit;
	this.Stueck_VP = piecesPerPackageunit;
	this.Preis = price;
	this.Bild_Statisch106x150 = picture106x150;
	this.Bild_Statisch640x908 = picture640x908;
	this.Bild_Live = pictureLive;
	this.Sortierung = sorting;
	this.San = SAN;

	setAssortments(assortments);
}

public int getId() {
	return this.id;
}

public void setId(int articleId) {
	this.id = articleId;
}

public int getMerchantId() {
	return merchantId;
}

public void setMerchantId(int merchantId) {
	this.merchantId = merchantId;
}

public boolean isOwnArticle() {
	return isOwnArticle;
}

public void setIsOwnArticle(boolean isOwnArticle) {
	this.isOwnArticle = isOwnArticle;
}

public String getZustand() {
	return this.Zustand;
}

public void setZustand(String condition) {
	this.Zustand = condition;
}

public String getEAN() {
	return this.EAN;
}

public void setEAN(String ean) {
	this.EAN = ean;
}

public String getBDS() {
	return this.BDS;
}

public void setBDS(String bds) {
	this.BDS = bds;
}

public String getName_bot() {
	return this.Name_bot;
}

public void setName_bot(String nameBot) {
	this.Name_bot = nameBot;
}

public String getName_dt() {
	return this.Name_dt;
}

public void setName_dt(String nameDt) {
	this.Name_dt = nameDt;
}

public String getTopf() {
	return this.Topf;
}

public void setTopf(String pot) {
	this.Topf = pot;
}

public String getVerpackungseinheit() {
	return this.Verpackungseinheit;
}

public void setVerpackungseinheit(String packageunit) {
	this.Verpackungseinheit = packageunit;
}

public String getStueck_VP() {
	return this.Stueck_VP;
}

public void setStueck_VP(String piecesPerPackageunit) {
	this.Stueck_VP = piecesPerPackageunit;
}

public double getPreis() {
	return this.Preis;
}

public void setPreis(double price) {
	this.Preis = price;
}

public String getBild_Statisch106x150() {
	return this.Bild_Statisch106x150;
}

public void setBild_Statisch106x150(String picture106x150) {
	this.Bild_Statisch106x150 = picture106x150;
}

public String getBild_Statisch640x908() {
	return this.Bild_Statisch640x908;
}

public void setBild_Statisch640x908(String picture640x908) {
	this.Bild_Statisch640x908 = picture640x908;
}

public String getBild_Live() {
	return this.Bild_Live;
}

public void setBild_Live(String pictureLive) {
	this.Bild_Live = pictureLive;
}

public String getSortierung() {
	return this.Sortierung;
}

public void setSortierung(String sort) {
	this.Sortierung = sort;
}

public String getSan() {
	return this.San;
}

public void setSan(String san) {
	this.San = san;
}

/**
 * Rebuilds the string from scratch, so earlier ids are replaced rather than merged: ids 10 and 41
 * give |10|41|, and an empty list gives just |.
 */
public void setAssortments(ArrayList<Assortment> assortments) {
	assortmentIds = "|";
	for(Assortment assortment : assortments)
		assortmentIds += assortment.getId() + "|";
}

public ArrayList<Assortment> getAssortments() {
	// String.split drops trailing empty strings but keeps the leading one, so |10|41| yields the
	// tokens "", 10 and 41, and the empty token is skipped below.
	String[] assortmentIdsArray = assortmentIds.split("\\|");
	ArrayList<Assortment> assortments = new ArrayList<Assortment>();
	for(String assortmentId : assortmentIdsArray) {
		if(assortmentId.equals("")) continue;
		// A token that is not a number makes parseInt throw NumberFormatException. Ids of zero or
		// less are skipped, and ids missing from Assortment's table are dropped without notice.
		int id = Integer.parseInt(assortmentId);
		if(id > 0) {
			Assortment assortment = Assortment.getAssortmentById(id);
			if(assortment != null) assortments.add(assortment);
		}
	}
	
	return assortments;
}

/**
 * Codes 0 to 5 map to a condition text. Code 6 keeps empty_string without logging, and any other
 * code logs an error and also returns empty_string. A null Zustand throws on equals.
 */
public int getConditionText() {
	int resId = R.string.empty_string;
	if (Zustand.equals("0")) {
		resId = R.string.condition_not_deliverable;
	} else if (Zustand.equals("1")) {
		resId = R.string.condition_deliverable;
	} else if (Zustand.equals("2")) {
		resId = R.string.condition_attractive;
	} else if (Zustand.equals("3")) {
		resId = R.string.condition_budded;
	} else if (Zustand.equals("4")) {
		resId = R.string.condition_colored;
	} else if (Zustand.equals("5")) {
		resId = R.string.condition_bloomy;
	} else if (Zustand.equals("6")) {
		// Known condition without text
	} else {
		L.e("Finding conditionText failed");
	}
	
	return resId;
}
}
