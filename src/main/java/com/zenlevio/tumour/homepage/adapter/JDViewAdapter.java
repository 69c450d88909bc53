/*
 * Supplies announcement rows to a JDAdverView. getView inflates a blank row, and setItem fills it
 * with the content text and a timestamp that DateUtil formats from the announcement's order time.
 * The constructor throws when given no announcements, yet setDatas and clearDatas can later leave
 * the list null or empty.
 */
package com.zenlevio.tumour.homepage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.AnnouncementInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DateUtil;
import com.zenlevio.tumour.view.JDAdverView;

import java.util.List;

public class JDViewAdapter {

    private List<AnnouncementInfo> mDatas;

    public JDViewAdapter(List<AnnouncementInfo> datas) {
        this.mDatas = datas;
        if(datas==null || datas.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    public void setDatas(List<AnnouncementInfo> datas) {
        this.mDatas = datas;
    }

    public void addDatas(List<AnnouncementInfo> datas) {
        // The first batch is kept as the list itself, so later appends and clearDatas change the
        // list that caller passed in.
        if(this.mDatas==null)
            this.mDatas=datas;
        else
            this.mDatas.addAll(datas);
    }

    /**
     * 清掉数据
     */
    public void clearDatas(){
        if(mDatas!=null){
            mDatas.clear();
        }
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public AnnouncementInfo getItem(int position) {
        return mDatas.get(position);
    }

    public View getView(JDAdverView parent) {
        // Inflated with a null parent, so the layout_ attributes on the row's root element are not
        // applied here.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_jdview, null);
    }

    public void setItem(View view, AnnouncementInfo data) {
        TextView tv = (TextView) view.findViewById(R.id.contentView);
        tv.setText(data.getContent());

        TextView timeView= (TextView) view.findViewById(R.id.timeView);
        timeView.setText(DateUtil.getTimestampString(data.getOrderTime()));
    }
}
