/*
 * Shows the basket summary (value of goods and tray count), collects the order options and sends
 * the order by email. The order button does not send anything itself: it posts a GetOrderDataEvent
 * carrying the trimmed notice on the EventBus, and an OrderDataReceivedEvent coming back through
 * onEvent carries the attachment Uris. On success, a mail is built from the checkboxes and
 * deliveryDate and handed to a chooser, and a yes/no dialog follows; confirming it clears the
 * basket and returns to the root assortment. deliveryDate is shared by the delivery checkbox
 * listener, the date picker callbacks and the mail body.
 */
package de.ixdenex.bestellapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.dialog.AlertDialogFragment;
import de.ixdenex.bestellapp.dialog.DatePickerDialogFragment;
import de.ixdenex.bestellapp.dialog.YesNoDialogFragment;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.ixdenex.bestellapp.util.DateUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class SendOrderFragment extends BaseFragment implements DatePickerDialogFragment.DatePickerDialogFragmentCallback, YesNoDialogFragment.YesNoDialogFragmentListener {

	/**
	 * Request code for the mail chooser started in openMailComposer.
	 */
	private static final int REQUEST_SEND_EMAIL = 10000;

	private TextView										textValueOfGoods			= null;
	private TextView										textTrayCountLabel			= null;
	private TextView										textTrayCount				= null;
	private ImageButton										buttonInfo					= null;
	private EditText										editNotice					= null;
	private CheckBox										checkBoxDeliveryDate		= null;
	private CheckBox										checkBoxCostOptimized		= null;
	private CheckBox										checkBoxReplacement			= null;
	private ImageButton										buttonInfoCostOptimized		= null;
	private ImageButton										buttonInfoReplacement		= null;
	private FancyButton										buttonOrder					= null;

	/**
	 * Only its calendar day matters: getEmailBody writes "fast delivery" when it formats to
	 * today's dd.MM.yyyy, and the date itself otherwise.
	 */
	private Date											deliveryDate				= null;

	public static SendOrderFragment newInstance() {
		return new SendOrderFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so deliveryDate survives configuration changes while the views
		// are rebuilt in onCreateView.
		setRetainInstance(true);

		// Defaults to now, so the mail reports fast delivery until another day is picked.
		deliveryDate = new Date();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(getString(R.string.title_sendorder));
		setNavigationRoot(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sendorder, container, false);
        RelativeLayout viewBasketSummary = (RelativeLayout) view.findViewById(R.id.footer);
        view.findViewById(R.id.view_line).setVisibility(View.GONE);

		// get currency
		String currency = Prefs.getInstance().getObject("currency", String.class);
		// A missing currency preference becomes empty, so the amount shows with no suffix instead
		// of "null".
		if (currency == null) {
			currency = "";
		}

		// value of goods, tray count, info icon
		textValueOfGoods = (TextView) view.findViewById(R.id.text_value);
		// Formats with the default locale and two decimals, with the currency appended without a
		// space. For example, 12.5 with "€" gives "12,50€" in a German locale and "12.50€" in an
		// English one.
		textValueOfGoods.setText(String.format("%.2f", DatabaseManager.getInstance().getValueOfGoods()) + currency);

		textTrayCountLabel = (TextView) view.findViewById(R.id.text_traycount_label);
		textTrayCount = (TextView) view.findViewById(R.id.text_traycount);

		buttonInfo = (ImageButton) view.findViewById(R.id.button_info);
		buttonInfo.setVisibility(View.INVISIBLE);

		// notice
		editNotice = (EditText) view.findViewById(R.id.edit_notice);

		// delivery date
		checkBoxDeliveryDate = (CheckBox) view.findViewById(R.id.checkbox_deliverydate);
		checkBoxDeliveryDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box restores fast delivery with today's date. Unchecking it opens
				// the picker, and cancelling the picker re-checks the box, which runs this branch
				// again.
				if (isChecked) {
					checkBoxDeliveryDate.setText(R.string.order_delivery_fast);
					deliveryDate = new Date();
				} else {
					showDatePicker();
				}

			}
		});

		// options
		checkBoxCostOptimized = (CheckBox) view.findViewById(R.id.checkbox_costoptimized);
		checkBoxReplacement = (CheckBox) view.findViewById(R.id.checkbox_replacement);

		buttonInfoCostOptimized = (ImageButton) view.findViewById(R.id.button_info_costoptimized);
		buttonInfoCostOptimized.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlert(getString(R.string.info), getString(R.string.info_msg_optimized));
			}
		});

		buttonInfoReplacement = (ImageButton) view.findViewById(R.id.button_info_replacement);
		buttonInfoReplacement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlert(getString(R.string.info), getString(R.string.info_msg_replacement));
			}
		});

		// tray count is hidden for GALABAU merchants
		if (Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
			textTrayCountLabel.setVisibility(View.INVISIBLE);
			textTrayCount.setVisibility(View.INVISIBLE);
		} else {
			textTrayCount.setText(String.valueOf(DatabaseManager.getInstance().getTrayCount()));
		}

		// Only for the merchant with id 40 is the info icon shown and the whole footer made
		// clickable to show an extra info text.
		if (Merchant.getSelectedMerchant().getId() == 40) {
			buttonInfo.setVisibility(View.VISIBLE);
			viewBasketSummary.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					showAlert(getString(R.string.info), getString(R.string.text_info_letsbrand));
				}
			});
		}

		// button order
		buttonOrder = (FancyButton) view.findViewById(R.id.button_order);
		buttonOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply arrives later in onEvent as an OrderDataReceivedEvent; the mail is
				// only built there.
				EventBus.getDefault().post(new Event.GetOrderDataEvent(editNotice.getText().toString().trim()));
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The fragment is retained, so view references are dropped here to avoid holding on to
		// destroyed views. onDateSet and onCancel use checkBoxDeliveryDate and therefore need a
		// live view.
		textValueOfGoods = null;
		textTrayCountLabel = null;
		textTrayCount = null;
		buttonInfo = null;
		editNotice = null;
		checkBoxDeliveryDate = null;
		checkBoxCostOptimized = null;
		checkBoxReplacement = null;
		buttonInfoCostOptimized = null;
		buttonInfoReplacement = null;
		buttonOrder = null;
	}

	/**
	 * Passes the title and message to the dialog through the argument keys "title" and "message",
	 * tagged with the dialog's class name.
	 */
	private void showAlert(String title, String message) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
	}

	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		// The picker opens on the current deliveryDate. Calendar.MONTH is zero-based (March gives
		// 2) and is passed on unchanged.
		c.setTime(deliveryDate);

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		fragment.setArguments(args);
		// The callback is set on the dialog object directly, not through its arguments.
		fragment.setDatePickerDialogFragmentCallback(this);
		fragment.show(getFragmentManager(), DatePickerDialogFragment.class.getSimpleName());
	}

	/**
	 * Confirmation asking whether the order went out. A positive answer clears the basket, so it
	 * must only follow a mail hand-off.
	 */
	private void showOrderSendAlert() {

		YesNoDialogFragment dialog = new YesNoDialogFragment();
		dialog.setYesNoDialogFragmentListener(this);
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.title_sendorder));
		args.putString("message", getString(R.string.order_send_confirm));
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), YesNoDialogFragment.class.getSimpleName());
	}

	// ########################################
	// YesNoDialogFragmentListener
	// ########################################

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// clear basket and switch to root assortment
		DatabaseManager.getInstance().clearBasket();
		((MainActivity) getActivity()).showRootFragment(AssortmentFragment.newInstance(1));
	}

	/**
	 * Declining leaves the basket and this screen unchanged.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	// ########################################
	// DatePickerDialogFragmentCallback
	// ########################################

	@Override
	public void onDateSet(Date date) {
		// The checkbox stays unchecked and shows the chosen date. If that date is today, the mail
		// still says fast delivery, because getEmailBody compares only the day.
		deliveryDate = date;
		checkBoxDeliveryDate.setText(DateUtils.getInstance().getDateString(deliveryDate, "dd.MM.yyyy"));
	}

	@Override
	public void onCancel() {
		// Re-checking fires the checkbox listener, which resets deliveryDate to now and restores
		// the fast-delivery label.
		checkBoxDeliveryDate.setChecked(true);
	}

	private void openMailComposer(String subject, String mailBody, ArrayList<Uri> attachments) {
		try {
			// Sends to the selected merchant with the customer in CC, and carries the attachment
			// Uris via EXTRA_STREAM. The subject extra always comes from email_subject; the
			// subject parameter only titles the chooser.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Merchant.getSelectedMerchant().getEmail() });
			intent.putExtra(Intent.EXTRA_CC, new String[] { Customer.getCustomer().getEmail() });
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
			intent.putExtra(Intent.EXTRA_TEXT, mailBody);
			intent.setType("text/plain");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			Intent chooser = Intent.createChooser(intent, subject);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If starting the chooser throws, the catch shows an error message and the
			// confirmation dialog is never shown.
			startActivityForResult(chooser, REQUEST_SEND_EMAIL);

			// Shown right after the chooser starts, not after the mail is actually sent.
			showOrderSendAlert();
		} catch (Exception e) {
			AppMsg.makeText(getActivity(), getString(R.string.msg_could_not_open_mail_composer), AppMsg.STYLE_ALERT).show();
		}
	}

	/**
	 * Fills order_mail_body with five values in this order: delivery text, cost-optimized yes/no,
	 * replacement yes/no, trimmed notice and customer signature.
	 */
	private String getEmailBody() {
		String costOptimized = getString(R.string.no);
		if (checkBoxCostOptimized.isChecked()) {
			costOptimized = getString(R.string.yes);
		}
		String replacement = getString(R.string.no);
		if (checkBoxReplacement.isChecked()) {
			replacement = getString(R.string.yes);
		}
		String textDeliveryDate = getString(R.string.order_delivery_fast);
		// Compares formatted day strings, not instants. A deliveryDate of today at 08:00 against
		// now at 15:00 gives the same "dd.MM.yyyy" string and so yields fast delivery.
		if (!DateUtils.getInstance().getDateString(deliveryDate, "dd.MM.yyyy").equals(DateUtils.getInstance().getDateString(new Date(), "dd.MM.yyyy"))) {
			textDeliveryDate = DateUtils.getInstance().getDateString(deliveryDate, "dd.MM.yyyy");
		}
		return String.format(getString(R.string.order_mail_body), textDeliveryDate, costOptimized, replacement, editNotice.getText()
				.toString().trim(), Customer.getCustomer().getSignature());
	}

	// ########################################
	// EventBus
	// ########################################

	@Override
	public void onEvent(Object event) {
		// The base class handles the event first; only OrderDataReceivedEvent is handled here.
		super.onEvent(event);

		if (event instanceof Event.OrderDataReceivedEvent) {
			showFullscreenLoadingAnimation(false);
			// Unchecked cast: the event's attachments are assumed to be Uris for EXTRA_STREAM.
			ArrayList<Uri> attachments = (ArrayList<Uri>) ((Event.OrderDataReceivedEvent) event).attachments;
			boolean success = ((Event.OrderDataReceivedEvent) event).success;

			if (success) {
				openMailComposer(getString(R.string.email_subject), getEmailBody(), attachments);
			} else {
				// Failure only shows a generic error; the basket is kept and the button can be
				// pressed again.
				AppMsg.makeText(getActivity(), R.string.msg_an_error_occured, AppMsg.STYLE_ALERT).show();
			}
		}
	}
}
