package de.ixdenex.bestellapp.util.extras;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ORMLite DAO that also hands out the Android cursor of a prepared query, for cursor loaders and
 * cursor adapters.
 */
public class AndroidBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

	public AndroidBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Runs the query and returns its rows as a cursor; the caller closes it.
	 */
	public Cursor getCursor(PreparedQuery<T> query) throws SQLException {
		AndroidCompiledStatement statement = (AndroidCompiledStatement) query.compile(
				connectionSource.getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);
		return statement.getCursor();
	}
}
