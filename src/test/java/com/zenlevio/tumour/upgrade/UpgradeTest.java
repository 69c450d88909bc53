/*
 * Drives the upgrade flow against a release published on the replacement server: the check at
 * start from LauncherActivity, the check by hand, the update dialog, the download in
 * UpgradeService and the install intent. setUp resets storage and the static flags each test
 * reads, and tearDown withdraws the release so the next test starts with none. A test publishes a
 * release, triggers a check and presses the dialog. It then calls runService, because Robolectric
 * records started services without running them, and prepares the package manager with
 * deviceReadsTheApkAsNewer before the download runs.
 */
package com.zenlevio.tumour.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.LauncherActivity;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.common.view.CusProgressDialog;
import com.zenlevio.tumour.common.view.MyDialogCreator;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.user.UpdateRedDotManager;
import com.zenlevio.tumour.util.UpdateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import replacement.server.TumourServer;

/**
 * The upgrade: the check at start (LauncherActivity) and by hand (the settings screen calls
 * UpdateUtil's check with its own screen), the dialog, the download and the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * The bytes the server serves as the package; every download is compared with them byte for
     * byte.
     */
    private static final byte[] APK = "the 3.0 package".getBytes();
    private Context app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before the target path is built, and the download is expected
        // at that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = new File(Environment.getExternalStorageDirectory(), "tumourpublic/apk/upgrade.apk");
        // Both flags are static and outlive a test, so each test starts them in a known state: a
        // true isLatestVersion lets a later false prove that a check cleared it, and a false
        // isReqUpgrade makes the waits on it see this test's check.
        UpdateRedDotManager.isLatestVersion = true;
        APIService.isReqUpgrade = false;
    }

    @After
    public void tearDown() {
        TumourServer.withdrawReleases();
    }

    @Test
    public void theStartCheckStaysQuietAndAManualCheckWithNoUpdateSaysSo() throws Exception {
        // Set to false first, so the true read after the check can only have come from the check.
        APIService.isTestNet = false;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Backend.waitUntil(() -> APIService.isReqUpgrade);
        assertTrue(APIService.isTestNet); // the flag the check stored is read back
        // With no release, the check at start shows no toast; the manual check below shows one and
        // opens no update dialog.
        assertFalse(ShadowToast.showedToast("当前已是最新版本"));

        UpdateUtil.getInstance().checkUpdate(main(), true, false, false);
        Backend.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UpdateRedDotManager.isLatestVersion);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialogCreator);
    }

    @Test
    public void anUpdateSetsTheRedDotAndAcceptingItDownloadsAndInstallsTheServersFile() throws Exception {
        // The notes are split on ';': the first part fills content1 and the rest are joined by
        // newlines in content2, so these three parts give one line there and two lines here. The
        // fourth argument is the one the forced-update test sets true.
        TumourServer.release(30, "3.0", "3.0 新版;提醒更准;聊天更快", false, APK);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Backend.waitUntil(() -> APIService.isReqUpgrade);
        // The check at start clears isLatestVersion but opens no dialog.
        assertFalse(UpdateRedDotManager.isLatestVersion);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialogCreator);

        MyDialogCreator dialog = manualCheck();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.two_button).getVisibility());
        assertEquals("3.0 新版", ((TextView) dialog.findViewById(R.id.content1)).getText().toString());
        assertEquals("提醒更准\n聊天更快", ((TextView) dialog.findViewById(R.id.content2)).getText().toString());
        // Registered before the download runs, so the package manager already answers for that
        // path when the file is written.
        deviceReadsTheApkAsNewer();
        dialog.findViewById(R.id.positive).performClick();
        // Accepting closes the update dialog and leaves a CusProgressDialog as the latest dialog.
        assertFalse(dialog.isShowing());
        CusProgressDialog progress = (CusProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        runService();
        Intent install = installIntent();
        // The install intent points at the downloaded file by file URI, with the package-archive
        // MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Backend.waitUntil(() -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.percent_text)).getText().toString());
    }

    @Test
    public void aForcedUpdateCantBePutOffAndBackLeavesTheAppWhileWifiFetchesIt() throws Exception {
        TumourServer.release(30, "3.0", "必须升级;旧版停用", true, APK);
        MainActivity main = main();
        MyDialogCreator dialog = manualCheck();
        // A forced release hides the two-button row, shows the single confirm button, and makes
        // the dialog uncancelable both by Back and by touches outside it.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.two_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirm).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        deviceReadsTheApkAsNewer();
        // Back on the forced dialog finishes the main screen, yet a download service was still
        // started; runService runs it and the test waits for isApkDownSuc.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        runService();
        Backend.waitUntil(() -> UpgradeUtils.isApkDownSuc(app));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // fetched quietly, not installed
    }

    @Test
    public void aDownloadThatFailsSaysSoAndOffersRetryOrCancel() throws Exception {
        // A release with no package bytes, for which the download is expected to fail.
        TumourServer.release(30, "3.0", "3.0 新版", false, null);
        MyDialogCreator dialog = manualCheck();
        dialog.findViewById(R.id.positive).performClick();
        CusProgressDialog progress = (CusProgressDialog) ShadowDialog.getLatestDialog();
        runService();
        Backend.waitUntil(() -> progress.findViewById(R.id.bottom_btn).getVisibility() == View.VISIBLE);
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        progress.findViewById(R.id.cancelDownload).performClick();
        assertFalse(progress.isShowing());
    }

    @Test
    public void theServicesHandCheckReportsItsResultOnce() throws Exception {
        // Calls the service directly with the hand-check action and upgrade_model 2. Each start
        // sends one hand_upgrade_apk broadcast, false with no release and true once one is
        // published; the broadcasts accumulate, so the second check reads [false, true].
        UpgradeService service = Robolectric.setupService(UpgradeService.class);
        Intent check = new Intent("com.zenlevio.tumour.apk.service_upgrade").putExtra("upgrade_model", 2);
        service.onStartCommand(check, 0, 1);
        Backend.waitUntil(() -> handResults().size() > 0);
        assertEquals("[false]", handResults().toString());

        TumourServer.release(30, "3.0", "3.0 新版", false, APK);
        service.onStartCommand(check, 0, 2);
        Backend.waitUntil(() -> handResults().size() > 1);
        assertEquals("[false, true]", handResults().toString());
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The settings screen's check by hand, with a screen of the program as its context. */
    private MyDialogCreator manualCheck() throws Exception {
        UpdateUtil.getInstance().checkUpdate(main(), true, false, false);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogCreator);
        return (MyDialogCreator) ShadowDialog.getLatestDialog();
    }

    /** Android's part: the file parses as this app's package, version 30, signed alike. */
    private void deviceReadsTheApkAsNewer() {
        // Gives the installed package and the archive at the download path the same signature
        // array, and makes the archive version 30 to match the release published as version 30.
        PackageManager pm = app.getPackageManager();
        Signature[] signed = {new Signature("0a0b0c")};
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 30;
        archive.signatures = signed;
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
    }

    /** Android's part: runs the UpgradeService the app started. */
    private void runService() {
        Intent started;
        // Skips services started before UpgradeService; if none is left, getNextStartedService
        // returns null and getComponent throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UpgradeService.class.getName()));
        Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
    }

    private Intent installIntent() throws Exception {
        // A one-slot array lets the lambda keep what it finds; each poll drains every started
        // activity and keeps the last ACTION_VIEW one.
        Intent[] found = new Intent[1];
        Backend.waitUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private List<Boolean> handResults() {
        List<Boolean> results = new ArrayList<>();
        // Collects each hand-upgrade broadcast's flag in send order, reading false when the extra
        // is absent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.zenlevio.tumour.apk.hand_upgrade_apk".equals(i.getAction())) {
                results.add(i.getBooleanExtra("download_hand_apk", false));
            }
        }
        return results;
    }
}
