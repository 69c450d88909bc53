/*
 * Hosts two child pages in a ViewPager, the conversation list at index 0 and the doctor list at
 * index 1, and keeps a radio-style title bar in step with the pager in both directions. The root
 * view and both child fragments are created once and reused, so returning to this fragment shows
 * the same pages. onCreate registers a broadcast receiver and an unread-count listener, and
 * onDestroy removes both again. The public refresh methods pass login, logout, group and
 * doctor-list updates on to the child pages, and on a first visit a guide overlay is placed under
 * the title's add control.
 */
package com.zenlevio.tumour.mydoctor.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.activity.AddDoctorActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.ConversationListFragment;
import com.zenlevio.tumour.personalcenter.me.fragment.VerifyFragment;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.util.DPIUtil;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.view.TitleView2;
import com.umeng.analytics.MobclickAgent;

public class MyDoctorParentsFragment extends BaseFragment implements ConversationListFragment.OnUpdateMsgUnreadCountsListener {
    private View rootView;
    private ViewPager vp;
    private TitleView2 titleView;
    /**
     * Both child fragments are built with this object and given to the pager adapter by reference,
     * so the refresh methods below reach the same instances the pager shows.
     */
    private MyDoctorFragment myDoctor = new MyDoctorFragment();
    private ConversationListFragment conversation = new ConversationListFragment();
    /**
     * Array order sets the page indexes and must match the title's radio indexes: 0 is the
     * conversation list and 1 is the doctor list.
     */
    private Fragment[] fragments = {conversation, myDoctor};
    private MainActivity mainActivity;
    private MyRecvive myRecvive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // The cast throws ClassCastException if the host is any activity other than
            // MainActivity.
            mainActivity = (MainActivity) getActivity();
        }
        IntentFilter intentfilter = new IntentFilter("com.zenlevio.tumour.zhuxiao");
        myRecvive = new MyRecvive();
        mainActivity.registerReceiver(myRecvive, intentfilter);
        // This registers on a static list in ConversationListFragment; onDestroy removes it.
        ConversationListFragment.addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once; later calls reuse it, so the pager, its adapter and its
        // listeners are not set up again.
        if (rootView == null) {
            rootView = createView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached view is detached from the container it
        // was last added to; returning it while still attached would make the framework throw
        // IllegalStateException when it is added again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, but returns at once after MyPreferences has marked this
        // class as guided.
        addGuidePage();
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_doctorparent_manage, container, false);
        titleView = (TitleView2) view.findViewById(R.id.title);
        vp = (ViewPager) view.findViewById(R.id.vp);
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both child
        // fragments stay created while either one is shown.
        vp.setOffscreenPageLimit(1);//设置缓存页面的个数是1
        initView();
        return view;
    }

    private void initView() {

        // The child fragment manager nests the pages under this fragment rather than under the
        // activity.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            public CharSequence getPageTitle(int position) {

                // Yields labels such as "title - 0" and "title - 1".
                return "title - " + position;
            }

            // 页面不销毁，保留已创建的Fragment
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
            }
        });
        titleView.setOnTitleRadioClickListener(new TitleView2.OnTitleRadioClickListener() {

            @Override
            public void onRightClick(int index) {
                // The title's right button starts the add-doctor flow.
                addDoctorListner();
            }

            @Override
            public void OnRadioClick(int index) {
                // Radio taps move the pager and onPageSelected does the reverse, so tapping or
                // swiping leaves both showing the same index.
                vp.setCurrentItem(index);
            }

            @Override
            public void OnLeftClick(int index) {

            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                titleView.setChecked(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Checks radio 1 first and then moves the pager to the index the title reports as checked,
        // so the first page shown matches the title.
        titleView.setChecked(1);
        vp.setCurrentItem(titleView.getCheckedIndex());
        OnUpdateMsgUnreadCounts();
    }

    /**
     * 跳转到添加医生界面
     */
    private void addDoctorListner() {
        // Logged-in users go straight to AddDoctorActivity and a "doctor_add" analytics event is
        // recorded; otherwise VerifyFragment is started and no event is sent.
        if (UserManager.getInstance().isLogined()) {
            Intent intent = new Intent(mainActivity, AddDoctorActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(mainActivity, "doctor_add");
        } else {
            VerifyFragment.actionStart(mainActivity);
        }
    }

    @Override
    public void onDestroy() {
        // This undoes onCreate's two registrations. Registering and unregistering the receiver
        // both rely on mainActivity being non-null.
        super.onDestroy();

        mainActivity.unregisterReceiver(myRecvive);
        ConversationListFragment.removeListener(this);
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {

    }
    /**登录成功后刷新健康医生顾问列表**/
    public void loginSuccessful(){
        if(myDoctor!=null){
            myDoctor.loginSuccessful();
        }
    }

    /** 注销后，刷新界面 */
    public void zhuXiaoSuccessful() {
        // Both pages are refreshed: the doctor page through its own zhuXiaoSuccessful and the
        // conversation list through notifyChange.
        if (myDoctor != null) {
            myDoctor.zhuXiaoSuccessful();
        }
        if (conversation != null) {
            conversation.notifyChange();
        }
    }

    /**获取群组**/
    public void getGroups(){
        if(myDoctor!=null){
            myDoctor.getGroupsFromNetWork();
        }
    }

    public void getDocList(){
        //获取医生列表信息以及名称 头像
        if(myDoctor!=null){
            myDoctor.getDocResList();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addGuidePage() {
        // The guided flag is keyed by this class's full name, so the overlay keeps appearing until
        // MyPreferences records that name.
        if (MyPreferences.activityIsGuided(mainActivity, this.getClass().getName()))
            return;
        ViewTreeObserver vto = titleView.getViewTreeObserver();
        // The position is read only after the next layout pass, because before then
        // getLocationOnScreen would not yet reflect where the title is drawn.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN), so older
                // devices use removeGlobalOnLayoutListener. Removing the listener first means the
                // overlay is built once per addGuidePage call even though layout passes repeat.
                if (Build.VERSION.SDK_INT < 16) {
                    titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int[] location = new int[2];
                titleView.getLocationOnScreen(location);
                View guideView = LayoutInflater.from(mainActivity).inflate(R.layout.guide_diagnosis, null);
                TextView removeBtn = (TextView) guideView.findViewById(R.id.text_content);
                ImageView image = (ImageView) guideView.findViewById(R.id.imageView);
                image.setImageResource(R.drawable.jt_text03);
                ImageView circle = (ImageView) guideView.findViewById(R.id.circle);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) circle.getLayoutParams();
                // The circle is placed 6.5dp below the title's top edge on screen: with the title
                // at y=75 and dip2px(6.5f) returning 13, the top margin is 88 pixels.
                lp.setMargins(0,
                        location[1] + DPIUtil.dip2px(6.5f), 0, 0);
                circle.setLayoutParams(lp);
                circle.setImageResource(R.drawable.hz_add);
                // The inflated overlay and its text_content view are passed to BaseFragment's
                // setGuideView and addGuideView.
                setGuideView(guideView);
                addGuideView(removeBtn);
            }
        });
    }

    private class MyRecvive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "com.zenlevio.tumour.zhuxiao" action is acted on, and it refreshes both
            // child pages.
            if ("com.zenlevio.tumour.zhuxiao"
                    .equals(action)) {
                zhuXiaoSuccessful();
            }
        }

    }
}
