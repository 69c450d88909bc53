/*
 * Drives the personal-center tab of MainActivity under Robolectric, with one test per job: the
 * logged-out prompts, editing the patient's info, uploading a cropped avatar, the questionnaire
 * list, favourites, appointments and the chart file, and logging out. Each test builds the main
 * screen with tab(). It then follows each started intent with next(), which checks the target
 * class and builds that screen from the same intent, and hands results back with back().
 * register() gives every test a new patient, and click() waits out the tab's click guard before
 * each tap.
 */
package com.zenlevio.tumour.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.common.selectImageWindow.SelectImgActivity;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.CollectionArticleInfoSqlManager;
import com.zenlevio.tumour.personalcenter.cahrtfile.ChartFileActivity;
import com.zenlevio.tumour.personalcenter.collection.activity.FamousDoctorActivity;
import com.zenlevio.tumour.personalcenter.collection.activity.MyCollectionActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.activity.AlbumActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.Bimp;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.util.ImageItem;
import com.zenlevio.tumour.personalcenter.me.activity.CityActivity;
import com.zenlevio.tumour.personalcenter.me.activity.ModifyHospitalNumActivity;
import com.zenlevio.tumour.personalcenter.me.activity.ModifyUserNameActivity;
import com.zenlevio.tumour.personalcenter.me.activity.PersonalInfoEditActivity;
import com.zenlevio.tumour.personalcenter.me.activity.ProvinceActivity;
import com.zenlevio.tumour.personalcenter.questionnaire.activity.QunairePatientActivity;
import com.zenlevio.tumour.personalcenter.questionnaire.bean.QuestionnaireInfo;
import com.zenlevio.tumour.personalcenter.settings.SettingsActivity;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.User;
import com.zenlevio.tumour.user.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import replacement.server.Questionnaires;

/** The me tab's jobs from the main screen's fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    /**
     * Counts the phone numbers handed out, incremented before use, so the first is 13500060001. It
     * is static so it keeps counting across the new instance JUnit makes for each test, and no two
     * tests register the same patient.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        // Reset before each test so nothing it holds from an earlier test carries into the
        // favourites counts.
        CollectionArticleInfoSqlManager.reset();
        // With checking on, starting an activity the manifest does not declare throws. The avatar
        // test turns it off before the crop intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void loggedOutTheHeaderOpensTheLoginAndTheRowsAskToLogIn() throws Exception {
        MainActivity main = tab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.click_login).getVisibility());
        click(main, R.id.collection);
        assertEquals("立即登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.right_btn)).getText());
        // Passing null asserts that the collection row started no screen: logged out, it only
        // shows the dialog.
        next(main, null);
        click(main, R.id.head_info);
        next(main, LoginActivity.class);
    }

    @Test
    public void myInfoSavesTheNameRefusingAnEmptyOneTheHospitalNumberTheRegionAndTheBirthdayKeepingTheIdentity() throws Exception {
        PersonalInfoEditActivity edit = myInfo();
        edit.findViewById(R.id.patientNameRl).performClick();
        ModifyUserNameActivity name = next(edit, ModifyUserNameActivity.class);
        EditText text = (EditText) name.findViewById(R.id.mUserNameEditText);
        assertEquals("王芳", text.getText().toString());
        // An empty name must be refused with a toast while the screen stays open. The refusal is
        // the first of the three toasts counted below.
        text.setText("");
        name.findViewById(R.id.lyRight).performClick();
        assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
        text.setText("李雷");
        name.findViewById(R.id.lyRight).performClick();
        // The name screen finishes only once the save has an answer. back() then hands its result
        // to the info screen, which must show the new name.
        Backend.waitUntil(name::isFinishing);
        back(edit, name);
        assertEquals("李雷", text(edit, R.id.patientName));

        edit.findViewById(R.id.hospitalNumLayout).performClick();
        ModifyHospitalNumActivity number = next(edit, ModifyHospitalNumActivity.class);
        ((EditText) number.findViewById(R.id.mHospitalNumEditText)).setText("ZY2017001");
        number.findViewById(R.id.lyRight).performClick();
        Backend.waitUntil(number::isFinishing);
        back(edit, number);

        edit.findViewById(R.id.addressLayout).performClick();
        ProvinceActivity province = next(edit, ProvinceActivity.class);
        ListView provinces = (ListView) province.findViewById(R.id.select_list);
        // Position 0 picks the first province. The final assertion expects the saved address to
        // begin with it.
        provinces.performItemClick(null, 0, 0);
        CityActivity city = next(province, CityActivity.class);
        assertEquals("the refusal and two saves; opening the screen saved nothing", 3, ShadowToast.shownToastCount());
        // Cleared so that the wait below can only be met by the city save's toast, not by an
        // earlier one with the same text.
        ShadowToast.reset();
        ((ListView) city.findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        Backend.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        edit.findViewById(R.id.birthRl).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(1960, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Backend.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh tab and info screen load everything again, so these checks prove the saves were
        // kept and the identity was left unchanged.
        PersonalInfoEditActivity again = myInfo(tab());
        assertEquals("李雷", text(again, R.id.patientName));
        assertEquals("ZY2017001", text(again, R.id.hospitalNum));
        assertEquals("1960-05-04", text(again, R.id.birthText));
        assertEquals("患者家属", text(again, R.id.identity));
        assertEquals(text(edit, R.id.address), text(again, R.id.address));
        assertTrue(text(again, R.id.address).startsWith("北京"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCroppedAvatarIsUploadedToTheStorageHostAndSaved() throws Exception {
        // decoding the picture needs native graphics, whose sandbox has its own copy of the server's
        // classes: the patient logs in by a WeChat code, which needs no verify code from them
        UserManager users = UserManager.getInstance();
        // The nanoTime suffix makes the code new on every run, so each run logs in a patient the
        // server has not seen.
        users.loginByWechatCode("me" + System.nanoTime());
        Backend.waitUntil(() -> !users.getSavedToken().isEmpty());
        User user = users.getUser();
        user.setLoginState("0");
        users.saveUser(user);
        MainActivity main = tab();
        click(main, R.id.head_info);
        PersonalInfoEditActivity edit = next(main, PersonalInfoEditActivity.class);
        edit.findViewById(R.id.headImageRl).performClick();
        SelectImgActivity select = next(edit, SelectImgActivity.class);
        select.findViewById(R.id.select_img).performClick();
        // The album is only checked as started; its pick is simulated below.
        assertEquals(AlbumActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        // the album hands its pick back by broadcast; the crop is another app's, which returns a bitmap
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // Three bytes are enough, because the picture is never decoded: the crop returns its own
        // bitmap.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        ImageItem item = new ImageItem();
        item.setImagePath(picked.getPath());
        Bimp.tempSelectBitmap.add(item);
        // The crop intent names only an action for another app, which no declared activity
        // matches, so checking must be off before it is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        select.sendBroadcast(new Intent("com.zenlevio.tumour.photo"));
        // Idling the main looper delivers the broadcast, and the selection screen answers by
        // starting the crop for result.
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));
        Backend.waitUntil(select::isFinishing);
        assertTrue("the album's own picture stays", picked.exists());
        back(edit, select);
        Backend.waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The selection screen's result lists the cropped file's path under IMAGE. Its bytes are
        // compared with the stored upload below.
        String cropped = shadowOf(select).getResultIntent().getStringArrayListExtra(SelectImgActivity.IMAGE).get(0);
        JSONObject[] info = new JSONObject[1];
        // Each pass sends a new user-info request, sleeps, then idles the main looper so the
        // callback runs. The loop ends once an answer carries a non-empty headImg.
        Backend.waitUntil(() -> {
            APIService.getInstance().getUserInfo(MyApp.getInstance(), UserManager.getInstance().getSaveID(), new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    info[0] = resultJo;
                }
            });
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            return info[0] != null && !info[0].optString("headImg").isEmpty();
        });
        // The part after "t_redir=" is taken as the storage URL the picture was uploaded to.
        String stored = info[0].optString("headImg").split("t_redir=")[1];
        // The head image UserManager saved must be the same link the server reports.
        assertEquals(UserManager.getInstance().getHeadImage(), info[0].optString("headImg"));
        // The stored bytes must equal the cropped file's exactly, so the upload is checked all the
        // way to the storage host.
        try (InputStream in = new URL(stored).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(cropped).toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void theQuestionnaireListShowsTheIssuedSurveysAndOpensOne() throws Exception {
        register();
        Questionnaires.issue("1", UserManager.getInstance().getSaveID());
        // Only the second survey's reply id is kept. Row 0 must open it, so the later issue lists
        // first.
        String second = Questionnaires.issue("2", UserManager.getInstance().getSaveID());
        MainActivity main = tab();
        click(main, R.id.questionnaire);
        QunairePatientActivity list = next(main, QunairePatientActivity.class);
        ListView surveys = (ListView) list.findViewById(R.id.qunaireListView);
        Backend.waitUntil(() -> surveys.getAdapter().getCount() == 2);
        View row = surveys.getAdapter().getView(0, null, surveys);
        assertEquals("生活质量问卷", ((TextView) row.findViewById(R.id.surveyName)).getText());
        assertEquals("未填写", ((TextView) row.findViewById(R.id.surveyStatus)).getText());
        surveys.performItemClick(row, 0, 0);
        QuestionnaireInfo opened = (QuestionnaireInfo) shadowOf(list).getNextStartedActivity().getSerializableExtra("QuestionnaireInfo");
        assertEquals(second, opened.getReplyId());
    }

    @Test
    public void aFavouriteIsCancelledByALongPressAndATapOpensIt() throws Exception {
        register();
        boolean[] done = new boolean[2];
        // Favourites for ids 101 and 102 are added through the API before the tab opens. Both
        // callbacks must have run so the list can count 2.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            APIService.getInstance().updateFavoriteData(MyApp.getInstance(), "10" + (i + 1), true, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    done[n] = true;
                }
            });
        }
        Backend.waitUntil(() -> done[0] && done[1]);
        MainActivity main = tab();
        click(main, R.id.collection);
        ListView articles = favourites(main, 2);
        articles.performItemClick(null, 0, 0);
        // The list's context is the favourites screen that next() built, whose started intents are
        // read from its shadow.
        MyCollectionActivity shown = (MyCollectionActivity) articles.getContext();
        assertEquals(ArticleActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        View row = articles.getAdapter().getView(1, null, articles);
        // The long-click listener is called directly with position 1, the second row, so its
        // confirm dialog opens without a touch gesture.
        articles.getOnItemLongClickListener().onItemLongClick(articles, row, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Backend.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, articles.getAdapter().getCount());

        // Opening favourites again from the tab loads the list anew, so a count of 1 shows the
        // cancel was kept, not only dropped from the adapter.
        click(main, R.id.collection);
        favourites(main, 1);
    }

    @Test
    public void myAppointmentsAndTheChartFileOpenFromTheirRows() throws Exception {
        register();
        MainActivity main = tab();
        click(main, R.id.my_bespeak);
        Intent bespeak = shadowOf(main).getNextStartedActivity();
        assertEquals(FamousDoctorActivity.class.getName(), bespeak.getComponent().getClassName());
        // The appointments row opens a web page: the extra is the API host plus the page's path.
        assertEquals(APIService.getNet() + "/sres/famousDoctor/reservationTable/html/myAppointment.html",
                bespeak.getStringExtra("FAMOUSDOCTOR"));
        click(main, R.id.medical_records);
        next(main, ChartFileActivity.class);
    }

    @Test
    public void settingsLogsOutAndTheTabShowsLoggedOut() throws Exception {
        register();
        MainActivity main = tab();
        // A registered patient has no login prompt in the header.
        assertEquals(View.GONE, main.findViewById(R.id.click_login).getVisibility());
        click(main, R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.logout).performClick();
        Backend.waitUntil(settings::isFinishing);
        assertTrue(!UserManager.getInstance().isLogined());
        // The same main screen, not rebuilt, shows the login prompt again once logout has
        // finished.
        assertEquals(View.VISIBLE, main.findViewById(R.id.click_login).getVisibility());
    }

    private static void register() throws Exception {
        // For example, the third call formats 3 as 0003 and registers 13500060003.
        Patients.register("1350006" + String.format("%04d", ++phones));
    }

    /** A row of the tab, clicked once the tab takes a click again (it drops one within 800 ms of the last). */
    private static void click(MainActivity main, int id) throws InterruptedException {
        // 801 ms is just over the 800 ms guard, so the tap is never dropped. It also means every
        // click costs almost a second.
        Thread.sleep(801);
        main.findViewById(id).performClick();
    }

    /**
     * Builds the main screen and switches to the fourth tab. Idling one second lets the tab's
     * delayed work run before the test reads its views.
     */
    private static MainActivity tab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTab4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** A new patient's info screen from the tab's header, its info loaded. */
    private static PersonalInfoEditActivity myInfo() throws Exception {
        register();
        return myInfo(tab());
    }

    /**
     * Waiting for a non-empty name makes sure the screen's info has arrived from the server before
     * the test edits or reads it.
     */
    private static PersonalInfoEditActivity myInfo(MainActivity main) throws Exception {
        click(main, R.id.head_info);
        PersonalInfoEditActivity edit = next(main, PersonalInfoEditActivity.class);
        Backend.waitUntil(() -> text(edit, R.id.patientName).length() > 0);
        return edit;
    }

    /** The favourites screen the tab opened, once its list holds count articles. */
    private static ListView favourites(MainActivity main, int count) throws Exception {
        MyCollectionActivity favourites = next(main, MyCollectionActivity.class);
        ListView articles = (ListView) favourites.findViewById(R.id.articleListView);
        // The count is waited on because the list fills from the server after the screen is built.
        Backend.waitUntil(() -> articles.getAdapter().getCount() == count);
        return articles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started, as Android starts it (type null: none). */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads and consumes the next intent the screen started, so each call checks a different
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (type == null) {
            // A null type expects no intent at all. The method then returns null.
            assertEquals(null, intent);
            return null;
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent that was started, so its extras reach it as
        // they would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // The finished screen's intent, result code and data are delivered to the starting screen,
        // and idling lets it act on them before the test goes on.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
