/*
 * Shows a fixed web page in a WebView inside one tab of a FragmentTabHost, with seven floating
 * buttons and ads around it. onCreateView inflates the layout and wires the buttons to one shared
 * click listener. It loads an adaptive banner and, unless the is_paid resource flag is set,
 * prepares AdMob and AppLovin interstitials. It then either shows the update dialog at once or
 * asks Parse whether to. The WebViewClient keeps every link tap inside the app, switches tabs for
 * two URL prefixes, and filters requests through AdBlocker with a per-URL cache.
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

public class Fragment3 extends Fragment {

    private AdView adaptiveBanner;
    private LinearLayout adaptiveContainer;
    /**
     * Root view returned by onCreateView; every findViewById in this class searches this tree.
     */
    View _tabView; //タブクリックしたViewの取得領域

    private AppLovinIncentivizedInterstitial myIncent;

    /**
     * AdMob interstitial, built once by createInterstitial and reloaded after each close, so the
     * same instance serves every later display.
     */
    private InterstitialAd interstitial;

    //非同期処理用スレッド
    Thread thread;
    private WebView mWebView;
    private FloatingActionButton fab1;
    private FloatingActionButton fab2;
    private FloatingActionButton fab3;
    private FloatingActionButton fab4;
    private FloatingActionButton fab5;
    private FloatingActionButton fab6;
    private FloatingActionButton fab7;

    private FirebaseAnalytics mFirebaseAnalytics;

    //メインスレッド用のHandler
    final Handler handler = new Handler();

    //アドブロック判定結果のキャッシュ
    private Map<String, Boolean> loadedUrls = new ConcurrentHashMap<>();

    final Intent intent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bundleからデータを取り出す
        Bundle args = getArguments();
        // getArguments() must return a Bundle here, so the fragment has to be created with
        // arguments set, or this line throws a NullPointerException.
        String title = args.getString("string");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment machinery attaches the returned view to the
        // container itself.
        _tabView = inflater.inflate(R.layout.fragment_tab_host_fragment_3, null);

        fab1 = _tabView.findViewById(R.id.fab1);
        fab2 = _tabView.findViewById(R.id.fab2);
        fab3 = _tabView.findViewById(R.id.fab3);
        fab4 = _tabView.findViewById(R.id.fab4);
        fab5 = _tabView.findViewById(R.id.fab5);
        fab6 = _tabView.findViewById(R.id.fab6);
        fab7 = _tabView.findViewById(R.id.fab7);

        // All seven buttons share one listener, which tells them apart by view id in its switch.
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
        fab4.setOnClickListener(clickListener);
        fab5.setOnClickListener(clickListener);
        fab6.setOnClickListener(clickListener);
        fab7.setOnClickListener(clickListener);

        //アダプティブのバナーを設置
        adaptiveContainer = _tabView.findViewById(R.id.adaptiveContainer);
        // The banner is built in code rather than in the layout, then placed into the container so
        // its size can be computed from the screen width at runtime.
        adaptiveBanner = new AdView(this.getActivity());
        //strings.xmlの取得
        String BANNER_AD_UNIT_ID = getString(R.string.bannerID);
        // The ad unit id comes from string resources, so each build flavour can supply its own id
        // without code changes.
        adaptiveBanner.setAdUnitId(BANNER_AD_UNIT_ID);
        adaptiveContainer.addView(adaptiveBanner);

        //Emuを正式な広告にするなどのテストの場合↓に設置
        AdRequest requestB = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        //bannerWebのアダプティブ広告
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adaptiveBanner.setAdSize(adSize);

        //Resourceから色々取得
        Resources res =  getResources();
        //bool値の取得
        boolean paidValue = res.getBoolean(R.bool.is_paid);
        //該当branchの判定
        boolean huaweiValue = res.getBoolean(R.bool.is_huawei);

        //有料版の場合広告は表示しない
        if (paidValue == false) {
            // When the is_paid flag is false, the AdMob interstitial is created first, the
            // AppLovin SDK is initialised, and then an AppLovin interstitial and an incentivised
            // ad are fetched. The banner loads last, after its unit id and size are already set.
            createInterstitial();
            initializeAdSDKs();
            loadInterstitialAd();
            myIncent =  AppLovinIncentivizedInterstitial.create(getActivity());
            // Preloads with no listener, so the outcome of this load is not observed here.
            myIncent.preload(null);
            // アダプティブのバナー広告読み込み
            adaptiveBanner.loadAd(requestB);
        }

        //アップデート処理
        if (huaweiValue == true) {
            showUpdate();
        } else {
            // Asks Parse for objects of class Number whose string field equals downloadParse. The
            // dialog is offered only when exactly one such object exists.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Number");
            query.whereEqualTo("string", "downloadParse");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> scoreList, ParseException e) {
                    if (e == null) {
                        Log.d("score", "Retrieved " + scoreList.size() + " scores");
                        // The callback arrives after the query finishes, possibly after the
                        // fragment has detached, so getActivity() is checked before showUpdate
                        // uses it to build the dialog.
                        if (scoreList.size() == 1 && getActivity() != null) {
                            showUpdate();
                        }
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }

        //webViewを表示させる処理
        mWebView = _tabView.findViewById(R.id.webView1);
        // JavaScript must stay enabled for the javascript: URL run by the first button and for the
        // showHtml bridge registered next.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "showHtml");
        mWebView.setWebViewClient(new WebViewClientSample());
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(true);
        // The start page begins with the airport prefix that shouldOverrideUrlLoading maps to tab
        // 2.
        mWebView.loadUrl("https://lessons-site.example/taiwan/airport");

        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());

        return _tabView;
    }

    /**
     * 現在の画面解像度に沿ったバナーを取得
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics details = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(details);
        // Converts the screen width from pixels to density-independent units, because the adaptive
        // size call takes dp. For example, 1080 px at density 2.625 gives 411 dp after the int
        // cast truncates.
        int adWidth = (int) (details.widthPixels / details.density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(),adWidth);
    }


    public void createInterstitial() {
        // The null check makes repeat calls harmless, so only the first call builds and loads an
        // ad.
        if (interstitial == null) {
            Log.d("admob", "showInterstitial2");
            AdRequest requestB = new AdRequest.Builder()
                    .build();
            //strings.xmlの取得
            String INTERSTITIAL_AD_UNIT_ID = getString(R.string.interstitialID);
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
            interstitial.loadAd(requestB);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Starts the next load as soon as an ad is dismissed, so a fresh ad can be
                    // ready for the following display.
                    requestNewInterstitial();
                }
            });
        }
    }

    //インステの再読み込み
    private void requestNewInterstitial() {

        AdRequest requestB = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        interstitial.loadAd(requestB);
    }

    //アドモブのインステ広告表示
    private void displayInterstitial() {

        //Resource:strings.xmlから色々取得
        Resources res1 =  getResources();
        //paidバージョンかどうかを取得し真偽値を取得
        boolean paidValue1 = res1.getBoolean(R.bool.is_paid);

        //paidバージョンの場合は表示しない
        if (paidValue1 == false) {
            Log.d("admob", "showInterstitial1");

            //インステ設置してるかの確認
            if (interstitial.isLoaded()) {
                // Shows only an ad that has finished loading; otherwise the method returns and
                // nothing is shown this time.
                interstitial.show();
            } else {
                return;
            }
        }
    }

    private AppLovinAd loadedAd;

    private void initializeAdSDKs() {
        // AppLovin
        AppLovinSdk.initializeSdk( getActivity() );
    }

    private void initializeAndLoadBanner() {
    }

    private void loadInterstitialAd() {
        // A received ad is kept in loadedAd; a failed load is ignored and leaves the previous
        // value in place.
        AppLovinSdk.getInstance( getActivity() ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener()
                {
                    @Override
                    public void adReceived( AppLovinAd ad )
                    {
                        loadedAd = ad;
                    }

                    @Override
                    public void failedToReceiveAd( final int errorCode )
                    {
                    }
                } );
    }

    /**
     * Interstitial
     */
    private void showInterstitialAd() {
        // Each call builds a new AppLovin dialog bound to the current activity and shows it.
        AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( getActivity() ), getActivity() );
        interstitialAdDialog.setAdClickListener( new AppLovinAdClickListener(){
            @Override
            public void adClicked( AppLovinAd appLovinAd )
            {
            }
        } );
        interstitialAdDialog.show();
    }

    //クリックされたかどうかの確認
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view){

            switch(view.getId()){

                case R.id.fab1:
                    Log.d("ContentValues", "onClick1:");
                    Snackbar.make(view, "駅番号", Snackbar.LENGTH_SHORT).show();
                    // Runs script in the current page that sets the element with id show to the
                    // value id. This depends on the page providing $ and such an element.
                    mWebView.loadUrl("javascript:$('#show').val('id');");
                    break;

                case R.id.fab2:
                    Log.d("ContentValues", "onClick2:");
                    // fab2 through fab7 each open the same OriginalAdController activity; only
                    // their log tags differ.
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

    private class WebViewClientSample extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Returning true below means the WebView never follows a tapped link itself. URLs with
            // the taibei prefix switch the host to tab 0, the airport prefix switches to tab 2,
            // and any other URL is swallowed with no effect.
            String url = request.getUrl().toString();
            //URLに応じてタブ入れ替え処理を呼び出す
            if(url.startsWith("https://lessons-site.example/taiwan/taibei")){
                // Looks up the tab host in the hosting activity, so this assumes the activity
                // layout contains android.R.id.tabhost.
                FragmentTabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
                tabHost.setCurrentTab(0);
            }else if(url.startsWith("https://lessons-site.example/taiwan/airport")){
                FragmentTabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
                tabHost.setCurrentTab(2);
            }
            return  true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //URLの表示
            Log.v("String url-",url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error, including one for a subresource, raises a centred long toast asking
            // for a network connection.
            if (mWebView != null) {
                Toast toast = Toast.makeText(getActivity(), "Error!!! You need Wi-Fi(^^)", Toast.LENGTH_LONG);
                //位置調整
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean ad;
            // WebView calls this off the main thread, which is why loadedUrls is a
            // ConcurrentHashMap. The first request for a URL asks AdBlocker and stores the answer;
            // later requests for the same URL reuse it.
            if (!loadedUrls.containsKey(url)){
                ad = AdBlocker.isAd(url);
                loadedUrls.put(url,ad);
            } else {
                ad = loadedUrls.get(url);
            }
            // URLs classed as ads get the empty resource from AdBlocker instead of network
            // content; all others fall through to the default handling.
            return ad ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptRequest(view,url);
        }
    }

    /**
     * Exposed to page script as showHtml, whose onData and setData methods currently do nothing
     * with what they receive.
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void onData(String data1){

        }

        @JavascriptInterface
        public void setData(String data2){

        }
    }

    //Dialog設置
    public void showUpdate(){
        // Each call adds one to the START counter in the default SharedPreferences and commits it
        // synchronously before reading it back. The dialog shows only when the new value is a
        // multiple of 5: from 0, the first call stores 1 and shows nothing, and the fifth stores 5
        // and shows. OK opens the site in a browser through ACTION_VIEW, and Cancel, having no
        // listener, just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("You can update(^^)");
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                //サイトへリンク
                Uri uri = Uri.parse("https://trip-guide.example");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        //cancelボタンの処理
        builder.setNegativeButton("Cancel",null);

        //5回に一回showしたい
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //DEFAULTは初期値。0が前回の値で他が今回の値
        int cnt = pref.getInt("START", 0);

        //前回の値に+1して次回に備える
        pref.edit().putInt("START", cnt+1).commit();
        //5の倍数だったら-->showする
        if(pref.getInt("START", 0) % 5 == 0){
            //show()しないと表示されない
            builder.show();
        }
    }
}
