/*
 * Feeds category cells to a grid, padding it with blank cells so it always shows at least eight;
 * positions past the real items have no data and render with their name and image hidden. Rows are
 * inflated once and reused through a holder stored in the view tag.
 */
package com.zenlevio.tumour.baike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BaikeCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<BaikeCategory> list;
	
	private int pageSize = 8;
	
	public BaikeCategoryAdapter(Context context, List<BaikeCategory> list, int start, int end) {
		this.context = context;
		// An end of 0 keeps the caller's list itself, so changes the caller makes show up after
		// notifyDataSetChanged; otherwise a sublist from start up to the smaller of the list size
		// and end is used.
		if (end == 0 ) {
			end = list.size();
			this.list = list;
		} else {
			this.list = list.subList(start, Math.min(list.size(), end));
		}
		
	}
	
	@Override
	public int getCount() {
		// For example 3 categories give 8 cells with the last 5 blank, while 10 categories give 10
		// cells.
		return null == list ? 0 : Math.max(list.size(), pageSize);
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
		BaikeCategory cate = (BaikeCategory) getItem(position);
		Holder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gr_baike_cate, parent, false);
			holder = new Holder();
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (null == cate) {//用空布局填充
			holder.tvName.setVisibility(View.GONE);
			holder.iv.setVisibility(View.GONE);
		} else {
			holder.tvName.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.VISIBLE);
			holder.tvName.setText(cate.getName());
			ImageLoader.getInstance().displayImage(cate.getImage(), holder.iv, ImageLoaderConfig.opBaikeCate);
		}
		return convertView;
	}
	
	class Holder {
		
		TextView tvName;
		
		ImageView iv;
	}
}
