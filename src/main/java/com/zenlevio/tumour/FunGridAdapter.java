/*
 * Binds a list of GridItem entries to grid cells inflated from the layout id passed to the
 * constructor, each showing an icon and a title. A cell is inflated only when no recycled view is
 * offered; its Holder is stored as the view's tag and reused afterwards. On every bind, the two
 * spacer views in a cell get weights that depend on whether the position is even or odd, so cells
 * alternate their spacing across two columns.
 */
package com.zenlevio.tumour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.view.ViewAttacher;

import java.util.List;

public class FunGridAdapter extends BaseAdapter {
    private static final String TAG = "GVAdapter";
    private Context context;
    private List<GridItem> list;
    private int layout;

    public FunGridAdapter(Context context, List<GridItem> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the list size yield null rather than an IndexOutOfBoundsException.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItem gv = (GridItem) getItem(position);
        Holder holder;
        // Only a freshly inflated view gets a new Holder; recycled views carry the one set below
        // in their tag.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(context);
            // Passing parent with attachToRoot false resolves the cell's layout params against the
            // grid without adding the cell to it.
            convertView = li.inflate(layout, parent, false);
            holder = new Holder();
            ViewAttacher.attach(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each spacer's params are read from its own view so the two weights are set independently.
        LinearLayout.LayoutParams lpLeft = (LinearLayout.LayoutParams) holder.tvLeftSpace.getLayoutParams();
        LinearLayout.LayoutParams lpRight = (LinearLayout.LayoutParams) holder.tvRightSpace.getLayoutParams();
        // Weights split the leftover width. Position 4 gives column 0: left spacer 1, right spacer
        // 2, so one third and two thirds of the spare space. Position 5 reverses this. Both
        // branches set both weights, so a recycled cell never keeps the previous row's values.
        int columnIndex = position % 2;
        if (columnIndex == 0) {
            lpLeft.weight = 1;
            lpRight.weight = 2;
        } else if (columnIndex == 1) {
            lpLeft.weight = 2;
            lpRight.weight = 1;
        }
        holder.tvTitle.setText(gv.getTitle());
        holder.iv.setImageResource(gv.getIcon());
        return convertView;
    }

    /**
     * Fields are filled by ViewAttacher from the inflated cell layout; tvSummary
     * is not read here.
     */
    class Holder {
        ImageView iv;
        TextView tvTitle, tvSummary;
        TextView tvLeftSpace, tvRightSpace;
    }
}
