/*
 * Opens a chat with one doctor contact as a freshly registered patient, feeds survey messages in
 * through the SDK's chat receive listener, and checks which questionnaire page each chat row opens
 * and what reply reaches the chat. setUp must keep its order: register, start MainActivity, store
 * the doctor as a contact of the saved user, open ChattingActivity, then wait for its order log.
 * The tests add messages with survey, render rows with row, click a row through open to build the
 * QuestionnaireActivity it started, and fetch that page's URL with http as its web view would.
 */
package com.zenlevio.tumour.personalcenter.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.personalcenter.questionnaire.activity.QuestionnaireActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.server.Questionnaires;

/**
 * The questionnaire page a doctor's survey message opens in the chat: filling it on the server's
 * page sends the reply back into the chat, and which page each survey message opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /** The replacement server's free doctor. */
    private static final String FREE = "8001000000000101";
    /**
     * Counts setUp runs, and is static so it keeps counting across the new instance JUnit makes
     * for each test; each test therefore gets its own phone, e.g. 13600010001 and then
     * 13600010002.
     */
    private static int phones;

    private UserManager users;
    private ChattingActivity chat;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        users = UserManager.getInstance();
        // Registration comes first because the contact below is tied to the saved user id it sets.
        Patients.register("1360001" + String.format("%04d", ++phones));
        Robolectric.buildActivity(MainActivity.class).setup();
        ECContacts doctor = new ECContacts(FREE);
        // The contact belongs to the logged-in account, and its id is the same FREE value the
        // chat's recipients extra names.
        doctor.setUserId(users.getSaveID());
        doctor.setDeleteFlag("0");
        DoctorContactSqlManager.insertContact(doctor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("recipients", FREE).putExtra("contact_user", "张明");
        chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // Holds setUp until at least one order-log row for the doctor has been stored, which
        // arrives asynchronously once the chat is open.
        Backend.waitUntil(() -> !OrderSqlManager.getOrderLogByRecipients(FREE).isEmpty());
        // as on a device, only an activity the manifest declares can be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void aSurveyFromTheDoctorIsFilledOnItsPageAndTheReplyIsSentBackAsForm143() throws Exception {
        // The server issues a reply id for survey 1 and this user; both the survey message and the
        // POST below carry it.
        String replyId = Questionnaires.issue("1", users.getSaveID());
        survey("s1", "{\"fn\":\"1\",\"replyId\":\"" + replyId + "\",\"fi\":\"0\"}");
        // Row 0 is the survey just received, rendered before any answer exists.
        assertEquals("未填写", ((TextView) row(0).findViewById(R.id.viewFeedbackText)).getText().toString());

        QuestionnaireActivity page = open(0);
        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(http(url, null).contains("<form"));
        // Posts the form to the page URL with its query cut off; the URL must hold a '?', since
        // indexOf would give -1 and substring would throw. The q_ fields are percent-encoded UTF-8
        // answers, and q_q3 is sent empty.
        String done = http(url.substring(0, url.indexOf('?')), "surveyId=1&replyId=" + replyId
                + "&q_q1=%E8%BD%BB%E5%BA%A6&q_q2=%E4%B9%8F%E5%8A%9B&q_q3=");
        // The server's answer to the form holds a location.replace script; the group captures its
        // target up to the first double quote.
        Matcher finish = Pattern.compile("location\\.replace\\(\"([^\"]+)\"\\)").matcher(done);
        assertTrue(finish.find());
        // Handing that target to the page's client does what the web view would do on the
        // redirect, and that handling closes the page and sends the reply.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, finish.group(1));

        assertTrue(page.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Item 0 is the received survey, so the reply sent from the page is item 1.
        ECMessage sent = chat.getChattingAdapter().getItem(1);
        assertEquals(ECMessage.Direction.SEND, sent.getDirection());
        // The reply carries form 143 in its user data, keeps the survey's fn and replyId, and
        // turns fi from 0 to 1.
        assertEquals("143", JSONParsing.jsonToUserDataMsg(sent.getUserData()).getFormNum());
        JSONObject examine = new JSONObject(((ECTextMessageBody) sent.getBody()).getMessage()).getJSONObject("examine");
        assertEquals("1", examine.getString("fn"));
        assertEquals(replyId, examine.getString("replyId"));
        assertEquals("1", examine.getString("fi"));
    }

    @Test
    public void theSentReplyOpensItsAnswersASurveyWithoutReplyOpensToLookAndOneWithoutSurveyOpensNothing()
            throws Exception {
        // Row 0 is a reply sent straight through the chat as form 143, row 1 is a survey with only
        // fn, and row 2 is one with only a replyId.
        String replyId = Questionnaires.issue("2", users.getSaveID());
        chat.handleSendTextMessage("{\"examine\":{\"fn\":\"2\",\"replyId\":\"" + replyId + "\",\"fi\":\"1\"}}", 143, "");
        survey("s1", "{\"fn\":\"1\"}");
        survey("s2", "{\"replyId\":\"" + replyId + "\"}");

        // endsWith pins the query's tail and its order: a sent reply opens view_reply with both
        // ids, while a survey with no reply opens look with surveyId only.
        assertTrue(shadowOf(webView(open(0))).getLastLoadedUrl()
                .endsWith("view_type=view_reply&surveyId=2&replyId=" + replyId));
        assertTrue(shadowOf(webView(open(1))).getLastLoadedUrl().endsWith("view_type=look&surveyId=1"));
        // A survey without fn starts no activity, so the next started intent is null.
        row(2).findViewById(R.id.linearLayout).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** A survey message from the doctor, its examine object as given. */
    private void survey(String msgId, String examine) {
        // Builds a text message as received from the doctor, in the doctor's session and addressed
        // to the user's VoIP account, with user data naming form 142 and the doctor.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(msgId);
        msg.setFrom(FREE);
        msg.setTo(users.getVoipAccount());
        msg.setSessionId(FREE);
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setUserData("{\"a\":\"dc\",\"b\":\"" + FREE + "\",\"c\":\"张明\",\"f\":\"142\"}");
        msg.setBody(new ECTextMessageBody("{\"examine\":" + examine + "}"));
        // Delivers the message through the listener the SDK holds, the same path an incoming
        // message takes, so the chat adapter gains a row.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);
    }

    /** The questionnaire page the row at that position opens when clicked. */
    private QuestionnaireActivity open(int position) {
        // getNextStartedActivity takes the intent the click started off the queue; if the click
        // started none it returns null and getComponent throws, failing the test.
        row(position).findViewById(R.id.linearLayout).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionnaireActivity.class, started).setup().get();
    }

    private View row(int position) {
        ListView list = (ListView) chat.findViewById(R.id.chattingList);
        // A null convertView makes the adapter inflate and bind a fresh row for that position,
        // whatever the list currently shows.
        return chat.getChattingAdapter().getView(position, null, list);
    }

    private static WebView webView(QuestionnaireActivity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.webContainer)).getChildAt(0);
    }

    /** What the page's web view would get: a GET, or a POST of the form's fields. */
    private static String http(String url, String form) throws Exception {
        // A null form makes a GET; otherwise the body goes out as a URL-encoded UTF-8 POST, and
        // setDoOutput has to be set before the output stream is opened.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read, and the body is
        // decoded as UTF-8.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
