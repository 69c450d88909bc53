/*
 * Tests the pages that open from a chat's article messages. setUp registers a fresh patient and
 * builds the main screen so the IM logs in. It then stores the free doctor as the user's contact,
 * opens a chat with that doctor, and waits until an order entry for the doctor exists. Each test
 * injects an ECMessage through the SDK's receive listener and clicks the row the chat adapter
 * draws for it. The resulting intent is built into the article or video page separately. Favourite
 * and font size are checked on a second page instance to show they outlive a single page.
 */
package com.zenlevio.tumour.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.ChattingActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.tecent.TecentShareActivity;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.video.VideoPlayActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.weibo.WeiboShareActivity;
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

/** The article and video pages a chat's article messages open: loading, favourite, font size, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /** The replacement server's free doctor. */
    private static final String FREE = "8001000000000101";
    /**
     * A static counter shared by all tests in the class, so every setUp registers a new number:
     * 1360002 plus a zero-padded count, for example 13600020001 for the first test. It is never
     * reset, and a count past 9999 makes the number longer.
     */
    private static int phones;

    private UserManager users;
    private ChattingActivity chat;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        users = UserManager.getInstance();
        Patients.register("1360002" + String.format("%04d", ++phones));
        // the main screen logs the IM in
        Robolectric.buildActivity(MainActivity.class).setup();
        befriend(FREE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("recipients", FREE).putExtra("contact_user", "张明");
        // The recipients extra selects the conversation; the injected messages use the same doctor
        // as their session id, so they land in this chat.
        chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // Tests continue only once an order entry for the free doctor is stored.
        Backend.waitUntil(() -> !OrderSqlManager.getOrderLogByRecipients(FREE).isEmpty());
    }

    @Test
    public void aReceivedArticleOpensFromTheServer() throws Exception {
        ArticleActivity page = open("101", "化疗期间的饮食", "1");

        // The page loads the articlePath from the message, which article() builds from the
        // tumour.net property, so only the suffix is fixed.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().endsWith("sres/article/101.html"));
        // A freshly registered user has no favourites, so the button starts unselected.
        assertFalse(page.findViewById(R.id.collectionBtn).isSelected());
    }

    @Test
    public void theFavouriteIsKeptOnTheServerAndWithoutALoginTheLoginOpens() throws Exception {
        ArticleActivity page = open("102", "放疗后的皮肤护理", "1");
        View favourite = page.findViewById(R.id.collectionBtn);
        favourite.performClick();
        // The server replies asynchronously, so the selected state is polled.
        Backend.waitUntil(favourite::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // A new page for the same article shows the favourite again, so the state is read back
        // from the server rather than kept on the old view.
        ArticleActivity again = open("102", "放疗后的皮肤护理", "1");
        assertTrue(again.findViewById(R.id.collectionBtn).isSelected());
        again.findViewById(R.id.collectionBtn).performClick();
        Backend.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.findViewById(R.id.collectionBtn).isSelected());

        // After logout, the tap does not reach the server and starts the login screen instead.
        users.logoutClear();
        again.findViewById(R.id.collectionBtn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFontSizeTogglesAndIsKeptForTheNextArticle() throws Exception {
        ArticleActivity page = open("101", "化疗期间的饮食", "1");
        page.findViewById(R.id.textBtn).performClick();
        // One tap raises the text zoom from 100 to 150; a second tap brings it back to 100.
        assertEquals(150, webView(page).getSettings().getTextZoom());

        ArticleActivity next = open("102", "放疗后的皮肤护理", "1");
        // A different article's page already opens at 150 with the button selected, so the chosen
        // size is kept beyond one page.
        assertEquals(150, webView(next).getSettings().getTextZoom());
        assertTrue(next.findViewById(R.id.textBtn).isSelected());
        next.findViewById(R.id.textBtn).performClick();
        assertEquals(100, webView(next).getSettings().getTextZoom());
        assertFalse(next.findViewById(R.id.textBtn).isSelected());
    }

    @Test
    public void anArticleTheServerLacksFailsToLoadAndHasNothingToForwardOrShare() throws Exception {
        // Article 999 is not on the server. Nothing else has been received in this test, so the
        // message becomes row 0.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(article("a1", "999", "已下架的文章", "1"));
        row(0).findViewById(R.id.patientEducationLayout).performClick();
        ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        Backend.waitUntil(() -> "文章加载失败".equals(ShadowToast.getTextOfLatestToast()));

        // With a failed load, the page's own share button starts nothing.
        page.findViewById(R.id.shareBtn).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        ShareDialog share = share(page);
        // On a failed article, target 3 keeps the dialog open and starts no screen. On a loaded
        // article, the same target starts the share activity.
        tap(share, 3);
        assertTrue(share.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theShareDialogsTargetsWithoutTheirAppsInstalled() throws Exception {
        ArticleActivity page = open("101", "化疗期间的饮食", "1");

        // WeChat is not installed: its two targets close the dialog and open nothing
        for (int target = 0; target < 2; target++) {
            // Targets 0 and 1 close the dialog without starting anything, so share() reopens the
            // dialog on each pass.
            ShareDialog share = share(page);
            tap(share, target);
            assertFalse(share.isShowing());
            assertNull(shadowOf(page).getNextStartedActivity());
        }

        // Target 2 starts WeiboShareActivity; building it shows the toast that the client cannot
        // share.
        tap(share(page), 2);
        Intent weibo = shadowOf(page).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        Robolectric.buildActivity(WeiboShareActivity.class, weibo).setup();
        assertEquals("您的微博客户端不支持分享哦", ShadowToast.getTextOfLatestToast());

        // Target 3 starts TecentShareActivity, which shows its not-installed toast and finishes
        // itself.
        tap(share(page), 3);
        TecentShareActivity qq = Robolectric.buildActivity(TecentShareActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("未安装QQ，无法分享到QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());

        // Target 4 starts the same activity class, but the toast names the other destination.
        tap(share(page), 4);
        Robolectric.buildActivity(TecentShareActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertEquals("未安装QQ，无法分享到QQ空间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoArticleOpensInThePlayerWithoutSharing() throws Exception {
        // A typeNum of 2 makes article() build an .mp4 path, and the row opens VideoPlayActivity
        // instead of the article page.
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(article("v1", "103", "术后康复操", "2"));
        row(0).findViewById(R.id.patientEducationLayout).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        TitleView title = (TitleView) video.findViewById(R.id.title);
        assertEquals("术后康复操", title.getTitleValue());
        // On the video page, the title bar's first right button is hidden, so there is no share
        // entry.
        assertEquals(View.GONE, title.getRightBtnContainer(0).getVisibility());
        VideoView player = (VideoView) video.findViewById(R.id.videoView);
        // The video URI is set asynchronously, so the test waits for it before checking the
        // suffix.
        Backend.waitUntil(() -> shadowOf(player).getVideoURIString() != null);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("sres/video/103.mp4"));
    }

    /** The article page as the chat's row of a received form-50 message opens it, once loaded. */
    private ArticleActivity open(String id, String title, String type) throws Exception {
        // The current count is the next row index, so the injected message becomes the last row,
        // and the id m plus that position stays unique within a test.
        int position = chat.getChattingAdapter().getCount();
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(article("m" + position, id, title, type));
        row(position).findViewById(R.id.patientEducationLayout).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Returns only after the web view has loaded a URL, so callers can read the URL and the
        // favourite state.
        Backend.waitUntil(() -> shadowOf(webView(page)).getLastLoadedUrl() != null);
        return page;
    }

    /**
     * Opens the share dialog through the title bar's first right button and fails unless the
     * latest dialog is a showing ShareDialog; each call creates a new dialog.
     */
    private static ShareDialog share(ArticleActivity page) {
        ((TitleView) page.findViewById(R.id.title)).getRightBtnContainer(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        return (ShareDialog) dialog;
    }

    /**
     * Clicks a grid item as a user would, with a view from the adapter; target serves as both the
     * position and the id.
     */
    private static void tap(ShareDialog share, int target) {
        GridView grid = (GridView) share.findViewById(R.id.gv);
        grid.performItemClick(grid.getAdapter().getView(target, null, grid), target, target);
    }

    private static WebView webView(ArticleActivity page) {
        return (WebView) page.findViewById(R.id.wv);
    }

    /**
     * Builds a fresh view for the adapter position instead of reading a laid-out child, so rows
     * that are not on screen can be clicked too.
     */
    private View row(int position) {
        ListView list = (ListView) chat.findViewById(R.id.chattingList);
        return chat.getChattingAdapter().getView(position, null, list);
    }

    /** A doctor on the user's list of doctors, as the my-doctor tab stores it. */
    private void befriend(String voip) {
        // The contact is tied to the current user's saved id so that lookups for this user find
        // it.
        ECContacts doctor = new ECContacts(voip);
        doctor.setUserId(users.getSaveID());
        doctor.setDeleteFlag("0");
        DoctorContactSqlManager.insertContact(doctor);
    }

    /** An education article (form 50) the doctor sends, as the IM cloud hands it over. */
    private ECMessage article(String msgId, String articleId, String title, String type) throws Exception {
        // Takes the base from the tumour.net system property, which must end with a slash because
        // zlyy is appended directly.
        String base = System.getProperty("tumour.net") + "zlyy/sres/";
        // Type 2 gives video/<id>.mp4 and any other type gives article/<id>.html; for example id
        // 101 with type 1 gives .../zlyy/sres/article/101.html.
        String path = "2".equals(type) ? "video/" + articleId + ".mp4" : "article/" + articleId + ".html";
        JSONObject text = new JSONObject().put("articleId", articleId).put("title", title).put("typeNum", type)
                .put("articlePath", base + path).put("shareUrl", base + "share/" + articleId + ".html");
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setMsgId(msgId);
        msg.setFrom(FREE);
        msg.setTo(users.getVoipAccount());
        msg.setSessionId(FREE);
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        // The user data marks the message as form 50 from the free doctor, so the row is drawn as
        // an education article.
        msg.setUserData("{\"a\":\"dc\",\"b\":\"" + FREE + "\",\"c\":\"张明\",\"f\":\"50\"}");
        // The article's fields travel as the JSON text of a plain text message body.
        msg.setBody(new ECTextMessageBody(text.toString()));
        return msg;
    }
}
