/*
 * Shows a list of ArrangeContacts entries as rows with name, hospital, title, department and a
 * square head image. The constructor decodes the ys_head_96 drawable once to measure its height,
 * and every row's image view is sized to that height. Each row then takes one of two image paths.
 * If the entry has a group id, a local drawable is picked from its headImgFlag through setGroupBg.
 * Otherwise a remote avatar is loaded with the universal ImageLoader. setDoctor swaps the backing
 * list and redraws.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 代挂号中医生适配器
 */
public class ChooseDoctorAdapter extends BaseAdapter {

	/**
	 * Pixel height of the decoded ys_head_96 drawable. It is used as both width and height of each
	 * row's image, so the heads come out square.
	 */
	private int headHeight;
	private LayoutInflater mInflater;
	private List<ArrangeContacts> doctor;
	private Context mContext;

	public List<ArrangeContacts> getDoctor() {
		return doctor;
	}

	/**
	 * Keeps the caller's list by reference and redraws at once. A null list makes getCount return
	 * 0, so the list shows empty.
	 */
	public void setDoctor(List<ArrangeContacts> doctor) {
		this.doctor = doctor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return doctor == null ? 0 : doctor.size();
	}

	public ChooseDoctorAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		// The bitmap is decoded only to read its height and is recycled right after, so headHeight
		// is the only thing kept from it.
		Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ys_head_96);
		headHeight = bit.getHeight();
		if (!bit.isRecycled()) {
			bit.recycle();
		}
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so position must be within getCount.
		return doctor.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_choose_doctor,
					null);

			viewHolder.mTextView = (TextView) convertView
					.findViewById(R.id.doctor_name);
			viewHolder.departmentName = (TextView) convertView
					.findViewById(R.id.department_name);
			viewHolder.titleName = (TextView) convertView
					.findViewById(R.id.title_name);
			viewHolder.hospitalName = (TextView) convertView
					.findViewById(R.id.hospital_name);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.doctor_imag);

			// The cast requires doctor_imag's parent in adapter_choose_doctor to be a
			// RelativeLayout. Sizing happens only when a row is first inflated; recycled rows keep
			// it.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView
					.getLayoutParams();
			lp.height = headHeight;
			lp.width = headHeight;
			viewHolder.imageView.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ArrangeContacts contact = doctor.get(position);
		viewHolder.mTextView.setText(contact.getName());
		viewHolder.hospitalName.setText(contact.getHospital());
		viewHolder.titleName.setText(contact.getTitleName());
		viewHolder.departmentName.setText(contact.getDepartment());

		// The pending remote load on this recycled ImageView is cancelled first. Otherwise a
		// download started for an earlier row could finish later and overwrite the group drawable.
		if (!StringUtils.isEmpty(contact.getGroupId())) {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
			setGroupBg(viewHolder.imageView, contact.getHeadImgFlag());
		} else {
			// The avatar URL is built from the APIService.IMAGE base and the entry's headimg
			// value.
			String imageUrl = UrlUtil.getAvatarUrl(APIService.IMAGE,
					contact.getHeadimg());
			ImageLoader.getInstance().displayImage(imageUrl,
					viewHolder.imageView,
					ImageLoaderConfig.opDocttorHeadImg96);
		}
		return convertView;
	}

	/**
	 * Maps flag values 0 to 6 onto group drawables; for example, 3 gives
	 * list_middle_head_104_zn03. Any other value leaves whatever image the view already shows.
	 */
	public void setGroupBg(ImageView view, int type) {
		switch (type) {
		case 0:
			view.setImageResource(R.drawable.list_middle_head_104_zn01);
			break;
		case 1:
			view.setImageResource(R.drawable.list_middle_head_104_zn01);
			break;
		case 2:
			view.setImageResource(R.drawable.list_middle_head_104_zn02);
			break;
		case 3:
			view.setImageResource(R.drawable.list_middle_head_104_zn03);
			break;
		case 4:
			view.setImageResource(R.drawable.list_middle_head_104_zn04);
			break;
		case 5:
			view.setImageResource(R.drawable.list_middle_head_104_zn05);
			break;
		case 6:
			view.setImageResource(R.drawable.list_middle_head_104_zn06);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView mTextView;
		ImageView imageView;
		TextView hospitalName;
		TextView departmentName;
		TextView titleName;
	}
}
