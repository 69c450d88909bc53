/*
 * Full-screen pager that shows a list of ViewImageInfo pictures, one ImageGalleryFragment per
 * page, starting at a given index. initData reads the list, start index and delete-button flag
 * from the intent, closing the activity when the list is missing or empty. initView then builds
 * the pager over that list. The delete button removes the current picture from the list and from
 * Bimp.tempSelectBitmap, returns the shortened list as the result and rebuilds the pages. The
 * current picture is tracked through page changes so deletion knows which one to remove.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.hack.HackyViewPager;

/**
 * 描述：ImageGralleryPagerActivity   查看图片
 */
public class ImageGralleryPagerActivity extends BaseActivity {
    /**
     * Intent extra keys: start page, the ViewImageInfo list, and whether the delete button is
     * shown.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String NEED_HEAD_TITLE = "need_head_title";
    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in initView.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String TAG = "ImageGralleryPagerActivity";

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private int pagerPosition;
    private ArrayList<ViewImageInfo> imageList = null;
    /**
     * The picture on the current page, kept in step by onPageSelected and used by the delete
     * button.
     */
    private ViewImageInfo imageInfo;
    private TextView indicator;
    /**
     * True when the delete button is shown; the fragments offer the save dialog only when it is
     * false.
     */
    public boolean mNeedHeadTitle;
    private TextView photoDelect;
    private TextView close;
    public boolean mFullPager;

    @Override
    protected void initData() {
        // Resets the fragments' shared page counter for this gallery.
        ImageGalleryFragment.i = 0;
        Intent intent = getIntent();
        mNeedHeadTitle = intent.getBooleanExtra(NEED_HEAD_TITLE, false);
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageList = intent.getParcelableArrayListExtra(EXTRA_IMAGE_URLS);
        if (imageList == null || imageList.isEmpty()) {
            finish();
        } else {
            // An start index past the end of the list falls back to the first page.
            if (pagerPosition >= imageList.size())
                pagerPosition = 0;
            imageInfo = imageList.get(pagerPosition);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.image_grallery_container;
    }

    @Override
    protected void initView() {
        close = (TextView) findViewById(R.id.close);
        photoDelect = (TextView) findViewById(R.id.photo_delect);
        photoDelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is taken before removal so the pager stays near the same place.
                // Deleting page 2 of 3 leaves 2 pages and shows index min(2, 1) = 1; deleting page
                // 0 shows the new page 0.
                int imgIndex = imageList.indexOf(imageInfo);
                imageList.remove(imageInfo);
                Bimp.tempSelectBitmap.remove(imageInfo);
                Intent data = new Intent();
                // The result is replaced on each deletion, so the caller gets the list as it
                // stands when the activity closes.
                data.putParcelableArrayListExtra(EXTRA_IMAGE_URLS, imageList);
                setResult(RESULT_OK, data);
                ToastUtil.showMessage("图片已删除");
                if (!imageList.isEmpty()) {
                    // The adapter already holds this same list; setFileList calls
                    // notifyDataSetChanged so the pages are rebuilt.
                    mAdapter.setFileList(imageList);
                    int index = Math.min(imgIndex, imageList.size() - 1);
                    imageInfo = imageList.get(index);
                    mPager.setCurrentItem(index);
                    initIndicatorIndex(index);
                } else {
                    finish();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTitle(mNeedHeadTitle);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mAdapter.setFileList(imageList);
        mPager.setAdapter(mAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                initIndicatorIndex(arg0);
                imageInfo = imageList.get(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // A saved page from a recreated activity overrides the intent's start index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
        initIndicatorIndex(pagerPosition);
        // Keeps the status bar visible by clearing the full-screen flag.
        requestStatusbars(false);
    }

    /**
     * 初始化viewPage 页数
     */
    private void initIndicatorIndex(int pageIndex) {
        // Shows a one-based page over the adapter count: page 0 of 3 passes 1 and 3 to the format
        // string.
        CharSequence text = getString(R.string.viewpager_indicator, pageIndex + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
    }

    @Override
    protected void refreshData() {

    }

    /**
     * 查看图片删除 按钮显示
     *
     * @param isShow
     */
    public void showTitle(boolean isShow) {
        if (isShow) {
            photoDelect.setVisibility(View.VISIBLE);
        } else {
            photoDelect.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new ImageGalleryFragment per page from fileList, which is the activity's own
     * imageList, not a copy.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<ViewImageInfo> fileList;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFileList(List<ViewImageInfo> fileList) {
            this.fileList = fileList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until setFileList runs.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            ViewImageInfo imageInfo = fileList.get(position);
            return ImageGalleryFragment.newInstance(imageInfo);
        }
        /*
        * 销毁当前图像
        * */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        /*
        * 解决notifyDataSetChanged() 刷新数据不马上显示
        * */
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes the pager recreate them all after
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
    /**
     * @param show
     * @Title: requestStatusbars
     * @Description: 是否全屏显示（隐藏状态栏）
     * @return: void
     */
    private void requestStatusbars(boolean show) {
        if (show) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "request custom title");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page so initView can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    public boolean ismFullPager() {
        return mFullPager;
    }

    public void setmFullPager(boolean mFullPager) {
        this.mFullPager = mFullPager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the list shared with the adapter, then resets the fragments' counter below.
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }

        mPager = null;

        ImageGalleryFragment.i = 0;
    }
}
