/*
 * Binds OrmliteCursorLoader to BasketEntry rows, passing the given context, DAO and prepared query
 * straight to the superclass without changing them.
 */
package de.ixdenex.bestellapp.loader;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;

import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.util.extras.AndroidBaseDaoImpl;
import de.ixdenex.bestellapp.util.extras.OrmliteCursorLoader;

public class BasketLoader extends OrmliteCursorLoader<BasketEntry> {
    public BasketLoader(Context context, AndroidBaseDaoImpl<BasketEntry, ?> baseDao, PreparedQuery<BasketEntry> query) {
        super(context, baseDao, query);
    }
}
