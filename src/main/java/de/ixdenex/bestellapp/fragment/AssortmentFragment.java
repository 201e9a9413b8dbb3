/*
 * Shows the selected merchant's abbreviation, the time of its last list request and its assortment
 * list, and lets the user fetch that merchant's articles. onCreate sends a user who is not signed
 * in to the signup activity, and a successful result refreshes the merchant and the view. The load
 * button starts a merchant article request. When a MerchantArticlesSavedEvent arrives, the view is
 * refreshed and a yes/no dialog offers the mini images; a Yes posts a RequestMiniImagesEvent.
 * Assortments come from a loader that every updateUi restarts, and a tapped assortment's id is
 * passed to the host activity.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.SignupActivity;
import de.ixdenex.bestellapp.adapter.AssortmentListAdapter;
import de.ixdenex.bestellapp.dialog.YesNoDialogFragment;
import de.ixdenex.bestellapp.loader.AssortmentLoader;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.sync.RequestManager;
import de.ixdenex.bestellapp.util.DateUtils;
import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class AssortmentFragment extends BaseFragment implements YesNoDialogFragment.YesNoDialogFragmentListener, LoaderManager.LoaderCallbacks<List<Assortment>> {

	/**
	 * The fragment argument representing the section number for this
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * One id is shared by initLoader and restartLoader, so a restart replaces the same loader
	 * instead of adding a second one.
	 */
	private static int ASSORTMENT_LOADER_ID = 100;

	private TextView textLastRequestDate;
	private TextView textMerchant;
	private FancyButton buttonLoadList;
	private SuperListview list;

	private AssortmentListAdapter adapter;

	/**
	 * Set to the host activity in onAttach and cleared in onDetach; list item clicks pass the
	 * chosen assortment id through it.
	 */
	private AssortmentSelectedCallback callback;
	
	public interface AssortmentSelectedCallback {
		public void onAssortmentSelected(int assortmentId);
	}
	
	/**
	 * Reassigned only in onCreate and after a successful signup result, so a change of merchant
	 * elsewhere shows up only after one of those.
	 */
	private Merchant selectedMerchant;
	
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static AssortmentFragment newInstance(int sectionNumber) {
		// The section number is stored in the arguments because onAttach reads it back, so the
		// fragment has to be created through this factory.
		AssortmentFragment fragment = new AssortmentFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public AssortmentFragment() {
	}

	/********************************************************************
	 * 
	 * activity lifecycle methods
	 * 
	 ********************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedMerchant = Merchant.getSelectedMerchant();
		
		// set retain instance to true to prevent data reload
		setRetainInstance(true);

		// Check if user is correctly signed in
		if (selectedMerchant == null || !selectedMerchant.passwordEnteredSuccessful()) {
			// This runs when there is no merchant or its password was not entered successfully;
			// the result comes back to onActivityResult with the same request code.
			Intent intent = new Intent(AppContext.getContext(), SignupActivity.class);
			startActivityForResult(intent, MainActivity.SIGNUP_ACTIVITY_REQUEST_CODE);
		}

		// Without this, onCreateOptionsMenu is never called and the basket action does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setNavigationRoot(true);

		setTitle(getString(R.string.menu_assortment));
	}


	@Override
	public void onAttach(Activity activity) {
		// The host is cast to MainActivity without a check, and getArguments() has to hold the
		// section number that newInstance put there.
		super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
        		getArguments().getInt(ARG_SECTION_NUMBER));
        
        // A host that does not implement the callback fails at once with a descriptive message,
        // before any list click can reach it.
        try {
            callback = (AssortmentSelectedCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AssortmentFragment.AssortmentSelectedCallback");
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_assortment, container, false);


		textLastRequestDate = (TextView) rootView.findViewById(R.id.text_lastrequestdate);
		textMerchant        = (TextView) rootView.findViewById(R.id.text_merchant);
		buttonLoadList      = (FancyButton) rootView.findViewById(R.id.button_loadlist);
		buttonLoadList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestArticles();
			}

		});

		list = (SuperListview) rootView.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// The adapter position is mapped back to its Assortment, and only the id goes to
				// the host.
				Assortment assortment = adapter.getItem(position);
				callback.onAssortmentSelected(assortment.getId());
			}
		});

		// Update UI with current information
		updateUi();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The instance is retained across configuration changes, so the old views are dropped here
		// to keep them from outliving their activity.
		textLastRequestDate = null;
		textMerchant        = null;
		buttonLoadList      = null;
		list                = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_basket, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// The basket action opens the basket as a sub-fragment of MainActivity; any other item
		// goes to the superclass.
		if (item.getItemId() == R.id.action_basket) {
			((MainActivity) getActivity()).showSubFragment(
					BasketFragment.newInstance(2, false));
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Receive the result from a previous call to startActivityForResult(Intent, int) 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  { 

		super.onActivityResult(requestCode, resultCode, data);

		// Returning from SignupActivity and was successful
		if (requestCode == MainActivity.SIGNUP_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {

			// Get updated copy of selected Merchant
			selectedMerchant = Merchant.getSelectedMerchant();
			// The merchant is read again first, so the abbreviation and request date shown come
			// from the signed-in merchant.
			updateUi();
			
		}
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created before the loader starts because onLoadFinished and onLoaderReset
		// call setData on it.
		adapter = new AssortmentListAdapter(AppContext.getContext());
		// initLoader reuses an existing loader with this id instead of starting a new one.
		getLoaderManager().initLoader(ASSORTMENT_LOADER_ID, null, this);
	}


	/********************************************************************
	 * 
	 * Helpers
	 * 
	 ********************************************************************/

	/**
	 * Update UI Views with most recent information about the merchant.
	 */
	private void updateUi() {
		// Each text is first reset to "n/a" and then overwritten when data exists; for example, a
		// merchant with no request date shows "n/a" for the date but still shows its abbreviation.
		textLastRequestDate.setText(R.string.na);
		if (selectedMerchant != null) {
			Date date = selectedMerchant.getLastListRequestDate();
			if (date != null) {
				// This gives day.month.year with a 24-hour time down to the second.
				textLastRequestDate.setText(DateUtils.getInstance().getDateString(date, "dd.MM.yyyy HH:mm:ss"));
			}
		}

		textMerchant.setText(R.string.na);
		if (selectedMerchant != null) {
			textMerchant.setText(selectedMerchant.getAbbr());
		}
		
		// Restarting drops the old loader's result and loads again, so newly saved articles appear
		// in the assortment list.
		getLoaderManager().restartLoader(ASSORTMENT_LOADER_ID, null, this);
	}

	
	/**
	 * Requests list of all articles from the current merchant
	 */
	private void requestArticles() {
		// Without a merchant there is nothing to request, so only an alert is shown.
		if (selectedMerchant == null) {
			AppMsg.makeText(getActivity(), R.string.no_merchant_selected, AppMsg.STYLE_ALERT).show();
		} else {
			// The request is tagged with this class's simple name.
			showFullscreenLoadingAnimation(true);
			RequestManager.getInstance(AppContext.getContext()).doRequest().requestMerchantArticles(selectedMerchant, getClass().getSimpleName());
		}
	}

	/**
	 * Asks the user whether the article mini images should be downloaded.
	 */
	private void requestMiniImages() {
		// The listener is set directly on the dialog, so Yes and No come back to this fragment
		// rather than to the activity.
		YesNoDialogFragment fragment = new YesNoDialogFragment();
		fragment.setYesNoDialogFragmentListener(this);

		Bundle args = new Bundle();
		args.putString("title", getString(R.string.title_request_minipictures));
		args.putString("message", getString(R.string.msg_request_minipictures));
		fragment.setArguments(args);

		fragment.show(getFragmentManager(), YesNoDialogFragment.class.getSimpleName());
	}

	/********************************************************************
	 * 
	 * YesNoDialogFragment callbacks
	 * 
	 ********************************************************************/

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Request Mini Images
		EventBus.getDefault().post(new Event.RequestMiniImagesEvent());
	}

	/**
	 * Declining needs no action; the dialog just closes.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

	/********************************************************************
	 * 
	 * EventBus callbacks
	 * 
	 ********************************************************************/
	
	@Override
	public void onEvent(Object event) {
		// Any other event type is ignored. Mini images are offered only after articles have been
		// saved.
		if (event instanceof Event.MerchantArticlesSavedEvent) {
			updateUi();
			
			// Ask user if he wants to download Article Small Images
			requestMiniImages();
		}
	}

	/********************************************************************
	 * 
	 * LoaderCallbacks methods
	 * 
	 ********************************************************************/
	
	@Override
	public Loader<List<Assortment>> onCreateLoader(int id, Bundle bundle) {
		// The application context is used, so the loader holds no reference to the activity.
		return new AssortmentLoader(AppContext.getContext());
	}

	@Override
	public void onLoadFinished(Loader<List<Assortment>> loader, List<Assortment> data) {
		// New data is set, and then the adapter is attached to the list again on every delivery.
		adapter.setData(data);
		list.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<List<Assortment>> loader) {
		// The data is cleared so the adapter no longer holds the list from the reset loader.
		adapter.setData(null);
	}
	
}
