/*
 * Opens the app's SQLite database through ORMLite and creates the Article and BasketEntry tables
 * on first use. It migrates older schemas one version at a time by adding columns to the article
 * table. It also hands out lazily cached DAOs, which the query methods use to build prepared
 * queries for articles by assortment or by search text, and for the whole basket. close() drops
 * the cached DAOs.
 */
package de.ixdenex.bestellapp.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.persistence.dao.ArticleDao;
import de.ixdenex.bestellapp.persistence.dao.BasketEntryDao;

import java.util.Locale;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "easyorder.sqlite";
    /**
     * Raising this makes Android call onUpgrade with the stored version, so each step needs a case
     * there.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Created on first request by the getters and reset to null by close().
     */
    private ArticleDao articleDao = null;
    private BasketEntryDao basketEntryDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Article.class);
            TableUtils.createTable(connectionSource, BasketEntry.class);
        } catch (SQLException e) {
            L.e("Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            L.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        switch(oldVersion) {
            case 1:
                updateFromVersion1(db, connectionSource, oldVersion, newVersion);
                break;
            case 2:
                updateFromVersion2(db, connectionSource, oldVersion, newVersion);
                break;
        }
    }

    private void updateFromVersion1(SQLiteDatabase database, ConnectionSource connectionSource,
                                    int oldVersion, int newVersion) {
        try {
            // A failing ALTER is logged, and the chain still moves on to the next version.
            getArticleDao().executeRaw("ALTER TABLE 'article' ADD COLUMN 'Komplettsortiment' SMALLINT;");
            getArticleDao().executeRaw("ALTER TABLE 'article' ADD COLUMN 'Trogbepflanzungen' SMALLINT;");
            getArticleDao().executeRaw("ALTER TABLE 'article' ADD COLUMN 'Dauerblueher' SMALLINT;");
        } catch (java.sql.SQLException e) {
            L.e(e);
        }

        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

    private void updateFromVersion2(SQLiteDatabase database, ConnectionSource connectionSource,
                                    int oldVersion, int newVersion) {
        try {
            getArticleDao().executeRaw("ALTER TABLE 'article' ADD COLUMN 'assortmentIds' TEXT;");
        } catch (java.sql.SQLException e) {
            L.e(e);
        }

        onUpgrade(database, connectionSource, oldVersion + 1, newVersion);
    }

    /**
     * Creates the DAO once and caches it. If creation fails, the error is logged and null is
     * returned, and the next call tries again.
     */
    public ArticleDao getArticleDao() {
        if(articleDao == null) {
            try {
                articleDao = new ArticleDao(getConnectionSource(), Article.class);
            } catch (java.sql.SQLException e) {
                L.e(e);
            }
        }
        return articleDao;
    }

    public BasketEntryDao getBasketEntryDao() {
        if(basketEntryDao == null) {
            try {
                basketEntryDao = new BasketEntryDao(getConnectionSource(), BasketEntry.class);
            } catch (java.sql.SQLException e) {
                L.e(e);
            }
        }
        return basketEntryDao;
    }

    /**
     * Matches the merchant's articles with Zustand above 0. For any assortment other than 101,
     * assortmentIds must contain the id between pipes and isOwnArticle must be false; for example,
     * 7 matches '%|7|%'. Results are sorted by Name_bot ascending, and null is returned if
     * building fails.
     */
    public PreparedQuery<Article> getArticleQuery(int merchantId, int assortmentId) {
        try {
            QueryBuilder<Article, Integer> qb = getArticleDao().queryBuilder();
            Where<Article, Integer> wh = qb.where();
            // assortment 101 holds the merchant's own articles, whatever assortments they carry
            wh.eq("Lieferant_ID", merchantId).and().gt("Zustand", 0).and();
            if (assortmentId != 101) {
                wh.like("assortmentIds", "%|" + assortmentId + "|%").and();
            }
            wh.eq("isOwnArticle", assortmentId == 101);
            qb.setWhere(wh);
            qb.orderBy("Name_bot", true);
            return qb.prepare();
        } catch (java.sql.SQLException e) {
            L.e(e);
        }
        return null;
    }

    public PreparedQuery<Article> getArticleQuery(int merchantId, String searchText) {
        // searchText must not be null. Both name columns are matched against the lower-cased text,
        // which is bound as an argument.
        String searchTextLowerCase = searchText.toLowerCase(Locale.GERMAN);
        try {
            QueryBuilder<Article, Integer> qb = getArticleDao().queryBuilder();
            Where<Article, Integer> wh = qb.where();
            // Builds (Name_bot LIKE text OR Name_dt LIKE text) AND Lieferant_ID = merchantId, then
            // appends AND Zustand > 0.
            wh.and(
                    wh.or(
                            wh.like("Name_bot", new SelectArg("%" + searchTextLowerCase + "%")),
                            wh.like("Name_dt", new SelectArg("%" + searchTextLowerCase + "%"))
                    ),
                    wh.eq("Lieferant_ID", merchantId)
            ).and().gt("Zustand", 0);
            qb.setWhere(wh);

            qb.orderBy("Name_bot", true);
            return qb.prepare();
        } catch (java.sql.SQLException e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Returns every basket entry sorted by Name_bot ascending, or null if preparing fails.
     */
    public PreparedQuery<BasketEntry> getBasketEntryQuery() {
        QueryBuilder<BasketEntry, Integer> qb =
                getBasketEntryDao().queryBuilder();
        qb.orderBy("Name_bot", true);
        try {
            return qb.prepare();
        } catch (java.sql.SQLException e) {
            L.e(e);
        }
        return null;
    }

    @Override
    public void close() {
        super.close();
        articleDao = null;
        basketEntryDao = null;
    }
}
