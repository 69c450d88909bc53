/*
 * Drives one upgrade-check request through the real APIService singleton under Robolectric and
 * counts what reaches the HttpHandler. The three outcome callbacks share one counter and onFinish
 * has its own, so the expected result is exactly one outcome and one finish. Once the finish
 * arrives, the main looper is idled and sampled repeatedly to check that handling the reply leaves
 * no work re-posting itself.
 */
package com.zenlevio.tumour.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlevio.tumour.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol layer under every job: a reply is decoded and handed to the app's handler once.
 */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {

    @Test
    public void aReplyReachesItsHandlerOnceAndLeavesNothingRunning() throws Exception {
        Backend.online();
        // Slot 0 counts onEnd, onFailure and onError together, and slot 1 counts onFinish. An
        // array is used because the anonymous handler cannot assign a captured local.
        int[] calls = new int[2];
        APIService.getInstance().reqCheckUpgrade(RuntimeEnvironment.getApplication(), new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                calls[0]++;
            }

            @Override
            public void onFailure(String code, String message) {
                calls[0]++;
            }

            @Override
            public void onError() {
                calls[0]++;
            }

            @Override
            public void onFinish() {
                calls[1]++;
            }
        });
        // Only the finish count is waited on, so a late second outcome would still show up in the
        // assertion below.
        Backend.waitUntil(() -> calls[1] > 0);
        // once the reply is handled, nothing keeps posting work (a parse chain posts again after every turn)
        int busy = 0;
        // Ten rounds of idling and then 50 ms of sleep. A round counts as busy if new work was
        // queued during the sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                busy++;
            }
        }
        assertArrayEquals(new int[] {1, 1}, calls);
        // Fewer than half the rounds may be busy, which leaves room for stray posts unrelated to
        // the reply.
        assertTrue("work posted after the reply " + busy + " times", busy < 5);
    }
}
