/*
 * Adds to the shared row views the text view and the form, education, graphic message and medical
 * record boxes a chat row may show. initBaseHolder fills the shared views first and then these,
 * and returns the holder itself so it can be set as the row view's tag in one call.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;

/**
 * A text row's views: the plain text, and the boxes for forms, education articles and graphic
 * messages that the rows show in its place.
 */
public class DescriptionViewHolder extends BaseHolder {

	/**
	 * The row's plain text; FileChattingRow shows its voice and file captions here.
	 */
	private TextView descTextView;
	/**
	 * The row's content container; FileChattingRow takes its clicks and finds the image view
	 * inside it.
	 */
	private LinearLayout parentlayout;
	/**
	 * FileChattingRow hides linearLayout, patientEducationLayout and xyMessage before showing its
	 * own content.
	 */
	private View linearLayout;
	private TextView textView;
	private TextView patiDocText;
	private TextView viewFeedbackText;
	private View patientEducationLayout;
	private TextView patientEducationText;
	private View xyMessage;
	private TextView graphicMsgTitle;
	private TextView graphicMsgData;
	private ImageView graphicMsgPic;
	private TextView graphicMsgContent;
	/**
	 * Any of these stays null when the row's layout lacks its id.
	 */
	private View sendMedicalRecord;

	public DescriptionViewHolder(int type) {
		super(type);
	}

	/**
	 * @param receive whether the row is a received one (it then has no send state)
	 */
	public BaseHolder initBaseHolder(View view, boolean receive) {
		// Fills BaseHolder's fields before this class's own, so one call readies every getter.
		initBaseViews(view);
		descTextView = (TextView) view.findViewById(R.id.chatting_content_itv);
		parentlayout = (LinearLayout) view.findViewById(R.id.parentlayout);
		linearLayout = view.findViewById(R.id.linearLayout);
		textView = (TextView) view.findViewById(R.id.textView);
		patiDocText = (TextView) view.findViewById(R.id.patiDocText);
		viewFeedbackText = (TextView) view.findViewById(R.id.viewFeedbackText);
		patientEducationLayout = view.findViewById(R.id.patientEducationLayout);
		patientEducationText = (TextView) view.findViewById(R.id.patientEducationText);
		xyMessage = view.findViewById(R.id.xyMessage);
		graphicMsgTitle = (TextView) view.findViewById(R.id.graphicMsgTitle);
		graphicMsgData = (TextView) view.findViewById(R.id.graphicMsgData);
		graphicMsgPic = (ImageView) view.findViewById(R.id.graphicMsgPic);
		graphicMsgContent = (TextView) view.findViewById(R.id.graphicMsgContent);
		sendMedicalRecord = view.findViewById(R.id.sendMedicalRecord);
		// Returning itself lets a caller build, fill and tag in one expression, as FileChattingRow
		// does.
		return this;
	}

	public TextView getDescTextView() {
		return descTextView;
	}

	public LinearLayout getParentlayout() {
		return parentlayout;
	}

	public View getLinearLayout() {
		return linearLayout;
	}

	public TextView getTextView() {
		return textView;
	}

	public TextView getPatiDocText() {
		return patiDocText;
	}

	public TextView getViewFeedbackText() {
		return viewFeedbackText;
	}

	public View getPatientEducationLayout() {
		return patientEducationLayout;
	}

	public TextView getPatientEducationText() {
		return patientEducationText;
	}

	public View getXYMessage() {
		return xyMessage;
	}

	public TextView getGraphicMsgTitle() {
		return graphicMsgTitle;
	}

	public TextView getGraphicMsgData() {
		return graphicMsgData;
	}

	public ImageView getGraphicMsgPic() {
		return graphicMsgPic;
	}

	public TextView getGraphicMsgContent() {
		return graphicMsgContent;
	}

	public View getSendMedicalRecord() {
		return sendMedicalRecord;
	}
}
