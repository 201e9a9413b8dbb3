/*
 * Binds OrmliteCursorLoader to Article rows, passing the given context, DAO and prepared query
 * straight to the superclass without changing them.
 */
package de.ixdenex.bestellapp.loader;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;

import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.util.extras.AndroidBaseDaoImpl;
import de.ixdenex.bestellapp.util.extras.OrmliteCursorLoader;

public class SelectedAssortmentLoader extends OrmliteCursorLoader<Article> {
    public SelectedAssortmentLoader(Context context, AndroidBaseDaoImpl<Article, ?> baseDao, PreparedQuery<Article> query) {
        super(context, baseDao, query);
    }
}
