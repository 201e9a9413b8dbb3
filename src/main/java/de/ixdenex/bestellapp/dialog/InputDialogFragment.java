package de.ixdenex.bestellapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import de.ixdenex.bestellapp.R;

/**
 * Asks for an amount. The arguments "title", "hint" and "assortment" are used; the object set
 * with setObject and the assortment go back to the listener with the amount (0 when empty).
 */
public class InputDialogFragment extends DialogFragment {

	private InputDialogFragmentListener mListener;
	private Object mObject;

	public interface InputDialogFragmentListener {
		public void onDialogPositiveClick(int value, Object object, String assortment);
	}

	public void setInputDialogFragmentListener(InputDialogFragmentListener listener) {
		mListener = listener;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText editAmount = new EditText(getActivity());
		editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
		editAmount.setHint(getArguments().getString("hint"));

		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setView(editAmount)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String text = editAmount.getText().toString().trim();
						int value = text.isEmpty() ? 0 : Integer.parseInt(text);
						mListener.onDialogPositiveClick(value, mObject, getArguments().getString("assortment"));
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.create();
	}
}
