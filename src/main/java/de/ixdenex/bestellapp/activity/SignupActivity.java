package de.ixdenex.bestellapp.activity;

import android.os.Bundle;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.fragment.CustomerDataFragment;
import de.ixdenex.bestellapp.fragment.FragmentHandler;
import de.ixdenex.bestellapp.fragment.MerchantFragment;
import de.ixdenex.bestellapp.fragment.PasswordFragment;
import de.ixdenex.bestellapp.model.Merchant;

/**
 * Signup: pick a merchant, send the customer data to it, then enter its password. Started with
 * the extra EXTRA_MERCHANT_ID it begins at the customer data of that merchant.
 */
public class SignupActivity extends BaseActivity {

	public static final String EXTRA_MERCHANT_ID = "EXTRA_MERCHANT_ID";

	private FragmentHandler fragmentHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		fragmentHandler = new FragmentHandler(getSupportFragmentManager());

		if (savedInstanceState == null) {
			if (getIntent().hasExtra(EXTRA_MERCHANT_ID)) {
				showCustomerDataFragment(getIntent().getIntExtra(EXTRA_MERCHANT_ID, 0));
			} else {
				fragmentHandler.addFragment(R.id.container, MerchantFragment.newInstance(), true, false);
			}
		}
	}

	public void showCustomerDataFragment(int merchantId) {
		// The Integer form is the signup form of the customer data.
		fragmentHandler.addFragment(R.id.container, CustomerDataFragment.newInstance(Integer.valueOf(merchantId)), true,
				getSupportFragmentManager().findFragmentById(R.id.container) != null);
	}

	public void showPasswordFragment() {
		fragmentHandler.addFragment(R.id.container, PasswordFragment.newInstance(), true, true);
	}

	/**
	 * Reports RESULT_OK whenever signup ends with a selected merchant whose password was entered.
	 */
	@Override
	public void finish() {
		Merchant merchant = Merchant.getSelectedMerchant();
		if (merchant != null && merchant.passwordEnteredSuccessful()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
