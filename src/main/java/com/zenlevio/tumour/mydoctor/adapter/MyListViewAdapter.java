/*
 * Adapts a list of Doctor to rows inflated from doctor_list_view_item. Each new row gets a
 * ViewHolder stored in its tag, which holds the looked-up name text and head image, so recycled
 * rows skip findViewById.
 */
package com.zenlevio.tumour.mydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.bean.Doctor;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {

    public List<Doctor> doctor;
    private LayoutInflater mInflater;
    public Context context;

    public MyListViewAdapter(Context context, List<Doctor> doctor) {
        this.context = context;
        this.doctor = doctor;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows. getItem has no such guard and relies on the list view
        // asking only for positions below getCount.
        if (doctor != null && !doctor.isEmpty()) {
            return doctor.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return doctor.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params from the list
            // while letting the list view attach the row itself.
            convertView = mInflater.inflate(R.layout.doctor_list_view_item, parent, false);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.doctorName);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.listheadImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        return convertView;
    }

    private class ViewHolder {
        TextView addDoctorData;
        TextView mTextView;
        ImageView imageView;
    }


}
