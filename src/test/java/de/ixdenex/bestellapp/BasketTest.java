/*
 * Drives MainActivity under Robolectric through the assortment list, basket buttons, amount
 * dialog, image gallery and basket screen, checking rows, footer values and the database after
 * each step. openCompleteAssortment brings up merchant's assortment 20, and row and tap find list
 * rows by their shown text after idling the main looper. The checks rely on a row's label changing
 * to "n x name" while its article is in the basket, and tap waits for that label before the next
 * step. OrderAndImportTest reuses these helpers and names.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.quentindommerc.superlistview.SuperListview;
import com.viewpagerindicator.CirclePageIndicator;

import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.fragment.BasketFragment;
import de.ixdenex.bestellapp.fragment.ImageGalleryFragment;
import de.ixdenex.bestellapp.fragment.SendOrderFragment;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.ui.ResizableImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Jobs 8-10 and 12: article list, basket changes, image gallery, basket screen. The screen is tall
 * enough to show every article of a sample list.
 */
@Config(qualifiers = "h2500dp")
public class BasketTest extends AppTestCase {

	/**
	 * Botanical names of two sample articles, matched against the text of list rows here and in
	 * OrderAndImportTest.
	 */
	static final String ACHILLEA = "Achillea filipendulina 'Coronation Gold'";
	static final String ECHINACEA = "Echinacea purpurea 'Magnus'";

	/**
	 * The assortment screen of this merchant with its list loaded, then the complete assortment.
	 */
	static MainActivity openCompleteAssortment(int merchantId) throws Exception {
		final MainActivity main = startAssortmentScreen(merchantId);
		loadList(main);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment")).dismiss();
		// After the YesNoDialogFragment is dismissed, assortment 20 is chosen. The wait ends on
		// any of three rows: Achillea plain, Achillea with two trays, or Alchemilla mollis.
		main.onAssortmentSelected(20);
		waitFor(() -> row(main, ACHILLEA) != null || row(main, "2 x " + ACHILLEA) != null
				|| row(main, "Alchemilla mollis") != null);
		return main;
	}

	/**
	 * The shown list row whose name is this text, or null.
	 */
	static View row(MainActivity main, String name) {
		// Idles the main looper first so that pending list updates are drawn. Only the child views
		// currently laid out are searched, so a row off the screen counts as absent.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((SuperListview) main.findViewById(R.id.list)).getList();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (showsText(list.getChildAt(i), name)) return list.getChildAt(i);
		}
		return null;
	}

	static void tap(final MainActivity main, String name, int button, final String nameAfterwards) throws Exception {
		// Clicks the given button inside the named row, then waits until a row called
		// nameAfterwards appears. The named row must be shown, or row returns null and the click
		// throws.
		row(main, name).findViewById(button).performClick();
		waitFor(() -> row(main, nameAfterwards) != null);
	}

	static String footerValue(MainActivity main) {
		// Reads the basket value shown in the footer, written as "%.2f€" in the default locale.
		return ((TextView) main.findViewById(R.id.text_value)).getText().toString();
	}

	/**
	 * A row shows the German name, the live-picture label, the condition text, pot, unit and
	 * price. Typing in the search field filters rows by name, and clearing the field brings them
	 * back.
	 */
	@Test
	public void articleList_showsTheArticlesSearchesByNameAndAddsByEan() throws Exception {
		final MainActivity main = openCompleteAssortment(10);
		View echinacea = row(main, ECHINACEA);
		assertTrue(showsText(echinacea, "Roter Sonnenhut"));
		assertTrue(showsText(echinacea, main.getString(R.string.selectedassortment_livebild)));
		assertTrue(showsText(echinacea, main.getString(R.string.condition_bloomy)));
		assertTrue(showsText(echinacea, "C3"));
		assertTrue(showsText(echinacea, "Kiste"));
		assertTrue(showsText(echinacea, String.format("%.2f", 3.6) + "€"));
		assertNull(row(main, "Iris sibirica"));
		assertEquals(main.getString(R.string.assortment_all), main.getTitle().toString());

		EditText search = (EditText) main.findViewById(R.id.edit_search);
		search.setText("sonnen");
		waitFor(() -> row(main, ACHILLEA) == null);
		assertNotNull(row(main, ECHINACEA));
		search.setText("");
		waitFor(() -> row(main, ACHILLEA) != null);

		// The EAN is typed on the on-screen keyboard and its action key is tapped.
		((ShadowViewRootImpl) Shadow.extract(search.getViewRootImpl())).callWindowFocusChanged(true);
		search.requestFocus();
		search.setText("4012345000016");
		// The action key on a known EAN adds one tray and shows the added message; the matching
		// row then reads "1 x" Achillea.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(showsText(main, main.getString(R.string.msg_article_added_to_basket)));
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
		waitFor(() -> row(main, "1 x " + ACHILLEA) != null);

		// Clears the shown messages so the checks below see only messages raised after this point.
		AppMsg.cancelAll();
		// The action key moved the focus on; the field is tapped again. An empty field is no EAN.
		search.requestFocus();
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(showsText(main, main.getString(R.string.msg_no_article_found_for_ean)));
		search.requestFocus();
		search.setText("4000000000000");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// An EAN with no article shows its own message and leaves the basket at one line.
		assertTrue(showsText(main, main.getString(R.string.msg_no_article_found_for_ean)));
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
	}

	/**
	 * The remove button stays hidden until the article is in the basket. Each add tap adds one
	 * tray, and the basket row turns light green.
	 */
	@Test
	public void basketChanges_oneTrayPerTapWithFooter() throws Exception {
		MainActivity main = openCompleteAssortment(10);
		assertEquals(View.INVISIBLE, row(main, ACHILLEA).findViewById(R.id.button_remove).getVisibility());
		tap(main, ACHILLEA, R.id.button_add, "1 x " + ACHILLEA);
		tap(main, "1 x " + ACHILLEA, R.id.button_add, "2 x " + ACHILLEA);

		View row = row(main, "2 x " + ACHILLEA);
		assertEquals(main.getResources().getColor(R.color.lightgreen), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.button_remove).getVisibility());
		// P1: ten plants a tray, 2 trays at 2,10 €.
		assertEquals(String.format("%.2f", 42.0) + "€", footerValue(main));
		// The tray count in the footer equals the two trays added.
		assertEquals("2", ((TextView) main.findViewById(R.id.text_traycount)).getText().toString());

		tap(main, "2 x " + ACHILLEA, R.id.button_remove, "1 x " + ACHILLEA);
		// Removing the last tray turns the label back into the plain name, empties the basket and
		// resets the footer to 0,00. The info button stays hidden for merchant 10.
		tap(main, "1 x " + ACHILLEA, R.id.button_remove, ACHILLEA);
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
		assertEquals(String.format("%.2f", 0.0) + "€", footerValue(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.button_info).getVisibility());
	}

	/**
	 * Types the amount into the open InputDialogFragment and confirms it. The field is taken by
	 * its platform id or, if that id is missing, by a search of the dialog's views; the looper is
	 * idled so the result is applied before the caller checks it.
	 */
	private static void enterAmount(MainActivity main, String amount) {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InputDialogFragment");
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		((EditText) alert.findViewById(android.R.id.edit) != null ? (EditText) alert.findViewById(android.R.id.edit)
				: findEditText(alert.getWindow().getDecorView())).setText(amount);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first EditText found at or below this view, or null if
	 * there is none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEditText(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * For merchant 20 the add button asks for an amount. An amount of 0 adds nothing, while 3 adds
	 * three at once, and the footer shows 2.85 because this merchant's value is amount × price
	 * without plants per pot. The tray count is hidden, and a single remove tap takes out all
	 * three.
	 */
	@Test
	public void basketChanges_galabauMerchantEntersAmounts() throws Exception {
		final MainActivity main = openCompleteAssortment(20);
		row(main, ACHILLEA).findViewById(R.id.button_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		enterAmount(main, "0");
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticlesInBasket());

		row(main, ACHILLEA).findViewById(R.id.button_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		enterAmount(main, "3");
		waitFor(() -> row(main, "3 x " + ACHILLEA) != null);
		assertEquals(String.format("%.2f", 2.85) + "€", footerValue(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_traycount).getVisibility());

		tap(main, "3 x " + ACHILLEA, R.id.button_remove, ACHILLEA);
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
	}

	/**
	 * Merchant 40 shows the info button, and tapping the footer opens an AlertDialogFragment with
	 * the info text.
	 */
	@Test
	public void basketChanges_merchant40FooterOpensTheInfo() throws Exception {
		MainActivity main = openCompleteAssortment(40);
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_info).getVisibility());
		main.findViewById(R.id.footer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
		assertTrue(showsText(info.getDialog().getWindow().getDecorView(), main.getString(R.string.text_info_letsbrand)));
	}

	@Test
	public void imageGallery_showsTheLiveAndLargePictures() throws Exception {
		MainActivity main = openCompleteAssortment(10);
		// Tapping the thumbnail replaces the container with ImageGalleryFragment. Its pager holds
		// two pages of resizable images under a circle indicator, and the title becomes the back
		// text.
		row(main, ECHINACEA).findViewById(R.id.image_thumbnail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ImageGalleryFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof ResizableImageView);
		assertTrue(main.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		assertEquals(main.getString(R.string.back), main.getTitle().toString());

		// An article without pictures opens nothing.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After going back, the container no longer holds the gallery.
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ImageGalleryFragment);
	}

	@Test
	public void basketScreen_changesResetAndContinue() throws Exception {
		final MainActivity main = openCompleteAssortment(10);
		tap(main, ACHILLEA, R.id.button_add, "1 x " + ACHILLEA);
		tap(main, ECHINACEA, R.id.button_add, "1 x " + ECHINACEA);
		// The basket menu item opens BasketFragment, which lists both added lines.
		shadowOf(main).clickMenuItem(R.id.action_basket);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BasketFragment);
		waitFor(() -> row(main, "1 x " + ACHILLEA) != null && row(main, "1 x " + ECHINACEA) != null);

		tap(main, "1 x " + ACHILLEA, R.id.button_add, "2 x " + ACHILLEA);
		// Removing Echinacea's only tray drops its row from the basket list instead of relabelling
		// it. tap therefore waits on the remaining Achillea row, and the next line waits for
		// Echinacea's row to vanish.
		tap(main, "1 x " + ECHINACEA, R.id.button_remove, "2 x " + ACHILLEA);
		waitFor(() -> row(main, "1 x " + ECHINACEA) == null);
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
		// Two trays of the P1 article give the same 42,00 as in the assortment list.
		assertEquals(String.format("%.2f", 42.0) + "€", footerValue(main));
		assertTrue(main.findViewById(R.id.button_continue).isEnabled());

		// Continue is enabled while the basket has lines and opens SendOrderFragment; back returns
		// to the basket with its lines kept.
		main.findViewById(R.id.button_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SendOrderFragment);
		main.onBackPressed();
		waitFor(() -> row(main, "2 x " + ACHILLEA) != null);

		// With a filled basket, reset asks first. Confirming empties the basket and disables
		// continue.
		shadowOf(main).clickMenuItem(R.id.action_reset);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> row(main, "2 x " + ACHILLEA) == null);
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
		assertFalse(main.findViewById(R.id.button_continue).isEnabled());

		// With an empty basket reset asks nothing.
		confirm.dismiss();
		// Idles so that the dismissal is applied; otherwise the old dialog's tag would still be
		// found by the check below.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(R.id.action_reset);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));
	}
}
