package de.ixdenex.bestellapp.persistence.dao;

import com.j256.ormlite.support.ConnectionSource;

import de.ixdenex.bestellapp.model.Article;
import de.ixdenex.bestellapp.util.extras.AndroidBaseDaoImpl;

import java.sql.SQLException;

/**
 * Contains all methods for working with the Article db table
 */
public class ArticleDao extends AndroidBaseDaoImpl<Article, Integer> {

	/**
	 * Hands the connection source and data class straight to the base DAO; Integer is the id type
	 * of Article.
	 */
	public ArticleDao(ConnectionSource connectionSource, Class<Article> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

}
