/*
 * Shows the special assortments in a list, loaded off the UI thread by SpecialAssortmentLoader
 * through the LoaderManager. The adapter is created in onActivityCreated before the loader starts,
 * then filled and attached to the list in onLoadFinished. A tap passes the assortment's id to the
 * host activity, which must implement AssortmentFragment.AssortmentSelectedCallback.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.adapter.AssortmentListAdapter;
import de.ixdenex.bestellapp.loader.SpecialAssortmentLoader;
import de.ixdenex.bestellapp.model.Assortment;

import java.util.List;

public class SpecialAssortmentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Assortment>> {
	/**
	 * Identifies this loader within the fragment's LoaderManager.
	 */
	private static int						SPECIAL_ASSORTMENT_LOADER_ID	= 101;

	private SuperListview					list			= null;
	private AssortmentListAdapter	adapter		= null;


	private AssortmentFragment.AssortmentSelectedCallback		callback	= null;
	
	public static SpecialAssortmentFragment newInstance() {
		return new SpecialAssortmentFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(getString(R.string.assortment_specialassortment));
		setNavigationRoot(false);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time when the host cannot receive selections, rather than on the
        // first tap.
        if (!(activity instanceof AssortmentFragment.AssortmentSelectedCallback)) {
            throw new ClassCastException(activity.toString() + " must implement AssortmentFragment.AssortmentSelectedCallback");
        }

        callback = (AssortmentFragment.AssortmentSelectedCallback) activity;
    }
  
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep the old activity.
        callback = null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_specialassortment, container, false);

		list = (SuperListview) view.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the adapter's data; the host only gets the
				// assortment id.
				Assortment assortment = adapter.getItem(position);
				callback.onAssortmentSelected(assortment.getId());
			}
		});
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		list = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 
		// Built with the application context, so the adapter holds no reference to an activity.
		adapter = new AssortmentListAdapter(AppContext.getContext());
		
		// initLoader reuses a loader with this id if one exists and delivers its last result;
		// otherwise it calls onCreateLoader.
		getLoaderManager().initLoader(SPECIAL_ASSORTMENT_LOADER_ID, null, this);
	}

	

	// ########################################
	// LOADER CALLBACKS
	// ########################################
	
	@Override
	public Loader<List<Assortment>> onCreateLoader(int id, Bundle bundle) {
		return new SpecialAssortmentLoader(AppContext.getContext());
	}

	@Override
	public void onLoadFinished(Loader<List<Assortment>> loader, List<Assortment> data) {
		adapter.setData(data);
		// The adapter is attached only once data arrives, so the list stays without an adapter
		// until the first load finishes.
		list.setAdapter(adapter);
	}
	
	@Override
	public void onLoaderReset(Loader<List<Assortment>> loader) {
		// Drops the loader's data so the adapter no longer references it after a reset.
		adapter.setData(null);
	}
}
