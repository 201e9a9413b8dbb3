package de.ixdenex.bestellapp.activity;

import android.content.Intent;
import android.os.Bundle;

import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.fragment.ImportFragment;
import de.ixdenex.bestellapp.model.Event;

/**
 * Started for a CSV file opened with the app: imports it as the selected merchant's own list.
 * Once the merchant's regular list has been loaded again afterwards, the assortments show.
 */
public class ImportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ImportFragment.newInstance(getIntent().getData())).commit();
		}
	}

	public void onEvent(Event.MerchantArticlesSavedEvent event) {
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
