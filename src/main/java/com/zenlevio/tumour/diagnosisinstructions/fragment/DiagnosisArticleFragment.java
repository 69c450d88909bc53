/*
 * Shows articles for a chosen cancer and diagnosis section through a child ArticleListFargment.
 * setData keeps the previous and the current pair and reloads only when either name has changed; a
 * load also needs a non-empty, numeric diagnosis id.
 */
package com.zenlevio.tumour.diagnosisinstructions.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.diagnosisinstructions.bean.DiagnosisSession;
import com.zenlevio.tumour.personalcenter.collection.fragment.ArticleListFargment;
import com.zenlevio.tumour.util.BaseFragment;

public class DiagnosisArticleFragment extends BaseFragment {
	private ArticleListFargment article;
	private Cancer oldCancer = new Cancer();
	private DiagnosisSession oldDiagnosis = new DiagnosisSession();
	private Cancer newCancer = new Cancer();
	private DiagnosisSession newDiagnosis = new DiagnosisSession();

	/**
	 * Empty names let the first setData compare names with equals without a null check.
	 */
	public DiagnosisArticleFragment() {
		newCancer.setName("");
		newDiagnosis.setName("");

		oldCancer.setName("");
		oldDiagnosis.setName("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.simple_fragment, null);

		// setData may already have created the list fragment before the view exists; that instance
		// is reused and is added only when it is not yet attached.
		if (article == null) {
			article = new ArticleListFargment();
		}
		if (!article.isAdded()) {
			// Added through this fragment's child manager so it follows this fragment's own view.
			getChildFragmentManager().beginTransaction().add(R.id.fragment_container, article).commit();
		}

		return view;
	}

	public void setData(Cancer cancer, DiagnosisSession diagnosis) {
		if (cancer != null && diagnosis != null && cancer.getName() != null && diagnosis.getName() != null) {

			// The pair shifts on every valid call, whether or not it reloads. A first call with
			// names A and B compares against the empty placeholders and loads, and a second call
			// with the same names loads nothing.
			oldCancer = newCancer;
			newCancer = cancer;
			oldDiagnosis = newDiagnosis;
			newDiagnosis = diagnosis;
			if (!oldCancer.getName().equals(newCancer.getName()) || !oldDiagnosis.getName().equals(newDiagnosis.getName())) {

				getArticles();
			}

		}
	}

	private void getArticles() {
		if (article == null) {
			article = new ArticleListFargment();
		}
		if (!TextUtils.isEmpty(newDiagnosis.getId())) {

			article.setPageNo(1);
			article.setFlag(2);
			article.setCancerType(String.valueOf(newCancer.getId()));
			article.setColumnId(newDiagnosis.getId());
			int columnId = 0;
			if (!TextUtils.isEmpty(newDiagnosis.getId())) {
				// Integer.valueOf throws NumberFormatException if the id is not numeric.
				columnId = Integer.valueOf(newDiagnosis.getId());
			}
			int cancerId = newCancer.getId();

			article.getArticleList(2, columnId, cancerId, null);
		}
	}
}
