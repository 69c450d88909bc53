/*
 * Backs a list view of articles. It keeps one list that the set, add, clear and remove methods
 * edit in place, and each of them calls notifyDataSetChanged after a change. getView binds each
 * row to the article's title, summary and preview image. Each inflated row's image view is sized
 * to the pixel dimensions of a bundled placeholder drawable, which the constructor measures once.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.zenlevio.tumour.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

    private List<ArticleInfo> articleInfos;
    private Context mContext;
    private int displayWidth;
    private int displayHeight;

    public ArticleListAdapter(Context mContext) {
        this(mContext, null);
    }

    public ArticleListAdapter(Context mContext, List<? extends ArticleInfo> infoList) {
        this.mContext = mContext;
        if (infoList == null) {
            articleInfos = new ArrayList<ArticleInfo>();
        } else {
            // The caller's list is kept by reference, not copied, so the in-place edits below
            // change that same list object for both sides.
            articleInfos = (List<ArticleInfo>) infoList;
        }

        // The drawable is decoded only to read its size and is then recycled; decodeResource
        // scales for the device density, so the size is in device pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_image_wjz);
        displayHeight = bitmap.getHeight();
        displayWidth = bitmap.getWidth();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public List<ArticleInfo> getArticleInfos() {
        return articleInfos;
    }

    public void clearArticleList() {
        articleInfos.clear();
        notifyDataSetChanged();
    }

    public void setArticleInfos(List<? extends ArticleInfo> infoList) {
        // Clears before copying, so passing null empties the adapter; passing the list returned by
        // getArticleInfos also ends empty, since it is the same object cleared here.
        articleInfos.clear();
        if (infoList != null) {
            articleInfos.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    public void addArticleInfos(List<? extends ArticleInfo> infoList) {
        // A null argument is ignored entirely and no refresh is sent.
        if (infoList != null) {
            articleInfos.addAll(infoList);
            notifyDataSetChanged();
        }
    }

    public void removeItem(ArticleInfo info) {
        if (info != null) {
            // Removes the first element equal to info by equals; if none matches the list is
            // unchanged, but a refresh still fires.
            articleInfos.remove(info);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (articleInfos == null || articleInfos.isEmpty())
            return 0;
        return articleInfos.size();
    }

    @Override
    public Object getItem(int pos) {
        return articleInfos.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the article when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_article_item, null);
            holder.articleImage = (ImageView) convertView.findViewById(R.id.article_image);
            holder.articleName = (TextView) convertView.findViewById(R.id.article_name);
            holder.articleSummary = (TextView) convertView.findViewById(R.id.article_content);
            holder.readCount = (TextView) convertView.findViewById(R.id.read_count);

            // The fixed size is set only when a row is first inflated; recycled rows keep it from
            // that pass.
            ViewGroup.LayoutParams lp = holder.articleImage.getLayoutParams();
            lp.width = displayWidth;
            lp.height = displayHeight;
            holder.articleImage.setLayoutParams(lp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Resets the summary so that a recycled row shows no leftover summary when the new
            // article has an empty one.
            holder.articleSummary.setText("");
        }

        ArticleInfo info = articleInfos.get(position);
        holder.articleName.setText(info.getTitle());
        String summary = info.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            holder.articleSummary.setText(summary);
        }
        // The preview path is passed through UrlUtil.processUrl with APIService.IMAGE, and the
        // image then loads into the view asynchronously.
        String url = UrlUtil.processUrl(APIService.IMAGE, info.getPreviewImg());
        ImageLoader.getInstance().displayImage(url, holder.articleImage, ImageLoaderConfig.articleList);

        return convertView;
    }

    private class ViewHolder {
        ImageView articleImage;
        TextView articleName;
        TextView articleSummary;
        TextView readCount;
    }

}
