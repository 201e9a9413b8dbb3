/*
 * Lists the merchants and handles picking one, from either of two host activities. While the
 * basket holds articles, picking is blocked and a warning is shown both at start and on each tap.
 * From SignupActivity, a merchant whose password was already entered becomes selected and the
 * activity finishes; otherwise the activity moves on to the customer data step. From MainActivity,
 * such a merchant is selected and the drawer switches to item 1. Otherwise the selection is
 * cleared and SignupActivity is started for a result.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.devspark.appmsg.AppMsg;
import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.SignupActivity;
import de.ixdenex.bestellapp.adapter.MerchantAdapter;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

public class MerchantFragment extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private MerchantAdapter merchantAdapter;
    private SuperListview list;

    /**
     * Read only in onCreate. Because the instance is retained, it is not re-read when the views
     * are rebuilt.
     */
    private long basketCount;

    public static MerchantFragment newInstance(int sectionNumber) {
        MerchantFragment fragment = new MerchantFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments, onAttach reports no section to the activity.
     */
    public static MerchantFragment newInstance() {
        return new MerchantFragment();
    }

    public MerchantFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        basketCount = DatabaseManager.getInstance().getNumberOfArticlesInBasket();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.menu_selectmerchant));
        setNavigationRoot(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The section is reported only when a number was given and the host is MainActivity.
        if (getArguments() != null && getArguments().containsKey(ARG_SECTION_NUMBER) && getActivity() instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant, container, false);
        list = (SuperListview) view.findViewById(R.id.list);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A non-empty basket blocks switching merchants; the tap only repeats the warning.
                if (basketCount > 0) {
                    showInfoMessage();
                } else {
                    Merchant merchant = merchantAdapter.getItem(position);

                    // start from SignupActivity
                    if (getActivity().getClass().equals(SignupActivity.class)) {
                        // Each of the two hosts handles a merchant with and without a successful
                        // password entry.
                        if (merchant.passwordEnteredSuccessful()) {
                            Merchant.saveSelectedMerchant(merchant.getId());
                            getActivity().finish();
                        } else {
                            ((SignupActivity) getActivity()).showCustomerDataFragment(merchant.getId());
                        }
                    } else { // start from MainActivity
                        if (merchant.passwordEnteredSuccessful()) {
                            Merchant.saveSelectedMerchant(merchant.getId());
                            ((MainActivity) getActivity()).selectNavigationDrawerItem(1);
                        } else {
                            // Cleared so that no merchant stays selected unless the signup flow
                            // saves one. PasswordFragment saves it on a correct password.
                            Merchant.removeSelectedMerchant();
                            Intent intent = new Intent(AppContext.getContext(), SignupActivity.class);
                            intent.putExtra(SignupActivity.EXTRA_MERCHANT_ID, merchant.getId());
                            // Started from the activity, so the result goes to MainActivity under
                            // SIGNUP_ACTIVITY_REQUEST_CODE.
                            getActivity().startActivityForResult(intent, MainActivity.SIGNUP_ACTIVITY_REQUEST_CODE);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        list = null;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Merchants are loaded each time the activity is created, after onCreateView has set list.
        merchantAdapter = new MerchantAdapter(getActivity(), Merchant.getMerchants());
        list.setAdapter(merchantAdapter);

        if (basketCount > 0) {
            showInfoMessage();
        }
    }

    private void showInfoMessage() {
        AppMsg.makeText(getActivity(), R.string.selectmerchant_msg_articles_in_basket, AppMsg.STYLE_ALERT).show();
    }
}
