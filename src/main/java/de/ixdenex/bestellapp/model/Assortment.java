/*
 * Defines a fixed catalogue of assortments, each pairing a numeric id with a string resource for
 * its name and the database column that marks membership. The catalogue lives in a SparseArray
 * that getAllAssortments builds once and then reuses. Every static lookup goes through it, so all
 * callers share the same instances. The id ranges set the categories: 10 is offers, 11 to 99 are
 * standard, 100 is the special category, 101 is own articles, and ids above 101 are special
 * assortments. AssortmentLoader and Article resolve ids through these lookups.
 */
package de.ixdenex.bestellapp.model;

import android.util.SparseArray;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;

import java.util.ArrayList;

public class Assortment {
/**
 * Lazily built map from id to assortment; it is null until the first getAllAssortments call and is
 * never replaced after that.
 */
private static SparseArray<Assortment> cachedAssortments;
private int id;
private int nameResourceId;
private String columnName;

public Assortment(int id, int titleResId, String columnName) {
	this.id = id;
	this.nameResourceId = titleResId;
	this.columnName = columnName;
}

public int getId() {
	return this.id;
}

/**
 * Changing the id of a cached instance does not move it to a new key, so getAssortmentById still
 * finds it under the old id while isSpecial and isStandard follow the new one.
 */
public void setId(int id) {
	this.id = id;
}

/**
 * Resolves the name through the application context on each call, so AppContext must already be
 * set up, and the text follows the current locale.
 */
public String getName() {
	return AppContext.getContext().getString(this.nameResourceId);
}

public int getNameResourceId() {
	return this.nameResourceId;
}

public void setNameResourceId(int titleResId) {
	this.nameResourceId = titleResId;
}

public String getColumnName() {
	return this.columnName;
}

public void setColumnName(String columnName) {
	this.columnName = columnName;
}

/**
 * The bound is strict, so 110 to 300 count as special while 100 and 101 do not.
 */
public boolean isSpecial() {
	return id > 101;
}

/**
 * Both bounds are exclusive: 20 to 90 qualify, but 10 (offers) and 100 do not.
 */
public boolean isStandard() {
	return id > 10 && id < 100;
}

/**
 * Returns 0 for an unknown id, and 0 is never a valid Android resource id.
 */
public static int getAssortmentTitle(int assortmentId) {
	Assortment assortment = getAllAssortments().get(assortmentId);
	return assortment != null ? assortment.nameResourceId : 0;
}

/**
 * Returns an empty string rather than null for an unknown id.
 */
public static String getAssortmentColumnName(int assortmentId) {
	Assortment assortment = getAllAssortments().get(assortmentId);
	return assortment != null ? assortment.columnName : "";
}

public static Assortment getAssortmentById(int assortmentId) {
	return getAllAssortments().get(assortmentId);
}

/**
 * Keeps the input order, keeps duplicates and skips unknown ids, so {10, 999, 10} gives the offers
 * assortment twice.
 */
public static ArrayList<Assortment> getAssortmentsByIds(int[] assortmentIds) {
	ArrayList<Assortment> assortments = new ArrayList<Assortment>();
	SparseArray<Assortment> allAssortments = getAllAssortments();
	for (int assortmentId : assortmentIds) {
		Assortment assortment = allAssortments.get(assortmentId);
		if (assortment != null) assortments.add(assortment);
	}
	return assortments;
}

/**
 * SparseArray keeps its keys sorted, so valueAt walks the ids in ascending order and the result is
 * 20, 30, 40, 41, 50, 51, 60, 61, 62, 70, 80, 81, 90.
 */
public static ArrayList<Assortment> getStandardAssortments() {
	ArrayList<Assortment> assortments = new ArrayList<Assortment>();
	SparseArray<Assortment> allAssortments = getAllAssortments();
	int assortmentCount = allAssortments.size();
	for (int i = 0; i < assortmentCount; i++) {
		Assortment assortment = allAssortments.valueAt(i);
		if (assortment.isStandard()) assortments.add(assortment);
	}
	return assortments;
}

/**
 * Uses the same ascending walk as getStandardAssortments but filters with isSpecial, so it returns
 * ids 110 through 300.
 */
public static ArrayList<Assortment> getSpecialAssortments() {
	ArrayList<Assortment> assortments = new ArrayList<Assortment>();
	SparseArray<Assortment> allAssortments = getAllAssortments();
	int assortmentCount = allAssortments.size();
	for (int i = 0; i < assortmentCount; i++) {
		Assortment assortment = allAssortments.valueAt(i);
		if (assortment.isSpecial()) assortments.add(assortment);
	}
	return assortments;
}

/**
 * Returns every assortment except 100 and 101. Assortment does not override equals, so this
 * compares identity and relies on the lookups returning the same cached instances.
 */
public static ArrayList<Assortment> getAllCsvAssortments() {
	ArrayList<Assortment> assortments = new ArrayList<Assortment>();
	SparseArray<Assortment> allAssortments = getAllAssortments();
	int assortmentCount = allAssortments.size();
	for (int i = 0; i < assortmentCount; i++) {
		Assortment assortment = allAssortments.valueAt(i);
		if(!assortment.equals(getOwnArticleAssortment()) && !assortment.equals(getSpecialCategoryAssortment())) {
			assortments.add(assortment);
		}
	}
	return assortments;
}

/**
 * Offers use id 10, which isStandard excludes, so AssortmentLoader adds this assortment separately
 * from the standard list.
 */
public static Assortment getOffersAssortment() {
	return getAssortmentById(10);
}

public static Assortment getOwnArticleAssortment() {
	return getAssortmentById(101);
}

public static Assortment getSpecialCategoryAssortment() {
	return getAssortmentById(100);
}

/**
 * Builds the table on the first call and returns the same SparseArray on later calls. Callers
 * receive the live cache, so a put or remove on the returned array changes every later lookup.
 */
public static SparseArray<Assortment> getAllAssortments() {
	if (cachedAssortments != null) return cachedAssortments;

	cachedAssortments = new SparseArray<Assortment>();
	cachedAssortments.put(10, new Assortment(10, R.string.assortment_offer, "Angebote_Empfehlungen"));
	cachedAssortments.put(20, new Assortment(20, R.string.assortment_all, "Komplettsortiment"));
	cachedAssortments.put(30, new Assortment(30, R.string.assortment_steingartenstauden, "Sortiment_Steingarten"));
	cachedAssortments.put(40, new Assortment(40, R.string.assortment_bodendeckerstauden, "Sortiment_Bodendecker"));
	cachedAssortments.put(41, new Assortment(41, R.string.assortment_beetstauden, "Sortiment_Beetstauden"));
	cachedAssortments.put(50, new Assortment(50, R.string.assortment_schattenstauden, "Sortiment_Schattenstauden"));
	cachedAssortments.put(51, new Assortment(51, R.string.assortment_halbschattenstauden, "Sortiment_Halbschattenstauden"));
	cachedAssortments.put(60, new Assortment(60, R.string.assortment_sonnenstauden, "Sortiment_Sonnenstauden"));
	cachedAssortments.put(61, new Assortment(61, R.string.assortment_allwetterstauden, "Sortiment_Allwetterstauden"));
	cachedAssortments.put(62, new Assortment(62, R.string.assortment_trittstauden, "Sortiment_Trittstauden"));
	cachedAssortments.put(70, new Assortment(70, R.string.assortment_graeser, "Sortiment_Graeser"));
	cachedAssortments.put(80, new Assortment(80, R.string.assortment_kraeuter, "Sortiment_Kraeuter"));
	cachedAssortments.put(81, new Assortment(81, R.string.assortment_farne, "Sortiment_Farne"));
	cachedAssortments.put(90, new Assortment(90, R.string.assortment_grossstauden, "Sortiment_Grossstauden"));
	cachedAssortments.put(100, new Assortment(100, R.string.assortment_specialassortment, "Spezialsortiment"));
	cachedAssortments.put(101, new Assortment(101, R.string.assortment_ownlist, "isOwnArticle")); //To define the ID and OrmLite key

	// Ids from 110 upward are the special assortments that isSpecial selects.
	cachedAssortments.put(110, new Assortment(110, R.string.specialassortment_wasserpflanzen, "Sortiment_Wasserpflanzen"));
	cachedAssortments.put(120, new Assortment(120, R.string.specialassortment_bauerngarten, "Sortiment_Bauerngarten"));
	cachedAssortments.put(130, new Assortment(130, R.string.specialassortment_blattschmuck, "Sortiment_Blattschmuck"));
	cachedAssortments.put(140, new Assortment(140, R.string.specialassortment_duftstauden, "Sortiment_Duftstauden"));
	cachedAssortments.put(150, new Assortment(150, R.string.specialassortment_insektengarten, "Sortiment_Insektengarten"));
	cachedAssortments.put(151, new Assortment(151, R.string.specialassortment_heidegarten, "Sortiment_Heidegarten"));
	cachedAssortments.put(152, new Assortment(152, R.string.specialassortment_blauergarten, "Sortiment_Blauer_Garten"));
	cachedAssortments.put(153, new Assortment(153, R.string.specialassortment_weissergarten, "Sortiment_Wei\u00dfer_Garten"));
	cachedAssortments.put(154, new Assortment(154, R.string.specialassortment_rotergarten, "Sortiment_Roter_Garten"));
	cachedAssortments.put(155, new Assortment(155, R.string.specialassortment_gelbergarten, "Sortiment_Gelber_Garten"));
	cachedAssortments.put(156, new Assortment(156, R.string.specialassortment_feuerwerkfarben, "Sortiment_Feuerwerk_der_Farben"));
	cachedAssortments.put(160, new Assortment(160, R.string.specialassortment_kaninchenresistent, "Sortiment_Kaninchenresistent"));
	cachedAssortments.put(170, new Assortment(170, R.string.specialassortment_pflegeleicht, "Sortiment_Pflegeleicht"));
	cachedAssortments.put(180, new Assortment(180, R.string.specialassortment_rosenbegleiter, "Sortiment_Rosenbegleiter"));
	cachedAssortments.put(190, new Assortment(190, R.string.specialassortment_schneckenresistent, "Sortiment_Schneckenresistent"));
	cachedAssortments.put(191, new Assortment(191, R.string.specialassortment_ueberlebenskuenstler, "Sortiment_\u00dcberlebensk\u00fcnstler"));
	cachedAssortments.put(200, new Assortment(200, R.string.specialassortment_schnitt, "Sortiment_Schnitt"));
	cachedAssortments.put(210, new Assortment(210, R.string.specialassortment_echinacea, "Sortiment_Echinacea"));
	cachedAssortments.put(220, new Assortment(220, R.string.specialassortment_geranium, "Sortiment_Geranium"));
	cachedAssortments.put(230, new Assortment(230, R.string.specialassortment_hemerocallis, "Sortiment_Hemerocallis"));
	cachedAssortments.put(240, new Assortment(240, R.string.specialassortment_heuchera, "Sortiment_Heuchera"));
	cachedAssortments.put(250, new Assortment(250, R.string.specialassortment_hosta, "Sortiment_Hosta"));
	cachedAssortments.put(260, new Assortment(260, R.string.specialassortment_iris, "Sortiment_Iris"));
	cachedAssortments.put(270, new Assortment(270, R.string.specialassortment_paeonia, "Sortiment_Paeonia"));
	cachedAssortments.put(280, new Assortment(280, R.string.specialassortment_phlox, "Sortiment_Phlox"));
	cachedAssortments.put(290, new Assortment(290, R.string.specialassortment_trogbepflanzungen, "Trogbepflanzungen"));
	cachedAssortments.put(300, new Assortment(300, R.string.specialassortment_dauerblueher, "Dauerblueher"));
	
	return cachedAssortments;
}
}
