/*
 * Edits the customer's contact data in a validated form and saves it as a Customer. It serves two
 * paths, chosen by the factory used. From the menu drawer it gets a section number, and continuing
 * only saves. From signup it gets a merchant id, and saving is followed by a prefilled mail to
 * that merchant; if the mail composer starts, the merchant is stored as selected and
 * SignupActivity moves to its password step. Stored customer data, when present, prefills the
 * fields each time the view is built.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;
import com.devspark.appmsg.AppMsg;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.SignupActivity;
import de.ixdenex.bestellapp.model.Customer;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.util.DeviceUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class CustomerDataFragment extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_MERCHANT_ID = "merchant_id";
    private static final String ARG_IS_MENUDRAWER_CONTENT = "is_menudrawer_content";

    /**
     * Set only on the merchant-id path; it stays null on the menu drawer path, which never reads
     * it.
     */
    private Merchant selectedMerchant = null;

    /**
     * Chooses between the save-only and the save-and-register behaviour of the continue button.
     */
    private boolean isMenuDrawerContent = false;

    /**
     * Loaded in onCreate and replaced by a new Customer each time valid data is submitted, so a
     * rebuilt view is prefilled with the last saved values.
     */
    private Customer customer = null;

    // UI references
    private FormEditText editCompany = null;
    private FormEditText editStreet = null;
    private FormEditText editZip = null;
    private FormEditText editCity = null;
    private FormEditText editCountry = null;
    private FormEditText editTelephone = null;
    private EditText editFax = null;
    private FormEditText editEmail = null;
    private FormEditText editContactPerson = null;
    private FancyButton buttonContinue = null;

    /**
     * Menu drawer path: sets a section number and the drawer flag, but no merchant id.
     */
    public static CustomerDataFragment newInstance(int sectionNumber) {
        CustomerDataFragment fragment = new CustomerDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_IS_MENUDRAWER_CONTENT, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Signup path: the merchant id must not be null, since putInt unboxes it.
     */
    public static CustomerDataFragment newInstance(Integer merchantId) {
        CustomerDataFragment fragment = new CustomerDataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MERCHANT_ID, merchantId);
        args.putBoolean(ARG_IS_MENUDRAWER_CONTENT, false);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerDataFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each argument is read only when present, so the bundle from either factory works.
        if(getArguments() != null && getArguments().containsKey(ARG_MERCHANT_ID)) {
            selectedMerchant = Merchant.getMerchantById(getArguments().getInt(ARG_MERCHANT_ID));
        }

        if(getArguments() != null && getArguments().containsKey(ARG_IS_MENUDRAWER_CONTENT)) {
            isMenuDrawerContent = getArguments().getBoolean(ARG_IS_MENUDRAWER_CONTENT);
        }

        // May be null when nothing has been stored yet, in which case the fields start empty.
        customer = Customer.getCustomer();

        // Retained, so selectedMerchant, the flag and customer survive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marked as navigation root on either path.
        setNavigationRoot(true);
        setTitle(getString(R.string.menu_customerdata));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the drawer path has a section number, so only there is the host cast to
        // MainActivity; on the signup path this step is skipped.
        if(getArguments() != null && getArguments().containsKey(ARG_SECTION_NUMBER)) {
            ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_customerdata, container, false);

        // reference all 'views' from the fragment
        editCompany = (FormEditText) view.findViewById(R.id.edit_company);
        editStreet = (FormEditText) view.findViewById(R.id.edit_street);
        editZip = (FormEditText) view.findViewById(R.id.edit_zip);
        editCity = (FormEditText) view.findViewById(R.id.edit_city);
        editCountry = (FormEditText) view.findViewById(R.id.edit_country);
        editTelephone = (FormEditText) view.findViewById(R.id.edit_telephone);
        editFax = (EditText) view.findViewById(R.id.edit_fax);
        editEmail = (FormEditText) view.findViewById(R.id.edit_email);
        editContactPerson = (FormEditText) view.findViewById(R.id.edit_contactperson);

        buttonContinue = (FancyButton) view.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewButton) {
                // validate all form fields
                if(dataValid()) {
                    // Values are trimmed, so "  Main St " is stored as "Main St". The Customer is
                    // saved before any registration step.
                    customer = new Customer(
                            editCompany.getText().toString().trim(),
                            editStreet.getText().toString().trim(),
                            editZip.getText().toString().trim(),
                            editCity.getText().toString().trim(),
                            editCountry.getText().toString().trim(),
                            editTelephone.getText().toString().trim(),
                            editFax.getText().toString().trim(),
                            editEmail.getText().toString().trim(),
                            editContactPerson.getText().toString().trim());
                    customer.save();

                    // check whether fragment is called from signup activity
                    // only register and login when signup active
                    if(!isMenuDrawerContent) {
                        // Registration needs selectedMerchant, which only the merchant-id factory
                        // sets.
                        registerCustomer();
                    }
                } else {
                    // Nothing is saved while any checked field is invalid; an alert message is
                    // shown instead.
                    AppMsg.makeText(getActivity(), R.string.msg_customer_invalid_data, AppMsg.STYLE_ALERT).show();
                }
            }
        });

        // Prefills from the stored customer; with none, the fields stay as inflated.
        if(customer != null) {
            editCompany.setText(customer.getCompany());
            editStreet.setText(customer.getStreet());
            editZip.setText(customer.getZip());
            editCity.setText(customer.getCity());
            editCountry.setText(customer.getCountry());
            editTelephone.setText(customer.getTelephone());
            editFax.setText(customer.getFax());
            editEmail.setText(customer.getEmail());
            editContactPerson.setText(customer.getContactPerson());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release resources in activity
        editCompany = null;
        editStreet = null;
        editZip = null;
        editCity = null;
        editCountry = null;
        editTelephone = null;
        editFax = null;
        editEmail = null;
        editContactPerson = null;
        buttonContinue = null;
    }

    /**
     * Helper method to check validity of all input fields in customer data.
     */
    private boolean dataValid() {
        // Fax is a plain EditText and is not part of the check, so any fax value is accepted.
        FormEditText[] allFields = { editCompany, editStreet, editZip, editCity,
                editCountry, editTelephone, editEmail, editContactPerson };
        boolean allValid = true;
        for (FormEditText field: allFields) {
            // testValidity is called before the &&, so every field is checked even after one
            // fails. Written the other way round, short-circuiting would skip the fields after the
            // first invalid one.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }

    /**
     * Handler for customer registration.
     * (mail the customer data to the selected merchant, save the merchant id and show the password fragment).
     */
    private void registerCustomer() {
        // The nine customer values fill the body string resource in this order.
        String emailBody = getString(R.string.customer_email_body,
                customer.getCompany(),
                customer.getStreet(),
                customer.getZip(),
                customer.getCity(),
                customer.getCountry(),
                customer.getTelephone(),
                customer.getFax(),
                customer.getEmail(),
                customer.getContactPerson());
        // The merchant is stored and the password step shown only when the mail composer reports
        // success. Otherwise the fragment stays where it is, with the customer data already saved.
        // The host must be a SignupActivity here.
        boolean success = DeviceUtils.startMailComposer(getActivity(), selectedMerchant.getEmail(), getString(R.string.customer_email_subject), emailBody);
        if(success) {
            Merchant.saveSelectedMerchant(selectedMerchant.getId());
            ((SignupActivity) getActivity()).showPasswordFragment();
        }
    }

}
