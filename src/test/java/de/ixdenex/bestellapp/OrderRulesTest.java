/*
 * Checks the order files built from stored basket entries: the CSV rows and the fixed-width GBF
 * records with their positions, widths and totals. It also checks how own articles take the
 * picture and condition of the selected merchant's article with the same EAN. gbf selects the
 * merchant and saves a long-named customer before GbfUtils writes the file. The merchant decides
 * whether amounts are multiplied by plants per pot, as merchants 10 and 20 show with the same
 * entries.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.com.bytecode.opencsv.CSVReader;

import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.CsvUtils;
import de.ixdenex.bestellapp.util.GbfUtils;

import org.junit.Test;

import java.io.FileReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Job "send the order": the CSV and GBF order files and the refresh of the own-article list.
 */
public class OrderRulesTest extends AppTestCase {

	/**
	 * Longer than 35 characters, so the cut of the company field shows.
	 */
	private static final String LONG_COMPANY = "Gartencenter Grün und Blüten am Stadtrand GmbH";

	/**
	 * Stores an entry with fixed sortiment Neuheiten, sorting 7, BDS1 and unit Kiste, so the file
	 * fields that vary come only from the arguments.
	 */
	private static BasketEntry entry(long amount, String nameBot, String pot, String condition, String ean, double price)
			throws Exception {
		BasketEntry entry = new BasketEntry(-1, 1, amount, nameBot, "Dt " + nameBot, pot, condition, "Neuheiten", "7",
				ean, "BDS1", "Kiste", "", "", "", price, "00001000000000000000000000000");
		DatabaseManager.getInstance().getBasketEntryDao().create(entry);
		return entry;
	}

	private static String zeros(int n) {
		// A new char array is all '\0', and replacing those with '0' gives n zeros.
		return new String(new char[n]).replace('\0', '0');
	}

	/** A number as a fixed-width GBF field: zeros in front up to the width. */
	private static String num(String value, int width) {
		// width must be at least the length of value; otherwise zeros gets a negative size and
		// throws.
		return zeros(width - value.length()) + value;
	}

	private static String pad(String text, int width) {
		// Left-aligns the text and fills it with spaces up to width; longer text is left as it is.
		return String.format("%-" + width + "s", text);
	}

	private static String day(Date date, int plusDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, plusDays);
		// The date plus that many days as yyyyMMdd, so the due dates follow month and year ends.
		return String.format("%tY%<tm%<td", cal);
	}

	/**
	 * Selects the merchant and saves the customer before building GbfUtils. The lines are read in
	 * the default charset, the same one the check of "€" as EUR relies on.
	 */
	private static List<String> gbf(int merchantId, Date delivery, String notice) throws Exception {
		Merchant.saveSelectedMerchant(merchantId);
		new Customer(LONG_COMPANY, "Blumenweg 1", "12345", "Gartenstadt", "Deutschland", "0123 456789", "",
				"erika@gruen.example", "Erika Muster").save();
		List<BasketEntry> entries = DatabaseManager.getInstance().getAllBasketEntries();
		String path = new GbfUtils(entries, delivery, Customer.getCustomer(), Merchant.getMerchantById(merchantId), notice)
				.getOrderGbfFile(entries);
		return Files.readAllLines(Paths.get(path), Charset.defaultCharset());
	}

	private static List<String> types(List<String> lines) {
		List<String> types = new ArrayList<String>();
		// The first three characters of each line are the record type.
		for (String line : lines) types.add(line.substring(0, 3));
		return types;
	}

	@Test
	public void csvOrderFile_headerThenOneRowPerEntry_nullWithoutEntries() throws Exception {
		// The CSV starts with a header row followed by one row per entry in list order. Condition
		// 2 is written as attraktiv and 5 as blühend.
		List<BasketEntry> entries = Arrays.asList(entry(3, "Hosta sieboldiana", "P1", "2", "4001234567890", 2.5),
				entry(12, "Achillea millefolium", "C5", "5", "4009876543210", 1.0));
		String path = CsvUtils.getOrderCsvFile(entries);
		CSVReader reader = new CSVReader(new FileReader(path), ';');
		List<String[]> rows = reader.readAll();
		reader.close();

		assertEquals(3, rows.size());
		assertArrayEquals(new String[] { "Menge", "Verpackungseinheit", "Botanischer Name", "Topf", "Zustand", "Sortiment",
				"Sortierung", "EAN" }, rows.get(0));
		assertArrayEquals(new String[] { "3", "Kiste", "Hosta sieboldiana", "P1", "attraktiv", "Neuheiten", "7",
				"4001234567890" }, rows.get(1));
		assertArrayEquals(new String[] { "12", "Kiste", "Achillea millefolium", "C5", "blühend", "Neuheiten", "7",
				"4009876543210" }, rows.get(2));

		// With no entries, no file is made and the path is null.
		assertNull(CsvUtils.getOrderCsvFile(Collections.<BasketEntry>emptyList()));
	}

	@Test
	public void gbfFile_gartencenterRecordsFieldsPlantsPerPotTotalsAndSplitNotice() throws Exception {
		Prefs.getInstance().saveObject("currency", "€");
		entry(4, "Hosta sieboldiana", "P1", "1", "4001234567890", 2.5); // 4 x 10 plants x 2.50 = 100.00
		entry(10, "Achillea millefolium", "C5", "1", "4009876543210", 2.0); // 10 x 5 plants x 2.00 = 100.00
		Date delivery = new GregorianCalendar(2015, Calendar.DECEMBER, 25).getTime();
		StringBuilder notice = new StringBuilder();
		// 351 letters cycling a to z, one more than a 200 record holds.
		for (int i = 0; i < 351; i++) notice.append((char) ('a' + i % 26));
		List<String> lines = gbf(10, delivery, notice.toString());

		// The record order is fixed. One 200 record is written for each 350-character piece of the
		// notice, and one 300 record for each entry.
		assertEquals("[000, 010, 020, 100, 110, 200, 200, 300, 300, 900, 920]", types(lines).toString());

		// 020: order date, delivery date, currency "€" as EUR
		assertEquals("20151225", lines.get(2).substring(49, 57));
		assertEquals("029", lines.get(2).substring(143, 146));
		assertEquals("EUR", lines.get(2).substring(242, 245));

		// 100: company cut to 35, street, city, zip padded to 9, contact person, e-mail (70)
		String customer = lines.get(3);
		assertEquals(LONG_COMPANY.substring(0, 35), customer.substring(108, 143));
		assertEquals(pad("Blumenweg 1", 35), customer.substring(213, 248));
		assertEquals(pad("Gartenstadt", 35), customer.substring(248, 283));
		// The zip code 12345 is padded with four spaces to a width of 9.
		assertEquals("12345    ", customer.substring(283, 292));
		assertEquals(pad("Erika Muster", 35), customer.substring(295, 330));
		assertEquals(pad("erika@gruen.example", 70), customer.substring(344, 414));
		// The customer record is exactly 449 characters long.
		assertEquals(449, customer.length());

		// 110: the merchant
		Merchant merchant = Merchant.getMerchantById(10);
		assertEquals(pad(merchant.getName(), 35), lines.get(4).substring(108, 143));
		assertEquals(pad("12345", 9), lines.get(4).substring(283, 292));

		// 200: the notice in pieces of 350 characters
		assertEquals("200PUR" + notice.substring(0, 350), lines.get(5));
		assertEquals("200PUR" + notice.substring(350), lines.get(6));

		// 300: sorted by botanical name; quantity = amount x plants per pot, amount = quantity x price
		String first = lines.get(7);
		// The 300 records are sorted by botanical name, so Achillea, stored second, gets position
		// 1. Its EAN follows 26 zeros.
		assertEquals("300" + pad("1", 10) + zeros(26) + "4009876543210", first.substring(0, 52));
		assertEquals(pad("Achillea millefolium", 70), first.substring(192, 262));
		assertEquals(pad("C5", 35), first.substring(332, 367));
		// Quantity 10 × 5 plants = 50, unit ST., price 2.00, amount 50 × 2.00 = 100.00, and the
		// tax rate 10.7 follows.
		assertEquals(num("50.0000", 15) + "ST." + num("2.0000", 15) + num("0.0000", 15) + num("100.00", 15)
				+ "10.7000.00", first.substring(402, 475));
		String second = lines.get(8);
		assertEquals(pad("2", 10), second.substring(3, 13));
		// Hosta gets position 2 with quantity 4 × 10 = 40 at 2.50 for 100.00.
		assertEquals(num("40.0000", 15) + "ST." + num("2.5000", 15) + num("0.0000", 15) + num("100.00", 15),
				second.substring(402, 465));

		// 900: due dates +10 and +30 days (over the year end), net value 200.00 and 10.7 % tax
		assertEquals("900EUR010" + "20160104" + "00.00" + num("0.00", 18) + "030" + "20160124" + "030" + "20160124"
				+ num("200.00", 18) + num("0.00", 18) + num("21.40", 18), lines.get(9));
		assertEquals("92010.70" + num("21.40", 18) + num("200.00", 18), lines.get(10));
	}

	@Test
	public void gbfFile_galabauPlainAmountsOtherCurrencyAndNoNotice() throws Exception {
		// A currency other than "€" is written unchanged.
		Prefs.getInstance().saveObject("currency", "CHF");
		entry(4, "Hosta sieboldiana", "P1", "1", "4001234567890", 2.5); // 4 x 2.50 = 10.00
		entry(10, "Achillea millefolium", "C5", "1", "4009876543210", 2.0); // 10 x 2.00 = 20.00
		Date delivery = new GregorianCalendar(2016, Calendar.MARCH, 1).getTime();
		List<String> lines = gbf(20, delivery, "");

		// An empty notice writes no 200 record.
		assertEquals("[000, 010, 020, 100, 110, 300, 300, 900, 920]", types(lines).toString());
		assertEquals("CHF", lines.get(2).substring(242, 245));
		// For merchant 20, quantity is the plain amount: 10 at 2.00 gives 20.00, and 4 at 2.50
		// gives 10.00.
		assertEquals(num("10.0000", 15) + "ST." + num("2.0000", 15) + num("0.0000", 15) + num("20.00", 15),
				lines.get(5).substring(402, 465));
		assertEquals(num("4.0000", 15) + "ST." + num("2.5000", 15) + num("0.0000", 15) + num("10.00", 15),
				lines.get(6).substring(402, 465));
		// Net 30.00, tax 30 × 10.7 % = 3.21. day keeps the due dates right for any delivery date.
		assertEquals("900CHF010" + day(delivery, 10) + "00.00" + num("0.00", 18) + "030" + day(delivery, 30) + "030"
				+ day(delivery, 30) + num("30.00", 18) + num("0.00", 18) + num("3.21", 18), lines.get(7));
		assertEquals("92010.70" + num("3.21", 18) + num("30.00", 18), lines.get(8));
	}

	private static Article article(boolean own, int merchantId, String ean, String live, String condition) {
		// Builds a Hosta article in pot P1 whose ownership, merchant, EAN, live picture and
		// condition vary. It is stored without checking the result.
		Article article = new Article(-1, merchantId, own, condition, ean, "", "Hosta", "Funkie", "P1", "Kiste", "10", 2.5,
				"", "", live, "1", "", new ArrayList<Assortment>());
		DatabaseManager.getInstance().addArticle(article);
		return article;
	}

	@Test
	public void updateOwnListAttributes_takesPictureAndConditionFromTheSelectedMerchantsTwin() throws Exception {
		// Only the own article whose EAN 111 also belongs to a regular article of the selected
		// merchant 10 takes that article's picture and condition. EAN 222 exists only at merchant
		// 40, and 333 nowhere, so those two stay as stored.
		Merchant.saveSelectedMerchant(10);
		article(false, 10, "111", "live-new.jpg", "4");
		article(false, 40, "222", "other-merchant.jpg", "5");
		Article withTwin = article(true, 10, "111", "live-old.jpg", "1");
		Article otherMerchantTwin = article(true, 10, "222", "own-222.jpg", "2");
		Article withoutTwin = article(true, 10, "333", "own-333.jpg", "3");

		DatabaseManager.getInstance().updateOwnListAttributes();

		Article updated = DatabaseManager.getInstance().getArticleDao().queryForId(withTwin.getId());
		assertEquals("live-new.jpg", updated.getBild_Live());
		assertEquals("4", updated.getZustand());
		for (Article unchanged : Arrays.asList(otherMerchantTwin, withoutTwin)) {
			Article stored = DatabaseManager.getInstance().getArticleDao().queryForId(unchanged.getId());
			assertEquals(unchanged.getBild_Live(), stored.getBild_Live());
			assertEquals(unchanged.getZustand(), stored.getZustand());
		}
	}
}
