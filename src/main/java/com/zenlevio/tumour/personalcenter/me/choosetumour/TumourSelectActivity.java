/*
 * Shows the tumour categories and records the user's choice. initData wires the views, marks the
 * category passed as the "cancer" extra and calls loadBaikeCategory, which shows the cached
 * response from TumourManage and then replaces and re-saves it from the server. A tapped row is
 * either returned to the caller at once, when the "PhoneAndVerifyCodeActivity" extra is true, or
 * submitted through UserManager, whose outcome arrives as an EventBus string handled in
 * onEventMainThread. Registration in initView and unregistration in onDestroy bracket that event
 * handling.
 */
package com.zenlevio.tumour.personalcenter.me.choosetumour;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.baike.BaikeCategory;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.personalcenter.me.adapter.SelectTumourAdapter;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TumourSelectActivity extends BaseActivity {
    private ListView tumourListView;
    private BaikeCategory selectCate;
    private TitleView title;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_tumour_select;
    }

    @Override
    protected void initView() {
    	 //注册eventbus消息订阅
        EventBus.getDefault().register(this);

    }
    private SelectTumourAdapter adapter;

    /**
     * After the cached list, the server reply redraws the list and replaces the cache, so the next
     * opening shows the newest data at once.
     */
    private void loadBaikeCategory() {//先将缓存中的数据显示出来
        JSONObject jo = TumourManage.getInstance().getSavedData();
        if (jo != null) {
            parseData(jo);
        }
        APIService.getInstance().getBaikeCategory(this, new HttpHandler() {
             @Override
             public void onFailure(String code, String message) {
                 super.onFailure(code, message);
             }

             @Override
             public void onError() {
                 super.onError();
             }

             @Override
             public void onEnd(String code, String message, JSONObject resultJo) {
                 super.onEnd(code, message, resultJo);
                 parseData(resultJo);
                 TumourManage.getInstance().saveData(resultJo);
             }

             @Override
             public void onFinish() {
                 super.onFinish();
             }
         });
    }

    /**
     * Only the "list" array is read and turned into BaikeCategory objects by Gson; a response
     * without it leaves the adapter as it was.
     */
    private void parseData(JSONObject resultJo) {
        JSONArray ja = resultJo.optJSONArray("list");
        if (ja != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<BaikeCategory>>() {
            }.getType();
            ArrayList<BaikeCategory> subList = new ArrayList<>();
            subList = gson.fromJson(ja.toString(), type);
            adapter.setBaikeCategories(subList);
        }
    }

    /**
     * True when the caller passed the "PhoneAndVerifyCodeActivity" extra as true; the choice is
     * then only returned, not submitted to the server.
     */
    private boolean fromPhoneAndVerifyCodeActivity;
    @Override
    protected void initData() {
        tumourListView = (ListView) findViewById(R.id.tumourListView);
        title = (TitleView) findViewById(R.id.title);
        tumourListView.setOverScrollMode(View.OVER_SCROLL_NEVER);// 取消滑动到顶部和底部的阴影

        fromPhoneAndVerifyCodeActivity = getIntent().getBooleanExtra("PhoneAndVerifyCodeActivity", false);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }
            @Override
            public void onRightClick(int index) {}
        });
        // May be null when no "cancer" extra was passed; it is the category marked when the list
        // first appears.
        selectCate = getIntent().getParcelableExtra("cancer");
        adapter = new SelectTumourAdapter(this);
        tumourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The incoming category is dropped so the adapter marks only the tapped row.
                 adapter.setSelectCate(null);
                 adapter.setSelectedPosition(position);
                 selectCate = (BaikeCategory) adapter.getItem(position);
                 if(fromPhoneAndVerifyCodeActivity){
             		Intent intent = new Intent();
         	    	intent.putExtra("cancer", selectCate);
         	    	setResult(RESULT_OK, intent);
         	    	finish();
                 }else{
                	 // Without network nothing is submitted and the screen stays open.
                	 if(checkNetWork()){
                         showDialog();//正在提交
                 	    // Only the tumour id is changed; the last two strings are the event names
                 	    // that onEventMainThread compares to finish the screen or report failure.
                 	    UserManager.getInstance().modifyUserInfo(null, null,
                 				-1, null, -1, selectCate.getId(), null,
                 				null, null,"TumourSelectSuccess","TumourSelectError"); 
                 	   
                 	}
                 }
              }
          }
         );

        adapter.setSelectCate(selectCate);
        tumourListView.setAdapter(adapter);
        
        // 联网获取数据
        loadBaikeCategory();
    }
    @Override
    protected void refreshData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
    /**
     * 当修改个人信息的时候，接受信息
     */
    public void onEventMainThread(String str) {
    	// On success the chosen category goes back to the caller as the "cancer" extra, as in the
    	// direct-return path of the item click.
    	if(str.equals("TumourSelectSuccess")){
    		 Intent intent = new Intent();
    	    	intent.putExtra("cancer", selectCate);
    	    	setResult(RESULT_OK, intent);
    	    	ToastUtil.showMessage("修改成功");
    			TumourSelectActivity.this.finish();
    	}else if(str.equals("TumourSelectError")){
    		ToastUtil.showMessage("提交失败");
    	}
    	// The loading dialog is hidden for every string event, including ones that match neither
    	// name.
    	hideDialog();
    }
}
