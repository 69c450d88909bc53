/*
 * Shows stored add-buddy requests in a list. initData binds the views through ViewAttacher, starts
 * a background read from RequestAddBuddySqlManager, and then sets an adapter over the shared
 * addBuddyBeans list. The read posts its rows back through handler, so the list the adapter reads
 * is only changed on the main thread. Closing is wired to the title's left click.
 */
package com.zenlevio.tumour.mydoctor.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ViewAttacher;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.adapter.ReceivePatientListAdapter;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NewDoctorActivity extends BaseActivity {

    private TitleView title;
    private ListView receiveAtients;
    private ReceivePatientListAdapter receivePatientListAdapter;
    /**
     * The adapter holds this same list object, so it is refilled in place and never reassigned.
     */
    public List<RequestAddBuddyBean> addBuddyBeans = new ArrayList<RequestAddBuddyBean>();

    @Override
    protected void initView() {

    }

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * there. A message whose what is 1 refreshes the list, and other values are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    receivePatientListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Reads on a background thread and fills addBuddyBeans in place, so the adapter keeps the same
     * list. The list is filled on the main thread and the list view is told that the data changed.
     */
    public void getAddBuddyData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RequestAddBuddyBean> addBuddyBeansFromDataBase = RequestAddBuddySqlManager.getReqeustAddBuddys();
                // A null or empty result posts nothing, so rows already shown stay as they are
                // instead of being cleared.
                if (addBuddyBeansFromDataBase != null && !addBuddyBeansFromDataBase.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addBuddyBeans.clear();
                            addBuddyBeans.addAll(addBuddyBeansFromDataBase);
                            receivePatientListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_new_doctor;
    }

    @Override
    protected void initData() {

        // Must run before the views are used, since nothing else in this class assigns title or
        // receiveAtients.
        ViewAttacher.attach(this);

        // The thread is started before the adapter exists; it posts the rows, which fill the list
        // after setAdapter.
        getAddBuddyData();
        receivePatientListAdapter = new ReceivePatientListAdapter(this, addBuddyBeans);
        receiveAtients.setAdapter(receivePatientListAdapter);

        // A left click closes the activity, and a right click does nothing.
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int type) {
                finish();
            }

            @Override
            public void onRightClick(int type) {

            }
        });
    }



}
