/*
 * Exercises the wallet screens for a newly registered patient against the replacement server: the
 * balance and its offline cache, top-ups with their result screen, the rules page, the paged
 * history, and WeChat's app-id registration. Robolectric does not launch started activities, so
 * each screen is built from the intent the previous one started. Server-driven updates are awaited
 * with Backend.waitUntil. PayTask fails payments until a test switches it to paying, and tearDown
 * switches it back.
 */
package com.zenlevio.tumour.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.pay.activity.MyAccountActivity;
import com.zenlevio.tumour.pay.activity.QuestionsActivity;
import com.zenlevio.tumour.pay.activity.TopUpActivity;
import com.zenlevio.tumour.pay.activity.TopUpResultFeedBack;
import com.zenlevio.tumour.pay.activity.TransactionHistoryActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.view.PullRefreshMoreListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The wallet as the me tab's account row opens it for a logged-in patient: the balance and its
 * cache, top-up, questions and the history, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Bumped before each registration so successive tests register different phone numbers, with a
     * zero-padded four-digit suffix.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        Patients.register("1350000" + String.format("%04d", ++phones));
    }

    @After
    public void tearDown() {
        // Leaves later tests with failing payments, which the top-up test's first attempt depends
        // on.
        PayTask.setPaying(false);
    }

    @Test
    public void theWalletShowsTheServersBalanceThenTheCachedOneOffline() throws Exception {
        MyAccountActivity wallet = wallet();
        // The system purse shows "20" once the server answers, along with a validity line starting
        // "(到期日期" and an own purse of "0".
        Backend.waitUntil(() -> text(wallet, R.id.sysPurse).equals("20"));
        String validity = text(wallet, R.id.timeoutData);
        assertTrue(validity.startsWith("(到期日期"));
        assertEquals("0", text(wallet, R.id.myPurse));

        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network and broadcasting the change makes the next wallet fall back
        // to the values cached by the first one, with the no-network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        MyAccountActivity offline = wallet();
        assertEquals(app.getString(R.string.net_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(offline, R.id.sysPurse));
        assertEquals(validity, text(offline, R.id.timeoutData));
    }

    @Test
    public void aPaidTopUpRaisesTheBalanceAndShowsTheResultAnUnpaidOneLeavesIt() throws Exception {
        MyAccountActivity wallet = wallet();
        Backend.waitUntil(() -> text(wallet, R.id.sysPurse).equals("20"));
        // With PayTask not paying, the result screen reports failure, the toast carries status
        // 6001 and the own purse stays "0".
        Activity failed = topUp(wallet, 1);
        assertEquals("支付失败(6001)", ShadowToast.getTextOfLatestToast());
        assertEquals("充值失败", text(failed, R.id.state));
        assertEquals("0", text(wallet, R.id.myPurse));

        PayTask.setPaying(true);
        // Once paying, row 1's package raises the own purse to "300", and the result screen's
        // chongzhi button also finishes the wallet.
        Activity done = topUp(wallet, 1);
        assertEquals("充值成功", text(done, R.id.state));
        Backend.waitUntil(() -> text(wallet, R.id.myPurse).equals("300"));
        done.findViewById(R.id.chongzhi).performClick();
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void theQuestionsButtonShowsTheWalletsRules() throws Exception {
        MyAccountActivity wallet = wallet();
        wallet.findViewById(R.id.question).performClick();
        Activity questions = Robolectric.buildActivity(QuestionsActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals(questions.getString(R.string.purse_rules), text(questions, R.id.rules));
    }

    @Test
    public void theHistoryPagesInTheServersEntriesAndReloadsWhenPulledDown() throws Exception {
        PayTask.setPaying(true);
        // Ten top-ups paid outside the screens fill the server's history beyond one page.
        for (int i = 0; i < 10; i++) {
            paidTopUp(1);
        }
        MyAccountActivity wallet = wallet();
        wallet.findViewById(R.id.lyRight).performClick();
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        PullRefreshMoreListView ptr = history.findViewById(R.id.ptr);
        ListAdapter rows = ((HeaderViewListAdapter) ptr.getAdapter()).getWrappedAdapter();
        // The first page holds 10 rows; selecting near the end and swiping up loads one more row,
        // whose tip shows a validity period.
        Backend.waitUntil(() -> rows.getCount() == 10);

        ptr.setSelection(ptr.getCount() - 2);
        swipe(ptr, 0.8f, 0.2f);
        Backend.waitUntil(() -> rows.getCount() == 11);
        assertTrue(text(rows.getView(10, null, ptr), R.id.goldCoinstips).startsWith("有效期: "));
        assertEquals("60", text(rows.getView(0, null, ptr), R.id.goldCoins));

        // A further top-up goes to the head of the server's history; the pull from the top then
        // refreshes and resets the list to a first page of 10 showing it.
        paidTopUp(3);
        ptr.setSelection(1);
        swipe(ptr, 0.05f, 0.6f);
        assertTrue(ptr.isRefreshing());
        Backend.waitUntil(() -> !ptr.isRefreshing());
        assertEquals(10, rows.getCount());
        assertEquals("1000", text(rows.getView(0, null, ptr), R.id.goldCoins));
    }

    @Test
    public void weChatsRefreshRegistersTheAppIdThatItsPaymentsUse() {
        // Takes the size first, so the sublist holds only the ids registered because of the
        // refresh broadcast.
        List<String> ids = WXAPIFactory.registeredAppIds();
        int before = ids.size();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID"), ids.subList(before, ids.size()));
    }

    private static MyAccountActivity wallet() {
        return Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).setup().get();
    }

    /** Tops up the package in the given row with the default pay way; the result screen that follows. */
    private static Activity topUp(Activity wallet, int row) throws Exception {
        wallet.findViewById(R.id.topUpBtn).performClick();
        // The top-up screen is built from the intent the wallet started, then waits for three
        // packages from the server.
        Activity top = Robolectric.buildActivity(TopUpActivity.class, shadowOf(wallet).getNextStartedActivity())
                .setup().get();
        ListView packages = top.findViewById(R.id.packageList);
        Backend.waitUntil(() -> packages.getAdapter().getCount() == 3);
        // No view is passed; the row serves as both position and id.
        packages.performItemClick(null, row, row);
        top.findViewById(R.id.payBtn).performClick();
        // The top-up screen finishes and starts the result screen, which is built and returned.
        Backend.waitUntil(top::isFinishing);
        Intent result = shadowOf(top).getNextStartedActivity();
        return Robolectric.buildActivity(TopUpResultFeedBack.class, result).setup().get();
    }

    /** A top-up paid in Alipay's cashier, outside the screens. */
    private static void paidTopUp(int packageId) throws Exception {
        // One-element array so that the callback can hand the order string back to this method.
        String[] order = new String[1];
        APIService.getInstance().getPayLogId(MyApp.getInstance(), packageId, new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                // optString gives an empty string when alipayUrl is absent, so the wait below ends
                // either way and the payment assertion decides.
                order[0] = resultJo.optString("alipayUrl");
            }
        });
        Backend.waitUntil(() -> order[0] != null);
        // Asserts status "9000" for the payment, which needs PayTask to be paying.
        assertEquals("9000", new PayTask(null).payV2(order[0], true).get("resultStatus"));
    }

    /** A finger put down and lifted at fractions of the list's height, after it is laid out. */
    private static void swipe(ListView list, float from, float to) {
        // Measures and lays out the list at its current size so touch events hit laid-out
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        long t = SystemClock.uptimeMillis();
        // Only DOWN and UP are sent, 100 ms apart, at x 10 and at the given fractions of the
        // height; there is no MOVE event in between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, list.getHeight() * from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, list.getHeight() * to, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
