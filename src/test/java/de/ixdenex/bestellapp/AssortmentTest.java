/*
 * Drives the app through its screens in Robolectric with the helpers of AppTestCase: start the
 * assortment screen for a merchant, tap load list, and read what the list and window show. The
 * tests cover a successful download, failures that must keep the stored articles, and thumbnail
 * files after the follow-up question is confirmed. They also cover moving from the special
 * category into one of its assortments, and a version-1 database that is upgraded and then takes a
 * download.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.quentindommerc.superlistview.SuperListview;

import de.greenrobot.event.EventBus;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.fragment.SelectedAssortmentFragment;
import de.ixdenex.bestellapp.fragment.SpecialAssortmentFragment;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.DateUtils;
import de.ixdenex.bestellapp.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 5-7 and 15: download the article list, mini images, browse assortments, database upgrade.
 */
public class AssortmentTest extends AppTestCase {

	/**
	 * Idles the main looper so the list reflects posted updates, then reads each row's Assortment
	 * name; while the list has no adapter the result is empty.
	 */
	private static List<String> listedNames(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((SuperListview) main.findViewById(R.id.list)).getList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			names.add(((Assortment) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void loadList_savesTheArticlesAndShowsTheAssortments() throws Exception {
		MainActivity main = startAssortmentScreen(10);
		// Before the first download the list is empty and the screen shows the na text.
		assertTrue(listedNames(main).isEmpty());
		assertTrue(showsText(main, main.getString(R.string.na)));

		loadList(main);

		Merchant merchant = Merchant.getSelectedMerchant();
		// After the download merchant 10 has seven non-own articles, the currency setting is €,
		// and the last request time appears in this format.
		assertEquals(7, DatabaseManager.getInstance().getNumberOfArticles(merchant, false));
		assertEquals("€", Prefs.getInstance().getObject("currency", String.class));
		assertTrue(showsText(main, DateUtils.getInstance().getDateString(merchant.getLastListRequestDate(), "dd.MM.yyyy HH:mm:ss")));
		List<String> expected = new ArrayList<String>();
		expected.add(Assortment.getOffersAssortment().getName());
		for (Assortment assortment : Assortment.getStandardAssortments()) expected.add(assortment.getName());
		expected.add(Assortment.getSpecialCategoryAssortment().getName());
		// The expected order is offers first, then each standard assortment, then the special
		// category.
		assertEquals(expected, listedNames(main));
		// A yes/no question follows a successful download;
		// miniImages_storedInTheMerchantsImageFolder answers it with yes.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));
	}

	@Test
	public void loadList_failuresLeaveTheStoredArticles() throws Exception {
		final MainActivity main = startAssortmentScreen(10);
		loadList(main);
		// Clearing AppMsg messages here leaves on screen only the messages raised below.
		com.devspark.appmsg.AppMsg.cancelAll();

		// A failed download posts an empty path; a file that is no list fails the same way.
		File invalid = new File(main.getFilesDir(), "invalid.csv");
		java.nio.file.Files.write(invalid.toPath(), "Zustand;EAN\n1;4012345000016\n".getBytes());
		// Showing the loading indicator as a download would lets waitFor see the failure path hide
		// it again.
		EventBus.getDefault().post(new Event.ShowFullscreenLoadingAnimationEvent(true));
		EventBus.getDefault().post(new Event.MerchantArticlesReceivedEvent(invalid.getPath()));
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(showsText(main, main.getString(R.string.msg_could_not_load_articles)));
		// The failed save leaves the seven articles of the first download.
		assertEquals(7, DatabaseManager.getInstance().getNumberOfArticles(Merchant.getSelectedMerchant(), false));

		com.devspark.appmsg.AppMsg.cancelAll();
		// With no active network, the load button shows the no-network message and leaves the
		// loading indicator hidden.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		main.findViewById(R.id.button_loadlist).performClick();
		assertTrue(showsText(main, main.getString(R.string.msg_no_network)));
		assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void miniImages_storedInTheMerchantsImageFolder() throws Exception {
		final MainActivity main = startAssortmentScreen(40);
		loadList(main);
		DialogFragment question = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
		((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);

		List<Article> articles = DatabaseManager.getInstance().getAllArticles();
		// Merchant 40's list gives four articles, each with a non-empty thumbnail file directly in
		// that merchant's thumbnail directory.
		assertEquals(4, articles.size());
		for (Article article : articles) {
			File thumbnail = FileUtils.getThumbnailFile(article);
			assertTrue(thumbnail.getPath(), thumbnail.length() > 0);
			assertEquals(FileUtils.getThumbnailDirectory(40), thumbnail.getParentFile());
		}
	}

	@Test
	public void browse_assortmentOpensItsArticlesAndTheSpecialCategoryItsAssortments() throws Exception {
		MainActivity main = startAssortmentScreen(10);
		loadList(main);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment")).dismiss();

		// Id 100 opens the special category as its own fragment, whose list of sub-assortments
		// fills later, hence the wait.
		main.onAssortmentSelected(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SpecialAssortmentFragment);
		waitFor(() -> !listedNames(main).isEmpty());
		List<String> special = listedNames(main);
		assertTrue(special.contains(main.getString(R.string.specialassortment_wasserpflanzen)));
		assertTrue(special.contains(main.getString(R.string.specialassortment_echinacea)));
		// Only Iris, which is not deliverable, is in the iris assortment.
		assertFalse(special.contains(main.getString(R.string.specialassortment_iris)));
		assertEquals(main.getString(R.string.assortment_specialassortment), main.getTitle().toString());

		ListView list = ((SuperListview) main.findViewById(R.id.list)).getList();
		// The position comes from listedNames, which reads adapter positions in order, so it
		// matches the row clicked.
		list.performItemClick(null, special.indexOf(main.getString(R.string.specialassortment_wasserpflanzen)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SelectedAssortmentFragment);
		assertEquals(main.getString(R.string.specialassortment_wasserpflanzen), main.getTitle().toString());
		// Rows arrive later, so waitFor keeps the looper running until the text shows.
		waitFor(() -> showsText(main, "Caltha palustris"));
		assertFalse(showsText(main, "Hosta 'Sum and Substance'"));
	}

	@Test
	public void upgrade_version1DatabaseTakesTheListAfterwards() throws Exception {
		Field helper = DatabaseManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		((android.database.sqlite.SQLiteOpenHelper) helper.get(DatabaseManager.getInstance())).close();
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		Context context = RuntimeEnvironment.getApplication();
		// Builds the old database as easyorder.sqlite in the app's database folder, so init opens
		// it instead of a new one.
		File file = context.getDatabasePath("easyorder.sqlite");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// These statements give the version-1 layout of the article and basket tables.
		old.execSQL("CREATE TABLE article (_id INTEGER PRIMARY KEY AUTOINCREMENT, Lieferant_ID INTEGER, isOwnArticle SMALLINT,"
				+ " Zustand VARCHAR, EAN VARCHAR, BDS VARCHAR, Name_bot VARCHAR, Name_dt VARCHAR, Topf VARCHAR,"
				+ " Verpackungseinheit VARCHAR, Stueck_VP VARCHAR, Preis DOUBLE PRECISION, Bild_Statisch106x150 VARCHAR,"
				+ " Bild_Statisch640x908 VARCHAR, Bild_Live VARCHAR, Sortierung VARCHAR, San VARCHAR)");
		old.execSQL("CREATE TABLE basketentry (_id INTEGER PRIMARY KEY AUTOINCREMENT, Artikel_ID INTEGER, menge BIGINT,"
				+ " Name_bot VARCHAR, Name_dt VARCHAR, Topf VARCHAR, Zustand VARCHAR, Sortiment VARCHAR, Sortierung VARCHAR,"
				+ " EAN VARCHAR, BDS VARCHAR, Verpackungseinheit VARCHAR, Bild_Statisch106x150 VARCHAR,"
				+ " Bild_Statisch640x908 VARCHAR, Bild_Live VARCHAR, Preis DOUBLE PRECISION, San VARCHAR)");
		// An own article of the old version is carried over.
		old.execSQL("INSERT INTO article (Lieferant_ID, isOwnArticle, Zustand, EAN, Name_bot, Topf, Verpackungseinheit,"
				+ " Stueck_VP, Preis) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {10, 1, "1", "4012345000078", "Hosta 'Sum and Substance'", "C5", "Kiste", "10", 5.9});
		// Marking the file as version 1 makes SQLiteOpenHelper run its upgrade path when init
		// opens it.
		old.setVersion(1);
		old.close();
		DatabaseManager.init(context);

		final MainActivity main = startAssortmentScreen(10);
		loadList(main);
		// After the upgrade a download still stores seven non-own articles, and both the special
		// category and the own-article assortment are listed.
		assertEquals(7, DatabaseManager.getInstance().getNumberOfArticles(Merchant.getSelectedMerchant(), false));
		assertTrue(listedNames(main).contains(Assortment.getSpecialCategoryAssortment().getName()));
		assertTrue(listedNames(main).contains(Assortment.getOwnArticleAssortment().getName()));

		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment")).dismiss();
		// Id 101 opens the own-article list; the wait ends once BasketTest.row finds a row for the
		// carried-over Hosta.
		main.onAssortmentSelected(101);
		waitFor(() -> BasketTest.row(main, "Hosta 'Sum and Substance'") != null);
	}
}
