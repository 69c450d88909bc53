/*
 * Abstract base fragment that shows articles in a ListView with an empty-state layout and opens
 * the tapped article. onCreateView inflates the layout, binds the views, then calls
 * configListView, which creates the adapter and the click listener. Subclasses that inflate their
 * own layout must assign articleListView and lyEmpty before calling configListView. A tapped item
 * of type "2" opens the video player with the whole article attached; any other type opens the
 * article screen with only its id.
 */
package com.zenlevio.tumour.article.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.diagnosisinstructions.fragment.DiagnosisArticleListFragment;
import com.zenlevio.tumour.homepage.adapter.ArticleListAdapter;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 文章列表
 */
public abstract class ArticleListFragment extends BaseFragment {

    /**
     * Set by onCreateView or by a subclass; configListView dereferences it, so it must be non-null
     * before that call.
     */
    protected ListView articleListView;// 文章列表
    protected FrameLayout lyEmpty;// 空布局
    protected TextView emptyView;
    protected ArticleListAdapter adapter;// 文章列表适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_list, container, false);
        articleListView = (ListView) rootView.findViewById(R.id.articleListView);
        lyEmpty = (FrameLayout) rootView.findViewById(R.id.lyEmpty);
        emptyView = (TextView) rootView.findViewById(R.id.emptyTextView);
        configListView();
        return rootView;
    }

    protected void configListView() {
        articleListView.setFooterDividersEnabled(false);
        articleListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // lyEmpty is shown in place of the list whenever the adapter has no items.
        articleListView.setEmptyView(lyEmpty);
        adapter = new ArticleListAdapter(getActivity());
        articleListView.setAdapter(adapter);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter rather than the field, so the
                // position matches whatever adapter the ListView actually holds, including a
                // header wrapper.
                Adapter adapter = (Adapter) parent.getAdapter();
                ArticleInfo temp = (ArticleInfo) adapter.getItem(position);
                if (temp != null) {
                    String article_id = temp.getArticleId();
                    Intent intent = null;
                    if (temp.getType().equals("2"))  {
                        intent = new Intent(getActivity(), VideoPlayActivity.class);
                        intent.putExtra("article_id", article_id);
                        intent.putExtra("article", temp);
                    } else {
                        intent = new Intent(getActivity(), ArticleActivity.class);
                        intent.putExtra("article_id", article_id);
                    }
                    startActivityForResult(intent, 1);

                    // Only the DiagnosisArticleListFragment subclass records the click analytics
                    // event; other subclasses open the article without it.
                    if (ArticleListFragment.this instanceof DiagnosisArticleListFragment) {
                        // 统计文章点击事件
                        MobclickAgent.onEvent(getActivity(), "info_article");
                    }
                }
            }
        });
    }

}
