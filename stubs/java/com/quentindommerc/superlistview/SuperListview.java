/*
 * Stand-in for SuperListview, a list view library that no registry serves: a frame that holds a
 * ListView and passes the calls the app makes on to it.
 */
package com.quentindommerc.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SuperListview extends FrameLayout {

	private final ListView mList;

	public SuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new ListView(context);
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getList() {
		return mList;
	}

	public void setAdapter(ListAdapter adapter) {
		mList.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return mList.getAdapter();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}
}
