/*
 * Shows a case's images full screen in a swipeable pager, one thumbnail per page, and optionally
 * lets the user delete them. The image list, the starting image and the edit flag come from static
 * fields, which must be filled before the activity starts because initData reads them directly.
 * The pager's page-change listener and the delete handler both keep the static image field
 * pointing at the page on screen. Deleting removes the image from that same shared list, sets
 * RESULT_OK, and closes the screen once nothing is left.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.health.CaseImage;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.ToastUtil;
import com.zenlevio.tumour.view.AlbumViewPager;
import com.zenlevio.tumour.view.MatrixImageView;
import com.zenlevio.tumour.view.PageListAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity {
	
	/**
	 * Deletions in this screen act on this same list object, not on a copy.
	 */
	public static ArrayList<CaseImage> list;
	public static CaseImage image;
	public static boolean editable;
	
	private TitleView title;
	private AlbumViewPager vp;
	private PageListAdapter<CaseImage, ImageView> adapter;
	public static int index;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		vp = (AlbumViewPager) findViewById(R.id.vp);
		title = (TitleView) findViewById(R.id.title);
		
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
			@Override
			public void onRightClick(int index) {
				// The index is taken before removal so the image that slides into its slot is
				// shown next. Example: with 3 images, deleting index 2 leaves size 2, and min(2,
				// 1) gives 1, the new last image.
				int image_index = list.indexOf(image);
				list.remove(image);
				setResult(RESULT_OK);
				ToastUtil.toastShort("图片已删除");
				if(!list.isEmpty()){
					adapter.notifyDataSetChanged();
					int next_index = Math.max(0, Math.min(image_index, list.size() - 1));
					image = list.get(next_index);
					vp.setCurrentItem(next_index);
				} else {
					finish();
				}
			}
		});
		if(editable){
			title.setRightBtnValue("删除", null, 0);
		} else {
			// When editing is off, the right button gets a blank label and no "delete" text.
			title.setRightBtnValue("", null, 0);
		}
		
		adapter = new PageListAdapter<CaseImage, ImageView>(this) {
			@Override
			protected ImageView createView() {
				MatrixImageView mi = new MatrixImageView(context);
				// The pager receives this image view's moving events.
				mi.setOnMovingListener(vp);
				return mi;
			}

			@Override
			public CaseImage getItem(int position) {
				return list.get(position);
			}

			@Override
			protected void displayView(CaseImage t, ImageView v) {
				// Pages load the thumbnail URL, not a full-size image.
				ImageLoader.getInstance().displayImage(t.getThumbnailUrl(), v);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				image = adapter.getItem(position);
			}
		});
		
		vp.setCurrentItem(list.indexOf(image));
		
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_image_view;
	}

}
