/*
 * Builds a horizontal row of equally weighted tabs from the TabEntity array given to the
 * constructor. Each tab has a name, an indicator and a RedPointView bound to the tab's red-point
 * key. The view is inflated once and cached in rootView, and the first tab is selected while it is
 * built. A click reads the tab's position from its view tag and updates every tab's selected state
 * and indicator. When a listener is set, it also hides that tab's red point in RedPointManage and
 * then reports the index and entity.
 */
package com.zenlevio.tumour.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;

public class TopTabFragment extends Fragment implements View.OnClickListener {

    public interface OnTabSelectListener {
        public void onSelect(int index, TabEntity tab);
    }

    private View rootView;
    private LinearLayout lyTabContainer;
    private TabEntity[] mTabs;
    /**
     * Starts at -1 so the selectTab(0) call during creation is not skipped by the same-index
     * check.
     */
    private int currentIndex = -1;
    private OnTabSelectListener listener;

    public TopTabFragment() {
    }

    /**
     * Only this constructor sets mTabs. With the no-argument one, addTabs adds nothing and
     * selectTab returns at once.
     */
    @SuppressLint("ValidFragment")
    public TopTabFragment(TabEntity[] tabs) {
        mTabs = tabs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls reuse the same view and its tabs.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A cached view can still belong to the previous container. It is removed first because
        // adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_tab, container, false);

        lyTabContainer = (LinearLayout) view.findViewById(R.id.lyTabContainer);

        addTabs();
        selectTab(0);

        return view;
    }

    private void addTabs() {
        if (mTabs == null || mTabs.length == 0) return;

        LayoutInflater li = LayoutInflater.from(getActivity());
        // The weight sum equals the tab count and each tab gets weight 1. With 4 tabs, each takes
        // a quarter of the row.
        lyTabContainer.setWeightSum(mTabs.length);
        int len = mTabs.length;
        for (int i = 0; i < len; i++) {
            TabEntity tab = mTabs[i];
            View tabView = li.inflate(R.layout.li_top_tab_item, lyTabContainer, false);
            TextView tvName = (TextView) tabView.findViewById(R.id.tvName);
            RedPointView redpoint = (RedPointView) tabView.findViewById(R.id.redPoint);
            tvName.setText(tab.getName());
            // The key is set before the tab is attached; the view checks the state again once it
            // is attached.
            redpoint.setRedPointKey(tab.getRedPoint());
            // The position is stored as an Integer tag so onClick can map the clicked view back to
            // mTabs.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lyTabContainer.addView(tabView, lp);
            // Every tab with a key is marked shown when the tabs are built. A key shared by two
            // tabs is stored once, and both tabs' views react to it.
            if (!TextUtils.isEmpty(tab.getRedPoint())) {
                RedPointManage.getInstance().show(tab.getRedPoint());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public OnTabSelectListener getListener() {
        return listener;
    }

    public void setListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTab(int index) {
        if (index == currentIndex || mTabs == null) return;
        int len = mTabs.length;
        for (int i = 0; i < len; i++) {
            TabEntity entity = mTabs[i];
            // Relies on child i of the container being tab i, which holds because addTabs adds one
            // child per entry, in order. Each item layout must contain tvIndicator.
            View tabView = lyTabContainer.getChildAt(i);
            TextView tvIndicator = (TextView) tabView.findViewById(R.id.tvIndicator);
            if (i == index) {
                tabView.setSelected(true);
                tvIndicator.setVisibility(View.VISIBLE);
            } else {
                tabView.setSelected(false);
                tvIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set in addTabs, so this is always the tab's position in mTabs.
        Integer i = (Integer) v.getTag();
        selectTab(i);
        if (listener != null) {
            final TabEntity tab = mTabs[i];
            if (!TextUtils.isEmpty(tab.getRedPoint())){
                // runOnUiThread runs at once when already on the UI thread, so from a click the
                // point is hidden before onSelect runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPointManage.getInstance().hide(tab.getRedPoint());
                    }
                });

            }
            // The listener is told even when the clicked tab was already selected.
            listener.onSelect(i, tab);
        }
    }
}
