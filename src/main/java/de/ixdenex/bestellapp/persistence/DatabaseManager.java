package de.ixdenex.bestellapp.persistence;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.logging.L;
import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.model.Assortment;
import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.persistence.dao.ArticleDao;
import de.ixdenex.bestellapp.persistence.dao.BasketEntryDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple database manager implementing all required functions
 */
public class DatabaseManager
{
	private DatabaseHelper helper;

    private static DatabaseManager instance = null;

    /**
     * Initializes the database manager (call once at start of application),
     * but only if it has not already been initialized.
     * @param ctx Android context
     */
    public static void init(Context ctx)
    {
        // Only the first call creates the instance. Later calls are ignored, together with any
        // other context they pass.
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * @return a instance of database manager
     */
    public static DatabaseManager getInstance()
    {
        // This returns null until init has been called.
        return instance;
    }
    /**
     * @param ctx Android context
     */
    private DatabaseManager(Context ctx)
    {
        helper = new DatabaseHelper(ctx);
    }

    /**
     * @return helper reference of class {@link de.ixdenex.bestellapp.persistence.DatabaseHelper}
     */
    private DatabaseHelper getHelper()
    {
        return helper;
    }

    /**
     * Logs the SQL statement represented by this query builder.
     * @param queryBuilder QueryBuilder
     * @param <T> Class
     */
    public <T> void logQuery(QueryBuilder<T, ?> queryBuilder)
    {
        try
        {
            // If prepare fails, nothing is logged except the exception.
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            L.d(preparedQuery.getStatement());
        }
        catch (SQLException e)
        {
            L.e(e);
        }
    }

    /**
     * Clears database table content
     */
    public void clearDatabase()
    {
        L.d("Clearing database");

        try
        {
            // Delete all articles
            int rows = getArticleDao().deleteBuilder().delete();
            // Articles are deleted before basket entries. If deleting articles throws, the basket
            // is left untouched.
            L.d("Clearing articles: " + rows);

            // Delete all basket entries
            rows = getBasketEntryDao().deleteBuilder().delete();
            L.d("Clearing basket entries: " + rows);
        } catch (SQLException e)
        {
            L.e(e);
        }
    }

    /**
     * Gets the default "collection" of database connections for the helper
     */
    public ConnectionSource getConnectionSource()
    {
        return helper.getConnectionSource();
    }

    /**
     * Reads all own articles from database
     * @return List of all own articles
     */
    public List<Article> getAllOwnArticles()
    {
        List<Article> articles = null;
        QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
        try
        {
            Where<Article, Integer> where = queryBuilder.where();
            where.eq("isOwnArticle", true);
            queryBuilder.setWhere(where);

            // On SQLException this returns null rather than an empty list, so callers must check
            // for null.
            articles = getArticleDao().query(queryBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
        return articles;
    }

    /**
     * Reads all articles from database
     * @return List of all articles
     */
    public List<Article> getAllArticles()
    {
        List<Article> articles = null;
        QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
        try
        {
            // As with own articles, this returns null on SQLException.
            articles = getArticleDao().query(queryBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
        return articles;
    }

    /**
     * Selects an article according to the merchant id, EAN and isOwnArticle flag from database
     * @param merchantId requested article must have this merchant id
     * @param EAN article number for query if article is already in database
     * @param isOwnArticle true, if append artilce comes from "own articles" list
     * @return requested article, null if article was not found or has been "deleted"
     */
    public Article getArticle(int merchantId, String EAN, boolean isOwnArticle)
    {
        Article article = null;
        try
        {
            QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
            Where<Article, Integer> where = queryBuilder.where();
            where.eq("EAN", EAN);
            where.and();
            where.eq("Lieferant_ID", merchantId);
            where.and();
            where.eq("isOwnArticle", isOwnArticle);
            where.and();
            where.gt("Zustand", 0); // Ignore articles marked as deleted
            queryBuilder.setWhere(where);

            // Only the first matching row is returned if duplicates exist. The result is null when
            // nothing matches or on SQLException.
            article = getArticleDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
        return article;
    }

    /**
     * Adds article to database
     * @param article Article to be added
     */
    public boolean addArticle(Article article)
    {
        boolean result = true;

        try
        {
            int rows = getArticleDao().create(article);
            // Any row count other than exactly one is reported as failure.
            if (rows != 1)
            {
                result = false;
            }
        }
        catch (SQLException e)
        {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Update existing article in database
     * @param article Article to be updated
     */
    public boolean updateArticle(Article article)
    {
        boolean result = true;

        try
        {
            // update matches by id. If no row has this id, the count is 0 and the call returns
            // false.
            int rows = getArticleDao().update(article);
            if (rows != 1)
            {
                result = false;
            }
        }
        catch (SQLException e)
        {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Add article to the basket. A basket entry is created.
     * @param article the article
     * @param assortmentTitle the title of the selected assortment
     * @param amount the requested amount of this article
     * @return true if article was added or exists already in basket
     */
    public boolean addArticleToBasket(Article article, String assortmentTitle, long amount)
    {
        boolean result;

        // Check, if article is already in basket
        BasketEntry newBasketEntry;
        // Each article is meant to have at most one basket entry, keyed by article id. A repeated
        // add raises the amount instead of adding a second row. getBasketEntry also returns null
        // on SQLException, and in that case a new entry is created.
        BasketEntry basketEntry = getBasketEntry(article.getId());
        if (null == basketEntry)
        {
            // Add new basket entry if article is not already in basket
            newBasketEntry = new BasketEntry(-1,
                    article.getId(),
                    amount,
                    article.getName_bot(),
                    article.getName_dt(),
                    article.getTopf(),
                    article.getZustand(),
                    assortmentTitle,
                    article.getSortierung(),
                    article.getEAN(),
                    article.getBDS(),
                    article.getVerpackungseinheit(),
                    article.getBild_Statisch106x150(),
                    article.getBild_Statisch640x908(),
                    article.getBild_Live(),
                    article.getPreis(),
                    article.getSan());

            result = addBasketEntry(newBasketEntry);
        }
        else
        {
            // Increase amount if article is already in basket
            basketEntry.increaseAmount(amount);

            result = updateBasketEntry(basketEntry);
        }
        return result;
    }

    /**
     * Add article to the basket. A basket entry is created.
     * @param merchantId the article's merchant ID
     * @param EAN the EAN identifier of the article
     * @param assortmentId the assortment ID (101 for own articles)
     * @param amount the requested amount of this article
     * @return true if article was added or exists already in basket
     */
    public boolean addArticleToBasket(int merchantId, String EAN, int assortmentId, long amount)
    {
        // An assortment id of 101 means the own-articles list. Any other id looks up the regular
        // list of the merchant.
        final boolean isOwnArticle = (assortmentId == 101);
        Article article = getArticle(merchantId, EAN, isOwnArticle);
        if (null == article)
        {
            return false;
        }

        // The title is resolved from a string resource, so AppContext must hold a context at this
        // point.
        return addArticleToBasket(article, AppContext.getContext().getString(Assortment.getAssortmentTitle(assortmentId)), amount);
    }

    /**
     * Removes the article totally from basket
     * @param article Article to be removed
     * @return true if article was removed from basket
     */
    public boolean removeBasketEntry(Article article)
    {
        // The article is expected to be in the basket; the lookup result is passed on without a
        // null check.
        BasketEntry basketEntry = getBasketEntry(article.getId());
        return deleteBasketEntry(basketEntry);
    }

    /**
     * Removes ordered amount of an article from basket
     * If the last amount of a basket entry is removed, the entry gets deleted instead.
     * @param article Article to be removed
     * @param amount the amount of the article
     * @return true if article was removed from basket
     */
    public boolean removeArticleFromBasket(Article article, long amount)
    {
        boolean result;

        BasketEntry basketEntry = getBasketEntry(article.getId());
        // The article must already be in the basket, because basketEntry is used without a null
        // check. The amount is expected not to exceed the amount held. An amount exactly equal to
        // the held amount deletes the entry instead of leaving it at zero.
        if (basketEntry.getMenge() == amount)
        {
            // Delete entry if last amount of article is requested
            result = deleteBasketEntry(basketEntry);
        }
        else
        {
            // Remove this amount from order
            basketEntry.setMenge(basketEntry.getMenge() - amount);

            // Update basket entry
            result = updateBasketEntry(basketEntry);
        }
        return result;
    }

    /**
     * Delete an article from database
     * @param article Article to be deleted
     */
    public boolean deleteArticle(Article article)
    {
        boolean result = true;
        try
        {
            int rows = getArticleDao().delete(article);
            if (rows != 1)
            {
                result = false;
            }
        } catch (SQLException e)
        {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Deletes all articles from database according to merchant and isOwnArticle flag.
     * @param merchant Existing merchant object
     * @param isOwnArticle true, if all articles from own list shall be deleted
     */
    public void deleteAllArticlesOfMerchant(Merchant merchant, boolean isOwnArticle)
    {
        try
        {
            DeleteBuilder<Article, Integer> deleteBuilder = getArticleDao().deleteBuilder();
            Where<Article, Integer> where = deleteBuilder.where();
            where.eq("Lieferant_ID", merchant.getId());
            where.and();
            where.eq("isOwnArticle", isOwnArticle);
            deleteBuilder.setWhere(where);

            // The number of deleted rows is not checked, and errors are only logged, so the caller
            // cannot tell whether anything was removed.
            getArticleDao().delete(deleteBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
    }

    /**
     * Evaluates the number of articles with the given merchant and according
     * to isOwnArticle flag.
     * @param merchant Existing merchant object
     * @param isOwnArticle true, if articles shall be counted from "own articles" list
     * @return number of articles
     */
    public long getNumberOfArticles(Merchant merchant, boolean isOwnArticle)
    {
        long numberOfArticles = 0;
        try
        {
            QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
            Where<Article, Integer> where = queryBuilder.where();
            where.eq("Lieferant_ID", merchant.getId());
            where.and();
            where.eq("isOwnArticle", isOwnArticle);
            where.and();
            where.gt("Zustand", 0); // Ignore articles marked as deleted
            queryBuilder.setWhere(where);

            // On SQLException the count stays 0.
            numberOfArticles = queryBuilder.countOf();
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return numberOfArticles;
    }

    /**
     * Evaluates the number of articles with the given merchant and assortment.
     * @param merchant Existing merchant object
     * @param assortment Appropriated assortment object
     * @return number of articles
     */
    public long getNumberOfArticles(Merchant merchant, Assortment assortment)
    {
        long numberOfArticles = 0;
        try
        {
            QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
            Where<Article, Integer> where = queryBuilder.where();
            where.like("assortmentIds", "%|" + assortment.getId() + "|%");
            where.and();
            where.eq("Lieferant_ID", merchant.getId());
            where.and();
            where.eq("isOwnArticle", false);
            where.and();
            where.gt("Zustand", 0); // Ignore articles marked as deleted
            queryBuilder.setWhere(where);

            numberOfArticles = queryBuilder.countOf();
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return numberOfArticles;
    }

    /**
     * Reads the amount of the given article in the basket.
     * @param articleId The requested article ID.
     * @return The amount of this article in basket.
     */
    public long getNumberOfArticlesInBasket(long articleId)
    {
        long articlesInBasket = 0;
        try
        {
            List<BasketEntry> basketList = getBasketEntryDao().queryForEq("Artikel_ID", articleId);
            // If several entries exist for the article, only the first one's amount is used. The
            // result is 0 when there are none.
            if (basketList.size() > 0)
            {
                BasketEntry basketEntry = basketList.get(0);
                articlesInBasket = basketEntry.getMenge();
            }
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return articlesInBasket;
    }

    /**
     * Counts the number of entries in the basket.
     * @return The number of entries in basket.
     */
    public long getNumberOfArticlesInBasket()
    {
        long articlesInBasket = 0;
        try
        {
            List<BasketEntry> basketList = getBasketEntryDao().queryForAll();
            // This counts entries, not pieces. One entry of 5 trays and one of 2 trays count as 2.
            articlesInBasket = basketList.size();
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return articlesInBasket;
    }

    /**
     * Checks if one of the special assortments is available for the current merchant.
     * @param merchant the current merchant
     * @return <i>true</i> if at least one special assortment has articles
     */
    public boolean isSpecialAssortmentAvailable(Merchant merchant)
    {
        boolean available = false;
        try
        {
            QueryBuilder<Article, Integer> queryBuilder = getArticleDao().queryBuilder();
            Where<Article, Integer> where = queryBuilder.where();

            int index = 0;
            ArrayList<Assortment> assortments = Assortment.getSpecialAssortments();
            // The index makes or() go only between the like terms and never before the first one.
            for (Assortment assortment : assortments)
            {
                if (index > 0)
                {
                    where.or();
                }
                where.like("assortmentIds", "%|" + assortment.getId() + "|%");
                index++;
            }
            where.and()
                    .eq("Lieferant_ID", merchant.getId())
                    .and()
                    .eq("isOwnArticle", false);
            queryBuilder.setWhere(where);

            if (queryBuilder.countOf() > 0)
            {
                available = true;
            }
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return available;
    }

    /**
     * Requests database for recent values of picture and condition of own articles.
     * These values are updated.
     */
    public void updateOwnListAttributes()
    {
        // Get all articles in own list
        List<Article> myOwnArticles = getAllOwnArticles();
        for (Article article : myOwnArticles)
        {
            // Read article from current assortment
            Article currentSelectedListArticle = getArticle(Merchant.getSelectedMerchant().getId(), article.getEAN(), false);
            if (null != currentSelectedListArticle)
            {
                // Modify own list article
                article.setBild_Live(currentSelectedListArticle.getBild_Live());
                article.setZustand(currentSelectedListArticle.getZustand());

                // Update database
                getInstance().updateArticle(article);
            }
        }
    }

    public ArticleDao getArticleDao()
    {
        return getHelper().getArticleDao();
    }

    public PreparedQuery<Article> getArticleQuery(int merchantId, int assortmentId)
    {
        return getHelper().getArticleQuery(merchantId, assortmentId);
    }

    public PreparedQuery<Article> getArticleQuery(int merchantId, String searchTerm)
    {
        return getHelper().getArticleQuery(merchantId, searchTerm);
    }

    public List<BasketEntry> getAllBasketEntries()
    {
        List<BasketEntry> basketEntries = null;
        QueryBuilder<BasketEntry, Integer> queryBuilder = getBasketEntryDao().queryBuilder();
        // Entries are sorted by Name_bot in ascending order.
        queryBuilder.orderBy("Name_bot", true);
        try
        {
            basketEntries = getBasketEntryDao().query(queryBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
        return basketEntries;
    }

    /**
     * Retrieves a basket entry by the given article ID.
     * @param articleId The requested article ID
     * @return <i>null</i> if no basket entry was found, otherwise the basket entry
     */
    public BasketEntry getBasketEntry(int articleId)
    {
        BasketEntry basketEntry = null;
        try
        {
            QueryBuilder<BasketEntry, Integer> queryBuilder = getBasketEntryDao().queryBuilder();
            Where<BasketEntry, Integer> where = queryBuilder.where();
            where.eq("Artikel_ID", articleId);
            queryBuilder.setWhere(where);

            basketEntry = getBasketEntryDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e)
        {
            L.e(e);
        }
        return basketEntry;
    }

    /**
     * Updates an order entry in the database.
     * @param basketEntry the basket entry
     * @return <i>true</i> if update successful
     */
    public boolean updateBasketEntry(BasketEntry basketEntry)
    {
        int rows = 0;
        try
        {
            rows = getBasketEntryDao().update(basketEntry);
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        // This is true only when exactly one row was updated. The row count stays 0 when an
        // exception occurs.
        return (1 == rows);
    }

    /**
     * Adds basket entry to database
     * @param basketEntry the basket entry
     */
    private boolean addBasketEntry(BasketEntry basketEntry)
    {
        boolean result = true;
        try
        {
            int rows = getBasketEntryDao().create(basketEntry);
            if (rows != 1)
            {
                result = false;
            }
        } catch (SQLException e)
        {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Delete an basket entry from database
     * @param basketEntry the basket entry to be removed
     * @return <i>true</i> if entry has been removed successfully
     */
    public boolean deleteBasketEntry(BasketEntry basketEntry)
    {
        boolean result = true;
        try
        {
            // delete matches by id, so an entry that is no longer stored yields 0 rows and false.
            int rows = getBasketEntryDao().delete(basketEntry);
            if (rows != 1)
            {
                result = false;
            }
        } catch (SQLException e)
        {
            L.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Clears the basket
     */
    public void clearBasket()
    {
        try
        {
            // Delete all basket entries
            int rows = getBasketEntryDao().deleteBuilder().delete();
            L.d("Clearing basket entries: " + rows);
        }
        catch (SQLException e)
        {
            L.e(e);
        }
    }

    public BasketEntryDao getBasketEntryDao()
    {
        return getHelper().getBasketEntryDao();
    }

    public PreparedQuery<BasketEntry> getBasketEntryQuery()
    {
        return getHelper().getBasketEntryQuery();
    }

    /**
     * Calculates the number of trays according to the amount demanded in the basket.
     * @return the number of trays
     */
    public long getTrayCount()
    {
        // This is raw SQL, so the table and column names here must be kept in step with the
        // BasketEntry mapping by hand. It sums menge over every entry whose packaging unit
        // contains "kiste" in any letter case. For example, entries of 3 "Kiste" and 2 "KISTE
        // 10er" plus 10 "Topf" give 5.
        String query = "SELECT sum(menge) as NUMBER FROM basketentry where lower(Verpackungseinheit) like '%kiste%'";
        long trayCount = 0;
        try
        {
            trayCount = getBasketEntryDao().queryRawValue(query);
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        catch (NumberFormatException e)
        {
            // The raw result is parsed as a number, so a parse failure is caught as well. The
            // count then stays 0.
            L.e(e);
        }
        return trayCount;
    }

    /**
     * Calculates the value of the selected goods.
     * @return the value of goods
     */
    public double getValueOfGoods()
    {
        double valueOfGoods = 0;
        // This defaults to counting pieces per tray, which also applies when no merchant is
        // selected. Only GALABAU merchants switch it off.
        boolean countPiecesPerTray = true;

        // Check for merchant type
        if (Merchant.getSelectedMerchant() != null)
        {
            if (Merchant.MerchantType.GALABAU == Merchant.getSelectedMerchant().getType())
            {
                // No calculation of plants per tray for Galabau merchants
                countPiecesPerTray = false;
            }
        }

        try
        {
            // Read all entries in basket
            List<BasketEntry> basketEntryList = getBasketEntryDao().queryForAll();
            for (BasketEntry basketEntry : basketEntryList)
            {
                if (countPiecesPerTray)
                {
                    // Calculate the value of this basket entry by multiplying the price per piece
                    // with the number of pieces per tray and tray amount for this index.
                    // Calculate overall value with adding all current values of basket entry
                    valueOfGoods += basketEntry.getNumberOfPlants() * basketEntry.getMenge() * basketEntry.getPreis();
                }
                else
                {
                    // Use value of goods as price per piece
                    valueOfGoods += basketEntry.getMenge() * basketEntry.getPreis();
                }
            }
        }
        catch (SQLException e)
        {
            L.e(e);
        }
        return valueOfGoods;
    }
}
