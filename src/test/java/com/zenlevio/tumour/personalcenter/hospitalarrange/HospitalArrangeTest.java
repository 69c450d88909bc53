package com.zenlevio.tumour.personalcenter.hospitalarrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.hospitalarrange.activity.HospitalArrangeActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import replacement.server.TumourServer;

/**
 * Hospital arrangements, opened as the home tab's hospital-stay shortcut opens them (logged in, no
 * extras): the next stay in its states, a new request, the history.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalArrangeTest {
    private static int phones;
    private String patient;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Patients.register("1350001" + String.format("%04d", ++phones));
        patient = UserManager.getInstance().getSaveID();
        String[] code = new String[1];
        APIService.getInstance().requestAddDoctorPatient(MyApp.getInstance(), "", "10000101", "1", "", "", "", "", reply(code));
        Backend.waitUntil(() -> code[0] != null);
    }

    @Test
    public void theNextStayShowsInItsStatesAndAConfirmableOneIsAgreed() throws Exception {
        HospitalArrangeActivity none = open();
        assertEquals(View.VISIBLE, none.findViewById(R.id.newArrangeBtn).getVisibility());

        String day = LocalDate.now().plusDays(3).toString();
        call(h -> APIService.getInstance().addRemindByMap(MyApp.getInstance(), "101", null, patient, day, "复查", h));
        assertEquals("等待确认中", text(open(), R.id.timeArrange));

        TumourServer.arrangeStay(patient, 2, day, "");
        assertEquals(none.getString(R.string.arrange_tips2), text(open(), R.id.arrngeTipsText));

        TumourServer.arrangeStay(patient, 3, day, "上午");
        HospitalArrangeActivity confirmable = open();
        assertEquals("预约成功\n" + day + "上午", text(confirmable, R.id.timeArrange));
        View agree = confirmable.findViewById(R.id.agreedArrangeBtn);
        agree.performClick();
        Backend.waitUntil(() -> !agree.isEnabled());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertFalse(open().findViewById(R.id.agreedArrangeBtn).isEnabled());
    }

    /** The screen as the shortcut opens it, with the server's answer shown. */
    private static HospitalArrangeActivity open() throws Exception {
        HospitalArrangeActivity a = Robolectric.buildActivity(HospitalArrangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HospitalArrangeActivity.class)).setup().get();
        Backend.waitUntil(() -> a.findViewById(R.id.timeArrange).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.newArrangeBtn).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
        };
    }
}
