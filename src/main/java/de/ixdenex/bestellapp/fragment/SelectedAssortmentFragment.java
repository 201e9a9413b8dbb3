/*
 * Shows one assortment's articles for the selected merchant as a searchable list, and lets the
 * user add or remove them from the basket while a footer shows the goods value and, for some
 * merchant types, a tray count. The list is fed by a cursor loader whose query is read from
 * articleQuery each time the loader is created. Any basket change or search ends in updateUi,
 * which restarts that loader and refreshes the footer. The fragment instance is retained, so the
 * adapter and query outlive its views, which are rebuilt on each onCreateView.
 */
package de.ixdenex.bestellapp.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.j256.ormlite.stmt.PreparedQuery;
import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.activity.ScanActivity;
import de.ixdenex.bestellapp.adapter.SelectedAssortmentAdapter;
import de.ixdenex.bestellapp.dialog.AlertDialogFragment;
import de.ixdenex.bestellapp.dialog.InputDialogFragment;
import de.ixdenex.bestellapp.loader.SelectedAssortmentLoader;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;

import java.util.ArrayList;

public class SelectedAssortmentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SelectedAssortmentAdapter.SelectedAssortmentCallback, InputDialogFragment.InputDialogFragmentListener {

	private static final String ARG_ASSORTMENT_ID = "assortment_id";
	/**
	 * Id under which the single article loader is registered with this fragment's LoaderManager.
	 */
	private static int SELECTED_ASSORTMENT_LOADER_ID = 101;
	private SuperListview list = null;
	private TextView textValueOfGoods = null;
	private TextView textTrayCountLabel = null;
	private TextView textTrayCount = null;
	private ImageButton buttonInfo = null;
	private EditText editSearch = null;
	/**
	 * Stays -1 when the fragment was built without the assortment id argument.
	 */
	private int assortmentId = -1;
	private SelectedAssortmentAdapter adapter = null;
	/**
	 * Current article query, either the whole assortment or a name search; onCreateLoader reads
	 * it, so replacing it has no effect on the list until the loader is restarted.
	 */
	private PreparedQuery<Article> articleQuery = null;

	/** Returns a new instance of this fragment for the given assortment id. */
	public static SelectedAssortmentFragment newInstance(int assortmentId) {
		SelectedAssortmentFragment fragment = new SelectedAssortmentFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_ASSORTMENT_ID, assortmentId);
		fragment.setArguments(args);
		return fragment;
	}

	public SelectedAssortmentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null && getArguments().containsKey(ARG_ASSORTMENT_ID)) {
			assortmentId = getArguments().getInt(ARG_ASSORTMENT_ID);
		}
		// Dereferences the selected merchant directly, so a merchant must already be selected
		// before this fragment is created.
		articleQuery = DatabaseManager.getInstance().getArticleQuery(Merchant.getSelectedMerchant().getId(),
				assortmentId);
		
		// With a retained instance, adapter and articleQuery survive configuration changes; only
		// views are recreated, which is why onActivityCreated checks them for null before building
		// new ones.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setNavigationRoot(false);
		setTitle(getString(Assortment.getAssortmentTitle(assortmentId)));
		// Once the list is shown, the basket may have changed elsewhere, e.g. by a scan. The first
		// load is still running here and needs no second query.
		if (adapter.getCursor() != null) {
			updateUi();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selectedassortment, container, false);

		list = (SuperListview) view.findViewById(R.id.list);

		// basket stuff
		RelativeLayout viewBasketSummary = (RelativeLayout) view.findViewById(R.id.footer);
		textValueOfGoods = (TextView) view.findViewById(R.id.text_value);
		textTrayCountLabel = (TextView) view.findViewById(R.id.text_traycount_label);
		textTrayCount = (TextView) view.findViewById(R.id.text_traycount);
		buttonInfo = (ImageButton) view.findViewById(R.id.button_info);
		buttonInfo.setVisibility(View.INVISIBLE);

		// GALABAU merchants hide the tray count; every other type gets its initial value here,
		// though updateFooter refreshes it only for GARTENCENTER.
		if (Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
			textTrayCountLabel.setVisibility(View.INVISIBLE);
			textTrayCount.setVisibility(View.INVISIBLE);
		} else {
			textTrayCount.setText(String.valueOf(DatabaseManager.getInstance().getTrayCount()));
		}

		// The info button and the clickable footer are enabled only for the merchant whose id is
		// 40.
		if (Merchant.getSelectedMerchant().getId() == 40) {
			buttonInfo.setVisibility(View.VISIBLE);
			viewBasketSummary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialogFragment dialog = new AlertDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("title", getString(R.string.info));
					bundle.putString("message", getString(R.string.text_info_letsbrand));
					dialog.setArguments(bundle);
					dialog.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
				}
			});
		}		
		
		editSearch = (EditText) view.findViewById(R.id.edit_search);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String query = s.toString().trim();
				// search by name once more than two letters are entered, reset on empty input
				if ((query.length() > 2 || query.length() == 0) && isAlpha(query)) {
					if (query.length() == 0) {
						articleQuery = DatabaseManager.getInstance().getArticleQuery(
								Merchant.getSelectedMerchant().getId(),
								assortmentId);
					} else {
						articleQuery = DatabaseManager.getInstance().getArticleQuery(
								Merchant.getSelectedMerchant().getId(),
								query);
					}

					updateUi();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearButton(!s.toString().isEmpty());
			}
		});

		editSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, and Enter is consumed even when the text is not
				// numeric, so it never reaches the default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String ean = editSearch.getText().toString().trim();

					if (isNumeric(ean)) {
						addArticle(ean);
					}

					return true;
				}
				return false;
			}
		});

		updateFooter();
		return view;
	}
	
	/**
	 * Shows or hides a cancel icon on the right of the search field and attaches a touch listener
	 * that clears the text when the icon is tapped.
	 */
	private void showClearButton(boolean show) {
		if (show) {
			editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_action_cancel), null);
			editSearch.setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == MotionEvent.ACTION_UP) {
			            // Index 2 of getCompoundDrawables is the right-hand drawable; e.g. with a
			            // 400 px field and a 48 px icon, a lift at x 352 or more clears the field.
			            if (event.getX() >= (editSearch.getWidth() - editSearch.getCompoundDrawables()[2].getBounds()
			                    .width())) {
			                // Clearing fires the text watcher, which hides this button again and
			                // resets the query to the whole assortment.
			                editSearch.setText("");
			                return true;
			            }
			        }
			        return false;
			    }
			});
		} else {
			editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			editSearch.setOnTouchListener(null);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops view references so the retained instance does not keep the destroyed view
		// hierarchy alive.
		list = null;
		textValueOfGoods = null;
		textTrayCountLabel = null;
		textTrayCount = null;
		buttonInfo = null;
		editSearch = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = new SelectedAssortmentAdapter(AppContext.getContext(), null, articleQuery, assortmentId, this);
		}
		// After a view rebuild the new list has no adapter, so the retained adapter is attached
		// again.
		if (list.getAdapter() == null) {
			list.setAdapter(adapter);
		}
		Loader<Cursor> loader = getLoaderManager().getLoader(SELECTED_ASSORTMENT_LOADER_ID);
		// The loader survives with the retained fragment, so it is only initialised once; later
		// query changes go through restartLoader in updateUi.
		if (loader == null) {
			getLoaderManager().initLoader(SELECTED_ASSORTMENT_LOADER_ID, null, this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_selectedassortmentfragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		if ((item.getItemId() == R.id.action_basket) && (getActivity() instanceof MainActivity)) {
			MainActivity callback = (MainActivity) getActivity();
			callback.showSubFragment(BasketFragment.newInstance(2, false));
			consumed = true;
		} else {
			// Scan starts the scanner and still passes the item to the superclass, whose answer is
			// returned.
			if (item.getItemId() == R.id.action_scan) {
				Intent intent = new Intent(AppContext.getContext(), ScanActivity.class);
				startActivity(intent);
			}
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Called on init and on each restart, so it always picks up the latest articleQuery.
		return new SelectedAssortmentLoader(AppContext.getContext(), DatabaseManager.getInstance().getArticleDao(),
				articleQuery);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}

	/**
	 * Asks for an amount; the entered value comes back through onDialogPositiveClick together with
	 * the article and assortment passed in here.
	 */
	private void showInputAlert(Article article, String assortment) {
		InputDialogFragment dialog = new InputDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.title_insert_amount));
		bundle.putString("hint", getString(R.string.hint_amount));
		bundle.putString("assortment", assortment);
		dialog.setArguments(bundle);
		dialog.setObject(article);
		dialog.setInputDialogFragmentListener(this);
		dialog.show(getFragmentManager(), InputDialogFragment.class.getSimpleName());
	}

	@Override
	public void onButtonImageClicked(ArrayList<String> imageUrls) {
		if (getActivity() instanceof MainActivity) {
			MainActivity callback = (MainActivity) getActivity();
			callback.showSubFragment(ImageGalleryFragment.newInstance(imageUrls));
		} else {
			// This fragment can only open the gallery inside MainActivity, and fails loudly
			// otherwise.
			throw new ClassCastException(toString() + " must implement SelectedAssortmentCallback");
		}
	}

	@Override
	public void onAddArticleToBasketClicked(Article article, String assortment) {
		// GALABAU merchants choose an amount in a dialog, other merchants add exactly one unit per
		// tap.
		if (Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
			showInputAlert(article, assortment);
		} else {
			if (DatabaseManager.getInstance().addArticleToBasket(article, assortment, 1L)) {
				updateUi();
			} else {
				L.e("Could not add article to basket!");
			}
		}
	}

	@Override
	public void onRemoveArticleFromBasketClicked(Article article) {
		// For GALABAU the whole basket entry is removed; other merchants decrement the amount by
		// one.
		if (Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
			if (DatabaseManager.getInstance().removeBasketEntry(article)) {
				updateUi();
			} else {
				L.e("Could not remove basket entry from basket!");
			}
		} else {
			if (DatabaseManager.getInstance().removeArticleFromBasket(article, 1L)) {
				updateUi();
			} else {
				L.e("Could not remove article from basket!");
			}
		}
	}

	private void updateFooter() {
		// A missing currency preference yields no suffix rather than the text "null".
		String currency = Prefs.getInstance().getObject("currency", String.class);
		if (currency == null) {
			currency = "";
		}
		// Formats with the default locale, so a value of 12.5 with currency "€" shows as "12.50€",
		// or "12,50€" under a German locale.
		textValueOfGoods.setText(String.format("%.2f", DatabaseManager.getInstance().getValueOfGoods()) + currency);

		if (Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GARTENCENTER) {
			textTrayCount.setText(String.valueOf(DatabaseManager.getInstance().getTrayCount()));
		}
	}

	/**
	 * Restarts the loader only when it exists and is started; before that the pending initial load
	 * already uses the current query, so only the footer is refreshed.
	 */
	private void updateUi() {
		if (getLoaderManager().getLoader(SELECTED_ASSORTMENT_LOADER_ID) != null
				&& getLoaderManager().getLoader(SELECTED_ASSORTMENT_LOADER_ID).isStarted()) {
			getLoaderManager().restartLoader(SELECTED_ASSORTMENT_LOADER_ID, null, this);
		}
		updateFooter();
	}

	private void addArticle(String ean) {
		
		// Clearing the text first fires the watcher, which resets the list to the whole assortment
		// before the article is added.
		editSearch.setText("");
		// Looks up the article by merchant and EAN and adds one unit; false is shown to the user
		// as "no article found for this EAN".
		if (DatabaseManager.getInstance().addArticleToBasket(Merchant.getSelectedMerchant().getId(), ean, 10, 1L)) {
			updateUi();
			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.msg_article_added_to_basket, AppMsg.STYLE_INFO);
			appMsg.setDuration(300);
			appMsg.show();
		} else {
			AppMsg appMsg = AppMsg.makeText(getActivity(), R.string.msg_no_article_found_for_ean, AppMsg.STYLE_ALERT);
			appMsg.setDuration(300);
			appMsg.show();
		}
	}
	
	/**
	 * Empty counts as alphabetic so that clearing the search passes the watcher's check and resets
	 * the list; otherwise only ASCII letters match, so spaces or umlauts block a search.
	 */
	private boolean isAlpha(String str) {
		if (str.isEmpty()) {
			return true;
		}
		return str.matches("[a-zA-Z]+");
	}
	
	/**
	 * Empty input is rejected; each character must be a digit by Character.isDigit, which accepts
	 * digits from any Unicode script, not only 0 to 9.
	 */
	public boolean isNumeric(String str) {
		if (str.isEmpty()) {
			return false;
		}
		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onDialogPositiveClick(int value, Object object, String assortment) {
		// Amounts of zero or less are logged and nothing is added; the object must be the Article
		// set on the dialog in showInputAlert.
		if (value > 0) {
			if (object instanceof Article) {
				Article article = (Article) object;
				if (DatabaseManager.getInstance().addArticleToBasket(article, assortment, value)) {
					updateUi();
				} else {
					L.e("Could not add article to basket!");
				}
			} else {
				throw new ClassCastException("object must be instance od Article");
			}
		} else {
			L.e("Could not add article to basket! Amount not valid: " + value);
		}

	}
}
