/*
 * End-to-end Robolectric tests of the my-doctor tab, driven from MainActivity the way a user
 * would. Each test registers a fresh patient in setUp. tab() opens the tab and lets its delayed
 * lists load. Each new screen is then built from the intent the previous screen started, through
 * next(), so extras travel as they would on a device. Waits on Backend.waitUntil cover replies
 * that arrive asynchronously, with toasts and list sizes serving as the signals that a step
 * finished.
 */
package com.zenlevio.tumour.mydoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.activity.AddDoctorActivity;
import com.zenlevio.tumour.mydoctor.activity.AddDoctorAttachmentActivity;
import com.zenlevio.tumour.mydoctor.activity.DoctorSearchResultsActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.GroupDetailActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.group.PatientAddGroupActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The my-doctor tab's jobs from the main screen: adding a doctor by his number, joining a work
 * group by its number, consulting either from the tab's lists, and the chat records page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorTest {
    /**
     * The counter is bumped before each registration, so the first test registers 13800000001, the
     * next 13800000002, and so on while the class stays loaded.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        // With this on, Robolectric refuses to start an activity that the manifest does not
        // declare, as a device would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // %04d zero-pads the counter to four digits, keeping every number at eleven digits.
        Patients.register("1380000" + String.format("%04d", ++phones));
    }

    @Test
    public void aDoctorFoundByHisNumberIsAddedThenListedOnTheTabAndConsulted() throws Exception {
        MainActivity main = tab();
        // lyRight on the tab's own page, not on the main layout, opens the add screen.
        page(main).findViewById(R.id.lyRight).performClick();
        AddDoctorActivity add = next(main, AddDoctorActivity.class);
        ((EditText) add.findViewById(R.id.doctorID)).setText("10000101");
        add.findViewById(R.id.searchDoctor).performClick();
        // The search reply starts the next screen asynchronously, so the wait peeks without
        // consuming the intent that next() reads.
        Backend.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        DoctorSearchResultsActivity card = next(add, DoctorSearchResultsActivity.class);
        card.findViewById(R.id.delAndAddDcotor).performClick();
        AddDoctorAttachmentActivity note = next(card, AddDoctorAttachmentActivity.class);
        note.findViewById(R.id.lyRight).performClick();
        // The success toast is the only shown signal that the add request completed.
        Backend.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        ListView doctors = (ListView) main.findViewById(R.id.mydoctor);
        // The tab's list refreshes on its own after the add, and one row means exactly the doctor
        // just added.
        Backend.waitUntil(() -> doctors.getAdapter().getCount() == 1);
        Thread.sleep(800); // the list drops a tap within 800 ms of the last as a double tap
        // getView with a null convertView inflates a fresh row bound to position 0, whose
        // consulting button carries the click handler.
        doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.consulting).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed to the doctor's chat account, not to the number 10000101 that was
        // typed into the search.
        assertEquals("8001000000000101", chat.getStringExtra("recipients"));
    }

    @Test
    public void aWorkGroupFoundByItsNumberIsJoinedAndItsChatOpensFromTheTab() throws Exception {
        MainActivity main = tab();
        page(main).findViewById(R.id.lyRight).performClick();
        AddDoctorActivity add = next(main, AddDoctorActivity.class);
        ((EditText) add.findViewById(R.id.doctorID)).setText("20000201");
        add.findViewById(R.id.searchDoctor).performClick();
        Backend.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        PatientAddGroupActivity join = next(add, PatientAddGroupActivity.class);
        join.findViewById(R.id.delGroup).performClick();
        Backend.waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));

        ListView groups = (ListView) main.findViewById(R.id.myGroupListView);
        Backend.waitUntil(() -> groups.getAdapter().getCount() == 1);
        // performItemClick goes through the list's item-click listener with position 0 and id 0,
        // as a tap on the first row would.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        GroupDetailActivity group = next(main, GroupDetailActivity.class);
        // The group page enables delGroup only once it is ready, so clicking earlier would test a
        // half-loaded page.
        Backend.waitUntil(() -> group.findViewById(R.id.delGroup).isEnabled());
        group.findViewById(R.id.delGroup).performClick();
        Backend.waitUntil(() -> shadowOf(group).peekNextStartedActivity() != null);
        Intent chat = shadowOf(group).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // A group's chat account is its number with a leading g, unlike a single doctor's.
        assertEquals("g8001000000000201", chat.getStringExtra("recipients"));
    }

    @Test
    public void theChatRecordsPageListsAConversationAndOpensIt() throws Exception {
        MainActivity main = tab();
        // Seeds the doctor into the local contact store for the logged-in user, so the records
        // page can resolve the sender.
        ECContacts doctor = new ECContacts("8001000000000101");
        doctor.setNickname("张明");
        doctor.setUserId(UserManager.getInstance().getSaveID());
        doctor.setDeleteFlag("0");
        DoctorContactSqlManager.insertContact(doctor);
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId("r1");
        msg.setFrom("8001000000000101");
        msg.setTo(UserManager.getInstance().getVoipAccount());
        msg.setSessionId("8001000000000101");
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setUserData("{\"a\":\"dc\",\"b\":\"8001000000000101\",\"c\":\"张明\",\"f\":\"0\"}");
        msg.setBody(new ECTextMessageBody("复查结果出来了"));
        // Hands the message to the SDK's receive listener as if it had arrived over the network,
        // so the app stores it as a conversation.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);

        // radioLeft switches the main screen to the chat records page.
        main.findViewById(R.id.radioLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView records = (ListView) main.findViewById(R.id.main_chatting_lv);
        // The records list may have no adapter until the page first loads, hence the null check
        // before counting.
        Backend.waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("8001000000000101", chat.getStringExtra("recipients"));
    }

    /** The main screen on the my-doctor tab, its lists loaded (they load half a second after showing). */
    private static MainActivity tab() {
        // setup() runs the activity through create, start, resume and visible before the tab is
        // switched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTab3).performClick();
        // Advancing the main looper's clock by a full second runs the lists' half-second delayed
        // load along with anything it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The my-doctor tab's page (the last one shown), apart from the other tabs' pages. */
    private static View page(MainActivity main) {
        // Whichever fragment currently fills main_ui_container, which is the my-doctor page after
        // tab().
        return main.getSupportFragmentManager().findFragmentById(R.id.main_ui_container).getView();
    }

    /** The screen the activity started, as Android starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // started screen in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent carries its extras into the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
