/*
 * Draws each article of the list it was given. getView reuses the row when it can, fills in title,
 * summary and read count, and has Universal Image Loader load the icon with the articleList
 * options. The list is kept by reference, so a caller that changes it must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.zenlevio.tumour.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.homepage.bean.ArticleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The older article lists' rows (favourites, diagnosis lists): title, summary, icon and reads of
 * each article in the caller's list, which the adapter keeps, not copies.
 */
public class ArticleListsAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ArticleInfo> articleInfos;

	public ArticleListsAdapter(Context context, List<ArticleInfo> articleInfos) {
		this.mContext = context;
		this.articleInfos = articleInfos;
	}

	@Override
	public int getCount() {
		// The list must not be null, since the constructor takes it as is.
		return articleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return articleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_article_item, parent, false);
		}
		ArticleInfo info = articleInfos.get(position);
		((TextView) convertView.findViewById(R.id.article_name)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.article_content)).setText(info.getSummary());
		((TextView) convertView.findViewById(R.id.read_count)).setText(String.valueOf(info.getReadCount()));
		// Called for recycled rows too, so the loader replaces any picture a reused view still
		// shows.
		ImageLoader.getInstance().displayImage(info.getIcon(), (ImageView) convertView.findViewById(R.id.article_image),
				ImageLoaderConfig.articleList);
		return convertView;
	}
}
