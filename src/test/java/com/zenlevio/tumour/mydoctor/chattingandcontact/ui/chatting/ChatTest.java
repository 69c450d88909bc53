/*
 * Drives the chat screen under Robolectric while the test plays the IM cloud. Each test registers
 * a new patient and builds the main screen so the IM logs in. It then stores the doctor as a
 * contact and either feeds messages into the receive listener that ECDevice hands out, or types
 * into the chat's input. Assertions read the adapter, rendered rows and the app's SQLite managers,
 * because received and sent messages land in all of them. Helpers open the chat and wait for the
 * server's unlock order, or fake a pull-down by calling the refresh handler. PayTask's paying
 * switch is reset after every test because one test turns it on.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.ChatUnlockDialog;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackPainActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.mode.ImgInfo;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.pay.activity.ChattingOrderActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import replacement.server.Chats;

/**
 * The chat jobs through the chat screen, with the IM cloud played by the test: receiving, sending
 * text, pictures and forms, a consultation that must be paid, and older messages from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** The replacement server's free doctor and the one whose consultation costs 20 yuan. */
    private static final String FREE = "8001000000000101";
    private static final String PAID = "8001000000000102";
    /**
     * Bumped before each registration so successive tests register different phone numbers; the
     * suffix is zero-padded to four digits.
     */
    private static int phones;

    /**
     * The UserManager singleton, read for the save ID that contacts are stored under and for the
     * voip account that messages are addressed to.
     */
    private UserManager users;
    /**
     * Kept so that badge() can read the chat records list on the main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called before registration so the patient and the IM login below go to the replacement
        // server.
        Backend.online();
        users = UserManager.getInstance();
        Patients.register("1370000" + String.format("%04d", ++phones));
        // the main screen logs the IM in
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // With the switch off, the first payment attempt in the paid-consultation test fails as it
        // expects, so leaving it on would change the next test's outcome.
        PayTask.setPaying(false);
    }

    @Test
    public void aReceivedMessageGetsItsConversationRowAndUnreadCountUntilItsChatIsOpened() throws Exception {
        // Opens the third tab and its left page, idling in between so the tab's page exists before
        // its radio is clicked; badge() reads that page's list.
        main.findViewById(R.id.tvTab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.radioLeft).performClick();
        befriend(FREE);
        // Calling the registered listener directly stands for the cloud delivering the message to
        // the logged-in user.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(fromDoctor(FREE, "m1", "您好，今天感觉怎么样？"));

        // A single received message must give a conversation row, one unread message, a contact
        // named by the userData "c" value, and one notification.
        assertTrue(ConversationSqlManager.querySessionIdForBySessionId(FREE) > 0);
        assertEquals(1, IMessageSqlManager.qureyAllSessionUnreadCount());
        assertEquals("张明", DoctorContactSqlManager.getContact(FREE).getNickname());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Idles first so the records page has refreshed before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge());

        // Opening the chat shows the stored message and marks it read, so the total unread count
        // drops to 0 and the badge hides.
        ChattingActivity chat = chat(FREE, "张明");
        assertEquals(1, chat.getChattingAdapter().getCount());
        assertEquals(0, IMessageSqlManager.qureyAllSessionUnreadCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge());

        // Notifications are cleared first, so the zero below shows that a message arriving in the
        // open chat is appended without notifying.
        notifications.cancelAll();
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(fromDoctor(FREE, "m2", "记得按时吃药"));
        assertEquals(2, chat.getChattingAdapter().getCount());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aReceivedMessageWithoutUserDataIsKept() throws Exception {
        befriend(FREE);
        ECMessage msg = fromDoctor(FREE, "m0", "您好");
        // Clears the userData that fromDoctor sets, to check that receipt does not depend on it.
        msg.setUserData(null);
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);
        assertTrue(ConversationSqlManager.querySessionIdForBySessionId(FREE) > 0);
    }

    @Test
    public void aTextIsSentWithTheOrderAndTheCloudConfirmsIt() throws Exception {
        befriend(FREE);
        ChattingActivity chat = chat(FREE, "张明");
        send(chat, "医生您好");

        // The send is checked before the looper runs, so the message is still SENDING and is the
        // adapter's only item.
        ECMessage sent = chat.getChattingAdapter().getItem(0);
        assertEquals("医生您好", ((ECTextMessageBody) sent.getBody()).getMessage());
        assertEquals(ECMessage.MessageStatus.SENDING, sent.getMsgStatus());
        // The userData the chat attaches carries form number "0" and the same unlock order id that
        // chat() waited to see stored for this doctor.
        UserDataMsg userData = JSONParsing.jsonToUserDataMsg(sent.getUserData());
        assertEquals("0", userData.getFormNum());
        assertEquals(OrderSqlManager.getOrderLogByRecipients(FREE), userData.getUnlockOrderId());

        // Idling runs the cloud's send callback, which moves the same message to SUCCESS.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ECMessage.MessageStatus.SUCCESS, chat.getChattingAdapter().getItem(0).getMsgStatus());
    }

    @Test
    public void toADoctorWhoIsNoFriendTheMessageFailsAndResendsOnceHeIs() throws Exception {
        // Without befriend there is no contact row for the doctor, so the send fails at once and
        // shows the not-a-friend toast.
        ChattingActivity chat = chat(FREE, "张明");
        send(chat, "在吗");
        assertEquals(ECMessage.MessageStatus.FAILED, chat.getChattingAdapter().getItem(0).getMsgStatus());
        assertEquals("你还不是他（她）好友，添加好友，才能聊天", ShadowToast.getTextOfLatestToast());

        // After the contact is stored, clicking the failed-state icon resends the same message:
        // the count stays 1 and its status becomes SUCCESS.
        befriend(FREE);
        View failed = row(chat, 0).findViewById(R.id.chatting_state_iv);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getChattingAdapter().getCount());
        assertEquals(ECMessage.MessageStatus.SUCCESS, chat.getChattingAdapter().getItem(0).getMsgStatus());
    }

    @Test
    public void aPaidConsultationSendsNothingUntilItIsPaid() throws Exception {
        befriend(PAID);
        // Uses open rather than chat, because a paid doctor has no unlock order yet and chat()
        // would wait forever.
        ChattingActivity chat = open(PAID, "陈静");
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatUnlockDialog);
        // While the unlock dialog is up, a send adds nothing to the adapter.
        send(chat, "医生您好");
        assertEquals(0, chat.getChattingAdapter().getCount());

        // The dialog's right button starts the order screen for a result, and the test builds that
        // screen from the started intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Intent pay = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ChattingOrderActivity.class.getName(), pay.getComponent().getClassName());
        Activity order = Robolectric.buildActivity(ChattingOrderActivity.class, pay).setup().get();
        // Pays with Alipay while PayTask is not paying, so the toast reports failure and the order
        // screen stays open.
        order.findViewById(R.id.alipayLayout).performClick();
        order.findViewById(R.id.payBtn).performClick();
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertFalse(order.isFinishing());

        // Once paying succeeds the order screen finishes, and its result is handed back to the
        // chat by hand, since Robolectric does not deliver it between separately built activities.
        PayTask.setPaying(true);
        order.findViewById(R.id.payBtn).performClick();
        Backend.waitUntil(order::isFinishing);
        shadowOf(chat).receiveResult(pay, Activity.RESULT_OK, shadowOf(order).getResultIntent());
        // Sending works only after the chat has stored an order for the doctor, so the test waits
        // for that before typing again.
        Backend.waitUntil(() -> !OrderSqlManager.getOrderLogByRecipients(PAID).isEmpty());
        send(chat, "医生您好");
        assertEquals(1, chat.getChattingAdapter().getCount());
    }

    @Test
    public void pullingDownLoadsOlderMessagesFromTheServer() throws Exception {
        // Puts two history records on the replacement server: h1 sent from the user's own account
        // at time 1000 and h2 from the doctor at 2000, with their userData JSON strings.
        String mine = users.getVoipAccount();
        String userData = "{\"a\":\"dc\",\"b\":\"" + FREE + "\",\"c\":\"张明\",\"f\":\"0\"}";
        Chats.record(users.getSaveID(), FREE, "h1", mine, "上次的化验单", "{\"a\":\"pa\",\"f\":\"0\"}", 1000);
        Chats.record(users.getSaveID(), FREE, "h2", FREE, "结果正常", userData, 2000);
        befriend(FREE);
        ChattingActivity chat = chat(FREE, "张明");

        pullDown(chat);
        Backend.waitUntil(() -> chat.getChattingAdapter().getCount() == 2);
        // After the pull the older record, the user's own, comes first as a SEND message, and the
        // doctor's text comes second.
        assertEquals(ECMessage.Direction.SEND, chat.getChattingAdapter().getItem(0).getDirection());
        assertEquals("结果正常", ((ECTextMessageBody) chat.getChattingAdapter().getItem(1).getBody()).getMessage());
        // Also waits for the chat's isPullAllHMsg flag to turn true after this pull.
        Backend.waitUntil(() -> chat.isPullAllHMsg);
    }

    @Test
    public void aPictureIsSentAsAnImageWithItsThumbnail() throws Exception {
        befriend(FREE);
        ChattingActivity chat = chat(FREE, "张明");
        // The picture button asks for ACTION_GET_CONTENT for a result, and the reply points at an
        // 800 by 800 PNG written by picture().
        chat.findViewById(R.id.chattingPicture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(800))));

        ECMessage sent = chat.getChattingAdapter().getItem(0);
        assertEquals(ECMessage.Type.IMAGE, sent.getType());
        // The ImgInfo row is keyed by the message id, and its big and thumbnail paths are relative
        // to the folder of the body's local file, so both are resolved against that folder.
        ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(sent.getMsgId());
        File folder = new File(((ECFileMessageBody) sent.getBody()).getLocalUrl()).getParentFile();
        assertTrue(new File(folder, imgInfo.getBigImgPath()).exists());
        assertTrue(new File(folder, imgInfo.getThumbImgPath()).exists());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chatting_content_iv).getVisibility());
    }

    @Test
    public void aReceivedPictureIsDownloadedBeforeItShows() throws Exception {
        befriend(FREE);
        ChattingActivity chat = chat(FREE, "张明");
        // Built as a text message with no text, then switched to IMAGE with a body whose remote
        // URL is a local file URI, so the download reads that file.
        ECMessage msg = fromDoctor(FREE, "p1", null);
        msg.setType(ECMessage.Type.IMAGE);
        ECImageMessageBody body = new ECImageMessageBody();
        body.setRemoteUrl(Uri.fromFile(picture(100)).toString());
        msg.setBody(body);
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);

        // The ImgInfo row for p1 appears only after the download, and the body's local URL then
        // names an existing file that the row shows.
        Backend.waitUntil(() -> ImgInfoSqlManager.getInstance().getImgInfo("p1") != null);
        assertTrue(new File(body.getLocalUrl()).exists());
        assertEquals(1, chat.getChattingAdapter().getCount());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.chatting_content_iv).getVisibility());
    }

    @Test
    public void aPainFormAskedForByTheDoctorIsFilledAndSent() throws Exception {
        befriend(FREE);
        ChattingActivity chat = chat(FREE, "张明");
        ECMessage ask = fromDoctor(FREE, "f1", "请反馈疼痛情况");
        // Replaces the default userData so that the "f" value is "20"; the reply below carries the
        // same form number.
        ask.setUserData("{\"a\":\"dc\",\"b\":\"" + FREE + "\",\"c\":\"张明\",\"f\":\"20\"}");
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(ask);

        // Makes Robolectric check that activities started from here are declared in the manifest,
        // so the form screen's intent must resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Clicking the message's layout starts the pain form, which the test builds from the
        // started intent and submits with the pain area filled in.
        row(chat, 0).findViewById(R.id.linearLayout).performClick();
        Intent form = shadowOf(chat).getNextStartedActivity();
        FeedbackPainActivity pain = Robolectric.buildActivity(FeedbackPainActivity.class, form).setup().get();
        ((EditText) pain.findViewById(R.id.painAreaEditText)).setText("腰部");
        pain.findViewById(R.id.painSubmit).performClick();

        // The reply is item 1, after the doctor's request. Its body is JSON whose pain object
        // holds the typed area under "bw", and its row shows the form's title.
        ECMessage sent = chat.getChattingAdapter().getItem(1);
        assertEquals("20", JSONParsing.jsonToUserDataMsg(sent.getUserData()).getFormNum());
        assertEquals("腰部", new JSONObject(((ECTextMessageBody) sent.getBody()).getMessage())
                .getJSONObject("pain").getString("bw"));
        assertEquals("反馈疼痛", ((android.widget.TextView) row(chat, 1).findViewById(R.id.textView)).getText().toString());
    }

    /** A doctor on the user's list of doctors, as the my-doctor tab stores it. */
    /** The unread badge of the chat records page's first row. */
    private int badge() {
        // Renders row 0 afresh with a null convertView and returns the visibility of its unread
        // badge, so the records list must already have a row.
        ListView records = (ListView) main.findViewById(R.id.main_chatting_lv);
        return records.getAdapter().getView(0, null, records).findViewById(R.id.tipcnt_tv).getVisibility();
    }

    /**
     * Stores the doctor under the user's save ID with delete flag "0"; sending checks this
     * contact, as the not-a-friend test shows by sending before and after it.
     */
    private void befriend(String voip) {
        ECContacts doctor = new ECContacts(voip);
        doctor.setUserId(users.getSaveID());
        doctor.setDeleteFlag("0");
        DoctorContactSqlManager.insertContact(doctor);
    }

    /**
     * Passes the doctor's voip account as "recipients" and the display name as "contact_user";
     * setup() runs the activity through create, start and resume.
     */
    private ChattingActivity open(String voip, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("recipients", voip).putExtra("contact_user", name);
        return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
    }

    /** The chat, once the server has said its consultation is unlocked. */
    private ChattingActivity chat(String voip, String name) throws Exception {
        ChattingActivity chat = open(voip, name);
        // Waits until the server's reply has stored an order for this doctor, which sending and
        // the userData's unlock order id rely on.
        Backend.waitUntil(() -> !OrderSqlManager.getOrderLogByRecipients(voip).isEmpty());
        return chat;
    }

    /** The pull: the list's pull-to-refresh handler starts (its animation is the host's). */
    private static void pullDown(ChattingActivity chat) throws Exception {
        // Reads PtrFrameLayout's private mPtrHandler by reflection and calls onRefreshBegin, which
        // skips the gesture and header animation but runs the chat's own loading code.
        PtrFrameLayout ptr = (PtrFrameLayout) chat.findViewById(R.id.ptrChatting);
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
    }

    private static void send(ChattingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chattingContent)).setText(text);
        // Clicking send reads whatever the input holds at that moment.
        chat.findViewById(R.id.chattingSend).performClick();
    }

    private static View row(ChattingActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.chattingList);
        // Passing a null convertView builds a new, unattached row for each call, so its views show
        // the item's current state.
        return chat.getChattingAdapter().getView(position, null, list);
    }

    /** A text the doctor sends to the user, as the IM cloud hands it over. */
    private ECMessage fromDoctor(String voip, String msgId, String text) {
        // Every message built here carries the same nickname in its userData, whatever voip is
        // given. Text may be null when the caller replaces the body.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(msgId);
        msg.setFrom(voip);
        msg.setTo(users.getVoipAccount());
        msg.setSessionId(voip);
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setUserData("{\"a\":\"dc\",\"b\":\"" + voip + "\",\"c\":\"张明\",\"f\":\"0\"}");
        msg.setBody(new ECTextMessageBody(text));
        return msg;
    }

    /**
     * Writes a size-by-size ARGB PNG at quality 100 to a new temp file, which serves as a picked
     * or downloaded picture.
     */
    private static File picture(int size) throws Exception {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2BB5A7);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
