/*
 * Tests the home tab of the main screen: its banner, notice and doctor lists, and the screens that
 * banners, doctor rows and shortcuts start. home() builds a fresh main screen and idles the
 * looper. filled() waits for the seeded counts of three banners, two doctors and two notices.
 * next() consumes the next started intent and checks its class. offline() clears the active
 * network and broadcasts the change, so a screen built afterwards can only fill its lists from
 * tables filled by an earlier online load. Logins happen partway through tests through
 * Patients.register with a fresh number.
 */
package com.zenlevio.tumour.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleNewActivity;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.homepage.activity.BennerArticleActivity;
import com.zenlevio.tumour.homepage.adapter.HomeADImageAdapter;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.collection.activity.FamousDoctorActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeActivity;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.video.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The home tab's jobs from the main screen: its three lists (banners, notices, famous doctors) from
 * the server and from their tables, what a banner, a doctor row and each shortcut open, the
 * article page's favourite and the web page's login request.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A shared counter for numbers registered in this class: 1350002 plus a zero-padded count.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        Backend.online();
    }

    @Test
    public void theListsFillFromTheServerAndThenFromTheirTablesWhenItCannotBeReached() throws Exception {
        // The first online load fills the lists, and the offline half of this test relies on what
        // it stored.
        filled(home());
        assertEquals("张明", ((TextView) row(home(), 0).findViewById(R.id.doctorName)).getText().toString());

        // After going offline, a new screen still fills all three lists, so they come from local
        // tables written by the load above.
        offline();
        MainActivity main = home();
        filled(main);
        assertEquals("王*成功预约陈静医生的手术", notice(main, 0));
        assertEquals("李*成功预约张明医生的会诊", notice(main, 1));
    }

    @Test
    public void aPullReloadsAllThreeLists() throws Exception {
        // Goes offline first so the screen loads nothing from the server, then back online before
        // the pull.
        offline();
        MainActivity main = home();
        Backend.online();
        PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.ptrHomeView);
        // The pull handler is a private field of PtrFrameLayout; calling its onRefreshBegin
        // directly replaces a drag gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        filled(main);
    }

    @Test
    public void aBannerOpensItsPageByItsJumpType() throws Exception {
        MainActivity main = home();
        filled(main);
        AdapterView<?> banners = (AdapterView<?>) main.findViewById(R.id.bannerGallery);
        // In the seed, position 3 opens a banner page, position 1 a video and position 2 an
        // article by id; no view is passed, only the position and id.
        banners.performItemClick(null, 3, 3);
        Intent page = next(main, BennerArticleActivity.class);
        assertTrue(((ArticleInfo) page.getParcelableExtra("article")).getArticleUrl().endsWith("zlyy/sres/banner/1.html"));
        banners.performItemClick(null, 1, 1);
        Intent video = next(main, VideoPlayActivity.class);
        assertTrue(((ArticleInfo) video.getParcelableExtra("article")).getArticleUrl().endsWith("zlyy/sres/video/103.mp4"));
        banners.performItemClick(null, 2, 2);
        assertEquals("102", ((ArticleInfo) next(main, ArticleNewActivity.class).getParcelableExtra("article")).getArticleId());
    }

    @Test
    public void aDoctorRowAndTheShortcutsOpenTheirWebPages() throws Exception {
        MainActivity main = home();
        filled(main);
        AdapterView<?> doctors = (AdapterView<?>) main.findViewById(R.id.doctorsView);
        // Row 1 is the second seeded doctor, and its id 102 goes into the details URL together
        // with from=app.
        doctors.performItemClick(row(main, 1), 1, 1);
        assertEquals(APIService.getNet() + "/sres/famousDoctor/doctor/html/detailsOfTheDoctor.html?id=102&from=app",
                next(main, FamousDoctorActivity.class).getStringExtra("FAMOUSDOCTOR"));
        // The more link opens the same activity class, with the list page in the FAMOUSDOCTOR
        // extra.
        main.findViewById(R.id.moreDoctorlayout).performClick();
        assertEquals(APIService.getNet() + "/sres/famousDoctor/doctor/html/doctorList.html",
                next(main, FamousDoctorActivity.class).getStringExtra("FAMOUSDOCTOR"));
        main.findViewById(R.id.mingyiLayout).performClick();
        assertEquals("名医", next(main, FamousDoctorActivity.class).getStringExtra("TITLE"));
        main.findViewById(R.id.kangfuLayout).performClick();
        Intent recovery = next(main, FamousDoctorActivity.class);
        assertEquals(APIService.getNet() + "/sres/recovery/index.html", recovery.getStringExtra("FAMOUSDOCTOR"));
        // The recovery shortcut also asks for a title bar by setting ISSHOWTITLE to true.
        assertTrue(recovery.getBooleanExtra("ISSHOWTITLE", false));
    }

    @Test
    public void myDoctorAndHospitalStayAskForALoginThenOpenTheChatOrTheTabAndTheStays() throws Exception {
        MainActivity main = home();
        // While logged out, the my-doctor shortcut shows a dialog whose right button opens the
        // login screen.
        main.findViewById(R.id.myYishengLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Patients.register("1350002" + String.format("%04d", ++phones));
        // After registering, the hospital stay shortcut opens its list directly.
        main.findViewById(R.id.zhuyuanLayout).performClick();
        next(main, HospitalArrangeActivity.class);
        // With no doctor stored, my-doctor switches to tab 3 and starts no screen.
        main.findViewById(R.id.myYishengLayout).performClick();
        Backend.waitUntil(() -> main.findViewById(R.id.tvTab3).isSelected());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Returns to tab 1, then stores a contact for the current user so the next tap opens a
        // chat with that doctor.
        main.findViewById(R.id.tvTab1).performClick();
        ECContacts doctor = new ECContacts("8001000000000101");
        doctor.setNickname("张明");
        doctor.setUserId(UserManager.getInstance().getSaveID());
        doctor.setDeleteFlag("0");
        DoctorContactSqlManager.insertContact(doctor);
        main.findViewById(R.id.myYishengLayout).performClick();
        // Uses peek instead of get, so next() below can still consume the intent.
        Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("8001000000000101", next(main, ChattingActivity.class).getStringExtra("recipients"));
        assertTrue(main.findViewById(R.id.tvTab3).isSelected());
    }

    @Test
    public void theBannersArticleKeepsItsFavouriteAfterALogin() throws Exception {
        MainActivity main = home();
        filled(main);
        // While logged out, the favourite on the banner's article opens the login screen.
        ArticleNewActivity page = article(main);
        page.findViewById(R.id.collectionBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Patients.register("1350002" + String.format("%04d", ++phones));
        page.findViewById(R.id.collectionBtn).performClick();
        Backend.waitUntil(() -> page.findViewById(R.id.collectionBtn).isSelected());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second page for the same article shows it as a favourite, read back from the server.
        View again = article(main).findViewById(R.id.collectionBtn);
        assertTrue(again.isSelected());
        again.performClick();
        Backend.waitUntil(() -> !again.isSelected());
        // A third page confirms that the removal reached the server.
        assertFalse(article(main).findViewById(R.id.collectionBtn).isSelected());
    }

    @Test
    public void theWebPagesLoginRequestOpensTheLoginOrLogsInAgainAndReloads() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.kangfuLayout).performClick();
        Intent intent = next(main, FamousDoctorActivity.class);
        FamousDoctorActivity page = Robolectric.buildActivity(FamousDoctorActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webContainer)).getChildAt(0);
        assertEquals(APIService.getNet() + "/sres/recovery/index.html", shadowOf(web).getLastLoadedUrl());
        // A p2ta link with patientLogIn asks the app for a login; while logged out, it starts
        // LoginActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "p2ta://page?patientLogIn=100");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Patients.register("1350002" + String.format("%04d", ++phones));
        String plan = APIService.getNet() + "/sres/recovery/plan.html";
        // Records plan.html as the current page, and that page is what gets reloaded after the
        // login.
        shadowOf(web).getWebViewClient().onPageFinished(web, plan);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "p2ta://page?patientLogIn=100");
        Backend.waitUntil(() -> plan.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** The main screen on its first tab. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The three seed lists are on the tab. */
    private static void filled(MainActivity main) throws Exception {
        AdapterView<?> banners = (AdapterView<?>) main.findViewById(R.id.bannerGallery);
        AdapterView<?> doctors = (AdapterView<?>) main.findViewById(R.id.doctorsView);
        ViewGroup notices = (ViewGroup) main.findViewById(R.id.jdadverView);
        // Three banners are counted through HomeADImageAdapter.getListSize, two doctors through
        // the adapter, and two notices as child views of the container.
        Backend.waitUntil(() -> ((HomeADImageAdapter) banners.getAdapter()).getListSize() == 3
                && doctors.getAdapter().getCount() == 2 && notices.getChildCount() == 2);
    }

    private static View row(MainActivity main, int position) {
        AdapterView<?> doctors = (AdapterView<?>) main.findViewById(R.id.doctorsView);
        return doctors.getAdapter().getView(position, null, doctors);
    }

    private static String notice(MainActivity main, int position) {
        // Notices are child views of the container, not adapter rows, so they are read by index.
        View row = ((ViewGroup) main.findViewById(R.id.jdadverView)).getChildAt(position);
        return ((TextView) row.findViewById(R.id.contentView)).getText().toString();
    }

    /** The third banner's article page, its article loaded by id from the server. */
    private static ArticleNewActivity article(MainActivity main) throws Exception {
        ((AdapterView<?>) main.findViewById(R.id.bannerGallery)).performItemClick(null, 2, 2);
        // Consumes the intent the main screen started and builds the page from it; the page's web
        // view is the container's first child.
        ArticleNewActivity page = Robolectric.buildActivity(ArticleNewActivity.class, next(main, ArticleNewActivity.class)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webContainer)).getChildAt(0);
        Backend.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("zlyy/sres/article/102.html"));
        return page;
    }

    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network, connectivity checks see no network; the broadcast announces
        // the change, and idling delivers it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started, checked by its class. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // Consumes the intent. If there is none, the test fails with a NullPointerException rather
        // than an assertion error.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
