/*
 * Shows the user's reminders in a paged pull-to-refresh list. createView inflates the layout, sets
 * up the list and starts the first load. loadRemind requests page pageNo of size pageSize, parses
 * the response's "list" array with Gson into Remind objects, and either replaces or appends to the
 * list. It also updates hasNextPage and pageNo. The pull listener records the pull direction, and
 * the refresh listener reads it to choose between reloading from page 1 and fetching the next
 * page.
 */
package com.zenlevio.tumour.health;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.view.LoadingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderFragment extends Fragment {
    private int pageSize = 5;
    /**
     * Next page to request; it goes up after each response that has a "list" array and goes back
     * to 1 on a pull from the top.
     */
    private int pageNo = 1;
    private boolean hasNextPage = false;
    private LoadingView ldv;
    private PullToRefreshListView ptr;
    private ListView lv;
    private RemindAdapter adapter;
    private List<Remind> list = new ArrayList<>();
    /**
     * Last direction reported by the pull-event listener; onRefresh reads it to decide what a
     * refresh means.
     */
    private PullToRefreshBase.Mode direction;
    /**
     * Cached so the layout is inflated, and the first loadRemind runs, only once per fragment
     * instance.
     */
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_reminder, container, false);
        ptr = (PullToRefreshListView) v.findViewById(R.id.ptr);
        ldv = (LoadingView) v.findViewById(R.id.ldv);
        setUpListView();
        loadRemind();
        return v;
    }

    private void setUpListView() {
        lv = ptr.getRefreshableView();
        // BOTH allows pulling from the top to reload and from the bottom to load more.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        lv.setSelector(android.R.color.transparent);
        lv.setDividerHeight(0);
        adapter = new RemindAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                ReminderFragment.this.direction = direction;
            }
        });
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // With pageNo at 1, the response clears the list before adding the new page.
                    hasNextPage = true;
                    pageNo = 1;
                    loadRemind();

                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // A pull from the bottom with no further pages only closes the refresh
                    // indicator.
                    if (hasNextPage) {
                        loadRemind();
                    } else {
                        ptr.onRefreshComplete();
                    }
                }
            }
        });
    }

    public void loadRemind() {
        // The full loading view is shown only while nothing is listed; otherwise existing items
        // stay visible during the request.
        if (list.size() == 0) {
            ldv.switchToLoading();
        } else {
            ldv.switchToContent();
        }
        APIService.getInstance().getRemindList(getActivity(), com.zenlevio.tumour.user.UserManager.getInstance().getSaveID(), "", "", pageNo, pageSize, new HttpHandler() {
            @Override
            public void onEnd(String retCode, String retMsg, JSONObject resultJo) {
                super.onEnd(retCode, retMsg, resultJo);
                // optJSONArray returns null when "list" is missing or not an array; then paging
                // stops and pageNo is left unchanged.
                JSONArray ja = resultJo.optJSONArray("list");
                if (ja != null) {
                    GsonBuilder gb = new GsonBuilder();
                    gb.setDateFormat("yyyy-MM-dd");
                    Gson gson = gb.create();
                    Type type = new TypeToken<ArrayList<Remind>>() {
                    }.getType();
                    // The list is cleared only once the response arrives, so old items remain
                    // visible while a reload is in progress.
                    if (pageNo == 1)
                        list.clear();
                    ArrayList<Remind> subList = gson.fromJson(ja.toString(), type);
                    if (!subList.isEmpty()) {
                        list.addAll(subList);
                    }
                    adapter.notifyDataSetChanged();
                    // With pageSize 5, a page of 3 items ends paging, while a page of 5 assumes
                    // another page exists.
                    if (subList.size() < pageSize) {
                        hasNextPage = false;
                    } else {
                        hasNextPage = true;
                    }
                    // For example, after page 1 loads, the next bottom pull requests page 2.
                    pageNo++;
                } else {
                    hasNextPage = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull indicator whether the request succeeded or not.
                if (ptr.isRefreshing()) {
                    ptr.onRefreshComplete();
                }
                ldv.switchToContent();
                // The arguments (false, true) select only the bottom loading layout, so these
                // labels affect only pulls from the end.
                ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
                // When no pages remain, the footer shows a fixed message and no spinner drawable.
                if (!hasNextPage) {
                    loading.setPullLabel("没有数据了哦");
                    loading.setLoadingDrawable(null);
                    loading.setLastUpdatedLabel("没有数据了哦");
                    loading.setRefreshingLabel("");
                } else {
                    // Restores the default footer text and rotating drawable once more pages are
                    // available.
                    String s = ptr.getResources().getString(R.string.pull_to_refresh_pull_label);
                    Drawable d = ptr.getResources().getDrawable(R.drawable.default_ptr_rotate);
                    loading.setPullLabel(s);
                    loading.setLoadingDrawable(d);
                    loading.setRefreshingLabel(ptr.getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                }
            }
        });
    }

}
