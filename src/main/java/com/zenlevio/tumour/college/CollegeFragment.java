/*
 * Home tab fragment that shows a banner child fragment above a six-cell grid. Each cell opens its
 * own screen, chosen by the cell's string ID. The title bar's right button opens search. Its left
 * button opens tumour-type selection; the chosen type is shown on the button and saved to
 * SharedPreferences, where it is read back each time the view is built. The root view is built
 * once and reused whenever the fragment recreates its view.
 */
package com.zenlevio.tumour.college;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenlevio.tumour.DPIUtil;
import com.zenlevio.tumour.FunGridAdapter;
import com.zenlevio.tumour.GridItem;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.AnswerActivity;
import com.zenlevio.tumour.article.ArticalListActivity;
import com.zenlevio.tumour.article.ExpertActivity;
import com.zenlevio.tumour.article.SearchActivity;
import com.zenlevio.tumour.article.StarActivity;
import com.zenlevio.tumour.baike.BaikeActivity;
import com.zenlevio.tumour.baike.BaikeCategory;
import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.video.VideoListActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.zenlevio.tumour.personalcenter.me.choosetumour.TumourSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class CollegeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "CollegeFragment";

	/**
	 * Filled in the constructor, so the cells exist before any view is built.
	 */
	private List<GridItem> gvList = new ArrayList<GridItem>(9);
	private GridView gv;
	private BannerFragment frgBanner;
	private FunGridAdapter adapter;
	private static final int RESULT_GET_PICTURE = 0;
	private static final int RESULT_CAPTURE = 1;
	private String picturePath;
	private String capturePath;
	private View rootView;
	private TitleView title;

	/**
	 * The six cells, by the ids that the grid's click handler tells apart; the screens they open
	 * take their titles from the same copywriting keys.
	 */
	public CollegeFragment() {
		gvList.add(new GridItem("education", new Copywriting("fun_name_edu").toString(), R.drawable.college_education, null));
		gvList.add(new GridItem("video", "视频", R.drawable.college_video, null));
		gvList.add(new GridItem("answer", new Copywriting("fun_name_qa").toString(), R.drawable.college_answer, null));
		gvList.add(new GridItem("recure", "最新疗法", R.drawable.college_recure, null));
		gvList.add(new GridItem("experts", new Copywriting("fun_name_experts").toString(), R.drawable.college_experts, null));
		gvList.add(new GridItem("star", new Copywriting("fun_name_star").toString(), R.drawable.college_star, null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is created only once. On later calls it is detached from its old parent
		// first, because a view with a parent cannot be added to another container.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// Inflated with a null root, so the container passed in is not used here.
		View v = inflater.inflate(R.layout.frg_college,null);
		ViewAttacher.attach(v, this);
		// The banner is added as a child fragment into a slot inside the new view; commit is
		// asynchronous, so it attaches later.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		frgBanner = BannerFragment.newInstance(1);
		ft.add(R.id.frgBanner, frgBanner);
		ft.commit();
		
		setUpGv();
		title.setTitleString(new Copywriting("tab1_name_ver2").toString());
		// Left button gets 10 dp of padding on the left and 4 dp on the right.
		title.getLeftButton(0).setPadding(DPIUtil.dip2px(10), 0, DPIUtil.dip2px(4), 0);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void onRightClick(int button) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
			@Override
			public void OnLeftClick(int button) {
				Intent intent = new Intent(getActivity(), TumourSelectActivity.class);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
		// Runs after the title is set up, so the button shows the saved name, or the default name
		// when nothing is saved.
		loadCategory();  
		return v;
	}

	private void setUpGv() {
		adapter = new FunGridAdapter(getActivity(), gvList, R.layout.gv_6_cells_1);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cells are matched by ID string, not by position, so reordering gvList keeps each
				// cell's target. An unknown ID only shows its title as a toast.
				String titleID = gvList.get(position).getId();
				String titleStr = gvList.get(position).getTitle();
				if ("education".equals(titleID)) {
					Intent intent = new Intent(getActivity(), BaikeActivity.class);
					getActivity().startActivity(intent);
				} else if ("video".equals(titleID)) {
					Intent intent = new Intent(getActivity(), VideoListActivity.class);
					getActivity().startActivity(intent);
				} else if ("answer".equals(titleID)) {
					// 问答
					Intent intent = new Intent(getActivity(), AnswerActivity.class);
					getActivity().startActivity(intent);
				} else if ("recure".equals(titleID)) {
					// 最新疗法
					Intent intent = new Intent(getActivity(), ArticalListActivity.class);
					intent.putExtra("column", 3);
					// The cell's title is passed on, so the opened list shows the same label as
					// the cell.
					intent.putExtra("title", titleStr);
					getActivity().startActivity(intent);
				} else if ("experts".equals(titleID)) {
					// 专家
					Intent intent = new Intent(getActivity(), ExpertActivity.class);
					getActivity().startActivity(intent);
				} else if ("star".equals(titleID)) {
					Intent intent = new Intent(getActivity(), StarActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), titleStr, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the selector is handled; data must then carry a
		// BaikeCategory under "cancer".
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			BaikeCategory category = (BaikeCategory) data.getParcelableExtra("cancer");
			title.setLeftBtnValue(category.getName(), null, 0);
			// Saved so that loadCategory shows this choice the next time the view is built.
			saveCategory(category);
		}

	}
	private void saveCategory(BaikeCategory category){
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously and its result is ignored.
		SharedPreferences.Editor ed = getActivity().getSharedPreferences("tumour_type", 0).edit();
		ed.putString("id", category.getId());
		ed.putString("name", category.getName());
		ed.commit();
	}
	private void loadCategory(){
		SharedPreferences sp = getActivity().getSharedPreferences("tumour_type", 0);
		// With nothing saved, the defaults are ID "all" and name "全部". Only the name reaches the
		// title button.
		String id = sp.getString("id", "all");
		String name = sp.getString("name", "全部");
		BaikeCategory category = new BaikeCategory(id, name);
		title.setLeftBtnValue(category.getName(), null, 0);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
