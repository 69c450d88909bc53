/*
 * Builds one image view per ad up front, loads each ad's image into it and tags the view with its
 * ad. The pager then adds and removes these prebuilt views. A null or empty list still yields one
 * untagged placeholder page, which ignores clicks. A click opens a URL or an article, depending on
 * the ad's jump type. notifyDataSetChanged rebuilds every view and makes the pager drop its old
 * pages.
 */
package com.zenlevio.tumour.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlevio.tumour.article.ArticalActivity;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.view.RatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerPageAdapter extends PagerAdapter implements View.OnClickListener{
	private Context context;
	private List<Ad> list;
	private List<ImageView> ivList;
	/**
	 * How many coming getItemPosition calls must still answer POSITION_NONE after a data change.
	 */
	private int mChildCount = 0;
	public BannerPageAdapter(Context context, List<Ad> list) {
		this.context = context;
		this.list = list;
		setUp();
	}
	private void setUp(){
		// getCount is at least 1, so there is always at least one view.
		ivList = new ArrayList<ImageView>(getCount());
		
		Point p = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(p);
		int x = p.x;
		int len = getCount();
		for (int i = 0; i < len; i++) {
			RatioImageView iv = new RatioImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setRatio(2.057143f);
			iv.setRatioType(1);
			iv.setOnClickListener(this);
			ivList.add(iv);
			// The placeholder page made for a null or empty list gets no image and no tag; onClick
			// relies on the missing tag.
			if (null != list && i < list.size()) {
				ImageLoader.getInstance().displayImage(list.get(i).getImage(), iv, ImageLoaderConfig.opList);
				iv.setTag(list.get(i));
			}
		}
	}
	public ImageView getImageView(int position){
		return null != ivList && position >= 0 && position < ivList.size() ? ivList.get(position) : null;
	}
	@Override
	public int getCount() {
		// E.g. an empty list gives 1 placeholder page, and three ads give 3 pages.
		return null != list && !list.isEmpty() ? list.size() : 1;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, since instantiateItem returns the view as its key.
		return view == object;
	}
	@Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        // Removes the view that was added for this page. After setUp has rebuilt ivList, the
        // current entry is a new object rather than the one that was added.
        container.removeView((View) object);  
	}
	@Override  
    public Object instantiateItem(ViewGroup container, int position) {  
        // Returns the view prebuilt in setUp instead of inflating a new one.
        ImageView iv = getImageView(position);  
        container.addView(iv);  
        return iv;  
    }
	@Override
    public void notifyDataSetChanged() {
        // The count is taken before the views are rebuilt. With 3 pages, the next 3
        // getItemPosition calls answer POSITION_NONE, so ViewPager destroys and re-instantiates
        // those pages and picks up the new views. Later calls fall back to the default.
        mChildCount = getCount();
		setUp();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if ( mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }
	@Override
	public void onClick(View v) {
		Ad ad = (Ad)v.getTag();
		// the placeholder page shown for an empty list carries no ad
		if (ad == null) {
			return;
		}
		String jumpType = ad.getJumptype();
		String jumpParam = ad.getParam();
		
		if ("url".equals(jumpType)) {
			// A malformed parameter, or no app to handle the URI, is caught and only printed.
			try{
				Uri uri = Uri.parse(jumpParam);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if ("article".equals(jumpType)) {
			// Any jump type other than "url" or "article" does nothing.
			Intent intent = new Intent(context, ArticalActivity.class);
			intent.putExtra("article_id", jumpParam);
			context.startActivity(intent);
		}
	}
}
