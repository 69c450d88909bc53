package com.zenlevio.tumour.mydoctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.activity.AddDoctor;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.base.CCPCustomViewPager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.base.CCPLauncherUITabView;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.core.SDKCoreHelper;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.BaseFragment;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.ConversationListFragment;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.GroupListFragment;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.TabFragment;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.RequestAddBuddyBean;
import com.zenlevio.tumour.mydoctor.fragment.MyDoctorFragment;
import com.zenlevio.tumour.user.PersonalCenterActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 该类主要用于 paser the Launcher UI View and Fragment
 * LauncherUI View Tab 的切换设置
 */
public class MyDoctorParentFragment extends Fragment implements View.OnClickListener, ConversationListFragment.OnUpdateMsgUnreadCountsListener {
    private static final int TAB_CONVERSATION = 0;//会话列表
    private static final int TAB_ADDRESS = 1;//通讯录
    private static final int TAB_GROUP = 2;//群组列表
    private TitleView title;
    private View rootView;
    private LinearLayout doctorLL;
    private TextView tvNewmsg;
    private TextView doctor;
    private TextView doctorbottom;
    private LinearLayout chattingRecordLL;
    private TextView chattingRecord;
    private TextView chattingRecordbottom;

    private CCPCustomViewPager mCustomViewPager;

    private int mCurrentItemPosition = -1;

    private boolean mTabViewInit = false;

    public static int mLauncherInstanceCount = 0;

    public LauncherViewPagerAdapter mLauncherViewPagerAdapter;

    private MyRecvive myRecvive;

    private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();

    public MyDoctorParentFragment() {
    }

    public static MyDoctorParentFragment newInstance() {
        MyDoctorParentFragment fragment = new MyDoctorParentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLauncherUIView();
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_doctor, null);
        ViewAttacher.attach(v, this);

        //跳转到个人中心
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                getActivity().startActivity(intent);
            }

            @Override
            public void onRightClick(int id) {
                Intent intent = new Intent(getActivity(), AddDoctor.class);
                startActivity(intent);
            }
        });
        doctorLL.setOnClickListener(this);
        chattingRecordLL.setOnClickListener(this);
        ConversationListFragment.addListener(this);
        return v;
    }

    private void selectPage(int position) {
        switch (position) {
            case 0:
                chattingRecord.setSelected(false);
                doctor.setSelected(true);
                doctorbottom.setVisibility(View.VISIBLE);
                chattingRecordbottom.setVisibility(View.GONE);
                break;
            case 1:
                //会话列表
                chattingRecord.setSelected(true);
                doctor.setSelected(false);
                doctorbottom.setVisibility(View.GONE);
                chattingRecordbottom.setVisibility(View.VISIBLE);
                break;

        }

        if (mCustomViewPager.getCurrentItem() != position && position < mCustomViewPager.getAdapter().getCount()) {
            mCustomViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConversationListFragment.removeListener(this);
    }

    /**
     * 初始化 LauncherUI 的View
     */
    private void initLauncherUIView() {
        mTabViewInit = true;
        mCustomViewPager = (CCPCustomViewPager) rootView.findViewById(R.id.pager);
        mCustomViewPager.setOffscreenPageLimit(2);
        mCustomViewPager.setSlideEnabled(true);
        mLauncherViewPagerAdapter = new LauncherViewPagerAdapter(getChildFragmentManager(),
                mCustomViewPager);
        selectPage(0);
        OnUpdateMsgUnreadCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentfilter = new IntentFilter("com.tumor.addbuddys");
        myRecvive = new MyRecvive();
        getActivity().registerReceiver(myRecvive, intentfilter);
        getDataFormRequestADDBuddy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(myRecvive);
    }

    /**
     * 获取不同TAB显示的Fragment
     *
     * @param tabNumber
     * @return Fragment
     */
    public final BaseFragment getTabView(int tabNumber) {
        BaseFragment mFragment = null;
        if (tabNumber >= 0) {
            if (mTabViewCache.containsKey(tabNumber)) {
                mFragment = (BaseFragment) mTabViewCache.get(tabNumber);
            } else {
                switch (tabNumber) {
                    case 0:
                        mFragment = (TabFragment) Fragment.instantiate(getActivity(),
                                MyDoctorFragment.class.getName(), null);
                        break;

                    case 1:
                        mFragment = (TabFragment) Fragment.instantiate(getActivity(),
                                ConversationListFragment.class.getName(), null);
                        break;
                    default:
                        break;
                }

                if (mFragment != null) {
                    mFragment.setActionBarActivity(getActivity());
                }
                mTabViewCache.put(tabNumber, mFragment);
            }
        }
        return mFragment;
    }


    /**
     * 网络状态改变
     *
     * @param netWorkType
     */
    public void onNetWorkNotify(SDKCoreHelper.Connect netWorkType) {
        BaseFragment mFragment = getTabView(0);

        if (mFragment instanceof ConversationListFragment) {
            if (mFragment.isAdded()) {
                ConversationListFragment frag = (ConversationListFragment) mFragment;
                frag.updateConnectState();
            }
        }
    }

    /**
     * 控制设置当前Tab
     *
     * @param nIndexTab
     */
    public void ctrlViewTab(int nIndexTab) {
        if (mTabViewInit) {
            if (nIndexTab >= 0) {
                if (mLauncherViewPagerAdapter == null
                        || nIndexTab <= mLauncherViewPagerAdapter.getCount() - 1) {
                    if (mCurrentItemPosition != nIndexTab) {
                        mCurrentItemPosition = nIndexTab;
                        if (mCustomViewPager != null) {
                            mCustomViewPager.setCurrentItem(mCurrentItemPosition, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tab 的适配器
     */
    private class LauncherViewPagerAdapter extends FragmentPagerAdapter implements
            ViewPager.OnPageChangeListener, CCPLauncherUITabView.OnUITabViewClickListener {
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();

        private final ViewPager mViewPager;

        private int mClickTabCounts = 0;

        private GroupListFragment mGroupListFragment;

        public LauncherViewPagerAdapter(FragmentManager fm, ViewPager pager) {
            super(fm);
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return 2;
        }

        @Override
        public Fragment getItem(int position) {


            return getTabView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                    "onPageScrollStateChanged state = " + state);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mGroupListFragment != null) {
                    mGroupListFragment.onGroupFragmentVisible(true);
                    mGroupListFragment = null;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                    "onPageScrolled " + position + " " + positionOffset + " " + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                    "onPageSelected");

            //切换到不同的页面，切换顶部的tab选中状态
            if (position == 0) {
                doctorLL.performClick();
            } else if (position == 1) {
                chattingRecordLL.performClick();
            }
        }

        @Override
        public void onTabClick(int index) {
            if (index == mCurrentItemPosition) {
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                        "on click same index " + index);
                TabFragment item = (TabFragment) getItem(index);
                item.onTabFragmentClick();
            } else {
                mClickTabCounts++;
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                        "onUITabView Click count " + mClickTabCounts);
                mViewPager.setCurrentItem(index);
            }
        }

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;
            private final String tag;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doctorLL:
                selectPage(0);
                break;
            case R.id.chattingRecordLL:
                //聊天记录
                selectPage(1);
                break;
        }
    }

    /**
     * 判断是否有好友添加的请求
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
     * 广播接收器，用来接收好友添加的推送消息
     */
    public class MyRecvive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tumor.addbuddys"))
                title.showRightNotify();
        }

    }

    @Override
    public void OnUpdateMsgUnreadCounts() {
        int unread = IMessageSqlManager.qureyAllSessionUnreadCount();
        if (tvNewmsg != null)
            if (unread == 0) {
                tvNewmsg.setVisibility(View.GONE);
            } else {
                tvNewmsg.setVisibility(View.VISIBLE);
            }
    }
}
