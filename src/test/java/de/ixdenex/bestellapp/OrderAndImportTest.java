/*
 * Tests sending an order and importing an own article list through the real screens. openSendOrder
 * saves a customer, puts one Achillea tray in merchant 10's basket and moves on through the basket
 * screen to the send screen. The order tests then set the delivery date, replacement and notice,
 * and inspect the chooser intent and its attached files, including the error paths. The import
 * tests feed ImportActivity a CSV made from the merchant's stub article data and check the stored
 * own articles, the assortment shown afterwards and the refusal cases.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.devspark.appmsg.AppMsg;

import de.ixdenex.bestellapp.activity.ImportActivity;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.fragment.AssortmentFragment;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 13 and 14: send the order; import an own article list.
 */
@Config(qualifiers = "h2500dp")
public class OrderAndImportTest extends AppTestCase {

	/**
	 * The customer must be saved before the order is sent, since the mail is copied to its address
	 * and the order files are built from it.
	 */
	private static MainActivity openSendOrder() throws Exception {
		new Customer("Gartencenter Grün", "Blumenweg 1", "12345", "Gartenstadt", "Deutschland", "0123 456789", "",
				"erika@gruen.example", "Erika Muster").save();
		MainActivity main = BasketTest.openCompleteAssortment(10);
		BasketTest.tap(main, BasketTest.ACHILLEA, R.id.button_add, "1 x " + BasketTest.ACHILLEA);
		shadowOf(main).clickMenuItem(R.id.action_basket);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.button_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Presses one button of the tagged alert dialog, then idles the main looper so its action has
	 * run before the caller checks.
	 */
	private static void clickDialogButton(MainActivity main, String tag, int which) {
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendOrder_mailWithBothFilesThenTheBasketIsEmptied() throws Exception {
		final MainActivity main = openSendOrder();
		assertEquals(main.getString(R.string.title_sendorder), main.getTitle().toString());
		assertEquals(View.GONE, main.findViewById(R.id.view_line).getVisibility());

		// Unchecking the delivery checkbox opens DatePickerDialogFragment. A date 14 days ahead is
		// picked and confirmed, and the checkbox text becomes that date as dd.MM.yyyy.
		CheckBox delivery = (CheckBox) main.findViewById(R.id.checkbox_deliverydate);
		delivery.setChecked(false);
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("DatePickerDialogFragment")).getDialog();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 14);
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String deliveryDate = new java.text.SimpleDateFormat("dd.MM.yyyy").format(date.getTime());
		assertEquals(deliveryDate, delivery.getText().toString());

		((CheckBox) main.findViewById(R.id.checkbox_replacement)).setChecked(true);
		// The replacement info button opens an AlertDialogFragment. The notice is entered with
		// leading and trailing spaces, which the order trims.
		main.findViewById(R.id.button_info_replacement).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"));
		((EditText) main.findViewById(R.id.edit_notice)).setText(" Bitte vormittags liefern. ");

		// Tapping order shows the loading view at once. Once the YesNoDialogFragment appears, the
		// work is done and loading is gone again.
		main.findViewById(R.id.button_order).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment") != null);
		assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());

		// The mail is an ACTION_SEND_MULTIPLE wrapped in a chooser. It is copied to the customer's
		// address, and its body is the format text filled with the delivery date, the two answers,
		// the trimmed notice and the customer's signature.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("bestellung@lindenhof.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("erika@gruen.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals(main.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(String.format(main.getString(R.string.order_mail_body), deliveryDate, "Nein", "Ja",
				"Bitte vormittags liefern.", Customer.getCustomer().getSignature()), mail.getStringExtra(Intent.EXTRA_TEXT));
		// The CSV is attached first and the GBF second. The GBF holds the trimmed notice in a
		// record starting 200PUR.
		List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("Bestellung.csv", new File(files.get(0).getPath()).getName());
		assertEquals("Bestellung.gbf", new File(files.get(1).getPath()).getName());
		String gbf = new String(Files.readAllBytes(new File(files.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(gbf.contains("200PURBitte vormittags liefern."));

		// Confirming the dialog empties the basket and returns to AssortmentFragment.
		clickDialogButton(main, "YesNoDialogFragment", DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AssortmentFragment);
	}

	@Test
	public void sendOrder_cancelledDateIsFastDeliveryAgainAndAFailedTaskTellsTheUser() throws Exception {
		final MainActivity main = openSendOrder();
		CheckBox delivery = (CheckBox) main.findViewById(R.id.checkbox_deliverydate);
		delivery.setChecked(false);
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DatePickerDialogFragment")).getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivery.isChecked());
		assertEquals(main.getString(R.string.order_delivery_fast), delivery.getText().toString());

		// An order file that cannot be written sends no order.
		File csv = new File(Environment.getExternalStorageDirectory(), "Bestellung.csv");
		// A directory under the order file's name makes the CSV unwritable. Earlier intents are
		// cleared so that the null check below reflects only this tap.
		assertTrue(csv.mkdirs());
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.button_order).performClick();
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(showsText(main, main.getString(R.string.msg_an_error_occured)));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The directory is removed so that later writes are not blocked.
		assertTrue(csv.delete());
		AppMsg.cancelAll();

		// Without customer data no order file can be made.
		Prefs.getInstance().saveObject("customer", null);
		// With the stored customer set to null, the order fails with the error message and the
		// basket keeps its line.
		main.findViewById(R.id.button_order).performClick();
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(showsText(main, main.getString(R.string.msg_an_error_occured)));
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticlesInBasket());
	}

	/**
	 * Merchant 10's Hosta as an own list file, without its live picture and marked deliverable.
	 */
	private static File ownListFile(String name, int columns) throws Exception {
		// Keeps the header row of merchant 10's stub article file and every row whose third cell
		// starts with Hosta. In those rows the first cell is set to 1 and the eleventh is emptied.
		// split with -1 keeps trailing empty cells, and Arrays.copyOf brings each row to exactly
		// columns cells.
		List<String> lines = Files.readAllLines(new File("stubs/server/data/10/articles.csv").toPath(), StandardCharsets.UTF_8);
		List<String> own = new ArrayList<String>();
		own.add(lines.get(0));
		for (String line : lines) {
			String[] cells = line.split(";", -1);
			if (cells[2].startsWith("Hosta")) {
				cells[0] = "1";
				cells[10] = "";
				own.add(String.join(";", java.util.Arrays.copyOf(cells, columns)));
			}
		}
		// The empty string becomes a last line without text, so the import has to cope with a
		// blank line at the end.
		own.add(""); // a blank last line
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), own, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Starts ImportActivity as if the file had been opened from another app with ACTION_VIEW and
	 * its file URI.
	 */
	private static ImportActivity startImport(File file) {
		return Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
	}

	@Test
	public void importOwnList_savedRefreshedAndShownAsAssortment() throws Exception {
		// The assortment screen selects merchant 10 first, which the import needs.
		startAssortmentScreen(10);
		final ImportActivity importActivity = startImport(ownListFile("meine_liste.csv", 60));
		assertTrue(showsText(importActivity, String.format(importActivity.getString(R.string.msg_import_file), "meine_liste.csv")));

		// Importing finishes the activity and starts MainActivity. The merchant then has one own
		// article next to seven regular ones.
		importActivity.findViewById(R.id.button_import).performClick();
		waitFor(() -> importActivity.isFinishing());
		Intent next = shadowOf(importActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Merchant merchant = Merchant.getSelectedMerchant();
		assertEquals(1, DatabaseManager.getInstance().getNumberOfArticles(merchant, true));
		assertEquals(7, DatabaseManager.getInstance().getNumberOfArticles(merchant, false));
		Article own = DatabaseManager.getInstance().getAllOwnArticles().get(0);
		// The live picture cleared in the file is filled in again by the refresh from the
		// merchant's article with the same EAN.
		assertTrue(own.getBild_Live().endsWith("/images/hosta_live.png"));

		// Starting MainActivity with the intent from the import lists the own-article assortment.
		// Choosing 101 shows the Hosta row with the live-picture label.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> showsText(main, Assortment.getOwnArticleAssortment().getName()));
		main.onAssortmentSelected(101);
		waitFor(() -> BasketTest.row(main, "Hosta 'Sum and Substance'") != null);
		assertTrue(showsText(BasketTest.row(main, "Hosta 'Sum and Substance'"), main.getString(R.string.selectedassortment_livebild)));
	}

	@Test
	public void importOwnList_refusedWithoutMerchantOrValidFileAndCancelReturns() throws Exception {
		// Without a selected merchant, the import screen says so and keeps the import button
		// disabled.
		ImportActivity withoutMerchant = startImport(ownListFile("liste.csv", 60));
		assertTrue(showsText(withoutMerchant, withoutMerchant.getString(R.string.msg_no_merchant_selected)));
		assertFalse(withoutMerchant.findViewById(R.id.button_import).isEnabled());

		startAssortmentScreen(10);
		// An intent without a file shows the failure text with the button disabled. A file cut to
		// 30 columns fails on import, stores no own article and leaves the activity open.
		ImportActivity withoutFile = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		assertTrue(showsText(withoutFile, withoutFile.getString(R.string.msg_import_failed)));
		assertFalse(withoutFile.findViewById(R.id.button_import).isEnabled());
		final ImportActivity invalid = startImport(ownListFile("kurz.csv", 30));
		invalid.findViewById(R.id.button_import).performClick();
		waitFor(() -> invalid.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(showsText(invalid, invalid.getString(R.string.msg_import_failed)));
		assertEquals(0, DatabaseManager.getInstance().getNumberOfArticles(Merchant.getSelectedMerchant(), true));
		assertFalse(invalid.isFinishing());

		// Cancel finishes the import screen and starts MainActivity.
		invalid.findViewById(R.id.button_cancel).performClick();
		assertTrue(invalid.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(invalid).getNextStartedActivity().getComponent().getClassName());
	}
}
