/*
 * Builds the app's shared image display presets and sets up the global ImageLoader singleton in
 * one call to init, which must run before any static field here is read, because every field stays
 * null until then. The list, banner and article presets show one placeholder drawable while
 * loading, on an empty URI and on failure. The six head presets add rounded corners and EXIF
 * orientation. The chat presets have no placeholders and decode to RGB_565. Once the loader is set
 * up, three fields are pointed at presets that are already built, so they share those instances.
 */
package com.zenlevio.tumour.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.DPIUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

public class ImageLoaderConfig {

	private static final String TAG = "ImageLoaderConfig";
	/** 所有图片显示方式 */
	public static DisplayImageOptions opList;
	/** 活动橫行顯示 */
	public static DisplayImageOptions bannerOpList;
	/** 所有圆角显示方式 */
	public static DisplayImageOptions opHeadImg104;
	public static DisplayImageOptions opHeadImg96;
	public static DisplayImageOptions opHeadImg72;
	public static DisplayImageOptions opDocttorHeadImg104;
	public static DisplayImageOptions opDocttorHeadImg96;
	public static DisplayImageOptions opDocttorHeadImg72;
	public static DisplayImageOptions conversationLogin;
	public static DisplayImageOptions opHeadImgLogin;
	public static DisplayImageOptions opBaikeCate;

	private static final int OPTIONS_CATE_ICON = 0;
	private static final int OPTIONS_MERCHANT = 1;

	public static DisplayImageOptions articleList;

	/**
	 * Kept as an unbuilt Builder, so callers can add settings and call build themselves; it is one
	 * shared instance, so a setting added by one caller stays for later callers.
	 */
	public static DisplayImageOptions.Builder chatting;

	/**
	 * Despite its name, this holds built options rather than a Builder; unlike chatting, it leaves
	 * the view's previous bitmap in place while the new image loads.
	 */
	public static DisplayImageOptions chatDisplayImageOptionsBuilder;


	/**
	 * 初始化图片加载设置函数
	 * 
	 */
	public static void init(Context context) {

		// A single placeholder covers the loading, empty-URI and failure states; EXACTLY decodes
		// the bitmap down to the target view size without enlarging it.
		opList = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.list_image_wjz)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.list_image_wjz)
				.imageScaleType(ImageScaleType.EXACTLY)
				 .showImageOnLoading(R.drawable.list_image_wjz)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		bannerOpList = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.banner_image_wjz)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.banner_image_wjz)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.banner_image_wjz)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		// The head presets differ only in their placeholder drawable: all six use a corner radius
		// of 70 dp converted by DPIUtil.dip2px, and considerExifParams rotates or flips JPEGs
		// according to their EXIF tags.
		opHeadImg104 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.hz_head_104)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.hz_head_104)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.hz_head_104)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		opHeadImg96 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.hz_head_96)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.hz_head_96)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.hz_head_96)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		opHeadImg72 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.hz_head_72)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.hz_head_72)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.hz_head_72)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		opDocttorHeadImg104 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.ys_head_104)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ys_head_104)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ys_head_104)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		opDocttorHeadImg96 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.ys_head_96)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ys_head_96)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ys_head_96)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		opDocttorHeadImg72 = new DisplayImageOptions
				.Builder()
				.showImageForEmptyUri(R.drawable.ys_head_72)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ys_head_72)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ys_head_72)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.displayer(new RoundedBitmapDisplayer(DPIUtil.dip2px(70)))
				// 圆角
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		// Same settings as opList but a separate instance, so either can be changed without
		// affecting the other.
		articleList = new DisplayImageOptions.Builder()
				 .showImageForEmptyUri(R.drawable.list_image_wjz)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.list_image_wjz).showImageOnLoading(R.drawable.list_image_wjz)
		        .imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片加载或解码过程中的图片显示
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		// EXACTLY_STRETCHED also enlarges small images to fill the target size; RGB_565 stores 2
		// bytes per pixel instead of 4 and drops alpha, which halves bitmap memory.
		chatDisplayImageOptionsBuilder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.build();

				// Same settings as chatDisplayImageOptionsBuilder except
				// resetViewBeforeLoading(true), which clears the view before loading so it does
				// not keep showing its previous image.
				chatting = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
		;
		final int MEM_CACHE_SIZE = 1024 * 1024 * 8;

		// The memory cache gets one sixteenth of the heap limit, capped at 8 MiB: a 64 MiB heap
		// gives 4 MiB, while a 256 MiB heap gives 16 MiB, which is clamped to 8 MiB.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		memoryCacheSize = Math.min(memoryCacheSize, MEM_CACHE_SIZE);

		// Two loader threads per CPU core, for example 8 threads on a four-core device.
		final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY - 2 is 3, so loader threads run below normal priority 5.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size per image URI in memory, so the same image shown at two
		// sizes is not held twice.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache files are named by the MD5 hash of the URI, which gives fixed-length names
		// free of characters that are not allowed in file names.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.memoryCache(new LRULimitedMemoryCache(memoryCacheSize));
		config.tasksProcessingOrder(QueueProcessingType.FIFO);
		config.threadPoolSize(CORE_POOL_SIZE);

		// Turns off the library's own logging.
		L.writeLogs(false);
		ImageLoader.getInstance().init(config.build());
		// These copy references, so they must come after opHeadImg96 and opList are built, or they
		// would hold null.
		conversationLogin = opHeadImg96;
		opHeadImgLogin = opHeadImg96;
		opBaikeCate = opList;
	}


}
