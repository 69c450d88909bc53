/*
 * A list adapter with exactly one row, whose view hosts a given Fragment so that a fragment can
 * sit inside a list. The row layout is inflated with the host activity or the parent fragment's
 * activity as context. Once the row has been laid out, the fragment is added to the container id
 * through the activity's support FragmentManager or the parent's child FragmentManager. The
 * fragmentAdded flag limits that add to one commit over the adapter's lifetime.
 */
package com.zenlevio.tumour.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.R;

public class SingleItemFragmentAdapter extends BaseAdapter {
    /**
     * Each constructor sets only one of parentFrg and fa; getView prefers fa when choosing a
     * context and a FragmentManager.
     */
    private Fragment parentFrg;
    private FragmentActivity fa;
    private int layout;
    private int addID;
    private Fragment fragment;
    /**
     * Set after the single commit. The layout listener is never removed and fires on every layout
     * pass, so this flag is what stops repeated adds.
     */
    private boolean fragmentAdded = false;

    public SingleItemFragmentAdapter(Fragment frg, int layout, int addID, Fragment fragment) {
        this.parentFrg = frg;
        this.layout = layout;
        this.addID = addID;
        this.fragment = fragment;
    }

    public SingleItemFragmentAdapter(FragmentActivity fa, int layout, int addID, Fragment fragment) {
        this.fa = fa;
        this.layout = layout;
        this.addID = addID;
        this.fragment = fragment;
    }

    public SingleItemFragmentAdapter(FragmentActivity fa, Fragment fragment) {
        this(fa, R.layout.li_single_item_container, R.id.container, fragment);
    }

    public SingleItemFragmentAdapter(Fragment frg, Fragment fragment) {
        this(frg, R.layout.li_single_item_container, R.id.container, fragment);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a fresh placeholder on each call; the row carries no data item.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Context context = null;
            // A parent fragment that is not added is skipped as a context source.
            if (fa != null) {
                context = fa;
            } else if (parentFrg != null && parentFrg.isAdded()) {
                context = parentFrg.getActivity();
            }
            convertView = View.inflate(context, layout, null);
            // 布局完成后再把 fragment 加入容器，只加一次
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FragmentManager fm = null;
                    if (fa != null) {
                        fm = fa.getSupportFragmentManager();
                    } else if (parentFrg != null && parentFrg.isAdded()) {
                        fm = parentFrg.getChildFragmentManager();
                    }
                    if (fm != null) {
                        FragmentTransaction ft = fm.beginTransaction();
                        // Skips the add when the container already holds this same fragment.
                        if (fm.findFragmentById(addID) != fragment) {
                            if (!fragmentAdded) {
                                ft.add(addID, fragment);
                                ft.commit();
                                fragmentAdded = true;
                            }
                        }
                    }
                }
            });
        }
        return convertView;
    }
}
