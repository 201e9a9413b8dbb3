package de.ixdenex.bestellapp.loader;

import android.content.Context;

import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the special assortments that hold articles of the selected merchant; delivery and caching
 * are those of AssortmentLoader.
 */
public class SpecialAssortmentLoader extends AssortmentLoader {

	public SpecialAssortmentLoader(Context context) {
		super(context);
	}

	@Override
	public List<Assortment> loadInBackground() {
		List<Assortment> data = new ArrayList<>();
		Merchant merchant = Merchant.getSelectedMerchant();
		if (merchant != null) {
			for (Assortment assortment : Assortment.getSpecialAssortments()) {
				if (DatabaseManager.getInstance().getNumberOfArticles(merchant, assortment) > 0)
					data.add(assortment);
			}
		}
		return data;
	}
}
