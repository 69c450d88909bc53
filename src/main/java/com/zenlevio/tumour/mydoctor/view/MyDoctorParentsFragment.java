package com.zenlevio.tumour.mydoctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.frame.RedPointManage;
import com.zenlevio.tumour.frame.TabEntity;
import com.zenlevio.tumour.frame.TopTabFragment;
import com.zenlevio.tumour.health.ReminderFragment;
import com.zenlevio.tumour.mydoctor.activity.AddDoctor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.ConversationListFragment;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;
import com.zenlevio.tumour.mydoctor.fragment.MyDoctorFragment;
import com.zenlevio.tumour.user.PersonalCenterActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.TitleView;

import java.util.ArrayList;

/**
 * 我的医生父fragment，将医生和聊天记录整合
 */
public class MyDoctorParentsFragment extends Fragment implements ConversationListFragment.OnUpdateMsgUnreadCountsListener {
    private ViewPager vp;
    private FrameLayout lyTop;
    private TopTabFragment tabFragment;
    private TitleView title;
    private View rootView;
    private MyDoctorFragment myDoctor = new MyDoctorFragment();
    private ConversationListFragment conversation = new ConversationListFragment();
    private MyRecvive myRecvive;

    /**
     * Order matches the tab entities built in init(): index 0 is the doctor page, index 1 is the
     * chat record page.
     */
    private Fragment[] fragments = {
            myDoctor,
            conversation
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept across view recreation, so init() and its receiver
        // registration run only once per fragment instance.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        // A cached root may still be attached to the old container; it must be detached before
        // being returned, or adding it again throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_doctorparent_manage, container, false);
        vp = (ViewPager) view.findViewById(R.id.vp);
        lyTop = (FrameLayout) view.findViewById(R.id.lyTop);
        title = (TitleView) view.findViewById(R.id.title);
        init();
        return view;
    }

    private void init() {
        IntentFilter intentfilter = new IntentFilter("com.tumor.addbuddys");
        myRecvive = new MyRecvive();
        // Registered on the activity, so a broadcast with this action shows the title's right-side
        // notify mark even when this page is not visible.
        getActivity().registerReceiver(myRecvive, intentfilter);
        // Runs before the listener hookup so the notify mark reflects stored add-buddy requests as
        // soon as the view exists.
        getDataFormRequestADDBuddy();

        ConversationListFragment.addListener(this);

        FragmentManager fm = getChildFragmentManager();
        tabFragment = new TopTabFragment(
                new TabEntity[]{new TabEntity("医生"), new TabEntity("聊天记录", "record")}

        );
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lyTop, tabFragment);
        ft.commit();
        vp.setAdapter(new FragmentPagerAdapter(
                getChildFragmentManager()
        ) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "title - " + position;
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the top tabs in step when the user swipes the pager.
                tabFragment.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabFragment.setListener(new TopTabFragment.OnTabSelectListener() {

            @Override
            public void onSelect(int index, TabEntity tab) {
                // Tapping the already selected tab reloads it when that page is a
                // ReminderFragment; otherwise the pager switches page.
                if (index == vp.getCurrentItem()) {
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) vp.getAdapter();
                    Fragment fragment = adapter.getItem(index);
                    if (fragment instanceof ReminderFragment)
                        ((ReminderFragment) fragment).loadRemind();
                } else {
                    vp.setCurrentItem(index);
                }
            }
        });

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int pressed) {
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onRightClick(int pressed) {
                Intent intent = new Intent(getActivity(), AddDoctor.class);
                startActivity(intent);
            }
        });
        title.setTitleString(new Copywriting("tab4_name_ver4", "我的医生").toString());

        // Sets the chat tab's red point from the stored unread count once at setup; later updates
        // come through the listener.
        OnUpdateMsgUnreadCounts();
    }

    /**
     * Shows the notify mark whenever the query returns a list, even an empty one; only null hides
     * it.
     */
    public void getDataFormRequestADDBuddy() {
        ArrayList<RequestAddBuddyBean> RequestAddBuddyBeans = RequestAddBuddySqlManager.getReqeustAddBuddys();
        if (RequestAddBuddyBeans == null) {
            title.hideRightNotify();
        } else {
            title.showRightNotify();
        }

    }

    /**
     * A count of 0 hides the "record" red point; any other value shows it.
     */
    @Override
    public void OnUpdateMsgUnreadCounts() {
        int unreadCount = IMessageSqlManager.qureyAllSessionUnreadCount();
        if (unreadCount == 0) {
            RedPointManage.getInstance().hide("record");
        } else {
            RedPointManage.getInstance().show("record");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationListFragment.removeListener(this);
    }

    /**
     * Only shows the mark; nothing here hides it again, so it stays until
     * getDataFormRequestADDBuddy runs and finds null.
     */
    public class MyRecvive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tumor.addbuddys")) {
                title.showRightNotify();
            }
        }
    }
}
