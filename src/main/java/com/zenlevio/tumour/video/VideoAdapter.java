/*
 * Builds rows from ArrayAdapter's one-line platform layout and puts each video's title in it.
 */
package com.zenlevio.tumour.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The older video list's rows: each video's title.
 */
public class VideoAdapter extends ArrayAdapter<Video> {

    public VideoAdapter(Context context, List<Video> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView when one is given. The cast holds because that layout's root is
        // a TextView, and the title replaces the text taken from toString.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(getItem(position).getTitle());
        return tv;
    }
}
