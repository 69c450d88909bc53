/*
 * Inflates one row layout per question and fills the title and content views on every call, for
 * new and recycled rows alike.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.tumour.R;

import java.util.List;

/**
 * The question list's rows: a question's title over its content.
 */
public class QuestionAdapter extends BaseAdapter {

	private Context context;
	private List<Question> list;

	public QuestionAdapter(Context context, List<Question> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list from the constructor is used as given and never replaced, so it must not be
		// null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.li_question, parent, false);
		}
		// Views are looked up again on each call, since no holder is kept; a recycled row simply
		// gets new text.
		Question question = list.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(question.getTitle());
		((TextView) convertView.findViewById(R.id.tvContent)).setText(question.getContent());
		return convertView;
	}
}
