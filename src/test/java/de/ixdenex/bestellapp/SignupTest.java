/*
 * Drives the merchant sign-up flow through real activities under Robolectric: the first-usage
 * notice and drawer in MainActivity, picking a merchant, entering customer data and entering the
 * merchant password in SignupActivity. Merchant selection and unlock state, Prefs, the saved
 * Customer and the basket are static, so a test sets them before it builds an activity and they
 * carry across every activity that test opens. Fragment changes and click results are posted to
 * the main looper, so the helpers idle it before any assertion reads the screen. The last test
 * checks the MD5 helper on its own.
 */
package de.ixdenex.bestellapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.SignupActivity;
import de.ixdenex.bestellapp.fragment.AssortmentFragment;
import de.ixdenex.bestellapp.fragment.CustomerDataFragment;
import de.ixdenex.bestellapp.fragment.PasswordFragment;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 1-4: start, merchant selection, customer registration, merchant password.
 */
public class SignupTest extends AppTestCase {

	/**
	 * Looks up the dialog fragment by tag, clicks one of its AlertDialog buttons (a
	 * DialogInterface.BUTTON_* constant), then idles the main looper so that work posted by the
	 * click runs. If no fragment has that tag, the lookup returns null and the cast call throws.
	 */
	private static void clickDialogButton(Activity activity, String tag, int which) {
		DialogFragment dialog = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so that pending fragment transactions are committed before the container is
	 * read; the result is null while the container is still empty.
	 */
	private static Fragment shownFragment(android.support.v4.app.FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Clicks every row whose Merchant id matches, passing the position as both position and row id
	 * and no view. If no id matches, nothing is clicked and the method does not fail.
	 */
	private static void clickMerchant(Activity activity, int merchantId) {
		ListView list = ((SuperListview) activity.findViewById(R.id.list)).getList();
		for (int i = 0; i < list.getCount(); i++) {
			if (((Merchant) list.getItemAtPosition(i)).getId() == merchantId) list.performItemClick(null, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() runs the activity through its whole start-up lifecycle, so its views and first
	 * fragment exist when this returns.
	 */
	private static SignupActivity startSignup(Intent intent) {
		return Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
	}

	/**
	 * Both steps are needed: the merchant must count as unlocked and must also be the saved
	 * selection for the drawer and the assortment screen to show it.
	 */
	private static void unlock(int merchantId) {
		Merchant.getMerchantById(merchantId).setPasswordEnteredSuccessful();
		Merchant.saveSelectedMerchant(merchantId);
	}

	@Test
	public void start_firstUsageNoticeThenDrawerAndSignupWithTheMerchantList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before the notice is answered, the container holds no fragment.
		assertNull(shownFragment(main));
		clickDialogButton(main, "FirstUsageDialogFragment", DialogInterface.BUTTON_NEGATIVE);

		assertTrue(shownFragment(main) instanceof AssortmentFragment);
		// With no merchant selected, the assortment screen starts sign-up for a result.
		Intent signup = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());

		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			// Section header rows are plain TextViews; merchant and menu rows are layouts with a
			// text_name field.
			entries.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.text_name))).getText().toString());
		}
		assertEquals("[MENÜ, Sortiment, Warenkorb, Kundendaten, Händler auswählen, IHR HÄNDLER, Kein Händler ausgewählt]",
				entries.toString());
		// Once a merchant is selected, the list reuses that row for its address.
		View merchantRow = drawer.getAdapter().getView(6, null, drawer);
		unlock(40);
		// Passing the earlier row back as convertView checks that a recycled row gets its street
		// shown, not only a newly inflated one.
		drawer.getAdapter().getView(6, merchantRow, drawer);
		assertEquals(View.VISIBLE, merchantRow.findViewById(R.id.text_street).getVisibility());
		// Clears the selection so that sign-up opens on the merchant list.
		Merchant.removeSelectedMerchant();

		SignupActivity signupActivity = startSignup(signup);
		for (Merchant merchant : Merchant.getMerchants()) {
			assertTrue(showsText(signupActivity, merchant.getName()));
			assertTrue(showsText(signupActivity, merchant.getZip() + " " + merchant.getCity()));
		}
		assertEquals(3, Merchant.getMerchants().size());

		// The notice is shown once only.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The notice is not shown again, so the assortment fragment is there without any dialog
		// click.
		assertTrue(shownFragment(again) instanceof AssortmentFragment);
	}

	@Test
	public void start_perennialGuideOpensTheGuide() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickDialogButton(main, "FirstUsageDialogFragment", DialogInterface.BUTTON_POSITIVE);
		// The first started activity is the sign-up; the guide link is the second.
		shadowOf(main).getNextStartedActivity(); // the signup that the assortment screen opens
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals(main.getString(R.string.perennial_guide_url), guide.getDataString());
	}

	@Test
	public void pickMerchant_unlockedOneIsSelectedAtOnceOtherOneGoesToCustomerData() {
		// Only merchant 40 is unlocked, so picking it finishes at once, while 10 leads to the
		// customer data form.
		Merchant.getMerchantById(40).setPasswordEnteredSuccessful();
		SignupActivity signup = startSignup(new Intent());
		clickMerchant(signup, 40);
		assertEquals(40, Merchant.getSelectedMerchant().getId());
		assertTrue(signup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

		signup = startSignup(new Intent());
		clickMerchant(signup, 10);
		assertTrue(shownFragment(signup) instanceof CustomerDataFragment);
		assertFalse(signup.isFinishing());
	}

	@Test
	public void pickMerchant_fromTheDrawer() {
		// Marks the first-usage notice as shown so that no dialog blocks the drawer.
		Prefs.getInstance().saveObject("firstUsageShown", true);
		unlock(40);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 4 is "Händler auswählen" in the drawer order asserted above (0 MENÜ, 1 Sortiment,
		// 2 Warenkorb, 3 Kundendaten).
		main.selectNavigationDrawerItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showsText(main, "Staudenkontor Nord"));

		clickMerchant(main, 10);
		Intent signup = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(10, signup.getIntExtra(SignupActivity.EXTRA_MERCHANT_ID, 0));
		// Picking the locked merchant clears the current selection and passes its id to sign-up in
		// the extra.
		assertNull(Merchant.getSelectedMerchant());
		assertTrue(startSignup(signup).getSupportFragmentManager().findFragmentById(R.id.container) instanceof CustomerDataFragment);

		// Unlocks and selects 40 again, because the previous click cleared the selection.
		unlock(40);
		main.selectNavigationDrawerItem(4);
		clickMerchant(main, 40);
		assertTrue(shownFragment(main) instanceof AssortmentFragment);
		assertTrue(showsText(main, "SKN"));
	}

	@Test
	public void pickMerchant_refusedWhileTheBasketHoldsArticles() throws Exception {
		unlock(40);
		DatabaseManager.getInstance().getBasketEntryDao().create(new de.ixdenex.bestellapp.model.BasketEntry(-1, 1, 1,
				"Hosta", "Funkie", "C5", "1", "", "", "1", "", "Kiste", "", "", "", 5.9, ""));
		// Merchant 10 is unlocked as well, so only the non-empty basket can keep 40 selected.
		Merchant.getMerchantById(10).setPasswordEnteredSuccessful();
		SignupActivity signup = startSignup(new Intent());
		assertTrue(showsText(signup, signup.getString(R.string.selectmerchant_msg_articles_in_basket)));
		clickMerchant(signup, 10);
		assertEquals(40, Merchant.getSelectedMerchant().getId());
		assertFalse(signup.isFinishing());
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills every field except fax, so the saved customer's fax is the empty string.
	 */
	private static void fillCustomer(Activity activity, String zip, String email) {
		fill(activity, R.id.edit_company, "Gartencenter Grün");
		fill(activity, R.id.edit_street, "Blumenweg 1");
		fill(activity, R.id.edit_zip, zip);
		fill(activity, R.id.edit_city, "Gartenstadt");
		fill(activity, R.id.edit_country, "Deutschland");
		fill(activity, R.id.edit_telephone, "0123 456789");
		fill(activity, R.id.edit_email, email);
		fill(activity, R.id.edit_contactperson, "Erika Muster");
	}

	@Test
	public void customerData_savedAndMailedToTheMerchantThenPasswordStep() {
		// The merchant extra makes sign-up open straight on the customer data form for merchant
		// 10.
		SignupActivity signup = startSignup(new Intent().putExtra(SignupActivity.EXTRA_MERCHANT_ID, 10));
		fillCustomer(signup, "12345", "erika@gruen.example");
		signup.findViewById(R.id.button_continue).performClick();

		Customer customer = Customer.getCustomer();
		assertEquals("Gartencenter Grün", customer.getCompany());
		assertEquals("", customer.getFax());
		Intent mail = shadowOf(signup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail goes to merchant 10's order address.
		assertEquals("bestellung@lindenhof.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(signup.getString(R.string.customer_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ansprechpartner: Erika Muster"));
		assertTrue(shownFragment(signup) instanceof PasswordFragment);
		assertEquals(10, Merchant.getSelectedMerchant().getId());

		// Shown again next time.
		SignupActivity again = startSignup(new Intent().putExtra(SignupActivity.EXTRA_MERCHANT_ID, 10));
		// The form is prefilled from the saved customer.
		assertEquals("erika@gruen.example", ((EditText) again.findViewById(R.id.edit_email)).getText().toString());
	}

	@Test
	public void customerData_fromTheDrawerOnlySaves() {
		Prefs.getInstance().saveObject("firstUsageShown", true);
		unlock(10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.selectNavigationDrawerItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		fillCustomer(main, "12345", "erika@gruen.example");
		main.findViewById(R.id.button_continue).performClick();
		assertNotNull(Customer.getCustomer());
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Another activity may be started; only a mail send counts as a failure here.
		assertTrue(next == null || !Intent.ACTION_SEND.equals(next.getAction()));
		assertTrue(shownFragment(main) instanceof CustomerDataFragment);
	}

	@Test
	public void customerData_invalidFieldsShowTheirErrorsAndNothingIsSaved() {
		SignupActivity signup = startSignup(new Intent().putExtra(SignupActivity.EXTRA_MERCHANT_ID, 10));
		// A letter in the zip, an email without "@" and an empty city give three field errors,
		// while company and the empty fax give none.
		fillCustomer(signup, "12a45", "erika-at-gruen");
		fill(signup, R.id.edit_city, "");
		signup.findViewById(R.id.button_continue).performClick();

		assertNotNull(((EditText) signup.findViewById(R.id.edit_zip)).getError());
		assertNotNull(((EditText) signup.findViewById(R.id.edit_email)).getError());
		assertNotNull(((EditText) signup.findViewById(R.id.edit_city)).getError());
		assertNull(((EditText) signup.findViewById(R.id.edit_company)).getError());
		assertNull(((EditText) signup.findViewById(R.id.edit_fax)).getError());
		assertTrue(showsText(signup, signup.getString(R.string.msg_customer_invalid_data)));
		assertNull(Customer.getCustomer());
		assertNull(shadowOf(signup).getNextStartedActivity());
	}

	/**
	 * Saves the selection before the activity starts, then shows the password fragment and idles
	 * so that the fragment is committed.
	 */
	private static SignupActivity passwordStep(int merchantId) {
		Merchant.saveSelectedMerchant(merchantId);
		SignupActivity signup = startSignup(new Intent().putExtra(SignupActivity.EXTRA_MERCHANT_ID, merchantId));
		signup.showPasswordFragment();
		shadowOf(Looper.getMainLooper()).idle();
		return signup;
	}

	private static void enterPassword(Activity activity, String password) {
		EditText edit = (EditText) activity.findViewById(R.id.edit_password);
		edit.setText(password);
		// The field holds the focus from the start, also when "Anmelden" is tapped without touching it.
		// The window's getCurrentFocus stays null here, as Robolectric reports none unless told.
		assertTrue(edit.isFocused());
		// Taps "Anmelden" with the typed value.
		activity.findViewById(R.id.button_password).performClick();
	}

	@Test
	public void password_rightOneUnlocksTheMerchantAndTheAssortmentScreenShowsIt() throws Exception {
		Prefs.getInstance().saveObject("firstUsageShown", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the sign-up intent so that it can be passed back to receiveResult below.
		Intent signupIntent = shadowOf(main).getNextStartedActivityForResult().intent;

		final SignupActivity signup = passwordStep(10);
		enterPassword(signup, "lindenhof");
		// The password check runs in the background, so the test polls until the activity
		// finishes.
		waitFor(() -> signup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		assertTrue(Merchant.getMerchantById(10).passwordEnteredSuccessful());
		assertEquals(10, Merchant.getSelectedMerchant().getId());

		// Returning RESULT_OK to the main screen makes it show the now selected merchant's short
		// name.
		shadowOf(main).receiveResult(signupIntent, Activity.RESULT_OK, null);
		assertTrue(showsText(main, "SGL"));
	}

	@Test
	public void password_wrongOrEmptyEntryIsRefused() throws Exception {
		final SignupActivity signup = passwordStep(10);
		enterPassword(signup, "");
		assertTrue(showsText(signup, signup.getString(R.string.msg_wrong_password)));
		assertEquals(View.GONE, signup.findViewById(R.id.loading).getVisibility());

		com.devspark.appmsg.AppMsg.cancelAll();
		// A trailing space makes the entry wrong, and a different merchant's word is refused too.
		enterPassword(signup, "lindenhof ");
		enterPassword(signup, "bergmann");
		// The loading indicator going back to GONE marks the end of the background check.
		waitFor(() -> signup.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(showsText(signup, signup.getString(R.string.msg_wrong_password)));
		assertFalse(signup.isFinishing());
		assertFalse(Merchant.getMerchantById(10).passwordEnteredSuccessful());
	}

	@Test
	public void password_withoutNetworkTellsTheUser() {
		// With no active network the check is not started and the user gets the no-network
		// message.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SignupActivity signup = passwordStep(10);
		enterPassword(signup, "lindenhof");
		assertTrue(showsText(signup, signup.getString(R.string.msg_no_network)));
		assertEquals(View.GONE, signup.findViewById(R.id.loading).getVisibility());
		assertFalse(signup.isFinishing());
	}

	@Test
	public void md5HashKeepsLeadingZeros() {
		// The expected digest starts with zeros, so it must stay 32 hex digits with the leading
		// zeros kept.
		assertEquals("00000fe1006c8ce47a15e096f1e3de66", DeviceUtils.getMd5Hash("pw443"));
		assertEquals(32, DeviceUtils.getMd5Hash("lindenhof").length());
	}
}
