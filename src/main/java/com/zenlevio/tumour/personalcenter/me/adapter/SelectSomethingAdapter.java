/*
 * Backs selection lists in one of three row styles, chosen by the mode given at construction. Mode
 * 0, from the two-argument constructor, shows plain strings through
 * DoctorInfoManagerUtil.getNameOrId. Mode 2 shows DoctorInfoBean names with a checkbox, and any
 * other mode shows bean names with an arrow and the checkbox hidden. In the checkbox modes at most
 * one row is checked: the row whose position equals checkBoxFlag, which setCheckBoxFlag updates
 * before redrawing.
 */
package com.zenlevio.tumour.personalcenter.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoBean;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoManagerUtil;

import java.util.List;

public class SelectSomethingAdapter extends BaseAdapter {
    private List<String> grades;
    private List<DoctorInfoBean> doctorInfoBeans;
    private Context mContext;
    /**
     * 0 means the string list is in use; any other value means the bean list is.
     */
    private int mFlag = 0;

    public void setCheckBoxFlag(int checkBoxFlag) {

        this.checkBoxFlag = checkBoxFlag;
        notifyDataSetChanged();
    }

    /**
     * Position of the checked row; -1 matches no row, so nothing is checked until setCheckBoxFlag
     * is called.
     */
    private int checkBoxFlag = -1;

    public SelectSomethingAdapter(Context context, List<String> grades) {
        mContext = context;
        this.grades = grades;
    }

    public SelectSomethingAdapter(Context context, List<DoctorInfoBean> doctorInfoBeans, int flag) {
        mFlag = flag;
        mContext = context;
        this.doctorInfoBeans = doctorInfoBeans;
    }

    @Override
    public int getCount() {
        if (mFlag == 0) {
            // Returns 0 when the list for the current mode was never supplied, so an adapter built
            // with the other constructor shows no rows.
            return grades != null ? grades.size() : 0;
        } else {
            return doctorInfoBeans != null ? doctorInfoBeans.size() : 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mFlag == 0) {
            return grades != null && grades.size() >= i ? grades.get(i) : null;
        } else {
            return doctorInfoBeans != null && doctorInfoBeans.size() >= i ? doctorInfoBeans.get(i) : null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A new row is inflated only when no recycled view is offered; otherwise its holder is
        // read back from the view's tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.select_something_item, null);
            holder = new ViewHolder();
            holder.selectItemContent = (TextView) view.findViewById(R.id.select_item_content);
            holder.choose_cb = (CheckBox) view.findViewById(R.id.choose_cb);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The checkbox cannot be toggled by a tap; it only mirrors checkBoxFlag.
        holder.choose_cb.setClickable(false);//禁止点击
        if (mFlag == 0) {
            holder.selectItemContent.setText(DoctorInfoManagerUtil.getNameOrId(grades.get(i), 0));
            if (checkBoxFlag == i) {

                holder.choose_cb.setChecked(true);
            } else {
                holder.choose_cb.setChecked(false);
            }
        } else if (mFlag == 2) {
            if (checkBoxFlag == i) {
                holder.choose_cb.setChecked(true);
            } else {
                holder.choose_cb.setChecked(false);
            }
            holder.selectItemContent.setText(doctorInfoBeans.get(i).getName());
        } else {
            holder.selectItemContent.setText(doctorInfoBeans.get(i).getName());
            // In this mode the row shows an arrow in place of the checkbox.
            holder.choose_cb.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        TextView selectItemContent;
        CheckBox choose_cb;
        ImageView arrow;
    }
}
