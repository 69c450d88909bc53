/*
 * Base adapter that shows a cursor's rows as items. The subclass's initCursor creates the cursor
 * once a list registers, and setCursor swaps a new one in. Each item is read by moving the cursor
 * to the requested position, after which the subclass's getItem(T, Cursor) turns that row into an
 * item.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * A list adapter over a cursor: each row is the item that getItem(T, Cursor) reads from the
 * cursor's row. The cursor is loaded through initCursor when a list first shows the adapter,
 * and notifyChange reloads it.
 */
public abstract class CCPListAdapter<T> extends BaseAdapter {

	/**
	 * Lets an adapter tell its owner that its data was reloaded; ConversationListFragment passes
	 * itself to its adapter as one.
	 */
	public interface OnListAdapterCallBackListener {
		void OnListAdapterCallBack();
	}

	protected Context mContext;
	private final T mItem;
	private Cursor mCursor;

	public CCPListAdapter(Context context, T item) {
		this.mContext = context;
		this.mItem = item;
	}

	/**
	 * The item of the cursor's current row; item is the adapter's template instance.
	 */
	protected abstract T getItem(T item, Cursor cursor);

	protected abstract void initCursor();

	protected abstract void notifyChange();

	/**
	 * Puts the cursor in place of the one before, which is closed.
	 */
	public void setCursor(Cursor cursor) {
		// Passing the current cursor again keeps it open; only a different cursor that is still
		// open gets closed.
		if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = cursor;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// ListView.setAdapter registers an observer, so the first list that shows the adapter
		// starts the load.
		if (mCursor == null) {
			initCursor();
		}
	}

	@Override
	public int getCount() {
		if (mCursor == null || mCursor.isClosed()) {
			return 0;
		}
		return mCursor.getCount();
	}

	/**
	 * @return the item at the position, or null when there is no such row
	 */
	@Override
	public T getItem(int position) {
		// The one shared cursor is moved here, so getItem(T, Cursor) reads the requested row; a
		// position out of range makes moveToPosition fail and gives null.
		if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
			return null;
		}
		return getItem(mItem, mCursor);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
