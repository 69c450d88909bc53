/*
 * All setup happens in initData, while initView and refreshData do nothing. It needs a
 * DoctorInfoBean under ProvinceActivity.PROVINCE whose arryID names a string-array resource.
 * DoctorInfoManagerUtil.getInfo turns that array into rows, and SelectSomethingAdapter shows them.
 * The result travels only as a broadcast, so a receiver registered for the CITY action gets it,
 * not an activity result.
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

/**
 * Second step of the region picker: shows the cities of the province that ProvinceActivity hands
 * on and broadcasts the province and the tapped city to the screen that opened the picker.
 */
public class CityActivity extends BaseActivity {
    /**
     * Serves both as the broadcast action and as the extra key for the chosen city.
     */
    public static final String CITY = "com.tumour.doctor.ui.login.CityActivity.city";

    @Override
    protected void initData() {
        TitleView title = (TitleView) findViewById(R.id.title);
        ListView citiesListView = (ListView) findViewById(R.id.select_list);
        citiesListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Without this extra, province is null and the getArryID call below throws.
        final DoctorInfoBean province = (DoctorInfoBean) getIntent().getSerializableExtra(ProvinceActivity.PROVINCE);
        final SelectSomethingAdapter citiesAdapter = new SelectSomethingAdapter(this,
                DoctorInfoManagerUtil.getInfo(Arrays.asList(getResources().getStringArray(province.getArryID()))), 1);
        citiesListView.setAdapter(citiesAdapter);
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CITY);
                intent.putExtra(ProvinceActivity.PROVINCE, province);
                // The adapter's item is cast back to the DoctorInfoBean that getInfo built for
                // that row.
                intent.putExtra(CITY, (DoctorInfoBean) citiesAdapter.getItem(i));
                sendBroadcast(intent);
                finish();
            }
        });

        title.setTitleString("选择所在市");
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(int index) {

            }

            @Override
            public void OnLeftClick(int index) {
                // Back closes the screen without a broadcast, so the opener hears nothing.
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
