/*
 * Checks a password typed for the selected merchant against the merchant's MD5 hash fetched from
 * the server. A tap trims the input. Empty input shows the wrong-password message at once;
 * otherwise the loading animation starts and the hash is requested. The reply comes as a
 * MerchantPasswordReceivedEvent through onEvent, which hashes the saved input and compares the
 * two. On a match the merchant is marked, saved as selected, and the activity finishes with
 * RESULT_OK. customerPassword carries the input from the tap to the reply.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.devspark.appmsg.AppMsg;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.sync.RequestManager;
import de.ixdenex.bestellapp.util.DeviceUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class PasswordFragment extends BaseFragment {

    private Merchant selectedMerchant;
    private EditText editPassword;
    private FancyButton buttonPassword;
    private String customerPassword;

    public static PasswordFragment newInstance() {
        return new PasswordFragment();
    }

    public PasswordFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The merchant is captured once; being retained, the fragment keeps it across
        // configuration changes.
        selectedMerchant = Merchant.getSelectedMerchant();
        setRetainInstance(true);
        setNavigationRoot(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.signup_enter_password));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);

        editPassword = (EditText) view.findViewById(R.id.edit_password);

        buttonPassword = (FancyButton)view.findViewById(R.id.button_password);
        buttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Trimmed so that input of only spaces counts as empty.
                customerPassword = editPassword.getText().toString().trim();
                if (customerPassword.isEmpty()) {
                    showWrongPasswordMessage();
                } else {
                    requestMerchantPassword();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        editPassword = null;
        buttonPassword = null;
    }

    private void showWrongPasswordMessage() {
        AppMsg.makeText(getActivity(), R.string.msg_wrong_password, AppMsg.STYLE_ALERT).show();
    }

    private void requestMerchantPassword() {
        showFullscreenLoadingAnimation(true);
        RequestManager.getInstance(AppContext.getContext()).doRequest().requestMerchantPassword(selectedMerchant, PasswordFragment.class.getSimpleName());
    }

    private void registerCustomer(String merchantPasswordMd5) {
        boolean isEnteredPasswordCorrect = false;
        // A null or empty hash from the server never matches, so it ends in the wrong-password
        // message.
        if (merchantPasswordMd5 != null && !merchantPasswordMd5.isEmpty()) {
            final String customerPasswordMd5 = DeviceUtils.getMd5Hash(customerPassword);
            // String.equals is case-sensitive, so both hashes must use the same hex letter case.
            isEnteredPasswordCorrect = customerPasswordMd5.equals(merchantPasswordMd5);
        }
        // Hidden before either branch, so the animation stops on both outcomes.
        showFullscreenLoadingAnimation(false);

        if (isEnteredPasswordCorrect) {
            selectedMerchant.setPasswordEnteredSuccessful();
            Merchant.saveSelectedMerchant(selectedMerchant.getId());
            // When SignupActivity was started by MerchantFragment, this result reaches
            // MainActivity.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            showWrongPasswordMessage();
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                editPassword.getWindowToken(), 0);
    }

    @Override
    public void onEvent(Object event) {
        // Other event types are ignored.
        if (event instanceof Event.MerchantPasswordReceivedEvent) {
            String merchantPasswordMd5 = ((Event.MerchantPasswordReceivedEvent) event).merchantPasswordMd5;
            registerCustomer(merchantPasswordMd5);
        }
    }

}
