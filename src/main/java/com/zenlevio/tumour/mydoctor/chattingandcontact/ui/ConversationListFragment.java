/*
 * Keeps the conversation list current from three sources: the message store's change callback,
 * which is moved onto the main thread, and two broadcast actions, one that reloads the list and
 * one that only redraws the connection line. The adapter does the reading, and its
 * OnListAdapterCallBack is passed on to a static listener list shared by every instance. Receiver
 * and observer are registered in onCreate and removed in onDestroy. Views exist only after
 * onCreateView, so the refresh paths check for null first.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.camerademo.modify.ConversationAdapter2;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OnMessageChange;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.Conversation;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.bean.GroupsBean;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat records: the user's conversations, newest first; a tap opens the chat. The list is
 * read again whenever the stored messages change.
 */
public class ConversationListFragment extends TabFragment implements
		CCPListAdapter.OnListAdapterCallBackListener, OnMessageChange {

	public interface OnUpdateMsgUnreadCountsListener {
		void OnUpdateMsgUnreadCounts();
	}

	/**
	 * Static, so it is shared by every instance and outlives any one fragment; a listener stays
	 * held until removeListener is called with the same object.
	 */
	private static final List<OnUpdateMsgUnreadCountsListener> listeners = new ArrayList<OnUpdateMsgUnreadCountsListener>();

	/**
	 * Bound to the main looper, so work posted from onChanged runs on the UI thread whichever
	 * thread called it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ListView mListView;
	private View connectStateView;
	private CCPListAdapter<Conversation> mAdapter;
	private MyRecvive myRecvive;

	public ConversationListFragment() {
	}

	/**
	 * The listener hears each reload of the list, when the unread counts may have changed.
	 */
	public static void addListener(OnUpdateMsgUnreadCountsListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(OnUpdateMsgUnreadCountsListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.tumor.ConversationList.updateConnectState");
		intentfilter.addAction("com.tumor.ConversationList.refresh");
		myRecvive = new MyRecvive();
		// Registered on the activity, so onDestroy must unregister through getActivity() while the
		// fragment is still attached.
		getActivity().registerReceiver(myRecvive, intentfilter);
		// Paired with unregisterMsgObserver in onDestroy; until then the store keeps calling
		// onChanged on this fragment.
		IMessageSqlManager.registerMsgObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		connectStateView = view.findViewById(R.id.connect_state_tv);
		mListView = (ListView) view.findViewById(R.id.main_chatting_lv);
		mListView.setEmptyView(view.findViewById(R.id.empty_conversation_tv));
		mListView.setOnItemClickListener(mItemClickListener);
		mAdapter = new ConversationAdapter2(getActivity(), this);
		// Showing the adapter loads its conversations.
		mListView.setAdapter(mAdapter);
		updateConnectState();
		return view;
	}

	@Override
	public void onDestroy() {
		IMessageSqlManager.unregisterMsgObserver(this);
		getActivity().unregisterReceiver(myRecvive);
		super.onDestroy();
	}

	@Override
	public void OnListAdapterCallBack() {
		// Iterates over a copy, so a listener that adds or removes itself during its callback does
		// not alter the list mid-loop and cause a ConcurrentModificationException.
		for (OnUpdateMsgUnreadCountsListener listener : new ArrayList<OnUpdateMsgUnreadCountsListener>(listeners)) {
			listener.OnUpdateMsgUnreadCounts();
		}
	}

	/**
	 * Stored messages changed, possibly on another thread: the list is read again on the main one.
	 */
	@Override
	public void onChanged(String op) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyChange();
			}
		});
	}

	/**
	 * Reads the conversations again.
	 */
	public void notifyChange() {
		// The adapter is null before onCreateView, so a change or broadcast arriving between
		// onCreate and onCreateView is skipped, not failed.
		if (mAdapter != null) {
			mAdapter.notifyChange();
		}
	}

	/**
	 * Shows the not-connected line while a logged-in user's chat is not connected.
	 */
	public void updateConnectState() {
		if (connectStateView != null) {
			// Logged in with no chat connection gives VISIBLE; a logged-out user gives GONE
			// whatever the chat state.
			boolean disconnected = UserManager.getInstance().isLogined() && !ECDevice.isLogined();
			connectStateView.setVisibility(disconnected ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onTabFragmentClick() {
		if (mListView != null) {
			// Tapping the current tab again scrolls back to the first conversation.
			mListView.setSelection(0);
		}
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView positions count header views, so they are subtracted: with one header,
			// position 3 is adapter item 2.
			Conversation conversation = mAdapter.getItem(position - mListView.getHeaderViewsCount());
			if (conversation == null) {
				return;
			}
			Intent intent = new Intent(getActivity(), ChattingActivity.class);
			intent.putExtra("recipients", conversation.getSessionId());
			intent.putExtra("contact_user", conversation.getUsername());
			// Group sessions start with "g" and carry the group's ids as GroupDetailActivity passes them.
			if (conversation.getSessionId().startsWith("g")) {
				GroupsBean group = DoctorWorkgroupsSqlManager.getGroupIdSer(conversation.getSessionId());
				intent.putExtra("group_chat_id", group.getGroupsChatId());
				intent.putExtra("group_id_ser", group.getGroupIdSer());
			}
			startActivity(intent);
		}
	};

	private class MyRecvive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter has only two actions, so any other action here is the refresh one and
			// reloads the list.
			if ("com.tumor.ConversationList.updateConnectState".equals(intent.getAction())) {
				updateConnectState();
			} else {
				notifyChange();
			}
		}
	}
}
