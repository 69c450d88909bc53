/*
 * Read-only detail screen for one case. onCreate takes the case and its record from the intent,
 * then fills a ListView through a LinkAdapter that chains a single info row (date, type, hospital,
 * flags, description) with one row per image. The edit title button opens RecordCaseEditActivity;
 * when that returns an updated case, the screen swaps in the new case, rebinds, and reports
 * RESULT_OK to its own caller. Flag and image taps open read-only viewers for the current case.
 */
package com.zenlevio.tumour.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.LinkAdapter;
import com.zenlevio.tumour.view.SingleItmAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordCaseDetailActivity extends BaseActivity{
	private RecordInfo recordInfo;
	private RecordCase recordCase;
	private TitleView title;
	private ListView lv;
	private LinkAdapter adapter;
	private boolean isCaseUpdate = false;
	private ImageAdapter imageAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordCase = getIntent().getParcelableExtra("record_case");
		recordInfo = getIntent().getParcelableExtra("record_info");
		setContentView(R.layout.activity_record_case_detail);
		lv = (ListView) findViewById(R.id.lv);
		title = (TitleView) findViewById(R.id.title);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
				Intent intent = new Intent(RecordCaseDetailActivity.this, RecordCaseEditActivity.class);
				intent.putExtra("record_case", recordCase);
				intent.putExtra("record_info", recordInfo);
				// Request code 0 is also used by the flag viewer below; onActivityResult tells
				// them apart only by the "case" extra.
				startActivityForResult(intent, 0);
			}
			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});
		
		adapter = new LinkAdapter();
		// This getView reads recordCase on every bind, so notifyDataSetChanged is enough to show a
		// replaced case.
		SingleItmAdapter basicLinkAdapter = new SingleItmAdapter(this, R.layout.li_record_case_info) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ViewGroup lyDate = (ViewGroup) view.findViewById(R.id.lyDate);
				ViewGroup lyCaseType = (ViewGroup) view.findViewById(R.id.lyCaseType);
				ViewGroup lyHospital = (ViewGroup) view.findViewById(R.id.lyHospital);
				ViewGroup lyFlag = (ViewGroup) view.findViewById(R.id.lyFlag);
				ViewGroup lyDescription = (ViewGroup) view.findViewById(R.id.lyDescription);
				
				// The flag row is the only one given a click listener, and among the date, type,
				// hospital and flag rows only its arrow is made visible.
				lyFlag.setOnClickListener(flagClickListener);
				
				((TextView) lyDate.findViewById(R.id.tvTitle)).setText("日期");
				((TextView) lyCaseType.findViewById(R.id.tvTitle)).setText("病程类型");
				((TextView) lyHospital.findViewById(R.id.tvTitle)).setText("就诊医院");
				((TextView) lyFlag.findViewById(R.id.tvTitle)).setText("肿瘤标志物");
				
				((TextView) lyDate.findViewById(R.id.tvValue)).setText(recordCase.getCasedate());
				CaseType caseType = recordCase.getCaseType();
				// A missing case type clears the text, since a recycled view could still hold an
				// older name.
				if (caseType != null) {
					((TextView) lyCaseType.findViewById(R.id.tvValue)).setText(recordCase.getCaseType().getName());
				}else {
					((TextView) lyCaseType.findViewById(R.id.tvValue)).setText("");
				}
				((TextView) lyHospital.findViewById(R.id.tvValue)).setText(recordCase.getHospital());
				// The flag row shows a details label when flags exist and a not-entered label when
				// the list is null or empty.
				if (recordCase.getFlagsList() != null && !recordCase.getFlagsList().isEmpty()) {
					((TextView) lyFlag.findViewById(R.id.tvValue)).setText("详情");
				}else {
					((TextView) lyFlag.findViewById(R.id.tvValue)).setText("未录入");
				}
				
				
				((TextView) lyDescription.findViewById(R.id.tvValue)).setText(recordCase.getDescription());
				
				lyDate.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyCaseType.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyHospital.findViewById(R.id.ivRightArrow).setVisibility(View.INVISIBLE);
				lyFlag.findViewById(R.id.ivRightArrow).setVisibility(View.VISIBLE);
				return view;
			}
		};
		adapter.addAdapter(basicLinkAdapter);
		imageAdapter = new ImageAdapter(this, recordCase.getImageList());
		adapter.addAdapter(imageAdapter);
		lv.setAdapter(adapter);
		
	}
	
	private void displayCaseDetail(){
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Only a result carrying a "case" extra refreshes; a result from the flag viewer
				// on the same request code is ignored unless it carries one.
				if ((data != null) && (data.hasExtra("case"))) {
					//refreshCase
					recordCase = data.getParcelableExtra("case");
					// The image adapter keeps its own list reference, so it must be pointed at the
					// new case's list before notifying.
					imageAdapter.setList(recordCase.getImageList());
					// Passing RESULT_OK upward tells the screen that opened this one that the case
					// changed.
					setResult(RESULT_OK);
					displayCaseDetail();
				}
			}
		}
	}
	
	private View.OnClickListener flagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RecordCaseDetailActivity.this, CaseFlagEditActivity.class);
			// recordInfo must have come in the intent, since its tumour type is read here.
			intent.putExtra("tumour_type", recordInfo.getTumourType());
			intent.putExtra("flags", recordCase.getFlagsList());
			intent.putExtra("editable", false);
			startActivityForResult(intent, 0);
		}
	};
	
	private class ImageAdapter extends BaseAdapter{
		private Context context;
		private List<CaseImage> list;
		
		public ImageAdapter(Context context, List<CaseImage> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		public List<CaseImage> getList() {
			return list;
		}

		public void setList(List<CaseImage> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_record_case_info_case_img, parent, false);
				holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
				// These limits are set once per inflated view: at most one screen width wide and
				// three screen widths tall.
				holder.iv.setMaxHeight(DPIUtil.getWidth() * 3);
				holder.iv.setMaxWidth(DPIUtil.getWidth());
				ViewGroup.LayoutParams lp = holder.iv.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.iv.setLayoutParams(lp);
				holder.iv.setOnClickListener(caseImageClickListener);
			}else {
				holder = (Holder) convertView.getTag();
			}
			// Position 0 is the first image row, so only it shows the section title above the
			// images.
			if (position == 0) {
				holder.tvTitle.setVisibility(View.VISIBLE);
			}else {
				holder.tvTitle.setVisibility(View.GONE);
			}
			CaseImage caseImage = (CaseImage) getItem(position);
			// The image itself is tagged so the click listener knows which one was tapped.
			holder.iv.setTag(caseImage);
			if (caseImage != null) {
				ImageLoader.getInstance().displayImage(caseImage.getThumbnailUrl(), holder.iv, ImageLoaderConfig.opList);
			}
			return convertView;
		}
		
		class Holder{
			TextView tvTitle;
			ImageView iv;
		}
	}
	
	private View.OnClickListener caseImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CaseImage caseImage = (CaseImage) v.getTag();
			Intent intent = new Intent(RecordCaseDetailActivity.this, ImageViewActivity.class);
			// The viewer reads these static fields, so they must be set before startActivity; it
			// gets the whole list plus the tapped image, in read-only mode.
			ImageViewActivity.list = recordCase.getImageList();
			ImageViewActivity.image = caseImage;
			ImageViewActivity.editable = false;
			startActivity(intent);
		}
	};
	

	// BaseActivity's template; this older screen builds itself in onCreate
	@Override
	protected int getLayoutID() {
		return R.layout.activity_record_case_detail;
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
