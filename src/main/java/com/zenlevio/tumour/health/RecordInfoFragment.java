/*
 * Reports the record on every onStart, so the host hears about it again each time the fragment
 * starts. setListener must be called before that, because onStart calls the listener without
 * checking it.
 */
package com.zenlevio.tumour.health;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The record list's header (older records generation): holds the patient record, tells its
 * listener whether there is one, and opens the record editor.
 */
public class RecordInfoFragment extends Fragment {

	public interface OnRecordInfoLoadListener {
		void onEmptyInfo();

		void onLoadInfo(RecordInfo info);
	}

	private OnRecordInfoLoadListener listener;
	private RecordInfo info;

	public void setListener(OnRecordInfoLoadListener listener) {
		this.listener = listener;
	}

	public RecordInfo getInfo() {
		return info;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (info == null) {
			listener.onEmptyInfo();
		} else {
			listener.onLoadInfo(info);
		}
	}

	public void gotoEditActivity() {
		Intent intent = new Intent(getActivity(), RecordInfoEditActivity.class);
		// The record travels as a Parcelable extra under record_info, with request code 0; a null
		// record is sent as null.
		intent.putExtra("record_info", info);
		startActivityForResult(intent, 0);
	}
}
