/*
 * Runs the forward and graphic-message flows end to end on Robolectric against the replacement
 * server. Each test registers a fresh patient, stores doctors as contacts, feeds messages in
 * through the IM receive listener and drives the screens by clicking their views. forward() leads
 * from a received article to the TransmitActivity, whose list shows the user's conversations; the
 * tests then pick a row, confirm, and check the toast, whether the screen closes and what was
 * stored. Message times grow by one second each, so the newest conversation is row 0 and the order
 * of receive calls fixes each row's position.
 */
package com.example.camerademo.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ArticleActivity;
import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.bean.UserDataMsg;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.view.TitleView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forwarding an article into one of the user's chats, and the page a doctor's graphic message opens. */
@RunWith(RobolectricTestRunner.class)
public class ForwardAndGraphicMessageTest {
    /** The replacement server's free doctor and the one whose consultation costs 20 yuan. */
    private static final String FREE = "8001000000000101";
    private static final String PAID = "8001000000000102";
    /**
     * Counts registrations across tests so every test gets its own phone number: 13600030001 for
     * the first, 13600030002 for the second.
     */
    private static int phones;

    /** The time of the next message from a doctor; the conversation list shows the latest first. */
    private long clock = System.currentTimeMillis() - 60000;

    private UserManager users;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        users = UserManager.getInstance();
        // %04d pads the counter to four digits, giving an eleven-digit number.
        Patients.register("1360003" + String.format("%04d", ++phones));
        // the main screen logs the IM in
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void anArticleIsForwardedToTheChosenConversationAndOpensFromThere() throws Exception {
        contact(PAID, "陈静", "0");
        receive(fromDoctor(PAID, "陈静", "t1", "0", "明天来复查"));
        TransmitActivity transmit = forward();

        ListView list = (ListView) transmit.findViewById(R.id.main_chatting_lv);
        // Two conversations: 张明's from forward(), received last and so row 0, and 陈静's in row 1.
        assertEquals(2, list.getAdapter().getCount());
        Dialog confirm = tap(list, 1);
        assertEquals("发送给陈静", ((TextView) confirm.findViewById(R.id.tv1)).getText().toString());
        // tv3 is the dialog's confirm button. Idling the main looper lets the send result and its
        // toast come through before they are checked.
        confirm.findViewById(R.id.tv3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(transmit.isFinishing());

        ChattingActivity chat = chat(PAID, "陈静");
        // Item 0 is 陈静's earlier message; item 1 is the forwarded article, sent from this side.
        ECMessage sent = chat.getChattingAdapter().getItem(1);
        assertEquals(ECMessage.Direction.SEND, sent.getDirection());
        // The forward keeps the form number 50 that forward() received the article with.
        assertEquals("50", JSONParsing.jsonToUserDataMsg(sent.getUserData()).getFormNum());
        View row = row(chat, 1);
        TextView title = (TextView) row.findViewById(R.id.patientEducationText);
        assertEquals("化疗期间的饮食", title.getText().toString());
        row.findViewById(R.id.patientEducationLayout).performClick();
        // Clicking the forwarded row opens the article by the id 101 it carried.
        assertEquals("101", shadowOf(chat).getNextStartedActivity().getStringExtra(ArticleActivity.ARTICLE_ID));
    }

    @Test
    public void toADoctorWhoIsNoLongerAFriendNothingGoesAndAWorkGroupGetsItWithItsIds() throws Exception {
        // deleteFlag 1 stores 陈静 as taken off the user's list.
        contact(PAID, "陈静", "1");
        receive(fromDoctor(PAID, "陈静", "t1", "0", "明天来复查"));
        ECMessage group = fromDoctor(PAID, "陈静", "g1", "0", "大家好");
        group.setTo("g0001");
        group.setSessionId("g0001");
        // The group's user data adds k, l and m, which the forward is expected to copy into its
        // own user data.
        group.setUserData("{\"a\":\"dc\",\"b\":\"" + PAID + "\",\"c\":\"陈静\",\"f\":\"0\","
                + "\"k\":\"乳腺外科组\",\"l\":\"77\",\"m\":\"c77\"}");
        receive(group);
        TransmitActivity transmit = forward();
        ListView list = (ListView) transmit.findViewById(R.id.main_chatting_lv);
        // Rows by time: 张明 from forward() (newest), then the g0001 group, then 陈静's direct chat.
        assertEquals(3, list.getAdapter().getCount());

        tap(list, 2).findViewById(R.id.tv3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is the direct chat with the removed doctor, so the send is refused and the screen
        // stays open.
        assertEquals("请先添加医生后再咨询", ShadowToast.getTextOfLatestToast());
        assertFalse(transmit.isFinishing());

        tap(list, 1).findViewById(R.id.tv3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(transmit.isFinishing());
        UserDataMsg userData = JSONParsing.jsonToUserDataMsg(latest("g0001").getUserData());
        assertEquals("50", userData.getFormNum());
        assertEquals("乳腺外科组", userData.getGroupName());
        assertEquals("77", userData.getGroupIdSer());
        assertEquals("c77", userData.getGroupsChatId());
    }

    @Test
    public void aForwardTheIMCloudRefusesIsKeptAsFailedAndTheScreenStays() throws Exception {
        contact(PAID, "陈静", "0");
        receive(fromDoctor(PAID, "陈静", "t1", "0", "明天来复查"));
        TransmitActivity transmit = forward();
        // With the IM logged out, the send is expected to fail.
        ECDevice.logout();
        tap((ListView) transmit.findViewById(R.id.main_chatting_lv), 1).findViewById(R.id.tv3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(transmit.isFinishing());
        // The failed message is still stored in 陈静's session, with FAILED status.
        assertEquals(ECMessage.MessageStatus.FAILED, latest(PAID).getMsgStatus());
    }

    @Test
    public void aGraphicMessageOpensItsPageWhichSharesIt() throws Exception {
        contact(FREE, "张明", "0");
        ChattingActivity chat = chat(FREE, "张明");
        // tumour.net is the server base that Backend sets, so the page address points at the
        // replacement server.
        String page = System.getProperty("tumour.net") + "zlyy/sres/share/101.html";
        String text = new JSONObject().put("type", "1").put("typeDetails", page).put("title", "化疗期间的饮食")
                .put("summary", "化疗期间怎样吃得下、吃得好。").toString();
        // Form 40 and a JSON body with type 1 and typeDetails are what the chat is expected to
        // show as a graphic message that opens typeDetails.
        receive(fromDoctor(FREE, "张明", "x1", "40", text));

        row(chat, 0).findViewById(R.id.xyMessage).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GraphicMessageActivity.class.getName(), intent.getComponent().getClassName());
        GraphicMessageActivity graphic = Robolectric.buildActivity(GraphicMessageActivity.class, intent).setup().get();
        assertEquals(page, shadowOf((WebView) graphic.findViewById(R.id.GMWebview)).getLastLoadedUrl());

        ((TitleView) graphic.findViewById(R.id.title)).getRightBtnContainer(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGraphicMessageWithItsIdShowsItsTitleAndSharesItsLink() throws Exception {
        contact(FREE, "张明", "0");
        ChattingActivity chat = chat(FREE, "张明");
        String page = System.getProperty("tumour.net") + "zlyy/sres/share/102.html";
        // Unlike the test above, this body carries a msgId and comes with form 300, and it has no
        // summary.
        String text = new JSONObject().put("msgId", "12").put("type", "1").put("typeDetails", page)
                .put("title", "放疗后的皮肤护理").toString();
        receive(fromDoctor(FREE, "张明", "x2", "300", text));

        row(chat, 0).findViewById(R.id.xyMessage).performClick();
        GraphicMessageActivity graphic = Robolectric.buildActivity(GraphicMessageActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        TitleView title = (TitleView) graphic.findViewById(R.id.title);
        assertEquals("放疗后的皮肤护理", title.getTitleValue());
        title.getRightBtnContainer(0).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        // The share dialog's article is built from the message: its URL is typeDetails and its
        // title is the message title.
        assertEquals(page, share.getArticle().getShareUrl());
        assertEquals("放疗后的皮肤护理", share.getArticle().getTitle());
    }

    /** The forward button of the article page that a received article opens, once it is loaded. */
    private TransmitActivity forward() throws Exception {
        contact(FREE, "张明", "0");
        ChattingActivity chat = chat(FREE, "张明");
        // An article message, received with form number 50; articleId is the article the page is
        // expected to open.
        String text = new JSONObject().put("articleId", "101").put("title", "化疗期间的饮食").put("typeNum", "1")
                .toString();
        receive(fromDoctor(FREE, "张明", "a1", "50", text));
        row(chat, 0).findViewById(R.id.patientEducationLayout).performClick();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        WebView page = (WebView) article.findViewById(R.id.wv);
        // The page loads only after the server's reply arrives on async-http's threads, so the
        // test waits until the WebView has a URL before sharing.
        Backend.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);

        article.findViewById(R.id.shareBtn).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(TransmitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TransmitActivity.class, intent).setup().get();
    }

    /** Taps a conversation of the list and returns the confirmation it shows. */
    private static Dialog tap(ListView list, int position) {
        // getView builds a fresh row, since the test has no laid-out children to click; the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The latest message stored in a session. */
    private static ECMessage latest(String session) {
        // Maps the session id to its conversation thread, then asks for a single message from it.
        long thread = ConversationSqlManager.querySessionIdForBySessionId(session);
        return IMessageSqlManager.queryIMessageList(thread, 1, null).get(0);
    }

    /** A doctor as the my-doctor tab stores him: deleteFlag "0" on the user's list, "1" taken off it. */
    private void contact(String voip, String name, String deleteFlag) {
        ECContacts doctor = new ECContacts(voip);
        doctor.setNickname(name);
        // The contact is tied to the registered user's saved id.
        doctor.setUserId(users.getSaveID());
        doctor.setDeleteFlag(deleteFlag);
        DoctorContactSqlManager.insertContact(doctor);
    }

    private static ChattingActivity chat(String voip, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("recipients", voip).putExtra("contact_user", name);
        return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
    }

    private static View row(ChattingActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.chattingList);
        // Builds the row from the adapter directly, as the list is not laid out in the test.
        return chat.getChattingAdapter().getView(position, null, list);
    }

    private static void receive(ECMessage msg) {
        // Delivers the message through the listener registered with ECDevice, the way an incoming
        // IM message arrives.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);
    }

    /** A message the doctor sends to the user with the given form number, as the IM cloud hands it over. */
    private ECMessage fromDoctor(String voip, String name, String msgId, String form, String text) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(msgId);
        // Each message is one second after the previous one, so the order of receive calls becomes
        // the order of times.
        msg.setMsgTime(clock += 1000);
        msg.setFrom(voip);
        msg.setTo(users.getVoipAccount());
        msg.setSessionId(voip);
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        // b and c name the sending doctor, and f holds the form number.
        msg.setUserData("{\"a\":\"dc\",\"b\":\"" + voip + "\",\"c\":\"" + name + "\",\"f\":\"" + form + "\"}");
        msg.setBody(new ECTextMessageBody(text));
        return msg;
    }
}
