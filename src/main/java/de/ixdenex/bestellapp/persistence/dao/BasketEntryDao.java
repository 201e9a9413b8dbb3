package de.ixdenex.bestellapp.persistence.dao;

import com.j256.ormlite.support.ConnectionSource;

import de.ixdenex.bestellapp.model.BasketEntry;
import de.ixdenex.bestellapp.util.extras.AndroidBaseDaoImpl;

import java.sql.SQLException;

/**
 * Contains all methods for working with the BasketEntry db table
 */
public class BasketEntryDao extends AndroidBaseDaoImpl<BasketEntry, Integer> {

	/**
	 * Hands the connection source and data class straight to the base DAO; Integer is the id type
	 * of BasketEntry.
	 */
	public BasketEntryDao(ConnectionSource connectionSource, Class<BasketEntry> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

}
