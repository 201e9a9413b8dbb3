/*
 * Checks CsvUtils and DatabaseManager through their public calls. CSV files built from the row
 * helpers are parsed into articles, and nine stored articles across merchants 10, 20 and 40 are
 * counted, queried and deleted. The last test queues SaveArticlesTask through Groundy with a file
 * that does not parse and waits for its callback.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import de.ixdenex.bestellapp.asynctask.SaveArticlesTask;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.CsvUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs "download the article list" and "browse assortments": CSV parsing, article counts and
 * queries per merchant and assortment, and the failure path of saving a downloaded list.
 */
public class ArticleListRulesTest extends AppTestCase {

	/**
	 * The same seven SAN cells for each row whose SAN is not under test.
	 */
	private static final String SAN = "1200;1;12;0;0;;";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The 19 fixed columns, then the given flag cells. */
	private static String row(String name, String price, String san, String flags) {
		// Twelve cells come before the SAN's seven, so flags(29) gives a 48-column row and
		// flags(41) a 60-column one; with empty flags the row ends after the SAN.
		return "1;40123;" + name + ";Dt;P1;Kiste;10;" + price + ";a.png;b.png;;10;" + san + (flags.isEmpty() ? "" : ";" + flags);
	}

	/** count flag cells; marks like "0=x" put a cell's text at a position, the rest stay empty. */
	private static String flags(int count, String... marks) {
		String[] cells = new String[count];
		Arrays.fill(cells, "");
		// Only the first '=' splits a mark; flags(3, "0=x", "2=x") gives "x;;x".
		for (String mark : marks) cells[Integer.parseInt(mark.split("=")[0])] = mark.split("=", 2)[1];
		return String.join(";", cells);
	}

	private String csv(String... rows) throws Exception {
		File file = tmp.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("Zustand;EAN;Name_bot\n" + String.join("\n", rows) + "\n");
		}
		return file.getPath();
	}

	private static String ids(Article article) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Assortment assortment : article.getAssortments()) ids.add(assortment.getId());
		return ids.toString();
	}

	private static String currency() {
		return Prefs.getInstance().getObject("currency", String.class);
	}

	@Test
	public void csv_pricesAndCurrency() throws Exception {
		// Only row A has flag cells; B and C end after the SAN and are still parsed.
		List<Article> articles = CsvUtils.getArticlesFromCsvFile(csv(row("A", "12,50 €", SAN, flags(41)),
				row("B", "3,20 CHF", SAN, ""), row("C", "", SAN, "")), 10, false);
		assertEquals(12.5, articles.get(0).getPreis(), 0.0001);
		assertEquals(3.2, articles.get(1).getPreis(), 0.0001);
		assertEquals(0.0, articles.get(2).getPreis(), 0.0);
		// Prices take a decimal comma, and after rows naming € and then CHF the currency setting
		// reads CHF.
		assertEquals("CHF", currency());

		// A price without a number reads as 0; after this file, whose one numeric price has no
		// unit, the setting reads €.
		articles = CsvUtils.getArticlesFromCsvFile(csv(row("A", "zwölf CHF", SAN, flags(41)), row("B", "4,00", SAN, "")), 10, false);
		assertEquals(0.0, articles.get(0).getPreis(), 0.0);
		assertEquals(4.0, articles.get(1).getPreis(), 0.0001);
		assertEquals("€", currency());
	}

	@Test
	public void csv_sanIsPaddedOrCutTo29Characters() throws Exception {
		List<Article> articles = CsvUtils.getArticlesFromCsvFile(csv(row("A", "1,00", "123;1;12;123456;;1234;12345", flags(41)),
				row("B", "1,00", "1234567;;;;;;", "")), 10, false);
		// Short SAN cells come back with leading zeros and long ones such as 123456 are cut,
		// giving 29 characters in all; the first SAN cell is also returned as the BDS.
		assertEquals("00123000100121234000012341234", articles.get(0).getSan());
		assertEquals("12345000000000000000000000000", articles.get(1).getSan());
		assertEquals("123", articles.get(0).getBDS());
	}

	@Test
	public void csv_assortmentFlagsByPositionAndMerchantPassedThrough() throws Exception {
		List<Article> articles = CsvUtils.getArticlesFromCsvFile(csv(
				row("Full", "1,00", SAN, flags(41, "0=x", "1=X", "2=xx", "3=1", "4=x", "13=x", "14=x", "15=x", "40=x")),
				row("Short", "1,00", SAN, flags(3, "0=x", "2=x")),
				row("Bare", "1,00", SAN, "")), 40, true);
		assertEquals(3, articles.size());
		// Nine marked cells yield six ids, so not every non-empty cell gives an assortment; cell 0
		// gives 10 in both flagged rows.
		assertEquals("[10, 41, 90, 110, 120, 300]", ids(articles.get(0)));
		assertEquals("[10, 30]", ids(articles.get(1)));
		assertEquals("[]", ids(articles.get(2)));
		for (Article article : articles) {
			// The merchant id and own flag come from the call's arguments, not from the rows.
			assertEquals(40, article.getMerchantId());
			assertTrue(article.isOwnArticle());
		}
		assertEquals("Short", articles.get(1).getName_bot());
		assertFalse(CsvUtils.getArticlesFromCsvFile(csv(row("A", "1,00", SAN, flags(41))), 10, false).get(0).isOwnArticle());
	}

	@Test
	public void csv_invalidFilesGiveAnEmptyList() throws Exception {
		assertTrue(CsvUtils.getArticlesFromCsvFile(csv(), 10, false).isEmpty());
		// A 47-column first row empties the result even though the second row has 60 columns.
		assertTrue(CsvUtils.getArticlesFromCsvFile(csv(row("A", "1,00", SAN, flags(28)), row("B", "1,00", SAN, flags(41))), 10, false).isEmpty());
		assertTrue(CsvUtils.getArticlesFromCsvFile(new File(tmp.getRoot(), "missing.csv").getPath(), 10, false).isEmpty());
		// 48 columns are enough.
		assertEquals(1, CsvUtils.getArticlesFromCsvFile(csv(row("A", "1,00", SAN, flags(29))), 10, false).size());
	}

	/**
	 * Stores one article with the given state as Zustand, "4" plus the name as EAN, the name as
	 * both names, and the listed assortments; addArticle must return true.
	 */
	private static void store(int merchant, boolean own, String zustand, String name, int... assortmentIds) {
		assertTrue(DatabaseManager.getInstance().addArticle(new Article(-1, merchant, own, zustand, "4" + name, "1", name, name,
				"P1", "Kiste", "10", 1.0, "", "", "", "1", "san", Assortment.getAssortmentsByIds(assortmentIds))));
	}

	private static void storeArticles() {
		// Merchant 10 gets four non-own articles, Deleted with state 0, and three own ones, Gone
		// with state 0; merchants 20 and 40 get one each, Iris being own.
		store(10, false, "1", "Salvia", 20);
		store(10, false, "1", "Achillea", 20, 120);
		store(10, false, "0", "Deleted", 20, 110);
		store(10, false, "2", "Bergenia", 120);
		store(10, true, "1", "Hosta");
		store(10, true, "1", "Astilbe", 120);
		store(10, true, "0", "Gone", 20);
		store(20, false, "1", "Phlox", 20);
		store(40, true, "1", "Iris", 110);
	}

	private static List<String> names(List<Article> articles) {
		List<String> names = new ArrayList<String>();
		for (Article article : articles) names.add(article.getName_bot());
		return names;
	}

	@Test
	public void db_countsSkipDeletedArticlesAndOtherMerchantsAndDeleteRemovesOnlyOneSet() {
		storeArticles();
		DatabaseManager db = DatabaseManager.getInstance();
		Merchant m10 = Merchant.getMerchantById(10), m20 = Merchant.getMerchantById(20), m40 = Merchant.getMerchantById(40);
		// Salvia, Achillea and Bergenia make 3, because Deleted with state 0 is skipped; Gone is
		// skipped the same way, leaving 2 own.
		assertEquals(3, db.getNumberOfArticles(m10, false));
		assertEquals(2, db.getNumberOfArticles(m10, true));
		assertEquals(1, db.getNumberOfArticles(m20, false));
		assertEquals(0, db.getNumberOfArticles(m40, false));
		assertEquals(2, db.getNumberOfArticles(m10, Assortment.getAssortmentById(20)));
		// Assortment 120 also holds own Astilbe yet counts 2, just as the query below lists only
		// Achillea and Bergenia.
		assertEquals(2, db.getNumberOfArticles(m10, Assortment.getAssortmentById(120)));
		// Only Deleted, with state 0, is in assortment 110.
		assertEquals(0, db.getNumberOfArticles(m10, Assortment.getAssortmentById(110)));
		assertEquals(0, db.getNumberOfArticles(m40, Assortment.getAssortmentById(110)));

		assertTrue(db.isSpecialAssortmentAvailable(m10));
		assertFalse(db.isSpecialAssortmentAvailable(m20));
		assertFalse(db.isSpecialAssortmentAvailable(m40));

		db.deleteAllArticlesOfMerchant(m10, false);
		// Only merchant 10's non-own articles go, state-0 Deleted included; its own articles and
		// the other merchants' articles remain, in stored order.
		assertEquals(Arrays.asList("Hosta", "Astilbe", "Gone", "Phlox", "Iris"), names(db.getAllArticles()));
	}

	@Test
	public void db_articleQueryPerAssortmentSortedByName() throws Exception {
		storeArticles();
		DatabaseManager db = DatabaseManager.getInstance();
		assertEquals(Arrays.asList("Achillea", "Salvia"), names(db.getArticleDao().query(db.getArticleQuery(10, 20))));
		assertEquals(Arrays.asList("Achillea", "Bergenia"), names(db.getArticleDao().query(db.getArticleQuery(10, 120))));
		// Assortment 101 gives merchant 10's own articles without Gone, sorted by name.
		assertEquals(Arrays.asList("Astilbe", "Hosta"), names(db.getArticleDao().query(db.getArticleQuery(10, 101))));
	}

	public static class Callback {
		/**
		 * Volatile, so the writes are seen whichever thread delivers the callback.
		 */
		volatile boolean succeeded;
		volatile String failed;

		@OnSuccess(SaveArticlesTask.class)
		public void onSuccess() {
			succeeded = true;
		}

		@OnFailure(SaveArticlesTask.class)
		public void onFailure(@Param("msgFailed") String msgFailed) {
			failed = msgFailed;
		}
	}

	@Test
	public void saveArticles_invalidFileKeepsTheStoredArticlesAndFails() throws Exception {
		Merchant.saveSelectedMerchant(10);
		storeArticles();
		Bundle args = new Bundle();
		args.putString("csvFilePath", csv(row("A", "1,00", SAN, flags(3))));
		final Callback callback = new Callback();
		Groundy.create(SaveArticlesTask.class).callback(callback).args(args).queueUsing(RuntimeEnvironment.getApplication());
		// waitFor runs the main looper until one of the two fields is set.
		waitFor(() -> callback.failed != null || callback.succeeded);

		assertFalse(callback.succeeded);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_could_not_load_articles), callback.failed);
		// The failure leaves merchant 10's three counted articles and all nine rows stored.
		assertEquals(3, DatabaseManager.getInstance().getNumberOfArticles(Merchant.getMerchantById(10), false));
		assertEquals(9, DatabaseManager.getInstance().getAllArticles().size());
	}
}
