/*
 * Wraps contact-request server calls behind a single shared instance. It sends a new add request,
 * answers an incoming one, and deletes a contact. Each method passes MyApp's context and an
 * HttpHandler to APIService. Results reach the user through toasts, and one reaches other
 * components through a broadcast.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.addbuddymanage;

import android.content.Intent;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.BusProvider;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;

import org.json.JSONObject;

public class AddBuddyManager {
    private static final String TAG = AddBuddyManager.class.getSimpleName();
    /**
     * Created eagerly at class load, so the constructor's bus registration happens once then.
     */
    private static AddBuddyManager ourInstance = new AddBuddyManager();

    public static AddBuddyManager getInstance() {
        return ourInstance;
    }

    /**
     * The constructor is public, so any extra instance created elsewhere also registers itself on
     * the bus.
     */
    public AddBuddyManager() {
        BusProvider.getInstance().register(this);
    }

    /**
     * 请求添加好友
     */
    public void addBuddyByInfo( String phone,String toTelNo,String type,String groupType,String groupStart,String collaborationId
            ,String remark) {
        // An empty sender phone silently skips the request, with no toast.
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        APIService.getInstance().requestAddDoctorPatient(MyApp.getInstance(), phone, toTelNo, type, groupType, groupStart, collaborationId, remark, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                ToastUtil.showMessage("请求发送成功");
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                // This failure code is shown as a pending success rather than an error; every
                // other code shows a generic failure.
                if("5001".equals(code)){
                    ToastUtil.showMessage("添加请求发送成功，等待对方处理");
                }else {
                    ToastUtil.showMessage("添加失败");
                }

            }
        });
    }

    /**
     * 忽略 接受添加
     */

    public void ignoreRequestAddByPhoneAndToPhoto(String telNo,String toTelNum,String type,String resFlag){
        // resFlag selects the decision; the adapter passes "1" to accept and "2" to ignore.
        APIService.getInstance().ignoreORAgreedRequestAdd(MyApp.getInstance(),telNo,toTelNum,type,resFlag ,new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                //发送广播
                Intent intent = new Intent();
                // Fired from onEnd for both accept and ignore, so receivers cannot tell the two
                // apart from the action alone.
                intent.setAction("com.tumor.addbuddysuccessfuls");
                MyApp.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onError() {
                super.onError();
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                // Shows the same "add failed" text for an ignore as for an accept.
                ToastUtil.showMessage("添加失败");
            }

        });

    }


    /*
        删除好友
        */
    public void  delbuddy(String formTelNum,String type,String toTelNum){
        // Only the handler's default onEnd and onError behaviour runs; no toast or broadcast
        // follows a deletion.
        APIService.getInstance().delbuddy(MyApp.getInstance(), formTelNum, type,toTelNum, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);

            }

            @Override
            public void onError() {
                super.onError();
            }
        });
    }
}
