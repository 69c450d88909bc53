/*
 * Shows a titled page of article lists, one tab and swipeable page per column returned by the
 * column request for module 31. onCreateView builds the view once and caches it; building it wires
 * the title bar and starts the column request. The HTTP callback appends parsed columns to the
 * shared list, and onFinish hands off to setUpPages, which builds the tab strip and pager from
 * that list. The pager and the tab strip are then kept in step in both directions through their
 * listeners.
 */
package com.zenlevio.tumour.page.v3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleListFragment;
import com.zenlevio.tumour.frame.Column;
import com.zenlevio.tumour.frame.TabEntity;
import com.zenlevio.tumour.frame.TopTabFragment;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.user.PersonalCenterActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReportFragment extends Fragment {
    private TitleView title;
    private FrameLayout lyTop;
    private ViewPager vp;
    private TopTabFragment tabFragment;
    private LoadingView ldv;

    private List<Column> list = new ArrayList<>();
    private Fragment[] fragments;
    private View rootView;

    public ActivityReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching rootView means inflation and the column request happen once per fragment
        // instance, even when the fragment's view is created again.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before being returned for reattachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_report,
                container, false);
        ldv = (LoadingView) view.findViewById(R.id.ldv);
        title = (TitleView) view.findViewById(R.id.title);
        vp = (ViewPager) view.findViewById(R.id.vp);
        lyTop = (FrameLayout) view.findViewById(R.id.lyTop);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int pressed) {
                // Tapping the left side of the title opens the personal center; the right side
                // does nothing.
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onRightClick(int pressed) {
            }
        });
        title.setTitleString(new Copywriting("tab2_name_ver4", "最新发布").toString());
        // Pages are not built here; they are built only once the request reports completion.
        loadCloumn();

        return view;
    }

    private void setUpPages() {
        // With no columns, nothing is built: the pager gets no adapter and tabFragment stays null.
        if (!list.isEmpty()) {
            TabEntity[] entities = new TabEntity[list.size()];
            fragments = new Fragment[list.size()];
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Column column = list.get(i);
                entities[i] = new TabEntity(column.getName());
                // Index i in entities, fragments and list refers to the same column, so tab i
                // matches page i. Each page gets its own adapter instance.
                fragments[i] = ArticleListFragment.newInstance(column.getId(), null, new ActivityArticleAdapter());
            }
            tabFragment = new TopTabFragment(
                    entities
            );
            // The tab strip goes into lyTop through the child fragment manager, so it is nested in
            // this fragment's lifecycle.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.lyTop, tabFragment);
            ft.commit();
            vp.setAdapter(new FragmentPagerAdapter(
                    getChildFragmentManager()
            ) {
                @Override
                public int getCount() {
                    // The page count is fixed by the fragments array built above; it does not
                    // follow later changes to list.
                    return fragments.length;
                }

                @Override
                public Fragment getItem(int i) {
                    return fragments[i];
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Only an index-based label is returned here; the visible tab names come from
                    // the TabEntity array.
                    return "title - " + position;
                }
            });
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe to another page moves the tab highlight to match.
                    tabFragment.selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            tabFragment.setListener(new TopTabFragment.OnTabSelectListener() {

                @Override
                public void onSelect(int index, TabEntity tab) {
                    // A tab tap changes the page only when the pager is not already on it.
                    if (index != vp.getCurrentItem()) {
                        vp.setCurrentItem(index);
                    }
                }
            });
        }

    }

    private void loadCloumn() {
        // The loading state stays until onFinish switches back to the content.
        ldv.switchToLoading();
        APIService.getInstance().getColumnByModulId(getActivity(), 31, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                JSONArray ja = resultJo.optJSONArray("list");
                List<Column> subList = Column.parseJa(ja);
                // Parsed columns are appended to the fragment's list, which setUpPages reads.
                list.addAll(subList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ldv.switchToContent();
                // setUpPages relies on list having been filled by onEnd before this callback runs.
                setUpPages();
            }
        });
    }

}
