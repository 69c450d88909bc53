/*
 * Shows a centred, untitled window offering camera capture, album picking or cancel, and returns
 * the chosen image paths to the caller through setResult. A camera shot goes to a file named by
 * the current millisecond count in the image folder. Album picks are read from the shared
 * Bimp.tempSelectBitmap list when a broadcast with action com.zenlevio.tumour.photo arrives. When
 * cropping is requested, one image is sent to the system crop action, and the returned bitmap is
 * saved on a worker thread, with its path handed back to the main thread through the handler.
 * Every selection or cancel ends in sendImg, which packs the motion code, whereFlag and path list
 * into the result and finishes.
 */
package com.zenlevio.tumour.common.selectImageWindow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.activity.AlbumActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.ImageItem;
import com.zenlevio.tumour.util.FolderUtil;
import com.zenlevio.tumour.util.PublicWay;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片选择
 *
 */
public class SelectImgActivity extends Activity implements View.OnClickListener {
	/**
	 * Extra key for the most images the album may return; onCreate reads it with a default of 1.
	 */
	private static final String MAX_IMG_NUM = "max_img_num";
	/**
	 * 是否需要剪切
	 */
	private static final String IF_NEED_CUT = "com.example.testfragment.ui.common.fragment.SelectImgFragment.if_need_cut";
	/**
	 * When true, a camera shot is cropped, and so is an album pick when exactly one image is
	 * chosen with a limit of one, before the path is returned.
	 */
	private boolean ifNeedCut = false;
	/**
	 * 消息：选择
	 */
	public static final int SELECT = 102;
	/**
	 * 消息：取消
	 */
	public static final int CANCEL = 101;
	/**
	 * 发送的Action
	 */
	private static final String RETURN_IMG = "com.example.testfragment.ui.common.fragment.SelectImgFragment";
	/**
	 * 消息类型标志
	 */
	public static final String MOTION = "motion";
	/**
	 * 图片路径标志
	 */
	public static final String IMAGE = "com.example.testfragment.ui.common.fragment.SelectImgFragment.image";
	/**
	 * 待返回的图片路径
	 */
	private ArrayList<String> imgPathList;
	/**
	 * 哪个界面(所在位置)标志
	 */
	private static final String WHERE_FLAG = "where_flag";
	/**
	 * 所在页面标志
	 */
	private int whereFlag;
	/**
	 * 从相册选择返回
	 */
	public static final int REQUEST_CODE_PICK_IMG = 1;
	/**
	 * 调用摄像头返回
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 2;
	/**
	 * Holds the camera output path chosen in getImgFromCamera, survives recreation through
	 * onSaveInstanceState, and is overwritten with the cropped file's path in the handler.
	 */
	private String imgPath;

	/**
	 * startPhotoZoom passes the literal 3, which equals this code, so the crop result reaches the
	 * REQUEST_CODE_CUT branch of onActivityResult.
	 */
	public static final int REQUEST_CODE_CUT = 3;
	/**
	 * 启动图片选择
	 * @param activity 上下文对象
	 * @param ifNeedCut 是否需要剪切
	 * @param whereFlag 所在页面标志
	 * @param maxImgNum 最多可选图片数
	 * @param requestCode 请求码
	 */
	public static void actionStart(Context activity, boolean ifNeedCut,
			int whereFlag,int maxImgNum, int requestCode) {
		// The caller's own onActivityResult receives requestCode, always with RESULT_OK, so the
		// MOTION extra is what tells a selection from a cancel.
		Intent intent = new Intent(activity, SelectImgActivity.class);
		intent.putExtra(IF_NEED_CUT, ifNeedCut);
		intent.putExtra(WHERE_FLAG, whereFlag);
		intent.putExtra(MAX_IMG_NUM, maxImgNum);
		// A Context that is not an Activity starts nothing, because startActivityForResult is only
		// reached through an Activity.
		if (activity instanceof Activity) {
			((Activity) activity).startActivityForResult(intent, requestCode);
		} else if (activity instanceof FragmentActivity) {
			((FragmentActivity) activity).startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_select_img);
		// Kept in the shared PublicWay list until onDestroy removes it.
		PublicWay.activityList.add(this);
		LinearLayout takePhoto = (LinearLayout) findViewById(R.id.take_photo);
		LinearLayout selectImg = (LinearLayout) findViewById(R.id.select_img);
		LinearLayout cancel = (LinearLayout) findViewById(R.id.cancel);
		takePhoto.setOnClickListener(this);
		selectImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		imgPathList = new ArrayList<String>();

		// Absent extras fall back to no cropping, whereFlag 0 and a limit of one image.
		ifNeedCut = getIntent().getBooleanExtra(IF_NEED_CUT, false);
		whereFlag = getIntent().getIntExtra(WHERE_FLAG, 0);
		maxImgNum = getIntent().getIntExtra(MAX_IMG_NUM, 1);

		// 设置popwindow的属性，宽高以及显示位置
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸

		// The window takes 80% of the screen width, e.g. a 1080 px wide screen gives 864 px.
		lp.width = (int) (d.widthPixels * 0.8); // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		lp.windowAnimations = R.style.popup_window_anim;
		window.setAttributes(lp);
		window.setBackgroundDrawable(null);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.zenlevio.tumour.photo");
		myReceiver = new MyReceiver();
		// Album results only arrive while this receiver is registered; onDestroy unregisters it.
		registerReceiver(myReceiver, intentfilter);
	}

	private int maxImgNum;

	@Override
	public void onClick(View view) {
		// Each button press starts from an empty list, so a cancel always returns an empty path
		// list.
		imgPathList.clear();// 先清空之前选择的图片，然后以现在的为准
		switch (view.getId()) {
		case R.id.take_photo:
			getImgFromCamera();
			break;
		case R.id.select_img:
			getImgFromAlbum();
			break;
		case R.id.cancel:
			sendImg(SelectImgActivity.CANCEL);
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义相册选择
	 */
	private void getImgFromAlbum() {
		Intent intent = new Intent(SelectImgActivity.this, AlbumActivity.class);
		// The album screen gets its limit through the static MyApp.num, not through an intent
		// extra.
		MyApp.num = maxImgNum;
		startActivity(intent);
	}

	/**
	 * 从相机获取图片
	 */
	public void getImgFromCamera() {
		long time = System.currentTimeMillis();
		String path = new StringBuilder(String.valueOf(FolderUtil.getImageFolderPath()))
				.append("/").append(String.valueOf(time)).append(".jpg")
				.toString();
		imgPath = path;
		// 指定拍照照片存储路径
		File file = new File(path);
		try {
			// A failure to create the file is only logged; the camera is still launched with the
			// same URI.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.fromFile(file);

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMG:
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			File file = new File(imgPath);
			// A missing or zero-length file means no photo was stored, so the empty placeholder
			// made by createNewFile is deleted and nothing is returned.
			if (file.exists() && file.length() > 0) {
				if (ifNeedCut) {
					startPhotoZoom(Uri.fromFile(file));
				} else {
					imgPathList.add(imgPath);
					sendImg(SELECT);
				}
			} else {
				if (file.exists()) {
					file.delete();
				}
			}
			break;
		case REQUEST_CODE_CUT:
			// Because startPhotoZoom sets return-data, the cropped image arrives as a Bitmap under
			// the "data" extra rather than as a file.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						// Compressing and writing happen off the main thread; the path goes back
						// through the handler so imgPathList and finish are touched only on the
						// main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String newImgPath = SavePicInLocal(photo);
								File newImg = new File(newImgPath);
								// The camera's uncropped shot is deleted only after the cropped copy
								// was written with content; an album pick leaves imgPath unset.
								if (newImg.length() > 0) {
									if (imgPath != null) {
										new File(imgPath).delete();
									}
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = newImgPath;
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the main
	 * looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 signals that the cropped image was saved and msg.obj holds its path.
			case 1:
				imgPath = (String) msg.obj;
				imgPathList.add(imgPath);
				sendImg(SELECT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 向调用者发送信息
	 * 
	 * @param motion
	 *            消息类型（select,cancel）
	 */
	private void sendImg(int motion) {
		LogUtil.d("photo", "SelectImgActivity:sendImg" + imgPathList);
		// whereFlag is echoed back so the caller can tell which screen started the selection.
		Intent intent = new Intent();
		intent.setAction(RETURN_IMG);
		intent.putExtra(MOTION, motion);
		intent.putExtra(WHERE_FLAG, whereFlag);
		intent.putStringArrayListExtra(IMAGE, imgPathList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 图片裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square (1:1) crop frame scaled to 350 by 350 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :裁剪框的宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY：输出图像的宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存图片，返回新图片路径
	 */
	private String SavePicInLocal(Bitmap bitmap) {
		String newImgPath = "";
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; the whole image is encoded
			// in memory before any file is opened.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			final byte[] bytes = baos.toByteArray();
			long time = System.currentTimeMillis();
			// Uses the same naming scheme as getImgFromCamera: the current millisecond count plus
			// ".jpg" in the image folder.
			String filePath = new StringBuilder(String.valueOf(FolderUtil.getImageFolderPath()))
					.append("/").append(String.valueOf(time)).append(".jpg")
					.toString();
			newImgPath = filePath;
			File newFile = new File(filePath);
			fos = new FileOutputStream(newFile);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					// Closing bos flushes its buffer into fos and closes it, so the later
					// fos.close finds the stream already closed.
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned even when writing failed; the worker checks the file's length
		// before using it.
		return newImgPath;
	}

	private MyReceiver myReceiver;

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.zenlevio.tumour.photo")) {
				int size = Bimp.tempSelectBitmap.size();
				// Cropping happens only for a single pick with a limit of one; e.g. one image
				// picked with maxImgNum 3 is returned uncropped.
				if (ifNeedCut && size == 1 && maxImgNum==1) {
					ImageItem imageItem = Bimp.tempSelectBitmap.get(0);
					File temp = new File(imageItem.getImagePath());
					startPhotoZoom(Uri.fromFile(temp));
				} else if (size > 0) {
					for (ImageItem imgItem : Bimp.tempSelectBitmap) {
						String tempImgPath = imgItem.getImagePath();
						imgPathList.add(tempImgPath);
					}
					sendImg(SELECT);
				}
				// The shared list is cleared whether or not anything was returned, so the next
				// album visit starts empty.
				Bimp.tempSelectBitmap.clear();// 选完相册后清空已选择的图片，防止重复选择
			}
		}

	}

	@Override
	public void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(myReceiver);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring imgPath lets a camera result delivered after the activity was recreated still
		// find the photo file; ifNeedCut and maxImgNum are read again from the intent in onCreate.
		if(savedInstanceState.containsKey("whereFlag")){
			whereFlag = savedInstanceState.getInt("whereFlag");
		}
		if(savedInstanceState.containsKey("imgPath")){
			imgPath = savedInstanceState.getString("imgPath");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("whereFlag", whereFlag);
		outState.putString("imgPath", imgPath);
	}
}
