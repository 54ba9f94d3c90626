/*
 * Builds a tab that shows a transit web page in a WebView, with seven floating buttons, an
 * adaptive AdMob banner and, unless the is_paid resource is true, AdMob and AppLovin
 * interstitials. Builds with is_huawei set go straight to showUpdate. Other builds call showUpdate
 * only when a Parse query for "Number" rows whose "string" is "downloadParse" returns exactly one
 * row. showUpdate counts its own calls in shared preferences and shows the dialog on every fifth.
 * The WebView client turns two URL prefixes into tab switches, answers ad URLs with an empty
 * response, and shifts the scroll position after each page load.
 */
package com.mitetro.taiwanmrt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fragment1 extends Fragment {

    View _tabView;
    private WebView mWebView;
    final Handler handler = new Handler();
    Thread thread;
    private FloatingActionButton fab1, fab2, fab3, fab4, fab5, fab6, fab7;

    private AppLovinIncentivizedInterstitial myIncent;
    private InterstitialAd interstitial;
    private LinearLayout adaptiveContainer;
    private AdView adaptiveBanner;

    /**
     * Set only by loadInterstitialAd's adReceived callback, so it stays null until an AppLovin
     * interstitial arrives.
     */
    private AppLovinAd loadedAd;

    private FirebaseAnalytics mFirebaseAnalytics; //Google Analytics

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, or getString throws a
        // NullPointerException here.
        Bundle arguments = getArguments();
        String string = arguments.getString("string");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        _tabView = inflater.inflate(R.layout.fragment_tab_host_fragment_1, null);

        fab1 = _tabView.findViewById(R.id.fab1);
        fab2 = _tabView.findViewById(R.id.fab2);
        fab3 = _tabView.findViewById(R.id.fab3);
        fab4 = _tabView.findViewById(R.id.fab4);
        fab5 = _tabView.findViewById(R.id.fab5);
        fab6 = _tabView.findViewById(R.id.fab6);
        fab7 = _tabView.findViewById(R.id.fab7);

        // All seven buttons share one listener, which tells them apart by view id.
        fab1.setOnClickListener(clickListener);//clickListener出して
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);
        fab6.setOnClickListener(clickListener);
        fab7.setOnClickListener(clickListener);

        //   ★★★　バナー広告＃ ★★★　//
        adaptiveContainer = _tabView.findViewById(R.id.adaptiveContainer);

        // The banner is built in code. Its unit id and size are set before loadAd, and loadAd runs
        // only in unpaid builds.
        adaptiveBanner = new AdView(getActivity());
        String idBanner = getString(R.string.bannerID);

        adaptiveBanner.setAdUnitId(idBanner);
        adaptiveContainer.addView(adaptiveBanner);

        // This request marks one device as a test device, and it is used for the banner only.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        // Set the adaptive ad size on the ad view.
        AdSize adSize = getAdSize();
        adaptiveBanner.setAdSize(adSize);

        Resources res = getResources();
        // Both flags come from bool resources, so the same code behaves differently per build.
        Boolean isPaid = res.getBoolean(R.bool.is_paid);
        Boolean isHuawei = res.getBoolean(R.bool.is_huawei);

        // The AppLovin SDK is initialized before loadInterstitialAd asks its ad service for an ad.
        // In paid builds none of this runs, so interstitial stays null and the banner is never
        // loaded.
        if (!isPaid) {
            createInterstitial(); //AdMob Code
            initializeAdSDKs();
            loadInterstitialAd();
            myIncent = AppLovinIncentivizedInterstitial.create(getActivity());
            myIncent.preload(null);
            adaptiveBanner.loadAd(adRequest);
        }

        // Huawei builds skip the Parse lookup and go straight to the counted update dialog.
        if (isHuawei) {
            showUpdate();
        } else {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Number");
            query.whereEqualTo("string", "downloadParse");
            // The callback arrives later on its own schedule, possibly after the fragment has
            // detached. The getActivity check keeps showUpdate from building a dialog with a null
            // context.
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> numList, ParseException e) {
                    if (e == null) {
                        Log.d("score", "Retrieved " + numList.size() + " scores");
                        // Only exactly one matching row counts: zero or several rows show nothing,
                        // and a query error is only logged.
                        if (numList.size() == 1 && getActivity() != null)
                            showUpdate();
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }

        mWebView = _tabView.findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);  //JavaScriptを使う
        // Page scripts can reach the JavaScriptInterface methods through a global object named
        // showHtml.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "showHtml");   // Javaの関数と、JavaScriptの関数を関連付ける
        mWebView.setWebViewClient(new WebViewClientSample()); // WebViewClientの設定
        mWebView.setWebChromeClient(new WebChromeClient());

        // DOM storage is enabled so the loaded page can use localStorage and sessionStorage.
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setVerticalScrollBarEnabled(true);  // スクロールバーは消さない
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.loadUrl("https://content-host.example/taiwan/taibei");

        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);  //文字の大きさ

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity()); //Firebaseの初期化
        return _tabView;
    }

    /**
     * Converts the screen width from pixels to dp and asks AdMob for an anchored adaptive banner
     * size in the current orientation. Example: 1080 px at density 2.625 gives 411 dp after the
     * int cast.
     */
    private AdSize getAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int adWidth = (int) (outMetrics.widthPixels/outMetrics.density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Builds the AdMob interstitial only once. Its listener loads a new ad whenever one is closed,
     * so the next one is requested straight away.
     */
    public void createInterstitial() {

        if (interstitial == null) {

            Log.d("admob", "showInterstitial2");

            AdRequest adRequest = new AdRequest.Builder().build();
            String ID = getString(R.string.interstitialID);
            interstitial = new InterstitialAd(getActivity());   // Prepare the Interstitial Ad
            interstitial.setAdUnitId(ID);
            interstitial.loadAd(adRequest); // Load the Interstitial Ad
            // Only the close event is handled. Load results are not listened to, so
            // displayInterstitial checks isLoaded before showing.
            interstitial.setAdListener(new AdListener() { // Prepare an Interstitial Ad Listener
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }
            });
        }
    }

    /**
     * Reuses the existing InterstitialAd, so it must run after createInterstitial has set the
     * field.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only in unpaid builds and only if an ad has finished loading;
     * otherwise the call does nothing.
     */
    private void displayInterstitial() {
        Resources res = getResources();
        Boolean isPaid = res.getBoolean(R.bool.is_paid);

        if (isPaid == false) {

            Log.d("admob", "showInterstitial1");

            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    private void initializeAdSDKs() {
        // Initialize the SDK
        AppLovinSdk.initializeSdk(getActivity());
    }

    /**
     * A successful load replaces loadedAd. A failed load leaves loadedAd as it was.
     */
    private void loadInterstitialAd() {
        // Load the next interstitial ad
        AppLovinSdk.getInstance(getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // The interstitial ad was loaded, we can now show it.
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // We could not load an ad.
            }
        });
    }

    /**
     * Builds a new AppLovin dialog on every call, and its click listener takes no action.
     */
    private void showInterstitialAd() {
        // Build an interstitial ad dialog
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance(getActivity()), getActivity());

        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(final AppLovinAd ad) {
            }
        });

        interstitialAd.show();
    }

    /**
     * The update dialog is built first, then the launch counter is bumped. The dialog appears only
     * when the new count is a multiple of rate. Example: START 4 is written as 5, and 5 % 5 == 0,
     * so it shows; next time 6 % 5 == 1, so it does not.
     */
    public void showUpdate() {

        // getActivity must be non-null here, which the Parse callback checks before calling.
        AlertDialog.Builder actionDialog = new AlertDialog.Builder(getActivity());
        actionDialog.setTitle("You can update(^^)");
        actionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Uri uri = Uri.parse("https://update-site.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        actionDialog.setNegativeButton("Cancel", null);

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // 起動回数を数え、5回ごとにダイアログを出す
        int count = pref.getInt("START", 0);
        // commit writes synchronously, so the getInt that follows reads the new value.
        pref.edit().putInt("START", count + 1).commit();
        int starts = pref.getInt("START", 0);

        final int rate = 5;

        if (starts % rate == 0) {
            actionDialog.show();
        }
    }

    private void initializeAndLoadBanner() {
    }

    final Intent intent = new Intent();

    /**
     * fab1 runs a jQuery snippet in the page that sets the #show element's value to 'id'. Every
     * other button opens OriginalAdController.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fab1:
                    Log.d("ContentValues", "onClick1:");
                    Snackbar.make(view, "駅番号", Snackbar.LENGTH_SHORT).show();
                    // This needs the loaded page to define $. If it is missing, the script fails
                    // inside the page and nothing reaches the Java side.
                    mWebView.loadUrl("javascript:$('#show').val('id');");

                    break;

                case R.id.fab2:
                    Log.d("ContentValues", "onClick2:");
                    Intent intent2 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent2);

                    break;

                case R.id.fab3:
                    Log.d("ContentValues", "onClick3:");
                    Intent intent3 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent3);

                    break;

                case R.id.fab4:
                    Log.d("ContentValues", "onClick4:");
                    Intent intent4 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent4);

                    break;

                case R.id.fab5:
                    Log.d("ContentValues", "onClick5:");
                    Intent intent5 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent5);

                    break;

                case R.id.fab6:
                    Log.d("ContentValues", "onClick6:");
                    Intent intent6 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent6);

                    break;

                case R.id.fab7:
                    Log.d("ContentValues", "onClick7:");
                    Intent intent7 = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent7);

                    break;

            }

        }
    };

    private class JavaScriptInterface {

        @JavascriptInterface
        public void setData(String a) {

        }

        @JavascriptInterface
        public void onData(String b) {

        }
    }

    /**
     * Caches the AdBlocker verdict for each URL. It is a ConcurrentHashMap because WebView calls
     * shouldInterceptRequest on a background thread, not the UI thread.
     */
    private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

    private class WebViewClientSample extends WebViewClient {

        /**
         * Returns true for every URL, so link clicks never navigate inside the WebView. The danhai
         * prefix switches to tab 1, the airport prefix to tab 2, and other links are dropped. The
         * initial loadUrl does not pass through this method.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (url.startsWith("https://content-host.example/taiwan/danhai")) {

                // The hosting activity must contain a FragmentTabHost with id
                // android.R.id.tabhost, or findViewById returns null and setCurrentTab throws.
                FragmentTabHost fragmentTabHost = getActivity().findViewById(android.R.id.tabhost);

                fragmentTabHost.setCurrentTab(1);

            } else if (url.startsWith("https://content-host.example/taiwan/airport")) {

                FragmentTabHost fragmentTabHost = getActivity().findViewById(android.R.id.tabhost);

                fragmentTabHost.setCurrentTab(2);
            }
            // WebView 内では url を読み込まない
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // A load failure, such as having no network, shows one long toast in the centre of the
            // screen.
            if( mWebView != null ) {
                Toast toast = Toast
                        .makeText(getActivity(), "Error!!! You need Wi-Fi(^^)", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        // 広告のURLは空のレスポンスで差し替える
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean ad;
            // The first request for a URL asks AdBlocker and stores the answer. Later requests
            // read the cached Boolean instead.
            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url);
                loadedUrls.put(url, ad);
            } else {
                ad = loadedUrls.get(url);
            }
            // Ad URLs get AdBlocker's empty resource. Other URLs go to the superclass, whose null
            // result lets WebView load them normally.
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.v("String url-", url);

            // After a 100 ms delay the page is scrolled 50 px to the right and back to the top;
            // the Runnable acts on the mWebView field.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.setScrollX(50);
                    mWebView.setScrollY(0);
                }
            }, 100);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    }
}
