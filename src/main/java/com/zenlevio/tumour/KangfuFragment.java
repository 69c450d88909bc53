/*
 * Builds a tab screen as one ListView whose LinkAdapter holds a sequence of child adapters: a
 * banner first, and then, once APIService returns the module list, a title row per column followed
 * by either a grid of labels or a list of articles. The root view is built once and returned again
 * on later onCreateView calls, so the request and the appending of sections happen with that
 * single build. Taps on a label, an article or a section's more button log a MobclickAgent event
 * keyed by column id and start an activity with those ids as extras. A LoadingView shows its
 * loading state from the start of the request until the handler's onFinish.
 */
package com.zenlevio.tumour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.article.ArticalActivity;
import com.zenlevio.tumour.article.ArticalListActivity;
import com.zenlevio.tumour.article.ArticleAdapter;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.article.BaseArticleAdapter;
import com.zenlevio.tumour.article.Label;
import com.zenlevio.tumour.article.LabelActivity;
import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.LinkAdapter;
import com.zenlevio.tumour.view.LoadingView;
import com.zenlevio.tumour.view.SingleItemFragmentAdapter;
import com.zenlevio.tumour.view.SingleItmAdapter;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link KangfuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class KangfuFragment extends Fragment{
    /**
     * Created through BannerFragment.newInstance and shown as the list's first child adapter via
     * SingleItemFragmentAdapter.
     */
    private BannerFragment bannerFragment;
    /**
     * Cached root view; reusing it keeps the list and its loaded sections when the fragment's view
     * is requested again.
     */
    private View rootView;

    /**
     * Top-level adapter of lv; section adapters are appended to it in the order the server lists
     * the columns.
     */
    private LinkAdapter adapter;
    private TitleView title;
    private ListView lv;
    private LoadingView ldv;

    /**
     * @return A new instance of fragment KangfuFragment.
     */
    public static KangfuFragment newInstance() {
        KangfuFragment fragment = new KangfuFragment();
        // An empty Bundle is attached so getArguments returns a non-null value.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public KangfuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A reused root view may still be attached to the previous container; a view can have only
        // one parent, so it is removed first, because adding it again would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against container with attachToRoot false gives the root its layout params
        // without adding it, leaving that to the fragment manager.
        View v = inflater.inflate(R.layout.fragment_kangfu, container, false);
        // title, lv and ldv are not assigned anywhere else in this class and are used right after
        // this call.
        ViewAttacher.attach(v, this);
        // The title text comes from a Copywriting looked up by key and turned into a string with
        // toString.
        title.setTitleString(new Copywriting("tab2_name_ver2").toString());

        bannerFragment = BannerFragment.newInstance(16);
        // The banner is the first child adapter, so it stays above every section that loadModule
        // appends later.
        adapter = new LinkAdapter(new BaseAdapter[]{
                new SingleItemFragmentAdapter(getActivity(), bannerFragment),
        });
        lv.setAdapter(adapter);
        // Because this runs only when rootView is first built, recreating the view hierarchy does
        // not request and append the sections again.
        loadModule();
        return v;
    }

    private OnFragmentInteractionListener mListener;

    public void loadModule() {
        // Pairs with switchToContent in the handler's onFinish.
        ldv.switchToLoading();
        APIService.getInstance().getModuleManageList(getActivity(), new HttpHandler() {
            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                JSONArray ja = resultJo.optJSONArray("list");
                // Without a list array nothing is appended and no refresh is triggered.
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        String columnName = jo.optString("column_name");
                        int columnID = jo.optInt("column_id", 0);
                        int showType = jo.optInt("show_type", 0);    // 0为显示方式为Label 1为显示方式为Article
                        BaseAdapter sectionAdapter = createSectionAdapter(columnName,columnID,showType);
                        adapter.addAdapter(sectionAdapter);
                        // A show_type other than 0 or 1 gets its title row but no body.
                        if(showType == 0){
                            JSONArray labelJa = jo.optJSONArray("label");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds Label objects rather than generic maps.
                            Type type = new TypeToken<ArrayList<Label>>() {}.getType();
                            // The org.json array is serialised back to text because Gson parses
                            // from a JSON string here.
                            ArrayList<Label> list = gson.fromJson(labelJa.toString(), type);
                            GridView gv = createLabelGridView(columnName,columnID,showType,list);
                            // The whole grid is wrapped in a SingleItmAdapter and added to the
                            // outer adapter as one child adapter after the section title.
                            SingleItmAdapter labelGridViewAdapter = new SingleItmAdapter(getActivity(),gv);
                            adapter.addAdapter(labelGridViewAdapter);
                        }else if(showType == 1){
                            JSONArray articleJa = jo.optJSONArray("article");
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ArticleInfo>>(){}.getType();
                            ArrayList<ArticleInfo> list = gson.fromJson(articleJa.toString(),type);
                            // The anonymous subclass keeps the parent's row view and only adds a
                            // click listener to it.
                            BaseArticleAdapter articleAdapter = new ArticleAdapter(true){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    // The listener is replaced on every getView call, including
                                    // for recycled rows, so a tap always reports the row's current
                                    // position.
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int i = position;
                                            ArticleInfo article = (ArticleInfo) getItem(i);
                                            Map<String, String> map = new HashMap<>();
                                            // The event carries the column and article ids as
                                            // strings, because the event map holds only String
                                            // values.
                                            map.put("column",String.valueOf(columnID));
                                            map.put("article",String.valueOf(article.getId()));
                                            MobclickAgent.onEvent(getActivity(), "kangfu_article_click", map);
                                            Intent intent = new Intent(getActivity(),ArticalActivity.class);
                                            intent.putExtra("article_id",article.getId());
                                            startActivity(intent);
                                        }
                                    });
                                    return view;
                                }
                            };
                            // Context and list are set before the adapter is added, so it can
                            // supply rows as soon as the outer adapter asks.
                            articleAdapter.setContext(getActivity());
                            articleAdapter.setList(list);
                            adapter.addAdapter(articleAdapter);
                        }
                    }
                    // The outer adapter is notified once, after every section has been appended,
                    // rather than once per section.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ldv.switchToContent();
            }
        });
    }


    /**
     * Inflates the label grid with no parent and gives it a GridLabelAdapter over list. A tap logs
     * the column and label ids and opens ArticalListActivity with the column id, the column name
     * as title, and the label id.
     */
    private GridView createLabelGridView(final String columnName, final int columnID, final int showType, List<Label> list) {
        GridView gv = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.kangfu_label_section_grid_view,null,false);
        gv.setAdapter(new GridLabelAdapter(getActivity(),list));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the grid's own adapter, so position indexes the list passed
                // in here.
                Label label = (Label) parent.getAdapter().getItem(position);
                Map<String, String> map = new HashMap<>();
                map.put("column",String.valueOf(columnID));
                map.put("label", String.valueOf(label.getId()));
                MobclickAgent.onEvent(getActivity(), "kangfu_label_click", map);
                Intent intent = new Intent(getActivity(), ArticalListActivity.class);
                intent.putExtra("column", columnID);
                intent.putExtra("title", columnName);
                intent.putExtra("label", label.getId());
                startActivity(intent);
            }
        });
        return gv;
    }

    /**
     * Returns a one-row adapter for a column's title. Its more button opens LabelActivity when
     * showType is 0 and ArticalListActivity when it is 1, each with the column id and name, after
     * logging the matching click event. Any other showType makes the button do nothing.
     */
    private BaseAdapter createSectionAdapter(final String columnName, final int columnID, final int showType) {
        BaseAdapter sectionAdapter = new SingleItmAdapter(getActivity(),R.layout.li_kangfu_section_title){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row view and its children are looked up on every bind; the listener is set
                // again each time, and its captured column values stay fixed for this adapter.
                View sectionView = super.getView(position, convertView, parent);
                TextView tvSection = (TextView) sectionView.findViewById(R.id.tvSection);
                Button btnMore = (Button) sectionView.findViewById(R.id.btnMore);
                tvSection.setText(columnName);

                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showType == 0) {
                            Map<String, String> map = new HashMap<>();
                            map.put("column", String.valueOf(columnID));
                            MobclickAgent.onEvent(getActivity(), "kangfu_label_more_click", map);

                            Intent intent = new Intent(getActivity(), LabelActivity.class);
                            intent.putExtra("column", columnID);
                            intent.putExtra("title", columnName);
                            startActivity(intent);
                        } else if (showType == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("column", String.valueOf(columnID));
                            MobclickAgent.onEvent(getActivity(), "kangfu_article_more_click", map);

                            Intent intent = new Intent(getActivity(), ArticalListActivity.class);
                            intent.putExtra("column", columnID);
                            intent.putExtra("title", columnName);
                            startActivity(intent);
                        }
                    }
                });
                return sectionView;
            }
        };
        return sectionAdapter;
    }


    /**
     * Forwards uri only while a listener is set; otherwise the call has no effect.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach stops the fragment from calling into an activity it no
        // longer belongs to.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * A static nested class, so it holds no reference to the fragment; with its private
     * constructor only KangfuFragment can create it.
     */
    public static class GridLabelAdapter extends BaseAdapter {
        private Context context;
        private List<Label> list;

        private GridLabelAdapter(Context context, List<Label> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // A null list gives null; otherwise an out-of-range position throws from list.get.
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Label label = (Label) getItem(position);
            Holder holder;
            if (convertView == null) {
                // Cells are inflated with no parent, and a recycled cell reuses the Holder kept in
                // its tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.gr_kangfu_label, null, false);
                holder = new Holder();
                ViewAttacher.attach(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // ImageLoader fetches label.getImage() into the cell's ImageView asynchronously, using
            // the shared opList display options.
            ImageLoader.getInstance().displayImage(label.getImage(), holder.iv, ImageLoaderConfig.opList);
            holder.tvName.setText(label.getName());
            return convertView;
        }

        class Holder {
            ImageView iv;
            TextView tvName;
        }
    }
}
