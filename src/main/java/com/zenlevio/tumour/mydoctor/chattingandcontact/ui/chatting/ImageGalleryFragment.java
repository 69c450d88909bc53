/*
 * Shows one picture of the gallery pager as a zoomable page, built from the ViewImageInfo passed
 * as the "entry" argument. onCreateView inflates one root view and keeps it. onActivityCreated
 * then binds its views and picks a URL from the entry: a chat-folder file, a local path, a
 * full-size server URL, or a reduced-quality one for images over 1 MiB. If the full image is
 * already cached it is shown at once; otherwise loadImage is called. loadImage drives Universal
 * Image Loader, whose listeners switch between the loading, success and failure layouts, report
 * progress, and copy a finished chat download into the chat image folder and its ImgInfo row. The
 * horizontal bar doubles as a "view original" button whose download can be stopped, with the
 * handler restoring it afterwards.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.CusListDialog;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DemoUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DensityUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.FileAccessor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ImgInfo;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.zoom.PhotoView;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.zoom.PhotoViewAttacher;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageGalleryFragment extends BaseFragment {
    private static final String TAG = "ImageGalleryFragment";
    /**
     * The hosting activity, cast from getActivity() in onCreate. Its mNeedHeadTitle flag decides
     * whether the long-press save dialog is offered, and a tap or a missing entry finishes it.
     */
    private ImageGralleryPagerActivity mImageGralleryPagerActivity;

    /**
     * Picture data from the "entry" argument. It is null when no arguments were set, and then the
     * page closes the activity.
     */
    private ViewImageInfo mEntry = null;
    private ImageView delImageView; // 中断下载按钮
    /**
     * Counts pages whose views were set up; the pager activity resets it to 0 when it starts and
     * when it is destroyed.
     */
    public static int i = 0;
    public TextView txtProgress;
    private PhotoView mImageView;
    /**
     * 加载成功显示的layout
     */
    private FrameLayout mSuccessLayout;
    /**
     * 加载失败显示的layout
     */
    private LinearLayout mFailLayout;
    /**
     * 加载进度条的layout
     */
    private LinearLayout progressBar;
    /**
     * 网络图片接口
     */
    private String mImageUrl;
    /**
     * The raw picurl of the entry, kept unchanged while mImageUrl is rewritten; it is used for the
     * cache check and for the full-size download started from the bar.
     */
    private String originalImage; // 原图
    /**
     * 显示下载进度
     */
    private TextView mProgress;
    /**
     * Thumbnail decoded once from the chat image folder. It stays null when the entry has no such
     * file, and is shown while a preview load runs.
     */
    private Bitmap mThumbnailBitmap;
    /**
     * Path of the copy made by keepBigImage after a completed chat download.
     */
    private String mCacheImageUrl;
    private RelativeLayout downloadRelativeLayout;
    private ProgressBar progressBarHorizontal;
    /**
     * Byte count from the entry. A value from 0 to 1048576 loads the full image directly; anything
     * else, larger or negative, shows the "view original" bar.
     */
    private int mImageSize; // 原图的大小

    public int currentBytes ;
    /**
     * Height of the cancel icon, measured in onCreate and used to size the download bar.
     */
    private int headHeight;

    /**
     * Inflated once and reused when the pager recreates this fragment's views; see onCreateView.
     */
    private View rootView;

    /**
     * A page for a picture URL alone, stored as an "entry" like the other form.
     */
    public static ImageGalleryFragment newInstance(String imageUrl) {
        final ImageGalleryFragment f = new ImageGalleryFragment();
        final Bundle args = new Bundle();
        args.putParcelable("entry", new ViewImageInfo(null, imageUrl, false));
        f.setArguments(args);
        return f;
    }

    /**
     * Stores the entry under the "entry" key that onCreate reads back; the pager adapter builds
     * each page this way.
     */
    public static ImageGalleryFragment newInstance(ViewImageInfo entry) {
        final ImageGalleryFragment f = new ImageGalleryFragment();
        final Bundle args = new Bundle();
        args.putParcelable("entry", entry);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelable also returns null for a missing key, so mEntry may be null either way.
        mEntry = getArguments() != null ? (ViewImageInfo) getArguments().getParcelable("entry") : null;
        mImageGralleryPagerActivity = (ImageGralleryPagerActivity) getActivity();
        /* 此处获取标题高度，作为另外一个view的高度*/
        Bitmap bit = BitmapFactory.decodeResource(mImageGralleryPagerActivity.getResources(), R.drawable.ckyt_cancel_icon);
        headHeight = bit.getHeight();
        // The bitmap is decoded only to read its height, so it is freed right away.
        if (!bit.isRecycled()) {
            bit.recycle();
            bit = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set by onCreateView, which runs before this callback, so these lookups find
        // the inflated layout.
        mSuccessLayout = (FrameLayout) rootView.findViewById(R.id.image_gallery_download_success);
        mFailLayout = (LinearLayout) rootView.findViewById(R.id.image_gallery_download_fail);
        mImageView = (PhotoView) rootView.findViewById(R.id.image);
        txtProgress = (TextView) rootView.findViewById(R.id.txt_download_activity_caching_list_progress);
        progressBarHorizontal = (ProgressBar) rootView.findViewById(R.id.pb_download_activity_caching_list);
        downloadRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_activity_caching_list);
        delImageView = (ImageView) rootView.findViewById(R.id.del);
        // The cancel icon shows only while a full-size download runs; a full bar at 100 is the
        // idle "view original" state.
        delImageView.setVisibility(View.GONE);
        progressBarHorizontal.setProgress(100);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) downloadRelativeLayout.getLayoutParams();
        // Makes the download bar the cancel icon's height plus 14 pixels.
        layoutParams.height = headHeight + 14;
        downloadRelativeLayout.setLayoutParams(layoutParams);
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops the shared loader's work, then handler restores the idle bar 100 ms later;
                // the message number 2 is not read by handleMessage.
                ImageLoader.getInstance().stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(2);
                    }
                }, 100);
            }
        });

        progressBarHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the full-size download from zero: the cancel icon appears and loadImage
                // runs with isOriginalImage true, which maps originalImage through processUrl.
                delImageView.setVisibility(View.VISIBLE);
                currentBytes = 0;
                progressBarHorizontal.setProgress(0);
                txtProgress.setText("0%");
                loadImage(originalImage,true);
            }
        });

        ++i;
         /*如果传进来的bean 为空则销毁当前 Activity*/
        if (mEntry == null) {
            if (mImageGralleryPagerActivity != null) {
                mImageGralleryPagerActivity.finish();
            }
        } else {
            mImageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // The save dialog is only offered when the delete title is hidden; it shows
                    // itself when built, and returning false lets the long press pass on.
                    if (!mImageGralleryPagerActivity.mNeedHeadTitle) {
                        CusListDialog dialog = new CusListDialog(getActivity());
                        dialog.setMsgText("保存到相册");
                        dialog.setOnItemClickListener(new CusListDialog.ItemClickListener() {

                            @Override
                            public void onItemClick(int position) {
                                handleDialogItemClick(position);
                            }
                        });

                    }
                    return false;
                }

            });

            // A single tap on the picture closes the whole gallery.
            mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {

                    if (mImageGralleryPagerActivity != null) {
                        mImageGralleryPagerActivity.finish();
                    }
                }
            });

            progressBar = (LinearLayout) rootView.findViewById(R.id.loading);
            mProgress = (TextView) rootView.findViewById(R.id.uploading_tv);
            // decodeFile returns null when the file is absent or unreadable, leaving no thumbnail.
            if (null == mThumbnailBitmap) {
                mThumbnailBitmap = BitmapFactory.decodeFile(FileAccessor.getImagePathName() + "/" + mEntry.getThumbnailurl());
            }
            mImageUrl = mEntry.getPicurl();
            originalImage = mEntry.getPicurl();
            mImageSize = mEntry.getImageSize();

            if (!StringUtils.isEmpty(mEntry.getThumbnailurl())) {
                if (mImageUrl != null && !StringUtils.isEmpty(mImageUrl) && !mImageUrl.startsWith("http")) {
                    mImageUrl = "file://" + FileAccessor.getImagePathName() + "/" + mImageUrl;
                }
            } else {
                // Without a thumbnail, the picture comes from the server, or from the entry's
                // local path when picurl is empty.
                if (StringUtils.isEmpty(mImageUrl)) {
                    mImageUrl = "file://" + mEntry.getLocal();
                }
                if(mImageSize >= 0 && mImageSize <= 1048576){  // 存在而且小于1M ，图片不显示进度条
                    mImageUrl  = UrlUtil.processUrl(APIService.IMAGE, mImageUrl); // 获取高清图片
                    downloadRelativeLayout.setVisibility(View.GONE);
                }else{
                    txtProgress.setText("查看原图"+ DensityUtil.bytes2kb(mImageSize));
                    downloadRelativeLayout.setVisibility(View.VISIBLE);
                    // Example: mImageSize 3145728 (3 MiB) gives 1048576 / 3145728 * 25 + 65 =
                    // 73.3, so quality 73, and the bar reads "查看原图" with the size.
                    mImageUrl = UrlUtil.getQualityImage(APIService.IMAGE, mImageUrl, getQualitySize(mImageSize)); // 获取高清图片
                }
            }
            // A local full-size image, or one the memory or disk cache already has, is loaded
            // synchronously and shown right away with the download bar hidden; one that would
            // need the network is not fetched here.
            String originalUrl = UrlUtil.processUrl(APIService.IMAGE, originalImage);
            boolean withoutNetwork = !originalUrl.startsWith("http") || DiskCacheUtils.findInCache(originalUrl, ImageLoader.getInstance().getDiskCache()) != null
                    || !MemoryCacheUtils.findCachedBitmapsForImageUri(originalUrl, ImageLoader.getInstance().getMemoryCache()).isEmpty();
            Bitmap oldbitmap  = withoutNetwork ? ImageLoader.getInstance().loadImageSync(originalUrl) : null;
            if(oldbitmap != null){
                mImageView.setImageBitmap(oldbitmap);
                downloadRelativeLayout.setVisibility(View.GONE);
            }else{
                // Otherwise the preview URL chosen above, not the full image, is loaded with the
                // spinner and thumbnail.
                loadImage(mImageUrl,false);
            }
        }
    }
    /**
     * 加载图片显示
     * @param mLoadImageUrl
     */
    public void loadImage(String mLoadImageUrl,final boolean isOriginalImage){
        // Only the full-size request maps the URL through processUrl; preview URLs arrive already
        // prepared by onActivityCreated.
        if(isOriginalImage){
            mLoadImageUrl  = UrlUtil.processUrl(APIService.IMAGE, mLoadImageUrl); // 获取高清图片
        }
        LogUtil.e("mImageUrl",mLoadImageUrl);
        ImageLoader.getInstance().displayImage(mLoadImageUrl, mImageView, ImageLoaderConfig.chatDisplayImageOptionsBuilder,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // A preview load shows the spinner over the thumbnail. A full-size load
                        // keeps the preview on screen by loading mImageUrl synchronously.
                        if (!isOriginalImage) {
                            progressBar.setVisibility(View.VISIBLE);
                            mImageView.setImageBitmap(mThumbnailBitmap);
                        } else {
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mImageUrl);
                            mImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        // Only a network denial and out of memory produce a toast; the other
                        // reasons just switch to the failure layout.
                        switch (failReason.getType()) {
                            case NETWORK_DENIED:
                                message = "网络未连接，请确认手机已联网";
                                break;
                            case OUT_OF_MEMORY:
                                message = "图片太大无法显示";
                                break;
                            case UNKNOWN:
                                break;
                            case DECODING_ERROR:
                                break;
                            case IO_ERROR:
                                break;
                        }
                        if (message != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                        mEntry.setIsDownload(false);
                        mSuccessLayout.setVisibility(View.GONE);
                        mFailLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mSuccessLayout.setVisibility(View.VISIBLE);
                        mFailLayout.setVisibility(View.GONE);
                        mEntry.setIsDownload(true);
                        progressBar.setVisibility(View.GONE);
                        // The bitmap is set and the chat copy made only when the loader wrote the
                        // file to its disk cache.
                        File imgCacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                        if (imgCacheFile != null) {
                            mImageView.setImageBitmap(loadedImage);
                            // Only a chat image (one with a message id) has an ImgInfo row.
                            if (imageUri.startsWith("http:") && mEntry.getIndex() != null) {
                                // The "http:" check leaves https URLs and file URIs out, so only
                                // plain http downloads are copied.
                                mCacheImageUrl = keepBigImage(imgCacheFile);
                                ImgInfo thumbimginfo = ImgInfoSqlManager.getInstance().getImgInfo(mEntry.getIndex());
                                if (thumbimginfo != null && mCacheImageUrl != null) {
                                    //// 更新数据库
                                    thumbimginfo.setBigImgPath(mCacheImageUrl.substring(mCacheImageUrl.lastIndexOf("/")));
                                    ImgInfoSqlManager.getInstance().updateImageInfo(thumbimginfo);
                                }
                            }
                        }
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Progress as a whole percent: 512 of 2048 bytes gives 25, shown as "25 %"
                        // on the spinner or "25%" on the bar.
                        if (!isOriginalImage) {
                            mProgress.setText(new StringBuilder(String.valueOf((int) (current * 100.0F / total))).append(" %").toString());
                        } else {
                            progressBarHorizontal.setProgress(getProgressValue(total, current));
                            txtProgress.setText(new StringBuilder(String.valueOf((int) (current * 100.0F / total))).append("%").toString());
                            // When the last byte arrives, the bar hides and a toast reports
                            // completion.
                            if (current == total) {// 加载完成
                                downloadRelativeLayout.setVisibility(View.GONE);
                                ToastUtil.showMessage("加载完成");
                            }
                        }
                    }
                });
    }
    /**
     * Copies the downloaded full image from the loader's disk cache to the chat image folder,
     * where an ImgInfo's bigImgPath points; its path, or null when it could not be copied.
     */
    private String keepBigImage(File cacheFile) {
        // The copy keeps the cache file's name, so a later copy from a cache file of the same name
        // overwrites it.
        File big = new File(FileAccessor.getImagePathName(), cacheFile.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            // The folder is created if absent; a failure there shows up as the
            // FileNotFoundException, an IOException, caught below.
            FileAccessor.getImagePathName().mkdirs();
            in = new FileInputStream(cacheFile);
            out = new FileOutputStream(big);
            IoUtils.copyStream(in, out, null);
            return big.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e(TAG, "keepBigImage " + e);
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or threw.
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }
    /**
     * 处理长按菜单项
     *
     * @param position
     */
    private void handleDialogItemClick(int position) {
        switch (position) {
            case 0: // 保存到相册
                // Item 0 saves the bitmap now on screen to the system album. If the drawable is
                // not a BitmapDrawable or saving throws, the error is logged and control falls
                // through to default, which does nothing.
                try {
                    Drawable drawable = mImageView.getDrawable();
                    Bitmap image = ((BitmapDrawable) drawable).getBitmap();
                    DemoUtils.saveImageToSysAlbum(getActivity(), image);
                    break;
                } catch (Exception error) {
                    LogUtil.e(TAG, "onContextItemSelected error ");
                }
            default:
                break;
        }
    }
    /**
     * 中断下载
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            txtProgress.setVisibility(View.VISIBLE);
            delImageView.setVisibility(View.GONE);
            progressBarHorizontal.setProgress(getProgressValue(100, 100));
            txtProgress.setText("查看原图" + DensityUtil.bytes2kb(mImageSize));
        }
    };
    /**
     * @param maxBytes
     * @param currentBytes
     * @return
     * @Title: getProgressValue
     * @Description: 获取下载进度值
     * @return: int
     */
    public int getProgressValue(long maxBytes, long currentBytes) {
        int progress;
        if (maxBytes <= 0) {
            progress = 0;
        } else {
            progress = (int) ((100 * currentBytes) / maxBytes);
            progress = progress > 100 ? 100 : progress;
        }

        return progress;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance and reused later.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }

        // A reused view may still sit in its previous container, and Android rejects adding a
        // child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 加载页面布局
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    private View createView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view itself.
        View view = inflater.inflate(R.layout.image_grallery_fragment, container, false);
        return view;
    }
    /**
     * 根据图片的大小，设置显示图片的质量
     * @param imageSize 图片的大小
     * @return
     */
    public int getQualitySize(int imageSize){
        // 图片越大质量越低：1M 时为 90，越大越接近 65
        return (int) (1048576.0 / imageSize * 25.0 + 65.0);
    }
    /**
     * Clears the picture and cancels any pending display for the view so the loader stops filling
     * it. rootView itself is kept for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mImageView!=null){
            mImageView.setImageDrawable(null);
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
        }
        mImageView = null;

    }
}
