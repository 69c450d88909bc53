/*
 * initData reads every image path from the media store, newest first, into images. Taps toggle
 * entries in selected up to MyApp.num, and leaving the screen copies the outcome into the shared
 * Bimp list. The grid adapter reads images and selected directly, so every change to selected is
 * followed by notifyDataSetChanged and refreshData. Those two calls redraw the check marks and the
 * title count.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.photo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.ImageItem;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机里的图片，最多选 MyApp.num 张；完成后所选图片放进 Bimp.tempSelectBitmap，
 * 并发广播 "com.zenlevio.tumour.photo" 通知打开它的页面（取消时所选为空）。
 */
public class AlbumActivity extends BaseActivity implements TitleView.OnTitleClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled once, newest first. A grid position is an index into this list.
	 */
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * ImageItem does not override equals, so remove and contains match the very objects taken from
	 * images.
	 */
	private final List<ImageItem> selected = new ArrayList<ImageItem>();
	private TitleView title;
	private AlbumAdapter adapter;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_album;
	}

	@Override
	protected void initData() {
		// Only the DATA column is requested, so column 0 is the file path. A null cursor leaves
		// images empty, and the grid then shows album_empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.setImagePath(cursor.getString(0));
				images.add(item);
			}
			cursor.close();
		}
	}

	@Override
	protected void initView() {
		title = (TitleView) findViewById(R.id.album_title);
		title.setOnTitleClickListener(this);
		GridView grid = (GridView) findViewById(R.id.album_grid);
		grid.setEmptyView(findViewById(R.id.album_empty));
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void refreshData() {
		// Fills album_done with the number picked and the limit. For example, with 2 picked and a
		// limit of 9 it receives 2 and 9.
		title.setRightBtnValue(getString(R.string.album_done, selected.size(), MyApp.num), null, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = images.get(position);
		// remove returns true when the item was already picked, so tapping a picked image unpicks
		// it. Otherwise the item is added unless the limit is reached. For example, with a limit
		// of 3 and 3 picked, a fourth tap only shows album_max.
		if (!selected.remove(item)) {
			if (selected.size() >= MyApp.num) {
				ToastUtil.showMessage(getString(R.string.album_max, MyApp.num));
				return;
			}
			selected.add(item);
		}
		adapter.notifyDataSetChanged();
		refreshData();
	}

	@Override
	public void OnLeftClick(int index) {
		finishWith(false);
	}

	@Override
	public void onRightClick(int index) {
		finishWith(true);
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	private void finishWith(boolean done) {
		// The list is cleared first, so a cancel leaves it empty and a done replaces earlier picks
		// instead of adding to them.
		Bimp.tempSelectBitmap.clear();
		if (done) {
			Bimp.tempSelectBitmap.addAll(selected);
		}
		// The broadcast is sent on both done and cancel, so the receiving screen must read Bimp to
		// tell the two apart.
		sendBroadcast(new Intent("com.zenlevio.tumour.photo"));
		finish();
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_album, parent, false);
			}
			ImageItem item = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
					(ImageView) convertView.findViewById(R.id.album_image));
			// The check mark follows identity membership in selected, matching what onItemClick
			// toggles.
			convertView.findViewById(R.id.album_check).setSelected(selected.contains(item));
			return convertView;
		}
	}
}
