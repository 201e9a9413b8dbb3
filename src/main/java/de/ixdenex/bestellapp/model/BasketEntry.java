/*
 * Describes one basket line that ORMLite stores in its own table: the article id, an ordered
 * quantity in menge, and copies of the article's descriptive fields and price. Besides plain
 * getters and setters, it changes menge in place. It also turns the Zustand and Topf codes into a
 * string resource id and a per-packet plant count. Both conversions compare the stored strings
 * exactly, so those fields must be set before either method is called.
 */
package de.ixdenex.bestellapp.model;

import com.j256.ormlite.field.DatabaseField;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.logging.L;

public class BasketEntry {
    /**
     * Maps to the _id column, and generatedId lets the database assign the value on insert.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /**
     * Stored as Artikel_ID. Every other annotated field without a columnName is stored under its
     * own field name.
     */
    @DatabaseField(columnName = "Artikel_ID")
    private int articleId;
    /**
     * Ordered quantity, changed by increaseAmount, decreaseAmount and its setter.
     */
    @DatabaseField
    private long menge;
    @DatabaseField
    private String Name_bot;
    @DatabaseField
    private String Name_dt;
    @DatabaseField
    private String Topf;
    @DatabaseField
    private String Zustand;
    @DatabaseField
    private String Sortiment;
    @DatabaseField
    private String Sortierung;
    @DatabaseField
    private String EAN;
    @DatabaseField
    private String BDS;
    @DatabaseField
    private String Verpackungseinheit;
    @DatabaseField
    private String Bild_Statisch106x150;
    @DatabaseField
    private String Bild_Statisch640x908;
    @DatabaseField
    private String Bild_Live;
    @DatabaseField
    private double Preis;
    @DatabaseField
    private String San;

    public BasketEntry() {
        // ORMlite needs a parameterless Constructor
    }

    /**
     * Sets every field at once, including id. The string arguments are stored as given, with no
     * checks.
     */
    public BasketEntry(int id, int articleId, long menge, String name_bot,
            String name_dt, String topf, String zustand,
            String sortiment, String sortierung, String ean,
            String bds, String verpackungseinheit,
            String bild_Statisch106x150, String bild_Statisch640x908,
            String bild_Live, double preis, String san) {
        super();
        this.id = id;
        this.articleId = articleId;
        this.menge = menge;
        this.Name_bot = name_bot;
        this.Name_dt = name_dt;
        this.Topf = topf;
        this.Zustand = zustand;
        this.Sortiment = sortiment;
        this.Sortierung = sortierung;
        this.EAN = ean;
        this.BDS = bds;
        this.Verpackungseinheit = verpackungseinheit;
        this.Bild_Statisch106x150 = bild_Statisch106x150;
        this.Bild_Statisch640x908 = bild_Statisch640x908;
        this.Bild_Live = bild_Live;
        this.Preis = preis;
        this.San = san;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getArticleId() {
        return articleId;
    }
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }
    public long getMenge() {
        return menge;
    }
    public void setMenge(long menge) {
        this.menge = menge;
    }
    public String getName_bot() {
        return Name_bot;
    }
    public void setName_bot(String name_bot) {
        Name_bot = name_bot;
    }
    public String getName_dt() {
        return Name_dt;
    }
    public void setName_dt(String name_dt) {
        Name_dt = name_dt;
    }
    public String getTopf() {
        return Topf;
    }
    public void setTopf(String topf) {
        Topf = topf;
    }
    public String getZustand() {
        return Zustand;
    }
    public void setZustand(String zustand) {
        Zustand = zustand;
    }
    public String getSortiment() {
        return Sortiment;
    }
    public void setSortiment(String sortiment) {
        Sortiment = sortiment;
    }
    public String getSortierung() {
        return Sortierung;
    }
    public void setSortierung(String sortierung) {
        Sortierung = sortierung;
    }
    public String getEAN() {
        return EAN;
    }
    public void setEAN(String ean) {
        EAN = ean;
    }
    public String getBDS() {
        return BDS;
    }
    public void setBDS(String bds) {
        BDS = bds;
    }
    public String getVerpackungseinheit() {
        return Verpackungseinheit;
    }
    public void setVerpackungseinheit(String verpackungseinheit) {
        Verpackungseinheit = verpackungseinheit;
    }
    public String getBild_Statisch106x150() {
        return Bild_Statisch106x150;
    }
    public void setBild_Statisch106x150(String bild_Statisch106x150) {
        Bild_Statisch106x150 = bild_Statisch106x150;
    }
    public String getBild_Statisch640x908() {
        return Bild_Statisch640x908;
    }
    public void setBild_Statisch640x908(String bild_Statisch640x908) {
        Bild_Statisch640x908 = bild_Statisch640x908;
    }
    public String getBild_Live() {
        return Bild_Live;
    }
    public void setBild_Live(String bild_Live) {
        Bild_Live = bild_Live;
    }
    public double getPreis() {
        return Preis;
    }
    public void setPreis(double preis) {
        Preis = preis;
    }
    public String getSan() {
        return San;
    }
    public void setSan(String san) {
       San = san;
    }

    /**
     * Adds amount to menge with no bound, so a negative amount lowers it.
     */
    public void increaseAmount(long amount){
        this.menge += amount;
    }

    /**
     * Subtracts amount from menge with no floor, so menge can drop to zero or below unless callers
     * check first.
     */
    public void decreaseAmount(long amount){
        this.menge -= amount;
    }

    /**
     * Maps the Zustand code to a string resource id. The codes "0" to "5" each pick a condition
     * text, for example "3" gives condition_budded. "6" returns empty_string without logging, and
     * any other value also returns empty_string but logs an error. Zustand must not be null,
     * because equals is called on it.
     */
    public int getConditionText() {
        int text = R.string.empty_string;
        if (Zustand.equals("0"))
            text = R.string.condition_not_deliverable;
        else if (Zustand.equals("1"))
            text = R.string.condition_deliverable;
        else if (Zustand.equals("2"))
            text = R.string.condition_attractive;
        else if (Zustand.equals("3"))
            text = R.string.condition_budded;
        else if (Zustand.equals("4"))
            text = R.string.condition_colored;
        else if (Zustand.equals("5"))
            text = R.string.condition_bloomy;
        else if (!Zustand.equals("6"))
            L.e("Finding conditionText failed");

        return text;
    }

    /**
     * Chooses a per-packet count from the Topf code: P0,5 gives 12, P1 gives 10, P2 or C2 gives 8,
     * C3 gives 6, C5 gives 5, and anything else gives 1. Matching is exact and case-sensitive, and
     * Topf must not be null.
     */
    public int getNumberOfPlants() {
        int plantsPerPacket = 1;

        if (Topf.equals("P0,5")) {
            plantsPerPacket = 12;
        } else if (Topf.equals("P1")) {
            plantsPerPacket = 10;
        } else if (Topf.equals("P2") || Topf.equals("C2")) {
            plantsPerPacket = 8;
        } else if (Topf.equals("C3")) {
            plantsPerPacket = 6;
        } else if (Topf.equals("C5")) {
           plantsPerPacket = 5;
        }

        return plantsPerPacket;
    }
}
