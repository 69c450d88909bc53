/*
 * Row adapter for the activity report article lists: passes the Holder class and row layout to the
 * base adapter, then fills each row's date, read count, title and icon from one ArticleInfo.
 */
package com.zenlevio.tumour.page.v3;

import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.zenlevio.tumour.article.BaseArticleAdapter;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.view.RatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityArticleAdapter extends BaseArticleAdapter {

    protected ActivityArticleAdapter() {
        // Holder's four package-private fields are the views bindView writes to.
        super(Holder.class, R.layout.li_activity_report_article);
    }

    @Override
    protected void bindView(Object holder, ArticleInfo info) {
        // The holder arrives as Object, so it is cast back to the Holder type passed to the super
        // constructor.
        Holder h = (Holder) holder;
        h.tvDate.setText(info.getTime());
        h.tvCount.setText(String.format("阅读次数：%d", info.getReadCount()));
        h.tvTitle.setText(info.getTitle());
        ImageLoader.getInstance().displayImage(info.getIcon(), h.iv, ImageLoaderConfig.opList);
    }

    public static class Holder {
        TextView tvDate;
        TextView tvCount;
        TextView tvTitle;
        RatioImageView iv;
    }
}
