/*
 * Runs MainActivity under Robolectric with the local Parse server answering no rows, and checks
 * each of the five tabs. The checks cover the fragment and URL a tab loads, how its WebView client
 * handles links, ad requests, finished pages and load errors, what its buttons do, and the banner
 * it adds. Helpers switch tabs, drain the main looper and find the fragment by the current tab
 * tag, so each check works on the fragment that is current after the switch.
 */
package com.mitetro.taiwanmrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tags and start URLs are in tab order; index i here matches tab index i in MainActivity.
     */
    private static final String[] TAGS = {"taibei", "danhai", "airport", "gaoxiong", "taizhong"};
    private static final String[] URLS = {
            "https://content-host.example/taiwan/taibei",
            "https://metro-map.example/taiwan/danhai",
            "https://lessons-site.example/taiwan/airport",
            "https://webmap.example/taiwan/gaoxiong",
            "https://mrt-guide.example/taiwan/taizhong"};

    private MainActivity activity;
    private FragmentTabHost tabHost;

    @Before
    public void startApp() throws Exception {
        // Sets or re-arms the shared static server before each test, so every tab's Parse query is
        // answered with zero rows.
        LocalParseServer.answer(0, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabHost = activity.findViewById(android.R.id.tabhost);
    }

    /**
     * The tab switch commits its fragment transaction on the main looper. Without the idle, the
     * new tab's fragment may not exist yet when it is looked up.
     */
    private Fragment openTab(int index) {
        tabHost.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    private WebView webView(Fragment fragment) {
        return fragment.getView().findViewById(R.id.webView1);
    }

    private WebViewClient client(Fragment fragment) {
        return shadowOf(webView(fragment)).getWebViewClient();
    }

    /**
     * Builds a minimal main-frame GET request with a gesture, which is enough for the
     * request-based shouldOverrideUrlLoading overload.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * For every tab, checks the tag, fragment class and argument set by MainActivity and the
     * loaded URL. It also checks the JavaScript and DOM storage settings, the showHtml interface,
     * both clients, and that the fragment's analytics field holds the app's FirebaseAnalytics
     * instance.
     */
    @Test
    public void eachTabShowsItsMapInAWebView() throws Exception {
        Class<?>[] fragments = {Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class, Fragment5.class};
        for (int i = 0; i < 5; i++) {
            Fragment fragment = openTab(i);
            assertEquals(TAGS[i], tabHost.getCurrentTabTag());
            assertSame(fragments[i], fragment.getClass());
            assertEquals(TAGS[i], fragment.getArguments().getString("string"));

            WebView webView = webView(fragment);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(URLS[i], shadow.getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(webView.getSettings().getDomStorageEnabled());
            assertNotNull(shadow.getJavascriptInterface("showHtml"));
            assertEquals("WebViewClientSample", shadow.getWebViewClient().getClass().getSimpleName());
            assertNotNull(shadow.getWebChromeClient());

            // The field is private and is read by reflection, so renaming it breaks this test.
            Field analytics = fragment.getClass().getDeclaredField("mFirebaseAnalytics");
            analytics.setAccessible(true);
            assertSame(FirebaseAnalytics.getInstance(activity), analytics.get(fragment));
        }
    }

    /**
     * The client must consume every link by returning true, and after the looper runs the current
     * tab must be expectedTab. The URL doubles as the assertion message.
     */
    private void assertLink(int fromTab, String url, int expectedTab) {
        Fragment fragment = openTab(fromTab);
        assertTrue(url, client(fragment).shouldOverrideUrlLoading(webView(fragment), link(url)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, expectedTab, tabHost.getCurrentTab());
    }

    /**
     * Expected routes: the first tab sends danhai to tab 1, sends airport to tab 2 and stays for
     * another host. The second tab sends taibei to 0 and gaoxiong to 3. The third sends taibei to
     * 0 and stays on 2 for airport. The fourth and fifth tabs stay put even for a taibei link.
     */
    @Test
    public void mapLinksSwitchTabsAndAreNotLoaded() {
        assertLink(0, "https://content-host.example/taiwan/danhai", 1);
        assertLink(0, "https://content-host.example/taiwan/airport", 2);
        assertLink(0, "https://other.example/", 0);
        assertLink(1, "https://metro-map.example/taiwan/taibei", 0);
        assertLink(1, "https://metro-map.example/taiwan/gaoxiong", 3);
        assertLink(2, "https://lessons-site.example/taiwan/taibei", 0);
        assertLink(2, "https://lessons-site.example/taiwan/airport", 2);
        assertLink(3, "https://webmap.example/taiwan/taibei", 3);
        assertLink(4, "https://mrt-guide.example/taiwan/taibei", 4);
    }

    /**
     * Traced through AdBlocker, doubleclick.net matches directly and pagead2.googlesyndication.com
     * matches after one label is stripped. The map URL, notdoubleclick.net and the hostless data:
     * URL all get null, so the WebView loads them itself.
     */
    @Test
    public void adRequestsGetAnEmptyResponse() throws Exception {
        Fragment fragment = openTab(0);
        WebViewClient client = client(fragment);
        WebView webView = webView(fragment);
        for (String ad : new String[] {"https://doubleclick.net/ad.js",
                "https://pagead2.googlesyndication.com/pagead/show_ads.js"}) {
            WebResourceResponse response = client.shouldInterceptRequest(webView, ad);
            assertNotNull(ad, response);
            // A read returning -1 shows that the response body is empty.
            assertEquals(-1, response.getData().read());
        }
        assertNull(client.shouldInterceptRequest(webView, URLS[0]));
        assertNull(client.shouldInterceptRequest(webView, "https://notdoubleclick.net/map.js"));
        assertNull(client.shouldInterceptRequest(webView, "data:text/html,<p>map</p>"));
    }

    /**
     * Each tab's client must scroll its WebView exactly 100 ms after onPageFinished. At 99 ms the
     * x position is still 0; one millisecond later it must equal that tab's row of the table,
     * given as x then y.
     */
    @Test
    public void finishedPageIsScrolledAfter100ms() {
        int[][] scroll = {{50, 0}, {900, 0}, {0, 0}, {300, 0}, {50, 310}};
        for (int i = 0; i < 5; i++) {
            Fragment fragment = openTab(i);
            WebView webView = webView(fragment);
            client(fragment).onPageFinished(webView, URLS[i]);
            // Only the fourth tab also loads a javascript: URL when the page finishes, and it must
            // be the last URL loaded.
            if (i == 3) {
                assertEquals("javascript:document.getElementById('radio1').setAttribute(\"style\",\"display:none;\");",
                        shadowOf(webView).getLastLoadedUrl());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
            assertEquals(0, webView.getScrollX());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(URLS[i], scroll[i][0], webView.getScrollX());
            assertEquals(URLS[i], scroll[i][1], webView.getScrollY());
        }
    }

    /**
     * For every tab, a load error must show a centred toast with the fixed Wi-Fi text.
     */
    @Test
    public void loadErrorShowsTheWifiToast() {
        for (int i = 0; i < 5; i++) {
            Fragment fragment = openTab(i);
            client(fragment).onReceivedError(webView(fragment), WebViewClient.ERROR_HOST_LOOKUP, "offline", URLS[i]);
            assertEquals("Error!!! You need Wi-Fi(^^)", ShadowToast.getTextOfLatestToast());
            assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        }
    }

    /**
     * For every tab, fab1 must show a snackbar and load a javascript: URL into the WebView, and
     * each of fab2 to fab7 must start OriginalAdController.
     */
    @Test
    public void buttonsShowTheSnackbarOrOpenTheHouseAd() {
        for (int i = 0; i < 5; i++) {
            Fragment fragment = openTab(i);
            View view = fragment.getView();
            view.findViewById(R.id.fab1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("駅番号", snackbar.getText().toString());
            assertEquals("javascript:$('#show').val('id');", shadowOf(webView(fragment)).getLastLoadedUrl());
            // let it time out: a Snackbar queued behind another is held only weakly and may be garbage-collected
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            int[] ids = {R.id.fab2, R.id.fab3, R.id.fab4, R.id.fab5, R.id.fab6, R.id.fab7};
            for (int id : ids) {
                view.findViewById(id).performClick();
                // getNextStartedActivity removes the intent from the queue, so each click is
                // checked against its own intent.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(OriginalAdController.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    /**
     * For every tab, the first child of adaptiveContainer must be an AdView with the banner unit
     * ID, loading, and as wide as the screen in dp. For example, 1080 px at density 2.625 gives
     * 411.43, truncated to 411.
     */
    @Test
    public void bannerIsAddedSizedToTheScreenAndLoaded() {
        for (int i = 0; i < 5; i++) {
            LinearLayout container = openTab(i).getView().findViewById(R.id.adaptiveContainer);
            AdView banner = (AdView) container.getChildAt(0);
            assertEquals(activity.getString(R.string.bannerID), banner.getAdUnitId());
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            assertEquals((int) (metrics.widthPixels / metrics.density), banner.getAdSize().getWidth());
            assertTrue(banner.isLoading());
        }
    }
}
