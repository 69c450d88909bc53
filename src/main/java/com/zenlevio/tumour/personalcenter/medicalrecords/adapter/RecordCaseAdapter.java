/*
 * Shows a list of medical case files, one row per RecordCase, each with a year header, a month-day
 * date, a description and a grid of thumbnail images. The adapter keeps a list handed in by the
 * caller. setList, addList, clearList and removeItem change that list and each ends with
 * notifyDataSetChanged so the ListView redraws. getView reuses rows through a ViewHolder and
 * rebuilds the FlowLayout of thumbnails on every bind, creating each one with getImageView, whose
 * sizes come from dimensions read once in init. Tapping a thumbnail opens the image viewer on all
 * images of that case, starting at the tapped one.
 */
package com.zenlevio.tumour.personalcenter.medicalrecords.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ViewImageInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.manager.CCPAppManager;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例文件
 */
public class RecordCaseAdapter extends BaseAdapter {
	private List<RecordCase> list;
	private LayoutInflater mInflater;
	private Context context;

	private int padBottom;
	private int padLeft;
	private int padwith;
	private int imageWidth;

	/**
	 * Callbacks keyed by row position, one for the main button and one for deletion.
	 */
	public interface ClickButtonBack {
		public void onClickButton(int position);

		public void deleteClickButton(int position);
	}

	public RecordCaseAdapter(Context context) {
		init(context);
	}

	public RecordCaseAdapter(Context context, List<RecordCase> list) {
		init(context);
		this.list = list;
	}

	/**
	 * Both constructors run this, so the inflater and pixel sizes are ready before the first
	 * getView.
	 */
	private void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		Resources r = context.getResources();
		padBottom = (int) r.getDimension(R.dimen.case_padding_bottom);
		padLeft = (int) r.getDimension(R.dimen.case_padding_left);
		padwith = (int) r.getDimension(R.dimen.case_tvDate_width2);
		// Four thumbnails share the screen width left after the date column and seven left gaps;
		// for example, width 1080, padwith 200 and padLeft 20 give (1080 - 200 - 140) / 4 - 20 =
		// 165 pixels per square side.
		imageWidth = (DPIUtil.getWidth() - padwith - padLeft * 7) / 4
				- padLeft;
	}

	public List<RecordCase> getList() {
		return list;
	}

	public void setList(List<RecordCase> list) {
		// The previous list object is emptied in place, so any code still holding it sees it
		// empty.
		if (this.list != null) {
			this.list.clear();
		}
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<RecordCase> list) {
		// With no list yet, the incoming list itself becomes the backing list rather than a copy.
		if (this.list == null) {
			setList(list);
		} else {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clearList() {
		if (this.list != null) {
			this.list.clear();
		}
		notifyDataSetChanged();
	}

	public void removeItem(RecordCase fc) {
		if (this.list != null) {
			list.remove(fc);
		}
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chart_file_layout, parent,
					false);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tvDescription);
			holder.imagelistFlow = (FlowLayout) convertView
					.findViewById(R.id.imagelistFlow);
			holder.show_year = (TextView) convertView
					.findViewById(R.id.show_year);
			holder.view2 = convertView.findViewById(R.id.view_2);
			holder.view3 = convertView.findViewById(R.id.view_3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still hold GONE from another position, so row 0 always turns its year
		// header back on.
		if (position == 0) {
			holder.show_year.setVisibility(View.VISIBLE);
		}

		final RecordCase info = (RecordCase) getItem(position);
		if (info != null) {
			// casedate must have at least ten characters in yyyy-MM-dd form: characters 0-4 are
			// the year, 5-7 the month and 8-10 the day, and a shorter string throws
			// StringIndexOutOfBoundsException.
			holder.show_year.setText(info.getCasedate().subSequence(0, 4));
			// The year header shows only where the year differs from the row above, so consecutive
			// rows of the same year share one heading.
			if (position > 0) {
				CharSequence cs=info.getCasedate().subSequence(0, 4);
				CharSequence cs2=((RecordCase) getItem(position-1)).getCasedate().subSequence(0, 4);
				if (cs.equals(cs2)) {
					holder.show_year.setVisibility(View.GONE);
				} else {
					holder.show_year.setVisibility(View.VISIBLE);
				}
			}

			holder.show_year.getPaint().setFakeBoldText(true);
			holder.tvDate.setText(info.getCasedate().subSequence(5, 7) + "月"
					+ info.getCasedate().substring(8, 10) + "日");
			String description = info.getDescription();
			if (TextUtils.isEmpty(description)) {
				holder.tvDescription.setText("");
			} else {
				holder.tvDescription.setText(info.getDescription());
			}
			// Thumbnails are rebuilt on every bind because a recycled FlowLayout still holds the
			// previous row's images.
			holder.imagelistFlow.removeAllViews();
			final ArrayList<ViewImageInfo> imageList = info.getImageList();
			holder.imagelistFlow.setTag(imageList);
			// A case without images returns here, leaving the cleared FlowLayout empty.
			if (imageList == null || imageList.isEmpty()) {
				return convertView;
			}
			final int size = imageList.size();
			holder.imagelistFlow.removeAllViews();
			for (int i = 0; i < size; i++) {
				final int index = i;
				// The id joins the position and the image index as decimal text; for example,
				// position 12 and image 3 give 123.
				int id = Integer.parseInt(String.valueOf(position)
						+ String.valueOf(i));
				final ViewImageInfo info2 = imageList.get(index);
				String url = UrlUtil.getCaseThumbnailUrl(APIService.IMAGE,
						info2.getPicurl());
				ImageView imageView = getImageView(i);
				// Detaches the view if it already has a parent, since addView rejects a child that
				// has one.
				ViewGroup vg = (ViewGroup) imageView.getParent();
				if (vg != null) {
					vg.removeView(imageView);
				}
				imageView.setId(id);
				imageView.setTag(url);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The viewer gets the full image list and the tapped index so it can page
						// through every picture of this case.
						CCPAppManager.startChattingImageViewAction(context,
								index, imageList, false, -1);

					}
				});
				holder.imagelistFlow.addView(imageView);
				// The placeholder set in getImageView shows until ImageLoader loads the thumbnail
				// in the background with the opList options and replaces it.
				ImageLoader.getInstance().displayImage(url, imageView,
						ImageLoaderConfig.opList);
			}
		}
		return convertView;
	}

	/**
	 * Builds a new square thumbnail, imageWidth pixels per side, with a bottom gap of padBottom;
	 * index sets the left margin so columns line up in rows of four.
	 */
	private ImageView getImageView(int index) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.panel_bl_wjz);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// the first image of each row of four gets no left margin
		int paddingLeft = (index % 4 == 0) ? 0 : padLeft;
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				new ViewGroup.LayoutParams(imageWidth, imageWidth));
		lp.setMargins(paddingLeft, 0, 0, padBottom);
		imageView.setLayoutParams(lp);
		return imageView;
	}

	/**
	 * Holds a row's child views, found once at inflation and stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {

		TextView tvDate;
		TextView tvDescription;
		FlowLayout imagelistFlow;
		LinearLayout parentRl;
		LinearLayout lyContent;
		TextView show_year;
		View view2;
		View view3;
		RelativeLayout char_file_rl;
	}
}
