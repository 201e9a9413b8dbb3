package de.ixdenex.bestellapp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixdenex.bestellapp.R;

/**
 * First-run notice that lets the user pick between the guide and continuing as merchant. The host
 * activity must implement FirstUsageDialogFragmentListener.
 */
public class FirstUsageDialogFragment extends DialogFragment {
	
    // Use this instance of the host activity
    FirstUsageDialogFragmentListener mListener;
	
    public interface FirstUsageDialogFragmentListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    
    /**
     *  Lifecycle
     */
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.notice)
               .setMessage(R.string.infotext_firstusage)
               .setPositiveButton(R.string.perennial_guide, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // mListener is assigned in onAttach and is null after onDetach.
                	   mListener.onDialogPositiveClick(FirstUsageDialogFragment.this);
                   }
               })
               .setNegativeButton(R.string.continue_as_merchant, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mListener.onDialogNegativeClick(FirstUsageDialogFragment.this);
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onAttach(Activity activity) {
        // Casting at attach time makes a host without the interface fail immediately instead of on
        // the first click.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host activity as listener so we can send events to it
            mListener = (FirstUsageDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement FirstUsageDialogFragmentListener");
        }
    }
    
    @Override
    public void onDetach() {
    	// Drops the activity reference so the fragment does not keep a detached activity alive.
    	mListener = null;
    	super.onDetach();
    }

    
}
