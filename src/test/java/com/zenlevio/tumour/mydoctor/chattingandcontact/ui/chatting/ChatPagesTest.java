/*
 * Robolectric tests of the screens a chat opens. They cover the image viewer, reached from a
 * received picture row or from an intent built by the test, and the discomfort form the chat
 * starts at once when given tiaozhuan 10, in both its editable and view-only states. setUp
 * registers a fresh patient, builds the main screen, and stores the test doctor as a contact.
 * chat() opens that doctor's chat and waits for the server's order record. Widgets are driven with
 * clicks and synthetic touches, and the looper is idled after each step so posted work runs before
 * the assertions.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.CusListDialog;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.form.FeedbackDiscomfortActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.jsonparse.JSONParsing;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.bean.ECContacts;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The pages the chat opens: the image viewer from a picture row, and the discomfort form from the
 * my-doctor list's feedback button (with its fever chooser) and, view-only, from a sent form row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {
    /** The replacement server's free doctor. */
    private static final String FREE = "8001000000000101";
    /**
     * The counter is bumped before each registration, so the numbers run 13600000001, 13600000002,
     * and so on while the class stays loaded.
     */
    private static int phones;

    private UserManager users;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        users = UserManager.getInstance();
        Patients.register("1360000" + String.format("%04d", ++phones));
        // The main screen is built before any chat but its instance is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        ECContacts doctor = new ECContacts(FREE);
        doctor.setUserId(users.getSaveID());
        doctor.setDeleteFlag("0");
        // Delete flag "0" stores the doctor as a current contact of the logged-in user.
        DoctorContactSqlManager.insertContact(doctor);
    }

    @Test
    public void aPictureRowOpensTheViewerWhichShowsThePictureAndSavesItToTheAlbumOnALongPress() throws Exception {
        // An empty intent, which chat() fills with the doctor and class.
        ChattingActivity chat = chat(new Intent());
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        msg.setMsgId("p1");
        msg.setFrom(FREE);
        msg.setTo(users.getVoipAccount());
        msg.setSessionId(FREE);
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setUserData("{\"a\":\"dc\",\"b\":\"" + FREE + "\",\"c\":\"张明\",\"f\":\"0\"}");
        ECImageMessageBody body = new ECImageMessageBody();
        // The remote URL is a local file URI to a 100-pixel PNG, so the download path reads a real
        // image.
        body.setRemoteUrl(Uri.fromFile(picture(100)).toString());
        msg.setBody(body);
        ECDevice.getOnChatReceiveListener().OnReceivedMessage(msg);
        // The image record keyed by message id p1 appears once the picture is handled, which is
        // when the row can be opened.
        Backend.waitUntil(() -> ImgInfoSqlManager.getInstance().getImgInfo("p1") != null);

        // as on a device, only an activity the manifest declares can be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(chat, 0).findViewById(R.id.parentlayout).performClick();
        Activity viewer = viewer(shadowOf(chat).getNextStartedActivity());
        View image = viewer.findViewById(R.id.image);
        // A width of 100 shows the viewer decoded the same file the message pointed to.
        assertEquals(100, ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth());
        // Opened from a chat row without the head-title extra, the viewer hides its delete button.
        assertEquals(View.GONE, viewer.findViewById(R.id.photo_delect).getVisibility());

        longPress(image);
        TextView save = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_contact);
        assertEquals("保存到相册", save.getText().toString());
        ((View) save.getParent()).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The album counts files in the public Pictures directory, and one file with data means
        // the save wrote the image.
        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, album.length);
        assertTrue(album[0].length() > 0);
    }

    @Test
    public void withTheDeleteTitleALongPressOffersNoSaveAndDeletingReturnsTheRest() throws Exception {
        File first = picture(100);
        File second = picture(120);
        // Both entries take the same constructor flag, and their local paths are compared after
        // the delete.
        ArrayList<ViewImageInfo> images = new ArrayList<ViewImageInfo>();
        images.add(new ViewImageInfo(first.getPath(), Uri.fromFile(first).toString(), true));
        images.add(new ViewImageInfo(second.getPath(), Uri.fromFile(second).toString(), true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGralleryPagerActivity.class)
                .putExtra(ImageGralleryPagerActivity.NEED_HEAD_TITLE, true)
                .putParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS, images);
        Activity viewer = viewer(intent);
        // The indicator reads position/count, so 1/2 on the first of two images.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        longPress(viewer.findViewById(R.id.image));
        // With the head title on, a long press opens no save menu of the CusListDialog type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CusListDialog);

        viewer.findViewById(R.id.photo_delect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each delete sets the result intent to the images still left, so the caller gets the
        // shortened list.
        ArrayList<ViewImageInfo> rest = shadowOf(viewer).getResultIntent()
                .getParcelableArrayListExtra(ImageGralleryPagerActivity.EXTRA_IMAGE_URLS);
        assertEquals(1, rest.size());
        assertEquals(second.getPath(), rest.get(0).getLocal());
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        ImageView left = (ImageView) viewer.findViewById(R.id.image);
        // After the first image goes, the page shown is the 120-pixel second one.
        assertEquals(120, ((BitmapDrawable) left.getDrawable()).getBitmap().getWidth());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.photo_delect).performClick();
        // Deleting the only remaining image closes the viewer instead of leaving it empty.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theFeedbackButtonsChatOpensTheDiscomfortFormWhoseAnswersAreSentAsForm10() throws Exception {
        ChattingActivity chat = chat(new Intent().putExtra("tiaozhuan", 10));
        Activity form = discomfortForm(chat);
        // Minus at zero keeps the count at 0, and one plus then makes it 1, which is why fx reads
        // 1.
        form.findViewById(R.id.diarrheaMinus).performClick();
        form.findViewById(R.id.diarrheaPlus).performClick();
        form.findViewById(R.id.vomitingPlus).performClick();
        form.findViewById(R.id.vomitingPlus).performClick();
        // The pain box fills the fourth slot of zz, so 0;0;0;1;.
        form.findViewById(R.id.painCheckBox).performClick();
        form.findViewById(R.id.physicalTwo).performClick();
        // A cancelled choice leaves the fever text empty. The wheel stays two rows down, so a
        // zero-row drag then confirms that same choice.
        chooseFever(form, 2, R.id.cancel);
        assertEquals("", ((TextView) form.findViewById(R.id.feverText)).getText().toString());
        // the chooser opens again where its wheel was left
        chooseFever(form, 0, R.id.confirm);
        assertEquals("中度发热", ((TextView) form.findViewById(R.id.feverText)).getText().toString());
        form.findViewById(R.id.bdSubmit).performClick();

        assertTrue(form.isFinishing());
        ECMessage sent = chat.getChattingAdapter().getItem(0);
        assertEquals("10", JSONParsing.jsonToUserDataMsg(sent.getUserData()).getFormNum());
        JSONObject answers = new JSONObject(((ECTextMessageBody) sent.getBody()).getMessage()).getJSONObject("form");
        assertEquals("2", answers.getString("ot"));
        assertEquals("1", answers.getString("fx"));
        // Answers without a field in the form, such as cx, are left out of the JSON, not sent
        // empty.
        assertEquals("0;0;0;1;", answers.getString("zz"));
        assertEquals("2", answers.getString("tl"));
        assertEquals("2", answers.getString("fr"));
        assertFalse(answers.has("cx"));
        // The sent form shows in the chat as one row labelled 反馈不适.
        assertEquals("反馈不适", ((TextView) row(chat, 0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void backOnTheDiscomfortFormClosesItAndTheChat() throws Exception {
        ChattingActivity chat = chat(new Intent().putExtra("tiaozhuan", 10));
        Activity form = discomfortForm(chat);

        // Back on a form the chat opened by itself also finishes the chat, and nothing has been
        // sent.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isFinishing());
        assertTrue(chat.isFinishing());
        assertEquals(0, chat.getChattingAdapter().getCount());
    }

    @Test
    public void aSentDiscomfortFormOpensViewOnlyWithItsAnswersAndItsButtonOnlyCloses() throws Exception {
        ChattingActivity chat = chat(new Intent().putExtra("tiaozhuan", 10));
        Activity form = discomfortForm(chat);
        form.findViewById(R.id.vomitingPlus).performClick();
        form.findViewById(R.id.hairLossCheckBox).performClick();
        form.findViewById(R.id.physicalFour).performClick();
        chooseFever(form, 3, R.id.confirm);
        form.findViewById(R.id.bdSubmit).performClick();

        // Tapping the sent form's row opens the form again with the sent answers.
        row(chat, 0).findViewById(R.id.linearLayout).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(FeedbackDiscomfortActivity.class, view).setup().get();
        assertEquals("1", ((TextView) shown.findViewById(R.id.vomitingGoid)).getText().toString());
        assertEquals("0", ((TextView) shown.findViewById(R.id.diarrheaGoid)).getText().toString());
        assertTrue(((CheckBox) shown.findViewById(R.id.hairLossCheckBox)).isChecked());
        assertFalse(((CheckBox) shown.findViewById(R.id.painCheckBox)).isChecked());
        assertTrue(((RadioButton) shown.findViewById(R.id.physicalFour)).isChecked());
        assertEquals("高热", ((TextView) shown.findViewById(R.id.feverText)).getText().toString());
        TextView close = (TextView) shown.findViewById(R.id.bdSubmit);
        // In view-only mode the submit button reads 关闭 and only closes the form.
        assertEquals("关闭", close.getText().toString());

        close.performClick();
        assertTrue(shown.isFinishing());
        // Closing the view-only form sends nothing new, so the chat still holds the one form.
        assertEquals(1, chat.getChattingAdapter().getCount());
    }

    /** The chat with the free doctor, once the server has said it is unlocked. */
    private ChattingActivity chat(Intent intent) throws Exception {
        // Fills in the chat class, the doctor's account as recipients and a display name, keeping
        // any extras the caller set.
        intent.setClass(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("recipients", FREE).putExtra("contact_user", "张明");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // An order log for the doctor exists only after the server's reply is stored, so the test
        // continues only after the chat is unlocked.
        Backend.waitUntil(() -> !OrderSqlManager.getOrderLogByRecipients(FREE).isEmpty());
        return chat;
    }

    /** The form the chat started at once. */
    private static Activity discomfortForm(ChattingActivity chat) {
        // Consumes the intent the chat started during setup, and the check confirms it targets the
        // discomfort form.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(FeedbackDiscomfortActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackDiscomfortActivity.class, started).setup().get();
    }

    /**
     * Checks that the intent opens the image viewer and builds it.
     */
    private static Activity viewer(Intent intent) {
        assertEquals(ImageGralleryPagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ImageGralleryPagerActivity.class, intent).setup().get();
        // Idles so that image loading posted during setup finishes before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** Opens the fever chooser, drags its wheel up by that many rows, and closes it with the button. */
    private static void chooseFever(Activity form, int rows, int button) {
        form.findViewById(R.id.feverRelativeLayout).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        View wheel = chooser.findViewById(R.id.hospital_name);
        // One wheel row is 44 dp. At density 1.0, three rows give a drag from y 200 to 68.
        float row = 44 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share time t, so the gesture is a quick drag rather than a long
        // press.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - rows * row, 0));
        chooser.findViewById(button).performClick();
        // Idling lets the dialog's choice reach the form's text before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view past the long-press time. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the clock past the long-press timeout lets the view's pending long-press
        // callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static View row(ChattingActivity chat, int position) {
        // Rows are built directly from the chat's adapter with the list as parent, whether or not
        // the list has laid them out.
        ListView list = (ListView) chat.findViewById(R.id.chattingList);
        return chat.getChattingAdapter().getView(position, null, list);
    }

    /**
     * Writes a size-by-size PNG of one solid colour to a temp file and returns it.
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
