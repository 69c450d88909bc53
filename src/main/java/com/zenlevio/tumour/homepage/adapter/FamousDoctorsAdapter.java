/*
 * Adapts a list of doctor records into rows showing name, title, hospital, an optional skill line
 * and a square avatar. setDoctorList replaces the list reference and addDoctorList appends to it,
 * each followed by notifyDataSetChanged, and getView reads the list by position. The avatar box is
 * square, and its side is the width of a bundled drawable that the constructor decodes once. On
 * each fresh inflation, ViewAttacher fills the holder fields.
 */
package com.zenlevio.tumour.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.homepage.bean.DoctorInfo;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.util.UrlUtil;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FamousDoctorsAdapter extends BaseAdapter{

    private List<DoctorInfo> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    private int displayWidth;

    public FamousDoctorsAdapter(Context ctx) {
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Decoded only to measure its width, which becomes both sides of the avatar box; the
        // bitmap is recycled right after.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ys_head_104);
        this.displayWidth = bitmap.getWidth();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setDoctorList(List<DoctorInfo> data) {
        // Stores the caller's list by reference; passing null makes getCount return 0.
        this.mDatas = data;
        notifyDataSetChanged();
    }

    public void addDoctorList(List<DoctorInfo> data) {
        // The first batch becomes the backing list itself, so later appends also modify the list
        // that caller passed in.
        if (mDatas == null)
            mDatas = data;
        else
            mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_famous_doctors, null);
            // The holder's fields must be set from the inflated layout here, before doctorImage is
            // read on the next line.
            ViewAttacher.attach(convertView, holder);
            // The cast requires the avatar's parent in adapter_famous_doctors to be a
            // LinearLayout, otherwise a ClassCastException is thrown.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.doctorImage.getLayoutParams();
            lp.width = displayWidth;
            lp.height = displayWidth;
            holder.doctorImage.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DoctorInfo articleInfo = mDatas.get(position);
        holder.doctorName.setText(articleInfo.getName());
        holder.directorName.setText(articleInfo.getTitle());
        holder.hospitalName.setText(articleInfo.getHospital());
        String skill=articleInfo.getSkillDesc();
        // A null or empty skill hides the line; otherwise it is formatted into a string resource
        // and parsed as HTML. Visibility is set in both branches, so a recycled row never keeps
        // the previous doctor's state.
        if(!TextUtils.isEmpty(skill)){
            holder.goodAtText.setText(Html.fromHtml(mContext.getString(R.string.mingyi_goodat_text1, skill)));
            holder.goodAtText.setVisibility(View.VISIBLE);
        } else {
            holder.goodAtText.setVisibility(View.GONE);
        }
        // The avatar path is resolved against APIService.getNet() and then loaded asynchronously
        // with the opDocttorHeadImg104 display options.
        String url = UrlUtil.processUrl(APIService.getNet(), articleInfo.getAvatar());
        ImageLoader.getInstance().displayImage(url, holder.doctorImage, ImageLoaderConfig.opDocttorHeadImg104);
        return convertView;
    }

    class ViewHolder {
        private TextView doctorName;
        private TextView directorName;
        private TextView hospitalName;
        private ImageView doctorImage;
        private TextView goodAtText;
    }
}
