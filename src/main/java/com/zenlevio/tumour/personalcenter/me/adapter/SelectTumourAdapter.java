/*
 * Lists BaikeCategory items, each row with a checkbox that cannot be tapped. A row shows as
 * checked if its id equals that of selectCate or if its position equals selectedPosition, so both
 * can mark rows at the same time. setBaikeCategories and setSelectedPosition redraw the list.
 */
package com.zenlevio.tumour.personalcenter.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.baike.BaikeCategory;

import java.util.List;

public class SelectTumourAdapter extends BaseAdapter {
    private List<BaikeCategory> baikeCategories;
    private Context mContext;

    public BaikeCategory getSelectCate() {
        return selectCate;
    }

    /**
     * Unlike the other setters this does not call notifyDataSetChanged, so the change shows the
     * next time rows are bound.
     */
    public void setSelectCate(BaikeCategory selectCate) {
        this.selectCate = selectCate;
    }

    private BaikeCategory selectCate;

    public SelectTumourAdapter(Context context) {
        this.mContext = context;
    }

    public void setBaikeCategories(List<BaikeCategory> baikeCategories) {
        this.baikeCategories = baikeCategories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 until setBaikeCategories supplies a list.
        return baikeCategories != null ? baikeCategories.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return baikeCategories != null ? baikeCategories.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * -1 matches no row position, so by itself it checks nothing.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.select_something_item, null);
            holder = new ViewHolder();
            holder.selectItemContent = (TextView) view.findViewById(R.id.select_item_content);
            holder.choose_cb = (CheckBox) view.findViewById(R.id.choose_cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.choose_cb.setClickable(false);//禁止点击

        if (selectCate != null) {
            // Matched by id rather than by position: a category handed in from elsewhere checks
            // whichever row carries the same id, whatever its index.
            if (baikeCategories.get(i).getId().equals(selectCate.getId())) {
                holder.choose_cb.setChecked(true);
            } else {
                if (selectedPosition == i) {
                    holder.choose_cb.setChecked(true);
                } else {
                    holder.choose_cb.setChecked(false);
                }
            }
        } else {
            if (selectedPosition == i) {
                holder.choose_cb.setChecked(true);
            } else {
                holder.choose_cb.setChecked(false);
            }
        }
        holder.selectItemContent.setText(baikeCategories.get(i).getName());
        return view;
    }

    private class ViewHolder {
        TextView selectItemContent;
        CheckBox choose_cb;
    }
}
