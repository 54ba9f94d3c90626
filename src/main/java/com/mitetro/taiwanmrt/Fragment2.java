/*
 * Shows one tab of a tab host: a WebView with a metro map page, seven floating buttons, an
 * adaptive banner and, when the is_paid flag is off, interstitial ads from two ad SDKs.
 * onCreateView sets things up in a fixed order: buttons, then the banner, then ad preloading, then
 * the update prompt, and the WebView last. The update prompt runs directly when the is_huawei flag
 * is set; otherwise it runs only when a Parse query returns exactly one row. The WebView client
 * blocks ad requests through AdBlocker, remembering each verdict in loadedUrls, and handles links
 * itself, so only two map prefixes have any effect: each switches to another tab.
 */
package com.mitetro.taiwanmrt;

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


public class Fragment2 extends Fragment {
    private WebView mWebView;
    private InterstitialAd interstitial;
    View _tabView;
    private FloatingActionButton fab1,fab2,fab3,fab4,fab5,fab6,fab7;
    Thread thread;
    final Handler handler = new Handler();
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * AdBlocker verdicts keyed by the full request URL. It is filled from WebView request
     * callbacks, which can run off the main thread, so it uses a concurrent map. Nothing here
     * clears it, so it gains one entry per distinct URL for the fragment's lifetime.
     */
    private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

    private AppLovinIncentivizedInterstitial myIncent;
    private AppLovinAd loadedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle, because a null getArguments()
        // would throw here. The looked-up value is not kept.
        getArguments().getString("string");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _tabView = inflater.inflate(R.layout.fragment_tab_host_fragment_2, null);

        fab1 = _tabView.findViewById(R.id.fab1);
        fab2 = _tabView.findViewById(R.id.fab2);
        fab3 = _tabView.findViewById(R.id.fab3);
        fab4 = _tabView.findViewById(R.id.fab4);
        fab5 = _tabView.findViewById(R.id.fab5);
        fab6 = _tabView.findViewById(R.id.fab6);
        fab7 = _tabView.findViewById(R.id.fab7);

        // All seven buttons share one listener, which tells them apart by view id.
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);
        fab6.setOnClickListener(clickListener);
        fab7.setOnClickListener(clickListener);



        // The banner is built in code and attached before its size is known. The size is set a few
        // lines below, and loadAd comes only after that, because the ad size must be set before a
        // load.
        adaptiveContainer = _tabView.findViewById(R.id.adaptiveContainer);
        adaptiveBanner = new AdView(getActivity());
        String bannerID = getString(R.string.bannerID);
        adaptiveBanner.setAdUnitId(bannerID);
        adaptiveContainer.addView(adaptiveBanner);

        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .build();

        AdSize adSize = getAdSize();
        adaptiveBanner.setAdSize(adSize);

        Resources res = getResources();
        boolean isPaid = res.getBoolean(R.bool.is_paid);
        boolean isHuawei = res.getBoolean(R.bool.is_huawei);

        // The AppLovin SDK is initialized before loadInterstitialAd and the incentivized preload,
        // since both use the SDK instance. In paid builds no interstitial is ever created, so the
        // banner stays empty and interstitial stays null.
        if(!isPaid) {

            createInterstitial();
            initializeAdSDKs();
            loadInterstitialAd();
            myIncent = AppLovinIncentivizedInterstitial.create(getActivity());
            myIncent.preload(null);

            adaptiveBanner.loadAd(adRequest);
        }


        if(isHuawei) {
            showUpdate();
        }else {
            ParseQuery<ParseObject> query = ParseQuery
                    .getQuery("Number");
            query.whereEqualTo("string", "downloadParse");
            // The callback runs later and possibly after the fragment has left its activity, so
            // the getActivity() check keeps showUpdate from building a dialog without a context.
            // For example, one matching row prompts; zero or two rows do nothing.
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        Log.d("score", "Retrieved " + scoreList.size()
                                + " scores");

                        if (scoreList.size() == 1 && getActivity() != null) {
                            showUpdate();
                        }

                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }

        mWebView = _tabView.findViewById(R.id.webView1);

        // jsを有効にする
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Pages can reach this object as window.showHtml. Only its @JavascriptInterface methods
        // are callable from script.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "showHtml");

        // The client is installed before loadUrl so that ad filtering and link handling already
        // apply to the first page.
        mWebView.setWebViewClient(new WebViewClientSample());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.loadUrl("https://metro-map.example/taiwan/danhai");
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        return _tabView;
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 3.0 gives 360 dp, and the returned size is the anchored
     * adaptive size for that width in the current orientation.
     */
    private AdSize getAdSize() {
// Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    private class WebViewClientSample extends WebViewClient {


        /**
         * Returns true for every URL, so the WebView never follows a link on its own. A link with
         * the taibei prefix selects tab 0, and the gaoxiong prefix selects tab 3. Any other link
         * is dropped with no visible effect.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


            String url = request.getUrl().toString();

            if (url.startsWith("https://metro-map.example/taiwan/taibei")) {

                FragmentTabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
                tabHost.setCurrentTab(0);

            }else if (url.startsWith("https://metro-map.example/taiwan/gaoxiong")) {

                FragmentTabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
                tabHost.setCurrentTab(3);
            }


            return true;
        }

        /**
         * For any error passed to this callback, shows a long toast centred on screen asking for a
         * network connection, as long as the WebView field is set.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if(mWebView != null) {
                int duration = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(getActivity(), "Error!!! You need Wi-Fi(^^)", duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }



        }

        /**
         * Decides once per URL whether to block it. The first request calls AdBlocker.isAd and
         * stores the result, and later requests read the stored result. A blocked URL gets
         * AdBlocker's empty resource; otherwise the superclass result lets the WebView load it
         * normally. Two threads may both compute the same first verdict, which is harmless because
         * they store the same value.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            boolean ad;

            // キャッシュ済の場合はキャッシュから呼び出し
            if (!loadedUrls.containsKey(url)) {
                ad = AdBlocker.isAd(url);
                loadedUrls.put(url, ad);
            } else {
                ad = loadedUrls.get(url);
            }

            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        /**
         * After every finished page, including the first, the map is scrolled to x = 900 px, y =
         * 0. This is posted with a 100 ms delay instead of running inside this callback.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.v("String url-", url);

            view.postDelayed(new Runnable(){
                public void run(){
                    mWebView.setScrollX(900);
                    mWebView.setScrollY(0);
                }
            }, 100);


        }

    }


    // javascriptにアクセスするための仕組み
    private class JavaScriptInterface {

        /**
         * Page script can call this method, but it only logs the value it receives.
         */
        @JavascriptInterface
        public void setData(String name) {
            Log.d("setData--", name);
        }


        @JavascriptInterface
        public void onData(String name) {
        }
    }

    /**
     * ボタンをクリックしたときのリスナ
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // fab1 shows a short Snackbar and then runs a script in the loaded page. That script
        // assumes the page defines the $ function and an element with id show, and sets that
        // element's value to 'id'. Each of fab2 to fab7 opens OriginalAdController.
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.fab1:
                    Log.d("ContentValues", "onClick1:");
                    Snackbar snackBar = Snackbar.make(view, "駅番号", Snackbar.LENGTH_SHORT);
                    snackBar.show();
                    mWebView.loadUrl("javascript:$('#show').val('id');");

                    break;
                case R.id.fab2:
                    Log.d("ContentValues", "onClick2:");

                    Intent intent = new Intent(getActivity(), OriginalAdController.class);
                    startActivity(intent);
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

    final Intent intent = new Intent();


    /**
     * Builds the AdMob interstitial only while none exists, so repeated calls reuse the first
     * instance. The close listener is attached after loadAd, and it still reloads the ad after
     * each close so it is ready for the next show.
     */
    public void createInterstitial() {

        if(interstitial == null){
            Log.d("admob","showInterstitial2");

            AdRequest adrequest = new AdRequest.Builder()
                    .build();

            String interstitialID = getString(R.string.interstitialID);
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(interstitialID);
            interstitial.loadAd(adrequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitial();
                }
            });

        }
    }

    /**
     * Reuses the existing interstitial, so it relies on createInterstitial having run. The close
     * listener is the only caller shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitial.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only when it is unpaid and fully loaded; otherwise it does nothing.
     * In an unpaid build it needs createInterstitial to have run first.
     */
    private void displayInterstitial() {
        Resources res = getResources();
        boolean isPaid = res.getBoolean(R.bool.is_paid);


        if(!isPaid) {

            Log.d("admob", "showInterstitial1");

            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    private LinearLayout adaptiveContainer;
    private AdView adaptiveBanner;

    private void initializeAndLoadBanner() {
    }

    private void initializeAdSDKs() {
        AppLovinSdk.initializeSdk(getActivity());


    }

    /**
     * Stores the received ad in loadedAd. A failed load is ignored, so loadedAd keeps its earlier
     * value, which is null until the first success.
     */
    private void loadInterstitialAd()
    {
        final AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(final AppLovinAd ad)
            {
                loadedAd = ad;

            }

            @Override
            public void failedToReceiveAd(final int errorCode)
            {
            }
        };

        AppLovinSdk.getInstance( getActivity() ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, loadListener );
    }

    private void showInterstitialAd()
    {

        // Calling show() with no ad argument leaves choosing the ad to the SDK; loadedAd is not
        // passed in.
        final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( getActivity() ), getActivity() );

        // Optional: Set an `AppLovinAdClickListener` to be notified when the ad is clicked.
        dialog.setAdClickListener( new AppLovinAdClickListener()
        {
            @Override
            public void adClicked(final AppLovinAd appLovinAd)
            {
            }
        });

        dialog.show();

    }

    /**
     * Counts calls in the START preference and shows the update dialog on every fifth one. For
     * example, a stored 4 becomes 5, and 5 % 5 == 0, so the dialog is shown. A stored 5 becomes 6,
     * so it is not. OK opens the update page in an external viewer, and Cancel only closes the
     * dialog.
     */
    public void showUpdate(){

        //アラートダイアログのタイトルを設定します
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle( "You can update(^^)" );
        alertDialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {

                Uri uri = Uri.parse("https://trip-notes.example");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
        alertDialogBuilder.setNegativeButton( "Cancel", null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int start = sp.getInt("START",0);
        // commit() writes synchronously, so reading the value back on the next line sees the new
        // count.
        sp.edit().putInt("START",++start).commit();


        // 5回に1回だけダイアログを表示する
        if(sp.getInt("START",0) % 5 == 0){

            alertDialogBuilder.show();
        }
    }


}
