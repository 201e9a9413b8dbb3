/*
 * Drives MainActivity through a first start in Robolectric and prints each screen as text: its
 * title, the visible TextView texts, and one line per row of its assortment list and navigation
 * drawer. After the first-usage dialog it presses the negative button. It then follows the
 * activity started for result into SignupActivity and prints that screen too.
 */
package de.ixdenex.bestellapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would on its first start, in Robolectric, with the merchant server
 * stand-in, and prints what its screens show. Run by the README's start command; it is no test.
 */
public class AppLauncher extends AppTestCase {

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE hides its whole subtree, and
	 * ListViews are not entered because printList renders their rows through the adapter instead.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
			collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void printList(String name, ListView list) {
		for (int i = 0; list != null && i < list.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// Asks the adapter for a new view per position (null convertView), so every row is
			// printed, not only the rows laid out on screen.
			collectTexts(list.getAdapter().getView(i, null, list), texts);
			System.out.println("  " + name + ": " + String.join(" | ", texts));
		}
	}

	private static void printScreen(Activity activity) {
		// Running the pending main-looper tasks first lets posted UI updates reach the views
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("  texts: " + String.join(" | ", texts));
		// R.id.list holds a SuperListview, and its inner ListView is printed; with no such view,
		// printList gets null and prints nothing.
		printList("list", activity.findViewById(R.id.list) != null
				? ((com.quentindommerc.superlistview.SuperListview) activity.findViewById(R.id.list)).getList() : null);
		printList("drawer", (ListView) activity.findViewById(R.id.navigation_drawer));
	}

	private static void printDialog(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		System.out.println("  dialog: " + String.join(" | ", texts));
	}

	@Test
	public void firstStart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		printScreen(main);
		DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FirstUsageDialogFragment");
		printDialog(notice.getDialog());

		System.out.println("-> " + main.getString(R.string.continue_as_merchant));
		((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		printScreen(main);

		Intent signup = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("-> no merchant selected: " + signup.getComponent().getShortClassName());
		printScreen(Robolectric.buildActivity(SignupActivity.class, signup).setup().get());
	}
}
