package de.ixdenex.bestellapp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Utility class for simple fragment transactions.
 */
public final class FragmentHandler {

	/**
	 * The FragmentManager for this class.
	 */
	private final FragmentManager mFragmentManager;

	/******************************************************************************************
	 * Constructors
	 ******************************************************************************************/

	/**
	 * This class requests a FragmentManager to manage its interaction with Activities, where
	 * Fragments are embedded.
	 * 
	 * @param fragmentManager The FragmentManager to manage interactions with Activities, where
	 *            Fragments got embedded.
	 */
	public FragmentHandler(FragmentManager fragmentManager) {
		super();
		mFragmentManager = fragmentManager;
	}

	/******************************************************************************************
	 * Public methods
	 ******************************************************************************************/

	public void addFragment(int id, Fragment fragment, boolean replace, boolean addToBackstack) {
		// The tag defaults to the class name, so two fragments of the same class share one tag and
		// a lookup by tag finds only one of them.
		addFragment(id, fragment, replace, addToBackstack, fragment.getClass().getName());
	}

	/**
	 * A method to adapt a Fragment.
	 * 
	 * @param id The id of the container view of an Activity.
	 * @param fragment The fragment which to adapt.
	 * @param replace <code>true</code>, if an embedded Fragment should be replaced by a new
	 *            Fragment; <code>false</code>, if it should be overlapped by new Fragment.
	 * @param addToBackstack <code>true</code>, if the transaction should be added to the
	 *            backstack; <code>false</code>, if the transaction should <b>not</b> be added
	 *            to the backstack.
	 * @param tag The tag of the fragment and name of the backstack entry.
	 */
	public void addFragment(int id, Fragment fragment, boolean replace, boolean addToBackstack,
			String tag) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		if (replace) {
			// replace removes every fragment in the container; add places the new one on top of
			// those already there.
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(id, fragment, tag);
		} else {
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(id, fragment, tag);
		}

		if (addToBackstack) {
			// The back stack entry is named after the tag, which getBackStackTopFragment relies on
			// to find the fragment.
			fragmentTransaction.addToBackStack(tag);
		}

		// commit runs asynchronously and throws an IllegalStateException if called after the
		// activity's state was saved.
		fragmentTransaction.commit();
	}

	public void clearBackstack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the state before the
		// first one. This also runs asynchronously.
		mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * A method to search for a Fragment which is associated to the given tag.
	 * 
	 * @param tag The given tag, to search by.
	 * @return The found Fragment or <code>null</code>, if none was found.
	 */
	public Fragment findFragment(String tag) {
		return mFragmentManager.findFragmentByTag(tag);
	}

	public Fragment getBackStackTopFragment() {
		Fragment fragment = null;
		if (!isBackstackEmpty()) {
			FragmentManager.BackStackEntry topEntry =
					mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
			// This returns null for entries without a matching tag, e.g. those added by
			// removeFragment with a null name.
			fragment = mFragmentManager.findFragmentByTag(topEntry.getName());
		}
		return fragment;
	}

	/**
	 * Get the associated <code>FragmentManager</code>.
	 * 
	 * @return a <code>FragmentManager</code>.
	 */
	public FragmentManager getFragmentManager() {
		return mFragmentManager;
	}
	
	/**
	 * Method to retrieve backstack state.
	 * 
	 * @return <code>true</code> if empty, otherwise <code>false</code>, if the back stack entry count is zero
	 */
	public boolean isBackstackEmpty() {
		return mFragmentManager.getBackStackEntryCount() == 0;
	}

	/**
	 * A method used to remove Fragments.
	 * 
	 * @param fragment The Fragment, which to remove; nothing happens if <code>null</code>.
	 * @param addToBackStack <code>true</code>, if the transaction should be added to the
	 *            backstack; <code>false</code>, if it should <b>not</b> be added.
	 */
	public void removeFragment(Fragment fragment, boolean addToBackStack) {
		if(fragment != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if(addToBackStack) {
				transaction.addToBackStack(null);
			}
			transaction.remove(fragment);
			// Unlike addFragment, removal may be committed after state is saved, and is then lost
			// if the activity is recreated.
			transaction.commitAllowingStateLoss();
		}
	}

}
