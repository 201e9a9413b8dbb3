package de.ixdenex.bestellapp.util.extras;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.stmt.PreparedQuery;

import de.ixdenex.bestellapp.logging.L;

import java.sql.SQLException;

/**
 * Loads the rows of a prepared ORMLite query as a cursor in the background. The previous cursor
 * is closed once a new one has been delivered.
 */
public class OrmliteCursorLoader<T> extends AsyncTaskLoader<Cursor> {

	private final AndroidBaseDaoImpl<T, ?> mDao;
	private final PreparedQuery<T> mQuery;
	private Cursor mCursor;

	public OrmliteCursorLoader(Context context, AndroidBaseDaoImpl<T, ?> dao, PreparedQuery<T> query) {
		super(context);
		mDao = dao;
		mQuery = query;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			cursor = mDao.getCursor(mQuery);
			// Fills the cursor window here, off the main thread.
			cursor.getCount();
		} catch (SQLException e) {
			L.e(e);
		}
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) cursor.close();
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}
}
