/*
 * Builds a banner pager in code, sized from the screen width. It shows an empty adapter at once
 * and asks the server for the banners of the view number given in its arguments. When the reply
 * holds a bannerList, Gson turns it into Ad objects and a new adapter replaces the empty one.
 */
package com.zenlevio.tumour.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The older pages' banner: the banners of one view (its number) in a pager.
 */
public class BannerFragment extends Fragment {

    private static final String ARG_VIEW = "view";

    private ViewPager pager;

    public static BannerFragment newInstance(int viewId) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(getActivity());
        // The height is the screen width times 35/72; for example, a width of 1080 gives 1080 * 35
        // / 72 = 525 pixels.
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().widthPixels * 35 / 72));
        // An empty adapter lets the pager lay out before the reply arrives.
        pager.setAdapter(new BannerPageAdapter(getActivity(), new ArrayList<Ad>()));
        // Without arguments the request uses view 0.
        APIService.getInstance().getTGBannerList(getActivity(), getArguments() == null ? 0 : getArguments().getInt(ARG_VIEW), new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                JSONArray ja = resultJo.optJSONArray("bannerList");
                // A reply without bannerList leaves the pager empty; a missing activity means the
                // fragment has been detached, so its result is dropped.
                if (ja != null && getActivity() != null) {
                    List<Ad> list = new Gson().fromJson(ja.toString(), new TypeToken<List<Ad>>() {}.getType());
                    pager.setAdapter(new BannerPageAdapter(getActivity(), list));
                }
            }
        });
        return pager;
    }
}
