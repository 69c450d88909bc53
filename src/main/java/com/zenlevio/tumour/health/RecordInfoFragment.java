package com.zenlevio.tumour.health;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The record list's header (older records generation): holds the patient record, tells its
 * listener whether there is one, and opens the record editor, whose saved record it takes back.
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
		intent.putExtra("record_info", info);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			info = data.getParcelableExtra("record_info");
			listener.onLoadInfo(info);
		}
	}
}
