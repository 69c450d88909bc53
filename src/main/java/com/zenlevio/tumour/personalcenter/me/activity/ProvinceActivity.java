/*
 * Shows the list of provinces and, when one is tapped, opens CityActivity with that province's
 * bean and then closes itself. The names come from the province_item string array, are wrapped
 * into DoctorInfoBean objects by DoctorInfoManagerUtil, and are shown by SelectSomethingAdapter in
 * its arrow-row mode. Each row position is paired with the resource array id at the same index of
 * PROVINCES, which is stored on the bean before it is passed along. A boolean extra saying whether
 * the flow started from PhoneAndVerifyCodeActivity is read on entry and forwarded unchanged.
 */
package com.zenlevio.tumour.personalcenter.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.me.adapter.SelectSomethingAdapter;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoBean;
import com.zenlevio.tumour.personalcenter.me.bean.DoctorInfoManagerUtil;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.util.Arrays;
import java.util.List;

public class ProvinceActivity extends BaseActivity {
    private List<String> provinces;
    public static final String PROVINCE = "province";
    /**
     * Read from the launching intent with a default of false, and copied into the CityActivity
     * intent.
     */
    private boolean fromPhoneAndVerifyCodeActivity;
    /**
     * Positional table of 30 ids: entry n must be the array for row n of province_item, because
     * the click handler indexes it by row position.
     */
    private final int[] PROVINCES = {
            R.array.beijin_province_item,
            R.array.tianjin_province_item,
            R.array.hebei_province_item,
            R.array.shanxi1_province_item,
            R.array.neimenggu_province_item,
            R.array.liaoning_province_item,
            R.array.jilin_province_item,
            R.array.heilongjiang_province_item,
            R.array.shanghai_province_item,
            R.array.jiangsu_province_item,
            R.array.zhejiang_province_item,
            R.array.anhui_province_item,
            R.array.fujian_province_item,
            R.array.jiangxi_province_item,
            R.array.shandong_province_item,
            R.array.henan_province_item,
            R.array.hubei_province_item,
            R.array.hunan_province_item,
            R.array.guangdong_province_item,
            R.array.hainan_province_item,
            R.array.guangxi_province_item,
            R.array.gansu_province_item,
            R.array.shanxi2_province_item,
            R.array.xinjiang_province_item,
            R.array.qinghai_province_item,
            R.array.ningxia_province_item,
            R.array.chongqing_province_item,
            R.array.sichuan_province_item,
            R.array.guizhou_province_item,
            R.array.yunnan_province_item
    };

    @Override
    protected void initData() {
        TitleView title = (TitleView) findViewById(R.id.title);
        ListView provincesListView = (ListView) findViewById(R.id.select_list);
        provincesListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        fromPhoneAndVerifyCodeActivity = getIntent().getBooleanExtra("PhoneAndVerifyCodeActivity", false);

        provinces = Arrays.asList(getResources().getStringArray(R.array.province_item));
        // Flag 1 makes the adapter draw each row with an arrow and no checkbox.
        final SelectSomethingAdapter provincesAdapter = new SelectSomethingAdapter(this, DoctorInfoManagerUtil.getInfo(provinces), 1);

        provincesListView.setAdapter(provincesAdapter);

        provincesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows past the end of PROVINCES are ignored, so with 30 ids a tap on row 30 or
                // later does nothing.
                if (i <= PROVINCES.length - 1) {
                    DoctorInfoBean doctorInfoBean = (DoctorInfoBean) provincesAdapter.getItem(i);
                    Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
                    // The row's bean gets the resource id at the same position, e.g. row 0 gets
                    // the first entry of PROVINCES.
                    doctorInfoBean.setArryID(PROVINCES[i]);

                    intent.putExtra(PROVINCE, doctorInfoBean);

                    intent.putExtra("PhoneAndVerifyCodeActivity", fromPhoneAndVerifyCodeActivity);

                    startActivity(intent);
                    // Finishing here means that going back from CityActivity does not return to
                    // this list.
                    finish();
                }
            }
        });


        title.setTitleString("选择所在省");


        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {

            }

            @Override
            public void OnLeftClick(int index) {

                finish();
            }
        });
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_select_something;
    }

    @Override
    protected void initView() {

    }
}
