package de.ixdenex.bestellapp.fragment;

import android.app.ActionBar;
import android.support.v4.app.Fragment;

import de.ixdenex.bestellapp.model.Event;
import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: sets the action bar title, shows the loading animation through the
 * host activity, and receives every EventBus event in onEvent while it is resumed.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	protected void setTitle(String title) {
		EventBus.getDefault().post(new Event.SetActionBarTitleEvent(title));
	}

	/**
	 * A navigation root (a drawer section) has no up arrow; a screen below it goes back with it.
	 */
	protected void setNavigationRoot(boolean isNavigationRoot) {
		ActionBar actionBar = getActivity() != null ? getActivity().getActionBar() : null;
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(!isNavigationRoot);
		}
	}

	protected void showFullscreenLoadingAnimation(boolean enabled) {
		EventBus.getDefault().post(new Event.ShowFullscreenLoadingAnimationEvent(enabled));
	}

	/**
	 * Called for every event posted while this fragment is resumed.
	 */
	public void onEvent(Object event) {
	}
}
