/*
 * Hosts a general article list: it reads the title, column, label and cancer-type flag from the
 * launching intent, shows the title, and places an ArticleListFragment in the R.id.frgArticle
 * container unless one is already there. The left title button closes the screen; the fragment
 * does all loading and display.
 */
package com.zenlevio.tumour.article;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

/**
 * Description : 一般文章列表
 */
public class ArticalListActivity extends BaseActivity implements View.OnClickListener {
    private TitleView title;

    private String titleStr;
    private int column;
    private int label;
    private boolean filter_cancer_type = false;
    private boolean need_banner;

    private ArticleListFragment articleListFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        // title has no other assignment here, so this attach call has to run before title is used
        // below.
        ViewAttacher.attach(this);
        titleStr = getIntent().getStringExtra("title");
        // A missing column extra falls back to 1 and a missing label to 0; both are passed to the
        // fragment unchanged.
        column = getIntent().getIntExtra("column", 1);
        label = getIntent().getIntExtra("label", 0);
        filter_cancer_type = getIntent().getBooleanExtra("filter_cancer_type", false);
        need_banner = getIntent().getBooleanExtra("need_banner", false);

        title.setTitleString(titleStr);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int which) {
                finish();
            }

            @Override
            public void onRightClick(int which) {

            }
        });


        // After the activity is re-created, the fragment manager may already hold the fragment,
        // and re-using it avoids adding a second list on top of the first.
        articleListFragment = (ArticleListFragment) getSupportFragmentManager().findFragmentById(R.id.frgArticle);


        if (articleListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // With a null head the fragment sets ArticleAdapter on the list directly rather than
            // wrapping it in a LinkAdapter.
            BaseAdapter headAdapter = null;

            articleListFragment = ArticleListFragment.newInstance(column, headAdapter, new ArticleAdapter(true));

            // The fragment has no view yet, so setmLabel only stores the value and does not start
            // a load; the first page is requested when the fragment builds its view.
            articleListFragment.setmLabel(label);
            articleListFragment.setFilterCancerType(filter_cancer_type);
            ft.add(R.id.frgArticle, articleListFragment);
            ft.commit();
        }
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_artical_list;
    }

    @Override
    protected void initView() {

    }

    private void search(String inputKeyword) {

    }


}
