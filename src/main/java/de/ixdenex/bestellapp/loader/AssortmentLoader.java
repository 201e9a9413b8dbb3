package de.ixdenex.bestellapp.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the assortment list for the currently selected merchant and keeps the last result in
 * mData so it can be redelivered without reloading.
 */
public class AssortmentLoader extends AsyncTaskLoader<List<Assortment>> {
    private List<Assortment> mData;

    public AssortmentLoader(Context context) {
        super(context);
    }

    @Override
    public List<Assortment> loadInBackground() {
        // The result is never null: with no merchant selected, an empty list is returned. The
        // order of the adds below is the order of the list: offers, then standard assortments,
        // then the special category, then own articles.
        List<Assortment> data = new ArrayList<>();
        Merchant merchant = Merchant.getSelectedMerchant();
        if (merchant != null) {
            DatabaseManager dbManager = DatabaseManager.getInstance();

            // Offer assortment
            Assortment offerAssortment = Assortment.getOffersAssortment();
            // Each group is added only if the merchant has matching articles, so a merchant
            // without own articles gets no own-article entry.
            if (dbManager.getNumberOfArticles(merchant, offerAssortment) > 0)
                data.add(offerAssortment);

            // Standard assortments
            if (dbManager.getNumberOfArticles(merchant, false) > 0)
                data.addAll(Assortment.getStandardAssortments());

            // Special category assortment
            if (dbManager.isSpecialAssortmentAvailable(merchant))
                data.add(Assortment.getSpecialCategoryAssortment());

            // Own article assortment
            if (dbManager.getNumberOfArticles(merchant, true) > 0)
                data.add(Assortment.getOwnArticleAssortment());
        }
        return data;
    }

    private String getString(int resId) {
        return AppContext.getContext().getString(resId);
    }

    @Override
    public void deliverResult(List<Assortment> data) {
        // Are we resetting? If so release data
        if (isReset()) {
            // After a reset the result is neither cached nor delivered.
            releaseResources(data);
            return;
        }

        // Save old data
        List<Assortment> oldData = mData;
        // The new result is cached even while stopped, so onStartLoading can deliver it later.
        mData = data;

        // Check if loader is started
        if (isStarted()) {
            // Deliver the result
            super.deliverResult(data);
        }

        // Release resources if old data is not being returned
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    @Override
    protected void onStartLoading() {
        // If we already have data, use it
        if (mData != null) {
            // Cached data is shown at once; a content change still triggers a reload right after.
            deliverResult(mData);
        }

        // If data has changed or we have no data, force load
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancel ongoing load
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Stop loading
        onStopLoading();

        // Release resources
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(List<Assortment> data) {
        // Cancellation was requested, release resources
        super.onCanceled(data);
        releaseResources(data);
    }

    private void releaseResources(List<Assortment> data) {

    }
}
