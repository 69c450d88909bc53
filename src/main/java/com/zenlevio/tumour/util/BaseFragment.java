/*
 * Forwards the loading dialog and network check to the host, and lays a guide view over the
 * window's decor view. setGuideView must come before addGuideView. The shown flag is stored
 * through MyPreferences under the page's class name.
 */
package com.zenlevio.tumour.util;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base page: the host screen's loading dialog and network check, and a one-time guide overlay
 * kept per page class.
 */
public class BaseFragment extends Fragment {
    private View guideView;

    /**
     * The cast needs the fragment to be attached to a BaseActivity host, and the two methods below
     * rely on the same.
     */
    public void showDialog() {
        ((BaseActivity) getActivity()).showDialog();
    }

    public void hideDialog() {
        ((BaseActivity) getActivity()).hideDialog();
    }

    public boolean checkNetWork() {
        return ((BaseActivity) getActivity()).checkNetWork();
    }

    public void setGuideView(View guideView) {
        this.guideView = guideView;
    }

    /**
     * Shows the guide set by setGuideView over the whole screen, unless this page was guided
     * before; removeBtn, or the overlay itself when it is null, closes it for good.
     */
    public void addGuideView(TextView removeBtn) {
        // The runtime subclass name is the key, so each page class is guided once, separately from
        // the others.
        final String key = getClass().getName();
        if (guideView == null || MyPreferences.activityIsGuided(getActivity(), key)) {
            return;
        }
        final View guide = guideView;
        final FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
        View.OnClickListener remove = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(guide);
                // The flag is written only on that click, so leaving without tapping shows the
                // guide again next time.
                MyPreferences.setIsGuided(v.getContext().getApplicationContext(), key);
            }
        };
        (removeBtn == null ? guide : removeBtn).setOnClickListener(remove);
        frameLayout.addView(guide);
    }
}
