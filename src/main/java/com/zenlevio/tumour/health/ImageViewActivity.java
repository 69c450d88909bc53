/*
 * Shows case images full screen in a swipeable pager. Before starting it, the caller fills the
 * static list, image and editable fields. Swiping keeps image pointing at the visible entry. When
 * editable, the right button deletes the current image from the shared list, sets RESULT_OK, and
 * then moves to a neighbouring image or closes once the list is empty.
 */
package com.zenlevio.tumour.health;

import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.ToastUtil;
import com.zenlevio.tumour.view.AlbumViewPager;
import com.zenlevio.tumour.view.MatrixImageView;
import com.zenlevio.tumour.view.PageListAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.TitleView.OnTitleClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {

	/**
	 * The static fields are both input and output: deletions change this list in place, so the
	 * caller sees them through the same list object.
	 */
	public static ArrayList<CaseImage> list;
	public static CaseImage image;
	public static boolean editable;

	private AlbumViewPager vp;
	private TitleView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);

		vp = (AlbumViewPager) findViewById(R.id.vp);
		title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void onRightClick(int btn) {
				// The index is taken before removal so the pager can stay at that position, which
				// now holds the following image. Math.min clamps it when the last image was
				// deleted: with three images, deleting index 2 leaves size 2, and min(2, 1) = 1.
				int i = list.indexOf(image);
				list.remove(image);
				setResult(RESULT_OK);
				ToastUtil.toastShort("图片已删除");
				if (!list.isEmpty()) {
					adapter.notifyDataSetChanged();
					vp.setCurrentItem(Math.min(i, list.size() - 1));
					// Set explicitly because setCurrentItem on an unchanged position does not fire
					// onPageSelected. For example, deleting index 0 keeps the pager on 0.
					image = adapter.getItem(vp.getCurrentItem());
				} else {
					finish();
				}
			}

			@Override
			public void OnLeftClick(int btn) {
				finish();
			}
		});

		// The right button shows the delete label only in editable mode.
		if (editable) {
			title.setRightBtnValue("删除", null, 0);
		} else {
			title.setRightBtnValue("", null, 0);
		}

		adapter = new PageListAdapter<CaseImage, ImageView>(this) {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			protected ImageView createView() {
				MatrixImageView view = new MatrixImageView(context);
				view.setOnMovingListener(vp);
				return view;
			}

			@Override
			public CaseImage getItem(int i) {
				return list.get(i);
			}

			@Override
			protected void displayView(CaseImage e, ImageView view) {
				// Universal Image Loader loads each page from the image's thumbnail URL.
				ImageLoader.getInstance().displayImage(e.getThumbnailUrl(),
						view);
			}
		};
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				image = adapter.getItem(i);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Opens on the position of the image the caller selected.
		vp.setCurrentItem(list.indexOf(image));
	}

	private PageListAdapter<CaseImage, ImageView> adapter;

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_image_view;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}
}
