/*
 * Adapter for the timeline of cases in a record: each row shows a case's date, type and optional
 * description, plus a grid of image thumbnails driven by a nested adapter. Grid sizing comes from
 * one AutoJustSizeController shared by all rows, which supplies the column count, spacing and
 * square image size. Taps on the row body, or on grid space that holds no image, open
 * RecordCaseDetailActivity for that row's case through the owning fragment's parent, passing the
 * record info set through setRecordInfo.
 */
package com.zenlevio.tumour.health;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.view.AutoJustSizeController;
import com.zenlevio.tumour.view.MyGridView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 用于流程记录的数据适配器
 *
 */
@SuppressWarnings("unchecked")
public class RecordCaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, MyGridView.OnTouchInvalidPositionListener, View.OnClickListener{
	private Context context;
	private List<RecordCase> list;
	private RecordInfo recordInfo;// 该流程所属的记录信息
	private AutoJustSizeController controller;
	private RecordFragment fragment;
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh-mm");
	public RecordCaseAdapter(Context context, List<RecordCase> list, RecordFragment fragment) {
		this.context = context;
		this.list = list;
		this.fragment = fragment;
		// The third argument is the screen width less 91 dp and 33 dp; the controller is built
		// once, so every row uses the same columns and cell size.
		controller = new AutoJustSizeController(DPIUtil.dip2px(67), DPIUtil.dip2px(4), DPIUtil.getWidth() - DPIUtil.dip2px(91) - DPIUtil.dip2px(33));
	}
	
	public void setRecordInfo(RecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null, which getView tolerates by only updating the row's
		// tags.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordCase recordCase = (RecordCase) getItem(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.li_record_case, parent, false);
			holder = new Holder();
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
			// Each inflated row gets its own image adapter, created with no list, and registers
			// this adapter for its click callbacks.
			RecordCaseImageAdapter adapter = new RecordCaseImageAdapter(context, null);
			holder.gv.setAdapter(adapter);
			holder.gv.setOnItemClickListener(this);
			holder.gv.setOnTouchInvalidPositionListener(this);
			holder.lyContent.setOnClickListener(this);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// Tags are reset on every bind because recycled rows still carry the previous case; the
		// click handlers read the case from these tags.
		holder.lyContent.setTag(recordCase);
		holder.gv.setTag(recordCase);
		if (recordCase != null) {
			String description = recordCase.getDescription();
			if (TextUtils.isEmpty(description)) {
				holder.tvDescription.setVisibility(View.GONE);
				holder.tvDescription.setText("");
			}else {
				holder.tvDescription.setVisibility(View.VISIBLE);
				holder.tvDescription.setText(recordCase.getDescription());
			}
			CaseType caseType = recordCase.getCaseType();
			if (caseType != null) {
				holder.tvCaseType.setText(caseType.getName());
			}
			holder.tvDate.setText(recordCase.getCasedate());
			
			holder.gv.setTag(recordCase);
			RecordCaseImageAdapter adapter = (RecordCaseImageAdapter) holder.gv.getAdapter();
			
			List<CaseImage> imageList = recordCase.getImageList();
			// Identity check: the grid is rebuilt only when the row's image adapter holds a
			// different list object, so rebinding a recycled row to the same case skips the
			// relayout.
			if (adapter.getList() != recordCase.getImageList()) {
				// 数据改变
				if(imageList.isEmpty()){
					holder.gv.setVisibility(View.GONE);
					// An empty image list hides the grid and clears the adapter to null, so the
					// next bind always differs and redoes the grid.
					adapter.setList(null);
					adapter.notifyDataSetChanged();
				}else{
					holder.gv.setVisibility(View.VISIBLE);
					holder.gv.setNumColumns(controller.getColumnNum());
					holder.gv.setHorizontalSpacing(controller.getSpacing());
					holder.gv.setVerticalSpacing(controller.getSpacing());
					adapter.setList(recordCase.getImageList());
					// Called after setList because the height is computed from the adapter's new
					// count.
					adjustGridview(holder.gv);
					adapter.notifyDataSetChanged();
				}
			}
		}
		return convertView;
	}

	
	class Holder{
		View vPoint,vLineBottom;
		TextView tvDate,tvCaseType,tvDescription;
		MyGridView gv;
		LinearLayout lyContent;
	}
	
	/**
	 * 根据Adapter的数据项调整Gridview的大小<br/>
	 * 注意，该方法需要在adapter的数据变化后调用，不适合该adapter中数据项个数经常变动的情况
	 * @param gv
	 */
	private void adjustGridview(GridView gv){
		ListAdapter adapter = gv.getAdapter();
		// Rows round up: 5 images in 3 columns gives ceil(5/3) = 2 rows.
		int row = (int) Math.ceil((double)adapter.getCount() / controller.getColumnNum());
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Spacing is added only between rows; with image size 100 px and spacing 10 px, 2 rows
		// need 100*2 + 10 = 210 px.
		lp.height = controller.getImageSize() * row + (row - 1) * controller.getSpacing();
		gv.setLayoutParams(lp);
	}
	
	public class RecordCaseImageAdapter extends BaseAdapter{
		private Context context;
		private List<CaseImage> list;
		public RecordCaseImageAdapter(Context context, List<CaseImage> list) {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gr_case_img, parent, false);
				// Each cell is forced to a square of the controller's image size, matching the
				// height adjustGridview assumed.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(controller.getImageSize(), controller.getImageSize());
				convertView.setLayoutParams(lp);
			}
			ImageView iv = (ImageView) convertView;
			if (position < getCount()) {
				CaseImage caseImage = (CaseImage) getItem(position);
				ImageLoader.getInstance().displayImage(caseImage.getThumbnailUrl(), iv, ImageLoaderConfig.opList);
			}
			return convertView;
		}
	}
	

	@Override
	public boolean onTouchInvalidPosition(MyGridView gridView, int position) {
		RecordCase recordCase = (RecordCase) gridView.getTag();
		// Uses the case stored on the grid's tag in getView, so empty grid space opens the same
		// case as the row body.
		gotoRecordCaseEditActivity(recordCase);
		return true;
	}
	
	private void gotoRecordCaseEditActivity(RecordCase recordCase){
		Intent intent = new Intent(context, RecordCaseDetailActivity.class);
		intent.putExtra("record_info", recordInfo);
		intent.putExtra("record_case", recordCase);
		// Request code 6 is started from the parent fragment, so the result is delivered there;
		// getParentFragment() is null for a fragment that is not nested, so this adapter needs a
		// nested fragment.
		fragment.getParentFragment().startActivityForResult(intent, 6);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		RecordCase recordCase = (RecordCase) v.getTag();
		gotoRecordCaseEditActivity(recordCase);
	}
}
