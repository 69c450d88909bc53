/*
 * Shows a list of Comment objects as list rows and lets a logged-in user like a comment or take
 * the like back. getView reuses each row through a Holder, which ViewAttacher fills and which is
 * stored as the row's tag. The like button also carries the row's Comment as its tag, so one click
 * handler can tell which comment was tapped. A tap first goes through UserManager's login check.
 * Then zan sends the toggle request, updates the Comment's flag and count on success, and calls
 * notifyDataSetChanged so getView redraws the row. The section text appears only in the first
 * row's header.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.ViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {


	private Context context;
	private List<Comment> list;
	/**
	 * Static, so it is shared by every adapter instance and built only on the first construction.
	 * It uses a grey placeholder for the loading, empty-URI and failure states, and caches in
	 * memory and on disk.
	 */
	public static DisplayImageOptions op;
	private String section;
	
	public CommentAdapter(Context context, List<Comment> list, String section) {
		super();
		this.context = context;
		this.list = list;
		this.section = section;
		if (op == null) {
			ColorDrawable drawable = new ColorDrawable(
					Color.parseColor("#E4E4E4"));
			op = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(drawable).showImageOnFail(drawable)
					.showImageOnLoading(drawable).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an index exception.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Comment comment = (Comment) getItem(position);
		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.li_comment, parent, false);
			holder = new Holder();
			ViewAttacher.attach(convertView, holder);
			convertView.setTag(holder);
			// The listener is set only when the row is first inflated; on reuse only the button's
			// tag needs rebinding.
			holder.btnZan.setOnClickListener(this);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The tag is reset on every bind because a recycled row would otherwise still point at the
		// comment it showed before.
		holder.btnZan.setTag(comment);
		holder.tvAuthor.setText(comment.getAuthorName());
		holder.tvContent.setText(comment.getContent());
		holder.tvDate.setText(comment.getDate());
		holder.tvZanCount.setText(String.valueOf(comment.getZanCount()));
		holder.tvSection.setText(section);

		ImageLoader.getInstance().displayImage(comment.getAuthorHead(),
				holder.ivHead, op);

		// The pressed icon needs both a login and hasZan > 0. A logged-out user always sees the
		// plain icon, whatever the comment's flag says.
		if (UserManager.getInstance().isLogined() && comment.getHasZan() > 0) {
			holder.btnZan.setBackgroundResource(R.drawable.zan_pressed);
		} else {
			holder.btnZan.setBackgroundResource(R.drawable.zan);
		}
		
		// Each branch sets visibility explicitly because a recycled row may carry the state of
		// another position. Only the last row hides its bottom divider.
		if (position == getCount() - 1) {
			holder.divBottom.setVisibility(View.GONE);
		}else{
			holder.divBottom.setVisibility(View.VISIBLE);
		}
		
		// The cast needs lyContent to sit inside a LinearLayout. Row 0 gets the top divider and
		// the section header with no top margin; every later row hides both and gets an 11dp top
		// margin.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.lyContent.getLayoutParams();
		if (position == 0) {
			holder.divTop.setVisibility(View.VISIBLE);
			holder.lySection.setVisibility(View.VISIBLE);
			lp.setMargins(0, 0, 0, 0);
		}else{
			holder.divTop.setVisibility(View.GONE);
			holder.lySection.setVisibility(View.GONE);
			lp.setMargins(0, DPIUtil.dip2px(11), 0, 0);
		}
		
		holder.lyContent.setLayoutParams(lp);

		return convertView;
	}

	class Holder {
		ImageView ivHead;
		TextView tvAuthor;
		TextView tvDate;
		TextView divTop;
		TextView divBottom;
		TextView tvContent;
		TextView btnZan;
		TextView tvZanCount;
		TextView tvSection;
		LinearLayout lySection;
		RelativeLayout lyContent;
	}

	private void zan(final View v, final Comment comment) {
		// Action 0 takes back an existing like and action 1 adds one. The button stays disabled
		// until onFinish, so repeated taps can't start overlapping requests.
		final int action = comment.getHasZan() > 0 ? 0 : 1;
		v.setEnabled(false);
		APIService.getInstance().zanComment(context, comment.getId(), action,
				new HttpHandler() {

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						// Server failures are sent to onError so that both paths show the same
						// action-specific toast.
						onError();
					}

					@Override
					public void onError() {
						super.onError();
						if (action > 0) {
							Toast.makeText(context, "点赞失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "取消赞失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Only a "success" result changes the model. For example, an unliked
						// comment with count 4 sends action 1 and ends with hasZan 1 and count 5.
						// Any other result shows the error toast.
						if ("success".equals(resultJo.opt("result"))) {
							comment.setHasZan(action);
							if (action > 0) {
								Toast.makeText(context, "已点赞",
										Toast.LENGTH_SHORT).show();
								comment.setZanCount(comment.getZanCount() + 1);
							} else {
								Toast.makeText(context, "已取消赞",
										Toast.LENGTH_SHORT).show();
								comment.setZanCount(comment.getZanCount() - 1);
							}
							notifyDataSetChanged();
						} else {
							onError();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The button is enabled again here, on every outcome, after the success or
						// error handling.
						v.setEnabled(true);
					}
					
					
				});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnZan:
			// The Runnable runs once the login check lets the tap through. It reads the comment
			// from the tag set in getView.
			UserManager.getInstance().checkLoginAndStartIntent(context,
					new Runnable() {

						@Override
						public void run() {
							Comment comment = (Comment) v.getTag();
							zan(v, comment);
						}
					});

			break;

		default:
			break;
		}
	}

	
	
	
}
