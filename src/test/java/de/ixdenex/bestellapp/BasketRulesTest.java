/*
 * Checks the basket rules of the database and model layer without any screen: plants per pot code,
 * value of goods under each merchant choice, tray count, adding and removing basket lines, adding
 * by EAN, condition texts and the name search. Each test stores its own articles and basket
 * entries through the DatabaseManager singleton and reads the results back through it. Within a
 * test, the order of stores and merchant selections decides the expected values.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules under the basket jobs: plants per pot, value of goods, trays, basket lines, condition
 * texts and the name search.
 */
public class BasketRulesTest extends AppTestCase {

	private static String text(int resId) {
		// Looks up a string resource in the running test application, so expected sortiment names
		// match the app's own resource text.
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	private static DatabaseManager db() {
		return DatabaseManager.getInstance();
	}

	/**
	 * Stores an article with pot C5, unit Kiste, price 2.5 and assortment 20. Its other fields are
	 * built from the EAN (BDS "B"+ean, live picture "live-"+ean, sorting "S"+ean, SAN "SAN"+ean),
	 * so later checks can tell which field a basket line copied. The store must succeed.
	 */
	private static Article article(int merchantId, boolean own, String zustand, String ean, String bot, String dt) {
		ArrayList<Assortment> assortments = new ArrayList<Assortment>();
		assortments.add(Assortment.getAssortmentById(20));
		Article article = new Article(0, merchantId, own, zustand, ean, "B" + ean, bot, dt, "C5", "Kiste", "5", 2.5,
				"", "", "live-" + ean, "S" + ean, "SAN" + ean, assortments);
		assertTrue(db().addArticle(article));
		return article;
	}

	/**
	 * Builds an entry that is not yet stored, in which only pot, unit, amount and price vary; id
	 * -1 lets create() store it as a new row.
	 */
	private static BasketEntry entry(String pot, String unit, long menge, double price) {
		return new BasketEntry(-1, 0, menge, "Hosta", "Funkie", pot, "1", "", "", "", "", unit, "", "", "", price, "");
	}

	private static void store(BasketEntry entry) throws Exception {
		db().getBasketEntryDao().create(entry);
	}

	/**
	 * getNumberOfPlants maps pot codes exactly: P0,5 gives 12, P1 10, P2 and C2 8, C3 6, C5 5. The
	 * lowercase p1 and the unlisted C10 both fall back to 1.
	 */
	@Test
	public void numberOfPlants_perPotCodeExactAndCaseSensitive() {
		String[] pots = {"P0,5", "P1", "P2", "C2", "C3", "C5", "p1", "C10"};
		int[] plants = {12, 10, 8, 8, 6, 5, 1, 1};
		for (int i = 0; i < pots.length; i++) {
			assertEquals(pots[i], plants[i], entry(pots[i], "Kiste", 1, 1).getNumberOfPlants());
		}
	}

	/**
	 * With no merchant or merchant 10, each line counts plants per pot × amount × price: 30 + 30 +
	 * 4 = 64, with the unknown pot Topf counting as 1 plant. Merchant 20 uses amount × price only:
	 * 6 + 3 + 4 = 13. An empty basket is worth 0.
	 */
	@Test
	public void valueOfGoods_plantsPerPotForGartencenterAndWithoutMerchant_amountOnlyForGalabau() throws Exception {
		assertEquals(0, db().getValueOfGoods(), 0.0001);
		store(entry("C5", "Kiste", 3, 2.0));   // 5 x 3 x 2.0 = 30
		store(entry("P1", "Kiste", 2, 1.5));   // 10 x 2 x 1.5 = 30
		store(entry("Topf", "Stück", 1, 4.0)); // 1 x 1 x 4.0 = 4

		assertNull(Merchant.getSelectedMerchant());
		assertEquals(64, db().getValueOfGoods(), 0.0001);
		Merchant.saveSelectedMerchant(10);
		assertEquals(64, db().getValueOfGoods(), 0.0001);
		Merchant.saveSelectedMerchant(20);
		assertEquals(3 * 2.0 + 2 * 1.5 + 4.0, db().getValueOfGoods(), 0.0001);
	}

	/**
	 * Only entries whose unit contains kiste in any case count as trays, and their amounts are
	 * summed: 3 + 2 = 5. The Topf line with amount 10 is left out, and an empty basket gives 0.
	 */
	@Test
	public void trayCount_sumsAmountsOfTrayEntriesInAnyCase() throws Exception {
		assertEquals(0, db().getTrayCount());
		store(entry("C5", "Holzkiste", 3, 1));
		store(entry("C5", "KISTE 10er", 2, 1));
		store(entry("C5", "Topf", 10, 1));
		assertEquals(5, db().getTrayCount());
	}

	@Test
	public void basketLine_addRaisesAmountRemoveLowersThenDeletesAndClearEmpties() {
		Article hosta = article(10, false, "1", "4001", "Hosta sieboldiana", "Blaublatt-Funkie");
		Article geranium = article(10, false, "2", "4002", "Geranium sanguineum", "Blut-Storchschnabel");

		// Adding an article makes a basket line that copies the article's names, pot, condition,
		// codes, unit, live picture and price, and takes the given sortiment name.
		assertTrue(db().addArticleToBasket(hosta, "Komplettsortiment", 2));
		BasketEntry line = db().getBasketEntry(hosta.getId());
		assertEquals(2, line.getMenge());
		assertEquals("Komplettsortiment", line.getSortiment());
		assertEquals("Hosta sieboldiana|Blaublatt-Funkie|C5|1|S4001|4001|B4001|Kiste|live-4001|SAN4001",
				line.getName_bot() + "|" + line.getName_dt() + "|" + line.getTopf() + "|" + line.getZustand() + "|"
						+ line.getSortierung() + "|" + line.getEAN() + "|" + line.getBDS() + "|"
						+ line.getVerpackungseinheit() + "|" + line.getBild_Live() + "|" + line.getSan());
		assertEquals(2.5, line.getPreis(), 0.0001);

		// Adding an article already in the basket raises that line's amount (2 + 3 = 5) instead of
		// making a second line.
		assertTrue(db().addArticleToBasket(hosta, "Komplettsortiment", 3));
		assertTrue(db().addArticleToBasket(geranium, "Angebote", 1));
		// The count without an argument counts lines; the count with an article id sums that
		// line's amount and gives 0 for an id not in the basket.
		assertEquals(2, db().getNumberOfArticlesInBasket());
		assertEquals(5, db().getNumberOfArticlesInBasket(hosta.getId()));
		assertEquals(1, db().getNumberOfArticlesInBasket(geranium.getId()));
		assertEquals(0, db().getNumberOfArticlesInBasket(9999));

		// Removing lowers the amount (5 - 1 = 4); removing the whole rest deletes the line, so
		// getBasketEntry returns null.
		assertTrue(db().removeArticleFromBasket(hosta, 1));
		assertEquals(4, db().getNumberOfArticlesInBasket(hosta.getId()));
		assertTrue(db().removeArticleFromBasket(hosta, 4));
		assertNull(db().getBasketEntry(hosta.getId()));
		assertEquals(1, db().getNumberOfArticlesInBasket());

		// removeBasketEntry drops the line whatever its amount.
		assertTrue(db().removeBasketEntry(geranium));
		assertEquals(0, db().getNumberOfArticlesInBasket());

		db().addArticleToBasket(hosta, "Komplettsortiment", 1);
		db().addArticleToBasket(geranium, "Komplettsortiment", 1);
		// clearBasket empties the basket but leaves the stored articles in place.
		db().clearBasket();
		assertEquals(0, db().getNumberOfArticlesInBasket());
		assertEquals(2, db().getAllArticles().size());
	}

	/**
	 * The EAN add looks only in the list that belongs to the assortment id: 20 reaches the
	 * merchant's regular articles, 101 only own articles. The sortiment text follows that list. An
	 * unknown EAN, a condition-0 article and another merchant's article return false and add
	 * nothing.
	 */
	@Test
	public void addByEan_findsOnlyTheListOfTheAssortmentAndSkipsUnknownOrDeleted() {
		Article regular = article(10, false, "1", "4001", "Hosta sieboldiana", "Blaublatt-Funkie");
		Article own = article(10, true, "1", "4002", "Geranium sanguineum", "Blut-Storchschnabel");
		article(10, false, "0", "4003", "Aster dumosus", "Kissen-Aster");
		article(40, false, "1", "4004", "Iris sibirica", "Wiesen-Iris");

		assertTrue(db().addArticleToBasket(10, "4001", 20, 2));
		assertEquals(text(R.string.assortment_all), db().getBasketEntry(regular.getId()).getSortiment());
		assertEquals(2, db().getNumberOfArticlesInBasket(regular.getId()));

		assertFalse(db().addArticleToBasket(10, "4002", 20, 1));
		assertTrue(db().addArticleToBasket(10, "4002", 101, 1));
		assertEquals(text(R.string.assortment_ownlist), db().getBasketEntry(own.getId()).getSortiment());
		assertFalse(db().addArticleToBasket(10, "4001", 101, 1));

		assertFalse(db().addArticleToBasket(10, "9999", 20, 1));
		assertFalse(db().addArticleToBasket(10, "4003", 20, 1));
		assertFalse(db().addArticleToBasket(10, "4004", 20, 1));
		assertEquals(2, db().getNumberOfArticlesInBasket());
	}

	/**
	 * getConditionText returns a resource id, the same way for BasketEntry and Article. Codes 0 to
	 * 5 each have their own text, while 6 and 7 both give empty_string.
	 */
	@Test
	public void conditionText_codesZeroToFiveHaveTextsSixAndUnknownAreEmpty() {
		String[] codes = {"0", "1", "2", "3", "4", "5", "6", "7"};
		int[] texts = {R.string.condition_not_deliverable, R.string.condition_deliverable, R.string.condition_attractive,
				R.string.condition_budded, R.string.condition_colored, R.string.condition_bloomy,
				R.string.empty_string, R.string.empty_string};
		for (int i = 0; i < codes.length; i++) {
			BasketEntry entry = entry("C5", "Kiste", 1, 1);
			entry.setZustand(codes[i]);
			Article article = new Article();
			article.setZustand(codes[i]);
			assertEquals(codes[i], texts[i], entry.getConditionText());
			assertEquals(codes[i], texts[i], article.getConditionText());
		}
	}

	/**
	 * Runs the article query built for this merchant and text, and returns the botanical names in
	 * the order the query yields them.
	 */
	private static List<String> search(int merchantId, String text) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Article article : db().getArticleDao().query(db().getArticleQuery(merchantId, text))) {
			names.add(article.getName_bot());
		}
		return names;
	}

	/**
	 * The match is case-insensitive on the botanical or the German name. The condition-0 Hosta
	 * fortunei and merchant 40's Hosta plantaginea are never found. "bl" hits Blaublatt and Blut,
	 * and Geranium comes first although it was stored after Hosta.
	 */
	@Test
	public void nameSearch_botanicalOrGermanNameAnyCaseOnlyTheMerchantsLiveArticles() throws Exception {
		article(10, false, "1", "4001", "Hosta sieboldiana", "Blaublatt-Funkie");
		article(10, false, "2", "4002", "Geranium sanguineum", "Blut-Storchschnabel");
		article(10, false, "0", "4003", "Hosta fortunei", "Gelbe Funkie");
		article(40, false, "1", "4004", "Hosta plantaginea", "Lilien-Funkie");

		assertEquals("[Hosta sieboldiana]", search(10, "HOSTA").toString());
		assertEquals("[Hosta sieboldiana]", search(10, "fUNKIE").toString());
		assertEquals("[Geranium sanguineum, Hosta sieboldiana]", search(10, "bl").toString());
	}
}
