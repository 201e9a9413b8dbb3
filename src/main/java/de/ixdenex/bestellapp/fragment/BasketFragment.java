/*
 * Shows the basket as a list fed by a cursor loader, with a footer holding the value of goods, an
 * optional tray count and a continue button. The PreparedQuery from DatabaseManager is fetched
 * once and shared by the adapter and the BasketLoader. Taps on list rows, menu items and dialogs
 * change BasketEntry rows through DatabaseManager and then call updateUi, which restarts the
 * loader. The fresh cursor reaches onLoadFinished, which swaps it into the adapter and refreshes
 * the footer. The instance is retained, so the adapter and query outlive a view, while
 * onDestroyView drops the view references.
 */
package de.ixdenex.bestellapp.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.quentindommerc.superlistview.SuperListview;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.adapter.BasketEntryAdapter;
import de.ixdenex.bestellapp.dialog.AlertDialogFragment;
import de.ixdenex.bestellapp.dialog.InputDialogFragment;
import de.ixdenex.bestellapp.dialog.YesNoDialogFragment;
import de.ixdenex.bestellapp.loader.BasketLoader;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;
import de.ixdenex.bestellapp.prefs.Prefs;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class BasketFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BasketEntryAdapter.BasketEntryCallback, YesNoDialogFragment.YesNoDialogFragmentListener, InputDialogFragment.InputDialogFragmentListener {

    /**
     * Argument keys written by newInstance and read in onCreate and onAttach.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_IS_NAVIGATION_ROOT = "is_navigation_root";

    private boolean mIsNavigationRoot;

    /**
     * Identifies the basket loader in the LoaderManager; initLoader, getLoader and restartLoader
     * must all use this same id.
     */
    private static int BASKET_ENTRY_LOADER_ID = 102;

    private SuperListview list = null;

    private TextView textValueOfGoods = null;

    private TextView textTrayCountLabel = null;

    private TextView textTrayCount = null;

    private ImageButton buttonInfo = null;

    private FancyButton buttonContinue = null;

    /**
     * Created once in onActivityCreated and kept across view recreation because the instance is
     * retained.
     */
    private BasketEntryAdapter adapter = null;

    /**
     * The same query object goes to the adapter and to the loader, so both work on the same basket
     * rows.
     */
    private PreparedQuery<BasketEntry> basketEntryQuery = null;

    /**
     * Stores the section number and the navigation-root flag as arguments. onCreate and onAttach
     * read them without a null check, so the fragment must be created through this method.
     */
    public static BasketFragment newInstance(int sectionNumber, boolean isNavigationRoot) {
        BasketFragment fragment = new BasketFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_IS_NAVIGATION_ROOT, isNavigationRoot);
        fragment.setArguments(args);
        return fragment;
    }

    public BasketFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onResume applies it again each time the fragment comes back.
        mIsNavigationRoot = getArguments().getBoolean(ARG_IS_NAVIGATION_ROOT);
        basketEntryQuery = DatabaseManager.getInstance().getBasketEntryQuery();

        // The instance survives activity recreation, which is why onActivityCreated only creates
        // the adapter and loader when they are missing.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationRoot(mIsNavigationRoot);
        setTitle(getString(R.string.menu_basket));
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, otherwise the cast that follows throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(adapter == null) {
            // The adapter starts with no cursor; rows appear once onLoadFinished hands it the
            // loaded cursor.
            adapter = new BasketEntryAdapter(AppContext.getContext(), null, basketEntryQuery, this);
        }
        // After a view recreation the list is new and has no adapter, while the retained adapter
        // already exists, so it is attached again here.
        if(list.getAdapter() == null) {
            list.setAdapter(adapter);
        }

        // A loader that survives with the retained instance is left as it is; only the first run
        // creates one, with this fragment receiving the callbacks.
        if (getLoaderManager().getLoader(BASKET_ENTRY_LOADER_ID) == null) {
            getLoaderManager().initLoader(BASKET_ENTRY_LOADER_ID, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);

        list = (SuperListview) view.findViewById(R.id.list);

        final RelativeLayout viewBasketSummary = (RelativeLayout) view.findViewById(R.id.footer);
        // A missing currency preference becomes an empty string, so a value of 12.5 with currency
        // "€" shows "12.50€" and without one "12.50"; the decimal separator follows the default
        // locale.
        String currency = Prefs.getInstance().getObject("currency", String.class);
        currency = (currency == null ? "" : currency);
        textValueOfGoods = (TextView) view.findViewById(R.id.text_value);
        // The footer is filled here straight from the database, before the loader has delivered
        // anything; updateFooter keeps it current afterwards.
        textValueOfGoods.setText(String.format("%.2f", DatabaseManager.getInstance().getValueOfGoods()) + currency);
        textTrayCountLabel = (TextView) view.findViewById(R.id.text_traycount_label);
        textTrayCount = (TextView) view.findViewById(R.id.text_traycount);
        buttonInfo = (ImageButton) view.findViewById(R.id.button_info);
        buttonInfo.setVisibility(View.INVISIBLE);

        // hide tray count
        if(Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
            textTrayCountLabel.setVisibility(View.INVISIBLE);
            textTrayCount.setVisibility(View.INVISIBLE);
        } else {
            // For any other merchant type the tray count is shown from the start.
            textTrayCount.setText(String.valueOf(DatabaseManager.getInstance().getTrayCount()));
        }

        // show info layout to open dialog
        if(Merchant.getSelectedMerchant().getId() == 40) {
            // Only the merchant whose id is 40 gets the visible info button and a clickable
            // footer, which opens an AlertDialogFragment with its title and message passed as
            // arguments.
            buttonInfo.setVisibility(View.VISIBLE);
            viewBasketSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogFragment alertDialog = new AlertDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("title", getString(R.string.info));
                    args.putString("message", getString(R.string.text_info_letsbrand));
                    alertDialog.setArguments(args);
                    alertDialog.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            });
        }

        buttonContinue = (FancyButton) view.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving on to SendOrderFragment needs a MainActivity host; any other host raises
                // ClassCastException.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSubFragment(SendOrderFragment.newInstance());
                } else {
                    throw new ClassCastException(getActivity().toString() + " must be an instance of MainActivity");
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Because the instance is retained it outlives its views, so the view references are
        // dropped here while the adapter and query stay.
        super.onDestroyView();
        // release resources in activity
        list = null;
        textValueOfGoods = null;
        textTrayCountLabel = null;
        textTrayCount = null;
        buttonInfo = null;
        buttonContinue = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_basketfragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reset asks for confirmation through a YesNoDialogFragment, and only when the basket
        // holds at least one article; with an empty basket the item does nothing.
        if(id == R.id.action_reset) {
            if(DatabaseManager.getInstance().getNumberOfArticlesInBasket() > 0) {
                YesNoDialogFragment alertDialog = new YesNoDialogFragment();
                alertDialog.setYesNoDialogFragmentListener(this);
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.title_reset));
                args.putString("message", getString(R.string.msg_reset));
                alertDialog.setArguments(args);
                alertDialog.show(getFragmentManager(), YesNoDialogFragment.class.getSimpleName());
            }
        }
        // The superclass result is returned for every item, including the handled reset item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonImageClicked(final ArrayList<String> urlArray) {
        // A row's image button opens ImageGalleryFragment with that row's URLs, again only within
        // a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSubFragment(ImageGalleryFragment.newInstance(urlArray));
        } else {
            throw new ClassCastException(toString() + " must implement BasketEntryCallback");
        }
    }

    @Override
    public void onAddArticleToBasketClicked(final BasketEntry basketEntry) {
        // GALABAU merchants type in a quantity through the input dialog, whose answer comes back
        // in onDialogPositiveClick(int, Object, String); other merchants add exactly one unit per
        // tap.
        if(Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
            showInputAlert(basketEntry);
        } else {
            basketEntry.increaseAmount(1L);
            // The list is only reloaded when the update succeeds; on failure only an error is
            // logged.
            if (DatabaseManager.getInstance().updateBasketEntry(basketEntry)) {
                updateUi();
            } else {
                L.e("Could not add article to basket!");
            }
        }
    }

    @Override
    public void onRemoveArticleFromBasketClicked(final BasketEntry basketEntry) {
        // For GALABAU the whole entry is deleted, whatever its amount.
        if(Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GALABAU) {
            if (!DatabaseManager.getInstance().deleteBasketEntry(basketEntry)) {
                L.e("Could not delete basketEntry");
            }
        } else {
            // For other merchants the amount drops by one, and the entry is deleted once it
            // reaches zero or less. For example, an amount of 1 becomes 0 and the row is removed,
            // while 3 becomes 2 and the row is updated.
            basketEntry.decreaseAmount(1L);
            if (basketEntry.getMenge() <= 0) {
                if (!DatabaseManager.getInstance().deleteBasketEntry(basketEntry)) {
                    L.e("Could not delete basketEntry");
                }
            } else {
                DatabaseManager.getInstance().updateBasketEntry(basketEntry);
            }
        }
        // The reload runs whatever the outcome of the database call, so the list is read again
        // even when a delete failed.
        updateUi();
    }

    /******************************************************************************************
     * LoaderCallbacks
     ******************************************************************************************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored because this fragment runs just one loader; it reads basket
        // rows through the DAO with the shared query.
        return new BasketLoader(AppContext.getContext(), DatabaseManager.getInstance().getBasketEntryDao(), basketEntryQuery);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The new cursor replaces the adapter's cursor and the footer is recomputed, so every
        // reload started by updateUi also refreshes the totals and the continue button.
        adapter.swapCursor(cursor);
        updateFooter();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader's data goes away, so the list stops reading
        // from it.
        adapter.changeCursor(null);
    }

    /******************************************************************************************
     * YesNoDialogFragmentListener
     ******************************************************************************************/

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // A confirmed reset clears the basket in the database and reloads the list.
        DatabaseManager.getInstance().clearBasket();
        updateUi();
    }

    /**
     * Declining the reset leaves the basket unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /******************************************************************************************
     * InputDialogFragmentListener
     ******************************************************************************************/

    @Override
    public void onDialogPositiveClick(int menge, Object object, String assortment) {
        // handle data
        if(menge > 0) {
            // The object is the BasketEntry set on the dialog in showInputAlert; any other type
            // raises ClassCastException.
            if(object instanceof BasketEntry) {
                BasketEntry basketEntry = (BasketEntry) object;
                // The entered amount is passed whole to increaseAmount, instead of the one-unit
                // steps used for other merchants.
                basketEntry.increaseAmount(menge);
                if (DatabaseManager.getInstance().updateBasketEntry(basketEntry)) {
                    updateUi();
                } else {
                    L.e("Could not update basket entry!");
                }
            } else {
                throw new ClassCastException("object must be instance od BasketEntry");
            }
        } else {
            // Amounts of 0 or below change nothing and are only logged.
            L.e("Could not update basket entry! Amount not valid: " + menge);
        }
    }

    /**
     * Show alert window for data input.
     */
    private void showInputAlert(BasketEntry object) {
        InputDialogFragment alertDialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.title_insert_amount));
        args.putString("hint", getString(R.string.hint_amount));
        // The assortment is left empty, and the listener does not use the assortment it gets back.
        args.putString("assortment", "");
        alertDialog.setArguments(args);
        // Set on the dialog so that the entry can reach the result callback as its object
        // argument.
        alertDialog.setObject(object);
        alertDialog.setInputDialogFragmentListener(this);
        alertDialog.show(getFragmentManager(), InputDialogFragment.class.getSimpleName());
    }

    /**
     * Updates the footer with the current basket values.
     */
    private void updateFooter() {
        // update footer
        String currency = Prefs.getInstance().getObject("currency", String.class);
        currency = (currency == null ? "" : currency);
        textValueOfGoods.setText(String.format("%.2f", DatabaseManager.getInstance().getValueOfGoods()) + currency);
        // Only GARTENCENTER merchants get their tray count refreshed here, while GALABAU keeps it
        // hidden.
        if(Merchant.getSelectedMerchant().getType() == Merchant.MerchantType.GARTENCENTER) {
            textTrayCount.setText(String.valueOf(DatabaseManager.getInstance().getTrayCount()));
        }

        // An empty list disables the continue button and greys it out; a non-empty list enables it
        // in dark green. The count comes from the list view after the adapter has received the new
        // cursor.
        if(list.getList().getCount() == 0) {
            buttonContinue.setEnabled(false);
            buttonContinue.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        } else {
            buttonContinue.setEnabled(true);
            buttonContinue.setBackgroundColor(getResources().getColor(R.color.darkgreen));
        }
    }

    /**
     * Helper method to update UI.
     */
    private void updateUi() {
        // The reload happens only when the loader exists and is started; otherwise the call does
        // nothing and the footer is not refreshed.
        if(getLoaderManager().getLoader(BASKET_ENTRY_LOADER_ID) != null && getLoaderManager().getLoader(BASKET_ENTRY_LOADER_ID).isStarted()) {
            getLoaderManager().restartLoader(BASKET_ENTRY_LOADER_ID, null, this);
        }
    }

}
