/*
 * Shows a banner child fragment above a grid of six fixed medical service entries, each with a
 * title, an icon and a summary. The constructor builds these entries. The root view is created
 * once and reused, and it is removed from any previous parent before onCreateView returns it.
 * Tapping a grid cell shows a short toast with that entry's title.
 */
package com.zenlevio.tumour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenlevio.tumour.banner.BannerFragment;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class MedicalFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CollegeFragment";

    private FunGridAdapter adapter;
    private BannerFragment frgBanner;
    private GridView gv;
    private View rootView;

    /**
     * Filled in the constructor, so the entries exist before any view is created and are kept when
     * the view is recreated.
     */
    private List<GridItem> gvList = new ArrayList<>(9);

    public MedicalFragment() {
        // Insertion order is grid order; FunGridAdapter sets spacer weights from each entry's even
        // or odd position.
        gvList.add(new GridItem("", "咨询医生",
                R.drawable.medical_consultation, "选定肿瘤医生并进行图文咨询和电话咨询"));
        gvList.add(new GridItem("", "多学科会诊",
                R.drawable.medical_check, "预约肿瘤分子，循环肿瘤细胞检测，基因测序"));
        gvList.add(new GridItem("", "面诊加号",
                R.drawable.medical_interrogation, "预约与肿瘤专家面对面深度问诊，多学科会诊"));
        gvList.add(new GridItem("", "特需服务",
                R.drawable.medical_special_service,
                "一键呼叫医生助理，即时咨询与预约特需服务"));
        gvList.add(new GridItem("", "电子病历",
                R.drawable.medical_record, "记录病历，让自己和医生对病情变化一目了然"));
        gvList.add(new GridItem("", "我的提醒",
                R.drawable.medical_remind, "设置预约提醒，用药提醒，复诊提醒"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // The reused root view is removed from its previous container, because a view can have
        // only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.frg_medical, null);
        ViewAttacher.attach(v, this);
        // The banner is looked up through the child fragment manager by the id frgBanner, so the
        // inflated layout must declare it there; otherwise findFragmentById returns null.
        frgBanner = (BannerFragment) getChildFragmentManager().findFragmentById(R.id.frgBanner);
        // Runs after ViewAttacher.attach, since setUpGv uses gv, which is not assigned anywhere
        // else in this class.
        setUpGv();
        return v;
    }

    private void setUpGv() {
        // The adapter receives gvList itself, so adapter positions and gvList indexes match.
        adapter = new FunGridAdapter(getActivity(), gvList, R.layout.gv_6_cells_1);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes gvList directly, which matches the adapter because
                // both use the same list.
                Toast.makeText(getActivity(), gvList.get(position).getTitle(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
