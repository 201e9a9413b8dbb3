/*
 * Builds a fixed-width GBF order text from one basket, one customer, one merchant, a delivery date
 * and a free-text notice, and writes it to Bestellung.gbf in external storage. The constructor
 * captures all inputs, plus the net goods value read once from DatabaseManager, into fields that
 * every record builder reads. getOrderGbfFile calls getContent, which concatenates the record
 * builders in a fixed order, each returning one or more newline-terminated lines. Three helpers
 * produce every padded field: characterString repeats a character, stringForFieldWithContent pads
 * or truncates text, and stringOfNumber zero-pads a formatted number.
 */
package de.ixdenex.bestellapp.util;

import android.os.Environment;

import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GbfUtils {
    /**
     * Ends every record line; a single newline character, not a CR/LF pair.
     */
    private final static String LINEBREAK = "\n";

    /** Members */
    private List<BasketEntry> mList;
    /**
     * Used as the delivery date in record 020 and as the base for the due dates computed in record
     * 900.
     */
    private Date mDeliveryDate;
    private Customer mCustomer;
    /**
     * Fills the supplier address in record 110, and its type decides how quantities are computed
     * in each 300 position.
     */
    private Merchant mMerchant;
    /**
     * Net goods value feeding the 900 and 920 totals and the tax computed from them.
     */
    private double mTotalAmount;
    private String mNotice;

    /**
     * Stores the references as given; nothing is built or written until getOrderGbfFile is called.
     */
    public GbfUtils(final List<BasketEntry> list, final Date deliveryDate, final Customer customer, final Merchant merchant, final String notice) {
        mList = list;
        mDeliveryDate = deliveryDate;
        mCustomer = customer;
        mMerchant = merchant;
        // The net amount is a double, so it is fixed at construction and later basket changes in
        // the database do not reach the totals.
        mNotice = notice;
        // netto amount
        mTotalAmount = DatabaseManager.getInstance().getValueOfGoods();
    }

    /**
     * Save the plants data as GBF file and return the file path to the new file.
     * @param items: plants to store.
     * @return location to the new gbf file.
     */
    public String getOrderGbfFile(final List<BasketEntry> items) {
        // Stays null when nothing is written or when creating or writing the file throws.
        String ret = null;

        String content = getContent();
        if (content != null && !content.isEmpty()) {
            // Export content to file and return file name
            final String fileName = Environment.getExternalStorageDirectory() + File.separator + "Bestellung.gbf";
            try {
                final File outfile = new File(fileName);
                outfile.createNewFile();
                // The streams are closed on leaving the block, also when writing fails.
                try (final FileOutputStream fOut = new FileOutputStream(fileName);
                        final OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                    // Write content
                    myOutWriter.append(content);
                }
                ret = fileName;
            } catch (final IOException e) {
                // The failure is only logged; the caller sees it as a null return.
                L.e(e);
            }
        }
        return ret;
    }

    private String getContent() {
        String content = "";
        content += getRecordType000();
        content += getRecordType010();
        content += getRecordType020();
        content += getRecordType100();
        content += getRecordType110();
        content += getRecordType200();
        content += getRecordType300();
        content += getRecordType900();
        content += getRecordType920();
        return content;
    }

    /**
     * Header record; the only live values are the current date as yyMMdd and the current time as
     * HHmm, all other fields are fixed blanks or zeros.
     */
    private String getRecordType000() {
        final StringBuffer content = new StringBuffer();
        content.append("000"); //identifier
        content.append(characterString(' ',17)); //absender
        content.append(characterString(' ',17)); //empfaenger
        content.append(DateUtils.getInstance().getDateString(new Date(), "yyMMdd")); //dateigenerierungsdatum
        content.append(DateUtils.getInstance().getDateString(new Date(), "HHmm")); //dateigenerierungsuhrzeit
        content.append(characterString(' ',14)); //unterlagennummer
        content.append(characterString(' ',14)); //auftragsnummer
        content.append(characterString(' ',35)); //reserve
        content.append("0"); //markierung (0=Originaldatei, 1=Aenderungsdatei abgebautes Sortiment)
        content.append(characterString(' ',60)); //reserve
        content.append(characterString(' ',60)); //reserve
        content.append(characterString('0',5)); //nachlass_1
        content.append(characterString('0',5)); //nachlass_2
        content.append("0007"); //gbf-version
        content.append(characterString(' ',10)); //reserve
        content.append(characterString(' ',10)); //reserve
        content.append("0"); //eingabegueltigkeitsnummer
        content.append("0"); //kalender
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Document record with only constant content: the ORDERS type between blank fields.
     */
    private String getRecordType010() {
        final StringBuffer content = new StringBuffer();
        content.append("010"); //identifier
        content.append(characterString(' ',14)); //reserve
        content.append("ORDERS"); //dokumentenart(ORDERS)
        content.append(characterString(' ',3)); //dokumentennummer
        content.append(characterString(' ',3)); //dokumentenvarianten-nummer
        content.append(characterString(' ',2)); //reserve
        content.append(characterString(' ',6)); //auftragsdatum
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    private String getRecordType020() {
        final StringBuffer content = new StringBuffer();
        content.append("020"); //identifier
        content.append("220"); //kataloggruppierung
        content.append(characterString(' ',35)); //reserve
        // Today as yyyyMMdd, followed by the delivery date in the same format.
        content.append(DateUtils.getInstance().getDateString(new Date(), "yyyyMMdd")); //wert
        content.append(DateUtils.getInstance().getDateString(mDeliveryDate, "yyyyMMdd")); //anlieferdatum
        content.append(characterString(' ',35)); //reserve
        content.append(characterString('0',8)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(characterString('0',8)); //reserve
        content.append("029"); //wahrung
        content.append(characterString(' ',10)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(characterString('0',8)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(characterString('0',8)); //reserve
        // A stored "€" becomes the code EUR; any other stored value is written unchanged and takes
        // as many characters as it has, and a missing value writes nothing.
        String currency = Prefs.getInstance().getObject("currency", String.class);
        if (currency == null) {
            currency = "";
        }
        if (currency.equals("€")) {
            content.append("EUR"); //alphanumerischer waehrungscode
        }
        else {
            content.append(currency); //alphanumerischer waehrungscode
        }
        content.append(characterString(' ',30)); //reserve
        content.append(characterString(' ',17)); //gbf2000
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Customer address record; each text field is padded or cut to its width, so for example a
     * 40-character company name keeps only its first 35 characters.
     */
    private String getRecordType100() {
        final StringBuffer content = new StringBuffer();
        content.append("100"); //identifier
        content.append(characterString(' ',35)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(stringForFieldWithContent(mCustomer.getCompany(),35)); //firma1
        content.append(characterString(' ',35)); // firma 2
        content.append(characterString(' ',35)); // firma 3
        content.append(stringForFieldWithContent(mCustomer.getStreet(),35)); // strasse Name und Hausnummer
        content.append(stringForFieldWithContent(mCustomer.getCity(),35)); // ort
        content.append(stringForFieldWithContent(mCustomer.getZip(),9)); // postleitzahl
        // The country field and the phone field stay blank.
        content.append(characterString(' ',3)); // landcode (leer bleiben, deutsch wird immer angenoummen)
        content.append(stringForFieldWithContent(mCustomer.getContactPerson(), 35)); // kontaktperson
        content.append(characterString(' ',14)); // telefon
        content.append(stringForFieldWithContent(mCustomer.getEmail(),70)); // email in zwei feldern da == 70 zeichen
        content.append(characterString(' ',35)); // internet in zwei feldern da == 70 zeichen
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Merchant address record in the same layout as record 100, except that the contact person is
     * left blank.
     */
    private String getRecordType110() {
        final StringBuffer content = new StringBuffer();
        content.append("110"); //identifier
        content.append(characterString(' ',35)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(characterString(' ',35)); //reserve
        content.append(stringForFieldWithContent(mMerchant.getName(),35)); //firma1
        content.append(characterString(' ',35)); // firma 2
        content.append(characterString(' ',35)); // firma 3
        content.append(stringForFieldWithContent(mMerchant.getStreet(),35)); // strasse Name und Hausnummer
        content.append(stringForFieldWithContent(mMerchant.getCity(),35)); // ort
        content.append(stringForFieldWithContent(mMerchant.getZip(),9)); // postleitzahl
        content.append(characterString(' ',3)); // landcode (leer bleiben, deutsch wird immer angenoummen)
        content.append(characterString(' ',35)); // kontaktperson
        content.append(characterString(' ',14)); // telefon
        content.append(stringForFieldWithContent(mMerchant.getEmail(),70)); // email in zwei feldern da == 70 zeichen
        content.append(characterString(' ',35)); // internet in zwei feldern da == 70 zeichen
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Writes one "200PUR" line per chunk of the notice, up to 350 characters each; a null or empty
     * notice yields no 200 lines at all.
     */
    private String getRecordType200() {
        final StringBuffer content = new StringBuffer();
        final String[] noticeRecords = splitByNumber(mNotice, 350);
        for (final String noticeRecord : noticeRecords) {
            content.append("200");
            content.append("PUR");
            // The last chunk is not padded, so it can be shorter than 350 characters.
            content.append(noticeRecord);
            content.append(LINEBREAK); //carriage Return + Linefeed
        }
        return content.toString();
    }

    private String getRecordType300() {
        final StringBuffer content = new StringBuffer();
        // Positions are numbered from 1 in list order, giving each basket entry its own line.
        int position = 1;
        for (final BasketEntry basketEntry : mList) {
            content.append(singlePositionForBasketEntry(basketEntry,position));
            content.append(LINEBREAK); //carriage Return + Linefeed
            position++;
        }
        return content.toString();
    }

    /**
     * Payment and totals record; the due date is the delivery date plus 10 days and the net and
     * target dates are the delivery date plus 30 days, with Calendar.add rolling over month and
     * year ends.
     */
    private String getRecordType900() {
        final StringBuffer content = new StringBuffer();
        content.append("900"); //identifier
        String currency = Prefs.getInstance().getObject("currency", String.class);
        if (currency == null) {
            currency = "";
        }
        if (currency.equals("€")) {
            content.append("EUR"); //alphanumerischer waehrungscode
        }
        else {
            content.append(currency); //alphanumerischer waehrungscode
        }
        content.append("010"); //berechnungsgrundlage
        int daysToAdd = 10;
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDeliveryDate);
        cal.add(Calendar.DATE, daysToAdd);
        content.append(DateUtils.getInstance().getDateString(cal.getTime(), "yyyyMMdd")); // faellig datum
        content.append("00.00"); // skontosatz
        // stringOfNumber(0,2,18) gives fourteen zeros followed by "0.00".
        content.append(stringOfNumber(0,2,18)); //reserve vor 2
        content.append("030"); // nettotage
        daysToAdd = 30;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDeliveryDate);
        calendar.add(Calendar.DATE, daysToAdd);
        content.append(DateUtils.getInstance().getDateString(calendar.getTime(), "yyyyMMdd")); // nettotage datum
        content.append("030"); // zielstage
        content.append(DateUtils.getInstance().getDateString(calendar.getTime(), "yyyyMMdd")); // zielstage datum
        // For a net value of 200 this writes thirteen zeros and "200.00"; amounts are rounded to
        // two decimals by String.format.
        content.append(stringOfNumber(mTotalAmount,2,18)); // warenwert netto
        content.append(stringOfNumber(0,2,18)); // rabatt
        // Tax is the net value divided by 100 times 10.7, so 200.00 gives 21.40, the same factor
        // written as 10.70 in records 920 and 300.
        double mwSteuer = ((mTotalAmount / 100) * 10.7);
        content.append(stringOfNumber(mwSteuer,2,18)); // mwst
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Tax summary record repeating the tax amount and net value that record 900 computes.
     */
    private String getRecordType920() {
        final StringBuffer content = new StringBuffer();
        content.append("920"); //identifier
        content.append("10.70"); // mwst satz
        double mwSteuer = ((mTotalAmount / 100) * 10.7);
        content.append(stringOfNumber(mwSteuer,2,18)); // mwst betrag
        content.append(stringOfNumber(mTotalAmount,2,18)); // warenwert netto
        content.append(LINEBREAK); //carriage Return + Linefeed
        return content.toString();
    }

    /**
     * Returns an empty string for zero or a negative count, since the loop then never runs.
     */
    private String characterString(final char character, final int numberOfCharacters) {
        final StringBuffer content = new StringBuffer();
        for (int i=0; i<numberOfCharacters; i++) {
            content.append(character);
        }
        return content.toString();
    }

    /**
     * Returns text exactly numberOfCharacters long: "Berlin" in a 35 field becomes the six letters
     * plus 29 spaces, and null is treated as empty, giving only spaces.
     */
    private String stringForFieldWithContent(String content, int numberOfCharacters) {
        // String soll = numberOfCharacters lang sein
        if (content == null) {
            content = "";
        }
        if (content.length() > numberOfCharacters) {
            // String auf numberOfCharacters kuerzen
            content = content.substring(0,numberOfCharacters);
        }
        if (content.length() < numberOfCharacters) {
            // Leerzeichen anhaengen
            int diff = numberOfCharacters - content.length();
            content = content + characterString(' ',diff);
        }
        return content;
    }

    /**
     * Cuts text into chunks of at most number characters, with only the last chunk possibly
     * shorter.
     */
    private String[] splitByNumber(String text, final int number) {
        if (text == null) {
            text="";
        }
        int inLength = text.length();
        // The array length is the ceiling of length over number: 700 characters with 350 give two
        // chunks, 751 give three with 51 in the last, and 0 gives an empty array.
        int arLength = inLength / number;
        final int left = inLength % number;
        if (left > 0) {
            arLength++;
        }
        final String[] ar = new String[arLength];
        String tempText = text;
        for (int x=0; x<arLength; x++) {
            // Each full chunk is removed from the front; the final, possibly shorter rest goes to
            // the last slot through the else branch.
            if (tempText.length() > number) {
                ar[x] = tempText.substring(0,number);
                tempText = tempText.substring(number);
            }
            else {
                ar[x] = tempText;
            }
        }

        return ar;
    }

    /**
     * Builds one 300 line without its trailing newline, which getRecordType300 appends.
     */
    private String singlePositionForBasketEntry(final BasketEntry basketEntry, int position) {
        final StringBuffer content = new StringBuffer();
        content.append("300"); // identifier
        // The position number is left-aligned and space-padded, so position 1 is "1" followed by
        // nine spaces.
        content.append(stringForFieldWithContent(String.valueOf(position),10)); // MISCDE laufende Position
        content.append(characterString('0',13)); // kundenartikelnummer
        content.append(characterString('0',13)); // landesadhoc
        // EAN, BDS/San and the other getters supply text; only EAN and San are appended without
        // padding, so their length is taken as stored.
        content.append(basketEntry.getEAN()); // ean
        content.append(characterString(' ',35)); // artikelgruppe
        content.append(characterString(' ',35)); // reserve
        content.append(stringForFieldWithContent(basketEntry.getBDS(),35)); // quarantaene
        content.append(stringForFieldWithContent("90",35)); // qualitaet
        content.append(stringForFieldWithContent(basketEntry.getName_bot(),70)); // name1 - botanischer name
        content.append(stringForFieldWithContent(basketEntry.getName_dt(),70)); // name2 - deutscher name
        content.append(stringForFieldWithContent(basketEntry.getTopf(),35)); // ergaenzungstext - Topfname
        content.append(characterString(' ',35)); // ergaenzungstext
        // For GALABAU merchants the quantity is Menge alone; otherwise it is multiplied by the
        // number of plants, so Menge 3 with 10 plants gives 30.
        long menge = basketEntry.getMenge()*basketEntry.getNumberOfPlants();
        if (mMerchant.getType() == Merchant.MerchantType.GALABAU) {
            menge = basketEntry.getMenge();
        }
        // The quantity is written with four decimals in 15 characters: 30 becomes eight zeros
        // followed by "30.0000".
        content.append(stringOfNumber(menge,4,15)); // menge
        content.append("ST."); // mengeneinheit Stueck
        content.append(stringOfNumber(basketEntry.getPreis(),4,15)); // einzelpreis
        content.append(stringOfNumber(0,4,15)); // reserve vorher 2
        // Line total is quantity times unit price: 30 at 1.50 gives 45.00, written with two
        // decimals in 15 characters.
        double positionsBetrag = (menge * basketEntry.getPreis());
        content.append(stringOfNumber(positionsBetrag,2,15)); // positionsbetrag
        content.append("10.70"); // mwsteuer
        content.append("00.00"); // rabatt (Mengenrabatt)
        content.append(characterString(' ',35)); // reserve
        content.append(characterString(' ',10)); // restmenge
        content.append(characterString(' ',35)); // reserve
        content.append(characterString(' ',10)); // reserve
        content.append(characterString(' ',13)); // lieferstatus
        content.append(characterString(' ',10)); // reserve
        content.append(stringOfNumber(0,4,15)); // reserve vorher 2
        content.append("005"); // gebindeart
        content.append(characterString(' ',35)); // reserve
        content.append(characterString(' ',10)); // upe
        content.append(basketEntry.getSan()); // qualitaetskennzeichen1 (Sanierungskennzeichen))
        content.append(characterString(' ',35)); // qualitaetskennzeichen2 (erzeugerart)
        return content.toString();
    }

    /**
     * Formats with Locale.ENGLISH so the decimal separator is always a dot, whatever the device
     * locale.
     */
    private String stringOfNumber(final double number, final int decimals, final int length) {
        final String content = String.format(Locale.ENGLISH, "%." + decimals + "f", number);
        // Left-pads the formatted value with zeros to the field's length. For example, 12.5 with
        // 2 decimals and length 18 gives thirteen zeros followed by "12.50".
        return characterString('0', length - content.length()) + content;
    }

}
