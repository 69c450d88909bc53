/*
 * Sets up what each app test needs: the replacement server, a connected Wi-Fi network, a clean app
 * state, and a way to wait for replies delivered on other threads. The static block runs once per
 * JVM when the class is first used, so every test talks to the same server. online must be called
 * at the start of each test, before any activity is built. waitUntil is used wherever a reply must
 * land before asserting.
 */
package com.zenlevio.tumour;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.BennerBeanSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ConversationSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.DoctorWorkgroupsSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.HomeMingyiSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.HomeNoticeSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ImgInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.OrderSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.TableIncrementLoadInfoSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.IMChattingHelper;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.UpdateUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import replacement.server.TumourServer;

/**
 * The host's part in tests: the replacement server in this JVM (the app reaches it through the
 * tumour.net setting, read once), a Wi-Fi connection, and waiting for replies that async-http posts
 * to the main looper.
 */
public final class Backend {

    static {
        if (System.getProperty("tumour.net") == null) {
            // Port 0 lets the server take any free port. A tumour.net already set from outside is
            // kept, and no server is started.
            System.setProperty("tumour.net", "http://127.0.0.1:" + TumourServer.start(0) + "/");
        }
    }

    private Backend() {
    }

    /**
     * Brings the device online over Wi-Fi, as the app's network helpers see it. Each test is a new
     * run of the app, so the event bus, the account holder, the chat's stores and its IM receiver
     * of the test before are dropped.
     */
    public static void online() throws Exception {
        // Clearing the static singleton field drops the instance that the test before left behind.
        forget(de.greenrobot.event.EventBus.class, "defaultInstance");
        forget(UserManager.class, "ourInstance");
        // a check of the test before may have been cut off before its reply: it no longer holds the next one back
        Field checking = UpdateUtil.class.getDeclaredField("isHttping");
        checking.setAccessible(true);
        checking.set(UpdateUtil.getInstance(), false);
        IMessageSqlManager.reset();
        ConversationSqlManager.reset();
        ImgInfoSqlManager.reset();
        DoctorContactSqlManager.reset();
        DoctorWorkgroupsSqlManager.reset();
        TableIncrementLoadInfoSqlManager.reset();
        OrderSqlManager.reset();
        HomeMingyiSqlManager.reset();
        HomeNoticeSqlManager.reset();
        BennerBeanSqlManager.reset();
        IMChattingHelper.getInstance().destroy();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app's connectivity receivers about the new network, and idling
        // the main looper delivers it before online returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (replies arrive from async-http's threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds from now. The condition is checked first, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            // Sleeping gives the async-http threads time to post, and idling then runs what they
            // posted on the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
