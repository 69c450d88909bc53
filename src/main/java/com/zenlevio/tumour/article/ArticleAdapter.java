/*
 * Binds ArticleInfo records to article list rows: the superclass gets the Holder class and the row
 * layout, and bindView fills one holder from one record. The needSummary flag is fixed at
 * construction and picks one of two row styles: the summary shown with a one-line title, or the
 * summary hidden with a two-line title.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleAdapter extends BaseArticleAdapter {

    private Context context;

    private List<ArticleInfo> list;

    private boolean needSummary = false;

    public ArticleAdapter() {
        super(Holder.class, R.layout.lv_article);
    }

    public ArticleAdapter(boolean needSummary) {
        super(Holder.class, R.layout.lv_article);
        this.needSummary = needSummary;
    }

    @Override
    protected void bindView(Object viewHolder, ArticleInfo info) {
        Holder holder = (Holder) viewHolder;

        ImageLoader.getInstance().displayImage(info.getIcon(), holder.iv, ImageLoaderConfig.opList);

        holder.tvTitle.setText(info.getTitle());

        holder.tvSummary.setText(info.getSummary());

        // The read count is shown after a fixed label prefix.
        holder.tvRight.setText("阅读 " + info.getReadCount());

        holder.tvTime.setText(info.getTime());

        // Both branches set visibility and line count, so neither style depends on what the views
        // held before.
        if (needSummary) {
            holder.tvSummary.setVisibility(View.VISIBLE);
            holder.tvTitle.setLines(1);
        } else {
            holder.tvSummary.setVisibility(View.GONE);
            holder.tvTitle.setLines(2);
        }
    }

    static class Holder {
        ImageView iv;

        TextView tvTitle;
        TextView tvSummary;
        TextView tvRight;

        TextView tvTime;
    }
}
