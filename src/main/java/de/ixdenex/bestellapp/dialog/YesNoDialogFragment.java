package de.ixdenex.bestellapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixdenex.bestellapp.R;

/**
 * Asks a yes/no question; the arguments "title" and "message" give its texts.
 */
public class YesNoDialogFragment extends DialogFragment {

	private YesNoDialogFragmentListener mListener;

	public interface YesNoDialogFragmentListener {
		public void onDialogPositiveClick(DialogFragment dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}

	public void setYesNoDialogFragmentListener(YesNoDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogPositiveClick(YesNoDialogFragment.this);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onDialogNegativeClick(YesNoDialogFragment.this);
					}
				})
				.create();
	}
}
