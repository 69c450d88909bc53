/*
 * Feeds a banner gallery that seems endless. Whenever at least one ad exists, getCount reports
 * Integer.MAX_VALUE, and each position is folded back onto the real list with a modulo of its
 * size. setGalleryData swaps the ad list wholesale, and each inflated image view is sized to the
 * width and height given to the constructor.
 */
package com.zenlevio.tumour.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.homepage.bean.ADInfoBean;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeADImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<ADInfoBean> adInfoBeans = new ArrayList<ADInfoBean>();
    private LayoutInflater mInflaters;
    private int displayWidth;
    private int displayHeight;

    public HomeADImageAdapter(Context mContext, int displayWidth, int displayHeight) {
        this.mContext = mContext;
        mInflaters = LayoutInflater.from(this.mContext);
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    public void setGalleryData(List<ADInfoBean> infoBeans) {
        // A null list is accepted, and getCount and getListSize then both return 0.
        adInfoBeans = infoBeans;
        notifyDataSetChanged();
    }

    public int getListSize() {
        return adInfoBeans == null ? 0 : adInfoBeans.size();
    }

    @Override
    public int getCount() {
        if(adInfoBeans==null || adInfoBeans.isEmpty())
            return 0;
        // Example: with 3 ads, position 7 maps to 7 % 3 = 1, the second ad.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int pos) {
        // getListSize is nonzero here as long as callers stay within getCount, which is 0 for an
        // empty list, so the modulo never divides by zero.
        return adInfoBeans.get(pos % getListSize());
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
            convertView = mInflaters.inflate(R.layout.adapter_home_adview, null);

            holder.myad = (ImageView) convertView.findViewById(R.id.mall_adimage);

            // The size is applied once, at inflation; recycled views keep it.
            ViewGroup.LayoutParams lp = holder.myad.getLayoutParams();
            lp.width = displayWidth;
            lp.height = displayHeight;
            holder.myad.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same modulo folding as getItem turns the huge virtual position into a real list
        // index.
        int currentPos = position % getListSize();
        String url = UrlUtil.processUrl(APIService.IMAGE, adInfoBeans.get(currentPos).getmImageUrl());
        ImageLoader.getInstance().displayImage(url, holder.myad, ImageLoaderConfig.bannerOpList);
        return convertView;
    }

    class ViewHolder {
        public ImageView myad;
    }
}
