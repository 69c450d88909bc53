/*
 * Inflates the category layout, whose root element is itself a GridView, and passes it to
 * ViewAttacher.attach with this fragment, which also serves as the click listener that reads the
 * clicked view's id.
 */
package com.zenlevio.tumour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenlevio.tumour.view.ViewAttacher;

import java.util.List;

public class CategoryFragment extends Fragment implements View.OnClickListener {
    private GridView gv;
    private List<CategoryItem> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_category,null);
        ViewAttacher.attach(v,this);
        // The cast holds only while the layout's root element is a GridView; any other root makes
        // it throw ClassCastException.
        gv = (GridView)v;
        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

        }
    }
}
