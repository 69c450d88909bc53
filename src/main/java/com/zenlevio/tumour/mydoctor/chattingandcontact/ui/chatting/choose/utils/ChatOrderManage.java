/*
 * Keeps the order and payment state of one chat for ChattingActivity and loads pages of chat
 * history from the server. The two-argument constructor and setRecipients must come first, since
 * the request methods read the activity, the handler and the recipient id. Replies are cached in
 * an OrderBean, stored or removed through OrderSqlManager, and reported to the activity as Handler
 * messages: 3 when the order state arrives, 1 when a history page is stored, and 2 when no more
 * history remains.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.choose.utils;

import android.os.Handler;
import android.os.Message;

import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.pay.bean.OrderBean;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.List;

import org.json.JSONObject;

public class ChatOrderManage {
	private String mRecipients;
	private OrderBean orderBean;
	/**
	 * True while an order status request is in flight; getOrderStatus returns early while it is
	 * set, and onFinish clears it.
	 */
	private boolean isOrderStatus;
	private Handler mHandler;
	/**
	 * Set only after a reply with code "000"; it is reset to false each time a new request starts.
	 */
	private boolean isOrderStatusSuc;
	private ChattingActivity mActivity;
	private OnChatOrderManage mOnChatOrderManage;

	public OrderBean getOrderBean() {
		return orderBean;
	}

	/**
	 * With no cached order this reports 2, the same value that makes getOrderStatus treat the
	 * order as needing payment.
	 */
	public int  getUnlockState() {
		return orderBean == null ? 2 : orderBean.getUnlockState();
	}

	public int getOrderValue() {
		return orderBean == null ? 0 : orderBean.getOrderValue();
	}

	/**
	 * 获取订单支付状态
	 */
	public int getOrderState(String orderId) {
		// Creates an empty bean if none is cached; a state of -1 means not yet known, so the state
		// is looked up in the database by recipient and cached on the bean.
		int state;
		if(orderBean == null) orderBean = new OrderBean();
		state = orderBean.getOrderState();
		if(state == -1){
			state = OrderSqlManager.queryStateByrecipients(mRecipients);
			orderBean.setOrderState(state);
		}
		return state;
	}

	/**
	 * 获取订单ID
	 */
	public String getOrderId() {
		// An empty id falls back to the stored order log for this recipient; the result is cached,
		// but an empty lookup is tried again on the next call.
		if(orderBean == null) return "";
		String orderId = orderBean.getOrderId();
		if(StringUtils.isEmpty(orderId)){
            orderId = OrderSqlManager.getOrderLogByRecipients(mRecipients);
			orderBean.setOrderId(orderId);
		}
		return orderId;
	}

	/**订单是否获取成功**/
	public boolean isOrderStatusSuc() {
		return isOrderStatusSuc;
	}
	
	public ChatOrderManage(ChattingActivity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}
	
	public ChatOrderManage() {}
	
	public void setOnChatOrderManage(OnChatOrderManage onChatOrderManage){
		this.mOnChatOrderManage = onChatOrderManage;
	}
	
	public void setRecipients(String mRecipients) {
		this.mRecipients = mRecipients;
	}
	
	
	/**
	 * 获取订单信息
	 */
	public void getOrderStatus() {
		if(mRecipients.equals("8001155800000170")) return;
		if(isOrderStatus) return;
		if(!mActivity.checkNetWork()) return;

		mActivity.showDialog();
		isOrderStatusSuc = false;
		isOrderStatus = true;
		// Order type is 2 when isPeerChat is true and 1 otherwise.
		int orderType = mActivity.isPeerChat() ? 2 : 1;
		APIService.getInstance().reqOrderState(mActivity, mRecipients, orderType, null, null, new HttpHandler() {
			 @Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if("000".equals(code)){
					// A fresh bean replaces the cached one, so anything cached before, such as a
					// state read by getOrderState, is discarded.
					orderBean = new OrderBean();
					orderBean.setPeerChat(mActivity.isPeerChat());
					orderBean.setRecipients(mRecipients);
					orderBean.setUserId(UserManager.getInstance().getSaveID());
					int medicalType = resultJo.optInt("medicalType");
					String doctorId = resultJo.optString("doctorId");
					String workGroupId = resultJo.optString("workGroupId");
					int orderValue = resultJo.optInt("orderValue");
					int unlockState = resultJo.optInt("unlockState");
					orderBean.setDoctorId(doctorId);
					orderBean.setWorkGroupId(workGroupId);
					orderBean.setOrderValue(orderValue);
					orderBean.setUnlockState(unlockState);
					orderBean.setMedicalType(medicalType);
					//免支付
					if(unlockState == 1){
						String orderId = resultJo.optString("orderId");
						resultJo.optInt("chatRoundNum");
						orderBean.setPriceId(0);
						orderBean.setOrderId(orderId);
						// For example, orderValue 30 gives state 2 and orderValue 0 gives state 1;
						// the filled bean is then stored.
						int mState = orderValue > 0 ? 2 : 1;
						orderBean.setOrderState(mState);
						OrderSqlManager.insertOrder(orderBean);
						
						//立即支付
					}else if(unlockState == 2){
						int priceId = resultJo.optInt("priceId");
						// The id is cleared and the stored order removed, so getOrderId looks in
						// the database again on its next call.
						orderBean.setOrderId("");
						orderBean.setPriceId(priceId);
						OrderSqlManager.delOrder(mRecipients);
					}
					// Other unlockState values keep the new bean without touching the database; in
					// every "000" case the activity is told with message 3.
					isOrderStatusSuc = true;
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}else{
					ToastUtil.showMessage("获取订单状态失败("+code+")");
				}
			}
			 
			 @Override
			public void onFailure(String code, String message) {
				ToastUtil.showMessage("获取订单状态失败("+code+")");
				super.onFailure(code, message);
			}
			 @Override
			public void onError() {
				ToastUtil.showMessage("获取订单状态失败");
				super.onError();
			}

			@Override
			public void onFinish() {
				mActivity.hideDialog();
				isOrderStatus = false;
				super.onFinish();
			}
			 
		 });
	}
	

	/**对话轮数**/
	public void countConversationNum() {
		if(mRecipients.equals("8001155800000170")) return;
		// Needs a cached bean and a non-empty order id, taken from the bean or the database.
		if(getOrderBean() == null) return;
		String orderId = getOrderId();
		if(StringUtils.isEmpty(orderId)) return;
		if(!mActivity.checkNetWork()) return;
		
		APIService.getInstance().countConversationNum(mActivity, orderId, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if("000".equals(code)){
					resultJo.optInt("countNum");
					int unlockState = resultJo.optInt("unlockState");
					//未解锁
					if(unlockState == 2){
						getOrderStatus();
					}
    			}
			};
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			};
			@Override
			public void onError() {
				super.onError();
			};
		});
		
	}
	/**滑动刷新查询历史记录**/
	public void reqHistoryMessage(){
		// For this fixed recipient no history is requested: the activity is told at once, with
		// message 2, that everything is loaded.
		if(mRecipients.equals("8001155800000170")){
			mActivity.isPullAllHMsg = true;
			mHandler.sendEmptyMessage(2);
			return;
		}
		// Skipped while a page is loading or after the last page has been seen.
		if(mActivity.isLoadHMsging) return;
		if(mActivity.isPullAllHMsg) return;
		boolean net = mActivity.checkNetWork();
		if(!net){
			return;
		}
		mActivity.showDialog();
		mActivity.isLoadHMsging = true;
		JSONObject jo = new JSONObject();
		try {
			jo.put("senderId", UserManager.getInstance().getSaveID());
			jo.put("senderFlag", 2);
			if(mActivity.isPeerChat()){
				jo.put("groupId", mRecipients);
				jo.put("receiverFlag", 3);
			}else{
				//单独要输入
				jo.put("receiverId", mRecipients);
				jo.put("receiverFlag", 1);
			}
			// The time of the adapter's first item anchors the page; 0 is sent when that item is
			// null.
			ECMessage msg = mActivity.getChattingAdapter().getItem(0);
			if(msg != null){
				jo.put("dateParam", msg.getMsgTime());
			}else{
				jo.put("dateParam", 0);
			}
			// pageSize must equal pageNum below, which decides when the last page has been
			// reached.
			jo.put("pageSize", 50);
			jo.put("id", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final int pageNum = 50;
		APIService.getInstance().reqHistoryMessage(mActivity, jo, new HttpHandler() {
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				if("000".equals(code)){
					parseHistoryMessage(resultJo, mRecipients, pageNum);
				}else if("001".equals(code)){
					mActivity.isPullAllHMsg = true;
					mHandler.sendEmptyMessage(2);
				}else{
					ToastUtil.showMessage("数据加载失败("+code+")");
					mActivity.hideDialog();
					mActivity.isLoadHMsging = false;
					
				}
			};
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				ToastUtil.showMessage("数据加载失败("+code+")");
				mActivity.hideDialog();
				mActivity.isLoadHMsging = false;
			};
			@Override
			public void onError() {
				 ToastUtil.showMessage("数据加载失败");
				 mActivity.hideDialog();
				 mActivity.isLoadHMsging = false;
				 super.onError();
			};
		});
		
	}
	
	/**
	 * Parses and stores the page on a new thread, then reports through the handler; a page shorter
	 * than pageNum, e.g. 37 of 50, is taken as the last one, and an empty or null result ends
	 * loading with message 2.
	 */
	private void parseHistoryMessage(final JSONObject resultJo,final String recipients, final int pageNum) {
		new Thread(new Runnable() {
			public void run() {

				List<ECMessage> datas = JSONParsing.parseHistoryMsg(resultJo, recipients);
				if(datas == null || datas.isEmpty()){
					mActivity.isPullAllHMsg = true;
					mHandler.sendEmptyMessage(2);
					return;
				}
				
				// Messages are inserted before message 1 is sent, so they are in the database by
				// the time the activity handles it.
				IMessageSqlManager.insertHistoryMessage(datas);
				if(datas.size()<pageNum){
					mActivity.isPullAllHMsg = true;
				}
				//跟新UI
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	

    public interface OnChatOrderManage{

    }

    public void onDestory(){
    	// Afterwards the getters fall back to their defaults: unlock state 2, order value 0 and an
    	// empty order id.
    	orderBean = null;
    }

}
