package de.ixdenex.bestellapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.adapter.DrawerItemAdapter;
import de.ixdenex.bestellapp.asynctask.GetMiniImagesTask;
import de.ixdenex.bestellapp.asynctask.GetOrderDataTask;
import de.ixdenex.bestellapp.dialog.FirstUsageDialogFragment;
import de.ixdenex.bestellapp.fragment.AssortmentFragment;
import de.ixdenex.bestellapp.fragment.BasketFragment;
import de.ixdenex.bestellapp.fragment.CustomerDataFragment;
import de.ixdenex.bestellapp.fragment.FragmentHandler;
import de.ixdenex.bestellapp.fragment.MerchantFragment;
import de.ixdenex.bestellapp.fragment.SelectedAssortmentFragment;
import de.ixdenex.bestellapp.fragment.SpecialAssortmentFragment;
import de.ixdenex.bestellapp.model.DrawerItem;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.prefs.Prefs;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a navigation drawer with the sections 1 assortment, 2 basket, 3 customer data and
 * 4 merchant selection (their drawer positions), followed by the selected merchant's contact
 * block. It runs the background tasks that the fragments ask for.
 */
public class MainActivity extends BaseActivity implements AssortmentFragment.AssortmentSelectedCallback,
		FirstUsageDialogFragment.FirstUsageDialogFragmentListener {

	public static final int SIGNUP_ACTIVITY_REQUEST_CODE = 1;

	private static final String KEY_FIRST_USAGE_SHOWN = "firstUsageShown";

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private DrawerItemAdapter drawerAdapter;
	private FragmentHandler fragmentHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentHandler = new FragmentHandler(getSupportFragmentManager());

		List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
		drawerItems.add(new DrawerItem(getString(R.string.drawer_category_menu), true, DrawerItem.enumDrawerItemType.CATEGORY));
		drawerItems.add(new DrawerItem(getString(R.string.menu_assortment), false, DrawerItem.enumDrawerItemType.MENU));
		drawerItems.add(new DrawerItem(getString(R.string.menu_basket), false, DrawerItem.enumDrawerItemType.MENU));
		drawerItems.add(new DrawerItem(getString(R.string.menu_customerdata), false, DrawerItem.enumDrawerItemType.MENU));
		drawerItems.add(new DrawerItem(getString(R.string.menu_selectmerchant), false, DrawerItem.enumDrawerItemType.MENU));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_category_merchant), true, DrawerItem.enumDrawerItemType.CATEGORY));
		drawerItems.add(new DrawerItem("", false, DrawerItem.enumDrawerItemType.MERCHANT));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.navigation_drawer);
		drawerAdapter = new DrawerItemAdapter(this, drawerItems);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectNavigationDrawerItem(position);
			}
		});
		getActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null) {
			if (Boolean.TRUE.equals(Prefs.getInstance().getObject(KEY_FIRST_USAGE_SHOWN, Boolean.class))) {
				selectNavigationDrawerItem(1);
			} else {
				FirstUsageDialogFragment dialog = new FirstUsageDialogFragment();
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), FirstUsageDialogFragment.class.getSimpleName());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The selected merchant may have changed in SignupActivity.
		drawerAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (!fragmentHandler.isBackstackEmpty()) {
				onBackPressed();
			} else if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A merchant picked from the drawer's merchant selection: show its assortments.
		if (requestCode == SIGNUP_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			selectNavigationDrawerItem(1);
		}
	}

	/**
	 * Opens the section at this drawer position.
	 */
	public void selectNavigationDrawerItem(int position) {
		switch (position) {
			case 1:
				showRootFragment(AssortmentFragment.newInstance(1));
				break;
			case 2:
				showRootFragment(BasketFragment.newInstance(2, true));
				break;
			case 3:
				showRootFragment(CustomerDataFragment.newInstance(3));
				break;
			case 4:
				showRootFragment(MerchantFragment.newInstance(4));
				break;
		}
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Marks the drawer entry of the section whose fragment has attached.
	 */
	public void onSectionAttached(int sectionNumber) {
		drawerAdapter.setSelectedIndex(sectionNumber);
	}

	public void showRootFragment(Fragment fragment) {
		fragmentHandler.clearBackstack();
		fragmentHandler.addFragment(R.id.container, fragment, true, false);
	}

	public void showSubFragment(Fragment fragment) {
		fragmentHandler.addFragment(R.id.container, fragment, true, true);
	}

	@Override
	public void onAssortmentSelected(int assortmentId) {
		if (assortmentId == 100) {
			showSubFragment(SpecialAssortmentFragment.newInstance());
		} else {
			showSubFragment(SelectedAssortmentFragment.newInstance(assortmentId));
		}
	}

	/********************************************************************
	 * FirstUsageDialogFragment callbacks
	 ********************************************************************/

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		Prefs.getInstance().saveObject(KEY_FIRST_USAGE_SHOWN, true);
		selectNavigationDrawerItem(1);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.perennial_guide_url))));
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		Prefs.getInstance().saveObject(KEY_FIRST_USAGE_SHOWN, true);
		selectNavigationDrawerItem(1);
	}

	/********************************************************************
	 * EventBus callbacks and task results
	 ********************************************************************/

	public void onEvent(Event.RequestMiniImagesEvent event) {
		showLoadingAnimation(true);
		Groundy.create(GetMiniImagesTask.class).callback(this).queueUsing(this);
	}

	@OnSuccess(GetMiniImagesTask.class)
	@OnFailure(GetMiniImagesTask.class)
	public void onMiniImagesDone() {
		showLoadingAnimation(false);
	}

	public void onEvent(Event.GetOrderDataEvent event) {
		showLoadingAnimation(true);
		Bundle args = new Bundle();
		args.putString("notice", event.notice);
		Groundy.create(GetOrderDataTask.class).callback(this).args(args).queueUsing(this);
	}

	@OnSuccess(GetOrderDataTask.class)
	public void onOrderDataReceived(@Param("data") ArrayList<Uri> attachments) {
		EventBus.getDefault().post(new Event.OrderDataReceivedEvent(attachments, true));
	}

	@OnFailure(GetOrderDataTask.class)
	public void onOrderDataFailed() {
		EventBus.getDefault().post(new Event.OrderDataReceivedEvent(null, false));
	}
}
