/*
 * Shows an image in a crop view and saves the cropped region when the user taps save. onCreate
 * reads the image path from the intent extra under PATH, and onStart loads it through the image
 * loader and hands the bitmap to the crop view. The save button writes the crop and returns
 * RESULT_OK. The activity adds itself to PublicWay.activityList on creation and removes itself
 * again in onDestroy.
 */
package com.example.camerademo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.camerademo.util.CheckImageLoaderConfiguration;
import com.example.camerademo.util.CropUtil;
import com.example.camerademo.util.UniversalImageLoadTool;
import com.example.camerademo.view.CropImageView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.PublicWay;
import com.zenlevio.tumour.view.TitleView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图像剪切界面
 * 
 */
public class CropImageActivity extends Activity {
	private Button save;
	private CropImageView cropImageView;
	private TitleView title;

	/**
	 * Intent extra key the caller sets to the image path; if it is absent, path stays null and
	 * onStart passes that null to the loader.
	 */
	public static final String PATH = "PATH";

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		PublicWay.activityList.add(this);
		title = (TitleView) findViewById(R.id.title);
		cropImageView = (CropImageView) findViewById(R.id.cropImg);
		save = (Button) findViewById(R.id.save);
		path = getIntent().getStringExtra(PATH);

		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int resId) {
				finish();
			}

			@Override
			public void onRightClick(int resId) {

			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the result code is returned, with no data intent, so the caller must read
				// the cropped image from wherever CropUtil.saveBitmap2Crop stores it.
				CropUtil.saveBitmap2Crop(cropImageView.getCropImage());
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen loads the image again and calls
		// setDrawable again with the new bitmap.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		UniversalImageLoadTool.loadImage(path, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, imageView, loadedImage);
				cropImageView.setDrawable(new BitmapDrawable(getResources(), loadedImage), 300, 300);

			}
		});
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}
}
