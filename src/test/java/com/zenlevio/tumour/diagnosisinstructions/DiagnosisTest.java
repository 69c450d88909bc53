/*
 * Drives the main screen's second tab, a page shown in a WebView, under Robolectric. setUp
 * registers a new patient, switches to the tab and takes the WebView from the tab's container. The
 * tests call the page's JavaScript bridge the way its script would, call the web clients'
 * callbacks directly, and check the tab bar, the bottom article bar and the screens that get
 * started. Before each bridge call, CommonUtils.lastClickTime is reset through reflection so
 * consecutive calls are not dropped. The upload test registers a media provider that holds one
 * picture.
 */
package com.zenlevio.tumour.diagnosisinstructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.example.camerademo.modify.TransmitActivity;
import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.personalcenter.collection.activity.MyJavaScriptInterface;
import com.zenlevio.tumour.personalcenter.illnessrecords.photo.activity.AlbumActivity;
import com.zenlevio.tumour.user.LoginActivity;
import com.zenlevio.tumour.user.Patients;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.CommonUtils;
import com.zenlevio.tumour.view.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The diagnosis tab from the main screen: its guide page, the page's messages and links, the article bar, uploads. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /**
     * A shared counter that gives each setUp a new number: 1350003 plus a zero-padded count.
     */
    private static int phones;

    private String start;
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        // The page's start URL, built from APIService.getNet(); tests compare loaded and history
        // URLs against it.
        start = APIService.getNet() + "/sres/surgery/index.html";
        Patients.register("1350003" + String.format("%04d", ++phones));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTab2).performClick();
        // Idles the looper so that posted work from the tab switch runs before the container's
        // first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        web = (WebView) ((ViewGroup) main.findViewById(R.id.webContainer)).getChildAt(0);
    }

    @Test
    public void theGuidePageLoadsWithTheUsersCookie() {
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        assertNotNull(APIService.sessionid);
        // The session id must be in the cookie store for the start URL, so the page's requests
        // carry the logged-in session.
        assertTrue(CookieManager.getInstance().getCookie(start).contains("JSESSIONID=" + APIService.sessionid));
    }

    @Test
    public void anArticleHidesTheTabBarUntilThePageIsBackAtItsStart() throws Exception {
        // A clickArticleList call without an article id leaves the bottom article bar hidden.
        page().articleInformationIsArticleDetails("{}", "clickArticleList");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());

        openArticle();
        // With an article open, the tab bar is hidden and the article bar is shown.
        assertEquals(View.GONE, main.findViewById(R.id.lyTab).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_layout).getVisibility());

        // backArticleList hides the article bar, but the tab bar stays hidden until a history
        // update reports the start URL, sent here through doUpdateVisitedHistory.
        page().articleInformationIsArticleDetails("", "backArticleList");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lyTab).getVisibility());
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, start, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyTab).getVisibility());
    }

    @Test
    public void backWalksThePagesHistoryBeforeLeaving() {
        // Two history entries, start then list: the first back returns to start and the screen
        // stays open.
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory(APIService.getNet() + "/sres/surgery/list.html");
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(start, web.getOriginalUrl());
        assertFalse(main.isFinishing());

        // Back at the start, two more presses are needed before the screen finishes.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFavouriteTogglesOnTheServerAndWithoutALoginTheLoginOpens() throws Exception {
        openArticle();
        View favourite = main.findViewById(R.id.collectionBtn);
        favourite.performClick();
        // The server replies asynchronously, so the test waits for the selected state before it
        // reads the toast.
        Backend.waitUntil(favourite::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        favourite.performClick();
        Backend.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourite.isSelected());

        // After logout, the third tap opens the login screen instead of calling the server.
        UserManager.getInstance().logoutClear();
        favourite.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingToAChatOpensTheForwardPageWithTheArticle() throws Exception {
        openArticle();
        main.findViewById(R.id.shareBtn).performClick();
        Intent forward = shadowOf(main).getNextStartedActivity();
        assertEquals(TransmitActivity.class.getName(), forward.getComponent().getClassName());
        // The forward page gets flg 0 and the article's id, title and path as extras; these come
        // from the bridge call in openArticle and the server's details.
        assertEquals("0", forward.getStringExtra("flg"));
        assertEquals("101", forward.getStringExtra("articleId"));
        assertEquals("化疗期间的饮食", forward.getStringExtra("title"));
        assertTrue(forward.getStringExtra("articlePath").endsWith("sres/article/101.html"));
    }

    @Test
    public void aPictureChosenInTheAlbumReachesThePagesUploadField() throws Exception {
        // A real temporary file with three bytes, so the chosen picture has an existing path.
        File picture = File.createTempFile("photo", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // Registers the provider under the media authority, so every query there answers with this
        // one path.
        ShadowContentResolver.registerProviderInternal("media", new Media(picture.getPath()));
        Uri[] chosen = new Uri[1];
        // Calls openFileChooser directly. The callback stores the chosen Uri in a one-element
        // array because the lambda cannot assign to a local variable.
        shadowOf(web).getWebChromeClient().openFileChooser(uri -> chosen[0] = uri, "image/*", "");
        // The file chooser shows a dialog, and select_img chooses the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_img).performClick();

        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        AlbumActivity albumPage = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        GridView grid = (GridView) albumPage.findViewById(R.id.album_grid);
        // Selects the only picture at position 0, then confirms through the title bar's first
        // right button.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((TitleView) albumPage.findViewById(R.id.album_title)).getRightBtnContainer(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(albumPage.isFinishing());
        // The page receives a file Uri for the temporary picture.
        assertEquals(Uri.fromFile(picture), chosen[0]);
    }

    /** The page opens an article: its message through the bridge, then the article's details from the server. */
    private void openArticle() throws Exception {
        // Passes the article id and title through the bridge; the tab then fetches the details,
        // and the test waits until the fragment's article has a URL.
        page().articleInformationIsArticleDetails("{\"articleId\":\"101\",\"title\":\"化疗期间的饮食\"}", "clickArticleList");
        DiagnosisTreatmentFragment tab = (DiagnosisTreatmentFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagnosisTreatmentFragment).findFirst().get();
        Backend.waitUntil(() -> tab.article != null && tab.article.getArticleUrl() != null);
    }

    /** The page's bridge, as its script calls it (each call counts as a tap, so none is dropped as a double tap). */
    private MyJavaScriptInterface page() throws Exception {
        // lastClickTime is a private static field; setting it to 0 makes the next call look far
        // apart from any earlier tap.
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        // The bridge is registered under the name imgUrls, which is the name the page's script
        // calls.
        return (MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("imgUrls");
    }

    /** The device's pictures: one. */
    private static final class Media extends ContentProvider {
        private final String path;

        Media(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
