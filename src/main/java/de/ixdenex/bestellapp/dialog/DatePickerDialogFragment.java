package de.ixdenex.bestellapp.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date, opened on the arguments "year", "month" (0-based) and "day".
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DatePickerDialogFragmentCallback mCallback;

	public interface DatePickerDialogFragmentCallback {
		public void onDateSet(Date date);
		public void onCancel();
	}

	public void setDatePickerDialogFragmentCallback(DatePickerDialogFragmentCallback callback) {
		mCallback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), this, args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		mCallback.onDateSet(calendar.getTime());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mCallback.onCancel();
	}
}
