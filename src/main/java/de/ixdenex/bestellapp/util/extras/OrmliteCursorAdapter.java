package de.ixdenex.bestellapp.util.extras;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Cursor adapter whose rows are mapped back to ORMLite objects with the query's own row mapper;
 * subclasses bind the object.
 */
public abstract class OrmliteCursorAdapter<T> extends CursorAdapter {

	private final PreparedQuery<T> mQuery;

	public OrmliteCursorAdapter(Context context, Cursor c, PreparedQuery<T> query) {
		super(context, c, false);
		mQuery = query;
	}

	@Override
	public final void bindView(View itemView, Context context, Cursor cursor) {
		try {
			bindView(itemView, context, mQuery.mapRow(new AndroidDatabaseResults(cursor, null)));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public abstract void bindView(View itemView, Context context, T item);
}
