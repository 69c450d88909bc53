/*
 * Tests HospitalArrangeActivity as the home tab's shortcut opens it, with a bare intent and a
 * logged-in patient. setUp registers a new patient and sends requestAddDoctorPatient for them
 * before each test. Each test shapes the server's state, either through APIService calls wrapped
 * by call() or through TumourServer.arrangeStay. It then opens a new screen with open() to read
 * what it shows, or follows the new-request and history screens. call() and reply() turn callback
 * requests into a blocking wait on the answer code.
 */
package com.zenlevio.tumour.personalcenter.hospitalarrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.AddArrangementActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.bean.ArrangeContacts;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.ChooseDoctorActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeActivity;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeHistoryActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import replacement.server.TumourServer;

/**
 * Hospital arrangements, opened as the home tab's hospital-stay shortcut opens them (logged in, no
 * extras): the next stay in its states, a new request, the history.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalArrangeTest {
    /**
     * Incremented before use and static across test instances, so each test registers a different
     * number, the first being 13500010001.
     */
    private static int phones;
    /**
     * The new patient's id from UserManager, used by every server call that follows.
     */
    private String patient;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Patients.register("1350001" + String.format("%04d", ++phones));
        patient = UserManager.getInstance().getSaveID();
        String[] code = new String[1];
        APIService.getInstance().requestAddDoctorPatient(MyApp.getInstance(), "", "10000101", "1", "", "", "", "", reply(code));
        // Waiting here keeps the doctor request from still being in flight when a test starts.
        Backend.waitUntil(() -> code[0] != null);
    }

    @Test
    public void theNextStayShowsInItsStatesAndAConfirmableOneIsAgreed() throws Exception {
        // With no stay set, the screen offers only the new-request button.
        HospitalArrangeActivity none = open();
        assertEquals(View.VISIBLE, none.findViewById(R.id.newArrangeBtn).getVisibility());

        String day = LocalDate.now().plusDays(3).toString();
        // A reminder three days ahead, added for doctor 101, makes the next stay show as waiting
        // for confirmation.
        call(h -> APIService.getInstance().addRemindByMap(MyApp.getInstance(), "101", null, patient, day, "复查", h));
        assertEquals("等待确认中", text(open(), R.id.timeArrange));

        // The stay moved to state 2 shows the arrange_tips2 text instead of a time.
        TumourServer.arrangeStay(patient, 2, day, "");
        assertEquals(none.getString(R.string.arrange_tips2), text(open(), R.id.arrngeTipsText));

        TumourServer.arrangeStay(patient, 3, day, "上午");
        HospitalArrangeActivity confirmable = open();
        // In state 3 with a period, the time reads as a line of text, then the day and the period
        // joined with no space.
        assertEquals("预约成功\n" + day + "上午", text(confirmable, R.id.timeArrange));
        View agree = confirmable.findViewById(R.id.agreedArrangeBtn);
        agree.performClick();
        // Agreeing disables the button once the server answers. A screen opened afterwards must
        // still show it disabled, so the agreement was kept.
        Backend.waitUntil(() -> !agree.isEnabled());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertFalse(open().findViewById(R.id.agreedArrangeBtn).isEnabled());
    }

    @Test
    public void aNewRequestToAChosenWorkGroupIsSentAndThenWaits() throws Exception {
        // The patient joins work group 20000201 first, so the doctor list has a group to show.
        call(h -> APIService.getInstance().patientReqJoinGroup(MyApp.getInstance(), patient, "20000201", "", h));
        HospitalArrangeActivity arrange = open();
        AddArrangementActivity add = newRequest(arrange);
        add.findViewById(R.id.docRl).performClick();
        ShadowActivity.IntentForResult choosing = shadowOf(add).getNextStartedActivityForResult();
        ChooseDoctorActivity choose = Robolectric.buildActivity(ChooseDoctorActivity.class, choosing.intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.chooseDoctorListView);
        // the doctor shows alone until the group's members come (1.5 s later): then he stands in the group
        for (int i = 0; i < 50 && !(list.getCount() == 1 && ((ArrangeContacts) list.getItemAtPosition(0)).getGroupId() != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Row 0 is the group once the loop above has seen it, and tapping it sets the chooser's
        // result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chooser's result is handed to the request screen, which then names the chosen group.
        shadowOf(add).receiveResult(choosing.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("胸部肿瘤工作组", text(add, R.id.chooseDoc));

        String day = LocalDate.now().plusDays(7).toString();
        fill(add, day, "化疗第二周期");
        add.findViewById(R.id.addArrangement).performClick();
        Backend.waitUntil(add::isFinishing);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        // The history screen returns RESULT_OK with no data. On that result it reloads, and the
        // new request must show as waiting.
        shadowOf(arrange).receiveResult(new Intent(arrange, AddArrangementActivity.class), Activity.RESULT_OK, null);
        Backend.waitUntil(() -> "等待确认中".equals(text(arrange, R.id.timeArrange)));
    }

    @Test
    public void aRequestWithNoDoctorChosenIsRefused() throws Exception {
        HospitalArrangeActivity arrange = open();
        AddArrangementActivity add = newRequest(arrange);
        // The day and remark are filled, but no doctor or group is picked.
        fill(add, LocalDate.now().plusDays(1).toString(), "复查");
        add.findViewById(R.id.addArrangement).performClick();
        assertEquals("请选择医生或者工作组", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the request screen open, and a screen opened afterwards still offers a
        // new request, so no stay was created.
        assertFalse(add.isFinishing());
        assertEquals(View.VISIBLE, open().findViewById(R.id.newArrangeBtn).getVisibility());
    }

    @Test
    public void theHistoryListsConfirmedStaysLatestFirstInPages() throws Exception {
        // For i from 0 to 20, a stay is made i days back: added as a reminder, set to state 3,
        // then updated to "4". That gives 21 stays, today's the newest.
        for (int i = 0; i < 21; i++) {
            String day = LocalDate.now().minusDays(i).toString();
            call(h -> APIService.getInstance().addRemindByMap(MyApp.getInstance(), "101", null, patient, day, "复查", h));
            String id = String.valueOf(TumourServer.arrangeStay(patient, 3, day, "上午"));
            call(h -> APIService.getInstance().updateRemind(MyApp.getInstance(), id, "4", "", "", h));
        }
        HospitalArrangeActivity arrange = open();
        arrange.findViewById(R.id.lyRight).performClick();
        Intent intent = shadowOf(arrange).getNextStartedActivity();
        HospitalArrangeHistoryActivity history = Robolectric.buildActivity(HospitalArrangeHistoryActivity.class, intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.ptr);
        // The list wraps its rows with header and footer views, so rows are counted on the wrapped
        // adapter alone.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 20 of the 21 stays.
        Backend.waitUntil(() -> rows.getCount() == 20);
        // Selecting near the end, then measuring and laying out the list at its own size, puts the
        // last rows on screen so the drag below reaches the list's end.
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // A drag from 80% to 20% of the list's height pulls up past the end, which loads the next
        // page with the 21st stay.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, list.getHeight() * 0.8f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, list.getHeight() * 0.2f, 0));
        Backend.waitUntil(() -> rows.getCount() == 21);
        // Row 0 is today and row 20 the oldest stay, so the history lists the latest first across
        // pages.
        assertEquals(LocalDate.now() + " 上午", text(rows.getView(0, null, list), R.id.arrangeDate));
        assertEquals("已确认", text(rows.getView(20, null, list), R.id.arrangeState));
    }

    private static AddArrangementActivity newRequest(HospitalArrangeActivity arrange) {
        arrange.findViewById(R.id.newArrangeBtn).performClick();
        // The request screen is built from the intent the button started, carrying whatever extras
        // it set.
        Intent intent = shadowOf(arrange).getNextStartedActivity();
        return Robolectric.buildActivity(AddArrangementActivity.class, intent).setup().get();
    }

    /** Picks the day in the date dialog and writes the remark. */
    private static void fill(AddArrangementActivity add, String day, String remark) {
        add.findViewById(R.id.timeRl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(day);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(day, text(add, R.id.chooseData));
        ((EditText) add.findViewById(R.id.arrangementEditText)).setText(remark);
    }

    /** The screen as the shortcut opens it, with the server's answer shown. */
    private static HospitalArrangeActivity open() throws Exception {
        // Each call builds a new screen, so it reads the server's state as of now. It waits until
        // the screen shows either a stay or the new-request button.
        HospitalArrangeActivity a = Robolectric.buildActivity(HospitalArrangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HospitalArrangeActivity.class)).setup().get();
        Backend.waitUntil(() -> a.findViewById(R.id.timeArrange).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.newArrangeBtn).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(Activity a, int id) {
        // Read through the decor view so it finds views in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private interface Call {
        void send(HttpHandler h);
    }

    /** Sends a request through the app's APIService and waits for its answer code. */
    private static String call(Call call) throws Exception {
        String[] code = new String[1];
        call.send(reply(code));
        Backend.waitUntil(() -> code[0] != null);
        return code[0];
    }

    private static HttpHandler reply(String[] code) {
        return new HttpHandler() {
            @Override
            public void onEnd(String c, String message, JSONObject body) {
                code[0] = c;
            }

            @Override
            public void onFailure(String c, String message) {
                code[0] = c;
            }

            @Override
            public void onFinish() {
                // If the request finishes without onEnd or onFailure having set a code, "none" is
                // filled in so the wait on the code still ends.
                code[0] = code[0] == null ? "none" : code[0];
            }
        };
    }
}
